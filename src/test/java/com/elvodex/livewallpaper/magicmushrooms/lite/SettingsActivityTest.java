/*
 * Drives SettingsActivity with and without a market billing service. bindMarket registers a
 * MarketBillingService for the exact bind intent InAppBillingService sends, so its request list
 * shows which methods the app asked for and setPurchaseState decides the purchases it reports.
 * Without bindMarket the bind finds nothing, and the full-version button opens the store page
 * instead. Every test must call start(), since destroy() uses the controller it sets.
 */
package com.elvodex.livewallpaper.magicmushrooms.lite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.Button;

import com.android.vending.billing.MarketBillingService;
import com.elvodex.billing.Consts;
import com.elvodex.billing.InAppUtils;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The upsell screen and the in-app upgrade. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Suffix of the stored record's entries, read below as "key_" and "check_" plus this name.
     */
    private static final String RECORD = "com.elvodex.livewallpaper.magicmushrooms.app_upgrade";
    private final Context context = RuntimeEnvironment.getApplication();
    private MarketBillingService market;
    /**
     * The last controller from start(), destroyed in destroy(); a test that starts twice destroys
     * the first itself.
     */
    private ActivityController<SettingsActivity> controller;

    /** Has the stand-in market answer the app's bind, as the market app would. */
    private void bindMarket() {
        market = new MarketBillingService();
        // The intent must match the action and package InAppBillingService builds, or the bind is
        // not answered.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.MarketBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "MarketBillingService"), market);
    }

    private SettingsActivity start() {
        controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        // Lets the service connection and the observer callbacks posted to the main looper run
        // before any assertion.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static void click(SettingsActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void destroy() {
        controller.destroy();
    }

    @Test
    public void fullVersionAsksTheMarketWhichAnswersUnpaid() {
        bindMarket();
        SettingsActivity activity = start();
        // Starting the screen sends two requests, in this order.
        assertEquals(Arrays.asList("CHECK_BILLING_SUPPORTED", "RESTORE_TRANSACTIONS"), market.getRequests());

        click(activity, R.id.button_full_version);
        // The third request; the market reports no purchase, so nothing is upgraded and the screen
        // stays as it was.
        assertEquals("REQUEST_PURCHASE", market.getRequests().get(2));
        assertFalse(InAppUtils.verifiedAppUpgrade(context));
        assertTrue(activity.findViewById(R.id.button_full_version).isEnabled());
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void withoutAMarketFullVersionOpensTheFullVersionsPage() {
        SettingsActivity activity = start();
        click(activity, R.id.button_full_version);
        // With no market bound, the purchase attempt falls back to this details page.
        assertEquals("market://details?id=com.elvodex.livewallpaper.magicmushrooms",
                shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void moreWallpapersOpensItsAddressAndCloseCloses() {
        SettingsActivity activity = start();
        click(activity, R.id.button_more_wallpapers);
        assertEquals(context.getString(R.string.get_more_live_wallpapers_url), shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(activity.isFinishing());
        // Destroyed here because the next start() replaces controller and destroy() reaches only
        // the last.
        controller.destroy();

        activity = start();
        click(activity, R.id.button_close);
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void reportedPurchaseUpgradesTheAppAndARefundUndoesIt() {
        bindMarket();
        SettingsActivity activity = start();
        // Set after start, so the restore sent at start found nothing and the purchase request is
        // the one that reports PURCHASED.
        market.setPurchaseState("app_upgrade", Consts.PurchaseState.PURCHASED);
        click(activity, R.id.button_full_version);

        SharedPreferences record = InAppUtils.getInAppPrefs(context);
        assertNotEquals(record.getString("key_" + RECORD, ""), record.getString("check_" + RECORD, ""));
        assertTrue(InAppUtils.verifiedAppUpgrade(context));
        assertEquals("App has been upgraded!", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.findViewById(R.id.button_full_version).isEnabled());
        assertEquals(Prefs.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // Once upgraded, a fresh Prefs stays open instead of forwarding.
        assertFalse(Robolectric.buildActivity(Prefs.class).setup().get().isFinishing());
        controller.destroy();

        // The restore request sent by the next start() reports the refund, and the record is
        // removed.
        market.setPurchaseState("app_upgrade", Consts.PurchaseState.REFUNDED);
        start();
        assertFalse(record.contains("key_" + RECORD));
        assertFalse(InAppUtils.verifiedAppUpgrade(context));
    }

    @Test
    public void aChangedCheckValueDoesNotVerify() {
        bindMarket();
        market.setPurchaseState("app_upgrade", Consts.PurchaseState.PURCHASED);
        start();
        SharedPreferences record = InAppUtils.getInAppPrefs(context);
        assertTrue(InAppUtils.verifiedAppUpgrade(context));

        // The second-to-last character is changed and the last kept, so any Base64 padding stays
        // intact while the sealed bytes change and authentication fails.
        String check = record.getString("check_" + RECORD, "");
        char last = check.charAt(check.length() - 2);
        String changed = check.substring(0, check.length() - 2) + (last == 'A' ? 'B' : 'A') + check.charAt(check.length() - 1);
        record.edit().putString("check_" + RECORD, changed).commit();
        assertFalse(InAppUtils.verifiedAppUpgrade(context));

        record.edit().putString("check_" + RECORD, record.getString("key_" + RECORD, "")).commit();
        assertFalse(InAppUtils.verifiedAppUpgrade(context));
    }
}

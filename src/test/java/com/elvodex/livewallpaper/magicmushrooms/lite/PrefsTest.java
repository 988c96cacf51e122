/*
 * Covers the Prefs screen in three states: with no recorded upgrade it forwards to
 * SettingsActivity and finishes; with one it shows the settings, keeps colour summaries in step
 * with stored values and opens the more-wallpapers address; and built with the "se" sku it drops
 * one entry. Each upgraded test records the purchase through ResponseHandler.
 */
package com.elvodex.livewallpaper.magicmushrooms.lite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.elvodex.billing.Consts;
import com.elvodex.billing.ResponseHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The wallpaper's settings. */
@RunWith(RobolectricTestRunner.class)
public class PrefsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * No observer is registered here, so only the stored record changes.
     */
    private void upgrade() {
        ResponseHandler.purchaseResponse(context, Consts.PurchaseState.PURCHASED, "app_upgrade", "order-1", 0L, null);
    }

    @Test
    public void liteBuildOpensTheUpsellScreenAndCloses() {
        // Nothing is recorded in this test, and Robolectric resets stored state between tests, so
        // no upgrade is seen.
        Prefs prefs = Robolectric.buildActivity(Prefs.class).setup().get();
        assertTrue(prefs.isFinishing());
        assertEquals(SettingsActivity.class.getName(), shadowOf(prefs).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void upgradedBuildShowsTheSettingsWithCurrentSummaries() {
        upgrade();
        // Stored before the screen is built, so mushroom one reads Pink from the start, while the
        // unset mushroom two shows Random.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("mushroom_1_color", "2").commit();
        Prefs prefs = Robolectric.buildActivity(Prefs.class).setup().get();
        assertFalse(prefs.isFinishing());
        assertEquals("Magic Mushrooms Lite Settings", prefs.getTitle());
        assertEquals("Pink", prefs.mushroom1ColorPref.getSummary());
        assertEquals("Random", prefs.mushroom2ColorPref.getSummary());

        // Changed after the screen is built; the summary follows without rebuilding it.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("mushroom_2_color", "0").commit();
        assertEquals("Cyan", prefs.mushroom2ColorPref.getSummary());

        // Calls the listener directly instead of clicking the entry.
        prefs.getMore.getOnPreferenceClickListener().onPreferenceClick(prefs.getMore);
        Intent view = shadowOf(prefs).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(context.getString(R.string.get_more_live_wallpapers_url), view.getDataString());
    }

    /** The same screen built with the "se" sku. */
    public static class SePrefs extends Prefs {
        @Override
        public Resources getResources() {
            Resources base = super.getResources();
            // The new Resources shares the base's assets, metrics and configuration, so only
            // getText differs.
            return new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                @Override
                public CharSequence getText(int id) {
                    // getString goes through getText, so reading sku_name either way gives "se";
                    // every other id comes from the base.
                    return id == R.string.sku_name ? "se" : super.getText(id);
                }
            };
        }
    }

    @Test
    public void seSkuDropsTheOtherEntry() {
        upgrade();
        // SePrefs is built in place of Prefs so onCreate reads the "se" sku.
        Prefs prefs = Robolectric.buildActivity(SePrefs.class).setup().get();
        assertNull(prefs.findPreference("other"));
        assertNotNull(prefs.findPreference("light_color"));
    }
}

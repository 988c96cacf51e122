/*
 * Checks ManageSpaceActivity's confirmation dialog. Before each test a file, a database, a setting
 * and a recorded upgrade are stored; then the dialog is answered and the test checks what is left.
 * The positive button wipes all four, the upgrade record included, while the negative button or a
 * cancel leaves them. Every answer must finish the activity.
 */
package com.elvodex.livewallpaper.magicmushrooms.lite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.elvodex.billing.Consts;
import com.elvodex.billing.InAppUtils;
import com.elvodex.billing.ResponseHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Manage space. */
@RunWith(RobolectricTestRunner.class)
public class ManageSpaceActivityTest {

    /**
     * The application context, so the files, databases and preferences are the ones the activity
     * clears.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void storeData() throws Exception {
        // An empty file is enough for fileList to count it.
        context.openFileOutput("notes", Context.MODE_PRIVATE).close();
        context.openOrCreateDatabase("scores.db", Context.MODE_PRIVATE, null).close();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("glow_amount", "60").commit();
        // Makes verifiedAppUpgrade true before the dialog, so the tests can show whether the
        // record survives.
        ResponseHandler.purchaseResponse(context, Consts.PurchaseState.PURCHASED, "app_upgrade", "order-1", 0L, null);
    }

    /**
     * 0 stands for cancelling, as the Back key would; the DialogInterface button constants are
     * negative, so it cannot clash with a button.
     */
    private ManageSpaceActivity answer(int button) {
        ManageSpaceActivity activity = Robolectric.buildActivity(ManageSpaceActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (button == 0) {
            dialog.cancel();
        } else {
            dialog.getButton(button).performClick();
        }
        // Button and cancel handling runs from posted messages; idle runs them before the
        // finishing check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        return activity;
    }

    @Test
    public void okDeletesDatabasesFilesAndPreferences() {
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, context.fileList().length);
        assertEquals(0, context.databaseList().length);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getAll().isEmpty());
        // The upgrade record is cleared along with the default preferences.
        assertFalse(InAppUtils.verifiedAppUpgrade(context));
    }

    @Test
    public void cancelOrBackKeepsEverything() {
        // Two answers in two new activities; the data must survive both.
        answer(DialogInterface.BUTTON_NEGATIVE);
        answer(0);
        assertEquals(1, context.fileList().length);
        assertEquals("60", PreferenceManager.getDefaultSharedPreferences(context).getString("glow_amount", null));
        assertTrue(InAppUtils.verifiedAppUpgrade(context));
    }
}

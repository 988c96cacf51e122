/*
 * Drives LaunchActivity under Robolectric through its two start-up paths: one where the live
 * wallpaper chooser can be started and one where no activity can handle it. The first checks the
 * hint toast, the chooser intent, and that a returned result, even RESULT_CANCELED, finishes the
 * activity. The second checks that an error alert shows, the toast is cancelled, and the alert's
 * positive button finishes the activity.
 */
package com.elvodex.livewallpaper.magicmushrooms.lite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The launcher. */
@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    @Test
    public void showsTheHintAndOpensTheChooserThenFinishesWhenItReturns() {
        // setup() runs onCreate through onResume, so the toast and the chooser launch have already
        // happened here.
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertTrue(ShadowToast.getTextOfLatestToast().toString().contains("Choose \"Magic Mushrooms\""));
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, chooser.getAction());
        assertFalse(activity.isFinishing());

        // RESULT_CANCELED shows that finishing does not depend on the chooser's result code.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void showsTheErrorAlertWhereTheChooserCannotOpen() {
        // With checkActivities on, starting an activity that nothing resolves throws, as on a
        // device without the chooser.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        // The hint toast is still made but cancelled once the alert shows.
        assertTrue(shadowOf(ShadowToast.getLatestToast()).isCancelled());
        assertFalse(activity.isFinishing());

        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog's button handling is posted to the main looper; idle runs it before the
        // finishing check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}

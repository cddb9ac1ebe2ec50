/*
 * Seeds the stored launch count, starts the app and presses back on the home screen. It then reads
 * whether the activity finished or which prompt's positive button appeared. Launches 3, 9 and 18
 * give the share prompt, 6 and 12 the rate prompt, and 1 and 7 none. Choosing Rate Now stops the
 * rate prompt at the next rate launch.
 */
package com.file.managerhd;

import android.content.DialogInterface;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The back key, and the share and rate prompts at the bottom of the back stack. */
public class BackKeyTest extends AppTest {

    /** Starts the app as its launch-th launch. */
    void launch(int launch) {
        // The count goes into the app's own preferences file before start, so the new activity
        // reads it.
        org.robolectric.RuntimeEnvironment.getApplication()
                .getSharedPreferences("File Manager HD", 0).edit().putInt("noOfLaunch", launch).commit();
        start();
    }

    String backAtHome() {
        activity.onBackPressed();
        idle();
        if (activity.isFinishing()) {
            return "finished";
        }
        // dialog() returns the newest dialog, so after several launches in one test this reads the
        // current prompt.
        AlertDialog dialog = (AlertDialog) dialog();
        return dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString();
    }

    @Test
    public void backClosesTheDrawerThenPopsTheStackThenFinishes() throws Exception {
        launch(1);
        tap(R.id.documents);
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START);
        // The drawer's open and close only settle after slide() advances them.
        slide();
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        activity.onBackPressed();
        slide();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertTrue(current() instanceof MainFragment);
        activity.onBackPressed();
        idle();
        assertTrue(current() instanceof CategoryFragment);
        assertEquals("finished", backAtHome());
        // The stored count went from 1 to 2 during this run.
        assertEquals(2, activity.getSharedPreferences("File Manager HD", 0).getInt("noOfLaunch", 0));
    }

    @Test
    public void theThirdLaunchAsksToShareAndLaterJustCloses() throws Exception {
        launch(3);
        assertEquals("Share Now", backAtHome());
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog().isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theSixthLaunchAsksToRateUntilRateNowIsChosen() throws Exception {
        launch(6);
        assertEquals("Rate Now", backAtHome());
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("market", shadowOf(activity).getNextStartedActivity().getData().getScheme());

        // After Rate Now, launch 12, a rate launch in the last test, just finishes.
        launch(12);
        assertEquals("finished", backAtHome());
    }

    @Test
    public void promptsFollowTheLaunchCount() throws Exception {
        launch(9);
        assertEquals("Share Now", backAtHome());
        launch(18);
        assertEquals("Share Now", backAtHome());
        launch(12);
        assertEquals("Rate Now", backAtHome());
        launch(7);
        assertEquals("finished", backAtHome());
    }
}

/*
 * Opens photo.jpg from the internal-memory browser into FullscreenImageFragment and checks what
 * each menu action starts or changes. openPhoto also creates Album/keep.jpg, so that Album is a
 * folder the copy test can paste into. started() takes the next started intent, so each menu
 * action that starts one is followed by a single read.
 */
package com.file.managerhd;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The full-screen image and its menu. */
public class FullscreenImageTest extends AppTest {

    File photo;

    FullscreenImageFragment openPhoto() throws Exception {
        photo = file("photo.jpg");
        // keep.jpg exists only to make Album a folder in the browser.
        file("Album/keep.jpg");
        start();
        tap(R.id.internalMemory);
        tapEntry(browser().gridView, position("photo.jpg"));
        return (FullscreenImageFragment) current();
    }

    Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void theImageIsShownAndItsMenuStartsItsIntents() throws Exception {
        FullscreenImageFragment image = openPhoto();
        assertEquals(photo, image.file);
        ImageView view = (ImageView) activity.findViewById(R.id.pageImage);
        // The drawable is only expected to be a TransitionDrawable after idling, so the test waits
        // for that first.
        idleUntil(() -> view.getDrawable() instanceof TransitionDrawable);
        assertTrue(view.getDrawable() instanceof TransitionDrawable);

        menu(R.id.nav_share);
        // Sharing wraps a SEND_MULTIPLE intent in a chooser, even for one file, with the file's
        // URI as its only stream.
        Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals(Arrays.asList(Uri.fromFile(photo)), share.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
        menu(R.id.action_setAs);
        assertEquals(Intent.ACTION_ATTACH_DATA, ((Intent) started().getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        menu(R.id.action_openWith);
        assertEquals("image/*", started().getType());
        menu(R.id.action_edit);
        assertEquals(Intent.ACTION_EDIT, ((Intent) started().getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        menu(R.id.action_properties);
        assertEquals("Name: photo.jpg", ((TextView) dialog().findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void deleteAsksThenDeletesAndGoesBack() throws Exception {
        openPhoto();
        menu(R.id.delete);
        // The file must still exist before the dialog's positive button, because delete asks
        // first.
        assertTrue(photo.exists());
        press(DialogInterface.BUTTON_POSITIVE);

        assertFalse(photo.exists());
        assertTrue(current() instanceof MainFragment);
    }

    @Test
    public void copyGoesBackToTheBrowserWhichOffersPaste() throws Exception {
        openPhoto();
        menu(R.id.action_copy);

        assertTrue(current() instanceof MainFragment);
        // The selection singleton holds the mode and the absolute path that a later paste uses.
        assertEquals("Copy", FileSelection.instance.getMode());
        assertEquals(Arrays.asList(photo.getAbsolutePath()), FileSelection.instance.selectedFiles);
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.paste).isVisible());

        // Entering Album and pasting must put a copy of photo.jpg there. The test waits for the
        // file with idleUntil before asserting.
        tapEntry(browser().gridView, position("Album"));
        menu(R.id.paste);
        idleUntil(() -> new File(storage, "Album/photo.jpg").exists());
        assertTrue(new File(storage, "Album/photo.jpg").exists());
    }

    @Test
    public void moveMarksThePathAsCut() throws Exception {
        openPhoto();
        menu(R.id.action_move);
        // Move uses the Cut mode and, like copy, returns to the browser.
        assertEquals("Cut", FileSelection.instance.getMode());
        assertTrue(current() instanceof MainFragment);
    }
}

/*
 * Builds files under the test's storage folder, opens the browser on it from the internal-storage
 * tile, and drives it through taps, long presses, toolbar and popup items and dialog buttons. The
 * checks read back the entries shown, the title, the files on disk, media store rows and the
 * intents started. Copy, cut and delete finish off the main thread, so those tests wait with
 * idleUntil on a visible result. The selection mode lives in FileSelection.instance, which setup
 * resets before each test.
 */
package com.file.managerhd;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The file browser's jobs, from the internal-storage tile. */
public class BrowserTest extends AppTest {

    MainFragment openInternal() {
        start();
        tap(R.id.internalMemory);
        return browser();
    }

    @Test
    public void browsingListsFoldersFirstAndOpensAFolder() throws Exception {
        // Music holds two files and .secret is hidden, so with the default setting three entries
        // show.
        file("b.txt");
        file("a.txt");
        file("Music/one.mp3");
        file("Music/two.mp3");
        file(".secret");

        MainFragment browser = openInternal();

        assertEquals("Internal", title());
        assertEquals(storage.getPath(), text(R.id.txtPath));
        // Folders sort ahead of files, so Music comes first.
        assertEquals("Music", shown().get(0));
        assertEquals(3, shown().size());
        assertFalse(shown().contains(".secret"));
        // A folder's cell shows how many children it has: 2 for Music.
        TextView count = (TextView) browser.gridView.getAdapter().getView(0, null, browser.gridView).findViewById(R.id.noOfChildFile);
        assertEquals("2", count.getText().toString());

        // In list view the tap still goes through gridView's adapter and listener; the check is on
        // which view is visible.
        menu(R.id.action_listView);
        tapEntry(browser.gridView, 0);

        assertEquals("Music", title());
        assertEquals(2, shown().size());
        assertEquals(View.VISIBLE, browser().listView.getVisibility());
    }

    @Test
    public void openingAFileShowsAnImageOrStartsItsViewer() throws Exception {
        file("photo.jpg");
        file("report.pdf");
        file("README");
        MainFragment browser = openInternal();

        // A PDF gets an ACTION_VIEW intent with the type taken from its extension and a file Uri.
        tapEntry(browser.gridView, position("report.pdf"));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals(Uri.fromFile(new File(storage, "report.pdf")), view.getData());

        // README has no extension, so a dialog asks for a type; checking the text option starts
        // the viewer as text/plain and closes the dialog.
        tapEntry(browser.gridView, position("README"));
        ((RadioButton) dialog().findViewById(R.id.text)).setChecked(true);
        idle();
        assertEquals("text/plain", shadowOf(activity).getNextStartedActivity().getType());
        assertFalse(dialog().isShowing());

        // Images open inside the app in a fullscreen fragment, not through an intent.
        tapEntry(browser.gridView, position("photo.jpg"));
        assertTrue(current() instanceof FullscreenImageFragment);
    }

    @Test
    public void aFileThatNoAppOpensIsToldInAToast() throws Exception {
        file("song.mp3");
        MainFragment browser = openInternal();
        // With checkActivities on, starting an activity that nothing resolves throws
        // ActivityNotFoundException, which the browser turns into a toast.
        shadowOf(activity.getApplication()).checkActivities(true);

        tapEntry(browser.gridView, 0);

        assertEquals("No app found to open file: song.mp3", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theFloatingButtonCreatesAFolderAndOpensIt() throws Exception {
        file("Docs/keep.txt");
        MainFragment browser = openInternal();

        // The floating button shows the create options.
        tap(R.id.fab);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llFabClick).getVisibility());
        tap(R.id.createNewFolder);
        find(dialog().getWindow().getDecorView(), EditText.class).setText("Docs");
        press(DialogInterface.BUTTON_POSITIVE);

        // Docs already exists, so the new folder gets the _copy suffix and the browser opens it.
        assertTrue(new File(storage, "Docs_copy").isDirectory());
        assertEquals("Docs_copy", title());
    }

    @Test
    public void cancellingTheNewFileDialogRestoresTheScreen() throws Exception {
        MainFragment browser = openInternal();
        tap(R.id.fab);
        tap(R.id.createNewFile);
        find(dialog().getWindow().getDecorView(), EditText.class).setText("notes.txt");
        press(DialogInterface.BUTTON_NEGATIVE);

        // Cancel hides the options, re-enables the grid and creates nothing.
        assertEquals(View.GONE, browser.fabClickLayout.getVisibility());
        assertTrue(browser.gridView.isEnabled());
        assertFalse(new File(storage, "notes.txt").exists());

        tap(R.id.fab);
        tap(R.id.createNewFile);
        find(dialog().getWindow().getDecorView(), EditText.class).setText("notes.txt");
        // Confirming creates the file, and the otherwise empty storage now lists just it.
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(new File(storage, "notes.txt").isFile());
        assertEquals(Arrays.asList("notes.txt"), shown());
    }

    @Test
    public void copiedFilesArePastedIntoAnotherFolder() throws Exception {
        file("photo.jpg");
        file("notes.txt");
        file("Backup/photo.jpg");
        MainFragment browser = openInternal();

        // A long press starts selection and a plain tap then adds to it; Copy turns the title into
        // the pending count.
        longPressEntry(browser.gridView, position("photo.jpg"));
        tapEntry(browser.gridView, position("notes.txt"));
        assertEquals("2 selected", title().toString());
        menu(R.id.copy);
        assertEquals("Copy(2)", title().toString());

        // Opening another folder keeps the copy pending and shows paste.
        tapEntry(browser.gridView, position("Backup"));
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.paste).isVisible());
        menu(R.id.paste);
        // Paste runs in the background; the wait ends once Backup lists its old photo plus the two
        // copies.
        idleUntil(() -> shown().size() == 3);

        assertEquals(3, new File(storage, "Backup").list().length);
        // The copy of photo.jpg clashes with the one already in Backup, so it lands as photo1.jpg;
        // the source stays and the mode goes back to BROWSE.
        assertTrue(new File(storage, "Backup/photo1.jpg").exists());
        assertTrue(new File(storage, "photo.jpg").exists());
        assertEquals("BROWSE", FileSelection.instance.getMode());
    }

    @Test
    public void cutFilesMoveAndCancelAbandonsAPaste() throws Exception {
        file("a.txt");
        file("b.txt");
        file("Dest/keep.txt");
        MainFragment browser = openInternal();

        longPressEntry(browser.gridView, position("a.txt"));
        menu(R.id.cut);
        assertEquals("Cut(1)", title().toString());
        tapEntry(browser.gridView, position("Dest"));
        menu(R.id.paste);
        // A cut paste is a move, so the wait is for the source to vanish.
        idleUntil(() -> !new File(storage, "a.txt").exists());
        assertTrue(new File(storage, "Dest/a.txt").exists());

        // Back returns to the storage root, where Cancel drops a pending cut and leaves the file
        // in place.
        activity.onBackPressed();
        idle();
        longPressEntry(browser().gridView, position("b.txt"));
        menu(R.id.cut);
        menu(R.id.cancel);
        assertEquals("BROWSE", FileSelection.instance.getMode());
        assertTrue(new File(storage, "b.txt").exists());
    }

    @Test
    public void deleteAsksThenRemovesFilesAndTheirMediaRows() throws Exception {
        file("Pictures/one.jpg");
        file("Pictures/two.jpg");
        start();
        tap(R.id.images);
        // The images tile shows a grid whose first entry opens Pictures in the browser.
        MediaFileGridFragment grid = (MediaFileGridFragment) current();
        tapEntry(grid.gridView, 0);
        MainFragment browser = browser();
        assertEquals(2, shown().size());

        longPressEntry(browser.gridView, position("one.jpg"));
        menu(R.id.delete);
        assertTrue(dialog().isShowing());
        // Delete asks first; once confirmed, both the file and its row in the images table go.
        press(DialogInterface.BUTTON_POSITIVE);
        idleUntil(() -> !new File(storage, "Pictures/one.jpg").exists() && shown().size() == 1);

        assertEquals(Arrays.asList("two.jpg"), shown());
        assertEquals(1, activity.getContentResolver().query(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, null, null, null).getCount());
    }

    @Test
    public void shareSendsTheSelectedFilesAndHidesForFolders() throws Exception {
        file("a.txt");
        file("Folder/x.txt");
        MainFragment browser = openInternal();
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);

        // A selected folder hides share; tapping it again deselects it, and a selection of files
        // alone shows share.
        longPressEntry(browser.gridView, position("Folder"));
        assertFalse(toolbar.getMenu().findItem(R.id.share).isVisible());
        tapEntry(browser.gridView, position("Folder"));
        tapEntry(browser.gridView, position("a.txt"));
        assertTrue(toolbar.getMenu().findItem(R.id.share).isVisible());
        menu(R.id.share);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Share starts a chooser wrapping an ACTION_SEND_MULTIPLE with the file Uris in
        // EXTRA_STREAM.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(Uri.fromFile(new File(storage, "a.txt")),
                send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0));
    }

    /** Opens the more button's popup of the entry. */
    View popup(MainFragment browser, String name) {
        // The row is built fresh from the adapter, and tapping its more button opens the popup,
        // read back from the application.
        View row = browser.gridView.getAdapter().getView(position(name), null, browser.gridView);
        tap(row.findViewById(R.id.moreOption));
        return shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
    }

    @Test
    public void thePopupRenamesAndShowsProperties() throws Exception {
        // 1536 bytes is 1536 / 1024 = 1.5 KB.
        file("old.txt", 1536);
        file("Folder/a.txt");
        MainFragment browser = openInternal();

        assertEquals(View.GONE, popup(browser, "Folder").findViewById(R.id.txtShare).getVisibility());
        tap(popup(browser, "old.txt").findViewById(R.id.txtProperties));
        assertEquals("Size: 1.5 KB", ((TextView) dialog().findViewById(R.id.size)).getText().toString());
        // Copy path puts the absolute path on the clipboard and says so in a toast.
        tap(dialog().findViewById(R.id.copyPath));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(new File(storage, "old.txt").getAbsolutePath(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Path copied to clipboard", ShadowToast.getTextOfLatestToast());

        tap(popup(browser, "Folder").findViewById(R.id.txtProperties));
        // A folder's size is its child count.
        assertEquals("Size: 1 items", ((TextView) dialog().findViewById(R.id.size)).getText().toString());

        tap(popup(browser, "old.txt").findViewById(R.id.txtRename));
        EditText name = find(dialog().getWindow().getDecorView(), EditText.class);
        // An empty name sets an error on the field, keeps the dialog open and renames nothing; the
        // same field then takes a valid name.
        name.setText("");
        press(DialogInterface.BUTTON_POSITIVE);
        assertNotNull(name.getError());
        assertTrue(new File(storage, "old.txt").exists());
        name.setText("new.txt");
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(new File(storage, "new.txt").exists());
        assertTrue(shown().contains("new.txt"));
    }

    @Test
    public void thePopupCutsCopiesAndDeletesAfterAsking() throws Exception {
        file("a.txt");
        file("b.txt");
        MainFragment browser = openInternal();

        // The popup's copy and cut enter the same modes as the toolbar's, and Cancel drops each of
        // them again.
        tap(popup(browser, "a.txt").findViewById(R.id.txtCopy));
        assertEquals("Copy(1)", title().toString());
        menu(R.id.cancel);
        tap(popup(browser, "a.txt").findViewById(R.id.txtCut));
        assertEquals("Cut", FileSelection.instance.getMode());
        menu(R.id.cancel);

        tap(popup(browser, "b.txt").findViewById(R.id.txtDelete));
        // The popup's delete only acts after the confirmation.
        assertTrue(new File(storage, "b.txt").exists());
        press(DialogInterface.BUTTON_POSITIVE);
        idleUntil(() -> shown().size() == 1);
        assertFalse(new File(storage, "b.txt").exists());
        assertEquals(Arrays.asList("a.txt"), shown());
    }

    @Test
    public void deletingAFileLeavesTheMediaRowOfASimilarName() throws Exception {
        file("axb.jpg");
        MainFragment browser = openInternal();
        // axb.jpg exists when the app starts and a_b.jpg only after, so refresh is needed to list
        // it.
        file("a_b.jpg");
        menu(R.id.action_refresh);

        tap(popup(browser, "a_b.jpg").findViewById(R.id.txtDelete));
        press(DialogInterface.BUTTON_POSITIVE);
        idleUntil(() -> shown().size() == 1);
        // In SQL LIKE an underscore matches any one character, so a pattern built from a_b.jpg
        // would also match axb.jpg; the row for axb.jpg must survive.
        android.database.Cursor row = activity.getContentResolver().query(android.provider.MediaStore.Files.getContentUri("external"),
                null, "_data = ?", new String[]{new File(storage, "axb.jpg").getPath()}, null);
        assertEquals(1, row.getCount());
        row.close();
    }

    @Test
    public void aSavedSortOfAnotherLanguageFallsBackToLastModified() throws Exception {
        // old.txt gets a fixed modification time far before new.txt's.
        file("old.txt").setLastModified(1000000000000L);
        file("new.txt");
        start();
        // The saved sort is written before the browser opens; for the value Datum the dialog falls
        // back to last modified, and descending puts new.txt first.
        activity.getSharedPreferences(activity.getString(R.string.app_name), Context.MODE_PRIVATE)
                .edit().putString("SortType", "Datum").commit();
        tap(R.id.internalMemory);

        menu(R.id.sort);
        assertTrue(((RadioButton) dialog().findViewById(R.id.rdbLastModified)).isChecked());
        tap(dialog().findViewById(R.id.descending));
        assertEquals(Arrays.asList("new.txt", "old.txt"), shown());
    }

    @Test
    public void sortingIsSavedAndKeepsFoldersFirst() throws Exception {
        file("a.txt", 500);
        file("b.txt", 10);
        file("c.txt", 100);
        file("Zed/x.txt");
        MainFragment browser = openInternal();

        menu(R.id.sort);
        ((RadioButton) dialog().findViewById(R.id.rdbSize)).setChecked(true);
        tap(dialog().findViewById(R.id.descending));
        assertEquals(Arrays.asList("Zed", "a.txt", "c.txt", "b.txt"), shown());

        // The dialog reopens with the saved key checked.
        menu(R.id.sort);
        assertTrue(((RadioButton) dialog().findViewById(R.id.rdbSize)).isChecked());
        ((RadioButton) dialog().findViewById(R.id.rdbName)).setChecked(true);
        tap(dialog().findViewById(R.id.ascending));
        assertEquals(Arrays.asList("Zed", "a.txt", "b.txt", "c.txt"), shown());
    }

    @Test
    public void searchFiltersByNameAndAnEmptyQueryBringsAllBack() throws Exception {
        file("Pictures/x.jpg");
        file("myPic.jpg");
        file("notes.txt");
        MainFragment browser = openInternal();

        menu(R.id.action_search);
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        SearchView search = (SearchView) MenuItemCompat.getActionView(toolbar.getMenu().findItem(R.id.action_search));
        // The match is a case-insensitive substring of the name: PIC finds Pictures and myPic.jpg
        // but not notes.txt.
        search.setQuery("PIC", false);
        assertEquals(Arrays.asList("Pictures", "myPic.jpg"), shown());
        search.setQuery("zzz", false);
        assertEquals(0, shown().size());
        // An empty query restores all three entries.
        search.setQuery("", false);
        assertEquals(3, shown().size());
    }

    @Test
    public void refreshShowsNewFilesAndLeavesAVanishedFolderAsItWas() throws Exception {
        file("Gone/a.txt");
        MainFragment browser = openInternal();
        file("later.txt");
        // Refresh rereads the folder and picks up a file made after opening.
        menu(R.id.action_refresh);
        assertTrue(shown().contains("later.txt"));

        tapEntry(browser.gridView, position("Gone"));
        // Once the open folder is deleted on disk, refresh keeps showing its last listing.
        new File(storage, "Gone/a.txt").delete();
        new File(storage, "Gone").delete();
        menu(R.id.action_refresh);
        assertEquals(Arrays.asList("a.txt"), shown());
    }

    @Test
    public void theHiddenFilesSettingShowsHiddenEntriesOnReturn() throws Exception {
        file(".hidden");
        file("shown.txt");
        openInternal();
        assertEquals(Arrays.asList("shown.txt"), shown());

        drawer(R.id.setting);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingPreferenceActivity.class.getName(), settings.getComponent().getClassName());
        // The settings screen is built from the intent the drawer started; flipping the switch
        // writes the key, and the pause and resume make the browser reread it.
        SettingPreferenceActivity screen = org.robolectric.Robolectric.buildActivity(SettingPreferenceActivity.class, settings).setup().get();
        ((android.preference.SwitchPreference) screen.findPreference(activity.getString(R.string.prefKeyShowHiddenFiles))).setChecked(true);
        screen.finish();
        controller.pause().resume();
        idle();

        assertEquals(2, shown().size());
    }

    @Test
    public void propertiesScaleSizesToTheirUnit() throws Exception {
        file("small.bin", 500);
        file("medium.bin", 5000000);
        try (java.io.RandomAccessFile large = new java.io.RandomAccessFile(new File(storage, "large.bin"), "rw")) {
            // setLength gives a 3 GiB file without writing its bytes.
            large.setLength(3L * 1024 * 1024 * 1024);
        }
        MainFragment browser = openInternal();

        // Names and expected texts alternate, hence the step of 2: 500 B; 5000000 / 1048576 =
        // 4.768, shown as 4.77 MB; and 3 × 1024³ bytes, shown as 3 GB.
        String[] expected = {"small.bin", "Size: 500 B", "medium.bin", "Size: 4.77 MB", "large.bin", "Size: 3 GB"};
        for (int i = 0; i < expected.length; i += 2) {
            tap(popup(browser, expected[i]).findViewById(R.id.txtProperties));
            assertEquals(expected[i + 1], ((TextView) dialog().findViewById(R.id.size)).getText().toString());
        }
    }
}

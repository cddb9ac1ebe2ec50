/*
 * Exercises MediaFileGridFragment's folder grid for the images and videos tiles. It checks one
 * entry per bucket with its name and count, the list view, sorting through the sort dialog, and
 * refreshing after new media-store rows. folders() reads the names from each adapter view, so it
 * gives what the grid shows, in its current order. values() builds a row with only _data and is
 * also used by CategoriesTest.
 */
package com.file.managerhd;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The images and videos tiles' folder grid. */
public class MediaFoldersTest extends AppTest {

    MediaFileGridFragment open(int tile) {
        start();
        tap(tile);
        return (MediaFileGridFragment) current();
    }

    static List<String> folders(MediaFileGridFragment grid) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = grid.gridView.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each view is made fresh with a null convertView, so no recycled row can show a stale
            // name.
            names.add(((TextView) adapter.getView(i, null, grid.gridView).findViewById(R.id.folderName)).getText().toString());
        }
        return names;
    }

    @Test
    public void eachBucketGetsATileWithNameAndCount() throws Exception {
        file("Movies/a.mp4");
        file("Movies/b.mp4");
        // Camera holds one video and one image. Only the mp4 counts, so there are two video
        // buckets, Movies and Camera.
        file("Camera/c.mp4");
        file("Camera/d.jpg");
        MediaFileGridFragment grid = open(R.id.videos);

        assertEquals("Video", title());
        assertEquals(2, grid.gridView.getAdapter().getCount());
        View movies = grid.gridView.getAdapter().getView(folders(grid).indexOf("Movies"), null, grid.gridView);
        // The Movies tile shows its two files as the count.
        assertEquals("2", ((TextView) movies.findViewById(R.id.childCount)).getText().toString());

        menu(R.id.action_listView);
        assertEquals(View.VISIBLE, grid.listView.getVisibility());
        View row = grid.listView.getAdapter().getView(0, null, grid.listView);
        assertTrue(((TextView) row.findViewById(R.id.folderCreationDate)).getText().length() > 0);
    }

    @Test
    public void foldersSortByNameOrSizeAndTheChoiceIsSaved() throws Exception {
        // The folder totals are Alpha 20, Beta 10 and Gamma 500, so by size descending the order
        // is Gamma, Alpha, Beta.
        file("Beta/a.jpg", 10);
        file("Alpha/b.jpg", 10);
        file("Alpha/c.jpg", 10);
        file("Gamma/d.jpg", 500);
        MediaFileGridFragment grid = open(R.id.images);

        menu(R.id.sort);
        ((RadioButton) dialog().findViewById(R.id.rdbName)).setChecked(true);
        // Tapping a direction applies the chosen key along with it.
        tap(dialog().findViewById(R.id.ascending));
        assertEquals(Arrays.asList("Alpha", "Beta", "Gamma"), folders(grid));

        menu(R.id.sort);
        // Reopening the dialog shows the name choice that was saved.
        assertTrue(((RadioButton) dialog().findViewById(R.id.rdbName)).isChecked());
        ((RadioButton) dialog().findViewById(R.id.rdbSize)).setChecked(true);
        tap(dialog().findViewById(R.id.descending));
        assertEquals(Arrays.asList("Gamma", "Alpha", "Beta"), folders(grid));
    }

    @Test
    public void aFolderGoneFromDiskSortsBySizeAsEmpty() throws Exception {
        file("Alpha/a.jpg", 10);
        java.io.File gone = file("Beta/b.jpg", 500);
        MediaFileGridFragment grid = open(R.id.images);
        // The folder is deleted after the grid is built, so the Beta bucket stays listed. Its
        // missing folder counts as size zero, so it sorts after Alpha's 10.
        gone.delete();
        gone.getParentFile().delete();

        menu(R.id.sort);
        ((RadioButton) dialog().findViewById(R.id.rdbSize)).setChecked(true);
        tap(dialog().findViewById(R.id.descending));
        assertEquals(Arrays.asList("Alpha", "Beta"), folders(grid));
    }

    @Test
    public void refreshBySwipeOrMenuShowsNewBuckets() throws Exception {
        MediaFileGridFragment grid = open(R.id.images);
        // With nothing in storage, the grid has no buckets.
        assertEquals(0, grid.gridView.getAdapter().getCount());

        activity.getContentResolver().insert(android.provider.MediaStore.Files.getContentUri("external"),
                values(file("New/a.jpg")));
        // onRefresh is the swipe's callback. The menu's refresh below must show new rows too.
        grid.onRefresh();
        assertEquals(Arrays.asList("New"), folders(grid));

        activity.getContentResolver().insert(android.provider.MediaStore.Files.getContentUri("external"),
                values(file("Other/b.jpg")));
        menu(R.id.action_refresh);
        assertEquals(2, folders(grid).size());
    }

    static android.content.ContentValues values(java.io.File file) {
        // Only _data is given. The provider's insert derives the MIME type, bucket and dates from
        // the file.
        android.content.ContentValues values = new android.content.ContentValues();
        values.put("_data", file.getAbsolutePath());
        return values;
    }
}

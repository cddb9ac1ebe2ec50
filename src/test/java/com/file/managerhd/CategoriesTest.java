/*
 * Seeds files under storage, starts the app, taps a home tile and checks which file names that
 * category's list shows. Every test creates its files before start(), so they are on disk when the
 * activity starts. The recent test then inserts a row through the content resolver and refreshes,
 * to show that the list picks up rows added later.
 */
package com.file.managerhd;

import android.provider.MediaStore;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;

import org.junit.Test;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The browser's category lists, from the home tiles, through the media store. */
public class CategoriesTest extends AppTest {

    @Test
    public void categoriesListTheirFilesFromTheMediaStore() throws Exception {
        // The two mp3 files sit in different folders, so the music list must gather audio from
        // every folder, not from one.
        file("Music/a.mp3");
        file("Podcasts/b.mp3");
        for (String name : new String[]{"a.pdf", "b.txt", "c.doc", "d.xls", "e.ppt", "f.xlsx", "g.docx"}) {
            file("Docs/" + name);
        }
        file("Download/x.zip");
        file("Download/y.rar");
        file("photo.jpg");
        start();

        tap(R.id.music);
        // The names are compared as sets, because the list's order does not matter here.
        assertEquals(new HashSet<>(Arrays.asList("a.mp3", "b.mp3")), new HashSet<>(shown()));
        // Going back and idling returns to the home tiles before the next tile is tapped.
        activity.onBackPressed();
        idle();
        tap(R.id.documents);
        // All seven extensions (pdf, txt, doc, xls, ppt, xlsx and docx) must count as documents.
        assertEquals(7, shown().size());
        activity.onBackPressed();
        idle();
        tap(R.id.compressed);
        assertEquals(new HashSet<>(Arrays.asList("x.zip", "y.rar")), new HashSet<>(shown()));
    }

    @Test
    public void recentListsThe200NewestEntries() throws Exception {
        for (int i = 0; i < 205; i++) {
            // The times rise by one second per file, so f204 is the newest and f0 to f4 are the
            // five that fall past the 200 limit.
            file("Old/f" + i + ".txt").setLastModified(1_000_000_000_000L + i * 1000L);
        }
        start();

        tap(R.id.recent);

        assertEquals(200, shown().size());
        assertEquals("f204.txt", shown().get(0));
        assertTrue(!shown().contains("f4.txt"));

        // new.txt is written now, which is later than every f file's time, so after the refresh it
        // must head the list.
        activity.getContentResolver().insert(MediaStore.Files.getContentUri("external"), MediaFoldersTest.values(file("new.txt")));
        menu(R.id.action_refresh);
        assertEquals("new.txt", shown().get(0));
        menu(R.id.action_search);
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        SearchView search = (SearchView) MenuItemCompat.getActionView(toolbar.getMenu().findItem(R.id.action_search));
        // A query narrows the list to matching names, and clearing the query brings back the full
        // 200.
        search.setQuery("new", false);
        assertEquals(Arrays.asList("new.txt"), shown());
        search.setQuery("", false);
        assertEquals(200, shown().size());
    }

    @Test
    public void anEmptyCategoryShowsAnEmptyList() throws Exception {
        file("notes.md");
        start();
        tap(R.id.compressed);
        // An empty category gives an empty list rather than a failure.
        assertEquals(Collections.emptyList(), shown());
    }

    @Test
    public void anImageFolderTileListsTheFilesOfThatBucketOnly() throws Exception {
        file("DCIM/Camera/a.jpg");
        file("DCIM/Camera/b.jpg");
        file("Pictures/Screens/c.png");
        start();
        tap(R.id.images);
        MediaFileGridFragment grid = (MediaFileGridFragment) current();
        // The grid's order is not fixed, so the Camera bucket is found by its path; camera stays
        // -1 if none matches.
        int camera = -1;
        for (int i = 0; i < grid.gridView.getAdapter().getCount(); i++) {
            if (((MediaFolder) grid.gridView.getAdapter().getItem(i)).getFolderPath().endsWith("Camera")) {
                camera = i;
            }
        }

        tapEntry(grid.gridView, camera);

        assertEquals("Images", title());
        assertEquals(new HashSet<>(Arrays.asList("a.jpg", "b.jpg")), new HashSet<>(shown()));
        // A browser opened from a bucket is rooted at that bucket's folder.
        assertEquals(new File(storage, "DCIM/Camera").getPath(), browser().getArguments().getString("homeDir"));
    }
}

/*
 * Checks the home screen. It covers the category counts read from the media store, the
 * removable-card panel supplied through CardShadow, the permission request when storage access is
 * missing, and the screen each tile opens. CursorKeeper extends the media-store provider to keep
 * every cursor it returns, so a test can check that counting closes them all. open() taps a tile,
 * keeps the opened fragment's arguments and goes back, so many tiles can be checked in one run.
 */
package com.file.managerhd;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mediastore.MediaStoreProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen and its tiles. */
@Config(shadows = CardShadow.class)
public class HomeScreenTest extends AppTest {

    @After
    public void removeCard() {
        CardShadow.card = null;
    }

    @Test
    public void homeScreenCountsTheFilesOfStorage() throws Exception {
        file("DCIM/Camera/a.jpg");
        file("DCIM/Camera/b.png");
        file("Pictures/c.jpg");
        file("Documents/report.pdf");
        file("Download/archive.zip");

        start();

        // Three images (a.jpg, b.png and c.jpg) span two folders. The recent count of 5 covers
        // every seeded file.
        assertEquals("3", text(R.id.imgCnt));
        assertEquals("1", text(R.id.documentsCnt));
        assertEquals("1", text(R.id.compressedCnt));
        assertEquals("1", text(R.id.downloadsCnt));
        assertEquals("0", text(R.id.videoCnt));
        assertEquals("5", text(R.id.recentCnt));
        assertEquals("1", text(R.id.userAppsCnt));
        assertTrue(text(R.id.storage1MemStats1).startsWith("Total:"));
        // With no card set, the external-memory panel stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.externalMemory).getVisibility());
    }

    /** The media store, keeping each cursor it hands out. */
    public static class CursorKeeper extends MediaStoreProvider {
        /**
         * The list is static because the provider instance is made by Robolectric. Tests clear it
         * before use.
         */
        static List<Cursor> cursors = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            Cursor cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
            // Each cursor is recorded before it is returned, so even one the caller never reads is
            // checked.
            cursors.add(cursor);
            return cursor;
        }
    }

    @Test
    public void countingClosesEveryCursorItOpens() throws Exception {
        file("DCIM/a.jpg");
        start();
        // The list is cleared and the provider registered again after start(), so only the cursors
        // of the refresh below are kept, not those of the first count.
        CursorKeeper.cursors.clear();
        Robolectric.setupContentProvider(CursorKeeper.class, "media");

        ((CategoryFragment) current()).refreshStorageStats();
        // One refresh makes six queries. Counting another category would change this number.
        assertEquals(6, CursorKeeper.cursors.size());
        for (Cursor cursor : CursorKeeper.cursors) {
            assertTrue(cursor.isClosed());
        }
    }

    @Test
    public void withoutPermissionItIsAskedForAndTheCountsFillOnceGranted() throws Exception {
        file("Music/song.mp3");
        startWithoutPermission();

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The request uses code 101, and the result below must pass the same code to be handled.
        assertEquals(101, request.requestCode);
        // The counts stay empty until permission is granted.
        assertEquals("", text(R.id.musicCnt));

        // Permission is granted before the result is delivered, so the counts can read storage
        // once it arrives.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(101, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("1", text(R.id.musicCnt));
    }

    @Test
    public void aRemovableCardGetsItsPanelAndTile() throws Exception {
        CardShadow.card = folder.newFolder("card");
        // A Music folder gives the card some content.
        new File(CardShadow.card, "Music").mkdirs();
        start();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.externalMemory).getVisibility());
        // With a card present, the panel shows and its stats include the free space.
        assertTrue(text(R.id.storage1MemStats2).contains("Free:"));
        tap(R.id.externalMemory);
        assertEquals(CardShadow.card.getPath(), text(R.id.txtPath));
    }

    /** Taps the tile and returns the arguments of the screen it opened, then goes back home. */
    Bundle open(int tile, Class<? extends Fragment> screen) {
        tap(tile);
        Fragment opened = current();
        assertEquals(screen, opened.getClass());
        // The app goes back home before returning, so the next tap starts from the tiles. The kept
        // fragment's arguments stay readable.
        activity.onBackPressed();
        idle();
        return opened.getArguments();
    }

    @Test
    public void eachTileOpensItsScreen() throws Exception {
        file("Download/a.zip");
        start();

        assertEquals(storage.getPath(), open(R.id.internalMemory, MainFragment.class).getString("homeDir"));
        // SelMedia is 1 for images and 2 for videos, and both open the same grid screen.
        assertEquals(1, open(R.id.images, MediaFileGridFragment.class).getInt("SelMedia"));
        assertEquals(2, open(R.id.videos, MediaFileGridFragment.class).getInt("SelMedia"));
        assertEquals("Audio", open(R.id.music, MainFragment.class).getString("category"));
        assertEquals("Compressed", open(R.id.compressed, MainFragment.class).getString("category"));
        assertEquals("Documents", open(R.id.documents, MainFragment.class).getString("category"));
        assertEquals("Recent", open(R.id.recent, MainFragment.class).getString("category"));
        assertEquals("User Apps", open(R.id.userApps, MainFragment.class).getString("category"));
        assertEquals("System Apps", open(R.id.systemApps, MainFragment.class).getString("category"));
        assertEquals(new File(storage, "Download").getPath(), open(R.id.downloads, MainFragment.class).getString("homeDir"));
    }

    @Test
    public void withoutPermissionNoTileOpens() throws Exception {
        // Without permission, tapping a tile leaves the home screen in place.
        startWithoutPermission();
        tap(R.id.images);
        assertTrue(current() instanceof CategoryFragment);
    }
}

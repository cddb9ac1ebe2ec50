package com.file.managerhd;

import android.Manifest;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import mediastore.MediaStoreProvider;

import static org.robolectric.Shadows.shadowOf;

/** Does the device's part for the tests: a storage folder, the permission, the media store. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    File storage;
    MainActivity activity;

    @Before
    public void setUpStorage() throws IOException {
        storage = folder.newFolder("storage");
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        FileSelection.instance.reset();
    }

    /** Makes a file of the given size under storage, with its folders. */
    File file(String path, int size) throws IOException {
        File file = new File(storage, path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    File file(String path) throws IOException {
        return file(path, 10);
    }

    /** Grants the storage permission, indexes storage and starts MainActivity. */
    MainActivity start() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        return startWithoutPermission();
    }

    MainActivity startWithoutPermission() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    String text(int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }

    void tap(int id) {
        tap(activity.findViewById(id));
    }

    void tap(View view) {
        view.performClick();
        idle();
    }

    /** Chooses an item of the toolbar's options menu, as a tap on it does. */
    void menu(int id) {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(id, 0);
        idle();
    }

    CharSequence title() {
        return activity.getSupportActionBar().getTitle();
    }
}

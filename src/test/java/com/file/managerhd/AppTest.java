package com.file.managerhd;

import android.Manifest;
import android.app.Dialog;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import mediastore.MediaStoreProvider;

import static org.robolectric.Shadows.shadowOf;

/** Does the device's part for the tests: a storage folder, the permission, the media store. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    File storage;
    ActivityController<MainActivity> controller;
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
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    /** Runs the main looper, frames included, for a moment of the device's time. */
    void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Lets background tasks (copy, delete) finish and their results reach the main thread. */
    void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        idle();
    }

    MainFragment browser() {
        return (MainFragment) current();
    }

    /** The entries the browser shows, in order. */
    List<String> shown() {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = browser().gridView.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((File) adapter.getItem(i)).getName());
        }
        return names;
    }

    int position(String name) {
        return shown().indexOf(name);
    }

    /** A tap on the grid's entry at the position. */
    void tapEntry(AdapterView<?> grid, int position) {
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, 0);
        idle();
    }

    void longPressEntry(AdapterView<?> grid, int position) {
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getAdapter().getView(position, null, grid), position, 0);
        idle();
    }

    Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    void press(int whichButton) {
        ((AlertDialog) dialog()).getButton(whichButton).performClick();
        idle();
    }

    /** The first view of the class in the tree. */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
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

    /** Chooses an item of the drawer. */
    void drawer(int id) {
        NavigationView navigation = (NavigationView) activity.findViewById(R.id.nav_view);
        navigation.getMenu().performIdentifierAction(id, 0);
        idle();
    }

    /** Robolectric draws no frames, so the drawer's slide is advanced as each frame's draw would. */
    void slide() {
        for (int i = 0; i < 60; i++) {
            activity.findViewById(R.id.drawer_layout).computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    CharSequence title() {
        return activity.getSupportActionBar().getTitle();
    }
}

/*
 * run() sets up the environment in a fixed order: the storage path, the permissions, then the
 * media-store provider, whose creation indexes that folder, and only then the activity, so the
 * first screen already counts the files. After the main looper is idled, the decor view is drawn
 * into a bitmap, which the NATIVE graphics mode fills with real pixels. printTexts then walks the
 * view tree depth first.
 */
package com.file.managerhd;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import mediastore.MediaStoreProvider;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does what the device would and no more. The storage folder named by -Dstorage
 * becomes external storage, the storage permission is granted, the media-store stand-in indexes
 * the folder, and MainActivity is started. The screen is written to target/screen.png and its
 * texts are printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void run() throws Exception {
        // A missing property gives new File(""), which is not a directory, so the check below
        // fails with a usage message.
        File storage = new File(System.getProperty("storage", ""));
        if (!storage.isDirectory()) {
            throw new IllegalArgumentException("-Dstorage=DIR must name a folder: " + storage);
        }
        ShadowEnvironment.setExternalStorageDirectory(storage.getAbsoluteFile().toPath());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The provider scans external storage when it is created, so this must come after the
        // storage directory is set.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling runs the posted work, so the counts and the layout are done before the screen is
        // drawn.
        shadowOf(Looper.getMainLooper()).idle();

        View screen = activity.getWindow().getDecorView();
        // If the decor view had no size, createBitmap would throw here.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory. If target does not exist,
        // FileOutputStream throws.
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png.getAbsolutePath());
        printTexts(screen);
    }

    private static void printTexts(View view) {
        // A view that is not visible is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Text views with empty text print nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}

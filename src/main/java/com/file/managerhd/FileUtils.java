/*
 * Copies and deletes files and folders recursively while keeping the MediaStore Files table in
 * step. Copying a file inserts a row with the new path, and deleting a file first removes its row,
 * which getMediaId finds by an exact path match. Folders are walked depth-first, and no MediaStore
 * rows are touched for the folders themselves.
 */
package com.file.managerhd;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class FileUtils {
    static String TAG = "FileUtils";

    /**
     * Returns the _ID of the Files row whose DATA equals filePath, or -1 when no row matches or
     * the query throws.
     */
    private static long getMediaId(String filePath, ContentResolver cr) {
        long id = -1;

        try {
            Uri uri = MediaStore.Files.getContentUri("external");
            String[] projection = {MediaStore.MediaColumns._ID};

            // The path is matched exactly, so "a_b.jpg" does not find the row of "axb.jpg".
            Cursor cursor = cr.query(uri, projection, MediaStore.Files.FileColumns.DATA + " = ?", new String[]{filePath}, null);

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                int idIndex = cursor.getColumnIndex(projection[0]);
                id = cursor.getLong(idIndex);
            } else {
                id = -1; // File not found in the media store DB
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return id;
    }

    /**
     * Deletes the children of a directory before the directory itself, because File.delete fails
     * on a non-empty directory. A directory that cannot be listed has no children to delete.
     */
    public static void deleteRecursively(File file, Context context) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                deleteRecursively(files[i], context);
            }
            // This runs after all children are handled, so the folder is empty when its own delete
            // is tried.
            file.delete();
        } else {
            try {
                ContentResolver resolver = context.getContentResolver();
                long id = getMediaId(file.getAbsolutePath(), resolver);
                // The row is removed before the file, and only when the lookup found one. Any
                // error there is printed, and the file is still deleted.
                if (id > -1) {
                    Uri uri = ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), id);
                    resolver.delete(uri, null, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            file.delete();
        }
    }


    /**
     * Copies a file or a whole tree. A folder is created at destFile if missing, and each child is
     * copied into it under the same name; a file is streamed in 1 KB chunks and then registered in
     * MediaStore. A source folder that cannot be listed throws IOException, which stops the rest
     * of that tree.
     */
    public static void copyFile(File sourceFile, File destFile, Context context) throws IOException {

        if (sourceFile.isDirectory()) {
            if (!destFile.exists()) {
                destFile.mkdirs();
            }
            String[] files = sourceFile.list();
            if (files == null) {
                throw new IOException("Cannot list " + sourceFile);
            }
            for (int i = 0; i < files.length; i++) {
                File source = new File(sourceFile, files[i]);
                File dest = new File(destFile, files[i]);
                copyFile(source, dest, context);
            }
        } else {
            // Both streams are closed also when a read or write fails.
            try (InputStream in = new FileInputStream(sourceFile);
                 OutputStream out = new FileOutputStream(destFile)) {
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at end of stream, which ends the loop. len bounds the write, so
                // a short last chunk of, say, 300 bytes writes only those 300.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            }
            try {
                ContentValues values = new ContentValues(2);
                values.put(MediaStore.MediaColumns.DATA, destFile.getAbsolutePath());

                Uri uri = MediaStore.Files.getContentUri("external");

                // Registers the copy so that media queries see it; a failed insert is printed and
                // the copied file is kept.
                context.getContentResolver().insert(uri, values);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Deletes each listed file or folder in list order through deleteRecursively.
     */
    public static void deleteAll(List<File> filteredSelectedFiles, Context context) throws IOException {
        for (File file : filteredSelectedFiles) {
            deleteRecursively(file, context);
        }
    }
}

package mediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

/**
 * Stand-in for the device's media store (authority "media"), which Robolectric lacks: one SQLite
 * table of files with the columns the app reads. external/images/media, external/video/media and
 * external/audio/media see their MIME family, external/file sees every row. When created it
 * indexes the files under external storage, as a device's media scanner would. The start and the
 * tests set it up with Robolectric.setupContentProvider(MediaStoreProvider.class, "media").
 */
public class MediaStoreProvider extends ContentProvider {
    private static final int IMAGES = 1, VIDEO = 2, AUDIO = 3, FILES = 4, FILE_ID = 5;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI("media", "external/images/media", IMAGES);
        MATCHER.addURI("media", "external/video/media", VIDEO);
        MATCHER.addURI("media", "external/audio/media", AUDIO);
        MATCHER.addURI("media", "external/file", FILES);
        MATCHER.addURI("media", "external/file/#", FILE_ID);
    }

    private static final Uri FILES_URI = Uri.parse("content://media/external/file");

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE,"
                + " mime_type TEXT, date_modified INTEGER, date_added INTEGER, datetaken INTEGER,"
                + " title_key TEXT, bucket_id INTEGER, bucket_display_name TEXT)");
        scan(Environment.getExternalStorageDirectory());
        return true;
    }

    private void scan(File dir) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                scan(child);
            } else {
                ContentValues values = new ContentValues();
                values.put("_data", child.getAbsolutePath());
                insert(FILES_URI, values);
            }
        }
    }

    /** Fills the columns a device derives from the file: MIME type, bucket and dates. */
    private static void describe(ContentValues values) {
        File file = new File(values.getAsString("_data"));
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String ext = dot >= 0 ? name.substring(dot + 1).toLowerCase(Locale.ROOT) : "";
        values.put("mime_type", MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext));
        File parent = file.getParentFile();
        values.put("bucket_id", parent.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode());
        values.put("bucket_display_name", parent.getName());
        values.put("title_key", (dot > 0 ? name.substring(0, dot) : name).toLowerCase(Locale.ROOT));
        long modified = file.lastModified();
        values.put("date_modified", modified / 1000);
        values.put("date_added", System.currentTimeMillis() / 1000);
        values.put("datetaken", modified);
    }

    private static String family(int match) {
        switch (match) {
            case IMAGES:
                return "image/%";
            case VIDEO:
                return "video/%";
            case AUDIO:
                return "audio/%";
            case FILES:
            case FILE_ID:
                return null;
            default:
                throw new IllegalArgumentException("Unknown URI " + match);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = MATCHER.match(uri);
        String family = family(match);
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("files");
        if (family != null) {
            builder.appendWhere("mime_type LIKE ");
            builder.appendWhereEscapeString(family);
        }
        if (match == FILE_ID) {
            builder.appendWhere("_id = " + ContentUris.parseId(uri));
        }
        return builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        describe(row);
        long id = db.insertWithOnConflict("files", null, row, SQLiteDatabase.CONFLICT_REPLACE);
        return id < 0 ? null : ContentUris.withAppendedId(FILES_URI, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (MATCHER.match(uri) != FILE_ID) {
            // Only single rows are deleted here, by id, while the device's media store also
            // deletes by selection on its collection URIs.
            throw new IllegalArgumentException("Delete by id only: " + uri);
        }
        return db.delete("files", "_id = ?", new String[]{String.valueOf(ContentUris.parseId(uri))});
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Any update throws here, while the device's media store accepts updates to its rows.
        throw new UnsupportedOperationException("The app does not update media rows");
    }

    @Override
    public String getType(Uri uri) {
        // No URI gets a MIME type here, while the device's media store reports types for its media
        // URIs.
        return null;
    }
}

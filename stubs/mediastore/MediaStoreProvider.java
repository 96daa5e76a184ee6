// Stand-in for Android's media provider (authority "media"), which Robolectric lacks: the image
// table behind MediaStore.Images.Media.EXTERNAL_CONTENT_URI, kept in an in-memory SQLite database.
// Rows: _id, _data and the columns the app inserts (title, description, datetaken, bucket_id,
// bucket_display_name). Also answers MediaStore.Files.getContentUri("external") (same rows), item
// Uris <uri>/<id>, file reads of an item, and MediaStore.createDeleteRequest (see
// DeleteRequestActivity). Update is not offered. The host registers it with
// Robolectric.setupContentProvider(MediaStoreProvider.class, "media"); the app's manifest does not name it.
package mediastore;

import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URLConnection;
import java.util.ArrayList;

public class MediaStoreProvider extends ContentProvider {
    private static final String TABLE = "images";
    private static final int IMAGES = 1;
    private static final int IMAGE_ID = 2;
    private static final int FILES = 3;
    private static final int FILE_ID = 4;
    // The names MediaStore.createDeleteRequest uses for its call (hidden constants of MediaStore).
    private static final String CREATE_DELETE_REQUEST_CALL = "create_delete_request";
    private static final String EXTRA_CLIP_DATA = "clip_data";
    private static final String EXTRA_RESULT = "result";

    private static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        matcher.addURI(MediaStore.AUTHORITY, "external/images/media", IMAGES);
        matcher.addURI(MediaStore.AUTHORITY, "external/images/media/#", IMAGE_ID);
        matcher.addURI(MediaStore.AUTHORITY, "external/file", FILES);
        matcher.addURI(MediaStore.AUTHORITY, "external/file/#", FILE_ID);
    }

    private SQLiteOpenHelper helper;

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            // No name: the database lives in memory, so every registered provider starts empty.
            super(context, null, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " ("
                    + MediaStore.Images.Media._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + MediaStore.Images.Media.DATA + " TEXT, "
                    + MediaStore.Images.Media.TITLE + " TEXT, "
                    + MediaStore.Images.Media.DESCRIPTION + " TEXT, "
                    + MediaStore.Images.Media.DATE_TAKEN + " INTEGER, "
                    + MediaStore.Images.Media.BUCKET_ID + " TEXT, "
                    + MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @Override
    public boolean onCreate() {
        helper = new DatabaseHelper(getContext());
        return true;
    }

    private static boolean isItem(int match) {
        return match == IMAGE_ID || match == FILE_ID;
    }

    /**
     * The caller's selection, narrowed to the row of an item Uri; the id goes in as an argument.
     */
    private static String selection(int match, String selection) {
        if (!isItem(match)) {
            return selection;
        }
        return MediaStore.Images.Media._ID + "=?" + (selection == null ? "" : " AND (" + selection + ")");
    }

    private static String[] selectionArgs(int match, Uri uri, String[] selectionArgs) {
        if (!isItem(match)) {
            return selectionArgs;
        }
        int count = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[count + 1];
        args[0] = String.valueOf(ContentUris.parseId(uri));
        for (int i = 0; i < count; i++) {
            args[i + 1] = selectionArgs[i];
        }
        return args;
    }

    /**
     * Null for a Uri this store does not hold (e.g. the thumbnails table image loaders ask for).
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = matcher.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            return null;
        }
        Cursor cursor = helper.getReadableDatabase().query(TABLE, projection, selection(match, selection),
                selectionArgs(match, uri, selectionArgs), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = matcher.match(uri);
        if (match != IMAGES && match != FILES) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Throws for a column the table does not have, as the platform store does for bad values.
        long id = helper.getWritableDatabase().insertOrThrow(TABLE, null, values);
        Uri item = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
        getContext().getContentResolver().notifyChange(item, null);
        return item;
    }

    /**
     * Deletes the matching rows and their files.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = matcher.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        String where = selection(match, selection);
        String[] args = selectionArgs(match, uri, selectionArgs);
        Cursor cursor = db.query(TABLE, new String[]{MediaStore.Images.Media.DATA}, where, args, null, null, null);
        while (cursor.moveToNext()) {
            String path = cursor.getString(0);
            if (path != null) {
                new File(path).delete();
            }
        }
        cursor.close();
        int count = db.delete(TABLE, where, args);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The app updates no media rows");
    }

    private String dataPath(Uri uri) {
        Cursor cursor = query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        String path = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return path;
    }

    @Override
    public String getType(Uri uri) {
        int match = matcher.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            return null;
        }
        if (!isItem(match)) {
            return "vnd.android.cursor.dir/image";
        }
        String path = dataPath(uri);
        return path == null ? null : URLConnection.guessContentTypeFromName(path);
    }

    /**
     * Opens the file of an item Uri (what image loaders and ContentResolver.openInputStream read).
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String path = isItem(matcher.match(uri)) ? dataPath(uri) : null;
        if (path == null) {
            throw new FileNotFoundException("No media file for " + uri);
        }
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
    }

    /**
     * MediaStore.createDeleteRequest: answers with a PendingIntent for DeleteRequestActivity,
     * the confirmation screen, which deletes the Uris once started.
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!CREATE_DELETE_REQUEST_CALL.equals(method)) {
            return super.call(method, arg, extras);
        }
        ClipData clipData = extras.getParcelable(EXTRA_CLIP_DATA);
        ArrayList<Uri> uris = new ArrayList<>();
        for (int i = 0; i < clipData.getItemCount(); i++) {
            uris.add(clipData.getItemAt(i).getUri());
        }
        Intent intent = new Intent(getContext(), DeleteRequestActivity.class);
        intent.putParcelableArrayListExtra(DeleteRequestActivity.EXTRA_URIS, uris);
        Bundle result = new Bundle();
        result.putParcelable(EXTRA_RESULT, PendingIntent.getActivity(getContext(), 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        return result;
    }
}

/*
 * Acts as the device's media index for tests. install() registers it under MediaStore's authority,
 * so the app's MediaStore queries land here. Rows live in an in-memory SQLite table whose _data
 * column points at a real file. addPhoto writes such a file and goes through insert, which derives
 * name, folder, title and MIME type, and openFile reads back whichever file a row names. Inserts
 * notify through the ContentResolver, cursors listen for those changes, and shutdown closes the
 * database.
 */
package com.welvenex.eidstorymaker;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * The phone's MediaStore for tests: image rows in SQLite under the "media" authority, each row's
 * _data a real JPEG file on the emulated external storage.
 */
public class GalleryMediaStore extends ContentProvider {

    private SQLiteDatabase db;

    public static GalleryMediaStore install() {
        return Robolectric.setupContentProvider(GalleryMediaStore.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database, so every installed provider starts empty.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
                + " _display_name TEXT, mime_type TEXT, date_added INTEGER, _size INTEGER,"
                + " bucket_display_name TEXT, title TEXT, datetaken INTEGER)");
        return true;
    }

    /** Writes a JPEG of one colour at external storage/relativePath and enters it as the camera would. */
    public Uri addPhoto(String relativePath, int color, long dateAdded, long size) throws Exception {
        // The path is relative to the external storage root as it is when the call runs, so any
        // change to that root must come first.
        File file = new File(Environment.getExternalStorageDirectory(), relativePath);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.DATE_ADDED, dateAdded);
        values.put(MediaStore.Images.Media.SIZE, size);
        return insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Only the image collection and its item paths are served; any other Uri gets null rather
        // than an exception.
        if (!uri.getPath().startsWith("/external/images/media")) {
            return null;
        }
        // A last segment other than "media" is taken as a row id and ANDed with the caller's
        // selection. Example: .../external/images/media/3 with selection "x" becomes "_id=3 AND
        // (x)". parseId throws on a non-numeric segment.
        if (!"media".equals(uri.getLastPathSegment())) {
            selection = "_id=" + ContentUris.parseId(uri) + (selection == null ? "" : " AND (" + selection + ")");
        }
        Cursor cursor = db.query("images", projection, selection, selectionArgs, null, null, sortOrder);
        // Lets cursor holders see the notifyChange that insert sends.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        File file = new File(values.getAsString(MediaStore.Images.Media.DATA));
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, file.getParentFile().getName());
        // Example: .../DCIM/Camera/IMG_1.jpg gives display name IMG_1.jpg, bucket Camera and title
        // IMG_1; only the last extension is dropped.
        values.put(MediaStore.Images.Media.TITLE, file.getName().replaceFirst("\\.[^.]*$", ""));
        if (!values.containsKey(MediaStore.Images.Media.MIME_TYPE)) {
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        }
        // The returned Uri always uses the external images collection, whatever Uri was passed in.
        Uri row = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, db.insert("images", null, values));
        getContext().getContentResolver().notifyChange(row, null);
        return row;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor cursor = query(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            // The file is opened read-only whatever mode is asked for. A Uri with no matching row
            // gives FileNotFoundException.
            return ParcelFileDescriptor.open(new File(cursor.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    @Override
    public void shutdown() {
        db.close();
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}

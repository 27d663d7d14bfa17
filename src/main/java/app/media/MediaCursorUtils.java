/*
 * Turns the current MediaStore cursor row into a content Uri by appending the row's _ID to the
 * images or video collection Uri. Both helpers share getId, so neither depends on the column's
 * place in the projection.
 */
package app.media;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * MediaStore image rows: the projection of the "all" grid and the content Uri of a row. The id
 * column is looked up by name because each grid query has its own projection.
 */
public final class MediaCursorUtils {

    /**
     * Column set of the "all" grid query; getId only needs _ID to be present.
     */
    public static final String[] PHOTO_PROJECTION = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME
    };

    private MediaCursorUtils() {
    }

    public static Uri getPhotoUri(Cursor cursor) {
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, getId(cursor));
    }

    /**
     * Same _ID lookup against the video collection; it suits cursors over video rows.
     */
    public static Uri getVideoUri(Cursor cursor) {
        return ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, getId(cursor));
    }

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException when _ID is absent from the
     * projection, and the cursor must already be positioned on a row.
     */
    private static long getId(Cursor cursor) {
        return cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID));
    }
}

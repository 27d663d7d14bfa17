/*
 * Loads a Cursor from a ContentResolver query on a background thread and keeps the latest result
 * for its consumer. The query uses the uri, projection, selection, arguments and sort order fixed
 * in the constructor, and the cursor is watched by a content observer so later data changes
 * trigger a reload. cancellationSignal is shared between the loading thread and
 * cancelLoadInBackground and is only touched inside synchronized(this). Every cursor this loader
 * replaces, or receives after being reset or cancelled, is closed here.
 */
package app.image;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.OperationCanceledException;

import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

public class ContentResolverLoader extends AsyncTaskLoader<Cursor> {

    final Loader<Cursor>.ForceLoadContentObserver observer = new ForceLoadContentObserver();
    String[] projection,selectionArgs;
    String selection,sortOrder;
    CancellationSignal cancellationSignal;
    Uri uri;
    Cursor cursor;

    public ContentResolverLoader(Context context, Uri _uri, String[] _projection,
                                 String sel, String[] _selectionArgs, String _sortOrder){
        super(context);
        uri = _uri;
        projection = _projection;
        selection = sel;
        selectionArgs = _selectionArgs;
        sortOrder = _sortOrder;

    }


    @Override
    public void cancelLoadInBackground() {
        super.cancelLoadInBackground();
        synchronized (this){
            if(cancellationSignal != null){
                cancellationSignal.cancel();
            }
        }
    }

    @Override
    public void deliverResult(Cursor data) {
        // When isReset() is true the incoming cursor is closed here instead of being kept.
        if(isReset()){
            if(data != null){
                data.close();
            }
            return;
        }
        // The new cursor is delivered before the previous one is closed, so the consumer never
        // holds a closed cursor; redelivering the same cursor, as onStartLoading does, does not
        // close it.
        Cursor oldCursor = cursor;
        cursor = data;
        if(isStarted()){
            super.deliverResult(data);
        }
        if(oldCursor != null && oldCursor != data && !oldCursor.isClosed()){
            oldCursor.close();
        }
    }

    @Override
    public Cursor loadInBackground() {
        synchronized (this){
            if(isLoadInBackgroundCanceled()){
                throw new OperationCanceledException();
            }
            // A signal exists only while the query runs, so cancelling through cancelLoadInBackground() can interrupt
            // it. It is cleared in finally whether the query returns or throws.
            cancellationSignal = new CancellationSignal();
        }
        Cursor cursor;
        try{
            cursor = getContext().getContentResolver().query(uri,projection,selection,selectionArgs,sortOrder,cancellationSignal);
            if (cursor != null) {
                try{
                    // getCount makes the cursor run its query now, on the background thread; if
                    // that or observer registration fails, the cursor is closed before the
                    // exception propagates.
                    cursor.getCount();
                    cursor.registerContentObserver(observer);
                }catch (RuntimeException ex){
                    cursor.close();
                    throw ex;
                }
            }
        } finally {
            synchronized (this){
                cancellationSignal = null;
            }
        }

        return cursor;
    }

    /**
     * A result that arrives after the load was cancelled is closed here because nothing else will
     * receive it.
     */
    @Override
    public void onCanceled(Cursor data) {

        if (data != null && !data.isClosed())
        {
            data.close();
        }
    }

    @Override
    protected void onReset()
    {
        super.onReset();

        // Ensure the loader is stopped
        onStopLoading();

        if (cursor != null && !cursor.isClosed())
        {
            cursor.close();
        }
        cursor = null;
    }

    @Override
    protected void onStartLoading() {
        // A cached cursor is handed over at once, so a restarted consumer has data without waiting
        // for a new query.
        if (cursor != null)
        {
            deliverResult(cursor);
        }

        // Reload when the content changed or nothing is loaded yet
        if (takeContentChanged() || cursor == null)
        {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }
}

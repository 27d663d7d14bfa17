package app.image;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.OperationCanceledException;

/**
 * Runs a ContentResolver query with cancellation support. It keeps the last delivered cursor and
 * closes any cursor it replaces or does not keep.
 */
public class ContentResolverLoader extends k1.a_2<Cursor> {

    final k1.b_2<Cursor>.a_2 observer = new k1.b_2.a_2();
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
    public void A() {
        super.A();
        // The signal field is shared with the query thread, so it is read and cancelled under the
        // same lock.
        synchronized (this){
            if(cancellationSignal != null){
                cancellationSignal.cancel();
            }
        }
    }

    @Override
    public void f(Cursor data) {
        // When k() is true the incoming cursor is closed here instead of being kept.
        if(k()){
            if(data != null){
                data.close();
            }
            return;
        }
        Cursor oldCursor = cursor;
        cursor = data;
        if(l()){
            super.f(data);
        }
        // The old cursor is closed only after the new one is stored and passed on, and never when
        // it is the same object.
        if(oldCursor != null && oldCursor != data && !oldCursor.isClosed()){
            oldCursor.close();
        }
    }

    @Override
    public Cursor F() {
        synchronized (this){
            if(E()){
                throw new OperationCanceledException();
            }
            // A signal exists only while the query runs, so cancelling through A() can interrupt
            // it. It is cleared in finally whether the query returns or throws.
            cancellationSignal = new CancellationSignal();
        }
        Cursor cursor;
        try{
            cursor = i().getContentResolver().query(uri,projection,selection,selectionArgs,sortOrder,cancellationSignal);
            if (cursor != null) {
                try{
                    // getCount makes the cursor fill its window on this thread. If that or
                    // observer registration throws, the cursor is closed before rethrowing.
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

    @Override
    public void G(Cursor data) {

        if (data != null && !data.isClosed())
        {
            data.close();
        }
    }

    @Override
    protected void q()
    {
        super.q();

        // Ensure the loader is stopped
        s();

        // The held cursor is closed and dropped after stopping, so nothing is delivered from it
        // again.
        if (cursor != null && !cursor.isClosed())
        {
            cursor.close();
        }
        cursor = null;
    }

    @Override
    protected void r() {
        if (cursor != null)
        {
            f(cursor);
        }

        // Reload when the content changed or nothing is loaded yet
        if (y() || cursor == null)
        {
            h();
        }
    }

    @Override
    protected void s() {
        // Attempt to cancel the current load task if possible.
        b();
    }
}

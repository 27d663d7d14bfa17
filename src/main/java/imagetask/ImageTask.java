package imagetask;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import imaging.BitmapDecoder;

/**
 * Decodes several Uris off the main thread. The callback hears, on the main thread, onStart, then
 * onLoaded with one bitmap per Uri (null where one failed) or onFailed when none could be read,
 * then onFinish.
 */
public class ImageTask {

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private final Context context;
    private final List<Uri> uris;
    private final int maxSide;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Callback callback;

    public interface Callback {
        void onStart();

        void onLoaded(List<Bitmap> bitmaps);

        default void onFailed() {
        }

        default void onFinish() {
        }
    }

    public ImageTask(Context context, List<Uri> uris, int maxSide) {
        this.context = context.getApplicationContext();
        this.uris = new ArrayList<Uri>(uris);
        this.maxSide = maxSide;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void start() {
        if (callback != null) {
            callback.onStart();
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final List<Bitmap> bitmaps = new ArrayList<Bitmap>();
                boolean anyRead = false;
                for (Uri uri : uris) {
                    Bitmap bitmap = BitmapDecoder.decode(context, uri, maxSide);
                    anyRead |= bitmap != null;
                    bitmaps.add(bitmap);
                }
                final boolean loaded = anyRead;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback == null) {
                            return;
                        }
                        if (loaded) {
                            callback.onLoaded(bitmaps);
                        } else {
                            callback.onFailed();
                        }
                        callback.onFinish();
                    }
                });
            }
        });
    }
}

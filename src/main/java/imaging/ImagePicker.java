package imaging;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Decodes one Uri off the main thread and hands the bitmap to the callback on the main thread.
 */
public class ImagePicker {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private Context context;
    private Uri uri;
    private int maxSide;
    private BitmapCallback callback;

    public ImagePicker() {
    }

    public void load(Context context, Uri uri, int maxSide) {
        this.context = context.getApplicationContext();
        this.uri = uri;
        this.maxSide = maxSide;
    }

    public void setCallback(BitmapCallback callback) {
        this.callback = callback;
    }

    public void start() {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = BitmapDecoder.decode(context, uri, maxSide);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onBitmapLoaded(bitmap);
                        }
                    }
                });
            }
        });
    }
}

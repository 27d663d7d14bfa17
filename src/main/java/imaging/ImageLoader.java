package imaging;

import android.content.Context;
import android.net.Uri;

public final class ImageLoader {

    private ImageLoader() {
    }

    public static void load(Context context, Uri uri, int maxSide, BitmapCallback callback) {
        ImagePicker picker = new ImagePicker();
        picker.load(context, uri, maxSide);
        picker.setCallback(callback);
        picker.start();
    }
}

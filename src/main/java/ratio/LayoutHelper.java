package ratio;

import android.view.ViewGroup;
import android.widget.ImageView;

import app.layout.LayoutConfig;

import com.welvenex.eidstorymaker.view.CollageOperationView;
import com.welvenex.lib.collage.CollageView;

/**
 * Gives the collage frame an aspect ratio: the background (and the operation view around it) is
 * resized to the largest w:h box that fits the layout width and the screen height, and once laid
 * out the collage is scaled into it by the current padding.
 */
public class LayoutHelper {

    public abstract static class AspectRatio {
        abstract int w();

        abstract int h();
    }

    private final AspectRatio ratio;

    public LayoutHelper(AspectRatio ratio) {
        this.ratio = ratio;
    }

    public void apply(ImageView bg, int layoutWidth, CollageView collageView, final CollageOperationView operationView) {
        int width = Math.min(layoutWidth, LayoutConfig.getInstance().getScreenHeight() * ratio.w() / ratio.h());
        int height = width * ratio.h() / ratio.w();
        ViewGroup.LayoutParams bgParams = bg.getLayoutParams();
        bgParams.width = width;
        bgParams.height = height;
        bg.setLayoutParams(bgParams);
        ViewGroup.LayoutParams params = operationView.getLayoutParams();
        params.width = width;
        params.height = height;
        operationView.setLayoutParams(params);
        operationView.post(new Runnable() {
            @Override
            public void run() {
                operationView.setAllpadding(operationView.getPaddingLayout());
            }
        });
    }
}

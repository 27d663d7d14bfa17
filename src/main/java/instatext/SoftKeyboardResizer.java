package instatext;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public final class SoftKeyboardResizer {

    private SoftKeyboardResizer() {
    }

    /**
     * Keeps the activity's content as tall as the part of the window the soft keyboard leaves
     * visible, which a full-screen window does not do by itself.
     */
    public static void assistActivity(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        final View child = content.getChildAt(0);
        if (child == null) {
            return;
        }
        child.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private int lastHeight;

            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                child.getWindowVisibleDisplayFrame(visible);
                int height = visible.bottom - visible.top;
                if (height <= 0 || height == lastHeight) {
                    return;
                }
                lastHeight = height;
                int full = child.getRootView().getHeight();
                ViewGroup.LayoutParams params = child.getLayoutParams();
                params.height = full - height > full / 4 ? height : ViewGroup.LayoutParams.MATCH_PARENT;
                child.requestLayout();
            }
        });
    }
}

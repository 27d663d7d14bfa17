/*
 * Inflates the editor tool bar and maps each button to a BottomMenuItem that is reported to one
 * listener. The shadow button toggles a static flag before reporting SHADOW. The flag therefore
 * outlives this view and sets the selected look of the shadow button in every new instance.
 */
package app.background2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.welvenex.eidstorymaker.R;

/**
 * Main tool bar of the collage editors. The shadow button keeps the user's shadow choice in
 * shadowState.
 */
public class BottomMenuView extends FrameLayout {

    public enum BottomMenuItem {
        TEMPLATE, ADJUST, BLUR, SCALE, STICKER, FLITER, FONT, SHADOW
    }

    public interface BottomMenuListener {
        void onMenuItemClick(BottomMenuItem item);
    }

    public static boolean shadowState = false;
    /** True while an editor shows a bottom bar. */
    public static boolean active = false;

    private BottomMenuListener listener;
    private final View shadowButton;

    public BottomMenuView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_bottom_menu, this, true);
        bind(R.id.btn_template, BottomMenuItem.TEMPLATE);
        bind(R.id.btn_adjust, BottomMenuItem.ADJUST);
        bind(R.id.btn_blur, BottomMenuItem.BLUR);
        bind(R.id.btn_scale, BottomMenuItem.SCALE);
        bind(R.id.btn_sticker, BottomMenuItem.STICKER);
        bind(R.id.btn_filter, BottomMenuItem.FLITER);
        bind(R.id.btn_font, BottomMenuItem.FONT);
        shadowButton = findViewById(R.id.btn_shadow);
        shadowButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag flips before the listener runs, so a listener reading shadowState sees
                // the new value.
                setShadowImage(!shadowState);
                if (listener != null) {
                    listener.onMenuItemClick(BottomMenuItem.SHADOW);
                }
            }
        });
        shadowButton.setSelected(shadowState);
        // Each constructor sets it true; this class never clears it.
        active = true;
    }

    /**
     * Plain buttons only forward their item; no state is kept for them.
     */
    private void bind(int id, final BottomMenuItem item) {
        findViewById(id).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMenuItemClick(item);
                }
            }
        });
    }

    public void setBottomBarListener(BottomMenuListener listener) {
        this.listener = listener;
    }

    /**
     * Callers can set the state without a click; the listener is not told.
     */
    public void setShadowImage(boolean shadow) {
        shadowState = shadow;
        shadowButton.setSelected(shadow);
    }
}

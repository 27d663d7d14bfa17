/*
 * Inflates a bottom bar whose filter, sticker and font buttons forward taps to a
 * BottomMenuView.BottomMenuListener as menu items. Callers can show or hide one selection
 * indicator.
 */
package app.background2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.welvenex.eidstorymaker.R;

public class MagazineBottomBarView extends FrameLayout {

    private View indicator4;
    private View indicator5;
    private View indicator6;
    private View filterButton;
    private View stickerButton;
    private View fontButton;
    private BottomMenuView.BottomMenuListener listener;

    public MagazineBottomBarView(Context context) {
        super(context);
        setup();
    }

    private void setup() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_magzine_bottom_bar, this, true);
        indicator4 = findViewById(R.id.img_select_4);
        indicator5 = findViewById(R.id.img_select_5);
        indicator6 = findViewById(R.id.img_select_6);

        filterButton = findViewById(R.id.btn_filter);
        // The filter button flips its own selected state on each tap, but only when a listener is
        // set, so taps before setBottomBarListener change nothing.
        filterButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.onMenuItemClick(BottomMenuView.BottomMenuItem.FLITER);
                    filterButton.setSelected(!filterButton.isSelected());
                }
            }
        });

        stickerButton = findViewById(R.id.btn_sticker);
        stickerButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.onMenuItemClick(BottomMenuView.BottomMenuItem.STICKER);
                }
            }
        });

        fontButton = findViewById(R.id.btn_font);
        fontButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.onMenuItemClick(BottomMenuView.BottomMenuItem.FONT);
                }
            }
        });
    }


    /**
     * Only indicator4 is affected. INVISIBLE keeps its layout space, so the bar does not shift.
     */
    public void hideIndicator() {
        indicator4.setVisibility(INVISIBLE);
    }

    public void showIndicator() {
        indicator4.setVisibility(VISIBLE);
    }

    /**
     * Replaces any earlier listener; null silences every button, since each checks for it.
     */
    public void setBottomBarListener(BottomMenuView.BottomMenuListener listener) {
        this.listener = listener;
    }
}

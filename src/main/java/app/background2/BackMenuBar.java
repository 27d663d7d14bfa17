/*
 * Inflates a bar holding one back button and passes its clicks to a single BackMenuListener.
 * Clicks are dropped while no listener is set.
 */
package app.background2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.welvenex.eidstorymaker.R;

/**
 * "Back" bar shown over the bottom menu while a sub-menu is open.
 */
public class BackMenuBar extends FrameLayout {

    public interface BackMenuListener {
        void onBackClick();
    }

    private BackMenuListener listener;

    public BackMenuBar(Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LayoutInflater.from(context).inflate(R.layout.view_back_menu_bar, this, true);
        findViewById(R.id.btn_back_menu).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBackClick();
                }
            }
        });
    }

    public void setOnBackMenuBarListener(BackMenuListener listener) {
        // Replaces any earlier listener. The click handler reads the field at click time, so
        // setting null stops the reports.
        this.listener = listener;
    }
}

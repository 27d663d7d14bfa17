/*
 * Five-tab strip inflated from a layout resource, with tabs numbered from 1 for callers and
 * indexed from 0 inside. A tap reports its tab to the listener and repaints the tab colors, with
 * the chosen tab in white. selectTab repaints the same way from code but does not notify the
 * listener. Tab 1 is selected at construction.
 */
package com.welvenex.eidstorymaker.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welvenex.eidstorymaker.R;

public class MagzineTabStripView extends FrameLayout {

    private TextView[] tabTexts;

    /**
     * Zero-based. Starting at -1 keeps the initial selectTab(1) from hitting the early return.
     */
    private int selectedIndex = -1;

    public interface OnTabSelectListener {
        void onTabSelected(int tab);
    }

    private OnTabSelectListener listener;

    public MagzineTabStripView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_magzine_tab_strip, this, true);
        tabTexts = new TextView[]{
                findViewById(R.id.tab_text_1),
                findViewById(R.id.tab_text_2),
                findViewById(R.id.tab_text_3),
                findViewById(R.id.tab_text_4),
                findViewById(R.id.tab_text_5)
        };

        for (int i = 0; i < tabTexts.length; i++) {
            // Captured per iteration so each click handler reports its own one-based tab.
            final int tab = i + 1;

            tabTexts[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener set, a tap changes neither the selection nor the colors.
                    if (listener != null) {
                        // There is no same-tab check here, so tapping the tab that is already
                        // selected still calls the listener.
                        selectedIndex = tab - 1;
                        listener.onTabSelected(tab);

                        for (int ii = 0; ii < tabTexts.length; ii++) {
                            tabTexts[ii].setTextColor(tab - 1 == ii ? Color.WHITE : Color.parseColor("#ff3a7f"));
                        }
                    }
                }
            });
        }

        selectTab(1);
    }

    /**
     * Takes a one-based tab and returns early if it is already selected. A value outside 1 to 5
     * still sets selectedIndex, but no tab matches, so every tab gets the unselected color.
     */
    public void selectTab(int tab) {
        if (selectedIndex == tab - 1) {
            return;
        }

        selectedIndex = tab - 1;

        for (int i = 0; i < tabTexts.length; i++) {
            final TextView textView = tabTexts[i];

            if (selectedIndex == i) {
                textView.setTextColor(Color.WHITE);
            } else {
                textView.setTextColor(Color.parseColor("#ff3a7f"));
            }
        }
    }

    public void setListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

}

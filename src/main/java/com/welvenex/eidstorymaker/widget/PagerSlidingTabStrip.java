/*
 * Builds one text tab per adapter page inside a horizontal LinearLayout and keeps the strip in
 * step with a ViewPager. The pager's scroll callbacks store the current page and fraction, scroll
 * the strip so that point sits centred, and trigger a redraw. onDraw then reads the same two
 * fields to place the indicator between the current tab and the next. Tab clicks go the other way:
 * they set the pager's item, which in turn fires those callbacks. setViewPager must be called
 * after the pager has its adapter, because the tabs are built once from it.
 */
package com.welvenex.eidstorymaker.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Scrollable row of the pager's page titles. A line under the tabs follows the page scroll, a tap
 * on a tab shows its page, and one tab may carry a small dot.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int indicatorHeight;
    private final int dotRadius;
    private ViewPager pager;
    /**
     * Page index and scroll fraction, shared by the pager listener and onDraw; currentOffset is 0
     * when the page rests exactly on currentPosition.
     */
    private int currentPosition;
    private float currentOffset;
    /**
     * -1 means no dot, because getChildAt returns null for an index outside the children and
     * onDraw then skips it. The value is only read at the next draw.
     */
    private int dotsPosition = -1;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill viewport stretches the container to at least the strip's width when the tabs are
        // narrower. setWillNotDraw(false) is needed because a ViewGroup skips onDraw by default,
        // and the indicator and dot are drawn there.
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorHeight = dp(3);
        dotRadius = dp(3);
        indicatorPaint.setColor(0xFF4285F4);
        dotPaint.setColor(0xFFE53935);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    public void setViewPager(ViewPager viewPager) {
        pager = viewPager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                currentPosition = position;
                currentOffset = positionOffset;
                scrollToTab(position, positionOffset);
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                currentOffset = 0f;
                scrollToTab(position, 0f);
                invalidate();
            }
        });
        // Old tabs are dropped so a repeat call rebuilds the row from the current adapter; a null
        // adapter leaves the row empty.
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setTextColor(0xFFEEEEEE);
            tab.setPadding(dp(16), 0, dp(16), 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        // Puts the indicator under the pager's current page without waiting for a scroll callback;
        // the strip itself is not scrolled here.
        currentPosition = pager.getCurrentItem();
        invalidate();
    }

    public void setDotsPosition(int position) {
        dotsPosition = position;
    }

    private void scrollToTab(int position, float offset) {
        View tab = tabsContainer.getChildAt(position);
        if (tab != null) {
            // Puts the point that lies offset of the way across the tab at the strip's centre.
            // Example: tab left 300, width 100, strip width 400, offset 0.5 gives 300 + 50 - 150 =
            // 200. HorizontalScrollView clamps the value to its scroll range, so tabs near the
            // ends stay at the edge.
            scrollTo(tab.getLeft() + (int) (offset * tab.getWidth()) - (getWidth() - tab.getWidth()) / 2, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = tabsContainer.getChildAt(currentPosition);
        if (tab != null) {
            float left = tab.getLeft();
            float right = tab.getRight();
            View next = tabsContainer.getChildAt(currentPosition + 1);
            // Between pages the bar's edges move linearly toward the next tab's edges. Example:
            // current tab 0..100, next tab 100..250, offset 0.4 gives left 40 and right 160. The
            // last tab has no next, so its bar stays put.
            if (next != null && currentOffset > 0f) {
                left += (next.getLeft() - left) * currentOffset;
                right += (next.getRight() - right) * currentOffset;
            }
            canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
        }
        View dotTab = tabsContainer.getChildAt(dotsPosition);
        if (dotTab != null) {
            // The dot sits inside the tab's top right corner, its centre three radii in from the
            // right edge and three radii down from the top.
            canvas.drawCircle(dotTab.getRight() - dotRadius * 3, dotRadius * 3, dotRadius, dotPaint);
        }
    }
}

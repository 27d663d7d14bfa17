/*
 * Shows magazine templates in a two-column staggered grid below a tab strip and keeps the two in
 * step both ways. A tab tap smooth-scrolls the grid to that tab's section. As items come into
 * view, the adapter reports them and the strip selects the matching tab. The tabScrolling flag
 * stops that report from changing the tab while a tap-driven scroll is running, and an idle scroll
 * state clears it. Scrolling past the top swaps the top bar for the gradient header, and tapping
 * an item opens GalleryActivity with start_activity_key 2.
 */
package com.welvenex.eidstorymaker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import activity.BaseActivity;
import com.welvenex.eidstorymaker.R;
import com.welvenex.eidstorymaker.application.CollageQuickApplication;
import com.welvenex.eidstorymaker.widget.MagzineTabStripView;

import app.util.ScreenUtils;

import app.background.MagazineCatalog;
import app.background.MagazineItem;

import app.adapter.MagazineAdapter;

public class SelectMagzineActivity extends BaseActivity {

    private RecyclerView gridView;
    private StaggeredGridLayoutManager gridLayoutManager;
    private MagazineAdapter magzineAdapter;
    private View gradientHead, topBar;
    private MagzineTabStripView tabStrip;
    /**
     * Index of the selected tab, starting at 0. The tab listener and the adapter's selection
     * listener both read and write it.
     */
    private int currentTab;
    /**
     * Set by a tab tap and cleared when the grid goes idle. While it is true, grid-driven tab
     * changes are ignored.
     */
    private boolean tabScrolling = false;

    private void setupViews() {
        TextView headerText = findViewById(R.id.app_logo_txt);
        headerText.setTypeface(CollageQuickApplication.regularTypeface);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        gridView = findViewById(R.id.grid_view);
        gridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        gridView.setLayoutManager(gridLayoutManager);
        magzineAdapter = new MagazineAdapter(CollageQuickApplication.appContext);
        gridView.setAdapter(magzineAdapter);

        // Side padding is 1.5% of screen height, truncated: a height of 1920 gives 28.8, so 28.
        int sidePadding = (int) (ScreenUtils.getScreenHeight(this) * 0.015f);
        gridView.setPadding(sidePadding, 0, sidePadding, 0);

        topBar = findViewById(R.id.top_bar);
        gradientHead = findViewById(R.id.gradient_head);

        tabStrip = findViewById(R.id.magzine_tab);
        tabStrip.setListener(new MagzineTabStripView.OnTabSelectListener() {
            // Grid position where each tab's section starts
            int positions[] = {1, 14, 24, 40, 48};
            @Override
            public void onTabSelected(int index) {
                tabScrolling = true;
                if (index != 1) {
                    int offset = positions[index - 1];
                    // Moving to an earlier tab aims at the section start. Moving to a later tab
                    // aims 3 items past it, so going from tab 2 to tab 4 targets 40 + 3 = 43.
                    if (currentTab > index) {
                        gridLayoutManager.smoothScrollToPosition(gridView, null, offset);
                    } else {
                        gridLayoutManager.smoothScrollToPosition(gridView, null, offset+3);
                    }
                } else {
                    gridLayoutManager.smoothScrollToPosition(gridView, null, 0);
                }
                currentTab = index;
            }
        });

        magzineAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid position is both the catalog index and the select_id_key value. The
                // item's category id is sent as max_select_pic_key.
                MagazineItem magazineItem = MagazineCatalog.getInstance(CollageQuickApplication.appContext).getItem(position);
                Intent intent = new Intent(CollageQuickApplication.appContext, GalleryActivity.class);
                intent.putExtra("select_id_key", position);
                intent.putExtra("max_select_pic_key", magazineItem.getCategoryId());
                intent.putExtra("start_activity_key", 2);
                startActivity(intent);
            }
        });

        magzineAdapter.setSelectionListener(new MagazineAdapter.OnMagazineSelectListener() {
            @Override
            public void onMagazineSelected(MagazineItem item) {
                // The item's category id doubles as the tab index. It does nothing for null items,
                // during a tap-driven scroll, or when the tab is already selected, so selectTab
                // runs only on a real change.
                if (item == null) { return; }
                if (tabScrolling) { return; }
                int cateId = item.getCategoryId();
                if (currentTab == cateId) { return; }
                currentTab = cateId;
                tabStrip.selectTab(currentTab);
            }
        });

        gridView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            private int scrollOffset = 0;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (tabScrolling && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    tabScrolling = false;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // An offset under 20 shows the top bar and hides the gradient; 20 or more does the
                // reverse. The visibility checks make each swap animate once rather than on every
                // scroll event.
                scrollOffset = gridView.computeVerticalScrollOffset();
                Animation showAnim = AnimationUtils.loadAnimation(SelectMagzineActivity.this, R.anim.show_magzine_top_anim);
                Animation hideAnim = AnimationUtils.loadAnimation(SelectMagzineActivity.this, R.anim.hide_magzine_top_anim);
                if (scrollOffset < 20) {
                    if (gradientHead.getVisibility() != View.INVISIBLE) {
                        gradientHead.clearAnimation();
                        gradientHead.setAnimation(hideAnim);
                        gradientHead.setVisibility(View.INVISIBLE);
                    }
                    if (topBar.getVisibility() != View.VISIBLE) {
                        topBar.clearAnimation();
                        topBar.setAnimation(showAnim);
                        topBar.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (gradientHead.getVisibility() != View.VISIBLE) {
                        gradientHead.clearAnimation();
                        gradientHead.setAnimation(showAnim);
                        gradientHead.setVisibility(View.VISIBLE);
                    }
                    if (topBar.getVisibility() != View.INVISIBLE) {
                        topBar.clearAnimation();
                        topBar.setAnimation(hideAnim);
                        topBar.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_magzine);
        setupViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the adapter's images, then detaches the adapter from the grid and drops the
        // references.
        if (magzineAdapter != null) {
            magzineAdapter.releaseImages();
        }
        magzineAdapter = null;
        gridView.setAdapter(null);
        if (gridView != null) {
            gridView = null;
        }
    }
}

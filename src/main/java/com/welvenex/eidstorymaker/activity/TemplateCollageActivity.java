/*
 * Edits a collage built from image URIs passed in the launching intent. onCreate parses the URIs
 * and sizes the puzzle area, onStart fills the template strip with preview layouts on first load,
 * and onResume then builds the chosen template once through loadPuzzle. The bottom menu opens one
 * secondary bar at a time in a shared container, with hideAllBars clearing the others, and
 * selecting an image swaps the main bar for a per-image bar plus filter bar. Filters run as an
 * asynchronous load, filter, display callback chain per image, and sharing saves the rendered
 * bitmap before opening the share screen.
 */
package com.welvenex.eidstorymaker.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import activity.BaseActivity;

import filter.FilterItem;

import app.adapter.BlurAdapter;
import app.adapter.PuzzlePageAdapter;
import app.background.BackgroundRegistry;
import app.background.CollageItem;
import app.background.MagazineItem;
import app.background.MagazineRepository;
import app.background2.AdjustBar;
import app.background2.BackgroundSelectView;
import app.background2.BottomMenuView;
import app.background2.FilterBarView;
import app.background2.SinglePicBar;
import app.background2.BackMenuBar;
import app.canvas.LayoutImageView;
import app.image.ImageTasks;
import app.layout.builder.PuzzleLayout;
import app.layout.builder.PuzzleLayoutBuilder;
import app.layout.builder.PuzzleLoader;
import app.layout.builder.SizedPuzzleLayoutBuilder;
import app.styleable.AdGate;

import imaging.BitmapCallback;
import imaging.BitmapDecoder;
import imaging.BitmapUtils;
import imaging.ImageLoader;
import imaging.ImagePicker;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.welvenex.eidstorymaker.R;
import com.welvenex.eidstorymaker.application.CollageQuickApplication;
import com.welvenex.eidstorymaker.share.ShareActivity;
import com.welvenex.eidstorymaker.view.CollageOperationView;
import com.welvenex.lib.collage.CollageView;
import com.welvenex.newsticker.activity.StickerMenuActivity;

import imagetask.ImageTask;

import saving.ImageSaver;
import saving.SaveCallback;
import saving.SaveDirectory;

import app.layout.BackgroundSpec;
import app.layout.LayoutConfig;

import instatext.InstaTextView;
import instatext.SoftKeyboardResizer;

import gpu.GpuFilterType;

import model.AssetItem;

import holder.ShareHolder;

import config.FeatureFlags;

import util.PrefsUtil;
import app.util.ScreenUtils;

import textsticker.TextStickerInterface;

import sticker.StickerItem;

import category.BannerCategory;

import stickerstore.HistoryStore;
import stickerstore.StickerCache;

import textdrawer.TextDrawer;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Random;

/**
 * Serves as its own bottom-menu, text-sticker and template-click listener; initViews,
 * restoreMainBar and onStart register this instance with those sources.
 */
public class TemplateCollageActivity extends BaseActivity
        implements FragmentManager.OnBackStackChangedListener,
        TextStickerInterface, BottomMenuView.BottomMenuListener,
        PuzzlePageAdapter.OnPuzzleClickListener {

    private FrameLayout rootLayout;
    private CollageOperationView collageOperation;
    private BottomMenuView bottomBar;
    private RelativeLayout toolBarLayout;
    private SinglePicBar singlePicBar;
    /**
     * Raw URI strings from the "uris" extra; imageUriList holds them parsed and stays null when
     * the extra is missing, which keeps onResume from loading a puzzle.
     */
    private ArrayList<String> imageUris;
    private ArrayList<Uri> imageUriList;
    private TextView logoText;
    private ImageView previewImage;
    /**
     * Image count from the "image_Number" extra, default 1; it picks which template list
     * MagazineRepository returns in loadPuzzle and onStart.
     */
    private int imageNumber;
    // for filter
    private FilterBarView filterBar;
    /**
     * Last filter picked for the whole collage; showFilterBar preselects it whenever the bar is
     * rebuilt.
     */
    private GpuFilterType currentFilter = GpuFilterType.NOFILTER;

    private InstaTextView textEditor;
    private RecyclerView iconListView;
    /**
     * Position in the template list for imageNumber, set from the "templateNumber" extra and by
     * onPuzzleClick; loadPuzzle reads it through items.get, so it must be below that list's size.
     */
    private int templateIndex;
    private ArrayList<PuzzleLayout> templateItems;
    /**
     * Non-null exactly while the back bar sits in toolBarLayout; toggleBackMenu and the back key
     * test it to decide which way to go.
     */
    private BackMenuBar backMenuBar;
    private RelativeLayout secondaryMenu;
    private BackgroundSelectView backgroundBar;
    private AdjustBar adjustBar;
    /**
     * Sent to and read back from the sticker menu; onCreate starts it at 1 when sticker history
     * has items, otherwise 0.
     */
    private int stickerIndex;
    /**
     * Created with the activity, so it posts to the main thread; save, loading and filter
     * callbacks route UI work through it, and it is package-visible for FilterApplyCallback.
     */
    Handler mainHandler = new Handler();
    /**
     * True until onResume builds the first puzzle; while it is true, onStart rebuilds the template
     * strip on each start.
     */
    private boolean firstLoad = true;
    /**
     * Set by a blur pick and cleared by a background-item pick; while it is false, showBlurBar
     * highlights the current background resource.
     */
    private boolean backgroundChosen = false;
    /**
     * Once a blur is picked this stays true for the activity's life, and loadPuzzle then leaves
     * the background alone and only sets the shadow.
     */
    private boolean blurApplied = false;
    /**
     * Request code for the sticker menu; the gallery uses 3, and onActivityResult tells the two
     * results apart by these values.
     */
    public static int stickerRequestCode = 1;
    CollageQuickApplication quickApp;
    private AdView adView;
    /**
     * When true, onStart preselects the template strip at templateIndex and scrolls to it.
     */
    private boolean funnyTemplate;
    /**
     * Read from FeatureFlags in onCreate and divided across the images by computeSpacing.
     */
    private int layoutMode;
    private int screenWidth;
    /**
     * Together with screenWidth, computed once in onCreate and pushed to LayoutConfig in both
     * onCreate and onStart.
     */
    private int puzzleHeight;
    /**
     * Becomes true after the first SHADOW menu tap; from then on loadPuzzle takes the shadow from
     * BottomMenuView.shadowState instead of the template's spec.
     */
    private boolean shadowEnabled = false;
    /**
     * Sticker category sent to the sticker menu and replaced by the one it returns.
     */
    private BannerCategory stickerType = BannerCategory.SNAP;
    /**
     * Created in onStart on first load and released in onDestroy.
     */
    private PuzzlePageAdapter templateAdapter;

    /**
     * Returns true only the first time a type is asked about. It reads the "menu" preference for
     * that key and, when the value is not "1", writes "1" before returning true, so the next call
     * returns false.
     */
    private boolean isFirstMenuShow(String type) {
        String shown = PrefsUtil.getString(this, "menu", type);
        if (Objects.equals(shown, "1")) {
            return false;
        } else {
            saveMenuShown(type);
            return true;
        }
    }

    /**
     * The size is set before loadAd, because the ad request needs the banner size.
     */
    private void loadAd() {
        AdRequest request = new AdRequest.Builder().build();
        AdSize size = getAdSize();
        adView.setAdSize(size);
        adView.loadAd(request);
    }

    /**
     * Builds the whole-collage filter bar only when none is open, so a second tap does nothing.
     * The icon bitmap is recycled right after the bar is constructed from it.
     */
    private void showFilterBar() {
        if (filterBar == null) {
            hideAllBars();
            Bitmap bitmap =
                    BitmapUtils.decodeResource(
                            getResources(),
                            R.drawable.img_filter_icon);
            filterBar =
                    new FilterBarView(
                            this,
                            bitmap);
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            // This listener applies a pick to every layout, unlike the per-image listener that
            // showSinglePicBar installs.
            filterBar.setmListener(new PuzzleFilterListener());
            secondaryMenu.addView(filterBar);
            Animation aniSlide = AnimationUtils.loadAnimation(this, R.anim.gallery_anim);
            filterBar.clearAnimation();
            filterBar.setAnimation(aniSlide);
            // Highlights the filter last applied to the whole collage.
            filterBar.selectFilter(currentFilter);
        }
    }

    /**
     * Works on one layout view at a time. It loads the view at index from its original URI and
     * size with an ImageLoadCallback, which filters and displays it and carries the list and
     * index. A null list, or an index past the end, dismisses the progress dialog instead; with
     * three views, index 3 is where that happens.
     */
    final void loadPuzzleImage(final List<LayoutImageView> layouts, final int index,
                               final FilterItem filterItem) {
        if (layouts == null || index >= layouts.size()) {
            dismissProgressDialog();
            return;
        }

        final LayoutImageView imageView = layouts.get(index);
        // Only a non-null view starts a load.
        if (imageView != null) {
            final ImageLoadCallback callback =
                    new ImageLoadCallback(this, filterItem, imageView, layouts, index);
            ImageLoader.load(
                    this,
                    imageView.getOriImageUri(),
                    imageView.getImageSize(),
                    callback);
        }
    }

    /**
     * Applies a picked filter to every image of the collage. It opens the progress dialog and
     * starts loadPuzzleImage at index 0, which closes the dialog once the index runs past the
     * list.
     */
    protected class PuzzleFilterListener implements FilterBarView.FilterSelectListener {
        @Override
        public void onFilterSelected(AssetItem filterItem,
                                     String filterName, int filterPosition, int adjustValue) {
            List<LayoutImageView> layouts = collageOperation.getPuzzle().getImageLayouts();
            if (layouts != null && filterItem != null) {
                showProgressDialog();
                loadPuzzleImage(layouts, 0, (FilterItem) filterItem);
            }
            // Only a FilterItem pick updates currentFilter, the value showFilterBar preselects.
            if (filterItem instanceof FilterItem) {
                currentFilter = ((FilterItem) filterItem).getFilterType();
            }
        }
    }

    /**
     * Applies a picked filter only to the currently selected image through ImageLoadCallbackInner;
     * FilterApplyCallbackInner closes the dialog opened here.
     */
    protected class SelectedImageFilterListener implements FilterBarView.FilterSelectListener {
        /**
         * Exposes the outer activity so FilterApplyCallbackInner can reach dismissProgressDialog
         * through the listener.
         */
        final TemplateCollageActivity activity = TemplateCollageActivity.this;

        @Override
        public void onFilterSelected(AssetItem filterItem,
                                     String filterName, int filterPosition, int adjustValue) {
            FilterItem filter = (FilterItem) filterItem;
            showProgressDialog();
            LayoutImageView imageView =
                    collageOperation.getSelectedLayout().getSelectedImageLayout();
            if (imageView != null) {
                ImageLoader.load(
                        TemplateCollageActivity.this,
                        imageView.getOriImageUri(),
                        imageView.getImageSize(),
                        new ImageLoadCallbackInner(this, filter, imageView));
            }
        }
    }

    /**
     * Adds the back bar when it is absent and removes and nulls it when present, so each call
     * flips the state. The bar's own back button returns the background bar to its type list
     * before flipping it off.
     */
    private void toggleBackMenu() {
        if (backMenuBar == null) {
            backMenuBar = new BackMenuBar(this);
            backMenuBar.setOnBackMenuBarListener(
                    new BackMenuBar.BackMenuListener() {
                        @Override
                        public void onBackClick() {
                            if (backgroundBar != null) {
                                backgroundBar.returnToTypes();
                            }
                            toggleBackMenu();
                        }
                    });
            Animation aniSlide = AnimationUtils.loadAnimation(this, R.anim.up_show_anim);
            backMenuBar.clearAnimation();
            backMenuBar.startAnimation(aniSlide);
            toolBarLayout.addView(backMenuBar);
        } else {
            Animation aniSlide = AnimationUtils.loadAnimation(this, R.anim.down_show_anim);
            backMenuBar.clearAnimation();
            backMenuBar.startAnimation(aniSlide);
            toolBarLayout.removeView(backMenuBar);
            backMenuBar = null;
        }
    }

    /**
     * Opens the gallery with request code 3; for that code, onActivityResult reads the
     * "select_single_result_key" extra and replaces the selected image.
     */
    private void openGallery() {
        Intent intent = new Intent(this, GalleryActivity.class);
        intent.putExtra("start_activity_key", 3);
        startActivityForResult(intent, 3);
    }

    /**
     * Switches the toolbar to per-image tools for the selected image. firstTime is false when a
     * per-image bar already existed; the rebuild then skips the slide animations and leaves
     * sticker visibility as it is.
     */
    private void showSinglePicBar() {
        // The main bottom bar is removed and nulled; restoreMainBar creates a new one.
        if (bottomBar != null) {
            toolBarLayout.removeView(bottomBar);
            bottomBar = null;
        }
        boolean firstTime = true;
        if (singlePicBar != null) {
            toolBarLayout.removeView(singlePicBar);
            singlePicBar = null;
            firstTime = false;
        }
        // Clears the template list and any adjust, filter or background bar before the per-image
        // bar is added.
        hideAllBars();
        singlePicBar = new SinglePicBar(this);
        // BREAK deselects and returns to the main bar, and REPLACE goes through the gallery; the
        // remaining actions transform the selected image in place.
        singlePicBar.setSinglePicListener(new SinglePicBar.SinglePicListener() {
            @Override
            public void onSinglePicAction(SinglePicBar.SinglePicAction action) {
                if (action == SinglePicBar.SinglePicAction.BREAK) {
                    collageOperation.hideSelection();
                    restoreMainBar();
                } else if (action == SinglePicBar.SinglePicAction.REPLACE) {
                    openGallery();
                } else if (action == SinglePicBar.SinglePicAction.FLIP) {
                    collageOperation.flipSelectedVertical();
                } else if (action == SinglePicBar.SinglePicAction.MIRROR) {
                    collageOperation.flipSelectedHorizontal();
                } else if (action == SinglePicBar.SinglePicAction.ROTATE) {
                    collageOperation.rotateSelected();
                } else if (action == SinglePicBar.SinglePicAction.CIRCULAR) {
                    collageOperation.cycleSelectedDraw();
                } else if (action == SinglePicBar.SinglePicAction.ZOOM_IN) {
                    collageOperation.zoomInSelected();
                } else if (action == SinglePicBar.SinglePicAction.ZOOM_OUT) {
                    collageOperation.zoomOutSelected();
                }
            }
        });

        if (firstTime) {
            Animation aniSlide = AnimationUtils.loadAnimation(this, R.anim.up_show_anim);
            singlePicBar.clearAnimation();
            singlePicBar.setAnimation(aniSlide);
        }

        toolBarLayout.addView(singlePicBar);

        if (filterBar != null) {
            secondaryMenu.removeView(filterBar);
            filterBar.release();
            filterBar = null;
        }

        LayoutImageView imageView = collageOperation.getSelectedLayout().
                getSelectedImageLayout();

        // A filter bar is built only when an image is selected and has an original URI. Its
        // preview comes from decoding that URI, and the decoded bitmap is recycled once the bar is
        // constructed.
        if (imageView != null && imageView.getOriImageUri() != null) {
            Bitmap bitmap = BitmapDecoder.decode(this, imageView.getOriImageUri(), 300);
            filterBar = new FilterBarView(this, bitmap);
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            filterBar.setmListener(new SelectedImageFilterListener());
            secondaryMenu.addView(filterBar);
            if (firstTime) {
                Animation aniSlide = AnimationUtils.loadAnimation(this, R.anim.gallery_anim);
                filterBar.clearAnimation();
                filterBar.setAnimation(aniSlide);
            }
            // Preselects the filter already on this image rather than the collage-wide
            // currentFilter.
            filterBar.selectFilter(imageView.getGpuFilterType());
        }
        // Stickers are hidden on first entry; restoreMainBar shows them again.
        if (firstTime) {
            collageOperation.hideStickers();
        }
    }

    /**
     * Marks a menu type as shown by storing "1", the value isFirstMenuShow checks.
     */
    private void saveMenuShown(String type) {
        PrefsUtil.putString(
                this,
                "menu",
                type,
                "1");
    }

    /**
     * Builds the adjust bar only when none is open. Round progress maps to progress / 200 and
     * padding progress to progress * 0.5; for example, 100 gives a round of 0.5, and 20 gives
     * padding 10.
     */
    private void showAdjustBar() {
        if (adjustBar == null) {
            hideAllBars();
            adjustBar = new AdjustBar(this);
            adjustBar.setAdjustBarProgressListener(
                    new AdjustBar.AdjustProgressListener() {
                        @Override
                        public void onProgressChanged(int progress) {
                            collageOperation.setLayoutRound(
                                    progress / 200f);
                        }

                        @Override
                        public void onPaddingToggled(boolean enable) {
                            if (enable) {
                                collageOperation.enablePadding();
                            } else {
                                collageOperation.disablePadding();
                            }
                        }

                        @Override
                        public void onPaddingChanged(int progress) {
                            collageOperation.setAllpadding(
                                    progress * 0.5f);
                        }
                    });
            // Seeds the seek bars by inverting those mappings with truncation: padding 10 gives
            // 20, padding 10.7 gives 21, and round 0.5 gives 100.
            adjustBar.setSeekBarInProgress(
                    (int) (collageOperation.getPaddingLayout() / 0.5f));
            adjustBar.setSeekRoundBarProgress(
                    (int) (collageOperation.getLayoutRound() * 200f));
            Animation aniSlide = AnimationUtils.loadAnimation(
                    this, R.anim.gallery_anim);
            adjustBar.clearAnimation();
            adjustBar.setAnimation(aniSlide);
            // Shows whether padding is on, read from the view's paddingEnabled field.
            adjustBar.setSelectPaddingModel(collageOperation.paddingEnabled);
            secondaryMenu.addView(adjustBar);
        }
    }

    /**
     * Builds the background bar only when none is open, and wires blur picks, background picks,
     * loading progress and the list-shown event back to this activity.
     */
    private void showBlurBar() {
        if (backgroundBar == null) {
            hideAllBars();
            backgroundBar =
                    new BackgroundSelectView(
                            getApplicationContext(),
                            collageOperation.getPuzzle());
            backgroundBar.setClickBlurListener(
                    new BlurAdapter.BlurClickListener() {
                        @Override
                        public void onBlurClick(Uri blurUri) {
                            // A blur pick sets both flags: blurApplied stops loadPuzzle from
                            // replacing the background, and backgroundChosen stops the bar from
                            // highlighting a resource next time.
                            collageOperation.setBlurBackground(blurUri);
                            blurApplied = true;
                            backgroundChosen = true;
                        }
                    });
            // Images-set opens the progress dialog and background-set closes it. Both are posted
            // through mainHandler, so the dialog is touched on the main thread whichever thread
            // reports.
            backgroundBar.setLoadingListener(new CollageOperationView.CollageLoadingListener() {
                @Override
                public void onBackgroundSet() {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                        }
                    });
                }

                @Override
                public void onImagesSet() {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showProgressDialog();
                        }
                    });
                }
            });
            backgroundBar.setBgItemClickListener(
                    new BackgroundSelectView.OnItemSelectListener() {
                        @Override
                        public void onItemSelected(CollageItem item) {
                            // A plain background pick clears backgroundChosen, so the highlight
                            // comes back on the next open; blurApplied stays set.
                            collageOperation.setBackground(item);
                            backgroundChosen = false;
                        }
                    });
            // Opening a background list shows the back bar, so the user can return to the types.
            backgroundBar.setOnShowListListener(
                    new BackgroundSelectView.OnShowListener() {
                        @Override
                        public void onShow() {
                            toggleBackMenu();
                        }
                    });
            if (!backgroundChosen) {
                backgroundBar.setSelectRes(
                        collageOperation.getBackgroundRes());
            }
            secondaryMenu.addView(backgroundBar);
            Animation aniSlide = AnimationUtils.loadAnimation(this, R.anim.gallery_anim);
            backgroundBar.clearAnimation();
            backgroundBar.startAnimation(aniSlide);
        }
    }

    /**
     * Runs only for the compact layout and sets fixed dp sizes: a 38 dp top bar and toolbar, an 86
     * dp secondary menu 38 dp above the bottom, a 50 dp ad slot, and a collage area with an 86 dp
     * top margin and a 122 dp bottom margin.
     */
    private void adjustLayoutSizes() {
        logoText.setTextSize(14);
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        ScreenUtils.dpToPx(this, 86));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        params.bottomMargin = ScreenUtils.dpToPx(this, 38);
        secondaryMenu.setLayoutParams(params);
        View topBar = findViewById(R.id.square_top_bar);
        topBar.setLayoutParams(
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        ScreenUtils.dpToPx(this, 38)));
        params =
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        ScreenUtils.dpToPx(this, 38));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        toolBarLayout.setLayoutParams(params);
        View backButton = findViewById(R.id.btn_back);
        backButton.setLayoutParams(
                new LinearLayout.LayoutParams(
                    ScreenUtils.dpToPx(this, 50),
                    ScreenUtils.dpToPx(this, 38)));
        View shareButton = findViewById(R.id.btn_share);
        FrameLayout.LayoutParams flParams =
                new FrameLayout.LayoutParams(
                        ScreenUtils.dpToPx(this, 50),
                        ScreenUtils.dpToPx(this, 38),
                        Gravity.RIGHT);
        shareButton.setLayoutParams(flParams);
        View adSpace = findViewById(R.id.collage_ad);
        adSpace.setLayoutParams(
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        ScreenUtils.dpToPx(this, 50)));
        View collageLayout = findViewById(R.id.collage_layout);
        params =
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
        params.bottomMargin = ScreenUtils.dpToPx(this, 122);
        params.topMargin = ScreenUtils.dpToPx(this, 86);
        collageLayout.setLayoutParams(params);
    }

    /**
     * Gives the banner the screen width in dp as widthPixels / density, truncated; 1080 px at
     * density 3.0 gives 360.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Closes every secondary bar. It hides the template list, removes the adjust bar, and removes
     * and releases the filter and background bars, nulling all three so the show methods rebuild
     * them on next use. The per-image bar and the back bar are left alone.
     */
    private void hideAllBars() {
        if (iconListView.getVisibility() == View.VISIBLE) {
            iconListView.setVisibility(View.GONE);
        }
        if (adjustBar != null) {
            Animation aniSlide = AnimationUtils.loadAnimation(this, R.anim.hide_bar_anim);
            adjustBar.clearAnimation();
            adjustBar.setAnimation(aniSlide);
            secondaryMenu.removeView(adjustBar);
            adjustBar = null;
        }
        if (filterBar != null) {
            Animation aniSlide = AnimationUtils.loadAnimation(this, R.anim.hide_bar_anim);
            filterBar.clearAnimation();
            filterBar.setAnimation(aniSlide);
            secondaryMenu.removeView(filterBar);
            filterBar.release();
            filterBar = null;
        }
        if (backgroundBar != null) {
            Animation aniSlide = AnimationUtils.loadAnimation(this, R.anim.hide_bar_anim);
            backgroundBar.clearAnimation();
            backgroundBar.setAnimation(aniSlide);
            secondaryMenu.removeView(backgroundBar);
            backgroundBar.release();
            backgroundBar = null;
        }
    }

    /**
     * Undoes showSinglePicBar: it shows the template list, removes the per-image and filter bars,
     * clears the selection, shows stickers again and adds a fresh bottom bar wired to this
     * activity.
     */
    private void restoreMainBar() {
        if (iconListView != null) {
            Animation aniSlide = AnimationUtils.loadAnimation(this, R.anim.gallery_anim);
            iconListView.clearAnimation();
            iconListView.setAnimation(aniSlide);
            iconListView.setVisibility(View.VISIBLE);
        }
        if (singlePicBar != null) {
            Animation aniSlide = AnimationUtils.loadAnimation(this, R.anim.down_show_anim);
            singlePicBar.clearAnimation();
            singlePicBar.setAnimation(aniSlide);
            toolBarLayout.removeView(singlePicBar);
            singlePicBar = null;
        }
        if (filterBar != null) {
            Animation aniSlide = AnimationUtils.loadAnimation(this, R.anim.hide_bar_anim);
            filterBar.clearAnimation();
            filterBar.setAnimation(aniSlide);
            secondaryMenu.removeView(filterBar);
            filterBar.release();
            filterBar = null;
        }
        collageOperation.hideSelection();
        collageOperation.showStickers();
        bottomBar = new BottomMenuView(this);
        bottomBar.setBottomBarListener(this);
        toolBarLayout.addView(bottomBar);
    }

    /**
     * Builds the template at templateIndex for imageNumber images. The layout file is parsed into
     * a PuzzleLayout, which is set on the collage with its background info and filled with
     * imageUriList. Background and shadow are then set only when bottomBar exists.
     */
    private void loadPuzzle() {
        PuzzleLoader loader = new PuzzleLoader();
        List<MagazineItem> items =
                MagazineRepository.getInstance(getApplication()).getMagazines(imageNumber);
        MagazineItem item = items.get(templateIndex);
        PuzzleLayoutBuilder builder = new PuzzleLayoutBuilder(getApplication());
        loader.load(item.getLayoutName(), builder);
        PuzzleLayout layout = builder.getPuzzle();
        collageOperation.setPuzzle(layout);
        layout.setBackgroundInfo(item.getBackgroundInfo());
        BackgroundSpec spec = layout.getBackgroundSpec();
        BackgroundRegistry provider = BackgroundRegistry.getInstance(getApplicationContext());
        // Images go in before the background and shadow choice below.
        collageOperation.setImages(imageUriList);
        // With a blur applied, the background is left as it is in every branch and only the shadow
        // is set.
        if (blurApplied) {
            if (collageOperation != null && bottomBar != null) {
                if (collageOperation.getcurBackgroundRes() == null) {
                    if (spec != null && spec.hasBackground()) {
                        // Every branch sets the shadow the same way. After a user toggle,
                        // shadowEnabled makes BottomMenuView.shadowState win; otherwise the
                        // template's shadow flag is used and mirrored on the bottom bar's shadow
                        // icon.
                        if (shadowEnabled) {
                            collageOperation.setShadow(BottomMenuView.shadowState);
                        } else {
                            collageOperation.setShadow(layout.getBackgroundSpec().isShadowEnabled());
                            if (layout.getBackgroundSpec().isShadowEnabled()) {
                                bottomBar.setShadowImage(true);
                            } else {
                                bottomBar.setShadowImage(false);
                            }
                        }
                    } else {
                        if (shadowEnabled) {
                            collageOperation.setShadow(BottomMenuView.shadowState);
                        } else {
                            collageOperation.setShadow(layout.getBackgroundSpec().isShadowEnabled());
                            if (layout.getBackgroundSpec().isShadowEnabled()) {
                                bottomBar.setShadowImage(true);
                            } else {
                                bottomBar.setShadowImage(false);
                            }
                        }
                    }
                } else {
                    if (collageOperation != null && bottomBar != null) {
                        if (shadowEnabled) {
                            collageOperation.setShadow(BottomMenuView.shadowState);
                        } else {
                            collageOperation.setShadow(layout.getBackgroundSpec().isShadowEnabled());
                            if (layout.getBackgroundSpec().isShadowEnabled()) {
                                bottomBar.setShadowImage(true);
                            } else {
                                bottomBar.setShadowImage(false);
                            }
                        }
                    }
                }
            }
        } else {
            if (collageOperation != null && bottomBar != null) {
                // With no current background resource, the template's own background id is looked
                // up in BackgroundRegistry, falling back to registry item 0 when the spec has
                // none.
                if (collageOperation.getcurBackgroundRes() == null) {
                    if (spec != null && spec.hasBackground()) {
                        collageOperation.applyBackground(
                                (CollageItem) provider.findById(spec.getBackgroundId()));
                        if (shadowEnabled) {
                            collageOperation.setShadow(BottomMenuView.shadowState);
                        } else {
                            collageOperation.setShadow(layout.getBackgroundSpec().isShadowEnabled());
                            if (layout.getBackgroundSpec().isShadowEnabled()) {
                                bottomBar.setShadowImage(true);
                            } else {
                                bottomBar.setShadowImage(false);
                            }
                        }
                    } else {
                        collageOperation.applyBackground((CollageItem) provider.getItem(0));
                        if (shadowEnabled) {
                            collageOperation.setShadow(BottomMenuView.shadowState);
                        } else {
                            collageOperation.setShadow(layout.getBackgroundSpec().isShadowEnabled());
                            if (layout.getBackgroundSpec().isShadowEnabled()) {
                                bottomBar.setShadowImage(true);
                            } else {
                                bottomBar.setShadowImage(false);
                            }
                        }
                    }
                } else {
                    // An existing background resource is reapplied to the new layout instead of
                    // the template's background.
                    if (collageOperation != null && bottomBar != null) {
                        collageOperation.setBackground(collageOperation.getcurBackgroundRes());
                        if (shadowEnabled) {
                            collageOperation.setShadow(BottomMenuView.shadowState);
                        } else {
                            collageOperation.setShadow(layout.getBackgroundSpec().isShadowEnabled());
                            if (layout.getBackgroundSpec().isShadowEnabled()) {
                                bottomBar.setShadowImage(true);
                            } else {
                                bottomBar.setShadowImage(false);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Looks up the views and wires the collage, toolbar and buttons; onCreate calls it only when a
     * non-empty URI list was passed.
     */
    private void initViews() {
        rootLayout = findViewById(R.id.root_layout);
        collageOperation = findViewById(R.id.collage_operation);
        collageOperation.setTextStickerInterface(this);
        // When the selection is shown, the per-image tools open; when it is hidden, the main bar
        // returns.
        collageOperation.setSelectedEditListener(new CollageView.SelectedEditListener() {
            @Override
            public void onVisibilityChanged(boolean visible) {
                if (visible) {
                    showSinglePicBar();
                } else {
                    restoreMainBar();
                }
            }
        });
        // Same dialog pairing as the background bar: images-set opens the dialog and
        // background-set closes it, both on the main thread.
        collageOperation.setCollageLoadingListener(new CollageOperationView.CollageLoadingListener() {
            @Override
            public void onBackgroundSet() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                    }
                });
            }

            @Override
            public void onImagesSet() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showProgressDialog();
                    }
                });
            }
        });
        toolBarLayout = findViewById(R.id.toor_layout);
        secondaryMenu = findViewById(R.id.secondary_menu);
        // The starting main bar; showSinglePicBar and restoreMainBar later swap it out.
        bottomBar = new BottomMenuView(this);
        bottomBar.setBottomBarListener(this);
        toolBarLayout.addView(bottomBar);
        View backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        View shareButton = findViewById(R.id.btn_share);
        // Share renders the collage, keeps the bitmap in ShareHolder and saves it as JPEG to the
        // app pictures directory; the dialog stays up until the save reports back.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgressDialog();
                Bitmap bitmap = collageOperation.getResultBitmap();
                ShareHolder.bitmap = bitmap;
                SaveDirectory saveDirectory = SaveDirectory.PICTURESAPPDIR;
                ImageSaver.save(
                        TemplateCollageActivity.this,
                        bitmap,
                        saveDirectory,
                        Bitmap.CompressFormat.JPEG,
                        new SaveCallback() {
                            // On success the path and URI go into ShareHolder and the work moves
                            // to the main thread; the share screen opens only when a URI came
                            // back.
                            @Override
                            public void onSaved(String path, Uri uri) {
                                ShareHolder.uri = uri;
                                ShareHolder.imagePath = path;
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissProgressDialog();
                                        if (ShareHolder.uri != null) {
                                            Intent intent;
                                            
                                            // The ad gate is shown only when ads are enabled and
                                            // AdMob is enabled. In that case the
                                            // share screen starts from the gate's callback, and
                                            // the return skips the direct start below.
                                            if(quickApp.isAdsEnabled()) {
                                                if(quickApp.isAdmobEnabled()) {
                                                    AdGate.getInstance().show(
                                                            TemplateCollageActivity.this,
                                                            new AdGate.AdGateCallback() {
                                                                @Override
                                                                public void onComplete() {
                                                                    Intent intent =
                                                                            new Intent(
                                                                                    TemplateCollageActivity.this,
                                                                                    ShareActivity.class);
                                                                    startActivity(intent);
                                                                }
                                                            });
                                                    return;
                                                } else {
                                                    intent =
                                                            new Intent(
                                                                    TemplateCollageActivity.this,
                                                                    ShareActivity.class);
                                                }
                                            } else {
                                                intent =
                                                        new Intent(
                                                                TemplateCollageActivity.this,
                                                                ShareActivity.class);
                                            }
                                            startActivity(intent);
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onError(Exception e) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(
                                                TemplateCollageActivity.this,
                                                getText(R.string.warning_failed_save),
                                                Toast.LENGTH_SHORT).show();
                                        dismissProgressDialog();
                                    }
                                });
                            }
                });
                    }
                });
        logoText = findViewById(R.id.app_logo_txt);
        logoText.setTypeface(CollageQuickApplication.regularTypeface);
        iconListView = findViewById(R.id.icon_list_view);

        // Compact layouts get the fixed smaller sizes from adjustLayoutSizes.
        if (FeatureFlags.isCompactLayout()) {
            adjustLayoutSizes();
        }
    }

    /**
     * Called only when ads and AdMob are enabled. The banner is added to its
     * container only in onAdLoaded, so a failed load leaves the slot empty.
     */
    private void initAds() {
        adView = new AdView(this);
        adView.setAdUnitId(quickApp.getConfig().getAdUnitId());
        loadAd();
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Each successful load clears the container first, so it holds a single banner.
                FrameLayout adContainer = findViewById(R.id.admob_ad);
                adContainer.removeAllViews();
                adContainer.addView(adView);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });
    }

    /**
     * Swaps the selected image for one picked in the gallery, loaded at the view's size. Nothing
     * happens without a selection or a URI. On a usable bitmap, the filter bar is rebuilt from the
     * new image and wired for per-image filtering.
     */
    public void replaceSelectedImage(Uri imageUri) {
        ImagePicker imagePicker = new ImagePicker();
        if (collageOperation == null
                || collageOperation.getSelectedLayout() == null
                || collageOperation.getSelectedLayout().getSelectedImageLayout() == null) {
            return;
        }

        LayoutImageView imageView =
                collageOperation.getSelectedLayout().
                        getSelectedImageLayout();
        if (imageUri != null && imageView != null) {
            imagePicker.load(this, imageUri, imageView.getImageSize());
            // The callback is attached before start, so the loaded bitmap is delivered to it.
            imagePicker.setCallback(
                    new BitmapCallback() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap) {
                            if (bitmap != null && !bitmap.isRecycled()) {
                                collageOperation.replaceSelectedImage(bitmap, imageUri);
                                // The old bar is removed and released before the new one takes its
                                // place.
                                if (filterBar != null) {
                                    secondaryMenu.removeView(filterBar);
                                    filterBar.release();
                                }
                                filterBar =
                                        new FilterBarView(
                                                TemplateCollageActivity.this,
                                                bitmap);
                                filterBar.setmListener(
                                        new SelectedImageFilterListener());
                                secondaryMenu.addView(filterBar);
                            }
                        }
                    });
            imagePicker.start();
        }
    }

    /**
     * Routes a bottom-menu tap. TEMPLATE shows the list only when it is hidden, SCALE does
     * nothing, STICKER opens the sticker menu with the current category and index, and SHADOW
     * flips the collage shadow.
     */
    @Override
    public void onMenuItemClick(BottomMenuView.BottomMenuItem item) {
        if (item == BottomMenuView.BottomMenuItem.TEMPLATE) {
            if (iconListView.getVisibility() == View.GONE) {
                hideAllBars();
                Animation aniSlide = AnimationUtils.loadAnimation(this, R.anim.gallery_anim);
                iconListView.clearAnimation();
                iconListView.setAnimation(aniSlide);
                iconListView.setVisibility(View.VISIBLE);
            }
        } else if (item == BottomMenuView.BottomMenuItem.ADJUST) {
            showAdjustBar();
        } else if (item == BottomMenuView.BottomMenuItem.BLUR) {
            showBlurBar();
        } else if (item == BottomMenuView.BottomMenuItem.SCALE) {
        } else if (item == BottomMenuView.BottomMenuItem.STICKER) {
            Intent intent = new Intent(TemplateCollageActivity.this, StickerMenuActivity.class);
            intent.putExtra("StickerTypeEnum", stickerType);
            intent.putExtra("stickerIndex", stickerIndex);
            intent.putExtra("remove", false);
            startActivityForResult(intent, stickerRequestCode);
        } else if (item == BottomMenuView.BottomMenuItem.FLITER) {
            showFilterBar();
        } else if (item == BottomMenuView.BottomMenuItem.FONT) {
            showTextEditor();
        } else if (item == BottomMenuView.BottomMenuItem.SHADOW) {
            collageOperation.setShadow(!collageOperation.isShadowEnabled());
            // Records a user choice, so later loadPuzzle calls use BottomMenuView.shadowState
            // rather than the template's shadow flag.
            shadowEnabled = true;
        }
    }

    /**
     * Opens an InstaTextView over the root layout to edit an existing text sticker, posted through
     * a new Handler so it runs after the current call returns. The collage surface is hidden while
     * editing. Cancelling removes the overlay and shows stickers again; applying does nothing
     * here.
     */
    @Override
    public void editTextSticker(final TextDrawer textDrawer) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                textEditor = new InstaTextView(getApplicationContext());
                textEditor.setFinishEditTextCall(
                        new InstaTextView.FinishEditTextListener() {
                            @Override
                            public void onTextApplied() {
                            }

                            @Override
                            public void onTextCancelled() {
                                rootLayout.removeView(textEditor);
                                collageOperation.showStickers();
                                textEditor = null;
                            }
                        });
                rootLayout.addView(textEditor);
                textEditor.editText(textDrawer);
                textEditor.getShowTextView().setStickerCanvasView(collageOperation.getSurfaceView());
                collageOperation.getSurfaceView().setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public void onBackStackChanged() {
    }

    /**
     * Places a sticker bitmap at (x, y) on the collage and records it in HistoryStore, which
     * onPause saves.
     */
    public void addStickerToCollage(StickerItem item, float x, float y) {
        collageOperation.addStickerFromBitmap(item.getBitmap(), x, y);
        HistoryStore store =
                HistoryStore.getInstance(getApplication());
        store.add(item);
    }

    /**
     * Handles two results. For stickers (code 1), it reads back the index and category, drops each
     * pending sticker at a random spot and clears the static cache. For the gallery (code 3), it
     * replaces the selected image with the returned URI.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null && requestCode == stickerRequestCode) {
            stickerIndex = data.getIntExtra("stickerIndex", 0);
            stickerType = (BannerCategory) data.getSerializableExtra("StickerTypeEnum");
            List<String> ids = StickerCache.pendingKeys;
            if (ids != null && ids.size() > 0) {
                Random random = new Random();
                // The horizontal range is the screen width minus 200 dp, offset by 100 dp. At 3 px
                // per dp on a 1080 px screen that range is 480, so x falls from 300 to 779. The
                // range must be positive, because Random.nextInt throws for a bound of zero or
                // less.
                float canvasWidth = ScreenUtils.getScreenWidth(this)-ScreenUtils.dpToPx(this, 200);
                float canvasY;
                float maxHeight;
                if (FeatureFlags.isCompactLayout()) {
                    canvasY = (float) ScreenUtils.dpToPx(this, 86);
                    maxHeight = (float) ScreenUtils.dpToPx(this, 150);
                } else {
                    // The vertical start is 86 dp for compact layouts; otherwise it is 135 dp when
                    // the screen width exceeds 590 dp and 95 dp below that. y then adds a random
                    // offset under 150 or 200 dp.
                    canvasY = (float) ScreenUtils.dpToPx(this,
                            ScreenUtils.getScreenWidth(this)>ScreenUtils.dpToPx(this, 590) ? 135:95);
                    maxHeight = (float) ScreenUtils.dpToPx(this, 200);
                }

                for (String id : ids) {
                    float x = (float) (ScreenUtils.dpToPx(this, 100) + random.nextInt((int) canvasWidth));
                    float y = canvasY + random.nextInt((int) maxHeight);
                    // Each key is resolved through StickerCache.stickerMap, which is nulled below
                    // once all stickers are placed.
                    StickerItem item = StickerCache.stickerMap.get(id);
                    addStickerToCollage(item, x, y);
                }

                // When history holds stickers, stickerIndex moves up by one, but only the first
                // time ever, because isFirstMenuShow records the "addSticker" key.
                if (HistoryStore.getInstance(this).getItems().size() > 0) {
                    if (isFirstMenuShow("addSticker"))
                        stickerIndex = stickerIndex + 1;
                }
                // Clearing the static hand-off stops the same stickers from being added again on a
                // later result.
                StickerCache.pendingKeys = null;
                StickerCache.stickerMap = null;
            }
        } else if (data != null && requestCode == 3) {
            String selectedImageUri =
                    data.getStringExtra("select_single_result_key");
            Uri selectingImageUri = Uri.parse(selectedImageUri);
            replaceSelectedImage(selectingImageUri);
        }
    }

    /**
     * Sets up the editor from the intent. With a non-empty "uris" list, it parses the URIs, reads
     * the count, template and flags, sizes the puzzle area and wires the views; without one, the
     * views stay unwired. Ads start whenever both ad switches are on.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template_collage);
        quickApp =  CollageQuickApplication.getInstance();
        Intent intent = getIntent();
        imageUris = intent.getStringArrayListExtra("uris");
        if (imageUris != null) {
            imageUriList = new ArrayList<>();
                if (imageUris != null && imageUris.size() > 0) {
                for (int i = 0; i < imageUris.size(); i++) {
                    Uri uri = Uri.parse(imageUris.get(i));
                    imageUriList.add(uri);
                }
                imageNumber = intent.getIntExtra("image_Number", 1);
                templateIndex = intent.getIntExtra("templateNumber", 0);
                funnyTemplate = intent.getBooleanExtra("isFunnyTemplate", false);
                layoutMode = FeatureFlags.getLayoutMode();
                int bannerHeight;
                // The banner reserve is 90 dp on screens taller than 500 dp and 50 dp otherwise.
                if (ScreenUtils.getScreenHeightDp(this)>500) {
                    bannerHeight = ScreenUtils.dpToPx(this, 90);
                } else {
                    bannerHeight = ScreenUtils.dpToPx(CollageQuickApplication.appContext, 50);
                }
                screenWidth = ScreenUtils.getScreenWidth(this);
                // Puzzle height is the screen height minus 153 dp (compact) or 190 dp, minus the
                // banner reserve. On a 2400 px tall screen at 3 px per dp, non-compact, that is
                // 2400 - 570 - 270 = 1560.
                if (FeatureFlags.isCompactLayout()) {
                    puzzleHeight = ScreenUtils.getScreenHeight(CollageQuickApplication.appContext)-ScreenUtils.dpToPx(CollageQuickApplication.appContext,153)-bannerHeight;
                } else {
                    puzzleHeight = ScreenUtils.getScreenHeight(CollageQuickApplication.appContext)-ScreenUtils.dpToPx(CollageQuickApplication.appContext,190)-bannerHeight;
                }
                LayoutConfig.setSize(screenWidth,
                        puzzleHeight);
                initViews();
                // stickerIndex starts at 1 when sticker history already has items.
                if (HistoryStore.getInstance(this).getItems().size() > 0) {
                    stickerIndex = 1;
                } else {
                    stickerIndex = 0;
                }
                SoftKeyboardResizer.assistActivity(this);
            }
        }
        if(quickApp.isAdsEnabled() && quickApp.isAdmobEnabled()) {
            initAds();
        }
    }

    /**
     * Releases the views and bitmaps this screen holds. It also resets the static
     * BottomMenuView.shadowState, which would otherwise carry the shadow choice into the next
     * collage session.
     */
    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        if (collageOperation != null) collageOperation.releaseResources();
        if (templateAdapter != null) {
            templateAdapter.release();
        }
        if (filterBar != null) {
            filterBar.release();
        }
        if (backgroundBar != null) {
            backgroundBar.release();
        }
        if (textEditor != null) {
            textEditor.clearViews();
        }
        BottomMenuView.shadowState = false;
        BitmapUtils.recycleImageView(previewImage);
        super.onDestroy();
    }

    /**
     * Back-key priority: leave per-image mode, then close the text editor, then close the back
     * bar, otherwise finish. With a text editor open, the activity finishes when hideAllEditors
     * returns false. For the back key the method returns false in every path.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        if (singlePicBar != null) {
            collageOperation.hideSelection();
            restoreMainBar();
        } else {
            if (textEditor != null) {
                if (textEditor.hideAllEditors()) {
                    textEditor = null;
                    return false;
                }
            } else if (backMenuBar != null) {
                if (backgroundBar != null) {
                    backgroundBar.returnToTypes();
                }
                toggleBackMenu();
                return false;
            }
            finish();
        }
        return false;
    }

    /**
     * Persists sticker history each time the screen leaves the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        HistoryStore historyStore = HistoryStore.getInstance(this);
        historyStore.save();
    }

    /**
     * Builds the puzzle only on the first resume that has URIs; later resumes keep the current
     * edits.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (firstLoad && imageUriList != null && !imageUriList.isEmpty()) {
            loadPuzzle();
            firstLoad = false;
        }
    }

    /**
     * Reapplies the puzzle size on every start. On first load it builds small template previews
     * (55 dp compact, 90 dp otherwise) for every template for imageNumber, attaches them to the
     * horizontal strip, and starts ImageTasks on the image URIs with computeSpacing's value,
     * passing the loaded bitmaps to the adapter.
     */
    @Override
    protected void onStart() {
        LayoutConfig.setSize(screenWidth,
                puzzleHeight);
        if (firstLoad) {
            MagazineRepository provider =
                    MagazineRepository.getInstance(getApplication());

            List<MagazineItem> magazines = provider.getMagazines(imageNumber);
            templateItems = new ArrayList<>();
            PuzzleLoader loader = new PuzzleLoader();
            for (MagazineItem item : magazines) {
                int sizeDp;
                if (FeatureFlags.isCompactLayout()) {
                    sizeDp = 55;
                } else {
                    sizeDp = 90;
                }
                SizedPuzzleLayoutBuilder builder = new SizedPuzzleLayoutBuilder(getApplication(), sizeDp);
                loader.load(item.getLayoutName(), builder);
                PuzzleLayout puzzleLayout = builder.build();
                templateItems.add(puzzleLayout);
            }
            templateAdapter = new PuzzlePageAdapter(this, templateItems);
            // Without the strip, which happens when no URIs came in and the views were never
            // wired, it stops after creating the adapter.
            if (iconListView == null) {
                super.onStart();
                return;
            }
                iconListView.setLayoutManager(new LinearLayoutManager(
                    this, RecyclerView.HORIZONTAL, false));
            templateAdapter.setOnPuzzleClickListener(this);
            iconListView.setAdapter(templateAdapter);
            if(funnyTemplate) {
                templateAdapter.setSelectedIndex(templateIndex);
                iconListView.scrollToPosition(templateIndex);
            }
            ImageTasks.start(this,
                    imageUriList,
                    computeSpacing(layoutMode, imageUriList.size()),
                    new ImageTask.Callback() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onFinish() {

                        }

                        @Override
                        public void onLoaded(List<Bitmap> data) {
                            if (templateAdapter != null) {
                                templateAdapter.setBitmaps(data);
                            }
                        }
                    });
        }
        super.onStart();
    }

    /**
     * Selects a template from the strip and rebuilds the puzzle with it, keeping the same images.
     */
    @Override
    public void onPuzzleClick(int position) {
        templateIndex = position;
        templateAdapter.setSelectedIndex(position);
        loadPuzzle();
    }
    //add text to the collage
    public void showTextEditor() {
        // Adds a new text overlay with default text, posted so it runs after the current call. The
        // collage surface is hidden while editing, and cancelling removes the overlay.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                textEditor = new InstaTextView(getApplicationContext());
        textEditor.setFinishEditTextCall(
                new InstaTextView.FinishEditTextListener() {
                    @Override
                    public void onTextApplied() {
                    }

                    @Override
                    public void onTextCancelled() {
                        rootLayout.removeView(textEditor);
                        textEditor = null;
                    }
                });
        rootLayout.addView(textEditor);
        textEditor.addDefaultText();
        textEditor.getShowTextView().setStickerCanvasView(collageOperation.getSurfaceView());
        textEditor.getShowTextView().setIsTouchResult(true);
        collageOperation.getSurfaceView().setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Divides layoutMode by the image count, then by 3 for four or more images and by 5 otherwise,
     * all with integer division. For example, 600 with 3 images gives 200 / 5 = 40, and with 4
     * images gives 150 / 3 = 50. imageCount must be nonzero.
     */
    public int computeSpacing(int layoutMode, int imageCount) {
        int width = layoutMode / imageCount;
        if (imageCount >= 4) {
            return width / 3;
        } else {
            return width / 5;
        }
    }
}

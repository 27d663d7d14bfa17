/*
 * Drives the magazine collage editor screen. onCreate turns the "uris" extra into Uris, sizes the
 * canvas through LayoutConfig and binds the views. The first onResume then loads the chosen
 * layout, its background and the images into CollageOperationView. The bottom bar, the per-picture
 * SinglePicBar and the FilterBarView in the secondary menu are swapped as the selection changes;
 * filterBar and isSingleImageLayout decide which filter mode is live. Filters run as a callback
 * chain over every layout, or through SingleFilterCallback for one picture. Sharing saves a JPEG
 * and hands it to ShareActivity through ShareHolder.
 */
package com.welvenex.eidstorymaker.activity;

import android.app.Activity;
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

import activity.BaseActivity;

import filter.FilterItem;

import app.background.BackgroundRegistry;
import app.background.CollageItem;
import app.background.MagazineCatalog;
import app.background.MagazineItem;

import app.background2.BottomMenuView;
import app.background2.FilterBarView;
import app.background2.MagazineBottomBarView;
import app.background2.SinglePicBar;

import app.canvas.LayoutImageView;

import app.layout.builder.PuzzleLayout;
import app.layout.builder.PuzzleLayoutBuilder;
import app.layout.builder.PuzzleLoader;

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

import saving.ImageSaver;
import saving.SaveCallback;
import saving.SaveDirectory;

import app.layout.BackgroundSpec;
import app.layout.LayoutConfig;
import editor.PuzzleSelectedLayout;

import instatext.InstaTextView;
import instatext.SoftKeyboardResizer;

import gpu.GpuFilterType;

import model.AssetItem;

import holder.ShareHolder;

import config.FeatureFlags;

import util.PrefsUtil;
import app.util.ScreenUtils;

import listener.BottomBarListener;
import textsticker.TextStickerInterface;

import sticker.StickerItem;

import category.BannerCategory;

import stickerstore.HistoryStore;
import stickerstore.StickerCache;

import textdrawer.TextDrawer;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Also registered in initViews as the collage's text-sticker interface and image-loading listener,
 * which is how onLoadStarted and onLoadFinished reach this activity.
 */
public class MagzineActivity extends BaseActivity implements BottomBarListener, TextStickerInterface, BottomMenuView.BottomMenuListener {
    /**
     * Request code for StickerMenuActivity, matched in onActivityResult; request code 3 is used
     * for the gallery replace pick.
     */
    public static int stickerRequestCode = 2;
    /**
     * Set in loadMagazine: true when availableImageHeight does not exceed LayoutConfig's height.
     * In that mode the filter bar opens only from the FLITER item and a touch overlay closes it;
     * otherwise onLoadFinished and showBottomMenu reopen it.
     */
    private boolean isSingleImageLayout;
    /**
     * Application singleton, set in onCreate; its ad flags decide whether initAds runs and whether
     * sharing waits for AdGate.
     */
    CollageQuickApplication app;
    private FrameLayout rootLayout;
    private CollageOperationView collageOperation;
    private RelativeLayout toolLayout;
    private RelativeLayout secondaryMenuLayout;
    private FilterBarView filterBar;
    private MagazineBottomBarView bottomMenu;
    private SinglePicBar singlePicMenu;
    private FrameLayout collageLayout;
    /**
     * Full-size view placed over the collage only in single-image mode while the filter bar is
     * open; a tap on it closes the bar.
     */
    private View touchOverlay;
    private ArrayList<String> imageUriStrings;
    /**
     * Stays null when the intent has no "uris" extra; onResume then never calls loadMagazine.
     */
    private ArrayList<Uri> imageUris;
    /**
     * Catalog id from the "magzine_id" extra; loadMagazine falls back to entry 0 when the catalog
     * has no match.
     */
    private int magazineId;
    private boolean needsLoad;
    /**
     * Last filter picked from the whole-collage bar. The bar is released and rebuilt on every
     * toggle, so toggleFilterBar uses this to preselect it again.
     */
    private GpuFilterType currentFilter;
    /**
     * Created with the activity on the main thread, so runnables posted here run on the UI thread;
     * FilterAppliedCallback also uses it to space out the filter chain.
     */
    Handler uiHandler;
    private AdView adView;
    private ImageView logoBitmap;
    private TextView appLogoText;
    /**
     * Pixel height left for images after the bars and any navigation bar, computed in onCreate.
     */
    private float availableImageHeight;
    private int layoutMode;
    /**
     * Sticker tab index sent to StickerMenuActivity and read back from its result; onCreate starts
     * it at 1 when sticker history is non-empty, else at 0.
     */
    private int stickerIndex;
    /**
     * Text editor overlay currently attached to rootLayout, or null; onKeyDown and onDestroy check
     * it.
     */
    private InstaTextView textStickerView;
    /**
     * Sticker category sent to and returned from StickerMenuActivity; it starts as SNAP.
     */
    private BannerCategory stickerType;
    public MagzineActivity() {
        this.magazineId = 0;
        this.needsLoad = true;
        this.currentFilter = GpuFilterType.NOFILTER;
        this.uiHandler = new Handler();
        this.stickerType = BannerCategory.SNAP;
    }

    /**
     * Writes "1" under the key in the "menu" prefs; isFirstMenuShow reads back the same value.
     */
    private void saveMenuShown(final String action) {
        PrefsUtil.putString(this, "menu", action, "1");
    }

    /**
     * Compact-layout sizing, run from initViews.
     */
    private void adjustLayoutParams() {
        this.appLogoText.setTextSize(14.0f);
        // The secondary menu, which hosts the filter bar, is 90 dp tall and sits 38 dp above the
        // bottom, clear of the 38 dp tool bar set below.
        RelativeLayout.LayoutParams bottomMenuLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ScreenUtils.dpToPx(this, 90.0f));
        bottomMenuLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        bottomMenuLp.bottomMargin = ScreenUtils.dpToPx(this, 38.0f);
        this.secondaryMenuLayout.setLayoutParams(bottomMenuLp);
        // The top bar, tool bar, back button and share button all take a 38 dp height in this
        // layout.
        final View topBar = this.findViewById(R.id.magzine_top_bar);
        topBar.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ScreenUtils.dpToPx(this, 38.0f)));
        RelativeLayout.LayoutParams toolLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ScreenUtils.dpToPx(this, 38.0f));
        toolLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        this.toolLayout.setLayoutParams(toolLp);
        this.findViewById(R.id.btn_back).setLayoutParams(new LinearLayout.LayoutParams(ScreenUtils.dpToPx(this, 50.0f), ScreenUtils.dpToPx(this, 38.0f)));
        FrameLayout.LayoutParams shareLp = new FrameLayout.LayoutParams(ScreenUtils.dpToPx(this, 50.0f), ScreenUtils.dpToPx(this, 38.0f));
        shareLp.gravity = Gravity.RIGHT;
        this.findViewById(R.id.btn_share).setLayoutParams(shareLp);
        this.findViewById(R.id.collage_ad).setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ScreenUtils.dpToPx(this, 50.0f)));
        // The collage area fills its parent between a 90 dp top margin and a bottom margin that
        // depends on the image mode.
        final View adContainer = this.findViewById(R.id.collage_layout);
        RelativeLayout.LayoutParams adLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        int bottomSpace;
        // This runs from onCreate, before loadMagazine sets isSingleImageLayout, so the field
        // still holds its default false and 122 dp is used. loadMagazine later lowers the margin
        // to 45 dp in single-image mode.
        if (this.isSingleImageLayout) {
            bottomSpace = 45;
        } else {
            bottomSpace = 122;
        }
        adLp.bottomMargin = ScreenUtils.dpToPx(this, bottomSpace);
        adLp.topMargin = ScreenUtils.dpToPx(this, 90.0f);
        adContainer.setLayoutParams(adLp);
    }

    /**
     * The anchored adaptive banner takes a width in dp, so the pixel width is divided by density;
     * e.g. 1080 px at density 2.625 gives 411 dp after truncation.
     */
    private AdSize getAdSize() {
        Display display = this.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        final float widthPixels = outMetrics.widthPixels;
        final float density = outMetrics.density;
        final int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Does nothing when no bar exists. Unlike the matching branch in showBottomMenu, it leaves
     * secondaryMenuLayout's visibility unchanged, because showSinglePicMenu sets it right after
     * building its own bar.
     */
    private void removeFilterBar() {
        if (this.filterBar != null) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.hide_bar_anim);
            this.filterBar.clearAnimation();
            this.filterBar.setAnimation(animation);
            secondaryMenuLayout.removeView(this.filterBar);
            this.filterBar.release();
            this.filterBar = null;
        }
    }

    /**
     * Returns from per-picture editing to the collage-wide bottom bar: it drops SinglePicBar and
     * the per-image filter bar, clears the selection, shows the stickers again and adds a fresh
     * MagazineBottomBarView. In multi-image mode filterBar was just nulled, so toggleFilterBar
     * takes its create branch and reopens the whole-collage bar.
     */
    private void showBottomMenu() {
        if (this.singlePicMenu != null) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.down_show_anim);
            this.singlePicMenu.clearAnimation();
            this.singlePicMenu.setAnimation(animation);
            this.toolLayout.removeView(this.singlePicMenu);
            this.singlePicMenu = null;
        }
        if (this.filterBar != null) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.hide_bar_anim);
            this.filterBar.clearAnimation();
            this.filterBar.setAnimation(animation);
            this.secondaryMenuLayout.removeView(this.filterBar);
            this.secondaryMenuLayout.setVisibility(View.INVISIBLE);
            this.filterBar.release();
            this.filterBar = null;
        }
        this.collageOperation.hideSelection();
        this.collageOperation.showStickers();
        this.bottomMenu = new MagazineBottomBarView(this);
        this.bottomMenu.setBottomBarListener(this);
        this.toolLayout.addView(this.bottomMenu);
        if (this.isSingleImageLayout) {
            this.bottomMenu.hideIndicator();
        } else {
            this.toggleFilterBar();
        }
    }

    /**
     * Runs once, from the first onResume, after initViews has bound collageOperation and
     * bottomMenu. It builds the PuzzleLayout named by the catalog entry and fixes the image mode
     * before the images are set, since onLoadFinished reads that mode to decide whether to open
     * the filter bar.
     */
    private void loadMagazine() {
        final PuzzleLoader loader = new PuzzleLoader();
        MagazineItem selectedLayout = MagazineCatalog.getInstance(this.getApplication()).find(this.magazineId);
        final PuzzleLayoutBuilder builder = new PuzzleLayoutBuilder(this.getApplication());
        if (selectedLayout == null) {
            selectedLayout = MagazineCatalog.getInstance(this.getApplication()).find(0);
        }
        loader.load(selectedLayout.getLayoutName(), builder);
        final PuzzleLayout puzzleLayout = builder.getPuzzle();
        // E.g. availableImageHeight 1500 px against a LayoutConfig height of 1400 px gives
        // multi-image mode; 1300 px would give single-image mode.
        if (this.availableImageHeight > LayoutConfig.getInstance().getHeight()) {
            this.isSingleImageLayout = false;
        } else {
            this.isSingleImageLayout = true;
        }
        this.collageOperation.setPuzzle(puzzleLayout);
        // The catalog item's background info is copied onto the puzzle and read back as a
        // BackgroundSpec. An id found in BackgroundRegistry is applied as a collage item; any
        // other id is loaded as an asset bitmap.
        puzzleLayout.setBackgroundInfo(selectedLayout.getBackgroundInfo());
        BackgroundSpec backgroundSpec = puzzleLayout.getBackgroundSpec();
        if (backgroundSpec != null && backgroundSpec.hasBackground()) {
            String bitmapName = backgroundSpec.getBackgroundId();
            AssetItem item = BackgroundRegistry.getInstance(this.getApplicationContext()).findById(bitmapName);
            if (item != null) {
                this.collageOperation.applyBackground((CollageItem) item);
            } else {
                Bitmap bitmap = BitmapUtils.loadAssetBitmap(this.getResources(), bitmapName);
                this.collageOperation.setBackground(bitmap);
            }
        }
        final List<LayoutImageView> list = puzzleLayout.getImageLayouts();
        for (final LayoutImageView layout : list) {
            layout.setFreeMove(true);
        }
        // Uses the same 45 margin as the compact path, for single-image mode, and hides the filter
        // strip area.
        if (this.isSingleImageLayout) {
            final View collageLayout = this.findViewById(R.id.collage_layout);
            final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) collageLayout.getLayoutParams();
            lp.bottomMargin = ScreenUtils.dpToPx(this, 45.0f);
            collageLayout.setLayoutParams(lp);
            this.bottomMenu.hideIndicator();
            this.secondaryMenuLayout.setVisibility(View.INVISIBLE);
        }
        // The images are set last, after the puzzle, background and mode are in place.
        this.collageOperation.setImages(this.imageUris);
    }

    /**
     * Called only from onCreate, and only when at least one uri was passed; otherwise
     * collageOperation, bottomMenu and the other view fields stay null.
     */
    private void initViews() {
        this.rootLayout = this.findViewById(R.id.root_layout);
        this.toolLayout = this.findViewById(R.id.toor_layout);
        this.collageLayout = this.findViewById(R.id.collage_layout);
        (this.collageOperation = this.findViewById(R.id.collage_operation)).setIsCreatePadding(false);
        this.collageOperation.setIsHighLayoutSize(false);
        this.collageOperation.setTextStickerInterface(this);
        this.collageOperation.showSelectedLayoutCan();
        this.collageOperation.setCollageImageLoadingListener(this);
        // A shown selection brings up SinglePicBar; a hidden one restores the bottom bar.
        this.collageOperation.setSelectedEditListener(new CollageView.SelectedEditListener() {
            @Override
            public void onVisibilityChanged(final boolean visible) {
                if (visible) {
                    MagzineActivity.this.showSinglePicMenu();
                } else {
                    MagzineActivity.this.showBottomMenu();
                }
            }
        });
        // Dialog changes are posted to uiHandler so they run on the UI thread whichever thread
        // reports them. The dialog is shown when the images are set and dismissed when the
        // background is set.
        this.collageOperation.setCollageLoadingListener(new CollageOperationView.CollageLoadingListener() {
            @Override
            public void onBackgroundSet() {
                MagzineActivity.this.uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        MagzineActivity.this.dismissProgressDialog();
                    }
                });
            }

            @Override
            public void onImagesSet() {
                MagzineActivity.this.uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        MagzineActivity.this.showProgressDialog();
                    }
                });
            }
        });
        this.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                MagzineActivity.this.finish();
            }
        });
        // Share flow: render the collage, keep the bitmap in ShareHolder and save it as a JPEG to
        // the app pictures folder. On success the uri and path go into ShareHolder before
        // ShareActivity starts.
        this.findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                MagzineActivity.this.showProgressDialog();
                final Bitmap bitmap = (ShareHolder.bitmap = MagzineActivity.this.collageOperation.getResultBitmap());
                ImageSaver.save(MagzineActivity.this, bitmap, SaveDirectory.PICTURESAPPDIR, Bitmap.CompressFormat.JPEG, new SaveCallback() {
                    @Override
                    public void onSaved(final String path, final Uri uri) {
                        ShareHolder.uri = uri;
                        ShareHolder.imagePath = path;
                        MagzineActivity.this.uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (ShareHolder.uri != null) {
                                    MagzineActivity.this.dismissProgressDialog();
                                    Intent intent;
                                    // With ads and AdMob enabled,
                                    // ShareActivity starts only after AdGate reports completion. In
                                    // every other case it starts immediately.
                                    if (MagzineActivity.this.app.isAdsEnabled()) {
                                        if (MagzineActivity.this.app.isAdmobEnabled()) {
                                            AdGate.getInstance().show(MagzineActivity.this, new AdGate.AdGateCallback() {
                                                @Override
                                                public void onComplete() {
                                                    final Intent intent = new Intent(MagzineActivity.this, ShareActivity.class);
                                                    MagzineActivity.this.startActivity(intent);
                                                }
                                            });
                                            // Returns here so the code below does not start
                                            // ShareActivity a second time; the AdGate callback
                                            // starts it instead.
                                            return;
                                        }
                                        intent = new Intent(MagzineActivity.this, ShareActivity.class);
                                    } else {
                                        intent = new Intent(MagzineActivity.this, ShareActivity.class);
                                    }
                                    MagzineActivity.this.startActivity(intent);
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(final Exception ex) {
                        MagzineActivity.this.uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Activity activity = MagzineActivity.this;
                                Toast.makeText(activity, activity.getText(R.string.warning_failed_save), Toast.LENGTH_SHORT).show();
                                MagzineActivity.this.dismissProgressDialog();
                            }
                        });
                    }
                });
            }
        });
        this.secondaryMenuLayout = this.findViewById(R.id.secondary_menu);
        // This first bottom bar is later removed by showSinglePicMenu and recreated by
        // showBottomMenu.
        this.bottomMenu = new MagazineBottomBarView(this);
        this.bottomMenu.setBottomBarListener(this);
        this.toolLayout.addView(this.bottomMenu);
        (this.appLogoText = this.findViewById(R.id.app_logo_txt)).setTypeface(CollageQuickApplication.regularTypeface);
        // The compact sizing runs last, once every view it resizes has been looked up.
        if (FeatureFlags.isCompactLayout()) {
            this.adjustLayoutParams();
        }
    }

    /**
     * Called from onCreate only when ads and AdMob are enabled.
     */
    private void initAds() {
        (this.adView = new AdView(this)).setAdUnitId(this.app.getConfig().getAdUnitId());
        this.loadAdRequest();
        this.adView.setAdListener(new AdListener() {
            public void onAdFailedToLoad(final LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
            }

            // The AdView joins the layout only once an ad has loaded; any earlier content of the
            // admob_ad container is cleared first.
            public void onAdLoaded() {
                super.onAdLoaded();
                FrameLayout adContainer = MagzineActivity.this.findViewById(R.id.admob_ad);
                adContainer.removeAllViews();
                adContainer.addView(MagzineActivity.this.adView);
            }

            public void onAdOpened() {
                super.onAdOpened();
            }
        });
    }

    /**
     * Returns true only for the first call with a given key, and stores "1" at that point; every
     * later call reads "1" and returns false.
     */
    private boolean isFirstMenuShow(String key) {
        String value = PrefsUtil.getString(this, "menu", key);
        if ("1".equals(value)) {
            return false;
        }
        this.saveMenuShown(key);
        return true;
    }

    /**
     * The adaptive size is set before loadAd, which needs the ad size already in place.
     */
    private void loadAdRequest() {
        final AdRequest adRequest = new AdRequest.Builder().build();
        final AdSize adSize = this.getAdSize();
        this.adView.setAdSize(adSize);
        this.adView.loadAd(adRequest);
    }

    /**
     * Opens the whole-collage filter bar when none exists, else closes and releases it. The bar's
     * icon bitmap is recycled as soon as the constructor returns, so the bar has to be done with
     * it by then.
     */
    private void toggleFilterBar() {
        if (this.filterBar == null) {
            Bitmap bitmap = BitmapUtils.decodeResource(this.getResources(), R.drawable.img_filter_icon);
            this.filterBar = new FilterBarView(this, bitmap);
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            this.filterBar.setmListener(new FilterItemListener());
            this.secondaryMenuLayout.addView(this.filterBar);
            final Animation animation = AnimationUtils.loadAnimation(this, R.anim.gallery_anim);
            this.filterBar.clearAnimation();
            this.filterBar.setAnimation(animation);
            // A fresh bar is built on each open, so the last collage-wide choice is marked again.
            this.filterBar.selectFilter(this.currentFilter);
            this.secondaryMenuLayout.setVisibility(View.VISIBLE);
            this.bottomMenu.showIndicator();
            // In single-image mode a full-size overlay covers the collage while the bar is open; a
            // tap on it calls toggleFilterBar again, which takes the closing branch.
            if (this.isSingleImageLayout) {
                (this.touchOverlay = new View(this)).setOnClickListener(new View.OnClickListener() {
                    public void onClick(final View view) {
                        if (MagzineActivity.this.isSingleImageLayout && MagzineActivity.this.filterBar != null) {
                            MagzineActivity.this.toggleFilterBar();
                        }
                    }
                });
                this.collageLayout.addView(this.touchOverlay, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            }
        } else {
            // The closing branch also hides the bottom-bar indicator and, in single-image mode,
            // removes the overlay added when the bar opened.
            this.secondaryMenuLayout.setVisibility(View.INVISIBLE);
            this.secondaryMenuLayout.removeView(this.filterBar);
            this.filterBar.release();
            this.filterBar = null;
            this.bottomMenu.hideIndicator();
            if (this.isSingleImageLayout && this.touchOverlay != null) {
                this.collageLayout.removeView(this.touchOverlay);
                this.touchOverlay = null;
            }
        }
    }

    // Filters the image layouts one after another; the chain ends by hiding the progress dialog.
    final void applyFilterToImage(final List<LayoutImageView> list, final int index, final FilterItem filterItem) {
        // End of the chain: a null list or an index past the last layout, e.g. index 3 of 3
        // layouts, dismisses the dialog that FilterItemListener opened.
        if (list == null || index >= list.size()) {
            this.dismissProgressDialog();
            return;
        }
        final LayoutImageView layoutImageView = list.get(index);
        if (layoutImageView != null) {
            // The layout's original image is loaded at its current size, not the bitmap on screen,
            // so each new filter starts from the unfiltered picture. FilterStepCallback filters it
            // and FilterAppliedCallback schedules index + 1.
            ImageLoader.load(this, layoutImageView.getOriImageUri(), layoutImageView.getImageSize(), new FilterStepCallback(this, filterItem, layoutImageView, list, index));
        }
    }

    /**
     * Request code 3 sends the pick to replaceImageWithUri through onActivityResult; the same 3
     * goes in as the start key.
     */
    private void openGallery() {
        final Intent intent = new Intent(this, GalleryActivity.class);
        intent.putExtra("start_activity_key", 3);
        this.startActivityForResult(intent, 3);
    }

    /**
     * Switches to per-picture editing. It removes the bottom bar, any old SinglePicBar and the
     * filter bar, then builds a SinglePicBar without the circular button and a filter bar
     * previewing the selected image. Animations and hiding the stickers happen only on first
     * entry; picking another picture while SinglePicBar is up rebuilds both bars without
     * animation.
     */
    private void showSinglePicMenu() {
        if (this.bottomMenu != null) {
            this.toolLayout.removeView(this.bottomMenu);
            this.bottomMenu = null;
        }
        boolean showAnimation = false;
        if (this.singlePicMenu != null) {
            this.toolLayout.removeView(this.singlePicMenu);
            this.singlePicMenu = null;
        } else {
            showAnimation = true;
        }
        this.removeFilterBar();
        (this.singlePicMenu = new SinglePicBar(this)).removeViewById(R.id.btn_circular);
        this.singlePicMenu.setSinglePicListener(new SinglePicBar.SinglePicListener() {
            @Override
            public void onSinglePicAction(final SinglePicBar.SinglePicAction singlePicAction) {
                // BREAK leaves per-picture editing the same way the back key does.
                if (singlePicAction == SinglePicBar.SinglePicAction.BREAK) {
                    MagzineActivity.this.collageOperation.hideSelection();
                    MagzineActivity.this.showBottomMenu();
                } else if (singlePicAction == SinglePicBar.SinglePicAction.REPLACE) {
                    MagzineActivity.this.openGallery();
                } else if (singlePicAction == SinglePicBar.SinglePicAction.FLIP) {
                    MagzineActivity.this.collageOperation.flipSelectedVertical();
                } else if (singlePicAction == SinglePicBar.SinglePicAction.MIRROR) {
                    MagzineActivity.this.collageOperation.flipSelectedHorizontal();
                } else if (singlePicAction == SinglePicBar.SinglePicAction.ROTATE) {
                    MagzineActivity.this.collageOperation.rotateSelected();
                } else if (singlePicAction == SinglePicBar.SinglePicAction.ZOOM_IN) {
                    MagzineActivity.this.collageOperation.zoomInSelected();
                } else if (singlePicAction == SinglePicBar.SinglePicAction.ZOOM_OUT) {
                    MagzineActivity.this.collageOperation.zoomOutSelected();
                }
            }
        });
        if (showAnimation) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.up_show_anim);
            this.singlePicMenu.clearAnimation();
            this.singlePicMenu.setAnimation(animation);
        }
        this.toolLayout.addView(this.singlePicMenu);
        if (this.filterBar != null) {
            this.secondaryMenuLayout.removeView(this.filterBar);
            this.filterBar.release();
            this.filterBar = null;
        }
        // The preview bitmap is decoded from the picture's original uri and recycled once the bar
        // is built, as in toggleFilterBar.
        LayoutImageView selectedLayout = this.collageOperation.getSelectedLayout().getSelectedImageLayout();
        if (selectedLayout != null && selectedLayout.getOriImageUri() != null) {
            Bitmap bitmap = BitmapDecoder.decode(this, selectedLayout.getOriImageUri(), 300);
            this.filterBar = new FilterBarView(this, bitmap);
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            this.filterBar.setmListener(new SelectedImageFilterListener());
            this.secondaryMenuLayout.addView(this.filterBar);
            this.secondaryMenuLayout.setVisibility(View.VISIBLE);
            if (showAnimation) {
                Animation animation = AnimationUtils.loadAnimation(this, R.anim.gallery_anim);
                this.filterBar.clearAnimation();
                this.filterBar.setAnimation(animation);
            }
            // Preselects the filter this picture already carries, which both filter callbacks
            // record on the layout.
            this.filterBar.selectFilter(selectedLayout.getGpuFilterType());
        }
        if (showAnimation) {
            this.collageOperation.hideStickers();
        }
    }

    @Override
    public void onLoadStarted() {
    }

    /**
     * STICKER opens StickerMenuActivity with the last category and tab, and the result returns
     * through onActivityResult. STICKER and FONT close an open filter bar in single-image mode.
     * FLITER toggles the bar only in that mode; in multi-image mode the bar's opening and closing
     * are handled elsewhere.
     */
    @Override
    public void onMenuItemClick(final BottomMenuView.BottomMenuItem bottomMenuItem) {
        if (bottomMenuItem == BottomMenuView.BottomMenuItem.STICKER) {
            final Intent intent = new Intent(this, StickerMenuActivity.class);
            intent.putExtra("StickerTypeEnum", this.stickerType);
            intent.putExtra("stickerIndex", this.stickerIndex);
            intent.putExtra("remove", false);
            this.startActivityForResult(intent, MagzineActivity.stickerRequestCode);
            if (this.isSingleImageLayout && this.filterBar != null) {
                this.toggleFilterBar();
            }
        } else if (bottomMenuItem == BottomMenuView.BottomMenuItem.FONT) {
            this.addTextSticker();
            if (this.isSingleImageLayout && this.filterBar != null) {
                this.toggleFilterBar();
            }
        } else if (bottomMenuItem == BottomMenuView.BottomMenuItem.FLITER && this.isSingleImageLayout) {
            this.toggleFilterBar();
        }
    }

    /**
     * Edits an existing text sticker. Posting defers the overlay until the current event finishes.
     * The sticker surface is hidden while the overlay is up, and cancelling
     * restores the stickers.
     */
    @Override
    public void editTextSticker(final TextDrawer textDrawer) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                MagzineActivity.this.textStickerView = new InstaTextView(MagzineActivity.this.getApplicationContext());
                MagzineActivity.this.textStickerView.setFinishEditTextCall(new InstaTextView.FinishEditTextListener() {
                    @Override
                    public void onTextApplied() {
                    }

                    @Override
                    public void onTextCancelled() {
                        MagzineActivity.this.rootLayout.removeView(MagzineActivity.this.textStickerView);
                        MagzineActivity.this.collageOperation.showStickers();
                        MagzineActivity.this.textStickerView = null;
                    }
                });
                MagzineActivity.this.rootLayout.addView(MagzineActivity.this.textStickerView);
                MagzineActivity.this.textStickerView.editText(textDrawer);
                MagzineActivity.this.textStickerView.getShowTextView().setStickerCanvasView(MagzineActivity.this.collageOperation.getSurfaceView());
                MagzineActivity.this.collageOperation.getSurfaceView().setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * In multi-image mode the whole-collage filter bar opens once the images have loaded.
     * System.gc is only a hint to the runtime.
     */
    @Override
    public void onLoadFinished() {
        System.gc();
        if (!this.isSingleImageLayout) {
            this.toggleFilterBar();
        }
    }

    /**
     * Places the sticker bitmap at the given coordinates and records it in sticker history, which
     * onCreate and onActivityResult read to adjust stickerIndex.
     */
    public void addStickerAt(final StickerItem stickerItem, final float x, final float y) {
        this.collageOperation.addStickerFromBitmap(stickerItem.getBitmap(), x, y);
        HistoryStore.getInstance(this.getApplication()).add(stickerItem);
    }

    /**
     * Like showTextSticker, but it starts from default text, and cancelling does not call
     * showStickers.
     */
    public void addTextSticker() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                MagzineActivity.this.textStickerView = new InstaTextView(MagzineActivity.this.getApplicationContext());
                MagzineActivity.this.textStickerView.setFinishEditTextCall(new InstaTextView.FinishEditTextListener() {
                    @Override
                    public void onTextApplied() {
                    }

                    @Override
                    public void onTextCancelled() {
                        MagzineActivity.this.rootLayout.removeView(MagzineActivity.this.textStickerView);
                        MagzineActivity.this.textStickerView = null;
                    }
                });
                MagzineActivity.this.rootLayout.addView(MagzineActivity.this.textStickerView);
                MagzineActivity.this.textStickerView.addDefaultText();
                MagzineActivity.this.textStickerView.getShowTextView().setStickerCanvasView(MagzineActivity.this.collageOperation.getSurfaceView());
                MagzineActivity.this.collageOperation.getSurfaceView().setVisibility(View.INVISIBLE);
            }
        });
    }

    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Both branches need a non-null intent, so results that return none are ignored.
        if (intent != null && requestCode == MagzineActivity.stickerRequestCode) {
            this.stickerIndex = intent.getIntExtra("stickerIndex", 0);
            this.stickerType = (BannerCategory) intent.getSerializableExtra("StickerTypeEnum");
            // StickerCache.pendingKeys and stickerMap hold the stickers picked in the sticker menu
            // as static state; both are cleared after use so a later result does not add them
            // again.
            final List<String> list = StickerCache.pendingKeys;
            if (list != null) {
                final Random random = new Random();
                // Random placement puts x in [100 dp, screen width − 100 dp) and y in [offsetY,
                // offsetY + h). E.g. 1080 px wide at density 3 gives w = 1080 − 600 = 480, so x
                // falls between 300 and 779 px.
                float w = (float) (ScreenUtils.getScreenWidth(this) - ScreenUtils.dpToPx(this, 200.0f));
                float h = (float) ScreenUtils.dpToPx(this, 200.0f);
                float offsetY;
                if (FeatureFlags.isCompactLayout()) {
                    offsetY = (float) ScreenUtils.dpToPx(this, 86.0f);
                    h = (float) ScreenUtils.dpToPx(this, 150.0f);
                } else {
                    // In the regular layout the offset is 135 dp when the screen is wider than 590
                    // dp, else 95 dp, and h stays 200 dp.
                    offsetY = (float) ScreenUtils.dpToPx(this, (float) ((ScreenUtils.getScreenWidth(this) > ScreenUtils.dpToPx(this, 590.0f)) ? 135 : 95));
                }
                for (final String key : list) {
                    final float x = random.nextInt((int) w) + ScreenUtils.dpToPx(this, 100.0f);
                    final float y = random.nextInt((int) h) + offsetY;
                    addStickerAt(StickerCache.stickerMap.get(key), x, y);
                }
                // With history non-empty, the first sticker add moves stickerIndex up by one; the
                // "addSticker" flag limits this to once.
                if (HistoryStore.getInstance(this).getItems().size() > 0 && isFirstMenuShow("addSticker")) {
                    this.stickerIndex += 1;
                }
                StickerCache.pendingKeys = null;
                StickerCache.stickerMap = null;
            }
        } else if (intent != null && requestCode == 3) {
            // Gallery result: the chosen image uri comes back as a string under
            // "select_single_result_key".
            this.replaceImageWithUri(Uri.parse(intent.getStringExtra("select_single_result_key")));
        }
    }

    /**
     * All setup except ads sits inside the non-empty "uris" check, and ads are set up on either
     * path.
     */
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_magzine);
        this.app = CollageQuickApplication.getInstance();
        final Intent intent = this.getIntent();
        this.imageUriStrings = intent.getStringArrayListExtra("uris");
        if (this.imageUriStrings != null) {
            this.imageUris = new ArrayList<>();
            if (this.imageUriStrings != null && this.imageUriStrings.size() > 0) {
                for (int i = 0; i < this.imageUriStrings.size(); ++i) {
                    this.imageUris.add(Uri.parse(this.imageUriStrings.get(i)));
                }
                this.magazineId = intent.getIntExtra("magzine_id", 0);
                this.layoutMode = FeatureFlags.getLayoutMode();
                int bottomToolbarHeight = 0;
                // The bottom toolbar allowance is 90 dp on screens wider than 500 dp, else 50 dp.
                if (ScreenUtils.getScreenWidthDp(this) > 500) {
                    bottomToolbarHeight = ScreenUtils.dpToPx(this, 90.0f);
                } else {
                    bottomToolbarHeight = ScreenUtils.dpToPx(CollageQuickApplication.appContext, 50.0f);
                }
                final int screenWidth = ScreenUtils.getScreenWidth(this);
                int canvasHeight;
                // Canvas height is screen height minus a top allowance (80 dp compact, 90 dp
                // otherwise) minus the toolbar allowance. E.g. 2340 px at density 3 with a 50 dp
                // toolbar gives 2340 − 270 − 150 = 1920 px in the regular layout.
                if (FeatureFlags.isCompactLayout()) {
                    canvasHeight = ScreenUtils.getScreenHeight(CollageQuickApplication.appContext) - ScreenUtils.dpToPx(CollageQuickApplication.appContext, 80.0f) - bottomToolbarHeight;
                } else {
                    canvasHeight = ScreenUtils.getScreenHeight(CollageQuickApplication.appContext) - ScreenUtils.dpToPx(CollageQuickApplication.appContext, 90.0f) - bottomToolbarHeight;
                }
                // loadMagazine later compares availableImageHeight with LayoutConfig's height to
                // choose the image mode.
                LayoutConfig.setSize(screenWidth, canvasHeight);
                // This reserves more than the canvas: 153 dp compact or 190 dp otherwise, plus 50
                // dp when a navigation bar exists. Continuing the example, 2340 − 570 − 150 − 150
                // = 1470 px.
                if (FeatureFlags.isCompactLayout()) {
                    this.availableImageHeight = (float) (ScreenUtils.getScreenHeight(CollageQuickApplication.appContext) - ScreenUtils.dpToPx(CollageQuickApplication.appContext, 153.0f) - bottomToolbarHeight);
                } else {
                    this.availableImageHeight = (float) (ScreenUtils.getScreenHeight(CollageQuickApplication.appContext) - ScreenUtils.dpToPx(CollageQuickApplication.appContext, 190.0f) - bottomToolbarHeight);
                }
                int navigationBarOffset = 0;
                if (ScreenUtils.hasNavigationBar(CollageQuickApplication.appContext)) {
                    navigationBarOffset = ScreenUtils.dpToPx(CollageQuickApplication.appContext, 50.0f);
                }
                this.availableImageHeight -= (float) navigationBarOffset;
                this.initViews();
                SoftKeyboardResizer.assistActivity(this);
                // stickerIndex starts at 1 when sticker history already has items, else at 0.
                if (HistoryStore.getInstance(this).getItems().size() > 0) {
                    this.stickerIndex = 1;
                } else {
                    this.stickerIndex = 0;
                }
            }
        }
        if (this.app.isAdsEnabled() && this.app.isAdmobEnabled()) {
            this.initAds();
        }
    }

    /**
     * The null checks matter because onCreate skips view setup when no uris were passed. Resetting
     * BottomMenuView.active clears a static flag that outlives this instance.
     */
    protected void onDestroy() {
        if (this.adView != null) {
            this.adView.destroy();
        }
        if (this.collageOperation != null) {
            this.collageOperation.releaseResources();
        }
        if (this.filterBar != null) {
            this.filterBar.release();
        }
        if (this.textStickerView != null) {
            this.textStickerView.clearViews();
        }
        BottomMenuView.active = false;
        BitmapUtils.recycleImageView(this.logoBitmap);
        super.onDestroy();
    }

    public boolean onKeyDown(final int keyCode, final KeyEvent keyEvent) {
        // Back first leaves the picture menu, then closes an open text editor,
        // and only then finishes. It returns false in every case, so super never sees the back
        // key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.singlePicMenu != null) {
                this.collageOperation.hideSelection();
                this.showBottomMenu();
            } else if (this.textStickerView != null && this.textStickerView.hideAllEditors()) {
                this.textStickerView = null;
            } else {
                this.finish();
            }
            return false;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    protected void onResume() {
        super.onResume();
        // needsLoad makes the load one-shot across resumes. Without a "uris" extra, or with an
        // empty one, onCreate set up no views and nothing loads.
        if (this.needsLoad && this.imageUris != null && !this.imageUris.isEmpty()) {
            this.loadMagazine();
            this.needsLoad = false;
        }
    }

    /**
     * Replaces the selected picture with a gallery pick. The image loads at the layout's current
     * size and is swapped into the collage together with its uri, and the per-image filter bar is
     * rebuilt with the new bitmap as its preview. The callback is registered before start() is
     * called.
     */
    public void replaceImageWithUri(final Uri uri) {
        if (this.collageOperation != null) {
            final ImagePicker singleImagePicker = new ImagePicker();
            final PuzzleSelectedLayout selectedLayout = this.collageOperation.getSelectedLayout();
            if (selectedLayout != null) {
                final LayoutImageView selectedImageLayout = selectedLayout.getSelectedImageLayout();
                if (uri != null && selectedImageLayout != null) {
                    singleImagePicker.load(this, uri, selectedImageLayout.getImageSize());
                    singleImagePicker.setCallback(new BitmapCallback() {
                        @Override
                        public void onBitmapLoaded(final Bitmap bitmap) {
                            if (bitmap != null && !bitmap.isRecycled()) {
                                MagzineActivity.this.collageOperation.replaceSelectedImage(bitmap, uri);
                                // The new bar is added without a visibility change, so it shows
                                // only if secondaryMenuLayout is already visible.
                                if (MagzineActivity.this.filterBar != null) {
                                    MagzineActivity.this.secondaryMenuLayout.removeView(MagzineActivity.this.filterBar);
                                    MagzineActivity.this.filterBar.release();
                                }
                                MagzineActivity.this.filterBar = new FilterBarView(MagzineActivity.this, bitmap);
                                MagzineActivity.this.filterBar.setmListener(new SelectedImageFilterListener());
                                MagzineActivity.this.secondaryMenuLayout.addView(MagzineActivity.this.filterBar);
                            }
                        }
                    });
                    singleImagePicker.start();
                }
            }
        }
    }

    /**
     * Collage-wide selection opens the progress dialog and starts the chain at index 0; the
     * chain's end dismisses it. currentFilter is updated even when no chain starts, so a rebuilt
     * bar preselects it.
     */
    protected class FilterItemListener implements FilterBarView.FilterSelectListener {
        public void onFilterSelected(final AssetItem assetItem, final String sourcePath, final int itemSize, final int offset) {
            final List<LayoutImageView> imageLayouts = MagzineActivity.this.collageOperation.getPuzzle().getImageLayouts();
            if (imageLayouts != null && assetItem != null) {
                MagzineActivity.this.showProgressDialog();
                MagzineActivity.this.applyFilterToImage(imageLayouts, 0, (FilterItem) assetItem);
            }
            if (assetItem instanceof FilterItem) {
                MagzineActivity.this.currentFilter = ((FilterItem) assetItem).getFilterType();
            }
        }
    }

    /**
     * Filters only the selected picture, starting from its original image;
     * SingleFilterAppliedCallback dismisses the dialog opened here.
     */
    protected class SelectedImageFilterListener implements FilterBarView.FilterSelectListener {
        public void onFilterSelected(final AssetItem assetItem, final String sourcePath, final int itemSize, final int offset) {
            final FilterItem filterItem = (FilterItem) assetItem;
            MagzineActivity.this.showProgressDialog();
            final LayoutImageView selectedImageLayout = MagzineActivity.this.collageOperation.getSelectedLayout().getSelectedImageLayout();
            if (selectedImageLayout != null) {
                ImageLoader.load(MagzineActivity.this, selectedImageLayout.getOriImageUri(), selectedImageLayout.getImageSize(), new SingleFilterCallback(MagzineActivity.this, filterItem, selectedImageLayout));
            }
        }
    }
}

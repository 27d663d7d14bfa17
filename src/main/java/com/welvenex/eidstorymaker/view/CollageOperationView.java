/*
 * Hosts a photo collage as stacked layers: a background image, an optional shadow, the CollageView
 * that holds the puzzle's image layouts, a mask overlay and a sticker canvas on top. setPuzzle
 * binds a layout and hides the collage. setImages then needs that puzzle, because it reads its
 * layouts to size each decode; the URIs are then loaded one at a time through loadCollageImages.
 * When that chain ends, the collage is shown, first-time padding and the mask are applied and both
 * listeners are told. The background is either a CollageItem's bitmap or a blurred copy of one
 * selected image, held in backgroundBitmap, which this view recycles when it replaces it. Bitmap
 * stickers become CheckableItems, and the sticker callbacks keep at most one of them checked.
 * getResultBitmap flattens every layer into a single bitmap.
 */
package com.welvenex.eidstorymaker.view;

import textsticker.TextSticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.background.BackgroundRegistry;
import app.background.CollageItem;
import app.background2.CheckableItem;
import ratio.LayoutHelper;
import ratio.LayoutType1;
import ratio.LayoutType2;
import ratio.LayoutType3;
import ratio.LayoutType4;
import ratio.LayoutType5;
import app.canvas.LayoutImageView;
import app.layout.builder.PuzzleLayout;

import imaging.BitmapCallback;
import imaging.BitmapDecoder;
import imaging.BitmapUtils;
import imaging.ImagePicker;

import com.welvenex.eidstorymaker.R;
import com.welvenex.eidstorymaker.application.CollageQuickApplication;
import com.welvenex.lib.collage.CollageView;
import com.welvenex.lib.sticker.view.MyStickerCanvasView;
import com.welvenex.lib.sticker.view.StickerCanvasView;

import app.layout.BackgroundSpec;
import puzzle.FlurryAgentListener;
import app.layout.ImageExtras;
import app.layout.LayoutConfig;
import editor.PuzzleSelectedLayout;

import blur.BlurHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stickeritem.BaseItem;
import stickeritem.StickerItem;

import stickerpanel.StickerCallback;
import stickerpanel.TransformPanel;

import config.FeatureFlags;

import app.util.ScreenUtils;

import listener.BottomBarListener;
import textsticker.TextStickerInterface;

/**
 * Receives sticker canvas events through StickerCallback and uses them to track the checked image
 * sticker and the current text sticker.
 */
public class CollageOperationView extends FrameLayout implements StickerCallback {

    private CollageView collageView;
    /**
     * Taken from the sticker canvas and hidden each time a bitmap sticker is added.
     */
    private TransformPanel imageTransformPanel;

    /**
     * Returns the item last passed to setBackground(CollageItem), or registry item 0 from
     * initViews; unlike curBackgroundRes it is not cleared by releaseResources or by image
     * loading.
     */
    public CollageItem getBackgroundRes() {
        return backgroundRes;
    }


    /**
     * Stays true until the first onSizeChanged; while it is true, setPuzzle only binds the puzzle
     * and skips resizing and re-applying the ratio.
     */
    private boolean firstLayout = true;
    /**
     * Captured from LayoutConfig on the first size change and passed to every LayoutHelper.apply
     * call, so it is 0 if a layout type is applied before then.
     */
    private int layoutWidth;
    /**
     * Background spec of the current puzzle; it decides whether a mask is drawn and whether one of
     * the images becomes the blurred background.
     */
    private BackgroundSpec maskConfig;
    /**
     * Null after releaseResources and after the first completed image load while createPadding is
     * set; otherwise the last item given to setBackground(CollageItem).
     */
    public CollageItem getcurBackgroundRes() {
        return this.curBackgroundRes;
    }

    /**
     * onImagesSet fires when images or a blur background start loading; onBackgroundSet fires when
     * the image chain finishes or a blur background is applied.
     */
    public interface CollageLoadingListener {
        void onBackgroundSet();
        void onImagesSet();
    }
    /**
     * Pushes the stored paddingValue back to the collage but does not rescale it; setAllpadding is
     * what recomputes the scale factors.
     */
    public void enablePadding(){
        paddingEnabled = true;
        collageView.setAllpadding(paddingValue);

        requestLayout();
        collageView.requestLayout();

    }

    /**
     * Sets the collage's padding to 0 but keeps paddingValue, so enablePadding can restore the
     * earlier value; while this is off, setAllpadding stores new values without passing them to
     * the collage.
     */
    public void disablePadding() {
        paddingEnabled = false;
        collageView.setAllpadding(0.0f);

        requestLayout();
        collageView.requestLayout();
    }

    /**
     * Container handed to the collage view whenever showSelectedLayoutCan runs.
     */
    private RelativeLayout selectLayoutCan;
    /**
     * The image sticker currently checked; set on add, on selection and briefly on removal.
     */
    private CheckableItem selectedImageSticker;
    private int availableHeight;

    /**
     * Makes the container visible if needed and re-registers it with the collage on every call.
     */
    public void showSelectedLayoutCan() {
        if (selectLayoutCan.getVisibility() != VISIBLE)
            selectLayoutCan.setVisibility(VISIBLE);
        collageView.setSelectedLayoutCan(selectLayoutCan);
    }
    /**
     * When true, the first time loadCollageImages finishes it applies padding 10 and clears this
     * flag, so later image loads keep the caller's padding.
     */
    private boolean createPadding = true;

    public void setIsCreatePadding(boolean isCreatePadding) {
        this.createPadding = isCreatePadding;
    }

    /**
     * updateLayoutRatio sets at most one of these flags, since each matching branch first calls
     * clearRatioFlags; setPuzzle then re-applies the layout type that matches the set flag.
     */
    private boolean ratio1x1 = false;
    private boolean ratio4x3 = false;
    private boolean ratio3x4 = false;
    private boolean ratio5x4 = false;
    private boolean ratio4x5 = false;

    /**
     * Tracks whether the shadow should show; loadCollageImages reads it to bring back the shadow
     * that setPuzzle hid.
     */
    private boolean shadowEnabled = false;

    private TextStickerInterface textStickerListener;
    /**
     * 0 until an applyLayoutType method runs, then the number of the last one applied.
     */
    public int layoutType = 0;

    private CollageLoadingListener loadingListener;


    /**
     * Replaced on every applyLayoutType call; each call builds a new helper around a different
     * layout type.
     */
    private LayoutHelper layoutHelper;
    private BottomBarListener imageLoadingListener;
    private ImageView bgImage;
    private CollageItem backgroundRes;
    public boolean paddingEnabled = true;
    private ImageView maskImage;
    /**
     * The bitmap shown in bgImage; clearBackground, the blur callbacks and releaseResources
     * recycle it before it is replaced or dropped.
     */
    private Bitmap backgroundBitmap;

    /**
     * The full list from setImages; setBlurBackground(int) picks its source image by position in
     * this list.
     */
    private ArrayList<Uri> imageUris;
    private PuzzleLayout puzzle;

    private float layoutRound;

    /**
     * Last value given to setAllpadding, in the units that LayoutConfig.scale turns into pixels.
     */
    private float paddingValue;
    private ShadowBackgroundView shadowView;
    private MyStickerCanvasView stickerCanvas;
    private TextSticker textSticker;
    /**
     * Created on the constructing thread's looper and used to defer sticker canvas updates and
     * padding until after the current work on that thread.
     */
    private Handler handler;

    // true => larger decode sizes for the collage images
    private boolean highLayoutSize = true;
    /**
     * Transparent border in pixels added on each side of a sticker bitmap, so a 100x80 bitmap
     * becomes 110x90.
     */
    private int bitmapMargin = 5;

    public CollageOperationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handler=new Handler();
        initViews();
    }

    /**
     * Inflates the child layout into this frame and looks up each layer; the sticker canvas gets
     * its panel and this view as callback before any sticker can be added.
     */
    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_collage_operation, this, true);
        this.collageView = findViewById(R.id.collage_view);
        this.bgImage = findViewById(R.id.bg_image);
        this.maskImage = findViewById(R.id.mask_image);
        this.shadowView = findViewById(R.id.shadow_view);
        this.selectLayoutCan = findViewById(R.id.select_layout_can);
        stickerCanvas = findViewById(R.id.surface_view);
        stickerCanvas.initPanel();
        stickerCanvas.setStickerCallBack(this);
        stickerCanvas.setVisibility(VISIBLE);
        // Starts with the registry's first item as the recorded background, although no bitmap is
        // shown yet.
        this.backgroundRes = (CollageItem) BackgroundRegistry.getInstance(getContext()).getItem(0);


        // Gives the collage a listener that ignores every event passed to it.
        this.collageView.setFlurryAgentListener(new FlurryAgentListener() {
            @Override
            public void logEvent(String eventName, Map<String, String> parameters) {
            }
        });
    }


    /**
     * Turns a bitmap into a checked image sticker centred near (x, y). The caller gives up
     * originalBitmap: it is copied with a margin and then recycled. Any exception is printed and
     * no sticker is added.
     */
    public void addStickerFromBitmap(Bitmap originalBitmap, float x, float y) {

        setupImageTransformPanel();

        try {
            // Unchecks every existing image sticker so that the new one is the only one checked.
            for (StickerItem s : stickerCanvas.getStickers()) {
                BaseItem baseItem = s.getSticker();
                if (baseItem instanceof CheckableItem) {
                    ((CheckableItem) baseItem).setChecked(false);
                }
            }

            CheckableItem item = new CheckableItem(getWidth());
            item.setChecked(true);

            // copy the bitmap with a transparent margin around it
            Bitmap safeBitmap = Bitmap.createBitmap(
                    originalBitmap.getWidth() + bitmapMargin * 2,
                    originalBitmap.getHeight() + bitmapMargin * 2,
                    Bitmap.Config.ARGB_8888
            );
            Canvas canvas = new Canvas(safeBitmap);
            // Turns on anti-aliasing and bitmap filtering for the copy.
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            canvas.drawBitmap(originalBitmap, bitmapMargin, bitmapMargin, null);

            if (!originalBitmap.isRecycled()) {
                originalBitmap.recycle();
            }

            item.setBitmap(safeBitmap);

            // Scales the sticker to a third of the view height in compact mode and a fifth
            // otherwise, relative to the item's size: with a height of 1200 and getSize() of 600,
            // the non-compact scale is 240 / 600 = 0.4.
            float scale = FeatureFlags.isCompactLayout()
                    ? ((getHeight() / 3.0f) / item.getSize())
                    : ((getHeight() / 5.0f) / item.getSize());

            // offset stays identity; from places the sticker by half the original size, without
            // the margin, and to applies the scale.
            Matrix offset = new Matrix();
            Matrix from = new Matrix();
            Matrix to = new Matrix();
            to.postScale(scale, scale);
            from.postTranslate(x - originalBitmap.getWidth() / 2, y - originalBitmap.getHeight() / 2);

            this.selectedImageSticker = item;

            stickerCanvas.addSticker(item, offset, from, to);
            if (stickerCanvas.getVisibility() != VISIBLE) {
                stickerCanvas.setVisibility(VISIBLE);
            }

            stickerCanvas.setPanelVisible(true);

            // Deferred so the canvas finishes adding the sticker before it is focused, selected
            // and told the touch is in progress.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    stickerCanvas.invalidate();
                    stickerCanvas.findFocus();
                    stickerCanvas.setSelected(true);
                    stickerCanvas.setTouchResult(true);

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Fetches the transform panel from the canvas and keeps it hidden while a bitmap sticker is
     * added.
     */
    private void setupImageTransformPanel() {
        imageTransformPanel = stickerCanvas.getImageTransformPanel();
        imageTransformPanel.setPanelVisible(false);
    }


    /**
     * Builds a helper for layout type 1 and applies it to the background and collage at
     * layoutWidth; setPuzzle uses this one for the ratio1x1 flag.
     */
    public void applyLayoutType1() {
        this.layoutHelper = new LayoutHelper(new LayoutType1());
        this.layoutHelper.apply(this.bgImage, this.layoutWidth, this.collageView, this);
        layoutType = 1;
    }

    /**
     * Layout type 4, re-applied by setPuzzle when ratio4x3 is set.
     */
    public void applyLayoutType4() {
        this.layoutHelper = new LayoutHelper(new LayoutType4());
        this.layoutHelper.apply(this.bgImage, this.layoutWidth, this.collageView, this);
        layoutType = 4;

    }

    /**
     * Layout type 5, re-applied by setPuzzle when ratio3x4 is set.
     */
    public void applyLayoutType5() {
        this.layoutHelper = new LayoutHelper(new LayoutType5());
        this.layoutHelper.apply(this.bgImage, this.layoutWidth, this.collageView, this);
        layoutType = 5;

    }

    /**
     * Layout type 2, re-applied by setPuzzle when ratio5x4 is set.
     */
    public void applyLayoutType2() {
        this.layoutHelper = new LayoutHelper(new LayoutType2());
        this.layoutHelper.apply(this.bgImage, this.layoutWidth, this.collageView, this);
        layoutType = 2;
    }

    /**
     * Layout type 3, re-applied by setPuzzle when ratio4x5 is set.
     */
    public void applyLayoutType3() {
        this.layoutHelper = new LayoutHelper( new LayoutType3());
        this.layoutHelper.apply(this.bgImage, this.layoutWidth, this.collageView, this);
        layoutType = 3;

    }

    public PuzzleLayout getPuzzle() {
        return puzzle;
    }

    /**
     * Detaches the bitmap from bgImage before recycling it, so the view never draws a recycled
     * bitmap.
     */
    private void clearBackground() {
        bgImage.setImageBitmap(null);
        if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }
    }

    /**
     * Recycles the previous mask and loads the asset at full size, half size or quarter size for
     * the high, mid and low memory tiers; if none of the tiers is set, the mask is cleared to
     * null.
     */
    private void setMaskImage(String path) {
        if (this.maskImage.getVisibility() != VISIBLE)
            this.maskImage.setVisibility(VISIBLE);
        BitmapUtils.recycleImageView(maskImage);
        Bitmap mMaskBitmap = null;
        if (CollageQuickApplication.highMemory) {
            mMaskBitmap = BitmapUtils.loadAssetBitmap(getResources(), path);
        } else if (CollageQuickApplication.midMemory) {
            mMaskBitmap = BitmapUtils.loadAssetBitmap(getResources(), path, 2);
        } else if (CollageQuickApplication.lowMemory) {
            mMaskBitmap = BitmapUtils.loadAssetBitmap(getResources(), path, 4);
        }
        this.maskImage.setImageBitmap(mMaskBitmap);
    }

    /**
     * Asks the collage to redraw its layouts.
     */
    public void cycleSelectedDraw() {
        this.collageView.updateLayoutDraw();
    }

    public void flipSelectedHorizontal() {
        this.collageView.flipSelectedHorizontal();
    }

    public boolean isShadowEnabled() {
        return shadowEnabled;
    }

    /**
     * Detaches and recycles every layout bitmap, the background and the mask, leaving the layouts
     * empty until images are loaded again.
     */
    public void releaseResources() {
        if (null != puzzle) {
            for (LayoutImageView layout : puzzle.getImageLayouts()) {
                Bitmap layoutBitmap = layout.getmBitmap();
                layout.setImageBitmap(null);
                if (layoutBitmap != null && !layoutBitmap.isRecycled()) {
                    layoutBitmap.recycle();
                }
            }
        }
        bgImage.setImageBitmap(null);
        if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }
        BitmapUtils.recycleImageView(maskImage);
        curBackgroundRes = null;
    }
    /**
     * Resets all five ratio flags; updateLayoutRatio calls it only when a new ratio matches.
     */
    public void clearRatioFlags() {
        ratio1x1 = false;
        ratio5x4 = false;
        ratio4x5 = false;
        ratio4x3 = false;
        ratio3x4 = false;
    }
    // Loads the images into the layouts one after another, then finishes the collage setup.
    public void loadCollageImages(int offset, int index, List<LayoutImageView> layouts, List<Uri> images) {
        // Recursion through the load callback keeps one decode in flight at a time. offset walks
        // the layouts and index walks the images, wrapping to 0 after the last: 4 layouts and 2
        // images load images 0, 1, 0, 1. images must hold at least one URI whenever layouts is
        // non-empty.
        if (offset < layouts.size()) {
            ImagePicker picker = new ImagePicker();
            LayoutImageView layout = layouts.get(offset);
            // Loading is configured here and the callback attached before start runs the picker.
            picker.load(getContext(), images.get(index), layout.getImageSize());
            picker.setCallback(new BitmapCallback() {

                @Override
                public void onBitmapLoaded(Bitmap bitmap) {

                    final ImageExtras extras = layout.getImageExtras();
                    // A null or recycled bitmap, or a layout without extras, leaves that layout
                    // empty, but the chain still moves on to the next layout.
                    if (bitmap != null && extras != null && !bitmap.isRecycled()) {

                        if (extras.isFlipHorizontal()) {
                            bitmap = BitmapUtils.flipHorizontal(bitmap, true);
                        }
                        if (extras.isFlipVertical()) {
                            bitmap = BitmapUtils.flipVertical(bitmap, true);
                        }
                        layout.setOriImageUri(images.get(index));
                        layout.setImageBitmap(bitmap);

                        // Hints a collection after each image so that the decodes do not pile up
                        // in memory.
                        System.gc();
                    }
                    int nextIndex = (index < images.size() - 1) ? index + 1 : 0;
                    loadCollageImages(offset + 1, nextIndex, layouts, images);
                }
            });
            picker.start();
        } else {
            // Reached once offset equals the layout count, including at once for an empty list,
            // which finishes setup without loading.
            collageView.setVisibility(VISIBLE);
            if (shadowEnabled) {
                shadowView.setVisibility(VISIBLE);
            }
            if (createPadding) {
                // Applies the padding only on the first completed load and also forgets the
                // current background item.
                setAllpadding(10f);
                createPadding = false;
                curBackgroundRes = null;
            }
            if (maskConfig != null && maskConfig.hasMask()) {
                setMaskImage(maskConfig.getMaskPath());
            }
            // Both listeners are told loading finished; loadingListener receives it as
            // onBackgroundSet.
            if (imageLoadingListener != null) {
                imageLoadingListener.onLoadFinished();
            }
            if (loadingListener != null) {
                loadingListener.onBackgroundSet();
            }
        }
    }

    public void rotateSelected() {
        this.collageView.rotateSelected();
    }

    /**
     * Swaps the bitmap and source URI of the selected layout; nothing happens when no group or
     * image layout is selected.
     */
    public void replaceSelectedImage(Bitmap bitmap, Uri uri) {
        PuzzleSelectedLayout selectedGroup = this.collageView.getSelectedLayout();
        if (selectedGroup != null) {
            LayoutImageView selectedLayout = selectedGroup.getSelectedImageLayout();
            if (selectedLayout != null) {
                selectedLayout.setImageBitmap(bitmap);
                selectedLayout.setOriImageUri(uri);
            }
        }
    }

    public void flipSelectedVertical() {
        this.collageView.flipSelectedVertical();
    }

    /**
     * Stores the padding and shrinks the collage to fit inside the background with that margin on
     * each side. Example: background 1080 high, config.scale(10) = 30 and collage 1080 high give
     * scaleY = (1080 - 60) / 1080 ≈ 0.944. Before layout the view sizes are 0, which is why
     * setPuzzle posts its call 200 ms later.
     */
    public void setAllpadding(float padding) {
        paddingValue = padding;
        LayoutConfig config = LayoutConfig.getInstance();

        if (paddingEnabled) {
            collageView.setAllpadding(padding);
        }


        float scaleY = (bgImage.getHeight() - 2 * config.scale(padding)) / collageView.getHeight();
        float scaleX = (bgImage.getWidth() - 2 * config.scale(padding)) / collageView.getWidth();
        collageView.scaleWidth(scaleX);
        collageView.scaleHeight(scaleY);

        int paddingPx = (int)config.scale(padding);
        // Pads the shadow by the same pixel margin so that it lines up with the shrunken collage.
        shadowView.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);

        requestLayout();
    }

    /**
     * Passing the bitmap already shown just rebinds it; a different bitmap makes this view recycle
     * the old one and take over the new one.
     */
    public void setBackground(Bitmap bitmap) {
        if (this.backgroundBitmap != bitmap) {
            clearBackground();
            this.backgroundBitmap = bitmap;
        }
        bgImage.setImageBitmap(this.backgroundBitmap);
    }

    /**
     * Records the item as both the current and the recorded background; the blur item shows a
     * blurred copy of the first image, and any other item shows its own bitmap.
     */
    public void setBackground(final CollageItem background) {
        clearBackground();
        this.backgroundRes = background;
        curBackgroundRes = background;
        if (background.getName() == "bg_blur") {
            setBlurBackground(0);
        } else {
            System.out.println("SHOW== "+background.getLabel());
            backgroundBitmap= background.getBitmap();
            bgImage.setImageBitmap(backgroundBitmap);
        }
    }

    /**
     * Blurs image number position from imageUris: decoded at 400, scaled to 400x400, the decode
     * recycled, blurred with radius 18, then lightened with white at alpha 51 (20%). Nothing
     * happens when imageUris is null or empty, and loadingListener must be set because it is
     * called without a null check.
     */
    public void setBlurBackground(int position) {
        if (this.imageUris != null && this.imageUris.size() > 0) {
            this.loadingListener.onImagesSet();
            ImagePicker picker = new ImagePicker();
            picker.load(getContext(), imageUris.get(position), 400);
            picker.setCallback(new BitmapCallback() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap) {
                    if (bitmap != null && !bitmap.isRecycled()) {
                        // The old background is recycled only once a new bitmap has arrived, so a
                        // failed decode keeps the current background.
                        if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
                            backgroundBitmap.recycle();
                            backgroundBitmap = null;
                        }
                        Bitmap outBitmap = BitmapDecoder.scale(bitmap, 400, 400);
                        if (!bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                        // If blurring throws, the background becomes null and bgImage is cleared,
                        // but onBackgroundSet still fires.
                        try {
                            backgroundBitmap = BlurHelper.blur(outBitmap, 18, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                            backgroundBitmap = null;
                        }
                        if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
                            Canvas canvas = new Canvas(backgroundBitmap);
                            canvas.drawColor(Color.argb(51, 255, 255, 255));
                        }
                        bgImage.setImageBitmap(backgroundBitmap);
                        loadingListener.onBackgroundSet();
                    }
                }
            });
            picker.start();
        }
    }

    /**
     * Runs the same blur steps as setBlurBackground(int), with an explicit photo as the source; a
     * null URI does nothing.
     */
    public void setBlurBackground(Uri photoUri) {
        if (photoUri != null) {
            this.loadingListener.onImagesSet();
            ImagePicker picker = new ImagePicker();
            picker.load(getContext(), photoUri, 400);
            picker.setCallback(new BitmapCallback() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap) {
                    if (bitmap != null && !bitmap.isRecycled()) {
                        if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
                            backgroundBitmap.recycle();
                            backgroundBitmap = null;
                        }
                        Bitmap outBitmap = BitmapDecoder.scale(bitmap, 400, 400);
                        if (!bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                        try {
                            backgroundBitmap = BlurHelper.blur(outBitmap, 18, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                            backgroundBitmap = null;
                        }
                        if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
                            Canvas canvas = new Canvas(backgroundBitmap);
                            canvas.drawColor(Color.argb(51, 255, 255, 255));
                        }
                        bgImage.setImageBitmap(backgroundBitmap);
                        loadingListener.onBackgroundSet();
                    }
                }
            });
            picker.start();
        }
    }

    public void setCollageImageLoadingListener(BottomBarListener listener) {
        this.imageLoadingListener = listener;
    }

    public void setCollageLoadingListener(CollageLoadingListener listener) {
        this.loadingListener = listener;
    }

    /**
     * Starts loading the collage images and needs setPuzzle to have run first. It notifies both
     * listeners, optionally blurs one image into the background, works out a decode size for each
     * layout and then starts the load chain.
     */
    public void setImages(ArrayList<Uri> uris) {
        this.imageUris = uris;
        if (this.imageLoadingListener != null) {
            this.imageLoadingListener.onLoadStarted();
        }
        if (this.loadingListener != null) {
            this.loadingListener.onImagesSet();
        }
        // getImageIndex is 1-based; 0 or an index past the list skips the image background. This
        // blur uses radius 16 with no white overlay and tells no listener.
        if (maskConfig != null && maskConfig.isImageBackground()) {
            int backgroundIndex = maskConfig.getImageIndex() - 1;
            if (backgroundIndex >= 0 && backgroundIndex < uris.size()) {
                ImagePicker picker = new ImagePicker();
                picker.load(getContext(), uris.get(backgroundIndex), 400);
                picker.setCallback(new BitmapCallback() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap) {
                        if (bitmap != null && !bitmap.isRecycled()) {
                            if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
                                backgroundBitmap.recycle();
                                backgroundBitmap = null;
                            }
                            Bitmap outBitmap = BitmapDecoder.scale(bitmap, 400, 400);
                            if (!bitmap.isRecycled()) {
                                bitmap.recycle();
                            }
                            backgroundBitmap = BlurHelper.blur(outBitmap, 16, true);
                            bgImage.setImageBitmap(backgroundBitmap);
                        }
                    }
                });
                picker.start();
            }
        }
        // Adds up the longer side of each layout rectangle; this total shares out the decode
        // budget below.
        RectF tmp = new RectF();
        float layoutArea = 0;
        for (LayoutImageView layout : puzzle.getImageLayouts()) {
            layout.getLocationRect(tmp);
            layoutArea += Math.max(tmp.width(), tmp.height());
        }
        // Picks a total decode size from the layout count and the memory tier. With a target of
        // 1000 and 3 layouts, high mode gives 700, then 840 for mid memory or 1120 for high
        // memory; normal mode gives 550, or 770 for high memory. The compound multiply truncates
        // back to an int.
        int size;
        if (highLayoutSize) {
            if (puzzle.getImageLayouts().size() <= 3) {
                size = Math.round(FeatureFlags.getTargetSize() * 0.7f);
            } else if (puzzle.getImageLayouts().size() == 4) {
                size = Math.round(FeatureFlags.getTargetSize() * 0.85f);
            } else {
                size = FeatureFlags.getTargetSize();
            }
            if (CollageQuickApplication.midMemory) {
                size *= 1.2f;
            } else if (CollageQuickApplication.highMemory) {
                size *= 1.6f;
            }
        } else {
            if (puzzle.getImageLayouts().size() <= 3) {
                size = Math.round(FeatureFlags.getTargetSize() * 0.55f);
            } else if (puzzle.getImageLayouts().size() == 4) {
                size = Math.round(FeatureFlags.getTargetSize() * 0.65f);
            } else {
                size = Math.round(FeatureFlags.getTargetSize() * 0.75f);
            }
            if (CollageQuickApplication.midMemory) {
                size *= 1.0f;
            } else if (CollageQuickApplication.highMemory) {
                size *= 1.4f;
            }
        }
        // Each layout later gets its longer side times this ratio: with sides 600 and 400 and a
        // size of 700, the ratio is 0.7 and the layouts get 420 and 280.
        float ratio = size / layoutArea;
        int offset = 0;
        List<Uri> selectedImages = new ArrayList<>();
        for (LayoutImageView layout : puzzle.getImageLayouts()) {
            int index = layout.getImageExtras().getIndex() - 1;
            // layouts without an explicit image index take the next free position
            if (index < 0) {
                index = offset;
                offset++;
            }
            // An index beyond the URI list adds nothing, so selectedImages can be shorter than the
            // layout list. The wrap-around in loadCollageImages then fills the remaining layouts;
            // when no index fits, the URIs are taken in order.
            if (index < uris.size()) {
                selectedImages.add(uris.get(index));
            }
            layout.getLocationRect(tmp);
            // The per-layout decode size, truncated to an int, which loadCollageImages passes to
            // the picker.
            layout.setImageSize((int) (Math.max(tmp.width(), tmp.height()) * ratio));
        }
        loadCollageImages(0, 0, puzzle.getImageLayouts(), selectedImages.isEmpty() ? uris : selectedImages);
    }

    /**
     * Applies the same corner rounding to the shadow and the collage and keeps it for the getter.
     */
    public void setLayoutRound(float value) {
        this.shadowView.setLayoutRound(value);
        this.collageView.setLayoutRound(value);
        this.layoutRound = value;
    }

    public float getLayoutRound() {
        return this.layoutRound;
    }

    public float getPaddingLayout() {
        return paddingValue;
    }

    /**
     * Binds a new puzzle and hides the collage (INVISIBLE keeps its size) and the shadow until
     * loadCollageImages shows them again. After the first size change, it also resets the sizes
     * and restores the earlier aspect ratio.
     */
    public void setPuzzle(PuzzleLayout puzzle) {
        this.puzzle = puzzle;
        shadowView.setVisibility(GONE);
        collageView.setVisibility(INVISIBLE);
        collageView.setLayoutPuzzle(puzzle);
        maskConfig = puzzle.getBackgroundSpec();

        if (!firstLayout) {
            // Reads the ratio from bgImage's current params before they are reset to a square
            // below; otherwise the previous ratio would be lost.
            updateLayoutRatio();
            LayoutConfig config = LayoutConfig.getInstance();
            FrameLayout.LayoutParams frameLayoutparams = (FrameLayout.LayoutParams) getLayoutParams();
            frameLayoutparams.width = (int) config.getWidth();
            frameLayoutparams.height = (int) config.getHeight();
            RelativeLayout.LayoutParams bgParams = (RelativeLayout.LayoutParams) bgImage.getLayoutParams();
            bgParams.width = (int) config.getWidth();
            bgParams.height = (int) config.getWidth();

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) collageView.getLayoutParams();
            layoutParams.width = (int) config.getWidth();
            layoutParams.height = (int) config.getWidth();
            requestLayout();

            // re-apply the previous aspect ratio once the new layout params are in place
            if (this.ratio1x1) {
                // Posted so the helper runs after the square params set above have been requested.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        applyLayoutType1();
                    }
                });
            }
            if (this.ratio5x4) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        applyLayoutType2();
                    }
                });

            }
            if (this.ratio4x5) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        applyLayoutType3();
                    }
                });

            }
            if (this.ratio4x3) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        applyLayoutType4();
                    }
                });

            }
            if (this.ratio3x4) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        applyLayoutType5();
                    }
                });

            }
            // Padding is re-applied 200 ms later, after the views have been measured at their new
            // sizes, because setAllpadding divides by the laid-out sizes.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setAllpadding(paddingValue);
                }
            }, 200);
        }
        // The shadow gets the same puzzle, and a non-zero rounding scale from the collage is
        // pushed to both views.
        this.shadowView.setPuzzle(puzzle);
        if (this.collageView.getLayoutRoundScale() != 0.0f) {
            setLayoutRound(this.collageView.getLayoutRoundScale());
        }
    }

    public void setSelectedEditListener(CollageView.SelectedEditListener listener) {
        this.collageView.setSelectedEditListener(listener);
    }

    public void setSeletLayoutColor(int color) {
        this.collageView.setSeletLayoutColor(color);
    }

    /**
     * Shows or hides the shadow now and records the choice for when loadCollageImages finishes.
     */
    public void setShadow(boolean shadow) {
        shadowView.setVisibility(shadow ? VISIBLE : GONE);
        shadowEnabled = shadow;
    }

    /**
     * Works out the screen height left for the collage on every size change. It sizes this view
     * from LayoutConfig only the first time.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        int bannerHeight = (int) getResources().getDimension(R.dimen.ad_height);
        int navBarHeight = ScreenUtils.hasNavigationBar(getContext()) ? ScreenUtils.dpToPx(getContext(), 50) : 0;

        // screen height left after the ad banner, the bars and the navigation bar
        if (FeatureFlags.isCompactLayout()) {
            // Example: a 2000 px screen with 570 px of bars, a 150 px banner and a 150 px
            // navigation bar leaves 1130 px.
            availableHeight = ScreenUtils.getScreenHeight(getContext())
                    - ScreenUtils.dpToPx(getContext(), 153)
                    - bannerHeight;
        } else {
            availableHeight = ScreenUtils.getScreenHeight(getContext())
                    - ScreenUtils.dpToPx(getContext(), 190)
                    - bannerHeight;
        }
        availableHeight -= navBarHeight;

        // On the first size change this captures layoutWidth and sets this view's own params;
        // clearing firstLayout keeps the relayout caused by setLayoutParams from repeating it.
        if (firstLayout) {
            LayoutConfig config = LayoutConfig.getInstance();
            this.layoutWidth = (int) config.getWidth();
            LayoutParams layoutParams = (LayoutParams) getLayoutParams();
            layoutParams.width = (int) config.getWidth();
            layoutParams.height = (int) config.getHeight();
            setLayoutParams(layoutParams);
            firstLayout = false;
        }
    }

    public void setTextStickerInterface(TextStickerInterface listener) {
        this.textStickerListener = listener;
    }

    public void hideSelection() {
        collageView.hideSelected();
    }

    /**
     * Classifies bgImage's layout params, not its measured size. 1000x1000 sets ratio1x1; 800x1000
     * sets ratio5x4; 1000x800 sets ratio4x5; 900x1200 sets ratio4x3; 1200x900 sets ratio3x4. Any
     * other shape leaves the flags as they were.
     */
    public void updateLayoutRatio() {
        final int width = ((RelativeLayout.LayoutParams) this.bgImage.getLayoutParams()).width;
        final int height = ((RelativeLayout.LayoutParams) this.bgImage.getLayoutParams()).height;
        if (width == height) {
            clearRatioFlags();
            this.ratio1x1 = true;
        } else if (width * 5 == height * 4) {
            clearRatioFlags();
            this.ratio5x4 = true;
        } else if (width * 4 == height * 5) {
            clearRatioFlags();
            this.ratio4x5 = true;
        } else if (width * 4 == height * 3) {
            clearRatioFlags();
            this.ratio4x3 = true;
        } else if (width * 3 == height * 4) {
            clearRatioFlags();
            this.ratio3x4 = true;
        }
    }

    /**
     * Read only by setImages, so it has to be set before images are loaded for it to have any
     * effect.
     */
    public void setIsHighLayoutSize(boolean highSize) {
        highLayoutSize = highSize;
    }


    public void showStickers() {
        stickerCanvas.setVisibility(VISIBLE);
    }

    /**
     * Hides the canvas with the hide animation only when there are stickers; with none it stays as
     * it is.
     */
    public void hideStickers() {
        if (getStickerCount() > 0) {
            Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.hide_bar_anim);
            stickerCanvas.clearAnimation();
            stickerCanvas.setAnimation(anim);
            stickerCanvas.setVisibility(INVISIBLE);
        }
    }

    public void zoomInSelected() {
        collageView.zoomIn();
    }

    public void zoomOutSelected() {
        collageView.zoomOut();
    }

    /**
     * Shows a background like setBackground(CollageItem) but does not record the item in
     * backgroundRes or curBackgroundRes.
     */
    public void applyBackground(CollageItem item) {
        clearBackground();
        if (item.getName() == "bg_blur") {
            setBlurBackground(0);
        } else {
            backgroundBitmap= item.getBitmap();
            bgImage.setImageBitmap(backgroundBitmap);
        }
    }

    /**
     * Redraws the current text sticker and resizes the canvas's current sticker to its new size;
     * exceptions are printed and ignored.
     */
    public void refreshTextSticker() {
        try{
            if (textSticker != null) {
                textSticker.refresh();
                stickerCanvas.resizeCurSticker(textSticker.getWidth(), textSticker.getHeight());
            }
        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public PuzzleSelectedLayout getSelectedLayout() {
        return collageView.getSelectedLayout();
    }

    /**
     * Unchecks every image sticker, then stops marking the canvas as touched 200 ms later.
     */
    @Override
    public void onStickerFocusLost() {
        for (StickerItem stickerItem : stickerCanvas.getStickers()) {
            if (stickerItem.getSticker() instanceof CheckableItem) {
                ((CheckableItem) stickerItem.getSticker()).setChecked(false);
            }
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stickerCanvas.setTouchResult(false);
            }
        }, 200);
    }

    @Override
    public void onStickerChanged(BaseItem item) {

    }

    @Override
    public void onStickerTouchStart() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                stickerCanvas.setTouchResult(true);
            }
        });
    }

    /**
     * Toggles image stickers: a checked one is cleared and the canvas selection dropped, while an
     * unchecked one becomes the only checked sticker. Any item that is not a CheckableItem is
     * taken as a TextSticker and remembered for editing and refreshing.
     */
    @Override
    public void onStickerSelected(BaseItem item) {
        if (item instanceof CheckableItem) {
            this.selectedImageSticker = (CheckableItem) item;
            boolean selected = selectedImageSticker.isChecked();

            for (StickerItem stickerItem : stickerCanvas.getStickers()) {
                if (stickerItem.getSticker() instanceof CheckableItem) {
                    ((CheckableItem) stickerItem.getSticker()).setChecked(false);
                }
            }

            if (selected) {
                // a second tap on the selected sticker deselects it
                stickerCanvas.clearSelection();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        stickerCanvas.setTouchResult(false);
                    }
                });
            } else {
                selectedImageSticker.setChecked(true);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        stickerCanvas.setTouchResult(true);
                    }
                });
            }
        } else {
            this.textSticker = (TextSticker) item;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    stickerCanvas.setTouchResult(true);
                }
            });
        }
    }

    @Override
    public void onStickerRemoved() {
        // The canvas reports the sticker being removed; an image sticker's bitmap is recycled
        // before the canvas drops it, and a text sticker is released.
        BaseItem item = stickerCanvas.getCurRemoveSticker();

        if (item instanceof CheckableItem) {
            selectedImageSticker = (CheckableItem) item;
            Bitmap original = selectedImageSticker.getBitmap();
            if (original != null && !original.isRecycled()) {
                original.recycle();
            }

            stickerCanvas.removeCurSticker();
            selectedImageSticker = null;

            // After a removal no image sticker is left checked.
            for (StickerItem stickerItem : stickerCanvas.getStickers()) {
                BaseItem baseItem = stickerItem.getSticker();
                if (baseItem instanceof CheckableItem) {
                    ((CheckableItem) baseItem).setChecked(false);
                }
            }

        } else if (item instanceof TextSticker) {
            if (item != null) {
                ((TextSticker) item).release();
            }

            textSticker = null;
            stickerCanvas.removeCurSticker();
        }

        // Posted so the touch state and the redraw happen after the removal has finished; a null
        // item removes nothing but still does this.
        handler.post(new Runnable() {
            @Override
            public void run() {
                stickerCanvas.setTouchResult(false);
                invalidate();
            }
        });
    }

    @Override
    public void onTextStickerTapped() {
        // Without a registered listener, taps on text stickers are ignored.
        if (textStickerListener != null) {
            TextSticker sticker = textSticker;
            // The editor is asked for only when the canvas's current sticker is the text sticker
            // held by this view.
            if (sticker != null && sticker == stickerCanvas.getCurRemoveSticker()) {
                textStickerListener.editTextSticker(sticker.getTextDrawer());
            }
        }
    }

    /**
     * Returns 0 when there is no sticker canvas.
     */
    public int getStickerCount() {
        return stickerCanvas != null ? stickerCanvas.getStickersCount() : 0;
    }

    public StickerCanvasView getSurfaceView() {
        return this.stickerCanvas;
    }

    /**
     * Set by setBackground(CollageItem); cleared by releaseResources and by the first completed
     * image load.
     */
    private CollageItem curBackgroundRes;

    // Renders background, shadow, collage, mask and stickers into one bitmap with the view's aspect ratio.
    public Bitmap getResultBitmap() {
        // Output width is the configured target size and height follows bgImage's shape: a target
        // of 1080 with a 1000x1250 background gives 1080x1350.
        int targetSize = FeatureFlags.getTargetSize();
        float aspect = (float) bgImage.getHeight() / bgImage.getWidth();
        int targetW = targetSize;
        int targetH = (int) (targetSize * aspect);

        // fall back to smaller sizes and a lighter config when memory runs out
        Bitmap resultBitmap = null;
        // Each fallback updates targetW and targetH, so the later drawing matches the bitmap.
        // Example: 1080x1350 fails, then 540x675 in ARGB_8888, then 270x337 in ARGB_4444, then
        // 10x12.
        try {
            resultBitmap = Bitmap.createBitmap(targetW, targetH, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            try {
                targetW = targetW / 2;
                targetH = (int) (targetW * aspect);
                resultBitmap = Bitmap.createBitmap(targetW, targetH, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e2) {
                try {
                    targetW = targetW / 2;
                    targetH = (int) (targetW * aspect);
                    resultBitmap = Bitmap.createBitmap(targetW, targetH, Bitmap.Config.ARGB_4444);
                } catch (OutOfMemoryError e3) {
                    resultBitmap = Bitmap.createBitmap(10, (int)(10 * aspect), Bitmap.Config.ARGB_4444);
                }
            }
        }

        if (resultBitmap == null) {
            return Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_4444);
        }

        Canvas canvas = new Canvas(resultBitmap);
        PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        canvas.setDrawFilter(pfd);

        // White base, so areas with no background bitmap export as white.
        canvas.drawColor(Color.argb(255, 255, 255, 255));

        // Records which layers were drawn, as key/value pairs.
        Map<String, String> params = new HashMap<String, String>();


        // 1) background
        if (null != this.backgroundBitmap && !this.backgroundBitmap.isRecycled()) {
            params.put("background", backgroundRes.getName());
            // The background is stretched over the whole output regardless of its own shape.
            canvas.drawBitmap(this.backgroundBitmap, null,
                    new Rect(0, 0, resultBitmap.getWidth(), resultBitmap.getHeight()), null);
        }


        // 2) scale that leaves room for the padding around the collage
        // The collage's own padding, which is 0 while padding is turned off.
        float paddingValue = collageView.getPaddingLayout();
        // Fraction of the view left after padding on both sides: width 1000 with padding 30 gives
        // 0.94, and the same fraction is applied to the output.
        float scaleX = (bgImage.getWidth() - 2 * paddingValue)
                / (float) bgImage.getWidth();
        float scaleY = (bgImage.getHeight() - 2 * paddingValue)
                / (float) bgImage.getHeight();

        // The shadow is drawn before the collage so that it sits underneath, and only while it is
        // visible.
        if (shadowView.getVisibility() == VISIBLE) {
            shadowView.drawPuzzle(canvas,
                    scaleX, scaleY, paddingValue,
                    targetW,targetH,
                    collageView.getWidth(),
                    collageView.getHeight());
            params.put("isShadow","YES");
        }
        else{
            params.put("isShadow","NO");
        }
        // The scale is centred on the output and restored afterwards, so the mask and stickers
        // cover the full bitmap.
        canvas.save();
        canvas.scale(
                scaleX,
                scaleY,
                resultBitmap.getWidth() / 2f,
                resultBitmap.getHeight() / 2f);

        // 3) collage
        collageView.drawAll(canvas, targetW, targetH);
        canvas.restore();

        // 4) mask (magazine) over the whole canvas
        Drawable maskDrawable = maskImage.getDrawable();
        // The mask is stretched over the whole canvas, above the collage.
        if (maskDrawable instanceof BitmapDrawable) {
            Bitmap maskBmp = ((BitmapDrawable) maskDrawable).getBitmap();
            if (maskBmp != null && !maskBmp.isRecycled()) {
                canvas.drawBitmap(maskBmp,
                        new Rect(0, 0, maskBmp.getWidth(), maskBmp.getHeight()),
                        new Rect(0, 0, canvas.getWidth(), canvas.getHeight()),
                        null);
            }
            params.put("isMagazine","YES");
        }
        else
        {
            params.put("isMagazine","NO");
        }

        // 5) sticker overlay
        if (getStickerCount() != 0) {
            // The sticker layer is scaled into the output; its bitmap is recycled in a posted
            // task, after this method has returned.
            final Bitmap stickerBitmap = stickerCanvas.getResultBitmap();
            canvas.drawBitmap(stickerBitmap,
                    new Rect(0, 0, stickerBitmap.getWidth(), stickerBitmap.getHeight()),
                    new Rect(0, 0, targetW, targetH),
                    null);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (stickerBitmap != null && !stickerBitmap.isRecycled())
                    {
                        stickerBitmap.recycle();
                    }
                }
            });
            // Marks which kinds of sticker are present; a kind that is absent gets no entry in
            // this branch.
            for (StickerItem stickerItem : stickerCanvas.getStickers()) {
                BaseItem item = stickerItem.getSticker();
                if (item instanceof CheckableItem) {
                    params.put("isSticker","YES");
                } else if (item instanceof TextSticker) {
                    params.put("isText","YES");
                }
            }
        }else
        {
            params.put("isSticker","NO");
            params.put("isText","NO");
        }


        return resultBitmap;
    }

}

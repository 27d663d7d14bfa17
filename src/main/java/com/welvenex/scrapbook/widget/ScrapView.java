/*
 * Hosts a layered collage: a background image view sits under a sticker canvas, both inflated from
 * one layout, and photo, frame and text stickers are added, reordered, restyled and finally
 * flattened into one bitmap. Sticker canvas events arrive through the StickerCallback methods.
 * They update the current item and the last selected sticker of each kind, then reach the single
 * ScrapListener. Border, corner radius and shadow settings are shared state: they are pushed into
 * every existing photo sticker and copied into each new one. The add methods copy and recycle the
 * caller's bitmap, build rotate, translate and scale matrices, and leave selection to a runnable
 * posted on the view's handler.
 */
package com.welvenex.scrapbook.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import scrapsticker.FrameSticker;
import scrapsticker.PhotoSticker;

import com.welvenex.eidstorymaker.R;
import com.welvenex.lib.sticker.view.MyStickerCanvasView;
import com.welvenex.lib.sticker.view.StickerCanvasView;
import com.welvenex.lib.view.image.IgnoreRecycleImageView;

import java.util.List;

import textsticker.TextSticker;

import stickeritem.BaseItem;
import stickeritem.StickerItem;

import stickerpanel.StickerCallback;
import stickerpanel.TransformPanel;

import app.util.ScreenUtils;

/**
 * Implements StickerCallback so the sticker canvas reports taps, selection, focus loss and removal
 * back here. When a listener is set, each report becomes a ScrapListener call.
 */
public class ScrapView extends FrameLayout implements
        StickerCallback {

    /**
     * Set once in initView during construction and never replaced; every sticker operation below
     * goes through it.
     */
    private MyStickerCanvasView stickerView;

    /**
     * Border settings copied into each new photo sticker; setBorderColor also forces addBorder on.
     */
    private boolean addBorder = true;
    private int borderColor = Color.parseColor("#ffffff");
    /**
     * Last selected sticker of each kind, which onStickerSelected uses to tell a new selection
     * from a repeat tap. clearSelectedStickers and onStickerRemoved clear them, but
     * onStickerFocusLost keeps them.
     */
    private PhotoSticker photoSticker;
    private ScrapListener listener;
    private FrameSticker frameSticker;
    private TextSticker textSticker;
    /**
     * True only while the last sticker passed to onStickerSelected was a photo.
     */
    private boolean photoSelected = false;
    /**
     * Created with the constructing thread's looper. The add, focus-loss and removal paths post
     * follow-up work through it, so that work runs after the current message.
     */
    private Handler handler = new Handler();
    private IgnoreRecycleImageView backgroundView;
    /**
     * The canvas item last reported by onStickerSelectedItem, and the target of flip, rotate,
     * reorder and replace. It is null after focus loss or after a photo or frame is removed.
     */
    private StickerItem currentSticker;
    private TransformPanel transformPanel;
    /**
     * Fresh matrices for each added photo sticker, rebuilt by initMatrices and handed to
     * addSticker.
     */
    private Matrix translateMatrix;
    private Matrix scaleMatrix;
    private Matrix rotateMatrix;
    //圆角
    private float radius;
    /**
     * The round value last passed to setScrapStickerRound, truncated to int.
     */
    private int progress;
    private Paint paint;
    //默认居中
    private float defaultY;

    public ScrapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflation happens in the constructor, so the child views exist before any other method
        // runs.
        initView();
    }

    /**
     * Works on the negated degree and returns the whole-degree turn that rotateCurrentSticker
     * applies before its 90-degree step. Traces: degree 30 gives f = -30 and k = -90 + 30 = -60;
     * degree -30 gives f = 30 and k = -30; degree 120 gives f = -120 and k = -180 + 120 = -60;
     * degree -120 gives f = 120 and k = 90 - 120 = -30. Results are truncated to int, and f equal
     * to 90 or at or above 180 yields 0.
     */
    private int snapAngle(float f) {
        int k = 180;
        f = -f;
        if (f < -90.0F && f > -180.0F) {
            k = (int) (-180.0F - f);
        } else if (f == -90.0F) {
            k = (int) (-90.0F - f);
        } else if (f < 0.0F && f > -90.0F) {
            k = (int) (-90.0F - f);
        } else if (f >= 0.0F || f <= -1.1190927E09F) {
            if (f >= 90.0F || f <= 0.0F) {
                if (f < 90.0F && f > 0.0F) {
                    k = (int) (0.0F - f);
                } else {
                    if (f < 180.0F && f > 90.0F) {
                        k = (int) (90.0F - f);
                    } else {
                        k = (int) (180.0F - f);
                        if (f >= 180.0F || f <= 90.0F) {
                            k = 0;
                        }
                    }
                }
            } else {
                k = (int) (0.0F - f);
            }
        } else {
            k = (int) (0.0F - f);
        }
        return k;
    }

    /**
     * Replaces the three matrix fields with identity matrices, so the post calls in the add
     * methods start from nothing an earlier sticker left behind.
     */
    private void initMatrices() {
        rotateMatrix = new Matrix();
        translateMatrix = new Matrix();
        scaleMatrix = new Matrix();
    }

    /**
     * Rebuilds the anti-aliased, dithered paint field; it runs at the start of each photo add.
     */
    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
    }

    /**
     * Fetches the canvas's image transform panel and hides it.
     */
    private void initTransformPanel() {
        transformPanel = stickerView.getImageTransformPanel();
        transformPanel.setPanelVisible(false);
    }

    /**
     * Inflates layout_scrap into this view as its children and looks up the background and sticker
     * canvas. It then sets up the canvas panel and registers this class as the sticker callback,
     * so canvas events reach the StickerCallback methods below.
     */
    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_scrap, this, true);
        backgroundView = findViewById(R.id.bg_scrap);
        stickerView = findViewById(R.id.sticker_view);

        stickerView.invalidate();
        stickerView.initPanel();

        stickerView.setStickerCallBack(this);
        stickerView.setUse(false);
        stickerView.setVisibility(VISIBLE);
    }

    /**
     * Deselects every photo, frame and text sticker on the canvas and forgets the remembered
     * sticker of each kind found there. A kind with no sticker on the canvas keeps its remembered
     * reference, and currentSticker is left as is.
     */
    public void clearSelectedStickers() {
        for (StickerItem stickerItem : stickerView.getStickers()) {
            if (stickerItem.getSticker() instanceof PhotoSticker) {
                ((PhotoSticker) stickerItem.getSticker()).setPhotoSelected(false);
                photoSticker = null;
            }
            if (stickerItem.getSticker() instanceof FrameSticker) {
                ((FrameSticker) stickerItem.getSticker()).setFrameSelected(false);
                frameSticker = null;
            }
            if (stickerItem.getSticker() instanceof TextSticker) {
                stickerItem.getSticker().setSelected(false);
                textSticker = null;
            }
        }
        stickerView.invalidate();
    }

    /**
     * Mirrors the current sticker when it is a photo or frame. Text stickers and a null current
     * sticker are left alone, but the canvas still redraws.
     */
    public void flipCurrentSticker() {
        if (currentSticker != null) {
            BaseItem sticker = currentSticker.getSticker();
            if (sticker instanceof PhotoSticker) {
                ((PhotoSticker) sticker).flip();
            } else if (sticker instanceof FrameSticker) {
                ((FrameSticker) sticker).flip();
            }
        }
        stickerView.invalidate();
    }

    /**
     * Undoes flipCurrentSticker, again only for photo and frame stickers.
     */
    public void unflipCurrentSticker() {
        if (currentSticker != null) {
            BaseItem sticker = currentSticker.getSticker();
            if (sticker instanceof PhotoSticker) {
                ((PhotoSticker) sticker).unflip();
            } else if (sticker instanceof FrameSticker) {
                ((FrameSticker) sticker).unflip();
            }
        }
        stickerView.invalidate();
    }

    /**
     * Turns the current sticker 90 degrees on its rotate matrix. When its rounded degree is off 0,
     * ±90 and ±180, the snapAngle correction is applied first; for a degree of 30 that is -60 and
     * then +90.
     */
    public void rotateCurrentSticker() {
        if (currentSticker != null) {
            // Whole degrees, so a turn left a hair off a right angle (float noise) counts as on it.
            float degree = Math.round(getStickerDegree());
            if (degree != 0 && degree != 90 && degree != 180 && degree != -90 && degree != -180 && degree != 0) {
                currentSticker.getRotateMatrix().postRotate(snapAngle(degree));
            }
            currentSticker.getRotateMatrix().postRotate(90.0F);
        }
        stickerView.invalidate();
    }

    /**
     * Applies the shadow flag to every photo sticker; frame and text stickers are untouched. The
     * renderer and each photo sticker are flagged for redraw so the next invalidate repaints them.
     */
    public void setShadowEnabled(boolean enabled) {
        stickerView.getStickersRenderer().setNeedsRedraw(true);
        for (StickerItem stickerItem : stickerView.getStickers()) {
            if (stickerItem.getSticker() instanceof PhotoSticker) {
                PhotoSticker photoSticker = (PhotoSticker) stickerItem.getSticker();
                photoSticker.needRedraw = true;
                photoSticker.setShadowEnabled(enabled);
            }
        }
        stickerView.invalidate();
    }

    /**
     * Re-lays out the remembered text sticker and resizes the canvas's current sticker to the
     * text's new width and height. It does nothing when no text sticker is remembered, and any
     * exception is printed and swallowed.
     */
    public void refreshTextSticker() {
        try {
            if (textSticker != null) {
                textSticker.refresh();
                stickerView.resizeCurSticker(textSticker.getWidth(), textSticker.getHeight());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards a text tap to the listener only when the current canvas item wraps a text sticker.
     */
    @Override
    public void onTextStickerTapped() {
        if (currentSticker != null && currentSticker.getSticker() instanceof TextSticker) {
            if (listener != null)
                listener.onStickerTapped();
        }
    }

    /**
     * Records the item as current before telling the listener, so listener code that calls back
     * into flip, rotate or reorder already sees the new item.
     */
    @Override
    public void onStickerSelectedItem(StickerItem sticker) {
        currentSticker = sticker;
        if (listener != null)
            listener.onStickerSelected(sticker.getSticker());
    }

    /**
     * Overrides View.bringToFront to move the current sticker one step up in the canvas's sticker
     * order rather than moving this view. With stickers at indexes 0 to 2, a current sticker at 0
     * is reinserted at 1, and one already at 2 stays put. Without a current sticker nothing
     * happens.
     */
    @Override
    public void bringToFront() {
        if (currentSticker != null) {
            int position = stickerView.indexOfSticker(currentSticker);
            if (position != stickerView.getStickersCount() - 1) {
                stickerView.removeSticker(currentSticker);
                stickerView.insertSticker(currentSticker, position + 1);
                stickerView.invalidate();
            }
        }
    }

    @Override
    public void onStickerEmpty() {
    }

    /**
     * Clears currentSticker, tells the listener, then deselects every photo, frame and text
     * sticker in three passes. The remembered per-kind stickers are kept, so a later tap on the
     * same sticker reaches onStickerReselected. The touch result is reset to false 200 ms later
     * through the handler.
     */
    @Override
    public void onStickerFocusLost() {
        currentSticker = null;
        if (listener != null)
            listener.onSelectionCleared();
        // 清空PhotoSticker
        for (StickerItem stickerItem : stickerView.getStickers()) {
            BaseItem sticker = stickerItem.getSticker();
            if (sticker instanceof PhotoSticker) {
                ((PhotoSticker) sticker).setPhotoSelected(false);
            }
        }
        // 清空FrameSticker
        for (StickerItem stickerItem : stickerView.getStickers()) {
            BaseItem sticker = stickerItem.getSticker();
            if (sticker instanceof FrameSticker) {
                ((FrameSticker) sticker).setFrameSelected(false);
            }
        }
        // 清空TextSticker
        for (StickerItem stickerItem : stickerView.getStickers()) {
            BaseItem sticker = stickerItem.getSticker();
            if (sticker instanceof TextSticker) {
                ((TextSticker) sticker).setSelected(false);
            }
        }

        handler.postDelayed(new Runnable() {
            public void run() {
                stickerView.setTouchResult(false);
            }
        }, 200L);
    }

    /**
     * Acts only while the canvas panel is visible. A photo or frame pending removal is removed and
     * the current item cleared. A text sticker is released, forgotten and removed, while
     * currentSticker stays set. In every case the remembered photo and frame are dropped and all
     * photos and frames are deselected. The listener is told at once, and the touch reset runs
     * later.
     */
    @Override
    public void onStickerRemoved() {
        if (stickerView.getPanelVisible()) {
            BaseItem sticker = stickerView.getCurRemoveSticker();
            if (sticker instanceof PhotoSticker) {
                photoSticker = ((PhotoSticker) sticker);
                stickerView.removeCurSticker();
                currentSticker = null;
            }
            if (sticker instanceof FrameSticker) {
                frameSticker = (FrameSticker) sticker;
                stickerView.removeCurSticker();
                currentSticker = null;
            }
            frameSticker = null;
            photoSticker = null;

            // 清空PhotoSticker
            for (StickerItem stickerItem : stickerView.getStickers()) {
                BaseItem item = stickerItem.getSticker();
                if (item instanceof PhotoSticker) {
                    ((PhotoSticker) item).setPhotoSelected(false);
                }
            }
            // 清空FrameSticker
            for (StickerItem stickerItem : stickerView.getStickers()) {
                BaseItem item = stickerItem.getSticker();
                if (item instanceof FrameSticker) {
                    ((FrameSticker) item).setFrameSelected(false);
                }
            }
            if (sticker instanceof TextSticker) {
                if (sticker != null)
                    ((TextSticker) sticker).release();
                // Only the removed text sticker is released; another remembered one is still on
                // the canvas. The reference is dropped either way.
                textSticker = null;
                stickerView.removeCurSticker();
            }

            // Posted so the touch reset and redraw run after this callback returns.
            handler.post(new Runnable() {
                public void run() {
                    stickerView.setTouchResult(false);
                    invalidate();
                }
            });
            if (listener != null)
                listener.onSelectionCleared();
        }
    }

    /**
     * Tells the listener whether a sticker is newly selected or tapped again, by comparing it with
     * the remembered sticker of its kind, then remembers it. When no sticker of any kind is
     * remembered, the sticker is stored first, so the very first selection is reported as
     * onStickerReselected. After that, tapping photo B while photo A is remembered reports
     * onStickerSelected(B).
     */
    @Override
    public void onStickerSelected(BaseItem sticker) {
        if (sticker instanceof PhotoSticker) {
            photoSelected = true;
            if (photoSticker == null && frameSticker == null && textSticker == null) {
                photoSticker = (PhotoSticker) sticker;
            }
            if (listener != null) {
                if (photoSticker != sticker)
                    listener.onStickerSelected(sticker);
                else
                    listener.onStickerReselected();
            }
            photoSticker = (PhotoSticker) sticker;
        } else if (sticker instanceof FrameSticker) {
            photoSelected = false;
            if (photoSticker == null && frameSticker == null && textSticker == null) {
                frameSticker = (FrameSticker) sticker;
            }
            if (listener != null) {
                if (frameSticker != sticker)
                    listener.onStickerSelected(sticker);
                else
                    listener.onStickerReselected();
            }
            frameSticker = (FrameSticker) sticker;
        }
        if (sticker instanceof TextSticker) {
            photoSelected = false;
            if (photoSticker == null && frameSticker == null && textSticker == null) {
                textSticker = (TextSticker) sticker;
            }
            if (listener != null) {
                if (textSticker != sticker)
                    listener.onStickerSelected(sticker);
                else
                    listener.onStickerReselected();
            }
            textSticker = (TextSticker) sticker;
        }
    }

    @Override
    public void onStickerDoubleTapped() {
    }

    /**
     * Reports a changed sticker through the same listener call as a selection.
     */
    @Override
    public void onStickerChanged(BaseItem sticker) {
        if (listener != null)
            listener.onStickerSelected(sticker);
    }

    /**
     * Adds a photo sticker built from a copy of the bitmap; a null or recycled bitmap adds
     * nothing. The caller's bitmap is recycled here, so it must not be used afterwards.
     * locationCenter 1 centres the sticker in the view when both coordinates are 0 and drops
     * rotation. 0 treats the coordinates as thousandths of the screen. Any other value places the
     * centre at (0, 0) with no rotation.
     */
    public void addBitmapSticker(Bitmap bitmap, float location_x, float location_y, int rotate, float zoom, int locationCenter, Path clipPath, boolean shadow, Uri uri) {
        if (bitmap != null && !bitmap.isRecycled()) {
            initPaint();
            initMatrices();
            initTransformPanel();
            // A zoom of 0 is treated as 2, which also keeps the zoomr division below from dividing
            // by zero.
            if (zoom == 0)//默认值显示
                zoom = 2;
            //创建对象
            PhotoSticker sticker = new PhotoSticker(getContext(), getWidth());
            sticker.needRedraw = true;
            if (clipPath != null) {
                sticker.setClipPath(clipPath);
                sticker.setClipShadow(shadow);
            }
            sticker.setPhotoSelected(false);
            sticker.setRadius(radius);
            // The border stroke is one hundredth of the bitmap's longer side: 800 by 600 gives
            // 8.0.
            sticker.setStrokeWidth((bitmap.getHeight() > bitmap.getWidth()
                    ? bitmap.getHeight() : bitmap.getWidth()) / 100.0F);
            sticker.setShadowSize(ScreenUtils.dpToPx(getContext(), 4));
            sticker.setBorderEnabled(addBorder);
            if (addBorder)
                sticker.setBorderColor(borderColor);

            if (uri != null) {
                sticker.setUri(uri);
            }

            // The pixels are copied with filtering into a new ARGB_8888 bitmap, and that copy is
            // what the sticker holds.
            Bitmap mBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(mBitmap);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            canvas.drawBitmap(bitmap, 0, 0, null);

            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }

            if (mBitmap != null && !mBitmap.isRecycled()) {
                sticker.setBitmap(mBitmap);
            }
            //缩放
            float zoomr = (float) getHeight() / zoom
                    / (sticker.getHeight() > sticker.getWidth()
                    ? sticker.getHeight() : sticker.getWidth());
            // Centred placement keeps explicit non-zero coordinates and fills in the view middle
            // only when both are 0; rotation is dropped either way.
            if (locationCenter == 1) {//如果为1 让其居中显示,默认就居中
                if (location_x == 0 && location_y == 0) {
                    location_x = getWidth() / 2;
                    location_y = getHeight() / 2;
                }
                rotate = 0;
            } else if (locationCenter == 0) {
                //如果为0 让其居于之前的坐标,按比例算坐标
                location_x = scaleValue(location_x, ScreenUtils.getScreenWidth(getContext()));
                // A screen taller than 550 dp reserves 90 dp, otherwise 50 dp, before scaling. A
                // stored x of 500 on a 1080-pixel-wide screen gives 540. On a 2000-pixel-high
                // screen at density 3, y scales against 2000 - 270 = 1730, so 500 gives 865.
                if (ScreenUtils.getScreenHeightDp(getContext()) > 550)
                    location_y = scaleValue(location_y, ScreenUtils.getScreenHeight(getContext()) - ScreenUtils.dpToPx(getContext(), 90));
                else
                    location_y = scaleValue(location_y, ScreenUtils.getScreenHeight(getContext()) - ScreenUtils.dpToPx(getContext(), 50));
            } else {
                // Any other locationCenter value ignores all three inputs.
                location_x = location_y = rotate = 0;
            }
            //将matrix里面的元素设置进去
            scaleMatrix.postScale(zoomr, zoomr);
            // The scale uses zoomr from above: a view height of 1200, zoom 2 and a longer side of
            // 600 give 1200 / 2 / 600 = 1, half the view height. The translation subtracts half
            // the sticker size so the location addresses the sticker's centre.
            translateMatrix.postTranslate(location_x - sticker.getWidth() / 2,
                    location_y - sticker.getHeight() / 2);
            rotateMatrix.postRotate(rotate);
            stickerView.getStickersRenderer().setNeedsRedraw(true);
            stickerView.addSticker(sticker, rotateMatrix,
                    translateMatrix, scaleMatrix);

            // Links the new sticker, by identity, to the canvas item that wraps it.
            for (StickerItem temp : stickerView.getStickers()) {
                if (temp.getSticker() == sticker)
                    sticker.setStickerItem(temp);
            }
            // 是否有阴影
            sticker.setShadowEnabled(getScrapStcikerShadow());
            // The shadow flag set just above comes from the first photo sticker in the canvas
            // list, which is this new sticker when no other photo is there. The panel then follows
            // the sticker's own visibility.
            setPanelVisible(sticker.isPanelVisible());
            stickerView.notifyStickersChanged();

            // Selection and touch state are set in a posted runnable, so they run after the
            // current message on the handler's thread, with a redraw before and after.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    stickerView.invalidate();
                    stickerView.findFocus();
                    stickerView.setSelected(true);
                    setScrapTouchResult(true);
                    stickerView.invalidate();
                }
            });
        }
    }

    /**
     * @param mBitmap  添加源图
     * @param rotate   旋转属性
     * @param translate 平移的属性
     * @param scale    缩放
     * @param transform 用于计算位置
     * @param clipPath 截图路径
     * @param width    原贴图的宽度
     * @param height   原贴图的高度
     * @param shadow   阴影
     * @param uri      图片 Uri
     */
    public void addBitmapStickerWithMatrices(Bitmap mBitmap, Matrix rotate, Matrix translate, Matrix scale, Matrix transform, Path clipPath, int width, int height, boolean shadow, Uri uri) {
        // A null or recycled bitmap adds nothing. Otherwise the caller's bitmap is copied and
        // recycled as in addBitmapSticker, and the new sticker takes the place, size and angle
        // described by the old sticker's matrices.
        if (mBitmap != null && !mBitmap.isRecycled()) {
            initPaint();
            initMatrices();
            initTransformPanel();

            PhotoSticker sticker = new PhotoSticker(getContext(), getWidth());
            sticker.needRedraw = true;
            if (clipPath != null) {
                sticker.setClipPath(clipPath);
                sticker.setClipShadow(shadow);
            }
            sticker.setPhotoSelected(false);
            sticker.setRadius(radius);
            sticker.setStrokeWidth((
                    mBitmap.getHeight() > mBitmap.getWidth()
                            ? mBitmap.getHeight() : mBitmap.getWidth()) / 100.0F);

            sticker.setShadowSize(ScreenUtils.dpToPx(getContext(), 4));
            sticker.setBorderEnabled(addBorder);
            if (addBorder)
                sticker.setBorderColor(borderColor);
            if (uri != null) {
                sticker.setUri(uri);
            }
            Bitmap bgBitmap = Bitmap.createBitmap(mBitmap.getWidth(), mBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bgBitmap);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            canvas.drawBitmap(mBitmap, 0, 0, null);
            if (!mBitmap.isRecycled()) {
                mBitmap.recycle();
            }

            if (bgBitmap != null && !bgBitmap.isRecycled()) {
                sticker.setBitmap(bgBitmap);
            }

            //缩放
            float[] values = new float[9];
            // Only MSCALE_X of the old scale is read, and it is used for both axes. It is rescaled
            // by old size over new size along the new sticker's longer side. An old 400 by 300
            // sticker at 1.5 replaced by an 800 by 600 picture gives 400 * 1.5 / 800 = 0.75.
            scale.getValues(values);
            float zoomr = values[Matrix.MSCALE_X];
            if (sticker.getHeight() > sticker.getWidth())
                zoomr = (height * zoomr) / sticker.getHeight();
            else
                zoomr = (width * zoomr) / sticker.getWidth();
            scaleMatrix.setScale(zoomr, zoomr);

            float px = sticker.getWidth() / 2.0F;
            float py = sticker.getHeight() / 2.0F;
            // With zoomr 0.75 and an 800 by 600 sticker, px and py are 400 and 300, so this adds
            // (-100, -75).
            scaleMatrix.postTranslate(zoomr * px - px, zoomr * py - py);

            // The new translation puts the new centre where transform maps the old centre on screen.
            float[] apoint = {width / 2.0F, height / 2.0F};
            transform.mapPoints(apoint);
            // With the numbers above, this subtracts (300, 225) from the mapped old centre.
            translateMatrix.setTranslate(apoint[0] - zoomr * px, apoint[1] - zoomr * py);
            values = new float[9];
            // In a pure rotation matrix MSCALE_X holds the cosine and MSKEW_Y the sine. setSinCos
            // therefore rebuilds the same angle about the origin, without any translation or scale
            // the old rotate matrix held; 90 degrees gives sin 1 and cos 0.
            rotate.getValues(values);
            //将matrix里面的元素设置进去
            rotateMatrix.setSinCos(values[Matrix.MSKEW_Y], values[Matrix.MSCALE_X], 0, 0);
            stickerView.getStickersRenderer().setNeedsRedraw(true);
            stickerView.addSticker(sticker, rotateMatrix, translateMatrix, scaleMatrix);

            // Links the new sticker to its wrapping canvas item, as in addBitmapSticker.
            for (StickerItem temp : stickerView.getStickers()) {
                if (temp.getSticker() == sticker)
                    sticker.setStickerItem(temp);
            }
            // 是否有阴影
            sticker.setShadowEnabled(getScrapStcikerShadow());
            setPanelVisible(sticker.isPanelVisible());
            stickerView.notifyStickersChanged();

            handler.post(new Runnable() {
                @Override
                public void run() {
                    stickerView.invalidate();
                    stickerView.findFocus();
                    stickerView.setSelected(true);
                    setScrapTouchResult(true);
                    stickerView.invalidate();
                }
            });
        }
    }

    /**
     * Before layout, the target size falls back to the screen width and the screen height less
     * 42dp or 50dp. Once this view has a height, its own size wins. Exceptions are printed and
     * dropped. As in addBitmapSticker, the caller's bitmap is copied and then recycled.
     */
    public void addFrameSticker(Bitmap bitmap, float location_x, float location_y) {
        int out_height;
        int out_width = ScreenUtils.getScreenWidth(getContext());
        if (isSmallScreen())
            out_height = ScreenUtils.getScreenHeight(getContext()) - ScreenUtils.dpToPx(getContext(), 42);
        else
            out_height = ScreenUtils.getScreenHeight(getContext()) - ScreenUtils.dpToPx(getContext(), 50);
        if (getHeight() > 0) {
            out_width = getWidth();
            out_height = getHeight();
        }
        // A null bitmap fails inside this try and is only printed, so nothing is added.
        try {
            FrameSticker sticker = new FrameSticker(out_width);
            sticker.setFrameSelected(false);

            Bitmap mBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(mBitmap);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            canvas.drawBitmap(bitmap, 0, 0, null);

            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
            sticker.setBitmap(mBitmap);

            //缩放与平移
            float s;
            // The frame's height becomes out_height / 3.5 on small screens and out_height / 6
            // otherwise. An out_height of 1800 and a 300-pixel sticker give s = 1800 / 6 / 300 =
            // 1.
            if (isSmallScreen())
                s = out_height / 3.5f / sticker.getHeight();
            else
                s = out_height / 6f / sticker.getHeight();
            // Rotation stays identity, and each frame gets its own new matrices.
            Matrix rotate = new Matrix();
            Matrix translate = new Matrix();
            Matrix scale = new Matrix();
            // 根据图片的尺寸进行缩放
            scale.postScale(s, s);
            //将图片移到编辑区域正中
            if (location_x == 0 && location_y == 0) {
                // Both coordinates 0 mean the view middle, which is (0, 0) before layout.
                location_x = getWidth() / 2;
                location_y = getHeight() / 2;
            }
            translate.postTranslate(location_x - bitmap.getWidth() / 2,
                    location_y - bitmap.getHeight() / 2);

            stickerView.addSticker(sticker, rotate, translate, scale);
            //  显示贴图
            if (stickerView.getVisibility() != VISIBLE) {
                stickerView.setVisibility(VISIBLE);
            }
            stickerView.notifyStickersChanged();
            setPanelVisible(sticker.isPanelVisible());

            // Unlike the photo paths, the touch result is set directly on the canvas, with only
            // one redraw before it.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    stickerView.invalidate();
                    stickerView.findFocus();
                    stickerView.setSelected(true);
                    stickerView.setTouchResult(true);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves the current sticker one step down in the canvas order: index 2 goes to 1, and index 0
     * stays. Without a current sticker nothing happens.
     */
    public void sendBackward() {
        if (currentSticker != null) {
            int position = stickerView.indexOfSticker(currentSticker);
            if (position != 0) {
                stickerView.removeSticker(currentSticker);
                stickerView.insertSticker(currentSticker, position - 1);
                stickerView.invalidate();
            }
        }
    }


    /**
     * Flattens background and stickers into a new bitmap, stepping down on OutOfMemoryError. The
     * order is full size ARGB_8888, then half and quarter size ARGB_4444, then 50 by 50, then
     * null. For 1080 by 1920 the reduced steps are 540 by 960 and 270 by 480. The background
     * drawable must be a BitmapDrawable.
     */
    public Bitmap createResultBitmap(int out_width, int out_height) {
        Bitmap map = null;

        try {
            //根据scrapView的大小，创建一个相同大小的bitmap
            map = Bitmap.createBitmap(out_width, out_height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            try {
                out_width /= 2;
                out_height /= 2;
                map = Bitmap.createBitmap(out_width, out_height, Bitmap.Config.ARGB_4444);
            } catch (OutOfMemoryError e2) {
                e2.printStackTrace();
                try {
                    out_width /= 2;
                    out_height /= 2;
                    map = Bitmap.createBitmap(out_width, out_height, Bitmap.Config.ARGB_4444);
                } catch (OutOfMemoryError e3) {
                    e3.printStackTrace();
                    try {
                        map = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_4444);
                    } catch (OutOfMemoryError e4) {
                        e4.printStackTrace();
                        map = null;
                    }
                    out_width = 50;
                    out_height = 50;
                }
            }
        }


        if (map != null && !map.isRecycled()) {
            //scrapView 上canvas
            Canvas canvas = new Canvas(map);

            canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                    Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            // A fully transparent fill.
            canvas.drawColor(Color.TRANSPARENT);
            // The background is drawn with the image view's own matrix in view pixels, whatever
            // the output size. The sticker layer, by contrast, is stretched over the whole output.
            canvas.drawBitmap(((BitmapDrawable) backgroundView.getDrawable()).getBitmap(),
                    backgroundView.getImageMatrix(), null);

            // The canvas's result bitmap is drawn only when stickers exist. It is recycled in a
            // posted runnable after this method returns, when its pixels already live in the
            // returned bitmap.
            if (getStickerCount() != 0) {
                Bitmap resultBitmap = stickerView.getResultBitmap();
                canvas.drawBitmap(resultBitmap, new Rect(0, 0, resultBitmap.getWidth(), resultBitmap.getHeight()),
                        new Rect(0, 0, out_width, out_height), null);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!resultBitmap.isRecycled()) {
                            resultBitmap.recycle();
                        }
                    }

                });
            }
        }

        return map;
    }

    /**
     * Returns 0 before stickerView is set.
     */
    public int getStickerCount() {
        if (stickerView != null) {
            return stickerView.getStickersCount();
        } else {
            return 0;
        }
    }

    /**
     * Switches the border on or off for every existing photo sticker and for later ones; the
     * colour is left as is.
     */
    public void setAddBorder(boolean border) {
        this.addBorder = border;
        stickerView.getStickersRenderer().setNeedsRedraw(true);
        for (StickerItem stickerItem : stickerView.getStickers()) {
            if (stickerItem.getSticker() instanceof PhotoSticker) {
                stickerItem.getSticker().needRedraw = true;
                ((PhotoSticker) stickerItem.getSticker()).setBorderEnabled(border);
            }
        }
        stickerView.invalidate();
    }

    public void setBgBitmap(Bitmap bgBitmap) {
        backgroundView.setImageBitmap(bgBitmap);
    }

    /**
     * Decodes the resource with a sample size of 3 rather than at full size. The bounds-only flag
     * is set and cleared before the call, so one pixel decode happens.
     */
    public void setBgResource(int resId) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        opts.inSampleSize = 3;
        opts.inJustDecodeBounds = false;
        setBgBitmap(BitmapFactory.decodeResource(getResources(), resId, opts));
    }

    /**
     * Sets the colour and also switches borders on, for every existing photo sticker and each one
     * added later.
     */
    public void setBorderColor(int color) {
        addBorder = true;
        borderColor = color;
        stickerView.getStickersRenderer().setNeedsRedraw(true);
        for (StickerItem stickerItem : stickerView.getStickers()) {
            if (stickerItem.getSticker() instanceof PhotoSticker) {
                stickerItem.getSticker().needRedraw = true;
                ((PhotoSticker) stickerItem.getSticker()).setBorderEnabled(true);
                ((PhotoSticker) stickerItem.getSticker()).setBorderColor(color);
            }
        }
        stickerView.invalidate();
    }

    /**
     * Moves every sticker vertically by the change in half-height, then clamps it inside the new
     * height using the translate matrix's origin and the sticker's unscaled height. Old defaultY
     * 600 and height 800 give a shift of -200, so a sticker at y 50 ends at -150 and is pushed
     * back to 0. Without an earlier getDefaultY the shift is measured from 0.
     */
    public void setDefaultLocationToSmall(int height) {
        float oldDefaultY = defaultY;
        defaultY = height / 2.0F;
        Log.d("tag", "toSmall:" + defaultY);
        for (StickerItem stickerItem : stickerView.getStickers()) {
            float[] calPoint = new float[]{0, 0};
            stickerItem.getTranslateMatrix().postTranslate(0, defaultY - oldDefaultY);
            stickerItem.getTranslateMatrix().mapPoints(calPoint);
            if (calPoint[1] < 0) {
                stickerItem.getTranslateMatrix().postTranslate(0, Math.abs(calPoint[1]));
            } else if (defaultY * 2 - calPoint[1] < stickerItem.getSticker().getHeight()) {
                stickerItem.getTranslateMatrix().postTranslate(0, -(stickerItem.getSticker().getHeight() - (defaultY * 2 - calPoint[1])));
            }
        }
    }

    /**
     * Registers the one ScrapListener, replacing any earlier one; null silences all callbacks.
     */
    public void setOnDoubleClickListener(ScrapListener scrapListener) {
        listener = scrapListener;
    }

    public void setPanelVisible(boolean visible) {
        if (stickerView != null) {
            stickerView.setPanelVisible(visible);
            stickerView.invalidate();
        }
    }

    /**
     * Sets every photo sticker's corner radius to round / 200 of its shorter side: 600 by 400 at
     * round 50 gives 400 * 50 / 200 = 100. The radius field keeps the last sticker's value, which
     * later photo adds reuse.
     */
    public void setScrapStickerRound(float round) {
        progress = (int) round;
        stickerView.getStickersRenderer().setNeedsRedraw(true);
        for (StickerItem stickerItem : stickerView.getStickers()) {
            if (stickerItem != null) {
                if (stickerItem.getSticker() instanceof PhotoSticker) {
                    PhotoSticker photoSticker = (PhotoSticker) stickerItem.getSticker();
                    photoSticker.needRedraw = true;
                    float height;
                    if (photoSticker.getWidth() < photoSticker.getHeight())
                        height = photoSticker.getWidth();
                    else
                        height = photoSticker.getHeight();
                    radius = height * round / 200;
                    photoSticker.setRadius(radius);
                }
            }
        }
        stickerView.invalidate();
    }

    public void setScrapTouchResult(boolean b) {
        if (stickerView != null) {
            stickerView.setTouchResult(b);
            stickerView.invalidate();
        }
    }

    /**
     * Small means a screen width of 480 pixels or less.
     */
    public boolean isSmallScreen() {
        return ScreenUtils.getScreenWidth(getContext()) <= 480;
    }

    public boolean isPhotoSelected() {
        return photoSelected;
    }

    /**
     * Converts a value in thousandths of max to pixels: 250 with a max of 1080 gives 270.
     */
    public float scaleValue(float value, float max) {
        return value * ((max) / 1000);
    }

    /**
     * Sets defaultY to half the canvas height and returns nothing; setDefaultLocationToSmall uses
     * this as its old value.
     */
    public void getDefaultY() {
        defaultY = stickerView.getHeight() / 2.0F;
        Log.d("tag", "default");
    }

    public boolean getPanelVisible() {
        return stickerView.getPanelVisible();
    }

    public int getProgress() {
        return progress;
    }

    public float getRadius() {
        return radius;
    }

    /**
     * Reads the shadow flag of the first photo sticker in list order; it is true when the list is
     * null or holds no photo.
     */
    public boolean getScrapStcikerShadow() {
        List<StickerItem> list = stickerView.getStickers();
        if (list != null) {
            for (StickerItem item : list) {
                if (item.getSticker() instanceof PhotoSticker) {
                    return ((PhotoSticker) item.getSticker()).isShadowEnabled();
                }
            }
        }
        return true;
    }

    /**
     * Returns the current sticker's degree, or 0 when none is current.
     */
    public float getStickerDegree() {
        if (currentSticker != null) {
            PhotoSticker sticker = (PhotoSticker) currentSticker.getSticker();
            return sticker.getDegree();
        }
        return 0.0F;
    }

    public StickerCanvasView getSurfaceView() {
        return stickerView;
    }

    /**
     * Null when no sticker is current.
     */
    public Uri getCurrentStickerUri() {
        Uri uri = null;
        if (currentSticker != null) {
            PhotoSticker sticker = (PhotoSticker) currentSticker.getSticker();
            uri = sticker.getUri();
        }
        return uri;
    }

    /**
     * Null unless the current item wraps a text sticker.
     */
    public TextSticker getTextSticker() {
        if (currentSticker != null) {
            BaseItem sticker = currentSticker.getSticker();
            if (sticker instanceof TextSticker)
                return (TextSticker) sticker;
        }
        return null;
    }

    /**
     * Callbacks to the screen hosting this view: taps on the current text sticker, selection of a
     * new or changed sticker, loss of selection, and a repeat tap on the remembered sticker.
     */
    public interface ScrapListener {
        void onStickerTapped();

        void onStickerSelected(BaseItem scrapSticker);

        void onSelectionCleared();

        void onStickerReselected();
    }

    /**
     * Swaps the current sticker's picture for bmp while keeping its on-screen place, size and
     * angle. The old matrices and size are read, the item is removed, and
     * addBitmapStickerWithMatrices maps the old centre through matrixTemp. Without a current
     * sticker nothing happens.
     */
    public void replaceCurrentSticker(Bitmap bmp, Path clipPath, boolean shadow, Uri uri) {
        if (currentSticker != null) {
            Matrix rotate = currentSticker.getRotateMatrix();
            Matrix translate = currentSticker.getTranslateMatrix();
            Matrix scale = currentSticker.getScaleMatrix();
            int width = currentSticker.getSticker().getWidth();
            int height = currentSticker.getSticker().getHeight();

            stickerView.removeSticker(currentSticker);

            // A point is moved so the item's centre is the origin, passes through the local and
            // then the scale matrix, and is moved back by the centre. It then goes through the
            // item's translate and global matrices.
            Matrix matrixTemp = new Matrix();
            matrixTemp.setTranslate(currentSticker.width / 2.0F, currentSticker.height / 2.0F);
            matrixTemp.preConcat(currentSticker.getScaleMatrix());                 //当前图片的缩放
            matrixTemp.preConcat(currentSticker.getLocalMatrix());
            matrixTemp.preTranslate(-currentSticker.width / 2.0F, -currentSticker.height / 2.0F);
            matrixTemp.postConcat(currentSticker.getTranslateMatrix());            //当前图片的移动
            matrixTemp.postConcat(currentSticker.getGlobalMatrix());

            addBitmapStickerWithMatrices(bmp, rotate, translate, scale, matrixTemp, clipPath, width, height, shadow, uri);
        }
    }
}

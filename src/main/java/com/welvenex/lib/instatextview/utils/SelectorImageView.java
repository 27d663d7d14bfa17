/*
 * Shows one of two asset bitmaps according to the selected and pressed state. The paths are set
 * first and loadImage then reads them. drawableStateChanged re-runs the choice on every press or
 * selection change.
 */
package com.welvenex.lib.instatextview.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import imaging.BitmapUtils;

/**
 * An image button whose two pictures are assets: the pressed picture shows while it is selected,
 * or while it is pressed unless setTouchFlag(false).
 */
public class SelectorImageView extends ImageView {

    private String imgPath;
    private String imgPressedPath;
    private Bitmap image;
    private Bitmap pressedImage;
    private boolean touchFlag = true;

    public SelectorImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public void setImgPressedPath(String imgPressedPath) {
        this.imgPressedPath = imgPressedPath;
    }

    public void setTouchFlag(boolean touchFlag) {
        this.touchFlag = touchFlag;
    }

    public void loadImage() {
        recycleImage();
        if (imgPath != null) {
            image = BitmapUtils.loadAssetBitmap(getContext(), imgPath);
        }
        if (imgPressedPath != null) {
            // Equal paths share one bitmap rather than loading it twice.
            pressedImage = imgPressedPath.equals(imgPath) ? image : BitmapUtils.loadAssetBitmap(getContext(), imgPressedPath);
        }
        showState();
    }

    public void recycleImage() {
        // The drawable is cleared before recycling so the view never draws a recycled bitmap. The
        // isRecycled check skips the second recycle when both fields share one bitmap.
        setImageBitmap(null);
        if (image != null && !image.isRecycled()) {
            image.recycle();
        }
        if (pressedImage != null && !pressedImage.isRecycled()) {
            pressedImage.recycle();
        }
        image = null;
        pressedImage = null;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        showState();
    }

    private void showState() {
        boolean pressed = isSelected() || (touchFlag && isPressed());
        // Without a pressed picture, the normal one shows in every state.
        Bitmap shown = pressed && pressedImage != null ? pressedImage : image;
        Bitmap current = getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) getDrawable()).getBitmap() : null;
        // The bitmap is set only when it differs from the one shown, which avoids creating a new
        // drawable on each state change.
        if (shown != current) {
            setImageBitmap(shown);
        }
    }
}

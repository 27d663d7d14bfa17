/*
 * An ImageView placed inside a RelativeLayout by its location rect, with a bitmap loaded on demand
 * from assets. setLocationRect copies the rect and turns it into layout params. The move and link
 * methods do nothing here, so only the rect positions this item.
 */
package app.canvas;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import imaging.BitmapUtils;

public class ShapeImageView extends ImageView implements LayoutItem {

    /**
     * Null until setLocationRect runs, so the no-argument getter returns null before then.
     */
    protected RectF locationRect;

    private Bitmap bitmap;

    private String imagePath;

    private String name = null;

    public ShapeImageView(Context context) {
        super(context);
    }

    @Override
    public void addBottomItem(LayoutItem item) {
    }

    @Override
    public void adjustTop(float dy) {
    }

    @Override
    public void adjustRight(float dx) {
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void addTopItem(LayoutItem item) {
    }

    @Override
    public void adjustLeft(float dx) {
    }

    @Override
    public void linkBottomItem(LayoutItem item) {
    }

    @Override
    public void linkTopItem(LayoutItem item) {
    }

    @Override
    public void adjustBottom(float dy) {
    }

    @Override
    public void getLocationRect(RectF rect) {
        if (rect != null) {
            rect.set(locationRect);
        }
    }

    public RectF getLocationRect() {
        return locationRect;
    }

    @Override
    public void setLocationRect(RectF r) {
        locationRect = new RectF(r);
        updateLayoutParams();
    }

    private void updateLayoutParams() {
        // Width and height are truncated to whole pixels, while left and top are rounded by adding
        // 0.5 first; a left of 10.6 gives a margin of 11, and a width of 20.9 gives 20.
        RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams((int) locationRect.width(), (int) locationRect.height());
        mLayoutParams.leftMargin = (int) (locationRect.left + 0.5f);
        mLayoutParams.topMargin = (int) (locationRect.top + 0.5f);
        Log.i("MyData", " rect " + locationRect.toString());
        setLayoutParams(mLayoutParams);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void recycleBitmap() {
        // The view drops its reference before the bitmap is recycled, so it never holds a recycled
        // bitmap.
        setImageBitmap(null);
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    public void loadBitmap() {
        // Loads only when no bitmap is held or the held one was recycled, so repeated calls reuse
        // it; imagePath must be set first.
        if ((bitmap == null) || (bitmap.isRecycled())) {
            bitmap = BitmapUtils.loadAssetBitmap(getResources(), imagePath);
            setImageBitmap(bitmap);
        }
    }

    public String getImagePathFile() {
        return imagePath;
    }

    public void setImagePathFile(String path) {
        imagePath = path;
    }
}

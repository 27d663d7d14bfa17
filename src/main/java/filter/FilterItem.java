/*
 * A filter entry: a GpuFilterType, a label with its display settings, and a preview. The preview
 * is made by running the filter on a thumbnail that the caller supplies. getAsyncIconBitmap
 * computes the preview once through FilterApplier and caches it. setThumbnail and recycle drop the
 * cache. A preview that is identical to the thumbnail, as NOFILTER returns, is never recycled
 * here.
 */
package filter;

import android.graphics.Bitmap;

import gpu.FilterApplier;
import gpu.GpuFilterType;
import imaging.BitmapCallback;
import model.AssetItem;

/**
 * A filter entry: its type, a label, and a preview made by filtering the shared thumbnail.
 */
public class FilterItem extends AssetItem {

    private GpuFilterType filterType = GpuFilterType.NOFILTER;
    private Bitmap thumbnail;
    private Bitmap iconBitmap;
    private boolean showText;
    private int textColor;
    private String text;

    public FilterItem() {
        setIconType(AssetType.FILTERED);
    }

    public void setFilterType(GpuFilterType filterType) {
        this.filterType = filterType;
    }

    public GpuFilterType getFilterType() {
        return filterType;
    }

    /** The source of the preview; a new one drops the old preview. */
    public void setThumbnail(Bitmap thumbnail) {
        // A different source makes the cached preview stale, so it is freed; setting the same
        // bitmap again keeps it.
        if (this.thumbnail != thumbnail) {
            recycle();
        }
        this.thumbnail = thumbnail;
    }

    /** The filtered preview, computed off the main thread once and kept; null without a thumbnail. */
    public void getAsyncIconBitmap(final BitmapCallback callback) {
        // A cached, live preview is returned at once, on the caller's thread.
        if (iconBitmap != null && !iconBitmap.isRecycled()) {
            callback.onBitmapLoaded(iconBitmap);
            return;
        }
        // With no usable thumbnail the callback gets null, and nothing is cached.
        if (thumbnail == null || thumbnail.isRecycled()) {
            callback.onBitmapLoaded(null);
            return;
        }
        // Captured so the result can be checked against the thumbnail that was current when it
        // started.
        final Bitmap source = thumbnail;
        FilterApplier.apply(context, source, filterType, new BitmapCallback() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                // A result for a thumbnail that has since been replaced is still passed on but not
                // cached. A null result from a failed filter leaves the cache empty, so the next
                // call tries again.
                if (source == thumbnail) {
                    iconBitmap = bitmap;
                }
                callback.onBitmapLoaded(bitmap);
            }
        });
    }

    public void setShowText(boolean showText) {
        this.showText = showText;
    }

    public boolean isShowText() {
        return showText;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    /** Frees the preview (the thumbnail itself belongs to whoever set it). */
    public void recycle() {
        // NOFILTER hands back the thumbnail itself, so it is never recycled here; only a
        // separately filtered preview is.
        if (iconBitmap != null && iconBitmap != thumbnail && !iconBitmap.isRecycled()) {
            iconBitmap.recycle();
        }
        iconBitmap = null;
    }
}

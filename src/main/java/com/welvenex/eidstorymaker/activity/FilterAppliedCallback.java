/*
 * Finishes one step of the whole-collage filter chain. It swaps the filtered bitmap into the
 * step's layout, keeping that layout's current display matrix, and records the filter type on the
 * layout. It then posts NextImageRunnable 4 ms later so the chain moves on to the next layout.
 */
package com.welvenex.eidstorymaker.activity;

import android.graphics.Bitmap;

import app.canvas.LayoutImageView;

import imaging.BitmapCallback;

class FilterAppliedCallback implements BitmapCallback {
    final FilterStepCallback step;

    FilterAppliedCallback(final FilterStepCallback step) {
        this.step = step;
    }

    @Override
    public void onBitmapLoaded(final Bitmap filteredBitmap) {
        final Bitmap currentBitmap = this.step.layout.getmBitmap();
        // The view is cleared before the old bitmap is recycled, so it never draws a recycled
        // bitmap.
        this.step.layout.setImageBitmap(null);
        if (currentBitmap != null && !currentBitmap.isRecycled()) {
            currentBitmap.recycle();
        }
        final LayoutImageView layout = this.step.layout;
        layout.setImageBitmap(filteredBitmap, layout.getDisplayMatrix(), 0.1f, 4.0f);
        this.step.layout.setGpuFilterType(this.step.filter.getFilterType());
        this.step.activity.uiHandler.postDelayed(new NextImageRunnable(this), 4L);
    }
}

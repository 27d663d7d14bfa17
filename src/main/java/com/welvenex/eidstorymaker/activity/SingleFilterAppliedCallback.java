/*
 * Ends a single-picture filter run. It detaches and recycles the layout's current bitmap, shows
 * the filtered bitmap with the layout's existing display matrix, and records the filter type for
 * the bar to preselect. It then dismisses the progress dialog that SelectedImageFilterListener
 * opened.
 */
package com.welvenex.eidstorymaker.activity;

import android.graphics.Bitmap;

import app.canvas.LayoutImageView;

import imaging.BitmapCallback;

class SingleFilterAppliedCallback implements BitmapCallback {
    final SingleFilterCallback callback;

    SingleFilterAppliedCallback(final SingleFilterCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onBitmapLoaded(final Bitmap bitmap) {
        final Bitmap originalBitmap = callback.layout.getmBitmap();
        callback.layout.setImageBitmap(null);
        if (originalBitmap != null && !originalBitmap.isRecycled()) {
            originalBitmap.recycle();
        }
        final LayoutImageView layout = callback.layout;
        layout.setImageBitmap(bitmap, layout.getDisplayMatrix(), 0.1f, 4.0f);
        callback.layout.setGpuFilterType(callback.filter.getFilterType());
        callback.activity.dismissProgressDialog();
    }
}

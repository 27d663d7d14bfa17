/*
 * Holds the state of one step in the whole-collage filter chain that
 * MagzineActivity.applyFilterToImage starts. When the layout's original image has loaded, it runs
 * the GPU filter on it. FilterAppliedCallback gets the result and reads these fields back to
 * continue with index + 1.
 */
package com.welvenex.eidstorymaker.activity;

import android.graphics.Bitmap;

import filter.FilterItem;

import app.canvas.LayoutImageView;

import imaging.BitmapCallback;

import java.util.List;

import gpu.FilterApplier;

class FilterStepCallback implements BitmapCallback {
    final MagzineActivity activity;
    final int index;
    final FilterItem filter;
    final LayoutImageView layout;
    final List layouts;

    FilterStepCallback(final MagzineActivity activity, final FilterItem filter, final LayoutImageView layout, final List layouts, final int index) {
        this.activity = activity;
        this.filter = filter;
        this.layout = layout;
        this.layouts = layouts;
        this.index = index;
    }

    @Override
    public void onBitmapLoaded(final Bitmap bitmap) {
        FilterApplier.apply(this.activity, bitmap, this.filter.getFilterType(), new FilterAppliedCallback(this));
    }
}

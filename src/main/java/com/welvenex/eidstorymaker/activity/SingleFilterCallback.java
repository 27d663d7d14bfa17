/*
 * First step of filtering only the selected picture. Once ImageLoader delivers that layout's
 * original bitmap, the chosen GPU filter runs on it. The result goes to
 * SingleFilterAppliedCallback, which reads this object's activity, filter and layout.
 */
package com.welvenex.eidstorymaker.activity;

import android.graphics.Bitmap;

import filter.FilterItem;

import app.canvas.LayoutImageView;

import imaging.BitmapCallback;

import gpu.FilterApplier;

class SingleFilterCallback implements BitmapCallback {
    final MagzineActivity activity;
    final FilterItem filter;
    final LayoutImageView layout;

    SingleFilterCallback(final MagzineActivity activity, final FilterItem filter, final LayoutImageView layout) {
        this.activity = activity;
        this.filter = filter;
        this.layout = layout;
    }

    @Override
    public void onBitmapLoaded(final Bitmap bitmap) {
        FilterApplier.apply(this.activity, bitmap, this.filter.getFilterType(), new SingleFilterAppliedCallback(this));
    }
}

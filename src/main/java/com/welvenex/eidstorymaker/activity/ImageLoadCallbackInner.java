/*
 * Load-then-filter step for the single selected image. The loaded bitmap goes to FilterApplier
 * with the listener's filter type, and FilterApplyCallbackInner then displays the result and,
 * through listener.activity, closes the progress dialog the listener opened.
 */
package com.welvenex.eidstorymaker.activity;

import android.graphics.Bitmap;

import filter.FilterItem;

import app.canvas.LayoutImageView;

import imaging.BitmapCallback;

import gpu.FilterApplier;

class ImageLoadCallbackInner
    implements BitmapCallback {
  final TemplateCollageActivity
      .SelectedImageFilterListener listener;
  final FilterItem filterItem;
  final LayoutImageView imageView;

  ImageLoadCallbackInner(
      TemplateCollageActivity.SelectedImageFilterListener listener,
      FilterItem filterItem,
      LayoutImageView imageView) {
    this.listener = listener;
    this.filterItem = filterItem;
    this.imageView = imageView;
  }

  @Override
  public void onBitmapLoaded(Bitmap bitmap) {
    FilterApplier.apply(
        listener.activity,
        bitmap,
        filterItem.getFilterType(),
        new FilterApplyCallbackInner(this));
  }
}

/*
 * Middle stage of the whole-collage filter chain that loadPuzzleImage starts for one layout view.
 * Once the view's original image is loaded, the bitmap and chosen filter type go to FilterApplier,
 * with a FilterApplyCallback that reads this object's view, filter, activity, layout list and
 * index.
 */
package com.welvenex.eidstorymaker.activity;

import android.graphics.Bitmap;

import filter.FilterItem;

import app.canvas.LayoutImageView;

import imaging.BitmapCallback;

import java.util.List;

import gpu.FilterApplier;

class ImageLoadCallback implements BitmapCallback {
  final List layouts;
  final LayoutImageView imageView;
  final int index;
  final TemplateCollageActivity activity;
  final FilterItem filterItem;

  ImageLoadCallback(
      TemplateCollageActivity activity,
      FilterItem filterItem,
      LayoutImageView imageView,
      List layouts,
      int index) {
    this.activity = activity;
    this.filterItem = filterItem;
    this.imageView = imageView;
    this.layouts = layouts;
    this.index = index;
  }

  @Override
  public void onBitmapLoaded(Bitmap bitmap) {
    FilterApplier.apply(
        activity,
        bitmap,
        filterItem.getFilterType(),
        new FilterApplyCallback(this));
  }
}

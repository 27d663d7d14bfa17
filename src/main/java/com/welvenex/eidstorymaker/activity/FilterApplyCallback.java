/*
 * Last stage of the whole-collage filter chain. It detaches and recycles a layout view's old
 * bitmap, shows the filtered one, records the filter type on the view, then posts a
 * NextImageRunnable built from itself to the activity's main handler, 4 ms later.
 */
package com.welvenex.eidstorymaker.activity;

import android.graphics.Bitmap;

import imaging.BitmapCallback;

class FilterApplyCallback
    implements BitmapCallback {
  final ImageLoadCallback owner;

  FilterApplyCallback(ImageLoadCallback callback) {
    owner = callback;
  }

  @Override
  public void onBitmapLoaded(Bitmap bm) {
    Bitmap oldBitmap =
        owner.imageView.getmBitmap();
    owner.imageView.setImageBitmap(null);
    if (oldBitmap != null
        && !oldBitmap.isRecycled()) {
      oldBitmap.recycle();
    }
    owner.imageView.setImageBitmap(
        bm,
        owner.imageView.getDisplayMatrix(),
        1.0f,
        4.0f);
    owner.imageView.setGpuFilterType(
        owner.filterItem.getFilterType());
    owner.activity.mainHandler.postDelayed(
        new NextImageRunnable(this),
        4L);
  }
}

package com.welvenex.eidstorymaker.activity;

import android.graphics.Bitmap;

import imaging.BitmapCallback;

/**
 * Puts a filtered bitmap into the single selected image. No chain follows, so it ends the progress
 * dialog that SelectedImageFilterListener showed.
 */
class FilterApplyCallbackInner
    implements BitmapCallback {
  final ImageLoadCallbackInner owner;

  FilterApplyCallbackInner(ImageLoadCallbackInner callback) {
    this.owner = callback;
  }

  @Override
  public void onBitmapLoaded(Bitmap bm) {
    Bitmap oldBitmap =
        owner.imageView.getmBitmap();
    // The view drops the old bitmap before it is recycled, so it is never asked to draw a recycled
    // bitmap.
    owner.imageView.setImageBitmap(null);
    if (oldBitmap != null
        && !oldBitmap.isRecycled()) {
      oldBitmap.recycle();
    }
    // Keeps the current display matrix and limits zoom to 1x to 4x.
    owner.imageView.setImageBitmap(
        bm,
        owner.imageView.getDisplayMatrix(),
        1.0f,
        4.0f);
    owner.imageView.setGpuFilterType(
        owner.filterItem.getFilterType());
    owner.listener.activity.dismissProgressDialog();
  }
}

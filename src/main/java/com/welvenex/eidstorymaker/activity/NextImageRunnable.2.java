package com.welvenex.eidstorymaker.activity;

/**
 * Advances the whole-puzzle filter chain to the next image after the current one has been filtered
 * and set.
 */
class NextImageRunnable implements Runnable {
  final FilterApplyCallback owner;

  NextImageRunnable(FilterApplyCallback callback) {
    owner = callback;
  }

  @Override
  public void run() {
    // The chain state lives in the ImageLoadCallback for the image just done.
    ImageLoadCallback callback = owner.owner;
    callback.activity.loadPuzzleImage(callback.layouts,
        callback.index + 1, callback.filterItem);
  }
}

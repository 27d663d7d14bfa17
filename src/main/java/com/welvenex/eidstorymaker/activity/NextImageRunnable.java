package com.welvenex.eidstorymaker.activity;

/**
 * Moves the chain to index + 1. Once past the end, applyFilterToImage hides the dialog.
 */
class NextImageRunnable implements Runnable {
    final FilterAppliedCallback callback;

    NextImageRunnable(final FilterAppliedCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        final FilterStepCallback step = this.callback.step;
        step.activity.applyFilterToImage(this.callback.step.layouts, step.index + 1, this.callback.step.filter);
    }
}

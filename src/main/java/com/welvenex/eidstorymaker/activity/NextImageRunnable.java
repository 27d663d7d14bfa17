package com.welvenex.eidstorymaker.activity;

/**
 * Moves the chain to index + 1. Once past the end, applyFilterToImage (magazine) or
 * loadPuzzleImage (template collage) hides the dialog.
 */
class NextImageRunnable implements Runnable {
    final FilterAppliedCallback callback;
    final FilterApplyCallback owner;

    NextImageRunnable(final FilterAppliedCallback callback) {
        this.callback = callback;
        this.owner = null;
    }

    NextImageRunnable(FilterApplyCallback callback) {
        this.callback = null;
        owner = callback;
    }

    @Override
    public void run() {
        if (owner != null) {
            // The whole-puzzle chain of TemplateCollageActivity: its state lives in the
            // ImageLoadCallback for the image just done.
            ImageLoadCallback callback = owner.owner;
            callback.activity.loadPuzzleImage(callback.layouts,
                callback.index + 1, callback.filterItem);
            return;
        }
        final FilterStepCallback step = this.callback.step;
        step.activity.applyFilterToImage(this.callback.step.layouts, step.index + 1, this.callback.step.filter);
    }
}

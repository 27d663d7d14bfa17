/*
 * Drives RatingPrompt's use-count threshold and both answers of its dialog. openAtThreshold sets
 * the threshold to 2 and calls maybeShowRatingDialog twice, and only the second call shows the
 * dialog. Each test then taps one answer and checks that later calls show nothing.
 */
package com.welvenex.eidstorymaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.rating.RatingCallback;
import app.rating.RatingPrompt;

/** RatingPrompt shows its dialog once the use count reaches the threshold, and never after liked or not liked. */
@RunWith(RobolectricTestRunner.class)
public class CoreRatingPromptTest {

    /**
     * JUnit makes a new test instance for each test, so the feedback count starts at zero in each
     * one.
     */
    private final int[] feedbacks = {0};
    private final RatingCallback callback = () -> feedbacks[0]++;

    private AppCompatActivity openAtThreshold() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RatingPrompt.setThreshold(2);
        // The first call returns false and the second returns true, which also shows that the use
        // count starts below the threshold in each test.
        assertFalse(RatingPrompt.maybeShowRatingDialog(activity, callback));
        assertTrue(RatingPrompt.maybeShowRatingDialog(activity, callback));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        return activity;
    }

    @Test
    public void notLikedGivesFeedbackAndNoMoreDialogs() {
        AppCompatActivity activity = openAtThreshold();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.rating_no).performClick();
        assertEquals(1, feedbacks[0]);
        assertFalse(dialog.isShowing());
        assertFalse(RatingPrompt.maybeShowRatingDialog(activity, callback));
    }

    @Test
    public void likedOpensTheStorePageAndNoMoreDialogs() {
        AppCompatActivity activity = openAtThreshold();
        ShadowDialog.getLatestDialog().findViewById(R.id.rating_yes).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        // The liked answer opens the store page for this package through a market: Uri.
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
        assertFalse(RatingPrompt.maybeShowRatingDialog(activity, callback));
    }
}

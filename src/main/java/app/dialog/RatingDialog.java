/*
 * Builds a title-less dialog from the rating layout and routes its three buttons to RatingPrompt.
 * Yes marks the app liked and rated, No marks it not liked and passes the callback on for
 * feedback, and Later asks RatingPrompt for a reminder.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.welvenex.eidstorymaker.R;

import app.rating.RatingCallback;
import app.rating.RatingPrompt;

/**
 * "Do you like the app?": Yes records liked and opens the store page, No records not liked and
 * hands over to the feedback callback, Later only closes.
 */
public class RatingDialog extends Dialog {

    public enum RatingType {
        Like
    }

    public RatingDialog(final Context context, RatingType type, final RatingCallback callback) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.rating_dialog);
        // Back presses and outside touches do not cancel it.
        setCancelable(false);
        findViewById(R.id.rating_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RatingPrompt.markLiked(context);
                RatingPrompt.markRated(context);
            }
        });
        findViewById(R.id.rating_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RatingPrompt.markNotLiked(context);
                // The caller's callback is only passed on to RatingPrompt; the dialog never calls
                // it itself.
                RatingPrompt.onFeedbackGiven(context, callback);
            }
        });
        findViewById(R.id.rating_later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RatingPrompt.onRemindLater(context);
            }
        });
    }
}

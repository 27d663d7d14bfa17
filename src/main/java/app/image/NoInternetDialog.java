/*
 * Shows a blocking dialog while the device has no network and lets the user retry or exit. The
 * constructor builds a non-cancelable, untitled dialog with a transparent background; if
 * NetworkUtils already reports a connection, it calls onRetry at once and attaches no click
 * handlers. Otherwise a retry tap disables and dims both cards, shows the wait layout, checks
 * again after 3000 ms and then either calls onRetry or restores the cards, while exit calls
 * onExit. The dialog never dismisses itself, so callers close it with dismiss().
 */
package app.image;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.google.android.material.circularreveal.cardview.CircularRevealCardView;
import com.welvenex.eidstorymaker.R;

public class NoInternetDialog {

    Dialog dialog ;
    LinearLayout waitLayout;
    LinearLayout noNetLayout;
    CircularRevealCardView retryCard;
    CircularRevealCardView exitCard;
    Listener listener;

    public NoInternetDialog(final Context context, Listener callback){
        listener = callback;
        dialog = new Dialog(context,R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable
                (android.graphics.Color.TRANSPARENT));
        // Back presses and outside touches cannot close it, leaving the two cards as the only way
        // out.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.no_internet_dialog);
        noNetLayout = (LinearLayout) dialog.findViewById(R.id.linNoNet);
        waitLayout = (LinearLayout) dialog.findViewById(R.id.linWait);
        retryCard = (CircularRevealCardView) dialog.findViewById(R.id.cardRetry);
        exitCard = (CircularRevealCardView) dialog.findViewById(R.id.cardExit);

        retryCard.setEnabled(true);
        retryCard.setAlpha(1f);
        exitCard.setEnabled(true);
        exitCard.setAlpha(1f);
        if(NetworkUtils.isConnected(context)) {
            // This runs inside the constructor, before show() can be called and before the caller
            // has received this object.
            listener.onRetry();
        } else {
            waitLayout.setVisibility(View.INVISIBLE);
            retryCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    retryCard.setEnabled(false);
                    retryCard.setAlpha(0.5f);
                    exitCard.setEnabled(false);
                    exitCard.setAlpha(0.5f);
                    waitLayout.setVisibility(View.VISIBLE);
                    // The Handler is created on the thread handling the click, so the delayed
                    // check runs there too.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(NetworkUtils.isConnected(context)) {
                                listener.onRetry();
                            } else {
                                retryCard.setEnabled(true);
                                retryCard.setAlpha(1f);
                                exitCard.setEnabled(true);
                                exitCard.setAlpha(1f);
                                noNetLayout.setVisibility(View.VISIBLE);
                                waitLayout.setVisibility(View.INVISIBLE);
                            }
                        }
                    }, 3000);

                }
            });
            exitCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onExit();
                }
            });
        }
    }


    public void dismiss() {
        dialog.dismiss();
    }

    public void show() {
        dialog.show();
    }

    public interface Listener {
        void onRetry();
        void onExit();
    }
}

/*
 * Exercises NoInternetDialog's two buttons under Robolectric's connectivity shadow. Retry disables
 * itself and shows the wait row; after three seconds of virtual time it re-enables and hides the
 * row, calling onRetry only if a network is then connected. Exit calls onExit. The network starts
 * offline and is switched to a connected Wi-Fi network before the last retry.
 */
package com.welvenex.eidstorymaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

import app.image.NoInternetDialog;

/** NoInternetDialog: retry re-checks the network after 3 s; exit calls the listener. */
@RunWith(RobolectricTestRunner.class)
public class CoreNoInternetDialogTest {

    @Test
    public void retryRechecksTheNetworkAndExitCallsTheListener() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the first retry must not reach onRetry.
        shadowOf(manager).setActiveNetworkInfo(null);
        int[] retries = {0};
        int[] exits = {0};
        NoInternetDialog noInternet = new NoInternetDialog(activity, new NoInternetDialog.Listener() {
            @Override
            public void onRetry() {
                retries[0]++;
            }

            @Override
            public void onExit() {
                exits[0]++;
            }
        });
        noInternet.show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View retry = dialog.findViewById(R.id.cardRetry);
        View wait = dialog.findViewById(R.id.linWait);
        // The wait row is hidden until retry is pressed.
        assertEquals(View.INVISIBLE, wait.getVisibility());

        retry.performClick();
        assertFalse(retry.isEnabled());
        assertEquals(View.VISIBLE, wait.getVisibility());
        // idleFor advances virtual time, so the three-second delay runs without real waiting. With
        // the network still down, the listener is not called, but the button comes back and the
        // wait row hides.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(0, retries[0]);
        assertTrue(retry.isEnabled());
        assertEquals(View.INVISIBLE, wait.getVisibility());

        dialog.findViewById(R.id.cardExit).performClick();
        assertEquals(1, exits[0]);

        // With a connected Wi-Fi network now active, the same delayed check must call onRetry
        // exactly once.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        retry.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, retries[0]);
    }
}

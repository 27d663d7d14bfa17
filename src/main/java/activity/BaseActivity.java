/*
 * Keeps a static list of activities between onCreate and onDestroy, so any screen can look up
 * another running one by class. It also gives each activity one lazily built progress dialog.
 * showProgressDialog and dismissProgressDialog post their work to the UI thread, so they can be
 * called from any thread. onDestroy dismisses a showing dialog before the window goes away.
 * hideSystemUi puts the window into sticky immersive full screen.
 */
package activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Records every live activity (created, not yet destroyed) so that findActivity can reach a
 * running screen, and owns one non-cancelable progress dialog.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Ordered by creation; findActivity walks it from the end, so the newest match wins.
     */
    private static final List<Activity> liveActivities = new ArrayList<>();

    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        liveActivities.add(this);
    }

    @Override
    protected void onDestroy() {
        // Removed before the dialog is dismissed and before super.onDestroy, so findActivity stops
        // returning this screen as soon as teardown starts.
        liveActivities.remove(this);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    public <T extends Activity> T findActivity(Class<T> cls) {
        for (int i = liveActivities.size() - 1; i >= 0; i--) {
            Activity activity = liveActivities.get(i);
            // An exact class match: a subclass of cls is not returned, and null comes back when no
            // live activity has that class.
            if (activity.getClass() == cls) {
                return cls.cast(activity);
            }
        }
        return null;
    }

    public void showProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(BaseActivity.this);
                    // Built on first show and reused afterwards; it cannot be cancelled, so only
                    // dismissProgressDialog or onDestroy closes it.
                    progressDialog.setCancelable(false);
                }
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }
        });
    }

    public void dismissProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    public void hideSystemUi() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}

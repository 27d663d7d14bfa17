/*
 * Splash screen that loads ad settings and then opens HomeActivity. onCreate starts a Firebase
 * Remote Config fetch that writes ad flags onto the shared application object. If the device is
 * online it also sends a Volley GET, and a worker thread parses the JSON reply into an AdConfig;
 * if offline, a dialog offers to retry or to continue. The outcomes end in proceedToHome: the
 * worker posts a message to messageHandler, and the error listener and the dialog's exit call it
 * directly. proceedToHome waits 3 seconds, shows an app-open ad when ads are enabled, and then
 * starts HomeActivity and finishes.
 */
package com.welvenex.eidstorymaker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.welvenex.eidstorymaker.AppOpenManager;
import com.welvenex.eidstorymaker.R;
import com.welvenex.eidstorymaker.application.CollageQuickApplication;

import app.image.NetworkUtils;
import app.image.NoInternetDialog;
import app.model.AdConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {
    FirebaseRemoteConfig remoteConfig;
    private static AppOpenManager appOpenManager;
    NoInternetDialog noInternetDialog;
    ArrayList<Object> items;
    CollageQuickApplication application;
    /**
     * Created when the activity is built, so it handles messages on the main thread. Codes 1
     * (parsed), 2 (bad JSON) and 3 (null value) all lead to proceedToHome.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    break;
                case 2:
                    break;
                case 3:
                    break;
            }
            proceedToHome();
            return false;
        }
    });


    private void proceedToHome() {

        // isAdsEnabled is read when this runs, so it reflects whatever the remote config fetch has
        // set by then.
        if (application.isAdsEnabled()) {
            appOpenManager = new AppOpenManager(this);
            new Handler().postDelayed(new Runnable() {
                public void run() {

                    appOpenManager.showAd(new AppOpenManager.AdShowCallback() {
                        @Override
                        public void onFinished() {
                            // HomeActivity opens only after the ad reports it has finished.
                            startActivity(new Intent(SplashActivity.this, HomeActivity.class));
                            finish();
                        }
                    });
                }
            }, 3000);
        } else {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    startActivity(new Intent(SplashActivity.this, HomeActivity.class));
                    finish();
                }
            }, 3000);
        }


    }
    private void fetchRemoteConfig(){
        remoteConfig = FirebaseRemoteConfig.getInstance();
        // Fetched values may be refreshed at most once every 60 seconds. The defaults from
        // R.xml.config_value apply until fetched values are activated.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(60).build();
        remoteConfig.setConfigSettingsAsync(configSettings);
        remoteConfig.setDefaultsAsync(R.xml.config_value);
        remoteConfig.fetchAndActivate()
                .addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task) {
                        // Flags are written only on success; otherwise the application keeps the
                        // values it already had.
                        if (task.isSuccessful()) {
                            boolean isAds= remoteConfig.getBoolean("ad_show");
                            boolean isAdmob= remoteConfig.getBoolean("is_admob");
                            boolean isFullShow= remoteConfig.getBoolean("isFullShow");
                            application.setAdsEnabled(isAds);
                            application.setAdmobEnabled(isAdmob);
                            application.setFullScreenAdsEnabled(isFullShow);

                            System.out.println("AD== "+ isAds);


                        }
                    }
                });
    }

    public void fetchAppConfig() {
        items = new ArrayList<>();

        // The package name is appended directly to the config-server base (the native Delete()
        // result), so that base must already end with any separator it needs.
        Request<String> stringRequest = new StringRequest(Request.Method.GET, application.getDeleteResult()+ getPackageName(), new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                // Parsing runs on a new thread, so setConfig is called off the main thread. The
                // result returns to the main thread through messageHandler.
                Thread thread = new Thread( new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // Every key is required: a missing one makes getString throw
                            // JSONException, which sends code 2.
                            JSONObject object = new JSONObject(response);
                            String isads = object.getString("isads");
                            String appopen = object.getString("appopen");
                            String banner = object.getString("banner");
                            String interstitial = object.getString("interstitial");
                            String nativeX = object.getString("native");
                            String a_banner = object.getString("a_banner");
                            String a_interstitial = object.getString("a_interstitial");
                            String a_smallNative = object.getString("a_small_native");
                            String a_nativeX = object.getString("a_native");

                            AdConfig config = new AdConfig(
                                    isads,
                                    appopen,
                                    banner,
                                    interstitial,
                                    nativeX,
                                    a_banner,
                                    a_interstitial,
                                    a_smallNative,
                                    a_nativeX
                            );

                            application.setConfig(config);


                            System.out.println("LL== "+ nativeX);

                            messageHandler.sendEmptyMessage(1);

                        } catch (JSONException e) {
                            messageHandler.sendEmptyMessage(2);
                            e.printStackTrace();

                        } catch (NullPointerException e) {
                            messageHandler.sendEmptyMessage(3);
                            e.printStackTrace();
                        }
                    }
                });
                thread.start();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // After the request fails, once the retry is used up, the app goes home without an
                // AdConfig.
                proceedToHome();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Returns an empty map, so the request adds no parameters.
                Map<String, String> params = new HashMap<String, String>();
                Log.d("JSON", "getParams");
                return params;
            }
        };
        // The first attempt times out after 90 s. The single retry's timeout grows by 90000 × 1.0
        // to 180 s, so a failure can take about 270 s to reach the error listener.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(90000, 1, 1.0f));
        // Each call builds a new request queue, so a retry from the dialog uses a fresh one.
        Volley.newRequestQueue(this).add(stringRequest);

    }


    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.splash_activity);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        application = CollageQuickApplication.getInstance();

        fetchRemoteConfig();


        // The connectivity check decides between sending the request now and showing the retry
        // dialog.
        if (NetworkUtils.isConnected(this)) {
            fetchAppConfig();
        } else {
            noInternetDialog = new NoInternetDialog(SplashActivity.this, new NoInternetDialog.Listener() {
                @Override
                public void onRetry() {
                    // Retry sends the request again without checking connectivity; if it fails,
                    // the error listener still leads home.
                    noInternetDialog.dismiss();
                    fetchAppConfig();

                }

                @Override
                public void onExit() {
                    noInternetDialog.dismiss();
                    proceedToHome();
                }
            });
            noInternetDialog.show();
        }

    }
}

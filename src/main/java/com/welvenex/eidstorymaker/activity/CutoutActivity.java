/*
 * Lets the user cut part of one image out by freehand drawing, by a preset shape or by a
 * rectangular crop, then saves the result as cutout.png and closes. The image Uri comes from a
 * shared ACTION_SEND intent or from a "uri" extra, and onResume loads it into both the
 * CutoutLayout and the CropImageView. The draw, shape and crop buttons move the highlight and show
 * either the cutout layout or the crop view. The cutout button starts a worker thread that builds
 * the result from whichever view is visible and saves it. It then posts message 1, so the dialog
 * is closed and the result returned on the main thread. resultBitmap is shared by save threads and
 * onDestroy under the activity's monitor, and the views are built only once storage permission is
 * granted.
 */
package com.welvenex.eidstorymaker.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import activity.BaseActivity;

import com.isseiaoki.simplecropview.CropImageView;
import com.welvenex.cutoutlayout.view.CutoutView;
import com.welvenex.cutoutlayout.widget.CutoutLayout;
import com.welvenex.eidstorymaker.R;
import com.welvenex.eidstorymaker.application.CollageQuickApplication;

import androidx.core.app.ActivityCompat;

import config.FeatureFlags;

import imaging.BitmapCallback;
import imaging.BitmapUtils;
import imaging.ImageLoader;

import model.ListEntry;

import shapepanel.ShapePanelView;

import util.PrefsUtil;

import shapelist.ShapeAdapter;

import saving.ImageSaver;

public class CutoutActivity extends BaseActivity {
    /**
     * Stays null when the intent carries no image, in which case onResume loads nothing and
     * returnResult sets no result.
     */
    private Uri imageUri;
    /**
     * Size passed to ImageLoader; read from the "iconScrapCropSize" extra, it stays 0 on the
     * ACTION_SEND path.
     */
    private int cropSize;
    /**
     * When true, returnResult reports code 6 instead of 1.
     */
    private boolean isChange = false;
    private CutoutLayout cutoutLayout;
    private FrameLayout cutoutBackButton, drawButton, shapeButton, cropButton, cutoutButton;
    private CropImageView cropImageView;
    private FrameLayout guideLayout;

    private View cutoutLine1, cutoutLine2;
    private ShapePanelView shapePanel;
    private Bitmap resultBitmap;
    /**
     * Created while the activity is built, so it handles messages on the main thread; worker
     * threads send 1 to close the dialog and return the result, and 0 only closes the dialog.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    dismissProgressDialog();
                    break;
                case 1:
                    dismissProgressDialog();
                    returnResult();
                    break;
            }
        }
    };

    /**
     * The panel is created once and added at the bottom of the cutout layout; on creation, shape
     * 01 is loaded as type 1 and drawing is turned off.
     */
    private void showShapePanel() {
        if (shapePanel == null) {
            shapePanel = new ShapePanelView(this);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.BOTTOM;
            cutoutLayout.addView(shapePanel, layoutParams);
            cutoutLayout.setCutoutBitmap(BitmapUtils.loadAssetBitmap(getResources(), "shape/res/01.png", 1), 1);
            cutoutLayout.setDraw(false);
        }
        // The panel is laid out while invisible, so after 100 ms getHeight has a value for the
        // slide-in distance.
        shapePanel.setVisibility(View.INVISIBLE);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A tool tapped within the delay has already removed the panel.
                if (shapePanel == null) {
                    return;
                }
                // Moves from its own height below to its place, so the panel slides up into view.
                TranslateAnimation animation = new TranslateAnimation(0, 0, shapePanel.getHeight(), 0);
                animation.setDuration(200);
                shapePanel.startAnimation(animation);
                shapePanel.setVisibility(View.VISIBLE);
            }
        }, 100);
        shapePanel.setOnShapeClickListener(new ShapeAdapter.OnShapeClickListener() {
            @Override
            public void onShapeClick(View v, int position) {
                // Shape types are the list position plus one, so the first entry is type 1, the
                // same as the default set on creation.
                cutoutLayout.setCutoutBitmap(((ListEntry) v.getTag()).getBitmap(), position + 1);
            }
        });
    }

    private void markFirstRunDone() {
        // Stores "1" under key "first" in preferences named "first", which isFirstRun checks.
        PrefsUtil.putString(getApplicationContext(), "first", "first", "1");
    }

    private void initViews() {
        guideLayout = findViewById(R.id.cutout_content);
        // Checking marks the first run done at once, so the guide appears on only one launch.
        if (isFirstRun()) {
            showGuide();
        }
        cutoutLayout = findViewById(R.id.layout_cutout);
        cutoutBackButton = findViewById(R.id.btn_cutoutback);
        cutoutButton = findViewById(R.id.btn_cutout);

        drawButton = findViewById(R.id.btn_draw);
        shapeButton = findViewById(R.id.btn_shape);
        cropButton = findViewById(R.id.btn_crop);
        cropImageView = findViewById(R.id.cropImageView);
        cutoutLine1 = findViewById(R.id.cutout_line1);
        cutoutLine2 = findViewById(R.id.cutout_line2);

        // Ripple backgrounds are used only from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cutoutBackButton.setBackgroundResource(R.drawable.ripple_bg);
            cutoutButton.setBackgroundResource(R.drawable.ripple_bg);
            drawButton.setBackgroundResource(R.drawable.ripple_bg);
            shapeButton.setBackgroundResource(R.drawable.ripple_bg);
            cropButton.setBackgroundResource(R.drawable.ripple_bg);
        }
        drawButton.setBackgroundColor(Color.parseColor("#FF3C45"));
        cutoutLine1.setBackgroundColor(Color.parseColor("#00000000"));
        cutoutLine2.setBackgroundColor(Color.parseColor("#373737"));
        drawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawButton.setBackgroundColor(Color.parseColor("#FF3C45"));
                cutoutLine1.setBackgroundColor(Color.parseColor("#00000000"));
                cropButton.setBackgroundColor(Color.parseColor("#00000000"));
                cutoutLine2.setBackgroundColor(Color.parseColor("#373737"));
                shapeButton.setBackgroundColor(Color.parseColor("#00000000"));
                // Drawing is turned on and the shape panel, if shown, slides down and is removed,
                // so showShapePanel rebuilds it next time.
                cutoutLayout.setDraw(true);
                if (shapePanel != null) {
                    TranslateAnimation animation = new TranslateAnimation(0, 0, 0, shapePanel.getHeight());
                    animation.setDuration(200);
                    shapePanel.startAnimation(animation);
                    cutoutLayout.removeView(shapePanel);
                    shapePanel = null;
                }
                cutoutLayout.setVisibility(View.VISIBLE);
                cropImageView.setVisibility(View.GONE);
            }
        });
        shapeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawButton.setBackgroundColor(Color.parseColor("#00000000"));
                cutoutLine1.setBackgroundColor(Color.parseColor("#373737"));
                cropButton.setBackgroundColor(Color.parseColor("#00000000"));
                cutoutLine2.setBackgroundColor(Color.parseColor("#00000000"));
                shapeButton.setBackgroundColor(Color.parseColor("#FF3C45"));

                showShapePanel();
                cutoutLayout.setVisibility(View.VISIBLE);
                cropImageView.setVisibility(View.GONE);
            }
        });
        cropButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawButton.setBackgroundColor(Color.parseColor("#00000000"));
                cutoutLine1.setBackgroundColor(Color.parseColor("#00000000"));
                cropButton.setBackgroundColor(Color.parseColor("#FF3C45"));
                shapeButton.setBackgroundColor(Color.parseColor("#00000000"));
                cutoutLine2.setBackgroundColor(Color.parseColor("#00000000"));
                // Drawing is turned off and the cutout layout hidden; the cutout button then takes
                // its crop branch because only the crop view is visible.
                cutoutLayout.setDraw(false);
                if (shapePanel != null) {
                    cutoutLayout.removeView(shapePanel);
                    shapePanel = null;
                }
                cutoutLayout.setVisibility(View.GONE);
                cropImageView.setVisibility(View.VISIBLE);
            }
        });
        cutoutBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        cutoutButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (shapePanel != null) {
                    TranslateAnimation animation = new TranslateAnimation(0, 0, 0, shapePanel.getHeight());
                    animation.setDuration(200);
                    shapePanel.startAnimation(animation);
                    cutoutLayout.removeView(shapePanel);
                    shapePanel = null;
                }
                // The visible view decides the source: the cutout overlay or the crop view.
                if (cutoutLayout.getVisibility() == View.VISIBLE) {
                    // When the overlay is not ready, the tap is ignored and nothing is saved.
                    if (!cutoutLayout.isCutoutReady()) {
                        return;
                    }
                    Thread cutoutThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            showProgressDialog();
                            // One save at a time: a second tap, or onDestroy, waits for this one
                            // before it recycles the bitmap being saved.
                            synchronized (CutoutActivity.this) {
                                // The previous result is recycled before a new one is built, so
                                // only one result bitmap is held.
                                if (resultBitmap != null && !resultBitmap.isRecycled()) {
                                    resultBitmap.recycle();
                                    resultBitmap = null;
                                }
                                resultBitmap = cutoutLayout.getResultBitmap();
                                ImageSaver.saveBitmap("cutout.png", resultBitmap);
                            }
                            // The path and closed flag are published in static fields of
                            // CollageQuickApplication for use after this screen closes.
                            CollageQuickApplication.cutoutPath = cutoutLayout.getPath();
                            CollageQuickApplication.cutoutClosed = cutoutLayout.isCutoutClosed();
                            // Message 1 moves the dialog and returnResult back onto the main
                            // thread.
                            handler.sendEmptyMessage(1);
                        }
                    });
                    cutoutThread.start();
                } else if (cropImageView.getVisibility() == View.VISIBLE) {
                    Thread cropThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            showProgressDialog();
                            synchronized (CutoutActivity.this) {
                                if (resultBitmap != null && !resultBitmap.isRecycled()) {
                                    resultBitmap.recycle();
                                    resultBitmap = null;
                                }
                                resultBitmap = cropImageView.getCroppedBitmap();
                                // A crop has no cut path, so it is cleared; cutoutClosed keeps
                                // whatever value it had.
                                CollageQuickApplication.cutoutPath = null;
                                ImageSaver.saveBitmap("cutout.png", resultBitmap);
                            }
                            handler.sendEmptyMessage(1);
                        }
                    });
                    cropThread.start();
                }
            }
        });
        cutoutLayout.setOnPointerMoveListener(new CutoutView.OnPointerMoveListener() {
            @Override
            public void onPointerMove() {
                // A pointer move on the overlay only hides a visible panel and leaves it attached,
                // so the shape button can slide it back.
                if (shapePanel != null && shapePanel.getVisibility() == View.VISIBLE) {
                    TranslateAnimation animation = new TranslateAnimation(0, 0, 0, shapePanel.getHeight());
                    animation.setDuration(200);
                    shapePanel.startAnimation(animation);
                    shapePanel.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Returns true only on the first call ever, because it writes the marker before returning;
     * every later call returns false.
     */
    private boolean isFirstRun() {
        String isFirstRun = PrefsUtil.getString(getApplicationContext(), "first", "first");

        if ("1".equals(isFirstRun))
            return false;

        markFirstRunDone();
        return true;
    }

    private void showGuide() {
        guideLayout.setVisibility(View.VISIBLE);
        ImageView guideView = new ImageView(this);
        guideView.setImageResource(R.drawable.guide);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        guideLayout.addView(guideView, layoutParams);
        // A semi-transparent black background covers the screen, and a tap anywhere hides the
        // guide.
        guideLayout.setBackgroundColor(Color.parseColor("#99000000"));
        guideLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guideLayout.setVisibility(View.GONE);
            }
        });
    }

    public void returnResult() {
        Intent intent = new Intent();
        // With no image Uri, no result is set, so the caller receives the default cancelled
        // result.
        if (imageUri != null) {
            intent.putExtra("imageUri", imageUri.toString());
            setResult(isChange ? 6 : 1, intent);
        }
        finish();
    }

    /**
     * Returns false while a request is pending; the views are then built in
     * onRequestPermissionsResult. In the rationale case a toast explains the request first.
     */
    public boolean checkStoragePermission() {
        // Request code 10 matches the case handled in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(
                this, Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {

            // Both branches request the permission; the rationale case only adds a toast.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Toast.makeText(this, "please give me the permission", Toast.LENGTH_SHORT).show();
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10);
            }

        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cutout);
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if (type.startsWith("image/")) {
                // For a shared image only EXTRA_STREAM is read; cropSize and isChange keep their
                // defaults.
                imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                if (imageUri == null) {
                    Toast.makeText(this, "Image loaded failed", Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        } else {
            String uriString = intent.getStringExtra("uri");
            // When the extra is missing, the crop size falls back to FeatureFlags.getCropSize().
            cropSize = intent.getIntExtra("iconScrapCropSize", FeatureFlags.getCropSize());
            isChange = intent.getBooleanExtra("isChange", false);
            if (uriString != null) {
                imageUri = Uri.parse(uriString);
            }
        }
        // When a request is pending, initViews waits for the result; onResume can run first, hence
        // the null checks on both views there.
        if (checkStoragePermission()) {
            initViews();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Waits for any save thread still inside its synchronized block before recycling the
        // bitmap it holds.
        synchronized (this) {
            if (resultBitmap != null && !resultBitmap.isRecycled()) {
                resultBitmap.recycle();
                resultBitmap = null;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResult);
        switch (requestCode) {
            case 10:
                // An empty result array, as from a cancelled request, counts as denial and closes
                // the screen.
                if (grantResult.length > 0
                        && grantResult[0] == PackageManager.PERMISSION_GRANTED) {
                    initViews();
                } else {
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The image is reloaded on every resume, and setEditBitmap recycles the bitmap it held
        // before.
        if (imageUri != null) {
            showProgressDialog();
            ImageLoader.load(this, imageUri, cropSize, new BitmapCallback() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap) {
                    dismissProgressDialog();
                    if (cutoutLayout != null) {
                        cutoutLayout.setEditBitmap(bitmap);
                    }
                    if (cropImageView != null) {
                        cropImageView.setImageBitmap(bitmap);
                        // The crop frame starts at full scale over the whole image, with a free
                        // aspect ratio.
                        cropImageView.setInitialFrameScale(1f);
                        cropImageView.setCropMode(CropImageView.CropMode.FREE);
                    }
                }
            });
        }
    }
}

/*
 * Lets the user cut a piece out of a picture, either by drawing or by picking a shape, saves the
 * piece as a PNG and hands it back as a sticker. onCreate takes the picture's Uri from a shared
 * image or from a "uri" string extra, and onResume loads it into the CutoutLayout through
 * ImageLoader. The cut button runs the save on a worker thread, which records a new StickerItem in
 * selectedPaths and itemMap and then sends SAVE_FINISH to the handler. The handler copies both
 * collections into StickerCache and finishes. The saving flag ties these steps together so that
 * only one save runs at a time.
 */
package com.welvenex.newsticker.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import activity.BaseActivity;

import imaging.BitmapCallback;
import imaging.BitmapUtils;
import imaging.ImageLoader;

import com.welvenex.cutoutlayout.view.CutoutView;
import com.welvenex.cutoutlayout.widget.CutoutLayout;
import com.welvenex.eidstorymaker.R;

import saving.ImageSaver;

import model.AssetItem;
import model.ListEntry;

import shapepanel.ShapePanelView;

import shapelist.ShapeAdapter;

import util.PrefsUtil;

import sticker.StickerItem;

import stickerstore.StickerCache;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CutoutActivity extends BaseActivity
{
    /**
     * Overlay shown only on the first launch; a tap on it hides it.
     */
    private FrameLayout guideLayout;
    /**
     * The current mode's button gets the blue background and the other gets a transparent one, so
     * exactly one of drawButton and shapeButton looks active.
     */
    private FrameLayout drawButton;
    private FrameLayout shapeButton;
    private CutoutLayout cutoutLayout;
    /**
     * Null whenever the panel is not attached. showShapePanel creates it, and draw and cut taps
     * detach it and null it. Pointer moves only hide it.
     */
    private ShapePanelView shapePanel;
    /**
     * Result of the latest cut. Each new cut recycles the previous one first.
     */
    private Bitmap cutoutBitmap;
    /**
     * File names of the saved cuts in cut order, such as diy_<millis>.png, not full paths; itemMap
     * uses the same names as keys.
     */
    private List<String> selectedPaths = new ArrayList<>();
    private Map<String, StickerItem> itemMap = new HashMap<>();
    private String savedPath;
    /**
     * Stays null when no picture came with the Intent, and then onResume loads nothing.
     */
    private Uri imageUri;
    /**
     * Set on the main thread from a cut tap until its save is handed back, so a second tap starts
     * no second save and onDestroy leaves the bitmap being saved alone.
     */
    private boolean saving;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(com.welvenex.eidstorymaker.R.layout.activity_cutout);

        Intent intent = getIntent();
        String intentAction = intent.getAction();
        String type = intent.getType();
        // A shared item whose type is not an image leaves imageUri null.
        if (Intent.ACTION_SEND.equals(intentAction) && type != null)
        {
            if (type.startsWith("image/"))
            {
                imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                if (imageUri == null)
                {
                    Toast.makeText(this, R.string.warning_no_image, Toast.LENGTH_LONG).show();
                    // finish() only schedules the close, so initViews below still runs.
                    finish();
                }
            }
        }
        else
        {
            // Other launches pass the picture as a Uri string under "uri"; without it imageUri
            // stays null.
            String uri = intent.getStringExtra("uri");
            if (uri != null)
                imageUri = Uri.parse(uri);
        }

        initViews();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The isRecycled check keeps a bitmap that was already recycled from being recycled a
        // second time. A result still being saved is left to the save thread.
        if (!saving && cutoutBitmap != null && !cutoutBitmap.isRecycled())
        {
            cutoutBitmap.recycle();
            cutoutBitmap = null;
        }
    }

    private static final int CUTOUT_FINISH = 0;
    private static final int SAVE_FINISH = 1;
    /**
     * The Handler is built with the activity on the main thread, so its messages run there even
     * when the save thread sends them.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            case CUTOUT_FINISH:
                dismissProgressDialog();
                break;
            case SAVE_FINISH:
                dismissProgressDialog();
                // Clearing the flag before finishing lets onDestroy recycle the saved bitmap.
                saving = false;
                finishWithResult(selectedPaths, itemMap);
                break;
            }
        }
    };

    /**
     * Results travel through StickerCache's static fields, not the Intent, which stays empty. The
     * copies mean later changes to this activity's collections do not reach the cache. The caller
     * sees result code 4097.
     */
    public void finishWithResult(List<String> selectedPaths, Map<String, StickerItem> itemMap)
    {
        Intent data = new Intent();
        StickerCache.pendingKeys = new ArrayList<>(selectedPaths);
        StickerCache.stickerMap = new HashMap<>(itemMap);
        setResult(4097, data);
        finish();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        hideSystemUi();

        // This runs on every resume, so the picture is loaded again each time the screen comes
        // back and replaces the bitmap being edited.
        if (imageUri != null)
        {
            showProgressDialog();
            ImageLoader.load(this, imageUri, 800, new BitmapCallback()
            {
                @Override
                public void onBitmapLoaded(Bitmap bitmap)
                {
                    dismissProgressDialog();
                    if (cutoutLayout != null)
                        cutoutLayout.setEditBitmap(bitmap);
                }
            });
        }
    }

    private void showShapePanel()
    {
        // The first call builds the panel, pins it to the bottom of the layout, selects shape 1
        // from the bundled assets and turns freehand drawing off. After a draw or cut tap nulls
        // the panel, the next call does all of this again.
        if (shapePanel == null)
        {
            shapePanel = new ShapePanelView(this);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.BOTTOM;
            cutoutLayout.addView(shapePanel, params);

            cutoutLayout.setCutoutBitmap(BitmapUtils.loadAssetBitmap(getResources(), "shape/res/01.png", 1), 1);
            cutoutLayout.setDraw(false);
        }

        // The panel stays invisible until the delayed slide-in starts. By then it has had time to
        // be laid out, so getHeight gives a real distance for the slide up.
        shapePanel.setVisibility(View.INVISIBLE);
        handler.postDelayed(new Runnable()
        {
            public void run()
            {
                // Draw or cut within these 100 ms removes the panel; there is nothing to show then.
                if (shapePanel == null)
                    return;
                TranslateAnimation animation = new TranslateAnimation(
                        0, 0, shapePanel.getHeight(), 0);
                animation.setDuration(200);
                shapePanel.startAnimation(animation);
                shapePanel.setVisibility(View.VISIBLE);
            }
        }, 100);

        // Shape positions start at 0 and shape numbers at 1, so a tap at position 2 selects shape
        // 3. The shape bitmap comes from the tapped view's ListEntry tag.
        shapePanel.setOnShapeClickListener(new ShapeAdapter.OnShapeClickListener()
        {
            @Override
            public void onShapeClick(View view, int position)
            {
                ListEntry entry = (ListEntry) view.getTag();
                cutoutLayout.setCutoutBitmap(entry.getBitmap(), position + 1);
            }
        });
    }

    private void markFirstRun()
    {
        // checkFirstLaunch looks for this "1".
        PrefsUtil.putString(getApplicationContext(), "diy", "first", "1");
    }

    private void initViews()
    {
        guideLayout = (FrameLayout) findViewById(R.id.cutout_content);
        // checkFirstLaunch also records the launch, so the guide appears once per stored
        // preferences.
        if (checkFirstLaunch())
        {
            showGuide();
        }

        cutoutLayout = (CutoutLayout) findViewById(R.id.layout_cutout);
        FrameLayout backButton = (FrameLayout) findViewById(R.id.btn_cutoutback);
        FrameLayout cutButton = (FrameLayout) findViewById(R.id.btn_cutout);
        drawButton = (FrameLayout) findViewById(R.id.btn_draw);
        shapeButton = (FrameLayout) findViewById(R.id.btn_shape);
        // The shared layout's crop button belongs to the other cut-out screen.
        findViewById(R.id.btn_crop).setVisibility(View.GONE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            backButton.setBackgroundResource(R.drawable.ripple_bg);
            cutButton.setBackgroundResource(R.drawable.ripple_bg);
            drawButton.setBackgroundResource(R.drawable.ripple_bg);
            shapeButton.setBackgroundResource(R.drawable.ripple_bg);
        }

        // Drawing is the starting mode, so its button starts highlighted.
        drawButton.setBackgroundColor(Color.parseColor("#4285f4"));
        drawButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Switches to freehand drawing and slides the shape panel out. Nulling shapePanel
                // makes the next shape tap rebuild it and reset the default shape.
                drawButton.setBackgroundColor(Color.parseColor("#4285f4"));
                shapeButton.setBackgroundColor(Color.parseColor("#00000000"));
                cutoutLayout.setDraw(true);
                if (shapePanel != null)
                {
                    TranslateAnimation animation = new TranslateAnimation(0, 0, 0, shapePanel.getHeight());
                    animation.setDuration(200);
                    shapePanel.startAnimation(animation);
                    cutoutLayout.removeView(shapePanel);
                    shapePanel = null;
                }
            }
        });
        shapeButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                drawButton.setBackgroundColor(Color.parseColor("#00000000"));
                shapeButton.setBackgroundColor(Color.parseColor("#4285f4"));
                showShapePanel();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        cutButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // The cut closes the shape panel the same way a draw tap does.
                if (shapePanel != null)
                {
                    TranslateAnimation animation = new TranslateAnimation(0, 0, 0, shapePanel.getHeight());
                    animation.setDuration(200);
                    shapePanel.startAnimation(animation);
                    cutoutLayout.removeView(shapePanel);
                    shapePanel = null;
                }

                // When the layout has no cutout ready, or a cut is still being saved, a tap on cut
                // only closes the panel.
                if (cutoutLayout.isCutoutReady() && !saving)
                {
                    // The flag is set on the main thread before the worker starts, so a quick
                    // second tap is ignored.
                    saving = true;
                    new Thread(new Runnable()
                    {

                        @Override
                        public void run()
                        {
                            showProgressDialog();

                            // The previous result is recycled only here, just before it is
                            // replaced.
                            if (cutoutBitmap != null && !cutoutBitmap.isRecycled())
                            {
                                cutoutBitmap.recycle();
                                cutoutBitmap = null;
                            }

                            cutoutBitmap = cutoutLayout.getResultBitmap();

                            // save bitmap
                            String folder_name = Environment.getExternalStorageDirectory().getPath() + "/" + getString(R.string.app_name);
                            File folder = new File(folder_name);
                            if (!folder.exists())
                                folder.mkdir();

                            // Each cut gets its own name from the current time in milliseconds.
                            String filename = "diy_" + System.currentTimeMillis() + ".png";
                            savedPath = folder_name + "/" + filename;
                            ImageSaver.save(savedPath, cutoutBitmap);

                            // The sticker marks both its icon and its image as CACHE assets
                            // pointing at the saved file.
                            StickerItem entry = new StickerItem();
                            entry.setName(filename);
                            AssetItem.AssetType assetType = AssetItem.AssetType.CACHE;
                            entry.setIconType(assetType);
                            entry.setImageType(assetType);
                            entry.setImageFileName(savedPath);
                            entry.setIconFileName(savedPath);

                            // add selected items
                            selectedPaths.add(entry.getName());
                            // Each cut adds one entry, so several cuts before finishing would all
                            // be handed back.
                            itemMap.put(entry.getName(), entry);
                            // The UI work and the finish happen in the handler on the main thread.
                            handler.sendEmptyMessage(SAVE_FINISH);
                        }
                    }).start();
                }
            }
        });

        cutoutLayout.setOnPointerMoveListener(new CutoutView.OnPointerMoveListener()
        {

            @Override
            public void onPointerMove()
            {
                // A touch on the picture only hides the panel, and shapePanel stays set. The next
                // shape tap slides the same panel in again without rebuilding it.
                if (shapePanel != null && shapePanel.getVisibility() == View.VISIBLE)
                {
                    TranslateAnimation animation = new TranslateAnimation(0, 0, 0, shapePanel.getHeight());
                    animation.setDuration(200);
                    shapePanel.startAnimation(animation);
                    shapePanel.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Returns true only while no "1" is stored, and stores it on that call, so later calls return
     * false.
     */
    private boolean checkFirstLaunch()
    {
        String str = PrefsUtil.getString(getApplicationContext(), "diy", "first");
        if ("1".equals(str))
        {
            return false;
        }
        markFirstRun();
        return true;
    }

    private void showGuide()
    {
        // Dims the screen with a translucent black overlay and a centred guide image. A tap hides
        // the overlay but leaves the image attached.
        guideLayout.setVisibility(View.VISIBLE);
        ImageView iv = new ImageView(this);
        iv.setImageResource(R.drawable.guide);
        FrameLayout.LayoutParams params = new FrameLayout
                .LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        guideLayout.addView(iv, params);
        guideLayout.setBackgroundColor(Color.parseColor("#99000000"));
        guideLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                guideLayout.setVisibility(View.GONE);
            }
        });
    }
}

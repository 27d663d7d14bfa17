/*
 * Runs a scrapbook editor screen where photos passed in by URI, stickers queued in StickerCache
 * and text stickers are laid onto a ScrapView canvas over a chosen background, then rendered,
 * saved as JPEG and handed to ShareActivity. onCreate reads the intent and the pending stickers,
 * wires the views, sets the last texture as background and loads the photos through ImageTasks,
 * placing each by a StickerListBuilder entry. The bottom bar, edit bar, sticker group menu,
 * single-photo panel and secondary bars are views added to and removed from layouts. A non-null
 * field means that bar is on screen, and the back key and touch callbacks test these fields to
 * decide what to close. Picker, crop, cutout and sticker screens report back through
 * onActivityResult by request and result code, with bitmaps passed through ShareHolder,
 * BitmapFileCache and static fields on CollageQuickApplication. An accelerometer listener,
 * registered in onResume and removed in onPause, switches to a random background on a shake.
 */
package com.welvenex.eidstorymaker.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import activity.BaseActivity;
import app.adapter.BgImageAdapter;
import app.adapter.BgLibraryAdapter;
import app.styleable.AdGate;
import app.background.BackgroundRegistry;
import app.background.BorderItem;
import app.background.CollageItem;
import app.background.UriImageItem;
import cache.BitmapFileCache;
import config.FeatureFlags;
import dialog.MessageDialog;
import stickeritem.BaseItem;
import holder.ShareHolder;
import app.image.ImageRecycler;
import app.image.ImageTasks;
import imaging.BitmapCallback;
import imaging.BitmapUtils;
import imaging.ImageLoader;
import instatext.InstaTextSetup;
import instatext.InstaTextView;
import parser.StickerListBuilder;
import saving.ImageSaver;
import saving.SaveCallback;
import saving.SaveDirectory;
import app.background2.AdjustBarView;
import app.background2.ScrapBackgroundSelectView;
import app.background2.ScrapBorderView;
import app.background2.ScrapBottomBarView;
import app.background2.ScrapBottomEditBarView;
import app.background2.ScrapGroupBarView;
import app.background2.ScrapScaleBar;
import app.background2.ScrapSinglePicBar;
import app.background2.BackMenuBar;
import scrapsticker.PhotoSticker;
import sticker.StickerItem;
import stickerstore.HistoryStore;
import stickerstore.StickerCache;
import category.BannerCategory;
import imagetask.ImageTask;
import template.StickerInfo;
import template.StickerSource;
import textsticker.TextStickerInterface;
import textdrawer.TextDrawer;
import util.PrefsUtil;
import app.util.ScreenUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.welvenex.eidstorymaker.R;
import com.welvenex.eidstorymaker.application.CollageQuickApplication;
import com.welvenex.eidstorymaker.share.ShareActivity;
import com.welvenex.newsticker.activity.StickerMenuActivity;
import com.welvenex.scrapbook.widget.ScrapView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Implements the text-sticker, bottom-bar and edit-bar callback interfaces so those views report
 * straight to this activity; ScrapView events arrive through the listener set in findviews.
 */
public class ScrapBookActivity extends BaseActivity implements TextStickerInterface, ScrapBottomBarView.BottomBarListener, ScrapBottomEditBarView.EditActionListener {

    /**
     * Application singleton fetched in onCreate; read for the ad flags and the ad unit id.
     */
    CollageQuickApplication application;

    /**
     * Request code for the sticker menu screen; onActivityResult compares the returned request
     * code against this value, so a changed value must stay clear of 1, 2, 4, 5 and 6 used
     * elsewhere here.
     */
    public static int stickerRequestCode = 3;

    /**
     * Holds the scale, background, adjust or border bar. Each show method for these calls
     * hideMenuBar before adding its own, so only one of them sits here at a time.
     */
    private RelativeLayout secondaryMenuLayout;

    /**
     * Hosts the main bottom bar, the edit bar, the single-photo panel and the back bar, which are
     * swapped in and out of it.
     */
    private RelativeLayout bottomBarLayout;

    /**
     * The canvas holding photo, frame and text stickers plus the background; it is null until
     * findviews runs.
     */
    private ScrapView scrapView;
    private int baseSize;
    /**
     * Set from FeatureFlags.getPageSize in onCreate; getStickerSize derives every photo target
     * size from it.
     */
    private int pageSize;

    private SensorManager sensorManager;

    /**
     * Looked up again on each onResume; null on devices without an accelerometer, in which case no
     * shake listener is registered.
     */
    private Sensor accelerometer;

    private ScrapScaleBar scaleBar;

    /**
     * Background item last picked from the bar or by shaking. It is set to null after a cropped
     * photo becomes the background, and showBlurBar uses it to preselect the bar entry.
     */
    private CollageItem selectedBackground;

    private ScrapBackgroundSelectView backgroundBar;

    private AdjustBarView adjustBar;

    /**
     * Image view of the first-run guide; recycled when the guide is dismissed and again in
     * onDestroy.
     */
    private ImageView guideBitmapView;

    private Vibrator vibrator;

    /**
     * Non-null while the sticker group menu is attached; hideStickerMenu clears it only after its
     * 300 ms hide animation.
     */
    private ScrapGroupBarView groupBar;

    private ScrapBottomBarView bottomBar;

    /**
     * Pointer arrow drawn between the group menu and the spot it opened from; its drawable (top or
     * bottom) and layout params are chosen each time the menu is placed.
     */
    private ImageView triangleView;

    /**
     * Single-photo edit panel; non-null exactly while it is attached to bottomBarLayout.
     */
    private ScrapSinglePicBar picPanel;

    /**
     * Container whose layout params position the group menu; the group bar itself is added inside
     * it.
     */
    private RelativeLayout groupBarContainer;

    /**
     * Non-null while edit mode is on; onKeyDown uses it to route the back key to backToMainEdit.
     */
    private ScrapBottomEditBarView bottomEditBar;

    private View adContainer;

    private FrameLayout rootLayout;

    /**
     * Text editor overlay added to rootLayout by addTextSticker and editTextSticker; it is set
     * back to null when editing is cancelled.
     */
    private InstaTextView stickerTextEdit;

    /**
     * Sticker category sent to the sticker menu and read back from its result, so the menu reopens
     * on the category last used.
     */
    private BannerCategory stickerType = BannerCategory.SNAP;

    private ImageView guideImgView;

    /**
     * Back strip shown while the background list is open; setBackMenu toggles it, creating it when
     * null and removing it otherwise.
     */
    private BackMenuBar backBar;

    private AdView adView;

    /**
     * One placement entry per initial photo; addStickerBitmaps reads it by index alongside the
     * loaded bitmaps and the images list.
     */
    private List<StickerInfo> stickerList;

    /**
     * URIs of the photos on the canvas. It starts from the "uris" extra, grows when a photo is
     * added through request 4, and the background bar receives this same list.
     */
    private List<Uri> images;
    /**
     * Value of the "image_number" extra (default 1); it limits how many placements StickerSource
     * loads and feeds getStickerSize.
     */
    private int imageCount;
    private FrameLayout scrapBookContainer;
    private FrameLayout fl_scrap_container;

    /**
     * Transparent full-size view laid over the canvas while the group menu is open so a tap
     * outside the menu closes it; hideStickerMenu removes it.
     */
    private View groupMaskView;
    /**
     * Transparent full-size view laid over the canvas in edit mode; tapping it returns to the main
     * bar.
     */
    private View mBottomEditMaskView;

    /**
     * Canvas aspect choices that applyRatioMode turns into a size; the constant's name is also
     * sent to ScrapCutActivity as the "ratio" extra.
     */
    public enum RatioMode {
        FILL,
        ONETOONE,
        FOURTOFIVE
    }

    private RatioMode ratioMode = RatioMode.FILL;
    /**
     * Created while the activity is constructed and used to post UI work from the save callbacks
     * and the shake listener.
     */
    private Handler mHandler = new Handler();
    /**
     * True from showStickerMenu until 300 ms after hideStickerMenu starts, so for that delay the
     * menu still counts as shown.
     */
    private boolean isStickerGroupShow = false;
    /**
     * Set once a cropped photo becomes the background; it keeps showBlurBar from preselecting the
     * last texture item.
     */
    private boolean fromBitmap = false;
    /**
     * Page index sent to the sticker menu and taken back from its result. onCreate sets it to 1
     * when sticker history is non-empty and to 0 otherwise.
     */
    private int stickerIndex = 0;
    /**
     * True while the single-photo panel is up; onStickerReselected toggles the panel on this flag
     * and applyRatioMode narrows FILL while it holds.
     */
    private boolean isShowStickerPop = false;
    /**
     * Time of the last accelerometer sample that was processed; samples under 100 ms after it are
     * skipped.
     */
    private long mShakeTime;
    private float lastX;
    private float lastY;
    private float lastZ;
    /**
     * Where the next frame sticker is dropped: the last touch, random values for queued stickers,
     * or 0,0 when the group menu opens from the bottom bar.
     */
    private float eventX = 0;
    private float eventY = 0;
    /**
     * Selected border entry, where 0 means no border; it starts at 1 and the exit dialog resets it
     * to 1.
     */
    private int borderPosition = 1;
    /**
     * Chosen scale button: 1 fill, 2 square, 3 four-to-five. 0 means none has been chosen yet, and
     * showScaleBar then treats it as 1.
     */
    private int selectScaleMode = 0;

    // Picks a random background when the device is shaken
    private SensorEventListener listener = new SensorEventListener() {

        // Computes a rate of change from the difference between this sample and the last processed
        // one, and switches the background when that rate is high enough and the gap since the
        // previous switch has passed.
        @Override
        public void onSensorChanged(SensorEvent event) {
            long delta = 0;
            long curtime = System.currentTimeMillis();
            delta = curtime - mShakeTime;
            // Besides throttling, this guarantees delta is at least 100 before it is used as a
            // divisor. The first sample compares against mShakeTime 0 and zeroed last values over
            // a huge delta, so its speed comes out near 0.
            if (delta < 100) {
                return;
            }
            mShakeTime = curtime;
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];
            float xx = x - lastX;
            float yy = y - lastY;
            float zz = z - lastZ;
            lastX = x;
            lastY = y;
            lastZ = z;
            // Size of the change vector per millisecond, times 100. Example: a change of (3, 4, 0)
            // over 100 ms gives 5 / 100 * 100 = 5, below the threshold of 20; a change of
            // magnitude 25 over 100 ms gives 25 and triggers.
            double speed = Math.sqrt(xx*xx + yy*yy + zz*zz)/delta * 100;
            long curTime = System.currentTimeMillis();
            if (speed >= 20 ) {
                // lastShakeSwitchTime enforces a one-second gap between switches; 0 means no switch has
                // happened yet.
                if(lastShakeSwitchTime == 0 || (curTime - lastShakeSwitchTime >= 1000)) {
                    // The vibration fires even when backgroundManager is still null, which happens
                    // before setBackgroundImage has run.
                    vibrator.vibrate(200);
                    if (backgroundManager != null){
                        selectedBackground = backgroundManager.randomItem();
                        // backgroundManager is only set inside setBackgroundImage, which runs
                        // after findviews, so scrapView is already present here.
                        scrapView.setBgBitmap(selectedBackground.getBitmap());
                        if (backgroundBar != null){
                            backgroundBar.setSelectRes(selectedBackground);
                            backgroundBar.invalidate();
                        }
                    }
                    // Recorded whether or not a background was actually changed, so any shake that
                    // triggers starts a new one-second wait.
                    lastShakeSwitchTime = System.currentTimeMillis();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(CollageQuickApplication.appContext, "Background switched by shaking", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    /**
     * String URIs from the "uris" intent extra; onCreate replaces this list with the extra, which
     * may be null.
     */
    private List<String> imPath = new ArrayList<>();
    /**
     * Source of texture backgrounds; it supplies the starting background and the random pick on
     * shake.
     */
    private BackgroundRegistry backgroundManager;
    /**
     * Sticker keys pending in StickerCache when onCreate ran, captured before the cache is
     * cleared.
     */
    private List<String> shareStickerList;
    private ScrapBorderView scrapBorderView;

    private long lastShakeSwitchTime =0;

    /**
     * Adds one photo sticker per placement entry, taking the bitmap and URI at the same index.
     * This needs stickerBitmaps and images to hold at least as many entries as stickerList, or get
     * throws IndexOutOfBoundsException. X, Y and scale are parsed from their string forms, so a
     * value that does not print as a number throws NumberFormatException.
     */
    private void addStickerBitmaps(List<Bitmap> stickerBitmaps) {
        int i = 0;
        for (StickerInfo info : stickerList) {
            Bitmap bitmap = stickerBitmaps.get(i);
            Uri uri = images.get(i);
            i++;
            scrapView.addBitmapSticker(bitmap, Float.valueOf(info.getX().toString()), Float.valueOf(info.getY().toString()), info.getAngle(), Float.valueOf(info.getScale().toString()), 0, null, false, uri);
        }
    }

    /**
     * Toggles the back strip. When absent it is created and slides up; its back button returns the
     * background bar to its type selector and calls this method again, which removes the strip.
     * When present it starts a slide-down animation and is detached in the same call.
     */
    private void setBackMenu() {
        if (backBar == null) {
            backBar = new BackMenuBar(this);
            backBar.setOnBackMenuBarListener(new BackMenuBar.BackMenuListener() {
                @Override
                public void onBackClick() {
                    if (backgroundBar != null) {
                        backgroundBar.backToTypeSelector();
                    }
                    setBackMenu();
                }
            });
            Animation slideUpAnim = AnimationUtils.loadAnimation(ScrapBookActivity.this, R.anim.up_show_anim);
            backBar.clearAnimation();
            backBar.startAnimation(slideUpAnim);
            bottomBarLayout.addView(backBar);
        } else {
            Animation slideDownAnim = AnimationUtils.loadAnimation(ScrapBookActivity.this, R.anim.down_show_anim);
            backBar.clearAnimation();
            backBar.startAnimation(slideDownAnim);
            bottomBarLayout.removeView(backBar);
            backBar = null;
        }
    }

    /**
     * Shows a freshly built single-photo panel in place of the main bar. The slide-up animation
     * runs only when no panel or edit bar was already showing, so switching between them does not
     * replay it. Any group menu, old panel, edit bar and secondary bar are removed first.
     */
    private void showSinglePhotoEditBar() {
        isShowStickerPop = true;
        boolean bNeedSetAni = true;
        if (isStickerGroupShow) {
            bottomBar.hideGroup();
            hideStickerMenu();
        }
        if (picPanel != null) {
            bottomBarLayout.removeView(picPanel);
            picPanel = null;
            bNeedSetAni = false;
        }
        if (bottomEditBar != null) {
            hideBottomEditMenu();
            bNeedSetAni = false;
        }
        hideMenuBar();
        picPanel = new ScrapSinglePicBar(this);
        // The icon set mirrors whether a photo sticker, as opposed to another sticker kind, is
        // selected; onStickerSelected switches it later while the panel stays open.
        if (scrapView.isPhotoSelected()) {
            picPanel.showNormalIcons();
        } else {
            picPanel.showPressedIcons();
        }
        picPanel.setSinglePicListener(new ScrapSinglePicBar.PicActionListener() {
            @Override
            public void onPicAction(ScrapSinglePicBar.PicAction item) {
                // Each action is tested on its own if, so exactly one branch fires for a given
                // enum value.
                if (item == ScrapSinglePicBar.PicAction.BREAK) {
                    hideSinglePicEditPanel();
                }
                if (item == ScrapSinglePicBar.PicAction.ZOOM_IN) {
                    scrapView.bringToFront();
                }
                if (item == ScrapSinglePicBar.PicAction.ZOOM_OUT) {
                    scrapView.sendBackward();
                }
                // Opens CutoutActivity on the selected sticker's image with isChange true; the new
                // bitmap comes back in onActivityResult under request 6. The URI extra is left out
                // when the sticker has no URI.
                if (item == ScrapSinglePicBar.PicAction.PIC_CUT) {
                    Intent intent = new Intent(ScrapBookActivity.this, CutoutActivity.class);
                    if(scrapView.getCurrentStickerUri() != null) {
                        intent.putExtra("uri", scrapView.getCurrentStickerUri().toString());
                    }
                    intent.putExtra("isChange", true);
                    intent.putExtra("iconScrapCropSize", getStickerSize());
                    startActivityForResult(intent, 6);

                    // The panel is closed and the selection cleared straight away, before the
                    // cutout result arrives.
                    if (picPanel != null) {
                        bottomBarLayout.removeView(picPanel);
                        picPanel = null;
                    }
                    scrapView.setPanelVisible(false);
                    scrapView.clearSelectedStickers();
                    isShowStickerPop = false;
                    // Restores the main bar if none exists; otherwise closes an open group menu.
                    if (bottomBar == null) {
                        showMainMenuBar();
                    } else if (isStickerGroupShow) {
                        hideStickerMenu();
                    }
                }
                if(item == ScrapSinglePicBar.PicAction.MIRROR){
                    scrapView.flipCurrentSticker();
                }
                if(item == ScrapSinglePicBar.PicAction.FLIP){
                    scrapView.unflipCurrentSticker();
                }
                if(item == ScrapSinglePicBar.PicAction.ROTATE){
                    scrapView.rotateCurrentSticker();
                }
            }
        });

        if (bNeedSetAni) {
            Animation slideUpAnim = AnimationUtils.loadAnimation(ScrapBookActivity.this, R.anim.up_show_anim);
            picPanel.clearAnimation();
            picPanel.setAnimation(slideUpAnim);
        }
        // The main bar is removed so the panel takes its place in bottomBarLayout.
        if (bottomBar != null) {
            hideMainMenuBar();
        }
        bottomBarLayout.addView(picPanel);
    }

    /**
     * Marks a show-once key as used by storing "1" under it in the "scrapbook" preferences;
     * showOnceOnly checks for that value.
     */
    private void setShowOnceFlag(String key) {
        PrefsUtil.putString(this, "scrapbook", key, "1");
    }

    /**
     * Attaches the group menu and its pointer if the menu is absent, then adds the outside-tap
     * mask if absent. Callers place groupBarContainer and the triangle first, because this method
     * only adds views and starts animations.
     */
    private void showStickerMenu() {
        if (groupBar == null) {
            groupBar = new ScrapGroupBarView(ScrapBookActivity.this);
            groupBar.setGroupBarListener(new ScrapGroupBarView.GroupActionListener() {
                @Override
                public void onGroupAction(ScrapGroupBarView.GroupAction menu) {
                    // STICKER opens the sticker menu under stickerRequestCode. PIC and CUT both
                    // open the gallery, under request 4 (add the photo directly) and request 5
                    // (send it to the cutout screen). FONT starts a new text sticker.
                    if (menu == ScrapGroupBarView.GroupAction.STICKER) {
                        Intent it = new Intent(ScrapBookActivity.this, StickerMenuActivity.class);
                        it.putExtra("StickerTypeEnum", stickerType);
                        it.putExtra("stickerIndex", stickerIndex);
                        it.putExtra("remove", false);
                        startActivityForResult(it, stickerRequestCode);
                    } else if (menu == ScrapGroupBarView.GroupAction.PIC) {
                        Intent getImage = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        getImage.setType("image/*");
                        startActivityForResult(getImage, 4);
                    } else if (menu == ScrapGroupBarView.GroupAction.FONT) {
                       addTextSticker();
                    } else if (menu == ScrapGroupBarView.GroupAction.CUT) {
                        Intent getImage = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        getImage.setType("image/*");
                        startActivityForResult(getImage, 5);
                    }
                    // After any menu action the menu is closed and the main bar is replaced with a
                    // new instance. hideStickerMenu clears isStickerGroupShow only after 300 ms,
                    // so the check after showMainMenuBar sees it still set.
                    if (isStickerGroupShow && bottomBar != null) {
                        bottomBar.setBtnGroupSelected(false);
                        hideStickerMenu();
                    }

                    if (bottomBar != null) {
                        hideMainMenuBar();
                    }
                    showMainMenuBar();
                    if (isStickerGroupShow) {
                        bottomBar.setBtnGroupSelected(false);
                        hideStickerMenu();
                    }
                }
            });
            groupBarContainer.addView(groupBar);
            Animation gallery = AnimationUtils.loadAnimation(ScrapBookActivity.this, R.anim.gallery_anim);
            groupBar.clearAnimation();
            groupBar.startAnimation(gallery);
            triangleView.setVisibility(View.VISIBLE);
            triangleView.clearAnimation();
            triangleView.startAnimation(gallery);
            isStickerGroupShow = true;
        }
        // The mask first collapses the group button, then hides the menu 125 ms later;
        // hideStickerMenu removes the mask itself.
        if(groupMaskView == null) {
            groupMaskView = new View(ScrapBookActivity.this);
            groupMaskView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bottomBar != null) {
                        bottomBar.hideGroup();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                hideStickerMenu();
                            }
                        }, 125);
                    }
                }
            });
            fl_scrap_container.addView(groupMaskView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Window coordinates of the last ACTION_DOWN seen by the activity;
     * showStickerMenuPosFromTouchPos places the group menu from them.
     */
    private float touchX;
    private float touchY;

    /**
     * Records where each touch begins before any child sees it, then dispatches as usual. Only
     * ACTION_DOWN is matched, so extra fingers going down do not move the stored point.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float currentX;
        float currentY;

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            currentX = ev.getX();
            currentY = ev.getY();
            touchX = currentX;
            touchY = currentY;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Adds a new main bar on every call without removing an existing one, so the field always
     * points at the newest; callers that might already have a bar call hideMainMenuBar first.
     */
    private void showMainMenuBar() {
        bottomBar = new ScrapBottomBarView(ScrapBookActivity.this);
        bottomBar.setBottomBarListener(ScrapBookActivity.this);
        bottomBarLayout.addView(bottomBar);
    }

    /**
     * Enters edit mode by adding the edit bar, which is given the canvas, and a full-size mask
     * over the canvas whose tap runs backToMainEdit.
     */
    private void showBottomEditMenu() {
        bottomEditBar = new ScrapBottomEditBarView(ScrapBookActivity.this, scrapView);
        bottomEditBar.setBottomEditBarListener(ScrapBookActivity.this);
        bottomBarLayout.addView(bottomEditBar);
        mBottomEditMaskView = new View(ScrapBookActivity.this);
        mBottomEditMaskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToMainEdit();
            }
        });
        fl_scrap_container.addView(mBottomEditMaskView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Drops the sticker's bitmap as a frame sticker at eventX, eventY and records it in the
     * history store, which onPause saves. A null sticker, for example a key missing from
     * StickerCache.stickerMap, throws NullPointerException here.
     */
    private void addStickerBitmap(StickerItem sticker) {
        scrapView.addFrameSticker(sticker.getBitmap(), eventX, eventY);
        HistoryStore.getInstance(getApplicationContext()).add(sticker);
    }

    /**
     * Opens the adjust bar, seeded with the canvas's current progress, unless it is already open;
     * each progress change is applied live as the sticker roundness.
     */
    private void showAdjustBar() {
        if (adjustBar == null) {
            hideMenuBar();
            adjustBar = new AdjustBarView(this);
            adjustBar.setSeekRoundBarProgress(scrapView.getProgress());
            adjustBar.setAdjustBarProgressListener(new AdjustBarView.AdjustProgressListener() {
                @Override
                public void onProgress(int progress) {
                    scrapView.setScrapStickerRound(progress);
                }
            });
            Animation gallery = AnimationUtils.loadAnimation(ScrapBookActivity.this, R.anim.gallery_anim);
            adjustBar.clearAnimation();
            adjustBar.setAnimation(gallery);
            secondaryMenuLayout.addView(adjustBar);
        }
    }

    /**
     * Opens the background bar built over the images list, unless it is already open. Choosing the
     * photo type starts the gallery under request 1, whose pick goes to ScrapCutActivity and
     * returns as result code 2.
     */
    private void showBlurBar() {
        if (backgroundBar == null) {
            hideMenuBar();
            backgroundBar = new ScrapBackgroundSelectView(getApplicationContext(), images);
            backgroundBar.setScrapBgImageListener(new ScrapBackgroundSelectView.ScrapBgImageListener() {
                @Override
                public void onTypeSelected(ScrapBackgroundSelectView.BgType type) {
                    if(type == ScrapBackgroundSelectView.BgType.PHOTO){
                        Intent getImage = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        getImage.setType("image/*");
                        startActivityForResult(getImage, 1);
                    }
                }
            });
            backgroundBar.setBlurOnItemClickListener(new BgImageAdapter.BgImageClickListener() {
                @Override
                public void onItemClick(View view, int pos) {
                    // The tag is cast to both CollageItem and UriImageItem, so items from this
                    // adapter must carry a UriImageItem that is also a CollageItem, or a
                    // ClassCastException follows.
                    selectedBackground = (CollageItem) view.getTag();
                    final UriImageItem mItem = (UriImageItem) view.getTag();
                    // The bitmap is fetched on a new thread and applied on the UI thread through
                    // runOnUiThread, with the progress dialog covering the wait.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            showProgressDialog();
                            final Bitmap cropBitmap = mItem.getBitmap();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissProgressDialog();
                                    scrapView.setBgBitmap(cropBitmap);
                                }
                            });
                        }
                    }).start();
                }
            });
            backgroundBar.setBgItemClickListener(new ScrapBackgroundSelectView.BgItemClickListener() {
                @Override
                public void onBgItemSelected(CollageItem uri) {
                    selectedBackground = uri;
                    scrapView.setBgBitmap(uri.getBitmap());
                }
            });
            backgroundBar.setOnShowListListener(new ScrapBackgroundSelectView.OnShowListListener() {
                @Override
                public void onPrepareList() {
                    setBackMenu();
                }
            });
            // Preselects the last picked item. With none, it falls back to the registry's last
            // texture, unless the current background came from a cropped photo, in which case
            // nothing is preselected.
            if (selectedBackground != null) {
                backgroundBar.setSelectRes(selectedBackground);
            } else if (!fromBitmap) {
                backgroundBar.setSelectRes(backgroundManager.getLastTextureItem());
            }
            secondaryMenuLayout.addView(backgroundBar);
            Animation gallery = AnimationUtils.loadAnimation(ScrapBookActivity.this, R.anim.gallery_anim);
            backgroundBar.clearAnimation();
            backgroundBar.startAnimation(gallery);
        }
    }

    /**
     * Opens the border bar with borderPosition preselected, unless it is already open; picks take
     * effect on the canvas at once.
     */
    private void showBorderBar() {
        if (scrapBorderView == null) {
            hideMenuBar();
            scrapBorderView = new ScrapBorderView(this);
            scrapBorderView.setSelectPos(borderPosition);
            scrapBorderView.setOnItemClickListener(new BgLibraryAdapter.BgSelectListener() {
                @Override
                public void onItemClick(View view, int pos) {
                    borderPosition = pos;
                    // Position 0 turns the border off. Any other position's tag must be a
                    // BorderItem, whose colour is applied. borderPosition survives closing the bar; it
                    // starts at 1 and the exit dialog resets it to 1.
                    if (pos != 0) {
                        BorderItem item = (BorderItem) view.getTag();
                        scrapView.setBorderColor(item.getColor());
                    } else {
                        scrapView.setAddBorder(false);
                    }
                }
            });
            Animation gallery = AnimationUtils.loadAnimation(ScrapBookActivity.this, R.anim.gallery_anim);
            scrapBorderView.clearAnimation();
            scrapBorderView.setAnimation(gallery);
            secondaryMenuLayout.addView(scrapBorderView);
        }
    }

    /**
     * Switches to edit mode: closes the group menu, removes the main bar, adds the edit bar and
     * mask, opens the scale bar as the first panel and hides the canvas panel. The touch-result
     * reset is posted so it runs after the current event finishes.
     */
    private void openEditMode() {
        if (isStickerGroupShow) {
            bottomBar.setBtnGroupSelected(false);
            hideStickerMenu();
        }
        if (bottomBar != null) {
            hideMainMenuBar();
        }
        showBottomEditMenu();
        showScaleBar();
        bottomEditBar.showFirstPanel();
        scrapView.setPanelVisible(false);
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                scrapView.setScrapTouchResult(false);
            }
        });
    }

    /**
     * Toggles the group menu opened from the bottom bar. Opening anchors the pointer just above
     * the bottom bar and the menu above the pointer, both centred, and zeroes eventX and eventY so
     * stickers added this way start at the canvas origin.
     */
    private void showStickerBarPosAtBottom() {
        if(isStickerGroupShow) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideStickerMenu();
                }
            }, 125);
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    triangleView.setBackgroundResource(R.drawable.img_scrap_triangle_bottom);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ScreenUtils.dpToPx(CollageQuickApplication.appContext, 20), ScreenUtils.dpToPx(CollageQuickApplication.appContext, 10));
                    layoutParams.addRule(RelativeLayout.ABOVE, R.id.scrap_bottom_bar);
                    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    triangleView.setLayoutParams(layoutParams);

                    RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams1.addRule(RelativeLayout.ABOVE, R.id.scrap_triangle);
                    layoutParams1.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    groupBarContainer.setLayoutParams(layoutParams1);
                    eventX = 0;
                    eventY = 0;

                    showStickerMenu();
                }
            }, 125);
        }
    }

    /**
     * Handles a tap on empty canvas. It closes the single-photo panel and then either rebuilds a
     * missing main bar, closes an open group menu, or opens the menu beside the touch. The
     * selection and panel state are cleared in every case.
     */
    private void showStickerMenuPosFromTouchPos() {
        if(picPanel != null) {
            Animation ani = AnimationUtils.loadAnimation(ScrapBookActivity.this, R.anim.down_show_anim);
            picPanel.clearAnimation();
            picPanel.setAnimation(ani);
            bottomBarLayout.removeView(picPanel);
            picPanel = null;
        }
        if(bottomBar == null) {
            showMainMenuBar();
        } else if(isStickerGroupShow) {
            bottomBar.hideGroup();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideStickerMenu();
                }
            }, 125);
        } else {
            bottomBar.showGroup();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Place the group bar and its pointer next to the last touch, inside the screen
                    int maxWidth = ScreenUtils.getScreenWidth(CollageQuickApplication.appContext);
                    int bottomSpace = (int) touchY - ScreenUtils.dpToPx(CollageQuickApplication.appContext, 178);
                    int leftSpace = (int) touchX - ScreenUtils.dpToPx(CollageQuickApplication.appContext, 84);
                    int rightSpace = (int) touchX + ScreenUtils.dpToPx(CollageQuickApplication.appContext, 84);
                    int startPosition = (int) touchX - ScreenUtils.dpToPx(CollageQuickApplication.appContext, 10);
                    // Both spaces negative (touch near the top-left) uses the last else: pointer
                    // facing up under the touch, menu below at 10dp from the left. When one space
                    // is exactly 0 and the other is not negative, no inner branch matches and both
                    // views keep their previous layout params.
                    if (bottomSpace >= 0 || leftSpace >= 0) {
                        // Too little room above: the menu opens below the touch. If its right edge
                        // would pass the screen, the menu is pinned at width minus 178dp and the
                        // pointer is held at width minus 60dp once it would start past width minus
                        // 50dp.
                        if (bottomSpace < 0 && leftSpace > 0) {
                            triangleView.setBackgroundResource(R.drawable.img_scrap_triangle_top);
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ScreenUtils.dpToPx(CollageQuickApplication.appContext, 20), ScreenUtils.dpToPx(CollageQuickApplication.appContext, 10));
                            if (rightSpace >= maxWidth) {
                                layoutParams.topMargin = (int) touchY;
                                int startPos = startPosition > maxWidth - ScreenUtils.dpToPx(CollageQuickApplication.appContext, 50) ? maxWidth - ScreenUtils.dpToPx(CollageQuickApplication.appContext, 60) : (int) touchX - ScreenUtils.dpToPx(CollageQuickApplication.appContext, 10);
                                layoutParams.leftMargin = startPos;
                                triangleView.setLayoutParams(layoutParams);
                                RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                layoutParams2.topMargin = (int) touchY + ScreenUtils.dpToPx(CollageQuickApplication.appContext, 10);
                                layoutParams2.leftMargin = maxWidth - ScreenUtils.dpToPx(CollageQuickApplication.appContext, 178);
                                groupBarContainer.setLayoutParams(layoutParams2);
                            } else {
                                layoutParams.topMargin = (int) touchY;
                                layoutParams.leftMargin = (int) touchX - ScreenUtils.dpToPx(CollageQuickApplication.appContext, 10);
                                triangleView.setLayoutParams(layoutParams);
                                RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                layoutParams2.topMargin = (int) touchY + ScreenUtils.dpToPx(CollageQuickApplication.appContext, 10);
                                layoutParams2.leftMargin = leftSpace;
                                groupBarContainer.setLayoutParams(layoutParams2);
                            }
                        } else if (bottomSpace > 0 && leftSpace < 0) {
                            triangleView.setBackgroundResource(R.drawable.img_scrap_triangle_bottom);
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ScreenUtils.dpToPx(CollageQuickApplication.appContext, 20), ScreenUtils.dpToPx(CollageQuickApplication.appContext, 10));
                            layoutParams.topMargin = (int) touchY - ScreenUtils.dpToPx(CollageQuickApplication.appContext, 10);
                            int leftPos = startPosition < ScreenUtils.dpToPx(CollageQuickApplication.appContext, 40) ? ScreenUtils.dpToPx(CollageQuickApplication.appContext, 40) : (int) touchX - ScreenUtils.dpToPx(CollageQuickApplication.appContext, 10);
                            layoutParams.leftMargin = leftPos;
                            triangleView.setLayoutParams(layoutParams);

                            RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            layoutParams2.topMargin = bottomSpace;
                            layoutParams2.leftMargin = ScreenUtils.dpToPx(CollageQuickApplication.appContext, 10);
                            groupBarContainer.setLayoutParams(layoutParams2);
                        } else if(bottomSpace > 0 && leftSpace > 0) {
                            triangleView.setBackgroundResource(R.drawable.img_scrap_triangle_bottom);
                            if (rightSpace >= maxWidth) {
                                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ScreenUtils.dpToPx(CollageQuickApplication.appContext, 20), ScreenUtils.dpToPx(CollageQuickApplication.appContext, 10));
                                layoutParams.topMargin = (int) touchY - ScreenUtils.dpToPx(CollageQuickApplication.appContext, 10);
                                int leftPos = startPosition > maxWidth - ScreenUtils.dpToPx(CollageQuickApplication.appContext, 50) ? maxWidth - ScreenUtils.dpToPx(CollageQuickApplication.appContext, 60) : (int) touchX - ScreenUtils.dpToPx(CollageQuickApplication.appContext, 10);
                                layoutParams.leftMargin = leftPos;
                                triangleView.setLayoutParams(layoutParams);
                                RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                layoutParams2.topMargin = bottomSpace;
                                layoutParams2.leftMargin = maxWidth - ScreenUtils.dpToPx(CollageQuickApplication.appContext, 178);
                                groupBarContainer.setLayoutParams(layoutParams2);
                            } else {
                                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ScreenUtils.dpToPx(CollageQuickApplication.appContext, 20), ScreenUtils.dpToPx(CollageQuickApplication.appContext, 10));
                                layoutParams.topMargin = (int) touchY - ScreenUtils.dpToPx(CollageQuickApplication.appContext, 10);
                                layoutParams.leftMargin = (int) touchX - ScreenUtils.dpToPx(CollageQuickApplication.appContext, 10);
                                triangleView.setLayoutParams(layoutParams);
                                RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                layoutParams2.topMargin = bottomSpace;
                                layoutParams2.leftMargin = leftSpace;
                                groupBarContainer.setLayoutParams(layoutParams2);
                            }
                        }
                    } else {
                        triangleView.setBackgroundResource(R.drawable.img_scrap_triangle_top);
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ScreenUtils.dpToPx(CollageQuickApplication.appContext, 20), ScreenUtils.dpToPx(CollageQuickApplication.appContext, 10));
                        layoutParams.topMargin = (int) touchY;
                        int startPos = startPosition < ScreenUtils.dpToPx(CollageQuickApplication.appContext, 40) ? ScreenUtils.dpToPx(CollageQuickApplication.appContext, 40) : (int) touchX - ScreenUtils.dpToPx(CollageQuickApplication.appContext, 10);
                        layoutParams.leftMargin = startPos;
                        triangleView.setLayoutParams(layoutParams);

                        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        layoutParams2.topMargin = (int) touchY + ScreenUtils.dpToPx(CollageQuickApplication.appContext, 10);
                        layoutParams2.leftMargin = ScreenUtils.dpToPx(CollageQuickApplication.appContext, 10);
                        groupBarContainer.setLayoutParams(layoutParams2);
                    }
                    // Stickers added from a menu opened this way land where the user tapped.
                    eventX = touchX;
                    eventY = touchY;
                    showStickerMenu();
                }
            }, 125);
        }
        scrapView.setPanelVisible(false);
        scrapView.clearSelectedStickers();
        isShowStickerPop = false;
    }

    /**
     * Opens the scale bar, unless it is already open, with the stored scale button selected.
     */
    private void showScaleBar() {
        scrapView.getDefaultY();
        if (scaleBar == null) {
            hideMenuBar();
            scaleBar = new ScrapScaleBar(ScrapBookActivity.this);
            int i = selectScaleMode == 0 ? 1 : selectScaleMode;
            selectScaleMode = i;
            scaleBar.setScrapSelectScaleBtn(i);
            scaleBar.setScrapScaleBarListener(new ScrapScaleBar.ScaleListener() {
                @Override
                public void onScaleSelected(ScrapScaleBar.ScaleMode mode) {
                    // The canvas is resized only when the picked mode differs from the current
                    // one, so tapping the active button does nothing.
                    RatioMode lastRatioMode = ratioMode;
                    if (mode == ScrapScaleBar.ScaleMode.SCALEFILL) {
                        ratioMode = RatioMode.FILL;
                        selectScaleMode = 1;
                    } else if(mode == ScrapScaleBar.ScaleMode.SCALE11) {
                        ratioMode = RatioMode.ONETOONE;
                        selectScaleMode = 2;
                    } else if(mode == ScrapScaleBar.ScaleMode.SCALE45) {
                        ratioMode = RatioMode.FOURTOFIVE;
                        selectScaleMode = 3;
                    }
                    if (lastRatioMode != ratioMode) {
                        applyRatioMode(ratioMode);
                    }
                }
            });
            secondaryMenuLayout.addView(scaleBar);
            Animation gallery = AnimationUtils.loadAnimation(ScrapBookActivity.this, R.anim.gallery_anim);
            scaleBar.clearAnimation();
            scaleBar.startAnimation(gallery);
        }
    }

    /**
     * Records in the "scrapfirst" preferences that the first-run guide has been shown; checkFirst
     * reads the same key.
     */
    private void setFirstFlag(){
        PrefsUtil.putString(getApplicationContext(), "scrapfirst", "scrapfirst", "1");
    }

    /**
     * On compact layouts this fixes the secondary bar at 86dp, the ad area at 50dp pinned to the
     * bottom, and the bottom bar at 42dp.
     */
    private void setPxSize() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) secondaryMenuLayout.getLayoutParams();
        layoutParams.height = ScreenUtils.dpToPx(ScrapBookActivity.this, 86);
        secondaryMenuLayout.setLayoutParams(layoutParams);

        // The ad container gets new params rather than edited ones, so any layout rules it had are
        // replaced by the single bottom alignment.
        RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ScreenUtils.dpToPx(ScrapBookActivity.this, 50));
        adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        adContainer.setLayoutParams(adParams);

        RelativeLayout.LayoutParams bottomParams = (RelativeLayout.LayoutParams) bottomBarLayout.getLayoutParams();
        bottomParams.height = ScreenUtils.dpToPx(ScrapBookActivity.this, 42);
        bottomBarLayout.setLayoutParams(bottomParams);
    }

    /**
     * Converts the screen width from pixels to dp for the anchored adaptive banner, e.g. 1080 px
     * at density 3.0 gives 360 dp; the size follows the current orientation.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Detaches whichever secondary bars exist and nulls their fields so the show methods will
     * build them again. Each bar starts its hide animation and is then detached in the same call,
     * and the background bar also releases its adapters.
     */
    private void hideMenuBar() {
        if (scaleBar != null) {
            Animation gallery = AnimationUtils.loadAnimation(ScrapBookActivity.this, R.anim.hide_bar_anim);
            scaleBar.clearAnimation();
            scaleBar.setAnimation(gallery);

            secondaryMenuLayout.removeView(scaleBar);
            scaleBar = null;
        }
        if (backgroundBar != null) {
            Animation gallery = AnimationUtils.loadAnimation(ScrapBookActivity.this, R.anim.hide_bar_anim);
            backgroundBar.clearAnimation();
            backgroundBar.setAnimation(gallery);
            secondaryMenuLayout.removeView(backgroundBar);
            backgroundBar.releaseAdapters();
            backgroundBar = null;
        }
        if (adjustBar != null) {
            Animation gallery = AnimationUtils.loadAnimation(ScrapBookActivity.this, R.anim.hide_bar_anim);
            adjustBar.clearAnimation();
            adjustBar.setAnimation(gallery);
            secondaryMenuLayout.removeView(adjustBar);
            adjustBar = null;
        }
        if (scrapBorderView != null) {
            Animation gallery = AnimationUtils.loadAnimation(ScrapBookActivity.this, R.anim.hide_bar_anim);
            scrapBorderView.clearAnimation();
            scrapBorderView.setAnimation(gallery);
            secondaryMenuLayout.removeView(scrapBorderView);
            scrapBorderView = null;
        }
    }

    /**
     * Closes the single-photo panel, clears the canvas selection, and brings back the main bar or
     * closes the group menu, as in the cut action.
     */
    private void hideSinglePicEditPanel() {
        if(picPanel != null) {
            Animation ani = AnimationUtils.loadAnimation(ScrapBookActivity.this, R.anim.down_show_anim);
            picPanel.clearAnimation();
            picPanel.setAnimation(ani);
            bottomBarLayout.removeView(picPanel);
            picPanel = null;
        }
        scrapView.setPanelVisible(false);
        scrapView.clearSelectedStickers();
        isShowStickerPop = false;
        if(bottomBar == null) {
            showMainMenuBar();
        } else if(isStickerGroupShow) {
            bottomBar.hideGroup();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideStickerMenu();
                }
            }, 125);
        }
    }

    /**
     * Looks up the layout views, wires the canvas callbacks and adds the first main bar. It runs
     * only from onCreate, and only when there are photos or pending stickers, so the view fields
     * stay null otherwise.
     */
    private void findviews() {
        scrapBookContainer = findViewById(R.id.scrapbook_content);
        rootLayout = findViewById(R.id.root_layout);
        groupBarContainer = findViewById(R.id.scrap_group_bar);
        bottomBarLayout = findViewById(R.id.scrap_bottom_bar);
        triangleView = findViewById(R.id.scrap_triangle);
        secondaryMenuLayout = findViewById(R.id.secondary_menu);
        scrapView = findViewById(R.id.view_scrap);
        fl_scrap_container = findViewById(R.id.fl_scrap_view);
        adContainer = findViewById(R.id.scrap_ad);
        scrapView.setOnDoubleClickListener(new ScrapView.ScrapListener() {

            @Override
            public void onStickerReselected() {
                // Tapping the selected sticker again toggles the single-photo panel.
                if(isShowStickerPop) {
                    hideSinglePicEditPanel();
                } else {
                    showSinglePhotoEditBar();
                }
            }

            @Override
            public void onSelectionCleared() {
                // Clearing the selection closes the panel if the canvas panel is visible;
                // otherwise it opens the group menu at the touch point.
                if(scrapView.getPanelVisible()) {
                    hideSinglePicEditPanel();
                } else {
                    showStickerMenuPosFromTouchPos();
                }
            }

            @Override
            public void onStickerTapped() {
                // Opens the editor on the canvas's current text sticker.
                editTextSticker(scrapView.getTextSticker().getTextDrawer());
            }

            @Override
            public void onStickerSelected(BaseItem item) {
                if (picPanel != null) {
                    if (item instanceof PhotoSticker) {
                        picPanel.showNormalIcons();
                    }else{
                        picPanel.showPressedIcons();
                    }
                }
            }
        });

        showMainMenuBar();

        if (FeatureFlags.isCompactLayout()) {
            setPxSize();
        }
    }

    /**
     * Creates the banner and requests an ad right away. Only after a load succeeds is the banner
     * moved into the admob_ad container, replacing anything already there, so a failed load leaves
     * that container unchanged.
     */
    private void initAdsMob() {
        adView = new AdView(this);
        adView.setAdUnitId(application.getConfig().getAdUnitId());
        loadAd();
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError i) {
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                FrameLayout adplace = findViewById(R.id.admob_ad);
                adplace.removeAllViews();
                adplace.addView(adView);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });
    }

    /**
     * Sets the registry's last texture as the starting background, then, if there are photos,
     * loads them at the current sticker size behind a progress dialog. On success each bitmap is
     * placed by addStickerBitmaps; on failure a toast is shown and nothing is placed.
     */
    private void setBackgroundImage() {
        backgroundManager = BackgroundRegistry.getInstance(this);
        scrapView.setBgBitmap(backgroundManager.getLastTextureItem().getBitmap());
        int size = getStickerSize();
        if (images != null && images.size() > 0) {
            showProgressDialog();
            ImageTasks.start(this, images, size, new ImageTask.Callback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onFailed() {
                    dismissProgressDialog();
                    Toast.makeText(CollageQuickApplication.appContext, "The image does not exist!", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onLoaded(List<Bitmap> stickerBitmaps) {
                    dismissProgressDialog();
                    addStickerBitmaps(stickerBitmaps);
                }
            });
        }
    }

    /**
     * Returns true only on the first call for a given key, marking the key as used in the same
     * call; later calls return false.
     */
    private boolean showOnceOnly(String key) {
        if("1".equals(PrefsUtil.getString(this, "scrapbook", key))) {
            return false;
        } else {
            setShowOnceFlag(key);
            return true;
        }
    }

    /**
     * Returns true the first time it is ever called and sets the flag at once, so the guide in
     * onResume shows on a single resume only.
     */
    private boolean checkFirst(){
        String firstAgainStr = PrefsUtil.getString(getApplicationContext(), "scrapfirst", "scrapfirst");
        if ("1".equals(firstAgainStr)) {
            return false;
        } else {
            setFirstFlag();
            return true;
        }
    }

    private void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
    }

    /**
     * Starts the hide animation on the menu and pointer and removes the mask at once; the menu
     * view is detached and the flags reset 300 ms later. A second call within those 300 ms finds
     * groupBar still set, so it restarts the animation and queues another removal.
     */
    private void hideStickerMenu() {
        if (groupBar != null) {
            Animation gallery = AnimationUtils.loadAnimation(ScrapBookActivity.this, R.anim.hide_bar_anim);
            groupBar.clearAnimation();
            groupBar.startAnimation(gallery);

            triangleView.clearAnimation();
            triangleView.startAnimation(gallery);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    groupBarContainer.removeView(groupBar);
                    groupBar = null;
                    triangleView.setVisibility(View.INVISIBLE);
                    isStickerGroupShow = false;
                }
            }, 300);
        }
        if (groupMaskView != null) {
            fl_scrap_container.removeView(groupMaskView);
            groupMaskView = null;
        }
    }

    private void hideMainMenuBar() {
        if (bottomBar != null) {
            bottomBarLayout.removeView(bottomBar);
            bottomBar = null;
        }
    }


    /**
     * Detaches the edit bar and its mask. mBottomEditMaskView keeps pointing at the detached view
     * until showBottomEditMenu replaces it.
     */
    private void hideBottomEditMenu() {
        if (bottomEditBar != null) {
            bottomBarLayout.removeView(bottomEditBar);
            bottomEditBar = null;
        }
        if (mBottomEditMaskView != null) {
            fl_scrap_container.removeView(mBottomEditMaskView);
        }
    }

    /**
     * Shows the guide image inside the overlay container; a tap on the container hides it and
     * recycles the image.
     */
    private void showGuideDialog() {
        guideBitmapView = findViewById(R.id.guide_img);
        guideBitmapView.setImageBitmap(BitmapUtils.loadAssetBitmap(getResources(), "scrapguide/img_yaoyiyao.png"));
        guideBitmapView.setOnClickListener(null);
        if (scrapBookContainer != null) {
            scrapBookContainer.setVisibility(View.VISIBLE);
            scrapBookContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    scrapBookContainer.setVisibility(View.GONE);
                    ImageRecycler.recycleImageView(guideBitmapView);
                }
            });
        }
    }

    /**
     * Sizes the canvas from the container and centres it. For a 1080x1500 container, FILL gives
     * 1080x1500, or 1000x1500 while the single-photo panel is up (1500 * 2 / 3); ONETOONE gives
     * 1080x1080; FOURTOFIVE gives 1080x1350 (1080 * 5 / 4, integer division). The chosen height is
     * then passed on to the canvas as well.
     */
    private void applyRatioMode(RatioMode mode) {
        int canvasWidth = fl_scrap_container.getWidth();
        int canvasHeight = fl_scrap_container.getHeight();

        int fixWidth = canvasWidth;
        int fixHeight = canvasHeight;

        if (mode == RatioMode.FILL) {
            fixWidth = canvasWidth;
            fixHeight = canvasHeight;
            if (isShowStickerPop) {
                fixWidth = fixHeight * 2 / 3;
            }

        } else if (mode == RatioMode.ONETOONE) {
            fixWidth = canvasWidth;
            fixHeight = fixWidth;
        } else if (mode == RatioMode.FOURTOFIVE) {
            fixWidth = canvasWidth;
            fixHeight = fixWidth * 5 / 4;
        }

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) scrapView.getLayoutParams();
        params.width = fixWidth;
        params.height = fixHeight;
        params.gravity = Gravity.CENTER;
        scrapView.setLayoutParams(params);
        scrapView.setDefaultLocationToSmall(fixHeight);
    }

    @Override
    public void editTextSticker(final TextDrawer textDrawer){
        // The editor is built in a posted task so it is added after the current event finishes.
        // The canvas surface is hidden while the overlay edits the drawer, and a cancel removes
        // the overlay and redraws the text sticker.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                stickerTextEdit = new InstaTextView(getApplicationContext());
                stickerTextEdit.setFinishEditTextCall(new InstaTextView.FinishEditTextListener() {
                    @Override
                    public void onTextApplied() {

                    }

                    @Override
                    public void onTextCancelled() {
                        rootLayout.removeView(stickerTextEdit);
                        scrapView.refreshTextSticker();
                        stickerTextEdit = null;
                    }
                });
                rootLayout.addView(stickerTextEdit);
                stickerTextEdit.editText(textDrawer);
                stickerTextEdit.getShowTextView().setStickerCanvasView(scrapView.getSurfaceView());
                scrapView.getSurfaceView().setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public void onEditAction(ScrapBottomEditBarView.EditAction menu) {
        if (menu == ScrapBottomEditBarView.EditAction.SCALE) {
            showScaleBar();
        } else if (menu == ScrapBottomEditBarView.EditAction.BLUR) {
            showBlurBar();

        } else if (menu == ScrapBottomEditBarView.EditAction.ADJUST) {
            showAdjustBar();

        } else if (menu == ScrapBottomEditBarView.EditAction.SHADOW) {
            // Toggles shadow from the canvas's current shadow state.
            scrapView.setShadowEnabled(!scrapView.getScrapStcikerShadow());

        } else if (menu == ScrapBottomEditBarView.EditAction.BORDER) {
            showBorderBar();
        }
    }


    /**
     * Target size passed to the image loaders and the cutout screen: a fifth of pageSize, shrunk
     * as the count grows. The count is the larger of imageCount and the stickers already on the
     * canvas. With pageSize 1080 this gives 216 for up to 5, 194 for 6 to 9 (216 * 0.9 = 194.4)
     * and 173 for 10 or more (172.8). pageSize is 0 until onCreate sets it, so earlier calls
     * return 0.
     */
    public int getStickerSize() {
        int iconCanvasSize = Math.round(pageSize * 3.0F / 15.0F);
        int imgCount = imageCount;
        // When the canvas already holds at least imageCount stickers, the canvas count drives the
        // shrink, so photos added later come in smaller.
        if (scrapView != null && imageCount <= scrapView.getStickerCount()) {
            imgCount = scrapView.getStickerCount();
        }
        if(imgCount >= 6 && imgCount < 10) {
            return Math.round(iconCanvasSize*0.9f);
        } else if(imgCount >= 10) {
            return Math.round(iconCanvasSize*0.8f);
        } else {
            return iconCanvasSize;
        }
    }

    /**
     * Same overlay flow as editTextSticker, but starting from default text with the overlay's
     * touch result set to true; a cancel only removes the overlay.
     */
    public void addTextSticker() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                stickerTextEdit = new InstaTextView(getApplicationContext());
                stickerTextEdit.setFinishEditTextCall(new InstaTextView.FinishEditTextListener() {
                    @Override
                    public void onTextApplied() {

                    }

                    @Override
                    public void onTextCancelled() {
                        rootLayout.removeView(stickerTextEdit);
                        stickerTextEdit = null;
                    }
                });
                rootLayout.addView(stickerTextEdit);
                stickerTextEdit.addDefaultText();
                stickerTextEdit.getShowTextView().setStickerCanvasView(scrapView.getSurfaceView());
                stickerTextEdit.getShowTextView().setIsTouchResult(true);
                scrapView.getSurfaceView().setVisibility(View.INVISIBLE);
            }
        });
    }


    /**
     * The dialog is shown first and then given its text and buttons. Confirming resets
     * borderPosition and finishes the activity; cancelling only dismisses.
     */
    protected void showExitDialog() {
        final MessageDialog dialog = new MessageDialog(this);
        dialog.show();
        dialog.setMessage(R.string.dialog_message, CollageQuickApplication.regularTypeface);
        dialog.setPositiveButton(R.string.dialog_ok, CollageQuickApplication.regularTypeface, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                borderPosition = 1;
                finish();
                dialog.dismiss();
            }
        });

        dialog.setNegativeButton(R.string.dialog_cancel, CollageQuickApplication.regularTypeface, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Routes the main bar's buttons to edit mode, the group menu toggle, or save and share.
     */
    @Override
    public void onAction(ScrapBottomBarView.BottomBarAction menu) {
        if (menu == ScrapBottomBarView.BottomBarAction.EDIT) {
            openEditMode();
        } else if(menu == ScrapBottomBarView.BottomBarAction.GROUP) {
            showStickerBarPosAtBottom();
        } else if (menu == ScrapBottomBarView.BottomBarAction.SAVE) {
            saveAndShare();
        }

    }

    /**
     * Renders the canvas at its current size and saves it as JPEG in the app's pictures folder.
     * The bitmap, URI and path are left in ShareHolder for ShareActivity. If no main bar exists,
     * it only adds one and stops without saving.
     */
    private void saveAndShare() {
        if (isStickerGroupShow) {
            bottomBar.setBtnGroupSelected(false);
            hideStickerMenu();
        }

        if (bottomBar == null) {
            showMainMenuBar();
            return;
        }
        hideMainMenuBar();
        showMainMenuBar();
        showProgressDialog();
        Bitmap result = scrapView.createResultBitmap(scrapView.getWidth(),scrapView.getHeight());
        ShareHolder.bitmap = result;
        // Both callbacks hand UI work to mHandler so the dialog, toast and activity start happen
        // on the main thread.
        ImageSaver.save(this, result, SaveDirectory.PICTURESAPPDIR, Bitmap.CompressFormat.JPEG, new SaveCallback() {
            @Override
            public void onSaved(String path, Uri uri) {
                ShareHolder.uri = uri;
                ShareHolder.imagePath = path;

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        // ShareActivity opens only when the save produced a URI. It goes through
                        // the ad gate when ads and AdMob are enabled, and opens directly
                        // otherwise.
                        if(ShareHolder.uri != null) {
                            Intent intent;
                            // The ad gate applies under the same condition that loads the banner
                            // in onCreate: ads and AdMob enabled.
                            if(application.isAdsEnabled()) {
                                if(application.isAdmobEnabled()) {
                                    AdGate.getInstance().show(ScrapBookActivity.this, new AdGate.AdGateCallback() {
                                        @Override
                                        public void onComplete() {
                                            Intent intent = new Intent(ScrapBookActivity.this, ShareActivity.class);
                                            startActivity(intent);
                                        }
                                    });
                                } else {
                                    intent = new Intent(ScrapBookActivity.this, ShareActivity.class);
                                    startActivity(intent);
                                }
                            } else {
                                intent = new Intent(ScrapBookActivity.this, ShareActivity.class);
                                startActivity(intent);
                            }

                        }
                    }
                });

            }

            @Override
            public void onError(Exception e) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ScrapBookActivity.this, getText(R.string.warning_failed_save), Toast.LENGTH_SHORT).show();
                        dismissProgressDialog();
                    }
                });
            }
        });
    }

    /**
     * RESULT_OK covers gallery picks by request code. Other results use custom result codes: 2
     * means a cropped background is waiting in ShareHolder.cropResult, and 1 means a cutout bitmap
     * is waiting in the "cutout.png" file cache. The sticker menu and the replace-cutout flow are
     * matched by request code instead.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // A picked background photo goes to ScrapCutActivity with the current ratio; it
                // comes back as result code 2.
                case 1:
                    Uri uri = data.getData();
                    if(uri != null) {
                        Intent intent = new Intent(this, ScrapCutActivity.class);
                        intent.putExtra("uri", uri.toString());
                        intent.putExtra("ratio", ratioMode.name());
                        startActivityForResult(intent, 2);
                    } else {
                        Toast.makeText(CollageQuickApplication.appContext, "The image does not exist!", Toast.LENGTH_LONG).show();
                    }
                    break;
                case 4:
                    final Uri imageUri = data.getData();
                    if(imageUri != null) {
                        // The URI is recorded before loading, so the background bar sees it even
                        // if the bitmap fails to load.
                        images.add(imageUri);
                        ImageLoader.load(getApplicationContext(), imageUri, getStickerSize(), new BitmapCallback() {
                            @Override
                            public void onBitmapLoaded(Bitmap bitmap) {
                                if(bitmap != null && scrapView != null) {
                                    scrapView.addBitmapSticker(bitmap, 0, 0, 0, 0, 1, null, false, imageUri);
                                }
                            }
                        });
                    } else {
                        Toast.makeText(CollageQuickApplication.appContext, "The image does not exist!", Toast.LENGTH_LONG).show();
                    }
                    break;
                // A picked photo goes to CutoutActivity as a new sticker (isChange false) under
                // request 1.
                case 5:
                    final Uri cutUri = data.getData();
                    if(cutUri != null) {
                        Intent cutIntent = new Intent(this, CutoutActivity.class);
                        cutIntent.putExtra("uri", cutUri.toString());
                        cutIntent.putExtra("iconScrapCropSize", getStickerSize());
                        cutIntent.putExtra("isChange", false);
                        startActivityForResult(cutIntent, 1);
                    } else {
                        Toast.makeText(CollageQuickApplication.appContext, "The image does not exist!", Toast.LENGTH_LONG).show();
                    }
                    break;
                default:
                    break;
            }
            return;
        }
        if(resultCode == 2) {
            // The crop result is consumed and cleared so it is applied once. Marking fromBitmap
            // and nulling selectedBackground keeps the background bar from highlighting a texture
            // that is no longer shown.
            if (ShareHolder.cropResult != null && scrapView != null) {
                scrapView.setBgBitmap(ShareHolder.cropResult);
                ShareHolder.cropResult = null;
                if (backgroundBar != null){
                    backgroundBar.setSelectRes(null);
                }
                fromBitmap = true;
                selectedBackground = null;
            }
        } else {
            if (resultCode == 1) {
                // Result code 1 adds the cutout as a new sticker whatever the request code was,
                // and the cache file is deleted after use. The "imageUri" extra must be present,
                // since Uri.parse throws on null.
                Bitmap bitmap = BitmapFileCache.load("cutout.png");
                if(bitmap != null && !bitmap.isRecycled()) {
                    scrapView.addBitmapSticker(bitmap, 0, 0, 0, 0, 1, CollageQuickApplication.cutoutPath, CollageQuickApplication.cutoutClosed, Uri.parse(data.getStringExtra("imageUri")));
                    BitmapFileCache.delete("cutout.png");
                }
            } else {
                if (data != null && requestCode == stickerRequestCode) {
                    // Keeps the category and page the user left the sticker menu on.
                    stickerIndex = data.getIntExtra("stickerIndex", 0);
                    stickerType = (BannerCategory) data.getSerializableExtra("StickerTypeEnum");
                    List<String> shareCacheList = StickerCache.pendingKeys;
                    if(shareCacheList != null && shareCacheList.size() > 0) {
                        Random random = new Random();
                        // Queued stickers are scattered at random: x from 50dp up to width minus
                        // 50dp, y from 120dp up to 270dp, or 320dp on non-compact layouts. For a
                        // 360dp-wide screen x falls between 50dp and 310dp.
                        int limitX = ScreenUtils.getScreenWidth(ScrapBookActivity.this) - ScreenUtils.dpToPx(ScrapBookActivity.this, 100);
                        int limitY;
                        if (FeatureFlags.isCompactLayout()) {
                            limitY = ScreenUtils.dpToPx(ScrapBookActivity.this, 150);
                        } else {
                            limitY = ScreenUtils.dpToPx(ScrapBookActivity.this, 200);
                        }
                        for (String key : shareCacheList) {
                            eventX = (random.nextInt(limitX) + ScreenUtils.dpToPx(ScrapBookActivity.this, 50));
                            eventY = (random.nextInt(limitY) + ScreenUtils.dpToPx(ScrapBookActivity.this, 120));
                            addStickerBitmap(StickerCache.stickerMap.get(key));
                        }
                        // Advances the page index once ever, the first time stickers arrive while
                        // history is non-empty, guarded by the "addSticker" show-once key.
                        if(HistoryStore.getInstance(ScrapBookActivity.this).getItems().size() > 0 && showOnceOnly("addSticker")) {
                            stickerIndex += 1;
                        }
                        // Clearing the shared cache stops the same stickers from being added again
                        // on a later result or activity start.
                        StickerCache.pendingKeys = null;
                        StickerCache.stickerMap = null;
                    }
                    return;
                }
                // Anything other than a cutout replacement under request 6 with data is ignored
                // from here.
                if (data == null || requestCode != 6) {
                    return;
                }
                // Replaces the selected sticker's bitmap in place with the cutout, then deletes
                // the cache file.
                Bitmap bm = BitmapFileCache.load("cutout.png");
                if(bm != null && !bm.isRecycled() && scrapView != null) {
                    scrapView.replaceCurrentSticker(bm,CollageQuickApplication.cutoutPath, CollageQuickApplication.cutoutClosed, Uri.parse(data.getStringExtra("imageUri")));
                    BitmapFileCache.delete("cutout.png");
                }
            }
            // Reached only after the result-code-1 branch or the request-6 branch. The shared path
            // and closed values handed to the sticker calls are reset so the next cutout starts
            // clear.
            CollageQuickApplication.cutoutPath = null;
            CollageQuickApplication.cutoutClosed = false;
        }
    }

    /**
     * Order matters here: pageSize must be set before any getStickerSize call, images must exist
     * before the background bar or loaders use it, and findviews must run before
     * setBackgroundImage and addStickerBitmap touch the canvas. With neither photos nor pending
     * stickers, only the layout and the ads are set up.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_scrapbook);
        application = CollageQuickApplication.getInstance();
        pageSize = FeatureFlags.getPageSize();

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        Intent rectIntent = getIntent();
        imPath = rectIntent.getStringArrayListExtra("uris");
        images = new ArrayList<Uri>();
        // The pending keys are captured before they are placed and cleared further down.
        shareStickerList = StickerCache.pendingKeys;
        if(application.isAdsEnabled()){
            if(application.isAdmobEnabled()){
                initAdsMob();
            }
        }

        if ((imPath != null && imPath.size() > 0)
                || (shareStickerList != null && shareStickerList.size() > 0)) {
            if (imPath != null && imPath.size() > 0) {
                for (int i = 0; i < imPath.size(); i++) {
                    images.add(Uri.parse(imPath.get(i)));
                }
            }
            imageCount = rectIntent.getIntExtra("image_number", 1);
            baseSize = FeatureFlags.getPageSize();

            findviews();

            stickerList = new StickerListBuilder()
                    .build(StickerSource.getInstance(getApplication())
                            .limit(imageCount)
                            .load());

            // The background and photo loading start before the queued stickers are placed below.
            setBackgroundImage();

            if (shareStickerList != null && shareStickerList.size() > 0) {
                Random random = new Random();
                // Queued stickers are scattered from 50dp to width minus 50dp across, and from
                // 50dp to height minus 150dp down (height minus 142dp on compact layouts).
                // random.nextInt needs both ranges to be positive.
                int minWidth = ScreenUtils.getScreenWidth(ScrapBookActivity.this) - ScreenUtils.dpToPx(ScrapBookActivity.this, 100);
                int minHeight;
                if (FeatureFlags.isCompactLayout()) {
                    minHeight = ScreenUtils.getScreenHeight(ScrapBookActivity.this) - ScreenUtils.dpToPx(ScrapBookActivity.this, 192);
                } else {
                    minHeight = ScreenUtils.getScreenHeight(ScrapBookActivity.this) - ScreenUtils.dpToPx(ScrapBookActivity.this, 200);
                }
                for (String key : shareStickerList) {
                    eventX = (random.nextInt(minWidth) + ScreenUtils.dpToPx(ScrapBookActivity.this, 50));
                    eventY = (random.nextInt(minHeight) + ScreenUtils.dpToPx(ScrapBookActivity.this, 50));
                    addStickerBitmap(StickerCache.stickerMap.get(key));
                }
                StickerCache.pendingKeys = null;
                StickerCache.stickerMap = null;
            }

            // Opens the sticker menu on page 1 when history exists and on page 0 otherwise; a
            // sticker result can later overwrite this.
            if (HistoryStore.getInstance(ScrapBookActivity.this).getItems().size() > 0) {
                stickerIndex = 1;
            } else {
                stickerIndex = 0;
            }

            InstaTextSetup.init(this);
        }
    }

    /**
     * Destroys the banner, releases the background bar's adapters and recycles the guide image
     * before the activity is torn down.
     */
    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        if (backgroundBar != null){
            backgroundBar.releaseAdapters();
        }
        BitmapUtils.recycleImageView(guideBitmapView);
        super.onDestroy();
    }

    /**
     * Back closes the innermost layer first. In edit mode it closes the background list if open,
     * otherwise leaves edit mode; next it closes the group menu, then the single-photo panel, and
     * only then asks to exit. It returns false for every key and does not call super.
     */
    @Override
    public boolean onKeyDown(int keycode, KeyEvent event) {
        if (keycode == KeyEvent.KEYCODE_BACK) {
            if (bottomEditBar != null) {
                if (backBar != null) {
                    if (backgroundBar != null){
                        backgroundBar.backToTypeSelector();
                    }
                    setBackMenu();
                } else {
                    backToMainEdit();
                }
            } else if(bottomBar != null && isStickerGroupShow) {
                bottomBar.hideGroup();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideStickerMenu();
                    }
                }, 125);
            }else{
                if (picPanel != null) {
                    hideSinglePicEditPanel();
                } else {
                    showExitDialog();
                }
            }
        }
        return false;
    }

    /**
     * Leaves edit mode: the canvas touch result is reset and redrawn in a posted task, the edit
     * bar, its mask and any secondary bar are removed, a main bar is added, and an open back strip
     * is toggled off.
     */
    private void backToMainEdit() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                scrapView.getSurfaceView().setTouchResult(false);
                scrapView.getSurfaceView().invalidate();
            }
        });
        if (bottomEditBar != null) {
            hideBottomEditMenu();
        }
        hideMenuBar();
        showMainMenuBar();
        if (backBar != null) {
            setBackMenu();
        }
    }

    /**
     * Persists sticker history and stops shake detection while the screen is not in front.
     */
    @Override
    protected void onPause() {
        super.onPause();
        HistoryStore.getInstance(ScrapBookActivity.this).save();
        if (sensorManager != null) {
            sensorManager.unregisterListener(listener);
        }
    }

    /**
     * Registers the shake listener at game rate, only when an accelerometer exists, and shows the
     * guide on the first resume ever.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (sensorManager != null) {
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
        if (accelerometer != null) {
            sensorManager.registerListener(listener, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        }

        if(checkFirst()) {
            showGuideDialog();
        }

    }

}

/*
 * This screen shows a finished image handed over through ShareHolder and offers three actions:
 * send the saved file through the system share sheet, go back, or jump home. It also offers a
 * rating prompt shortly after it opens. It takes the bitmap from ShareHolder.bitmap and clears
 * that field, so this activity owns the bitmap and recycles it in onDestroy. Sharing does not use
 * the bitmap; it sends the file at ShareHolder.imagePath through FileProvider. toggleShareDialog
 * adds or removes a full-screen preview overlay, and a non-null dialogView is what the back key
 * checks. Clip items are written to preferences both on back and on destroy.
 */
package com.welvenex.eidstorymaker.share;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import activity.BaseActivity;

import com.welvenex.eidstorymaker.R;
import com.welvenex.eidstorymaker.activity.GalleryActivity;
import com.welvenex.eidstorymaker.activity.HomeActivity;
import com.welvenex.eidstorymaker.activity.MagzineActivity;
import com.welvenex.eidstorymaker.activity.ScrapBookActivity;
import com.welvenex.eidstorymaker.activity.SelectMagzineActivity;
import com.welvenex.eidstorymaker.activity.TemplateCollageActivity;
import com.welvenex.eidstorymaker.application.CollageQuickApplication;

import java.io.File;
import java.util.HashMap;

import util.PrefsUtil;
import app.util.ScreenUtils;
import holder.ShareHolder;
import saving.ImageSaver;
import app.rating.RatingCallback;
import app.rating.RatingPrompt;

public class ShareActivity extends BaseActivity {

    /**
     * Only MORE is assigned in this class.
     */
    public enum ShareTarget {
        SAVE, INS, FACEBOOK, TWITTER, MAIL, MORE, WHATSAPP, MESSAGE;
    }

    private LinearLayout rootLayout;
    CollageQuickApplication application;
    /**
     * Static, so it counts creations across all instances for the life of the process.
     */
    private static int createCount = 0;
    private ShareTarget shareTarget;
    private ImageView saveImageView, dialogView;
    private TextView saveDoneView;
    private Bitmap shareBitmap;
    private Handler handler = new Handler();
    /**
     * Key under which the bitmap is passed to ImageSaver when the screen opens.
     */
    private String bitmapKey = "quickgrid_share_bitmap_key";

    /**
     * Each call flips the overlay: if none exists, it builds a full-screen ImageView of
     * shareBitmap, plays the show animation and adds it to rootLayout; otherwise it plays the hide
     * animation, removes the view and nulls dialogView, so the next call builds a fresh overlay.
     */
    private void toggleShareDialog() {
        if (dialogView == null) {
            dialogView = new ImageView(ShareActivity.this);
            RelativeLayout.LayoutParams linearLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
            );

            dialogView.setImageBitmap(shareBitmap);
            // An eight-digit colour string is read by Color.parseColor as alpha plus RGB, giving a
            // translucent backdrop behind the image.
            dialogView.setBackgroundColor(Color.parseColor("#d83d3d3d"));

            // Adds 5 dp of side padding, converted to pixels for this screen.
            int padding = ScreenUtils.dpToPx(ShareActivity.this, 5.0f);
            dialogView.setPadding(padding, 0, padding, 0);
            dialogView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Tapping the overlay calls the toggle again, which closes it.
            dialogView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleShareDialog();
                }
            });
            // Clears any animation still attached before the new one is set.
            dialogView.clearAnimation();
            Animation animation = AnimationUtils.loadAnimation(ShareActivity.this, R.anim.show_share_dialog_anim);
            dialogView.setAnimation(animation);
            rootLayout.addView(dialogView, linearLayoutParams);
        } else {
            dialogView.clearAnimation();
            Animation animation = AnimationUtils.loadAnimation(ShareActivity.this, R.anim.hide_share_dialog_anim);
            dialogView.setAnimation(animation);
            rootLayout.removeView(dialogView);
            dialogView = null;
        }
    }

    /**
     * Copies clipItems into a map keyed by index and saves it under "clip"; for example, ["a","b"]
     * becomes {"0":"a","1":"b"}, and an empty list saves an empty map.
     */
    private void saveClipboard() {
        HashMap<String, String> clipBoard = new HashMap<>();
        for (int i = 0; i < CollageQuickApplication.clipItems.size(); i++) {
            clipBoard.put(String.valueOf(i), CollageQuickApplication.clipItems.get(i));
        }
        PrefsUtil.saveMap(this, "clip", clipBoard);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_view);

        application = CollageQuickApplication.getInstance();
        rootLayout = findViewById(R.id.root_layout);

        // Takes the bitmap and clears the static holder, so only this activity keeps a reference
        // to it.
        shareBitmap = ShareHolder.bitmap;
        ShareHolder.bitmap = null;
        // If there is no bitmap, or it was already recycled, the activity finishes and warns the
        // user; the return skips all view wiring.
        if (shareBitmap == null || shareBitmap.isRecycled()) {
            ShareActivity.this.finish();
            Toast.makeText(this, getText(R.string.warning_failed_save), Toast.LENGTH_SHORT).show();
            return;
        }

        ImageSaver.saveBitmap(bitmapKey, shareBitmap);

        findViewById(R.id.btn_share_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareTarget = ShareTarget.MORE;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/*");
                // getUriForFile needs the authority "<package>.provider" to match a declared
                // FileProvider and the file to sit under its configured paths, otherwise it throws
                // IllegalArgumentException; a null imagePath makes new File throw
                // NullPointerException.
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(ShareActivity.this, getApplicationContext().getPackageName() + ".provider", new File(ShareHolder.imagePath)));
                // The read grant lets the receiving app open the content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(intent, getString(R.string.app_name)));
            }
        });

        findViewById(R.id.save_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareActivity.this.finish();
            }
        });

        saveImageView = findViewById(R.id.save_image);
        saveImageView.setImageBitmap(shareBitmap);

        findViewById(R.id.save_btn_backhome).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goHome();
            }
        });

        saveDoneView = findViewById(R.id.save_done);
        saveDoneView.setTextSize(13.0f);

        // This loop covers a one-element array; adding more view ids here would give them the same
        // typeface.
        for (TextView view : new TextView[]
                {findViewById(R.id.save_done)
                }) {
            view.setTypeface(CollageQuickApplication.regularTypeface);
        }

        // The rating prompt is posted 100 ms after creation instead of running inline in onCreate.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Offer the rating prompt; its feedback action opens a feedback e-mail
                RatingPrompt.setThreshold(1);

                RatingPrompt.maybeShowRatingDialog(ShareActivity.this, new RatingCallback() {
                    @Override
                    public void onFeedback() {
                        try {
                            Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
                            intent.putExtra(Intent.EXTRA_CC, new String[]{});
                            intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback");
                            intent.setType("message/rfc822");
                            startActivity(Intent.createChooser(intent, "Choose Email Client"));
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }
                });
            }
        }, 100);
        createCount++;
    }

    /**
     * Finishes this screen and starts HomeActivity only when findActivity finds none, which avoids
     * a second home instance. It then finishes each editor or picker activity it finds, so nothing
     * is left between home and the user.
     */
    public void goHome() {
        finish();
        if (findActivity(HomeActivity.class) == null) {
            startActivity(new Intent(ShareActivity.this, HomeActivity.class));
        }
        if (findActivity(GalleryActivity.class) != null) {
            findActivity(GalleryActivity.class).finish();
        }
        if (findActivity(TemplateCollageActivity.class) != null) {
            findActivity(TemplateCollageActivity.class).finish();
        }
        if (findActivity(ScrapBookActivity.class) != null) {
            findActivity(ScrapBookActivity.class).finish();
        }
        if (findActivity(MagzineActivity.class) != null) {
            findActivity(MagzineActivity.class).finish();
        }
        if (findActivity(SelectMagzineActivity.class) != null) {
            findActivity(SelectMagzineActivity.class).finish();
        }
    }

    @Override
    public void onDestroy() {
        saveClipboard();
        if (shareBitmap != null && !shareBitmap.isRecycled()) {
            shareBitmap.recycle();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys other than back go to the default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        saveClipboard();
        // Back closes an open overlay first, and only finishes the screen when no overlay is
        // showing.
        if (dialogView != null) {
            toggleShareDialog();
        } else {
            ShareActivity.this.finish();
        }
        return false;
    }
}

/*
 * This is the album version of the share screen, built on the same layout and buttons. Glide loads
 * the preview straight from the file at ShareHolder.imagePath, so this screen owns no bitmap,
 * shows no overlay and posts no rating prompt. The more button sends that same file through
 * FileProvider, and the back and home buttons behave as on the image share screen. Clip items are
 * written to preferences on back and on destroy.
 */
package com.welvenex.eidstorymaker.share;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import holder.ShareHolder;

public class ShareAlbumActivity extends BaseActivity {
    private Handler handler = new Handler();
    public enum ShareTarget {
        SAVE, INS, FACEBOOK, TWITTER, MAIL, MORE, WHATSAPP, MESSAGE;
    }

    CollageQuickApplication application;
    private LinearLayout rootLayout;
    /**
     * Static, so it counts creations across instances; it is separate from the counter in the
     * image share screen.
     */
    private static int createCount = 0;
    private ShareTarget shareTarget;
    private ImageView saveImageView;

    private TextView saveDoneView;

    /**
     * Declared with the same key value as the image share screen, but nothing in this class passes
     * it anywhere.
     */
    private String bitmapKey = "quickgrid_share_bitmap_key";

    /**
     * Saves clipItems as an index-keyed map under "clip"; for example, ["x"] becomes {"0":"x"}.
     */
    private void saveClipboard() {
        HashMap<String, String> clipBoard = new HashMap();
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
        findViewById(R.id.btn_share_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareTarget = ShareTarget.MORE;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/*");
                // The authority "<package>.provider" must match a declared FileProvider, and the
                // file must be inside its configured paths, or getUriForFile throws
                // IllegalArgumentException.
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(ShareAlbumActivity.this, getApplicationContext().getPackageName() + ".provider", new File(ShareHolder.imagePath)));
                // The read grant lets the app chosen in the share sheet open the URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(intent, getString(R.string.app_name)));
            }
        });

        findViewById(R.id.save_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareAlbumActivity.this.finish();
            }
        });

        saveImageView = findViewById(R.id.save_image);
        // Glide decodes the file asynchronously, and its request is tied to this activity's
        // lifecycle.
        com.bumptech.glide.Glide.with(this).load(ShareHolder.imagePath).into(saveImageView);

        findViewById(R.id.save_btn_backhome).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goHome();
            }
        });

        saveDoneView = findViewById(R.id.save_done);
        saveDoneView.setTextSize(13.0f);

        for (TextView view : new TextView[]
                {findViewById(R.id.save_done)
                }) {
            view.setTypeface(CollageQuickApplication.regularTypeface);
        }

        createCount++;
    }

    /**
     * Starts HomeActivity only when findActivity reports none, then finishes each editor or picker
     * activity still open, so the user lands on a single home screen.
     */
    public void goHome() {
        finish();
        if (findActivity(HomeActivity.class) == null) {
            startActivity(new Intent(ShareAlbumActivity.this, HomeActivity.class));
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
        // There is no bitmap to free here; only the clip list is persisted.
        saveClipboard();
        super.onDestroy();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys other than back go to the default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        // Back saves the clip list and then finishes; there is no overlay to close first.
        saveClipboard();
        ShareAlbumActivity.this.finish();
        return false;
    }
}

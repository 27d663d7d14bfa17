/*
 * Crops one image, taking the source from the "uri" extra and the frame shape from the "ratio"
 * extra. onCreate maps the ratio name to a RatioMode before setupViews. setupViews loads the
 * bitmap asynchronously into the CropImageView and sets the crop shape. Confirming puts the
 * cropped bitmap in ShareHolder.cropResult and finishes with result code 2, while back finishes
 * without setting a result.
 */
package com.welvenex.eidstorymaker.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import activity.BaseActivity;
import imaging.BitmapCallback;
import imaging.ImageLoader;
import com.isseiaoki.simplecropview.CropImageView;
import com.welvenex.eidstorymaker.R;
import holder.ShareHolder;
import config.FeatureFlags;

public class ScrapCutActivity extends BaseActivity{

    private CropImageView cropView;
    private FrameLayout rightButton;
    private String ratioName;
    private Uri imageUri;

    /**
     * Stays null when the ratio name matches no mode. In that case no crop mode or ratio is set
     * and the view keeps its defaults.
     */
    private ScrapBookActivity.RatioMode cropRatio;

    private void setupViews() {

        rightButton   = findViewById(R.id.btn_sticker_right);



        this.cropView = this.findViewById(R.id.cropImageView);
        if (imageUri != null) {
            // Loads at half of FeatureFlags.getMaxBitmapSize(): a maximum of 2048 gives a limit of
            // 1024. The bitmap reaches the crop view only when the callback runs, so the view can
            // be empty until then.
            ImageLoader.load(this, imageUri, FeatureFlags.getMaxBitmapSize() / 2, new BitmapCallback() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap) {
                    ScrapCutActivity.this.cropView.setImageBitmap(bitmap);
                }
            });
        }
        this.cropView.setInitialFrameScale(1.0f);
        this.cropView.setBackgroundColor(Color.BLACK);

        // ONETOONE uses the CUSTOM crop mode, FILL a 2:3 custom ratio and FOURTOFIVE a 4:5 custom
        // ratio.
        if (cropRatio == ScrapBookActivity.RatioMode.ONETOONE) {
            this.cropView.setCropMode(CropImageView.CropMode.CUSTOM);
        } else if (cropRatio == ScrapBookActivity.RatioMode.FILL) {
            this.cropView.setCustomRatio(2, 3,100);
        } else if (cropRatio == ScrapBookActivity.RatioMode.FOURTOFIVE) {
            this.cropView.setCustomRatio(4, 5,100);
        }

        rightButton   = findViewById(R.id.btn_sticker_right);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent returnIntent = new Intent();
                // The cropped bitmap is handed back through the static ShareHolder.cropResult. The
                // result intent carries no data.
                ShareHolder.cropResult = cropView.getCroppedBitmap();
                setResult(2, returnIntent);
                finish();
            }
        });


        findViewById(R.id.gallery_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_scrap_cut);

        Intent intent = getIntent();
        if (intent != null) {
            String imageUrl = intent.getStringExtra("uri");
            if (imageUrl != null) {
                imageUri = Uri.parse(imageUrl);
            }
            ratioName = intent.getStringExtra("ratio");

            // The extra is compared against the enum constant names, so the sender must pass
            // RatioMode.name() values exactly.
            if (ratioName.equals(ScrapBookActivity.RatioMode.FILL.name())) {
                cropRatio = ScrapBookActivity.RatioMode.FILL;
            } else if (ratioName.equals(ScrapBookActivity.RatioMode.ONETOONE.name())) {
                cropRatio = ScrapBookActivity.RatioMode.ONETOONE;
            } else if (ratioName.equals(ScrapBookActivity.RatioMode.FOURTOFIVE.name())) {
                cropRatio = ScrapBookActivity.RatioMode.FOURTOFIVE;
            }

        }

        setupViews();

    }
}

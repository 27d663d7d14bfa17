/*
 * Home screen that routes taps to the collage, template, scrapbook and album flows, and to layout
 * thumbnails shown in a horizontal list. Every launch first needs read and write storage
 * permission; without it, the launch asks for permission and stops. GalleryActivity receives a
 * start_activity_key of 1, 4 or 5 and, for some flows, a picture count. onCreate marks sticker
 * categories in preferences, wires the views and, when ads and AdMob are enabled, loads a native
 * ad that takes the header image's place. onStart loads and sizes the header bitmap, and onStop
 * recycles it.
 */
package com.welvenex.eidstorymaker.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.material.circularreveal.cardview.CircularRevealCardView;
import com.welvenex.eidstorymaker.R;
import com.welvenex.eidstorymaker.application.CollageQuickApplication;
import com.welvenex.nativetemplates.TemplateView;
import com.welvenex.newsticker.activity.StickerActivity;

import java.util.HashMap;
import java.util.Map;

import activity.BaseActivity;
import imaging.BitmapUtils;
import androidx.core.app.ActivityCompat;
import androidx.appcompat.widget.PopupMenu;
import app.styleable.AdGate;
import util.PrefsUtil;
import app.util.ScreenUtils;
import app.background.HomeBannerList;
import app.background.RandomBannerList;
import app.background.SizedBannerItem;
import com.welvenex.nativetemplates.NativeTemplateStyle;
import category.BannerCategory;
import app.adapter.HomeBottomAdapter;
import stickerstore.StickerCache;

/**
 * Home screen. Every entry point checks storage permission before launching anything, and ads load
 * only when ads and AdMob are enabled.
 */
public class HomeActivity extends BaseActivity {

    /**
     * onActivityResult compares against this request code before it opens ScrapBookActivity. It is
     * public and static, so it can be read without an instance.
     */
    public static int scrapbookRequestCode=1;
    CardView nativeAdCard;
    LinearLayout fbNativeLayout,maxNativeLayout;
    private CircularRevealCardView collageCard, magazineCard, scrapbookCard, albumCard;

    private ImageView homeImage;
    ImageView moreImage;
    private RecyclerView layoutRecycler;
    TemplateView templateView;
    private HomeBannerList templateAdapter;
    private RandomBannerList itemAdapter;
    private HomeBottomAdapter homeAdapter;

    private LinearLayoutManager horizontalLayoutManager;

    /**
     * Each home card tap overwrites the "home_btn" entry, so the map holds only the last button
     * tapped. selectedLayouts likewise holds only the last layout name under "layout".
     */
    private Map<String, String> analyticsEvents;
    private Map<String, String> selectedLayouts;
    CollageQuickApplication app;
    /**
     * The ad currently shown in the TemplateView. This activity owns it and destroys it when a
     * newer ad replaces it or in onDestroy.
     */
    private com.google.android.gms.ads.nativead.NativeAd nativeAd;


    /**
     * Asks for both storage permissions at once with request code 7. The click handlers return
     * right after this call and nothing here retries the launch, so the user has to tap again once
     * permission is granted.
     */
    private void requestStoragePermission() {
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        ActivityCompat.requestPermissions(this, permissions, 7);
    }

    /**
     * Looks up the header image, builds the layout list, then gives each of the four cards a
     * listener. Each listener checks permission, starts its screen and records the tap in
     * analyticsEvents.
     */
    private void setupClickListeners() {
        homeImage   = findViewById(R.id.home_image);
        setupLayoutRecycler();
        collageCard = findViewById(R.id.home_collage_img);
        collageCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both permissions must be granted. If either is missing, nothing is launched.
                if (!hasStoragePermissions()) { requestStoragePermission(); return; }
                Intent pickPhoto = new Intent(HomeActivity.this, GalleryActivity.class);
                // Collage passes only the start key 1 and no picture limit. Scrapbook passes 4
                // with a limit, and layouts pass 5.
                pickPhoto.putExtra("start_activity_key", 1);
                startActivity(pickPhoto);
                analyticsEvents.put("home_btn", " Collage ");

            }
        });
        magazineCard = findViewById(R.id.home_magzine_img);
        magazineCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!hasStoragePermissions()) { requestStoragePermission(); return; }
                startActivity(new Intent(HomeActivity.this, SelectMagzineActivity.class));
                analyticsEvents.put("home_btn", " Template ");

            }
        });
        scrapbookCard = findViewById(R.id.home_scrapbook_img);

        scrapbookCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!hasStoragePermissions()) { requestStoragePermission(); return; }
                Intent pickPhoto = new Intent(HomeActivity.this, GalleryActivity.class);
                pickPhoto.putExtra("start_activity_key", 4);
                // Scrapbook allows up to 15 pictures, passed under max_select_pic_key.
                pickPhoto.putExtra("max_select_pic_key", 15);
                startActivity(pickPhoto);
                analyticsEvents.put("home_btn", " Scrapbook ");

            }
        });
        albumCard = findViewById(R.id.home_album_img);
        albumCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!hasStoragePermissions()) { requestStoragePermission(); return; }
                Intent intent;
                // The album opens behind an AdGate ad only when ads and AdMob are
                // enabled. In that case the launch waits for onComplete, while the
                // analytics entry is recorded at once.
                if(app.isAdsEnabled()){
                    if(app.isAdmobEnabled()) {
                        AdGate.getInstance().show(HomeActivity.this,new AdGate.AdGateCallback() {
                            @Override
                            public void onComplete() {
                                Intent i = new Intent(HomeActivity.this,AlbumActivity.class);
                                startActivity(i);
                            }
                        });
                    }else{
                        intent = new Intent(HomeActivity.this, AlbumActivity.class);
                        startActivity(intent);
                    }
                }else{
                    intent = new Intent(HomeActivity.this, AlbumActivity.class);
                    startActivity(intent);
                }
                analyticsEvents.put("home_btn", " Album ");

            }
        });


    }


    /**
     * Builds a horizontal RecyclerView whose HomeBottomAdapter draws from a HomeBannerList. A tap
     * on a row opens the gallery sized for that layout.
     */
    private void setupLayoutRecycler() {
        horizontalLayoutManager = new LinearLayoutManager(CollageQuickApplication.appContext);
        horizontalLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        layoutRecycler = findViewById(R.id.home_layout_recycler);

        LinearLayoutManager layoutManager = new LinearLayoutManager(CollageQuickApplication.appContext);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        layoutRecycler.setLayoutManager(layoutManager);

        itemAdapter = new RandomBannerList(CollageQuickApplication.appContext);

        homeAdapter = new HomeBottomAdapter(CollageQuickApplication.appContext);
        templateAdapter = new HomeBannerList(CollageQuickApplication.appContext);

        // The same templateAdapter both feeds the rows and is indexed on click, so a clicked
        // position always maps to the item shown there.
        homeAdapter.setData(templateAdapter);
        homeAdapter.setClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!hasStoragePermissions()) { requestStoragePermission(); return; }
                // The cast assumes every item in HomeBannerList is a SizedBannerItem.
                SizedBannerItem item = (SizedBannerItem) templateAdapter.getItem(position);
                selectedLayouts.put("layout", item.getName());
                Intent pickPhoto = new Intent(HomeActivity.this, GalleryActivity.class);
                pickPhoto.putExtra("start_activity_key", 5);
                // The item's columns become the picture count and its rows the template number. An
                // item whose getColumns() returns 3 lets the gallery take 3 pictures.
                pickPhoto.putExtra("max_select_pic_key", item.getColumns());
                pickPhoto.putExtra("template_number_key", item.getRows());
                startActivity(pickPhoto);
            }
        });
        layoutRecycler.setAdapter(homeAdapter);

    }

    /**
     * Builds an AdLoader for the configured native ad unit and sends one request. When an ad
     * arrives, it is bound to the TemplateView and the native-ad layout is shown in place of the
     * header image. Only onCreate calls this, and only when ads and AdMob are both enabled.
     */
    private void loadNativeAd() {
        AdLoader.Builder builder = new AdLoader.Builder(this,app.getConfig().getNativeAdUnitId());
        builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(com.google.android.gms.ads.nativead.NativeAd nativeAd1) {
                // An ad that arrives after onDestroy is not kept: nothing would destroy it later.
                if (isDestroyed()) {
                    nativeAd1.destroy();
                    return;
                }
                // Destroys any earlier ad before keeping the new one, so only one ad is held at a
                // time.
                if (nativeAd != null) {
                    nativeAd.destroy();
                }
                nativeAd = nativeAd1;
                NativeTemplateStyle style = new NativeTemplateStyle.Builder().build();
                // The ad layout takes the header image's slot, so the image and the other ad card
                // are hidden.
                fbNativeLayout.setVisibility(View.VISIBLE);
                homeImage.setVisibility(View.GONE);
                nativeAdCard.setVisibility(View.GONE);
                templateView = findViewById(R.id.my_template);
                templateView.setStyles(style);
                templateView.setNativeAd(nativeAd1);
            }
        });
        AdLoader adLoader = builder.build();
        adLoader.loadAd(new AdRequest.Builder().build());

    }

    /**
     * Stores true for this category under StickerActivity.stickerPrefKey through PrefsUtil.
     */
    private void saveStickerType(String category) {
        String key = StickerActivity.stickerPrefKey;
        PrefsUtil.putBoolean(this, key, category, true);
    }

    /**
     * Returns true only when both read and write external storage are granted. Permission is
     * checked against the application context.
     */
    public boolean hasStoragePermissions() {
        int permissionRead = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        int permissionWrite = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return permissionRead == PackageManager.PERMISSION_GRANTED && permissionWrite == PackageManager.PERMISSION_GRANTED;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Opens ScrapBookActivity only for request code 1 with non-null data and at least one path
        // in StickerCache.pendingKeys.
        if (data != null) {
            if(requestCode == HomeActivity.scrapbookRequestCode){
                if(StickerCache.pendingKeys != null && StickerCache.pendingKeys.size() >0 ){
                    Intent intent = new Intent(HomeActivity.this, ScrapBookActivity.class);
                    startActivity(intent);
                }
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // Marks every BannerCategory except HALLOWEEN and WEDDING as true on each creation.
        // Writing true again to a category already set changes nothing.
        for (BannerCategory category : BannerCategory.values()) {
            if (category == BannerCategory.HALLOWEEN || category == BannerCategory.WEDDING) { continue; }
            saveStickerType(category.getKey());
        }


        // app must be set before the ad checks below. The album card's listener and loadNativeAd
        // both read it.
        app = CollageQuickApplication.getInstance();

        fbNativeLayout = findViewById(R.id.linFBNative);
        nativeAdCard = findViewById(R.id.cardMAXNative);
        maxNativeLayout = findViewById(R.id.linMAXnative);
        moreImage   = findViewById(R.id.imgMore);
        TextView magzineText = findViewById(R.id.home_magzine_text);
        TextView scrapbookText = findViewById(R.id.home_scrapbook_text);
        TextView appLogText = findViewById(R.id.app_log_text);
        TextView glText = findViewById(R.id.gl_text);


        TextView collageText = findViewById(R.id.home_collage_text);
        collageText.setTypeface(CollageQuickApplication.regularTypeface);
        magzineText.setTypeface(CollageQuickApplication.regularTypeface);
        scrapbookText.setTypeface(CollageQuickApplication.regularTypeface);
        appLogText.setTypeface(CollageQuickApplication.regularTypeface);


        // Both maps have to exist before the card and layout listeners can put entries into them.
        analyticsEvents = new HashMap<String, String>();
        selectedLayouts = new HashMap<String, String>();
        setupClickListeners();

        // loadNativeAd and AdGate.loadAd run only under the same two flags that the album card
        // checks before it calls AdGate.show.
        if(app.isAdsEnabled()) {

                if (app.isAdmobEnabled()) {
                    loadNativeAd();
                    AdGate.getInstance().loadAd(this);
                }

        }

        glText.setTypeface(CollageQuickApplication.mediumTypeface);
        moreImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The overflow menu is anchored to moreImage. Its two entries open a store page or
                // a web page in other apps.
                PopupMenu popupMenu = new PopupMenu(HomeActivity.this, moreImage);
                popupMenu.getMenuInflater().inflate(R.menu.menu_item, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        switch (menuItem.getItemId()) {
                            case R.id.rate_us:
                                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                // NO_HISTORY keeps the opened page out of the back stack.
                                // NEW_DOCUMENT together with MULTIPLE_TASK opens it in a task of
                                // its own.
                                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                                // If no app handles the market scheme, ActivityNotFoundException
                                // is caught and the web store page for this package opens instead.
                                try {
                                    startActivity(goToMarket);
                                } catch (ActivityNotFoundException e) {
                                    startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                                }
                                break;

                            // Opens the policy page with the same flags. If no activity can open
                            // it, the same store web page as rate_us opens.
                            case R.id.privacy_policy:
                                Uri policyUri = Uri.parse("https://policy-site.example/home");
                                Intent openPolicy = new Intent(Intent.ACTION_VIEW, policyUri);
                                openPolicy.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                                try {
                                    startActivity(openPolicy);
                                } catch (ActivityNotFoundException e) {
                                    startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                                }
                        }
                        // Every menu item, including any id not handled above, is reported as
                        // consumed.
                        return true;
                    }
                });
                popupMenu.show();
            }
        });
        // Stops the layout list from taking focus and requests focus on the app_log_text view
        // instead.
        findViewById(R.id.home_layout_recycler).setFocusable(false);
        findViewById(R.id.app_log_text).requestFocus();
    }

    @Override
    protected void onDestroy() {
        // The ad is destroyed before super.onDestroy. After that, the load callback's isDestroyed
        // check drops any ad that arrives late.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (homeImage != null ) {
            // With CollageQuickApplication.lowMemory set, the three-argument overload is used with
            // 2. Otherwise the two-argument form loads the asset.
            Bitmap bitmap = CollageQuickApplication.lowMemory ?
                    BitmapUtils.loadAssetBitmap(getResources(), "home/img_home.png", 2) :
                    BitmapUtils.loadAssetBitmap(getResources(), "home/img_home.png");

            homeImage.setImageBitmap(bitmap);
        }

        int screenWidth = ScreenUtils.getScreenWidth(this);
        // Width fills the screen and height is width / 1.532. A width of 1080 gives 704.96, which
        // the cast truncates to 704.
        FrameLayout.LayoutParams rlp = new FrameLayout.LayoutParams(screenWidth, (int) (screenWidth/ 1.532f));
        rlp.gravity = Gravity.CENTER|Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL;
        homeImage.setLayoutParams(rlp);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Recycles the bitmap that onStart loads. Because onStart loads it again each time the
        // screen becomes visible, the two steps must stay paired.
        if (this.homeImage != null) {
            BitmapUtils.recycleImageView(homeImage);
        }
    }

}

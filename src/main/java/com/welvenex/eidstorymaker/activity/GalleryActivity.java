/*
 * Lets the user pick photos from the device's image folders and send them on to a collage,
 * magazine, scrapbook or funny-template screen, or return one picture to the caller. onCreate runs
 * initViews, which builds one pager tab per image folder plus a leading "all" tab and a horizontal
 * strip of selected images. onCreate then reads the start mode and the selection limit from the
 * launching intent, and creates a banner when ads allow it. The picker callback onMediaPicked
 * appends to selectedUris, the list shared by the strip adapter, every created page and the
 * next-button listener. updateNextButton pushes that list back to the pages and hides the next
 * button once the list is empty.
 */
package com.welvenex.eidstorymaker.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.welvenex.eidstorymaker.R;
import com.welvenex.eidstorymaker.application.CollageQuickApplication;
import com.welvenex.eidstorymaker.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

import app.image.BitmapCache;
import app.styleable.AdGate;
import app.adapter.SelectedImageAdapter;
import activity.BaseActivity;
import imaging.BitmapUtils;
import picker.MediaPickerCallback;

import vn.tungdx.mediapicker.MediaItem;
import vn.tungdx.mediapicker.MediaOptions;

public class GalleryActivity extends BaseActivity implements MediaPickerCallback {

    /**
     * Request code that onActivityResult matches, to keep cameraUri on success or delete it on
     * cancel.
     */
    private static final int TAKE_CAMERA_PHOTO = 6;
    /**
     * Request code that onRequestPermissionsResult matches; a grant reruns initViews and a denial
     * closes the screen.
     */
    private static final int REQUEST_CODE_PERMISSION = 10;
    CollageQuickApplication application;
    /**
     * Directory paths from loadFolders, with "all" inserted at index 0 by initViews; the pager
     * adapter takes its page count and tab titles from this list.
     */
    private List<String> folders;
    private PagerSlidingTabStrip tabStrip;
    private ViewPager pager;
    /**
     * Every page that GalleryPagerAdapter.getItem has created, so the selection can be pushed to
     * them and their adapters cleared in onDestroy.
     */
    private List<MediaGalleryFragment> fragments;
    private ImageView imageView;
    private Handler handler = new Handler();
    /**
     * Media entry for a camera shot: appended to the selection on RESULT_OK, deleted from the
     * content provider on RESULT_CANCELED.
     */
    private Uri cameraUri;
    private View nextButton;
    /**
     * Read from "select_id_key" in mode 2 and sent on as "magzine_id".
     */
    private int magazineId = 0;
    /**
     * Scratch list, cleared and refilled from each onMediaPicked batch before its URIs are copied
     * into selectedUris.
     */
    private List<MediaItem> mediaItems = new ArrayList<MediaItem>();
    /**
     * Default only; onCreate overwrites it with the "max_select_pic_key" extra (15 if absent), or
     * with 1 in mode 3.
     */
    private int maxSelect = 10;
    // Start modes: 1 template collage, 2 magazine, 3 single picture, 4 scrapbook, 5 funny template
    private int startMode = 1;
    /**
     * Ordered selection backing SelectedImageAdapter, so each add or remove must be followed by
     * the matching adapter notify call to keep the strip in step.
     */
    private List<Uri> selectedUris = new ArrayList<>();
    private View bottomBar;
    private RecyclerView recyclerView;
    private TextView numText;
    /**
     * Read from "template_number_key" in mode 5 and sent on as "templateNumber".
     */
    private int templateNumber;

    /**
     * Set by the next listener; in modes 1 and 4 without the ad gate, the shared startActivity at
     * the end of onClick launches it.
     */
    Intent intent;
    //Banner
    private AdView adView;
    /**
     * Copied from the application in onCreate and combined with isAdsEnabled to decide whether the
     * next button shows the AdGate first.
     */
    boolean fullScreenAdsEnabled = false;

    private SelectedImageAdapter adapter;

    /**
     * Removes the provider row behind cameraUri so a cancelled camera shot leaves no empty entry;
     * does nothing while cameraUri is null.
     */
    private void deleteCameraUri() {
        if (cameraUri != null) {
            getContentResolver().delete(cameraUri, null, null);
        }
    }

    /**
     * Builds the folder list by querying external images newest first and taking the parent
     * directory of each file path, keeping only the first sighting of each directory. Folders with
     * the most recent images therefore come first. For example "/storage/x/DCIM/Camera/a.jpg"
     * yields "/storage/x/DCIM/Camera". Any failure is printed, and the directories collected so
     * far are still returned.
     */
    private List<String> loadFolders() {
        List<String> dirs = new ArrayList<String>();
        try {
            Cursor cursor = null;
            String[] projection = {
                    MediaStore.Images.Media._ID,
                    MediaStore.MediaColumns.DATA,
                    MediaStore.Images.Media.DATE_ADDED};

            // Only images larger than 100000 bytes count, so folders holding nothing but small
            // files get no tab.
            String condition = MediaStore.Images.Media.SIZE + ">?";
            String[] params = {"100000"};
            String sortOrder = MediaStore.Images.Media.DATE_ADDED + " desc";
            cursor = getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, condition, params,
                    sortOrder);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Index 1 is DATA, the file path, in the projection above.
                    String path = cursor.getString(1);
                    // Skips null paths and paths whose last slash is missing or at index 0;
                    // "/a.jpg" gives 0 and is skipped, because cutting there would leave an empty
                    // directory.
                    if (path == null || path.lastIndexOf("/") < 1) {
                        continue;
                    }
                    int index = path.lastIndexOf("/");
                    String dir = path.substring(0, index);
                    // contains is a linear scan, so this dedup costs one pass over dirs per row.
                    if (!dirs.contains(dir)) {
                        dirs.add(dir);
                    }
                }
                cursor.close();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        // Move the DCIM folder to the front
        int indextop = -1;
        for (String item : dirs) {
            if (item.contains("DCIM")) {
                indextop = dirs.indexOf(item);
                break;
            }
        }
        if (indextop != -1) {
            final String item = dirs.remove(indextop);
            dirs.add(0, item);

        }
        return dirs;
    }

    /**
     * Converts the screen width from pixels to dp by dividing by the density, e.g. 1080 px at
     * density 3.0 gives 360 dp, and asks AdMob for an anchored adaptive banner of that width in
     * the current orientation.
     */
    private AdSize getAdSize() {
        // Determine the screen width to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }


    /**
     * Wires the back and delete buttons, fills the folder pager and the tab strip, and sets up the
     * selection strip. onRequestPermissionsResult also calls it, so it may run more than once on
     * the same activity.
     */
    private void initViews() {
        findViewById(R.id.gallery_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        nextButton = findViewById(R.id.gallery_next);
        bottomBar = findViewById(R.id.gallery_bottom_bar);
        TextView title = findViewById(R.id.app_logo_txt);
        numText = findViewById(R.id.gallery_num);
        TextView selText = findViewById(R.id.tv_selected);
        title.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Gotham.otf"));
        numText.setTypeface(CollageQuickApplication.regularTypeface);
        selText.setTypeface(CollageQuickApplication.regularTypeface);
        View delBtn = findViewById(R.id.gallery_delete);
        // Clears the whole selection by building a fresh adapter over the same emptied list
        // instead of notifying each removal; updateNextButton then hides next and resets the tab
        // dots.
        delBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedUris.size() > 0) {
                    selectedUris.clear();
                    adapter = null;
                    adapter = new SelectedImageAdapter(CollageQuickApplication.appContext, selectedUris);
                    adapter.setClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                                int position, long id) {
                            // Guards against a stale position whose item is already gone from
                            // selectedUris.
                            if (selectedUris.size() > position) {
                                selectedUris.remove(position);
                                adapter.notifyRemoved(position);
                                adapter.setClickListener(this);
                                recyclerView.scrollToPosition(position - 1);
                                numText.setText(String.valueOf(adapter.getItemCount()));
                                updateNextButton();
                            }
                        }
                    });
                    recyclerView.setAdapter(adapter);
                    numText.setText(String.valueOf(adapter.getItemCount()));
                    updateNextButton();
                }
            }
        });

        // The tab strip takes its titles from the pager adapter's getPageTitle.
        tabStrip =
                findViewById(R.id.indicator);
        pager = findViewById(R.id.pager);

        folders = loadFolders();
        String allStr = "all";
        // Inserted after loadFolders so tab 0 is the all-images page; getPageTitle returns "all"
        // unchanged because it has no slash.
        folders.add(0, allStr);
        // The pager adapter reads folders, so folders must be complete before this call.
        pager.setAdapter(new GalleryPagerAdapter(getSupportFragmentManager()));
        tabStrip.setViewPager(pager);
        fragments = new ArrayList<MediaGalleryFragment>();

        // Every callback is empty, so page changes trigger no action here.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        recyclerView = findViewById(R.id.gallery_recycler_view);
        // Horizontal layout turns the selected images into a single scrolling row.
        LinearLayoutManager m = new LinearLayoutManager(CollageQuickApplication.appContext);
        m.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(m);
        // The initial strip adapter wraps selectedUris itself, so adds made elsewhere show up once
        // notified.
        adapter = new SelectedImageAdapter(CollageQuickApplication.appContext, selectedUris);
        adapter.setClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Tapping a thumbnail removes that image, updates the count text from the adapter,
                // and refreshes the pages through updateNextButton.
                if (selectedUris.size() > position) {
                    selectedUris.remove(position);
                    adapter.notifyRemoved(position);
                    adapter.setClickListener(this);
                    recyclerView.scrollToPosition(position - 1);
                    numText.setText(String.valueOf(adapter.getItemCount()));
                    updateNextButton();
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Creates the banner with the unit id from the app config and starts a request. The view is
     * only put into the admob_ad frame when a load succeeds, replacing anything already there, so
     * a failed load leaves the frame unchanged.
     */
    private void initAdView() {
        adView = new AdView(this);
        adView.setAdUnitId(application.getConfig().getAdUnitId());
        loadAdRequest();
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
            }

            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                super.onAdLoaded();
                FrameLayout frameLayout = findViewById(R.id.admob_ad);
                frameLayout.removeAllViews();
                frameLayout.addView(adView);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });
    }

    /**
     * The ad size must be set on the view before loadAd is called.
     */
    private void loadAdRequest() {
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);

    }

    /**
     * Accepts a batch only while the current selection is below maxSelect. The check uses the
     * count before this batch, and the whole batch is then appended. In mode 3 it returns the
     * first item instead of collecting. When the limit is already reached it shows a toast naming
     * maxSelect.
     */
    @Override
    public void onMediaPicked(List<MediaItem> items) {
        bottomBar.setVisibility(View.VISIBLE);
        if (selectedUris.size() < maxSelect) {
            mediaItems.clear();
            for (MediaItem item : items) {
                mediaItems.add(item);

            }
            if (mediaItems.size() > 0) {
                // Mode 3 returns the first item's origin URI as "select_single_result_key" with
                // RESULT_OK and finishes; if that item or its URI is null, the screen stays open.
                if (startMode == 3) {
                    Intent intent = new Intent();
                    MediaItem mi = mediaItems.get(0);
                    if (mi != null && mi.getUriOrigin() != null) {
                        intent.putExtra("select_single_result_key", mi.getUriOrigin().toString());
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                } else {
                    // Any accepted pick in the other modes attaches the next listener and shows
                    // the button.
                    nextButton.setOnClickListener(nextClickListener);
                    nextButton.setVisibility(View.VISIBLE);
                    if (adapter != null) {
                        for (MediaItem item : mediaItems) {
                            selectedUris.add(item.getUriOrigin());
                        }
                        adapter.notifyInserted(selectedUris.size() - 1);
                        recyclerView.scrollToPosition(selectedUris.size() - 1);
                        numText.setText(String.valueOf(adapter.getItemCount()));
                        updateNextButton();
                    }
                }

            }
            // Marks the current tab in the strip, then redraws it.
            tabStrip.setDotsPosition(pager.getCurrentItem());
            tabStrip.invalidate();


        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(CollageQuickApplication.appContext, getResources().getString(R.string.selected_left) + "\t" + maxSelect + "\t" + getResources().getString(R.string.selected_right), Toast.LENGTH_LONG).show();
                }
            });
        }

    }

    /**
     * Sends the current selection to every created page so each can mark picked images. When the
     * selection is empty it detaches and hides the next button and sets the dots position to -1.
     */
    public void updateNextButton() {
        for (MediaGalleryFragment fragment : fragments) fragment.showPicked(selectedUris);
        if (selectedUris.size() == 0) {
            nextButton.setOnClickListener(null);
            nextButton.setVisibility(View.GONE);
            tabStrip.setDotsPosition(-1);
            tabStrip.invalidate();
        }
    }

    /**
     * Turns the selected URIs into strings and routes them by startMode. In modes 1 and 4 without
     * the ad gate it falls through to the shared startActivity at the end; with the gate it
     * returns and launches from the gate's onComplete. Modes 2 and 5 launch inside their own
     * branches and return, and mode 2 also finishes this screen. Any other mode, including 3, does
     * nothing.
     */
    private View.OnClickListener nextClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ArrayList<String> uriStr = new ArrayList<>();
            for (Uri uri : selectedUris) {
                uriStr.add(uri.toString());
            }

            if (startMode == 1) {
                // The gate is shown only when ads and full-screen ads are both enabled; the
                // full-screen flag is read in onCreate.
                if (application.isAdsEnabled() && fullScreenAdsEnabled) {
                    AdGate.getInstance().show(GalleryActivity.this, new AdGate.AdGateCallback() {
                        @Override
                        public void onComplete() {
                            intent = new Intent(GalleryActivity.this, TemplateCollageActivity.class);
                            intent.putStringArrayListExtra("uris", uriStr);
                            // The collage screen receives the selection size as "image_Number".
                            intent.putExtra("image_Number", uriStr.size());
                            startActivity(intent);
                        }
                    });
                    return;
                } else {
                    intent = new Intent(GalleryActivity.this, TemplateCollageActivity.class);
                    intent.putStringArrayListExtra("uris", uriStr);
                    intent.putExtra("image_Number", uriStr.size());
                }

            } else if (startMode == 2) {
                if (application.isAdsEnabled() && fullScreenAdsEnabled) {
                    AdGate.getInstance().show(GalleryActivity.this, new AdGate.AdGateCallback() {
                        @Override
                        public void onComplete() {
                            intent = new Intent(GalleryActivity.this, MagzineActivity.class);
                            intent.putStringArrayListExtra("uris", uriStr);
                            intent.putExtra("magzine_id", magazineId);
                            startActivity(intent);
                            finish();
                        }
                    });
                } else {
                    intent = new Intent(GalleryActivity.this, MagzineActivity.class);
                    intent.putStringArrayListExtra("uris", uriStr);
                    intent.putExtra("magzine_id", magazineId);
                    startActivity(intent);
                    finish();
                }
                return;

            } else if (startMode == 5) {
                // Mode 5 needs exactly maxSelect images; with maxSelect 4 and 3 picked, only the
                // toast appears.
                if (selectedUris.size() == maxSelect) {
                    if (application.isAdsEnabled() && fullScreenAdsEnabled) {
                        AdGate.getInstance().show(GalleryActivity.this, new AdGate.AdGateCallback() {
                            @Override
                            public void onComplete() {
                                intent = new Intent(GalleryActivity.this, TemplateCollageActivity.class);
                                intent.putStringArrayListExtra("uris", uriStr);
                                // The template's slot count maxSelect is sent here, which equals
                                // the selection size after the check above.
                                intent.putExtra("image_Number", maxSelect);
                                intent.putExtra("templateNumber", templateNumber);
                                intent.putExtra("isFunnyTemplate", true);
                                startActivity(intent);
                            }
                        });
                    } else {
                        intent = new Intent(GalleryActivity.this, TemplateCollageActivity.class);
                        intent.putStringArrayListExtra("uris", uriStr);
                        intent.putExtra("image_Number", maxSelect);
                        intent.putExtra("templateNumber", templateNumber);
                        intent.putExtra("isFunnyTemplate", true);
                        startActivity(intent);
                    }

                } else {
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(CollageQuickApplication.appContext, getResources().getString(R.string.selected_left) + maxSelect + getResources().getString(R.string.selected_right), Toast.LENGTH_SHORT).show();

                        }
                    });
                }
                return;

            } else if (startMode == 4) {
                if (application.isAdsEnabled() && fullScreenAdsEnabled) {
                    AdGate.getInstance().show(GalleryActivity.this, new AdGate.AdGateCallback() {
                        @Override
                        public void onComplete() {
                            intent = new Intent(GalleryActivity.this, ScrapBookActivity.class);
                            intent.putStringArrayListExtra("uris", uriStr);
                            // The scrapbook screen uses the lowercase key "image_number", unlike
                            // the collage's "image_Number".
                            intent.putExtra("image_number", uriStr.size());
                            startActivity(intent);
                        }
                    });
                    return;
                } else {
                    intent = new Intent(GalleryActivity.this, ScrapBookActivity.class);
                    intent.putStringArrayListExtra("uris", uriStr);
                    intent.putExtra("image_number", uriStr.size());
                }

            } else {
                return;
            }
            startActivity(intent);
        }
    };

    /**
     * A successful camera result appends cameraUri to the selection and shows next, but only once
     * the strip adapter and cameraUri both exist. A cancelled one deletes the camera entry.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case TAKE_CAMERA_PHOTO:
                    if (adapter != null && cameraUri != null) {
                        nextButton.setVisibility(View.VISIBLE);
                        nextButton.setOnClickListener(nextClickListener);
                        selectedUris.add(cameraUri);
                        adapter.notifyInserted(selectedUris.size() - 1);
                        recyclerView.scrollToPosition(selectedUris.size() - 1);
                        numText.setText(String.valueOf(adapter.getItemCount()));
                    }
                    break;
            }
        } else if (resultCode == RESULT_CANCELED) {
            switch (requestCode) {
                case TAKE_CAMERA_PHOTO:
                    deleteCameraUri();
                    break;
            }
        }

    }

    /**
     * Reads the application flags, then builds the views, then reads the intent extras. startMode
     * and maxSelect therefore still hold their defaults while initViews runs. The banner is set up
     * last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        application = CollageQuickApplication.getInstance();
        fullScreenAdsEnabled = application.isFullScreenAdsEnabled();
        initViews();
        // initViews has already run, so this reads startMode and maxSelect after the views exist.
        Intent intent = getIntent();
        if (intent != null) {
            // The mode defaults to 1, the template collage, when the extra is absent.
            startMode = intent.getIntExtra("start_activity_key", 1);
            maxSelect = intent.getIntExtra("max_select_pic_key", 15);

            if (startMode == 2) {
                magazineId = intent.getIntExtra("select_id_key", 0);
            } else if (startMode == 3) {
                maxSelect = 1;
            } else if (startMode == 5) {
                maxSelect = intent.getIntExtra("max_select_pic_key", 15);
                templateNumber = intent.getIntExtra("template_number_key", 0);
            }
        }
        // Mode 3 hides the selection bar and removes the pager's bottom margin so the pages fill
        // the space the bar would take.
        if (startMode == 3) {
            bottomBar.setVisibility(View.GONE);
            RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams) pager.getLayoutParams();
            rlParams.bottomMargin = 0;
            pager.setLayoutParams(rlParams);
        }

        // The banner is created only when ads and AdMob are enabled.
        if (application.isAdsEnabled() && application.isAdmobEnabled()) {
            initAdView();
        }
    }

    /**
     * Destroys the banner before the superclass teardown, then clears the shared bitmap cache,
     * each created page's adapter, and the image view's bitmap.
     */
    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
        BitmapCache.getInstance().clear();
        for (MediaGalleryFragment fragment : fragments) {
            if (fragment != null) {
                fragment.clearAdapter();
            }
        }

        BitmapUtils.recycleImageView(imageView);
    }

    /**
     * Back finishes the screen. The method returns false for every key, so it never reports a key
     * as consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

    @Override
    public void onPickerDismissed() {

    }

    /**
     * A grant reposts initViews to the handler so it runs after this callback returns; a denial or
     * an empty result array finishes the screen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CODE_PERMISSION:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            initViews();

                        }
                    });

                } else {
                    finish();
                }
                return;
        }
    }

    /**
     * On return to this screen, refreshes the strip when something is selected so its thumbnails
     * redraw.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (selectedUris.size() > 0) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Supplies one MediaGalleryFragment per entry in folders and titles each tab with the last
     * path segment.
     */
    class GalleryPagerAdapter extends FragmentPagerAdapter {

        public GalleryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return folders.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title = folders.get(position);
            return title.substring(title.lastIndexOf("/") + 1, title.length());
        }

        @Override
        public Fragment getItem(int position) {
            // Each page may pick several photos and no videos, and starts with an empty selected
            // list of its own.
            MediaOptions options = new MediaOptions.Builder()
                    .canSelectMultiPhoto(true)
                    .canSelectMultiVideo(false)
                    .selectPhoto()
                    .setMediaListSelected(new ArrayList<MediaItem>())
                    .build();
            // Column count 0: the page works it out from its width.
            MediaGalleryFragment fragment = MediaGalleryFragment.newInstance(
                    options, folders.get(position), 0, null);
            // A new page shows the current selection at once and joins fragments so later
            // updateNextButton calls reach it.
            fragment.showPicked(selectedUris);
            fragments.add(fragment);
            return fragment;
        }

    }

}

/*
 * Shows a drawer of sticker categories beside a grid of stickers, lets the user select up to 20
 * stickers, and hands the choice back to the screen that started it. The starting category type
 * and index come from the launching intent. Tapping a category in the drawer only records its type
 * and index; the grid is recolored and reloaded when the drawer closes. On return, the selected
 * names and items are copied into StickerCache's static fields, and only the type and index travel
 * in the result intent. For the DIY category, an add button opens the system image picker and
 * sends the chosen image to CutoutActivity, and a delete button toggles the adapter's remove mode.
 */
package com.welvenex.newsticker.activity;

import activity.BaseActivity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welvenex.eidstorymaker.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import androidx.collection.ArrayMap;

import banner.BannerItem;
import category.BannerCategory;
import sticker.StickerItem;
import stickergrid.StickerAdapter;
import stickerstore.HistoryStore;
import stickerstore.StickerCache;
import category.CategoryAdapter;
import util.PrefsUtil;

public class StickerMenuActivity extends BaseActivity {

    /**
     * Position of the current category in the drawer list; -1 is treated as 0 whenever the grid is
     * selected from or reloaded, and the raw value is sent back with the result.
     */
    private int stickerIndex;
    /**
     * Category whose stickers fill the grid. It may be null when the intent carried none, and then
     * the background and column count keep the layout's values.
     */
    private BannerCategory stickerType;
    private GridView stickerGrid;
    private StickerAdapter mAdapter;
    private FrameLayout deleteButton;
    private FrameLayout addDiyButton;
    private RecyclerView menuList;
    private CategoryAdapter menuAdapter;
    /**
     * Overwritten from the "remove" extra in onCreate before initViews passes it to
     * CategoryAdapter.
     */
    private boolean removeMode = true;
    private FrameLayout openMenuButton;
    private DrawerLayout contentDrawer;
    private TextView selectedNumberText;
    /**
     * Built while the activity is constructed and used only to post the timed drawer open and
     * close in onResume.
     */
    private Handler handler = new Handler();
    private FrameLayout topButton;
    /**
     * Names of selected stickers in the order picked; its size drives the on-screen counter and
     * the cap of 20.
     */
    private List<String> selectedIds = new ArrayList<String>();
    private String language;


    /**
     * Sticker items keyed by name, added when a sticker is selected and copied to StickerCache
     * alongside selectedIds on return.
     */
    private Map<String, StickerItem> selectedStickers = new ArrayMap<String, StickerItem>();

    /**
     * Writes "1" under the name in the "menu" preferences, the marker checkFirstVisit looks for.
     */
    private void markMenuShown(String menuName) {
        PrefsUtil.putString(this, "menu", menuName, "1");
    }

    /**
     * Must run after setContentView and after stickerType, stickerIndex and removeMode are read
     * from the intent, because it styles the grid and builds both adapters from those values.
     */
    private void initViews() {
        this.topButton = (FrameLayout) findViewById(R.id.btn_top);
        this.contentDrawer = (DrawerLayout) findViewById(R.id.contentDrawer);
        this.stickerGrid = (GridView) findViewById(R.id.sticker_grid);
        FrameLayout btnBackMenu = (FrameLayout) findViewById(R.id.btn_back_menu);
        FrameLayout btnSelected = (FrameLayout) findViewById(R.id.btn_selected);
        this.selectedNumberText = (TextView) findViewById(R.id.txt_selected_number);
        this.menuList = (RecyclerView) findViewById(R.id.menu_list);
        this.openMenuButton = (FrameLayout) findViewById(R.id.btn_open_menu);
        this.addDiyButton = (FrameLayout) findViewById(R.id.btn_add_diy);
        this.deleteButton = (FrameLayout) findViewById(R.id.btn_delete);

        // Background color and column count per category; onDrawerClosed holds the same table, so
        // a change here needs the matching change there.
        if (stickerType != null) {
            switch (stickerType) {
                case HISTORY:
                    this.findViewById(R.id.frame).setBackgroundColor(Color.parseColor("#c7c7c7"));
                    this.stickerGrid.setNumColumns(4);
                    break;
                case CHRISTMAS:
                    this.findViewById(R.id.frame).setBackgroundColor(Color.parseColor("#4ae8ba"));
                    this.stickerGrid.setNumColumns(3);
                    break;
                case TEXT:
                    this.findViewById(R.id.frame).setBackgroundColor(Color.parseColor("#f4f4f4"));
                    this.stickerGrid.setNumColumns(3);
                    break;
                case NEWYEAR:
                    this.findViewById(R.id.frame).setBackgroundColor(Color.parseColor("#ff6779"));
                    this.stickerGrid.setNumColumns(2);
                    break;
                default:
                    this.findViewById(R.id.frame).setBackgroundColor(Color.parseColor("#f4f4f4"));
                    this.stickerGrid.setNumColumns(4);
                    break;
            }

        }
        this.mAdapter = new StickerAdapter(this, this.stickerType);
        this.stickerGrid.setAdapter(mAdapter);
        LinearLayoutManager menuLM = new LinearLayoutManager(this);
        menuLM.setOrientation(RecyclerView.VERTICAL);
        this.menuList.setLayoutManager(menuLM);
        this.menuAdapter = new CategoryAdapter(this, removeMode);
        // A value of -1 means no category to preselect; otherwise the row is highlighted now and
        // scrolled into view once the adapter is attached.
        if (this.stickerIndex != -1) {
            menuAdapter.setSelected(this.stickerIndex);
        }
        this.menuList.setAdapter(this.menuAdapter);
        if (this.stickerIndex != -1) {
            this.menuList.scrollToPosition(this.stickerIndex);
        }
        // Acts only when scrolling stops: the scroll-to-top button is shown while the list rests
        // at its bottom and hidden elsewhere.
        this.menuList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        if (isScrolledToEnd(recyclerView)) {
                            topButton.setVisibility(View.VISIBLE);
                        } else {
                            topButton.setVisibility(View.INVISIBLE);
                        }
                        break;
                }
            }
        });
        this.topButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuList.scrollToPosition(0);
            }
        });
        this.menuAdapter.setOnItemClickListener(new CategoryAdapter.ItemListener() {

            @Override
            public void onItemClick(View view, int position) {

                // The tapped row's tag must be a BannerItem. Picking a category only records its
                // index and type and closes the drawer; the grid is reloaded in onDrawerClosed.
                BannerItem categoryItem = (BannerItem) view.getTag();
                stickerIndex = position;
                stickerType = categoryItem.getCategory();
                contentDrawer.closeDrawer(menuList);
                // Switching category leaves remove mode, so the next grid opens ready for
                // selection.
                if (mAdapter != null) {
                    mAdapter.setRemoveMode(false);
                }
            }
        });
        this.openMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contentDrawer.openDrawer(menuList);

            }
        });
        this.contentDrawer.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Slides the open-menu button left by its own width and hides it while the drawer
                // is open; onDrawerClosed plays the reverse slide.
                TranslateAnimation ta = new TranslateAnimation(0, -openMenuButton.getWidth(), 0, 0);
                ta.setDuration(200);
                openMenuButton.startAnimation(ta);
                openMenuButton.setVisibility(View.INVISIBLE);
                // The category list is refreshed on every open, and the top button is set from the
                // current position, so a list already resting at its end shows it at once.
                menuAdapter.refresh();
                if (isScrolledToEnd(menuList)) {
                    topButton.setVisibility(View.VISIBLE);
                } else {
                    topButton.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                openMenuButton.setVisibility(View.VISIBLE);
                TranslateAnimation ta = new TranslateAnimation(-openMenuButton.getWidth(), 0, 0, 0);
                ta.setDuration(200);
                openMenuButton.startAnimation(ta);
                topButton.setVisibility(View.INVISIBLE);
                stickerGrid.smoothScrollToPosition(0);
                // Add and delete buttons appear only for DIY, the same rule onStart applies.
                if (stickerType == BannerCategory.DIY) {
                    addDiyButton.setVisibility(View.VISIBLE);
                    deleteButton.setVisibility(View.VISIBLE);
                } else {
                    addDiyButton.setVisibility(View.GONE);
                    deleteButton.setVisibility(View.GONE);
                }

                // A null type (no category extra and none picked yet) keeps the current background
                // and column count, as in initViews.
                if (StickerMenuActivity.this.stickerType != null) switch (StickerMenuActivity.this.stickerType) {
                    case HISTORY:
                        findViewById(R.id.frame).setBackgroundColor(Color.parseColor("#c7c7c7"));
                        stickerGrid.setNumColumns(4);
                        break;
                    case CHRISTMAS:
                        findViewById(R.id.frame).setBackgroundColor(Color.parseColor("#4ae8ba"));
                        stickerGrid.setNumColumns(3);
                        break;
                    case TEXT:
                        findViewById(R.id.frame).setBackgroundColor(Color.parseColor("#f4f4f4"));
                        stickerGrid.setNumColumns(3);
                        break;
                    case NEWYEAR:
                        findViewById(R.id.frame).setBackgroundColor(Color.parseColor("#ff6779"));
                        stickerGrid.setNumColumns(2);
                        break;
                    default:
                        findViewById(R.id.frame).setBackgroundColor(Color.parseColor("#f4f4f4"));
                        stickerGrid.setNumColumns(4);
                        break;
                }
                // An index of -1 falls back to the first category; invalidating afterwards makes
                // the grid rebuild every cell for the new type and column count.
                int index = (stickerIndex == -1 ? 0 : stickerIndex);
                mAdapter.refresh(index, StickerMenuActivity.this.stickerType);
                mAdapter.notifyDataSetInvalidated();
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });

        this.stickerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mAdapter == null) {
                    return;
                }
                // Taps toggle selection only outside remove mode; in remove mode this handler does
                // nothing.
                if (!mAdapter.isRemoveMode()) {

                    StickerItem item = (StickerItem) mAdapter.getDataSource().getItem(position);
                    // If the name was already picked, it is dropped from the list and select is
                    // called for the same position as when adding, so the counter below falls by
                    // one.
                    if (selectedIds.remove(item.getName())) {
                        if (StickerMenuActivity.this.stickerIndex == -1) {
                            mAdapter.select(0, position);
                        } else {
                            mAdapter.select(StickerMenuActivity.this.stickerIndex, position);
                        }
                    } else {
                        // at most 20 stickers can be selected at once
                        if (selectedIds.size() < 20) {
                            // Example: with 20 names already picked, tapping a 21st unpicked
                            // sticker shows the toast and leaves both collections unchanged.
                            if (StickerMenuActivity.this.stickerIndex == -1) {
                                mAdapter.select(0, position);
                            } else {
                                mAdapter.select(StickerMenuActivity.this.stickerIndex, position);
                            }
                            selectedIds.add(item.getName());
                            selectedStickers.put(item.getName(), item);
                        } else {
                            Toast.makeText(StickerMenuActivity.this, getResources().getString(R.string.sticker_dialog_choose), Toast.LENGTH_LONG).show();
                        }
                    }
                    // The counter is rewritten after every tap outside remove mode, including taps
                    // refused by the cap.
                    selectedNumberText.setText(String.valueOf(StickerMenuActivity.this.selectedIds.size()));
                }
            }
        });
        this.addDiyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Request code 9 routes the picked image to onActivityResult. Any exception,
                    // such as no app handling the pick intent, is printed and the tap has no
                    // further effect.
                    Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    i.setType("image/*");
                    startActivityForResult(i, 9);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        this.mAdapter.setDeleteListener(new StickerAdapter.DeleteListener() {
            @Override
            public void onDelete(StickerItem item) {
                // Removes the sticker's image file, then reloads the current category (index -1
                // read as 0) so the grid drops the deleted item.
                File file = new File(item.getImageFileName());
                file.delete();
                if (file.length() == 0) {
                    file.delete();
                }
                int index = (StickerMenuActivity.this.stickerIndex == -1 ? 0 : StickerMenuActivity.this.stickerIndex);
                mAdapter.refresh(index, StickerMenuActivity.this.stickerType);

            }
        });
        this.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the adapter between removing and selecting on each press.
                mAdapter.setRemoveMode(!mAdapter.isRemoveMode());
            }
        });
        btnSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes this activity's own collections; returnSelection stores copies, so later
                // edits here do not reach StickerCache.
                returnSelection(selectedIds, selectedStickers);
            }
        });
        btnBackMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Returns true only the first time a name is checked, and records it at once, so every later
     * call with the same name returns false. onCreate checks "hdiy" and onResume checks "first".
     */
    private boolean checkFirstVisit(String menuName) {
        String firstTime = PrefsUtil.getString(this, "menu", menuName);
        if ("1".equals(firstTime)) {
            return false;
        }
        markMenuShown(menuName);
        return true;
    }

    /**
     * Records the type key as true in StickerActivity's preference file.
     */
    private void saveStickerType(String type) {
        PrefsUtil.putBoolean(this, StickerActivity.stickerPrefKey, type, true);
    }


    /**
     * True when visible extent plus scroll offset reaches the total range. For example, extent 800
     * plus offset 1200 against range 2000 is true. A list shorter than its view has offset 0 and
     * extent at least the range, so it also counts as at the end; null gives false.
     */
    public boolean isScrolledToEnd(RecyclerView recyclerView) {
        return recyclerView != null
                && (recyclerView.computeVerticalScrollExtent() + recyclerView
                .computeVerticalScrollOffset() >= recyclerView
                .computeVerticalScrollRange());
    }

    /**
     * The selection leaves through StickerCache's static fields as fresh copies, while the intent
     * carries only type and index; result code 4098 is set before finishing.
     */
    public void returnSelection(List<String> keys, Map<String, StickerItem> selectedItems) {
        Intent result = new Intent();
        result.putExtra("StickerTypeEnum", this.stickerType);
        result.putExtra("stickerIndex", this.stickerIndex);
        StickerCache.pendingKeys = new ArrayList<>(keys);
        StickerCache.stickerMap = new HashMap<>(selectedItems);
        this.setResult(4098, result);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 9:
                    // an image was picked: hand it to the cutout screen
                    Uri uri = data.getData();
                    // A picker result can have no URI; the user then gets a toast and nothing else
                    // starts.
                    if (uri != null) {
                        Intent intent = new Intent(this, CutoutActivity.class);
                        intent.putExtra("uri", uri.toString());
                        startActivityForResult(intent, 4098);
                    } else {
                        Toast.makeText(getApplicationContext(), "The image does not exist!", Toast.LENGTH_LONG).show();
                    }
                    break;
                default:
                    break;
            }
        } else {
            // Non-OK results without data, such as a cancelled picker, are ignored and the screen
            // stays open.
            if (data != null) {
                switch (requestCode) {
                    case 4098:
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("StickerTypeEnum", this.stickerType);
                        returnIntent.putExtra("stickerIndex", this.stickerIndex);
                        this.setResult(4098, returnIntent);
                        finish();
                        break;
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_menu);
        // The HistoryStore instance is obtained before the views are built and released in
        // onDestroy.
        HistoryStore.getInstance(this);
        this.stickerType = (BannerCategory) getIntent().getSerializableExtra("StickerTypeEnum");
        // HALLOWEEN and WEDDING are never recorded by saveStickerType; every other non-null type
        // is.
        if (this.stickerType != null && this.stickerType != BannerCategory.HALLOWEEN && this.stickerType != BannerCategory.WEDDING) {
            saveStickerType(this.stickerType.getKey());
        }
        // Without the extra the grid starts on category 0.
        this.stickerIndex = getIntent().getIntExtra("stickerIndex", 0);
        this.removeMode = getIntent().getBooleanExtra("remove", false);
        this.language = Locale.getDefault().getLanguage();
        // The "hdiy" marker is written on the first launch even when removeMode is false, so the
        // jump to index 1 can happen only if the first launch has the remove flag.
        boolean firstDiyVisit = checkFirstVisit("hdiy");
        if (firstDiyVisit && removeMode) {
            this.stickerIndex = 1;
        }
        this.initViews();


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.mAdapter != null) {
            this.mAdapter.release();
            this.mAdapter = null;
        }
        if (this.menuAdapter != null) {
            this.menuAdapter.release();
            this.menuAdapter = null;
        }
        HistoryStore.getInstance(this).release();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.hideSystemUi();
        boolean first = checkFirstVisit("first");
        if (first) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    contentDrawer.openDrawer(menuList);
                }
            }, 600);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    contentDrawer.closeDrawer(menuList);
                }
            }, 1600);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (this.stickerType == BannerCategory.DIY) {
            this.addDiyButton.setVisibility(View.VISIBLE);
            this.deleteButton.setVisibility(View.VISIBLE);
        } else {
            this.addDiyButton.setVisibility(View.GONE);
            this.deleteButton.setVisibility(View.GONE);
        }
    }
}

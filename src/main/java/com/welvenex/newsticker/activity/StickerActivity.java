/*
 * Shows a grid of stickers from one category and lets the user pick up to 20. The picks are
 * returned the same way as in the cut-out screen, through StickerCache's static fields with result
 * code 4097. onCreate reads the category from the "StickerTypeEnum" extra, records it in
 * preferences and sets the static highMemoryDevice flag before initViews builds the grid. Each
 * grid tap toggles a sticker in selectedIds and selectedItems and has the adapter update that
 * cell. The done button hands both collections over, and onDestroy saves HistoryStore and releases
 * the adapter.
 */
package com.welvenex.newsticker.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import activity.BaseActivity;

import com.welvenex.eidstorymaker.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import androidx.collection.ArrayMap;

import stickergrid.StickerAdapter;

import sticker.StickerItem;

import category.BannerCategory;

import stickerstore.HistoryStore;
import stickerstore.StickerCache;

import util.PrefsUtil;

public class StickerActivity extends BaseActivity
{
    /**
     * The "StickerTypeEnum" extra replaces this SNAP default in onCreate.
     */
    private BannerCategory stickerType = BannerCategory.SNAP;

    private StickerAdapter adapter;
    /**
     * Entries are only added here. A deselected sticker keeps its entry, and selectedIds alone
     * says what is chosen.
     */
    private Map<String, StickerItem> selectedItems = new ArrayMap<>();
    /**
     * Names in tap order, at most 20.
     */
    private List<String> selectedIds = new ArrayList<>();
    private TextView selectedCountText;
    /**
     * Read from the "stickerIndex" extra with a default of 0, and passed to every adapter.select
     * call.
     */
    private int stickerIndex;
    private String language;
    /**
     * Static so other classes can read it. getMemoryClass reports megabytes, so 128 gives true and
     * 64 gives false.
     */
    public static boolean highMemoryDevice;
    /**
     * Name of the preference group where saveStickerType records visited categories.
     */
    public static String stickerPrefKey = "STICKER";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(com.welvenex.eidstorymaker.R.layout.activity_sicker);

        Intent intent = getIntent();
        BannerCategory typeEnum = (BannerCategory) intent.getSerializableExtra("StickerTypeEnum");
        stickerType = typeEnum;

        // HALLOWEEN and WEDDING are never recorded as visited.
        if (typeEnum != BannerCategory.HALLOWEEN && typeEnum != BannerCategory.WEDDING)
            saveStickerType(typeEnum.getKey());

        stickerIndex = getIntent().getIntExtra("stickerIndex", 0);

        ActivityManager manager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(info);
        int memoryClass = manager.getMemoryClass();
        highMemoryDevice = memoryClass >= 96;

        language = Locale.getDefault().getLanguage();
        initViews();
    }

    private void initViews()
    {
        GridView gridView = (GridView) findViewById(R.id.sticker_grid);
        FrameLayout back = (FrameLayout) findViewById(R.id.btn_back_menu);
        FrameLayout done = (FrameLayout) findViewById(R.id.btn_selected);
        selectedCountText = (TextView) findViewById(R.id.txt_selected_number);
        adapter = new StickerAdapter(this, stickerType);
        if (stickerType == BannerCategory.WEDDING)
            gridView.setBackgroundColor(Color.parseColor("#d195ff"));
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                StickerItem item = (StickerItem) adapter.getDataSource().getItem(position);
                // remove returns true only when the name was already selected, so one call both
                // tests for a selection and undoes it.
                if (!selectedIds.remove(item.getName()))
                {
                    // At 20 picks, a 21st tap is refused with a toast and the adapter is not told.
                    if (selectedIds.size() >= 20)
                    {
                        Toast.makeText(StickerActivity.this, getResources().getString(R.string.sticker_dialog_choose), Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        selectedIds.add(item.getName());
                        selectedItems.put(item.getName(), item);
                        // update view
                        adapter.select(stickerIndex, position);
                    }
                }
                else
                {
                    // Deselecting uses the same adapter call as selecting.
                    adapter.select(stickerIndex, position);
                }
                // The counter is refreshed on every tap, including refused ones.
                selectedCountText.setText(String.valueOf(selectedIds.size()));
            }
        });
        done.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finishWithSelection(selectedIds, selectedItems);
            }
        });
        back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        if (stickerType != null)
        {
            // CHRISTMAS uses 3 columns, NEWYEAR uses 2 and any other category uses 4. HISTORY
            // keeps the layout's own column count and only changes the colour.
            switch (stickerType)
            {
                case CHRISTMAS :
                    findViewById(R.id.contentPanel).setBackgroundColor(Color.parseColor("#4ae8ba"));
                    gridView.setNumColumns(3);
                    break;
                case NEWYEAR:
                    findViewById(R.id.contentPanel).setBackgroundColor(Color.parseColor("#ff6779"));
                    gridView.setNumColumns(2);
                    break;
                case HISTORY:
                    findViewById(R.id.contentPanel).setBackgroundColor(Color.parseColor("#c7c7c7"));
                    break;
                default:
                    findViewById(R.id.contentPanel).setBackgroundColor(Color.parseColor("#f4f4f4"));
                    gridView.setNumColumns(4);
                    break;
            }
        }
    }

    private void saveStickerType(String type)
    {
        // Stores true under the category's key.
        PrefsUtil.putBoolean(this, stickerPrefKey, type, true);
    }

    /**
     * The lists are copied so that the cache keeps this selection after the activity is gone.
     */
    protected void finishWithSelection(List<String> selectedIds, Map<String, StickerItem> itemMap)
    {
        Intent data = new Intent();
        StickerCache.pendingKeys = new ArrayList<>(selectedIds);
        StickerCache.stickerMap = new HashMap<>(itemMap);
        setResult(4097, data);
        finish();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The sticker history is written out whenever the screen is destroyed, whether or not
        // anything was picked.
        HistoryStore.getInstance(getApplicationContext()).save();
        if (adapter != null)
        {
            adapter.release();
            adapter = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back closes the screen without calling setResult, so the caller gets a cancelled result,
        // as with the back button.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            finish();
        }
        return false;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        hideSystemUi();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }
}

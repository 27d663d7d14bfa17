/*
 * Lazily builds one shared list of nineteen GPU filter presets and serves them by position through
 * ItemProvider. Each entry is a FilterItem that shows a white text label, "-" for no filter and A1
 * to A18 for the rest. indexOfFilter maps a filter type back to its position, and resetAll calls
 * recycle on every item.
 */
package app.background;

import android.content.Context;
import android.graphics.Color;

import filter.FilterItem;

import gpu.GpuFilterType;

import java.util.ArrayList;
import java.util.List;

import model.AssetItem;
import model.AssetItem.AssetType;

import provider.ItemProvider;

public class FilterRepository implements ItemProvider {

    private List<FilterItem> filters = new ArrayList<>();
    private static FilterRepository instance;
    /**
     * Assigned before the list is built because createFilterItem reads this field for each item.
     */
    private Context context;

    private FilterRepository(Context context) {
        this.context = context;
        // The order here sets the indices used by getItem and indexOfFilter; keeping NOFILTER at
        // index 0 makes indexOfFilter's fallback of 0 land on the no-filter entry.
        filters.add(createFilterItem("f0",
                GpuFilterType.NOFILTER, "-"));
        filters.add(createFilterItem("f1",
                GpuFilterType.TONE_YOUNG, "A1"));
        filters.add(createFilterItem("f2",
                GpuFilterType.TONE_WARM, "A2"));

        filters.add(createFilterItem("f3",
                GpuFilterType.TONE_NATURAL, "A3"));

        filters.add(createFilterItem("f4",
                GpuFilterType.TONE_ROMANCE, "A4"));

        filters.add(createFilterItem("f5",
                GpuFilterType.TONE_PURE, "A5"));

        filters.add(createFilterItem("f6",
                GpuFilterType.TONE_TIME, "A6"));

        filters.add(createFilterItem("f7",
                GpuFilterType.TONE_MORNING, "A7"));

        filters.add(createFilterItem("f8",
                GpuFilterType.TONE_ONCE, "A8"));

        filters.add(createFilterItem("f9",
                GpuFilterType.TONE_CUPCAKE, "A9"));
        filters.add(createFilterItem("f10",
                GpuFilterType.TONE_FROYO, "A10"));
        filters.add(createFilterItem("f11",
                GpuFilterType.TONE_ECLAIR, "A11"));
        filters.add(createFilterItem("f12",
                GpuFilterType.TONE_APPLE, "A12"));
        filters.add(createFilterItem("f13",
                GpuFilterType.TONE_CHERRY, "A13"));
        filters.add(createFilterItem("f14",
                GpuFilterType.TONE_COCONUT, "A14"));
        filters.add(createFilterItem("f15",
                GpuFilterType.TONE_PINK, "A15"));
        filters.add(createFilterItem("f16",
                GpuFilterType.TONE_YELLOW, "A16"));
        filters.add(createFilterItem("f17",
                GpuFilterType.TONE_HULK, "A17"));
        filters.add(createFilterItem("f18",
                GpuFilterType.TONE_BLUE, "A18"));

    }

    /**
     * The first call's context is kept for every item; arguments to later calls are ignored.
     */
    public static FilterRepository getInstance(Context context) {
        if (instance == null) {
            instance = new FilterRepository(context);
        }
        return instance;
    }

    @Override
    public AssetItem getItem(int pageIdx) {
        return filters.get(pageIdx);
    }

    @Override
    public int getCount() {
        return filters.size();
    }

    /**
     * Items stay in the list after recycle is called, so getItem keeps returning the same objects.
     */
    public void resetAll() {
        if (filters != null) {
            for (FilterItem filter : filters) {
                filter.recycle();
            }
        }
    }

    /**
     * Linear scan comparing filter types by identity that returns the first match; a type not in
     * the list returns 0, the NOFILTER entry.
     */
    public int indexOfFilter(GpuFilterType filterType) {
        for (int idx = 0; idx < filters.size(); idx++) {
            FilterItem item = filters.get(idx);
            if (item.getFilterType() == filterType) {
                return idx;
            }
        }
        return 0;
    }

    /**
     * The icon is marked FILTERED rather than an asset and no icon file name is set; the title
     * becomes the name and the label is drawn as white text.
     */
    protected FilterItem createFilterItem(String title,
                                          GpuFilterType type,
                                          String label) {
        FilterItem item = new FilterItem();
        item.setContext(context);
        item.setName(title);
        item.setIconType(AssetType.FILTERED);
        item.setFilterType(type);
        item.setShowText(true);
        item.setTextColor(Color.WHITE);
        item.setText(label);
        return item;
    }

}

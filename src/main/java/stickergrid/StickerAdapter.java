/*
 * Feeds a grid from a CategoryBannerList of one category. Picks are kept by sticker name, not
 * position, and icon bitmaps are cached by name until refresh or release recycles them. Remove
 * mode only shows the delete badges; the deleting itself is left to the listener.
 */
package stickergrid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import app.banner.source.CategoryBannerList;
import app.util.ScreenUtils;
import category.BannerCategory;
import provider.ItemProvider;
import sticker.StickerItem;

/**
 * The sticker grid of one category. A cell shows a check mark while its sticker is picked and, in
 * remove mode, a delete badge that reports the sticker to the DeleteListener.
 */
public class StickerAdapter extends BaseAdapter {

    public interface DeleteListener {
        void onDelete(StickerItem item);
    }

    private final Context context;
    private CategoryBannerList dataSource;
    /**
     * Kept across refresh, so a name picked in one category stays picked if it shows up again.
     */
    private final Set<String> checked = new HashSet<>();
    /**
     * Icon cache keyed by name; a cached null is loaded again on the next getView.
     */
    private final Map<String, Bitmap> bitmaps = new HashMap<>();
    private boolean removeMode;
    private DeleteListener deleteListener;

    public StickerAdapter(Context context, BannerCategory category) {
        this.context = context;
        this.dataSource = new CategoryBannerList(context, category);
    }

    public ItemProvider getDataSource() {
        return dataSource;
    }

    /**
     * Toggles the check mark of the sticker at position in the category shown.
     */
    public void select(int categoryIndex, int position) {
        String name = dataSource.getItem(position).getName();
        // Set.remove returns false when the name was absent, so one call both unchecks a picked
        // sticker and checks an unpicked one.
        if (!checked.remove(name)) {
            checked.add(name);
        }
        // Redraws all cells so the check mark follows.
        notifyDataSetChanged();
    }

    public void refresh(int categoryIndex, BannerCategory category) {
        // Cached icons are recycled before the new source replaces them; the redraw that follows
        // loads fresh ones.
        recycleBitmaps();
        dataSource = new CategoryBannerList(context, category);
        notifyDataSetChanged();
    }

    public boolean isRemoveMode() {
        return removeMode;
    }

    public void setRemoveMode(boolean removeMode) {
        this.removeMode = removeMode;
        // Rebinds every cell so the delete badges appear or hide at once.
        notifyDataSetChanged();
    }

    public void setDeleteListener(DeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public void release() {
        recycleBitmaps();
    }

    /**
     * Skips bitmaps that are null or already recycled, then empties the cache so getView reloads.
     */
    private void recycleBitmaps() {
        for (Bitmap bitmap : bitmaps.values()) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        bitmaps.clear();
    }

    @Override
    public int getCount() {
        return dataSource.getCount();
    }

    @Override
    public Object getItem(int position) {
        return dataSource.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a Cell can be reused; any other convertView is replaced by a new one.
        Cell cell = convertView instanceof Cell ? (Cell) convertView : new Cell(context);
        // The cast needs the data source to hold sticker.StickerItem entries.
        final StickerItem item = (StickerItem) dataSource.getItem(position);
        Bitmap bitmap = bitmaps.get(item.getName());
        // The first view of a sticker loads its icon and caches it under its name.
        if (bitmap == null) {
            bitmap = item.getIconBitmap();
            bitmaps.put(item.getName(), bitmap);
        }
        cell.image.setImageBitmap(bitmap);
        cell.check.setVisibility(checked.contains(item.getName()) ? View.VISIBLE : View.GONE);
        cell.delete.setVisibility(removeMode ? View.VISIBLE : View.GONE);
        // A new listener each bind captures this position's item, so a recycled cell never deletes
        // the sticker it showed before.
        cell.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteListener != null) {
                    deleteListener.onDelete(item);
                }
            }
        });
        return cell;
    }

    private static class Cell extends FrameLayout {
        final ImageView image;
        final TextView check;
        final TextView delete;

        Cell(Context context) {
            super(context);
            // Four square cells per screen width: a 1080-pixel screen gives 270 by 270.
            int size = ScreenUtils.getScreenWidth(context) / 4;
            setLayoutParams(new AbsListView.LayoutParams(size, size));
            int pad = ScreenUtils.dpToPx(context, 6);
            image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            image.setPadding(pad, pad, pad, pad);
            addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            // The check badge sits top-right and the delete badge top-left, so both can show at
            // once.
            check = badge(context, "\u2713", Color.parseColor("#4285f4"));
            addView(check, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            delete = badge(context, "\u00d7", Color.parseColor("#e53935"));
            addView(delete, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        }

        private static TextView badge(Context context, String text, int color) {
            TextView badge = new TextView(context);
            badge.setText(text);
            badge.setTextColor(Color.WHITE);
            badge.setBackgroundColor(color);
            int pad = ScreenUtils.dpToPx(context, 4);
            badge.setPadding(pad, 0, pad, 0);
            return badge;
        }
    }
}

/*
 * RecyclerView adapter over a PresetBannerList, with each row a code-built ImageView. Row bitmaps
 * come from each BannerItem's icon and are cached by item name across rebinds and refreshes until
 * release recycles them. A click stores the row as selected, rebinds all rows so only that row is
 * highlighted, and then passes the same position to the listener.
 */
package category;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

import app.banner.source.PresetBannerList;
import app.util.ScreenUtils;
import banner.BannerItem;

/**
 * The category drawer of the sticker menu: one banner row per category (recent stickers first
 * when there are any, then DIY and the bundled categories). Each row's tag is its BannerItem.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.Holder> {

    public interface ItemListener {
        void onItemClick(View view, int position);
    }

    private final Context context;
    private PresetBannerList banners;
    /**
     * Keyed by item name, so items sharing a name share a bitmap. refresh does not clear this map,
     * so a rebuilt list reuses earlier bitmaps.
     */
    private final Map<String, Bitmap> bitmaps = new HashMap<>();
    /**
     * -1 means no row is highlighted.
     */
    private int selected = -1;
    private ItemListener listener;

    /**
     * removeMode: whether the menu was opened to remove DIY stickers; the rows are the same.
     */
    public CategoryAdapter(Context context, boolean removeMode) {
        this.context = context;
        this.banners = new PresetBannerList(context, true, true);
    }

    public void setSelected(int position) {
        selected = position;
        // Rebinds every row, so the old highlight is cleared as well as the new one set.
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the rows, so a history that has just gained stickers shows its row.
     */
    public void refresh() {
        banners = new PresetBannerList(context, true, true);
        notifyDataSetChanged();
    }

    public void release() {
        // Recycles every cached icon and empties the map; call it only once no row still shows
        // those bitmaps.
        for (Bitmap bitmap : bitmaps.values()) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        bitmaps.clear();
    }

    public void setOnItemClickListener(ItemListener listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView view = new ImageView(context);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        int pad = ScreenUtils.dpToPx(context, 4);
        view.setPadding(pad, pad, pad, pad);
        // Full-width rows 72 dp tall; the 4 dp padding on each side leaves a 64 dp high image
        // area.
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ScreenUtils.dpToPx(context, 72)));
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        BannerItem item = (BannerItem) banners.getItem(position);
        // A stored null counts as a miss, so that item's icon is fetched again.
        Bitmap bitmap = bitmaps.get(item.getName());
        if (bitmap == null) {
            bitmap = item.getIconBitmap();
            bitmaps.put(item.getName(), bitmap);
        }
        holder.image.setImageBitmap(bitmap);
        // The tag lets a click listener read the row's BannerItem from the clicked view.
        holder.image.setTag(item);
        holder.image.setBackgroundColor(position == selected ? Color.parseColor("#4285f4") : Color.TRANSPARENT);
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position is read at click time rather than bind time because rows can move.
                // While the list changes it can be RecyclerView.NO_POSITION (-1), which leaves no
                // row highlighted.
                int pos = holder.getAdapterPosition();
                setSelected(pos);
                if (listener != null) {
                    listener.onItemClick(v, pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return banners.getCount();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;

        Holder(ImageView image) {
            super(image);
            this.image = image;
        }
    }
}

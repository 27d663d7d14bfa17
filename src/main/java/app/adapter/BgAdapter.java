/*
 * Shows the registry's backgrounds of one BackgroundType as icon and label tiles, with a mask over
 * the one selected position. The count and each item are read from BackgroundRegistry on every
 * call. A tap moves the highlight through setSelectedPosition and then tells the click listener.
 * release recycles the icons of every holder this adapter created.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welvenex.eidstorymaker.R;
import com.welvenex.eidstorymaker.application.CollageQuickApplication;

import java.util.ArrayList;
import java.util.List;

import app.background.BackgroundRegistry;
import app.background.BackgroundType;
import app.background.CollageItem;
import imaging.BitmapUtils;

/**
 * The backgrounds of one BackgroundType, read from the registry at bind time.
 */
public class BgAdapter extends RecyclerView.Adapter<BgAdapter.BgViewHolder> {

    public class BgViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private TextView nameText;
        private View mask;

        public BgViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.bg_icon_image);
            mask = itemView.findViewById(R.id.bg_icon_image_mask);
            nameText = itemView.findViewById(R.id.bg_itme_name);
            nameText.setTypeface(CollageQuickApplication.regularTypeface);
        }
    }

    private Context context;
    private BackgroundType type;
    private BackgroundRegistry registry;
    private AdapterView.OnItemClickListener listener;
    private int selected = -1;
    /**
     * Every holder ever created, kept so that release also reaches holders that are off screen.
     */
    private List<BgViewHolder> holders = new ArrayList<>();

    public BgAdapter(Context context, BackgroundType type) {
        this.context = context;
        this.type = type;
        this.registry = BackgroundRegistry.getInstance(context);
    }

    @Override
    public BgViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_bg_image_item, parent, false);
        BgViewHolder holder = new BgViewHolder(view);
        holders.add(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(final BgViewHolder holder, final int position) {
        // Runs before setImageBitmap, so it acts on the icon left over from the holder's previous
        // position.
        BitmapUtils.recycleImageView(holder.image);
        // The cast requires every registry item of this type to be a CollageItem.
        CollageItem item = (CollageItem) registry.getItemOf(position, type);
        holder.image.setImageBitmap(item.getIconBitmap());
        // A null label falls back to the item's name.
        holder.nameText.setText(item.getLabel() != null ? item.getLabel() : item.getName());
        holder.mask.setVisibility(position == selected ? View.VISIBLE : View.INVISIBLE);
        holder.itemView.setTag(item);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The highlight moves before the listener runs, so the listener sees the row
                // already masked.
                setSelectedPosition(position);
                if (listener != null) {
                    // The parent argument is null and the id equals the position, so listeners
                    // must not rely on the parent.
                    listener.onItemClick(null, holder.itemView, position, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return registry.countOf(type);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.listener = listener;
    }

    /** -1 highlights nothing. */
    public void setSelectedPosition(int position) {
        int old = selected;
        selected = position;
        if (old >= 0) {
            notifyItemChanged(old);
        }
        if (position >= 0) {
            notifyItemChanged(position);
        }
    }

    /** Frees the icons shown so far. */
    public void release() {
        // The holder list is emptied afterwards, so a second call finds nothing to free.
        for (BgViewHolder holder : holders) {
            BitmapUtils.recycleImageView(holder.image);
        }
        holders.clear();
    }
}

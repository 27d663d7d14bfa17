/*
 * Lists the bundled shape assets once, at construction, as entries whose icon and image both name
 * the same asset file, and shows them as square white-tinted tiles in a RecyclerView. Clicks are
 * forwarded with the holder's current position.
 */
package shapelist;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.util.ScreenUtils;
import model.AssetItem;
import model.ListEntry;

/**
 * The cut-out shapes bundled under assets shape/res, in file-name order. Each item view's tag is
 * the shape's ListEntry, whose bitmap is the mask.
 */
public class ShapeAdapter extends RecyclerView.Adapter<ShapeAdapter.Holder> {

    public interface OnShapeClickListener {
        void onShapeClick(View view, int position);
    }

    public static final String FOLDER = "shape/res";

    private final Context context;
    private final List<ListEntry> shapes = new ArrayList<>();
    private OnShapeClickListener listener;

    public ShapeAdapter(Context context) {
        this.context = context;
        try {
            String[] names = context.getAssets().list(FOLDER);
            // Sorting makes the list order follow the file names.
            Arrays.sort(names);
            for (String name : names) {
                ListEntry entry = new ListEntry();
                entry.setContext(context);
                entry.setName(name);
                entry.setIconType(AssetItem.AssetType.ASSERT);
                entry.setIconFileName(FOLDER + "/" + name);
                entry.setImageType(AssetItem.AssetType.ASSERT);
                entry.setImageFileName(FOLDER + "/" + name);
                shapes.add(entry);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setOnShapeClickListener(OnShapeClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Tiles are 56 dp square with 8 dp padding, leaving a 40 dp area for the icon.
        int size = ScreenUtils.dpToPx(context, 56);
        int pad = ScreenUtils.dpToPx(context, 8);
        ImageView view = new ImageView(context);
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        view.setPadding(pad, pad, pad, pad);
        view.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        ListEntry entry = shapes.get(position);
        holder.image.setImageBitmap(entry.getIconBitmap());
        // Tints the shown icon white; the entry's bitmap itself is unchanged.
        holder.image.setColorFilter(Color.WHITE);
        // The tag lets a click handler reach the entry from the view alone.
        holder.image.setTag(entry);
        // Rebinding a recycled view replaces its listener, so no click reports a stale entry.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Read at click time, so the position stays right after items move; it is
                    // RecyclerView.NO_POSITION if the item has been removed.
                    listener.onShapeClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return shapes.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;

        Holder(ImageView image) {
            super(image);
            this.image = image;
        }
    }
}

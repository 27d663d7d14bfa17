/*
 * Binds a list of image items to album grid cells. Glide loads each item's path into its cell, and
 * a tap passes that path to the click listener.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.welvenex.eidstorymaker.R;

import java.util.ArrayList;

import model.ImageItem;

/**
 * Album grid of saved images; a click reports the file path of the image.
 */
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ViewHolder> {

    private final Context context;
    private final ArrayList<ImageItem> images;
    private final OnImageClickListener listener;

    public ImageAdapter(Context context, ArrayList<ImageItem> images, OnImageClickListener listener) {
        this.context = context;
        // The caller's list is kept as given, so changes to it need a notify call before they
        // show.
        this.images = images;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_album_image, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Read once at bind time, so the tap reports the path this cell shows.
        final String path = images.get(position).path;
        Glide.with(context).load(path).into(holder.image);
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called without a null check, so the constructor must get a
                // non-null one.
                listener.onImageClick(path);
            }
        });
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.album_image);
        }
    }

    public interface OnImageClickListener {
        void onImageClick(String path);
    }
}

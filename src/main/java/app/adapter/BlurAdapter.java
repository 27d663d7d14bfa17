/*
 * Turns the collage's photo Uris into blurred square thumbnails on one worker thread and lists
 * them as background choices. The worker decodes, scales and blurs each photo in turn. It posts
 * every result to the main thread, where the result is stored in thumbnails and its row is
 * refreshed. release sets a volatile flag that both threads check. The selected index is static,
 * so every instance shares it and it survives rebuilding the adapter.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welvenex.eidstorymaker.R;
import com.welvenex.eidstorymaker.application.CollageQuickApplication;
import com.welvenex.eidstorymaker.view.CollageOperationView;

import java.util.ArrayList;
import java.util.List;

import blur.BlurHelper;
import imaging.BitmapDecoder;

/**
 * The collage's photos, blurred, as background choices. The thumbnails are made on a worker
 * thread; the loading listener hears onImagesSet when that starts and onBackgroundSet when it ends.
 */
public class BlurAdapter extends RecyclerView.Adapter<BlurAdapter.BlurViewHolder> {

    public interface BlurClickListener {
        void onBlurClick(Uri photo);
    }

    public class BlurViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private TextView nameText;
        private View mask;

        public BlurViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.bg_icon_image);
            mask = itemView.findViewById(R.id.bg_icon_image_mask);
            nameText = itemView.findViewById(R.id.bg_itme_name);
            nameText.setTypeface(CollageQuickApplication.regularTypeface);
        }
    }

    private static final int THUMB_SIZE = 200;
    /**
     * Set by taps and by setSelectedIndex; -1 highlights nothing.
     */
    private static int selectedIndex = -1;

    private Context context;
    private List<Uri> photos = new ArrayList<>();
    /**
     * Uses the same indices as photos; a slot stays null until its thumbnail arrives on the main
     * thread.
     */
    private Bitmap[] thumbnails;
    private BlurClickListener listener;
    private List<BlurViewHolder> holders = new ArrayList<>();
    private volatile boolean released;
    private Handler handler = new Handler(Looper.getMainLooper());

    public BlurAdapter(Context context, List<Uri> photos, final CollageOperationView.CollageLoadingListener loadingListener) {
        this.context = context;
        if (photos != null) {
            // Copied, so later changes to the caller's list do not change the count or the
            // indices.
            this.photos.addAll(photos);
        }
        thumbnails = new Bitmap[this.photos.size()];
        if (this.photos.isEmpty()) {
            // With no photos, neither loading callback fires and no thread starts.
            return;
        }
        if (loadingListener != null) {
            loadingListener.onImagesSet();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < BlurAdapter.this.photos.size() && !released; i++) {
                    // Decoded with THUMB_SIZE * 2, which is 400, as the size argument, then scaled
                    // with THUMB_SIZE, 200, for both arguments.
                    Bitmap bitmap = BitmapDecoder.decode(BlurAdapter.this.context, BlurAdapter.this.photos.get(i), THUMB_SIZE * 2);
                    Bitmap scaled = BitmapDecoder.scale(bitmap, THUMB_SIZE, THUMB_SIZE);
                    // The decoded bitmap is recycled only when scale returned a new one. When
                    // scale returned the same object, that bitmap is still needed for the blur.
                    if (bitmap != null && scaled != bitmap) {
                        bitmap.recycle();
                    }
                    final Bitmap blurred = BlurHelper.blur(scaled, 18, true);
                    // Copied because the posted runnable needs a final value for this step's
                    // index.
                    final int index = i;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again on the main thread, since release may have run after
                            // the post. A late result is then recycled instead of stored.
                            if (released) {
                                if (blurred != null) {
                                    blurred.recycle();
                                }
                                return;
                            }
                            thumbnails[index] = blurred;
                            notifyItemChanged(index);
                        }
                    });
                }
                // Posted after every thumbnail post on the same main-thread handler, so it runs
                // after all of them. It still runs when release stopped the loop early.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingListener != null) {
                            loadingListener.onBackgroundSet();
                        }
                    }
                });
            }
        }).start();
    }

    public static void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    public void setBlurClickListener(BlurClickListener listener) {
        this.listener = listener;
    }

    @Override
    public BlurViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_bg_image_item, parent, false);
        BlurViewHolder holder = new BlurViewHolder(view);
        holders.add(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(final BlurViewHolder holder, final int position) {
        Bitmap thumbnail = thumbnails[position];
        // A missing or recycled thumbnail shows an empty image rather than a recycled bitmap.
        holder.image.setImageBitmap(thumbnail != null && !thumbnail.isRecycled() ? thumbnail : null);
        // Labels count from one: position 0 shows B1.
        holder.nameText.setText("B" + (position + 1));
        holder.mask.setVisibility(position == selectedIndex ? View.VISIBLE : View.INVISIBLE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int old = selectedIndex;
                selectedIndex = position;
                // The static index may come from another instance with more photos, so the old row
                // is refreshed only if it exists here.
                if (old >= 0 && old < getItemCount()) {
                    notifyItemChanged(old);
                }
                notifyItemChanged(position);
                if (listener != null) {
                    listener.onBlurClick(photos.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    /** Stops the loading and frees the thumbnails. */
    public void release() {
        // The flag is set first, so the worker stops and late posts recycle their bitmaps. Views
        // are cleared before the thumbnails are recycled, so no ImageView keeps a recycled bitmap.
        released = true;
        for (BlurViewHolder holder : holders) {
            holder.image.setImageBitmap(null);
        }
        for (int i = 0; i < thumbnails.length; i++) {
            if (thumbnails[i] != null && !thumbnails[i].isRecycled()) {
                thumbnails[i].recycle();
            }
            thumbnails[i] = null;
        }
    }
}

/*
 * Builds a horizontal list of filters from FilterRepository and gives every filter item the same
 * square preview, cropped from the bitmap passed to the constructor. Taps are reported to a
 * FilterSelectListener with the item, its position and the filter count. selectFilter highlights
 * the entry for a filter type, and release frees the preview bitmap and the adapter's images.
 */
package app.background2;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.FilterAdapter;
import app.background.FilterRepository;
import filter.FilterItem;
import gpu.GpuFilterType;
import model.AssetItem;

import com.welvenex.eidstorymaker.R;

public class FilterBarView extends FrameLayout {

    private FilterSelectListener listener;
    private FilterAdapter adapter;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private Bitmap thumbnail;

    public FilterBarView(Context context, Bitmap thumbnail) {
        super(context);
        this.thumbnail = thumbnail;
        setup();
    }

    private void setup() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_filter_bar, this, true);
        FilterRepository repository = FilterRepository.getInstance(getContext());

        //创建缩略图
        int thumbSize = 125;
        // The result is a bitmap of the bar's own (null for null input), and every item then shares
        // that value.
        thumbnail = cropSquare(thumbnail, thumbSize);
        // Each item gets the very same bitmap object, so all previews show one image and share its
        // lifetime.
        for (int i = 0; i < repository.getCount(); i++) {
            FilterItem item = (FilterItem) repository.getItem(i);
            item.setThumbnail(thumbnail);
        }

        adapter = new FilterAdapter(getContext());
        adapter.setClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Adapter position i is used directly as the repository index and as the offset,
                // so adapter order must match repository order. The source path is always null
                // here.
                if(listener!=null){
                    FilterRepository filterRepository = FilterRepository.getInstance(getContext());
                    listener.onFilterSelected(filterRepository.getItem(i), null,filterRepository.getCount(),i);
                }
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Highlights the adapter row at the repository index of that type, which relies on the same
     * order match.
     */
    public void selectFilter(GpuFilterType filterType) {
        FilterRepository repository = FilterRepository.getInstance(getContext());
        if(adapter!=null) {
            adapter.setSelected(repository.indexOfFilter(filterType));
        }
    }

    /**
     * Recycles the bar's own thumbnail; the bitmap the caller passed in is left alone.
     */
    public void release(){
        if(thumbnail!=null&&!thumbnail.isRecycled()){
            thumbnail.recycle();
        }
        thumbnail = null;
        if(adapter!=null){
            adapter.recycleImages();
        }
    }

    public FilterSelectListener getmListener() {
        return listener;
    }

    public void setmListener(FilterSelectListener listener) {
        this.listener = listener;
    }

    public interface FilterSelectListener{
        void onFilterSelected(AssetItem item, String sourcePath, int itemSize, int offset);
    }

    /**
     * Returns a size×size centre crop only when both sides exceed size; otherwise it returns the
     * input copied, and null on bad input or a failed allocation.
     */
    private Bitmap cropSquare(Bitmap bitmap, int size) {
        if (bitmap == null || size <=0) {
            return null;
        }
        final float maxSize = size;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // Example: with a 400×300 input and size 125, longSide is 400*125/300 = 166 after integer
        // division. The bitmap is scaled to 166×125 and cropped from x 20, y 0. A 200×100 input is
        // not larger on both sides, so it is only copied.
        if (width > maxSize && height > maxSize) {
            // scale the shorter side down to size, then crop the centre square
            int longSide = Math.max(width, height) * size / Math.min(width, height);
            if (width > height) {
                width = longSide;
                height = size;
            } else {
                width = size;
                height = longSide;
            }
            Bitmap bitmap1 = null;
            try {
                bitmap1 = Bitmap.createScaledBitmap(bitmap, width, height, true);
                Bitmap bitmap2 = Bitmap.createBitmap(bitmap1, (width - size) / 2, (height - size) / 2, size, size);
                bitmap1.recycle();
                return bitmap2;
            } catch (Exception e) {
                return null;
            }
        } else {
            // Copied into a new immutable ARGB_8888 bitmap, whatever the source's config.
            return bitmap.copy(Bitmap.Config.ARGB_8888, false);
        }
    }
}

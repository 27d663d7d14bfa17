/*
 * Feeds a RecyclerView laid out by a StaggeredGridLayoutManager. Position 0 is a full-width header
 * row, and every later position shows the MagazineItem at index position - 1 of the shared
 * MagazineCatalog. Each image cell is sized from its bitmap's aspect ratio so the half-screen
 * columns keep the picture's proportions. Taps report the catalog index through an
 * AdapterView.OnItemClickListener, each view attach reports its holder's item to an
 * OnMagazineSelectListener, and every created holder is kept so releaseImages can reach all image
 * views.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.welvenex.eidstorymaker.R;

import java.util.ArrayList;
import java.util.List;

import app.background.MagazineCatalog;
import app.background.MagazineItem;
import app.util.ScreenUtils;
import imaging.BitmapUtils;

public class MagazineAdapter extends RecyclerView.Adapter<MagazineAdapter.MagazineViewHolder> {

    private MagazineCatalog catalog;
    private Context context;
    private AdapterView.OnItemClickListener itemClickListener;
    private OnMagazineSelectListener selectionListener;
    /**
     * Every holder ever created, in creation order; it is only appended to, and releaseImages
     * walks it.
     */
    private List<MagazineViewHolder> holders=new ArrayList<>();

    public MagazineAdapter(Context context) {
        catalog= MagazineCatalog.getInstance(context);
        this.context=context;
    }

    @Override
    public void onBindViewHolder(MagazineViewHolder holder, final int position) {
        // Header row: it spans all grid columns at a fixed 45 dp height and binds no item.
        if(holder.getItemViewType()==0){
            StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ScreenUtils.dpToPx(context,45.0F));
            layoutParams.setFullSpan(true);
            holder.itemView.setLayoutParams(layoutParams);
        }else{
            // Clears whatever bitmap the reused holder showed before the new one is set.
            BitmapUtils.recycleImageView(holder.imageView);
            MagazineItem item=catalog.getItem(position-1);
            Bitmap bitmap=item.getBitmap();
            holder.imageView.setImageBitmap(bitmap);
            int my = ScreenUtils.dpToPx(context, 5.0F);
            int mx = ScreenUtils.dpToPx(context, 8.0F);
            holder.imageView.setPadding(mx, my, mx, my);
            final int width = ScreenUtils.getScreenWidth(context) / 2;
            int viewWidth=width - mx;
            // The height keeps the bitmap's aspect ratio for the image width left after horizontal
            // padding. Example at 3 px per dp on a 1080 px screen: mx = 24, width = 540, viewWidth
            // = 516 and the image width is 468. A 400 x 600 bitmap has a ratio of 0.667, so
            // viewHeight = 702 and the cell is 702 + 30 = 732 px tall.
            int viewHeight=(int)((viewWidth - 2*mx)/(bitmap.getWidth()/(float)bitmap.getHeight()));
            StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(viewWidth,viewHeight+my*2);
            holder.itemView.setLayoutParams(layoutParams);
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // Reports the catalog index, not the adapter position; the parent, view
                        // and id arguments are null, null and 0.
                        itemClickListener.onItemClick(null, null, position-1, 0);
                    }
                }
            });
            holder.item=item;
        }
    }

    @Override
    public MagazineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both view types inflate the same layout without a parent; onBindViewHolder sets the
        // layout params for each type.
        View view=View.inflate(context, R.layout.item_select_magzine, null);
        MagazineViewHolder holder=new MagazineViewHolder(view);
        holders.add(holder);
        if(viewType==1) {
            holder.imageView = view.findViewById(R.id.select_magzine_img);
        }
        return holder;
    }

    public void releaseImages() {
        for(MagazineViewHolder holder:holders){
            BitmapUtils.recycleImageView(holder.imageView);
        }
    }

    @Override
    public void onViewAttachedToWindow(MagazineViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if(selectionListener!=null){
            // Fires on every attach, including re-attaches while scrolling; for the header holder,
            // item is null.
            selectionListener.onMagazineSelected(holder.item);
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener){
        this.itemClickListener=listener;
    }

    public void setSelectionListener(OnMagazineSelectListener selectionListener) {
        this.selectionListener=selectionListener;
    }

    @Override
    public int getItemCount() {
        // The extra slot is the header at position 0.
        return catalog.getCount()+1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        if(position==0){
            return 0;
        }
        return 1;
    }

    public class MagazineViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;
        public MagazineItem item;

        public MagazineViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnMagazineSelectListener{
        void onMagazineSelected(MagazineItem item);
    }
}

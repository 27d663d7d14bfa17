/*
 * Shows a strip of collage layout previews, one per PuzzleLayout. Each preview is a
 * CollageIconView built once in the constructor from that layout's LayoutImageViews. Binding moves
 * the prebuilt view into the holder's FrameLayout and recycling takes it out again, so each
 * preview sits in at most one holder at a time. setBitmaps fills every layout's image slots and
 * backgrounds from one shared photo list, and release frees the shared blurred background and
 * empties the strip. The selected page is marked with setSelected and moved with setSelectedIndex.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import app.background.BackgroundRegistry;
import app.background.CollageItem;
import app.background2.CollageIconView;
import app.canvas.LayoutImageView;
import app.layout.builder.PuzzleLayout;
import app.util.ScreenUtils;
import blur.BlurHelper;
import imaging.BitmapDecoder;
import imaging.BitmapUtils;
import app.layout.BackgroundSpec;
import app.layout.ImageExtras;
import app.layout.LayoutConfig;
import config.FeatureFlags;

public class PuzzlePageAdapter extends RecyclerView.Adapter<PuzzlePageAdapter.PuzzleViewHolder> {
    private List<PuzzleLayout> pages;
    /**
     * Built in the same order as pages, so index i in either list refers to the same layout;
     * getItemCount reads this list.
     */
    private List<CollageIconView> pageViews;
    private Handler handler=new Handler();
    private Context context;
    private OnPuzzleClickListener clickListener;
    /**
     * Blurred background shared by every page whose background is an image; it is made once from a
     * photo and recycled in release.
     */
    private Bitmap bgBitmap;
    private int selectedIndex = 0;

    public PuzzlePageAdapter(Context context,List<PuzzleLayout> pages) {
        this.context=context;
        this.pages=pages;
        pageViews=new ArrayList<>();
        for(PuzzleLayout page:pages){
            addPageView(page);
        }
    }

    private void addPageView(PuzzleLayout page){
        CollageIconView pageView=new CollageIconView(context);
        pageView.setLayoutParams(new ViewPager.LayoutParams());
        for(LayoutImageView image:page.getImageLayouts()){
            pageView.addView(image);
        }
        pageView.setPuzzle(page);
        pageViews.add(pageView);
    }

    @Override
    public void onBindViewHolder(PuzzleViewHolder holder, final int position) {
        FrameLayout view=(FrameLayout) holder.itemView;
        // Empties the frame first because the page view is added below, and a view can have only
        // one parent.
        view.removeAllViews();
        CollageIconView pageView=pageViews.get(position);
        // Marks only the page at selectedIndex; setSelectedIndex rebinds all rows to move the
        // mark.
        pageView.setSelected(position == selectedIndex);
        view.addView(pageView);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickListener!=null){
                    clickListener.onPuzzleClick(position);
                }
            }
        });
    }

    @Override
    public PuzzleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FrameLayout view=new FrameLayout(context);
        // The width is 70 dp in compact mode and 100 dp otherwise; the height fills the strip.
        view.setLayoutParams(new RecyclerView.LayoutParams(ScreenUtils.dpToPx(context, FeatureFlags.isCompactLayout()?70.0F:100.0F),ViewGroup.LayoutParams.MATCH_PARENT));
        PuzzleViewHolder holder=new PuzzleViewHolder(view);
        return holder;
    }

    public void release() {
        if (bgBitmap != null && !bgBitmap.isRecycled()) {
            bgBitmap.recycle();
            bgBitmap = null;
        }
        for (CollageIconView pageView : pageViews) {
            pageView.removeAllViews();
            pageView.release();
        }
        // After this, getItemCount returns 0.
        pageViews.clear();
        for (PuzzleLayout page : pages) {
            for (LayoutImageView image : page.getImageLayouts()) {
                image.setImageBitmap(null);
            }
        }
    }

    @Override
    public void onViewRecycled(PuzzleViewHolder holder) {
        FrameLayout view=(FrameLayout) holder.itemView;
        // Detaches the page view so it can be added to another holder's frame when its position is
        // bound again.
        view.removeAllViews();
    }

    /**
     * Photo indexes in the layout specs are 1-based into bitmaps, and the list must hold an entry
     * at every index the image slots use.
     */
    public void setBitmaps(List<Bitmap> bitmaps) {
        int pageIndex=0;
        LayoutConfig config=LayoutConfig.getInstance();
        for(PuzzleLayout page:pages) {
            BackgroundSpec bgExtras=page.getBackgroundSpec();
            if(bgExtras!=null&&bgExtras.isImageBackground()){
                // Only the first image-background page whose photo index is valid builds the
                // blurred bitmap, and later such pages reuse it. Example: imageIndex 2 with three
                // photos gives index 1, so bitmaps.get(1) is scaled to 256 x 256 and blurred with
                // radius 10.
                if ((bgBitmap == null || bgBitmap.isRecycled())) {
                    int index = bgExtras.getImageIndex() - 1;
                    if (bitmaps.size() > index && index >= 0) {
                        Bitmap bitmap = bitmaps.get(index);
                        if (bitmap != null && !bitmap.isRecycled()) {
                            Bitmap bg = BitmapDecoder.scale(bitmap, 256, 256);
                            if (bg != null && !bg.isRecycled()) {
                                bgBitmap = BlurHelper.blur(bg, 10, true);
                                pageViews.get(pageIndex).setBgBitmap(bgBitmap);
                            }
                        }
                    }
                }
                // Runs for every image-background page, so pages after the first get the same
                // bitmap, or null when none could be made.
                pageViews.get(pageIndex).setBgBitmap(bgBitmap);
            }
            if(bgExtras!=null&&bgExtras.hasBackground()){
                if(pageIndex<pageViews.size()){
                    BackgroundRegistry backgroundCatalog= BackgroundRegistry.getInstance(context);
                    // The entry found for this id must be a CollageItem, or the cast throws
                    // ClassCastException.
                    CollageItem background=(CollageItem) backgroundCatalog.findById(bgExtras.getBackgroundId());
                    // A local, so the shared blurred bgBitmap stays for later image-background
                    // pages and release() does not recycle the registry's bitmap.
                    Bitmap bgBitmap=background.getBitmap();
                    CollageIconView pageView=pageViews.get(pageIndex);
                    pageView.setBgBitmap(bgBitmap);
                    config.dp(2.0F);
                    pageView.setShadowVisibility(View.VISIBLE);
                }
            }
            // Images without their own index take the page's next bitmap in order
            int bitmapsIndex=0;
            for (LayoutImageView image:page.getImageLayouts()){
                ImageExtras extras=image.getImageExtras();
                int index = extras.getIndex()-1;
                // Example: three slots with indexes 0, 3 and 0 get bitmaps 0, 2 and 1.
                // bitmapsIndex counts only slots without an index and starts again at 0 on each
                // page.
                if(index<0){
                    index=bitmapsIndex;
                    bitmapsIndex++;
                }
                Bitmap bitmap=bitmaps.get(index);
                // Flips change only the bitmap passed to this slot; the entry in bitmaps stays as
                // it was.
                if (extras.isFlipHorizontal()) {
                    bitmap = BitmapUtils.flipHorizontal(bitmap, false);
                }
                if (extras.isFlipVertical()) {
                    bitmap = BitmapUtils.flipVertical(bitmap, false);
                }
                image.setImageBitmap(bitmap,null,1f,1f);
                image.setPaddingLayout(config.dp(3.0F));
            }
            pageIndex++;
        }
    }

    @Override
    public int getItemCount() {
        return pageViews.size();
    }

    public void setOnPuzzleClickListener(OnPuzzleClickListener clickListener) {
        this.clickListener=clickListener;
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
        // Rebinds every row, not only the old and new selections, so each page's setSelected is
        // evaluated again.
        notifyDataSetChanged();
    }

    public static class PuzzleViewHolder extends RecyclerView.ViewHolder {

        public PuzzleViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnPuzzleClickListener{
        void onPuzzleClick(int index);
    }
}

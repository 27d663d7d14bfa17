/*
 * Fills a media picker grid from a cursor, making each cell a square a quarter of the screen
 * width. newView inflates a cell and stores a GalleryItemHolder as its tag. bindView reads that
 * holder back, takes a photo or video uri from the cursor depending on mode, marks the cell with
 * its place in the picked list and loads the uri through Glide. setPicked, setItems and
 * setThumbSize trigger a full rebind, while setMode and setColumns only store the value.
 */
package app.adapter;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.welvenex.eidstorymaker.R;
import com.welvenex.eidstorymaker.widget.MyPickerImageView;

import java.util.ArrayList;
import java.util.List;

import com.bumptech.glide.Glide;
import app.image.BitmapCache;
import app.media.MediaCursorUtils;
import app.util.ScreenUtils;
import vn.tungdx.mediapicker.MediaItem;
import vn.tungdx.mediapicker.MediaOptions;
import vn.tungdx.mediapicker.widget.PickerImageView;

public class GalleryCursorAdapter extends CursorAdapter implements AbsListView.RecyclerListener{
	
	/**
	 * Per-cell state kept as the view's tag. The uri field remembers what the thumbnail was last
	 * loaded from, so an unchanged cell is not reloaded.
	 */
	public class GalleryItemHolder {
		Uri uri;
		MyPickerImageView thumbnail;
		FrameLayout selectedLayout;
		TextView selectedCount;
	}

	private int thumbSize = 0;
	private int columns = 0;
	private MediaOptions options;
	private BitmapCache bitmapCache;
	private AbsListView.LayoutParams itemParams;
	private RelativeLayout.LayoutParams thumbParams;
	private int mode;
	private List<MediaItem> items;
	private List<Uri> picked;
	private List<PickerImageView> pickerViews = new ArrayList<PickerImageView>();
	private List<GalleryItemHolder> holders;
	private Handler handler = new Handler();

	public GalleryCursorAdapter(Context context, Cursor c, int flags, int mode, int columns, MediaOptions options) {
		this(context, c, flags, null, mode, columns, options);
	}
	
	public GalleryCursorAdapter(Context context, Cursor c, int flags, List<MediaItem> items, int mode, int columns, MediaOptions options) {
		super(context, c, flags);
		this.mode = mode;
		this.options = options;
		int screenWidth = ScreenUtils.getScreenWidth(context);
		// For example, a 1080 px wide screen gives cells of 270 x 270 px.
		int divideWidth = screenWidth / 4;
		thumbParams = new RelativeLayout.LayoutParams(divideWidth, divideWidth);
		this.columns = columns;
		itemParams = new AbsListView.LayoutParams(divideWidth, divideWidth);
		bitmapCache = BitmapCache.getInstance();
		holders = new ArrayList<GalleryCursorAdapter.GalleryItemHolder>();
	}
	
	public int getColumns() {
		return columns;
	}
	
	/**
	 * Cancels Glide work on every created thumbnail before the holder list is emptied, since after
	 * that the adapter has no reference to them.
	 */
	public void clearHolders() {
		pickerViews.clear();
		for(GalleryItemHolder holder: holders) {
			Glide.with(mContext.getApplicationContext()).clear(holder.thumbnail);
		}
		holders.clear();
	}
	
	public void setThumbSize(int size) {
		// Only a changed size updates thumbParams and rebinds; passing the current size does
		// nothing.
		if (size != thumbSize) {
			thumbSize = size;
			thumbParams.height = thumbSize;
			thumbParams.width = thumbSize;
			notifyDataSetChanged();
		}
	}

	/**
	 * The picked photos, in picking order; the grid marks each with its number in this list.
	 */
	public void setPicked(List<Uri> picked) {
		this.picked = picked;
		notifyDataSetChanged();
	}

	public void setItems(List<MediaItem> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	public void setMode(int mode) {
		this.mode = mode;
	}
	
	public void setColumns(int columns) {
		this.columns = columns;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		GalleryItemHolder holder = (GalleryItemHolder) view.getTag();
		Uri uri ;
		// Photo mode reads photo uris and any other value reads video uris.
		if (mode == MediaItem.PHOTO) {
			uri = MediaCursorUtils.getPhotoUri(cursor);
		} else {
			uri = MediaCursorUtils.getVideoUri(cursor);
		}
		// With the cache enabled the bitmap is only detached. Otherwise it goes back to the image
		// loader right away.
		if (bitmapCache.isEnabled()) {
			holder.thumbnail.setImageBitmap(null);
		} else {
			Glide.with(context.getApplicationContext()).clear(holder.thumbnail);
		}
		// indexOf gives the picking order. The third picked uri has index 2 and shows 3, while an
		// unpicked uri gives -1, which shows 0 and leaves the cell unselected.
		int index = picked == null ? -1 : picked.indexOf(uri);
		holder.thumbnail.setUri(uri);
		holder.thumbnail.setNumber(index + 1);
		holder.thumbnail.setSelected(index >= 0);
		holder.thumbnail.invalidate();
		// Reload only when the row shows a different uri or has no image yet
		if (!uri.equals(holder.uri) || !holder.thumbnail.hasBitmap()) {
			holder.uri = uri;
			Glide.with(context)
	        .load(holder.uri)
	        .into(holder.thumbnail);
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		GalleryItemHolder holder = new GalleryItemHolder();

		View convertView = View.inflate(mContext, R.layout.item_gallery_media, null);
		// Adds 4 px of padding on each side of the cell.
		convertView.setPadding(4, 4, 4, 4);
		holder.thumbnail = convertView.findViewById(R.id.thumbnail);
		holder.selectedLayout = convertView.findViewById(R.id.layout_selected);
		holder.selectedCount = convertView.findViewById(R.id.num_selected);
		// The thumbnail and the selection overlay both fill the cell, whose own size comes from
		// itemParams.
		RelativeLayout.LayoutParams thumbParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		holder.thumbnail.setLayoutParams(thumbParams);
		holder.selectedLayout.setLayoutParams(thumbParams);
		convertView.setLayoutParams(itemParams);

		convertView.setTag(holder);
		// Recorded so clearHolders can cancel loads on every cell ever created.
		holders.add(holder);
		return convertView;
	}

	@Override
	public void onMovedToScrapHeap(View view) {
		// Called when the list moves a cell to its recycle pool. Only that cell's thumbnail is
		// removed from pickerViews; the holder list is left unchanged.
		PickerImageView thumbnailView = view.findViewById(R.id.thumbnail);
		pickerViews.remove(thumbnailView);
	}
}

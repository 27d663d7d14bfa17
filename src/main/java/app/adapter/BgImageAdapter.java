/*
 * Shows a row of background thumbnails, one per uri given to the constructor, each labelled "B"
 * plus its one-based position. The constructor wraps every uri in a UriImageItem once, so the item
 * count is fixed at construction. The selected index is a static field shared by all instances.
 * Binding shows the mask only on that row, and a click, when a listener is set, reports the
 * position and then moves the selection.
 */
package app.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welvenex.eidstorymaker.R;
import com.welvenex.eidstorymaker.application.CollageQuickApplication;

import java.util.ArrayList;
import java.util.List;

import app.background.UriImageItem;
import imaging.BitmapUtils;
import config.FeatureFlags;
import app.util.ScreenUtils;

/**
 * Lists background images from a list of uris. One UriImageItem is built per uri up front.
 */
public class BgImageAdapter extends RecyclerView.Adapter<BgImageAdapter.BgImageViewHolder>{
	
	/**
	 * Caches the icon, mask and name views of one row and applies the app's regular typeface to
	 * the name once, at creation.
	 */
	public class BgImageViewHolder extends RecyclerView.ViewHolder {
		private ImageView image;
		private TextView nameText;
		private View mask;
		public BgImageViewHolder(View itemView) {
			super(itemView);
			image = itemView.findViewById(R.id.bg_icon_image);
			mask = itemView.findViewById(R.id.bg_icon_image_mask);
			nameText = itemView.findViewById(R.id.bg_itme_name);
			nameText.setTypeface(CollageQuickApplication.regularTypeface);
		}
	}
	
	public interface BgImageClickListener {
		void onItemClick(View view, int position);
	}

	private Context context;
	private List<Uri> uris;
	private BgImageClickListener listener;
	private List<BgImageViewHolder> holders;
	/**
	 * Static, so it is shared by every BgImageAdapter and outlives any one adapter;
	 * setSelectedPosition changes it without rebinding any row.
	 */
	private static int selectedPosition = 0;
	/**
	 * Filled in the constructor in uri order, so position n maps to the n-th uri.
	 */
	private List<UriImageItem> items = new ArrayList<UriImageItem>();
	
	public BgImageAdapter(Context context, List<Uri> uris) {
		this.context = context;
		this.uris = uris;
		this.holders = new ArrayList<BgImageAdapter.BgImageViewHolder>();
		UriImageItem item;
		for(Uri uri: uris) {
			item = new UriImageItem();
			item.setContext(context);
			item.setUri(uri);
			this.items.add(item);
		}
	}
	
	/**
	 * Walks every holder ever created, not only those on screen, and passes each image view to
	 * BitmapUtils.recycleImageView.
	 */
	public void recycleImages() {
		for(BgImageViewHolder holder: holders) {
			BitmapUtils.recycleImageView(holder.image);
		}
	}
	
	public static void setSelectedPosition(int pos) { selectedPosition = pos; }

	@Override
	public void onBindViewHolder(BgImageViewHolder holder, final int position) {
		final BgImageViewHolder theHolder = holder;
		UriImageItem item = items.get(position);
		theHolder.image.setImageBitmap(item.getIconBitmap());
		// Labels are one-based: position 0 shows "B1" and position 4 shows "B5".
		theHolder.nameText.setText("B" + (position + 1));
		if (position == selectedPosition) {
			theHolder.mask.setVisibility(View.VISIBLE);
		} else {
			theHolder.mask.setVisibility(View.INVISIBLE);
		}
		theHolder.itemView.setTag(item);
		// The listener captures this bind's position. With no listener set, a click does nothing,
		// not even a selection change.
		theHolder.itemView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (listener != null) {
					listener.onItemClick(theHolder.itemView, position);
					setSelected(position);
				}
			}
		});
		if (FeatureFlags.isCompactLayout()) {
			RelativeLayout.LayoutParams nameLP = (RelativeLayout.LayoutParams) theHolder.nameText.getLayoutParams();
			nameLP.topMargin = 0;
			theHolder.nameText.setLayoutParams(nameLP);
		}
	}

	@Override
	public BgImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.view_bg_image_item, null, true);
		// In the compact layout the row is 70 dp wide, and both the icon container and the square
		// icon frame are 50 dp.
		if (FeatureFlags.isCompactLayout()) {
			View rootLayout = view.findViewById(R.id.root_layout);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ScreenUtils.dpToPx(context, 70.0F), ViewGroup.LayoutParams.MATCH_PARENT);
			rootLayout.setLayoutParams(params);
			rootLayout.setMinimumWidth(ScreenUtils.dpToPx(context, 70.0F));
			int roundWidth = ScreenUtils.dpToPx(context, 50);
			View bgItemTopLayout = view.findViewById(R.id.bg_item_top_rl);
			FrameLayout.LayoutParams bgItemTopLP = new FrameLayout.LayoutParams(roundWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
			bgItemTopLayout.setLayoutParams(bgItemTopLP);

			View bgItemLayout = view.findViewById(R.id.bg_item_layout);
			RelativeLayout.LayoutParams relativeLayoutParams =
					new RelativeLayout.LayoutParams(roundWidth, roundWidth);
			bgItemLayout.setLayoutParams(relativeLayoutParams);
		}
		BgImageViewHolder holder = new BgImageViewHolder(view);
		holders.add(holder);
		return holder;
	}

	public void setSelected(int pos) {
		// Only the new and the previous rows are rebound. For example, moving from 2 to 5 rebinds
		// rows 5 and 2, so the mask shows on 5 and hides on 2. With -1 the index changes but no
		// row is notified.
		int tempOld = selectedPosition;
		selectedPosition = pos;
		if(pos != -1) {
			notifyItemChanged(pos);
			notifyItemChanged(tempOld);
		}
	}
	
	public void setClickListener(BgImageClickListener listener) {
		this.listener = listener;
	}

	@Override
	public int getItemCount() {
		return items.size();
	}
	
}

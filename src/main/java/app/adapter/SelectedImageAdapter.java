/*
 * Shows the picked image uris as a row of small thumbnails with delete buttons, and reports a
 * delete tap by position through an AdapterView.OnItemClickListener. Each bind drops the previous
 * image and loads the uri through Glide. The uri list is held by reference, so callers change it
 * and then call notifyInserted or notifyRemoved. That keeps the rows, and the positions captured
 * in their click listeners, in step with the list.
 */
package app.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.welvenex.eidstorymaker.R;
import com.welvenex.lib.view.image.IgnoreRecycleImageView;

import java.util.ArrayList;
import java.util.List;

import com.bumptech.glide.Glide;
import config.FeatureFlags;
import app.image.BitmapCache;
import app.util.ScreenUtils;

public class SelectedImageAdapter extends RecyclerView.Adapter<SelectedImageAdapter.SelectedImageViewHolder>{
	
	public class SelectedImageViewHolder extends RecyclerView.ViewHolder {

		private IgnoreRecycleImageView image;
		private ImageView deleteIcon;
		
		public SelectedImageViewHolder(View itemView) {
			super(itemView);
			image = itemView.findViewById(R.id.bg_icon_image);
			deleteIcon = itemView.findViewById(R.id.item_delete);
		}
		
	}
	
	private Context context;
	private List<Uri> uris;
	private BitmapCache bitmapCache;
	private AdapterView.OnItemClickListener listener;
	private List<SelectedImageViewHolder> holders = new ArrayList<SelectedImageAdapter.SelectedImageViewHolder>();

	public SelectedImageAdapter(Context context, List<Uri> uris) {
		this.context = context;
		this.uris = uris;
		bitmapCache = BitmapCache.getInstance();
	}
	
	public void notifyInserted(int position) {
		notifyItemInserted(position);
	}

	@Override
	public void onBindViewHolder(SelectedImageViewHolder holder, final int position) {
		final SelectedImageViewHolder viewHolder = holder;
		// A null uri leaves the row untouched: its image does not change and no new delete
		// listener is set.
		if (uris.get(position) != null) {
			// With the cache enabled the old bitmap is only detached. Otherwise Glide clears the
			// view's earlier request before the new load starts.
			if (bitmapCache.isEnabled()) {
				viewHolder.image.setImageBitmap(null);
			} else {
				Glide.with(context).clear(viewHolder.image);
			}
			
			// Requests a 100 x 100 px target from Glide whatever the view's own size.
			Glide.with(context)
	        .load(uris.get(position))
	        .override(100, 100)
	        .into(viewHolder.image);
			
			// If the layout has no delete view, the row takes no taps.
			if (viewHolder.deleteIcon != null) {
				viewHolder.deleteIcon.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (listener != null) {
							listener.onItemClick(null, null, position, 0);
						}
					}
				});
			}
		}
	}

	@Override
	public SelectedImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.view_gallery_selected_item, null);
		view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// In the compact layout the row is 70 dp wide, with a 65 dp square frame aligned right and
		// centred vertically, and a 55 dp image inside it.
		if (FeatureFlags.isCompactLayout()) {
			View rootLayout = view.findViewById(R.id.root_layout);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ScreenUtils.dpToPx(context, 70.0F), ViewGroup.LayoutParams.MATCH_PARENT);
			rootLayout.setLayoutParams(params);
			rootLayout.setMinimumWidth(ScreenUtils.dpToPx(context, 70.0F));

			int roundWidth = ScreenUtils.dpToPx(context, 65);
			int imageWidth = ScreenUtils.dpToPx(context, 55);
			View bgItemTopLayout = view.findViewById(R.id.bg_item_layout);
			FrameLayout.LayoutParams bgItemTopLP = new FrameLayout.LayoutParams(roundWidth, roundWidth);
			bgItemTopLP.gravity = Gravity.RIGHT|Gravity.CENTER_VERTICAL;
			bgItemTopLayout.setLayoutParams(bgItemTopLP);

			View bgItemLayout = view.findViewById(R.id.bg_icon_image);
			FrameLayout.LayoutParams bgItemLP =
					(FrameLayout.LayoutParams) bgItemLayout.getLayoutParams();
			bgItemLP.width = imageWidth;
			bgItemLP.height = imageWidth;
			bgItemLayout.setLayoutParams(bgItemLP);
		}
		SelectedImageViewHolder holder = new SelectedImageViewHolder(view);
		holders.add(holder);
		return holder;
	}

	@Override
	public void onViewRecycled(SelectedImageViewHolder holder) {
	}
	
	public void notifyRemoved(int position) {
		notifyItemRemoved(position);
		// Rebinds the rows from position on, so their click listeners capture the shifted
		// positions. After index 1 is removed, the row that was at 2 is rebound as 1 and reports 1
		// when tapped.
		notifyItemRangeChanged(position, uris.size());
	}

	public void setClickListener(AdapterView.OnItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public int getItemCount() {
		return uris.size();
	}

}

/*
 * Lists filters from the shared FilterRepository as thumbnails whose bitmaps load asynchronously,
 * each with an optional name and a selection marker. Binding tags the thumbnail with its
 * FilterItem before requesting the bitmap, so the callback can tell whether the holder still shows
 * that item. The selected index starts at 0. A click, when a listener is set, reports the position
 * and then moves the selection. recycleImages releases every created thumbnail and resets the
 * repository.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welvenex.eidstorymaker.R;
import com.welvenex.eidstorymaker.application.CollageQuickApplication;

import java.util.ArrayList;
import java.util.List;

import app.background.FilterRepository;
import imaging.BitmapUtils;
import config.FeatureFlags;
import filter.FilterItem;
import imaging.BitmapCallback;
import app.util.ScreenUtils;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder> {

	public class FilterViewHolder extends RecyclerView.ViewHolder {

		private ImageView thumbnail;
		private TextView nameText;
		private ImageView selectIcon;
		
		public FilterViewHolder(View itemView) {
			super(itemView);
			thumbnail = itemView.findViewById(R.id.list_item_image);
			nameText = itemView.findViewById(R.id.filter_item_name_text);
			selectIcon = itemView.findViewById(R.id.img_select);
			nameText.setTypeface(CollageQuickApplication.regularTypeface);
		}
		
	}
	
	/**
	 * Defaults to 0, so the first filter shows the selected marker before any click.
	 */
	private int selected;
	private Context context;
	private AdapterView.OnItemClickListener listener;
    private FilterRepository dataSource;
	/**
	 * Keeps every holder ever created, so recycleImages can reach views that are not currently
	 * bound.
	 */
	private List<FilterViewHolder> holders = new ArrayList<FilterAdapter.FilterViewHolder>();
	
	public FilterAdapter(Context context) {
		this.context = context;
		this.dataSource = FilterRepository.getInstance(context);
	}
	
	public void recycleImages() {
		for(FilterViewHolder holder: holders) {
			BitmapUtils.recycleImageView(holder.thumbnail);
		}
		if (dataSource != null) {
			dataSource.resetAll();
		}
	}

	@Override
	public void onBindViewHolder(FilterViewHolder holder, final int position) {
		final FilterViewHolder theHolder = holder;
		final FilterItem item = (FilterItem)dataSource.getItem(position);
		// Must be set before the async request, because the callback compares this tag with the
		// item and a later bind replaces it.
		theHolder.thumbnail.setTag(item);
		// The callback writes into this holder when loading finishes, unless the holder has been
		// bound to another item since. Recycled bitmaps are skipped so a freed image never reaches
		// the view.
		item.getAsyncIconBitmap(new BitmapCallback() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                if (bitmap != null && !bitmap.isRecycled() && theHolder.thumbnail.getTag() == item)
                    theHolder.thumbnail.setImageBitmap(bitmap);
            }
        });
		// Items without text keep the name slot INVISIBLE, so the layout still reserves its space.
		// Items with text hide it entirely (GONE) in the compact layout.
		if (item.isShowText()) {
			theHolder.nameText.setText(item.getText());
			theHolder.nameText.setVisibility(FeatureFlags.isCompactLayout() ? View.GONE : View.VISIBLE);
		} else {
			theHolder.nameText.setVisibility(View.INVISIBLE);
		}
		if (position == selected) {
			theHolder.selectIcon.setImageResource(R.drawable.filter_selected);
		} else {
			theHolder.selectIcon.setImageResource(R.drawable.filter_normal);
		}
		theHolder.itemView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (listener != null) {
					// Only the position is meaningful to the receiver; parent, view and id are
					// passed as null, null and 0.
					listener.onItemClick(null, null, position, 0);
					setSelected(position);
				}
			}
		});
	}

	@Override
	public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.view_filter_item, null);
		view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// In the compact layout the row is 70 dp wide, with a centred 55 x 61 dp filter frame, a
		// 55 x 6 dp marker bar at the bottom and no name text.
		if (FeatureFlags.isCompactLayout()) {
			View rootLayout = view.findViewById(R.id.root_layout);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ScreenUtils.dpToPx(context, 70.0F), ViewGroup.LayoutParams.MATCH_PARENT);
			rootLayout.setLayoutParams(params);
			rootLayout.setMinimumWidth(ScreenUtils.dpToPx(context, 70.0F));
			View filterItemLayout = view.findViewById(R.id.filter_item_layout);
			FrameLayout.LayoutParams filterLP = new FrameLayout.LayoutParams(ScreenUtils.dpToPx(context, 55),
					ScreenUtils.dpToPx(context, 61));
			filterLP.gravity = Gravity.CENTER;
			filterItemLayout.setLayoutParams(filterLP);
			View selectedItemLayout = view.findViewById(R.id.selected_item_layout);
			LinearLayout.LayoutParams selectedItemLP = new LinearLayout.LayoutParams(ScreenUtils.dpToPx(context, 55),
					ScreenUtils.dpToPx(context, 6));
			selectedItemLP.gravity = Gravity.BOTTOM;
			selectedItemLayout.setLayoutParams(selectedItemLP);
			TextView nameTextView = view.findViewById(R.id.filter_item_name_text);
			nameTextView.setVisibility(View.GONE);
		}
		FilterViewHolder holder = new FilterViewHolder(view);
		holders.add(holder);
		return holder;
	}

	/**
	 * Rebinds the new and the previous rows so they swap marker drawables. For example, 0 to 2
	 * rebinds 2 and then 0.
	 */
	public void setSelected(int pos) {
		int tempOld = selected;
		selected = pos;
		notifyItemChanged(pos);
		notifyItemChanged(tempOld);
	}
	
	
	public void setClickListener(AdapterView.OnItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public int getItemCount() {
		return dataSource.getCount();
	}
}

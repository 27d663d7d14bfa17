/*
 * Shows the background library as a row of named icons, reading each item and the count from the
 * shared BorderRepository instance. The selected index starts at 1, and binding shows the mask
 * only on that row. A click first moves the selection, which rebinds the old and new rows, and
 * then reports the position to the listener if one is set. The highlight therefore changes even
 * when no listener is set.
 */
package app.adapter;

import android.content.Context;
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

import app.background.BorderItem;
import app.background.BorderRepository;
import imaging.BitmapUtils;
import config.FeatureFlags;
import app.util.ScreenUtils;

public class BgLibraryAdapter extends RecyclerView.Adapter<BgLibraryAdapter.BgLibraryViewHolder>{
	
	public class BgLibraryViewHolder extends RecyclerView.ViewHolder {
		private ImageView image;
		private TextView nameText;
		private View mask;
		
		public BgLibraryViewHolder(View itemView) {
			super(itemView);
			image = itemView.findViewById(R.id.bg_icon_image);
			mask = itemView.findViewById(R.id.bg_icon_image_mask);
			nameText = itemView.findViewById(R.id.bg_itme_name);
			nameText.setTypeface(CollageQuickApplication.regularTypeface);
		}
	}
	
	public interface BgSelectListener {
		void onItemClick(View view, int position);
	}
	
	private Context context;
	/**
	 * Starts at 1, so the second library item is highlighted before any click.
	 */
	private int selected = 1;
	private List<BgLibraryViewHolder> holders;
	private BgSelectListener listener;
	private BorderRepository dataSource;
	
	public BgLibraryAdapter(Context context) {
		this.context = context;
		holders = new ArrayList<BgLibraryAdapter.BgLibraryViewHolder>();
		dataSource = BorderRepository.getInstance(context);
	}

	@Override
	public void onBindViewHolder(BgLibraryViewHolder holder, final int position) {
		final BgLibraryViewHolder theHolder = holder;
		// A reused holder still shows the item it was last bound to, so its current image goes
		// through BitmapUtils.recycleImageView before the new icon replaces it.
		BitmapUtils.recycleImageView(theHolder.image);
		// The cast relies on the repository returning a BorderItem for every position below
		// getCount.
		BorderItem item = (BorderItem) dataSource.getItem(position);
		theHolder.image.setImageBitmap(item.getIconBitmap());
		theHolder.nameText.setText(item.getName());
		if (position == selected) {
			theHolder.mask.setVisibility(View.VISIBLE);
		} else {
			theHolder.mask.setVisibility(View.INVISIBLE);
		}
		if (FeatureFlags.isCompactLayout()) {
			RelativeLayout.LayoutParams nameLP = (RelativeLayout.LayoutParams) theHolder.nameText.getLayoutParams();
			nameLP.topMargin = 0;
			theHolder.nameText.setLayoutParams(nameLP);
		}
		theHolder.itemView.setTag(item);
		// Captures this bind's position. Here setSelected runs before the listener is called, the
		// reverse of the other adapters.
		theHolder.itemView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setSelected(position);
				if (listener != null) {
					listener.onItemClick(theHolder.itemView, position);
				}
			}
		});
	}

	@Override
	public BgLibraryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.view_bg_image_item, null);
		// Inflating with a null parent leaves the view without layout params, so the row gets
		// params that wrap its width and fill the list's height.
		view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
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
		BgLibraryViewHolder holder = new BgLibraryViewHolder(view);
		holders.add(holder);
		return holder;
	}

	/**
	 * With no -1 guard, each call notifies both the new and the old index. For example, 1 to 3
	 * rebinds rows 3 and 1.
	 */
	public void setSelected(int pos) {
		int tempOld = selected;
		selected = pos;
		notifyItemChanged(pos);
		notifyItemChanged(tempOld);
	}
	
	public void setListener(BgSelectListener listener) {
		this.listener = listener;
	}

	@Override
	public int getItemCount() {
		return dataSource.getCount();
	}

}

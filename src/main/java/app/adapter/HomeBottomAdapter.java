/*
 * Shows banner images from a BannerList in a list with optional rounded corners and reports clicks
 * by position. setData must be called before the adapter is used, because item count, binding and
 * view sizing all read the BannerList without a null check. Each image view is sized to the list's
 * width and height when it is created.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.welvenex.eidstorymaker.R;
import com.welvenex.eidstorymaker.view.XCRoundRectImageView;

import java.util.ArrayList;
import java.util.List;

import app.background.BannerList;

public class HomeBottomAdapter extends RecyclerView.Adapter<HomeBottomAdapter.HomeBottomViewHolder>{
	
	public class HomeBottomViewHolder extends RecyclerView.ViewHolder {
		private XCRoundRectImageView image;
		private ImageView lockIcon;
		public HomeBottomViewHolder(View itemView) {
			super(itemView);
			image = itemView.findViewById(R.id.sticker_icon_image);
			lockIcon = itemView.findViewById(R.id.ad_lock);
		}
	}

	private Context context;
	private AdapterView.OnItemClickListener listener;
	private BannerList dataSource;
	private List<HomeBottomViewHolder> holders = new ArrayList<HomeBottomViewHolder>();
	
	public HomeBottomAdapter(Context context) {
		this.context = context;
	}

	@Override
	public void onBindViewHolder(HomeBottomViewHolder holder, final int position) {
		final HomeBottomViewHolder viewHolder = holder;
		// Corner rounding follows dataSource.isEnabled() and is set on every bind, so a reused
		// view picks up the current value.
		viewHolder.image.setImageBitmap(dataSource.getItem(position).getBitmap());
		viewHolder.image.setRound(dataSource.isEnabled());
		viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (listener != null) {
					// Only the position matters to the receiver; parent, view and id are passed as
					// null, null and 0.
					listener.onItemClick(null, null, position, 0);
				}
			}
		});
	}

	@Override
	public HomeBottomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.view_home_bottom_item, null);
		view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		View stickerView = view.findViewById(R.id.sticker_icon_image);
		FrameLayout.LayoutParams stickerIconParams = (FrameLayout.LayoutParams) stickerView.getLayoutParams();
		// Every item gets the same size, read from the data source when its view is created. A
		// later setData with other dimensions affects only views created after it.
		stickerIconParams.width = dataSource.getWidth();
		stickerIconParams.height = dataSource.getHeight();
		stickerView.setLayoutParams(stickerIconParams);
		HomeBottomViewHolder holder = new HomeBottomViewHolder(view);
		holders.add(holder);
		return holder;
	}
	
	@Override
	public void onViewRecycled(HomeBottomViewHolder holder) {
	}
	
	public void setClickListener(AdapterView.OnItemClickListener listener) {
		this.listener = listener;
	}
	
	public void setData(BannerList dataSource) {
		this.dataSource = dataSource;
	}

	@Override
	public int getItemCount() {
		return dataSource.getCount();
	}

}

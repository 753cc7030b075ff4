/*
 * Lists TicketVO items in rows of ticket_list_item with an icon, a name, a distance, a price and
 * an address. The isHotel flag, set through setHotel, chooses between a starting-price line and a
 * price shown with a struck-through original price. Every getView call reads this flag. Rows are
 * recycled through a ViewHolder in the view tag, and icons load through one shared LazyImageLoader
 * whose callback checks the view tag.
 */
package com.zenvarex.qunawan.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvarex.qunawan.R;
import com.zenvarex.qunawan.util.Constants;
import com.zenvarex.qunawan.util.LazyImageLoader;
import com.zenvarex.qunawan.vo.TicketVO;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class TicketAdapter extends BaseAdapter {
	private Context myContext = null;
	private List<TicketVO> mListSource = null;
	private String filePath = Constants.KEY_ICON_PATH;
	private LazyImageLoader mLazyImageLoader;
	/**
	 * Read on each bind, so a change affects only rows drawn after it.
	 */
	private boolean isHotel = false;

	public TicketAdapter(Context ctx, ListView listView) {
		myContext = ctx;
		mLazyImageLoader = new LazyImageLoader(true, filePath);
	}

	/**
	 * Null is ignored and the previous list is kept; nothing is refreshed here.
	 */
	public void setDataSource(ArrayList<TicketVO> alList) {
		if (alList != null) {
			mListSource = alList;
		}
	}

	public boolean isHotel() {
		return isHotel;
	}

	public void setHotel(boolean isHotel) {
		this.isHotel = isHotel;
	}

	@Override
	public int getCount() {
		return mListSource == null ? 0 : mListSource.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null instead of throwing when no list is set or the position is out of range.
		return mListSource != null && position >= 0 && position < mListSource.size() ? mListSource.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TicketVO row = mListSource.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = (LinearLayout) View.inflate(myContext, R.layout.ticket_list_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final ImageView userAvatar = holder.getAvater();
		String photoUrl = row.getIcon();
		userAvatar.setTag(photoUrl);
		try {
			userAvatar.setImageResource(R.drawable.loading);
			mLazyImageLoader.loadDrawable(photoUrl, true, new LazyImageLoader.LazyImageCallback() {
				@Override
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					Object tag = userAvatar.getTag();
					// A tag that differs from the loaded URL means the view now belongs to another
					// row, so the result is dropped; a null tag lets any result through, and a
					// failed load resets the placeholder.
					if (tag != null && !tag.equals(imageUrl)) {
						return;
					}
					if (imageDrawable != null) {
						userAvatar.setImageDrawable(imageDrawable);
					} else {
						userAvatar.setImageResource(R.drawable.loading);
					}
				}
			});
		} catch (OutOfMemoryError oomE) {
			oomE.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		TextView name = holder.getName();// 酒店,机票名称
		name.setText(row.getName());

		TextView distance = holder.getDistance();// 酒店距离
		double dist = row.getGeodist();
		DecimalFormat df = new DecimalFormat("0.0");
		// Only a positive distance is shown; zero or a negative value hides the view.
		if (dist <= 0) {
			distance.setVisibility(View.GONE);
		} else {
			distance.setVisibility(View.VISIBLE);
		}
		// Below 1000 the value is shown in meters with one decimal, e.g. 850 gives "850.0米"; from
		// 1000 up it is divided by 1000, e.g. 1500 gives "1.5公里".
		if (dist < 1000) {
			String s = String.valueOf(df.format(row.getGeodist()));
			distance.setText(s + "米");
		} else {
			dist = dist / 1000;
			String s = String.valueOf(df.format(dist));
			distance.setText(s + "公里");
		}

		TextView price = holder.getPrice();// 酒店,机票价格
		TextView originPrice = holder.getOriginPrice();// 酒店，机票原价
		if (isHotel) {
			// Hotels show only the lowest price as a starting price; other items also fill the
			// original-price view.
			price.setText("￥ " + row.getLowestPrice() + " 起");
		} else {
			price.setText("￥ " + row.getPrice());
			originPrice.setText("原价：" + row.getOriginPrice());
			originPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 添加删除线
		}

		TextView address = holder.getAddress();// 酒店地址
		String s = "";
		// Addresses over 18 characters keep the first 18 plus "...", so a 25-character address
		// shows as 21 characters.
		if (row.getAddress().length() > 18) {
			s = String.valueOf(row.getAddress().substring(0, 18));
			s = s + "...";
		} else {
			s = row.getAddress();
		}
		address.setText(s);

		return convertView;
	}

	/**
	 * Caches child views after their first lookup so each findViewById runs once per inflated row.
	 */
	public class ViewHolder {
		private View baseView = null;
		private ImageView avater;
		private ImageView wanto;
		private ImageView ishot;
		private TextView name;
		private TextView price;
		private TextView originPrice;
		private TextView distance;
		private TextView address;


		public ViewHolder(View baseView) {
			this.baseView = baseView;
		}

		public ImageView getAvater() {
			if (avater == null) {
				avater = (ImageView) baseView.findViewById(R.id.avatar);
			}
			return avater;
		}

		public TextView getName() {
			if (name == null) {
				name = (TextView) baseView.findViewById(R.id.name);
			}
			return name;
		}

		public TextView getDistance() {
			if (distance == null) {
				distance = (TextView) baseView.findViewById(R.id.distance);
			}
			return distance;
		}

		public TextView getPrice() {
			if (price == null) {
				price = (TextView) baseView.findViewById(R.id.price);
			}
			return price;
		}

		public TextView getOriginPrice() {
			if (originPrice == null) {
				originPrice = (TextView) baseView.findViewById(R.id.originPrice);
			}
			return originPrice;
		}

		public TextView getAddress() {
			if (address == null) {
				address = (TextView) baseView.findViewById(R.id.address);
			}
			return address;
		}
	}
}

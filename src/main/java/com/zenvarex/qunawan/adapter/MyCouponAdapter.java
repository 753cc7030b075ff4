/*
 * Binds CouponDetailVO rows to my_coupon_list_item views with a lazily loaded image, name, price
 * or discount, description and address. The image, name and address are each cut to ten
 * characters. Recycled row views keep a ViewHolder in their tag that caches child lookups. The
 * coupon image URL goes into the ImageView tag before loading, and the load callback ignores
 * results once the tag has moved to another URL. The list must be supplied through setDataSource
 * before rows are drawn.
 */
package com.zenvarex.qunawan.adapter;

import android.content.Context;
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
import com.zenvarex.qunawan.vo.CouponDetailVO;

import java.util.ArrayList;
import java.util.List;

public class MyCouponAdapter extends BaseAdapter{
	/**
	 * Caches the child views of one row. Each is found on first request and reused afterwards.
	 */
	public class ViewHolder {
		private View baseView = null;
		private ImageView avater;
		private TextView name;
		private TextView desc;
		private TextView price;
		private TextView address;
		

		public ViewHolder(View v) {
			baseView = v;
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
		
		public TextView getDesc() {
			if (desc == null) {
				desc = (TextView) baseView.findViewById(R.id.desc);
			}
			return desc;
		}
		
		public TextView getPrice() {
			if (price == null) {
				price = (TextView) baseView.findViewById(R.id.price);
			}
			return price;
		}
		
		public TextView getAddress() {
			if (address == null) {
				address = (TextView) baseView.findViewById(R.id.address);
			}
			return address;
		}
	}
	private String filePath = Constants.KEY_ICON_PATH;
	private LazyImageLoader mLazyImageLoader;
	private Context myContext = null;
	private List<CouponDetailVO> mListSource = null;


	public MyCouponAdapter(Context context, ListView listView) {
		this.myContext = context;
		mLazyImageLoader = new LazyImageLoader(true, filePath);
	}

	/**
	 * A null argument is ignored. A non-null list is kept by reference.
	 */
	public void setDataSource(ArrayList<CouponDetailVO> value) {
		if (value != null) {
			mListSource = value;
		}
	}

	@Override
	public int getCount() {

		return (mListSource == null ? 0 : mListSource.size());
	}

	@Override
	public Object getItem(int position) {

		// Expects a list to be set and the position to be in range.
		return  mListSource.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		CouponDetailVO row = mListSource.get(position);
		ViewHolder vHolder;
		if (convertView == null) {
			convertView = (LinearLayout) View.inflate(myContext,
					R.layout.my_coupon_list_item, null);
			vHolder = new ViewHolder(convertView);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}

		
		ImageView userAvatar = vHolder.getAvater();
		String photoUrl = row.getImage();
		// This URL is the key the load callback checks, so a recycled row can tell that a finished
		// load belongs to an earlier binding.
		userAvatar.setTag(photoUrl);
		
		try {
			userAvatar.setImageResource(R.drawable.loading);
			mLazyImageLoader.loadDrawable(photoUrl, true, new LazyImageLoader.LazyImageCallback() {
				@Override
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					Object tag = userAvatar.getTag();
					// Null-aware mismatch test: a null tag matches only a null URL. On a match, a
					// null drawable restores the loading placeholder.
					if (tag == null ? photoUrl != null : !tag.equals(photoUrl)) {
						return;
					}
					if (imageDrawable != null) {
						userAvatar.setImageDrawable(imageDrawable);
					}else {
						userAvatar.setImageResource(R.drawable.loading);
					}
				}
			});
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		TextView nameText  = vHolder.getName();
		String name = row.getName();
		// For example, a 14-character name becomes its first 10 characters plus "...". The
		// description and address below are cut the same way.
		if(name.length() > 10) {
			name = name.substring(0,10) + "...";
		}
		nameText.setText(name);
		
		
		TextView priceText  = vHolder.getPrice();
		double price = row.getPrice();
		
		// Set only for positive prices; with neither price nor discount positive, the field is
		// left empty.
		priceText.setText("");
		// String.valueOf on a double keeps the decimal, so a price of 25 shows as "￥25.0".
		if(price > 0) {
			priceText.setText("￥" + String.valueOf(price));
		}
		
		
		// This runs after the price check, so a positive discount overwrites a positive price. A
		// price of 25.0 with a discount of 8.5 shows "8.5折"; the same price with a discount of 0
		// shows "￥25.0".
		double descount = row.getDiscount();
		if(descount > 0) {
			priceText.setText(String.valueOf(descount) + "折");
		}
		

		TextView descText  = vHolder.getDesc();
		String desc = row.getDesc();
		if(desc.length() > 10) {
			desc = desc.substring(0,10) + "...";
		}
		descText.setText(desc);
		
		TextView addressText  = vHolder.getAddress();
		String address = row.getAddress();
		if(address.length() > 10) {
			address = address.substring(0,10) + "...";
		}
		addressText.setText(address);
		
		return convertView;
	}

}

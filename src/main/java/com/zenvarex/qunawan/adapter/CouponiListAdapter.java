/*
 * Binds CouponDetailVO rows to rows inflated from coupon_list_item, each showing an image, a
 * shortened name and address, a distance, a price or discount, and an optional original price.
 * Rows are recycled through a ViewHolder stored in the row's tag. The image is loaded
 * asynchronously by a LazyImageLoader shared by all rows. Before drawing, its callback checks the
 * image view's tag against the URL it reports, so results for a view that has been rebound are
 * discarded. Each formatting step in getView sets or hides its field on every call, so a recycled
 * row does not keep values from an earlier coupon.
 */
package com.zenvarex.qunawan.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvarex.qunawan.R;
import com.zenvarex.qunawan.util.CString;
import com.zenvarex.qunawan.util.Constants;
import com.zenvarex.qunawan.util.LazyImageLoader;
import com.zenvarex.qunawan.vo.CouponDetailVO;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class CouponiListAdapter extends BaseAdapter {

	private String filePath = Constants.KEY_ICON_PATH;
	private Context myContext = null;
	private List<CouponDetailVO> mListSource = null;
	private LazyImageLoader mLazyImageLoader;

	public CouponiListAdapter(Context context, ListView listViewGoodComment) {
		this.myContext = context;
		// One loader, built with the icon path from Constants, serves all rows of this adapter.
		mLazyImageLoader = new LazyImageLoader(true, filePath);
	}

	/**
	 * A null list is ignored and the previous list stays in use. The given list object is kept,
	 * not copied.
	 */
	public void setDataSource(ArrayList<CouponDetailVO> list) {
		if (null != list) {
			mListSource = list;
		}
	}

	@Override
	public int getCount() {
		return mListSource == null ? 0 : mListSource.size();
	}

	@Override
	public Object getItem(int position) {
		return mListSource.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final CouponDetailVO row = mListSource.get(position);
		View layGoodComment;

		ViewHolder holder;
		if (null == convertView) {
			layGoodComment = (LinearLayout) View.inflate(this.myContext, R.layout.coupon_list_item, null);
			holder = new ViewHolder(layGoodComment);
			layGoodComment.setTag(holder);
		} else {
			layGoodComment = convertView;
			holder = (ViewHolder) layGoodComment.getTag();
		}

		final ImageView userAvatar = holder.getAvater();
		String photoUrl = row.getImage();
		// The tag records which URL this binding wants. The loader callback compares against it to
		// drop stale results.
		userAvatar.setTag(photoUrl);

		try {
			userAvatar.setImageResource(R.drawable.loading);
			mLazyImageLoader.loadDrawable(photoUrl, true, new LazyImageLoader.LazyImageCallback() {
				@Override
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					Object tag = userAvatar.getTag();
					// Compares the current tag with the URL the loader reports, treating two nulls
					// as equal. A mismatch means the view now belongs to another row, so nothing
					// is drawn.
					if (tag == null ? imageUrl != null : !tag.equals(imageUrl)) {
						return;
					}
					if (null != imageDrawable) {
						userAvatar.setImageDrawable(imageDrawable);
					} else {
						// A null drawable leaves the loading image showing rather than a not-found
						// image.
						userAvatar.setImageResource(R.drawable.loading);
					}
				}
			});
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		TextView nameText = holder.getName();
		String name = row.getName();
		// Names longer than 10 characters are cut to their first 10 plus "...". A 12-character
		// name therefore shows 10 characters and "...".
		if (name.length() > 10) {
			name = new StringBuilder().append(name.substring(0, 10)).append("...").toString();
		}
		nameText.setText(name);

		TextView distanceText = holder.getDistance();
		double distance = row.getGeodist();
		// The "0.0" pattern keeps one decimal. A distance of 850 shows "850.0米", and 1500 is
		// divided by 1000 to show "1.5公里".
		DecimalFormat df = new DecimalFormat("0.0");
		if (distance < 1000) {
			distanceText.setText(new StringBuilder().append(df.format(row.getGeodist())).append("米").toString());
		} else {
			distance = distance / 1000;
			distanceText.setText(new StringBuilder().append(df.format(distance)).append("公里").toString());
		}

		TextView priceText = holder.getPrice();
		// The cast drops the fraction, e.g. 19.9 shows as "￥19". Non-positive prices leave the
		// text empty.
		int price=(int) row.getPrice();
		if (price > 0) {
			priceText.setText(new StringBuilder().append("￥").append(price).toString());
		} else {
			priceText.setText("");
		}
		// A positive discount overwrites the price text set above. For example, 8.5 shows "8.5折".
		// A zero or negative discount leaves the price text as set.
		double descount = row.getDiscount();
		if (descount > 0.00) {
			priceText.setText(new StringBuilder().append(String.valueOf(descount)).append("折").toString());
		}
		FrameLayout layoutOriginPrice = holder.getLayoutOriginPrice();
		TextView originPrice = holder.getOriginPrice();
		// The original-price frame is shown only when the coupon has one (above 0). Otherwise it is
		// hidden, which also clears what a recycled row showed.
		if (row.getOriginPrice() > 0) {
			// String.valueOf prints the double as it is, so an original price of 25 shows as
			// "￥25.0".
			originPrice.setText(new StringBuilder().append("￥").append(String.valueOf(row.getOriginPrice())));
			layoutOriginPrice.setVisibility(View.VISIBLE);
		} else {
			layoutOriginPrice.setVisibility(View.GONE);
		}

		TextView addressText = holder.getAddress();
		String address = row.getAddress();
		// The address follows the same rule as the name: over 10 characters it becomes the first
		// 10 plus "...".
		if (address.length() > 10) {
			address = new StringBuilder().append(address.substring(0, 10)).append("...").toString();
		}

		addressText.setText(address);

		return layGoodComment;
	}

	/**
	 * Caches the child views of one inflated row. Each getter finds its view on the first call and
	 * returns the cached one after that.
	 */
	public class ViewHolder {
		private View baseView = null;
		private ImageView avater;
		private TextView distance;
		private TextView name;
		private TextView originPrice;
		private TextView price;
		private TextView address;
		private FrameLayout layoutOriginPrice;

		public ViewHolder(View v) {
			baseView = v;
		}

		public FrameLayout getLayoutOriginPrice() {

			if (null == layoutOriginPrice) {
				layoutOriginPrice = (FrameLayout) baseView.findViewById(R.id.layoutOriginPrice);
			}
			return layoutOriginPrice;
		}

		public ImageView getAvater() {
			if (null == avater) {
				avater = (ImageView) baseView.findViewById(R.id.avatar);
			}
			return avater;
		}

		public TextView getName() {
			if (null == name) {
				name = (TextView) baseView.findViewById(R.id.name);
			}
			return name;
		}

		public TextView getDistance() {
			if (null == distance) {
				distance = (TextView) baseView.findViewById(R.id.distance);
			}
			return distance;
		}

		public TextView getOriginPrice() {
			if (null == originPrice) {
				originPrice = (TextView) baseView.findViewById(R.id.originPrice);
			}
			return originPrice;
		}

		public TextView getPrice() {
			if (null == price) {
				price = (TextView) baseView.findViewById(R.id.price);
			}
			return price;
		}

		public TextView getAddress() {
			if (null == address) {
				address = (TextView) baseView.findViewById(R.id.address);
			}
			return address;
		}
	}
}

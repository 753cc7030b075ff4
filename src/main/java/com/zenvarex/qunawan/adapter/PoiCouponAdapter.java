/*
 * Binds CouponDetailVO entries to poi_coupon_list_item rows, each showing a coupon image and its
 * description text. getView reuses recycled rows through a ViewHolder in the row's tag and loads
 * the image asynchronously. When the image arrives, the image view is resized to a box scaled from
 * a 480 by 800 reference screen.
 */
package com.zenvarex.qunawan.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvarex.qunawan.R;
import com.zenvarex.qunawan.util.Constants;
import com.zenvarex.qunawan.util.LazyImageLoader;
import com.zenvarex.qunawan.vo.CouponDetailVO;
import com.zenvarex.qunawan.vo.StorageVO;

import java.util.ArrayList;
import java.util.List;

public class PoiCouponAdapter extends BaseAdapter {
	private Context myContext = null;
	private List<CouponDetailVO> mListSource = null;
	private LazyImageLoader mLazyImageLoader;
	private String filePath = Constants.KEY_ICON_PATH;
	/**
	 * Scaled from a 460 by 245 box on a 480 by 800 reference screen, so a 720 by 1280 screen gives
	 * 460 × 1.5 = 690 wide and 245 × 1.6 = 392 high. Both sizes are computed once when the adapter
	 * is built, so StorageVO's screen size must already be set by then.
	 */
	private int realWidth = (int) (460.0F * (StorageVO.screenWidth / 480.0F));
	private int realHeight = (int) (245.0F * (StorageVO.screenHight / 800.0F));

	public PoiCouponAdapter(Context context) {
		super();
		this.myContext = context;
		mLazyImageLoader = new LazyImageLoader(true, filePath);
	}

	/**
	 * Keeps the caller's list, and null is ignored. The ListView is not notified.
	 */
	public void setDataSource(ArrayList<CouponDetailVO> list) {
		if (list != null) {
			this.mListSource = list;
		}
	}

	@Override
	public int getCount() {
		// Zero until a list has been set.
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
		CouponDetailVO row = mListSource.get(position);
		ViewHolder holder;
		// A fresh row inflates the layout and keeps its new holder in the tag, while a recycled
		// row reuses the holder it already has.
		if (convertView == null) {
			convertView = (LinearLayout) View.inflate(myContext, R.layout.poi_coupon_list_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ImageView couponAvatar = holder.getIamge();
		final String photoUrl = row.getImage();
		// The tag marks which image URL this recycled row wants now. The callback compares it with
		// the URL captured here and returns early on a mismatch, so a late image for an earlier
		// row is dropped.
		couponAvatar.setTag(photoUrl);
		try {
			couponAvatar.setImageResource(R.drawable.loading);
			mLazyImageLoader.loadDrawable(photoUrl, true, new LazyImageLoader.LazyImageCallback() {
				@Override
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					if (photoUrl == null ? couponAvatar.getTag() != null : !photoUrl.equals(couponAvatar.getTag())) {
						return;
					}
					if (imageDrawable != null) {
						couponAvatar.setImageDrawable(imageDrawable);
						couponAvatar.setImageDrawable(imageDrawable);
						// The size is set only after a real image arrives, so the loading
						// placeholder keeps the layout's own size.
						ViewGroup.LayoutParams para = couponAvatar.getLayoutParams();
						// 品牌图片根据分辨率大小设置自身宽高

						para.height = realHeight;
						para.width = realWidth;
						couponAvatar.setLayoutParams(para);
					} else {
						// A failed load for the current URL shows the not-found image instead of
						// leaving the placeholder.
						couponAvatar.setImageResource(R.drawable.image_not_found_s);
					}
				}
			});
		} catch (OutOfMemoryError e) {
			// Errors are only printed, and the description is still filled in.
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		TextView desc = holder.getDesc();
		desc.setText(row.getDesc());
		return convertView;
	}

	public class ViewHolder {
		private ImageView iamge;
		private TextView desc;
		private View baseView = null;

		public ViewHolder(View baseView) {
			super();
			this.baseView = baseView;
		}

		public ImageView getIamge() {
			if (iamge == null) {
				iamge = (ImageView) baseView.findViewById(R.id.iamge);
			}
			return iamge;
		}

		public TextView getDesc() {
			if (desc == null) {
				desc = (TextView) baseView.findViewById(R.id.desc);
			}
			return desc;
		}
	}

}

/*
 * Binds CouponDetailVO rows to rows inflated from poi_coupon_list_item, each showing an image
 * loaded asynchronously, a title and an optional delete icon. setDataSource, setDelVisible and
 * setOnDelClickListener set state that getView reads on every bind, so changing them affects rows
 * bound from then on. Rows are recycled through a ViewHolder in the row's tag. Each image view is
 * tagged with its URL, and the loader callback checks that tag before drawing. After a successful
 * load, the callback also resizes the image view to dimensions scaled from the screen size in
 * StorageVO.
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

public class DownloadCouponAdapter extends BaseAdapter {

	private String filePath = Constants.KEY_ICON_PATH;
	private Context myContext = null;
	private List<CouponDetailVO> mListSource = null;
	private boolean delVisible = false;
	private View.OnClickListener onDelClickListener = null;
	/**
	 * Scales a 460×245 box laid out for a 480×800 screen to the actual screen. A width of 720
	 * gives 460 × 1.5 = 690, and a height of 1280 gives 245 × 1.6 = 392. Both values are computed
	 * once, when the adapter is constructed.
	 */
	private int realWidth = (int) (460 * (StorageVO.screenWidth / 480.00f));
	private int realHeight = (int) (245 * (StorageVO.screenHight / 800.00f));
	private LazyImageLoader mLazyImageLoader;

	public DownloadCouponAdapter(Context context) {
		this.myContext = context;
		mLazyImageLoader = new LazyImageLoader(true, filePath);
	}

	public void setDelVisible(boolean delVisible) {
		this.delVisible = delVisible;
	}

	public void setOnDelClickListener(View.OnClickListener onDelClickListener) {
		this.onDelClickListener = onDelClickListener;
	}

	/**
	 * A null list is ignored and the earlier list stays in use. The list object is kept as given.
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
			layGoodComment = (LinearLayout) View.inflate(this.myContext, R.layout.poi_coupon_list_item, null);
			holder = new ViewHolder(layGoodComment);
			layGoodComment.setTag(holder);
		} else {
			layGoodComment = convertView;
			holder = (ViewHolder) layGoodComment.getTag();
		}

		final ImageView couponAvatar = holder.getIamge();

		final String photoUrl = row.getAvatar();
		// The URL is stored in the tag so the callback can tell whether this view still belongs to
		// this row.
		couponAvatar.setTag(photoUrl);
		try {
			couponAvatar.setImageResource(R.drawable.loading);
			mLazyImageLoader.loadDrawable(photoUrl, true, new LazyImageLoader.LazyImageCallback() {
				@Override
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					// This is a reference comparison. The result is applied only if the tag still
					// holds the same String object that this binding set.
					if (couponAvatar.getTag() != photoUrl) {
						return;
					}
					if (null != imageDrawable) {
						couponAvatar.setImageDrawable(imageDrawable);
						couponAvatar.setImageDrawable(imageDrawable);
						// Only a successful load sets the scaled layout size. The loading and
						// not-found images keep whatever size the view already had, which for a
						// recycled row may be the scaled size from an earlier image.
						ViewGroup.LayoutParams para = couponAvatar.getLayoutParams();
						para.height = realHeight;
						para.width = realWidth;
						couponAvatar.setLayoutParams(para);
					} else {
						couponAvatar.setImageResource(R.drawable.image_not_found_s);
					}
				}
			});
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		TextView desc = holder.getDesc();
		desc.setText(row.getTitle());// 显示优惠券名称

		ImageView delImage = holder.getDelImage();
		// The icon is tagged with the row position and hidden first, so a recycled row does not
		// keep a visible icon from when the flag was on.
		delImage.setTag(position);
		delImage.setVisibility(View.GONE);
		if (delVisible) {
			// The same listener instance is attached to the delete icon of every row. When the
			// flag is off, a listener attached earlier stays on the icon, but the icon is hidden.
			delImage.setOnClickListener(onDelClickListener);
			delImage.setVisibility(View.VISIBLE);
		}
		return layGoodComment;
	}

	/**
	 * Caches the child views of one inflated row. Each getter looks its view up on the first call
	 * and returns the cached view afterwards.
	 */
	public class ViewHolder {
		private View baseView = null;
		private ImageView iamge;
		private TextView desc;
		private ImageView delImage;

		public ViewHolder(View v) {
			baseView = v;
		}

		public ImageView getIamge() {
			if (null == iamge) {
				iamge = (ImageView) baseView.findViewById(R.id.iamge);
			}
			return iamge;
		}

		public TextView getDesc() {
			if (null == desc) {
				desc = (TextView) baseView.findViewById(R.id.desc);
			}
			return desc;
		}

		public ImageView getDelImage() {
			if (null == delImage) {
				delImage = (ImageView) baseView.findViewById(R.id.delImage);
			}
			return delImage;
		}

	}
}

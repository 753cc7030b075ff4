/*
 * Binds CityFoodVO rows to rows inflated from city_food_list_item, each showing an image loaded
 * asynchronously, a name, and either an intro or a recommendation with an address. getView
 * recycles rows through a ViewHolder kept in the row's tag. It tags the image view with the row's
 * URL and hands that URL to a LazyImageLoader shared by all rows. The loader's callback then
 * checks the tag before drawing, so a late result never lands on a row that has since been rebound
 * to other data.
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
import com.zenvarex.qunawan.vo.CityFoodVO;

import java.util.ArrayList;
import java.util.List;

public class CityFoodAdapter extends BaseAdapter {

	private String filePath = Constants.KEY_ICON_PATH;

	private Context myContext = null;
	private List<CityFoodVO> mListSource = null;
	private LazyImageLoader mLazyImageLoader;

	public CityFoodAdapter(Context context) {
		this.myContext = context;
		// One loader, built with the icon path from Constants, serves every row of this adapter.
		mLazyImageLoader = new LazyImageLoader(true, filePath);
	}

	/**
	 * A null list is ignored and the earlier list stays in use. The caller's list is kept as is,
	 * not copied.
	 */
	public void setDataSource(ArrayList<CityFoodVO> list) {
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
		final CityFoodVO row = mListSource.get(position);
		View layGoodComment;

		ViewHolder holder;
		if (null == convertView) {
			layGoodComment = (LinearLayout) View.inflate(this.myContext, R.layout.city_food_list_item, null);
			holder = new ViewHolder(layGoodComment);
			layGoodComment.setTag(holder);
		} else {
			layGoodComment = convertView;
			holder = (ViewHolder) layGoodComment.getTag();
		}

		final ImageView userAvatar = holder.getAvatar();
		final String photoUrl = row.getUrl();
		// The URL goes into the tag before loading starts, because the callback compares against
		// it later to detect that the row was rebound.
		userAvatar.setTag(photoUrl);
		try {
			userAvatar.setImageResource(R.drawable.loading);
			mLazyImageLoader.loadDrawable(photoUrl, true, new LazyImageLoader.LazyImageCallback() {
				@Override
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					// A null-safe equality test. The result is dropped unless the view's tag still
					// equals the URL this binding asked for. For example, a view recycled for
					// another row and retagged with that row's URL keeps that row's image.
					if (photoUrl == null ? userAvatar.getTag() != null : !photoUrl.equals(userAvatar.getTag())) {
						return;
					}
					// A null drawable means no image came back, so the not-found image replaces
					// the loading one.
					if (null != imageDrawable) {
						userAvatar.setImageDrawable(imageDrawable);
					} else {
						userAvatar.setImageResource(R.drawable.image_not_found_s);
					}
				}
			});
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		TextView name = holder.getName();
		name.setText(row.getName());

		TextView poiname = holder.getPoiname();
		LinearLayout layoutAddress = holder.getLayoutAddress();

		TextView address = holder.getAddr();
		LinearLayout layoutPoint = holder.getLayoutPoint();

		// The point layout shows only when code has non-blank text. A code of "  " trims to empty
		// and hides it.
		if (row.getCode().trim().length() == 0) {
			layoutPoint.setVisibility(View.GONE);
		} else {
			layoutPoint.setVisibility(View.VISIBLE);
		}

		// A blank poiname hides the address block and puts the intro in the poiname view.
		// Otherwise that view shows "推荐：" plus the poiname, and the address view shows "地址:" plus
		// the address.
		if (row.getPoiname().trim().length() == 0) {
			layoutAddress.setVisibility(View.GONE);
			poiname.setText(row.getIntro());
		} else {
			layoutAddress.setVisibility(View.VISIBLE);
			poiname.setText("推荐：" + row.getPoiname());
			address.setText("地址:" + row.getAddr());

		}

		return layGoodComment;
	}

	/**
	 * Caches the child views of one inflated row. Each getter finds its view on the first call and
	 * reuses it afterwards.
	 */
	public class ViewHolder {
		private View baseView = null;
		private ImageView avatar;
		private TextView name;
		private TextView address;
		private TextView poiname;
		private LinearLayout layoutAddress;
		private LinearLayout layoutPoint;

		public ViewHolder(View v) {
			baseView = v;
		}

		public ImageView getAvatar() {
			if (null == avatar) {
				avatar = (ImageView) baseView.findViewById(R.id.avatar);
			}
			return avatar;
		}

		public TextView getName() {
			if (null == name) {
				name = (TextView) baseView.findViewById(R.id.name);
			}
			return name;
		}

		public TextView getAddr() {
			if (null == address) {
				address = (TextView) baseView.findViewById(R.id.address);
			}
			return address;
		}

		public TextView getPoiname() {
			if (null == poiname) {
				poiname = (TextView) baseView.findViewById(R.id.poiname);
			}
			return poiname;
		}

		public LinearLayout getLayoutAddress() {
			if (null == layoutAddress) {
				layoutAddress = (LinearLayout) baseView.findViewById(R.id.layoutAddress);
			}
			return layoutAddress;
		}

		public LinearLayout getLayoutPoint() {
			if (null == layoutPoint) {
				layoutPoint = (LinearLayout) baseView.findViewById(R.id.layoutPoint);
			}
			return layoutPoint;
		}
	}
}

/*
 * Binds PoiVO sign-in rows to my_signin_list_item views. Each row shows a rounded avatar, an
 * optional uploaded picture, a name from getLname, the content and a relative time. Both images
 * load through one LazyImageLoader, and each load callback checks its ImageView's tag before
 * applying a drawable, so recycled rows do not show stale pictures. The picture block is shown or
 * hidden per row. Every picture gets the shared click listener, which must be set before rows are
 * bound. setDataSource provides the list.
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
import com.zenvarex.qunawan.control.RoundCornerImageView;
import com.zenvarex.qunawan.util.CString;
import com.zenvarex.qunawan.util.Constants;
import com.zenvarex.qunawan.util.DateTime;
import com.zenvarex.qunawan.util.LazyImageLoader;
import com.zenvarex.qunawan.util.Tools;
import com.zenvarex.qunawan.vo.PoiVO;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MySigninAdapter extends BaseAdapter {

	/**
	 * Caches child views of one row, including the round-corner avatar and the layout that wraps
	 * the uploaded picture, and finds each only once.
	 */
	public class ViewHolder {
		private View baseView = null;
		private RoundCornerImageView avater;
		private ImageView uploadImage;
		private TextView name;
		private TextView desc;
		private TextView dataLine;
		private TextView impress;
		private LinearLayout layoutUploadImage;

		public ViewHolder(View v) {
			baseView = v;
		}

		public RoundCornerImageView getAvater() {
			if (avater == null) {
				avater = (RoundCornerImageView) baseView
						.findViewById(R.id.avatar);
			}
			return avater;
		}

		public ImageView getUploadImage() {
			if (uploadImage == null) {
				uploadImage = (ImageView) baseView
						.findViewById(R.id.uploadImage);
			}
			return uploadImage;
		}

		public TextView getName() {
			if (name == null) {
				name = (TextView) baseView.findViewById(R.id.name);
			}
			return name;
		}

		public TextView getImpress() {
			if (impress == null) {
				impress = (TextView) baseView.findViewById(R.id.impress);
			}
			return impress;

		}

		public TextView getDesc() {
			if (desc == null) {
				desc = (TextView) baseView.findViewById(R.id.desc);
			}
			return desc;

		}

		public TextView getDataLine() {
			if (dataLine == null) {
				dataLine = (TextView) baseView.findViewById(R.id.dataLine);
			}
			return dataLine;
		}

		public LinearLayout getLayoutUploadImage() {
			if (layoutUploadImage == null) {
				layoutUploadImage = (LinearLayout) baseView
						.findViewById(R.id.layoutUploadImage);
			}
			return layoutUploadImage;
		}
	}

	private String filePath = Constants.KEY_ICON_PATH;
	private LazyImageLoader mLazyImageLoader;
	private Context myContext = null;
	private List<PoiVO> mListSource = null;
	/**
	 * Shared by every uploaded-picture view and attached at bind time, so rows bound before it is
	 * set carry the old value until rebound.
	 */
	private View.OnClickListener onClickListener = null;

	public MySigninAdapter(Context context, ListView listView) {
		this.myContext = context;
		mLazyImageLoader = new LazyImageLoader(true, filePath);
	}

	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	/**
	 * A null argument keeps the previous list. A non-null list is stored without copying.
	 */
	public void setDataSource(ArrayList<PoiVO> value) {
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
		return mListSource.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		PoiVO row = mListSource.get(position);
		ViewHolder vHolder;
		if (convertView == null) {
			convertView = (LinearLayout) View.inflate(myContext,
					R.layout.my_signin_list_item, null);
			vHolder = new ViewHolder(convertView);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}

		RoundCornerImageView userAvatar = vHolder.getAvater();
		String photoUrl = row.getAvatar();
		// Marks which avatar URL this row expects. The callback below compares against it.
		userAvatar.setTag(photoUrl);

		try {
			userAvatar.setImageResource(R.drawable.loading);
			mLazyImageLoader.loadDrawable(photoUrl, true,
					new LazyImageLoader.LazyImageCallback() {
						@Override
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl) {
							// Applies the avatar only when it loaded and the tag still holds the
							// same URL. Otherwise the loading placeholder stays.
							if (imageDrawable != null && photoUrl != null
									&& photoUrl.equals(userAvatar.getTag())) {
								userAvatar.setImageDrawable(imageDrawable);
							}
						}
					});
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		String picUrl = row.getPicUrl();
		// The rewritten URL decides whether the picture block appears and is the one loaded. The
		// raw getPicUrl value goes into the tag, so a click listener can read the raw URL back
		// from the clicked view.
		picUrl = Tools.replacePicUrl_C(picUrl);
		
		LinearLayout layoutUploadImage = vHolder.getLayoutUploadImage();
		// A null or empty rewritten URL hides the whole picture block.
		if (!CString.isNullOrEmpty(picUrl)) {
			final ImageView uploadImage = vHolder.getUploadImage();
			layoutUploadImage.setVisibility(View.VISIBLE);
			uploadImage.setTag(row.getPicUrl());
			uploadImage.setOnClickListener(onClickListener);

			// The placeholder is set first so a recycled view does not show the previous row's
			// picture during loading.
			uploadImage.setImageResource(R.drawable.loading);
			mLazyImageLoader.loadDrawable(picUrl, true,
					new LazyImageLoader.LazyImageCallback() {

						@Override
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl) {
							// Compared against the raw URL, because that is what the tag holds,
							// not the rewritten one that was requested.
							if (imageDrawable != null && row.getPicUrl() != null
									&& row.getPicUrl().equals(uploadImage.getTag())) {
								uploadImage.setImageDrawable(imageDrawable);
							}
						}
					});

		} else {
			// A recycled row may have shown a picture, so the block is hidden explicitly.
			layoutUploadImage.setVisibility(View.GONE);
		}

		TextView name = vHolder.getName();
		name.setText(row.getLname());

		TextView desc = vHolder.getDesc();
		desc.setText(row.getContent());

		TextView dataLine = vHolder.getDataLine();
		// The dateline is read as epoch milliseconds and shown as a relative time by
		// DateTime.getHowLongStr.
		dataLine.setText(DateTime.getHowLongStr(new Date(row.getDateline())));

		return convertView;
	}

}

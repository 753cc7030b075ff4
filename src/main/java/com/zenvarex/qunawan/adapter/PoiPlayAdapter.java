/*
 * Binds BlogVO posts to poi_play_list_item rows that show the author avatar, an optional uploaded
 * picture, the author name, the content and the time. getView reuses recycled rows through a
 * ViewHolder in the row tag. It starts up to two asynchronous loads from one shared
 * LazyImageLoader, each guarded by a URL stored in its ImageView's tag. The click listener set
 * through setOnClickListener is attached to each uploaded picture as rows are bound, so it must be
 * set before rows are drawn to reach them.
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
import com.zenvarex.qunawan.util.CString;
import com.zenvarex.qunawan.util.Constants;
import com.zenvarex.qunawan.util.DateTime;
import com.zenvarex.qunawan.util.LazyImageLoader;
import com.zenvarex.qunawan.util.Tools;
import com.zenvarex.qunawan.vo.BlogVO;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PoiPlayAdapter extends BaseAdapter {

	private Context myContext = null;
	private List<BlogVO> mListSource = null;
	private LazyImageLoader mLazyImageLoader;
	private String filePath = Constants.KEY_ICON_PATH;
	/**
	 * Null until setOnClickListener is called, so rows bound before then get a null listener.
	 */
	private View.OnClickListener onClickListener = null ;


	public PoiPlayAdapter(Context context, ListView listView) {
		super();
		this.myContext = context;
		mLazyImageLoader = new LazyImageLoader(true, filePath);
	}

	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	/**
	 * Keeps a reference to the caller's list, and null is ignored. The ListView is not notified.
	 */
	public void setDataSource(ArrayList<BlogVO> list) {
		if (list != null) {
			this.mListSource = list;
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
		BlogVO row = mListSource.get(position);
		ViewHolder holder;
		// A fresh row inflates the layout and stores a new holder in its tag, while a recycled row
		// reuses its holder.
		if (convertView == null) {
			convertView = (LinearLayout) View.inflate(myContext, R.layout.poi_play_list_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ImageView userAvatar = holder.getAvater();
		final String photoUrl = row.getAvatar();
		// The tag records the avatar URL this recycled row wants. The callback draws only when the
		// drawable is non-null and the captured URL is non-null and still equals the tag, so a
		// null URL never replaces the placeholder.
		userAvatar.setTag(photoUrl);
		try {
			userAvatar.setImageResource(R.drawable.loading);
			mLazyImageLoader.loadDrawable(photoUrl, true, new LazyImageLoader.LazyImageCallback() {
				@Override
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					if (imageDrawable != null && photoUrl != null && photoUrl.equals(userAvatar.getTag())) {
						userAvatar.setImageDrawable(imageDrawable);
					}
				}
			});
			
		} catch (OutOfMemoryError e) {
			// Load errors are only printed, and the rest of the row is still bound.
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		LinearLayout layoutUploadImage = holder.getLayoutUploadImage();
		// Hidden first so a recycled row does not keep the picture block of an earlier post. It is
		// shown only when the converted picture URL is non-empty.
		layoutUploadImage.setVisibility(View.GONE);
		final ImageView uploadImage = holder.getUploadImage();
		String picUrl = Tools.replacePicUrl_C(row.getPicUrl());
		if (!CString.isNullOrEmpty(picUrl)){
			layoutUploadImage.setVisibility(View.VISIBLE);
			// The tag holds the row's own picture URL, while the loader is given the result of
			// Tools.replacePicUrl_C. The callback compares against the same unconverted value, and
			// a click handler receiving this view can read that value from the tag.
			uploadImage.setTag(row.getPicUrl());
			uploadImage.setOnClickListener(onClickListener);
			uploadImage.setImageResource(R.drawable.loading);
			mLazyImageLoader.loadDrawable(picUrl, true, new LazyImageLoader.LazyImageCallback() {
				@Override
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					// A late image for a post this row no longer shows fails the tag check and is
					// dropped.
					if (imageDrawable != null && row.getPicUrl().equals(uploadImage.getTag())) {
						uploadImage.setImageDrawable(imageDrawable);
					}
				}
			});
		}

		TextView name = holder.getName();
		name.setText(row.getLname());

		TextView desc = holder.getDesc();
		desc.setText(row.getContent());

		TextView dataLine = holder.getDataLine();
		// new Date(long) reads dateline as milliseconds since the epoch.
		dataLine.setText(DateTime.getHowLongStr(new Date(row.getDateline())));

		return convertView;
	}

	/**
	 * Finds each child view on its first request and caches it, so a recycled row calls
	 * findViewById at most once per child.
	 */
	public class ViewHolder {
		private ImageView avater;
		private LinearLayout layoutUploadImage;
		private ImageView uploadImage;
		private TextView name;
		private TextView impress;
		private TextView desc;
		private TextView dataLine;
		private View baseView = null;

		public ViewHolder(View baseView) {
			super();
			this.baseView = baseView;
		}

		public ImageView getAvater() {
			if (avater == null) {
				avater = (ImageView) baseView.findViewById(R.id.avatar);
			}
			return avater;
		}

		public ImageView getUploadImage() {
			if (uploadImage == null) {
				uploadImage = (ImageView) baseView.findViewById(R.id.uploadImage);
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
				layoutUploadImage = (LinearLayout) baseView.findViewById(R.id.layoutUploadImage);
			}
			return layoutUploadImage;
		}

	}

}

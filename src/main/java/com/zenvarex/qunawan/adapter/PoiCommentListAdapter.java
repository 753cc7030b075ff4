/*
 * Binds a list of PoiVO comment entries to rows of the poi_comment_list_item layout for a
 * ListView. The caller hands in a list with setDataSource, and the ListView pulls counts and row
 * views through the BaseAdapter methods. getView reuses a recycled row when it is given one and
 * finds that row's child views through a ViewHolder kept in the row's tag. It then starts an
 * asynchronous avatar load and fills in the name, time, star rating and comment text. The avatar
 * ImageView's tag carries the URL the row currently wants, and the load callback checks that URL
 * before drawing.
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
import com.zenvarex.qunawan.util.DateTime;
import com.zenvarex.qunawan.util.LazyImageLoader;
import com.zenvarex.qunawan.vo.PoiVO;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PoiCommentListAdapter extends BaseAdapter {

	private Context myContext = null;
	private List<PoiVO> mListSource = null;
	/**
	 * One loader shared by all rows, created with the icon path from Constants.
	 */
	private LazyImageLoader mLazyImageLoader;
	private String filePath = Constants.KEY_ICON_PATH;

	public PoiCommentListAdapter(Context context, ListView listView) {
		super();
		this.myContext = context;
		mLazyImageLoader = new LazyImageLoader(true, filePath);
	}

	/**
	 * Keeps a reference to the caller's list rather than a copy, and a null list is ignored so the
	 * previous one stays. Nothing is notified here, so the caller must call notifyDataSetChanged
	 * for the ListView to show the change.
	 */
	public void setDataSource(ArrayList<PoiVO> list) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		PoiVO row = mListSource.get(position);
		ViewHolder holder;
		// A fresh row inflates the layout and stores a new holder in its tag, while a recycled row
		// already carries its holder.
		if (convertView == null) {
			convertView = (LinearLayout) View.inflate(myContext, R.layout.poi_comment_list_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ImageView userAvatar = holder.getAvater();
		String photoUrl = row.getAvatar();
		// Rows are recycled while images load in the background, so the tag records which URL this
		// row wants now. The callback draws only when the delivered URL still matches, so a slow
		// load for an earlier row cannot land here.
		userAvatar.setTag(photoUrl);
		try {
			// The loading placeholder replaces whatever image the recycled row showed before.
			userAvatar.setImageResource(R.drawable.loading);
			mLazyImageLoader.loadDrawable(photoUrl, true, new LazyImageLoader.LazyImageCallback() {
				@Override
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					Object expectedUrl = userAvatar.getTag();
					boolean sameUrl = imageUrl == null ? expectedUrl == null : imageUrl.equals(expectedUrl);
					if (imageDrawable != null && sameUrl) {
						userAvatar.setImageDrawable(imageDrawable);
					}
				}
			});
		} catch (OutOfMemoryError e) {
			// Load failures, including memory errors, are only printed, and the row still gets its
			// text below.
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		TextView name = holder.getName();
		name.setText(row.getName());
		TextView dataLine = holder.getDataLine();
		// new Date(long) reads dateline as milliseconds since the epoch.
		dataLine.setText(DateTime.getHowLongStr(new Date(row.getDateline())));

		ImageView starImage = holder.getStarImage();
		// The rating is halved and rounded half up to whole stars: 7 becomes 3.5 and then 4, and 3
		// becomes 1.5 and then 2. Ratings from 0 to 10 give 0 to 5 stars. Any other result matches
		// no branch, sets no star image, and leaves the row with whatever star image it had.
		double star = (double) row.getStar();
		star = (double) star / 2;
		BigDecimal bd = new BigDecimal(star);
		bd = bd.setScale(0, BigDecimal.ROUND_HALF_UP);
		star = bd.intValue();
		if (star == 0) {
			starImage.setImageResource(R.drawable.star0);
		} else if (star == 1) {
			starImage.setImageResource(R.drawable.star1);
		} else if (star == 2) {
			starImage.setImageResource(R.drawable.star2);
		} else if (star == 3) {
			starImage.setImageResource(R.drawable.star3);
		} else if (star == 4) {
			starImage.setImageResource(R.drawable.star4);
		} else if (star == 5) {
			starImage.setImageResource(R.drawable.star5);
		}

		TextView desc = holder.getDesc();
		desc.setText(row.getContent());
		return convertView;
	}

	/**
	 * Looks up each child view on its first request and caches it, so a recycled row runs
	 * findViewById at most once per child.
	 */
	public class ViewHolder {
		private ImageView avater;
		private ImageView starImage;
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

		public ImageView getStarImage() {
			if (starImage == null) {
				starImage = (ImageView) baseView.findViewById(R.id.starImage);
			}
			return starImage;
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
	}

}

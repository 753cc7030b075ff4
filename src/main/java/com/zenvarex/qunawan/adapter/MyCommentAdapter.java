/*
 * Binds PoiVO comment rows to my_comment_list_item views. Each row shows a lazily loaded avatar,
 * the author name, a relative time built from the dateline, a star image and the comment text.
 * Rows are recycled through a ViewHolder stored in the row view's tag, which finds each child view
 * once. The avatar URL is put in the ImageView tag before the load starts. The load callback
 * applies the drawable only while the tag still matches, so a row reused for another comment keeps
 * the right picture. setDataSource must be called before the ListView asks for rows.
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

public class MyCommentAdapter extends BaseAdapter{
	/**
	 * Caches each child lookup of one row view on first access, so a recycled row skips
	 * findViewById.
	 */
	public class ViewHolder {
		private View baseView = null;
		private ImageView avater;
		private ImageView starImage;
		private ImageView uploadImage;
		private TextView name;
		private TextView impress;
		private TextView desc;
		private TextView dataLine;
		

		public ViewHolder(View v) {
			baseView = v;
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
	private String filePath = Constants.KEY_ICON_PATH;
	private LazyImageLoader mLazyImageLoader;
	private Context myContext = null;
	private List<PoiVO> mListSource = null;


	public MyCommentAdapter(Context context, ListView listView) {
		this.myContext = context;
		mLazyImageLoader = new LazyImageLoader(true, filePath);
	}

	/**
	 * A null argument leaves the current list in place. A non-null list is stored by reference,
	 * not copied.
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

		// Unlike getCount, this expects a list to be set and the position to be within range.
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
					R.layout.my_comment_list_item, null);
			vHolder = new ViewHolder(convertView);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}

		
		ImageView userAvatar = vHolder.getAvater();
		String photoUrl = row.getAvatar();
		// The tag records which URL this row is waiting for. A later rebinding of the same view
		// overwrites it.
		userAvatar.setTag(photoUrl);
		
		try {
			// The placeholder is set first so a recycled view never shows the previous row's
			// avatar while loading.
			userAvatar.setImageResource(R.drawable.loading);
			mLazyImageLoader.loadDrawable(photoUrl, true, new LazyImageLoader.LazyImageCallback() {
				@Override
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					// A null drawable or null URL leaves the loading placeholder in place. The tag
					// comparison drops results for a URL this row no longer shows.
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
		
		
		TextView name  = vHolder.getName();
		name.setText(row.getName());
		
		
		

		
		
		TextView dataLine  = vHolder.getDataLine();
		// getDateline is treated as epoch milliseconds by the Date constructor, and
		// DateTime.getHowLongStr renders that Date.
		dataLine.setText(DateTime.getHowLongStr(new Date(row.getDateline())));
		
		ImageView starImage  = vHolder.getStarImage();
		// Halves the star value and rounds half up to a whole number. A star of 7 gives 3.5, then
		// 4, which selects star4; a star of 4 gives 2 and star2. Only results from 0 to 5 choose
		// an image.
		double star = row.getStar() / 2d;
		BigDecimal   bigDecimal = new BigDecimal(star); 
		star = bigDecimal.setScale(0, BigDecimal.ROUND_HALF_UP).intValue(); 
		if(star == 0) {
			starImage.setImageResource(R.drawable.star0);
		}else if(star == 1) {
			starImage.setImageResource(R.drawable.star1);
		}else if(star == 2) {
			starImage.setImageResource(R.drawable.star2);
		}else if(star == 3) {
			starImage.setImageResource(R.drawable.star3);
		}else if(star == 4) {
			starImage.setImageResource(R.drawable.star4);
		}else if(star == 5) {
			starImage.setImageResource(R.drawable.star5);
		}
		
		
		TextView desc  = vHolder.getDesc();
		desc.setText(row.getContent());
		
		return convertView;
	}

}

/*
 * Feeds a ListView with LineVO rows. Each row shows a lazily loaded avatar, a name cut to 25
 * characters and a price with a yuan sign. setDataSource supplies the list. getView inflates
 * line_list_item only when it gets no recycled view, and it caches child lookups in a ViewHolder
 * kept in the view's tag. It then starts an image load whose callback checks the ImageView tag, so
 * a recycled row does not take another row's picture.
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
import com.zenvarex.qunawan.util.Tools;
import com.zenvarex.qunawan.vo.LineVO;

import java.util.ArrayList;
import java.util.List;

public class LineAdapter extends BaseAdapter{
	/**
	 * Caches the child views of one row view. Each child is looked up with findViewById only on
	 * its first request. The holder sits in the row view's tag, so recycled rows reuse it without
	 * new lookups.
	 */
	public class ViewHolder {
		private View baseView = null;
		private ImageView avater;
		private TextView name;
		private TextView price;
		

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
		
		public TextView getPrice() {
			if (price == null) {
				price = (TextView) baseView.findViewById(R.id.price);
			}
			return price;
		}
	}
	private String filePath = Constants.KEY_ICON_PATH;
	private LazyImageLoader mLazyImageLoader;
	private Context myContext = null;
	private List<LineVO> mListSource = null;


	public LineAdapter(Context context, ListView listView) {
		this.myContext = context;
		mLazyImageLoader = new LazyImageLoader(true, filePath);
	}

	/**
	 * A null argument is ignored and the previous list stays. A non-null list is stored by
	 * reference, not copied, so later changes to it appear once the ListView is told the data
	 * changed.
	 */
	public void setDataSource(ArrayList<LineVO> value) {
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

		// Returns null instead of throwing when no list is set or the position is outside 0 to
		// size-1.
		return (mListSource == null || position < 0
				|| position >= mListSource.size() ? null : mListSource
				.get(position));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		LineVO row = mListSource.get(position);
		ViewHolder vHolder;
		if (convertView == null) {
			convertView = (LinearLayout) View.inflate(myContext,
					R.layout.line_list_item, null);
			vHolder = new ViewHolder(convertView);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}

		
		ImageView userAvatar = vHolder.getAvater();
		String photoUrl = row.getAvatar();
		photoUrl = Tools.replacePicUrl_C(photoUrl);
		// The tag holds the rewritten URL this row expects. If the view is reused for another row
		// before the load finishes, the tag changes and the callback discards the stale image.
		userAvatar.setTag(photoUrl);
		final String requestUrl = photoUrl;
		
		try {
			userAvatar.setImageResource(R.drawable.loading);
			mLazyImageLoader.loadDrawable(photoUrl, true, new LazyImageLoader.LazyImageCallback() {
				@Override
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					Object tag = userAvatar.getTag();
					// Null-aware equality: a null request matches only a null tag. When the tags
					// match but the drawable is null, the loading placeholder is put back.
					if (requestUrl == null ? tag != null : !requestUrl.equals(tag)) {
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
		
		
		TextView name  = vHolder.getName();
		String linenName = row.getName();
		// For example, a 30-character name shows its first 25 characters followed by "...".
		if(linenName.length() > 25) {
			linenName = linenName.substring(0,25) + "...";
		}
		name.setText(linenName);
		
		TextView price = vHolder.getPrice();
		// The price is appended to the yuan sign exactly as getPrice returns it, with no
		// formatting.
		price.setText("￥" + row.getPrice());
		return convertView;
	}

}

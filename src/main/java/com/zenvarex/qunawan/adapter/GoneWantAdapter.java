/*
 * Binds a list of places to rows of the gone_want_list_item layout, one PoiVO per row.
 * setDataSource supplies the list. getView reuses a ViewHolder kept as the recycled view's tag and
 * starts the avatar load through the shared LazyImageLoader. It then fills in the name, the tag
 * text, a shortened description and the text derived from the place's dateline.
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
import com.zenvarex.qunawan.util.Tools;
import com.zenvarex.qunawan.vo.PoiVO;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GoneWantAdapter extends BaseAdapter{
	private String filePath = Constants.KEY_ICON_PATH;

	private Context myContext = null;

	private List<PoiVO> mListSource = null;
	
	private LazyImageLoader mLazyImageLoader;
	
	/**
	 * The ListView argument is not stored; only the context and a new image loader are kept.
	 */
	public GoneWantAdapter(Context conetxt, ListView listView) {
		myContext = conetxt;
		mLazyImageLoader = new LazyImageLoader(true, filePath);
	}

	/**
	 * A null list is ignored; otherwise the caller's list object is stored directly.
	 */
	public void setDataSource(ArrayList<PoiVO> values) {
		if (values != null)
			mListSource = values;
	}

	public int getCount() {
		return (mListSource == null ? 0 : mListSource.size());
	}

	public Object getItem(int position) {
		return mListSource.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Caches the row's child views, each looked up by findViewById on first access.
	 */
	public class ViewHolder {
		private View baseView = null;
		private ImageView avater = null;  //头像
		private TextView name = null;  //名称
		private TextView impress = null; //印象格言
		private TextView desc = null;  //描述
		private TextView dataLine = null; //时间

		public ViewHolder(View v) {
			baseView = v;
		}

		public ImageView getAvater() {
			if (avater == null)
				avater = (ImageView) baseView.findViewById(R.id.avatar);
			return avater;
		}

		public TextView getName() {
			if (name == null)
				name = (TextView) baseView.findViewById(R.id.name);
			return name;
		}

		public TextView getImpress() {
			if (impress == null)
				impress = (TextView) baseView.findViewById(R.id.impress);
			return impress;
		}

		public TextView getDesc() {
			if (desc == null)
				desc = (TextView) baseView.findViewById(R.id.desc);
			return desc;
		}

		public TextView getDataLine() {
			if (dataLine == null) {
				dataLine = (TextView) baseView.findViewById(R.id.dataLine);
			}
			return dataLine;
		}

	}

	public View getView(int position, View convertView, ViewGroup parent) {
		PoiVO row = mListSource.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = (LinearLayout) View.inflate(myContext,R.layout.gone_want_list_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// avatar
		final ImageView userAvatar = holder.getAvater();
		
		final String photoUrl = row.getAvatar();
		// The URL string becomes the view's tag so the callback can check whether the view still
		// shows this row.
		userAvatar.setTag(photoUrl);
		try {
			userAvatar.setImageResource(R.drawable.loading);
			mLazyImageLoader.loadDrawable(photoUrl, true, new LazyImageLoader.LazyImageCallback() {
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					// The check compares the tag with the very String object captured for this
					// bind, so a recycled view rebound to another row ignores this result. A null
					// drawable leaves the loading placeholder in place.
					if (imageDrawable != null && userAvatar.getTag() == photoUrl)
						userAvatar.setImageDrawable(imageDrawable);
				}
			});
		} catch (OutOfMemoryError e) {
			// Load errors are only printed; the text fields below are still filled.
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		TextView name = holder.getName(); 		//名称
		name.setText(row.getName());
		TextView impress = holder.getImpress(); 	//印象格言
		/**设置印象的格言**/
		impress.setText(Tools.getTags(row.getTags()));
		
		TextView desc = holder.getDesc(); //描述
		String desc_str=row.getShortdesc();
		// Descriptions over 15 characters are cut to the first 15 plus "...".
		desc_str=desc_str.length()>15?(desc_str.substring(0, 15)+"..."):desc_str;//处理描述过长
		desc.setText(desc_str);
		
		/**处理时间**/
		TextView dataLine= holder.getDataLine();
		// Date reads the dateline as milliseconds since the epoch, and the row shows whatever text
		// DateTime.getHowLongStr returns for that date.
		Date date = new Date(row.getDateline());
		
		dataLine.setText(DateTime.getHowLongStr(date));
		return convertView;
	}

}

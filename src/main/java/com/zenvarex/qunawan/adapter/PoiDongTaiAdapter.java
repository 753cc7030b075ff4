/*
 * Builds one poi_dongtai_item row per WeiboVO post. getView takes the avatar, nickname, content,
 * source, time and location label from the post itself. Depending on mention_type, it takes them
 * instead from the comment or the like attached to the post. It fills the texts through
 * Html.fromHtml and formats the counts from string resources. loadImage loads the avatar and, for
 * picture posts, the first picture's thumbnail.
 */
package com.zenvarex.qunawan.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvarex.qunawan.R;
import com.zenvarex.qunawan.util.CString;
import com.zenvarex.qunawan.util.Constants;
import com.zenvarex.qunawan.util.DateTime;
import com.zenvarex.qunawan.util.LazyImageLoader;
import com.zenvarex.qunawan.util.Tools;
import com.zenvarex.qunawan.vo.WeiboVO;

import java.util.ArrayList;
import java.util.Date;

/**
 * 动态列表(景点的途说、社区的关注和提到我的):一行一条,点评和赞按 mention_type 显示点评人和赞的人
 */
public class PoiDongTaiAdapter extends BaseAdapter {
	private Context mContext;
	private ListView mListView;
	private ArrayList<WeiboVO> mListSource = null;
	private LazyImageLoader mLazyImageLoader = new LazyImageLoader(true, Constants.KEY_ICON_PATH);

	public PoiDongTaiAdapter(Context context, ListView listView) {
		mContext = context;
		mListView = listView;
	}

	public void setDataSource(ArrayList<WeiboVO> list) {
		mListSource = list;
	}

	public int getCount() {
		return mListSource == null ? 0 : mListSource.size();
	}

	public Object getItem(int position) {
		return mListSource.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		if (rowView == null) {
			rowView = View.inflate(mContext, R.layout.poi_dongtai_item, null);
		}
		// These defaults come from the post; mention_type 2 and 3 override them below.
		WeiboVO row = mListSource.get(position);
		String avatar = row.getAvatar();
		String nickname = row.getNickname();
		String content = row.getContent();
		String srctype = row.getSrctype();
		Long dateline = row.getDateline();
		// The label is " 在 " followed by the post's location. Types 2 and 3 replace it with a
		// fixed label.
		String location = " 在 " + row.getLocation();
		// Type 2 shows the person who commented, along with the comment's text, source and time.
		if (row.getMention_type() == 2) {
			avatar = row.getComment_avatar();
			nickname = row.getComment_nickname();
			content = row.getComment_content();
			srctype = row.getComment_srctypeid();
			dateline = row.getComment_dateline();
			location = " 点评：";
		} else if (row.getMention_type() == 3) {
			avatar = row.getFavorite_avatar();
			nickname = row.getFavorite_nickname();
			content = "赞@" + row.getNickname() + " 的途说:" + row.getContent();
			srctype = row.getFavorite_srctypeid();
			dateline = row.getFavorite_dateline();
			location = "赞了你一个";
		}
		((TextView) rowView.findViewById(R.id.lblUserTitle)).setText(Html.fromHtml(CString.isNullOrEmpty(nickname) ? "" : nickname));
		((TextView) rowView.findViewById(R.id.lblCurrentLocation)).setText(Html.fromHtml(location));
		((TextView) rowView.findViewById(R.id.lblContent)).setText(Html.fromHtml(CString.isNullOrEmpty(content) ? "" : content));
		((TextView) rowView.findViewById(R.id.lblDateTime)).setText(dateline == null ? "" : DateTime.getHowLongStr(new Date(dateline)));
		((TextView) rowView.findViewById(R.id.lblSrc)).setText(CString.format(mContext.getString(R.string.menuSource), srctype));
		((TextView) rowView.findViewById(R.id.lblForwardNums)).setText(CString.format(mContext.getString(R.string.mentTitleForwordCount), row.getTransmits()));
		((TextView) rowView.findViewById(R.id.lblCommentsNums)).setText(CString.format(mContext.getString(R.string.mentTitleCommentCount), row.getComments()));
		loadImage((ImageView) rowView.findViewById(R.id.userImageIcon), avatar);
		ImageView thumb = (ImageView) rowView.findViewById(R.id.thumbialImage);
		// The thumbnail appears only for picture posts with at least one picture. Otherwise it is
		// set to GONE so the row shrinks.
		if (row.isIspic() && row.getPictrues() != null && row.getPictrues().size() > 0) {
			thumb.setVisibility(View.VISIBLE);
			loadImage(thumb, Tools.replacePicUrl_C(row.getPictrues().get(0).getUrl_pic()));
		} else {
			thumb.setVisibility(View.GONE);
		}
		return rowView;
	}

	/**
	 * Sets the tag first, then the loading picture, then asks the loader. A drawable returned at
	 * once replaces the placeholder directly.
	 */
	private void loadImage(final ImageView imageView, String url) {
		imageView.setTag(url);
		imageView.setImageResource(R.drawable.loading);
		Drawable cached = mLazyImageLoader.loadDrawable(url, true, new LazyImageLoader.LazyImageCallback() {
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				// Comparing with equals against the tag ignores pictures for a url the view no
				// longer shows after reuse. A null picture keeps the loading image.
				if (imageDrawable != null && imageUrl != null && imageUrl.equals(imageView.getTag())) {
					imageView.setImageDrawable(imageDrawable);
				}
			}
		});
		if (cached != null) {
			imageView.setImageDrawable(cached);
		}
	}
}

/*
 * Binds a list of BlogCommentVO to rows inflated from blog_list_row, for a
 * LinearLayoutForListView. Each row shows the user id, nickname, a relative time, a source label
 * and the comment cut to 140 characters. setHtmlData turns bracketed emote tags in the comment
 * into inline images through imageGetter. Avatars come from LazyImageLoader. Each avatar ImageView
 * is tagged with its URL so the loader's callback can find the matching view by tag. Every row's
 * head layout uses the one click listener set through setListener.
 */
package com.zenvarex.qunawan.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvarex.qunawan.R;
import com.zenvarex.qunawan.control.LinearLayoutForListView;
import com.zenvarex.qunawan.util.CString;
import com.zenvarex.qunawan.util.Constants;
import com.zenvarex.qunawan.util.DateTime;
import com.zenvarex.qunawan.util.EmotesConfig;
import com.zenvarex.qunawan.util.LazyImageLoader;
import com.zenvarex.qunawan.vo.BlogCommentVO;

import java.util.ArrayList;
import java.util.Date;

public class BlogCommentDataAdapter extends BaseAdapter {
	private static final String TAG = "BlogCommentDataAdapter";
	private ArrayList<BlogCommentVO> mList;
	private LinearLayoutForListView mListView;
	private Context mContext;
	private LazyImageLoader mLazyImageLoader;

	private String filePath = Constants.KEY_ICON_PATH;
	View.OnClickListener listener = null;

	public BlogCommentDataAdapter(Context ctx, LinearLayoutForListView listview) {
		mContext = ctx;
		mListView = listview;
		// Each adapter builds its own LazyImageLoader over the icon path.
		mLazyImageLoader = new LazyImageLoader(true, filePath);
	}

	public void setDataSource(ArrayList<BlogCommentVO> list) {
		// Only the reference is kept. getCount returns 0 until a list is set, so getView is never
		// asked for rows before then.
		mList = list;
	}

	public void setListener(View.OnClickListener listener) {
		this.listener = listener;
	}

	public ArrayList<BlogCommentVO> getDataSource() {
		return mList;
	}

	@Override
	public int getCount() {
		return (mList == null ? 0 : mList.size());
	}

	@Override
	public Object getItem(int position) {
		// A missing list or an out-of-range position yields null instead of throwing.
		return (mList == null || position < 0 || position >= mList.size() ? null : mList.get(position));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BlogCommentViewCache viewCache = null;
		View rowView = convertView;
		// A new row gets its view cache stored as the row's tag. A recycled row reads the cache
		// back, so child lookups are done once per row view.
		if (rowView == null) {
			rowView = (LinearLayout) View.inflate(mContext, R.layout.blog_list_row, null);
			viewCache = new BlogCommentViewCache(rowView);
			rowView.setTag(viewCache);
		} else {
			viewCache = (BlogCommentViewCache) rowView.getTag();
		}
		BlogCommentVO row = mList.get(position);
		// 评论用户ID
		TextView uIdText = viewCache.getUIdText();
		uIdText.setText(String.valueOf(row.getUid()));

		// 头像点击
		LinearLayout headLayout = viewCache.getHeadLayout();
		headLayout.setOnClickListener(listener);

		String imageUrl = row.getAvatar();
		ImageView imageView = viewCache.getUserHeadImage();
		// Tagging with the URL before loading lets the callback find this view later. A recycled
		// row gets its new URL as tag, so a late image for its old URL no longer matches it.
		imageView.setTag(imageUrl);
		imageView.setImageResource(R.drawable.loading);

		// A non-null result is shown at once. On null the loading image stays, and the callback
		// sets the drawable on whichever view still carries that URL as its tag.
		Drawable cachedImage = mLazyImageLoader.loadDrawable(imageUrl, true, new LazyImageLoader.LazyImageCallback() {
			@Override
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				ImageView imageViewByTag = (ImageView) mListView.findViewWithTag(imageUrl);
				if (imageViewByTag != null && imageDrawable != null) {
					imageViewByTag.setImageDrawable(imageDrawable);
				}
			}
		});

		if (cachedImage == null) {
			imageView.setImageResource(R.drawable.loading);
		} else {
			imageView.setImageDrawable(cachedImage);
		}

		viewCache.getThumbnailImage().setVisibility(View.GONE);
		TextView text = viewCache.getUserName();
		text.setText(row.getNickname());
		text = viewCache.getDateTime();
		// The dateline is passed to Date(long), so it is read as milliseconds since the epoch.
		text.setText(DateTime.getHowLongStr(new Date(row.getDateline())));
		text = viewCache.getContent();
		// Clearing first is needed because setHtmlData only appends, and a recycled row would
		// otherwise keep its old text.
		text.setText("");
		String tempContent = row.getComment();
		// Example: a 200-character comment keeps its first 140 characters plus "...". This can cut
		// an emote tag, leaving a "[" with no "]", which setHtmlData then appends as plain text.
		if (tempContent.length() > 140){
			tempContent = tempContent.substring(0, 140) + "...";
		}
		setHtmlData(tempContent, text);
		text = viewCache.getFormSrc();
		text.setText(CString.format(mContext.getString(R.string.menuSource), row.getSrctype()));
		
		return rowView;
	}

	/**
	 * Each getter finds its child view on the first call and returns the stored reference after
	 * that.
	 */
	public class BlogCommentViewCache {
		private View baseView;
		private ImageView thumbnailImageShow;
		private ImageView userImageHeard;
		private TextView lblUserName;
		private TextView lblDateTime;
		private TextView lblContent;
		private ImageView imageThumbComment;
		private ImageView imageThumbForward;
		private TextView lblCommentCount;
		private TextView lblForwardCount;
		private TextView lblForwardContent;
		private TextView lblSrc;
		private LinearLayout headLayout;
		private TextView uIdText;
		
		public LinearLayout getHeadLayout() {
			if (headLayout == null) {
				headLayout = (LinearLayout) baseView.findViewById(R.id.head_layout);
			}
			return headLayout;
			}

		public TextView getUIdText() {
			if (uIdText == null) {
				uIdText = (TextView) baseView.findViewById(R.id.uIdText);
			}
			return uIdText;
			}
		
		public BlogCommentViewCache(View v) {
			baseView = v;
		}

		public ImageView getThumbnailImage() {
			if (thumbnailImageShow == null) {
				thumbnailImageShow = (ImageView) baseView.findViewById(R.id.thumbialImage);
			}
			return thumbnailImageShow;
		}

		public ImageView getUserHeadImage() {
			if (userImageHeard == null) {
				userImageHeard = (ImageView) baseView.findViewById(R.id.userImageIcon);
			}
			return userImageHeard;
		}

		public TextView getUserName() {
			if (lblUserName == null) {
				lblUserName = (TextView) baseView.findViewById(R.id.lblUserTitle);
			}
			return lblUserName;
		}

		public TextView getDateTime() {
			if (lblDateTime == null) {
				lblDateTime = (TextView) baseView.findViewById(R.id.lblDateTime);
			}
			return lblDateTime;
		}

		public TextView getContent() {
			if (lblContent == null) {
				lblContent = (TextView) baseView.findViewById(R.id.lblContent);
			}
			return lblContent;
		}

		public TextView getForwardContent() {
			if (lblForwardContent == null) {
				lblForwardContent = (TextView) baseView.findViewById(R.id.lblForwardContent);
			}
			return lblForwardContent;
		}
		
		public TextView getFormSrc() {
			if (lblSrc == null) {
				lblSrc = (TextView) baseView.findViewById(R.id.lblSrc);
			}
			return lblSrc;
		}

		public TextView getCommentCount() {
			if (lblCommentCount == null) {
				lblCommentCount = (TextView) baseView.findViewById(R.id.lblCommentsNums);
			}
			return lblCommentCount;
		}

		public TextView getForwardCount() {
			if (lblForwardCount == null) {
				lblForwardCount = (TextView) baseView.findViewById(R.id.lblForwardNums);
			}
			return lblForwardCount;
		}

	}

	Html.ImageGetter imageGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			// The source is the resource id that setHtmlData writes into the img tag, so parsing
			// it recovers the id. Setting bounds to the intrinsic size gives the image span a size
			// to draw at.
			int id = Integer.parseInt(source);
			Drawable d = mContext.getResources().getDrawable(id);
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			return d;
		}
	};
    
	/**
	 * Splits text on the first "[" and the "]" after it. A bracketed tag that maps to an emote becomes an
	 * inline image; any other text is appended as is. The rest of the text is then handled
	 * recursively. Example: for "hi[x] ok" with [x] known, it appends "hi", then the image, then
	 * recurses on " ok".
	 */
	private void setHtmlData(String value, TextView mytext){
		//根据标记来分析字符串
		int begin = 0, end = 0;
		begin = value.indexOf("[");
		// When begin is -1 this searches from the start, but the else branch is taken anyway.
		end = value.indexOf("]", begin);
		String nextstring = "";
		
		if (begin!= -1 && end!= -1){
			String str = value.substring(begin, end + 1);
			//找不到对应表情, 则原样输出
			int bitMapFileId = EmotesConfig.getBitMapFileID(str);
			if (bitMapFileId != -1){
				String sub = value.substring(0, begin);
				if (!sub.equalsIgnoreCase("")){
					mytext.append(sub);
				}
				mytext.append(Html.fromHtml("<img src='" + bitMapFileId + "'/>", imageGetter, null));
			}else{
				String sub = value.substring(0, end + 1);
				if (!sub.equalsIgnoreCase("")){
					mytext.append(sub);
				}
			}
			//剩余的递归
			nextstring = value.substring(end + 1, value.length());
		}else{
			mytext.append(value);
		}
		
		// Recursion stops on a blank remainder, so trailing whitespace after the last tag is
		// dropped. Example: "a[x]  " appends "a" and the image but not the two spaces.
		if (!nextstring.trim().equals("")){			
		    setHtmlData(nextstring, mytext);
		}
	}
	
}

/*
 * Binds SpecialVO items to rows of special_list_item showing an avatar, a name and a content
 * title. Rows are recycled through a ViewHolder kept in the view tag, and avatars load through one
 * shared LazyImageLoader. Each row's container carries its position as a tag, so the touch
 * listener set with setMyTouchListener can find the item.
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
import com.zenvarex.qunawan.vo.SpecialVO;

import java.util.ArrayList;
import java.util.List;

public class SpecialAdapter extends BaseAdapter {
	private Context myContext = null;
	private List<SpecialVO> mListSource = null;
	private String filePath = Constants.KEY_ICON_PATH;
	private LazyImageLoader mLazyImageLoader;
	private View.OnTouchListener myTouchListener = null;

	public SpecialAdapter(Context ctx) {
		myContext = ctx;
		mLazyImageLoader = new LazyImageLoader(true,filePath);
	}
	
	/**
	 * set item touch listener
	 */
	public void setMyTouchListener(View.OnTouchListener m) {
		myTouchListener = m;
	}

	
	/**
	 * A null argument is ignored and the previous list is kept; the view is not refreshed here.
	 */
	public void setDataSource(ArrayList<SpecialVO> alList){
		if(alList!=null){
			mListSource = alList;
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
		SpecialVO row = mListSource.get(position);
		ViewHolder holder = null;
		if(convertView == null){
			convertView=(LinearLayout)View.inflate(myContext, R.layout.special_list_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		// 头像
		final ImageView userAvatar = holder.getAvatar();
		final String photoUrl = row.getAvatar();
		// Tagging the view with the URL lets the callback detect that the view was recycled for
		// another row before the image arrived.
		userAvatar.setTag(photoUrl);
		try {
			userAvatar.setImageResource(R.drawable.loading);
			mLazyImageLoader.loadDrawableWithFlux("",photoUrl, true, new LazyImageLoader.LazyImageCallback() {
				@Override
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					// Null-safe comparison of the requested URL with the current tag; on a
					// mismatch the callback returns without touching the view, so a newer row's
					// image is not overwritten.
					if (photoUrl == null ? userAvatar.getTag() != null : !photoUrl.equals(userAvatar.getTag())) {
						return;
					}
					if (imageDrawable != null) {
						userAvatar.setImageDrawable(imageDrawable);
					}else{
						// Unlike the placeholder set before loading, a failed load shows a
						// separate not-found image.
						userAvatar.setImageResource(R.drawable.image_not_found_s);
					}
				}
			});
		} catch (OutOfMemoryError oomE){		
			oomE.printStackTrace();
		} catch (Exception e){
			e.printStackTrace();
		}
		
		TextView name = holder.getName();// 用户名
		name.setText(row.getName());

		TextView tvContent = holder.getContent();// 帖子标题
		tvContent.setText(row.getContent());
		
		LinearLayout layoutSpecialList = holder.getLayoutSpecialList();
		// The position is set on every bind because a recycled container would otherwise carry the
		// index of its previous row.
		layoutSpecialList.setTag(Integer.valueOf(position));
		layoutSpecialList.setOnTouchListener(myTouchListener);
			
		return convertView;
	}
	
	/**
	 * Caches child views after their first lookup so findViewById runs once per inflated row.
	 */
	public class ViewHolder {
		private View baseView = null;
		private ImageView avatar;
		private TextView name;//特辑用户名
		private TextView content;//特辑标题
		private LinearLayout layoutSpecialList;
		
		public ViewHolder(View baseView) {
			this.baseView = baseView;
		}
		
		public ImageView getAvatar() {
			if (avatar == null) {
				avatar = (ImageView)baseView.findViewById(R.id.avatar);
			}				
			return avatar;
		}	
		
		public TextView getName() {
			if (name == null) {
				name = (TextView)baseView.findViewById(R.id.name);
			}				
			return name;
		}
		
		public TextView getContent() {
			if (content == null) {
				content = (TextView)baseView.findViewById(R.id.content);
			}				
			return content;
		}
		
		public LinearLayout getLayoutSpecialList() {
			if (layoutSpecialList == null) {
				layoutSpecialList = (LinearLayout)baseView.findViewById(R.id.layoutSpecialList);
			}				
			return layoutSpecialList;
		}
	}
}

/*
 * Binds a list of PoiVO sign-in records to rows of poi_signin_list_item, each showing an avatar,
 * an optional uploaded picture, a nickname, the content text and a relative time. getView reuses
 * recycled row views through a ViewHolder stored as the view tag. Both images are fetched through
 * one shared LazyImageLoader, and its callbacks check the target view's tag before drawing.
 * setDataSource supplies the list and setOnClickListener the handler for the uploaded picture, and
 * getView reads both on each call.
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

public class PoiSigninListAdapter extends BaseAdapter {	
	private Context myContext = null;
	private List<PoiVO> mListSource = null;
	private String filePath = Constants.KEY_ICON_PATH;
	private LazyImageLoader mLazyImageLoader;
	/**
	 * Attached to every uploaded-picture view on each bind; it stays null until setOnClickListener
	 * is called.
	 */
	private View.OnClickListener onClickListener = null;
	public PoiSigninListAdapter(Context ctx,ListView listView) {
		myContext=ctx;
		mLazyImageLoader = new LazyImageLoader(true,filePath);
	}
	
	public void setOnClickListener(View.OnClickListener m) {
		onClickListener = m;
	}
	/**
	 * A null argument is ignored and the previous list is kept; the list is held by reference, and
	 * the view is not refreshed here.
	 */
	public void setDataSource(ArrayList<PoiVO> alList){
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// getView is reached only for positions below getCount, so mListSource is non-null here.
		final PoiVO row = mListSource.get(position);
		ViewHolder holder = null;
		if(convertView == null){
			convertView=(LinearLayout)View.inflate(myContext, R.layout.poi_signin_list_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		// 头像
		final RoundCornerImageView userAvatar = holder.getAvater();
		final String photoUrl = row.getAvatar();
		// The URL is stored on the view before loading so the callback can tell whether this view
		// still belongs to this row after being recycled.
		userAvatar.setTag(photoUrl);
		try {
			userAvatar.setImageResource(R.drawable.loading);
			mLazyImageLoader.loadDrawable(photoUrl, true, new LazyImageLoader.LazyImageCallback() {
				@Override
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					Object boundUrl = userAvatar.getTag();
					// Null-safe match: a null photoUrl matches only a null tag, otherwise equals
					// decides; a stale or failed load leaves the loading placeholder.
					if (imageDrawable != null
							&& (boundUrl == photoUrl || (photoUrl != null && photoUrl.equals(boundUrl)))) {
						userAvatar.setImageDrawable(imageDrawable);
					}
				}
			});
		} catch (OutOfMemoryError oomE){		
			oomE.printStackTrace();
		} catch (Exception e){
			e.printStackTrace();
		}
		
		// 上传图片
		String photoUlrt2 = row.getPicUrl();
		// The URL is converted by Tools.replacePicUrl_C before the emptiness test and the load,
		// while the view tag below keeps the raw URL.
		photoUlrt2 = Tools.replacePicUrl_C(photoUlrt2);
		if (!CString.isNullOrEmpty(photoUlrt2)) {
			holder.getLayoutUploadImage().setVisibility(View.VISIBLE);
			final ImageView uploadImage = holder.getUploadImage();
			// The click listener can read the raw picture URL from this tag, and the callback
			// compares against the same raw value.
			uploadImage.setTag(row.getPicUrl());
			uploadImage.setOnClickListener(onClickListener);
			uploadImage.setImageResource(R.drawable.loading);
			mLazyImageLoader.loadDrawable(photoUlrt2, true, new LazyImageLoader.LazyImageCallback() {
				@Override
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					if (imageDrawable != null && row.getPicUrl().equals(uploadImage.getTag())) {
						uploadImage.setImageDrawable(imageDrawable);
					}
				}
			});
		} else {
			// A recycled row must hide the block again, or a row without a picture would keep
			// showing the previous row's image.
			holder.getLayoutUploadImage().setVisibility(View.GONE);
		}
		
		TextView name = holder.getName();// 用户名
		name.setText(row.getNickname());	
		
		TextView desc = holder.getDesc();// 描述
		desc.setText(row.getContent());	
		
		TextView datateline = holder.getDataLine();// 时间
		// getDateline is passed to new Date(long), so it is taken as milliseconds since the epoch.
		datateline.setText(DateTime.getHowLongStr(new Date(row.getDateline())));
		
		return convertView;
	}
	
	/**
	 * Looks up each child view on first request and caches it, so findViewById runs once per
	 * inflated row view.
	 */
	public class ViewHolder {
		private View baseView = null;
		private RoundCornerImageView avater;
		private TextView name;
		private TextView dataLine;
		private TextView impress;
		private TextView desc;
		private ImageView uploadImage;
		private LinearLayout layoutUploadImage;
		
		public ViewHolder(View baseView) {
			this.baseView = baseView;
		}
		
		public RoundCornerImageView getAvater() {
			if (avater == null) {
				avater = (RoundCornerImageView)baseView.findViewById(R.id.avatar);
			}				
			return avater;
		}
		public ImageView getUploadImage() {
			if (uploadImage == null) {
				uploadImage = (ImageView)baseView.findViewById(R.id.uploadImage);
			}			
			return uploadImage;
		}
		
		public TextView getName() {
			if (name == null) {
				name = (TextView)baseView.findViewById(R.id.name);
			}				
			return name;
		}
		
		public TextView getImpress() {
			if (impress == null) {
				impress = (TextView)baseView.findViewById(R.id.impress);
			}			
			return impress;
		}
		
		public TextView getDesc() {
			if (desc == null) {
				desc = (TextView)baseView.findViewById(R.id.desc);
			}			
			return desc;
		}
		
		public TextView getDataLine() {
			if (dataLine == null) {
				dataLine = (TextView)baseView.findViewById(R.id.dataLine);
			}				
			return dataLine;
		}
		
		public LinearLayout getLayoutUploadImage() {
			if (layoutUploadImage == null) {
				layoutUploadImage = (LinearLayout)baseView.findViewById(R.id.layoutUploadImage);
			}				
			return layoutUploadImage;
		}

	}
}

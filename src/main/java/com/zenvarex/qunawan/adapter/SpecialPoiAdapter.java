/*
 * Shows PoiVO places in rows of special_poi_list_item with an avatar, a shortened name,
 * impressions built from tags, a short description, and hot and want-to-go badges. getView
 * recycles row views through a ViewHolder in the view tag and loads avatars through one shared
 * LazyImageLoader. Text fields are cut to fixed lengths with an ellipsis and replaced by fixed
 * text when empty.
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
import com.zenvarex.qunawan.vo.PoiVO;

import java.util.ArrayList;
import java.util.List;

public class SpecialPoiAdapter extends BaseAdapter {	
	private Context myContext = null;
	private List<PoiVO> mListSource = null;
	private String filePath = Constants.KEY_ICON_PATH;
	private LazyImageLoader mLazyImageLoader;
	
	public SpecialPoiAdapter(Context ctx,ListView listView) {
		myContext=ctx;
		mLazyImageLoader = new LazyImageLoader(true,filePath);
	}
	
	/**
	 * Null is ignored and the old list is kept; the adapter does not refresh itself here.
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
		final PoiVO row = mListSource.get(position);
		ViewHolder holder = null;
		if(convertView == null){
			convertView=(LinearLayout)View.inflate(myContext, R.layout.special_poi_list_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		final ImageView userAvatar = holder.getAvater();
		String photoUrl = row.getAvatar();
		userAvatar.setTag(photoUrl);
		try {
			userAvatar.setImageResource(R.drawable.loading);
			mLazyImageLoader.loadDrawable(photoUrl, true, new LazyImageLoader.LazyImageCallback() {
				@Override
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					// The tag is matched against the URL the loader reports, so a view recycled
					// for another row ignores the result; a null tag, as set for a null avatar
					// URL, never matches and the placeholder stays.
					if (imageDrawable != null && userAvatar.getTag() != null && userAvatar.getTag().equals(imageUrl)) {
						userAvatar.setImageDrawable(imageDrawable);
					}
				}
			});
		} catch (OutOfMemoryError oomE){		
			oomE.printStackTrace();
		} catch (Exception e){
			e.printStackTrace();
		}
		
		TextView name = holder.getName();// 名称
		// Names over 10 characters keep the first 10 plus "...", so a 12-character name shows as
		// 13 characters.
		name.setText(row.getName().length() > 10 ? row.getName().substring(0, 10) + "..." : row.getName());
		
		TextView impress = holder.getImpress();// 印象
		// Tools.getTags builds the text from the row's tags; over 15 characters it becomes the
		// first 15 plus "...".
		String strImpress = Tools.getTags(row.getTags());
		if (strImpress.length() > 15) {
			strImpress = strImpress.substring(0, 15) + "...";
		}
		// Checked after truncation, which never yields an empty string, so only an originally
		// empty text reaches this branch.
		if (strImpress.length() == 0) {
			strImpress = "暂无印象";
		}
		impress.setText(strImpress);
		
		TextView desc = holder.getDesc();// 描述
		String strdesc = row.getShortdesc();
		if (strdesc.length() > 15) {
			strdesc = strdesc.substring(0, 15) + "...";
		}
		if (strdesc.length() == 0) {
			strdesc = "暂无描述";
		}
		desc.setText(strdesc);			
		
		ImageView ishot = holder.getIshot();// 是否热门
		// Both badges are hidden first and shown only when the flag equals exactly 1, so a
		// recycled row never keeps a badge from its previous item.
		ishot.setVisibility(View.GONE);
		if (row.getIshot() == 1) {
			ishot.setVisibility(View.VISIBLE);
		}
		
		ImageView wanto = holder.getWanto();// 是否最想去
		wanto.setVisibility(View.GONE);
		if (row.getIswant() == 1) {
			wanto.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}

	/**
	 * Lazily finds and caches each child view of one row, so each lookup happens once per inflated
	 * view.
	 */
	public class ViewHolder {
		private View baseView = null;
		private ImageView avater;
		private TextView name;
		private TextView impress;
		private TextView desc;
		private ImageView wanto;
		private ImageView ishot;
		
		public ViewHolder(View baseView) {
			this.baseView = baseView;
		}
		
		public ImageView getAvater() {
			if (avater == null) {
				avater = (ImageView)baseView.findViewById(R.id.avatar);
			}				
			return avater;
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
		
		public ImageView getWanto() {
			if (wanto == null) {
				wanto = (ImageView)baseView.findViewById(R.id.wanto);
			}				
			return wanto;
		}
		
		public ImageView getIshot() {
			if (ishot == null) {
				ishot = (ImageView)baseView.findViewById(R.id.ishot);
			}				
			return ishot;
		}
	}
}

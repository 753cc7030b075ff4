/*
 * Binds a list of CityVO rows to rows inflated from city_list_item, each showing the city name, a
 * count text and an image that appears only for flagged rows. setDataSource supplies the list, and
 * getCount, getItem and getView read it. Each newly inflated row keeps a ViewHolder in its tag, so
 * a recycled row reuses the child views already looked up instead of searching for them again.
 */
package com.zenvarex.qunawan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvarex.qunawan.R;
import com.zenvarex.qunawan.vo.CityVO;

import java.util.ArrayList;
import java.util.List;

public class CityAdapter extends BaseAdapter {
	private Context myContext = null;
	private List<CityVO> mListSource = null;

	public CityAdapter(Context context, ListView listViewGoodComment) {
		this.myContext = context;
	}

	/**
	 * A null argument is ignored, so the list set earlier (or none) stays in use. The adapter
	 * keeps the caller's list object itself, not a copy.
	 */
	public void setDataSource(ArrayList<CityVO> list) {
		if (null != list) {
			mListSource = list;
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
		final CityVO row = mListSource.get(position);
		View layGoodComment;

		ViewHolder holder;
		// A row is inflated only when there is no view to recycle. A recycled convertView must
		// carry the ViewHolder that this branch put in its tag.
		if (null == convertView) {
			layGoodComment = (LinearLayout) View.inflate(this.myContext, R.layout.city_list_item, null);
			holder = new ViewHolder(layGoodComment);
			layGoodComment.setTag(holder);
		} else {
			layGoodComment = convertView;
			holder = (ViewHolder) layGoodComment.getTag();
		}
		
		TextView name = holder.getName();
		name.setText(row.getName());
		
		ImageView guidImage = holder.getGuidImage();
		// Only the value 1 shows the image. Any other value hides it, which also clears the image
		// a recycled row showed for an earlier city.
		if(row.getHasdetail()==1){
			guidImage.setVisibility(View.VISIBLE);
		}else{
			guidImage.setVisibility(View.GONE);
		}
		TextView signCount = holder.getSignCount();
		// For a count of 12 the text reads "12个景点 ", with a trailing space.
		signCount.setText(new StringBuilder().append(row.getSingincount()).append("个景点 ").toString());
		
		
		return layGoodComment;
	}

	/**
	 * Caches the child views of one inflated row. Each getter looks its view up on the first call
	 * and returns the cached view after that.
	 */
	public class ViewHolder {
		private View baseView = null;
		private TextView name;
		private TextView signCount;
		private ImageView guidImage ;

		public ViewHolder(View v) {
			baseView = v;
		}

		public TextView getName() {
			if (null == name) {
				name = (TextView) baseView.findViewById(R.id.name);
			}
			return name;
		}
		
		public TextView getSignCount() {
			if (null == signCount) {
				signCount = (TextView) baseView.findViewById(R.id.signCount);
			}
			return signCount;
		}
		
		public ImageView getGuidImage(){
			if (null == guidImage) {
				guidImage = (ImageView) baseView.findViewById(R.id.guidImage);
			}
			return guidImage;
		}
	}
}

/*
 * Lists Baidu map MKPoiInfo search results in nearsearch_list_item rows with a category icon, name
 * and address. Every row gets the same icon, chosen from the adapter-wide searchType set through
 * setSearchType. Rows reuse their views through a ViewHolder kept in the view's tag that caches
 * child lookups. setDataSource supplies the results, and getCount reports 0 until it does.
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

import com.baidu.mapapi.search.MKPoiInfo;
import com.zenvarex.qunawan.R;

import java.util.ArrayList;
import java.util.List;

public class NearSearchAdapter extends BaseAdapter {

	/**
	 * Caches the icon, name and address views of one row after their first lookup.
	 */
	public class ViewHolder {
		private View baseView = null;
		private ImageView avater;
		private TextView name;
		private TextView address;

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

		public TextView getAddress() {
			if (address == null) {
				address = (TextView) baseView.findViewById(R.id.address);
			}
			return address;
		}
	}

	private Context myContext = null;
	private List<MKPoiInfo> mListSource = null;
	/**
	 * Chooses the icon for every row at once. Values 0 to 8 each map to one category drawable.
	 */
	private int searchType;

	public NearSearchAdapter(Context context, ListView listView) {
		this.myContext = context;
	}
	
	/**
	 * Affects rows bound after the call; rows already on screen keep their icon until they are
	 * redrawn.
	 */
	public void setSearchType(int searchType) {
		this.searchType = searchType;
	}

	/**
	 * Null results are ignored and the previous list stays. A non-null list is kept by reference.
	 */
	public void setDataSource(ArrayList<MKPoiInfo> value) {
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

		// Returns null instead of throwing when there is no list or the position is outside 0 to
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
		MKPoiInfo row = mListSource.get(position);
		ViewHolder vHolder;
		if (convertView == null) {
			convertView = (LinearLayout) View.inflate(myContext,
					R.layout.nearsearch_list_item, null);
			vHolder = new ViewHolder(convertView);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}

		ImageView avater = vHolder.getAvater();
		// Only searchType values 0 to 8 set an icon. For example, 3 selects sel_near_bank and 8
		// selects sel_near_parking.
		if (searchType == 0) {
			avater.setImageDrawable(myContext.getResources().getDrawable(R.drawable.sel_near_hotel));
		} else if (searchType == 1) {
			avater.setImageDrawable(myContext.getResources().getDrawable(R.drawable.sel_near_foot));
		} else if (searchType == 2) {
			avater.setImageDrawable(myContext.getResources().getDrawable(R.drawable.sel_near_traffic));
		} else if (searchType == 3) {
			avater.setImageDrawable(myContext.getResources().getDrawable(R.drawable.sel_near_bank));
		} else if (searchType == 4) {
			avater.setImageDrawable(myContext.getResources().getDrawable(R.drawable.sel_near_shop));
		} else if (searchType == 5) {
			avater.setImageDrawable(myContext.getResources().getDrawable(R.drawable.sel_near_movie));
		} else if (searchType == 6) {
			avater.setImageDrawable(myContext.getResources().getDrawable(R.drawable.sel_near_ktv));
		} else if (searchType == 7) {
			avater.setImageDrawable(myContext.getResources().getDrawable(R.drawable.sel_near_gasstation));
		} else if (searchType == 8) {
			avater.setImageDrawable(myContext.getResources().getDrawable(R.drawable.sel_near_parking));
		}

		TextView name = vHolder.getName();
		// name and address are read directly as public fields of the Baidu MKPoiInfo result.
		name.setText(row.name);

		TextView address = vHolder.getAddress();
		address.setText(row.address);
		return convertView;
	}

}

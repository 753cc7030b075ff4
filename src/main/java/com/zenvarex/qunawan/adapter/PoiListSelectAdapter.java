/*
 * Binds AddressVO entries to poi_select_item rows that show a name, a shortened description and a
 * formatted distance. getView reuses recycled rows through a ViewHolder stored in the row's tag,
 * and no images are loaded.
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
import com.zenvarex.qunawan.vo.AddressVO;
import android.util.Log;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class PoiListSelectAdapter extends BaseAdapter {

	private Context myContext = null;
	private List<AddressVO> mListSource = null;

	public PoiListSelectAdapter(Context context, ListView listView) {
		super();
		this.myContext = context;
	}

	/**
	 * Keeps a reference to the caller's list, and null is ignored. The caller must notify the
	 * ListView itself.
	 */
	public void setDataSource(ArrayList<AddressVO> list) {
		if (list != null) {
			this.mListSource = list;
		}
	}

	@Override
	public int getCount() {
		return mListSource == null ? 0 : mListSource.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a missing list or an out-of-range index instead of throwing.
		return mListSource!=null&&position>=0&&position<mListSource.size() ? mListSource.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AddressVO row = mListSource.get(position);
		ViewHolder holder;
		// A fresh row inflates the layout and keeps a new holder in its tag, while a recycled row
		// reuses its own.
		if (convertView == null) {
			convertView = (LinearLayout) View.inflate(myContext, R.layout.poi_select_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		TextView name = holder.getName();
		name.setText(row.getName());
		Log.d("tttttttt", "row.getName()>>>>>>>>>>>>>>>>>>>>>>>>>>>"+row.getName());

		TextView desc = holder.getDesc();
		String strdesc=row.getDesc();
		// Descriptions over 30 characters keep their first 30 plus an ellipsis. getDesc() is read
		// without a null check, so every address needs a description.
		if (row.getDesc().length() > 30) {
			strdesc = String.valueOf(row.getDesc().substring(0, 30)) + "...";
		} 
		desc.setText(strdesc);

		TextView distance = holder.getDistance();
		// Cleared first so a recycled row never shows its previous distance.
		distance.setText("");
		double dist = row.getGeodist();
		DecimalFormat df = new DecimalFormat("0.0"); // 格式化小数
		// Values under 1000 are shown with one decimal and 米. Larger values are divided by 1000
		// and get 公里, so 87 gives 87.0米 and 2340 gives 2.3公里.
		if (dist < 1000.0) {
			distance.setText(String.valueOf(df.format(row.getGeodist())) + "米");
		} else {
			dist = dist / 1000.0; 
			distance.setText(String.valueOf(df.format(dist)) + "公里");
		}
		return convertView;
	}

	/**
	 * Finds each child view on its first request and caches it for the life of the row view.
	 */
	public class ViewHolder {
		private ImageView avater;
		private TextView name;
		private TextView desc;
		private TextView distance;
		
		private View baseView = null;

		public ViewHolder(View baseView) {
			super();
			this.baseView = baseView;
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

		public TextView getDesc() {
			if (desc == null) {
				desc = (TextView) baseView.findViewById(R.id.desc);
			}
			return desc;
		}

		public TextView getDistance() {
			if (distance == null) {
				distance = (TextView) baseView.findViewById(R.id.distance);
			}
			return distance;
		}

	}

}

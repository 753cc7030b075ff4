/*
 * Binds PoiVO places to poi_list_item rows that show an avatar, name, tag line, short description,
 * distance and two flag icons. getView reuses recycled rows through a ViewHolder in the row tag
 * and starts an asynchronous avatar load guarded by the image view's tag. It then trims and
 * formats each text field. Every view whose visibility depends on the row is first reset to GONE
 * and then shown if needed, because a recycled row keeps the visibility its last item left.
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

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class PoiListAdapter extends BaseAdapter {

	private Context myContext = null;
	private List<PoiVO> mListSource = null;
	private LazyImageLoader mLazyImageLoader;
	private String filePath = Constants.KEY_ICON_PATH;

	public PoiListAdapter(Context context, ListView listView) {
		super();
		this.myContext = context;
		mLazyImageLoader = new LazyImageLoader(true, filePath);
	}

	/**
	 * Keeps a reference to the caller's list, and null is ignored. No notification is sent, so the
	 * caller refreshes the ListView itself.
	 */
	public void setDataSource(ArrayList<PoiVO> list) {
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
		// Returns null for a missing list or for an index outside 0 to size minus 1, instead of
		// throwing.
		return mListSource!=null&&position>=0&&position<mListSource.size() ? mListSource.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PoiVO row = mListSource.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = (LinearLayout) View.inflate(myContext, R.layout.poi_list_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ImageView userAvatar = holder.getAvater();
		final String photoUrl = row.getAvatar();
		// The tag records the URL this recycled row wants. The callback draws only if the tag
		// still matches the captured URL, so a late image for an earlier row is discarded.
		userAvatar.setTag(photoUrl);
		try {
			userAvatar.setImageResource(R.drawable.loading);
			mLazyImageLoader.loadDrawable(photoUrl, true, new LazyImageLoader.LazyImageCallback() {
				@Override
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					if (photoUrl == null ? userAvatar.getTag() != null : !photoUrl.equals(userAvatar.getTag())) {
						return;
					}
					if (imageDrawable != null) {
						userAvatar.setImageDrawable(imageDrawable);
					} else {
						// A null drawable for the current URL leaves the loading placeholder
						// showing.
						userAvatar.setImageResource(R.drawable.loading);
					}
				}
			});
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		TextView name = holder.getName();
		// Both name views are hidden first so that only one shows, chosen by the isyouhui flag
		// below.
		name.setVisibility(View.GONE);
		TextView nameWithYouhui = holder.getNameWithYouhui();
		nameWithYouhui.setVisibility(View.GONE);
		
		// 名字显示太长截掉
		String strname;
		// Names over 10 characters keep their first 10 plus an ellipsis, so a 14-character name
		// shows as 13 characters. getName() is read without a null check, so every row needs a
		// name.
		if (row.getName().length() > 10) {
			strname = String.valueOf(row.getName().substring(0, 10)) + "...";
		} else {
			strname = row.getName();
		}
		// A flag of exactly 1 uses the nameWithYouhui view, and any other value uses the plain
		// name view.
		if (row.getIsyouhui() == 1) {
			nameWithYouhui.setVisibility(View.VISIBLE);
			nameWithYouhui.setText(strname);
		} else {
			name.setVisibility(View.VISIBLE);
			name.setText(strname);
		}
		TextView impress = holder.getImpress();
		String strImpress = Tools.getTags(row.getTags());
		// Tag text is cut to 15 characters plus an ellipsis. If Tools.getTags gives an empty
		// string, the place type is shown instead. The empty check runs after the cut, and the cut
		// never empties a string.
		if (strImpress.length() > 15) {
			strImpress = String.valueOf(strImpress.substring(0, 15)) + "...";
		}
		if (strImpress.length() == 0) {
			strImpress = row.getType();
		}
		impress.setText(strImpress);

		TextView desc = holder.getDesc();
		String strdesc = row.getShortdesc();
		if (strdesc.length() > 15) {
			strdesc = String.valueOf(strdesc.substring(0, 15)) + "...";
		}
		// An empty short description shows a fixed placeholder text instead.
		if (strdesc.length() == 0) {
			strdesc = "暂无描述";
		}
		desc.setText(strdesc);

		TextView distance = holder.getDistance();
		distance.setText("");
		double dist = row.getGeodist();
		DecimalFormat df = new DecimalFormat("0.0"); // 格式化小数
		// Distances under 1000 are shown with one decimal and the 米 suffix. Larger ones are
		// divided by 1000 and get the 公里 suffix, so 523 gives 523.0米 and 1530 gives 1.5公里.
		if (dist < 1000.0) {
			distance.setText(String.valueOf(df.format(row.getGeodist())) + "米");
		} else {
			dist = dist / 1000.0;
			distance.setText(String.valueOf(df.format(dist)) + "公里");
		}

		ImageView ishot = holder.getIshot();
		// Reset to GONE so a recycled row does not keep the flag of its previous item. Only a
		// value of 1 shows it.
		ishot.setVisibility(View.GONE);
		if (row.getIshot() == 1) {
			ishot.setVisibility(View.VISIBLE);
		}
		ImageView wantto = holder.getWanto();
		// Same reset-then-show rule as the hot flag, keyed on iswant being 1.
		wantto.setVisibility(View.GONE);
		if (row.getIswant() == 1) {
			wantto.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	/**
	 * Finds each child view on its first request and caches it for the life of the row view.
	 */
	public class ViewHolder {
		private ImageView avater;
		private ImageView wanto;
		private ImageView ishot;
		private TextView name;
		private TextView nameWithYouhui;
		private TextView impress;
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

		public TextView getNameWithYouhui() {
			if (nameWithYouhui == null) {
				nameWithYouhui = (TextView) baseView.findViewById(R.id.nameWithYouhui);
			}
			return nameWithYouhui;
		}

		public TextView getImpress() {
			if (impress == null) {
				impress = (TextView) baseView.findViewById(R.id.impress);
			}
			return impress;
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

		public ImageView getWanto() {
			if (wanto == null) {
				wanto = (ImageView) baseView.findViewById(R.id.wanto);
			}
			return wanto;
		}

		public ImageView getIshot() {
			if (ishot == null) {
				ishot = (ImageView) baseView.findViewById(R.id.ishot);
			}
			return ishot;
		}
	}

}

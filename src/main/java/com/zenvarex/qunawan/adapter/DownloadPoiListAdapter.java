/*
 * Binds a list of downloaded places to rows of the poi_list_item layout, one POIDownloadVO per
 * row, reading each place's fields from its nested detail object. Callers hand in the list with
 * setDataSource and set the delete listener and its visibility before the list is drawn; getView
 * reads those fields on every bind. Each row reuses a ViewHolder stored as the recycled view's tag
 * and starts an avatar load through the shared LazyImageLoader. It shortens the name, tags and
 * description, and hides the distance, hot and want-to icons. The delete icon carries the row
 * position, so one listener can serve every row.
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
import com.zenvarex.qunawan.util.Tools;
import com.zenvarex.qunawan.vo.POIDownloadVO;

import java.util.ArrayList;
import java.util.List;

public class DownloadPoiListAdapter extends BaseAdapter {
	/**
	 * Cache location handed to the image loader created in the constructor.
	 */
	private String filePath = Constants.KEY_ICON_PATH;

	private Context myContext = null;

	private List<POIDownloadVO> mListSource = null;
	// 是否显示删除按钮
	private boolean delVisible = false;
	// 删除按钮的点击事件
	private View.OnClickListener onDelClickListener = null;
	// 图片加载的工具
	private LazyImageLoader mLazyImageLoader;

	public DownloadPoiListAdapter(Context conetxt) {
		myContext = conetxt;
		mLazyImageLoader = new LazyImageLoader(true, filePath);
	}

	/**
	 * A null list is ignored, so the previous data stays. The caller's list object is stored
	 * directly, not copied. Nothing here notifies the adapter, so the caller must trigger a
	 * refresh after changing data.
	 */
	public void setDataSource(ArrayList<POIDownloadVO> values) {
		if (values != null)
			mListSource = values;
	}

	public void setDelVisible(boolean visible) {
		delVisible = visible;
	}

	public void setOnDelClickListener(View.OnClickListener listener) {
		onDelClickListener = listener;
	}

	public int getCount() {
		return (mListSource == null ? 0 : mListSource.size());
	}

	/**
	 * Returns null instead of throwing when no data is set or the position is outside 0..size-1.
	 */
	public Object getItem(int position) {
		if (mListSource == null || position < 0 || position >= mListSource.size())
			return null;
		return mListSource.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Holds the row's root view and looks up each child view with findViewById only on first
	 * access, so rebinding a recycled row skips repeated searches of the view tree.
	 */
	public class ViewHolder {
		private View baseView = null;
		private ImageView avater = null;
		private TextView name = null;
		private TextView nameWithYouhui = null;
		private TextView impress = null; // aka,tags
		private TextView desc = null;
		private TextView distance = null;
		private ImageView wanto = null;
		private ImageView ishot = null;
		// 删除按钮
		private ImageView delImage = null;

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

		public TextView getNameWithYouhui() {
			if (nameWithYouhui == null)
				nameWithYouhui = (TextView) baseView.findViewById(R.id.nameWithYouhui);
			return nameWithYouhui;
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

		public ImageView getDelImage() {
			if (delImage == null) {
				delImage = (ImageView) baseView.findViewById(R.id.delImage);
			}
			return delImage;
		}
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		POIDownloadVO row = mListSource.get(position);
		ViewHolder holder = null;
		// A new row is inflated only when the list offers no recycled view; otherwise the holder
		// attached to the recycled view is reused along with its cached child views.
		if (convertView == null) {
			convertView = (LinearLayout) View.inflate(myContext,
					R.layout.poi_list_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// avatar
		final ImageView userAvatar = holder.getAvater();

		final String photoUrl = row.getPoiDetailVO().getAvatar();
		// The URL tag marks which place currently owns this image view, since a recycled view may
		// be rebound to another place before its earlier load completes.
		userAvatar.setTag(photoUrl);
		try {
			userAvatar.setImageResource(R.drawable.loading);
			mLazyImageLoader.loadDrawable(photoUrl, true,
					new LazyImageLoader.LazyImageCallback() {
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl) {
							Object currentTag = userAvatar.getTag();
							// If the tag no longer matches this row's URL, the view now belongs to
							// another row and applying this result would show the wrong picture; a
							// null URL matches only a null tag.
							if (photoUrl == null ? currentTag != null
									: !photoUrl.equals(currentTag))
								return;
							// A load that yields no drawable falls back to the loading image.
							if (imageDrawable != null)
								userAvatar.setImageDrawable(imageDrawable);
							else
								userAvatar.setImageResource(R.drawable.loading);
						}
					});
		} catch (OutOfMemoryError e) {
			// Load failures, including running out of memory, are only printed, and the rest of
			// the row is still bound.
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// nameView:带优惠或不带
		TextView name = holder.getName();
		// Both name views start hidden on each bind because a recycled row may still carry another
		// place's visibility; only one is shown below.
		name.setVisibility(View.GONE);
		TextView nameWithYouhui = holder.getNameWithYouhui();
		nameWithYouhui.setVisibility(View.GONE);
		// Names longer than 10 characters are cut to their first 10 plus "...", so a 12-character
		// name shows 10 characters and the ellipsis.
		String strname;
		// 过长截取
		if (row.getPoiDetailVO().getName().length() > 10)
			strname = row.getPoiDetailVO().getName().substring(0, 10)
					+ "...";
		else
			strname = row.getPoiDetailVO().getName();

		// An isyouhui value of 1 selects the nameWithYouhui view; any other value uses the plain
		// name view.
		if (row.getPoiDetailVO().getIsyouhui() == 1) {
			nameWithYouhui.setVisibility(View.VISIBLE);
			nameWithYouhui.setText(strname);

		} else {
			name.setVisibility(View.VISIBLE);
			name.setText(strname);

		}
		// impress
		TextView impress = holder.getImpress();
		// The tag text is cut to 15 characters plus "..."; only when the tag list yields an empty
		// string does the place's type show instead.
		String strImpress = Tools
				.getTags2(row.getPoiDetailVO().getPtagList());
		if (strImpress.length() > 15) {
			strImpress = strImpress.substring(0, 15) + "...";
		}
		if (strImpress.length() == 0) {
			strImpress = row.getPoiDetailVO().getType();
		}
		impress.setText(strImpress);
		// desc
		TextView desc = holder.getDesc();
		// Descriptions over 15 characters are cut the same way, and an empty description is
		// replaced by the fixed text "暂无描述".
		String strdesc = row.getPoiDetailVO().getShortdesc();
		if (strdesc.length() > 15) {
			strdesc = strdesc.substring(0, 15) + "...";
		}
		if (strdesc.length() == 0) {
			strdesc = "暂无描述";
		}
		desc.setText(strdesc);
		// distance
		TextView distance = holder.getDistance();
		// Distance, hot and want-to indicators are always hidden in this list.
		distance.setVisibility(View.GONE);
		// ishot
		ImageView ishot = holder.getIshot();
		ishot.setVisibility(View.GONE);
		//wanto
		ImageView wanto = holder.getWanto();
		wanto.setVisibility(View.GONE);
		
		// delIamge 删除按钮执行的动作时，向外抛出去
		ImageView delImage = holder.getDelImage();
		// The row position is stored as the tag so the shared delete listener can tell which item
		// was tapped; the icon stays hidden unless setDelVisible(true) was called.
		delImage.setTag(position);
		delImage.setVisibility(View.GONE);
		if (delVisible) {
			delImage.setOnClickListener(onDelClickListener);
			delImage.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

}

/*
 * Binds a list of PlayVO items to rows of the lyq_catalog_other_list_item layout. setDataSource
 * supplies the list. getView reuses the ViewHolder kept on a recycled row and starts the picture
 * load through the shared LazyImageLoader. It sets the name, shows or hides a separate marker view
 * based on the item's isyouhui flag, and shortens the description.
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
import com.zenvarex.qunawan.vo.PlayVO;

import java.util.ArrayList;
import java.util.List;

public class LYQCatalogAdapter extends BaseAdapter {
	private String filePath = Constants.KEY_ICON_PATH;

	private Context myContext = null;

	private List<PlayVO> mListSource = null;
	private LazyImageLoader mLazyImageLoader;

	public LYQCatalogAdapter(Context conetxt) {
		myContext = conetxt;
		mLazyImageLoader = new LazyImageLoader(true, filePath);
	}

	/**
	 * A null list is ignored; otherwise the caller's list object is stored directly.
	 */
	public void setDataSource(ArrayList<PlayVO> values) {
		if (values != null)
			mListSource = values;
	}

	public int getCount() {
		return (mListSource == null ? 0 : mListSource.size());
	}

	public Object getItem(int position) {
		return mListSource.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Caches the row's child views, each looked up by findViewById on first access.
	 */
	public class ViewHolder {
		private View baseView = null;
		private ImageView avatar = null;
		private TextView name = null;
		private TextView nameWithYouhui = null;
		private TextView desc = null;

		public ViewHolder(View v) {
			baseView = v;
		}

		public ImageView getAvatar() {
			if (avatar == null)
				avatar = (ImageView) baseView.findViewById(R.id.avatar);
			return avatar;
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

		public TextView getDesc() {
			if (desc == null)
				desc = (TextView) baseView.findViewById(R.id.desc);
			return desc;
		}

	}

	public View getView(int position, View view, ViewGroup parent) {
		PlayVO row = mListSource.get(position);
		ViewHolder holder = null;
		if (view == null) {
			view = (LinearLayout) View.inflate(myContext, R.layout.lyq_catalog_other_list_item, null);
			holder = new ViewHolder(view);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// mPhoto
		final ImageView userAvatar = holder.getAvatar();

		final String photoUrl = row.getUrl();
		// The URL tag records which item the recycled image view currently shows.
		userAvatar.setTag(photoUrl);

		try {
			userAvatar.setImageResource(R.drawable.loading);
			mLazyImageLoader.loadDrawable(photoUrl, true,
					new LazyImageLoader.LazyImageCallback() {
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl) {
							// A result is applied only while the tag still equals this item's URL,
							// and a null URL matches only a null tag. Without this check, a slow
							// load could paint its picture into a row now showing another item.
							if (photoUrl == null ? userAvatar.getTag() != null
									: !photoUrl.equals(userAvatar.getTag()))
								return;
							// A load that yields no drawable shows image_not_found_s instead of
							// leaving the loading image.
							if (imageDrawable != null)
								userAvatar.setImageDrawable(imageDrawable);
							else
								userAvatar.setImageResource(R.drawable.image_not_found_s);
						}
					});
		} catch (OutOfMemoryError e) {
			// Errors are only printed, and the name and description are still bound.
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// name
		TextView name = holder.getName();
		// The full name is shown without truncation.
		name.setText(row.getName());

		TextView nameWithYouhui = holder.getNameWithYouhui();
		// The marker view is set visible or gone on every bind, so a recycled row never keeps the
		// previous item's state.
		boolean isyouhui = row.getIsyouhui();
		if (isyouhui)
			nameWithYouhui.setVisibility(View.VISIBLE);
		else
			nameWithYouhui.setVisibility(View.GONE);

		TextView desc = holder.getDesc();
		String strDesc = row.getDesc();
		// Descriptions over 30 characters show the first 30 plus "...".
		if (strDesc.length() > 30)
			strDesc = strDesc.substring(0, 30) + "...";
		desc.setText(strDesc);
		return view;
	}

}

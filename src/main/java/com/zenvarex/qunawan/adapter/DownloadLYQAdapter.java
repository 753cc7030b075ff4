/*
 * Binds LYQDownloadVO rows to rows inflated from special_list_item, each showing an image, a name,
 * a shortened description and an optional delete icon, all taken from the row's LyqDetailVO. The
 * caller sets the list, the delete flag and listener, and a touch listener. getView reads all of
 * these on every bind. Rows are recycled through a ViewHolder kept in the row's tag. The image
 * view is tagged with the URL being loaded, or with null when there is none, and the loader
 * callback draws only when the tag still matches.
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
import com.zenvarex.qunawan.vo.ImpressVO;
import com.zenvarex.qunawan.vo.LYQDownloadVO;

import java.util.ArrayList;
import java.util.List;

public class DownloadLYQAdapter extends BaseAdapter {

	private String filePath = Constants.KEY_ICON_PATH;
	private Context myContext = null;
	private List<LYQDownloadVO> mListSource = null;
	private View.OnTouchListener myTouchListener = null;
	private boolean delVisible = false;
	private View.OnClickListener onDelClickListener = null;
	private LazyImageLoader mLazyImageLoader;

	public DownloadLYQAdapter(Context context) {
		this.myContext = context;
		// One loader, built with the icon path from Constants, serves all rows of this adapter.
		mLazyImageLoader = new LazyImageLoader(true, filePath);
	}

	public void setDelVisible(boolean delVisible) {
		this.delVisible = delVisible;
	}

	public void setOnDelClickListener(View.OnClickListener onDelClickListener) {
		this.onDelClickListener = onDelClickListener;
	}

	/**
	 * The listener is attached to each row's layoutSpecialList during getView, so it must be set
	 * before rows are bound to take effect.
	 */
	public void setMyTouchListener(View.OnTouchListener myTouchListener) {
		this.myTouchListener = myTouchListener;
	}

	/**
	 * A null list is ignored and the earlier list stays in use. The caller's list is kept, not
	 * copied.
	 */
	public void setDataSource(ArrayList<LYQDownloadVO> list) {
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
		final LYQDownloadVO row = mListSource.get(position);
		View layGoodComment;

		ViewHolder holder;
		if (null == convertView) {
			layGoodComment = (LinearLayout) View.inflate(this.myContext, R.layout.special_list_item, null);
			holder = new ViewHolder(layGoodComment);
			layGoodComment.setTag(holder);
		} else {
			layGoodComment = convertView;
			holder = (ViewHolder) layGoodComment.getTag();
		}

		final ImageView userAvatar = holder.getAvatar();

		// The image is loaded only when the avatar list has entries, and only the first entry is
		// used. That entry must be an ImpressVO. With no entries the image view shows the not-found image.
		if (null != row.getLyqDetailVO().getAvatarlist() && row.getLyqDetailVO().getAvatarlist().size() > 0) {
			final String photoUrl = ((ImpressVO) row.getLyqDetailVO().getAvatarlist().get(0)).getUrl();
			// The tag marks which URL this binding is waiting for. The callback checks it before
			// drawing.
			userAvatar.setTag(photoUrl);
			try {
				userAvatar.setImageResource(R.drawable.loading);
				mLazyImageLoader.loadDrawable(photoUrl, false, new LazyImageLoader.LazyImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable, String imageUrl) {
						// A null URL never applies a result. Otherwise the drawable is used only
						// while the view's tag still equals this URL.
						if (null == photoUrl || !photoUrl.equals(userAvatar.getTag())) {
							return;
						}
						if (null != imageDrawable) {
							userAvatar.setImageDrawable(imageDrawable);
						} else {
							userAvatar.setImageResource(R.drawable.image_not_found_s);
						}
					}
				});
			} catch (OutOfMemoryError e) {
				// If starting the load throws, the error is printed and the row keeps the loading
				// image.
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// Clearing the tag makes any pending callback from this view's earlier binding fail
			// its equality check, so a late image cannot replace the not-found image.
			userAvatar.setTag(null);
			userAvatar.setImageResource(R.drawable.image_not_found_s);
		}

		TextView name = holder.getName();
		name.setText(row.getLyqDetailVO().getName());

		TextView content = holder.getContent();
		// Descriptions over 30 characters are cut to the first 30 plus "...". A 45-character
		// description therefore shows 30 characters and "...".
		content.setText(row.getLyqDetailVO().getDesc().length() > 30 ? new StringBuilder().append(
				row.getLyqDetailVO().getDesc().substring(0, 30)).append("...").toString() : row.getLyqDetailVO()
				.getDesc());

		LinearLayout layoutSpecialList = holder.getLayoutSpecialList();
		// The touched layout carries its row position in its tag. The same touch listener instance
		// is attached to every row.
		layoutSpecialList.setTag(position);
		layoutSpecialList.setOnTouchListener(myTouchListener);

		ImageView delImage = holder.getDelImage();
		delImage.setTag(position);
		// The icon is hidden before the flag is checked, so a recycled row loses the icon when the
		// flag is off. The position tag identifies the row. When the flag is off, a listener
		// attached earlier remains set, but the icon stays hidden.
		delImage.setVisibility(View.GONE);
		if (delVisible) {
			delImage.setOnClickListener(onDelClickListener);
			delImage.setVisibility(View.VISIBLE);
		}
		return layGoodComment;
	}

	/**
	 * Caches the child views of one inflated row. Each getter finds its view on the first call and
	 * returns the cached one after that.
	 */
	public class ViewHolder {
		private View baseView = null;
		private ImageView avatar;
		private TextView name;
		private TextView content;
		private LinearLayout layoutSpecialList;
		private ImageView delImage;

		public ViewHolder(View v) {
			baseView = v;
		}

		public ImageView getAvatar() {
			if (null == avatar) {
				avatar = (ImageView) baseView.findViewById(R.id.avatar);
			}
			return avatar;
		}

		public TextView getName() {
			if (null == name) {
				name = (TextView) baseView.findViewById(R.id.name);
			}
			return name;
		}

		public TextView getContent() {
			if (null == content) {
				content = (TextView) baseView.findViewById(R.id.content);
			}
			return content;
		}

		public LinearLayout getLayoutSpecialList() {
			if (null == layoutSpecialList) {
				layoutSpecialList = (LinearLayout) baseView.findViewById(R.id.layoutSpecialList);
			}
			return layoutSpecialList;
		}

		public ImageView getDelImage() {
			if (null == delImage) {
				delImage = (ImageView) baseView.findViewById(R.id.delImage);
			}
			return delImage;
		}

	}
}

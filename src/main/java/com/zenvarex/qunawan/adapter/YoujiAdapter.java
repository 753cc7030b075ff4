/*
 * Android list adapter that renders YouJiVo rows with a thumbnail, a title and either an
 * author/date block or a description block. setTravelMenu picks which block every row shows, and
 * setDataSource supplies the list. getView reuses rows through a ViewHolder in the view's tag,
 * shows a loading placeholder and asks LazyImageLoader for the picture. The image callback applies
 * its result only if the view's tag still matches the requested URL. In travel-menu mode the title
 * also gets the city name in brackets.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvarex.qunawan.R;
import com.zenvarex.qunawan.util.Constants;
import com.zenvarex.qunawan.util.DateTime;
import com.zenvarex.qunawan.util.LazyImageLoader;
import com.zenvarex.qunawan.vo.YouJiVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 游记 旅行宝典
 */
public class YoujiAdapter extends BaseAdapter {
	private String filePath = Constants.KEY_ICON_PATH;
	private Context myContext = null;
	private List<YouJiVo> mListSource = null;
	private LazyImageLoader mLazyImageLoader;
	private boolean isTravelMenu = false;

	public YoujiAdapter(Context context, ListView listview) {
		myContext = context;
		mLazyImageLoader = new LazyImageLoader(true, filePath);
	}

	/**
	 * The flag is read on every getView call, so it affects the rows bound after it is set.
	 */
	public void setTravelMenu(boolean isTravelMenu) {
		this.isTravelMenu= isTravelMenu;
	}
	
	/**
	 * A null argument is ignored, so the previous list stays in place.
	 */
	public void setDataSource(ArrayList<YouJiVo> lis) {
		if (lis != null) {
			mListSource = lis;
		}
	}

	@Override
	public int getCount() {
		// Reports zero rows until a non-null list has been set.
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
		final YouJiVo row = mListSource.get(position);
		ViewHolder holder = null;

		if (convertView == null) {
			convertView = (LinearLayout) View.inflate(myContext,
					R.layout.poi_youji_list_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ImageView iamge = holder.getImage();
		final String photoUrl = row.getImage();
		// The tag records the URL this view now wants, for the callback's check.
		iamge.setTag(photoUrl);
		try {
			// The placeholder is set first so a reused row does not keep showing the previous
			// row's picture while the new one loads.
			iamge.setImageResource(R.drawable.image_loading_b);
			mLazyImageLoader.loadDrawable(photoUrl, true,
					new LazyImageLoader.LazyImageCallback() {
						@Override
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl) {
							// A null URL matches only a null tag; any mismatch means the view was
							// rebound to another row, so the late result is discarded.
							if (photoUrl == null ? iamge.getTag() != null
									: !photoUrl.equals(iamge.getTag())) {
								return;
							}
							if (imageDrawable != null) {
								iamge.setImageDrawable(imageDrawable);
							} else {
								iamge.setImageResource(R.drawable.image_not_found_s);
							}
						}
					});
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		TextView title = holder.getTitle();
		// This plain title may be overwritten below with a city prefix in travel-menu mode.
		title.setText(row.getTitle());

		if(!isTravelMenu){
			holder.getLayoutAuthor().setVisibility(View.VISIBLE);
			holder.getLayoutDesc().setVisibility(View.GONE);
			TextView author = holder.getAuthor();
			author.setText("作者："+row.getAuthor());
			TextView dateline = holder.getDateline();
			dateline.setText(DateTime.getTimeInMillis3(row.getDateline()));
		}else{// travelMenu
			// The city name must be non-null here; an empty one leaves the plain title, while city
			// "Lhasa" and title "Notes" give "【Lhasa】Notes".
			if(row.getCityname().length()>0){
				title.setText("【"+row.getCityname()+"】" + row.getTitle());
			}
			// Both blocks are toggled in each branch because a recycled row may still carry the
			// other mode's visibility.
			holder.getLayoutAuthor().setVisibility(View.GONE);
			holder.getLayoutDesc().setVisibility(View.VISIBLE);
			TextView desc = holder.getDesc();
			desc.setText(row.getDesc());
		}

		
		return convertView;
	}

	/************* ViewHolder *******************/
	public class ViewHolder {
		private View baseView = null;
		private ImageView image;
		private TextView title,desc,author,dateline;
		private RelativeLayout layoutAuthor,layoutDesc;

		public ViewHolder(View v) {
			baseView = v;
		}

		/**
		 * Child views are looked up once on first access and cached in the holder.
		 */
		public ImageView getImage() {
			if (image == null) {
				image = (ImageView) baseView.findViewById(R.id.image);
			}
			return image;
		}

		public TextView getTitle() {
			if (title == null) {
				title = (TextView) baseView.findViewById(R.id.title);
			}
			return title;
		}
		
		public RelativeLayout getLayoutAuthor() {
			if (layoutAuthor == null) {
				layoutAuthor = (RelativeLayout) baseView.findViewById(R.id.layoutAuthor);
			}
			return layoutAuthor;
		}
		public RelativeLayout getLayoutDesc() {
			if (layoutDesc == null) {
				layoutDesc = (RelativeLayout) baseView.findViewById(R.id.layoutDesc);
			}
			return layoutDesc;
		}
		public TextView getDesc() {
			if (desc == null) {
				desc = (TextView) baseView.findViewById(R.id.desc);
			}
			return desc;
		}
		
		public TextView getAuthor() {
			if (author == null) {
				author = (TextView) baseView.findViewById(R.id.author);
			}
			return author;
		}
		public TextView getDateline() {
			if (dateline == null) {
				dateline = (TextView) baseView.findViewById(R.id.dateline);
			}
			return dateline;
		}

	}
}

/*
 * Android list adapter that shows each YouJiDetailListVO row as either HTML text or an image
 * fetched through LazyImageLoader. setDataSource supplies the list, and getView binds one row at a
 * time, reusing recycled rows through a ViewHolder kept in the view's tag. Images load through a
 * callback, which checks the ImageView's tag against its own URL before using the result, then
 * scales the bitmap to StorageVO.screenWidth. The listener given to setOnClickListener is attached
 * to every image view that getView binds.
 */
package com.zenvarex.qunawan.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvarex.qunawan.R;
import com.zenvarex.qunawan.util.Constants;
import com.zenvarex.qunawan.util.LazyImageLoader;
import com.zenvarex.qunawan.vo.StorageVO;
import com.zenvarex.qunawan.vo.YouJiDetailListVO;

import java.util.List;

/**
 * 游记
 */
public class YouJiDetailListAdapter extends BaseAdapter {
	private String filePath = Constants.KEY_ICON_PATH;
	private Context myContext = null;
	private List<YouJiDetailListVO> mListSource = null;
	private LazyImageLoader mLazyImageLoader;
	private OnClickListener onClickListener = null;

	public YouJiDetailListAdapter(Context context) {
		myContext = context;
		mLazyImageLoader = new LazyImageLoader(true, filePath);
	}

	public OnClickListener getOnClickListener() {
		return onClickListener;
	}

	public void setOnClickListener(OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	/**
	 * A null argument is ignored, so the previous list stays in place; the list is held by
	 * reference, not copied.
	 */
	public void setDataSource(List<YouJiDetailListVO> list) {
		if (list != null) {
			mListSource = list;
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
		// The position doubles as the id, so ids change whenever the list contents shift.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			final YouJiDetailListVO row = mListSource.get(position);
			ViewHolder holder = null;

			// Only a newly inflated row gets a new ViewHolder; a recycled row already carries its
			// holder in the tag.
			if (convertView == null) {
				convertView = (LinearLayout) View.inflate(myContext,
						R.layout.youji_detail_list_item, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			TextView txtContent = holder.getContent();
			// Both widgets are hidden first because a recycled row may still be showing the other
			// kind of content.
			txtContent.setVisibility(View.GONE);
			final ImageView imageView = holder.getIamge();
			imageView.setVisibility(View.GONE);
			if (row.isIstxt()) {
				txtContent.setVisibility(View.VISIBLE);
				txtContent.setText(Html.fromHtml(row.getTxt()));
			} else {
				imageView.setVisibility(View.VISIBLE);
				final String photoUrl = row.getImage();
				// The tag records which URL this view now wants; the load callback compares
				// against it.
				imageView.setTag(photoUrl);
				// The listener receives the ImageView itself, whose tag holds this row's image
				// URL.
				imageView.setOnClickListener(this.onClickListener);
				try {
					mLazyImageLoader.loadDrawable(photoUrl, true,
							new LazyImageLoader.LazyImageCallback() {
								@Override
								public void imageLoaded(Drawable imageDrawable,
										String imageUrl) {
									try {
										// The view may have been rebound to another URL before
										// this load finished, and then the result is dropped; with
										// a null photoUrl the check is skipped.
										if (photoUrl != null
												&& !photoUrl.equals(imageView.getTag())) {
											return;
										}
										if (imageDrawable != null) {
											BitmapDrawable d = (BitmapDrawable) imageDrawable;
											Bitmap bitmap = d.getBitmap();
											// One scale factor is used on both axes to make the
											// bitmap as wide as the screen and keep its aspect
											// ratio, e.g. screenWidth 1080 and a 540x400 bitmap
											// give 2.0 and a 1080x800 copy.
											if (bitmap != null) {
												// 得到屏幕宽度
												float scaleWidth = (float) StorageVO.screenWidth
														/ bitmap.getWidth();
												// 设置图片缩放比例
												Matrix matrix = new Matrix();
												matrix.postScale(scaleWidth,
														scaleWidth);
												Bitmap newBitmap = Bitmap
														.createBitmap(
																bitmap,
																0,
																0,
																bitmap.getWidth(),
																bitmap.getHeight(),
																matrix, true);
												// 设置Bitmap到Imageview
												imageView
														.setBackgroundColor(myContext
																.getResources()
																.getColor(
																		R.color.gray));
												imageView
														.setImageDrawable(new BitmapDrawable(
																newBitmap));
												// Only bitmaps wider than 300 px take the scaled
												// size as layout size; a 200x150 bitmap keeps a
												// 200x150 layout even though the drawable was
												// scaled.
												if (bitmap.getWidth() > 300) {
													imageView
															.setLayoutParams(new LinearLayout.LayoutParams(
																	newBitmap
																			.getWidth(),
																	newBitmap
																			.getHeight()));
												} else {
													imageView
															.setLayoutParams(new LinearLayout.LayoutParams(
																	bitmap.getWidth(),
																	bitmap.getHeight()));
												}
												// 释放
												if (bitmap != null
														&& bitmap.isRecycled()) {
													bitmap.recycle();
												}
												if (newBitmap != null
														&& newBitmap
																.isRecycled()) {
													newBitmap.recycle();
												}
											}
										} else {
											// A null drawable from the loader shows the not-found
											// placeholder instead.
											imageView
													.setImageResource(R.drawable.image_not_found_s);
										}
									} catch (NullPointerException e) {
										e.printStackTrace();
									} catch (OutOfMemoryError e) {
										e.printStackTrace();
									}
								}
							});
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The view is returned even when an exception was caught above, possibly half bound.
		return convertView;
	}

	/************* ViewHolder *******************/
	public class ViewHolder {
		private View baseView = null;
		private ImageView iamge;
		private TextView content;

		public ViewHolder(View v) {
			baseView = v;
		}

		/**
		 * Each child view is looked up once on first access and then cached in the holder.
		 */
		public ImageView getIamge() {
			if (iamge == null) {
				iamge = (ImageView) baseView.findViewById(R.id.imageContent);
			}
			return iamge;
		}

		public TextView getContent() {
			if (content == null) {
				content = (TextView) baseView.findViewById(R.id.txtContent);
			}
			return content;
		}
	}
}

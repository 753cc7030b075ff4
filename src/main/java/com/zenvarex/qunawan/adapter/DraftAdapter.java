/*
 * Binds saved drafts to rows of the draft_list_item layout, one DraftVo per row. setDataSource
 * supplies the list, and setDelVisible and setOnDelClickListener control the delete icon that
 * getView adds to each row. Each bind maps the draft's type code to a label, shortens the place
 * name and content, and formats the dateline. It also decodes the draft's local image file when
 * one exists and colours the note line by whether a message is stored. The delete icon is tagged
 * with the draft's dateline, so the listener can tell drafts apart by that value.
 */
package com.zenvarex.qunawan.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvarex.qunawan.R;
import com.zenvarex.qunawan.util.CString;
import com.zenvarex.qunawan.util.DateTime;
import com.zenvarex.qunawan.util.Tools;
import com.zenvarex.qunawan.vo.DraftVo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DraftAdapter extends BaseAdapter {
	private Context myContext = null;
	private List<DraftVo> mListSource = null;

	/* 删除 */
	private View.OnClickListener onDelClickListener = null;
	private boolean delVisible = false;

	public View.OnClickListener getOnDelClickListener() {
		return onDelClickListener;
	}

	public void setOnDelClickListener(View.OnClickListener clickListener) {
		this.onDelClickListener = clickListener;
	}

	public void setDelVisible(boolean visible) {
		this.delVisible = visible;
	}

	public DraftAdapter(Context conetxt) {
		myContext = conetxt;
	}

	/**
	 * A null list is ignored and the earlier data kept; otherwise the caller's list object is
	 * stored directly.
	 */
	public void setDataSource(ArrayList<DraftVo> values) {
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
	 * Caches the child views of one draft row; each is found by findViewById on first use and kept
	 * for later binds of the recycled view.
	 */
	public class ViewHolder {
		private View baseView = null;
		private ImageView avatar = null; // 头像
		private TextView typeName = null;
		private TextView contentText = null;
		private TextView message = null;
		private TextView dataLine = null;
		private TextView poiName = null;
		private ImageView delImage = null;

		public ViewHolder(View v) {
			baseView = v;
		}

		public View getBaseView() {
			return baseView;
		}

		public TextView getTypeName() {
			if (typeName == null) {
				typeName = (TextView) baseView.findViewById(R.id.typeName);
			}
			return typeName;
		}

		public TextView getContentText() {
			if (contentText == null) {
				contentText = (TextView) baseView.findViewById(R.id.contentText);
			}
			return contentText;
		}

		public TextView getMessage() {
			if (message == null) {
				message = (TextView) baseView.findViewById(R.id.message);
			}
			return message;
		}

		public TextView getDataLine() {
			if (dataLine == null) {
				dataLine = (TextView) baseView.findViewById(R.id.dataLine);
			}
			return dataLine;
		}

		public TextView getPoiName() {
			if (poiName == null) {
				poiName = (TextView) baseView.findViewById(R.id.poiName);
			}

			return poiName;
		}

		public ImageView getAvatar() {
			if (avatar == null) {
				avatar = (ImageView) baseView.findViewById(R.id.avatar);
			}

			return avatar;
		}

		/* 删除按钮 */
		public ImageView getDelImage() {
			if (delImage == null) {
				delImage = (ImageView) baseView.findViewById(R.id.delImage);
			}
			return delImage;
		}
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		DraftVo row = mListSource.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = (LinearLayout) View.inflate(myContext, R.layout.draft_list_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 类型
		TextView typeName = holder.getTypeName();
		String type = row.getType();
		// Type "0" is labelled 微博 and "1" 签到; any other value, including an unknown code, is
		// labelled 点评.
		if (type.equals("0")) {
			typeName.setText("微博");
		} else if (type.equals("1")) {
			typeName.setText("签到");
		} else {
			typeName.setText("点评");
		}
		// poi名称
		TextView poiName = holder.getPoiName();
		String name;
		// Place names over 8 characters show the first 8 plus "...".
		if (row.getPoiName().length() > 8) {
			name = row.getPoiName().substring(0, 8) + "...";
		} else {
			name = row.getPoiName();
		}
		poiName.setText(name);
		// 时间
		TextView dataLine = holder.getDataLine();
		// The stored dateline is formatted for display by DateTime.getTimeInMillis.
		dataLine.setText(DateTime.getTimeInMillis((row.getDateLine())));
		// 图片
		ImageView avatarImage = holder.getAvatar();
		// The image view is hidden first so a recycled row never keeps an earlier draft's picture;
		// it is shown only for a non-empty trimmed path.
		avatarImage.setVisibility(View.GONE);
		String mPhotoPath = row.getImagePath().trim();
		if (!CString.isNullOrEmpty(mPhotoPath)) {
			avatarImage.setVisibility(View.VISIBLE);
			avatarImage.setTag(mPhotoPath);
			// Clearing the bitmap before decoding means a path whose file no longer exists leaves
			// the view blank rather than showing the previous row's image.
			avatarImage.setImageBitmap(null);

			File file = new File(mPhotoPath);
			if (file.exists()) {
				// Decode options come from Tools.getOpts2, based on the file's size in bytes, and
				// the decode runs on the calling thread during getView.
				BitmapFactory.Options opts = Tools.getOpts2(file.length());
				Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), opts);
				avatarImage.setImageBitmap(bitmap);
				if (bitmap != null && bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
		}
		// 内容
		TextView contentText = holder.getContentText();
		// Content longer than 15 characters is cut to 12 plus "...", so a 20-character text shows
		// 12 characters and the ellipsis; content of 15 or fewer characters shows whole.
		if (row.getContent().length() > 15) {
			String content;
			content = row.getContent().substring(0, 12) + "...";
			contentText.setText(content);
		} else {
			contentText.setText(row.getContent());
		}

		// 备注
		TextView message = holder.getMessage();

		String msg = row.getMessage();
		// A null or empty note marks a plain saved draft, shown in green as 保存草稿; otherwise the
		// note is shown in red after the prefix 出错详情:.
		if (CString.isNullOrEmpty(msg)) {
			// 备注为空，保存草稿
			message.setTextColor(myContext.getResources().getColor(R.color.greenLight));
			msg = "保存草稿";
		} else {
			message.setTextColor(myContext.getResources().getColor(R.color.red));
			msg = "出错详情:" + msg;
		}
		message.setText(msg);
		// 删除按钮
		ImageView delImage = holder.getDelImage();

		// The draft's dateline becomes the tag the shared delete listener receives with the
		// clicked view; the icon stays hidden unless delete mode is on.
		delImage.setTag(row.getDateLine());
		delImage.setVisibility(View.GONE);
		if (delVisible) {
			delImage.setOnClickListener(onDelClickListener);
			delImage.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
}

/*
 * Shows a swipeable album of point-of-interest pictures from the shared StorageVO.poiDetailVO
 * picture list, starting at StorageVO.albumIndex. init binds the views and loads the first
 * picture. dispatchTouchEvent passes each touch event to a GestureDetector, whose onFling steps
 * imageIndex with wrap-around and calls showContentLayout, which animates the content and calls
 * loadImage. loadImage fills the description and the "n/total" counter, then loadSyncImage fetches
 * the picture through LazyImageLoader and puts it in a new ViewScroll inside imageLinear. Handler
 * messages 6 and 7 show and hide the progress layout, and rotation hides or restores the title,
 * description and bottom bars.
 */
package com.zenvarex.qunawan;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.zenvarex.qunawan.util.Constants;
import com.zenvarex.qunawan.util.LazyImageLoader;
import com.zenvarex.qunawan.util.Tools;
import com.zenvarex.qunawan.vo.PicVO;
import com.zenvarex.qunawan.vo.StorageVO;

import java.util.ArrayList;

//相册
public class PoiAlbumActivity extends BaseActivity implements
		View.OnClickListener, GestureDetector.OnGestureListener {

	private static final String TAG = "PoiAlbumActivity";
	private Context mContext;
	// 返回
	private Button btnBack;
	// 主界面
	private Button btnHome;

	// 相册图片
	private LinearLayout imageLinear;
	// 图片集
	private LazyImageLoader mLazyImageLoader = null;
	/**
	 * The list object returned by getPicList; positions in it are the album indexes that
	 * imageIndex and maxIndex refer to.
	 */
	private ArrayList<PicVO> albumList = null;
	// 图片说明
	private TextView picDesc;
	private ScrollView layoutDesc;
	// 第几张图
	private TextView indexNum;
	// 标题
	private LinearLayout appTitle;
	// 底部
	private LinearLayout layoutBottom;

	private LinearLayout layoutContent;
	// 加载进度
	private LinearLayout progressBar;

	private GestureDetector detector;
	// 图片序号
	private int imageIndex = 0;
	/**
	 * Last valid index, size minus one; for a list of 5 pictures it is 4.
	 */
	private int maxIndex = 0;

	float currentX;
	float currentY;
	float downX;
	float downY;
	int scrollByX;
	int scrollByY;
	/**
	 * The ViewScroll now on screen, replaced on every load; it is null until the first picture
	 * arrives, which is why setOrientation checks it.
	 */
	ViewScroll vs;

	/**
	 * Fill-parent in both directions, used for every ViewScroll added to imageLinear.
	 */
	private static LinearLayout.LayoutParams parm;

	public void onCreate(Bundle savedInstanceState) {

		super.onCreateWitustomHeader(savedInstanceState, R.layout.poi_album);
		mContext = PoiAlbumActivity.this;

		init();

	}

	/**
	 * Any orientation other than landscape is handled as portrait.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setOrientation(Configuration.ORIENTATION_LANDSCAPE);

		} else {
			setOrientation(Configuration.ORIENTATION_PORTRAIT);
		}

	}

	private void setOrientation(int type) {

		// Landscape hides the title, description and bottom bars so the picture gets the whole
		// screen, then re-centres the current ViewScroll for the new orientation.
		if (type == Configuration.ORIENTATION_LANDSCAPE) {
			Log.d(TAG, "onConfigurationChanged>>>>>>>>>>>>>>>>>>>>>>>>LANDSCAPE");
			appTitle.setVisibility(View.GONE);
			layoutDesc.setVisibility(View.GONE);
			layoutBottom.setVisibility(View.GONE);
			if (vs != null) {
				vs.moveViewToCenter(type);
			}

		} else {
			Log.d(TAG, "onConfigurationChanged>>>>>>>>>>>>>>>>>>>>>>>>portrait");
			appTitle.setVisibility(View.VISIBLE);
			layoutDesc.setVisibility(View.VISIBLE);
			layoutBottom.setVisibility(View.VISIBLE);
			if (vs != null) {
				vs.moveViewToCenter(type);
			}

		}

	}

	private void init() {

		mLazyImageLoader = new LazyImageLoader(true, Constants.KEY_ICON_PATH);

		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);

		btnHome = (Button) findViewById(R.id.btnHome);
		btnHome.setOnClickListener(this);

		layoutContent = (LinearLayout) findViewById(R.id.layoutContent);
		imageLinear = (LinearLayout) findViewById(R.id.imageLinear);

		appTitle = (LinearLayout) findViewById(R.id.appTitle);
		layoutDesc = (ScrollView) findViewById(R.id.layoutDesc);
		layoutBottom = (LinearLayout) findViewById(R.id.layoutBottom);

		picDesc = (TextView) findViewById(R.id.picDesc);
		indexNum = (TextView) findViewById(R.id.indexNum);
		progressBar = (LinearLayout) findViewById(R.id.layoutProgress);

		parm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		detector = new GestureDetector(this);

		albumList = StorageVO.poiDetailVO.getPicList();
		// With a null or empty list nothing loads, maxIndex stays 0 and swipes load nothing.
		if (albumList != null && albumList.size() > 0) {
			maxIndex = albumList.size() - 1;
			// The starting index comes from StorageVO.albumIndex and must lie within 0..maxIndex,
			// since loadImage reads the list at that position.
			imageIndex = StorageVO.albumIndex;

			loadImage(StorageVO.albumIndex);
		}

	}

	// 监听按钮事件
	public void onClick(View v) {
		try {

			// Built on every click but only used by the home button.
			Intent it = new Intent();

			switch (v.getId()) {

			// 返回
			case R.id.btnBack:
				finish();
				break;

			// 主界面
			case R.id.btnHome:
				// Opens MainActivity and then finishes, so the album does not remain under it.
				it.setClass(mContext, MainActivity.class);
				startActivity(it);
				finish();
				break;

			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			Tools.writeLog("PoiAlbumActivity" + "\r\n>>>>>>>>>>>>>>>>Exception:"
					+ e.getMessage());
			e.printStackTrace();
		}
	}

	private void loadImage(int position) {

		// Position must lie in 0..size-1, because get throws outside that range. A null or empty
		// list and a null entry are skipped here.
		if (albumList == null || albumList.isEmpty() || albumList.get(position) == null) {
			return;
		}

		PicVO picVO = albumList.get(position);
		// Carriage returns and line feeds are removed, so the description shows as one continuous
		// run of text.
		picDesc.setText(picVO.getDescription().replaceAll("\n", "").replaceAll(
				"\r", ""));
		// Shown one-based: position 0 of a 5-picture list reads "1/5".
		indexNum.setText((position + 1) + "/" + albumList.size());
		loadSyncImage(picVO.getUrl());

	}

	private void loadSyncImage(String url) {

		// Message 6 shows the progress layout before the fetch, and each path of the callback
		// below sends 7 to hide it again.
		mHandler.sendEmptyMessage(6);

		String photoUrl = Tools.replacePicUrl_M(url);
		// 异步加载图片
		mLazyImageLoader.loadDrawable(photoUrl, true,
				new LazyImageLoader.LazyImageCallback() {

					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {

						try {
							Bitmap bitmap = null;
							if (imageDrawable != null) {

								// Old views are removed first, so imageLinear holds at most one
								// ViewScroll at a time.
								imageLinear.removeAllViews();

								BitmapDrawable bd = (BitmapDrawable) imageDrawable;
								bitmap = bd.getBitmap();
								if (bitmap != null) {
									vs = new ViewScroll(PoiAlbumActivity.this,
											bitmap, imageLinear, true);
									imageLinear.addView(vs, parm);

								}

							} else {
								// A null drawable falls back to the bundled not-found image, shown
								// the same way.
								imageLinear.removeAllViews();
								bitmap = BitmapFactory.decodeResource(
										getResources(),
										R.drawable.image_not_found_b);
								if (bitmap != null) {

									vs = new ViewScroll(PoiAlbumActivity.this,
											bitmap, imageLinear, true);
									imageLinear.addView(vs, parm);

								}
							}

							if (bitmap != null && bitmap.isRecycled()) {
								bitmap.recycle();
							}
							// The catch blocks send 7 as well, so a NullPointerException or
							// OutOfMemoryError does not leave the progress layout visible.
							mHandler.sendEmptyMessage(7);

						} catch (NullPointerException e) {
							e.printStackTrace();
							mHandler.sendEmptyMessage(7);
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
							mHandler.sendEmptyMessage(7);
						}

					}
				});

	}

	/**
	 * ScrollView 手势冲突解决代码
	 */

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector sees every event before normal dispatch, so a fling is recognised even when
		// a child view handles the touch. Its return value is ignored and the result of normal
		// dispatch is returned.
		detector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		Log.d("XXJ", "...onFling...");
		// A leftward drag of more than 120 pixels moves to the next picture, wrapping from the
		// last to the first: with maxIndex 4 and imageIndex 4, the next fling gives 0. Vertical
		// distance and velocity are not checked.
		if ((e1.getX() - e2.getX() > 120)) {

			if (imageIndex < maxIndex) {
				imageIndex += 1;
			} else {
				imageIndex = 0;
			}

			showContentLayout(imageIndex, "left");

		} else if ((e1.getX() - e2.getX() < -120)) {

			// A rightward drag of more than 120 pixels moves back, wrapping from 0 to maxIndex.
			// Drags between -120 and 120 change nothing, though true is still returned.
			if (imageIndex > 0) {
				imageIndex -= 1;
			} else {
				imageIndex = maxIndex;
			}

			showContentLayout(imageIndex, "right");
		}
		return true;
	}

	private void showContentLayout(int index, String direction) {

		layoutContent.setVisibility(View.GONE);

		// push_left_in is the default; only "right", compared ignoring case, selects
		// push_right_in.
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.push_left_in);
		if (direction.equalsIgnoreCase("right")) {
			animation = AnimationUtils.loadAnimation(this, R.anim.push_right_in);
		}

		layoutContent.setVisibility(View.VISIBLE);
		layoutContent.startAnimation(animation);

		// 加载数据
		loadImage(index);

	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	protected void onResume() {

		// The notification is posted again on every resume.
		showNotify();
		super.onResume();
		MobileProbe.onResume(this, "景点相册页面");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobileProbe.onPause(this, "景点相册页面");
	}

	private void showNotify() {
		NotificationManager notiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// 点击通知时打开本页面的Intent
		Intent notifyIntent = new Intent(this, PoiAlbumActivity.class);
		// Tapping the notification brings an existing instance of this activity to the front
		// instead of stacking a new one.
		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		PendingIntent appIntent = PendingIntent.getActivity(this, 0,
				notifyIntent, 0);

		Notification myNoti = new Notification();

		myNoti.flags = Notification.FLAG_NO_CLEAR; // 此通知不可被清除
		myNoti.icon = R.drawable.icon_title;

		myNoti.tickerText = getString(R.string.app_name);
		myNoti.defaults = Notification.DEFAULT_LIGHTS;

		myNoti.setLatestEventInfo(this, getString(R.string.app_name),
				getString(R.string.app_title_desc), appIntent);

		// The fixed tag and id mean each post replaces the earlier notification rather than adding
		// another.
		notiManager.notify("QuLvYou", 1002, myNoti);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consume = false;
		// Only the first back press, with repeat count 0, finishes the activity and returns false.
		// Repeats and other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		} else {
			consume = super.onKeyDown(keyCode, event);
		}
		return consume;
	}

	/**
	 * Codes: 0 shows the network-error toast, 6 shows the progress layout and 7 hides it. Each
	 * case removes queued messages with the same code, so a burst of them takes effect once.
	 */
	private final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			// 联系网络失败
			case 0:

				Tools.showLongToast(mContext, getString(R.string.network_error));
				removeMessages(0);
				break;

			// 加载进度
			case 6:
				progressBar.setVisibility(View.VISIBLE);
				removeMessages(6);
				break;
			// 加载进度
			case 7:
				progressBar.setVisibility(View.GONE);
				removeMessages(7);
				break;

			}
		}
	};

}

/*
 * Shows a swipeable album of impression images, taken from the list held by the shared StorageVO
 * and opened at StorageVO.imageIndex. A horizontal fling moves the index with wraparound and calls
 * loadImage. loadImage sets the name and description, rebuilds the dot indicator and starts an
 * asynchronous full-image load through LazyImageLoader. Handler messages 6 and 7 show and hide the
 * progress layout around each load. Landscape hides every panel except the image, and each resume
 * reposts a persistent notification.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.zenvarex.qunawan.util.Constants;
import com.zenvarex.qunawan.util.LazyImageLoader;
import com.zenvarex.qunawan.util.Tools;
import com.zenvarex.qunawan.vo.ImpressVO;
import com.zenvarex.qunawan.vo.StorageVO;

import java.util.ArrayList;

public class LYQImpressActivity extends BaseActivity implements View.OnClickListener , GestureDetector.OnGestureListener{

	private static final String TAG = "PoiImpressActivity";
	/**
	 * Static, so every instance shares it; init reassigns it to fill-parent params used whenever a
	 * ViewScroll is added.
	 */
	private static LinearLayout.LayoutParams parm;
	private LazyImageLoader mLazyImageLoader = null;
	private Button btnBack, btnHome;
	private LinearLayout progressBar, layoutContent, layoutName,
			layoutDesc,layoutweiboBottom, appTitle;
	private LinearLayout imageLinear;
	private GestureDetector detector;
	private TextView picName,picDesc;
	private Context mContext;
	/**
	 * When this is null or empty, flings still run but loadImage returns at once, so nothing is
	 * shown.
	 */
	private ArrayList<ImpressVO> albumList = null;
	private int imageIndex = 0;
	/**
	 * Stays 0 when the list is null or empty, which pins imageIndex to 0 during flings.
	 */
	private int maxIndex = 0;
	/**
	 * Latest requested URL; load callbacks for any other URL are dropped.
	 */
	private String currentUrl = null;
	
    float    currentX;   //触屏的坐标x
    float    currentY;   //触屏的坐标y
    int scrollByX;       //移动的相离 x
    int scrollByY;       //移动的相离 y
    float    downX;          // 按下时的x
    float    downY;          // 按下时的y
    /**
     * Null until the first image arrives, so orientation changes before then skip recentering.
     */
    ViewScroll vs;
    

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout must be installed before init looks up its views.
		super.onCreateWitustomHeader(savedInstanceState, R.layout.poi_impress);
		mContext = this;
		init();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Any orientation other than landscape, including undefined, takes the portrait branch.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setOrientation(Configuration.ORIENTATION_LANDSCAPE);
		} else {
			setOrientation(Configuration.ORIENTATION_PORTRAIT);
		}
	}

	private void setOrientation(int type) {
		if (type == Configuration.ORIENTATION_LANDSCAPE) {
			Log.d(TAG,"onConfigurationChanged>>>>>>>>>>>>>>>>>>>>>>>>LANDSCAPE");
			appTitle.setVisibility(View.GONE);
			layoutName.setVisibility(View.GONE);
			layoutDesc.setVisibility(View.GONE);
			layoutweiboBottom.setVisibility(View.GONE);
			if(vs != null){
				vs.moveViewToCenter(type);
			}
		} else {
			Log.d(TAG,"onConfigurationChanged>>>>>>>>>>>>>>>>>>>>>>>>portrait");
			appTitle.setVisibility(View.VISIBLE);
			layoutName.setVisibility(View.VISIBLE);
			layoutDesc.setVisibility(View.VISIBLE);
			layoutweiboBottom.setVisibility(View.VISIBLE);
			if(vs != null){
				vs.moveViewToCenter(type);
			}
		}
	}
	
	private void init() {
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		btnHome = (Button) findViewById(R.id.btnHome);
		btnHome.setOnClickListener(this);
		layoutContent = (LinearLayout) findViewById(R.id.layoutContent);
		layoutweiboBottom = (LinearLayout) findViewById(R.id.layoutweiboBottom);
		appTitle = (LinearLayout) findViewById(R.id.appTitle);
		layoutName = (LinearLayout) findViewById(R.id.layoutName);
		layoutDesc = (LinearLayout) findViewById(R.id.layoutDesc);
		layoutweiboBottom = (LinearLayout) findViewById(R.id.layoutweiboBottom);
		imageLinear = (LinearLayout) findViewById(R.id.imageLinear);
		picName = (TextView) findViewById(R.id.picName);
		picDesc = (TextView) findViewById(R.id.picDesc);
		progressBar = (LinearLayout) findViewById(R.id.layoutProgress);
		parm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		// The activity is its own gesture listener; the detector is fed from dispatchTouchEvent.
		detector = new GestureDetector(this);
		mLazyImageLoader = new LazyImageLoader(true, Constants.KEY_ICON_PATH);
		// lyqDetailVO is dereferenced without a check, so it must be set before this activity
		// starts.
		albumList = StorageVO.lyqDetailVO.getAvatarlist();
		if(albumList != null && albumList.size() >0 ){
			// The stored index is used unchecked; an out-of-range value makes loadImage return
			// without changing the screen.
			imageIndex = StorageVO.imageIndex;
			maxIndex = albumList.size() - 1;
			loadImage(imageIndex);
		}
	}
	
	@Override
	public void onClick(View v) {
		try {
			Intent it = new Intent();
			// Back only finishes; Home starts MainActivity and then finishes this one; other ids
			// do nothing.
			switch (v.getId()) {
			case R.id.btnBack: {
				finish();
				break;
			}
			case R.id.btnHome:{
				it.setClass(mContext, MainActivity.class);
				//添加Intent，启动activity参数
				startActivity(it);
				//结束activity
				finish();
				break;
			}
			default:
				break;
			}
		} catch(NullPointerException e){
			e.printStackTrace();
		} catch (Exception e) {
			Tools.writeLog(TAG + "\r\n>>>>>>>>>>>>>>>>Exception:" + e.getMessage());
			e.printStackTrace();
		}
	}

	private void loadImage(int positon) {
		Log.d(TAG,"loadImage>>>>>>>>>>>>>>>>>>>>>>>>>>>>positon:"+positon);
		if (albumList == null || positon < 0 || positon >= albumList.size()
				|| albumList.get(positon) == null) {
			return;
		}
		ImpressVO impressVO = albumList.get(positon);
		// CR and LF are stripped so the name stays on one line.
		picName.setText(impressVO.getName().replaceAll("\n", "").replaceAll("\r", ""));
		picDesc.setText(impressVO.getDescription());
		// The dot row is rebuilt on each call: for every entry one dot plus a 20-pixel empty
		// TextView as a spacer. With 3 entries at position 1 it reads normal, focus, normal.
		layoutweiboBottom.removeAllViews(); 
		for (int i = 0; i < albumList.size(); i++) {
			ImageView view = new ImageView(mContext);
			TextView text = new TextView(mContext);
			text.setWidth(20);
			if (i == positon)
				view.setImageResource(R.drawable.point_focus);
			else
				view.setImageResource(R.drawable.point_nomal);
			layoutweiboBottom.addView(view);
			layoutweiboBottom.addView(text);
		}
		loadSyncImage(impressVO.getUrl());
	}
	
	private void loadSyncImage(String photoUrl) {
		// Every "_m" is removed, for example "p_m.jpg" becomes "p.jpg". That result is both
		// requested and recorded as currentUrl.
		final String url = photoUrl.replaceAll("_m", "");
		currentUrl = url;
		// Message 6 shows the progress layout before the load; each callback path sends 7 to hide
		// it.
		mHandler.sendEmptyMessage(6);
		mLazyImageLoader.loadDrawable(url,true,new LazyImageLoader.LazyImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable,
							final String imageUrl) {
						// If the user flung to another image before this load finished, the stale
						// result is ignored so it cannot replace the newer image.
						if (!url.equals(currentUrl)) {
							return;
						}
						Bitmap bitmap = null;
						try {
							if(imageDrawable != null){
								Log.d(TAG, "imageUrl>>>>>>>>>>>>>>>>"	+ imageUrl);
								imageLinear.removeAllViews();
								BitmapDrawable bd = (BitmapDrawable) imageDrawable;
								bitmap = bd.getBitmap();
								// If the drawable has no bitmap, imageLinear stays empty but the
								// progress layout is still hidden.
								if(bitmap!=null){
									vs = new ViewScroll(LYQImpressActivity.this, bitmap, imageLinear,
											true);
									imageLinear.addView(vs, parm);
								}
								
							}else{
								// A null drawable falls back to the bundled not-found image, shown
								// in the same kind of ViewScroll.
								imageLinear.removeAllViews();
								bitmap  = BitmapFactory.decodeResource(getResources(), R.drawable.image_not_found_b);
								vs = new ViewScroll(LYQImpressActivity.this ,bitmap,imageLinear,true);   
						        imageLinear.addView(vs,parm);
							}
							if(bitmap != null && bitmap.isRecycled()){
								bitmap.recycle();
							}
							// The catch blocks below also hide the progress layout.
							mHandler.sendEmptyMessage(7);
						}catch (NullPointerException e) {
							e.printStackTrace();
							mHandler.sendEmptyMessage(7);
						}catch (OutOfMemoryError e) {
							e.printStackTrace();
							mHandler.sendEmptyMessage(7);
						}
					}
				});
	}
	
	/**
	 * Codes: 0 shows a network-error toast, 6 shows progress, 7 hides it. removeMessages drops any
	 * queued copies of the same code.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Tools.showLongToast(mContext, getString(R.string.network_error));
				removeMessages(0);
				break;
			case 6:
				progressBar.setVisibility(View.VISIBLE);
				removeMessages(6);
				break;
			case 7:
				progressBar.setVisibility(View.GONE);
				removeMessages(7);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch reaches the detector before normal dispatch, so flings are seen even when
		// child views consume the events.
		detector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {
		Log.d("XXJ", "...onFling...");
		// A leftward move of more than 120 pixels advances, wrapping from the last image to 0.
		// With 3 images at index 2 it goes to 0. A rightward move steps back, wrapping from 0 to
		// maxIndex. Shorter moves change nothing but still return true.
		if (e1.getX() - e2.getX() > 120) {
			if (imageIndex < maxIndex) {
				imageIndex = imageIndex + 1;
			} else {
				imageIndex = 0;
			}
			showContentLayout(imageIndex,"left");
		} else if (e1.getX() - e2.getX() < -120) {
			if (imageIndex > 0) {
				imageIndex = imageIndex - 1;
			} else {
				imageIndex = maxIndex;
			}
			showContentLayout(imageIndex,"right");
		}
		return true;
	}
	
	private void showContentLayout(int index,String direction){
		// Hiding and reshowing lets the animation restart. "right" picks push_right_in; any other
		// direction uses push_left_in.
		layoutContent.setVisibility(View.GONE);
		Animation animation = AnimationUtils.loadAnimation(this,R.anim.push_left_in);
        if(direction.equalsIgnoreCase("right")){  
        	animation = AnimationUtils.loadAnimation(this,R.anim.push_right_in);
        } 
		layoutContent.setVisibility(View.VISIBLE);
		layoutContent.startAnimation(animation);
		loadImage(index);
	}
	@Override
	public void onLongPress(MotionEvent e) {		
	}
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY) {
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
		// The notification is posted on every resume under the same tag and id, so it replaces the
		// previous one rather than stacking.
		showNotify();
		super.onResume();
		MobileProbe.onResume(this, "旅游圈印象页面");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobileProbe.onPause(this, "旅游圈印象页面");
	}

	private void showNotify() {
		NotificationManager notiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Intent notifyIntent = new Intent(this, LYQImpressActivity.class);
		// Tapping it brings an existing instance of this activity to the front of its task instead
		// of stacking a new one on top.
		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		PendingIntent appIntent = PendingIntent.getActivity(this, 0,
				notifyIntent, 0);
		Notification myNoti = new Notification();
		// 常驻通知栏，不可清除
		myNoti.flags = Notification.FLAG_NO_CLEAR;
		// 通知栏显示图标
		myNoti.icon = R.drawable.icon_title;
		myNoti.tickerText = getString(R.string.app_name);
		myNoti.defaults = Notification.DEFAULT_LIGHTS;
		// 点击的意图ACTION是跳转到Intent
		myNoti.setLatestEventInfo(this, getString(R.string.app_name),
				getString(R.string.app_title_desc), appIntent);
		notiManager.notify("QuLvYou", 1002, myNoti);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press finishes the activity; repeated key events and other keys go
		// to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			this.finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}

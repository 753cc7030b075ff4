/*
 * Shows one album picture at full size and lets the user swipe between pictures. init takes the
 * shared album list and starting position from StorageVO and calls loadImage. loadImage sets the
 * caption and the "n/total" counter, then passes the URL to loadSyncImage. loadSyncImage posts
 * message 6 to show the progress layout; the loader callback puts a ViewScroll of the bitmap, or
 * of a not-found picture, into imageLinear and posts message 7. dispatchTouchEvent sends every
 * touch through the GestureDetector, so onFling can step the index, wrapping at both ends, and
 * animate the content in.
 */
package com.zenvarex.qunawan;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.zenvarex.qunawan.util.Constants;
import com.zenvarex.qunawan.util.LazyImageLoader;
import com.zenvarex.qunawan.util.Tools;
import com.zenvarex.qunawan.vo.PicVO;
import com.zenvarex.qunawan.vo.StorageVO;

import java.util.ArrayList;

/**
 * 大图显示<br>
 * [功能说明]  显示大图<br>
 */
public class ShowImageActivity extends BaseActivity implements View.OnClickListener, GestureDetector.OnGestureListener
{
	/**
	 * Prefix for the text that onClick writes through Tools.writeLog.
	 */
	private final static String TAG = "ShowImageActivity";
	
	private Button btnBack = null;// 返回按钮
	private Button btnHome = null;
	private LinearLayout imageLinear = null;
	/**
	 * Static, so every instance shares it; each init rebuilds it, and it makes each ViewScroll
	 * fill imageLinear.
	 */
	private static LinearLayout.LayoutParams parm = null;
	private Context mContext = null;
	private LinearLayout progressBar = null;
    private LazyImageLoader mLazyImageLoader = null;
    /**
     * The ViewScroll currently shown; each finished load replaces it.
     */
    ViewScroll vs = null;
	private GestureDetector detector = null;
	float downX, downY; // 按下的点X值,Y值
	float currentX, currentY; // 移动的点X值,Y值
	int scrollByX, scrollByY;
	private TextView picDesc = null; // 图片描述
	private TextView indexNum = null; // 索引
	private LinearLayout layoutContent = null;
	
	/**
	 * The same list object as StorageVO.mAlbumList, read once in init; each entry supplies a
	 * description and a URL.
	 */
	private ArrayList<PicVO> albumList = null;
	/**
	 * Zero-based position of the shown picture; it starts at StorageVO.myAlbumPosition and only
	 * onFling changes it afterwards.
	 */
	private int imageIndex = 0;
	/**
	 * Last valid index (size - 1); with a null or empty list it stays 0, and loadImage then does
	 * nothing on a fling.
	 */
	private int maxIndex = 0;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Inflates the layout through BaseActivity; this must happen before init, which looks up
        // views from that layout.
        super.onCreateWitustomHeader(savedInstanceState, R.layout.show_image);
		mContext = this;
		init();
	}

	private void init() {
		mLazyImageLoader = new LazyImageLoader(true, Constants.KEY_ICON_PATH);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		btnHome = (Button) findViewById(R.id.btnHome);
		btnHome.setOnClickListener(this);
		layoutContent = (LinearLayout) findViewById(R.id.layoutContent);
		imageLinear = (LinearLayout) findViewById(R.id.imageLinear);
		picDesc = (TextView) findViewById(R.id.picDesc);
		indexNum = (TextView) findViewById(R.id.indexNum);
		progressBar = (LinearLayout) findViewById(R.id.layoutProgress);
		parm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		// This activity is the listener, so onFling and the other gesture methods below receive
		// the detected gestures.
		detector = new GestureDetector(this);
		albumList = StorageVO.mAlbumList;
		imageIndex = StorageVO.myAlbumPosition;
		// The first picture is loaded only for a non-empty list; otherwise imageLinear stays
		// empty.
		if (albumList != null && albumList.size() > 0) {
			maxIndex = albumList.size() - 1;
			loadImage(imageIndex);
		}
	}

	/**
	 * Created on the main thread, so views are touched there: 0 shows a network-error toast, and 6
	 * and 7 show and hide the progress layout. removeMessages drops any queued copies of the same
	 * code, so repeated requests collapse into one.
	 */
	private final Handler mHandler = new Handler()
	{
	    @Override
	    public void handleMessage(Message msg) {
	        super.handleMessage(msg);
	        
	        switch(msg.what)
	        {
	            case 0: // 网络错误
	            	Tools.showLongToast(mContext, getString(R.string.network_error));
	                removeMessages(0);
	                break;
	            case 6: // 开始加载
	            	progressBar.setVisibility(View.VISIBLE);
	                removeMessages(6);
	                break;
	            case 7: // 加载结束
	            	progressBar.setVisibility(View.GONE);
	                removeMessages(7);
	                break;
	        }
	    }
	};
	
	@Override
	public void onClick(View v) {
		try {
			Intent it = new Intent();
			switch (v.getId()) {
			    case R.id.btnBack:
				    finish();
				    break;
		    	case R.id.btnHome:
		    		// Home starts MainActivity and then finishes this screen so it does not stay
		    		// on the back stack.
		    		it.setClass(mContext, MainActivity.class);
		    		startActivity(it);
		    		finish();
		    		break;
			    default:
			    	break;
				}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			Tools.writeLog(TAG + "\r\n>>>>>>>>>>>>>>>>Exception:" + e.getMessage());
			e.printStackTrace();
		}
	}

	private void loadImage(int positon)
	{
		// The guard covers a null or empty list and a null entry; the position itself must be
		// within 0..maxIndex, which onFling keeps.
		if (albumList != null && !albumList.isEmpty() && albumList.get(positon) != null) 
		{
			PicVO picVO = albumList.get(positon);
			// Removes line breaks so the caption stays on one line, e.g. "Lake\r\nview" becomes
			// "Lakeview".
			picDesc.setText(picVO.getDescription().replaceAll("\n", "").replaceAll("\r", ""));
			// The counter is one-based: index 2 in a list of 5 shows "3/5".
			indexNum.setText((positon+1) + "/" + albumList.size());
			loadSyncImage(picVO.getUrl());
		}
	}

	// 同步加载图片
	private void loadSyncImage(String photoUrl)
	{
	    // Shows progress before the request; every path in the callback ends by posting 7.
	    mHandler.sendEmptyMessage(6);
	    mLazyImageLoader.loadDrawable(photoUrl, true, new LazyImageLoader.LazyImageCallback() {
            public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                try {
    				Bitmap bitmap = null;
    				if (imageDrawable != null) {
    					// Clears the previous ViewScroll first, so imageLinear holds only one
    					// picture.
    					imageLinear.removeAllViews();
    					BitmapDrawable bd = (BitmapDrawable) imageDrawable;
    					bitmap = bd.getBitmap();
    					if (bitmap != null) {
    						vs = new ViewScroll(ShowImageActivity.this, bitmap,
    								imageLinear, true); // 大图显示
    						imageLinear.addView(vs, parm);
    					}
    				} else {
    					// A null drawable is shown as the large not-found picture, in the same
    					// kind of scroll view.
    					imageLinear.removeAllViews();
    					bitmap = BitmapFactory.decodeResource(getResources(),
    							R.drawable.image_not_found_b);
    					if (bitmap != null) {
    						vs = new ViewScroll(ShowImageActivity.this, bitmap,
    								imageLinear, true); // 大图显示
    						imageLinear.addView(vs, parm);
    					}
    				}
    				if (bitmap != null && bitmap.isRecycled()) {// 判断资源是否存在
    					bitmap.recycle();
    				}
    				// Hides progress; the same message is posted in both catch blocks, so a
    				// NullPointerException or OutOfMemoryError does not leave the indicator
    				// showing.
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

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch goes through the detector before normal dispatch, so flings are seen even
		// when a child view consumes the event; the result comes only from the normal dispatch.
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
		Log.d ("XXJ", "...onFling...");
		// A leftward move of more than 120 px gives the next picture, e.g. down at x=400 and up at
		// x=250 is 150; vertical movement and velocity are ignored.
		if (e1.getX() - e2.getX() > 120) {
			if (imageIndex < maxIndex) 
			{
				imageIndex++;
			} 
			else 
			{
				// Wraps from the last picture to the first: with 5 pictures, index 4 goes to 0.
				imageIndex = 0;
			}
			showContentLayout(imageIndex, "left");
		} 
		else if (e1.getX() - e2.getX() < -120) 
		{
			if (imageIndex > 0) 
			{
				imageIndex--;
			} 
			else 
			{
				// Wraps from the first picture to the last: with 5 pictures, index 0 goes to 4.
				imageIndex = maxIndex;
			}
			showContentLayout(imageIndex, "right");
		}
		// Reports the fling as handled even when the move is under the threshold and nothing
		// changed.
		return true;
	}

	private void showContentLayout(int index, String direction)
	{
		layoutContent.setVisibility(View.GONE);
		// Slides in from the left by default; only "right" (a backward fling) uses the other
		// animation, and the new image loads while it runs.
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.push_left_in);
		if (direction.equalsIgnoreCase("right")) {
			animation = AnimationUtils.loadAnimation(this, R.anim.push_right_in);
		}
		layoutContent.setVisibility(View.VISIBLE);
		layoutContent.startAnimation(animation);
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
    	// Reposts the notification on every resume, before the superclass handling.
    	showNotify();
    	super.onResume();
        //统计
    	MobileProbe.onResume(this, "相册页面");
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	//统计
    	MobileProbe.onPause(this, "相册页面");
    }
    
    private void showNotify() {
    	// Posts an ongoing notification (FLAG_NO_CLEAR); tapping it brings this activity back to
    	// the front rather than starting another one. SpecialDetailActivity uses the same tag
    	// "QuLvYou" and id 1002, so each post replaces the previous one, whichever screen posted
    	// it.
    	NotificationManager notiManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notifyIntent = new Intent(this, ShowImageActivity.class);
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        PendingIntent appIntent = PendingIntent.getActivity(this,0,notifyIntent,0 );
        
        Notification myNoti = new Notification();
        myNoti.flags = Notification.FLAG_NO_CLEAR;
        myNoti.icon = R.drawable.icon_title;
        myNoti.tickerText = this.getString(R.string.app_name);
        myNoti.defaults = Notification.DEFAULT_LIGHTS;
        myNoti.setLatestEventInfo(this, this.getString(R.string.app_name), this.getString(R.string.app_title_desc), appIntent);
                        
        notiManager.notify("QuLvYou", 1002, myNoti);
    }
}

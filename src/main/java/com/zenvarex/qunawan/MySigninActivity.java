/*
 * Shows the user's check-in list in a pull-to-refresh list. Pages are fetched on background
 * threads, and the results are applied on the UI thread through a Handler keyed by message codes.
 * getMySigninList loads the first page into mListSource. Each later pull calls getMoreMySigninList
 * while startpos is below mTotalCount, which is read from the first item. Tapping a row's tagged
 * view loads that photo through LazyImageLoader into a ViewScroll inside the imageLinear overlay,
 * and a tap or the back key hides it. Each resume posts a status-bar notification that reopens
 * this screen.
 */
package com.zenvarex.qunawan;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.zenvarex.qunawan.adapter.MySigninAdapter;
import com.zenvarex.qunawan.http.HttpImpl;
import com.zenvarex.qunawan.pull.lib.PullToRefreshBase;
import com.zenvarex.qunawan.pull.lib.PullToRefreshListView;
import com.zenvarex.qunawan.util.Constants;
import com.zenvarex.qunawan.util.LazyImageLoader;
import com.zenvarex.qunawan.util.Tools;
import com.zenvarex.qunawan.vo.PoiVO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

/**
 * 我的签到
 */
public class MySigninActivity extends BaseActivity implements View.OnClickListener {
	
	private static String TAG = "MySigninActivity";
	
	private Button btnBack;
	private Button btnHome;
	private LinearLayout layoutProgress;
	private ViewScroll vs = null;
	private Context mContext;
	private TextView emptyText;
	private HttpImpl mhttp = null;
	/**
	 * Static, so it outlives this activity instance. It is the offset sent with the next page
	 * request, and getMySigninList resets it to 0.
	 */
	public static int startpos = 0;
	/**
	 * The page size sent to the server, and also the step added to startpos after each page that
	 * is received.
	 */
	public static int eachpage = 20;
	private ArrayList<PoiVO> mListSource = new ArrayList<PoiVO>();
	private LazyImageLoader mLazyImageLoader = null;
	private ProgressBar progressBar;
	private LinearLayout loadingLayout;
	private ListView mListView;
	private PullToRefreshListView mPullRefreshListView;
	private MySigninAdapter mAdapter = null;
	private LinearLayout imageLinear = null;
	private static android.widget.LinearLayout.LayoutParams parm;
	private LinearLayout.LayoutParams WClayoutParams = new LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.WRAP_CONTENT,
			ViewGroup.LayoutParams.WRAP_CONTENT);
	private LinearLayout.LayoutParams FFlayoutParams = new LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT,
			ViewGroup.LayoutParams.FILL_PARENT);
	
	/**
	 * Total record count taken from the first item of the first page; onRefresh compares startpos
	 * against it to decide whether another page exists.
	 */
	private int mTotalCount = 0;
	
	/**
	 * Holds the latest extra page fetched on a worker thread until message 19 appends it to
	 * mListSource on the UI thread.
	 */
	private ArrayList<PoiVO> mTempListList = new ArrayList<PoiVO>();
	
	/**
	 * Every view change happens here on the main thread, and worker threads only post codes. Each
	 * case also removes queued messages with the same code, so repeated requests collapse into
	 * one.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				Tools.showLongToast(mContext, getString(R.string.network_error));
				this.removeMessages(0);
				break;
				
			case 6://显示进度条
				layoutProgress.setVisibility(View.VISIBLE);
				this.removeMessages(6);
				break;
				
			case 7://隐藏进度条
				layoutProgress.setVisibility(View.GONE);
				this.removeMessages(7);
				break;
				
			case 8://签到列表
				if (mListSource.size() == 0) {
					showEmpty();
				} else {
					// Example: with eachpage 20 and a total of 45, startpos goes 0→20 here, then
					// pulls at 20 and 40 fetch more pages, and startpos 60 stops further requests.
					startpos = startpos + eachpage;
					mTotalCount = mListSource.get(0).getCount();
					
					mListView.setVisibility(View.VISIBLE);
					emptyText.setVisibility(View.GONE);
					// A new adapter is built on each first-page load and given mListSource itself,
					// which is why case 19 can append to that list and only notify the adapter.
					mAdapter = new MySigninAdapter(MySigninActivity.this, mListView);
					mAdapter.setOnClickListener(onClickListener);
					mAdapter.setDataSource(mListSource);
					mListView.setAdapter(mAdapter);
				}
				
				this.removeMessages(8);
				break;
				
			case 9://显示网络错误
				// toString is called on msg.obj, so any sender of code 9 must attach the text to
				// show.
				Tools.showLongToast(mContext, msg.obj.toString());
				this.removeMessages(9);
				break;
				
				
			case 18://显示暂无信息
				showEmpty();
				this.removeMessages(18);
				break;
				
			case 19:
				mListSource.addAll(mTempListList);
				mAdapter.notifyDataSetChanged();
				this.removeMessages(19);
				break;
			//开始刷新列表
			case 58:
				mPullRefreshListView.setRefreshing(true);
				this.removeMessages(58);
				break;
				
			//列表刷新完成
			case 59:
				mPullRefreshListView.setRefreshing(false);
				mPullRefreshListView.onRefreshComplete();
				this.removeMessages(59);
				break;
			}
		}
	};
	
	/**
	 * The clicked view's tag must hold the photo URL; a view without a tag throws here.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			loadSyncImage(v.getTag().toString());
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_signin);
		mContext = this;

		init();
	}
	
	
	/**
	 * Builds a spinner-and-label loading row, wires the buttons, list and overlay, and ends by
	 * starting the first-page fetch.
	 */
	private void init() {
		mhttp = new HttpImpl();
		LinearLayout temp = new LinearLayout(this);
		temp.setOrientation(LinearLayout.HORIZONTAL);
		progressBar = new ProgressBar(this);
		temp.addView(progressBar, WClayoutParams);
		TextView tv = new TextView(this);
		tv.setText(getString(R.string.text_loading));
		tv.setGravity(Gravity.CENTER_VERTICAL);
		tv.setTextColor(Color.BLACK);
		temp.addView(tv, FFlayoutParams);
		temp.setGravity(Gravity.CENTER);
		loadingLayout = new LinearLayout(this);
		loadingLayout.setBackgroundColor(Color.TRANSPARENT);
		loadingLayout.setBackgroundResource(0);
		loadingLayout.addView(temp, WClayoutParams);
		loadingLayout.setGravity(Gravity.CENTER);
		
		mLazyImageLoader = new LazyImageLoader(true, Constants.KEY_ICON_PATH);
		btnBack = (Button)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		btnHome = (Button)findViewById(R.id.btnHome);
		btnHome.setOnClickListener(this);
		layoutProgress = (LinearLayout) findViewById(R.id.layoutProgress);
		emptyText = (TextView)findViewById(R.id.emptyText);
		mPullRefreshListView = (PullToRefreshListView)findViewById(R.id.listview);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				//更多
				Log.d("PullToRefreshScrollView", "onRefresh>>>>>>>>>>>>>>>>>>>>>>>>>startpos:"+startpos+";mTotalCount:"+mTotalCount);
				// Requests another page only while the offset is below the server total. Otherwise
				// message 59 stops the refresh indicator so it does not keep spinning.
				if (startpos < mTotalCount) {
					getMoreMySigninList();
				} else {
					Tools.showLongToast(mContext, "已经到最后一条数据");
					mHandler.sendEmptyMessage(59);
				}
			}
		});
		mListView = mPullRefreshListView.getRefreshableView();
		// -1 is MATCH_PARENT for both width and height; each ViewScroll added to the overlay uses
		// these params.
		parm=new android.widget.LinearLayout.LayoutParams(-1,-1);
		imageLinear = (LinearLayout) findViewById(R.id.imageLinear);
		imageLinear.setOnClickListener(this);
		
		getMySigninList();
	}
	
	private void showEmpty() {
		emptyText.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);
	}
	
	/**
	 * 获取我的签到列表
	 */
	private void getMySigninList() {
		// The network call runs off the main thread. startpos is reset to 0 so that a reload
		// always starts from the first page.
		Runnable run = new Runnable() {
			public void run() {
			try {
					startpos = 0;
					mHandler.sendEmptyMessage(6);
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("token", getToken());
					map.put("id",getUserVO().getUid());
					map.put("startpos", String.valueOf(startpos));
					map.put("eachpage", String.valueOf(eachpage));
					// Replaces mListSource outright. A null result shows the empty text via
					// message 18, and an empty list reaches case 8, which also shows it.
					mListSource =  mhttp.getMySignInList(mHandler,"https://mobileapp.checkin.example/api/mobile/account/mycheckinlist",map);
					if(mListSource!=null){
						mHandler.sendEmptyMessage(8);
					}else{
						mHandler.sendEmptyMessage(18);
					}
				} catch (NullPointerException ex) {
					ex.printStackTrace();
				}catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} finally{
					// Hides the progress bar whether the request succeeded or threw.
					mHandler.sendEmptyMessage(7);
				}
			}
		};
		new Thread(run).start();
	}
	
	/**
	 * 获取更多我的签到列表
	 */
	private void getMoreMySigninList() {
		// Fetches the page at the current startpos. Only a non-empty result advances startpos and
		// posts 19 to append it, so a failed fetch can be retried at the same offset.
		Runnable run = new Runnable() {
			public void run() {
			try {
					mHandler.sendEmptyMessage(58);
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("token", getToken());
					map.put("id",getUserVO().getUid());
					map.put("startpos", String.valueOf(startpos));
					map.put("eachpage", String.valueOf(eachpage));
					mTempListList =  mhttp.getMySignInList(mHandler,"https://mobileapp.checkin.example/api/mobile/account/mycheckinlist",map);
					if(mTempListList!=null && mTempListList.size() > 0){
						startpos = startpos + eachpage;
						mHandler.sendEmptyMessage(19);
					}
				} catch (NullPointerException ex) {
					ex.printStackTrace();
				}catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} finally{
					// Ends the pull-to-refresh indicator in every outcome, including exceptions.
					mHandler.sendEmptyMessage(59);
				}
			}
		};
		new Thread(run).start();
	}
	
	/**
	 * 同步加载图片
	 */
	private void loadSyncImage(String photoUrl) {
		Log.d(TAG, "loadSyncImage>>>>>>>>>>>>>>>>>>>>>>>"+photoUrl);
		// The overlay and the progress bar appear before loading starts. The callback then
		// replaces the overlay's contents and hides the progress bar with message 7.
		imageLinear.setVisibility(View.VISIBLE);
		imageLinear.startAnimation(Tools.getAnimLeftButtom()[0]);
		mHandler.sendEmptyMessage(6);
		try {
			mLazyImageLoader.loadDrawable(photoUrl, true, new LazyImageLoader.LazyImageCallback() {
				@Override
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					try {						
						Bitmap b = null;
						if (imageDrawable != null) {
							imageLinear.removeAllViews();
							// The loader must return a BitmapDrawable, because this cast is
							// required to reach the bitmap.
							BitmapDrawable bd = (BitmapDrawable) imageDrawable;
							b = bd.getBitmap();
							if (b != null) {
								vs = new ViewScroll(MySigninActivity.this, b, imageLinear, true);
								imageLinear.addView(vs, parm);
							}
						} else {
							// When the image could not be loaded, a bundled not-found bitmap is
							// shown in the same kind of ViewScroll.
							imageLinear.removeAllViews();
							b = BitmapFactory.decodeResource(getResources(),R.drawable.image_not_found_b);
							if (b != null) {
								vs = new ViewScroll(MySigninActivity.this, b, imageLinear, true);
								imageLinear.addView(vs, parm);
							}
						}
						if (b != null && b.isRecycled()) {
							b.recycle();
						}
						mHandler.sendEmptyMessage(7);
					}catch (NullPointerException e) {
						e.printStackTrace();
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					}
				}
			});
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 按钮点击事件监听
	 */
	public void onClick(View v) {
		try{
			Intent it = new Intent();
			switch (v.getId()) {
			case R.id.btnBack:
				finish();
				break;
				
			case R.id.btnHome:
				it.setClass(mContext, MainActivity.class);
				startActivity(it);
				finish();
				break;
				
			case R.id.imageLinear:
				imageLinear.setVisibility(View.GONE);
				// Hiding uses animation index 1, while showing in loadSyncImage uses index 0.
				imageLinear.startAnimation(Tools.getAnimLeftButtom()[1]);
				break;
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			Tools.writeLog(TAG+"\r\n>>>>>>>>>>>>>>>>Exception:"+e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * 手机物理按钮监听类
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// A first back press while the overlay is visible only hides the overlay and skips super,
		// so the activity stays open. Other keys and repeats get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (imageLinear.getVisibility() == View.VISIBLE) {
				imageLinear.startAnimation(Tools.getAnimLeftButtom()[1]);
				imageLinear.setVisibility(View.GONE);
			} else {
				flag = super.onKeyDown(keyCode, event);
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	protected void onResume() {
		// Runs on every resume, but the fixed tag and id 1002 make each call replace the earlier
		// notification instead of adding another.
		showNotify();
		super.onResume();
		// 应用程序参量接入函数,如若不调用，将影响相关数据统计
		MobileProbe.onResume(this, "我的签到页面");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// 应用程序参量接入函数,如若不调用，将影响相关数据统计
		MobileProbe.onPause(this, "我的签到页面");
	}
	
	/**
	 * 状态栏显示信息
	 */
	private void showNotify (){
		NotificationManager manager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		Intent it = new Intent(this,MySigninActivity.class);
		// REORDER_TO_FRONT brings an existing instance of this activity forward instead of
		// stacking a new one.
		it.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		PendingIntent pit = PendingIntent.getActivity(this, 0, it , 0);
		Notification noti = new Notification();
		// FLAG_NO_CLEAR keeps the notification from being removed by the clear-all action.
		noti.flags = Notification.FLAG_NO_CLEAR;
		noti.icon = R.drawable.icon_title;
		noti.tickerText = getString(R.string.app_name);
		noti.defaults = Notification.DEFAULT_LIGHTS;
		noti.setLatestEventInfo(this, getString(R.string.app_name),
				getString(R.string.app_title_desc), pit);
		manager.notify("QuLvYou", 1002, noti);
	}

}

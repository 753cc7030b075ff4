/*
 * Shows a paged list of coupons for the city held in StorageVO.cityDetailVO and lets the user
 * search it by keyword. Searches run on background threads that call HttpImpl.getSearchCoupon and
 * then post message codes to mHandler, which changes the views on the main thread. The static
 * startpos and mTotalCount track paging: searchCoupon resets them and replaces the list, while a
 * pull-to-refresh calls searchMoreCoupon to append the next page for as long as startpos is below
 * the total. Tapping a row puts that coupon in StorageVO and opens CouponDetailActivity, and each
 * onResume posts an ongoing notification that brings this screen back to the front.
 */
package com.zenvarex.qunawan;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.zenvarex.qunawan.adapter.CouponiListAdapter;
import com.zenvarex.qunawan.http.HttpImpl;
import com.zenvarex.qunawan.pull.lib.PullToRefreshBase;
import com.zenvarex.qunawan.pull.lib.PullToRefreshListView;
import com.zenvarex.qunawan.util.Tools;
import com.zenvarex.qunawan.vo.CouponDetailVO;
import com.zenvarex.qunawan.vo.StorageVO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class CityConponListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private static final String TAG = "CouponSearchActivity";
	
	/**
	 * Offset of the next page to request. It is static, so every instance shares it. searchCoupon
	 * sets it to 0, and each loaded page adds eachpage to it.
	 */
	public static int startpos = 0;
	public static int eachpage = 20;
	/**
	 * Total result count, read from getCount of the first item of a new non-empty result. It stays
	 * 0 until then, so a pull before any result only shows the last-item toast.
	 */
	private static int mTotalCount=0;
	
	protected LinearLayout layoutTitle;

	private Context mContext;
	
	private HttpImpl mhttp = null;
	private ArrayList<CouponDetailVO> mDefaultCouponListSource = null;
	
	private Button btnBack;
	private Button btnSearch;
	private LinearLayout layoutProgress;
	private TextView emptyText;

	private AutoCompleteTextView findContent;

	/**
	 * Rows on screen. A new search replaces this list and a next page is appended to it.
	 * onItemClick reads it by tap position.
	 */
	private ArrayList<CouponDetailVO> mListSource = new ArrayList<CouponDetailVO>();
	/**
	 * Written by the searchMoreCoupon worker thread and read by mHandler once
	 * WHAT_UPDATE_LISTSOURCE_NEXTPAGE arrives.
	 */
	private ArrayList<CouponDetailVO> mTempListList = new ArrayList<CouponDetailVO>();
	/**
	 * Keyword of the latest search, reused by searchMoreCoupon so that extra pages belong to the
	 * same query.
	 */
	private String mSearchKey = "";
	private CouponiListAdapter mAdapter = null;

	private LinearLayout.LayoutParams WClayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);
	private LinearLayout.LayoutParams FFlayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT,
			LinearLayout.LayoutParams.FILL_PARENT);
	
	private ProgressBar progressBar;
	private LinearLayout loadingLayout;
	
	private SharedPreferences mPreferences;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before init, whose findViewById calls depend on the city_coupon_list layout passed
		// here.
		super.onCreateWitustomHeader(savedInstanceState,
				R.layout.city_coupon_list);
		
		mContext = this;
		
		init();
	}

	/**
	 * Builds a spinner-and-text loading row and wires the buttons and the list. It fills the
	 * search box suggestions from preferences and then starts the first search.
	 */
	private void init() {
		mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		mhttp = new HttpImpl();
		
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.HORIZONTAL);

		progressBar = new ProgressBar(this);
		layout.addView(progressBar, WClayoutParams);

		TextView textView = new TextView(this);
		textView.setText(getString(R.string.text_loading));
		textView.setGravity(Gravity.CENTER_VERTICAL);
		textView.setTextColor(Color.BLACK);
		layout.addView(textView, FFlayoutParams);

		layout.setGravity(Gravity.CENTER);

		loadingLayout = new LinearLayout(this);
		loadingLayout.setBackgroundColor(Color.TRANSPARENT);
		loadingLayout.setBackgroundResource(0);
		loadingLayout.addView(layout, WClayoutParams);
		loadingLayout.setGravity(Gravity.CENTER);
		
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		
		layoutTitle = (LinearLayout) findViewById(R.id.layoutTitle);

		// The suggestions adapter is built once from the saved keywords, so a keyword stored by
		// onClick shows up only the next time init runs.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
		android.R.layout.simple_dropdown_item_1line,Tools.getSearchString(mPreferences));
		findContent = (AutoCompleteTextView)findViewById(R.id.findContent);
		findContent.setAdapter(adapter);

		btnSearch = (Button) findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(this);

		layoutProgress = (LinearLayout) findViewById(R.id.layoutProgress);
		
		emptyText = (TextView) findViewById(R.id.emptyText);
		
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);

		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					public void onRefresh() {
						
						Log.d("PullToRefreshScrollView", "onRefresh>>>>>>>>>>>>>>>>>>>>>>>>>" + "startpos:"+startpos+";mTotalCount:"+mTotalCount);
						
						// With more results on the server a fetch starts, and its worker ends the
						// refresh. Otherwise no worker runs, so the refresh has to be ended here
						// through WHAT_POSTREFRESHLISTVIEW.
						if(startpos<mTotalCount)
						{
							searchMoreCoupon();
						}else
						{
							// 没有更多数据时，提示使用者
							Tools.showLongToast(mContext, "已经到最后一条数据");
							mHandler.sendEmptyMessage(WHAT_POSTREFRESHLISTVIEW);
						}
					}
				});
		
		mListView = mPullRefreshListView.getRefreshableView();
		
		mListView.setOnItemClickListener(this);
		
		// The first load sends an empty name, with paging starting at 0.
		searchCoupon("");
	}

	
	/**
	 * Hides the soft keyboard after a 100 ms delay on a one-shot Timer thread. The task cancels
	 * its own timer so that thread can end, and it does nothing when no view has focus.
	 */
	private void hideInput()
	{
		final Timer timer = new Timer(); 
        TimerTask task = new TimerTask() {
                public void run() {
                	timer.cancel();
                	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                	View focus = getCurrentFocus();
                	if (focus != null) {
            		imm.hideSoftInputFromWindow(focus.getWindowToken(),
            		InputMethodManager.HIDE_NOT_ALWAYS);
                	}
                     
                }
        }; 
        timer.schedule(task, 100); 		
	}
	
	/**
	 * Worker threads send these codes so that every view change happens inside handleMessage on
	 * the main thread.
	 */
	private final static int WHAT_NETWORK_ERROR=0;
	private final static int WHAT_LAYOUTPROGRESS_VISIBLE=6;
	private final static int WHAT_LAYOUTPROGRESS_GONE=7;
	private final static int WHAT_UPDATE_LISTSOURCE = 8;
	private final static int WHAT_SHOWTOAST=9;
	private final static int WHAT_UPDATE_LISTSOURCE_NEXTPAGE=19;
	private final static int WHAT_PREREFRESHLISTVIEW=58;
	private final static int WHAT_POSTREFRESHLISTVIEW=59;
	
	private ListView mListView; 
	private PullToRefreshListView mPullRefreshListView;
	
	/**
	 * This handler is created along with the activity on the main thread, so handleMessage runs
	 * there. Each case removes queued messages with its own code, which drops duplicates that are
	 * still waiting.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_NETWORK_ERROR:
				showLongToast(getString(R.string.network_error));
				removeMessages(WHAT_NETWORK_ERROR);
				break;
			case WHAT_LAYOUTPROGRESS_VISIBLE:
				layoutProgress.setVisibility(View.VISIBLE);
				removeMessages(WHAT_LAYOUTPROGRESS_VISIBLE);
				break;
			case WHAT_LAYOUTPROGRESS_GONE:
				layoutProgress.setVisibility(View.GONE);
				removeMessages(WHAT_LAYOUTPROGRESS_GONE);
				break;
			case WHAT_UPDATE_LISTSOURCE:
				mListSource = (ArrayList<CouponDetailVO>) msg.obj;
				hideInput();
				// An empty result leaves startpos and mTotalCount at 0 and shows emptyText in
				// place of the list.
				if (mListSource.size() == 0)
				{
					mListView.setVisibility(View.GONE);
					emptyText.setVisibility(View.VISIBLE);
				} else {
					// For example, a first page of 20 with a count of 45 sets startpos to 20.
					// Pulls then load at 20 and at 40, and once startpos reaches 60, which is at
					// least 45, no further page is fetched.
					startpos+=eachpage;
					mTotalCount = mListSource.get(0).getCount();
					mListView.setVisibility(View.VISIBLE);
					emptyText.setVisibility(View.GONE);
					// Each new search gets a fresh adapter built over the replaced list.
					mAdapter = new CouponiListAdapter(CityConponListActivity.this, mListView);
					mAdapter.setDataSource(mListSource);
					mListView.setAdapter(mAdapter);
				}
				removeMessages(WHAT_UPDATE_LISTSOURCE);
				break;
			case WHAT_SHOWTOAST:
				Tools.showLongToast(mContext, msg.obj.toString());
				removeMessages(WHAT_SHOWTOAST);
				break;
			case WHAT_UPDATE_LISTSOURCE_NEXTPAGE:
				// startpos grows by a full eachpage even when the page came back shorter. The new
				// rows are added to mListSource, the list handed to the adapter, and then the
				// adapter is notified.
				startpos+=eachpage;
				if (mListSource != null && mAdapter != null) {
					mListSource.addAll(mTempListList);
					mAdapter.notifyDataSetChanged();
				}
				removeMessages(WHAT_UPDATE_LISTSOURCE_NEXTPAGE);
				break;
			case WHAT_PREREFRESHLISTVIEW:
				mPullRefreshListView.setRefreshing(true);
				removeMessages(WHAT_PREREFRESHLISTVIEW);
				break;
				
			case WHAT_POSTREFRESHLISTVIEW:
				mPullRefreshListView.setRefreshing(false);
				mPullRefreshListView.onRefreshComplete();
				
				removeMessages(WHAT_POSTREFRESHLISTVIEW);
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Resets paging and the stored key on the calling thread before the worker starts. The worker
	 * fetches the first page, shows the progress layout while it waits, and posts the result.
	 */
	private void searchCoupon(final String findContent) {
		startpos = 0;
		mTotalCount = 0;
		mSearchKey = findContent;

		Runnable r = new Runnable() {

			@Override
			public void run() {
				try{
					mHandler.sendEmptyMessage(WHAT_LAYOUTPROGRESS_VISIBLE);
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("token", getToken());
					params.put("startpos", "0");
					params.put("eachpage", String.valueOf(eachpage));
					params.put("lat", String.valueOf(StorageVO.cityDetailVO.getLat()));
					params.put("lng", String.valueOf(StorageVO.cityDetailVO.getLng()));
					params.put("radius", "0");
					params.put("cityid",String.valueOf(StorageVO.cityDetailVO.getCityid()));
					params.put("name", findContent);
					
					ArrayList<CouponDetailVO> result = mhttp.getSearchCoupon(mHandler,"https://mobileapp.example/api/mobile/qunawan/coupon/search",params);

					// A null result posts nothing, so the current list stays on screen.
					if (result != null) {
						mHandler.obtainMessage(WHAT_UPDATE_LISTSOURCE, result).sendToTarget();
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} finally
				{
					// Runs after success or any caught error, so the progress layout never stays
					// visible.
					mHandler.sendEmptyMessage(WHAT_LAYOUTPROGRESS_GONE);
				}
			}
		};
		new Thread(r).start();
	}
	
	/**
	 * Captures startpos and the key when called. The request therefore uses those values even
	 * though the handler later advances startpos.
	 */
	private void searchMoreCoupon() {
		final int pos = startpos;
		final String key = mSearchKey;

		Runnable r = new Runnable() {

			@Override
			public void run() {
				try {
					mHandler.sendEmptyMessage(WHAT_PREREFRESHLISTVIEW);
					
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("token", getToken());
					params.put("startpos", String.valueOf(pos));
					params.put("eachpage", String.valueOf(eachpage));
					params.put("lat", String.valueOf(StorageVO.cityDetailVO.getLat()));
					params.put("lng", String.valueOf(StorageVO.cityDetailVO.getLng()));
					params.put("radius", "0");
					params.put("cityid",String.valueOf(StorageVO.cityDetailVO.getCityid()));
					params.put("name", key);
					
					mTempListList = mhttp.getSearchCoupon(mHandler,"https://mobileapp.example/api/mobile/qunawan/coupon/search",params);
					
					// Only a non-empty page is posted. A null or empty page leaves startpos
					// unchanged, so the next pull asks for the same offset again.
					if(mTempListList!=null&&mTempListList.size()>0)
					{
						mHandler.sendEmptyMessage(WHAT_UPDATE_LISTSOURCE_NEXTPAGE);
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} finally
				{
					// Always ends the refresh; without this the spinner would stay after a failure
					// or an empty page.
					mHandler.sendEmptyMessage(WHAT_POSTREFRESHLISTVIEW);
				}
				
				
			}
		};
		new Thread(r).start();
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.btnBack:
				finish();
				break;
			case R.id.btnSearch:
				// The trimmed text must not be empty, so whitespace alone only shows the prompt.
				// The untrimmed text is what gets saved and searched.
				if (findContent.getText().toString().trim().length() > 0) {
					emptyText.setVisibility(View.GONE);
					hideInput();
					Tools.saveSearchString(mPreferences, findContent.getText().toString());
					searchCoupon(findContent.getText().toString());
				} else {
					Tools.showLongToast(mContext, getString(R.string.text_search_key_word));
				}

				break;
			default:
				break;
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			Tools.writeLog(TAG + "\r\n" + ">>>>>>>>>>>>>>>>Exception:" 
					+ e.getMessage());
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// A position outside mListSource is ignored.
			if (mListSource != null && mListSource.size() > position) {
				CouponDetailVO vo = mListSource.get(position);
				// The chosen coupon reaches CouponDetailActivity through static StorageVO fields
				// rather than through the Intent.
				StorageVO.fromDownload = false;
				StorageVO.coupon = vo;
				Intent it = new Intent();
				it.setClass(mContext, CouponDetailActivity.class);
				startActivity(it);
			}
		} catch (Exception e) {
			Tools.writeLog(TAG + "\r\n" + ">>>>>>>>>>>>>>>>Exception:" 
					+ e.getMessage());
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onResume() {
		// Runs on every resume. The fixed tag and id make each call replace the same notification
		// instead of adding a new one.
		showNotify();
		super.onResume();
		
		MobileProbe.onResume(this, "城市优惠列表页面");
	}


	@Override
	protected void onPause() {
		super.onPause();
		
		MobileProbe.onPause(this, "城市优惠列表页面");
	}
	
	/**
	 * 创建notification
	 */
	private void showNotify()
	{
		NotificationManager notiManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);	
		Intent intent = new Intent(this, CityConponListActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		// Request code 0 plus FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing instance of this
		// screen forward instead of stacking a new one.
		PendingIntent appIntent = PendingIntent.getActivity(this, 0, intent, 0);
				
		Notification myNoti = new Notification();
		// 通知不可被清除
		myNoti.flags = Notification.FLAG_NO_CLEAR;
		/*
		 * notification的图标 
		 */
		myNoti.icon = R.drawable.icon_title;
		/*
		 * notification的状态栏提示文字 
		 */
		myNoti.tickerText = getString(R.string.app_name);

		// 闪灯（LED）效果按照系统默认（defaults）的效果来播放
		myNoti.defaults = Notification.DEFAULT_LIGHTS;

		myNoti.setLatestEventInfo(this, getString(R.string.app_name), getString(R.string.app_title_desc), appIntent);

		// The tag and id pair identifies the notification that each call updates.
		notiManager.notify("QuLvYou", 1002, myNoti);
	}
	
	/**
	 * Only the first Back press, one with a repeat count of 0, finishes the screen and returns
	 * false. Held repeats and all other keys go to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean onKeyDown = true;
		// Intercept
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			onKeyDown = false; 

		} else {
			onKeyDown = super.onKeyDown(keyCode, event);
		}
		return onKeyDown;
	}
}

/*
 * A screen that searches for places near a location by keyword, shows the results in a
 * pull-to-refresh list that loads further pages, and returns the tapped place to the caller. Each
 * network request runs on its own thread and stores its result in a field, then posts an integer
 * code to mHandler, which updates the views on the main thread. The paging offset startpos, the
 * page size eachpage and mTotalCount together decide whether a pull loads another page. A new
 * search resets the offset and replaces the whole list, while a pull appends to it.
 */
package com.zenvarex.qunawan;

import android.app.Activity;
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
import com.zenvarex.qunawan.adapter.PoiListSelectAdapter;
import com.zenvarex.qunawan.http.HttpImpl;
import com.zenvarex.qunawan.pull.lib.PullToRefreshBase;
import com.zenvarex.qunawan.pull.lib.PullToRefreshListView;
import com.zenvarex.qunawan.util.Tools;
import com.zenvarex.qunawan.vo.AddressVO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class PoiListSelectActivity extends BaseActivity implements
		View.OnClickListener,AdapterView.OnItemClickListener {

	private static final String TAG = "PoiListSelectActivity";

	private Context mContext;

	private HttpImpl mhttp = null;// 网络对象

	/**
	 * The list the adapter shows: replaced by each new search, extended by each page fetched on
	 * pull.
	 */
	private ArrayList<AddressVO> mListSource = new ArrayList<AddressVO>();

	/**
	 * One further page, filled by the worker thread in getMoreNearPoiList and appended by handler
	 * code 19.
	 */
	private ArrayList<AddressVO> mTempListList = new ArrayList<AddressVO>();

	private PoiListSelectAdapter mAdapter = null;

	private PullToRefreshListView mPullRefreshListView;

	private SharedPreferences mPreferences;

	private Button btnBack, btnSearch;

	private AutoCompleteTextView findContent;
	
	private ListView mListView;
	
	private LinearLayout layoutProgress;
	
	private LinearLayout loadingLayout;

	private QNWApplication application = new QNWApplication();

	/** 加载中的界面 */
	private ProgressBar progressBar;

	/** 包裹内容的布局参数 */
	private LinearLayout.LayoutParams WClayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);

	/** 填充父类的布局参数 */
	private LinearLayout.LayoutParams FFlayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT,
			LinearLayout.LayoutParams.FILL_PARENT);

	/**
	 * Offset of the next page to request, static and so shared by every instance of this activity.
	 * Example with mTotalCount 45: the first page moves it 0→20, pulls move it to 40 and then 60,
	 * and at 60 onRefresh stops fetching.
	 */
	public static int startpos = 0;
	
	/**
	 * Page size sent as "eachpage" and added to startpos after every non-empty page.
	 */
	public static int eachpage = 20;

	/** 总数 */
	private int mTotalCount = 0;
	/** 当前查询的关键字 */
	private String mSearchKey = "";
	
	private TextView emptyText;
	
	/**
	 * Used by code 8 when the first page is null or empty; onClick hides emptyText again before
	 * the next search.
	 */
	private void resultEmpty() {
		emptyText.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.poi_select);
		mContext = this;
		init();
	}

	/**
	 * Wires the views and listeners, then runs the first search with whatever findContent holds at
	 * that moment.
	 */
	private void init() {
		
		mPreferences = PreferenceManager.getDefaultSharedPreferences(this);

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

		// 创建加载中布局
		loadingLayout = new LinearLayout(this);
		loadingLayout.setBackgroundColor(0x00000000);
		loadingLayout.setBackgroundResource(0x00000000);
		loadingLayout.addView(layout, WClayoutParams);
		loadingLayout.setGravity(Gravity.CENTER);
		
		mhttp = new HttpImpl();
		
		btnBack = (Button) this.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		
		btnSearch = (Button) this.findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(this);
		
		// Suggestions come from the search history that onClick saves through
		// Tools.saveSearchString.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line,
				Tools.getSearchString(mPreferences));
		
		findContent = (AutoCompleteTextView) this.findViewById(R.id.findContent);
		findContent.setAdapter(adapter);
		
		layoutProgress = (LinearLayout) this.findViewById(R.id.layoutProgress);
		
		emptyText = (TextView) this.findViewById(R.id.emptyText);
		
		mPullRefreshListView = (PullToRefreshListView) this.findViewById(R.id.listview);

		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			// Fetches the next page only while startpos is below the total reported by the first
			// page.
			public void onRefresh() {
				Log.d("PullToRefreshScrollView", "onRefresh>>>>>>>>>>>>>>>>>>>>>>>>>" +
						"startpos:" + startpos + ";mTotalCount:" + mTotalCount);
				if (startpos < mTotalCount) {
					getMoreNearPoiList();
				} else {
					Tools.showLongToast(mContext, "已经到最后一条数据");
					// No request runs in this branch, so code 59 is sent directly to stop the pull
					// indicator.
					mHandler.sendEmptyMessage(59);
				}
			}
		});
		
		mListView = mPullRefreshListView.getRefreshableView();
		mListView.setOnItemClickListener(this);
		
		getNearPoiList();
	}
	
	/**
	 * The keyword is read on the UI thread and kept in mSearchKey, so later pages use the same
	 * keyword even if the text box changes.
	 */
	private void getNearPoiList() {
		mSearchKey = findContent.getText().toString();
		Runnable r = new Runnable() {

			@Override
			public void run() {
				try {
					// Reset on the worker thread, and advanced again only by code 8 when the first
					// page has items.
					startpos = 0;
					mHandler.sendEmptyMessage(6);
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("token", application.getToken());
					params.put("startpos", String.valueOf(startpos));
					params.put("eachpage", String.valueOf(eachpage));
					params.put("lng", String.valueOf(getAddressVO().getLng()));
					params.put("lat", String.valueOf(getAddressVO().getLat()));
					params.put("name", mSearchKey);
					params.put("cityid", "0");
					// The handler is passed along with the request; codes 0 and 9, handled below,
					// show error toasts.
					mListSource = mhttp.getNearPoiList(mHandler, "https://mobileapp.example/api/mobile/location/searchpoi", params);
					// Sent only if the request returned without throwing. On an exception the old
					// list stays unchanged.
					mHandler.sendEmptyMessage(8);
				} catch(NullPointerException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// Hides the progress bar whether the request succeeded or threw.
					mHandler.sendEmptyMessage(7);
				}
			}
			
		};
		new Thread(r).start();
	}
	
	/**
	 * Requests from the current startpos and advances it only for a non-empty page, so an empty or
	 * failed page is asked for again on the next pull.
	 */
	private void getMoreNearPoiList() {
		Runnable r = new Runnable() {

			@Override
			public void run() {
				try {
					mHandler.sendEmptyMessage(58);
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("token", application.getToken());
					params.put("startpos", String.valueOf(startpos));
					params.put("eachpage", String.valueOf(eachpage));
					params.put("lng", String.valueOf(getAddressVO().getLng()));
					params.put("lat", String.valueOf(getAddressVO().getLat()));
					params.put("name", mSearchKey);
					params.put("cityid", "0");
					mTempListList = mhttp.getNearPoiList(mHandler, "https://mobileapp.example/api/mobile/location/searchpoi", params);
					if (mTempListList != null && mTempListList.size() > 0) {
						// Advanced here on the worker thread, before code 19 appends the items on
						// the main thread.
						startpos += eachpage;
						mHandler.sendEmptyMessage(19);
					}
				} catch(NullPointerException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// Always stops the pull indicator, even when the page was empty or the request
					// threw.
					mHandler.sendEmptyMessage(59);
				}
			}
			
		};
		new Thread(r).start();
	}

	/**
	 * Back closes the screen. Search runs only when the trimmed text is non-empty, though the
	 * untrimmed text is saved to the history.
	 */
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.btnBack:
				this.finish();
				break;
			case R.id.btnSearch:
				String findcontent = findContent.getText().toString().trim();
				if (findcontent.length() > 0) {
					emptyText.setVisibility(View.GONE);
					hideInput();
					Tools.saveSearchString(mPreferences, findContent.getText().toString());
					getNearPoiList();
				} else {
					Tools.showLongToast(mContext, getString(R.string.text_search_key_word));
				}
				break;
			}
		} catch(NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			Tools.writeLog(TAG + "\r\n" + ">>>>>>>>>>>>>>>>Exception:" + e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Hides the soft keyboard 100 ms later on a Timer thread. Cancelling inside run ends the timer
	 * after this single run.
	 */
	private void hideInput () {
    	final Timer timer = new Timer();
    	timer.schedule(new TimerTask() {
    		@Override
			public void run() {
    			timer.cancel();
    			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    			View focus = getCurrentFocus();
    			if (focus != null) {
    				imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    			}
			}
		}, 100);
    }
	
	/**
	 * Message codes: 6 and 7 show and hide the progress bar, 58 and 59 start and stop the pull
	 * indicator, 8 displays a first page, 19 appends a page, and 0 and 9 show toasts. Each case
	 * removes any queued copies of its own code.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 6:
				layoutProgress.setVisibility(View.VISIBLE);
				this.removeMessages(6);
				break;
			case 7:
				layoutProgress.setVisibility(View.GONE);
				this.removeMessages(7);
				break;
			case 0:// 通信失败
				Tools.showLongToast(mContext,
						getString(R.string.network_error));
				this.removeMessages(0);
				break;
				
			case 58:
				mPullRefreshListView.setRefreshing(true);
				this.removeMessages(58);
				break;
			case 59:
				mPullRefreshListView.setRefreshing(false);
				mPullRefreshListView.onRefreshComplete();
				this.removeMessages(59);
				break;
			case 8:// 通信成功
				if (mListSource == null) {
					resultEmpty();
				} else if (mListSource.size() == 0) {
					resultEmpty();
				} else {
					// The first page was requested at offset 0, so the next pull asks for offset
					// 20.
					startpos += eachpage;
					mListView.setVisibility(View.VISIBLE);
					// The total count is read from the first item of the first page.
					mTotalCount = mListSource.get(0).getCount();
					// A new adapter for each search replaces the previous results instead of
					// merging with them.
					mAdapter = new PoiListSelectAdapter(PoiListSelectActivity.this, mListView);
					mAdapter.setDataSource(mListSource);
					mListView.setAdapter(mAdapter);
				}
				this.removeMessages(8);
				break;
			case 19:
				// Appends the page fetched in getMoreNearPoiList to the shown list and redraws it.
				mListSource.addAll(mTempListList);
				mAdapter.notifyDataSetChanged();
				this.removeMessages(19);
				break;
			case 9:
				// The toast text is whatever object the sender attached to the message.
				Tools.showLongToast(mContext, msg.obj.toString());
				this.removeMessages(9);
				break;
			}
		}

	};
	
	/**
	 * Returns the tapped place to the caller under the extra "addr" with RESULT_OK, then closes.
	 * The size check skips positions beyond the list.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			if(mListSource != null && mListSource.size() > position) {
				Intent intent = new Intent(this, PoiTrafficActivity.class);
				intent.putExtra("addr", (AddressVO)mListSource.get(position));
				setResult(Activity.RESULT_OK, intent);
				this.finish();
			}
		} catch(NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			Tools.writeLog(TAG + "\r\n" + ">>>>>>>>>>>>>>>>Exception:" + e.getMessage());
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onResume() {
		// Posts the notification again on every resume. The same tag and id replace the earlier
		// one instead of adding another.
		showNotify();
		super.onResume();
		MobileProbe.onResume(this, "地点选择页面");
	}
	
    @Override
    protected void onPause() {
    	super.onPause();
		MobileProbe.onPause(this, "地点选择页面");
    }

	private void showNotify() {
		NotificationManager notiManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Intent notifyIntent = new Intent(this, PoiListSelectActivity.class);

		// REORDER_TO_FRONT brings the existing instance forward when the notification is tapped,
		// instead of stacking a new one.
		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		PendingIntent appIntent = PendingIntent.getActivity(this, 0,
				notifyIntent, 0);

		Notification myNoti = new Notification();
		// FLAG_NO_CLEAR keeps the notification in place when the user clears all notifications.
		myNoti.flags = Notification.FLAG_NO_CLEAR;
		myNoti.icon = R.drawable.icon_title;
		myNoti.tickerText = getString(R.string.app_name);
		myNoti.defaults = Notification.DEFAULT_LIGHTS;
		myNoti.setLatestEventInfo(this, getString(R.string.app_name),
				getString(R.string.app_title_desc), appIntent); // 设置通知的参数

		notiManager.notify("QuLvYou", 1002, myNoti);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first Back press closes the screen without setting a result, so the caller receives
		// the default cancelled result. Repeated key events fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			this.finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

}

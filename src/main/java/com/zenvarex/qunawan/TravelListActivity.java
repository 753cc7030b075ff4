/*
 * Shows a paged, pull-to-refresh list of travel notes for the season code held in
 * StorageVO.season, and opens a detail screen when an item is tapped. init wires up the views and
 * calls getTravelList, which loads the first page on a background thread; later pages come from
 * getMoreAllList when the user pulls the list. The worker threads never touch views themselves:
 * they post numeric codes to mHandler, which runs on the main thread and switches progress,
 * refresh state and the adapter. startpos1, mCount1 and the two list fields are shared between
 * those threads and the handler. Each onResume also posts a persistent notification that brings
 * this screen back to the front.
 */
package com.zenvarex.qunawan;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.zenvarex.qunawan.adapter.YoujiAdapter;
import com.zenvarex.qunawan.http.HttpImpl;
import com.zenvarex.qunawan.pull.lib.PullToRefreshBase;
import com.zenvarex.qunawan.pull.lib.PullToRefreshListView;
import com.zenvarex.qunawan.util.Tools;
import com.zenvarex.qunawan.vo.StorageVO;
import com.zenvarex.qunawan.vo.YouJiVo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

/**
 * 根据季节景点获取旅游信息
 *
 */
public class TravelListActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
	
	private static final String TAG = "TravelListActivity";
	
	private LinearLayout.LayoutParams WClayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);	//wrap
	private LinearLayout.LayoutParams FFlayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);	//fill
	
	private ProgressBar progressBar;
	private LinearLayout loadingLayout;
	private TextView textLoading;
	
	private Context mContext = null;
	private HttpImpl mhttp;

	private TextView emptyText;
	private Button btnBack;
	
	private TextView layoutTitle;		//标题
	
	private LinearLayout layoutProgress;	//菊花布局
	
	private LinearLayout layoutAll;		//所在城市游记布局
	private PullToRefreshListView mPullAllListView;	//下拉刷洗
	private ListView allListView;				//所在城市游记列表
	private YoujiAdapter youjiAdapter = null;
	
	/**
	 * startpos1 is the offset of the next page to request, eachpage1 the page size, and mCount1
	 * the total count read from the first item of the first page.
	 */
	public int startpos1 = 0;
	public int eachpage1 = 10;
	private int mCount1 = 0;
	
	private ArrayList<YouJiVo> mAllListSource = null;		//所在城市存储源
	/**
	 * Holds the most recent extra page until message 102 appends it to mAllListSource on the main
	 * thread.
	 */
	private ArrayList<YouJiVo> mTempAllListSource = null;
	
	/**
	 * 处理列表中的事件
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case 9:
				Tools.showLongToast(mContext, msg.obj.toString());
				this.removeMessages(9);
				break;
			case 0:// 取消连接，网络问题无法连接服务器
				this.removeMessages(0);
				showLongToast(getString(R.string.network_error));// 显示网络连接错误或者操作无效
				break;
			case 6:	// 显示进度框
				layoutProgress.setVisibility(View.VISIBLE);
				this.removeMessages(6);// 去除对这条消息的影响
				break;
			case 7:
				layoutProgress.setVisibility(View.GONE);
				this.removeMessages(7);// 去除对这条消息的影响
				break;
			case 38:
				showEmptyContent();
				this.removeMessages(38);
				break;
			case 96:		//所在城市游记下刷洗提示：刷洗中
				mPullAllListView.setRefreshing(true);
				this.removeMessages(96);
				break;
			case 99:		//所在城市游记下刷洗提示：刷洗完毕
				mPullAllListView.setRefreshing(false);
				mPullAllListView.onRefreshComplete();
				this.removeMessages(99);
				break;
			// After the first page loads, the offset moves past it, for example from 0 to 10, and
			// the total count is taken from the first item.
			case 108:		//显示列表
				if (mAllListSource != null && mAllListSource.size() == 0) {
					layoutAll.setVisibility(View.GONE);
					emptyText.setVisibility(View.VISIBLE);
				} else {
					startpos1 += eachpage1;
					layoutAll.setVisibility(View.VISIBLE);
					mCount1 = mAllListSource.get(0).getCount();
					youjiAdapter = new YoujiAdapter(TravelListActivity.this, allListView);
					youjiAdapter.setTravelMenu(true);
					youjiAdapter.setDataSource(mAllListSource);
					youjiAdapter.notifyDataSetChanged();
					allListView.setAdapter(youjiAdapter);
				}
				this.removeMessages(108);
				break;
			case 102:	// 显示所在城市游记更多
				// The worker thread has already advanced startpos1 before posting this, so only
				// the merge and the redraw happen here.
				mAllListSource.addAll(mTempAllListSource);
				youjiAdapter.notifyDataSetChanged();
				this.removeMessages(102);
				break;
			default:
				break;
			}

		}
	};
	
	/**
	 * 显示空信息的提示
	 */
	private void showEmptyContent() {
		layoutAll.setVisibility(View.GONE);
		emptyText.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreateWitustomHeader(savedInstanceState, R.layout.travel_list);
		Log.d(TAG,"onCreate");
		mContext = this;
		init();
	}
	
	@Override
	protected void onResume() {
		showNotify();
		super.onResume();
		MobileProbe.onResume(this,"游记列表页面");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobileProbe.onPause(this,"游记列表页面");
	}
	
	/**
	 * 初始化
	 */
	private void init() {

		/* 文字标签 */
		layoutTitle = (TextView)findViewById(R.id.title);
		// Codes "1", "2" and "3" map to spring, summer and autumn; any other value, including an
		// unexpected one, shows winter.
		if (StorageVO.season.equals("1")) {
			layoutTitle.setText("春季");
		} else if (StorageVO.season.equals("2")) {
			layoutTitle.setText("夏季");
		} else if (StorageVO.season.equals("3")) {
			layoutTitle.setText("秋季");
		}  else {
			layoutTitle.setText("冬季");
		}
		
		//菊花和文字居中显示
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
		loadingLayout.setBackgroundResource(Color.TRANSPARENT);
		loadingLayout.addView(layout, WClayoutParams);
		loadingLayout.setGravity(Gravity.CENTER);
		
		layoutProgress = (LinearLayout)findViewById(R.id.layoutProgress);
		textLoading = (TextView)findViewById(R.id.textLoading);
		mhttp = new HttpImpl();
		
		/********************************************/
		emptyText = (TextView)findViewById(R.id.emptyText);

		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		
		/************所在城市游记列表*************/
		layoutAll = (LinearLayout)findViewById(R.id.layoutAll);
		mPullAllListView = (PullToRefreshListView)findViewById(R.id.listAll);
		// A pull is the way to load the next page, not to reload the list.
		mPullAllListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Paging stops once the offset reaches the total: with mCount1 = 25, pages load at
				// 0, 10 and 20, then startpos1 is 30 and only the toast shows, while message 99
				// ends the refresh animation.
				if (startpos1 < mCount1) {
					getMoreAllList();
				} else {
					Tools.showLongToast(mContext, "已经到最后一条数据");
					mHandler.sendEmptyMessage(99);
				}
			}
		});
		
		allListView = mPullAllListView.getRefreshableView();
		allListView.setOnItemClickListener(this);
		
		getTravelList();

	}
	
	/**
	 * 所在城市段落列表
	 */
	private void getTravelList() {
		
		emptyText.setVisibility(View.GONE);
		Runnable startRunnable = new Runnable() {
			@Override
			public void run() {
				try {
					// A fetch happens only while there is no data yet, so the first request always
					// starts at offset 0.
					if (mAllListSource == null || mAllListSource.size() == 0) {
						startpos1 = 0;
						mHandler.sendEmptyMessage(6);
						
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("token", getToken());
						params.put("startpos", String.valueOf(startpos1));
						params.put("eachpage", String.valueOf(eachpage1));
						params.put("hottypeid", StorageVO.season);
						
						mAllListSource = mhttp.getTravelList(mHandler, "https://api.travel.example/api/mobile/qunawan/travelnotes/typetravelnoteslist", params);
	
						// A null result means nothing could be parsed, so the empty view (38) is
						// shown instead of the list.
						if (mAllListSource != null)
							mHandler.sendEmptyMessage(108);
						else
							mHandler.sendEmptyMessage(38);
					}
				} catch (final NullPointerException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(38);
				} catch (IOException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(38);
				} catch (JSONException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(38);
				} finally {
					// 去掉进度条
					mHandler.sendEmptyMessage(7);
				}
			}
		};
		Thread th = new Thread(startRunnable);
		th.start();
	}
	
	/**
	 * 所在城市游记更多
	 */
	private void getMoreAllList() {
		
		Runnable startRunnable = new Runnable() {
			@Override
			public void run() {
				try {
					mHandler.sendEmptyMessage(96);
					
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("token", getToken());
					params.put("startpos", String.valueOf(startpos1));
					params.put("eachpage", String.valueOf(eachpage1));
					params.put("hottypeid", StorageVO.season);
					
					mTempAllListSource = mhttp.getTravelList(mHandler, "https://api.travel.example/api/mobile/qunawan/travelnotes/typetravelnoteslist", params);
					
					// The offset moves only when a non-empty page arrives, so a failed or empty
					// request is retried from the same position on the next pull.
					if (mTempAllListSource != null && mTempAllListSource.size() > 0) {
						startpos1 += eachpage1;
						mHandler.sendEmptyMessage(102);
					}
					
				} catch (final NullPointerException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// 重刷列表
					mHandler.sendEmptyMessage(99);
				}
			}
		};
		Thread th = new Thread(startRunnable);
		th.start();
	}
	
	/**
	 * 各种按钮点击处理函数
	 */
	@Override
	public void onClick(View view) {
		try {
			switch (view.getId()) {
			case R.id.btnBack:
				this.finish();
				break;
			default:
				break;
			}// switch

		} catch (final NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			Tools.writeLog(TAG+"\r\n"+ ">>>>>>>>>>>>>>>>Exception:" + e.getMessage());
			e.printStackTrace();
		}
	}
	
	//季节列表选中项
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The tapped note goes to the detail screen through the static StorageVO.YouJiVo field,
		// not through the Intent.
		if(mAllListSource == null || mAllListSource.get(position) == null) return;
		StorageVO.YouJiVo = mAllListSource.get(position);
		Intent it = new Intent();
		it.setClass(mContext, YouJiDetailActivity.class);
		this.startActivity(it);
	}
	
	private void showNotify() {
		NotificationManager notiManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Intent notifyIntent = new Intent(this, TravelListActivity.class);
		// REORDER_TO_FRONT makes a tap on the notification bring an existing instance of this
		// screen forward rather than stack a new one.
		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		
		PendingIntent appIntent = PendingIntent.getActivity(this, 0, notifyIntent, 0);
		Notification myNoti = new Notification();
		myNoti.flags = Notification.FLAG_NO_CLEAR;// 常驻通知栏，不可清除
		myNoti.icon = R.drawable.icon_title;
		myNoti.tickerText = getString(R.string.app_name);
		myNoti.defaults = Notification.DEFAULT_LIGHTS; // 默认提示方式
		myNoti.setLatestEventInfo(this, getString(R.string.app_name),
				getString(R.string.app_title_desc), appIntent);
		// A fixed tag and id mean that each onResume replaces the same notification instead of
		// adding another.
		notiManager.notify("QuLvYou", 1002, myNoti);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of Back closes the screen; repeated key events and all other keys
		// go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK&& event.getRepeatCount() == 0) {
			this.finish();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}

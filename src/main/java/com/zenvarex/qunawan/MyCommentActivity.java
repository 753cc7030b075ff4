/*
 * Shows the signed-in user's own reviews in a pull-to-refresh list, loaded from the server one
 * page at a time. init binds the views and starts getMyCommentList. Each fetch runs on a new
 * background thread and reports back only by posting integer codes to mHandler, which makes every
 * view change on the UI thread. Paging is tracked by the static startpos and by mTotalCount: the
 * first page sets mTotalCount from its first row, and a pull calls getMoreMyCommentList only while
 * startpos is below that total. onResume also posts a status-bar notification that cannot be
 * cleared.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.zenvarex.qunawan.adapter.MyCommentAdapter;
import com.zenvarex.qunawan.http.HttpImpl;
import com.zenvarex.qunawan.pull.lib.PullToRefreshBase;
import com.zenvarex.qunawan.pull.lib.PullToRefreshListView;
import com.zenvarex.qunawan.util.Tools;
import com.zenvarex.qunawan.vo.PoiVO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

/**
 * @ClassName: MyCommentActivity
 * @Description: 我的点评界面
 */
public class MyCommentActivity extends BaseActivity implements
		View.OnClickListener {

	private static String TAG = "MyCommentActivity";

	/**
	 * Offset of the next page to request. Because it is static, every instance shares it and it
	 * keeps its value between visits until getMyCommentList resets it to 0.
	 */
	public static int startpos = 0;
	/**
	 * Page size, sent as the eachpage parameter and added to startpos after each page that returns
	 * rows.
	 */
	public static int eachpage = 20;

	private Context mContext;

	private HttpImpl mhttp = null;

	/**
	 * Rows given to the adapter. The first fetch replaces this list, and message 19 then grows it
	 * in place.
	 */
	private ArrayList<PoiVO> mListSource = new ArrayList<PoiVO>();
	/**
	 * Latest extra page, written by the worker thread and appended on the UI thread by message 19.
	 */
	private ArrayList<PoiVO> mTempListList = new ArrayList<PoiVO>();
	private MyCommentAdapter mAdapter = null;

	private LinearLayout.LayoutParams WClayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);

	private LinearLayout.LayoutParams FFlayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT,
			LinearLayout.LayoutParams.FILL_PARENT);

	private Button btnBack;
	private Button btnHome;

	private LinearLayout loadingLayout;
	private LinearLayout layoutProgress;
	private ProgressBar progressBar;
	private TextView emptyText;

	private PullToRefreshListView mPullRefreshListView;
	private ListView mListView;

	/**
	 * Total count taken from the first row of the first page; it stays 0 until that page arrives.
	 */
	private int mTotalCount = 0;

	private LinearLayout imageLinear;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_comment);

		mContext = this;

		init();
	}

	/**
	 * 基本参数初始化
	 */
	private void init() {
		mhttp = new HttpImpl();

		// 进度条界面
		LinearLayout lay = new LinearLayout(this);
		lay.setOrientation(LinearLayout.HORIZONTAL);

		progressBar = new ProgressBar(this);
		lay.addView(progressBar, WClayoutParams);

		TextView loadView = new TextView(this);
		loadView.setText(getString(R.string.text_loading));
		loadView.setGravity(Gravity.CENTER_VERTICAL);
		loadView.setTextColor(Color.BLACK);
		lay.addView(loadView, FFlayoutParams);

		lay.setGravity(Gravity.CENTER);

		loadingLayout = new LinearLayout(this);
		loadingLayout.setBackgroundColor(Color.TRANSPARENT);
		loadingLayout.setBackgroundResource(0);
		loadingLayout.addView(lay, WClayoutParams);
		loadingLayout.setGravity(Gravity.CENTER);

		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		btnHome = (Button) findViewById(R.id.btnHome);
		btnHome.setOnClickListener(this);

		layoutProgress = (LinearLayout) findViewById(R.id.layoutProgress);
		emptyText = (TextView) findViewById(R.id.emptyText);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					@Override
					public void onRefresh() {
						Log.d("PullToRefreshScrollView",
								"onRefresh>>>>>>>>>>>>>>>>>>>>>>>>>"
										+ "startpos:" + startpos
										+ ";mTotalCount:" + mTotalCount);
						// Example with eachpage 20 and a total of 45: pulls fetch at offsets 20
						// and 40, then startpos is 60 and a pull only shows the toast. startpos is
						// never negative, so before a non-empty first page sets mTotalCount, every
						// pull takes the else branch.
						if (startpos < mTotalCount) {
							getMoreMyCommentList();
						} else {
							Tools.showLongToast(mContext, "已经到最后一条数据");
							// No fetch will run to send 59, so it is sent here to stop the refresh
							// indicator.
							mHandler.sendEmptyMessage(59);
						}
					}
				});
		mListView = mPullRefreshListView.getRefreshableView();

		imageLinear = (LinearLayout) findViewById(R.id.imageLinear);
		imageLinear.setOnClickListener(this);

		// Runs after every view used by mHandler has been found, so no message can reach a null
		// view field.
		getMyCommentList();
	}

	private void showEmpty() {
		emptyText.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);
	}

	/**
	 * @Description: 获取我的点评数据
	 */
	private void getMyCommentList() {
		Runnable thread = new Runnable() {

			@Override
			public void run() {
				try {
					// Reset first so the initial request always asks for offset 0, whatever a
					// previous visit left in the static field.
					startpos = 0;
					mHandler.sendEmptyMessage(6);
					HashMap<String, String> httpParams = new HashMap<String, String>();
					httpParams.put("token", getToken());
					httpParams.put("id", getUserVO().getUid());
					httpParams.put("startpos", String.valueOf(startpos));
					httpParams.put("eachpage", String.valueOf(eachpage));

					// mHandler is also passed to the HTTP call, so codes 0 and 9, which nothing in
					// this class sends, can only come from there. A null result sends 18 for the
					// empty view. Any non-null list, even an empty one, sends 8, which chooses
					// between the list and the empty text.
					mListSource = mhttp.getCommentList(mHandler,
							"https://api.travel.example/api/mobile/account/mydianpinglist", httpParams);
					if (mListSource != null) {
						mHandler.sendEmptyMessage(8);
					} else {
						mHandler.sendEmptyMessage(18);
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					mHandler.sendEmptyMessage(7);
				}
			}
		};
		new Thread(thread).start();
	}

	/**
	 * @Description: 获取更多我的点评
	 * 
	 * @return: void
	 */
	private void getMoreMyCommentList() {
		Runnable thread = new Runnable() {
			@Override
			public void run() {
				try {
					// 58 shows the pull indicator, and the 59 in finally clears it whether or not
					// the request succeeds.
					mHandler.sendEmptyMessage(58);

					HashMap<String, String> httpParams = new HashMap<String, String>();
					httpParams.put("token", getToken());
					httpParams.put("id", getUserVO().getUid());
					httpParams.put("startpos", String.valueOf(startpos));
					httpParams.put("eachpage", String.valueOf(eachpage));
					mTempListList = mhttp.getCommentList(mHandler,
							"https://api.travel.example/api/mobile/account/mydianpinglist", httpParams);
					// startpos moves on only when rows come back, so an empty or failed page is
					// requested again at the same offset on the next pull. The increment happens
					// here on the worker thread, before message 19 appends the rows.
					if (mTempListList != null && mTempListList.size() > 0) {
						startpos = startpos + eachpage;
						mHandler.sendEmptyMessage(19);
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					mHandler.sendEmptyMessage(59);
				}
			}
		};
		new Thread(thread).start();
	}

	/**
	 * @Description: 按钮统一处理事件
	 */
	public void onClick(View v) {
		try {
			Intent it = new Intent();
			switch (v.getId()) {
			case R.id.btnBack:// 返回
				finish();
				break;
			case R.id.btnHome:// 主页按钮
				it.setClass(mContext, MainActivity.class);
				startActivity(it);
				finish();
				break;
			// Hides the overlay with its exit animation; Back does the same through onKeyDown.
			case R.id.imageLinear:// activity中的imageView消失
				imageLinear.setVisibility(View.GONE);
				imageLinear
						.startAnimation(Tools.getAnimLeftButtom()[1]);
				break;
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			Tools.writeLog(TAG + "\r\n>>>>>>>>>>>>>>>>Exception:" + e.getMessage());
			e.printStackTrace();
		}

	}

	/**
	 * Reposts the notification each time the screen comes to the front, then reports the page to
	 * MobileProbe.
	 */
	protected void onResume() {
		showNotify();
		super.onResume();
		MobileProbe.onResume(this, "我的点评页面");
	}

	/**
	 * @Description:在通知栏显示常驻通知
	 * @return: void
	 */
	private void showNotify() {
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		// Tapping the notification brings an existing instance of this activity to the front of
		// its task instead of creating another one.
		Intent intent = new Intent(MyCommentActivity.this,
				MyCommentActivity.class);
		// 已存在的activity移到栈顶，不新建实例
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		PendingIntent pendingIntent = PendingIntent.getActivity(
				MyCommentActivity.this, 0, intent, 0);
		// Posted with the same tag and id as in MyCouponActivity, so each call replaces that
		// single notification rather than adding a new one.
		Notification notification = new Notification();
		// 通知不可被清除
		notification.flags = Notification.FLAG_NO_CLEAR;

		notification.icon = R.drawable.icon_title;
		notification.tickerText = getString(R.string.app_name);
		notification.defaults = Notification.DEFAULT_LIGHTS;
		notification.setLatestEventInfo(MyCommentActivity.this,
				getString(R.string.app_name),
				getString(R.string.app_title_desc), pendingIntent);// PendingIntent
																	// 为notification发送消息

		nm.notify("QuLvYou", 1002, notification);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// While the overlay is visible, the first Back press only hides it. super is skipped,
			// so the activity stays open.
			if (imageLinear.getVisibility() == View.VISIBLE) {
				imageLinear
						.startAnimation(Tools.getAnimLeftButtom()[1]);
				imageLinear.setVisibility(View.GONE);
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * @Description:消息处理类，处理发送出的消息
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// 6 and 7 show and hide the full-screen progress. 8 shows the first page, 18 the empty
			// state and 19 an appended page. 58 and 59 start and stop the pull indicator. 0 and 9
			// show toasts, with 9 using msg.obj as its text.
			switch (msg.what) {
			case 0:// 网络访问失败
				Tools.showLongToast(mContext, getString(R.string.network_error));
				this.removeMessages(0);
				break;

			case 6:// 显示加载画面
				layoutProgress.setVisibility(View.VISIBLE);
				this.removeMessages(6);
				break;
			case 7:// 隐藏加载画面
				layoutProgress.setVisibility(View.GONE);
				this.removeMessages(7);
				break;
			case 8:
				if (mListSource.size() == 0) {
					showEmpty();
				} else {
					// Moves startpos past the first page, for example from 0 to 20, so the next
					// pull asks for the second page.
					startpos = startpos + eachpage;
					mTotalCount = mListSource.get(0).getCount();
					mListView.setVisibility(View.VISIBLE);
					emptyText.setVisibility(View.GONE);

					// A new adapter is built on each first-page load. Message 19 calls this
					// adapter, and it exists only after this branch has run.
					mAdapter = new MyCommentAdapter(MyCommentActivity.this,
							mListView);
					mAdapter.setDataSource(mListSource);
					mListView.setAdapter(mAdapter);
				}
				this.removeMessages(8);
				break;
			case 9:
				Tools.showLongToast(mContext, msg.obj.toString());
				this.removeMessages(9);
				break;
			case 18:
				showEmpty();
				this.removeMessages(18);
				break;
			case 19:
				// Appends to mListSource, the list handed to the adapter in case 8, then asks the
				// adapter to redraw.
				mListSource.addAll(mTempListList);
				mAdapter.notifyDataSetChanged();
				this.removeMessages(19);
				break;
			case 58:// 正在加载
				mPullRefreshListView.setRefreshing(true);
				this.removeMessages(58);
				break;
			case 59:// 加载完成
				mPullRefreshListView.setRefreshing(false);
				mPullRefreshListView.onRefreshComplete();
				this.removeMessages(59);
				break;
			}
		}
	};
}

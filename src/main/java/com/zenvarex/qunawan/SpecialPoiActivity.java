/*
 * Shows the points of interest of the album held in the shared StorageVO.specialVO as a
 * pull-to-refresh list, or an empty-state text when there are none. Tapping a row writes the
 * chosen code into StorageVO and opens PoiDetailActivity, which receives no Intent extras. A pull
 * only ends the refresh indicator through the handler, because the list is already fully loaded.
 * Each onResume re-posts a persistent notification that brings this screen back to the front.
 */
package com.zenvarex.qunawan;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.zenvarex.qunawan.adapter.SpecialPoiAdapter;
import com.zenvarex.qunawan.pull.lib.PullToRefreshBase;
import com.zenvarex.qunawan.pull.lib.PullToRefreshListView;
import com.zenvarex.qunawan.util.Tools;
import com.zenvarex.qunawan.vo.PoiVO;
import com.zenvarex.qunawan.vo.StorageVO;

/**
 * 专辑中景点列表页面
 * 
 */
public class SpecialPoiActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private static final String TAG = "SpecialPoiActivity";

	private Button btnBack, btnHome;
	private Context mContext;
	private TextView emptyText;
	private PullToRefreshListView mPullRefreshListView;
	private ListView mListView;
	private SpecialPoiAdapter mAdapter = null;

	/**
	 * These counters are static, so every instance shares them; showPoiList sets startpos and
	 * mTotalCount to the same list size, and the refresh check compares the two.
	 */
	public static int startpos = 0; // 开始条目
	public static int eachpage = 20; // 每页显示的数据条数
	public static int mTotalCount = 0; // 总条目

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.special_poi);

		mContext = this;

		init();
	}

	private void init() {
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		btnHome = (Button) findViewById(R.id.btnHome);
		btnHome.setOnClickListener(this);
		emptyText = (TextView) findViewById(R.id.emptyText);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				Log.d("PullToRefreshScrollView", "onRefresh>>>>>>>>>>>>>>>>>>>>>>>>>"
						+ "startpos:" + startpos + ";mTotalCount:" + mTotalCount);

				// After showPoiList, with 20 items startpos is 20 and mTotalCount is 20, so 20 >=
				// 20 holds: the user is told there is no more data and the spinner is stopped.
				if (startpos >= mTotalCount) {
					Tools.showLongToast(mContext, "已经到最后一条数据");
					// Stopping goes through message 59 rather than a direct call, so the refresh
					// view is reset from the handler's queue.
					mHandler.sendEmptyMessage(59);
					return;
				}
			}
		});

		// Clicks are taken from the inner ListView, and its position is what onItemClick uses to
		// index the shared list.
		mListView = mPullRefreshListView.getRefreshableView();
		mListView.setOnItemClickListener(this);

		showPoiList();
	}

	private void showPoiList() {
		// A null album or an empty list goes to showEmpty, so the adapter and counters are only
		// set when there is data.
		if (StorageVO.specialVO != null && StorageVO.specialVO.getPoilist().size() > 0) {
			startpos = StorageVO.specialVO.getPoilist().size();
			mTotalCount = startpos;

			mAdapter = new SpecialPoiAdapter(this, mListView);
			mAdapter.setDataSource(StorageVO.specialVO.getPoilist());
			mAdapter.notifyDataSetChanged();
			mListView.setAdapter(mAdapter);
		} else {
			showEmpty();
		}
	}

	// 空页面提示
	private void showEmpty() {
		emptyText.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);
	}

	/**
	 * Message 58 turns the refreshing state on and 59 turns it off; removeMessages drops any
	 * queued copies of the same code so that a burst acts once.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {

			case 58: {
				mPullRefreshListView.setRefreshing(true);

				removeMessages(58);
			}
				break;

			case 59: {
				mPullRefreshListView.setRefreshing(false);
				// setRefreshing(false) alone leaves the pull header in place; onRefreshComplete
				// resets it.
				mPullRefreshListView.onRefreshComplete();
				removeMessages(59);
			}
				break;

			default:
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
				// Home opens MainActivity and then finishes this screen so that it is not left on
				// the back stack.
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
			Tools.writeLog(TAG + "\r\n" + ">>>>>>>>>>>>>>>>Exception:" + e.getMessage());
			e.printStackTrace();
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		try {

			// The bounds check guards the get below: with 5 items, positions 0 to 4 pass and any
			// other position does nothing.
			if (StorageVO.specialVO != null && StorageVO.specialVO.getPoilist().size() > position) {

				// 是否离线信息
				StorageVO.fromDownload = false;

				// The StorageVO fields set here are the only hand-off to PoiDetailActivity, so
				// they must be written before it starts.
				PoiVO vo = (PoiVO) StorageVO.specialVO.getPoilist().get(position);

				// 景点code
				StorageVO.poicode = vo.getCode();

				// 到景点详细信息页面
				Intent it = new Intent();
				it.setClass(mContext, PoiDetailActivity.class);
				startActivity(it);
			}

		} catch (NullPointerException e) {
			e.printStackTrace();

		} catch (Exception e) {
			Tools.writeLog(TAG + "\r\n" + ">>>>>>>>>>>>>>>>Exception:" + e.getMessage());
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		// The notification is posted before super.onResume and again on every resume; the same tag
		// and id replace the earlier one.
		showNotify();

		super.onResume();
		// MobileProbe page tracking is opened here and closed in onPause under the same page name.
		MobileProbe.onResume(this, "专辑中景点列表页面");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobileProbe.onPause(this, "专辑中景点列表页面");

	}

	// 显示常驻通知栏图标
	private void showNotify() {
		NotificationManager notiManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Intent notifyIntent = new Intent(SpecialPoiActivity.this, SpecialPoiActivity.class);
		// REORDER_TO_FRONT brings an existing instance of this screen forward instead of stacking
		// a new one.
		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		PendingIntent appIntent = PendingIntent.getActivity(SpecialPoiActivity.this, 0, notifyIntent, 0);
		Notification myNoti = new Notification();
		// FLAG_NO_CLEAR keeps the entry when the user clears notifications.
		myNoti.flags = Notification.FLAG_NO_CLEAR;
		myNoti.icon = R.drawable.icon_title;
		myNoti.tickerText = getString(R.string.app_name);
		myNoti.defaults = Notification.DEFAULT_LIGHTS;
		myNoti.setLatestEventInfo(SpecialPoiActivity.this, getString(R.string.app_name),
				getString(R.string.app_title_desc), appIntent);
		notiManager.notify("QuLvYou", 1002, myNoti);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back press finishes the screen and returns false; held-key repeats and
		// all other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}
}

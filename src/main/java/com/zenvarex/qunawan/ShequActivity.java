/*
 * Shows two paged feeds of posts, the user's followed feed and the posts that mention the user, as
 * switchable tabs. The screen opens only for a logged-in user; otherwise it sends the user to
 * login. Each feed loads its first page, and later pages on pull-to-refresh, on a background
 * thread. Those threads post numbered messages to mHandler, which does all view and adapter
 * changes on the UI thread. Each feed keeps a start position that grows by eachPage per non-empty
 * page, and a total taken from the first page, and the pull listener compares the two to decide
 * whether to fetch more.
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.zenvarex.qunawan.adapter.PoiDongTaiAdapter;
import com.zenvarex.qunawan.http.HttpImpl;
import com.zenvarex.qunawan.pull.lib.PullToRefreshBase;
import com.zenvarex.qunawan.pull.lib.PullToRefreshListView;
import com.zenvarex.qunawan.util.Tools;
import com.zenvarex.qunawan.vo.StorageVO;
import com.zenvarex.qunawan.vo.WeiboVO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

public class ShequActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "ShequActivity";
	private Context mContext;

	private QNWApplication application = new QNWApplication();
	private LinearLayout.LayoutParams WClayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	private LinearLayout.LayoutParams FFlayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);

	private Button btnBack, btnMyAttention, btnAboutMe;
	private ImageButton btnShare;
	private TextView txtEmpty;
	private LinearLayout layoutProgress;
	private ProgressBar progressBar;
	private LinearLayout loadingLayout;
	private HttpImpl mhttp;

	/**
	 * Null means the followed feed has not been loaded or its first page came back empty;
	 * getMyAttention and the tab click use this to decide whether to fetch.
	 */
	private ArrayList<WeiboVO> mMyAttentionListSource = null;
	/**
	 * Holds the latest extra page until message 19 appends it to mMyAttentionListSource on the UI
	 * thread.
	 */
	private ArrayList<WeiboVO> mTempMyAttentionListSource = null;
	private ArrayList<WeiboVO> mAboutMeListSource = null;
	private ArrayList<WeiboVO> mTempAboutMeListSource = null;
	private PullToRefreshListView mMyAttentionPullRefreshListView,
			mAboutMePullRefreshListView;
	private ListView mMyAttentionListView, mAboutMeListView;
	private PoiDongTaiAdapter mMyAttentionAdapter, mAboutMeAdapter;
	/**
	 * Page size sent as eachpage and added to a feed's start position after each non-empty page.
	 */
	private int eachPage = 10;
	/**
	 * Totals read from the first item of each feed's first page; zero until that page arrives, so
	 * a pull before then is treated as the end.
	 */
	private int myAttentionCount, mAboutMeCount;
	/**
	 * Offset of the next page to request, reset to 0 before each first-page load.
	 */
	private int myAttentionStartPos, mAboutMeStartPos;
	private int type = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreateWitustomHeader(savedInstanceState, R.layout.shequ);

		Log.d(TAG, "onCreate");
		mContext = this;
		Intent it = new Intent();
		// The feeds are loaded with getToken, so without a logged-in user the screen finishes at
		// once and opens login instead of calling init.
		if (application.getUserVo() != null
				&& application.getUserVo().isLoginState()) {
			init();
		} else {
			Tools.showLongToast(mContext, getString(R.string.menu_not_login));
			it.setClass(mContext, LoginActivity.class);
			startActivity(it);
			finish();
		}
	}

	/**
	 * Binds the header buttons and both pull-to-refresh lists, then starts loading the followed
	 * feed, which is the tab shown first.
	 */
	private void init() {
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
		loadingLayout.setBackgroundResource(Color.TRANSPARENT);
		loadingLayout.addView(layout, WClayoutParams);
		loadingLayout.setGravity(Gravity.CENTER);

		layoutProgress = (LinearLayout) findViewById(R.id.layoutProgress);

		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		btnShare = (ImageButton) findViewById(R.id.btnShare);
		btnShare.setOnClickListener(this);
		
		txtEmpty = (TextView) findViewById(R.id.txtEmpty);
		
		btnMyAttention = (Button) findViewById(R.id.btnMyAttention);
		btnMyAttention.setOnClickListener(this);
		btnAboutMe = (Button) findViewById(R.id.btnAboutMe);
		btnAboutMe.setOnClickListener(this);
		
		// 我的关注
		mMyAttentionPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listMyAttention);
		mMyAttentionPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

					@Override
					public void onRefresh() {
						// With eachPage 10 and a total of 25, pulls fetch offsets 10 and 20; after
						// that the start position is 30, so the next pull only shows the toast.
						// Message 59 still has to be sent here to stop the refresh spinner.
						if (myAttentionStartPos < myAttentionCount) {
							getMoreMyAttention();
						} else {
							Tools.showLongToast(mContext, "已经到最后一条数据");
							mHandler.sendEmptyMessage(59);
						}
					}
				});
		mMyAttentionListView = mMyAttentionPullRefreshListView
				.getRefreshableView();
		mMyAttentionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (mMyAttentionListSource != null && mMyAttentionListSource.get(position) != null) {
					if (null != mMyAttentionListSource.get(position)) {
						// The chosen post is handed to the detail screen through the static
						// StorageVO.weiboDetail, not through the Intent, so it must be set before
						// startActivity.
						StorageVO.weiboDetail = mMyAttentionListSource.get(position);
					}
					Intent it = new Intent(
							mContext,
							PoiDongtaiDetailActivity.class);
					startActivity(it);
				}
			}
		});
		
		// @我的
		mAboutMePullRefreshListView = (PullToRefreshListView) findViewById(R.id.listAboutMe);
		mAboutMePullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

					@Override
					public void onRefresh() {
						// Same end-of-feed check as the followed list; message 93 stops this
						// list's spinner.
						if (mAboutMeStartPos < mAboutMeCount) {
							getMoreAboutMe();
						} else {
							Tools.showLongToast(mContext, "已经到最后一条数据");
							mHandler.sendEmptyMessage(93);
						}
					}
				});
		mAboutMeListView = mAboutMePullRefreshListView
				.getRefreshableView();
		mAboutMeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (mAboutMeListSource != null && mAboutMeListSource.get(position) != null) {
					if (null != mAboutMeListSource.get(position)) {
						StorageVO.weiboDetail = mAboutMeListSource.get(position);
					}
					Intent it = new Intent(
							mContext,
							PoiDongtaiDetailActivity.class);
					startActivity(it);
				}
			}
		});
		
		getMyAttention();
	}

	/**
	 * Loads the first page of the followed feed on a new thread. It does nothing if the list is
	 * already loaded, but it still posts 7 to hide the progress panel.
	 */
	private void getMyAttention() {
		Runnable r = new Runnable() {

			@Override
			public void run() {
				try {
					if (mMyAttentionListSource == null) {
						mHandler.sendEmptyMessage(6);
						myAttentionCount = 0;
						myAttentionStartPos = 0;
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("token", getToken());
						params.put("startpos", String.valueOf(myAttentionStartPos));
						params.put("eachpage", String.valueOf(eachPage));
						// getWeiboList runs on this worker thread and is given mHandler, so its
						// results and any messages it posts reach the UI thread only through the
						// handler.
						mMyAttentionListSource = mhttp.getWeiboList(
								mHandler,
								"https://mobileapp.travel.example/api/mobile/blog/bloglist",
								params);
						// Message 91 is sent only for a non-empty page, which lets the handler
						// read item 0 without a bounds check.
						if (mMyAttentionListSource != null && mMyAttentionListSource.size()>0) {
							myAttentionStartPos += eachPage;
							mHandler.sendEmptyMessage(91);
						} else {
							// An empty page is stored as null, so the tab will fetch again the
							// next time it is selected; message 38 shows the empty-list text.
							mMyAttentionListSource = null;
							mHandler.sendEmptyMessage(38);
						}
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// Sent in finally so the progress panel hides whether the request succeeded,
					// came back empty or threw one of the caught exceptions.
					mHandler.sendEmptyMessage(7);
				}
			}
		};
		new Thread(r).start();
	}

	/**
	 * Fetches the next page of the followed feed into the temp list. Message 58 shows the refresh
	 * state first, and message 59 in finally ends it.
	 */
	private void getMoreMyAttention() {
		Runnable r = new Runnable() {

			@Override
			public void run() {
				try {
					mHandler.sendEmptyMessage(58);
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("token", getToken());
					params.put("startpos", String.valueOf(myAttentionStartPos));
					params.put("eachpage", String.valueOf(eachPage));
					mTempMyAttentionListSource = mhttp.getWeiboList(
									mHandler,
									"https://mobileapp.travel.example/api/mobile/blog/bloglist",
									params);
					// The offset grows only when rows arrive, so a failed or empty fetch is
					// requested again at the same offset on the next pull.
					if (mTempMyAttentionListSource != null && mTempMyAttentionListSource.size() > 0) {
						myAttentionStartPos += eachPage;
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
		new Thread(r).start();
	}
	
	/**
	 * Same first-page flow as getMyAttention, for the mention feed. It posts 95 instead of 91 but
	 * shares messages 6, 7 and 38 with the followed feed.
	 */
	private void getAboutMe() {
		Runnable r = new Runnable() {

			@Override
			public void run() {
				try {
					if (mAboutMeListSource == null) {
						mHandler.sendEmptyMessage(6);
						mAboutMeCount = 0;
						mAboutMeStartPos = 0;
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("token", getToken());
						params.put("startpos", String.valueOf(mAboutMeStartPos));
						params.put("eachpage", String.valueOf(eachPage));
						mAboutMeListSource = mhttp.getWeiboList(
								mHandler,
								"https://mobileapp.travel.example/api/mobile/blog/mentionlist",
								params);
						if (mAboutMeListSource != null && mAboutMeListSource.size()>0) {
							mAboutMeStartPos += eachPage;
							mHandler.sendEmptyMessage(95);
						} else {
							mAboutMeListSource = null;
							mHandler.sendEmptyMessage(38);
						}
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
		new Thread(r).start();
	}

	/**
	 * Next-page fetch for the mention feed. It posts 92 to start the refresh state, 94 to append
	 * the rows and 93 to end the refresh.
	 */
	private void getMoreAboutMe() {
		Runnable r = new Runnable() {

			@Override
			public void run() {
				try {
					mHandler.sendEmptyMessage(92);
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("token", getToken());
					params.put("startpos", String.valueOf(mAboutMeStartPos));
					params.put("eachpage", String.valueOf(eachPage));
					mTempAboutMeListSource = mhttp.getWeiboList(
									mHandler,
									"https://mobileapp.travel.example/api/mobile/blog/mentionlist",
									params);
					if (mTempAboutMeListSource != null && mTempAboutMeListSource.size() > 0) {
						mAboutMeStartPos += eachPage;
						mHandler.sendEmptyMessage(94);
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					mHandler.sendEmptyMessage(93);
				}
			}
		};
		new Thread(r).start();
	}

	/**
	 * Created when the activity is constructed, so it handles messages on the main thread. Every
	 * case calls removeMessages for its own code, which drops queued duplicates of the same
	 * message.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Codes 0 and 9 are not posted by this class's own methods; mHandler is also passed
			// into getWeiboList.
			case 0:
				removeMessages(0);
				showLongToast(getString(R.string.network_error));
				break;
			// Codes 6 and 7 drive the shared progress panel for both feeds' first-page loads.
			case 6:
				layoutProgress.setVisibility(View.VISIBLE);
				removeMessages(6);
				break;
			case 7:
				layoutProgress.setVisibility(View.GONE);
				removeMessages(7);
				break;
			case 9: // 提示
				Tools.showLongToast(mContext, msg.obj.toString());
				removeMessages(9);
				break;
			case 19:
				// Appends the page held in the temp list on the UI thread, so the adapter's data
				// changes only on the thread that draws it.
				if (mMyAttentionListSource != null) {
					mMyAttentionListSource.addAll(mTempMyAttentionListSource);
				}
				mMyAttentionAdapter.notifyDataSetChanged();
				removeMessages(19);
				break;
			case 38: // 无记录
				txtEmpty.setVisibility(View.VISIBLE);
				removeMessages(38);
				break;
			case 58:
				mMyAttentionPullRefreshListView.setRefreshing(true);
				removeMessages(58);
				break;
			case 59:
				mMyAttentionPullRefreshListView.setRefreshing(false);
				mMyAttentionPullRefreshListView
						.onRefreshComplete();
				removeMessages(59);
				break;
			case 91:
				// The first item's getCount becomes the total that the pull listener compares with
				// the start position. A new adapter is built for each first-page load.
				myAttentionCount = mMyAttentionListSource.get(0).getCount();
				mMyAttentionAdapter = new PoiDongTaiAdapter(ShequActivity.this, mMyAttentionListView);
				mMyAttentionAdapter.setDataSource(mMyAttentionListSource);
				mMyAttentionAdapter.notifyDataSetChanged();
				mMyAttentionListView.setAdapter(mMyAttentionAdapter);
				removeMessages(91);
				break;
			case 92:
				mAboutMePullRefreshListView.setRefreshing(true);
				removeMessages(92);
				break;
			case 93:
				mAboutMePullRefreshListView.setRefreshing(false);
				mAboutMePullRefreshListView
						.onRefreshComplete();
				removeMessages(93);
				break;
			case 94:
				// Mirrors case 19 for the mention feed, appending mTempAboutMeListSource and
				// refreshing mAboutMeAdapter.
				if (mAboutMeListSource != null) {
					mAboutMeListSource.addAll(mTempAboutMeListSource);
				}
				mAboutMeAdapter.notifyDataSetChanged();
				removeMessages(94);
				break;
			case 95:
				// Mirrors case 91 for the mention feed; it is reached only after a non-empty first
				// page, so get(0) exists.
				mAboutMeCount = mAboutMeListSource.get(0).getCount();
				mAboutMeAdapter = new PoiDongTaiAdapter(ShequActivity.this, mAboutMeListView);
				mAboutMeAdapter.setDataSource(mAboutMeListSource);
				mAboutMeAdapter.notifyDataSetChanged();
				mAboutMeListView.setAdapter(mAboutMeAdapter);
				removeMessages(95);
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		// Runs before super.onResume, so the notification is posted or refreshed each time the
		// screen comes back to the front.
		showNotify();

		super.onResume();
		MobileProbe.onResume(this, "社区页面");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobileProbe.onPause(this, "社区页面");
	}

	@Override
	public void onClick(View v) {
		try{
			Intent it = new Intent();
			switch (v.getId()) {
			case R.id.btnBack:
				finish();
				break;
			// Sharing needs a logged-in user. Unlike onCreate, this screen stays open when it
			// sends the user to login.
			case R.id.btnShare:
				if (application.getUserVo() != null
						&& application.getUserVo().isLoginState()) {
					it.setClass(mContext,
							ShareTuShuoActivity.class);
					startActivity(it);
				} else {
					Tools.showLongToast(mContext,
							getString(R.string.menu_not_login));
					it.setClass(mContext, LoginActivity.class);
					startActivity(it);
				}
				break;
			// Switching tabs swaps which list is visible and hides the empty-list text. The feed
			// is fetched only if it has no loaded rows, so a tab that has loaded keeps its rows
			// and offset.
			case R.id.btnMyAttention:
				type = 0;
				btnMyAttention.setBackgroundResource(R.drawable.title_btn_left_focus);
				btnAboutMe.setBackgroundResource(R.drawable.title_btn_right);
				mMyAttentionPullRefreshListView.setVisibility(View.VISIBLE);
				mAboutMePullRefreshListView.setVisibility(View.GONE);
				txtEmpty.setVisibility(View.GONE);
				if (mMyAttentionListSource == null) {
					getMyAttention();
				}
				break;
			case R.id.btnAboutMe:
				type = 1;
				btnMyAttention.setBackgroundResource(R.drawable.title_btn_left);
				btnAboutMe.setBackgroundResource(R.drawable.title_btn_right_focus);
				mAboutMePullRefreshListView.setVisibility(View.VISIBLE);
				mMyAttentionPullRefreshListView.setVisibility(View.GONE);
				txtEmpty.setVisibility(View.GONE);
				if (mAboutMeListSource == null) {
					getAboutMe();
				}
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
	 * Posts a notification that the user cannot clear and that reopens this screen when tapped.
	 */
	private void showNotify() {
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager notiManager = (NotificationManager) getSystemService(ns);

		Intent notifyIntent = new Intent(this, ShequActivity.class);

		// REORDER_TO_FRONT brings a running instance of this screen forward instead of stacking a
		// new copy on the back stack.
		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		PendingIntent appIntent = PendingIntent.getActivity(this, 0,
				notifyIntent, 0);
		Notification myNoti = new Notification();
		myNoti.flags = Notification.FLAG_NO_CLEAR;
		myNoti.icon = R.drawable.icon_title;
		myNoti.tickerText = getString(R.string.app_name);
		myNoti.defaults = Notification.DEFAULT_LIGHTS;
		myNoti.setLatestEventInfo(this, getString(R.string.app_name),
				getString(R.string.app_title_desc), appIntent);
		String sname = "QuLvYou";
		// Posting with the same tag and id replaces the earlier notification, so repeated onResume
		// calls update a single entry rather than adding new ones.
		notiManager.notify(sname, 1002, myNoti);
	}
}

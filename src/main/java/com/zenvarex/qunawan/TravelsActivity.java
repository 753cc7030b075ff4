/*
 * Shows the app's travel-note screen with three tabs: all notes, notes near the user, and a season
 * picker. Worker threads fetch pages through HttpImpl.getTravelList and report back only by
 * posting integer codes to mHandler, which changes views on the UI thread. The first page of a
 * list is stored in mAllListSource or mNearListSource and bound by code 108 or 109. Later pages go
 * into a temp list and are appended by code 102 or 103. The paging counters startpos1 and mCount1
 * are shared between the pull-to-refresh listener, the fetch threads and the handler, and code 108
 * must run before more pages are fetched.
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageButton;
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

public class TravelsActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private static final String TAG = "TravelsActivity";
	private Context mContext;
	protected LinearLayout layoutTitle;// 标题栏
	private LinearLayout layoutProgress;// 进度条
	private ProgressBar progressBar;
	private TextView textLoading;// 加载
	private LinearLayout loadingLayout;// 本地加载的菊花

	private TextView menuAll, menuNear, menuType;
	/**
	 * Shared params for the loading row built in init: wrap-content for the spinner and
	 * fill-parent for its label.
	 */
	private LinearLayout.LayoutParams WClayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	private LinearLayout.LayoutParams FFlayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
	private HttpImpl mhttp;
	private QNWApplication application = new QNWApplication();
	private YoujiAdapter youjiAdapter = null;
	private YoujiAdapter allYoujiAdapter = null;
	private LinearLayout layoutAll, layoutNear, layouType;
	private PullToRefreshListView mPullAllListView;
	private ListView allListView;

	/**
	 * Paging state for the All list. startpos1 is the offset of the next page to request,
	 * eachpage1 is the page size, and mCount1 is the total taken from the first item in code 108.
	 * mCount1 stays 0 until then, which keeps pull-to-refresh from fetching.
	 */
	public int startpos1 = 0;
	public int eachpage1 = 10;
	private int mCount1 = 0;

	private PullToRefreshListView mPullNearListView;
	private ListView nearListView;

	/**
	 * Paging state for the Near list, used the same way by the near-list fetches.
	 */
	public int startpos2 = 0;
	public int eachpage2 = 10;
	private int mCount2 = 0;

	private ImageButton btnSping, btnSummer, btnAutumn, btnWinter;
	/**
	 * Tab currently shown (0 all, 1 near, 2 season types). onItemClick reads it to pick which list
	 * a tapped row belongs to.
	 */
	private int menuIndex = 0;

	private ArrayList<YouJiVo> mAllListSource = null;
	/**
	 * Holds the page just fetched by getMoreAllList on the worker thread until code 102 appends it
	 * to mAllListSource on the UI thread.
	 */
	private ArrayList<YouJiVo> mTempAllListSource = null;

	private ArrayList<YouJiVo> mNearListSource = null;
	/**
	 * Same hand-off for near pages, appended by code 103.
	 */
	private ArrayList<YouJiVo> mTempNearListSource = null;

	private TextView emptyText;

	/**
	 * Created while the activity is constructed, so it runs on the main looper. Every case removes
	 * any queued copies of its own code, so a burst of identical posts acts once.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Code 0 shows the network-error toast.
			case 0:
				removeMessages(0);
				showLongToast(getString(R.string.network_error));
				break;
			case 6:
				// Codes 6 and 7 show and hide the progress panel around first-page loads. Code 7
				// is always sent from a finally block.
				layoutProgress.setVisibility(View.VISIBLE);
				removeMessages(6);
				break;
			case 7:
				layoutProgress.setVisibility(View.GONE);
				removeMessages(7);
				break;
			// Appends the page fetched by getMoreAllList. It notifies the adapter that 108 set on
			// allListView.
			case 9:
				// Code 9 shows msg.obj as a long toast, so whoever sends it must attach a non-null
				// object.
				Tools.showLongToast(mContext, msg.obj.toString());
				removeMessages(9);
				break;
			case 38:
				// Code 38 hides every tab and shows the empty text.
				showEmptyContent();
				removeMessages(38);
				break;
			case 96:
				// Codes 96 and 97 put a list into its refreshing state while a further page loads.
				// Codes 99 and 100 clear that state again.
				mPullAllListView.setRefreshing(true);
				removeMessages(96);
				break;
			case 97:
				mPullNearListView.setRefreshing(true);
				removeMessages(97);
				break;
			case 99:
				mPullAllListView.setRefreshing(false);
				mPullAllListView.onRefreshComplete();
				removeMessages(99);
				break;
			case 100:
				mPullNearListView.setRefreshing(false);
				mPullNearListView.onRefreshComplete();
				removeMessages(100);
				break;
			case 102:
				// Requires code 108 to have run, because allYoujiAdapter and mAllListSource are
				// only set up there.
				mAllListSource.addAll(mTempAllListSource);
				allYoujiAdapter.notifyDataSetChanged();
				removeMessages(102);
				break;
			case 103:
				mNearListSource.addAll(mTempNearListSource);
				// Notifies youjiAdapter, which is whichever adapter code 108 or 109 built most
				// recently.
				youjiAdapter.notifyDataSetChanged();
				removeMessages(103);
				break;
			case 108:
				// A null list also reaches the else branch, but code 108 is only posted after a
				// non-null result.
				if (mAllListSource != null && mAllListSource.size() == 0) {
					layoutAll.setVisibility(View.GONE);
					emptyText.setVisibility(View.VISIBLE);
				} else {
					// The first page covers offsets 0 to 9, so the next request starts at 10. For
					// example, if getCount reports 25, pulls fetch at offsets 10 and 20. At 30,
					// the test startpos1 < mCount1 fails and no more pages are requested.
					startpos1 = eachpage1;
					layoutAll.setVisibility(View.VISIBLE);
					mCount1 = mAllListSource.get(0).getCount();
					youjiAdapter = new YoujiAdapter(TravelsActivity.this,
							allListView);
					youjiAdapter.setTravelMenu(true);
					youjiAdapter.setDataSource(mAllListSource);
					youjiAdapter.notifyDataSetChanged();
					allListView.setAdapter(youjiAdapter);
					// Kept apart from youjiAdapter because code 109 reassigns that field for the
					// Near list.
					allYoujiAdapter = youjiAdapter;
				}
				removeMessages(108);
				break;
			case 109:
				if (mNearListSource != null && mNearListSource.size() == 0) {
					layoutNear.setVisibility(View.GONE);
					emptyText.setVisibility(View.VISIBLE);
				} else {
					layoutNear.setVisibility(View.VISIBLE);
					// Near paging takes only the total here; startpos2 is not advanced by this
					// code.
					mCount2 = mNearListSource.get(0).getCount();
					youjiAdapter = new YoujiAdapter(TravelsActivity.this,
							nearListView);
					youjiAdapter.setTravelMenu(true);
					youjiAdapter.setDataSource(mNearListSource);
					youjiAdapter.notifyDataSetChanged();
					nearListView.setAdapter(youjiAdapter);
				}
				removeMessages(109);
				break;
			default:
				break;
			}
		}
	};

	private void showEmptyContent() {
		layoutAll.setVisibility(View.GONE);
		layoutNear.setVisibility(View.GONE);
		layouType.setVisibility(View.GONE);
		emptyText.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Inflates R.layout.travels through BaseActivity's onCreateWitustomHeader, before init
		// looks up the views.
		super.onCreateWitustomHeader(savedInstanceState, R.layout.travels);
		Log.d(TAG, "onCreate");
		mContext = TravelsActivity.this;
		// init ends by calling getAllList, so the All tab starts loading as soon as the activity
		// is created.
		init();
	}

	private void init() {
		layoutTitle = (LinearLayout) findViewById(R.id.layoutTitle);

		// Builds a centered row with a spinner and a black loading label inside loadingLayout.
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

		layoutProgress = (LinearLayout) findViewById(R.id.layoutProgress);
		textLoading = (TextView) findViewById(R.id.textLoading);
		mhttp = new HttpImpl();
		emptyText = (TextView) findViewById(R.id.emptyText);
		// 切换栏的TAB全部，附近，类型
		layoutAll = (LinearLayout) findViewById(R.id.layoutAll);
		layoutNear = (LinearLayout) findViewById(R.id.layoutNear);
		layouType = (LinearLayout) findViewById(R.id.layouType);
		menuAll = (TextView) findViewById(R.id.menuAll);
		menuAll.setOnClickListener(this);
		menuNear = (TextView) findViewById(R.id.menuNear);
		menuNear.setOnClickListener(this);
		menuType = (TextView) findViewById(R.id.menuType);
		menuType.setOnClickListener(this);

		mPullAllListView = (PullToRefreshListView) findViewById(R.id.listAll);
		// Pulling fetches the next page only while startpos1 is below the reported total.
		// Otherwise the code sends 99, because the refresh state would stay on if nothing cleared
		// it.
		mPullAllListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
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

		// 全部列表结束

		// 附近列表开始
		mPullNearListView = (PullToRefreshListView) findViewById(R.id.listNear);
		// The Near list never fetches more pages on pull. It toasts and sends 100 so the refresh
		// state is closed.
		mPullNearListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				Tools.showLongToast(mContext, "已经到最后一条数据");
				mHandler.sendEmptyMessage(100);
			}
		});
		nearListView = mPullNearListView.getRefreshableView();
		nearListView.setOnItemClickListener(this);
		// 附近列表结束

		// 类型列表开始
		btnSping = (ImageButton) findViewById(R.id.btnSping);
		btnSping.setOnClickListener(this);
		btnSummer = (ImageButton) findViewById(R.id.btnSummer);
		btnSummer.setOnClickListener(this);
		btnAutumn = (ImageButton) findViewById(R.id.btnAutumn);
		btnAutumn.setOnClickListener(this);
		btnWinter = (ImageButton) findViewById(R.id.btnWinter);
		btnWinter.setOnClickListener(this);
		// 类型列表结束

		getAllList();
	}

	@Override
	protected void onResume() {
		// Runs on every resume, so the footer listeners and the highlighted footer item are set
		// again each time the screen returns.
		bindFootOnClick();

		setFootClickStyle(R.id.frameYouji);

		// Posts the notification again on each resume. Reusing the tag and id 1002 replaces the
		// previous one, so resumes don't add new notifications.
		showNotify();
		super.onResume();
		MobileProbe.onResume(this, "游记页面");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobileProbe.onPause(this, "游记页面");
		// Stops the shared static StorageVO.mBMapMan when the screen leaves the foreground, if it
		// exists.
		if (StorageVO.mBMapMan != null) {
			StorageVO.mBMapMan.stop();
		}

	}

	/**
	 * 给底部的几个panels添加事件
	 */
	private void bindFootOnClick() {

		// These frame fields are inherited from BaseActivity. Clicks on them arrive in onClick
		// below.
		frameNearFind.setOnClickListener(this);
		frameThemeType.setOnClickListener(this);
		frameFreeFlay.setOnClickListener(this);
		frameCity.setOnClickListener(this);
		frameMore.setOnClickListener(this);
	}

	private void clearMenuBackground() {
		menuAll.setBackgroundResource(0);
		menuNear.setBackgroundResource(0);
		menuType.setBackgroundResource(0);
	}

	@Override
	public void onClick(View v) {
		try {
			// Resets the loading label before every click is handled.
			textLoading.setText(getResources().getString(R.string.text_loading));
			Intent it = new Intent();
			switch (v.getId()) {
			case R.id.frameNearFind:
				setFootClickStyle(R.id.frameNearFind);
				it.setClass(mContext, NearVisitActivity.class);
				startActivity(it);
				break;
			case R.id.frameFreeFlay:
				setFootClickStyle(R.id.frameFreeFlay);
				// The chosen section is passed through static StorageVO fields; the intent carries
				// no extras.
				StorageVO.type = "freepaly";
				it.setClass(mContext, MainActivity.class);
				startActivity(it);
				break;
			case R.id.frameCity:
				setFootClickStyle(R.id.frameCity);
				StorageVO.type = "citycicerone";
				it.setClass(mContext, CityTravelActivity.class);
				startActivity(it);
				break;
			case R.id.frameMore:
				setFootClickStyle(R.id.frameMore);
				it.setClass(mContext, MoreActivity.class);
				startActivity(it);
				break;

			case R.id.btnSping:// 春
				// Season codes "1" to "4" (spring to winter) are stored in StorageVO.season before
				// TravelListActivity starts.
				StorageVO.season = "1";
				it.setClass(mContext, TravelListActivity.class);
				startActivity(it);
				break;
			case R.id.btnSummer:// 夏
				StorageVO.season = "2";
				it.setClass(mContext, TravelListActivity.class);
				startActivity(it);
				break;
			case R.id.btnAutumn:// 秋
				StorageVO.season = "3";
				it.setClass(mContext, TravelListActivity.class);
				startActivity(it);
				break;
			case R.id.btnWinter:// 冬
				StorageVO.season = "4";
				it.setClass(mContext, TravelListActivity.class);
				startActivity(it);
				break;

			case R.id.menuAll:// 全部
				menuIndex = 0;
				showContentLayout(menuIndex);
				break;
			case R.id.menuNear:// 附近
				menuIndex = 1;
				showContentLayout(menuIndex);
				break;
			case R.id.menuType:// 分类
				menuIndex = 2;
				showContentLayout(menuIndex);
				break;

			default:
				break;
			}
		} catch (NullPointerException e) {
			// A NullPointerException is only printed. Other exceptions are also written to the app
			// log with the TAG prefix.
			e.printStackTrace();
		} catch (Exception e) {
			Tools.writeLog(TAG + "\r\n" + ">>>>>>>>>>>>>>>>Exception:"
					+ e.getMessage());
			e.printStackTrace();
		}
	}

	private void showContentLayout(int menuIndex) {
		// Hides every tab layout first, so exactly one is visible after the chosen one is shown
		// with the slide-in animation.
		emptyText.setVisibility(View.GONE);

		layoutAll.setVisibility(View.GONE);
		layoutNear.setVisibility(View.GONE);
		layouType.setVisibility(View.GONE);

		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.push_left_in);
		if (menuIndex == 0) {
			clearMenuBackground();
			menuAll.setBackgroundResource(R.drawable.menu_left_focus);

			layoutAll.setVisibility(View.VISIBLE);
			layoutAll.startAnimation(animation);

			// getAllList fetches only when the list is still empty, so switching back to this tab
			// reuses data already loaded.
			getAllList();
		} else if (menuIndex == 1) {
			clearMenuBackground();
			menuNear.setBackgroundResource(R.drawable.menu_center_focus);

			layoutNear.setVisibility(View.VISIBLE);
			layoutNear.startAnimation(animation);

			// Same reuse rule as the All tab, through getNearList.
			getNearList();
		} else if (menuIndex == 2) {
			clearMenuBackground();
			menuType.setBackgroundResource(R.drawable.menu_center_focus);

			// The season tab only shows its four buttons and starts no fetch.
			layouType.setVisibility(View.VISIBLE);
			layouType.startAnimation(animation);
		}
	}

	/**
	 * 全部游记列表
	 */
	private void getAllList() {
		emptyText.setVisibility(View.GONE);

		Runnable r = new Runnable() {
			@Override
			public void run() {
				try {
					// Fetches only when nothing has been loaded yet. It restarts paging from
					// offset 0.
					if (mAllListSource == null || mAllListSource.size() == 0) {
						startpos1 = 0;

						mHandler.sendEmptyMessage(6);
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("token", getToken());
						params.put("startpos", String.valueOf(startpos1));
						params.put("eachpage", String.valueOf(eachpage1));
						params.put("smallpic", "true");
						mAllListSource = mhttp
								.getTravelList(
										mHandler,
										"https://api.travelapp.example/api/mobile/qunawan/travelnotes/alltravelnoteslist",
										params);

						// A null result posts nothing, so the list keeps its previous state. Code
						// 7 below still hides the progress panel.
						if (mAllListSource != null) {
							mHandler.sendEmptyMessage(108);
						}
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// Sent on success, on a caught exception, and when no fetch was needed, so the
					// panel shown by code 6 is always hidden.
					mHandler.sendEmptyMessage(7);
				}
			}
		};
		new Thread(r).start();
	}

	private void getMoreAllList() {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				try {
					mHandler.sendEmptyMessage(96);
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("token", getToken());
					// Requests eachpage1 notes starting at the current startpos1, which code 108
					// or an earlier page has already advanced.
					params.put("startpos", String.valueOf(startpos1));
					params.put("eachpage", String.valueOf(eachpage1));
					params.put("smallpic", "true");
					mTempAllListSource = mhttp
							.getTravelList(
									mHandler,
									"https://api.travelapp.example/api/mobile/qunawan/travelnotes/alltravelnoteslist",
									params);

					// An empty or null page leaves startpos1 unchanged and appends nothing. A
					// later pull retries the same offset.
					if (mTempAllListSource != null
							&& mTempAllListSource.size() > 0) {
						startpos1 += eachpage1;
						mHandler.sendEmptyMessage(102);
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// Always ends the refreshing state started by code 96, even when the request
					// throws.
					mHandler.sendEmptyMessage(99);
				}
			}
		};
		new Thread(r).start();
	}

	/**
	 * 附近游记列表
	 */
	private void getNearList() {
		emptyText.setVisibility(View.GONE);

		Runnable r = new Runnable() {
			@Override
			public void run() {
				try {
					// Same load-once rule as getAllList. The first request asks for 60 notes
					// within 2000000 m of the position from getAddressVO.
					if (mNearListSource == null || mNearListSource.size() == 0) {
						startpos2 = 0;
						mHandler.sendEmptyMessage(6);
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("token", getToken());
						params.put("startpos", String.valueOf(startpos2));
						params.put("eachpage", String.valueOf(60));
						params.put("lat",
								String.valueOf(getAddressVO().getLat()));
						params.put("lng",
								String.valueOf(getAddressVO().getLng()));
						params.put("radius", String.valueOf(2000000));// 单位M，附近半径
						mNearListSource = mhttp
								.getTravelList(
										mHandler,
										"https://api.travelapp.example/api/mobile/qunawan/travelnotes/radiustravelnoteslist",
										params);

						if (mNearListSource != null) {
							mHandler.sendEmptyMessage(109);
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

	private void getMoreNearList() {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				try {
					mHandler.sendEmptyMessage(97);
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("token", getToken());
					params.put("startpos", String.valueOf(startpos2));
					params.put("eachpage", String.valueOf(eachpage2));
					// Requests eachpage2 notes from startpos2 within 20000 m of the same
					// coordinates, then advances startpos2 only when the page is non-empty.
					params.put("lat",
							String.valueOf(getAddressVO().getLat()));
					params.put("lng",
							String.valueOf(getAddressVO().getLng()));
					params.put("radius", String.valueOf(20000));// 单位M，附近半径

					mTempNearListSource = mhttp
							.getTravelList(
									mHandler,
									"https://api.travelapp.example/api/mobile/qunawan/travelnotes/radiustravelnoteslist",
									params);

					if (mTempNearListSource != null
							&& mTempNearListSource.size() > 0) {
						startpos2 += eachpage2;
						mHandler.sendEmptyMessage(103);
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// Always closes the Near list's refreshing state started by code 97.
					mHandler.sendEmptyMessage(100);
				}
			}
		};
		new Thread(r).start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent it = new Intent();
		if (menuIndex == 0) {
			// The row position is used directly as the list index. The chosen note is handed to
			// YouJiDetailActivity through the static StorageVO.YouJiVo.
			if (mAllListSource != null && mAllListSource.get(position) != null) {
				StorageVO.YouJiVo = mAllListSource.get(position);
				it.setClass(mContext, YouJiDetailActivity.class);
				startActivity(it);
			}
		} else if (menuIndex == 1) {
			if (mNearListSource != null && mNearListSource.get(position) != null) {
				StorageVO.YouJiVo = mNearListSource.get(position);
				it.setClass(mContext, YouJiDetailActivity.class);
				startActivity(it);
			}
		}
	}

	/**
	 * 消息
	 */
	private void showNotify() {
		// Posts a notification the user cannot swipe away (FLAG_NO_CLEAR). Tapping it brings an
		// existing TravelsActivity to the front rather than stacking a new one.
		NotificationManager notiManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Intent notifyIntent = new Intent(this, TravelsActivity.class);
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
		notiManager.notify("QuLvYou", 1002, myNoti);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A single Back press finishes the activity and returns false. Repeated key events from a
		// held Back key go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getRepeatCount() == 0) {
				finish();
				return false;
			} else {
				return super.onKeyDown(keyCode, event);
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}

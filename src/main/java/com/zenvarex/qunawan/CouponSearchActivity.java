/*
 * Lets the user search coupons by keyword, either typed into an autocomplete box or tapped on
 * keyword tags scattered at random over an absolute layout, and shows results in a pull-to-refresh
 * list that loads further pages. Each network call runs on a new thread that calls HttpImpl and
 * then posts numbered messages to mHandler, which changes the views on the main thread. The
 * threads and the handler share startpos, mTotalCount, searchKey, mListSource and mTempListList.
 * Pull-to-refresh only fetches more after searchCoupon has filled the list and mAdapter has been
 * created.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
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

public class CouponSearchActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private static final String TAG = "CouponSearchActivity";
	private Context mContext;
	private Button btnBack;
	protected LinearLayout layoutTitle;
	private LinearLayout layoutProgress;
	private AutoCompleteTextView findContent;
	private Button btnSearch;
	private TextView emptyText;
	private SharedPreferences mPreferences;
	private AbsoluteLayout dafaultCouponContent;
	/**
	 * Static, so it outlives the activity; it stays 0 until a drag in myTouchListener reads the
	 * title bar height, and getPadingY uses it.
	 */
	private static int titleHight;// 标题栏的高度

	/**
	 * Offset of the next page to request. It is static and shared, reset by searchCoupon and
	 * advanced by eachpage for each page received.
	 */
	public static int startpos = 0;
	public static int eachpage = 20;
	private ListView mListView;
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Total hits reported by the server, read from the first result of a new search; onRefresh
	 * stops paging once startpos reaches it.
	 */
	private static int mTotalCount = 0;
	private ProgressBar progressBar;
	private LinearLayout loadingLayout;
	private HttpImpl mhttp = null;
	private LinearLayout.LayoutParams WClayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);
	private LinearLayout.LayoutParams FFlayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT,
			LinearLayout.LayoutParams.FILL_PARENT);

	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may touch
	 * views. Worker threads only set fields and send codes. Each case removes any queued messages
	 * with the same code, so a burst of identical codes is shown once. Nothing in this class sends
	 * 0 or 9; the handler is passed into each HttpImpl call.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// network error
				showLongToast(getString(R.string.network_error));
				removeMessages(0);
				break;
			case 6:// loading started
				layoutProgress.setVisibility(View.VISIBLE);
				removeMessages(6);
				break;
			case 7:// loading finished
				layoutProgress.setVisibility(View.GONE);
				removeMessages(7);
				break;
			// An empty result shows the empty text instead of the list. Otherwise the first page
			// counts as received, so startpos moves from 0 to eachpage. A fresh adapter replaces
			// the list of any earlier search.
			case 8:// search result arrived
				hideInput();
				if (mListSource.size() == 0) {
					mListView.setVisibility(View.GONE);
					dafaultCouponContent.setVisibility(View.GONE);
					emptyText.setVisibility(View.VISIBLE);
				} else {
					startpos += eachpage;
					mTotalCount = mListSource.get(0).getCount();
					mListView.setVisibility(View.VISIBLE);
					dafaultCouponContent.setVisibility(View.GONE);
					emptyText.setVisibility(View.GONE);
					mAdapter = new CouponiListAdapter(CouponSearchActivity.this,
							mListView);
					mAdapter.setDataSource(mListSource);
					mListView.setAdapter(mAdapter);
				}
				removeMessages(8);
				break;
			case 9:// message from the server
				Tools.showLongToast(mContext, msg.obj.toString());
				removeMessages(9);
				break;
			// mTempListList was filled on the worker thread; it is appended here on the main
			// thread before the adapter is told.
			case 19:// next page arrived
				mListSource.addAll(mTempListList);
				mAdapter.notifyDataSetChanged();
				removeMessages(19);
				break;
			case 58:// pull refresh started
				mPullRefreshListView.setRefreshing(true);
				removeMessages(58);
				break;
			case 59:// pull refresh finished
				mPullRefreshListView.setRefreshing(false);
				mPullRefreshListView.onRefreshComplete();
				removeMessages(59);
				break;
			case 74:// show default keywords
				showDefaultCouponContent();
				removeMessages(74);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// init looks up views by id from R.layout.coupon_search, so it runs after the base-class
		// call that receives that layout.
		super.onCreateWitustomHeader(savedInstanceState, R.layout.coupon_search);
		mContext = this;
		init();
	}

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

		// Suggestions come from the keywords saved by earlier searches when the page opens; a
		// keyword saved later appears the next time the activity is created.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line,
				Tools.getSearchString(mPreferences));
		findContent = (AutoCompleteTextView) findViewById(R.id.findContent);
		findContent.setAdapter(adapter);

		btnSearch = (Button) findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(this);

		dafaultCouponContent = (AbsoluteLayout) findViewById(R.id.dafaultCouponContent);
		dafaultCouponContent.setOnTouchListener(myTouchListener);

		layoutProgress = (LinearLayout) findViewById(R.id.layoutProgress);
		emptyText = (TextView) findViewById(R.id.emptyText);

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

					@Override
					public void onRefresh() {
						Log.d("PullToRefreshScrollView",
								"onRefresh>>>>>>>>>>>>>>>>>>>>>>>>>startpos:" + startpos
										+ ";mTotalCount:" + mTotalCount);
						// Example with eachpage 20 and mTotalCount 45: after the first page
						// startpos is 20, then 40 after one pull, and the next pull finds 60 not
						// below 45 and only ends the refresh.
						if (mAdapter != null && startpos < mTotalCount) {
							searchMoreCoupon();
						} else {
							Tools.showLongToast(mContext, "已经到最后一条数据");
							// Message 59 ends the refresh spinner, which the pull gesture has
							// already started.
							mHandler.sendEmptyMessage(59);
						}
					}
				});

		mListView = mPullRefreshListView.getRefreshableView();
		mListView.setOnItemClickListener(this);
		getDefaultCoupon();
	}

	/**
	 * Shared by the tag container and every keyword tag; returning true consumes all their touch
	 * events. rawx and rawy keep the press position to tell a tap from a drag, while initX and
	 * initY follow the finger so each move applies only the offset since the last event.
	 */
	public View.OnTouchListener myTouchListener = new View.OnTouchListener() {
		int rawx = 0;
		int rawy = 0;
		int initX = 0;
		int initY = 0;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int eventaction = event.getAction();
			switch (eventaction) {
			case MotionEvent.ACTION_DOWN:
				rawx = (int) event.getRawX();
				rawy = (int) event.getRawY();
				initX = (int) event.getRawX();
				initY = (int) event.getRawY();
				break;
			case MotionEvent.ACTION_UP:
				int lastX = (int) event.getRawX();
				int lastY = (int) event.getRawY();
				int dx = Math.abs(lastX - rawx);
				int dy = Math.abs(lastY - rawy);
				// More than 20 pixels of travel on either axis counts as a drag and searches
				// nothing; only a smaller movement on a view whose id equals couponId searches its
				// text.
				if (dx > 20 || dy > 20) {
					// 视为移动，也就是onTouch事件
				} else {
					// 视为点击
					if (v.getId() == couponId) {
						TextView textView = (TextView) v;
						searchCoupon(textView.getText().toString());
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// getRawX是触摸位置相对于屏幕的坐标，getX是相对于按钮的坐标
				if (v.getId() == couponId) {
					// Example: a tag at left 10 and width 100 dragged 30 pixels left gives l of
					// -20, which clamps to 0 with r 100.
					int dxx = (int) event.getRawX() - initX;
					int dyy = (int) event.getRawY() - initY;
					// 上下左右四个点位置
					int l = v.getLeft() + dxx;
					int b = v.getBottom() + dyy;
					int r = v.getRight() + dxx;
					int t = v.getTop() + dyy;
					if (l < 0) {
						l = 0;
						r = l + v.getWidth();
					}
					if (t < 0) {
						t = 0;
						b = t + v.getHeight();
					}

					if (r > StorageVO.screenWidth) {
						r = StorageVO.screenWidth;
						l = r - v.getWidth();
					}

					titleHight = layoutTitle.getHeight();
					// The bottom edge is kept 30 pixels above the screen height less the title
					// bar.
					if (b > StorageVO.screenHight - titleHight - 30) {
						b = StorageVO.screenHight - titleHight - 30;
						t = b - v.getHeight();
					}

					// Resetting the reference point makes the next move event relative to this
					// one.
					initX = (int) event.getRawX();
					initY = (int) event.getRawY();
					v.layout(l, t, r, b);
					v.postInvalidate();
				}
				break;
			default:
				break;
			}
			return true;
		}
	};

	/**
	 * Uses the keyword list cached in StorageVO when present, otherwise fetches it and caches it
	 * only if it is non-empty, so an empty reply is fetched again next time. The finally block
	 * always sends 7, even on the cache path where 6 was never sent.
	 */
	private void getDefaultCoupon() {
		Runnable r = new Runnable() {

			@Override
			public void run() {
				try {
					if (StorageVO.defautCoupon == null) {
						mHandler.sendEmptyMessage(6);
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("token", getToken());
						mDefaultCouponListSource = mhttp
								.getDefaultCouponContent(
										mHandler,
										"https://mobileapp.example/api/mobile/qunawan/coupon/keywordlist",
										params);
						if (mDefaultCouponListSource != null
								&& mDefaultCouponListSource.size() > 0) {
							StorageVO.defautCoupon = mDefaultCouponListSource;
							mHandler.sendEmptyMessage(74);
						}
					} else {
						mDefaultCouponListSource = StorageVO.defautCoupon;
						mHandler.sendEmptyMessage(74);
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
	 * Ten colors used by index, while sizes holds eight text sizes picked at random.
	 */
	private int[] colors = new int[] { Color.rgb(124, 14, 57),
			Color.rgb(177, 38, 81), Color.rgb(144, 51, 179),
			Color.rgb(196, 77, 167), Color.rgb(112, 10, 186),

			Color.rgb(43, 127, 230), Color.rgb(23, 81, 163),
			Color.rgb(129, 96, 189), Color.rgb(129, 180, 18),
			Color.rgb(237, 144, 60) };
	private int[] sizes = { 25, 27, 25, 26, 27, 28, 29, 28 };
	/**
	 * Every keyword tag gets this same id, which is how myTouchListener tells a tag from its
	 * container.
	 */
	private static int couponId = 0;

	/**
	 * Runs on the main thread from message 74. It clears the container and adds one tag per
	 * keyword, with a random x position and a y position based on the keyword's index.
	 */
	private void showDefaultCouponContent() {
		dafaultCouponContent.setVisibility(View.VISIBLE);
		dafaultCouponContent.removeAllViews();
		for (int i = 0; i < mDefaultCouponListSource.size(); i++) {
			CouponDetailVO vo = mDefaultCouponListSource.get(i);
			TextView text = new TextView(mContext);
			text.setId(couponId);
			text.setText(vo.getName());
			// colors has ten entries, so they repeat after ten keywords.
			text.setTextColor(colors[i % colors.length]);
			text.setTextSize(getRandomSize());
			text.setOnTouchListener(myTouchListener);
			text.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
					AbsoluteLayout.LayoutParams.WRAP_CONTENT,
					AbsoluteLayout.LayoutParams.WRAP_CONTENT,
					getPadingX(text), getPadingY(i));
			dafaultCouponContent.addView(text, i, params);
		}
	}

	private int getRandomSize() {
		// Math.random() is in [0, 1), so the index is 0 to 7, which always falls inside sizes.
		int size = (int) (Math.random() * 8);
		return sizes[size];
	}

	private int getPadingX(TextView text) {
		// Estimates width as pixel text size times character count plus 10. Example: 40 px and 4
		// characters give 170, so on a 720 px screen x is in 0 to 549. Text wider than the screen
		// gives zero or a negative x.
		int textWidth = (int) text.getTextSize() * text.getText().length() + 10;
		int padingWidth = StorageVO.screenWidth - textWidth;
		int x = (int) (Math.random() * padingWidth);
		return x;
	}

	private int getPadingY(int i) {
		// Spreads the tags over three quarters of the height below the title. Example: height 1280
		// and title 80 give 900; with 10 tags each step is 90, so tag 3 sits at 300. The division
		// comes before the multiply.
		int hight = (StorageVO.screenHight - titleHight) * 3 / 4;
		return hight / mDefaultCouponListSource.size() * i + 30;
	}

	private void hideInput() {
		// The keyboard is hidden 100 ms later on a Timer thread.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				// Cancelling inside the task lets the Timer's thread end after this single run.
				timer.cancel();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				View focus = getCurrentFocus();
				if (focus != null) {
					imm.hideSoftInputFromWindow(focus.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}, 100);

	}

	/**
	 * Always asks for the first page. Only a non-null result resets startpos, stores the keyword
	 * for later pages and replaces mListSource. An exception only prints, and message 7 still
	 * hides the progress bar.
	 */
	private void searchCoupon(final String findContent) {
		Runnable r = new Runnable() {

			@Override
			public void run() {
				try {
					mHandler.sendEmptyMessage(6);
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("token", getToken());
					params.put("startpos", "0");
					params.put("eachpage", String.valueOf(eachpage));
					params.put("lat", String.valueOf(getAddressVO().getLat()));
					params.put("lng", String.valueOf(getAddressVO().getLng()));
					params.put("radius", "0");
					params.put("classid", "0");
					params.put("cityid", "0");
					params.put("name", findContent);
					ArrayList<CouponDetailVO> result = mhttp.getSearchCoupon(mHandler,
							"https://mobileapp.example/api/mobile/qunawan/coupon/search", params);
					if (result != null) {
						startpos = 0;
						// searchMoreCoupon pages with searchKey, so further pages stay on this
						// keyword even if the text box changes.
						searchKey = findContent;
						mListSource = result;
						mHandler.sendEmptyMessage(8);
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

	private String searchKey;

	// Loads the next page for the keyword last searched, typed or tapped
	private void searchMoreCoupon() {
		Runnable r = new Runnable() {

			@Override
			public void run() {
				try {
					// Message 58 shows the refresh state and message 59 in finally always clears
					// it, even on failure.
					mHandler.sendEmptyMessage(58);
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("token", getToken());
					params.put("startpos", String.valueOf(startpos));
					params.put("eachpage", String.valueOf(eachpage));
					params.put("lat", String.valueOf(getAddressVO().getLat()));
					params.put("lng", String.valueOf(getAddressVO().getLng()));
					params.put("radius", "0");
					params.put("classid", "0");
					params.put("cityid", "0");
					params.put("name", searchKey);
					mTempListList = mhttp.getSearchCoupon(mHandler,
							"https://mobileapp.example/api/mobile/qunawan/coupon/search", params);
					if (mTempListList != null && mTempListList.size() > 0) {
						// startpos advances on this thread before message 19 appends the page; an
						// empty or null page leaves it unchanged, so the next pull asks for the
						// same offset.
						startpos += eachpage;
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

	private CouponiListAdapter mAdapter;
	private ArrayList<CouponDetailVO> mDefaultCouponListSource;
	private ArrayList<CouponDetailVO> mListSource = new ArrayList<CouponDetailVO>();
	private ArrayList<CouponDetailVO> mTempListList = new ArrayList<CouponDetailVO>();

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.btnBack:
				finish();
				break;
			case R.id.btnSearch:
				// The trimmed text decides whether to search, but the untrimmed text is saved and
				// sent.
				if (findContent.getText().toString().trim().length() > 0) {
					emptyText.setVisibility(View.GONE);
					hideInput();
					Tools.saveSearchString(mPreferences, findContent.getText()
							.toString());// 保存查询关键字
					searchCoupon(findContent.getText().toString());
				} else {
					Tools.showLongToast(mContext,
							getString(R.string.text_search_key_word));
				}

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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			if (mListSource != null) {
				// Guards against a position beyond the current results.
				if (mListSource.size() > position) {
					CouponDetailVO vo = mListSource.get(position);
					// The chosen coupon is passed through static fields of StorageVO, and the
					// Intent carries no extras.
					StorageVO.fromDownload = false;
					StorageVO.coupon = vo;
					Intent it = new Intent();
					it.setClass(mContext, CouponDetailActivity.class);
					startActivity(it);
				}
			}
		} catch (Exception e) {
			Tools.writeLog(TAG + "\r\n>>>>>>>>>>>>>>>>Exception:" + e.getMessage());
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		// The notification is posted again on every resume.
		showNotify();
		super.onResume();
		// Page tracking is opened here and closed in onPause with the same page name.
		MobileProbe.onResume(this, "优惠卷查询页面");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobileProbe.onPause(this, "优惠卷查询页面");
	}

	private void showNotify() {

		NotificationManager notiManager = ((NotificationManager) getSystemService(NOTIFICATION_SERVICE));
		Intent notifyIntent = new Intent(this, CouponSearchActivity.class);
		// Tapping the notification brings an existing instance of this activity to the front
		// rather than stacking a new one.
		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		PendingIntent appIntent = PendingIntent.getActivity(this, 0,
				notifyIntent, 0);

		Notification myNoti = new Notification();
		// The user cannot clear it from the shade.
		myNoti.flags = Notification.FLAG_NO_CLEAR;
		myNoti.icon = R.drawable.icon_title;
		myNoti.tickerText = getString(R.string.app_name);
		myNoti.defaults = Notification.DEFAULT_LIGHTS;
		myNoti.setLatestEventInfo(this, getString(R.string.app_name),
				getString(R.string.app_title_desc), appIntent);

		// Posting again with the same tag and id replaces the earlier notification rather than
		// adding another.
		notiManager.notify("QuLvYou", 1002, myNoti);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of back closes the page; key repeats from a held button go to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}

/*
 * Runs a search screen with three tabs (points of interest, albums and travel notes), each backed
 * by its own list field, adapter and server endpoint. Searches and load-more requests run on plain
 * background threads and report back through integer codes posted to mHandler, which updates views
 * on the UI thread. searchPOI resets paging and replaces the current tab's list, and message 8
 * then fills the list and sets startpos and mTotalCount. Pull-to-refresh calls searchMorePOI while
 * startpos is below mTotalCount, and message 19 appends that page. mSearchSeq lets late load-more
 * results from an older search be dropped.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.zenvarex.qunawan.adapter.PoiListAdapter;
import com.zenvarex.qunawan.adapter.SpecialAdapter;
import com.zenvarex.qunawan.adapter.YoujiAdapter;
import com.zenvarex.qunawan.http.HttpImpl;
import com.zenvarex.qunawan.pull.lib.PullToRefreshBase;
import com.zenvarex.qunawan.pull.lib.PullToRefreshListView;
import com.zenvarex.qunawan.util.Tools;
import com.zenvarex.qunawan.vo.PoiVO;
import com.zenvarex.qunawan.vo.SpecialVO;
import com.zenvarex.qunawan.vo.StorageVO;
import com.zenvarex.qunawan.vo.YouJiVo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class MainSearchActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private static final String TAG = "MainSearchActivity";
	protected LinearLayout layoutTitle;

	/**
	 * Static, so every instance of this activity shares the paging offset; it is only reset by
	 * searchPOI, and it is advanced by one page per successful result message.
	 */
	public static int startpos = 0;// 开始获取的位置
	public static int eachpage = 20;// 每页获得的记录数
	/**
	 * Set from the count carried by the first record of a fresh result; zero makes pull-to-refresh
	 * report the end instead of loading.
	 */
	private static int mTotalCount = 0;// 总的记录数

	private Context mContext;
	private Button btnBack;// 后退
	private RelativeLayout menuFirst;//第1个菜单
	private RelativeLayout menuSecond;//第2个菜单
	private RelativeLayout menuThird;//第3个菜单
	private AutoCompleteTextView findContent;// 查找文本控件
	private LinearLayout layoutProgress;//查找过程中，显示进度条
	private Button btnSearch;//查找按钮
	private TextView emptyText;//没有数据显示文本控件
	private LinearLayout loadingLayout;//加载更多时的进度条
	private PullToRefreshListView mPullRefreshListView;//下拉刷新
	private ListView mListView;
	private ProgressBar progressBar;//进度条
    private SharedPreferences mPreferences; //SharedPreferences文件
    private HttpImpl mhttp = null;//网络连接
    /**
     * Lists 1, 3 and 5 are what the adapters show, one per tab; lists 2, 4 and 6 hold the last
     * load-more page until message 19 appends it on the UI thread.
     */
    private ArrayList<PoiVO> mListSource = new ArrayList<PoiVO>();//列表源1
    private ArrayList<PoiVO> mTempListListSource = new ArrayList<PoiVO>();//列表源2
    private ArrayList<SpecialVO> mSpecialListSource = new ArrayList<SpecialVO>();//列表源3
    private ArrayList<SpecialVO> mSpecialTempListListSource = new ArrayList<SpecialVO>();//列表源4
    private ArrayList<YouJiVo> mGonglueListSource = new ArrayList<YouJiVo>();//列表源5
    private ArrayList<YouJiVo> mGonglueTempListListSource = new ArrayList<YouJiVo>();//列表源6
	private PoiListAdapter mAdapter = null;
	private SpecialAdapter mSpecilaAdapter = null;
	private YoujiAdapter mGonglueAdapter = null;
	/**
	 * Read by the worker threads and the handler when they run, not when the request was made, so
	 * switching tabs mid-request changes which branch handles the result.
	 */
	private int searchType=0;//搜索类型：0:旅游POI,1:专辑，2:攻略
	/**
	 * Incremented on the UI thread for each new search; searchMorePOI captures it so message 19
	 * can tell whether its page belongs to the current search.
	 */
	private int mSearchSeq = 0;//查询序号
	private String mSearchKey = "";//当前查询的关键字

	
	/**
	 * Created on the UI thread, so every case below runs there and may touch views; worker threads
	 * only send codes. Each case also removes queued messages with the same code, so a burst of
	 * duplicates is handled once.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 错误
				MainSearchActivity.this.showLongToast(MainSearchActivity.this.getString(R.string.network_error));
				removeMessages(0);
				break;
			case 6://显示进度条
				MainSearchActivity.this.layoutProgress.setVisibility(View.VISIBLE);
				removeMessages(6);
				break;
			case 7://隐藏进度条
				MainSearchActivity.this.layoutProgress.setVisibility(View.GONE);
				removeMessages(7);
				break;
			// After a fresh search: an empty list shows emptyText, otherwise a new adapter is
			// built and startpos moves to the next page, e.g. 0 becomes 20.
			case 8://填充列表数据
				if (searchType == 0) {
					if (MainSearchActivity.this.mListSource.size() == 0) {
						MainSearchActivity.this.mListView.setVisibility(View.GONE);
						MainSearchActivity.this.emptyText.setVisibility(View.VISIBLE);
					} else {
						startpos += eachpage;
						mTotalCount = mListSource.get(0).getCount();
						MainSearchActivity.this.emptyText.setVisibility(View.GONE);
						MainSearchActivity.this.mListView.setVisibility(View.VISIBLE);
						MainSearchActivity.this.mAdapter = new PoiListAdapter(MainSearchActivity.this, mListView);
						MainSearchActivity.this.mAdapter.setDataSource(MainSearchActivity.this.mListSource);
						MainSearchActivity.this.mListView.setAdapter(MainSearchActivity.this.mAdapter);
					}
				} else if (searchType == 1) {
					if (MainSearchActivity.this.mSpecialListSource.size() == 0) {
						MainSearchActivity.this.mListView.setVisibility(View.GONE);
						MainSearchActivity.this.emptyText.setVisibility(View.VISIBLE);
					} else {
						startpos += eachpage;
						mTotalCount = mSpecialListSource.get(0).getCount();
						MainSearchActivity.this.emptyText.setVisibility(View.GONE);
						MainSearchActivity.this.mListView.setVisibility(View.VISIBLE);
						MainSearchActivity.this.mSpecilaAdapter = new SpecialAdapter(MainSearchActivity.this);
						MainSearchActivity.this.mSpecilaAdapter.setDataSource(MainSearchActivity.this.mSpecialListSource);
						MainSearchActivity.this.mListView.setAdapter(MainSearchActivity.this.mSpecilaAdapter);
					}
				} else if (searchType == 2) {
					if (MainSearchActivity.this.mGonglueListSource.size() == 0) {
						MainSearchActivity.this.mListView.setVisibility(View.GONE);
						MainSearchActivity.this.emptyText.setVisibility(View.VISIBLE);
					} else {
						startpos += eachpage;
						mTotalCount = mGonglueListSource.get(0).getCount();
						MainSearchActivity.this.emptyText.setVisibility(View.GONE);
						MainSearchActivity.this.mListView.setVisibility(View.VISIBLE);
						MainSearchActivity.this.mGonglueAdapter = new YoujiAdapter(MainSearchActivity.this, mListView);
						MainSearchActivity.this.mGonglueAdapter.setDataSource(MainSearchActivity.this.mGonglueListSource);
						MainSearchActivity.this.mListView.setAdapter(MainSearchActivity.this.mGonglueAdapter);
					}
				}
				mHandler.removeMessages(8);
				break;
			case 9:
				Tools.showLongToast(MainSearchActivity.this.mContext, msg.obj.toString());
				removeMessages(9);
				break;
			case 19://抓取更多列表数据
				// arg1 holds the sequence number captured when the load-more started; if the user
				// has searched again since, appending would mix two result sets.
				if (msg.arg1 != mSearchSeq) {//已有新的查询，丢弃旧的结果
					break;
				}
				// Advancing here rather than on the worker thread keeps startpos unchanged when a
				// stale page is dropped.
				startpos += eachpage;
				if (searchType == 0) {
					// Assumes the adapter for this tab was already built by message 8, which only
					// happens after a non-empty first page.
					mListSource.addAll(mTempListListSource);
					MainSearchActivity.this.mAdapter.notifyDataSetChanged();
				} else if (searchType==1) {
					MainSearchActivity.this.mSpecialListSource.addAll(mSpecialTempListListSource);
					MainSearchActivity.this.mSpecilaAdapter.notifyDataSetChanged();
				} else if (searchType==2) {
					MainSearchActivity.this.mGonglueListSource.addAll(mGonglueTempListListSource);
					MainSearchActivity.this.mGonglueAdapter.notifyDataSetChanged();
				}
				removeMessages(19);
				break;

			case 58:// 正在刷新
				mPullRefreshListView.setRefreshing(true);
				removeMessages(58);
				break;

			// Sent from the finally block of every load-more and from the end-of-data branch, so
			// the pull indicator is always released.
			case 59:// 完成刷新
				mPullRefreshListView.setRefreshing(false);
				mPullRefreshListView.onRefreshComplete();
				// Call onRefreshComplete when the list has been refreshed
				removeMessages(59);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Layout parameters for the load-more row built in init: the spinner wraps its content and the
	 * label fills the rest.
	 */
	private LinearLayout.LayoutParams WClayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);
	private LinearLayout.LayoutParams FFlayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
			LinearLayout.LayoutParams.FILL_PARENT);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreateWitustomHeader(savedInstanceState, R.layout.main_search);

		mContext = this;
		init();
	}

	/**
	 * Wires the three tab buttons, the search button and box, and the pull-to-refresh list to this
	 * activity; must run after the layout is set in onCreate because it looks up views by id.
	 */
	private void init() {

        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		mhttp = new HttpImpl();

		// A horizontal row holding a spinner and a loading label, centred inside loadingLayout.
		LinearLayout layout = new LinearLayout(this);//加载更多时使用
		layout.setOrientation(LinearLayout.HORIZONTAL);
		progressBar = new ProgressBar(this);
		layout.addView(progressBar, WClayoutParams);
		TextView textView = new TextView(this);
		textView.setText(this.getString(R.string.text_loading));
		textView.setGravity(Gravity.CENTER_VERTICAL);
		textView.setTextColor(Color.BLACK);
		layout.addView(textView, FFlayoutParams);
		layout.setGravity(Gravity.CENTER);

		loadingLayout = new LinearLayout(this);
		loadingLayout.setBackgroundColor(Color.TRANSPARENT);
		loadingLayout.setBackgroundResource(Color.TRANSPARENT);
		loadingLayout.addView(layout, WClayoutParams);
		loadingLayout.setGravity(Gravity.CENTER);

		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);

		menuFirst = (RelativeLayout) findViewById(R.id.menuFirst);
		menuFirst.setOnClickListener(this);

		menuSecond = (RelativeLayout) findViewById(R.id.menuSecond);
		menuSecond.setOnClickListener(this);

		menuThird = (RelativeLayout) findViewById(R.id.menuThird);
		menuThird.setOnClickListener(this);

		//获取本地的搜索记录，填充自动补全
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line,
				Tools.getSearchString(mPreferences));
		findContent = (AutoCompleteTextView) findViewById(R.id.findContent);
		findContent.setAdapter(adapter);
		btnSearch = (Button) findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(this);

		layoutProgress = (LinearLayout) findViewById(R.id.layoutProgress);
		emptyText = (TextView) findViewById(R.id.emptyText);
		layoutTitle = (LinearLayout) findViewById(R.id.layoutTitle);

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		// 添加下拉刷新事件
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			public void onRefresh() {
				Log.d("PullToRefreshScrollView", "onRefresh>>>>>>>>>>>>>>>>>>>>>>>>>startpos:" + startpos
						+ ";mTotalCount:" + mTotalCount);
				// Worked example with 45 results: the first page leaves startpos at 20, two pulls
				// fetch from 20 and 40 and leave it at 60, and the next pull fails 60 < 45 and
				// shows the end toast.
				if (startpos < mTotalCount) {
					searchMorePOI();
				} else {
					Tools.showLongToast(mContext, "已经到最后一条数据");
					mHandler.sendEmptyMessage(59);
				}
			}
		});

		// Item clicks go to the inner ListView, so positions are indexes into whichever list the
		// current tab shows.
		mListView = mPullRefreshListView.getRefreshableView();
		mListView.setOnItemClickListener(this);
	}

	/**
	 * 选中标签，并触发查询
	 */
	private void changeTag() {
		// Clears all three tab highlights before setting the one for searchType, so only one tab
		// looks selected. Resetting mTotalCount blocks load-more until the new search result
		// arrives; with an empty search box the list is left as it was.
		emptyText.setVisibility(View.GONE);
		mTotalCount = 0;
		menuFirst.setBackgroundDrawable(null);
		menuSecond.setBackgroundDrawable(null);
		menuThird.setBackgroundDrawable(null);
		String findVlaue = findContent.getText().toString().trim();
		if (searchType == 0) {
			menuFirst.setBackgroundDrawable(getResources().getDrawable(R.drawable.current_menu));
			if (findVlaue.length() > 0) {
				searchPOI();
			}
		} else if (searchType == 1) {
			menuSecond.setBackgroundDrawable(getResources().getDrawable(R.drawable.current_menu));
			if (findVlaue.length() > 0) {
				searchPOI();
			}
		} else if (searchType == 2) {
			menuThird.setBackgroundDrawable(getResources().getDrawable(R.drawable.current_menu));
			if (findVlaue.length() > 0) {
				searchPOI();
			}
		}
	}

	/**
	 * 当前查询
	 */
	private void searchPOI() {

		// Runs on the UI thread before the worker starts, so any load-more captured earlier now
		// carries an older number.
		mSearchSeq++;
		mSearchKey = findContent.getText().toString();
		final Runnable r = new Runnable() {

			public void run() {
				try {
					// Paging is reset on the worker thread, just before the request is built, so
					// the request always asks for the first page.
					startpos = 0;
					mTotalCount = 0;
					// Message 6 shows the progress bar; the finally block sends 7 to hide it
					// whatever the outcome.
					MainSearchActivity.this.mHandler.sendEmptyMessage(6);
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("token", getToken());
					params.put("name", mSearchKey);
					params.put("startpos", String.valueOf(startpos));
					params.put("eachpage", String.valueOf(eachpage));
					

					if (searchType == 0) {
						params.put("lat", getLat());
						params.put("lng", getLng());
						params.put("radius", "0");
						// Replaces a list field only with a non-null result. On a null result no message 8
						// is sent and the previous results stay on screen.
						ArrayList<PoiVO> list = mhttp.getPOIList(mHandler, "https://mobileapp.travelapp.example/api/mobile/qunawan/poi/search", params);
						if (list != null) {
							// The field is replaced from this worker thread and read by the
							// handler once message 8 arrives.
							mListSource = list;
							mHandler.sendEmptyMessage(8);
						}
					} else if (searchType == 1) {
						ArrayList<SpecialVO> specials = mhttp.searchSpecial(mHandler, "https://mobileapp.travelapp.example/api/mobile/qunawan/tour/albumsearch", params);
						if (specials != null) {
							mSpecialListSource = specials;
							mHandler.sendEmptyMessage(8);
						}
					} else if (searchType == 2) {
						ArrayList<YouJiVo> youjis = mhttp.getYoujiList(mHandler, "https://mobileapp.travelapp.example/api/mobile/qunawan/poi/youjisearch", params);
						if (youjis != null) {
							mGonglueListSource = youjis;
							mHandler.sendEmptyMessage(8);
						}
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					MainSearchActivity.this.mHandler.sendEmptyMessage(7);
				}

			}
		};

		new Thread(r).start();
	}
	
	  /**
	   * Waits 100 ms on a Timer thread before hiding the keyboard for the focused view; the
	   * finally block cancels the timer so its thread ends after this single run.
	   */
	  private void hideInput() {
          //隐藏软键盘
          final Timer timer = new Timer();
          timer.schedule(new TimerTask() {
              public void run() {
                  try {
                      InputMethodManager imm = (InputMethodManager) MainSearchActivity.this.getSystemService(
                              Context.INPUT_METHOD_SERVICE);
                      View focus = MainSearchActivity.this.getCurrentFocus();
                      if (focus != null) {
                          imm.hideSoftInputFromWindow(
                                  focus.getWindowToken(),
                                  InputMethodManager.HIDE_NOT_ALWAYS);
                      }
                  } finally {
                      timer.cancel();
                  }
              }
          }, 100);
  }

	/**
	 * 加载更多数据
	 */
	private void searchMorePOI() {

		// Captured before the thread starts so the result can be matched against mSearchSeq when
		// it is handled.
		final int seq = mSearchSeq;
		final Runnable r = new Runnable() {

			public void run() {
				try {
					mHandler.sendEmptyMessage(58);
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("token", getToken());
					params.put("name", mSearchKey);
					// Uses the offset advanced by the last result message, e.g. 20 for the second
					// page.
					params.put("startpos", String.valueOf(startpos));
					params.put("eachpage", String.valueOf(eachpage));

					if (searchType == 0) {
						params.put("lat", getLat());
						params.put("lng", getLng());
						params.put("radius", "0");
						mTempListListSource = mhttp.getPOIList(mHandler, "https://mobileapp.travelapp.example/api/mobile/qunawan/poi/search", params);
						// For points of interest an empty page sends nothing; for the other two
						// tabs any non-null page is posted, even an empty one.
						if (mTempListListSource != null && mTempListListSource.size() > 0) {
							mHandler.obtainMessage(19, seq, 0).sendToTarget();
						}
					} else if (searchType == 1) {
						mSpecialTempListListSource = mhttp.searchSpecial(mHandler, "https://mobileapp.travelapp.example/api/mobile/qunawan/tour/albumsearch", params);
						if (mSpecialTempListListSource != null) {
							mHandler.obtainMessage(19, seq, 0).sendToTarget();
						}
					} else if (searchType == 2) {
						mGonglueTempListListSource = mhttp.getYoujiList(mHandler, "https://mobileapp.travelapp.example/api/mobile/qunawan/poi/youjisearch", params);
						if (mGonglueTempListListSource != null) {
							mHandler.obtainMessage(19, seq, 0).sendToTarget();
						}
					} 
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// Always releases the pull-to-refresh indicator, including after a caught
					// exception.
					MainSearchActivity.this.mHandler.sendEmptyMessage(59);
				}
			}
		};

		new Thread(r).start();
	}

	/**
	 * The search button only runs with non-blank text: it hides the keyboard, saves the raw text
	 * for later suggestions and then searches. Tab buttons set searchType before changeTag, which
	 * depends on it.
	 */
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.btnBack:
				finish();
				break;
			case R.id.btnSearch:

				if (findContent.getText().toString().trim().length() > 0) {
					hideInput();
					Tools.saveSearchString(mPreferences, findContent.getText().toString());
					searchPOI();
				} else {
					Tools.showLongToast(mContext, getString(R.string.text_search_key_word));
				}

				break;
			case R.id.menuFirst:
				searchType = 0;
				changeTag();
				break;
			case R.id.menuSecond:
				searchType = 1;
				changeTag();
				break;
			case R.id.menuThird:
				searchType = 2;
				changeTag();
				break;
			default:
				break;
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			Tools.writeLog("MainSearchActivity\r\n>>>>>>>>>>>>>>>>Exception:" + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Each tab opens its detail differently: points of interest pass a code through StorageVO,
	 * albums open their URL through Tools.redirect, and travel notes pass the whole record through
	 * StorageVO. The size check skips positions past the current list.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			if (searchType == 0) {
				if (mListSource != null && mListSource.size() > position) {
					StorageVO.poicode = mListSource.get(position).getCode();
					StorageVO.fromDownload = false;
					Intent it = new Intent();
					it.setClass(mContext, PoiDetailActivity.class);
					startActivity(it);
				}
			} else if (searchType == 1) {
				if (mSpecialListSource != null && mSpecialListSource.size() > position) {
					String url =mSpecialListSource.get(position).getUrl();
					Tools.redirect(url, mContext);
				}
			} else if (searchType == 2) {
				if (mGonglueListSource != null && mGonglueListSource.size() > position) {
					StorageVO.YouJiVo = mGonglueListSource.get(position);
					Intent it = new Intent(mContext, YouJiDetailActivity.class);
					startActivity(it);
				}
			} 
		} catch (Exception e) {
			Tools.writeLog("MainSearchActivity\r\n>>>>>>>>>>>>>>>>Exception:" + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * The notification is posted before the superclass resume, on every resume.
	 */
	protected void onResume() {

		showNotify();
		super.onResume();
		MobileProbe.onResume(this, "主页搜索页面");
	}

	protected void onPause() {
		super.onPause();
		MobileProbe.onPause(this, "主页搜索页面");
	}
	
	/** 
     * 在状态栏显示常驻通知。 <br/> 
     */ 
    private void showNotify() { 
            // Uses a fixed tag and id, so each call replaces the same notification instead of
            // adding another.
            NotificationManager notiManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE); 
            Intent notifyIntent = new Intent(this, MainSearchActivity.class); 
            // Brings an existing instance of this activity to the front when tapped instead of
            // stacking a new one.
            notifyIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT); 
            PendingIntent appIntent = PendingIntent.getActivity(this, 0, notifyIntent, 0); 
            Notification myNoti = new Notification(); 
            // FLAG_NO_CLEAR keeps the notification when the user clears all notifications.
            myNoti.flags = Notification.FLAG_NO_CLEAR; 
            myNoti.icon = R.drawable.icon_title; 
            myNoti.tickerText = getString(R.string.app_name); 
            myNoti.defaults = Notification.DEFAULT_LIGHTS; 
 
            myNoti.setLatestEventInfo(this, getString(R.string.app_name),getString(R.string.app_title_desc), appIntent); 
 
            final int NOTI_ID = 1002; 
            notiManager.notify("QuLvYou", NOTI_ID, myNoti); 
    } 

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event is handled here, finishing the activity; repeated key events
		// and other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			return false;

		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

}

/*
 * Shows the travel blogs for one play of the point of interest held in StorageVO.poiDetailVO,
 * loaded page by page from the server, with a popup for switching plays and a full-screen photo
 * overlay. Worker threads fetch pages through HttpImpl and post the results to mHandler. mHandler
 * runs on the main thread and alone updates mListSource, startpos, mTotalCount and the adapter.
 * Each first load bumps mLoadId, and pages tagged with an older batch are dropped, so a slow reply
 * for a previous play cannot mix into the current list. onResume also posts a persistent
 * notification, and Back first closes the photo overlay.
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
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.zenvarex.qunawan.adapter.PoiPlayAdapter;
import com.zenvarex.qunawan.http.HttpImpl;
import com.zenvarex.qunawan.pull.lib.PullToRefreshBase;
import com.zenvarex.qunawan.pull.lib.PullToRefreshListView;
import com.zenvarex.qunawan.util.Constants;
import com.zenvarex.qunawan.util.LazyImageLoader;
import com.zenvarex.qunawan.util.Tools;
import com.zenvarex.qunawan.vo.BlogVO;
import com.zenvarex.qunawan.vo.PlayVO;
import com.zenvarex.qunawan.vo.StorageVO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

public class PoiPlayActivity extends BaseActivity implements OnClickListener {
	private static String TAG = "PoiPlayActivity";
	private Context mContext;// 应用场景
	private int playId;
	private HttpImpl mhttp = null;
	/**
	 * Replaced wholesale by each first page (message 8) and grown by later pages (message 19); the
	 * adapter is bound to this list.
	 */
	private ArrayList<BlogVO> mListSource = new ArrayList<BlogVO>(); // 首次加载游记数据源
	/**
	 * Holds only the most recently received extra page before it is appended to mListSource.
	 */
	private ArrayList<BlogVO> mTempListList = new ArrayList<BlogVO>(); // 刷新加载游记数据源
	private LazyImageLoader mLazyImageLoader = null;
	private PoiPlayAdapter mAdapter = null;
	private LinearLayout.LayoutParams WClayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);// 创建宽高布局
	private LinearLayout.LayoutParams FFlayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);// 创建宽高布局

	private LinearLayout layoutProgress;// 进度条布局
	private ProgressBar progressBar;// 进度条
	private TextView emptyText;// 为空信息提示
	private TextView playtitle;// 玩法标题

	private Button btnBack; // 后退按钮
	private Button btnMorePlay; // 更多玩法按钮事件

	private PullToRefreshListView mPullRefreshListView;// 下拉刷新控件
	private ListView mListView;// 下拉刷新控件

	private LinearLayout layoutMorePopup;// PopupWindow 布局
	private LinearLayout layoutMorePlay;// PopupWindow 布局

	private LinearLayout imageLinear;
	private ViewScroll vs;

	private LinearLayout loadingLayout;

	/**
	 * Total blog count reported by the server, read from the first item of the first page; the
	 * pull-to-refresh listener loads another page only while startpos is below it.
	 */
	private int mTotalCount = 0;

	/**
	 * 当前列表加载批次，切换玩法时递增，旧批次的结果将被忽略
	 */
	private int mLoadId = 0;

	/**
	 * 分页请求开始位置，第一次为0，第二次为（x）条，第三次为（2x）条... 步长
	 */
	public static int startpos = 0;
	/**
	 * 分页请求时一次请求多少条记录
	 */
	public static int eachpage = 20;

	/**
	 * Created during construction on the main thread, so every message, including those posted
	 * from the worker threads below, is handled on the UI thread; each case also removes any other
	 * queued copies of its own code.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Codes 0 and 9 are never posted by this class's own code; mHandler is passed into
			// mhttp.getPlayBlogList, and 9 displays whatever text msg.obj carries.
			case 0: {
				Tools.showLongToast(mContext, getString(R.string.network_error));
				mHandler.removeMessages(0);
			}
				break;
			case 9: {
				Tools.showLongToast(mContext, msg.obj.toString());
				mHandler.removeMessages(9);
			}
				break;
			// Posted at the start of a first load and of a photo load; it also hides the play
			// popup, which is how choosing a play closes it.
			case 6: {
				// A visibility of 0 is View.VISIBLE.
				if (layoutMorePopup.getVisibility() == 0) {
					layoutMorePopup.setVisibility(View.GONE);
					layoutMorePopup.startAnimation(Tools.getAnimRightTop()[1]);
				}

				layoutProgress.setVisibility(View.VISIBLE);
				mHandler.removeMessages(6);
			}
				break;
			case 7: {
				layoutProgress.setVisibility(View.GONE);
				mHandler.removeMessages(7);
			}
				break;
			case 18: { // 出现错误
				showEmpty();
				mHandler.removeMessages(18);
			}
				break;
			case 19: {// 通知adapter更新
				// Drops the page if the play was switched since the request (arg1 is the batch) or
				// if startpos moved away from the position the request used (arg2). Example: with
				// startpos 20, a page with arg2 20 is appended and startpos becomes 40; a second
				// reply also sent from 20 then arrives with arg2 20 ≠ 40 and is ignored.
				if (msg.arg1 != mLoadId || msg.arg2 != startpos) {
					break;
				}
				// 下拉刷新统一加到mListSource中
				mTempListList = (ArrayList<BlogVO>) msg.obj;
				// 成功获取数据，步长向前移动x步
				startpos = startpos + eachpage;
				mListSource.addAll(mTempListList);

				mAdapter.notifyDataSetChanged();
				mHandler.removeMessages(19);
			}
				break;
			case 8: {
				if (msg.arg1 != mLoadId) {
					break;
				}
				// A first page from an older batch is skipped above, so only the newest play's
				// list replaces the data source here.
				mListSource = (ArrayList<BlogVO>) msg.obj;
				// With an empty first page startpos stays at 0 and the list is hidden behind the
				// empty text.
				if (mListSource.size() == 0) {
					showEmpty();
				} else {
					// 成功获取第一批数据，步长向前移动x步
					startpos = eachpage;

					mTotalCount = mListSource.get(0).getCount();

					mListView.setVisibility(View.VISIBLE);
					emptyText.setVisibility(View.GONE);

					// A fresh adapter is built for every successful first page, and later pages
					// only notify it.
					mAdapter = new PoiPlayAdapter(PoiPlayActivity.this, mListView);
					mAdapter.setOnClickListener(onClickListener);
					mAdapter.setDataSource(mListSource);
					mListView.setAdapter(mAdapter);
				}
				mHandler.removeMessages(8);
			}
				break;
			// 58 and 59 start and stop the pull-to-refresh indicator around a "load more" request.
			case 58:// 开始刷新
				mPullRefreshListView.setRefreshing(true);
				mHandler.removeMessages(58);
				break;
			case 59:// 刷新完成
				mPullRefreshListView.setRefreshing(false);
				mPullRefreshListView.onRefreshComplete();
				mHandler.removeMessages(59);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init() looks views up by id, so the layout must be set first.
		setContentView(R.layout.poi_play);

		mContext = this;

		init();
	}

	/**
	 * 初始化界面和网络请求实例
	 */
	private void init() {
		mhttp = new HttpImpl();

		LinearLayout linearLayout = new LinearLayout(PoiPlayActivity.this);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);// 设置线性布局方向为横向排列

		progressBar = new ProgressBar(PoiPlayActivity.this);
		linearLayout.addView(progressBar, WClayoutParams);

		TextView devemp = new TextView(PoiPlayActivity.this);
		devemp.setText(getString(R.string.text_loading));
		devemp.setGravity(Gravity.CENTER_VERTICAL);
		devemp.setTextColor(Color.BLACK);
		linearLayout.addView(devemp, FFlayoutParams);

		linearLayout.setGravity(Gravity.CENTER);
		loadingLayout = new LinearLayout(PoiPlayActivity.this);
		loadingLayout.setBackgroundColor(Color.TRANSPARENT);
		// These two views form a centered spinner and a loading caption; the only field kept from
		// them is progressBar.
		loadingLayout.setBackgroundResource(Color.TRANSPARENT);
		loadingLayout.addView(linearLayout, WClayoutParams);
		loadingLayout.setGravity(Gravity.CENTER);

		mLazyImageLoader = new LazyImageLoader(true, Constants.KEY_ICON_PATH);

		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		btnMorePlay = (Button) findViewById(R.id.btnMorePlay);
		btnMorePlay.setOnClickListener(this);

		playtitle = (TextView) findViewById(R.id.playtitle);
		// Requires StorageVO.poiDetailVO to be filled with at least one play before this activity
		// starts, because the first play is read with get(0) for both the title and the initial
		// playId.
		playtitle.setText(StorageVO.poiDetailVO.getPlayList().get(0).getName());

		layoutProgress = (LinearLayout) findViewById(R.id.layoutProgress);
		// 设置数据为空时的显示内容
		emptyText = (TextView) findViewById(R.id.emptyText);
		//以下为下拉刷新控件
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				Log.d("PullToRefreshScrollView", "onRefresh>>>>>>>>>>>>>>>>>>>>>>>>>" + "startpos:" + startpos + ";mTotalCount:" + mTotalCount);
				// Example with mTotalCount 45 and eachpage 20: startpos 20 and 40 fetch more, and
				// at 60 the toast is shown and message 59 ends the refresh spinner.
				if (startpos < mTotalCount) {
					getMorePlayBlogList();
				} else {
					Tools.showLongToast(mContext, "已经到最后一条数据");
					mHandler.sendEmptyMessage(59);
				}
			}
		});
		mListView = mPullRefreshListView.getRefreshableView();
		// Static layout parameters, filled here, with which loadSyncImage adds the photo view to
		// imageLinear.
		parm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		// 加载更多游玩popup
		layoutMorePopup = (LinearLayout) findViewById(R.id.layoutMorePopup);
		layoutMorePlay = (LinearLayout) findViewById(R.id.layoutMorePlay);

		imageLinear = (LinearLayout) findViewById(R.id.imageLinear);
		imageLinear.setOnClickListener(this);

		// 玩法ID
		playId = StorageVO.poiDetailVO.getPlayList().get(0).getId();

		// 创建更多游玩列表
		createMorePlayList();

		// 请求网络获取游记列表
		getPlayBlogList();
	}

	/**
	 * 创建更多游玩子项，玩法一个item里显示多个子项
	 */
	private void createMorePlayList() {
		// Each play's id is also used as its TextView's view id, and the click listener reads it
		// back as playId, so choosing an entry reloads the list for that play. Dividers are placed
		// only between entries: three plays give text, line, text, line, text.
		int playSize = StorageVO.poiDetailVO.getPlayList().size();
		for (int i = 0; i < playSize; i++) {
			PlayVO playVO = StorageVO.poiDetailVO.getPlayList().get(i);

			TextView playText = new TextView(mContext);
			playText.setPadding(0, 15, 0, 15);
			playText.setId(playVO.getId());
			playText.setText(playVO.getName());
			playText.setSingleLine(true);
			playText.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			playText.setTextSize(16);
			playText.setTextColor(mContext.getResources().getColor(R.color.white));
			playText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					TextView playText = (TextView) v;
					playtitle.setText(playText.getText());
					playId = playText.getId();
					getPlayBlogList();
				}
			});
			// 加入容器中
			layoutMorePlay.addView(playText);
			if (i != playSize - 1) {
				ImageView lineImg = new ImageView(mContext);
				lineImg.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				lineImg.setBackgroundResource(R.drawable.play_line);
				layoutMorePlay.addView(lineImg);
			}
		}
	}

	/**
	 * 数据为空时显示该信息
	 */
	private void showEmpty() {
		emptyText.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);
	}

	/**
	 * 开始网络请求-> 首次加载和点击过滤分类
	 */
	private void getPlayBlogList() {
		// Runs on the main thread before the worker starts: startpos is reset and a new batch
		// number is taken, and both are captured so the worker's request and reply match this
		// load.
		startpos = 0;
		final int loadId = ++mLoadId;
		final int pos = startpos;
		Runnable runner = new Runnable() {
			@Override
			public void run() {
				try {
					mHandler.sendEmptyMessage(6);
					HashMap<String, String> parm = new HashMap<String, String>();
					parm.put("token", getToken());
					parm.put("id", String.valueOf(playId));
					parm.put("startpos", String.valueOf(pos));
					parm.put("eachpage", String.valueOf(eachpage));
					// 获取详情游记列表
					ArrayList<BlogVO> list = mhttp.getPlayBlogList(mHandler,
							"https://mobileapp.api-host.example/api/mobile/qunawan/poi/playbloglist", parm);
					// A null list is shown as empty through message 18; an exception is only
					// printed, and the finally block always posts 7 to hide the progress bar.
					if (list != null) {
						mHandler.obtainMessage(8, loadId, 0, list).sendToTarget();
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
		new Thread(runner).start();
	}

	/**
	 * 加载更多游记
	 */
	private void getMorePlayBlogList() {
		// The batch number is read without being incremented, so the extra page stays valid only
		// while the same play is shown; pos records the offset the request starts from.
		final int loadId = mLoadId;
		final int pos = startpos;
		Runnable runner = new Runnable() {
			@Override
			public void run() {
				try {
					mHandler.sendEmptyMessage(58);
					HashMap<String, String> parm = new HashMap<String, String>();
					parm.put("token", getToken());
					parm.put("id", String.valueOf(playId));
					parm.put("startpos", String.valueOf(pos));
					parm.put("eachpage", String.valueOf(eachpage));
					// 获取详情游记列表
					ArrayList<BlogVO> list = mhttp.getPlayBlogList(mHandler,
							"https://mobileapp.api-host.example/api/mobile/qunawan/poi/playbloglist", parm);
					// A null or empty page posts nothing, leaving startpos unchanged, while the
					// finally block always posts 59 so the refresh indicator stops.
					if (null != list && list.size() > 0) {
						// 成功获取数据，交由主线程追加并移动步长
						mHandler.obtainMessage(19, loadId, pos, list).sendToTarget();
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
		new Thread(runner).start();
	}

	// 点击照片查看大图
	private OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The clicked view's tag is read as the photo address; a view without a tag would
			// throw here.
			String photoUrl = v.getTag().toString();
			loadSyncImage(photoUrl);
		}
	};
	private static LinearLayout.LayoutParams parm;

	/**
	 * 请求照片
	 *
	 * @param photoUrl 照片地址
	 */
	private void loadSyncImage(String photoUrl) {
		Log.d(TAG, "loadSyncImage>>>>>>>>>>>>>>>>>>>>>>>" + photoUrl);

		// The overlay opens and the progress bar shows at once, before the image arrives.
		imageLinear.setVisibility(View.VISIBLE);
		imageLinear.startAnimation(Tools.getAnimLeftButtom()[0]);

		mHandler.sendEmptyMessage(6);
		try {
			mLazyImageLoader.loadDrawable(photoUrl, true, new LazyImageLoader.LazyImageCallback() {
				@Override
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					try {
						Bitmap bitmp = null;// 释放资源
						// The overlay is cleared and refilled with a ViewScroll around the
						// downloaded bitmap; when no drawable comes back, the bundled not-found
						// image is shown instead.
						if (imageDrawable != null) {
							imageLinear.removeAllViews();
							BitmapDrawable bd = (BitmapDrawable) imageDrawable;
							bitmp = bd.getBitmap();
							if (bitmp != null) {
								vs = new ViewScroll(PoiPlayActivity.this, bitmp, imageLinear, true);
								imageLinear.addView(vs, parm);
							}
						} else {
							imageLinear.removeAllViews();

							bitmp = BitmapFactory.decodeResource(PoiPlayActivity.this.getResources(),
									R.drawable.image_not_found_b);
							if (bitmp != null) {
								vs = new ViewScroll(PoiPlayActivity.this, bitmp, imageLinear, true);
								imageLinear.addView(vs, parm);
							}
						}

						if (bitmp != null && bitmp.isRecycled()) {
							bitmp.recycle();
						}

						// Every path through the callback, including the caught errors, posts 7 so
						// the progress bar does not stay visible.
						mHandler.sendEmptyMessage(7);
					} catch (NullPointerException e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(7);
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(7);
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

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			// Handles the three views registered with this activity as listener; the photo buttons
			// in the list use onClickListener instead.
			case R.id.btnBack: { // 后退监听事件
				finish();
			}
				break;
			case R.id.imageLinear: {// 关闭照片
				imageLinear.setVisibility(View.GONE);
				imageLinear.startAnimation(Tools.getAnimLeftButtom()[1]);
			}
				break;
			case R.id.btnMorePlay: {// 更多玩法监听事件
				if (layoutMorePopup.getVisibility() == View.VISIBLE) {
					layoutMorePopup.setVisibility(View.GONE);
					layoutMorePopup.startAnimation(Tools.getAnimRightTop()[1]);
				} else {
					layoutMorePopup.setVisibility(View.VISIBLE);
					layoutMorePopup.startAnimation(Tools.getAnimRightTop()[0]);
				}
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

	@Override
	protected void onResume() {
		// Reposted on every resume; the same tag and id 1002 are used, so the existing
		// notification is updated rather than a new one added.
		showNotify();
		super.onResume();

		/**
		 * CNZZ移动统计SDK
		 */
		MobileProbe.onResume(this, "景点玩法页面");
	}

	@Override
	protected void onPause() {
		super.onPause();

		/**
		 * CNZZ移动统计SDK
		 */
		MobileProbe.onPause(this, "景点玩法页面");
	}

	private void showNotify() {
		// 显示常驻通知
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Intent notificationIntent = new Intent(this, PoiPlayActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		// Tapping the notification brings an existing instance of this activity to the front
		// instead of stacking a new one.
		PendingIntent pdItent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
		Notification notification = new Notification();
		// 通知不可被清除
		notification.flags = Notification.FLAG_NO_CLEAR;
		notification.icon = R.drawable.icon_title;
		notification.tickerText = getString(R.string.app_name);
		// 通知时使用默认的灯光
		notification.defaults = Notification.DEFAULT_LIGHTS;
		notification.setLatestEventInfo(this, getString(R.string.app_name), getString(R.string.app_title_desc), pdItent);
		mNotificationManager.notify("QuLvYou", 1002, notification);
	}

	/**
	 * 返回键处理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back press of a key repeat is handled here; all other keys fall through
		// to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			// 判断是否为显示预览照片状态如果显示立即关闭该预览
			if (imageLinear.getVisibility() == 0) {
				imageLinear.startAnimation(Tools.getAnimLeftButtom()[1]);
				imageLinear.setVisibility(View.GONE);
				return false;// 拦截事件
			} else {// 退出预览页面
				return super.onKeyDown(keyCode, event);
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}

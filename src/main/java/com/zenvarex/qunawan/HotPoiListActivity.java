/*
 * Shows a paged list of hot places fetched from a server and opens a detail screen for a tapped
 * entry. getPoiList and getMorePoiList run their requests on new threads, store the returned lists
 * in fields, then post numbered messages to mHandler, which changes views only on the UI thread.
 * The static startpos is the shared paging cursor: the first load resets it to 0, and each
 * successful page moves it forward by eachpage inside the handler. Pull-to-refresh appends the
 * next page while startpos is below mTotalCount, a total read from the first item of the first
 * page.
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
import com.zenvarex.qunawan.adapter.HotPoiListAdapter;
import com.zenvarex.qunawan.http.HttpImpl;
import com.zenvarex.qunawan.pull.lib.PullToRefreshBase;
import com.zenvarex.qunawan.pull.lib.PullToRefreshListView;
import com.zenvarex.qunawan.util.Tools;
import com.zenvarex.qunawan.vo.PoiVO;
import com.zenvarex.qunawan.vo.StorageVO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

/**
 * 热门景区目录页面
 * 
 */
public class HotPoiListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = "HotPoiListActivity";
	/**
	 * Static, so the offset outlives a single instance; getPoiList resets it before every first
	 * load. Example: with eachpage 20 and a total of 45, it goes 0, 20, 40, 60, and the pull made
	 * at 60 loads nothing.
	 */
	public static int startpos = 0;
	public static int eachpage = 20;
	/**
	 * Stays 0 until message 8 receives a non-empty page, so onRefresh cannot start a load before
	 * the first page has arrived.
	 */
	private int mTotalCount = 0;
	
	private Context mContext;
	private LinearLayout loadingLayout;
	private Button btnBack;
	private TextView emptyText;
	private LinearLayout layoutProgress;
	private ProgressBar progressBar;
	private PullToRefreshListView mPullRefreshListView;
	private ListView mListView;
	private ArrayList<PoiVO> mListSource = new ArrayList<PoiVO>();
	/**
	 * Holds only the latest extra page; message 19 copies it into mListSource, which is the list
	 * the adapter shows.
	 */
	private ArrayList<PoiVO> mTempListList = new ArrayList<PoiVO>();
	private HotPoiListAdapter mAdapter = null;
	private QNWApplication application = new QNWApplication();
	
	private HttpImpl mhttp = null;
	
	private LinearLayout.LayoutParams WClayoutParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    
    private LinearLayout.LayoutParams FFlayoutParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
    
    /**
     * Worker threads only send message codes here. Each case ends by dropping any further queued
     * copies of the same code, so a burst of identical messages is handled once.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
	            case 0: // 网络异常
	            	Tools.showLongToast(mContext, getString(R.string.network_error));
	                removeMessages(0);
	                break;
	            case 6: // 显示加载进度
	            	layoutProgress.setVisibility(View.VISIBLE);
	            	removeMessages(6);
	            	break;
	            case 7: // 隐藏加载进度
	            	layoutProgress.setVisibility(View.GONE);
	            	removeMessages(7);
	            	break;
	            case 8: // 显示列表
	            	if(mListSource == null){
	            		resultEmpty();
	            	}else if(mListSource.size() == 0){
	            		resultEmpty();
	            	}else{
	            		// The cursor moves only after a page has arrived, so a failed request
	            		// leaves it unchanged and the next pull asks for the same offset again.
	            		startpos += eachpage;
	            		mListView.setVisibility(View.VISIBLE);
	            		// Every item carries the server's total row count, so reading it from the
	            		// first item is enough.
	            		mTotalCount = mListSource.get(0).getCount();
	            		emptyText.setVisibility(View.GONE);
		            	// A new adapter is built for each first load, and message 19 later
		            	// notifies this same adapter.
		            	mAdapter = new HotPoiListAdapter(HotPoiListActivity.this, mListView);
						mAdapter.setDataSource(mListSource);
						mListView.setAdapter(mAdapter);
	            	}
	            	removeMessages(8);
	            	break;
	            case 9: // 错误信息
	            	Tools.showLongToast(mContext, msg.obj.toString());
	                removeMessages(9);
	                break;
	            case 19: // 追加更多数据
	            	if(mTempListList != null){
	            		startpos += eachpage;
	            		// Needs mAdapter from message 8; onRefresh only reaches this path after
	            		// message 8 has set mTotalCount in the branch that builds the adapter.
	            		mListSource.addAll(mTempListList);
						mAdapter.notifyDataSetChanged();
	            	}
	            	removeMessages(19);
	            	break;
	            case 58: // 显示下拉刷新
            		mPullRefreshListView.setRefreshing(true);
            		removeMessages(58);
            		break;
                case 59: // 结束下拉刷新
                	// Sent from the finally block of getMorePoiList and from onRefresh when no
                	// rows are left, so the refresh indicator stops on success, on failure and at
                	// the end of the data.
                	mPullRefreshListView.setRefreshing(false);
                	mPullRefreshListView.onRefreshComplete();
                	removeMessages(59);
                	break;
            }
        }
    };
    
    private void resultEmpty(){
    	emptyText.setVisibility(View.VISIBLE);
    	mListView.setVisibility(View.GONE);
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotpoi_list);
		mContext = this;
		init();
	}
	
	private void init() {
		LinearLayout loadingChildLayout = new LinearLayout(this);
        loadingChildLayout.setOrientation(LinearLayout.HORIZONTAL);
        progressBar = new ProgressBar(this);
        loadingChildLayout.addView(progressBar, WClayoutParams);
        TextView t = new TextView(this);
        t.setText(this.getString(R.string.text_loading));
        t.setGravity(Gravity.CENTER_VERTICAL);
        t.setTextColor(Color.BLACK);
        loadingChildLayout.addView(t, FFlayoutParams);
        loadingChildLayout.setGravity(Gravity.CENTER);
        loadingLayout = new LinearLayout(this);
        loadingLayout.setBackgroundColor(0x00000000);
        loadingLayout.setBackgroundResource(0x00000000);
        loadingLayout.addView(loadingChildLayout, WClayoutParams);
        loadingLayout.setGravity(Gravity.CENTER);
        
		mhttp = new HttpImpl();
		btnBack = (Button)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		
		layoutProgress = (LinearLayout)findViewById(R.id.layoutProgress);
		layoutProgress.setVisibility(View.VISIBLE);
		
        emptyText = (TextView)findViewById(R.id.emptyText);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
				@Override
				public void onRefresh() {
					Log.d("PullToRefreshScrollView", "onRefresh>>>>>>>>>>>>>>>>>>>>>>>>>startpos:" +startpos + ";mTotalCount:" + mTotalCount);
					// Example: with mTotalCount 45, pulls at 0, 20 and 40 load pages, and the pull
					// at 60 shows the end-of-data toast instead.
					if(startpos < mTotalCount){
						getMorePoiList();
					}else{
						Tools.showLongToast(mContext, "已经到最后一条数据");
						// No request runs on this path, so the refresh that the gesture started
						// has to be ended here.
						mHandler.sendEmptyMessage(59);
					}
				}
		});
		
		mListView = mPullRefreshListView.getRefreshableView();
        mListView.setOnItemClickListener(this);
        // layoutProgress is already visible at this point, and message 7 hides it once the request
        // ends, whether it succeeded or not.
        getPoiList();
	}
	
	@Override
    protected void onResume() {
        // Posted on every resume. The fixed tag and id make each post replace the earlier
        // notification instead of adding a new one.
        showNotify();
        super.onResume();
    	MobileProbe.onResume(this, "热门景点列表页面");
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	MobileProbe.onPause(this, "热门景点列表页面");
    }
	
    //热门景点列表
	private void getPoiList() {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				try {
					// The cursor is reset on the worker thread before the parameters are built, so
					// the first request always asks for offset 0.
					startpos = 0;
					mHandler.sendEmptyMessage(6);
					HashMap<String,String> params = new HashMap<String,String>();
					params.put("token", application.getToken());
					params.put("startpos", String.valueOf(startpos));
					params.put("eachpage", String.valueOf(eachpage));
					// Only these two type values send a request. For any other value, mListSource
					// keeps its previous content, and message 8 chooses between the list and the
					// empty text from that content.
					if(StorageVO.type.equals("hotseason")){//热门季节
						params.put("mtid", StorageVO.mtid);
						mListSource = mhttp.getHotPOIList(mHandler,"https://mobileapp.travel.example/api/mobile/qunawan/tour/seasonfunplacelist", params);
					}else if(StorageVO.type.equals("hottheme")){//热门主题
						params.put("mtid", StorageVO.mtid);
						params.put("issue", StorageVO.issue);
						mListSource = mhttp.getHotPOIList(mHandler,"https://mobileapp.travel.example/api/mobile/qunawan/tour/seasonfunplacelist", params);
					}
					// Skipped when the request throws; the finally block still sends 7 to hide the
					// progress bar.
					mHandler.sendEmptyMessage(8);
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}finally{
					mHandler.sendEmptyMessage(7);
				}
			}
		};
		
		new Thread(r).start();
		
	}
	
	//加载更多
	private void getMorePoiList() {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				try {
					mHandler.sendEmptyMessage(58);
					HashMap<String,String> params = new HashMap<String,String>();
					params.put("token", application.getToken());
					// startpos is read here but only advanced by message 19 on the UI thread, so
					// it still points at the first row of the page being requested.
					params.put("startpos", String.valueOf(startpos));
					params.put("eachpage", String.valueOf(eachpage));
					if(StorageVO.type.equals("hotseason")){//热门季节
						params.put("mtid", StorageVO.mtid);
						mTempListList = mhttp.getHotPOIList(mHandler,"https://mobileapp.travel.example/api/mobile/qunawan/tour/seasonfunplacelist", params);
					}else if(StorageVO.type.equals("hottheme")){//热门主题
						params.put("mtid", StorageVO.mtid);
						params.put("issue", StorageVO.issue);
						mTempListList = mhttp.getHotPOIList(mHandler,"https://mobileapp.travel.example/api/mobile/qunawan/tour/seasonfunplacelist", params);
					}
					// Not sent on an exception, so nothing is appended; message 59 from the
					// finally block still ends the refresh.
					mHandler.sendEmptyMessage(19);
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}finally{
					mHandler.sendEmptyMessage(59);
				}
			}
		};
		
		new Thread(r).start();
		
	}
	
	@Override
	public void onClick(View v) {
		try {
			switch(v.getId()){
				case R.id.btnBack:
					finish();
					break;
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Log.d(TAG, "onItemClick>>>>>>>>>>>>>>>>>>>>>>>>position:" +position);
		try {
			// The click position is checked against the current list size before indexing, so a
			// click outside the range of loaded items does nothing.
			if(mListSource != null && mListSource.size() > position){
				// The detail screen receives the selection through static StorageVO fields rather
				// than intent extras.
				StorageVO.poicode = mListSource.get(position).getCode();
				StorageVO.fromDownload = false;
				Intent it = new Intent();
				it.setClass(mContext, PoiDetailActivity.class);
				startActivity(it);
				startAnim();
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			Tools.writeLog("HotPoiListActivity\r\n>>>>>>>>>>>>>>>>Exception:" + e.getMessage());
			e.printStackTrace();
		}
	}
	
	@Override
    protected void startAnim() {
        int[] anim = Tools.getActivityAnim();
        // overridePendingTransition takes the enter animation first and the exit animation second.
        overridePendingTransition(anim[0], anim[1]);
    }
	
   private void showNotify() {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
        
        Intent notifyIntent = new Intent(this, HotPoiListActivity.class);
        // REORDER_TO_FRONT brings an existing instance of this screen forward instead of stacking
        // a new one on top of it.
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        PendingIntent appIntent = PendingIntent.getActivity(this, 0, notifyIntent, 0);
        Notification myNoti = new Notification();
        // FLAG_NO_CLEAR keeps the notification in place when the user clears all notifications.
        myNoti.flags = Notification.FLAG_NO_CLEAR;// 通知不可被清除
        myNoti.icon = R.drawable.icon_title;
        myNoti.tickerText = getString(R.string.app_name);// 通知的标题
        myNoti.defaults = Notification.DEFAULT_LIGHTS;// 闪灯
        myNoti.setLatestEventInfo(this, getString(R.string.app_name), getString(R.string.app_title_desc), appIntent);
        mNotificationManager.notify("QuLvYou", 1002, myNoti);
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first down event of the back key finishes the screen; repeated events from a
		// held key go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}

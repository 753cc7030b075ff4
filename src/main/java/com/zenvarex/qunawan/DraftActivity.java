/*
 * Lists the current user's saved drafts, lets the user delete them, and reopens a chosen draft in
 * the screen that matches its type. getDraftList reads drafts on a worker thread and hands the
 * result to mHandler as message 8 (drafts found) or 18 (none), tagged with a load sequence number
 * so that only the newest load updates the list. The edit button and the per-row delete listener
 * both trigger a fresh load, so the list always shows the stored state. onResume reloads the list
 * and reposts the persistent app notification each time the screen returns.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.zenvarex.qunawan.adapter.DraftAdapter;
import com.zenvarex.qunawan.util.Tools;
import com.zenvarex.qunawan.vo.DraftVo;
import com.zenvarex.qunawan.vo.StorageVO;

import java.util.ArrayList;

public class DraftActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{

	private static String TAG = "DraftActivity";
    
	private Button btnBack;
	private Button btnEditor;
    private LinearLayout layoutProgress; 
	private TextView emptyText;
	/**
	 * Replaced wholesale by each accepted load; after an empty load it may hold null, which
	 * onItemClick checks for.
	 */
	private ArrayList<DraftVo> mListSource = new ArrayList<DraftVo>();
	private DraftAdapter mAdapter = null; 
	private ListView mListView;
	private Context mContext;
	private SharedPreferences mPreferences;
	private ProgressBar progressBar;
	private LinearLayout loadingLayout;
	private LinearLayout.LayoutParams WClayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);
	private LinearLayout.LayoutParams FFlayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT,
			LinearLayout.LayoutParams.FILL_PARENT);
	
	/**
	 * Whether rows show their delete control; it is copied into each new adapter, so toggling it
	 * only takes effect on the next load.
	 */
	private boolean delVisible = false;
	/**
	 * Counter for list loads; it is incremented on the UI thread, and the handler compares each
	 * result's arg1 against it to discard stale results.
	 */
	private int mLoadSeq = 0;
            
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.draft);
        mContext = this;
        init();
    }
	private  void init(){
		mPreferences = PreferenceManager.getDefaultSharedPreferences(DraftActivity.this);
		LinearLayout linear = new LinearLayout(this);
		linear.setOrientation(LinearLayout.HORIZONTAL);
		progressBar = new ProgressBar(this);
		linear.addView(progressBar, WClayoutParams);
		TextView loadingText = new TextView(this);
		loadingText.setText(getString(R.string.text_loading));
		loadingText.setGravity(Gravity.CENTER_VERTICAL);
		loadingText.setTextColor(Color.BLACK);
		linear.addView(loadingText, FFlayoutParams);
		linear.setGravity(Gravity.CENTER);
		loadingLayout = new LinearLayout(this);
		loadingLayout.setBackgroundColor(Color.TRANSPARENT);
		loadingLayout.setBackgroundResource(0);
		loadingLayout.addView(linear, WClayoutParams);
		loadingLayout.setGravity(Gravity.CENTER);
		
		btnBack = (Button)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		btnEditor = (Button)findViewById(R.id.btnEditor);
		btnEditor.setOnClickListener(this);
		layoutProgress = (LinearLayout)findViewById(R.id.layoutProgress);
		emptyText = (TextView)findViewById(R.id.emptyText);
		mListView = (ListView)findViewById(R.id.listview);
		mListView.setOnItemClickListener(this);
	}
	
	private void showEmpty(){
		emptyText.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);
	}
	
	private void getDraftList(){
		// Captured per call. If a delete starts load 2 while load 1 is still reading, a late reply
		// from load 1 carries arg1 1 against mLoadSeq 2 and is dropped.
		final int seq = ++mLoadSeq;
		Runnable rPost = new Runnable(){
			@Override
			public void run() {
				// The read runs off the UI thread; the list is never touched here, only passed in
				// the message for the handler to apply.
				ArrayList<DraftVo> list = Tools.readDraft(mPreferences,getUserVO().getUid());
				// A null or empty list both go to 18, so the handler's empty branch must tolerate
				// a null obj.
				if(list != null && list.size() > 0){
					mHandler.obtainMessage(8, seq, 0, list).sendToTarget();
				}else{
					mHandler.obtainMessage(18, seq, 0, list).sendToTarget();
				}
			}
		};
		Thread th = new Thread(rPost);
		th.start();
	}
	
    @Override
    protected void onResume() {
        super.onResume();
        getDraftList();
        showNotify();
        MobileProbe.onResume(this, "草稿页面");
    }
    
	@Override
	protected void onPause() {
		super.onPause();
		MobileProbe.onPause(this, "草稿页面");
	}
	
	/**
	 * Created on the UI thread with the default constructor, so every case runs on the main looper
	 * and may touch views directly.
	 */
	private Handler mHandler = new Handler() {
		@Override
        public void handleMessage(Message msg) {
        	switch (msg.what) {
			case 0:
				Tools.showLongToast(mContext, getString(R.string.network_error));
				removeMessages(0);
				break;
			case 6:
				layoutProgress.setVisibility(View.VISIBLE);
				removeMessages(6);
				break;
			case 7:
				layoutProgress.setVisibility(View.GONE);
				removeMessages(7);
				break;
			case 8:
				if(msg.arg1 != mLoadSeq)
					break;
				// Message 8 is only sent for a non-empty list, so the size check below is a second
				// guard rather than the usual path.
				mListSource = (ArrayList<DraftVo>) msg.obj;
				if(mListSource.size() == 0)
					showEmpty();
				else{
					mListView.setVisibility(View.VISIBLE);
					emptyText.setVisibility(View.GONE);
					// A fresh adapter is built per load so that the current delVisible and
					// listener apply to every row.
					mAdapter = new DraftAdapter(DraftActivity.this);
					mAdapter.setOnDelClickListener(onDelClickListener);
					mAdapter.setDelVisible(delVisible);
					mAdapter.setDataSource(mListSource);
					mListView.setAdapter(mAdapter);
				}
				removeMessages(8);
				break;
			case 9:
				Tools.showLongToast(mContext, msg.obj.toString());
				removeMessages(9);
				break;
			case 18:
				if(msg.arg1 != mLoadSeq)
					break;
				mListSource = (ArrayList<DraftVo>) msg.obj;
				showEmpty();
				removeMessages(18);
				break;
        	}	
        }	
	};
	
    /**
     * Each delete button carries the draft's key as its view tag; the draft is removed from
     * preferences, then the list is reloaded rather than edited in place.
     */
    View.OnClickListener onDelClickListener = new View.OnClickListener(){  
        
        @Override  
        public void onClick(View v) {  
        	try {
        		Log.d(TAG, "onClick>>>>>>>>>>>>>>>>>>>>>>>>>>>>>"+ v.getTag().toString());
            	Tools.deleteDraft(mPreferences, v.getTag().toString());
            	getDraftList();
        	} catch (NullPointerException e) {
        		e.printStackTrace();
        	} catch (Exception e) {
        		Tools.writeLog("\r\n>>>>>>>>>>>>>>>>Exception:" + e.getMessage());
        		e.printStackTrace();
        	}
        }
    };
    
	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.btnBack:
				finish();
				break;
			case R.id.btnEditor:
				// Flips delete mode and reloads, because the mode is only applied when a new
				// adapter is created.
				delVisible = !delVisible;
				getDraftList();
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
			// Guards against a null list after an empty load and against a position past the end.
			if(mListSource != null && mListSource.size() > position){
				// The chosen draft is handed over through static StorageVO fields, not Intent
				// extras, so the target screen reads it from there.
				StorageVO.draftVo = mListSource.get(position);
				StorageVO.sharefrom = "3";
				Intent it = new Intent();
		        // Type "0", "1" and "2" pick the target screen; any other type sets the shared
		        // fields but opens nothing.
		        if(StorageVO.draftVo.getType().equals("0")){
		        	it.setClass(mContext, ShareBlogActivity.class);
		        	startActivity(it);
		        }else if(StorageVO.draftVo.getType().equals("1")){
		        	it.setClass(mContext, PoiSigninActivity.class);
		        	startActivity(it);
		        }else if(StorageVO.draftVo.getType().equals("2")){
		        	it.setClass(mContext, PoiCommentActivity.class);
		        	startActivity(it);
		        }
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			Tools.writeLog(TAG + "\r\n>>>>>>>>>>>>>>>>Exception:" + e.getMessage());
			e.printStackTrace();
		}
	}
	
	private void showNotify(){
		NotificationManager notiManager=(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		Intent notifyIntent = new Intent(DraftActivity.this, DraftActivity.class);
		// REORDER_TO_FRONT brings an existing instance of this screen forward when the
		// notification is tapped, instead of stacking a new one.
		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		PendingIntent appIntent = PendingIntent.getActivity(DraftActivity.this, 0, notifyIntent, 0);

		Notification myNoti = new Notification();
	    // FLAG_NO_CLEAR keeps the notification from being removed by the user's clear-all action.
	    myNoti.flags=Notification.FLAG_NO_CLEAR;
	    myNoti.icon=R.drawable.icon_title;
		myNoti.tickerText=getString(R.string.app_name);
	    myNoti.defaults = Notification.DEFAULT_LIGHTS;
	    myNoti.setLatestEventInfo(DraftActivity.this, getString(R.string.app_name), getString(R.string.app_title_desc), appIntent);
		// The same tag and id are used by the feedback screen, so posting here replaces that
		// notification rather than adding a second one.
		notiManager.notify("QuLvYou",1002,myNoti);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press finishes the screen; repeats from a held key fall through to
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

}

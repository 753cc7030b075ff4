/*
 * Shows the user's history of viewed places, grouped under "today", "yesterday" and "earlier"
 * headers. On creation a worker thread takes the list from StorageVO.historyPoiList or, if that is
 * null, fetches it over HTTP for the current user's uid, then posts codes to mHandler. On the main
 * thread the handler shows or hides the progress bar, shows the empty text, or builds one row per
 * entry. Tapping a row passes that entry to the detail screen through StorageVO. Each resume also
 * posts a persistent notification that reopens this screen.
 */
package com.zenvarex.qunawan;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.zenvarex.qunawan.http.HttpImpl;
import com.zenvarex.qunawan.util.Constants;
import com.zenvarex.qunawan.util.DateTime;
import com.zenvarex.qunawan.util.LazyImageLoader;
import com.zenvarex.qunawan.util.Tools;
import com.zenvarex.qunawan.vo.PoiDetailVO;
import com.zenvarex.qunawan.vo.StorageVO;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

public class MyHistoryActivity extends BaseActivity implements View.OnClickListener{
	private static final String TAG = "MyHistoryActivity";
	public static int startpos = 0;
	public static int eachpage = 20;
	
	private HttpImpl mhttp = null;
	private Button btnBack;
	private Button btnHome;
	private LinearLayout progressBar;
	private LinearLayout layoutContent;
	private TextView emptyText;
	/**
	 * Starts empty and is replaced by the worker thread in getMyHistoryList; the handler reads it
	 * only after code 8 arrives.
	 */
	private ArrayList<PoiDetailVO> mListSource = new ArrayList<PoiDetailVO>();
	private Context mContext;
	private LazyImageLoader mLazyImageLoader = new LazyImageLoader(true, Constants.KEY_ICON_PATH);
	
	/**
	 * Each group header is added at most once; these flags are set by showContent and are never
	 * reset afterwards.
	 */
	private boolean todayAdd = false;
	private boolean yesterdayAdd = false;
	private boolean olderAdd = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_history);

		mContext = this;
		init();
	}
	
	private void init(){
		mhttp = new HttpImpl();
		
		btnBack = (Button)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		
		btnHome = (Button)findViewById(R.id.btnHome);
		btnHome.setOnClickListener(this);
		
		progressBar = (LinearLayout)findViewById(R.id.layoutProgress);
		layoutContent = (LinearLayout)findViewById(R.id.layoutContent);
		emptyText = (TextView)findViewById(R.id.emptyText);

		getMyHistoryList();
	}
	
	private void showEmpty(){
		emptyText.setVisibility(View.VISIBLE);
		layoutContent.setVisibility(View.GONE);
	}
	
	/**
	 * 填充结果
	 */
	private void showContent(){
		// Makes three passes over mListSource, one per age band, so headers appear in today,
		// yesterday, earlier order while entries keep their source order within each band.
		// Example: day differences 0, 3, 1 give today header, entry 0, yesterday header, entry 2,
		// earlier header, entry 1.
		LayoutInflater mInflater = LayoutInflater.from(mContext);
		
		for(int i=0; i<mListSource.size(); i++){
			final PoiDetailVO detailVO = (PoiDetailVO)mListSource.get(i);
			// Today band: the day difference for seetime is below 1. The next two loops take [1,
			// 2) and 2 or more, so every entry falls into exactly one band.
			if(DateTime.getTwoDayDiffer(detailVO.getSeetime()) < 1){
				if(!todayAdd){
					LinearLayout layoutHead = (LinearLayout)mInflater.inflate(R.layout.my_history_list_head, null);
					TextView historyTime = (TextView)layoutHead.findViewById(R.id.historyTime);
					historyTime.setText("今天");
					layoutContent.addView(layoutHead);
					todayAdd = true;
				}
				LinearLayout layoutItem = (LinearLayout)mInflater.inflate(R.layout.my_history_list_item, null);
				LinearLayout layoutItemRow = (LinearLayout)layoutItem.findViewById(R.id.layoutItemRow);
				// The tag is the index into mListSource, not the row's position in the layout;
				// onClick reads it back to find the entry.
				layoutItemRow.setTag(i);
				layoutItemRow.setOnClickListener(this);
				this.setRowData(detailVO, layoutItem);
				layoutContent.addView(layoutItem);
				
				ImageView lineImage = new ImageView(mContext);
				lineImage.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.line_h2));
				lineImage.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
				layoutContent.addView(lineImage);
			}
		}
		
		for(int i=0; i<mListSource.size(); i++){
			final PoiDetailVO detailVO = (PoiDetailVO)mListSource.get(i);
			long differ = DateTime.getTwoDayDiffer(detailVO.getSeetime()); 
			if(differ >= 1 && differ < 2){
				if(!yesterdayAdd){
					LinearLayout layoutHead = (LinearLayout)mInflater.inflate(R.layout.my_history_list_head, null);
					TextView historyTime = (TextView)layoutHead.findViewById(R.id.historyTime);
					historyTime.setText("昨天");
					layoutContent.addView(layoutHead);
					yesterdayAdd = true;
				}
				
				LinearLayout layoutItem = (LinearLayout)mInflater.inflate(R.layout.my_history_list_item, null);
				LinearLayout layoutItemRow = (LinearLayout)layoutItem.findViewById(R.id.layoutItemRow);
				layoutItemRow.setTag(i);
				layoutItemRow.setOnClickListener(this);
				this.setRowData(detailVO, layoutItem);
				layoutContent.addView(layoutItem);
				
				ImageView lineImage = new ImageView(mContext);
				lineImage.setBackgroundResource(R.drawable.line_h2);
				lineImage.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
				layoutContent.addView(lineImage);
			}
		}
		
		for(int i=0; i<mListSource.size(); i++){
			final PoiDetailVO detailVO = (PoiDetailVO)mListSource.get(i);
			if(DateTime.getTwoDayDiffer(detailVO.getSeetime()) >= 2){
				if(!olderAdd){
					LinearLayout layoutHead = (LinearLayout)mInflater.inflate(R.layout.my_history_list_head, null);
					TextView historyTime = (TextView)layoutHead.findViewById(R.id.historyTime);
					historyTime.setText("更早前");
					layoutContent.addView(layoutHead);
					olderAdd = true;
				}
				
				LinearLayout layoutItem = (LinearLayout)mInflater.inflate(R.layout.my_history_list_item, null);
				LinearLayout layoutItemRow = (LinearLayout)layoutItem.findViewById(R.id.layoutItemRow);
				layoutItemRow.setTag(i);
				layoutItemRow.setOnClickListener(this);
				this.setRowData(detailVO, layoutItem);
				layoutContent.addView(layoutItem);
				
				ImageView lineImage = new ImageView(mContext);
				// Unlike the first two bands, which use line_h2 as a background, this divider sets
				// line_h as the image.
				lineImage.setImageResource(R.drawable.line_h);
				lineImage.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
				layoutContent.addView(lineImage);
			}
		}
	}
	
	/**
	 * Fills one inflated row. The avatar gets a placeholder now and the real image when the lazy
	 * loader calls back.
	 */
	private void setRowData(PoiDetailVO row, LinearLayout layoutItem){
		final ImageView userAvatar = (ImageView)layoutItem.findViewById(R.id.avatar);
		String photoUrl = row.getAvatar();
		// The URL is stored as the view's tag alongside the callback that later sets the image.
		userAvatar.setTag(photoUrl);
		try{
			userAvatar.setImageResource(R.drawable.loading);
			mLazyImageLoader.loadDrawable(photoUrl, true, new LazyImageLoader.LazyImageCallback(){
				@Override
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					// A null drawable from the loader leaves the loading placeholder in place.
					if (imageDrawable != null) {
						userAvatar.setImageDrawable(imageDrawable);
					}
				}
			});
		}catch(NullPointerException e){
			e.printStackTrace();
		}catch(OutOfMemoryError e){
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
		
		TextView name = (TextView)layoutItem.findViewById(R.id.name);
		name.setText(row.getName());
		
		TextView impress = (TextView)layoutItem.findViewById(R.id.impress);
		String strPlay = Tools.getPlay(row.getPlayList());
		// Text longer than 15 characters is cut to 15 and gets "..." appended, so a 20-character
		// text becomes 18 characters. The empty check comes after, so only a truly empty result
		// gets the placeholder.
		if(strPlay.length() > 15){
			strPlay = strPlay.substring(0, 15) + "...";
		}
		if(strPlay.length() == 0){
			strPlay = "暂无印象";
		}
		impress.setText(strPlay);
		
		TextView desc = (TextView)layoutItem.findViewById(R.id.desc);
		String str = "";
		if(row.getShortdesc().length() > 15){
			str = row.getShortdesc().substring(0, 15)+"...";
		}else{
			str = row.getShortdesc();
		}
		if(str.length() == 0){
			str = "暂无描述";
		}
		desc.setText(str);
		
		TextView dataLine = (TextView)layoutItem.findViewById(R.id.dataLine);
		// The seetime string is shown unchanged.
		dataLine.setText(row.getSeetime());
	}
	
	/**
	 * 获取我的历史
	 */
    private void getMyHistoryList(){
		// Runs on a new thread, so the network call does not block the UI; every view change goes
		// through mHandler to reach the main thread.
		Runnable r = new Runnable() {
			@Override
			public void run() {
        		String uid = "null";
        		try{
					// A cached list skips the network and never posts code 6, so the progress bar
					// is not shown for it.
					if(StorageVO.historyPoiList == null){
						// Without a logged-in user, the literal string "null" is sent as the uid.
						if(MyHistoryActivity.this.getUserVO() == null){
	                		uid = "null";
	                	}else{
	                		uid = MyHistoryActivity.this.getUserVO().getUid();
	                	}
						mHandler.sendEmptyMessage(6);
						mListSource = mhttp.getHistoryPoiList(uid);
					}else{
						mListSource = StorageVO.historyPoiList;
					}
					// A null result posts 18 (empty view); a non-null list posts 8, and the
					// handler then picks empty or content by its size.
					if(mListSource != null){
						mHandler.sendEmptyMessage(8);
					}else{
						mHandler.sendEmptyMessage(18);
					}
				}catch(NullPointerException e){
					e.printStackTrace();
				}catch(IOException e){
					e.printStackTrace();
					mHandler.sendEmptyMessage(18);
				}catch(JSONException e){
					e.printStackTrace();
					mHandler.sendEmptyMessage(18);
				}finally{
					// Sent on every path, so the progress bar is always hidden at the end.
					mHandler.sendEmptyMessage(7);
				}
			}
		};
		new Thread(r).start();
    }

	@Override
	public void onClick(View v) {
		try{
			Intent it = new Intent();
			switch (v.getId()) {
			case R.id.btnBack:{
				finish();
				break;
			}
			case R.id.btnHome:{
				it.setClass(this.mContext, MainActivity.class);
				startActivity(it);
				finish();
				break;
			}
			case R.id.layoutItemRow:{
				// The tag was stored as an Integer by showContent; its string form is parsed back
				// to an index.
				int index = Integer.parseInt(v.getTag().toString());
				if(mListSource != null && mListSource.get(index) != null){
					// The detail screen gets its entry through static StorageVO fields, not
					// through Intent extras; fromDownload is cleared so the entry is treated as
					// coming from history.
					StorageVO.fromDownload = false;
					StorageVO.historyPoiDetailVO = mListSource.get(index);
					it.setClass(this.mContext, PoiDetailActivity.class);
					startActivity(it);
				}
				break;
			}
			default:
				break;
			}
		}catch(NullPointerException e){
			e.printStackTrace();	
		}catch(Exception e){
			Tools.writeLog(TAG + "\r\n>>>>>>>>>>>>>>>>Exception:" + e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Codes: 6 shows progress, 7 hides it, 8 shows content or the empty text, 18 shows the empty
	 * text, 0 and 9 show toasts. After handling, each case drops any further queued messages with
	 * the same code.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 6:
			{
				progressBar.setVisibility(View.VISIBLE);
				removeMessages(6);
				break;
			}
			case 7:
			{
				progressBar.setVisibility(View.GONE);
				removeMessages(7);
				break;
			}
			case 8:
			{
				if(mListSource.size() == 0){
					MyHistoryActivity.this.showEmpty();
				}else{
					showContent();
				}
				removeMessages(8);
				break;
			}
			case 0:
			{
				Tools.showLongToast(mContext,getString(R.string.network_error));
				removeMessages(0);
				break;
			}
			case 9:
			{
				// Code 9 expects a non-null msg.obj; its string form is the toast text.
				Tools.showLongToast(mContext,msg.obj.toString());
				removeMessages(9);
				break;
			}
			case 18:
			{
				MyHistoryActivity.this.showEmpty();
				removeMessages(18);
				break;
			}
			default:
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		// Called on every resume. The fixed tag and id make each call replace the same
		// notification instead of adding another.
		showNotify();
		super.onResume();
		MobileProbe.onResume(this,"浏览记录页面");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobileProbe.onPause(this,"浏览记录页面");
	}

	/**
	 * 显示通知栏
	 */
	private void showNotify(){
		NotificationManager notiManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent notifyIntent = new Intent(this, MyHistoryActivity.class);
		// REORDER_TO_FRONT brings an existing instance of this activity forward instead of
		// starting a new one.
		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		PendingIntent appIntent = PendingIntent.getActivity(this, 0, notifyIntent, 0);

		Notification myNoti = new Notification();
		// FLAG_NO_CLEAR keeps the notification from being removed by the user's clear-all action.
		myNoti.flags = Notification.FLAG_NO_CLEAR;
		myNoti.icon = R.drawable.icon_title;
		myNoti.tickerText = getString(R.string.app_name);
		
		myNoti.defaults = Notification.DEFAULT_LIGHTS;
		myNoti.setLatestEventInfo(this, getString(R.string.app_name), getString(R.string.app_title_desc), appIntent);
		notiManager.notify("QuLvYou", 1002, myNoti);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event (repeat count 0) finishes the activity and returns false;
		// repeats of a held key and all other keys go to the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            finish();
            return false;
	    } else {
	    	
	    	return super.onKeyDown(keyCode, event);
	    }
	}
}

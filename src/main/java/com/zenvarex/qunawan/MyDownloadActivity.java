/*
 * Lists the user's saved downloads in three tabs (POI, coupon and LYQ). Each tab's list is fetched
 * on its own worker thread through HttpImpl and drawn on the main thread when message 10 arrives.
 * Workers post 6 and 7 around each fetch to show and hide the progress layout. Picking a tab sets
 * index and calls changeTag, which fetches that tab's list only while it is still null. Tapping a
 * row hands the entry to a detail screen through static StorageVO fields. A delete removes the
 * entry from the in-memory list, passes the shorter list to HttpImpl and posts an empty 10 to
 * redraw.
 */
package com.zenvarex.qunawan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.zenvarex.qunawan.adapter.DownloadCouponAdapter;
import com.zenvarex.qunawan.adapter.DownloadLYQAdapter;
import com.zenvarex.qunawan.adapter.DownloadPoiListAdapter;
import com.zenvarex.qunawan.http.HttpImpl;
import com.zenvarex.qunawan.util.Tools;
import com.zenvarex.qunawan.vo.CouponDetailVO;
import com.zenvarex.qunawan.vo.LYQDownloadVO;
import com.zenvarex.qunawan.vo.POIDownloadVO;
import com.zenvarex.qunawan.vo.StorageVO;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * Acts as the click listener for the back button, the editor button and the three tab headers.
 */
public class MyDownloadActivity extends BaseActivity implements View.OnClickListener{
	private static final String TAG = "MyDownloadActivity";
	private Context mContext;
	/**
	 * The worker threads and the delete listener all share this one HttpImpl.
	 */
	private HttpImpl mhttp = null;
	private Button btnBack,btnEditor;
	
	private LinearLayout progressBar;
	private RelativeLayout	menuFirst,menuSecond,menuThird;
	private LinearLayout	poiLayout,couponLayout,lyqLayout;
	private LinearLayout	emptyLayout;
	private ListView 		poiListview,couponListview,lyqListview;
	
	/**
	 * A null list means the tab has not loaded yet, or its last fetch threw before assignment;
	 * changeTag refetches only in that case. The lists are written on worker threads and read by
	 * the handler on the main thread.
	 */
	private ArrayList<POIDownloadVO> mPoiListSource = null;
	private ArrayList<CouponDetailVO> mCouponListSource = null;
	private ArrayList<LYQDownloadVO> mLYQListSource = null;
	
	private DownloadPoiListAdapter mPoiAdapter = null;
	private DownloadCouponAdapter mCouponAdapter = null;
	private DownloadLYQAdapter mLYQAdapter = null;
	
	/**
	 * Current tab. The delete listener reads this when it runs; message 10 reads it only when the
	 * message names no tab.
	 */
	private int index = 0;
	/**
	 * Every newly built adapter is given this flag; btnEditor flips it.
	 */
	private boolean delVisible = false;
	
	@Override
	public void onCreate(Bundle b) {
		super.onCreateWitustomHeader(b,R.layout.mydownload);
		mContext = this;
		init();
	}
	
	/**
	 * Only the POI tab is loaded here, matching the starting index of 0; the other tabs load the
	 * first time they are picked.
	 */
	private void init(){
		mhttp = new HttpImpl();
		
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		btnEditor = (Button) findViewById(R.id.btnEditor);
		btnEditor.setOnClickListener(this);
		progressBar = (LinearLayout) findViewById(R.id.layoutProgress);
		
		menuFirst = (RelativeLayout) findViewById(R.id.menuFirst);
		menuFirst.setOnClickListener(this);
		menuSecond = (RelativeLayout) findViewById(R.id.menuSecond);
		menuSecond.setOnClickListener(this);
		menuThird = (RelativeLayout) findViewById(R.id.menuThird);
		menuThird.setOnClickListener(this);
		
		poiLayout= (LinearLayout) findViewById(R.id.poiLayout);
		poiLayout.setOnClickListener(this);
		couponLayout = (LinearLayout) findViewById(R.id.couponLayout);
		couponLayout.setOnClickListener(this);
		lyqLayout = (LinearLayout) findViewById(R.id.lyqLayout);
		lyqLayout.setOnClickListener(this);
		emptyLayout = (LinearLayout) findViewById(R.id.emptyLayout);
		
		poiListview = (ListView) findViewById(R.id.poiListview);
		poiListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				if(mPoiListSource != null && mPoiListSource.get(position) != null){
					// The chosen entry goes to the detail screen through static StorageVO fields,
					// not Intent extras, and fromDownload is set to true on every tap.
					StorageVO.fromDownload = true;
					StorageVO.poiDownloadVo = mPoiListSource.get(position);
					
					Intent it = new Intent();
					it.setClass(mContext, PoiDetailActivity.class);
					startActivity(it);
				}
			}
		});
		
		couponListview = (ListView) findViewById(R.id.couponListview);
		couponListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				if(mCouponListSource != null && mCouponListSource.get(position) != null){
					StorageVO.fromDownload = true;
					StorageVO.couponDwonLoad = mCouponListSource.get(position);
					
					Intent it = new Intent();
					it.setClass(mContext, CouponDetailActivity.class);
					startActivity(it);
				}
			}
		});
		
		lyqListview = (ListView) findViewById(R.id.lyqListview);
		lyqListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				if(mLYQListSource != null && mLYQListSource.get(position) != null){
					StorageVO.fromDownload = true;
					StorageVO.lyqDownloadVo = mLYQListSource.get(position);
					
					Intent it = new Intent();
					it.setClass(mContext, LYQDetailActivity.class);
					startActivity(it);
				}
			}
		});
		
		getPoiDownload();
	}
	
	/**
	 * All four content layouts are hidden and all header backgrounds cleared before the current
	 * tab is shown. For example, the first pick of index 1 shows couponLayout and starts
	 * getCouponDownload, while a later pick reuses the loaded list with no fetch.
	 */
	private void changeTag(){
		poiLayout.setVisibility(View.GONE);
		couponLayout.setVisibility(View.GONE);
		lyqLayout.setVisibility(View.GONE);
		emptyLayout.setVisibility(View.GONE);
		
		menuFirst.setBackgroundDrawable(null);
		menuSecond.setBackgroundDrawable(null);
		menuThird.setBackgroundDrawable(null);
		
		if(index == 0){
			poiLayout.setVisibility(View.VISIBLE);
			menuFirst.setBackgroundDrawable(getResources().getDrawable(R.drawable.current_menu));
			if(mPoiListSource == null){
				getPoiDownload();
			}
		}else if(index == 1){
			couponLayout.setVisibility(View.VISIBLE);
			menuSecond.setBackgroundDrawable(getResources().getDrawable(R.drawable.current_menu));
			if(mCouponListSource == null){
				getCouponDownload();
			}
		}else if(index == 2){
			lyqLayout.setVisibility(View.VISIBLE);
			menuThird.setBackgroundDrawable(getResources().getDrawable(R.drawable.current_menu));
			if(mLYQListSource == null){
				getLYQDownload();
			}
		}
	}
	
	/**
	 * Each call starts a new thread. Because 7 is posted in finally, the progress layout hides
	 * even when the fetch throws. On an exception, 10 is never posted and mPoiListSource keeps its
	 * old value.
	 */
	private void getPoiDownload(){
		Runnable r = new Runnable() {
			@Override
			public void run() {
				try{
					mHandler.sendEmptyMessage(6);
					mPoiListSource = mhttp.getDownloadPoiList(mHandler,getUserVO().getUid());
					// The tab number travels in obj, so the handler rebuilds the POI list even if
					// the user has switched tabs while this fetch ran.
					mHandler.obtainMessage(10, Integer.valueOf(0)).sendToTarget();
				}catch(NullPointerException e){
					e.printStackTrace();
				}catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}finally{
					
					mHandler.sendEmptyMessage(7);
				}
				
			}
		};
		Thread th = new Thread(r);
		th.start();
	}
	
	/**
	 * Follows the same pattern as getPoiDownload, for the coupon list with tab number 1.
	 */
	private void getCouponDownload(){
		Runnable r = new Runnable() {
			@Override
			public void run() {
				try{
					mHandler.sendEmptyMessage(6);
					mCouponListSource = mhttp.getDownloadCouponList(mHandler,getUserVO().getUid());
					mHandler.obtainMessage(10, Integer.valueOf(1)).sendToTarget();
				}catch(NullPointerException e){
					e.printStackTrace();
				}catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}finally{
					
					mHandler.sendEmptyMessage(7);
				}
			
				
			}
		};
		Thread th = new Thread(r);
		th.start();
	}
	
	/**
	 * Follows the same pattern as getPoiDownload, for the LYQ list with tab number 2.
	 */
	private void getLYQDownload(){
		Runnable r = new Runnable() {
			@Override
			public void run() {
				try{
					mHandler.sendEmptyMessage(6);
					mLYQListSource = mhttp.getDownloadLYQList(mHandler,getUserVO().getUid());
					mHandler.obtainMessage(10, Integer.valueOf(2)).sendToTarget();
				}catch(NullPointerException e){
					e.printStackTrace();
				}catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}finally{
					
					mHandler.sendEmptyMessage(7);
				}
		
			}
		};
		Thread th = new Thread(r);
		th.start();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// onPause passes the same page label, so each resume has a matching pause.
		MobileProbe.onResume(this, "我的下载页面");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobileProbe.onPause(this, "我的下载页面");
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnEditor:
			
			// The current tab is fetched again so that message 10 rebuilds its adapter with the
			// new flag. For example, with delVisible false and index 2, the flag becomes true,
			// getLYQDownload runs, and the new DownloadLYQAdapter gets setDelVisible(true).
			delVisible = delVisible == true ? false : true;
			
			if(index == 0){
				getPoiDownload();
			}else if(index == 1){
				getCouponDownload();
			}else if(index == 2){
				getLYQDownload();
			}
			break;
			
		case R.id.menuFirst:
			index = 0;
			changeTag();
			break;
			
		case R.id.menuSecond:
			index = 1;
			changeTag();
			break;
			
		case R.id.menuThird:
			index = 2;
			changeTag();
			break;
		}

	}
	
	/**
	 * This Handler is created with no Looper argument while the activity is being built, so it
	 * binds to the main thread's Looper, and handleMessage may touch views.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) 
			{
				
				case 0: //网络异常
					Tools.showLongToast(mContext, getString(R.string.network_error));
					// Each case drops any further queued messages with the same what, so a burst
					// of identical messages takes effect once.
					removeMessages(0);
					break;
				case 6://显示loading ProgressBar
					progressBar.setVisibility(View.VISIBLE);
					removeMessages(6);
					break;
				case 7://隐藏loading ProgressBar
					progressBar.setVisibility(View.GONE);
					removeMessages(7);
					break;
				case 9:
					Tools.showLongToast(mContext, msg.obj.toString());
					removeMessages(9);
					break;
				// Builds a fresh adapter each time instead of updating the old one. With a null
				// list, the empty layout replaces the tab if it is the current one.
				case 10:
				   // The delete listener sends 10 with no obj, so the current index is used; a
				   // fetch thread sends its own tab. For example, obj Integer 1 rebuilds the
				   // coupon list whichever tab is showing.
				   int tab = msg.obj != null ? (Integer) msg.obj : index;
				   if(tab == 0){
					   if(mPoiListSource != null){
						
							// A new adapter is built from the current list each time, carrying the
							// current delVisible and the shared delete listener.
							mPoiAdapter = new DownloadPoiListAdapter(MyDownloadActivity.this);
							mPoiAdapter.setOnDelClickListener(onDelClickListener);
							mPoiAdapter.setDelVisible(delVisible);
							mPoiAdapter.setDataSource(mPoiListSource);
							poiListview.setAdapter(mPoiAdapter);
							mPoiAdapter.notifyDataSetChanged();
					  }else if(tab == index){
						  poiLayout.setVisibility(View.GONE);
						  emptyLayout.setVisibility(View.VISIBLE);
					  }
				   }else if(tab == 1){
					   if(mCouponListSource != null){
						
							mCouponAdapter = new DownloadCouponAdapter(MyDownloadActivity.this);
							mCouponAdapter.setOnDelClickListener(onDelClickListener);
							mCouponAdapter.setDelVisible(delVisible);
							mCouponAdapter.setDataSource(mCouponListSource);
							couponListview.setAdapter(mCouponAdapter);
							mCouponAdapter.notifyDataSetChanged();
					  }else if(tab == index){
						  couponLayout.setVisibility(View.GONE);
						  emptyLayout.setVisibility(View.VISIBLE);
					  }
				   }else if(tab == 2){
					   if(mLYQListSource != null){
							mLYQAdapter = new DownloadLYQAdapter (MyDownloadActivity.this);
							mLYQAdapter.setOnDelClickListener(onDelClickListener);
							mLYQAdapter.setDelVisible(delVisible);
							mLYQAdapter.setDataSource(mLYQListSource);
							lyqListview.setAdapter(mLYQAdapter);
							mLYQAdapter.notifyDataSetChanged();
					  }else if(tab == index){
						  lyqLayout.setVisibility(View.GONE);
						  emptyLayout.setVisibility(View.VISIBLE);
					  }
				   } 
				  
					// With a null obj, Android removes every pending 10, including tab-specific
					// ones. With an Integer obj the match is by identity, and it still works
					// because Integer.valueOf caches small values such as 0 to 2.
					removeMessages(10, msg.obj);
					break;
				default:
					break;
			}
		
		}
	};
	
	 /**
	  * Acts on whichever tab is current when clicked, reading the clicked view's tag as a list
	  * position. The update call runs on the main thread. A bad tag or an exception from the
	  * update lands in the generic catch and is written through Tools.writeLog, and no redraw is
	  * posted.
	  */
	 View.OnClickListener onDelClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				if (index == 0) {
					Log.d(TAG, "onClick0>>>>>>>>>>>>>>>>>>>>>>>>>>>>>"
							+ v.getTag().toString());
					// parseInt yields an int, so remove works by position, not by object. A tag of
					// "3" removes the fourth entry.
					mPoiListSource.remove(Integer.parseInt(v.getTag()
							.toString()));
					mhttp.updateDownloadPoiList(mPoiListSource, getUserVO()
							.getUid());
					// Only after the removal and the update succeed is the current tab rebuilt
					// through message 10 with no obj.
					mHandler.sendEmptyMessage(10);
				} else if (index == 1) {
					Log.d(TAG, "onClick1>>>>>>>>>>>>>>>>>>>>>>>>>>>>>"
							+ v.getTag().toString());
					mCouponListSource.remove(Integer.parseInt(v.getTag()
							.toString()));
					mhttp.updateDownloadCouponList(mCouponListSource,
							getUserVO().getUid());
					mHandler.sendEmptyMessage(10);
				} else if (index == 2) {
					Log.d(TAG, "onClick2>>>>>>>>>>>>>>>>>>>>>>>>>>>>>"
							+ v.getTag().toString());
					mLYQListSource.remove(Integer.parseInt(v.getTag()
							.toString()));
					mhttp.updateDownloadLYQList(mLYQListSource, getUserVO()
							.getUid());
					mHandler.sendEmptyMessage(10);
				}
			}catch(NullPointerException e){
				e.printStackTrace();
			}catch (Exception e) {
				Tools.writeLog("\r\n>>>>>>>>>>>>>>>>Exception:" + e.getMessage());
				e.printStackTrace();
			}
			
		}
	};
}

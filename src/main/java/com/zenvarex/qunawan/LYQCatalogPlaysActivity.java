/*
 * Shows the plays of a travel-circle entry in a pull-to-refresh list, paging through the server's
 * results eachpage rows at a time. The first page comes from the downloaded catalog in StorageVO
 * or from getPlaysList; pulling the list calls getMorePlaysList while startpos is below the total
 * count read from the first row. Worker threads fetch data and post codes to mHandler, which
 * changes views on the main thread: 6/7 for the mask, 8 to bind the first page, 19 to append a
 * later page, 58/59 to start and stop the refresh indicator. startpos is static, so all instances
 * share it; each first load resets it to 0.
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.zenvarex.qunawan.adapter.LYQPlaysAdapter;
import com.zenvarex.qunawan.http.HttpImpl;
import com.zenvarex.qunawan.pull.lib.PullToRefreshBase;
import com.zenvarex.qunawan.pull.lib.PullToRefreshListView;
import com.zenvarex.qunawan.util.CString;
import com.zenvarex.qunawan.util.Tools;
import com.zenvarex.qunawan.vo.PlayVO;
import com.zenvarex.qunawan.vo.StorageVO;
import com.zenvarex.qunawan.vo.YouJiVo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

/**
 * 自驾车座旅游圈  玩法精髓  玩法分页
 * @ClassName: LYQCatalogPlaysActivity
 */
public class LYQCatalogPlaysActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
	
	private static final String TAG = "LYQCatalogPlaysActivity";//log标签
	/**
	 * Index of the next row to request; code 8 moves it past the first page and each non-empty
	 * extra page adds eachpage.
	 */
	public static int startpos = 0;
	/**
	 * Sent as the page size and added to startpos after each page.
	 */
	public static int eachpage = 20;//每页条数
	
	private Button btnBack;//后退按钮
	private TextView emptyText;//空白文字
	private LinearLayout layoutProgress;//加载遮罩
	private PullToRefreshListView mPullRefreshListView;//列表
	private ListView mListView;//列表
	
	private Context mContext = null;
	private HttpImpl mhttp = null;//http工具类
	/**
	 * Stays 0 until code 8 binds a non-empty first page, so a pull before then only shows the
	 * last-row toast.
	 */
	private int mTotalCount = 0;//总条数
	private ArrayList<PlayVO> mListSource = new ArrayList<PlayVO>();//数据源
	/**
	 * Holds only the latest extra page, which code 19 appends to mListSource.
	 */
	private ArrayList<PlayVO> mTempListList = new ArrayList<PlayVO>();//更多数据源
	private LYQPlaysAdapter mAdapter = null;//列表适配器

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.lyq_plays_list);
		mContext = this;
		init();
	}

	private void init() {
		mhttp = new HttpImpl();
		
		btnBack = (Button) this.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		
		layoutProgress = (LinearLayout) this.findViewById(R.id.layoutProgress);//进度提示
		layoutProgress.setVisibility(View.VISIBLE);
		
		emptyText = (TextView) this.findViewById(R.id.emptyText);
		
		mPullRefreshListView = (PullToRefreshListView) this.findViewById(R.id.listview);//初始化列表
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				Log.d("PullToRefreshScrollView","onRefresh>>>>>>>>>>>>>>>>>>>>>>>>>startpos:"+startpos+";mTotalCount:"+mTotalCount);
				// With a total of 45: after the first page startpos is 20, pulls fetch from 20 and
				// then 40 (startpos becomes 60), and the next pull finds 60 ≥ 45 and stops.
				if(startpos < mTotalCount){
					getMorePlaysList();
				}else{//到最后一条			
					Tools.showLongToast(mContext, "已经到最后一条数据");
					// Sends 59 so the indicator started by the pull gesture is ended even when
					// nothing is fetched.
					mHandler.sendEmptyMessage(59);//停止刷新
				}
			}
		});
		// Item clicks and the adapter go on the inner ListView that the pull wrapper holds.
		mListView = mPullRefreshListView.getRefreshableView();
		mListView.setOnItemClickListener(this);
		
		if(StorageVO.fromDownload){//如果是从下载跳转进
			// Code 8 adds eachpage to startpos, so it must start from 0 here as well.
			startpos = 0;
			mListSource = StorageVO.lyqCatalogVO.getDetailList();//数据源
			mHandler.sendEmptyMessage(8);//数据展现在页面
			mHandler.sendEmptyMessage(7);
		}else{
			getPlaysList();//玩法列表
		}
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		
		showNotify();
		
		MobileProbe.onResume(this, "旅游圈玩法精粹页面");//cnzz统计 
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		
        MobileProbe.onPause(this, "旅游圈玩法精粹页面");//cnzz统计
	}
	
	
	/**
	 * 获取玩法列表信息
	 */
	private void getPlaysList() {
		Runnable r = new Runnable() {	
			@Override
			public void run() {
				try{	
					// Reset on the worker before the params are built, so the request asks for the
					// first page.
					startpos = 0;
					mHandler.sendEmptyMessage(6);
					HashMap<String,String> params = new HashMap<String, String>();
					params.put("token",getToken());
					params.put("id",StorageVO.lyqDetailVO.getId());
					params.put("startpos",String.valueOf(startpos));
					params.put("eachpage",String.valueOf(eachpage));
					mListSource = mhttp.getLYQPlaysList(mHandler, "https://mobileapp.travelapp.example/api/mobile/qunawan/lyq/playlist",params);
					// On a null result no 8 is sent, so mTotalCount stays 0 and pulls will not
					// page.
					if(mListSource != null){
						mHandler.sendEmptyMessage(8);
					}
				}catch(NullPointerException e){//空指针异常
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
		new Thread(r).start();//开启线程
	}
	
	
	/**
	 * 获取更多玩法列表信息
	 */
	private void getMorePlaysList() {
		Runnable r = new Runnable() {	
			@Override
			public void run() {
				try{	
					// Shows the refresh indicator for fetches however they were started.
					mHandler.sendEmptyMessage(58);
					HashMap<String,String> params = new HashMap<String, String>();
					params.put("token",getToken());
					params.put("id",StorageVO.lyqDetailVO.getId());
					params.put("startpos",String.valueOf(startpos));
					params.put("eachpage",String.valueOf(eachpage));
					mTempListList = mhttp.getLYQPlaysList(mHandler, "https://mobileapp.travelapp.example/api/mobile/qunawan/lyq/playlist",params);
					// Only a non-empty page moves startpos, so after an empty or failed page the
					// next pull asks for the same rows again.
					if(mTempListList != null && mTempListList.size()>0){
						// startpos is advanced on the worker before 19 is posted, so a pull
						// arriving in between already sees the new offset.
						startpos += eachpage;
						mHandler.sendEmptyMessage(19);
					}					
				}catch(NullPointerException e){//空指针异常
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}finally{
					// Runs in all outcomes so the refresh indicator always stops.
					mHandler.sendEmptyMessage(59);
				}
			}
		};
		new Thread(r).start();//开启线程
	}

	
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0://网络出错
					Tools.showLongToast(mContext, getString(R.string.network_error));
					this.removeMessages(0);
					break;
				case 6://显示加载遮罩
					layoutProgress.setVisibility(View.VISIBLE);
					this.removeMessages(6);
					break;
				case 7://隐藏加载遮罩
					layoutProgress.setVisibility(View.GONE);
					this.removeMessages(7);
					break;
				case 8://绑定数据到Adapter
					if(mListSource==null || mListSource.size()==0){
						emptyText.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.GONE);
					}else{
						// The first page covers rows 0 to eachpage−1, so startpos becomes 20 with
						// the default page size.
						startpos += eachpage;//对起始位置进行偏移
						// The total is read from the first row, so each page's rows are expected
						// to carry it.
						mTotalCount = mListSource.get(0).getCount();//总条数
						
						emptyText.setVisibility(View.GONE);
						mListView.setVisibility(View.VISIBLE);					
						
						mAdapter = new LYQPlaysAdapter(LYQCatalogPlaysActivity.this);
						mAdapter.setDataSource(mListSource);
						mListView.setAdapter(mAdapter);
					}
					this.removeMessages(8);
					break;
				case 9://提示后台异常
					Tools.showLongToast(mContext, msg.obj.toString());
					this.removeMessages(9);
					break;
				case 19://玩法列表
					// Appends to the list the adapter already holds and refreshes it; needs
					// mAdapter from code 8.
					mListSource.addAll(mTempListList);
					mAdapter.notifyDataSetChanged();
					this.removeMessages(19);
					break;
				case 58://刷新
					mPullRefreshListView.setRefreshing(true);
					this.removeMessages(58);
					break;
				case 59://结束刷新
					mPullRefreshListView.setRefreshing(false);
					// Ends the pull gesture as well as the refreshing state.
					mPullRefreshListView.onRefreshComplete();//结束刷新下拉部分；
					this.removeMessages(59);
					break;
			}
		}
	};
	
	
	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		try{
			switch(v.getId()){
				case R.id.btnBack:
					finish();
					break;
			}
		}catch(NullPointerException e){//空指针异常
			e.printStackTrace();
		}catch(Exception e){//其他异常
			Tools.writeLog(TAG + "\r\n>>>>>>>>>>>>>>>>Exception:" + e.getMessage());
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 显示通知
	 */
	private void showNotify(){
		NotificationManager notiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		
		// Uses the same tag and id as LYQCatalogOtherActivity, so whichever of the two resumed
		// last owns the one notification and is reopened by it.
		Intent notifyIntent = new Intent(this, LYQCatalogPlaysActivity.class);//提示点击后的响应
		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		PendingIntent appIntent = PendingIntent.getActivity(this, 0, notifyIntent, 0);
		
		final Notification myNoti = new Notification();//定义通知栏展现的内容信息
		myNoti.flags = Notification.FLAG_NO_CLEAR;//点击清除按钮时不清除
		
		myNoti.icon = R.drawable.icon_title;
		myNoti.tickerText = getString(R.string.app_name);//通知栏提示标题
		myNoti.defaults = Notification.DEFAULT_LIGHTS;//使用默认灯光
		
		myNoti.setLatestEventInfo(this, getString(R.string.app_name), getString(R.string.app_title_desc), appIntent);//设置标题，内容
	
		notiManager.notify("QuLvYou", 1002, myNoti);//展现通知
	}
	
	
	/**
	 * 列表点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		if(mListSource!=null && mListSource.get(position)!=null){
			YouJiVo youjiVo = new YouJiVo();//玩法信息
			String url = mListSource.get(position).getTargeturl();//链接地址
			// The play's id is the part after the last slash: for "a/b/123", index is 3 and
			// substring(4) gives "123".
			if(!CString.isNullOrEmpty(url)){//判断
				int index = url.lastIndexOf("/");
				// A url without any slash, or an empty url, leaves the click with no effect.
				if(index != -1){//无效序号
					url = url.substring(index+("/").length());
					youjiVo.setYid(url);
					// YouJiDetailActivity reads the chosen play from this static field.
					StorageVO.YouJiVo = youjiVo;//传递参数
					
					Intent it = new Intent(mContext, YouJiDetailActivity.class);
					startActivity(it);
				}
			}
		}
	}

}

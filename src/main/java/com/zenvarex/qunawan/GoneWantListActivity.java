/*
 * Shows the signed-in user's want or gone place list. The list is fetched page by page on
 * background threads and shown through a GoneWantAdapter. init builds the views and starts the
 * first load for StorageVO.wantype, and the two tab buttons reload with type 0 or 1. Worker
 * threads never touch views: they post numbered messages to mHandler, which toggles progress,
 * replaces or appends rows, and shows toasts. Each first-page load raises mLoadGen, so results
 * tagged with an older generation are dropped.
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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.zenvarex.qunawan.adapter.GoneWantAdapter;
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

public class GoneWantListActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener,AbsListView.OnScrollListener
{
	private static final String TAG = "GoneWantListActivity";
	
	private Context mContext;
	
	private HttpImpl mhttp=null;
	
	/**
	 * Rows behind the adapter; replaced by each accepted first page and extended by each accepted
	 * later page, both on the handler's thread.
	 */
	private ArrayList<PoiVO> mListSource = new ArrayList<PoiVO>();
	//分页取数据缓存临时使用
	private ArrayList<PoiVO> mTempListList = new ArrayList<PoiVO>();
	
	//分页从第几条数据开始
	public static int startpos = 0;
	//每页取多少条数据
	public static int eachpage = 20;
	
	/**
	 * Wrap-content params for the footer spinner and for placing the loading row inside
	 * loadingLayout.
	 */
	private LinearLayout.LayoutParams WClayoutParams = new LinearLayout.LayoutParams
	(
		LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
	);
	
	private LinearLayout.LayoutParams FFlayoutParams = new LinearLayout.LayoutParams
	(
		LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT
	);
	
	private Button btnBack,btnHome,btnWant,btnGone;
	
	private LinearLayout layoutProgress;
	private ProgressBar progressBar;
	private TextView emptyText;
	private ListView mListView;
	private PullToRefreshListView mPullRefreshListView;
	
	private GoneWantAdapter mAdapter=null;
	/**
	 * 0 selects the want list and any other value the gone list; pulls and scroll paging reuse it
	 * so they page the tab being viewed.
	 */
	private int type=0;
	//当前列表加载批次
	private int mLoadGen = 0;
	
	//加载更多的显示布局
	private LinearLayout loadingLayout;
	/**
	 * Taken from the first row of an accepted first page; pulls stop fetching once startpos
	 * reaches it, and showEmpty sets it back to 0.
	 */
	private int mTotalCount = 0;//数据总数
	//最大的list项index
	private int mLastItem = 0;
	//避免重复滚动,引起重复更新
	private boolean gettingMore = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gong_want_list);
		mContext = this;
		init();
	}
	
	/**
	 * Builds a footer row from a spinner and a loading text, wires the buttons and the pull list,
	 * then starts the first load.
	 */
	private void init()
	{
		mhttp=new HttpImpl();
		
		LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        
        progressBar = new ProgressBar(this);
        layout.addView(progressBar,WClayoutParams);
        
        TextView textView = new TextView(this);
        textView.setText(getString(R.string.text_loading));
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setTextColor(0xff000000);
        layout.addView(textView,FFlayoutParams);
        
        layout.setGravity(Gravity.CENTER);
        
		
        loadingLayout = new LinearLayout(this);
        loadingLayout.setBackgroundColor(0x00000000);
        loadingLayout.setBackgroundResource(0);
		loadingLayout.addView(layout,WClayoutParams);
        loadingLayout.setGravity(Gravity.CENTER);
		
		
		btnBack=(Button)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		
		btnHome=(Button)findViewById(R.id.btnHome);
		btnHome.setOnClickListener(this);
		
		btnWant=(Button)findViewById(R.id.btnWant);
		btnWant.setOnClickListener(this);
		btnGone=(Button)findViewById(R.id.btnGone);
		btnGone.setOnClickListener(this);
		
		layoutProgress=(LinearLayout)findViewById(R.id.layoutProgress);
		emptyText=(TextView)findViewById(R.id.emptyText);
		
		mPullRefreshListView=(PullToRefreshListView)findViewById(R.id.listview);
		// A pull fetches the next page rather than reloading. It is ignored while a page fetch
		// runs. Once startpos has reached the total, it shows a toast and sends 59 so the pull
		// indicator is cleared.
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() 
		{
			public void onRefresh() {
				Log.d("PullToRefreshScrollView","onRefresh>>>>>>>>>>>>>>>>>>>>>>>>>startpos:"+startpos+";mTotalCount:"+mTotalCount);
				if(gettingMore)
				{
					return;
				}
				if(startpos<mTotalCount)
				{
					gettingMore = true;
					getMoreGoneAndWantList(type);
				}
				else
				{
					Tools.showLongToast(mContext, "已经到最后一条数据");
					mHandler.sendEmptyMessage(59);
				}
			}
		});
		mListView=mPullRefreshListView.getRefreshableView();
		mListView.setOnItemClickListener(this);
		
		type=StorageVO.wantype;
		//启动获取GoneWant
		getList(type);
	}
	
	/**
	 * Zeroing the total makes later pulls report the end instead of fetching.
	 */
	private void showEmpty()
	{
		mTotalCount = 0;
		emptyText.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);
	}
	
	/**
	 * Loads the first page for the given type on a new thread. The generation is raised before the
	 * thread starts. For example, tapping Want (gen 3) then Gone (gen 4) means a late Want reply
	 * tagged 3 fails the handler's arg1 check.
	 */
	private void getGoneAndWantList(final int ytpe)
	{
		final int gen = ++mLoadGen;
		Runnable proc = new Runnable() 
		{
			public void run() 
			{
				try 
				{
					// Paging restarts at 0; when message 8 accepts a non-empty page the handler
					// adds eachpage, so with 20 per page the next fetch asks from 20.
					startpos=0;
					// Message 6 shows the progress layout; message 7 in finally hides it whether
					// the request returned a list, returned null or threw.
					mHandler.sendEmptyMessage(6);
					
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("token", getToken());
					params.put("id", getUserVO().getUid());
					params.put("startpos", String.valueOf(startpos));
					params.put("eachpage", String.valueOf(eachpage));
					
					String url;
					if(ytpe==0)
					{
						url="https://mobileapp.tripsite.example/api/mobile/account/mywantlist";
					}
					else
					{
						url="https://mobileapp.tripsite.example/api/mobile/account/mygonelist";
					}
					ArrayList<PoiVO> list = mhttp.getGoneAndWant(mHandler, url, params);
					
					// A null result posts 18 and an empty list posts 8; both end in showEmpty when
					// the generation still matches.
					if(list!=null)
					{
						mHandler.obtainMessage(8, gen, 0, list).sendToTarget();
					}
					else
					{
						mHandler.obtainMessage(18, gen, 0).sendToTarget();
					}
				}
				catch (NullPointerException e) 
				{
					e.printStackTrace();
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
				}
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
				finally
				{
					mHandler.sendEmptyMessage(7);
				}
			}
		};
		new Thread(proc).start();
	}
	
	/**
	 * Fetches the page at the current startpos without raising mLoadGen, so it is appended only if
	 * no new first-page load started meanwhile. Callers set gettingMore to true first, and finally
	 * clears it when the fetch ends.
	 */
	private void getMoreGoneAndWantList(final int ytpe)
	{
		final int gen = mLoadGen;
		Runnable proc = new Runnable() 
		{
			public void run() 
			{
				try 
				{
					// Message 58 turns on the pull spinner; 59 in finally turns it off.
					mHandler.sendEmptyMessage(58);
					
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("token", getToken());
					params.put("id", getUserVO().getUid());
					params.put("startpos", String.valueOf(startpos));
					params.put("eachpage", String.valueOf(eachpage));
					
					String url;
					if(ytpe==0)
					{
						url="https://mobileapp.tripsite.example/api/mobile/account/mywantlist";
					}
					else
					{
						url="https://mobileapp.tripsite.example/api/mobile/account/mygonelist";
					}
					//获取新数据
					mTempListList = mhttp.getGoneAndWant(mHandler, url, params);
					
					// A null or empty page posts nothing, so the rows and startpos stay unchanged.
					if(mTempListList!=null && mTempListList.size()>0)
					{
						mHandler.obtainMessage(19, gen, 0, mTempListList).sendToTarget();
						
					}
				}
				catch (IOException e) 
				{
					e.printStackTrace();
				}
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
				finally
				{
					mHandler.sendEmptyMessage(59);
					gettingMore = false;
				}
			}
		};
		new Thread(proc).start();
	}
	
	/**
	 * mLastItem is the index of the last visible row; rows 10 to 19 visible gives 19. The footer
	 * is removed once the visible range reaches the total count.
	 */
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		//判断数据是否加载完毕，加载完毕后移去footer视图
		mLastItem=firstVisibleItem+visibleItemCount-1;
		if(firstVisibleItem+visibleItemCount >= mTotalCount)
		{
			mListView.removeFooterView(loadingLayout);
		}
	}

	/**
	 * Starts a page fetch only when none is running, an adapter exists, mLastItem equals the
	 * adapter count and is below the total. startpos is advanced before the fetch starts.
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState) 
	{
		try
		{
			if (!gettingMore && mAdapter!=null && mLastItem == mAdapter.getCount() && mLastItem < mTotalCount) //已经加载的数量 < 服务器查询返回的数据总数
			{
				gettingMore = true;
				startpos+=eachpage;
				Log.d(TAG,"getMoreGoneAndWantList>>>>>>>>>>>>>>>");
				getMoreGoneAndWantList(type);
			}
		}
		catch(Exception e)
		{
			Tools.writeLog(TAG+"\r\n>>>>>>>>>>>>>>>>Exception:"+e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Back closes the page, Home opens MainActivity and closes this one, and the tabs reload the
	 * first page of their type.
	 */
	public void onClick(View v) 
	{
		try
		{
			Intent it = new Intent();
			switch(v.getId())
			{
				case R.id.btnBack:
				{
					this.finish();
					break;
				}
				case R.id.btnHome:
				{
					it.setClass(mContext, MainActivity.class);
					startActivity(it);
					this.finish();
					break;
				}
				case R.id.btnWant:
				{
					type=0;
					getList(type);
					break;
				}
				case R.id.btnGone:
				{
					type=1;
					getList(type);
					break;
				}
			}
		}
		catch(Exception e)
		{
			Tools.writeLog(TAG+"\r\n>>>>>>>>>>>>>>>>Exception:"+e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Highlights the chosen tab and dims the other, then starts a fresh first-page load.
	 */
	private void getList(int type)
	{
		if(type==0)
		{
			btnWant.setTextColor(getResources().getColor(R.color.greenfocus));
			btnGone.setTextColor(getResources().getColor(R.color.greennomal));
			btnWant.setBackgroundResource(R.drawable.them_type_focus);
			btnGone.setBackgroundResource(R.drawable.them_type_nomal);
			
			getGoneAndWantList(0);
		}
		else
		{
			btnWant.setTextColor(getResources().getColor(R.color.greennomal));
			btnGone.setTextColor(getResources().getColor(R.color.greenfocus));
			btnWant.setBackgroundResource(R.drawable.them_type_nomal);
			btnGone.setBackgroundResource(R.drawable.them_type_focus);
			
			getGoneAndWantList(1);
		}
	}
	
	/**
	 * Runs on the thread that created the activity, so view changes posted from the worker threads
	 * take effect here. Each case removes queued messages with its own code, so a burst of the
	 * same code is handled once.
	 */
	private Handler mHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg) 
		{
			switch(msg.what)
			{
				case 8:
				{
					// A first page from an older load is ignored.
					if(msg.arg1!=mLoadGen)
					{
						break;
					}
					mListSource = (ArrayList<PoiVO>)msg.obj;
					//判断是否有数据
					if(mListSource.size()==0)
					{
						showEmpty();
					}
					else
					{
						startpos+=eachpage;
						//绑定list
						mTotalCount=mListSource.get(0).getCount();
						mListView.setVisibility(View.VISIBLE);
						emptyText.setVisibility(View.GONE);
						// A new adapter for each first page replaces the rows left from the other
						// tab.
						mAdapter=new GoneWantAdapter(GoneWantListActivity.this, mListView);
						mAdapter.setDataSource(mListSource);
						mListView.setAdapter(mAdapter);
					}
					
					removeMessages(8);
					break;
				}
				case 19:
				{
					// A page from an older generation is discarded; a matching one advances
					// startpos, appends to mListSource and notifies the adapter.
					if(msg.arg1==mLoadGen)
					{
						startpos+=eachpage;
						mListSource.addAll((ArrayList<PoiVO>)msg.obj);
						mAdapter.notifyDataSetChanged();
					}
					removeMessages(19);
					break;
				}
				case 18:
				{
					if(msg.arg1==mLoadGen)
					{
						showEmpty();
					}
					removeMessages(18);
					break;
				}
				case 6:
				{
					layoutProgress.setVisibility(View.VISIBLE);
					removeMessages(6);
					break;
				}
				case 7:
				{
					layoutProgress.setVisibility(View.GONE);
					removeMessages(7);
					break;
				}
				
				// Code 0 shows the network error text; code 9 shows the text carried in msg.obj.
				case 0:
				{
					Tools.showLongToast(mContext, getString(R.string.network_error));
					removeMessages(0);
					break;
				}
				
				case 9:
				{
					Tools.showLongToast(mContext, msg.obj.toString());
					removeMessages(9);
					break;
				}		
				case 58:
				{
					mPullRefreshListView.setRefreshing(true);
					removeMessages(58);
					break;
				}
				
				// Clears both the refreshing state and the pull header, ending a pull whether or
				// not a page was fetched.
				case 59:
				{
					mPullRefreshListView.setRefreshing(false);
					mPullRefreshListView.onRefreshComplete();
					removeMessages(59);
					break;
				}
			}
		}
	};

	/**
	 * The size check skips positions beyond the loaded rows; the detail page gets the selected
	 * code through StorageVO, not the intent.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		try
		{
			if(mListSource!=null && mListSource.size()>position)
			{
				StorageVO.poicode=mListSource.get(position).getCode();
				StorageVO.fromDownload=false;
				Intent it=new Intent();
				it.setClass(mContext, PoiDetailActivity.class);
				startActivity(it);
			}
		}
		catch(Exception e)
		{
			Tools.writeLog(TAG+"\r\n>>>>>>>>>>>>>>>>Exception:"+e.getMessage());
			e.printStackTrace();
		}
	}
	@Override
	protected void onResume()
	{
		// The notification is posted again on every resume, before the superclass call and the
		// page report.
		showNotify();
		super.onResume();
		MobileProbe.onResume(this,"想去去过列表页面");
	}
	@Override
	protected void onPause()
    {
		super.onPause();
		MobileProbe.onPause(this,"想去去过列表页面");
	}
	/**
	 * Posts a status bar notification the user cannot clear; tapping it reopens this activity,
	 * brought to the front if it is already running. The fixed tag and id make each call replace
	 * the previous notification instead of adding another.
	 */
	private void showNotify()
	{
		NotificationManager notiManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		Intent notifyIntent = new Intent(this, GoneWantListActivity.class);    
		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		
		PendingIntent appIntent = PendingIntent.getActivity(this, 0, notifyIntent, 0); 
		//新建状态栏通知
		Notification myNoti = new Notification();

		//设置通知在状态栏显示的图标
		myNoti.flags = Notification.FLAG_NO_CLEAR; 
		myNoti.icon = R.drawable.icon_title; 

		//通知时在状态栏显示的内容
		myNoti.tickerText = getString(R.string.app_name); 

		//通知的默认参数 DEFAULT_SOUND,DEFAULT_VIBRATE,DEFAULT_LIGHTS. 
		//如果要全部采用默认值,用DEFAULT_ALL. 
		myNoti.defaults = Notification.DEFAULT_LIGHTS; 

		//下拉显示的通知内容
		myNoti.setLatestEventInfo(this, getString(R.string.app_name), getString(R.string.app_title_desc), appIntent);
		
		//发出通知
		notiManager.notify("QuLvYou", 1002, myNoti);
	}
	/**
	 * A first Back press finishes the activity and returns false; repeated presses and other keys
	 * go to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean key = false;
		if (keyCode == android.view.KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			this.finish();
		}
		else
		{
			key = super.onKeyDown(keyCode, event);
		}
		return key;
	}
}

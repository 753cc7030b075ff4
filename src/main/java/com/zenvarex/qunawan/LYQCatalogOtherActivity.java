/*
 * Shows one catalog section of a travel-circle entry as a list, taken either from the catalog
 * already held in StorageVO (when opened from downloads) or from a background HTTP request. The
 * worker thread never touches views; it posts message codes to mHandler, which runs on the main
 * thread and shows or hides the progress mask (6/7) and binds the list or the empty text (8). Each
 * load path queues 8 before 7, though the network path sends 8 only for a non-null result. Clicks
 * pass data to the next screens by writing static StorageVO fields before starting them.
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.zenvarex.qunawan.adapter.LYQCatalogAdapter;
import com.zenvarex.qunawan.http.HttpImpl;
import com.zenvarex.qunawan.util.Tools;
import com.zenvarex.qunawan.vo.CatalogVO;
import com.zenvarex.qunawan.vo.PlayVO;
import com.zenvarex.qunawan.vo.StorageVO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

/**
 * 自驾车座旅游圈  玩法精髓  其他分页
 * @ClassName: LYQCatalogOtherActivity
 */
public class LYQCatalogOtherActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
	
	private static final String TAG = "LYQCatalogOtherActivity";

	private Button btnBack;//后退按钮
	private TextView titleText;
	private Button btnNearMore;
	private TextView emptyText;//空白文字
	private LinearLayout layoutProgress;//加载遮罩
	private LinearLayout layoutButtom;//按钮菜单区域
	private ListView mListView;//列表
	
	/**
	 * Set in onCreate before init runs; the handler's toasts and the click handlers' Intents use
	 * it.
	 */
	private Context mContext = null;
	private HttpImpl mhttp = null;//http工具类
	/**
	 * Replaced as a whole by the downloaded list or the request result, never appended to; read by
	 * code 8 and by onItemClick.
	 */
	private ArrayList<PlayVO> mListSource = new ArrayList<PlayVO>();//数据源
	private LYQCatalogAdapter mAdapter = null;//列表适配器

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.lyq_catalog_other_list);
		mContext = this;
		init();
	}

	private void init() {
		mhttp = new HttpImpl();
		
		btnBack = (Button) this.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		
		btnNearMore = (Button) this.findViewById(R.id.btnNearMore);
		btnNearMore.setOnClickListener(this);
		
		titleText = (TextView) this.findViewById(R.id.titleText);
		// StorageVO.lyqCatalogVO must be set by the opening screen, or this throws
		// NullPointerException during onCreate.
		titleText.setText(StorageVO.lyqCatalogVO.getName());//标题
		
		layoutProgress = (LinearLayout) this.findViewById(R.id.layoutProgress);//进度提示
		// Only code 7 hides the mask, so every load path must end by sending 7.
		layoutProgress.setVisibility(View.VISIBLE);
		
		layoutButtom = (LinearLayout) this.findViewById(R.id.layoutButtom);//按钮菜单区域
		
		emptyText = (TextView) this.findViewById(R.id.emptyText);
		mListView = (ListView) this.findViewById(R.id.listview);//初始化列表
		mListView.setOnItemClickListener(this);
		
		// Messages are queued rather than run inline, so 8 and 7 are handled after onCreate
		// returns, in the order sent.
		if(StorageVO.fromDownload){//如果是从下载跳转进
			mListSource = StorageVO.lyqCatalogVO.getDetailList();//数据源
			mHandler.sendEmptyMessage(8);//数据展现在页面
			mHandler.sendEmptyMessage(7);
		}else{
			getPlaysList();//获取精髓信息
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
	 * 获取玩法列表
	 */
	private void getPlaysList() {
		Runnable r = new Runnable() {	
			@Override
			public void run() {
				try{	
					// Views may only change on the main thread, so the worker asks the handler to
					// show the mask.
					mHandler.sendEmptyMessage(6);
					HashMap<String,String> params = new HashMap<String, String>();
					params.put("token",getToken());
					params.put("id",StorageVO.lyqDetailVO.getId());
					// Together with the entry id, the catalog's seq under CatalogVO.KEY_SEQ
					// selects which catalog's items are requested.
					params.put(CatalogVO.KEY_SEQ,StorageVO.lyqCatalogVO.getSeq());
					mListSource = mhttp.getLYQCatalogList(mHandler, "https://mobileapp.travelapp.example/api/mobile/qunawan/lyq/catalogdetail",params);
					// On a null result no 8 is sent, so neither the list nor the empty text is
					// changed.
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
					// Runs on success, on a null result and after any caught exception, so the
					// mask is always hidden.
					mHandler.sendEmptyMessage(7);
				}
			}
		};
		new Thread(r).start();//开启线程
	}

	
	/**
	 * Created while the activity is built on the main thread, so handleMessage runs there.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0://网络出错
					Tools.showLongToast(mContext, getString(R.string.network_error));
					// Each case drops queued copies of its own code, so repeated posts of the same
					// code are handled once.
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
					// With no rows the bottom button area is hidden too, so the nearby-search
					// button cannot be reached.
					if(mListSource==null || mListSource.size()==0){
						emptyText.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.GONE);
						layoutButtom.setVisibility(View.GONE);//按钮菜单区域
					}else{
						emptyText.setVisibility(View.GONE);
						mListView.setVisibility(View.VISIBLE);
						layoutButtom.setVisibility(View.VISIBLE);//按钮菜单区域
						
						mAdapter = new LYQCatalogAdapter(LYQCatalogOtherActivity.this);
						mAdapter.setDataSource(mListSource);
						mListView.setAdapter(mAdapter);
					}
					this.removeMessages(8);
					break;
				case 9://提示后台异常
					// Code 9 expects msg.obj to carry the message text; it is not sent in this
					// class, though mHandler is passed to mhttp.
					Tools.showLongToast(mContext, msg.obj.toString());
					this.removeMessages(9);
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
					
				case R.id.btnNearMore:
					// Sets the fields PoiListActivity reads: the entry's name and coordinates as
					// the search centre and the catalog's type id as the POI type.
					StorageVO.poilisttitle = StorageVO.lyqDetailVO.getName();//标题
					StorageVO.type = "nearcatalog";//传递参数
					StorageVO.featureid = StorageVO.lyqCatalogVO.getTypeid();//POI类型
					StorageVO.poiName = StorageVO.lyqCatalogVO.getName();
					StorageVO.nearPoiName = StorageVO.lyqDetailVO.getName();//搜索名称
					StorageVO.poiLat = StorageVO.lyqDetailVO.getLat();//纬度
					StorageVO.poiLng = StorageVO.lyqDetailVO.getLng();//经度
					Intent it = new Intent();
					it.setClass(mContext, PoiListActivity.class);
					startActivity(it);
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
		
		Intent notifyIntent = new Intent(this, LYQCatalogOtherActivity.class);//提示点击后的响应
		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		// Request code 0 and flags 0 yield one PendingIntent that reopens this activity, brought
		// to the front if it already runs.
		PendingIntent appIntent = PendingIntent.getActivity(this, 0, notifyIntent, 0);
		
		final Notification myNoti = new Notification();//定义通知栏展现的内容信息
		myNoti.flags = Notification.FLAG_NO_CLEAR;//点击清除按钮时不清除
		
		myNoti.icon = R.drawable.icon_title;
		myNoti.tickerText = getString(R.string.app_name);//通知栏提示标题
		myNoti.defaults = Notification.DEFAULT_LIGHTS;//使用默认灯光
		
		myNoti.setLatestEventInfo(this, getString(R.string.app_name), getString(R.string.app_title_desc), appIntent);//设置标题，内容
	
		// The tag and id 1002 name the notification, so each resume replaces it rather than adding
		// another.
		notiManager.notify("QuLvYou", 1002, myNoti);//展现通知
	}
	
	
	/**
	 * 列表点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		Intent it = new Intent();
		// arg2 is the clicked row's index into mListSource; a null row is ignored.
		if(mListSource!=null && mListSource.get(arg2)!=null){
			// Clears the shared download flag before the detail screen starts.
			StorageVO.fromDownload = false;
			StorageVO.poicode = mListSource.get(arg2).getCode();//poi对应的code
			it.setClass(mContext, PoiDetailActivity.class);
			startActivity(it);
		}
	}

}

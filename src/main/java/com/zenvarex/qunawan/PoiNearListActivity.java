/*
 * Shows a paged list of points of interest around a location, which can be switched to a map of
 * markers, with dialogs to filter by distance, category and charge and a bottom tab bar. Startup
 * first resolves a place name in one of three ways: a pending name in StorageVO, a cached name
 * when the current fix is within 30 (by Tools.getGPSDistince) of the saved fix, or a
 * reverse-geocode request. Every one of these routes ends in handler message 40, which sets the
 * title and calls getPoiList. Network calls run on plain threads and report only through mHandler,
 * whose what codes drive the UI. The static startpos and mRequestId tie later page fetches to the
 * query that is current.
 */
package com.zenvarex.qunawan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;
import com.baidu.mapapi.Projection;
import com.zenvarex.qunawan.adapter.PoiListAdapter;
import com.zenvarex.qunawan.http.HttpImpl;
import com.zenvarex.qunawan.pull.lib.PullToRefreshBase;
import com.zenvarex.qunawan.pull.lib.PullToRefreshListView;
import com.zenvarex.qunawan.util.CString;
import com.zenvarex.qunawan.util.Tools;
import com.zenvarex.qunawan.vo.AddressVO;
import com.zenvarex.qunawan.vo.ObjectVO;
import com.zenvarex.qunawan.vo.PoiVO;
import com.zenvarex.qunawan.vo.StorageVO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

/**
 * Extends MapActivity so the map view can be set up from the shared map manager, and serves as the
 * click listener for its own buttons, footer tabs and list rows.
 */
public class PoiNearListActivity extends MapActivity implements View.OnClickListener,AdapterView.OnItemClickListener {
	private static final String TAG = "NearPoiListActivity";
	private Context mContext;
	private Button btnBack;
	private Button mapMode;
	/**
	 * Offset sent as startpos on the next request. The getPoiList worker resets it to 0, and
	 * handler cases 8 and 19 advance it by eachpage once a page has arrived. Because it is static,
	 * every instance of this activity shares it.
	 */
	public static int startpos = 0;// 开始位置
	/**
	 * Page size. With 20, pages are requested from offsets 0, 20, 40 and so on.
	 */
	public static int eachpage = 20;// 每页的数量
	private LinearLayout layoutProgress;
	private TextView poiListTitle;
	private ListView mListView;
	private MapView mMapView = null;
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Parallel to distValue: the index picked in the distance dialog selects the radius string, so
	 * picking 5KM at index 2 sets radius to "5000". Index 0 sends "0".
	 */
	private static String[] distList = { "全部", "1KM", "5KM", "10KM" ,"20KM", "50KM", "100KM", "200KM" };
	private static String[] distValue = { "0", "1000", "5000", "10000","20000", "50000", "100000", "200000" };
	/**
	 * Category labels and ids. They are filled either by loadNearType or by loadFilter, and index
	 * 0 always holds the catch-all entry with id "".
	 */
	private static String[] featuresList = null;
	private static String[] featuresValue = null;
	private static String[] citysList = null;
	private static String[] citysValue = null;
	/**
	 * Parallel to chargeValue. The chosen value is sent as bycharge.
	 */
	private static String[] chargeList = { "全部", "免费", "收费", "优惠" };
	private static String[] chargeValue = { "0", "1", "2", "3" };
	private TextView emptyText;
	private HttpImpl mhttp = null;
	/**
	 * Replaced as a whole by each fresh query. mTempListList only holds a later page until the
	 * handler appends it here.
	 */
	private ArrayList<PoiVO> mListSource = new ArrayList<PoiVO>();
	private ArrayList<PoiVO> mTempListList = new ArrayList<PoiVO>();
	private PoiListAdapter mAdapter = null;
	private QNWApplication application = new QNWApplication();		
	private LinearLayout.LayoutParams WClayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
	private LinearLayout.LayoutParams FFlayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
	private LinearLayout loadingLayout;
	private ProgressBar progressBar;
	/**
	 * Total row count reported by the server on the first row of a fresh result. Pull-to-refresh
	 * stops asking for more once startpos reaches it.
	 */
	private int mTotalCount = 0;
	/**
	 * Filter values sent with every request. An empty featureid or cityid, or a radius or chargeId
	 * of "0", selects the catch-all entry.
	 */
	private String radius = "0";
	private String featureid = "";
	private String cityid = "";
	private String chargeId = "0";
	/**
	 * Kept so that handler case 8 restores whichever view the user chose when new results arrive.
	 */
	private int mode = 0;//0:list;1：map
	private Dialog dialog = null;
	private MKSearch mMKSearch;
	/**
	 * Counts location attempts made by getLocation. Handler case 40 retries while it is 3 or less.
	 */
	private int getAddressCount = 0;
	private boolean isgetting = false;
	/**
	 * Bumped by every fresh query. Later-page fetches are tagged with the value current when they
	 * started, so results from an older query can be discarded.
	 */
	private int mRequestId = 0;
	/**
	 * Copied from StorageVO here, and again in onResume and after an address is picked. The worker
	 * threads read these fields when they build requests.
	 */
	private double lat = StorageVO.poiLat;
	private double lng = StorageVO.poiLng;
	Button spCity;
	Button spDistance;
	Button sptrait;
	
	/**
	 * Runs on the main thread. Worker threads only send what codes here and never touch views: 0/9
	 * show toasts, 6/7 show and hide progress, 8 installs a first page, 19 appends a page, 40
	 * handles a location name, 42 builds categories, and 58/59 drive the pull indicator.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Tools.showLongToast(mContext, getString(R.string.network_error));
				this.removeMessages(0);
				break;
			case 6:
				layoutProgress.setVisibility(LinearLayout.VISIBLE);
				this.removeMessages(6);
				break;
			case 7:
				layoutProgress.setVisibility(LinearLayout.GONE);
				this.removeMessages(7);
				break;
			case 8:
				// A failed or empty fresh query shows the empty text in place of both the list and
				// the map.
				if (mListSource == null){
					resultEmpty();
				}else if(mListSource.size()==0){
					resultEmpty();
				}else{
					// The first page moves the offset on, so after 20 rows the next pull asks from
					// 20.
					startpos += eachpage;
					showDestinationLocation();
					if(mode==0){
						mListView.setVisibility(ListView.VISIBLE);
						mMapView.setVisibility(MapView.GONE);
					}
					if(mode==1){
						mListView.setVisibility(ListView.GONE);
						mMapView.setVisibility(MapView.VISIBLE);
					}
					mTotalCount = mListSource.get(0).getCount();
					emptyText.setVisibility(TextView.GONE);
					// A new adapter is built for each fresh result, which also returns the list to
					// its top.
					mAdapter = new PoiListAdapter(PoiNearListActivity.this,mListView);
					mAdapter.setDataSource(mListSource);
					mListView.setAdapter(mAdapter);
					// The filter arrays come from the first row, so they can only be rebuilt once
					// data exists.
					loadFilter();
				}
				this.removeMessages(8);
				break;
			case 9:
				Tools.showLongToast(mContext, msg.obj.toString());
				this.removeMessages(9);
				break;
			case 19:
				// Drops a page from an older query. For example, if the distance is changed while
				// a pull is in flight, mRequestId goes from 3 to 4, and the page tagged 3 is
				// neither appended nor allowed to advance startpos.
				if(msg.arg1==mRequestId&&mListSource!=null){
					startpos += eachpage;
					mListSource.addAll((ArrayList<PoiVO>)msg.obj);
					mAdapter.notifyDataSetChanged();
					loadFilter();
				}
				this.removeMessages(19);
				break;
			case 40:
				if(msg.obj!=null){
					String address = msg.obj.toString();
					// Keeps only the text after the first 市. A name of the form A市B becomes B, and
					// a remainder longer than 10 characters is cut to its first 10 characters plus
					// "...".
					int index = address.indexOf("市");
					if(index!=-1){
						address = address.substring(index+"市".length(),address.length());
					}
					if(address.length()>10){
						address = address.substring(0,10)+"...";
					}
					poiListTitle.setText(address);
					getPoiList();
				}else{
					// getLocation raises getAddressCount before each attempt. The first attempt
					// makes it 1, and null results retry at 1, 2 and 3; at 4 the code gives up, so
					// there are four attempts in total.
					if(getAddressCount<=3){
						getLocation();
					}else{
						layoutProgress.setVisibility(LinearLayout.GONE);
						poiListTitle.setText("无法获取当前位置...");
						// Nearby mode cannot search without a place, so it asks the user to choose
						// one. Other modes still query with the stored lat and lng.
						if(StorageVO.type.equalsIgnoreCase("nearfind")){
							resultEmpty();
							emptyText.setText("请手动选择当前位置!");
						}else{
							getPoiList();
						}
					}
				}
				break;
			case 42:
				loadNearType();
				this.removeMessages(42);
				break;
			case 58:
				mPullRefreshListView.setRefreshing(true);
				this.removeMessages(58);
				break;
			case 59:
				mPullRefreshListView.setRefreshing(false);
				mPullRefreshListView.onRefreshComplete();
				this.removeMessages(59);
				break;
			}
		}
	};
	
	/**
	 * Hides both result views so that only emptyText remains visible.
	 */
	private void resultEmpty(){
		emptyText.setVisibility(TextView.VISIBLE);
		mListView.setVisibility(ListView.GONE);
		mMapView.setVisibility(MapView.GONE);
	}
	
	/**
	 * Builds the category arrays for nearby mode from the cached StorageVO.mListNearType, with one
	 * extra slot for the catch-all entry. Three types give arrays of length 4.
	 */
	private void loadNearType(){
		featuresList = null;
		featuresList = new String[StorageVO.mListNearType.size()+1];
		featuresValue = new String[StorageVO.mListNearType.size()+1];
		featuresList[0] = "全部";
		featuresValue[0] = "";
		for (int i = 0; i < StorageVO.mListNearType.size(); i++) {
			featuresList[i + 1] = StorageVO.mListNearType.get(i).getName();
			featuresValue[i + 1] = String.valueOf(StorageVO.mListNearType.get(i).getId());
		}
	}
	
	/**
	 * Rebuilds the filter arrays from the first row of the result. The city arrays are cleared
	 * first, so they stay null when the list is empty. Categories are taken from the row only
	 * outside nearby mode; nearby mode keeps the ones loadNearType built.
	 */
	private void loadFilter(){
		citysList = null;
		citysValue = null;
		if(mListSource==null||mListSource.size()<=0)return;
		Log.d(TAG, "loadFiler>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
		PoiVO vo = mListSource.get(0);
		if(!StorageVO.type.equalsIgnoreCase("nearfind")){
			featuresList = null;
			featuresValue = null;
			ArrayList<ObjectVO> features = vo.getFeatures();
			featuresList = new String[features.size() + 1];
			featuresValue = new String[features.size() + 1];
			featuresList[0] = "全部";
			featuresValue[0] = "";
			for (int i = 0; i < features.size(); i++) {
				featuresList[i + 1] = features.get(i).getName();
				featuresValue[i + 1] = String.valueOf(features.get(i).getId());
			}
			
		}
		ArrayList<ObjectVO> citys = vo.getCitys();
		citysList = new String[citys.size() + 1];
		citysValue = new String[citys.size() + 1];
		citysList[0] = "全部";
		citysValue[0] = "";
		for (int i = 0; i < citys.size(); i++) {
			citysList[i + 1] = citys.get(i).getName();
			citysValue[i + 1] = String.valueOf(citys.get(i).getId());
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.near_poi_list);
		mContext = this;
		init();
	}

	/**
	 * Builds the loading footer in code, binds the views and listeners, starts the map, loads
	 * nearby categories, and then starts resolving the location that triggers the first query.
	 */
	private void init() {
		initFooter();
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
		loadingLayout.setBackgroundColor(0);
		loadingLayout.setBackgroundResource(0);
		loadingLayout.addView(layout, WClayoutParams);
		loadingLayout.setGravity(Gravity.CENTER);
		mhttp = new HttpImpl();
		poiListTitle = (TextView) findViewById(R.id.poiListTitle);
		poiListTitle.setOnClickListener(this);
		btnBack = (Button) findViewById(R.id.btnBack);		
		btnBack.setOnClickListener(this);
		mapMode = (Button)findViewById(R.id.mapMode);
		mapMode.setOnClickListener(this);
		layoutProgress = (LinearLayout) findViewById(R.id.layoutProgress);
		layoutProgress.setVisibility(LinearLayout.VISIBLE);
		emptyText = (TextView)findViewById(R.id.emptyText);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		// Pull-to-refresh is used to load more rows. With a total of 45, pulls fetch from 20 and
		// then 40; after that startpos is 60, so the pull only shows a toast and sends 59 to stop
		// the indicator.
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				Log.d("PullToRefreshScrollView", "onRefresh>>>>>>>>>>>>>>>>>>>>>>>>>startpos:"+startpos+";mTotalCount:"+mTotalCount);
				if(startpos<mTotalCount){
					getMorePoiList();
				}else{
					Tools.showLongToast(mContext, "已经到最后一条数据");
					mHandler.sendEmptyMessage(59);
				}
			}
		});
		mListView = mPullRefreshListView.getRefreshableView();
		mListView.setOnItemClickListener(this);
		mMapView = (MapView)findViewById(R.id.bmapView);

		spDistance = (Button) findViewById(R.id.spDistance);
		spDistance.setOnClickListener(this);
		sptrait = (Button) findViewById(R.id.sptrait);
		sptrait.setOnClickListener(this);
		spCity = (Button) findViewById(R.id.spCity);
		spCity.setOnClickListener(this);
		createMapMode();
		// Categories are fetched once and kept in StorageVO. When they are already present,
		// message 42 rebuilds the arrays from the cache.
		if(StorageVO.type.equalsIgnoreCase("nearfind")){
			if(StorageVO.mListNearType==null){
				getNearType();
			}else{
				mHandler.sendEmptyMessage(42);
			}
		}
		getAddressCount = 0;
		// A name handed over through StorageVO is used as the location without geocoding, and it
		// is cleared so it applies only once.
		if(!CString.isNullOrEmpty(StorageVO.nearPoiName)){
			Message msg = new Message();
			msg.what = 40;
			msg.obj = StorageVO.nearPoiName;
			mHandler.sendMessage(msg);
			StorageVO.nearPoiName = null;
		}else{
			getLocation();
		}
		
	}
	
	/**
	 * Fetches nearby categories on a worker thread. Message 42 is sent only for a non-empty
	 * result, and failures are only printed.
	 */
	private void getNearType(){
		Runnable r = new Runnable() {
			public void run() {
				try {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("token", application.getToken());
					StorageVO.mListNearType = mhttp.getNearType(mHandler, "https://api.poiguide.example/api/mobile/poi/nearbyptagfilter", params);
					if (StorageVO.mListNearType!=null&&StorageVO.mListNearType.size()>0) {
						mHandler.sendEmptyMessage(42);
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		new Thread(r).start();
	}
	
	protected LinearLayout layoutFooter;
	protected FrameLayout frameNearFind;
	protected FrameLayout frameThemeType;
	protected FrameLayout frameFreeFlay;
	protected FrameLayout frameCityCiceroni;
	protected FrameLayout frameMore;
	protected ImageView footNearIcon;
	protected ImageView footThemeIcon;
	protected ImageView footFreeFlayIcon;
	protected ImageView footCityTIcon;
	protected ImageView footPersonalIcon;
	protected TextView footNearText;
	protected TextView footThemeText;
	protected TextView footFreeFlayText;
	protected TextView footCityText;
	protected TextView footPersonalText;
	protected ImageButton btnDraft;
	protected ImageButton btnPersonal;
	protected ImageButton btnAbout;
	protected ImageButton btnClearCache;
	
	/**
	 * Returns early when the layout has no footer, which leaves the footer fields null and binds
	 * no tab listeners.
	 */
	protected void initFooter() {
		View v = findViewById(R.id.layoutFooter);
		if (v == null)
			return;
		layoutFooter = (LinearLayout) v;
		frameNearFind = (FrameLayout) findViewById(R.id.frameNearFind);
		frameThemeType = (FrameLayout) findViewById(R.id.frameYouji);
		frameFreeFlay = (FrameLayout) findViewById(R.id.frameFreeFlay);
		frameCityCiceroni = (FrameLayout) findViewById(R.id.frameCity);
		frameMore = (FrameLayout) findViewById(R.id.frameMore);
		footNearIcon = (ImageView) findViewById(R.id.footNearIcon);
		footThemeIcon = (ImageView) findViewById(R.id.footDiscoverIcon);
		footFreeFlayIcon = (ImageView) findViewById(R.id.footFreeFlayIcon);
		footCityTIcon = (ImageView) findViewById(R.id.footCityIcon);
		footPersonalIcon = (ImageView) findViewById(R.id.footPersonalIcon);

		footNearText = (TextView) findViewById(R.id.footNearText);
		footThemeText = (TextView) findViewById(R.id.footDiscoverText);
		footFreeFlayText = (TextView) findViewById(R.id.footFreeFlayText);
		footCityText = (TextView) findViewById(R.id.footCityText);
		footPersonalText = (TextView) findViewById(R.id.footPersonalText);
		
		bindFootOnClick();
	}

	private void bindFootOnClick() {
		frameNearFind.setOnClickListener(this);
		frameThemeType.setOnClickListener(this);
		frameFreeFlay.setOnClickListener(this);
		frameCityCiceroni.setOnClickListener(this);
		frameMore.setOnClickListener(this);
	}

	/**
	 * Resets all five tabs to their normal icon and gray text, then highlights the one matching
	 * whichId. An unknown id leaves every tab normal.
	 */
	protected void setFootClickStyle(int whichId) {
		footNearIcon.setImageResource(R.drawable.foot_nearfind_bg);
		footThemeIcon.setImageResource(R.drawable.foot_youji_nomal);
		footFreeFlayIcon.setImageResource(R.drawable.foot_free_play_bg);
		footCityTIcon.setImageResource(R.drawable.foot_city_bg);
		footPersonalIcon.setImageResource(R.drawable.sel_foot_more_bg);
		footNearText.setTextColor(getResources().getColor(R.color.gray0));
		footThemeText.setTextColor(getResources().getColor(R.color.gray0));
		footFreeFlayText.setTextColor(getResources().getColor(R.color.gray0));
		footCityText.setTextColor(getResources().getColor(R.color.gray0));
		footPersonalText.setTextColor(getResources().getColor(R.color.gray0));
		switch (whichId) {
		case R.id.frameNearFind:
			footNearIcon.setImageResource(R.drawable.foot_nearfind_bg_focus);
			footNearText.setTextColor(Color.WHITE);
			break;
		case R.id.frameYouji:
			footThemeIcon.setImageResource(R.drawable.foot_youji_focus);
			footThemeText.setTextColor(Color.WHITE);
			break;
		case R.id.frameFreeFlay:
			footFreeFlayIcon.setImageResource(R.drawable.foot_free_play_bg_focus);
			footFreeFlayText.setTextColor(Color.WHITE);
			break;
		case R.id.frameCity:
			footCityTIcon.setImageResource(R.drawable.foot_city_bg_focus);
			footCityText.setTextColor(Color.WHITE);
			break;
		case R.id.frameMore:
			footPersonalIcon.setImageResource(R.drawable.sel_foot_more_bg_focus);
			footPersonalText.setTextColor(Color.WHITE);
			break;
		default:
			break;
		}
	}

	/**
	 * Runs only when both the map view and the shared map manager exist. Zoom level 17 is set
	 * before any marker centres the map.
	 */
	private void createMapMode() {
		if (mMapView != null && StorageVO.mBMapMan != null) {
			StorageVO.mBMapMan.start();
			Log.d(TAG, "createMapMode>>>>>>>>>>>>>>>>>>>>>>>>");
			super.initMapActivity(StorageVO.mBMapMan);
			mMapView.setBuiltInZoomControls(true);
			mMapView.setDrawOverlayWhenZooming(true);
			mMapView.getController().setZoom(17);
		}
	}

	/**
	 * Pairs with the start in onResume, so the shared map manager runs only while this screen is
	 * in front.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (StorageVO.mBMapMan != null) {
			StorageVO.mBMapMan.stop();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Rereading StorageVO picks up a location changed elsewhere, including the one
		// onActivityResult has just stored.
		lat = StorageVO.poiLat;
		lng = StorageVO.poiLng;
		setFootClickStyle(R.id.frameNearFind);
		if (StorageVO.mBMapMan != null) {
			StorageVO.mBMapMan.start();
		}
		showNotify();
	}
	
	/**
	 * With a fix whose latitude is positive, it compares the fix to the last saved fix. If they
	 * are more than 30 apart, a reverse geocode starts after 2 seconds; otherwise the saved name
	 * is posted as message 40. With no fix, a null message 40 is posted after 2 seconds, which
	 * runs the retry logic.
	 */
	private void getLocation(){
		getAddressCount++;
		if(application.getAddressVO().getLat()>0){
			SharedPreferences settings = getSharedPreferences("QuLvYou", Context.MODE_PRIVATE);
			// Missing preferences default to "0", so a first run measures from 0,0.
			double oldLat = Double.parseDouble(settings.getString("key_last_gps_lat", "0"));
			double oldLng = Double.parseDouble(settings.getString("key_last_gps_lng", "0"));
			String name = settings.getString("key_last_gps_name", "");
			double dist = Tools.getGPSDistince(application.getAddressVO().getLng(), application.getAddressVO().getLat(), oldLng, oldLat);
											   
			Log.d(TAG, "dist >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>"+dist);
			if(dist>30){
				// The search object is created on first need and reused by later retries.
				if(mMKSearch==null){
					mMKSearch = new MKSearch();  
					mMKSearch.init(StorageVO.mBMapMan, new MySearchListener());
				}
				mHandler.postDelayed(new getAdressTread(), 2000);
			}else{
				Message msg = new Message();
				msg.what = 40;
				msg.obj = name;
				mHandler.sendMessage(msg);
			}
		}else{
			mHandler.postDelayed(new splashTread(),2000);
		}
	}
	
	/**
	 * The picked address comes back through onActivityResult under request code 99.
	 */
	private void showAdressSelect(){
		Intent it = new Intent();
		it.setClass(mContext, PoiListSelectActivity.class);
		startActivityForResult(it, ACTIVITY_REQUEST_CODE_NEARMAIN);
		this.startAnim();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		AddressVO addressVo = null;
		// Only RESULT_OK is handled, and it expects an AddressVO under "addr". A cancelled pick
		// changes nothing.
		switch (resultCode) {
		case Activity.RESULT_OK:
			addressVo = (AddressVO)data.getSerializableExtra("addr");
			String address = addressVo.getName();
			int index = address.indexOf("市");
			if(index!=-1){
				address = address.substring(index+"市".length(),address.length());
			}
			if(address.length()>10){
				address = address.substring(0,10)+"...";
			}
			poiListTitle.setText(address);
			// Written to StorageVO as well, because onResume, which runs after this, copies lat
			// and lng back from there.
			StorageVO.poiLat = addressVo.getLat();
			StorageVO.poiLng = addressVo.getLng();
			lat = StorageVO.poiLat;
			lng = StorageVO.poiLng;
			getPoiList();
			break;
		}
	}

	/**
	 * Replaces all markers with one overlay per row and centres the map on the first row. Degrees
	 * become integer microdegrees, so 31.2 becomes 31200000. Any exception or OutOfMemoryError is
	 * only printed.
	 */
	private void showDestinationLocation(){
		try {
			Log.d(TAG, "showUserLocation>>>>>>>>>>>>>>>>>>>>>>>>>>");
			mMapView.getOverlays().clear();//每次加载的标注替换上一次的
			for(int i=0;i<mListSource.size();i++){
				PoiVO vo = mListSource.get(i);
				GeoPoint p = new GeoPoint((int) (vo.getLat() * 1e6),(int) (vo.getLng() * 1e6));
				if(i==0){
					mMapView.getController().setCenter(p);
		    	}
				// Each overlay gets its own drawable, with bounds set to its intrinsic size.
				Drawable marker = getResources().getDrawable(R.drawable.iconmarka);
				marker.setBounds(0, 0, marker.getIntrinsicWidth(),marker.getIntrinsicHeight());
				mMapView.getOverlays().add(new OverItemT(marker, this, vo));
				mMapView.invalidate();
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Removes loadingLayout only when exactly one footer is attached.
	 */
	private void removefooter(){
		if(mListView!=null&&mListView.getFooterViewsCount()==1){
			mListView.removeFooterView(loadingLayout);
		}
	}
	
	
   /**
     * 获取POI列表
     */
    private void getPoiList(){
    	// Bumping the id here makes any later-page fetch still in flight be dropped by case 19.
    	removefooter();
    	mRequestId++;
		Runnable r = new Runnable() {
			public void run() {
				try {
					isgetting = true;
					// Reset on the worker thread, before the params read it, so a fresh query
					// always starts at offset 0.
					startpos = 0;
					mHandler.sendEmptyMessage(6);
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("token", application.getToken());
	    			params.put("startpos", String.valueOf(startpos));
					params.put("eachpage", String.valueOf(eachpage));
					params.put("lat", String.valueOf(lat));
					params.put("lng", String.valueOf(lng));
					params.put("radius", radius);
					params.put("cityid", cityid);
					params.put("bycharge", chargeId);
					// StorageVO.type selects the query. Nearby sends categories as ptagids, while
					// city, theme and mood send them as featureids along with the typeId they use.
					// If no branch matches, mListSource keeps its old rows and message 8 shows
					// them again.
					if(StorageVO.type.equalsIgnoreCase("nearfind")){
						Log.d(TAG, "getNearPoi>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>KEY_NEARFIND");
						params.put("ptagids", featureid);
						params.put("pageflag", "nearby");
						mListSource = mhttp.getPOIList(mHandler, "https://api.poiguide.example/api/mobile/poi/search", params);
					}else if(StorageVO.type.equalsIgnoreCase("citycicerone")){
						Log.d(TAG, "getNearPoi>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>KEY_CITYCICERONE");
						params.put("featureids", featureid);
						if(!CString.isNullOrEmpty(StorageVO.typeId)){
							// A pending city id is consumed once but kept in cityid, so later
							// pages and refilters send it too.
							cityid = StorageVO.typeId;
							params.put("cityid", cityid);
							StorageVO.typeId = null;
						}
						params.put("pageflag", "citynav");
						mListSource = mhttp.getPOIList(mHandler, "https://api.poiguide.example/api/mobile/poi/search", params);
					}else if(StorageVO.type.equalsIgnoreCase("theme")){
						Log.d(TAG, "getNearPoi>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>KEY_THEME");
						params.put("featureids", featureid);
						params.put("ptagids", StorageVO.typeId);
						params.put("pageflag", "ptag");
						mListSource = mhttp.getPOIList(mHandler, "https://api.poiguide.example/api/mobile/poi/search", params);
					}else if(StorageVO.type.equalsIgnoreCase("mood")){
						Log.d(TAG, "getNearPoi>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>KEY_MOOD");
						params.put("featureids", featureid);
						params.put("moodid", StorageVO.typeId);
						params.put("pageflag", "mood");
						mListSource = mhttp.getPOIList(mHandler, "https://api.poiguide.example/api/mobile/poi/search", params);
					}else if(StorageVO.type.equalsIgnoreCase("like")){
						Log.d(TAG, "getLikePoi>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>KEY_LIKE");
						// A pending favourite category is consumed once and kept in featureid for
						// later requests.
						if(!CString.isNullOrEmpty(StorageVO.featureid)){
							featureid = StorageVO.featureid;
							params.put("featureids", featureid);
							StorageVO.featureid = null;
						}else{
							params.put("featureids", featureid);
						}
						mListSource = mhttp.getPOIList(mHandler, "https://api.poiguide.example/api/mobile/poi/search", params);
					}
					// Reached only without an exception. On failure only message 7 arrives, and
					// the previous content stays on screen.
					mHandler.sendEmptyMessage(8);
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					isgetting = false;
					mHandler.sendEmptyMessage(7);
				}
			}
		};
		new Thread(r).start();
    }
    
    
    /**
     * 获取更多POI列表
     */
    private void getMorePoiList(){
		// Captured now so the page can be matched against mRequestId when it arrives.
		final int requestId = mRequestId;
		Runnable r = new Runnable() {
			public void run() {
				try {
					isgetting = true;
					mHandler.sendEmptyMessage(58);
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("token", application.getToken());
	    			// startpos here has already been advanced by the handler for each page
	    			// received.
	    			params.put("startpos", String.valueOf(startpos));
					params.put("eachpage", String.valueOf(eachpage));
					params.put("lat", String.valueOf(lat));
					params.put("lng", String.valueOf(lng));
					params.put("radius", radius);
					params.put("cityid", cityid);
					params.put("bycharge", chargeId);
					if(StorageVO.type.equalsIgnoreCase("nearfind")){
						Log.d(TAG, "getNearPoi>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>KEY_NEARFIND");
						params.put("ptagids", featureid);
						params.put("pageflag", "nearby");
						mTempListList = mhttp.getPOIList(mHandler, "https://api.poiguide.example/api/mobile/poi/search", params);
					}else if(StorageVO.type.equalsIgnoreCase("citycicerone")){
						Log.d(TAG, "getNearPoi>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>KEY_CITYCICERONE");
						params.put("featureids", featureid);
						// A city id still pending is sent for this page and cleared.
						if(!CString.isNullOrEmpty(StorageVO.typeId)){
							params.put("cityid", StorageVO.typeId);
							StorageVO.typeId = null;
						}
						params.put("pageflag", "citynav");
						mTempListList = mhttp.getPOIList(mHandler, "https://api.poiguide.example/api/mobile/poi/search", params);
					}else if(StorageVO.type.equalsIgnoreCase("theme")){
						Log.d(TAG, "getNearPoi>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>KEY_THEME");
						params.put("featureids", featureid);
						params.put("ptagids", StorageVO.typeId);
						params.put("pageflag", "ptag");
						mTempListList = mhttp.getPOIList(mHandler, "https://api.poiguide.example/api/mobile/poi/search", params);
					}else if(StorageVO.type.equalsIgnoreCase("mood")){
						Log.d(TAG, "getNearPoi>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>KEY_MOOD");
						params.put("featureids", featureid);
						params.put("moodid", StorageVO.typeId);
						params.put("pageflag", "mood");
						mTempListList = mhttp.getPOIList(mHandler, "https://api.poiguide.example/api/mobile/poi/search", params);
					}else if(StorageVO.type.equalsIgnoreCase("like")){
						Log.d(TAG, "getLikePoi>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>KEY_LIKE");
						if(!CString.isNullOrEmpty(StorageVO.featureid)){
							featureid = StorageVO.featureid;
							params.put("featureids", featureid);
							StorageVO.featureid = null;
						}else{
							params.put("featureids", featureid);
						}
						mTempListList = mhttp.getPOIList(mHandler, "https://api.poiguide.example/api/mobile/poi/search", params);
					}
					// Only non-empty pages are posted, tagged with requestId in arg1. Message 59
					// is always sent afterwards to stop the pull indicator.
					if(mTempListList!=null&&mTempListList.size()>0){
						mHandler.sendMessage(mHandler.obtainMessage(19, requestId, 0, mTempListList));
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					mHandler.sendEmptyMessage(59);
					isgetting = false;
				}
			}
		};
		new Thread(r).start();
    }
    
    /**
     * Single-choice dialog that always opens with index 0 checked. A pick updates the button label
     * and radius, starts a fresh query, and closes the dialog.
     */
    private void showDistanceSelector() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("选择距离");
		builder.setSingleChoiceItems(distList, 0,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Log.d(TAG, "选择距离>>>>>>>>>>>>>>>>>>>>>>"+which);
						spDistance.setText(distList[which]);
						radius = distValue[which];
						getPoiList();
						dialog.dismiss();
					}
				});
		dialog = builder.create();
		dialog.show();
	}

	/**
	 * Same flow as the distance dialog, over the current category arrays. The choice is sent as
	 * featureid.
	 */
	private void showFeatureSelector() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("选择分类");
		builder.setSingleChoiceItems(featuresList, 0,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Log.d(TAG, "选择分类>>>>>>>>>>>>>>>>>>>>>>"+which);
						sptrait.setText(featuresList[which]);
						featureid = featuresValue[which];
						getPoiList();
						dialog.dismiss();
					}
				});
		dialog = builder.create();
		dialog.show();
	}

	/**
	 * The chosen charge label is shown on the spCity button, which is the button that opens this
	 * dialog.
	 */
	private void showChargeSelector() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("选择费用");
		builder.setSingleChoiceItems(chargeList, 0,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Log.d(TAG, "选择费用>>>>>>>>>>>>>>>>>>>>>>"+which);
						spCity.setText(chargeList[which]);
						chargeId = chargeValue[which];
						getPoiList();
						dialog.dismiss();
					}
				});
		dialog = builder.create();
		dialog.show();
	}
    
    

	
	/**
	 * Dispatches by view id. Footer tabs highlight themselves and record the section in
	 * StorageVO.type before opening the next screen. Exceptions are logged rather than thrown.
	 */
	public void onClick(View v) {
		Intent it;
		try {
			switch (v.getId()) {
			case R.id.btnBack:
				finish();
				break;
			case R.id.spDistance:
				showDistanceSelector();
				break;
			case R.id.sptrait:
				showFeatureSelector();
				break;
			case R.id.spCity:
				showChargeSelector();
				break;
			case R.id.poiListTitle:
				showAdressSelect();
				break;
			case R.id.mapMode:
				// The visibility of the list decides the current mode. ProgressBar.VISIBLE is the
				// same View constant any view uses. Map mode hides the list; list mode reverses
				// this and also makes the inner ListView visible, since case 8 may have hidden it.
				int visible = mPullRefreshListView.getVisibility();
				if(visible==ProgressBar.VISIBLE){
					mode = 1;
					mMapView.setVisibility(MapView.VISIBLE);
					mMapView.startAnimation(Tools.getAnimLeftButtom()[0]);
					mPullRefreshListView.setVisibility(ProgressBar.GONE);
					mPullRefreshListView.startAnimation(Tools.getAnimRightTop()[1]);
					mapMode.setText(getString(R.string.list_mode));
				}else{
					mode = 0;
					mMapView.setVisibility(MapView.GONE);
					mMapView.startAnimation(Tools.getAnimRightTop()[1]);
					mListView.setVisibility(ListView.VISIBLE);
					mPullRefreshListView.setVisibility(ProgressBar.VISIBLE);
					mPullRefreshListView.startAnimation(Tools.getAnimLeftButtom()[0]);
					mapMode.setText(getString(R.string.map_mode));
				}
				break;
			case R.id.frameYouji:
				setFootClickStyle(R.id.frameYouji);
				StorageVO.type = "theme";
				it = new Intent();
				it.setClass(mContext, ThemeListActivity.class);
				startActivity(it);
				break;
			case R.id.frameFreeFlay:
				setFootClickStyle(R.id.frameFreeFlay);
				StorageVO.type = "freepaly";
				it = new Intent();
				it.setClass(mContext, MainActivity.class);
				startActivity(it);
				break;
			case R.id.frameCity:
				setFootClickStyle(R.id.frameCity);
				StorageVO.type = "citycicerone";
				it = new Intent();
				it.setClass(mContext, CityTravelActivity.class);
				startActivity(it);
				break;
			case R.id.frameMore:
				setFootClickStyle(R.id.frameMore);
				it = new Intent();
				it.setClass(mContext, MoreActivity.class);
				startActivity(it);
				break;
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			Tools.writeLog(TAG+"\r\n>>>>>>>>>>>>>>>>Exception:" + e.getMessage());
			e.printStackTrace();
		}
	}
	
	private static final int ACTIVITY_REQUEST_CODE_NEARMAIN = 99;
	/**
	 * Positions at or beyond the current row count are ignored. The chosen code reaches the detail
	 * screen through StorageVO.poicode.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		Log.d(TAG, "onItemClick>>>>>>>>>>>>>>>>>>>>>>>>position:"+position);
		try {
			if(mListSource!=null&&mListSource.size()>position){
				StorageVO.poicode = mListSource.get(position).getCode();
				StorageVO.fromDownload = false;
				Intent it = new Intent();
				it.setClass(mContext, PoiDetailActivity.class);
				startActivity(it);
				this.startAnim();
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch(Exception e){
			Tools.writeLog(TAG+"\r\n>>>>>>>>>>>>>>>>Exception:" + e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Tools supplies the enter and exit animation ids, in that order.
	 */
	protected void startAnim(){
		int[] anim = Tools.getActivityAnim();
		overridePendingTransition(anim[0], anim[1]);
	}

	
	/**
	 * MapActivity requires this; no route is shown on this map.
	 */
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	/**
	 * Posted on every resume under the same tag and id 1002, so it replaces itself instead of
	 * piling up. FLAG_NO_CLEAR keeps it through clear-all, and tapping it brings this activity to
	 * the front.
	 */
	private void showNotify(){
		NotificationManager notiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);  
        //创建一个启动本Activity的Intent  
		Intent notifyIntent = new Intent(this, PoiNearListActivity.class);
		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);  
        PendingIntent appIntent = PendingIntent.getActivity(this, 0, notifyIntent, 0);  
        //创建Natification对象  
        Notification myNoti = new Notification();  
        //为其设置相应信息  
        myNoti.flags = Notification.FLAG_NO_CLEAR;
        myNoti.icon = R.drawable.icon_title;
        myNoti.tickerText = getString(R.string.app_name);
        myNoti.defaults = Notification.DEFAULT_LIGHTS;  
        //将Activity于Notification绑定  
        myNoti.setLatestEventInfo(this, getString(R.string.app_name), getString(R.string.app_title_desc), appIntent);  
        //广播Notification  
        notiManager.notify("QuLvYou", 1002, myNoti);  
	}
	
	/**
	 * The first back press finishes the screen and reports the key as unhandled. Repeats and other
	 * keys go to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		}else{
			res = super.onKeyDown(keyCode, event);
		}
		return res;
	}
	
	/**
	 * Posted through mHandler, so it runs on the main thread. It reverse-geocodes the current fix
	 * in microdegrees, and the result arrives in MySearchListener.onGetAddrResult.
	 */
	class getAdressTread implements Runnable{
    	public void run(){
    		mMKSearch.reverseGeocode(new GeoPoint((int)(application.getAddressVO().getLat() * 1e6), (int)(application.getAddressVO().getLng() * 1e6)));
    	}
    }
	
	/**
	 * Only the address callback is used. On success it posts the name as message 40 and saves the
	 * fix and name, the cache that getLocation compares against. A null result posts a null
	 * message 40, which triggers a retry.
	 */
	public class MySearchListener implements MKSearchListener{

		@Override
		public void onGetAddrResult(MKAddrInfo value, int arg1) {
			if (value != null){
				Log.d(TAG, "onGetAddrResult>>>>>>>>>>>>>>>>>>>>>>>>>>");
				Message msg = new Message();
				msg.what = 40;
				msg.obj = value.strAddr;
				mHandler.sendMessage(msg);
				SharedPreferences settings = getSharedPreferences("QuLvYou", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("key_last_gps_lat", String.valueOf(application.getAddressVO().getLat()));
				editor.putString("key_last_gps_lng", String.valueOf(application.getAddressVO().getLng()));
				editor.putString("key_last_gps_name", String.valueOf(value.strAddr));
				editor.commit();
			}else{
				Message msg = new Message();
				msg.what = 40;
				msg.obj = null;
				mHandler.sendMessage(msg);
			}
		}


		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult arg0, int arg1) {
			
		}

		@Override
		public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2) {
			
		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult arg0, int arg1) {
			
		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult arg0, int arg1) {
			
		}

		@Override
		public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {
			
		}
	}
	
	/**
	 * Posts a null location message, so case 40 runs its retry or give-up path after the delay.
	 */
	class splashTread implements Runnable{
    	public void run(){
    		Message msg = new Message();
			msg.what = 40;
			msg.obj = null;
			mHandler.sendMessage(msg);
    	}
	}
	
	/**
	 * Overlay holding exactly one marker for one row. A tap opens that row's detail screen.
	 */
	class OverItemT extends ItemizedOverlay<OverlayItem> {  
			OverlayItem overLayItem = null;
			private Drawable marker;
		    private PoiVO poivo = null;
	        public OverItemT( Drawable marker,Context context,PoiVO vo) {  
	        	super(boundCenterBottom(marker));
	            this.marker=marker;
	            poivo = vo;
	            GeoPoint p = new GeoPoint((int) (vo.getLat() * 1e6),(int) (vo.getLng() * 1e6));
		        overLayItem = new OverlayItem(p, vo.getName(), "");
		        // Must run after overLayItem is set, because populate reads items through
		        // createItem and size.
		        populate();
	        }
	        
	        /**
	         * Draws the title in blue, 30 pixels left of and 20 below the projected point, then
	         * draws the marker itself.
	         */
	        public void draw(Canvas canvas, MapView mapView, boolean shadow){
	            Projection projection = mapView.getProjection();  
	            String title = overLayItem.getTitle();
	            Point point = projection.toPixels(overLayItem.getPoint(), null);
	            Paint paintText = new Paint();
	            paintText.setColor(Color.BLUE);
	            paintText.setTextSize(15);
	            canvas.drawText(title, point.x - 30, point.y + 20, paintText);
	            super.draw(canvas, mapView, shadow);
	            boundCenterBottom(marker); 
	        }

	        @Override
	        protected OverlayItem createItem(int i){
	            return overLayItem;  
	        }  
	  
	        /**
	         * Matches createItem, which returns the same single item for every index.
	         */
	        @Override
	        public int size(){
	            return 1;  
	        }
	        
	        @Override
	        protected boolean onTap(int i) {
	        	Log.d(TAG, "onTap>>>>>>>>>>>>>>>>>>>>>>>>>"+poivo.getCode());
				StorageVO.poicode = poivo.getCode();
				Intent it = new Intent();
				StorageVO.fromDownload = false;
				it.setClass(mContext, PoiDetailActivity.class);
				startActivity(it);
				startAnim();
	            return true;  
	        } 

	        @Override
	        public boolean onTap(GeoPoint arg0, MapView arg1) {
	            return super.onTap(arg0, arg1);  
	        }  
	 }
	
	
}

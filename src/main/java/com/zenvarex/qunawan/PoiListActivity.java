/*
 * Shows a pageable list of points of interest, switchable to a map of markers, loaded over HTTP on
 * worker threads and drawn on the UI thread through mHandler's numbered messages. getPoiList
 * resets paging and replaces mListSource. Pull-to-refresh calls getMorePoiList, which appends a
 * page. Both send the shared filter fields (radius, featureid, cityid, chargeId, lat, lng) and
 * read StorageVO.type to choose the request parameters. mLoadGen stamps each full reload so that a
 * page fetched under an older filter is dropped. The distance and category dialogs, the address
 * picker and the footer tabs either change these inputs and reload, or open other screens.
 */
package com.zenvarex.qunawan;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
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

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.cnzz.mobile.android.sdk.MobileProbe;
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

public class PoiListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private static final String TAG = "PoiListActivity";
	
	private Context mContext;
	private HttpImpl mhttp = null;
	private Button btnBack;
	private TextView poiListTitle;
	/**
	 * Rows of the current load; getPoiList replaces it on a worker thread, and message 19 appends
	 * mTempListList to it. The adapter, map markers, filter arrays and item clicks all read from
	 * it.
	 */
	private ArrayList<PoiVO> mListSource = new ArrayList<PoiVO>();
	/**
	 * Holds the latest extra page from getMorePoiList until message 19 copies it into mListSource.
	 */
	private ArrayList<PoiVO> mTempListList = new ArrayList<PoiVO>();
	private PoiListAdapter mAdapter = null;
	private PullToRefreshListView mPullRefreshListView;
	private ListView mListView;
	private TextView emptyText;
	private LinearLayout layoutBottom;
	/**
	 * Source of the starting coordinates, the address shown in the title and the token sent with
	 * each request.
	 */
	private QNWApplication application = new QNWApplication();
	protected LinearLayout layoutFooter;
	protected ImageButton btnAbout;
	protected ImageButton btnClearCache;
	protected ImageButton btnDraft;
	protected ImageButton btnPersonal;
	private LinearLayout.LayoutParams WClayoutParams = 
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	private LinearLayout.LayoutParams FFlayoutParams = 
			new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
	private ProgressBar progressBar;
	private LinearLayout loadingLayout;
	private LinearLayout layoutProgress;
	/**
	 * Shared by every instance because it is static. It is the offset of the next page to request.
	 * getPoiList resets it to 0, message 8 advances it after the first page, and message 19
	 * advances it only for a non-empty page of the current load. For example, 0 becomes 20 after the first
	 * load and 40 after one more page.
	 */
	public static int startpos = 0;
	public static int eachpage = 20;
	/**
	 * Total number of matches, read from the first row of a fresh load. onRefresh compares it with
	 * startpos to decide whether another page exists.
	 */
	private int mTotalCount = 0;
	private Button mapMode;
	private MapView mMapView = null;
	protected FrameLayout frameNearFind;
	protected FrameLayout frameCity;
	protected FrameLayout frameFreeFlay;
	protected FrameLayout frameThemeType;
	protected FrameLayout frameMore;
	protected ImageView footNearIcon;
	protected ImageView footThemeIcon;
	protected ImageView footFreeFlayIcon;
	protected ImageView footCityIcon;
	protected ImageView footPersonalIcon;
	protected TextView footNearText;
	protected TextView footThemeText;
	protected TextView footFreeFlayText;
	protected TextView footCityText;
	protected TextView footPersonalText;
	/**
	 * Labels and values are parallel arrays: the index picked in the distance dialog selects both.
	 * Index 0 sends radius "0".
	 */
	private static String[] distList = new String[]{"全部","1KM","5KM","10KM","20KM","50KM","100KM","200KM"};
	private static String[] distValue = new String[]{"0","1000","5000","10000","20000","50000","100000","200000"};
	/**
	 * Category and city labels with their ids, rebuilt by loadFilter or loadNearType. Slot 0
	 * always holds "全部" with an empty id.
	 */
	private static String[] featuresList = null;
	private static String[] featuresValue = null;
	
	private static String[] citysList = null;
	private static String[] citysValue = null;
	
	/**
	 * Parallel to chargeValue. chargeId starts at the first value, and no dialog in this class
	 * changes it.
	 */
	private static String[] chargeList = new String[]{"全部","免费","收费","优惠"};
	private static String[] chargeValue = new String[]{"0","1","2","3"};
	
	/**
	 * Filter inputs copied into every request. featureid and cityid start empty, so no category or
	 * city filter is sent until one is chosen or taken from StorageVO.
	 */
	private String radius = "0";
	private String featureid = "";
	private String cityid = "";
	private String chargeId = "0";
	private double lng = 0d;
	private double lat = 0d;
	private int mode = 0;//0:列表模式 1:地图模式
	private static final int ACTIVITY_REQUEST_CODE_NEARMAIN = 99;
	Button spDistance;
	Button sptrait;
	private Dialog dialog = null;
	private boolean isgetting = false;
	/**
	 * Incremented by each getPoiList. getMorePoiList captures it, and message 19 appends only when
	 * its arg1 still matches. A page requested before a filter change is therefore discarded
	 * instead of being mixed into the new list.
	 */
	private int mLoadGen = 0;
	/**
	 * Holds the markers for the current list; showDestinationLocation empties and refills it on
	 * each first-page load.
	 */
	private MyOverlay mOverlay = null;
	private OverlayItem mCurItem = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.poi_list);
		mContext = PoiListActivity.this;
		init();
	}

	/**
	 * @Title: init
	 * @Description: 初始化
	 */
	private void init() {
		
		// Coordinates start from the application's address. If StorageVO carries a selected point
		// of interest, they are replaced further down.
		lng = application.getAddressVO().getLng();
		lat = application.getAddressVO().getLat();
		
		initFooter();
		
		// Builds a spinner-and-text "loading" row. removefooter detaches it when it is the list's
		// only footer.
		LinearLayout headlayout = new LinearLayout(this);
		headlayout.setOrientation(LinearLayout.HORIZONTAL);
		progressBar = new ProgressBar(this);
		headlayout.addView(progressBar, WClayoutParams);
        TextView pTextView = new TextView(this);
        pTextView.setText(getString(R.string.text_loading));
        pTextView.setGravity(Gravity.CENTER_VERTICAL);
        pTextView.setTextColor(Color.BLACK);
        headlayout.addView(pTextView,FFlayoutParams);
        headlayout.setGravity(Gravity.CENTER);
		loadingLayout = new LinearLayout(this);
		loadingLayout.setBackgroundColor(Color.TRANSPARENT);
		loadingLayout.setBackgroundResource(Color.TRANSPARENT);
		loadingLayout.addView(headlayout, WClayoutParams);
		loadingLayout.setGravity(Gravity.CENTER);
		

		// 建立http实例，用于获取POI列表数据
		mhttp = new HttpImpl();

		// 标题栏动态显示地址
		poiListTitle = (TextView) findViewById(R.id.poiListTitle);
		poiListTitle.setOnClickListener(this);

		// 返回按钮
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		
		// 地图模式按钮
		mapMode = (Button) findViewById(R.id.mapMode);
		mapMode.setOnClickListener(this);

		// 界面进度条圆圈
		layoutProgress = (LinearLayout) findViewById(R.id.layoutProgress);
		layoutProgress.setVisibility(View.VISIBLE);

		// 界面无结果提示
		emptyText = (TextView) findViewById(R.id.emptyText);

		// 景点列表
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Loads another page only while fewer rows have been requested than the server
				// reported. With 45 in total and startpos 40, one more page is fetched; after
				// startpos reaches 60, the toast shows and message 59 closes the refresh
				// indicator.
				Log.d("PullToRefreshScrollView", "onRefresh>>>>>>>>>>>>>>>>>>>>>>>>>"
						+ "startpos:"+startpos+";mTotalCount:"+mTotalCount);
				if (startpos<mTotalCount) {
					getMorePoiList();
				}else {
					Tools.showLongToast(mContext, "已经到最后一条数据");
					mHandler.sendEmptyMessage(59);
				}
			}
		});
		
		mListView = mPullRefreshListView.getRefreshableView();
		mListView.setOnItemClickListener(this);

		mMapView =(MapView)findViewById(R.id.bmapView);
		// The overlay is created once here and reused; showDestinationLocation clears and refills
		// it.
		mOverlay = new MyOverlay(getResources().getDrawable(R.drawable.iconmarka),mMapView);
		
		// 控制listview距离范围
		spDistance = (Button) findViewById(R.id.spDistance);
		spDistance.setOnClickListener(this);
		
		// 控制listview类型
		sptrait = (Button) findViewById(R.id.sptrait);
		sptrait.setOnClickListener(this);
		
		layoutBottom = (LinearLayout) findViewById(R.id.layoutBottom);
		layoutBottom.setVisibility(View.GONE);
		
		createMapMode();
		
		// A pending name in StorageVO.nearPoiName puts that name in the title through message 40
		// and uses its stored coordinates. The name is then cleared, so the next launch falls back
		// to the application's address.
		if (!CString.isNullOrEmpty(StorageVO.nearPoiName)) {
			Message msg = new Message();
			msg.what = 40;
			msg.obj = StorageVO.nearPoiName;
			mHandler.sendMessage(msg);
			lat = StorageVO.poiLat;
			lng = StorageVO.poiLng;
			StorageVO.nearPoiName = null;
		}else {
			setLocation();
		}
		
		// The first full load starts here, after the coordinates and title have been chosen.
		getPoiList();
	}
	
	/**
	 * Fetches the category list for the "nearfind" mode on a new thread and stores it in
	 * StorageVO.mListNearType. Message 42 is sent only for a non-empty result. Exceptions are
	 * printed, and the arrays are then left as they were.
	 */
	private void getNearType(){
		
		Runnable r = new Runnable() {
			
			@Override
			public void run() {
				
				try {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("token",application.getToken());
					StorageVO.mListNearType = mhttp.getNearType(mHandler,"https://mobileapp.travel.example/api/mobile/qunawan/poi/nearbyptagfilter", params);
					if (StorageVO.mListNearType!=null && StorageVO.mListNearType.size()>0) {
						mHandler.sendEmptyMessage(42);
					}
				}catch (NullPointerException e) {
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
	
	/**
	 * Turns StorageVO.mListNearType into the category dialog's arrays, one slot longer than the
	 * list so "全部" with an empty id can sit at index 0. For example, 3 categories give arrays of
	 * length 4.
	 */
	private void loadNearType(){
		featuresList = null;
		// 周边搜索的类型不从PoiVO中取
		featuresList = new String[StorageVO.mListNearType.size()+1];
		featuresValue = new String[StorageVO.mListNearType.size()+1];
		featuresList[0] = "全部";
		featuresValue[0] = "";
		for (int i = 0; i < StorageVO.mListNearType.size(); i++) {
			featuresList[i+1] = StorageVO.mListNearType.get(i).getName();
			featuresValue[i+1] = String.valueOf(StorageVO.mListNearType.get(i).getId());
		}
		
	}
	
	
	/**
	 * Rebuilds the city arrays, and the category arrays outside "nearfind" mode, from the first
	 * row of mListSource, which carries the available filter options. In "nearfind" mode the
	 * categories come from loadNearType instead. On an empty list, the city arrays stay null.
	 */
	private void loadFilter(){
		citysList = null;
		citysValue = null;
		if (mListSource!=null && mListSource.size()>0) {
			Log.d(TAG, "loadFiler>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
			PoiVO vo = mListSource.get(0);
			
			if (!StorageVO.type.equalsIgnoreCase("nearfind")) {
				featuresList = null;
				featuresValue = null;
				// featuresList与citysList第一行比其它行多"全部"
				ArrayList<ObjectVO> features = vo.getFeatures();
				featuresList = new String[features.size()+1];
				featuresValue = new String[features.size()+1];
				featuresList[0] = "全部";
				featuresValue[0] = "";
				for (int i = 0; i < features.size(); i++) {
					featuresList[i+1] = features.get(i).getName();
					featuresValue[i+1] = String.valueOf(features.get(i).getId());
				}
			}
			
			ArrayList<ObjectVO> citys = vo.getCitys();
			citysList = new String[citys.size()+1];
			citysValue = new String[citys.size()+1];
			citysList[0] = "全部";
			citysValue[0] = "";
			for (int i = 0; i < citys.size(); i++) {
				citysList[i+1] = citys.get(i).getName();
				citysValue[i+1] = String.valueOf(citys.get(i).getId());
			}
			
			
		}
	}
	
	
	@Override
	protected void initFooter() {
		View v = findViewById(R.id.layoutFooter);
        if (v != null) {
        	layoutFooter = (LinearLayout) v;
            frameNearFind = (FrameLayout)findViewById(R.id.frameNearFind);
            frameThemeType = (FrameLayout)findViewById(R.id.frameYouji);
            frameFreeFlay = (FrameLayout)findViewById(R.id.frameFreeFlay);
            frameCity = (FrameLayout)findViewById(R.id.frameCity);
            frameMore = (FrameLayout)findViewById(R.id.frameMore);
            
            footNearIcon = (ImageView)findViewById(R.id.footNearIcon);
            footThemeIcon = (ImageView)findViewById(R.id.footDiscoverIcon);
            footFreeFlayIcon = (ImageView)findViewById(R.id.footFreeFlayIcon);
            footCityIcon = (ImageView)findViewById(R.id.footCityIcon);
    		footPersonalIcon = (ImageView)findViewById(R.id.footPersonalIcon);
    	
    		footNearText = (TextView)findViewById(R.id.footNearText);
    		footThemeText = (TextView)findViewById(R.id.footDiscoverText);
    		footFreeFlayText = (TextView)findViewById(R.id.footFreeFlayText);
    		footCityText = (TextView)findViewById(R.id.footCityText);
    		footPersonalText = (TextView)findViewById(R.id.footPersonalText);
    		
    		bindFootOnClick();
        }
	}
	
	private void bindFootOnClick() {
		frameNearFind.setOnClickListener(this);
		frameThemeType.setOnClickListener(this);
		frameFreeFlay.setOnClickListener(this);
		// The city tab listens on its icon, not its frame; onClick handles it under
		// R.id.footCityIcon.
		footCityIcon.setOnClickListener(this);
		frameMore.setOnClickListener(this);
	}

	@Override
	protected void setFootClickStyle(int whichId) {
		footNearIcon.setImageResource(R.drawable.foot_nearfind_bg);
		footThemeIcon.setImageResource(R.drawable.foot_youji_nomal);
		footFreeFlayIcon.setImageResource(R.drawable.foot_free_play_bg);
		footCityIcon.setImageResource(R.drawable.foot_city_bg);
		footPersonalIcon.setImageResource(R.drawable.sel_foot_more_bg);
		
		footNearText.setTextColor(getResources().getColor(R.color.gray0));
		footThemeText.setTextColor(getResources().getColor(R.color.gray0));
		footFreeFlayText.setTextColor(getResources().getColor(R.color.gray0));
		footCityText.setTextColor(getResources().getColor(R.color.gray0));
		footPersonalText.setTextColor(getResources().getColor(R.color.gray0));
		
		switch (whichId) {
		case R.id.frameYouji:
			footThemeIcon.setImageResource(R.drawable.foot_youji_focus);
			footThemeText.setTextColor(Color.WHITE);
			break;

		case R.id.frameNearFind:
			footNearIcon.setImageResource(R.drawable.foot_nearfind_bg_focus);
			footNearText.setTextColor(Color.WHITE);
			
			break;
		case R.id.frameFreeFlay:
			footFreeFlayIcon.setImageResource(R.drawable.foot_free_play_bg_focus);
			footFreeFlayText.setTextColor(Color.WHITE);
			break;
		case R.id.frameCity:
			footCityIcon.setImageResource(R.drawable.foot_city_bg_focus);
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
	 * Starts the shared map manager and sets zoom 12 with built-in controls, but only when both
	 * the map view and StorageVO.mBMapMan exist.
	 */
	private void createMapMode(){
		if (mMapView != null && StorageVO.mBMapMan != null) {
			StorageVO.mBMapMan.start();
			MapController mMapController=mMapView.getController();
			mMapView.setBuiltInZoomControls(true);
			mMapController.setZoom(12.0f);
		}
	}
	
	@Override
	protected void onPause() {
		// The map view is paused, resumed, destroyed and given saved state in step with the
		// activity's own lifecycle callbacks.
		mMapView.onPause();
		super.onPause();
		MobileProbe.onPause(this,"周边游景点列表页面");
	}
	
	@Override
	protected void onResume() {
		setFootClickStyle(R.id.frameNearFind);
		// Each resume reloads the coordinates from StorageVO, which onActivityResult and init keep
		// up to date.
		lat = StorageVO.poiLat;
		lng = StorageVO.poiLng;
		// In "nearfind" mode, categories are fetched once and kept in StorageVO. Later resumes
		// only rebuild the dialog arrays from the stored list through message 42.
		if (StorageVO.type.equalsIgnoreCase("nearfind")) {
			if (StorageVO.mListNearType == null) {
				getNearType();
			}else {
				mHandler.sendEmptyMessage(42);
			}
		}
		// Posts the status-bar notification again on every resume.
		showNotify();
		mMapView.onResume();
		super.onResume();
		MobileProbe.onResume(this,"周边游景点列表页面");
	}
	
	@Override
	protected void onDestroy() {
		mMapView.destroy();
		super.onDestroy();
	}
	
	
	
	@Override 
	protected void onSaveInstanceState(Bundle outState){
	    super.onSaveInstanceState(outState);
	    mMapView.onSaveInstanceState(outState);
	}
	 
	@Override 
	protected void onRestoreInstanceState(Bundle savedInstanceState){
	    super.onRestoreInstanceState(savedInstanceState);
	    mMapView.onRestoreInstanceState(savedInstanceState);
	}
	 
	  
	/**
	 * @Title: setLocation
	 * @Description: 获取地址名称
	 */
	private void setLocation() {
		// Addresses longer than 10 characters are cut to their first 10 plus "...". An empty
		// address shows the "select address" text instead.
		String address = application.getAddressVO().getAddress();
		if (!CString.isNullOrEmpty(address)) {
			// 超长地址截断显示
			if (address.length()>10) {
				address = address.substring(0, 10)+"...";
			}
			poiListTitle.setText(address);
		}
		else {
			poiListTitle.setText(getResources().getString(R.string.sel_address));
		}
	}

	/**
	 * @Title: showAdressSelect
	 * @Description: 打开地址选择页面
	 */
	private void showAdressSelect() {
		Intent it = new Intent();
		it.setClass(mContext, PoiListSelectActivity.class);
		// The result comes back to onActivityResult under ACTIVITY_REQUEST_CODE_NEARMAIN.
		startActivityForResult(it, ACTIVITY_REQUEST_CODE_NEARMAIN);
		startAnim();
	}

	/**
	 * @Title: onActivityResult
	 * @Description: 地址选择返回
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Branches on the result code only, so any successful child result is read as an address.
		// Other codes leave the list unchanged.
		switch (resultCode) {
		case RESULT_OK:
			AddressVO addressVo = (AddressVO) data
					.getSerializableExtra("addr");
			String address = addressVo.getName();
			// Drops everything up to and including the first "市" so the title starts after the
			// city part. The rest is then truncated to 10 characters plus "...".
			int index = address.indexOf("市");
			if (index!=-1) {
				address = address.substring(index+"市".length(), address.length());
			}
			if (address.length()>10) {
				address = address.substring(0, 10)+"...";
			}
			poiListTitle.setText(address);
			// The chosen point goes into StorageVO as well as the local fields, so onResume keeps
			// it, and then a full reload runs.
			StorageVO.poiLat = addressVo.getLat();
			StorageVO.poiLng = addressVo.getLng();
			lat = StorageVO.poiLat;
			lng = StorageVO.poiLng;
			getPoiList();

			break;
		}
	}
	
	
	private void removefooter(){
		// Detaches the loading row only when the list has exactly one footer.
		if (mListView!=null && mListView.getFooterViewsCount()==1) {
			mListView.removeFooterView(loadingLayout);
		}
	}

	/**
	 * Marker layer for the map mode. Each item's title holds the row's code, put there by
	 * showDestinationLocation.
	 */
	private class MyOverlay extends ItemizedOverlay {
		public MyOverlay(Drawable defaultMarker, MapView mapView) {
			super(defaultMarker, mapView);
		}
        public boolean onTap(int index){
        	// Uses the tapped item's title as the code of the point to open in PoiDetailActivity,
        	// and returns true to mark the tap as handled.
        	OverlayItem item = getItem(index);
        	StorageVO.poicode = item.getTitle();
    		Intent it = new Intent();
    		StorageVO.fromDownload = false;
    		it.setClass(mContext,PoiDetailActivity.class);
    		startActivity(it);
    		startAnim();
        	return true;
        }
        
        /**
         * Taps on empty map space return false, so the map keeps its own handling of them.
         */
        public boolean onTap(GeoPoint pt,MapView mMapView){
            return false;
        }
    }
	
	private void showDestinationLocation() {
		try {
			Log.d(TAG, "showUserLocation>>>>>>>>>>>>>>>>>>>>>>>>>>");
			// 每次加载的标注替换上一次的
			mOverlay.removeAll();
			mMapView.getOverlays().clear();
			for (int i = 0; i < mListSource.size(); i++) {
				PoiVO vo = mListSource.get(i);
				// Converts degrees to the integer microdegrees GeoPoint takes; for example, a
				// latitude of 39.9 becomes 39900000.
				GeoPoint p = new GeoPoint((int) (vo.getLat() * 1e6),
						(int) (vo.getLng() * 1e6));
				// 以第一个景点为地图中心
				if (i == 0)
					mMapView.getController().setCenter(p);
				OverlayItem item1 = new OverlayItem(p, vo.getName(), vo.getName());
				// The row's code is stored as the title because MyOverlay.onTap reads it back to
				// open the detail page.
				item1.setTitle(vo.getCode());
				item1.setMarker(getResources().getDrawable(R.drawable.iconmarka));
				mOverlay.addItem(item1);
			}

			// The overlay is added and the map refreshed once, after all markers are in place.
			mMapView.getOverlays().add(mOverlay);
			mMapView.refresh();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}catch (OutOfMemoryError e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	
	/**
	 * Runs on the UI thread and applies the results the worker threads post. Each case removes any
	 * queued duplicates of its own code after handling it.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			// Shows the network-error toast.
			case 0:
				Tools.showLongToast(mContext, getString(R.string.network_error));
				removeMessages(0);
				break;
						
			// Messages 6 and 7 show and hide the full-screen progress indicator around a
			// first-page load.
			case 6:
				layoutProgress.setVisibility(View.VISIBLE);
				removeMessages(6);
				break;
				
			case 7:
				layoutProgress.setVisibility(View.GONE);
				removeMessages(7);
				break;

			// Runs after each full load. Empty or null results show the empty text. Otherwise
			// startpos moves past the first page, the markers are redrawn, and the list or the map
			// is shown according to mode. The total count comes from the first row, a new adapter
			// is bound, and the filter arrays are rebuilt.
			case 8:
				if (mListSource==null) {
					resultEmpty();
				}else {
					if (mListSource.size() == 0) {
						resultEmpty();
					} else {
						startpos += eachpage;
						showDestinationLocation();
						if (mode == 0) {
							mListView.setVisibility(View.VISIBLE);
							mMapView.setVisibility(View.GONE);
						}
						if (mode == 1) {
							mListView.setVisibility(View.GONE);
							mMapView.setVisibility(View.VISIBLE);
						}
						
						mTotalCount = mListSource.get(0).getCount();
						
						emptyText.setVisibility(View.GONE);

						mAdapter = new PoiListAdapter(PoiListActivity.this,
								mListView);
						mAdapter.setDataSource(mListSource);
						mListView.setAdapter(mAdapter);
						loadFilter();
					}
				}
				removeMessages(8);
				break;
				
			// Shows the text carried in msg.obj as a toast.
			case 9:
				Tools.showLongToast(mContext, msg.obj.toString());
				removeMessages(9);
				break;
				
			// Appends a page only when it belongs to the current load generation. startpos
			// advances only then, so a stale page leaves the offset unchanged.
			case 19:
				if (msg.arg1 == mLoadGen) {
					startpos += eachpage;
					mListSource.addAll(mTempListList);
					mAdapter.notifyDataSetChanged();
					loadFilter();
				}
				removeMessages(19);
				break;
			
			// Sets the title from msg.obj, truncated to 10 characters plus "...".
			case 40:
				String address = msg.obj.toString();
				if (address.length()>10) {
					address = address.substring(0, 10)+"...";
				}
				poiListTitle.setText(address);
				removeMessages(40);
				break;
			
			case 42:// 加载周边搜索的类型
				loadNearType();
				removeMessages(42);
				break;
				
			// Messages 58 and 59 start and end the pull-to-refresh indicator for getMorePoiList,
			// or for onRefresh when no more pages exist.
			case 58:
				mPullRefreshListView.setRefreshing(true);
				removeMessages(58);
				break;	
				
			case 59:
				mPullRefreshListView.setRefreshing(false);
				mPullRefreshListView.onRefreshComplete();
				removeMessages(59);
				break;
			}
		}

	};

	/**
	 * Starts a full reload: it removes the loading footer and bumps mLoadGen on the calling
	 * thread, then fetches the first page on a new thread. That thread resets startpos to 0 before
	 * building the request, so a later onRefresh starts after this page.
	 */
	private void getPoiList() {
		removefooter();
		mLoadGen++;
		Runnable r = new Runnable() {
			public void run() {
				try {
					isgetting = true;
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
					// The request depends on StorageVO.type. "citycicerone" and "like" each use a
					// value passed in StorageVO once, keep it in a local field and clear the
					// shared one, so later reloads reuse the local value. "theme" and "mood" send
					// StorageVO.typeId directly on each load.
					if (StorageVO.type.equalsIgnoreCase("nearfind")) { // 周边游
						Log.d(TAG, "getNearPoi>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>KEY_NEARFIND");
						params.put("ptagids", featureid);
						params.put("pageflag", "nearby");
						mListSource = mhttp.getPOIList(mHandler,
								"https://mobileapp.travel.example/api/mobile/qunawan/poi/search",
								params);
					} else if (StorageVO.type.equalsIgnoreCase("citycicerone")) { // 城市向导
						Log.d(TAG, "getNearPoi>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>KEY_CITYCICERONE");
						params.put("featureids", featureid);
						if (!CString.isNullOrEmpty(StorageVO.typeId)) {
							cityid = StorageVO.typeId;
							params.put("cityid", cityid);
							StorageVO.typeId = null;
						}
						params.put("pageflag", "citynav");
						mListSource = mhttp.getPOIList(mHandler,
								"https://mobileapp.travel.example/api/mobile/qunawan/poi/search",
								params);
					} else if (StorageVO.type.equalsIgnoreCase("theme")) { // 主题
						Log.d(TAG, "getNearPoi>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>KEY_THEME");
						params.put("featureids", StorageVO.typeId);
						params.put("pageflag", "ptag");
						mListSource = mhttp.getPOIList(mHandler,
								"https://mobileapp.travel.example/api/mobile/qunawan/poi/search",
								params);
					} else if (StorageVO.type.equalsIgnoreCase("mood")) { // 心情
						Log.d(TAG, "getNearPoi>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>KEY_MOOD");
						params.put("featureids", featureid);
						params.put("moodid", StorageVO.typeId);
						params.put("pageflag", "mood");
						mListSource = mhttp.getPOIList(mHandler,
								"https://mobileapp.travel.example/api/mobile/qunawan/poi/search",
								params);
					} else if (StorageVO.type.equalsIgnoreCase("like")) { // 猜你喜欢
						Log.d(TAG, "getLikePoi>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>KEY_LIKE");
						if (!CString.isNullOrEmpty(StorageVO.featureid)) {
							featureid = StorageVO.featureid;
							params.put("featureids", featureid);
							StorageVO.featureid = null;
						}else {
							params.put("featureids", featureid);
						}
						mListSource = mhttp.getPOIList(mHandler,
								"https://mobileapp.travel.example/api/mobile/qunawan/poi/search",
								params);
					} else if (StorageVO.type.equalsIgnoreCase("nearfood") 
							|| StorageVO.type.equalsIgnoreCase("nearlive") 
							|| StorageVO.type.equalsIgnoreCase("nearcatalog")) {
						// For these three types, featureid is copied from StorageVO.featureid on
						// every full load.
						featureid = StorageVO.featureid;
						params.put("ptagids", featureid);
						params.put("pageflag", "nearby");
						mListSource = mhttp.getPOIList(mHandler,
								"https://mobileapp.travel.example/api/mobile/qunawan/poi/search",
								params);
					}
					
					// Message 8 is sent only when the request returns without an exception. If no
					// type matched, mListSource keeps its previous rows and is shown again.
					mHandler.sendEmptyMessage(8);
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}finally{
					isgetting = false;
					mHandler.sendEmptyMessage(7);
				}

			}

		};
		new Thread(r).start();

	}

	private void getMorePoiList() {
		// Captured before the thread starts, so the reply can be matched against any full reload
		// that begins while this page is loading.
		final int gen = mLoadGen;
		
		Runnable r = new Runnable() {
			public void run() {
				try {
					isgetting = true;
					mHandler.sendEmptyMessage(58);
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("token", application.getToken());
					// Sends the current startpos, which message 8 or 19 last advanced, so it asks
					// for the page after the rows already shown.
					params.put("startpos", String.valueOf(startpos));
					params.put("eachpage", String.valueOf(eachpage));
					params.put("lat", String.valueOf(lat));
					params.put("lng", String.valueOf(lng));
					params.put("radius", radius);
					params.put("cityid", cityid);
					params.put("bycharge", chargeId);
					if (StorageVO.type.equalsIgnoreCase("nearfind")) { // 周边游
						Log.d(TAG, "getNearPoi>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>KEY_NEARFIND");
						params.put("ptagids", featureid);
						params.put("pageflag", "nearby");
						mTempListList = mhttp.getPOIList(mHandler,
								"https://mobileapp.travel.example/api/mobile/qunawan/poi/search",
								params);
					} else if (StorageVO.type.equalsIgnoreCase("citycicerone")) { // 城市向导
						Log.d(TAG, "getNearPoi>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>KEY_CITYCICERONE");
						params.put("featureids", featureid);
						// Unlike getPoiList, the one-time city id is sent but not kept in cityid.
						if (!CString.isNullOrEmpty(StorageVO.typeId)) {
							params.put("cityid", StorageVO.typeId);
							StorageVO.typeId = null;
						}
						params.put("pageflag", "citynav");
						mTempListList = mhttp.getPOIList(mHandler,
								"https://mobileapp.travel.example/api/mobile/qunawan/poi/search",
								params);
					} else if (StorageVO.type.equalsIgnoreCase("theme")) { // 主题
						Log.d(TAG, "getNearPoi>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>KEY_THEME");
						params.put("featureids", StorageVO.typeId);
						params.put("pageflag", "ptag");
						mTempListList = mhttp.getPOIList(mHandler,
								"https://mobileapp.travel.example/api/mobile/qunawan/poi/search",
								params);
					} else if (StorageVO.type.equalsIgnoreCase("mood")) { // 心情
						Log.d(TAG, "getNearPoi>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>KEY_MOOD");
						params.put("featureids", featureid);
						params.put("moodid", StorageVO.typeId);
						params.put("pageflag", "mood");
						mTempListList = mhttp.getPOIList(mHandler,
								"https://mobileapp.travel.example/api/mobile/qunawan/poi/search",
								params);
					} else if (StorageVO.type.equalsIgnoreCase("like")) { // 猜你喜欢
						Log.d(TAG, "getLikePoi>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>KEY_LIKE");
						if (!CString.isNullOrEmpty(StorageVO.featureid)) {
							featureid = StorageVO.featureid;
							params.put("featureids", featureid);
							StorageVO.featureid = null;
						}else {
							params.put("featureids", featureid);
						}
						mTempListList = mhttp.getPOIList(mHandler,
								"https://mobileapp.travel.example/api/mobile/qunawan/poi/search",
								params);
					} else if (StorageVO.type.equalsIgnoreCase("nearfood") 
							|| StorageVO.type.equalsIgnoreCase("nearlive") 
							|| StorageVO.type.equalsIgnoreCase("nearcatalog")) {
						Log.d(TAG, "getNearPoi>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>KEY_NEARFIND");
						params.put("ptagids", featureid);
						params.put("pageflag", "nearby");
						mTempListList = mhttp.getPOIList(mHandler,
								"https://mobileapp.travel.example/api/mobile/qunawan/poi/search",
								params);
					}
					// Only a non-empty page is posted, tagged with its generation in arg1. Empty
					// or failed pages leave the list and startpos unchanged.
					if (mTempListList!= null && mTempListList.size() > 0) {
						mHandler.sendMessage(mHandler.obtainMessage(19, gen, 0));
					}
					
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}finally{
					// The refresh indicator is closed whether or not a page arrived.
					mHandler.sendEmptyMessage(59);
					isgetting = false;
				}

			}

		};
		new Thread(r).start();

	}
	
	/**
	 * Hides both the list and the map so only the empty-result text shows.
	 */
	private void resultEmpty() {
		emptyText.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);
		mMapView.setVisibility(View.GONE);
	}
	
	/**
	 * Single-choice dialog whose checked item always starts at index 0. Choosing an entry sets the
	 * button text and radius from the parallel arrays and starts a full reload.
	 */
	private void showDistanceSelector(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("选择距离");
		builder.setSingleChoiceItems(distList, 0, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Log.d(TAG,"选择距离>>>>>>>>>>>>>>>>>>>>>>"+which);
				spDistance.setText(distList[which]);
				radius = distValue[which];
				getPoiList();
				dialog.dismiss();//不调用此方法，对话框不能消失
			}
		});
		dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * Same flow as the distance dialog, over the arrays filled by loadFilter or loadNearType. The
	 * chosen id becomes featureid before the full reload.
	 */
	private void showFeatureSelector(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("选择分类");
		builder.setSingleChoiceItems(featuresList, 0, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Log.d(TAG,"选择分类>>>>>>>>>>>>>>>>>>>>>>"+which);
				sptrait.setText(featuresList[which]);
				featureid = featuresValue[which];
				getPoiList();
				dialog.dismiss();//不调用此方法，对话框不能消失
			}
		});
		dialog = builder.create();
		dialog.show();
	}
	
	

	@Override
	public void onClick(View v) {
		try {
			Intent it = new Intent();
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
				
			case R.id.poiListTitle:
				showAdressSelect();
				break;
				
			case R.id.mapMode:
				// A visibility of 0 is View.VISIBLE, so the button toggles: a visible list
				// switches to the map and the other way round. mode records the choice so message
				// 8 shows the same view after the next reload.
				int visible = mPullRefreshListView.getVisibility();
				if (visible==0) {
					mode = 1;
					mMapView.setVisibility(View.VISIBLE);
					mMapView.startAnimation(Tools.getAnimLeftButtom()[0]);
					mPullRefreshListView.setVisibility(View.GONE);
					mPullRefreshListView.startAnimation(Tools.getAnimRightTop()[1]);
					mapMode.setText(getString(R.string.list_mode));
				}else {
					mode = 0;
					mListView.setVisibility(View.VISIBLE);
					mMapView.setVisibility(View.GONE);
					mMapView.startAnimation(Tools.getAnimRightTop()[1]);
					mPullRefreshListView.setVisibility(View.VISIBLE);
					mPullRefreshListView.startAnimation(Tools.getAnimLeftButtom()[0]);
					mapMode.setText(getString(R.string.map_mode));
				}
				break;
			
			case R.id.frameYouji:
				setFootClickStyle(R.id.frameYouji);
				// Each footer tab highlights itself and, except for "more", sets StorageVO.type
				// before opening its screen; the screen it opens reads that shared type.
				StorageVO.type = "theme";
				it.setClass(mContext, TravelsActivity.class);
				startActivity(it);
				break;
			case R.id.frameFreeFlay:
				setFootClickStyle(R.id.frameFreeFlay);
				StorageVO.type = "freepaly";
				it.setClass(mContext, MainActivity.class);
				startActivity(it);
				break;

			case R.id.footCityIcon:
				setFootClickStyle(R.id.frameCity);
				StorageVO.type = "citycicerone";
				it.setClass(mContext, CityTravelActivity.class);
				startActivity(it);
				break;
			case R.id.frameMore:
				setFootClickStyle(R.id.frameMore);
				it.setClass(mContext, MoreActivity.class);
				startActivity(it);
				break;
				
			default:
				break;
			}
		}catch (NullPointerException e) {
			e.printStackTrace();
		}catch (Exception e) {
			Tools.writeLog(TAG + "\r\n>>>>>>>>>>>>>>>>Exception:"	+ e.getMessage());
			e.printStackTrace();
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.d(TAG, "onItemClick>>>>>>>>>>>>>>>>>>>>>>>>position:"+position);
		try {
			// The position is checked against mListSource's size before its code is passed through
			// StorageVO.poicode to the detail screen.
			if (mListSource!=null && mListSource.size() > position) {
				StorageVO.poicode = mListSource.get(position).getCode();
				StorageVO.fromDownload = false;
				Intent it = new Intent();
				it.setClass(mContext, PoiDetailActivity.class);
				startActivity(it);
				startAnim();
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}catch (Exception e) {
			Tools.writeLog(TAG + "\r\n>>>>>>>>>>>>>>>>Exception:"	+ e.getMessage());
			e.printStackTrace();
		}
	}

	@Override
	protected void startAnim() {
		// The activity animation pair is applied as the enter and exit transition.
		int[] anim = Tools.getActivityAnim();
		overridePendingTransition(anim[0], anim[1]);
	}

	/**
	 * Posts an ongoing notification that can't be swiped away. Its intent brings an existing
	 * PoiListActivity to the front instead of creating another.
	 */
	private void showNotify(){
		NotificationManager notiManager = 
						(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		Intent notifyIntent = new Intent(this, PoiListActivity.class);
		notifyIntent
				.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		PendingIntent appIntent = 
					PendingIntent.getActivity(this, 0, notifyIntent, 0);
		Notification myNoti = new Notification();
		myNoti.flags = Notification.FLAG_NO_CLEAR;
		myNoti.icon = R.drawable.icon_title;
		myNoti.tickerText = getString(R.string.app_name);
		myNoti.defaults = Notification.DEFAULT_LIGHTS;
		myNoti.setLatestEventInfo(this, 
								  getString(R.string.app_name),
								  getString(R.string.app_title_desc),
								  appIntent);
		// The fixed tag and id (1001 + 1, that is 1002) mean each resume replaces the same
		// notification rather than adding a new one.
		notiManager.notify("QuLvYou", 1001 + 1, myNoti);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
        // Only the first press of Back finishes the activity and returns false. Repeats from a
        // held key, and all other keys, go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            finish();
            result = false;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
	}
}

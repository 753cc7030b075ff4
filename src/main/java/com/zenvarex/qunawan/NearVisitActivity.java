/*
 * Shows the nearby-travel screen with three tabs: a pull-to-refresh list of points around the
 * current coordinates, a grid of themes, and a panel of category buttons that open a nearby
 * search. Network requests run on plain background threads. Those threads report progress and
 * results to mHandler by integer message codes, and the handler swaps adapters, toggles the
 * progress layout and ends refresh animations on the UI thread. Paging state in poiStartPos and
 * poiCount is set by the first page and advanced by each extra page. Data for the next screen
 * (point code, search type, coordinates) travels through static StorageVO fields, so those fields
 * must be set before each startActivity call.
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.zenvarex.qunawan.adapter.PoiListAdapter;
import com.zenvarex.qunawan.adapter.ThemeListAdapter;
import com.zenvarex.qunawan.http.HttpImpl;
import com.zenvarex.qunawan.pull.lib.PullToRefreshBase;
import com.zenvarex.qunawan.pull.lib.PullToRefreshGridView;
import com.zenvarex.qunawan.pull.lib.PullToRefreshListView;
import com.zenvarex.qunawan.util.CString;
import com.zenvarex.qunawan.util.Tools;
import com.zenvarex.qunawan.vo.AddressVO;
import com.zenvarex.qunawan.vo.PoiDetailVO;
import com.zenvarex.qunawan.vo.PoiVO;
import com.zenvarex.qunawan.vo.StorageVO;
import com.zenvarex.qunawan.vo.ThemeVO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

/**
 * Implements the click listener itself, so the tabs, category buttons, address row and inherited
 * footer frames all route through one onClick switch.
 */
public class NearVisitActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "NearVisitActivity";
	private Context mContext = null;
	/**
	 * Request code for picking a new centre address; its result replaces lat/lng and reloads the
	 * point list.
	 */
	private static final int ACTIVITY_REQUEST_CODE_NEARMAIN = 99;
	/**
	 * Request code used by the traffic button; its result opens the traffic screen for the picked
	 * place and leaves the search centre unchanged.
	 */
	private static final int ACTIVITY_REQUEST_CODE_NEARMAIN2 = 100;

	
	private ImageButton btnHotel, btnFood, btnTraffic, btnBank, btnShopping,btnMovie,btnKTV, btnGasStation,btnPark;
	private TextView emptyText, menuPoi, menuTheme, menuNearSearch, myAddress;
	private LinearLayout layoutProgress, layoutTheme, layoutPoi, layoutNearSearch, layoutAddress;
	
	private ListView mPoiListView;//周边游
	private PoiListAdapter mPoiAdapter;
	private PullToRefreshListView mPoiListPullRefreshListView;
	private GridView gridOutdoors;//主题游
	private PullToRefreshGridView mPullRefreshGridViewOutdoors;
	private ThemeListAdapter mAdapterOutdoor = null;
	
	/**
	 * 0 is the point list, 1 the theme grid, 2 the category search panel; showContentLayout reads
	 * this to pick what to show.
	 */
	private int menuIndex = 0;	// 当前显示页，默认第 1 页
	// 数据源
	private ArrayList<PoiVO> mPoiListSource = null,mTempPoiListList = null;
	/**
	 * Page size for the first and every later point request, and also the step by which
	 * poiStartPos advances.
	 */
	private int eachPage = 10;
	/**
	 * poiStartPos is the offset of the next page to fetch; poiCount is the total taken from the
	 * first item of the first page. Paging stops once poiStartPos is no longer below poiCount.
	 */
	private int poiStartPos,poiCount;
	/**
	 * Sent as is as the radius parameter of every point search.
	 */
	private String radius = "200000";
	/**
	 * Current search centre; starts from the base activity's address and is replaced when a new
	 * address is picked.
	 */
	private double lng;
	private double lat;
	private HttpImpl mhttp ;// 公用方法类
	/**
	 * Assigned directly by the background thread in getThemeList and read by the grid adapter;
	 * null means not loaded, so the next theme tab visit fetches again.
	 */
	private ArrayList<ThemeVO> mThemeListSource = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Sets up the base activity's custom header with this layout; the views must exist before
		// init looks them up.
		super.onCreateWitustomHeader(savedInstanceState, R.layout.near_visit);
		Log.d(TAG, "onCreate");
		
		mContext = NearVisitActivity.this;
		
		// 初始化
		init();
	}
	
	private void init(){
		lng = getAddressVO().getLng();
		lat = getAddressVO().getLat();
		mhttp = new HttpImpl();

		// 周边游
		menuPoi = (TextView)findViewById(R.id.menuPoi);
		menuPoi.setOnClickListener(this);
		emptyText= (TextView)findViewById(R.id.emptyText);
		// 主题游
		menuTheme = (TextView)findViewById(R.id.menuTheme);
		menuTheme.setOnClickListener(this);
		// 附近搜索
		menuNearSearch = (TextView)findViewById(R.id.menuNearSearch);
		menuNearSearch.setOnClickListener(this);
		
		layoutAddress = (LinearLayout)findViewById(R.id.layoutAddress); 
		layoutAddress.setOnClickListener(this);
		myAddress = (TextView)findViewById(R.id.myAddress);
		// Addresses longer than 10 characters are cut to their first 10 plus "...", so a
		// 14-character address shows 10 characters and an ellipsis; an empty address shows the
		// select-address prompt instead.
		String address = this.getAddressVO().getAddress();
		if(!CString.isNullOrEmpty(address)){
			if (address.length() > 10) {
				address = address.substring(0, 10) + "...";
			}
			myAddress.setText(address);		// 地址
		}else{
			myAddress.setText(getResources().getString(R.string.sel_address));
		}
		
		layoutPoi  = (LinearLayout)findViewById(R.id.layoutPoi);
		// 周边游
		mPoiListPullRefreshListView = (PullToRefreshListView)findViewById(R.id.listPoi);
		mPoiListPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Fetches the next page only while items remain; otherwise message 59 stops the
				// spinner the pull started. With poiCount 25, offsets 10 and 20 are fetched, then
				// poiStartPos 30 ends paging.
				if(poiStartPos < poiCount){
					getMorePoiList();
				}else{
					Tools.showLongToast(mContext, "已经到最后一条数据");
					mHandler.sendEmptyMessage(59);
				}	
			}
		});
		mPoiListView = mPoiListPullRefreshListView.getRefreshableView();
		mPoiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				 // Returns early when a tap arrives after clearList set the source to null, for
				 // example while a new address is loading.
				 if (mPoiListSource == null || mPoiListSource.get(position) == null) {
					 return;
				 }
				 // The detail screen gets the point code through StorageVO, so it is set before
				 // the activity starts.
				 StorageVO.poicode = mPoiListSource.get(position).getCode();
				 StorageVO.fromDownload = false;
		
				 Intent it = new Intent();
				 it.setClass(mContext, PoiDetailActivity.class);
				 startActivity(it);
				 startAnim();
			}
		});
		
		layoutTheme = (LinearLayout)findViewById(R.id.layoutTheme);
		mPullRefreshGridViewOutdoors = (PullToRefreshGridView) findViewById(R.id.gridOutdoors);
		// The theme grid has only one page, so a pull just shows a toast and ends the refresh
		// through message 100.
		mPullRefreshGridViewOutdoors.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				Tools.showLongToast(mContext, "已经到最后一条数据");
				mHandler.sendEmptyMessage(100);
			}
		});

		gridOutdoors = mPullRefreshGridViewOutdoors.getRefreshableView();
		gridOutdoors.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The size check ignores taps whose position has no theme, including taps made
				// while the list is still null.
				if (mThemeListSource != null && mThemeListSource.size() > position) {
					// poi type
					StorageVO.type = "theme";
					// poi title
					StorageVO.poilisttitle = mThemeListSource.get(position).getTitle();
					// poi typeid
					StorageVO.typeId = String.valueOf(mThemeListSource.get(position).getFeatureids());
					// Coordinates come from getAddressVO, not from the lat/lng fields that
					// onActivityResult updates.
					StorageVO.poiLat = getAddressVO().getLat();
					StorageVO.poiLng = getAddressVO().getLng();

					
					Intent it = new Intent();
					it.setClass(mContext, PoiListActivity.class);
	       			startActivity(it);
				}
				
			}
		});

		layoutNearSearch = (LinearLayout)findViewById(R.id.layoutNearSearch);
		
		layoutProgress = (LinearLayout)findViewById(R.id.layoutProgress);
		
	    btnHotel = (ImageButton)findViewById(R.id.btnHotel);
	    btnHotel.setOnClickListener(this);
	    btnFood = (ImageButton)findViewById(R.id.btnFood);
	    btnFood.setOnClickListener(this);
	    btnTraffic = (ImageButton)findViewById(R.id.btnTraffic);
	    btnTraffic.setOnClickListener(this);
	    btnBank = (ImageButton)findViewById(R.id.btnBank);
	    btnBank.setOnClickListener(this);
	    btnShopping = (ImageButton)findViewById(R.id.btnShopping);
	    btnShopping.setOnClickListener(this);
	    btnMovie = (ImageButton)findViewById(R.id.btnMovie);
	    btnMovie.setOnClickListener(this);
	    btnKTV = (ImageButton)findViewById(R.id.btnKTV);
	    btnKTV.setOnClickListener(this);
	    btnGasStation = (ImageButton)findViewById(R.id.btnGasStation);
	    btnGasStation.setOnClickListener(this);
	    btnPark = (ImageButton)findViewById(R.id.btnPark);
	    btnPark.setOnClickListener(this);
		
		// 初始显示周边游数据
	    getPoiList();
	}

	/**
	 * Nulling the source makes the next getPoiList call fetch a fresh first page, since that
	 * method only fetches when the source is null or empty.
	 */
	private void clearList(){
		if(mPoiListSource!=null){
			mPoiListSource.clear();
			mPoiListSource=null;
		}
	}
	
	
	
	/**
	 * 处理选择地址后的返回结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {

		 case ACTIVITY_REQUEST_CODE_NEARMAIN:	// 请求码
			 if (RESULT_OK == resultCode) {
				 // The picker returns the chosen AddressVO under the "addr" extra.
				 AddressVO addressVo = (AddressVO)data.getSerializableExtra("addr");
				 String address = addressVo.getName();
				 if(!CString.isNullOrEmpty(address)){
					 if (address.length() > 10) {
						 address = address.substring(0, 10) + "...";
					 }
					myAddress.setText(address);
				}
				
				lat = addressVo.getLat();
				lng = addressVo.getLng();
				// Also stores the chosen centre in StorageVO for other screens.
				StorageVO.latSelected = lat;
				StorageVO.lngSelected = lng;
				
				// Dropping the list and re-showing the current tab refetches points around the new
				// centre when the point tab is open; on another tab the refetch waits until the
				// point tab is chosen.
				clearList();
				showContentLayout();
			 }
			 break;
			 
		 case ACTIVITY_REQUEST_CODE_NEARMAIN2:	// 请求码
			 if (RESULT_OK == resultCode) {
	
				 AddressVO addressVo = (AddressVO)data.getSerializableExtra("addr");
				 // Builds a minimal detail object from the picked address, so the traffic screen
				 // gets the name and coordinates through StorageVO.poiDetailVO.
				 PoiDetailVO poiDetailVO = new PoiDetailVO();
				 poiDetailVO.setName(addressVo.getName());
				 poiDetailVO.setLat(addressVo.getLat());
				 poiDetailVO.setLng(addressVo.getLng());
				 StorageVO.poiDetailVO = poiDetailVO;
				 
				 Intent it = new Intent();
				 it.setClass(mContext, PoiTrafficActivity.class);
				 startActivity(it);
			 }
			 break;
			 
        default:
            break;
        }
	}
	
	@Override
	protected void onResume() {
		// On every resume the footer listeners are rebound, this tab is highlighted and the
		// ongoing notification is posted again, all before the superclass call.
		bindFootOnClick();	
		setFootClickStyle(R.id.frameNearFind);
		showNotify();
		super.onResume();
		
		// Paired with the MobileProbe.onPause call below, which uses the same page label.
		MobileProbe.onResume(this, "周边游页面");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobileProbe.onPause(this, "周边游页面");
	}
	
	private void bindFootOnClick(){
		// These footer frames are inherited from the base activity, and all of them go to onClick.
		frameNearFind.setOnClickListener(this);
		frameThemeType.setOnClickListener(this);
		frameFreeFlay.setOnClickListener(this);
		frameCity.setOnClickListener(this);
		frameMore.setOnClickListener(this);
	}
	
	
	
	@Override
	public void onClick(View v) {
		try{
         // One intent is shared by whichever case runs, and each case sets its target class.
         Intent it = new Intent(); 
         switch (v.getId()) {
     	 // Traffic is the only category that waits for a result: it opens the point picker under
     	 // ACTIVITY_REQUEST_CODE_NEARMAIN2 with search type 2.
     	 case R.id.btnTraffic:
     		// poi search type
     		StorageVO.searchType = 2;
 			StorageVO.poiLat = lat;
 			StorageVO.poiLng = lng;
     		
     		it.setClass(mContext, PoiListSelectActivity.class);
			startActivityForResult(it, ACTIVITY_REQUEST_CODE_NEARMAIN2);
     		break;
     	case R.id.layoutAddress:
    		
     		it.setClass(mContext, PoiListSelectActivity.class);
			startActivityForResult(it, ACTIVITY_REQUEST_CODE_NEARMAIN);
     		break;

     	case R.id.frameYouji:
			setFootClickStyle(R.id.frameYouji);
			// poi type
			StorageVO.type = "theme";
			// intent
			it.setClass(mContext, TravelsActivity.class);
     		startActivity(it);
			break;
     	
     	case R.id.frameFreeFlay:
			setFootClickStyle(R.id.frameFreeFlay);
			// poi type
			StorageVO.type = "freepaly";
			// intent
			it.setClass(mContext, MainActivity.class);
			startActivity(it);
			break;

     	case R.id.frameCity:
			setFootClickStyle(R.id.frameCity);
			// poi type
			StorageVO.type = "citycicerone";
			// intent
			it.setClass(mContext, CityTravelActivity.class);
			startActivity(it);
			break;

     	case R.id.frameMore:
			setFootClickStyle(R.id.frameMore);
			// intent
			it.setClass(mContext, MoreActivity.class);
			startActivity(it);
			break;
     	
     	
     	// Each category button sets StorageVO.searchType (hotel 0, food 1, bank 3, shopping 4,
     	// movie 5, KTV 6, gas station 7, park 8) and the current centre, then opens the nearby
     	// search list.
     	case R.id.btnHotel:
    		// poi search type
     		StorageVO.searchType = 0;
 			StorageVO.poiLat = lat;
 			StorageVO.poiLng = lng;
 			it.setClass(mContext, NearSearchListActivity.class);
			startActivity(it);
     		break;
     	case R.id.btnFood:
    		// poi search type
     		StorageVO.searchType = 1;
 			StorageVO.poiLat = lat;
 			StorageVO.poiLng = lng;
 			it.setClass(mContext, NearSearchListActivity.class);
			startActivity(it);
     		break;
     	case R.id.btnBank:
    		// poi search type
     		StorageVO.searchType = 3;
 			StorageVO.poiLat = lat;
 			StorageVO.poiLng = lng;
 			it.setClass(mContext, NearSearchListActivity.class);
			startActivity(it);
     		break;
     	case R.id.btnShopping:
    		// poi search type
     		StorageVO.searchType = 4;
 			StorageVO.poiLat = lat;
 			StorageVO.poiLng = lng;
 			it.setClass(mContext, NearSearchListActivity.class);
			startActivity(it);
     		break;
     	case R.id.btnMovie:
    		// poi search type
     		StorageVO.searchType = 5;
 			StorageVO.poiLat = lat;
 			StorageVO.poiLng = lng;
 			it.setClass(mContext, NearSearchListActivity.class);
			startActivity(it);
     		break;
     	case R.id.btnKTV:
    		// poi search type
     		StorageVO.searchType = 6;
 			StorageVO.poiLat = lat;
 			StorageVO.poiLng = lng;
 			it.setClass(mContext, NearSearchListActivity.class);
			startActivity(it);
     		break;
     	case R.id.btnGasStation:
    		// poi search type
     		StorageVO.searchType = 7;
 			StorageVO.poiLat = lat;
 			StorageVO.poiLng = lng;
 			it.setClass(mContext, NearSearchListActivity.class);
			startActivity(it);
     		break;
     	case R.id.btnPark:
    		// poi search type
     		StorageVO.searchType = 8;
 			StorageVO.poiLat = lat;
 			StorageVO.poiLng = lng;
 			it.setClass(mContext, NearSearchListActivity.class);
			startActivity(it);
     		break;
     	// Tab taps only change menuIndex; showContentLayout does the switching and any loading.
     	case R.id.menuPoi:
    		menuIndex = 0;
    		showContentLayout();
     		break;
     	case R.id.menuTheme:
    		menuIndex = 1;
    		showContentLayout();
     		break;
    	 case R.id.menuNearSearch:
    		menuIndex = 2;
    		showContentLayout();
    		break;
    		
         default:
             break;
         }
         
		}catch(NullPointerException e){
			// A null pointer from any case is only printed; every other exception is also written
			// out with Tools.writeLog.
			e.printStackTrace();
		}catch(Exception e){
			Tools.writeLog("NearVisitActivity\r\n"+">>>>>>>>>>>>>>>>"+"Exception:"+e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Hides every content area, including the empty-state text, then shows the one matching
	 * menuIndex with a slide-in animation and its tab highlighted.
	 */
	private void showContentLayout(){
		// 初始化控件可见性
	    emptyText.setVisibility(View.GONE);
		
	    layoutPoi.setVisibility(View.GONE);
	    
	    layoutTheme.setVisibility(View.GONE);
	    
	    layoutNearSearch.setVisibility(View.GONE);
	    
	    
	    Animation animation = AnimationUtils.loadAnimation(this, R.anim.push_left_in);
	    // Tabs 0 and 1 call their loaders on every visit, but each loader fetches only when its
	    // list is null or empty, so a loaded tab is shown again without a new request.
	    if(menuIndex==0){
	    	clearMenuBackground();
	    	menuPoi.setBackgroundResource(R.drawable.menu_left_focus);
		    layoutPoi.setVisibility(View.VISIBLE);
		    layoutPoi.startAnimation(animation);
		    getPoiList();
		    
		}else if(menuIndex==1){
			clearMenuBackground();
			menuTheme.setBackgroundResource(R.drawable.menu_center_focus);
			layoutTheme.setVisibility(View.VISIBLE);
			layoutTheme.startAnimation(animation);
			getThemeList();
		}else if(menuIndex==2){
			clearMenuBackground();
			menuNearSearch.setBackgroundResource(R.drawable.menu_right_focus);
			layoutNearSearch.setVisibility(View.VISIBLE);
			layoutNearSearch.startAnimation(animation);
		}
	}
	
	private void getPoiList(){
		Runnable r = new Runnable(){
			public void run(){
				try{
					// Skips the request when a list is already loaded; the finally block still
					// sends message 7 to hide the progress layout.
					if (mPoiListSource == null || mPoiListSource.size() == 0) {
						// Message 6 shows the progress layout before the request.
						mHandler.sendEmptyMessage(6);
						// get data
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("token", getToken());
						// The first page always starts at offset 0.
						params.put("startpos", "0");
						params.put("eachpage", String.valueOf(eachPage));
						params.put("lat", String.valueOf(lat));
						params.put("lng", String.valueOf(lng));
						params.put("radius", radius);
						params.put("pageflag", "nearby");
		
						ArrayList<PoiVO> list = mhttp.getPOIList(mHandler,
								"https://mobileapp.travelapp.example/api/mobile/qunawan/poi/search", params);
		
						// Message 10 hands the list to the UI thread, which installs a new adapter
						// and resets paging. A null or empty result sends 38, which shows the
						// empty text.
						if (list != null && list.size() > 0 ) {// 如果返回结果为空的话，那么显示提示信息
							mHandler.obtainMessage(10, list).sendToTarget();
						} else {
							mHandler.sendEmptyMessage(38);
						}
					} 
				}catch(NullPointerException e){
					e.printStackTrace();
				}catch(IOException e){
					e.printStackTrace();
				}catch(JSONException e){
					e.printStackTrace();
				}finally{
					// Sent in finally so the progress layout is hidden even when the request
					// throws.
					mHandler.sendEmptyMessage(7);			
				}
			}
		};
		new Thread(r).start();
	}
	
	private void getMorePoiList() {
		// The offset is captured before the worker starts; poiStartPos itself only advances when
		// message 19 is handled.
		final int startPos = poiStartPos;
		Runnable r = new Runnable() {
			public void run() {
				try {
					// 下拉刷新
					mHandler.sendEmptyMessage(58);
					// get data
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("token", getToken());
					params.put("startpos", String.valueOf(startPos));
					params.put("eachpage", String.valueOf(eachPage));
					params.put("lat", String.valueOf(lat));
					params.put("lng", String.valueOf(lng));
					params.put("radius", radius);
					params.put("pageflag", "nearby");
					
					ArrayList<PoiVO> list = mhttp.getPOIList(mHandler,
							"https://mobileapp.travelapp.example/api/mobile/qunawan/poi/search", params);
					
					if (list != null && list.size() > 0 ) {
						// An empty page sends nothing, so the paging state stays put and the next
						// pull asks for the same offset.
						mHandler.obtainMessage(19, list).sendToTarget();
					}
				}catch (NullPointerException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// 下拉刷新
					mHandler.sendEmptyMessage(59);
				}
			}
		};
		new Thread(r).start();
	}
	
	/**
	 * 获得主题列表
	 */
	private void getThemeList(){
		Runnable r = new Runnable(){
			public void run(){
				try{
					if (mThemeListSource == null || mThemeListSource.size() == 0) {
						mHandler.sendEmptyMessage(6);
						
						// get data
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("token", getToken());
				
						// The result is assigned to the field from this worker thread; the grid
						// adapter is only built later, when message 8 runs on the UI thread.
						mThemeListSource = mhttp.getNearTypeList(mHandler,"https://mobileapp.travelapp.example/api/mobile/qunawan/poi/poithemeslist", params);
		
						if (mThemeListSource != null && mThemeListSource.size() > 0) {
							mHandler.sendEmptyMessage(8);
						} else {
							// Resetting an empty result to null lets the next visit try again.
							mThemeListSource = null;
							mHandler.sendEmptyMessage(38);
						}
					}
				}catch(NullPointerException e){
					e.printStackTrace();
				}catch(IOException e){
					e.printStackTrace();
				}catch(JSONException e){
					e.printStackTrace();
				}finally{
					mHandler.sendEmptyMessage(7);			
				}
			}
		};
		new Thread(r).start();
	}

	
	private void clearMenuBackground(){
		// Resource 0 removes any background, so only the tab set afterwards looks focused.
		menuPoi.setBackgroundResource(0);
		menuTheme.setBackgroundResource(0);
		menuNearSearch.setBackgroundResource(0);
	}
	
	/**
	 * 显示通知信息
	 */
	private void showNotify(){
		NotificationManager notiManager =(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		
		Intent notifyIntent = new Intent(this,NearVisitActivity.class);
	    
		// REORDER_TO_FRONT brings an existing instance of this screen forward when the
		// notification is tapped, instead of starting another one.
		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	    PendingIntent appIntent = PendingIntent.getActivity(this, 0, notifyIntent, 0);
	    
	    Notification myNoti = new Notification();
	    // FLAG_NO_CLEAR keeps the notification through clear-all. Reusing tag "QuLvYou" and id
	    // 1002 on each resume replaces the notification rather than adding another.
	    myNoti.flags = Notification.FLAG_NO_CLEAR;
	    myNoti.icon = R.drawable.icon_title;
	    myNoti.tickerText = this.getString(R.string.app_name);
	    myNoti.defaults = Notification.DEFAULT_LIGHTS;
	     
	    myNoti.setLatestEventInfo(this, this.getString(R.string.app_name), this.getString(R.string.app_title_desc), appIntent);
	    notiManager.notify("QuLvYou", 1002, myNoti);
		
	}
	
	/**
	 * 消息处理者
	 */
	private Handler mHandler= new Handler(){
		
		// Runs on the thread that created the handler, the UI thread here, so the workers change
		// views only through these codes. Each case removes pending messages with its own code,
		// which collapses duplicates.
		public void handleMessage(Message msg){
			
			switch(msg.what){
			
			// Shows the network error string as a long toast.
			case 0:
				removeMessages(0);
				showLongToast(getString(R.string.network_error));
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
				mAdapterOutdoor = new ThemeListAdapter(NearVisitActivity.this, gridOutdoors);
				mAdapterOutdoor.setDataSource(mThemeListSource);
				mAdapterOutdoor.notifyDataSetChanged();
				gridOutdoors.setAdapter(mAdapterOutdoor);
		      	
	        	removeMessages(8);
				break;
			// Shows whatever string msg.obj holds as a long toast.
			case 9:
				Tools.showLongToast(mContext, msg.obj.toString());
				removeMessages(9);
				break;
				
			case 10:
				
				// Replaces the list and restarts paging: poiStartPos becomes eachPage (10), and
				// poiCount is read from the first item. The list is non-empty here because the
				// worker sends 10 only for a non-empty result.
				mPoiListSource = (ArrayList<PoiVO>) msg.obj;
				poiStartPos = eachPage;
				poiCount = mPoiListSource.get(0).getCount();

				// A new adapter is built each time, so the view drops rows from any earlier list.
				mPoiAdapter = new PoiListAdapter(NearVisitActivity.this, mPoiListView);
				mPoiAdapter.setDataSource(mPoiListSource);
				mPoiListView.setAdapter(mPoiAdapter);
				mPoiAdapter.notifyDataSetChanged();
						
	        	removeMessages(10);
				break;

			case 19:
				
				// If the list was cleared while the page was loading, for example by a new
				// address, the page is dropped instead of being appended.
				if (mPoiListSource != null && mPoiAdapter != null) {
					mPoiListSource.addAll((ArrayList<PoiVO>) msg.obj);
					// After the first page poiStartPos is 10, and appending page two moves it to
					// 20.
					poiStartPos = poiStartPos + eachPage;
					mPoiAdapter.notifyDataSetChanged();
				}
				removeMessages(19);
				break;
			case 38:
				// The empty state hides all three content areas, not just the tab whose load
				// returned nothing.
				emptyText.setVisibility(View.VISIBLE);
				
				layoutPoi.setVisibility(View.GONE);
				layoutTheme.setVisibility(View.GONE);
				layoutNearSearch.setVisibility(View.GONE);
				
				removeMessages(38);
				break;
			case 58:
				mPoiListPullRefreshListView.setRefreshing(true);
				removeMessages(58);
				break;
			case 59:
				// Stops the list refresh both through the flag and onRefreshComplete; sent after
				// every extra-page request and when paging is exhausted.
				mPoiListPullRefreshListView.setRefreshing(false);
				mPoiListPullRefreshListView.onRefreshComplete();
				removeMessages(59);
				break;
				
			case 100:
				// Ends the theme grid's pull, which never loads anything.
				mPullRefreshGridViewOutdoors.setRefreshing(false);
				mPullRefreshGridViewOutdoors.onRefreshComplete();
				removeMessages(100);
				break;
			}
		}
	};
	
}

/*
 * Runs the city guide screen, where the user picks a province and a city and then opens either a
 * city detail page or a list of places for that city. Background threads fetch hot cities,
 * provinces and cities over HTTP and hand results to mHandler by message code, so all view changes
 * happen on the main thread. After a two-second delay, splashTread polls StorageVO.shengfenName,
 * and its value drives the chain 80 → optional city fetch → 82, which fills the default province
 * and city labels. Picker activities started for a result can later replace shengfenVo and cityVo.
 * Both values then feed the search button.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.zenvarex.qunawan.control.MyViewGroup;
import com.zenvarex.qunawan.http.HttpImpl;
import com.zenvarex.qunawan.util.Tools;
import com.zenvarex.qunawan.vo.AreaVO;
import com.zenvarex.qunawan.vo.CityVO;
import com.zenvarex.qunawan.vo.ShengFenVO;
import com.zenvarex.qunawan.vo.StorageVO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

public class CityTravelActivity extends BaseActivity implements View.OnClickListener{
	private final static String TAG="CityTravelActivity";
	private Context mContext;
	/**
	 * Counts the extra polls splashTread has made while StorageVO.shengfenName is still empty;
	 * after three it gives up and sends 82.
	 */
	private int getAddRepeat = 0;//获取当前省份和当前城市的次数
	private TextView defaultShengfen,defaultCity;
	private LinearLayout layoutProgress;
	private LinearLayout layouCity,loadingLayout;
	private Button btnSearch;
	private HttpImpl mhttp;
	protected LinearLayout layoutTitle;
	private MyViewGroup hotCityLayout;
	private TextView textLoading,emptyText;
	/**
	 * Request codes passed to startActivityForResult in onClick and matched again in
	 * onActivityResult to tell a province result from a city result.
	 */
	private final int ACTIVITY_REQUEST_CODE_PROVINCE = 98;
	private final int ACTIVITY_REQUEST_CODE_CITY = 99;
	
	/**
	 * Stays null until a province name from StorageVO matches the loaded list or the user picks
	 * one; the city button and the city-list fetch both depend on it.
	 */
	private ShengFenVO shengfenVo =null;//默认省份
	private CityVO cityVo = null;//默认城市
	
	private LinearLayout.LayoutParams WClayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	
	private LinearLayout.LayoutParams FFlayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
	/**
	 * Stays null until the first hot-city fetch succeeds; getHotChengshiList skips the request
	 * once this is set.
	 */
	private ArrayList<CityVO> mHotCityListSource=null;
	private ArrayList<AreaVO> mShengfenListSource=null;//省份列表数据
	private ArrayList<CityVO> mCityListSource=null;
	private ProgressBar progressBar;
	
	private void showEmptyContent()
	{
		layouCity.setVisibility(View.GONE);
		emptyText.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The base class receives the layout first, so the findViewById calls in init can find
		// their views.
		super.onCreateWitustomHeader(savedInstanceState, R.layout.city_travel);
		Log.d(TAG, "onCreate");
		mContext = this;
		init();
	}
	
	private void init()
	{
		mhttp=new HttpImpl();
		this.getAddRepeat=0;
		layoutTitle=(LinearLayout)findViewById(R.id.layoutTitle);
		LinearLayout layout=new LinearLayout(this);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		progressBar=new ProgressBar(this);
		layout.addView(progressBar,WClayoutParams);
		
		TextView textView=new TextView(this);
		textView.setText(getString(R.string.text_loading));
		textView.setGravity(Gravity.CENTER_VERTICAL);
		textView.setTextColor(Color.BLACK);
		layout.addView(textView,FFlayoutParams);
		layout.setGravity(Gravity.CENTER);
		
		loadingLayout=new LinearLayout(this);
		loadingLayout.setBackgroundColor(Color.TRANSPARENT);
		loadingLayout.setBackgroundResource(0);
		loadingLayout.addView(layout,WClayoutParams);
		loadingLayout.setGravity(Gravity.CENTER);
		
		layoutProgress=(LinearLayout)findViewById(R.id.layoutProgress);
		textLoading=(TextView)findViewById(R.id.textLoading);
		emptyText=(TextView)findViewById(R.id.emptyText);
		
		btnSearch=(Button)findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(this);
		layouCity=(LinearLayout)findViewById(R.id.layouCity);
		hotCityLayout=(MyViewGroup)findViewById(R.id.hotCityLayout);
		defaultShengfen=(TextView)findViewById(R.id.defaultShengfen);
		defaultShengfen.setOnClickListener(this);
		defaultCity=(TextView)findViewById(R.id.defaultCity);
		defaultCity.setOnClickListener(this);
		layoutProgress=(LinearLayout)findViewById(R.id.layoutProgress);
	    getHotChengshiList();
		// The first location check waits two seconds, which gives StorageVO.shengfenName time to
		// be filled before splashTread reads it.
		mHandler.postDelayed(new splashTread(), 2000);  
	}
	
	private void addHotCity()
	{
		// For each hot city, adds a clickable label and then a blank label of the same text size,
		// which acts as a gap between names.
		for(int i=0;i<mHotCityListSource.size();i++)
		{
			CityVO vo=mHotCityListSource.get(i);
			TextView tv=new TextView(this);
			tv.setTag(vo);
			// Every 市 in the name becomes a space, so the label shows the shorter place name.
			tv.setText(vo.getName().replaceAll("市", " "));
			
			tv.setTextColor(getResources().getColor(R.color.greenLight));
			tv.setTextSize(20);
			
			tv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					CityVO vo=(CityVO)v.getTag();
					// A city with hasdetail 1 opens the detail page; any other value opens the
					// place list. The search button uses the same rule.
					if(vo.getHasdetail()==1){
						gotoCityDetail(vo);
					}else{
						gotoCityPoiList(vo);
					}
				}
			});

			hotCityLayout.addView(tv);
			
			TextView tv1=new TextView(this);
			tv1.setTextSize(20);
			tv1.setText(" ");
			hotCityLayout.addView(tv1);
		}
	}
	
	private void setDefaultShengfenAndCity()
	{
		// Resets the city background first, so a gray state from an earlier call does not remain
		// when cityVo is null.
		defaultCity.setBackgroundResource(R.drawable.search_input_bg_nomal);
		if(shengfenVo==null)
		{
			defaultShengfen.setText(getString(R.string.citytravel_select_shengfen));
		}else{
			defaultShengfen.setText(shengfenVo.getName());
		}
		if(cityVo==null)
		{
			defaultCity.setText(getString(R.string.citytravel_select_city));
		}else{
			// A city with the same name as its province was built from a province that has no
			// cities, so it is shown gray. For example, picking a province with hascity 0 gives a
			// city with that same name, and the label turns gray.
			if(shengfenVo.getName().equalsIgnoreCase(cityVo.getName()))
			{
				defaultCity.setBackgroundResource(R.drawable.search_input_bg_gray);
			}else{
				defaultCity.setBackgroundResource(R.drawable.search_input_bg_nomal);
			}
			
			defaultCity.setText(cityVo.getName());
		}
	}
	
	/**
	 * Built as a field during construction on the main thread, so it is bound to that looper; the
	 * worker threads post codes here instead of touching views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0://网络连接失败时提示
					// Each case removes any further queued messages with its own code, so repeated
					// sends collapse into one handling.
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
				case 9://提示信息
					Tools.showLongToast(mContext, msg.obj.toString());
					removeMessages(9);
					break;
				case 38:
					showEmptyContent();
					removeMessages(38);
					break;
				case 79:
					addHotCity();
					removeMessages(79);
					break;
				case 80:
				{
					// Searches every area's provinces for the stored province name and ignores
					// case. The inner break ends the search within one area, and the check at the
					// end of the outer loop stops it at the first match.
					for(int i=0;i<mShengfenListSource.size();i++)
					{
						AreaVO vo=mShengfenListSource.get(i);
						ArrayList<ShengFenVO> shengfen=vo.getProvincelist();
						for(int y=0;y<shengfen.size();y++)
						{
							ShengFenVO sfvo=shengfen.get(y);
							if(StorageVO.shengfenName.equalsIgnoreCase(sfvo.getName()))
							{
								shengfenVo =sfvo;
								if(sfvo.getHascity()==0)//如果没有子级地区
								{
									CityVO ctvo = new CityVO();
									// The province id is a String and the city id is an int, so a
									// non-numeric province id would throw NumberFormatException
									// here.
									ctvo.setId(Integer.parseInt(shengfenVo.getId()));
									ctvo.setName(shengfenVo.getName());
									ctvo.setHasdetail(shengfenVo.getHasdetail());
									cityVo=ctvo;//则直接把父级地区设置成为用户选择城市
								}
								break;
							}
						}
						if(shengfenVo!=null)break;
					}
					// If no province matches, or the city is already set, no city fetch starts and 82 is sent from here.
					if(cityVo == null)//当用户并未选择城市时，获取当前省份下的城市列表
					{
						if(shengfenVo!=null)
						{
							getCityListByShengfenId();
						}else{
							this.sendEmptyMessage(82);
						}
					}else{
						this.sendEmptyMessage(82);
					}
				}
				removeMessages(80);
				break;
				case 82:
					// The loading view is hidden on every path that ends in 82: a finished city
					// fetch, a failed province fetch, or the polling giving up.
					this.sendEmptyMessage(7);
					if(mCityListSource != null)//如果已经获取到服务器端市区数据
					{
						for(int i=0;i<mCityListSource.size();i++)
						{
							CityVO vo=mCityListSource.get(i);
							// Finds the stored city name in the fetched list, ignoring case. If
							// nothing matches, cityVo keeps its earlier value, which may be the
							// city built from the province.
							if(StorageVO.cityName.equalsIgnoreCase(vo.getName()))
							{
								cityVo=vo;
								break;
							}
						}
					}
					setDefaultShengfenAndCity();
					removeMessages(82);
					break;
				default:
					break;
			}
		}
	};
	
	private void getHotChengshiList()//获取热门城市列表
	{
		Runnable r=new Runnable()
		{
			@Override
			public void run()
			{
				try {
					if (mHotCityListSource == null) {
						// Code 6 shows the loading view only when a real request is about to run.
						mHandler.sendEmptyMessage(6);//显示加载中数据图标
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("token",getToken());
						mHotCityListSource = mhttp.geHotChengshiList(mHandler,
								"https://mobileapp.cityguide.example/api/mobile/qunawan/city/hotcity", params);
						if (mHotCityListSource != null) 
						{
							// The labels are added only through code 79 on the main thread, since
							// this runnable runs on a worker thread.
							mHandler.sendEmptyMessage(79);
						}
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
		Thread  tread = new Thread(r);
		tread.start();
	}
	
	private void getShengfenAreaList()//获取省份地区列表
	{
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("token", getToken());
					// A null list and an IOException both lead to 82, so the labels still get
					// their placeholder text. An exception of another type sends nothing.
					mShengfenListSource=mhttp.getShengfenAreaList(mHandler, "https://mobileapp.cityguide.example/api/mobile/qunawan/city/provincelist", params);
					if(mShengfenListSource != null)
					{
						mHandler.sendEmptyMessage(80);
					}else{
						mHandler.sendEmptyMessage(82);
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(82);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		Thread thread = new Thread(runnable);
		thread.start();
	}
	
	/**
	 * Posted to mHandler, so run executes on the main thread, and each retry posts a new instance.
	 * When the province name stays empty, it is checked at 2, 4, 6 and 8 seconds; the fourth check
	 * sends 82.
	 */
	class splashTread implements Runnable {
		 @Override 
		 public void run() { 
			 if(StorageVO.shengfenName.length()>0)
			 {
				 getShengfenAreaList();
			 }else{
				 if(getAddRepeat < 3)//如果当获取不到用户当前省份和当前城市,则再获取三次
				 {
					 getAddRepeat++;
					 mHandler.postDelayed(new splashTread(), 2000);  
				 }else{
					 mHandler.sendEmptyMessage(82);
				 }
			 }
	     } 
	  } 
	
	private void getCityListByShengfenId()//获取市区列表
	{
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("token", getToken());
					params.put("hascount", "true");
					// Reads shengfenVo on this worker thread, so it depends on case 80 having set
					// it before calling this method.
					params.put("pid", shengfenVo.getId());
					mCityListSource=mhttp.getCityListByShengfenId(mHandler, "https://mobileapp.cityguide.example/api/mobile/qunawan/city/list", params);
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}finally{
					// Sent in finally so that 82 always follows this fetch, even if it fails;
					// mCityListSource keeps its old value when the request throws.
					mHandler.sendEmptyMessage(82);
				}
			}
		};
		Thread thread = new Thread(runnable);
		thread.start();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);		
		// Any result other than RESULT_OK, such as a cancelled picker, leaves both selections
		// unchanged.
		switch (resultCode) 
		{
			case RESULT_OK://选择成功
				if(requestCode == ACTIVITY_REQUEST_CODE_PROVINCE)//选择省份成功
				{
					shengfenVo = (ShengFenVO)data.getSerializableExtra("shengfenVo");
					// A new province clears the old city, because that city may belong to a
					// different province.
					cityVo=null;
					if(shengfenVo.getHascity()==0)//表示当前选择的省份没有城市选择列表
					{
						CityVO ctvo = new CityVO();
						ctvo.setId(Integer.parseInt(shengfenVo.getId()));
						ctvo.setName(shengfenVo.getName());
						ctvo.setHasdetail(shengfenVo.getHasdetail());
						cityVo=ctvo;//则直接把省份设置成为用户选择城市
					}
					setDefaultShengfenAndCity();
				}else if(requestCode == ACTIVITY_REQUEST_CODE_CITY)//选择城市成功后的回调
				{
					// The city picker returns its choice under the key "cityvo"; the province
					// picker uses "shengfenVo".
					cityVo = (CityVO)data.getSerializableExtra("cityvo");
					setDefaultShengfenAndCity();
				}
			default:
				break;
		}
	}
	
	private void gotoCityPoiList(CityVO cityVo)
	{
		Intent it = new Intent();
		// Passes the chosen city to PoiListActivity through static StorageVO fields rather than
		// intent extras. The coordinates come from getAddressVO.
		StorageVO.nearPoiName=cityVo.getName();
		StorageVO.type="citycicerone";
		StorageVO.typeId=String.valueOf(cityVo.getId());
		StorageVO.poiLat= getAddressVO().getLat();
		StorageVO.poiLng=getAddressVO().getLng();
		it.setClass(mContext, PoiListActivity.class);
		startActivity(it);
	}
	
	private void gotoCityDetail(CityVO cityVo)
	{
		Intent it = new Intent();
		// The detail page receives the city through StorageVO.cityVo, not through the intent.
		StorageVO.cityVo=cityVo;
		it.setClass(mContext, CityDetailActivity.class);
		startActivity(it);
	}

	@Override
	protected void onResume() {
		// Footer listeners are bound and the city tab is highlighted on every resume, not only in
		// onCreate.
		bindFootOnClick();
		setFootClickStyle(R.id.frameCity);
		showNotify();
		super.onResume();
		MobileProbe.onResume(this, "城市导游页面");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobileProbe.onPause(this, "城市导游页面");
		// The map manager in StorageVO is stopped whenever this screen leaves the foreground.
		if(StorageVO.mBMapMan!=null)
		{
			StorageVO.mBMapMan.stop();
		}
	}
	
	private void bindFootOnClick()
	{
		frameNearFind.setOnClickListener(this);
		frameThemeType.setOnClickListener(this);
		frameFreeFlay.setOnClickListener(this);
		frameCity.setOnClickListener(this);
		frameMore.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		try {
			// Resets the loading text before any click is handled, whichever view was clicked.
			textLoading.setText(this.getResources().getString(
					R.string.text_loading));
			Intent it = new Intent();
			switch (v.getId()) {
			case R.id.defaultShengfen:
				StorageVO.isFromHotSale=false;
				it.setClass(mContext, ProvinceListActivity.class);
				this.startActivityForResult(it, ACTIVITY_REQUEST_CODE_PROVINCE);
				break;
			case R.id.defaultCity:
				if(shengfenVo!=null)
				{
					// When hascity is not 1, the click does nothing, because the province was
					// already set as the city when it was chosen.
					if(shengfenVo.getHascity()==1)//如果当前省份下有城市列表，则进入当前省份城市选择列表;如果没有城市列表，则默认当前用户选择城市是省份
					{
						StorageVO.shengfenid=shengfenVo.getId();
						it.setClass(mContext, CityListActivity.class);
						this.startActivityForResult(it, ACTIVITY_REQUEST_CODE_CITY);
					}
				}else{
					Tools.showLongToast(mContext, getString(R.string.citytravel_select_shengfen));
				}
				break;
			case R.id.btnSearch:
				if(cityVo!=null)
				{
					if(cityVo.getHasdetail()==1){
						gotoCityDetail(cityVo);
					}else{
						gotoCityPoiList(cityVo);
					}
				}else{
					Tools.showLongToast(mContext, getString(R.string.citytravel_select_city));
				}
				break;
			// The footer views are fields of the base class; the click starts the matching screen
			// and moves the footer highlight to that tab.
			case R.id.frameYouji:
				setFootClickStyle(R.id.frameYouji);
				it.setClass(mContext, TravelsActivity.class);
				startActivity(it);
				break;
			case R.id.frameNearFind:
				setFootClickStyle(R.id.frameNearFind);
				it.setClass(mContext, NearVisitActivity.class);
				startActivity(it);
				break;
			case R.id.frameFreeFlay:
				setFootClickStyle(R.id.frameFreeFlay);
				// Sets StorageVO.type before opening MainActivity, so that screen can tell which
				// footer tab started it.
				StorageVO.type="freepaly";
				it.setClass(mContext, MainActivity.class);
				startActivity(it);
				break;
			case R.id.frameMore:
				setFootClickStyle(R.id.frameMore);
				it.setClass(mContext, MoreActivity.class);
				startActivity(it);
				break;
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			Tools.writeLog("CityTravelActivity\r\n>>>>>>>>>>>>>>>>Exception:" +e.getMessage());
			e.printStackTrace();
		}

	}
	
	private void showNotify() //显示通知条
	{
		// Posts an ongoing notification that reopens this activity when tapped.
		NotificationManager notiManager = (NotificationManager)getSystemService(
				Context.NOTIFICATION_SERVICE);
		Intent notifyIntent = new Intent(this,CityTravelActivity.class);
        // With REORDER_TO_FRONT, a tap brings an existing instance of this screen forward instead
        // of adding a new one on top.
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        PendingIntent appIntent = PendingIntent.getActivity(this, 0, notifyIntent, 0);
				
		Notification myNoti = new Notification();
	    
	    // 点击的时候不消失
	    myNoti.flags = Notification.FLAG_NO_CLEAR;
	    myNoti.icon = R.drawable.icon_title;
	    myNoti.tickerText = getString(R.string.app_name);
	    myNoti.defaults = Notification.DEFAULT_LIGHTS;
	    myNoti.setLatestEventInfo(this, getString(R.string.app_name), getString(R.string.app_title_desc), appIntent);
							    
	    // 通知
	    notiManager.notify("QuLvYou", 1002, myNoti);
	}
	
	//捕获返回键事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event finishes the screen; repeated events from a held key go to
		// the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			finish();
			return false;
		} else
			return super.onKeyDown(keyCode, event);
	}
}

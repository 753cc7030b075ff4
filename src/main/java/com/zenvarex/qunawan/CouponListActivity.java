/*
 * Shows coupons near a location as a paged pull-to-refresh list, or as a map with one marker per
 * coupon. init wires the views, starts the shared map manager, loads filter options on a worker
 * thread and works out the current address. Message 40 then reports that address, or the fallback,
 * and getCouponList fetches the first page. Worker threads post numbered messages to mHandler,
 * which updates progress, list, map and toasts on the main thread. Worker threads write
 * mListSource, startpos and mTempListList, and the handler reads them; mLoadGen tags each fresh
 * search so that late extra pages from an older search are dropped.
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
import android.widget.ImageButton;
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
import com.zenvarex.qunawan.adapter.CouponiListAdapter;
import com.zenvarex.qunawan.http.HttpImpl;
import com.zenvarex.qunawan.pull.lib.PullToRefreshBase;
import com.zenvarex.qunawan.pull.lib.PullToRefreshListView;
import com.zenvarex.qunawan.util.Tools;
import com.zenvarex.qunawan.vo.AddressVO;
import com.zenvarex.qunawan.vo.CouponDetailVO;
import com.zenvarex.qunawan.vo.CouponFilterVO;
import com.zenvarex.qunawan.vo.FilterVO;
import com.zenvarex.qunawan.vo.StorageVO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

/**
 * Handles its own button clicks and list item clicks; onClick tells the buttons apart by view id.
 */
public class CouponListActivity extends MapActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private static final String TAG = "CouponListActivity";
	private static final int ACTIVITY_REQUEST_CODE_NEARMAIN = 99;
	private Button btnBack;
	protected ImageButton btnPersonal;
	protected ImageButton btnClearCache;
	protected ImageButton btnAbout;
	protected ImageButton btnDraft;
	private LinearLayout layoutProgress;
	private Button mapMode;
	private TextView poiListTitle;
	private PullToRefreshListView mPullRefreshListView;
	private ListView mListView;
	private Context mContext;
	private HttpImpl mhttp = null;
	private CouponFilterVO filterVO = null;
	/**
	 * Rows of the current search: the first page plus any pages appended by message 19.
	 * getCouponList's worker replaces the whole list, and the adapter made in message 8 displays
	 * it.
	 */
	private ArrayList<CouponDetailVO> mListSource = new ArrayList<CouponDetailVO>();
	/**
	 * Holds the latest extra page from getMoreCouponList until message 19 appends it to
	 * mListSource on the main thread.
	 */
	private ArrayList<CouponDetailVO> mTempListList = new ArrayList<CouponDetailVO>();
	private CouponiListAdapter mAdapter = null;
	private QNWApplication application = new QNWApplication();
	private LinearLayout.LayoutParams WClayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	private LinearLayout.LayoutParams FFlayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
	/**
	 * Offset of the next page to request. It is static, so it is shared by every instance of this
	 * screen. The worker resets it to 0 for a fresh search, and the handler adds eachpage after
	 * each page that arrives, e.g. 0 to 20 after the first page, so the next pull asks for rows
	 * from 20.
	 */
	public static int startpos = 0;
	public static int eachpage = 20;
	/**
	 * Total number of results, read from the first row of a fresh search; pull-to-refresh stops
	 * asking for pages once startpos reaches it.
	 */
	private int mTotalCount = 0;
	Button spDistance;
	Button spCharge;
	Button sptrait;
	private TextView emptyText;
	private MapView mMapView = null; // 百度MapView

	/**
	 * Parallel to distValue: choosing the label at index i sends distValue[i] as the radius, e.g.
	 * index 2 gives "5000", and index 0 gives "0".
	 */
	private static String[] distList = { "全部", "1KM", "5KM", "10KM", "20KM",
			"50KM", "100KM", "200KM" };
	private static String[] distValue = { "0", "1000", "5000", "10000",
			"20000", "50000", "100000", "200000" };

	/**
	 * Label and value arrays filled by loadFilter, with the "全部" / "0" entry at index 0; they stay
	 * null until message 54 runs.
	 */
	private static String[] classList = null;
	private static String[] classValue = null;
	private static String[] citysList = null;
	private static String[] citysValue = null;

	private ArrayList<FilterVO> classes = new ArrayList<FilterVO>();
	private ArrayList<FilterVO> citys = new ArrayList<FilterVO>();
	/**
	 * Current search filters, sent with every page request; "0" is the value behind each
	 * selector's first entry.
	 */
	private String radius = "0";
	private String classid = "0";
	private String cityid = "0";
	/**
	 * 0 means list view and 1 means map view; message 8 reads it so that a new search keeps the
	 * view the user chose.
	 */
	private int mode = 0;

	private Dialog dialog = null;
	/**
	 * Counts calls to getLocation. init resets it and the first call makes it 1. Message 40
	 * retries while the count is 3 or less, so the fourth failed attempt (count 4) falls back to
	 * manual selection.
	 */
	private int getAddressCount = 0;
	private boolean isgetting = false;
	/**
	 * Raised on the main thread by each fresh search; getMoreCouponList copies it into msg.arg1 so
	 * message 19 can spot a page that belongs to an older search.
	 */
	private int mLoadGen = 0;//当前列表加载批次
	/**
	 * Coordinates sent with searches; they start at the stored POI and are later replaced by the
	 * GPS fix or by a picked address.
	 */
	private double lat = StorageVO.poiLat;
	private double lng =StorageVO.poiLng;

	/**
	 * Created while the activity is being constructed, so its messages run on the main thread;
	 * every view change requested by worker threads goes through here.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Tools.showLongToast(mContext,
						getString(R.string.network_error));
				// Drops any still-queued messages with the same code, so a burst of failures shows
				// a single toast; cases 6 to 59 do the same for their own codes, except case 40.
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
				if (mListSource == null) {
					resultEmpty();
				} else if (mListSource.size() == 0) {
					resultEmpty();
				} else {
					
					// The worker reset startpos to 0, so after the first page it becomes eachpage
					// (20), the offset of the next pull.
					startpos += eachpage;
					
					// Rebuilds the markers before the view is chosen, so map mode also shows the
					// new results.
					showDestinationLocation();
					if (mode == 0) {
						mListView.setVisibility(View.VISIBLE);
						mMapView.setVisibility(View.GONE);
					}
					if (mode == 1) {
						mListView.setVisibility(View.GONE);
						mMapView.setVisibility(View.VISIBLE);
					}

					// The total is taken only from the first row; the list is known to be
					// non-empty at this point.
					mTotalCount = mListSource.get(0).getCount();

					emptyText.setVisibility(View.GONE);
					// Each fresh search gets a new adapter; later pages are appended to
					// mListSource and shown through notifyDataSetChanged on this same adapter.
					mAdapter = new CouponiListAdapter(CouponListActivity.this,
					mListView);
					mAdapter.setDataSource(mListSource);
					mListView.setAdapter(mAdapter);
				}
				removeMessages(8);
				break;
			case 9:
				Tools.showLongToast(mContext, msg.obj.toString());
				removeMessages(9);
				break;

			case 19:
				// Example: a pull starts under search 1 (arg1 = 1), then the user changes the
				// distance, so mLoadGen becomes 2. When the late page arrives it is ignored, so
				// startpos is not advanced and rows from the old search are not mixed in.
				if (msg.arg1 == mLoadGen) {
					startpos += eachpage;
					mListSource.addAll(mTempListList);
					mAdapter.notifyDataSetChanged();
				}
				removeMessages(19);
				break;
			case 40:
				if (msg.obj != null) {
					// Cuts off everything up to and including the first "市", then keeps at most 10
					// characters plus "...", e.g. 14 remaining characters show as the first 10 and
					// "...".
					String address = msg.obj.toString();
					int index = address.indexOf("市");
					if(index != -1)
						address = address.substring(index+"市".length(), address.length() );
					if (address.length() > 10) {
						address = address.substring(0, 10)
								+ "...";
					}
					poiListTitle.setText(address);
					// The address is settled, so the first page is fetched now, using the lat and
					// lng already set.
					getCouponList();
				} else {// 无法定位获取当前位置，则获取次数，超过三次，允许手动获取位置
					// A null address means no fix yet or a failed reverse geocode; getLocation
					// tries again and adds one to the count.
					if  (getAddressCount <= 3) {
						getLocation();
					} else {
						
						// After the fourth failure the user is asked to pick a place, and the
						// search still runs with lat and lng as they stand.
						layoutProgress.setVisibility(View.GONE);
						poiListTitle.setText("请手动选择当前位置...");
						getCouponList();
					}
				}
				break;
			case 54:
				// Runs on the main thread because filterVO is written by the getFilter worker.
				loadFilter();
				removeMessages(54);
				break;

			case 58:
				mPullRefreshListView.setRefreshing(true);
				removeMessages(58);
				break;
			case 59:
				// Ends the pull gesture whether or not a page arrived; getMoreCouponList always
				// sends this message in its finally block.
				mPullRefreshListView.setRefreshing(false);
				mPullRefreshListView.onRefreshComplete();
				removeMessages(59);
				break;
			}
		}
	};

	/**
	 * 搜索结果为空的处理
	 */
	private void resultEmpty() {
		// Hides both the list and the map, so only the empty-result text shows in either mode.
		emptyText.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);
		mMapView.setVisibility(View.GONE);
	}

	/**
	 * Builds each selector's label and value arrays with "全部" / "0" in front. Example: three
	 * classes give arrays of length 4, and classValue[2] is the id of the second class. A null
	 * list leaves that selector's arrays as they were.
	 */
	private void loadFilter() {
		Log.d(TAG, "loadFiler>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
		classes = filterVO.getClasses();
		citys = filterVO.getCitys();
		if (classes != null) {
			classList = new String[classes.size() + 1];
			classValue = new String[classes.size() + 1];
			classList[0] = "全部";
			classValue[0] = "0";
			for (int i = 0; i < classes.size(); i++) {
				classList[i + 1] = classes.get(i).getName();
				classValue[i + 1] = String.valueOf(classes.get(i).getId());
			}
		}

		if (citys != null) {
			citysList = new String[citys.size() + 1];
			citysValue = new String[citys.size() + 1];
			citysList[0] = "全部";
			citysValue[0] = "0";
			for (int i = 0; i < citys.size(); i++) {
				citysList[i + 1] = citys.get(i).getName();
				citysValue[i + 1] = String.valueOf(citys.get(i).getId());
			}
		}
	}

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.coupon_list);
		mContext = this;
		init();
	}

	private ProgressBar progressBar;
	private LinearLayout loadingLayout;

	private void init() {
		getAddressCount = 0;
		lat = StorageVO.poiLat;
		lng = StorageVO.poiLng;
		// Builds a footer view holding a spinner and the loading text; removefooter is what
		// detaches it from the list.
		LinearLayout l = new LinearLayout(this);
		l.setOrientation(LinearLayout.HORIZONTAL);
		progressBar = new ProgressBar(this);
		l.addView(progressBar, WClayoutParams);
		TextView tv = new TextView(this);
		tv.setText(this.getString(R.string.text_loading));
		tv.setGravity(Gravity.CENTER_VERTICAL);
		tv.setTextColor(Color.BLACK);
		l.addView(tv, FFlayoutParams);
		l.setGravity(Gravity.CENTER);
		loadingLayout = new LinearLayout(this);
		loadingLayout.setBackgroundColor(0x000000);
		loadingLayout.setBackgroundResource(0);
		loadingLayout.addView(l, WClayoutParams);
		loadingLayout.setGravity(Gravity.CENTER);

		mhttp = new HttpImpl();
		poiListTitle = (TextView) findViewById(R.id.poiListTitle);
		poiListTitle.setOnClickListener(this);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		mapMode = (Button) findViewById(R.id.mapMode);
		mapMode.setOnClickListener(this);

		layoutProgress = (LinearLayout) findViewById(R.id.layoutProgress);
		// Stays visible until message 7 or message 40's fallback hides it.
		layoutProgress.setVisibility(View.VISIBLE);

		emptyText = (TextView) findViewById(R.id.emptyText);

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					@Override
					public void onRefresh() {
						Log.d("PullToRefreshScrollView",
								"onRefresh>>>>>>>>>>>>>>>>>>>>>>>>>"
										+ "startpos:" + startpos
										+ ";mTotalCount:" + mTotalCount);
						// Example: with 45 results, a pull at startpos 40 fetches the last 5 rows,
						// and startpos becomes 60. The next pull only shows the toast and closes
						// the refresh header with message 59.
						if (startpos < mTotalCount) {
							getMoreCouponList();
						} else {
							Tools.showLongToast(mContext,"已经到最后一条数据");
							mHandler.sendEmptyMessage(59);
						}
					}
				});

		mListView = mPullRefreshListView.getRefreshableView();
		mListView.setOnItemClickListener(this);
		mMapView = (MapView) findViewById(R.id.bmapView);

		spDistance = (Button) findViewById(R.id.spDistance);
		spDistance.setOnClickListener(this);
		sptrait = (Button) findViewById(R.id.sptrait);
		sptrait.setOnClickListener(this);
		spCharge = (Button) findViewById(R.id.spCity);
		spCharge.setOnClickListener(this);

		// The map must be set up before message 8 adds markers; getFilter and getLocation both
		// finish later, through the handler.
		createMapMode();
		getFilter();
		getLocation();
	}

	/**
	 * Does nothing when the map view or the shared manager is missing. Otherwise it starts the
	 * manager before binding this activity to it, then sets zoom level 17.
	 */
	private void createMapMode() {
		if (mMapView == null || StorageVO.mBMapMan == null)
			return;

		StorageVO.mBMapMan.start();
		Log.d(TAG, "createMapMode>>>>>>>>>>>>>>>>>>>>>>>>");
		super.initMapActivity(StorageVO.mBMapMan);
		mMapView.setBuiltInZoomControls(true);
		mMapView.setDrawOverlayWhenZooming(true);
		mMapView.getController().setZoom(17);
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	protected void onPause() {
		// Stops the shared map manager while the screen is in the background; onResume starts it
		// again.
		super.onPause();
		if (StorageVO.mBMapMan != null)
			StorageVO.mBMapMan.stop();

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (StorageVO.mBMapMan != null)
			StorageVO.mBMapMan.start();
		// Posts the status bar notification again each time the screen returns to the foreground.
		showNotify();

	}

	/**
	 * Reports "no address" through message 40; getLocation schedules it 2 seconds later when there
	 * is no GPS fix yet.
	 */
	class splashTread implements Runnable {

		@Override
		public void run() {
			Message msg = new Message();
			msg.what = 40;
			msg.obj = null;
			mHandler.sendMessage(msg);
		}

	}

	/**
	 * If a GPS fix exists, it is compared with the fix saved after the last reverse geocode. If it
	 * is more than 30 away (in the units of Tools.getGPSDistince), the address is geocoded again
	 * after 2 seconds. Otherwise the saved address name is reused at once. With no fix, the null
	 * path of message 40 handles the retry.
	 */
	private void getLocation() {
		getAddressCount++;
		if (application.getAddressVO().getLat() > 0) {
			SharedPreferences settings = getSharedPreferences("QuLvYou", 0);
			double oldLat = Double.parseDouble(settings.getString("key_last_gps_lat", "0"));
			double oldLng = Double.parseDouble(settings.getString("key_last_gps_lng", "0"));
			String name = settings.getString("key_last_gps_name", "");
			double dist = Tools.getGPSDistince(application.getAddressVO().getLng(), application.getAddressVO()
					.getLat(), oldLng, oldLat);
			lat = application.getAddressVO().getLat();
			lng = application.getAddressVO().getLng();
			
			Log.d(TAG, "dist >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>" + dist);
			if (dist > 30) {
				// The search object is created once and reused on retries; its listener feeds the
				// result back through message 40.
				if (mMKSearch == null) {
					mMKSearch = new MKSearch();
					mMKSearch.init(StorageVO.mBMapMan, new MySearchListener());
				}
				mHandler.postDelayed(new getAdressTread(), 2000);
			} else {
				Message msg = new Message();
				msg.what = 40;
				msg.obj = name;
				mHandler.sendMessage(msg);
			}
		} else {
			mHandler.postDelayed(new splashTread(), 2000);
		}
	}

	/**
	 * Opens the address picker for a result; startAnim must follow startActivityForResult so that
	 * it overrides that transition.
	 */
	private void showAdressSelect() {
		Intent it = new Intent();
		it.setClass(mContext, PoiListSelectActivity.class);
		startActivityForResult(it, ACTIVITY_REQUEST_CODE_NEARMAIN);
		startAnim();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled; the result must carry an AddressVO under "addr".
		switch (resultCode) {
		case RESULT_OK:

			AddressVO addressVo = (AddressVO) data.getSerializableExtra("addr");
			String address = addressVo.getName();
			
			int index = address.indexOf("市");
			if(index != -1)
				address = address.substring(index+"市".length(), address.length() );
			if (address.length() > 10) {
				address = address.substring(0, 10)
						+ "...";
			}
			poiListTitle.setText(address);
			// Writes the picked place into StorageVO, so screens created later start from it; this
			// screen then searches around it.
			StorageVO.poiLat =addressVo.getLat();
			StorageVO.poiLng = addressVo.getLng();
			lat=StorageVO.poiLat;
			lng=StorageVO.poiLng;
			getCouponList();

			break;

		default:
			break;
		}
	}

	private MKSearch mMKSearch = null;

	/**
	 * Only reverse geocoding is started with this listener, so every callback except
	 * onGetAddrResult is empty.
	 */
	public class MySearchListener implements MKSearchListener {

		@Override
		public void onGetAddrResult(MKAddrInfo result, int iError) {
			// On success it shows the address and saves the fix and name under the same keys
			// getLocation reads, so a later fix within 30 reuses the name without geocoding. A
			// null result goes to the retry path.
			if (result != null) {
				Log.d(TAG, "onGetAddrResult>>>>>>>>>>>>>>>>>>>>>>>>>>");
				Message msg = new Message();
				msg.what = 40;
				msg.obj = result.strAddr;
				mHandler.sendMessage(msg);
				lat = application.getAddressVO().getLat();
				lng = application.getAddressVO().getLng();
				SharedPreferences settings = getSharedPreferences("QuLvYou", 0);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("key_last_gps_lat", String.valueOf(application.getAddressVO()
						.getLat()));
				editor.putString("key_last_gps_lng", String.valueOf(application.getAddressVO()
						.getLng()));
				editor.putString("key_last_gps_name", String.valueOf(result.strAddr));
				editor.commit();
			} else {
				Message msg = new Message();
				msg.what = 40;
				msg.obj = null;
				mHandler.sendMessage(msg);
			}
		}

		@Override
		public void onGetBusDetailResult(MKBusLineResult result, int iError) {
		}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult result,
				int iError) {
		}

		@Override
		public void onGetPoiResult(MKPoiResult result, int type, int iError) {
		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult result,
				int iError) {
		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult result,
				int iError) {
		}

	}

	/**
	 * Run through mHandler.postDelayed, so it starts the reverse geocode on the main thread.
	 * Degrees become whole micro-degrees, e.g. 39.915 becomes 39915000.
	 */
	class getAdressTread implements Runnable {
		@Override
		public void run() {
			mMKSearch.reverseGeocode(new GeoPoint((int) (application.getAddressVO().getLat() * 1E6), (int) (application
					.getAddressVO().getLng() * 1E6)));
		}

	}

	private void removefooter() {
		if (mListView != null) {
			// Removes the footer only when exactly one footer is attached.
			if (mListView.getFooterViewsCount() == 1)
				mListView.removeFooterView(loadingLayout);
		}
	}

	/**
	 * Replaces all markers with one overlay per coupon and centres the map on the first. An
	 * exception stops the loop and is only logged, so the markers already added stay on the map.
	 */
	private void showDestinationLocation() {
		try {
			Log.d(TAG, "showUserLocation>>>>>>>>>>>>>>>>>>>>>>>>>>");
			mMapView.getOverlays().clear();//每次加载的标注替换上一次的
			for (int i = 0; i < mListSource.size(); i++) {
				CouponDetailVO vo=mListSource.get(i);
				GeoPoint p = new GeoPoint((int) (vo.getLat() * 1E6),
						(int) (vo.getLng() * 1E6));
				
				if(i==0)
					mMapView.getController().setCenter(p);
				Drawable marker = getResources().getDrawable(
						R.drawable.iconmarka); 
				marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker
						.getIntrinsicHeight());
				mMapView.getOverlays().add(new OverItemT(marker, this, vo));
				mMapView.invalidate();
				
			}
			
			

		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads the filter options on a worker thread and sends message 54 only when it gets a
	 * non-null result. A failure is only logged, which leaves the class and city arrays null.
	 */
	private void getFilter() {

		Runnable r = new Runnable() {
			public void run() {
				try {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("token", application.getToken());
					filterVO = mhttp
							.getCouponFilter(
									mHandler,
									"https://mobileapp.travelservice.example/api/mobile/qunawan/coupon/filterlist",
									params);
					if (filterVO != null)
						mHandler.sendEmptyMessage(54);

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

	/**
	 * Starts a fresh search. The main thread removes the footer and raises mLoadGen before the
	 * worker starts, so any pull still running becomes stale.
	 */
	private void getCouponList() {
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
					params.put("classid", classid);
					params.put("cityid", cityid);
					// A null result still sends message 8, which shows the empty state. An
					// exception skips message 8, so the previous rows stay on screen.
					mListSource = mhttp
							.getCouponList(
									mHandler,
									"https://mobileapp.travelservice.example/api/mobile/qunawan/coupon/search",
									params);

					mHandler.sendEmptyMessage(8);
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// The finally block always hides the progress bar, even when the request
					// fails.
					isgetting = false;
					mHandler.sendEmptyMessage(7);
				}

			}
		};
		new Thread(r).start();
	}

	private void getMoreCouponList() {
		// Copies the generation on the calling thread, before any later fresh search can raise it.
		final int gen = mLoadGen;
		Runnable r = new Runnable() {
			public void run() {
				try {
					isgetting = true;
					mHandler.sendEmptyMessage(58);
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("token", application.getToken());
					// Sends the current startpos without changing it; message 19 advances it only
					// if the page is accepted.
					params.put("startpos", String.valueOf(startpos));
					params.put("eachpage", String.valueOf(eachpage));
					params.put("lat", String.valueOf(lat));
					params.put("lng", String.valueOf(lng));
					params.put("radius", radius);
					params.put("classid", classid);
					params.put("cityid", cityid);
					mTempListList = mhttp
							.getCouponList(
									mHandler,
									"https://mobileapp.travelservice.example/api/mobile/qunawan/coupon/search",
									params);
					// A null or empty page sends no message 19, so neither the offset nor the list
					// changes.
					if (mTempListList != null && mTempListList.size() > 0) {
						mHandler.sendMessage(mHandler.obtainMessage(19, gen, 0));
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

	// 显示距离条件
	private void showDistanceSelector() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("选择距离");
		// Each dialog opens with the first entry checked, whatever was chosen before. A pick
		// updates the button label and radius, then starts a fresh search from offset 0.
		builder.setSingleChoiceItems(distList, 0,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Log.d(TAG, "选择距离>>>>>>>>>>>>>>>>>>>>>>" + which);
						spDistance.setText(distList[which]);
						radius = distValue[which];
						getCouponList();

						dialog.dismiss();// 删除列表对话框
					}
				});
		dialog = builder.create();
		dialog.show();
	}

	// 显示分类

	private void showClassSelector() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("选择分类");
		// Uses the arrays built by loadFilter: a pick sends classValue[which] as classid.
		builder.setSingleChoiceItems(classList, 0,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Log.d(TAG, "选择分类>>>>>>>>>>>>>>>>>>>>>>" + which);
						sptrait.setText(classList[which]);
						classid = classValue[which];

						getCouponList();
						dialog.dismiss();// 删除列表对话框
					}
				});
		dialog = builder.create();
		dialog.show();
	}

	private void showCitySelector() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("选择城市");
		// Same as the class selector, using the city arrays; the choice is sent as cityid.
		builder.setSingleChoiceItems(citysList, 0,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Log.d(TAG, "选择城市>>>>>>>>>>>>>>>>>>>>>>" + which);
						spCharge.setText(citysList[which]);
						cityid = citysValue[which];

						getCouponList();
						dialog.dismiss();// 删除列表对话框
					}
				});
		dialog = builder.create();
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.btnBack:
				finish();
				break;
			case R.id.spDistance:
				showDistanceSelector();
				break;
			case R.id.sptrait:
				showClassSelector();
				break;
			case R.id.spCity:
				showCitySelector();
				break;
			case R.id.poiListTitle:
				showAdressSelect();
				break;
			case R.id.mapMode:
				// Toggles on the visibility of the pull-to-refresh wrapper. mode is updated so
				// that message 8 keeps the same view after later searches, and the button then
				// shows the other mode's name.
				int visible = mPullRefreshListView.getVisibility();
				if (visible == View.VISIBLE) {
					mode = 1;
					mMapView.setVisibility(View.VISIBLE);
					mMapView.startAnimation(Tools.getAnimLeftButtom()[0]);

					mPullRefreshListView.setVisibility(View.GONE);
					mPullRefreshListView.startAnimation(Tools.getAnimRightTop()[1]);
					mapMode.setText(getString(R.string.list_mode));
				} else {
					mode = 0;
					// In map mode, message 8 hides the inner ListView and not only the wrapper, so
					// coming back to the list must show both again.
					mListView.setVisibility(View.VISIBLE);
					mMapView.setVisibility(View.GONE);
					mMapView.startAnimation(Tools.getAnimRightTop()[1]);

					mPullRefreshListView.setVisibility(View.VISIBLE);
					mPullRefreshListView.startAnimation(Tools.getAnimLeftButtom()[0]);
					mapMode.setText(getString(R.string.map_mode));
				}

				break;
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			Tools.writeLog(TAG+"\r\n>>>>>>>>>>>>>>>>Exception:"+e.getMessage());
			e.printStackTrace();
		} 
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.d(TAG, "onItemClick>>>>>>>>>>>>>>>>>>>>>>>>position:" + position);
		try {
			// Checks the position before passing the coupon to CouponDetailActivity through the
			// static StorageVO.coupon field rather than the Intent.
			if (mListSource != null && mListSource.size() > position) {

				Intent it = new Intent();
				StorageVO.fromDownload = false;
				CouponDetailVO  vo =mListSource
						.get(position);
				
				StorageVO.coupon= vo;
				it.setClass(mContext, CouponDetailActivity.class);
				startActivity(it);
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			Tools.writeLog(TAG+"\r\n>>>>>>>>>>>>>>>>Exception:"+e.getMessage());
			e.printStackTrace();
		}

	}

	protected void startAnim() {
		int[] anim = Tools.getActivityAnim();
		overridePendingTransition(anim[0], anim[1]);
	}

	/**
	 * Map overlay holding exactly one item, for one coupon: size() returns 1 and createItem always
	 * returns that item.
	 */
	class OverItemT extends ItemizedOverlay<OverlayItem> {
		OverlayItem overLayItem = null;
		private Drawable marker;
		private CouponDetailVO poivo = null;
		public OverItemT(Drawable marker, Context context, CouponDetailVO vo) {
			super(boundCenterBottom(marker));
			this.marker = marker;

			poivo= vo;
			GeoPoint p = new GeoPoint((int) (vo.getLat() * 1E6),
					(int) (vo.getLng() * 1E6));
			// 用给定的经纬度构造一个GeoPoint，单位是微度 (度 * 1E6)
			overLayItem = new OverlayItem(p, vo.getName(), "");

			populate(); // createItem(int)方法构造item。一旦有了数据，在调用其它方法前，首先调用这个方法
		}

		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			// Draws the coupon name in blue at text size 15, 30 pixels left of and 20 pixels below
			// the projected point, then lets the superclass draw the marker.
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
		protected OverlayItem createItem(int i) {
			return overLayItem;
		}

		@Override
		public int size() {
			return 1;
		}

		@Override
		// 点击标注时打开POI详情
		protected boolean onTap(int index) {
			Log.d(TAG, "onTap>>>>>>>>>>>>>>>>>>>>>>>>>"+poivo.getCode());

				StorageVO.poicode = poivo.getCode();
				StorageVO.fromDownload = false;
				Intent it = new Intent();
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

	/**
	 * Posts a notification the user cannot clear, with tag "QuLvYou" and id 1002, so each call
	 * replaces the last one. Tapping it brings this activity to the front through
	 * FLAG_ACTIVITY_REORDER_TO_FRONT.
	 */
	private void showNotify() {
		NotificationManager notiManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Intent notifyIntent = new Intent(this, CouponListActivity.class);
		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		PendingIntent appIntent = PendingIntent.getActivity(this, 0,
				notifyIntent, 0);
		Notification myNoti = new Notification();
		myNoti.flags = Notification.FLAG_NO_CLEAR;
		myNoti.icon = R.drawable.icon_title;
		myNoti.tickerText = getString(R.string.app_name);
		myNoti.defaults = Notification.DEFAULT_LIGHTS;
		myNoti.setLatestEventInfo(this, getString(R.string.app_name),
				getString(R.string.app_title_desc), appIntent);
		notiManager.notify("QuLvYou", 1002, myNoti);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first, non-repeated Back press closes the screen; held-key repeats and other
		// keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

}

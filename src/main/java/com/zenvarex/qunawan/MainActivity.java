/*
 * Drives the home screen: onCreate wires the views, starts location tracking and fetches the hot
 * data on a worker thread. Worker threads only fill the list fields and then post a message, and
 * mHandler, created on the main thread, builds the views from those fields. Each location fix
 * updates the stored address and starts a reverse geocode that fills the static province and city
 * names. Static StorageVO fields carry selections to the screens opened from here, and message 3
 * keeps the picture carousel rotating until onDestroy removes it.
 */
package com.zenvarex.qunawan;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.cnzz.mobile.android.sdk.MobileProbe;
import com.zenvarex.qunawan.adapter.SpecialAdapter;
import com.zenvarex.qunawan.http.HttpImpl;
import com.zenvarex.qunawan.util.Constants;
import com.zenvarex.qunawan.util.LazyImageLoader;
import com.zenvarex.qunawan.util.Tools;
import com.zenvarex.qunawan.vo.AddressVO;
import com.zenvarex.qunawan.vo.HotDataVO;
import com.zenvarex.qunawan.vo.SpecialVO;
import com.zenvarex.qunawan.vo.StorageVO;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 首页(自由玩): 热门图片、热门主题、热门季节, 旅游圈列表, 底部菜单
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "MainActivity";

	private Context mContext;
	private HttpImpl mhttp;
	private LazyImageLoader mLazyImageLoader = new LazyImageLoader(true, Constants.KEY_ICON_PATH);

	private View layoutHot;
	private ImageSwitcher imageSwitcher;
	/**
	 * Four page dots for the carousel; showHot hides the ones beyond the number of hot images.
	 */
	private ImageView[] points = new ImageView[4];
	private LinearLayout themeContent;
	private ListView listLyq;
	private TextView menu1, menu2;

	private ArrayList<HotDataVO> mImageList, mThemeList, mSeasonList;
	private ArrayList<SpecialVO> mLyqList;
	/**
	 * Index of the carousel picture now on screen. showImage keeps it within the image list, and a
	 * click on imageSwitcher opens this entry.
	 */
	private int imageIndex = 0;
	private LocationManager mLocationManager;

	/**
	 * Runs on the main thread that created it, so worker threads post here and views are touched
	 * only on that thread. This class never sends codes 0 or 9 itself, but the handler is passed
	 * to each HttpImpl call.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				showShortToast(getString(R.string.network_error));
				// Drops any further queued 0 messages, so a burst of them shows a single toast.
				removeMessages(0);
				break;
			case 1: // 热门数据
				showHot();
				break;
			case 2: // 旅游圈
				// A new adapter is built for each message. Its rows index mLyqList, the same list
				// the item-click listener reads, so positions line up.
				SpecialAdapter adapter = new SpecialAdapter(mContext);
				adapter.setDataSource(mLyqList);
				listLyq.setAdapter(adapter);
				break;
			case 3: // 切换热门图片
				// Advances the carousel. showImage wraps the index, so with three images 2 + 1 = 3
				// becomes 0.
				showImage(imageIndex + 1);
				break;
			case 9:
				Tools.showLongToast(mContext, msg.obj.toString());
				removeMessages(9);
				break;
			default:
				break;
			}
		}
	};

	private LocationListener mLocationListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			setLocation(location);
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreateWitustomHeader(savedInstanceState, R.layout.main);
		Log.d(TAG, "onCreate>>>>>>>>>>>>>>>>>>>>>>>>>>>");
		mContext = this;
		mhttp = new HttpImpl();
		// The map manager lives in a static field and is created only once, so later instances
		// reuse it. setLocation's MKSearch needs it, which is why this runs before initLocation.
		if (StorageVO.mBMapMan == null) {
			StorageVO.mBMapMan = new BMapManager(getApplication());
		}
		initLocation();

		layoutHot = findViewById(R.id.layoutHot);
		themeContent = (LinearLayout) findViewById(R.id.themeContent);
		points[0] = (ImageView) findViewById(R.id.point1);
		points[1] = (ImageView) findViewById(R.id.point2);
		points[2] = (ImageView) findViewById(R.id.point3);
		points[3] = (ImageView) findViewById(R.id.point4);
		imageSwitcher = (ImageSwitcher) findViewById(R.id.imageSwitcher);
		imageSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
			public View makeView() {
				ImageView view = new ImageView(mContext);
				view.setScaleType(ImageView.ScaleType.CENTER_CROP);
				view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
						FrameLayout.LayoutParams.FILL_PARENT));
				return view;
			}
		});
		imageSwitcher.setOnClickListener(this);
		listLyq = (ListView) findViewById(R.id.listLyq);
		listLyq.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Tools.redirectByCity(mLyqList.get(position).getUrl(), mContext);
			}
		});
		menu1 = (TextView) findViewById(R.id.menu1);
		menu1.setOnClickListener(this);
		menu2 = (TextView) findViewById(R.id.menu2);
		menu2.setOnClickListener(this);
		((Button) findViewById(R.id.btnSearch)).setOnClickListener(this);
		// Only the hot tab loads at start; the list behind menu2 is fetched the first time that
		// tab is shown.
		getHotData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebinding and restyling on every resume restores this tab's highlight, because onClick
		// marks the tapped footer tab before leaving.
		bindFootOnClick();
		setFootClickStyle(R.id.frameFreeFlay);
		MobileProbe.onResume(this, "首页");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobileProbe.onPause(this, "首页");
	}

	@Override
	protected void onDestroy() {
		// Removing the pending tick ends the five-second carousel loop with the activity. Removing
		// the location updates stops the listener from firing afterwards.
		mHandler.removeMessages(3);
		if (mLocationManager != null) {
			mLocationManager.removeUpdates(mLocationListener);
		}
		super.onDestroy();
	}

	private void bindFootOnClick() {
		frameNearFind.setOnClickListener(this);
		frameThemeType.setOnClickListener(this);
		frameFreeFlay.setOnClickListener(this);
		frameCity.setOnClickListener(this);
		frameMore.setOnClickListener(this);
	}

	/**
	 * 取得当前位置, 存入application
	 */
	private void initLocation() {
		try {
			mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			// Each enabled provider is read for a cached fix and also registered, so with both GPS
			// and network on, updates from both reach setLocation. Updates come at most every
			// 60000 ms and only after at least 100 m of movement.
			String[] providers = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };
			for (String provider : providers) {
				if (mLocationManager.isProviderEnabled(provider)) {
					setLocation(mLocationManager.getLastKnownLocation(provider));
					mLocationManager.requestLocationUpdates(provider, 60000, 100, mLocationListener);
				}
			}
		} catch (Exception e) {
			Tools.writeLog(TAG + "\r\n>>>>>>>>>>>>>>>>Exception:" + e.getMessage());
			e.printStackTrace();
		}
	}

	private void setLocation(Location location) {
		// getLastKnownLocation gives null when no fix is cached, so that case is skipped.
		if (location == null) {
			return;
		}
		Log.d(TAG, "setLocation>>>>>>>>>>>>>>>>>>>>" + location.getLatitude() + "," + location.getLongitude());
		AddressVO addr = getAddressVO();
		addr.setLat(location.getLatitude());
		addr.setLng(location.getLongitude());
		setAddressVO(addr);
		// 当前省份、城市(城市指南据此预选), 写法同省份、城市列表: 浙江、杭州
		MKSearch search = new MKSearch();
		search.init(StorageVO.mBMapMan, new MKSearchListener() {
			public void onGetAddrResult(MKAddrInfo result, int error) {
				if (result != null && result.addressComponents != null) {
					// The trailing suffix is dropped to match the list spelling: 浙江省 becomes 浙江
					// and 北京市 becomes 北京, and the city 杭州市 becomes 杭州.
					StorageVO.shengfenName = result.addressComponents.province.replaceFirst("[省市]$", "");
					StorageVO.cityName = result.addressComponents.city.replaceFirst("市$", "");
				}
			}

			public void onGetDrivingRouteResult(MKDrivingRouteResult result, int error) {
			}

			public void onGetPoiResult(MKPoiResult result, int type, int error) {
			}

			public void onGetTransitRouteResult(MKTransitRouteResult result, int error) {
			}

			public void onGetWalkingRouteResult(MKWalkingRouteResult result, int error) {
			}

			public void onGetBusDetailResult(MKBusLineResult result, int error) {
			}
		});
		// GeoPoint takes microdegrees as ints, so latitude 30.25 becomes 30250000. The answer
		// arrives later in onGetAddrResult.
		search.reverseGeocode(new GeoPoint((int) (location.getLatitude() * 1e6), (int) (location.getLongitude() * 1e6)));
	}

	/**
	 * 热门图片、热门主题、热门季节
	 */
	private void getHotData() {
		Runnable r = new Runnable() {
			public void run() {
				try {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("token", getToken());
					// The three requests run one after another on this thread, and showHot checks
					// each resulting list for null. An exception skips message 1 and leaves the
					// hot area empty.
					mImageList = mhttp.getHotImage(mHandler, "https://mobileapp.travel.example/api/mobile/qunawan/tour/hotimage", params);
					mThemeList = mhttp.getHotThemeList(mHandler, "https://mobileapp.travel.example/api/mobile/qunawan/tour/hotthemelist", params);
					mSeasonList = mhttp.getHotSeason(mHandler, "https://mobileapp.travel.example/api/mobile/qunawan/tour/hotseason", params);
					mHandler.sendEmptyMessage(1);
				} catch (Exception e) {
					Tools.writeLog(TAG + "\r\n>>>>>>>>>>>>>>>>Exception:" + e.getMessage());
					e.printStackTrace();
				}
			}
		};
		new Thread(r).start();
	}

	/**
	 * 旅游圈
	 */
	private void getLyqList() {
		Runnable r = new Runnable() {
			public void run() {
				try {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("token", getToken());
					// Only the first page of 20 entries is requested.
					params.put("startpos", "0");
					params.put("eachpage", "20");
					mLyqList = mhttp.getCityLYQList(mHandler, "https://mobileapp.travelapp.example/api/mobile/qunawan/lyq/lyqlist", params);
					// A null result posts nothing and leaves mLyqList null, so showMenu fetches
					// again on the next switch to this tab.
					if (mLyqList != null) {
						mHandler.sendEmptyMessage(2);
					}
				} catch (Exception e) {
					Tools.writeLog(TAG + "\r\n>>>>>>>>>>>>>>>>Exception:" + e.getMessage());
					e.printStackTrace();
				}
			}
		};
		new Thread(r).start();
	}

	private void showHot() {
		// With two images, dots 0 and 1 show while dots 2 and 3 are gone.
		if (mImageList != null && mImageList.size() > 0) {
			for (int i = 0; i < points.length; i++) {
				points[i].setVisibility(i < mImageList.size() ? View.VISIBLE : View.GONE);
			}
			showImage(0);
		}
		// Clearing first keeps a repeated showHot from stacking duplicate sections.
		themeContent.removeAllViews();
		if (mThemeList != null && mThemeList.size() > 0) {
			View hotLayout = View.inflate(mContext, R.layout.main_hot_layout, null);
			LinearLayout contentHot = (LinearLayout) hotLayout.findViewById(R.id.contentHot);
			for (int i = 0; i < mThemeList.size(); i++) {
				// Declared final so the anonymous listener captures this row's own entry.
				final HotDataVO vo = mThemeList.get(i);
				View row = View.inflate(mContext, R.layout.main_hot_row, null);
				((TextView) row.findViewById(R.id.themeTitle)).setText(vo.getTitle());
				((TextView) row.findViewById(R.id.themeDesc)).setText(vo.getDesc());
				loadImage((ImageView) row.findViewById(R.id.themeImage), vo.getImg());
				row.findViewById(R.id.frameLayout).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						openHotPoiList("hottheme", vo);
					}
				});
				contentHot.addView(row);
			}
			themeContent.addView(hotLayout);
		}
		if (mSeasonList != null && mSeasonList.size() > 0) {
			View seasonRow = View.inflate(mContext, R.layout.main_hot_season_row, null);
			int[] ids = { R.id.season1, R.id.season2, R.id.season3 };
			// There are at most three season slots. Only slots with data are made visible and get
			// a listener.
			for (int i = 0; i < ids.length && i < mSeasonList.size(); i++) {
				final HotDataVO vo = mSeasonList.get(i);
				ImageView season = (ImageView) seasonRow.findViewById(ids[i]);
				season.setVisibility(View.VISIBLE);
				loadImage(season, vo.getImg());
				season.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						openHotPoiList("hotseason", vo);
					}
				});
			}
			themeContent.addView(seasonRow);
		}
	}

	/**
	 * 显示第index张热门图片, 5秒后换下一张
	 */
	private void showImage(int index) {
		// mImageList must be non-empty here. showHot checks this before the first call, and only
		// this method schedules message 3.
		imageIndex = index % mImageList.size();
		for (int i = 0; i < points.length; i++) {
			points[i].setImageResource(i == imageIndex ? R.drawable.point_focus : R.drawable.point_nomal);
		}
		final String url = mImageList.get(imageIndex).getImg();
		mLazyImageLoader.loadDrawableWithFlux("", url, false, new LazyImageLoader.LazyImageCallback() {
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				// Loads can finish out of order. Comparing with the URL of the entry now current
				// drops a late picture that belongs to an earlier index.
				if (imageDrawable != null && url.equals(mImageList.get(imageIndex).getImg())) {
					imageSwitcher.setImageDrawable(imageDrawable);
				}
			}
		});
		// Removing first leaves one pending tick, so each call restarts the five-second wait
		// instead of adding a second timer.
		mHandler.removeMessages(3);
		mHandler.sendEmptyMessageDelayed(3, 5000);
	}

	private void loadImage(final ImageView view, String url) {
		mLazyImageLoader.loadDrawableWithFlux("", url, false, new LazyImageLoader.LazyImageCallback() {
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				if (imageDrawable != null) {
					view.setImageDrawable(imageDrawable);
				}
			}
		});
	}

	/**
	 * 热门主题/热门季节的景点列表
	 */
	private void openHotPoiList(String type, HotDataVO vo) {
		// The selection travels through static StorageVO fields rather than intent extras, and
		// type tells a hot theme from a hot season.
		StorageVO.type = type;
		StorageVO.mtid = vo.getMtid();
		StorageVO.issue = vo.getIssue();
		Intent it = new Intent();
		it.setClass(mContext, HotPoiListActivity.class);
		startActivity(it);
	}

	/**
	 * 热门 / 旅游圈
	 */
	private void showMenu(boolean hot) {
		layoutHot.setVisibility(hot ? View.VISIBLE : View.GONE);
		listLyq.setVisibility(hot ? View.GONE : View.VISIBLE);
		menu1.setBackgroundResource(hot ? R.color.white : R.color.greenfocus);
		menu1.setTextColor(getResources().getColor(hot ? R.color.greenfocus : R.color.white));
		menu2.setBackgroundResource(hot ? R.color.greenfocus : R.color.white);
		menu2.setTextColor(getResources().getColor(hot ? R.color.white : R.color.greenfocus));
		// The list loads the first time this tab is shown, and again only while it is still null.
		if (!hot && mLyqList == null) {
			getLyqList();
		}
	}

	@Override
	public void onClick(View v) {
		try {
			// One Intent is shared by all the cases that open another screen.
			Intent it = new Intent();
			switch (v.getId()) {
			case R.id.menu1:
				showMenu(true);
				break;
			case R.id.menu2:
				showMenu(false);
				break;
			case R.id.btnSearch:
				it.setClass(mContext, MainSearchActivity.class);
				startActivity(it);
				break;
			case R.id.imageSwitcher: // 热门图片对应的景点
				// The size check covers a click that comes before the hot data has arrived.
				if (mImageList != null && mImageList.size() > imageIndex) {
					StorageVO.poicode = mImageList.get(imageIndex).getCode();
					StorageVO.fromDownload = false;
					it.setClass(mContext, PoiDetailActivity.class);
					startActivity(it);
				}
				break;
			case R.id.frameYouji:
				setFootClickStyle(R.id.frameYouji);
				StorageVO.type = "theme";
				it.setClass(mContext, TravelsActivity.class);
				startActivity(it);
				break;
			case R.id.frameNearFind:
				setFootClickStyle(R.id.frameNearFind);
				it.setClass(mContext, NearVisitActivity.class);
				startActivity(it);
				break;
			case R.id.frameCity:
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
		} catch (Exception e) {
			Tools.writeLog(TAG + "\r\n>>>>>>>>>>>>>>>>Exception:" + e.getMessage());
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back asks for confirmation first. Returning true consumes the key, so the default
			// handling does not close the screen.
			new AlertDialog.Builder(this).setMessage(getString(R.string.do_exist))
					.setPositiveButton(R.string.menuConfirm, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							destroyService();
							finish();
						}
					}).setNegativeButton(R.string.menuCancel, null).show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/***
	 * 销毁通知栏, 停止后台发送服务
	 */
	private void destroyService() {
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel("QuLvYou", 1002);
		// The notification is cancelled by tag and id, which must match the ones it was posted
		// with.
		if (StorageVO.sendService != null) {
			Log.d(TAG, "mContext.stopService>>>>>>>>>>>>>>>>>>>>>>>>>>");
			stopService(StorageVO.sendService);
			// Cleared so that a second call does not stop the service again.
			StorageVO.sendService = null;
		}
	}
}

/*
 * Shows route plans from a start address to a target point of interest on a map, switching between
 * driving, transit and walking modes. onResume sets up one MKSearch whose listener receives
 * reverse-geocode and route results asynchronously, and two seconds after that first setup a
 * driving search starts. The show*Line methods post a progress message to mHandler and start a
 * search. Each route callback draws the first plan, builds the estimated distance/time text and
 * rebuilds the detail list through showRoutePlanDetail, according to planType. The start lives in
 * addressVo and the target in the static StorageVO.poiDetailVO; either can be replaced through
 * PoiListSelectActivity results, which repeat the search for the current mode.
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
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.map.TransitOverlay;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKLine;
import com.baidu.mapapi.search.MKPlanNode;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKRoute;
import com.baidu.mapapi.search.MKRoutePlan;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKStep;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRoutePlan;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.cnzz.mobile.android.sdk.MobileProbe;
import com.zenvarex.qunawan.util.Tools;
import com.zenvarex.qunawan.vo.AddressVO;
import com.zenvarex.qunawan.vo.PoiDetailVO;
import com.zenvarex.qunawan.vo.StorageVO;

public class PoiTrafficActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = "PoiTrafficActivity";
	static boolean m_bKeyRight = true;
	View mPopView = null;
	MapView mMapView = null;
	MKSearch mSearch = null;
	private Context mContext;

	Button btnLocationTushuo;
	Button btnLocationNavigation;
	Button btnCitySearch;

	private TextView btnMapLeft;
	private TextView btnMapCenter;
	private TextView btnMapRight;
	
	private LinearLayout layoutPlanTitle;
	private LinearLayout layoutPlanDetail;
	private FrameLayout frameMap;
	private ScrollView planScrollView;
	private LinearLayout layoutMylocation;
	private LinearLayout layoutTargetlocation;
	private TextView routeTarget;
	private TextView routePlan;
	private TextView myLocation;
	private TextView targetPoiName;
	
	private Button btn_back;
	/**
	 * Assumed average speeds in km/h for driving, transit and walking. The route callbacks and the
	 * transit detail list divide distances by them to estimate travel time.
	 */
	private int drivingSpeed = 60;
	private int busSpeed = 20;
	private int walkingSpeed = 5;
	private QNWApplication application = null;
	/**
	 * Current mode: 0 driving, 1 transit, 2 walking. Only changeBackground sets it;
	 * showRoutePlanDetail and onActivityResult read it to pick which detail to build or which
	 * search to repeat.
	 */
	private int planType = 0;
	private MyOverlay mOverlay = null;
	/**
	 * Latest results kept for the detail panel. Each route callback replaces its own field, and
	 * showRoutePlanDetail builds nothing for a mode whose field is still null.
	 */
	private MKRoutePlan drivingPlan = null;
	private MKTransitRouteResult transitRes = null;
	private MKRoutePlan walkingPlan = null;
	/**
	 * Kept so showDrivingPolicy can dismiss an open policy dialog before showing a new one.
	 */
	private Dialog dialog = null;
	private Button btnPolicy = null;
	/**
	 * Start of the route. It is taken from the application at init and replaced when the
	 * start-point picker returns.
	 */
	private AddressVO addressVo = null;
	/**
	 * Index into drivingRouteNames used for the policy button label. The policy dialog sets it,
	 * and the driving tab resets it to 0.
	 */
	private int drivingPolicy = 0;
	/**
	 * Last "about N km / H h M min" text built by a route callback. The driving and walking detail
	 * views reuse it as their headline.
	 */
	private String distanceAndTime;
	private String buscity;
	/**
	 * Request codes that tell onActivityResult whether the picker returned a new start or a new
	 * target.
	 */
	private static final int ACTIVITY_REQUEST_CODE_FROM = 99;
	private static final int ACTIVITY_REQUEST_CODE_TARGET = 98;
	
	/**
	 * Runs on the main thread, so search callbacks can update views through messages. what 9 shows
	 * a search-failure text; what 41 shows a progress text and refreshes the target labels.
	 * removeMessages drops any other queued message with the same what, so only the one being
	 * handled is shown.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Tools.showLongToast(mContext,
						getString(R.string.network_error));
				removeMessages(0);
				break;
			case 9:
				if (msg.obj != null) {
					Toast.makeText(PoiTrafficActivity.this, msg.obj.toString(),
							Toast.LENGTH_LONG).show();
					routePlan.setText(msg.obj.toString());
				}
				removeMessages(9);
				break;
			case 41:
				if (msg.obj != null) {
					Tools.showLongToast(mContext, msg.obj.toString());
					// The target labels are refreshed here because onActivityResult may have just
					// replaced StorageVO.poiDetailVO before starting the search.
					routeTarget.setText(StorageVO.poiDetailVO.getName());
					routePlan.setText(msg.obj.toString());
					targetPoiName.setText(StorageVO.poiDetailVO.getName());
				}
				removeMessages(41);
				break;
			}
		}
	};

	/**
	 * Labels for the three driving policies. Each index matches the value the policy dialog passes
	 * to showDrivingLine.
	 */
	private static String[] drivingRouteNames = { "时间最短","距离最短","费用最少 " };

	/***
	 * 初始化界面的入口
	 * 
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.poi_map);
		mContext = this;
		this.init();
	}

	/**
	 * Looks up views and wires this activity as click listener for the back button, the three mode
	 * tabs, the plan title and both location rows, then configures the map. It must run after
	 * setContentView, since every findViewById depends on the poi_map layout.
	 */
	private void init() {
		this.application = (QNWApplication) getApplication();
		addressVo = this.application.getAddressVO();
		btn_back = (Button) findViewById(R.id.btnBack);
		btn_back.setOnClickListener(this);
		this.btnMapLeft = (TextView) findViewById(R.id.btnMapLeft);
		this.btnMapLeft.setOnClickListener(this);
		this.btnMapCenter = (TextView) findViewById(R.id.btnMapCenter);
		this.btnMapCenter.setOnClickListener(this);
		this.btnMapRight = (TextView) findViewById(R.id.btnMapRight);
		this.btnMapRight.setOnClickListener(this);
		mMapView = (MapView) findViewById(R.id.bmapView);
		mOverlay = new MyOverlay(getResources().getDrawable(R.drawable.iconmarka), mMapView);
		routeTarget = (TextView) findViewById(R.id.routeTarget);
		routePlan = (TextView) findViewById(R.id.routePlan);
		this.layoutPlanTitle = (LinearLayout)findViewById(R.id.layoutPlanTitle);
		this.layoutPlanTitle.setOnClickListener(this);
		this.frameMap = (FrameLayout)findViewById(R.id.frameMap);
		
		this.planScrollView = (ScrollView)findViewById(R.id.planScrollView);
		this.layoutMylocation = (LinearLayout)findViewById(R.id.layoutMylocation);
		this.layoutMylocation.setOnClickListener(this);
		this.layoutTargetlocation = (LinearLayout)findViewById(R.id.layoutTargetlocation);
		this.layoutTargetlocation.setOnClickListener(this);
		
		myLocation = (TextView)findViewById(R.id.myLocation);
		this.layoutPlanDetail = (LinearLayout)findViewById(R.id.layoutPlanDetail);
		this.targetPoiName = (TextView)findViewById(R.id.targetPoiName);
		this.createMapMode();
	}

	/**
	 * Starts the shared map manager held in StorageVO and sets zoom 17 with built-in zoom
	 * controls. It does nothing when either the view or the manager is missing.
	 */
	private void createMapMode() {
		if (mMapView != null && StorageVO.mBMapMan != null) {
			StorageVO.mBMapMan.start();
			MapController mMapController = mMapView.getController();
			mMapView.setBuiltInZoomControls(true);
			mMapController.setZoom(17.0f);
		}
	}

	/***
	 * 入口，初始化百度MapApi接口
	 * 
	 */
	private void iniMKSearch() {
		// The null check makes setup happen once even though onResume calls this on every resume.
		// So the listener, the reverse-geocode request and the delayed first search are issued
		// only on the first resume.
		if (mSearch == null) {
			mSearch = new MKSearch();
			mSearch.init(StorageVO.mBMapMan, new MKSearchListener() {
				@Override
				public void onGetAddrResult(MKAddrInfo result, int iError) {
					if(result != null){
						myLocation.setText(result.strAddr);
					}
				}

				@Override
				public void onGetPoiResult(MKPoiResult res, int arg1, int iError) {
					
				}

				@Override
				public void onGetDrivingRouteResult(MKDrivingRouteResult res,
						int iError) {
					// Success needs iError 0 and a non-null result; otherwise a what-9 message
					// shows the no-driving-route text. Any exception thrown while drawing is
					// printed and swallowed.
					try {
						if (iError == 0 && res != null) {
							if (mMapView == null) {
								return;
							} else {
								mMapView.getOverlays().clear();
								RouteOverlay routeOverlay = new RouteOverlay(
										PoiTrafficActivity.this,
										mMapView);
								Log.d(TAG,"onGetDrivingRouteResult>>>>>>>>>>>>>>>>planNum:"+res.getNumPlan());
								// 此处仅展示一个方案作为示例
								PoiTrafficActivity.this.drivingPlan = res.getPlan(0);
								routeOverlay.setData(PoiTrafficActivity.this.drivingPlan.getRoute(0));
								// 清除其他图层
								mMapView.getOverlays().clear();
								//拆解时间和总路线
								int distance = PoiTrafficActivity.this.drivingPlan.getRoute(0).getDistance();
								// The estimate uses whole kilometres and the driving speed,
								// dropping the part below a kilometre. Example: 125400 m gives 125
								// km; 125/60 = 2 hours; 125%60 = 5, and 5/60*60 = 5 minutes; the
								// text is 约125公里/2小时5分钟.
								int busMiles = distance /1000;
								int busHours = (int)(Math.floor(busMiles/drivingSpeed));
								if(busMiles > 0){
									int busMinuts = (int)((float)(busMiles%drivingSpeed)/(float)drivingSpeed*60f);
									PoiTrafficActivity.this.distanceAndTime = "约"+busMiles+"公里/"+busHours+"小时"+busMinuts+"分钟";
								}else{
									// Under one kilometre the estimate uses metres per minute
									// instead, 60*1000/60 = 1000 m/min. For 800 m, 800/1000 = 0,
									// which is raised to the 1-minute floor, giving 约800米/0小时1分钟.
									int busMinuts = (int)(float)(distance/(drivingSpeed*1000/60));
									if(busMinuts <= 0){
										busMinuts = 1;
									}
									PoiTrafficActivity.this.distanceAndTime = "约"+distance+"米/"+busHours+"小时"+busMinuts+"分钟";
								}
								// 设置路线图层数据
								routeOverlay.setStMarker(getResources().getDrawable(R.drawable.icon_st));
								routeOverlay.setEnMarker(getResources().getDrawable(R.drawable.icon_en));
								routePlan.setText(PoiTrafficActivity.this.distanceAndTime);
								// 添加路线图层到地图MapView中
								mMapView.getOverlays().add(routeOverlay);

								// 执行刷新使生效
								mMapView.refresh();
								// Zooming to the overlay span fits the whole route on screen; the
								// map then pans to the start point.
								mMapView.getController().zoomToSpan(routeOverlay.getLatSpanE6(),routeOverlay.getLonSpanE6());
								// 使地图移动到开始位置
								mMapView.getController().animateTo(res.getStart().pt);
								// Rebuilds the detail panel, which shows driving steps only while
								// planType is 0.
								PoiTrafficActivity.this.showRoutePlanDetail();
							}
						} else {
							Message msg = new Message();
							msg.what = 9;
							msg.obj = "抱歉,未找到该地点的驾车路线!";
							mHandler.sendMessage(msg);
							return;
						}
					} catch (NullPointerException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onGetTransitRouteResult(MKTransitRouteResult res,
						int iError) {
					// Same flow as the driving callback, but the whole result is kept in
					// transitRes because the detail panel lists every transit plan, not just the
					// first.
					try {
						Log.d("RoutePlan", "the res is " + res + "__" + iError);
						if (iError == 0 && res != null) {
							if (mMapView == null) {
								return;
							} else {
								// 清除其他图层
								mMapView.getOverlays().clear();
								PoiTrafficActivity.this.transitRes = res;
								TransitOverlay routeOverlay = new TransitOverlay(
										PoiTrafficActivity.this,
										mMapView);
								// 此处仅展示一个方案作为示例
								MKTransitRoutePlan transitPlan = res.getPlan(0);
								mMapView.getOverlays().clear();
								// TransitOverlay takes the whole plan, so all its walking and
								// riding legs are drawn.
								routeOverlay.setData(transitPlan);

								// The headline estimate uses only the first route of the plan,
								// while the detail list uses each plan's total distance.
								int distance = transitPlan.getRoute(0)
										.getDistance();
								//拆分时间和总路线
								int busMiles = distance /1000;
								int busHours = (int)(Math.floor(busMiles/busSpeed));
								if(busMiles > 0){
									int busMinuts = (int)((float)(busMiles%busSpeed)/(float)busSpeed*60f);
									PoiTrafficActivity.this.distanceAndTime = "约"+busMiles+"公里/"+busHours+"小时"+busMinuts+"分钟";
								}else{
									// Integer division gives the transit rate as 20*1000/60 = 333
									// m/min, so 800 m gives 800/333 = 2 minutes.
									int busMinuts = (int)(float)(distance/(busSpeed*1000/60));
									if(busMinuts <= 0){
										busMinuts = 1;
									}
									PoiTrafficActivity.this.distanceAndTime = "约"+distance+"米/"+busHours+"小时"+busMinuts+"分钟";
								}
								// 设置路线图层数据
								routeOverlay.setStMarker(getResources().getDrawable(R.drawable.icon_st));
								routeOverlay.setEnMarker(getResources().getDrawable(R.drawable.icon_en));
								routePlan.setText(PoiTrafficActivity.this.distanceAndTime);
								// 添加路线图层到地图MapView中
								mMapView.getOverlays().add(routeOverlay);

								// 执行刷新使生效
								mMapView.refresh();
								mMapView.getController().zoomToSpan(
										routeOverlay.getLatSpanE6(),
										routeOverlay.getLonSpanE6());
								// 使地图移动到开始位置
								mMapView.getController().animateTo(
										res.getStart().pt);
								PoiTrafficActivity.this.showRoutePlanDetail();
							}
						} else {
							Message msg = new Message();
							msg.what = 9;
							msg.obj = "抱歉,未找到该地点的公交路线!";
							mHandler.sendMessage(msg);
							return;
						}
					} catch (NullPointerException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onGetWalkingRouteResult(MKWalkingRouteResult res,
						int iError) {
					try {
						// Same flow as the driving callback, using walkingSpeed; walkingPlan is
						// kept for the walking step list.
						if (iError == 0 && res != null) {
							if (mMapView == null) {
								return;
							} else {
								mMapView.getOverlays().clear();
								RouteOverlay routeOverlay = new RouteOverlay(
										PoiTrafficActivity.this,
										mMapView);
								// 此处仅展示一个方案作为示例
								PoiTrafficActivity.this.walkingPlan = res.getPlan(0);
								routeOverlay.setData(PoiTrafficActivity.this.walkingPlan.getRoute(0));
								// 清除其他图层
								mMapView.getOverlays().clear();
								int distance = PoiTrafficActivity.this.walkingPlan.getRoute(0).getDistance();
								// Example: 12345 m gives 12 km; 12/5 = 2 hours; 12%5 = 2, and
								// 2/5*60 = 24 minutes. Below 1 km the rate is 5*1000/60 = 83
								// m/min, so 800 m gives 9 minutes.
								int walkingMiles = distance /1000;
								int walkingHours = (int)(Math.floor(walkingMiles/walkingSpeed));
								if(walkingMiles > 0){
									int walkingMinuts = (int)((float)(walkingMiles%walkingSpeed)/(float)walkingSpeed*60f);
									PoiTrafficActivity.this.distanceAndTime = "约"+walkingMiles+"公里/"+walkingHours+"小时"+walkingMinuts+"分钟";
								}else{
									int walkingMinuts = (int)(float)(distance/(walkingSpeed*1000/60));
									if(walkingMinuts <= 0){
										walkingMinuts = 1;
									}
									PoiTrafficActivity.this.distanceAndTime = "约"+distance+"米/"+walkingHours+"小时"+walkingMinuts+"分钟";
								}
								// 设置路线图层数据
								routeOverlay.setStMarker(getResources().getDrawable(R.drawable.icon_st));
								routeOverlay.setEnMarker(getResources().getDrawable(R.drawable.icon_en));
								routePlan.setText(PoiTrafficActivity.this.distanceAndTime);
								// 添加路线图层到地图MapView中
								mMapView.getOverlays().add(routeOverlay);
								// 执行刷新使生效
								mMapView.refresh();
								mMapView.getController().zoomToSpan(
										routeOverlay.getLatSpanE6(),
										routeOverlay.getLonSpanE6());
								// 使地图移动到开始位置
								mMapView.getController().animateTo(res.getStart().pt);
								PoiTrafficActivity.this.showRoutePlanDetail();
							}
						} else {
							Message msg = new Message();
							msg.what = 9;
							msg.obj = "抱歉,未找到该地点的步行路线!";
							mHandler.sendMessage(msg);
							return;
						}
					} catch (NullPointerException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onGetPoiDetailSearchResult(int type, int iError) {}

				@Override
				public void onGetShareUrlResult(MKShareUrlResult result,
						int type, int error) {
					
				}

				@Override
				public void onGetBusDetailResult(MKBusLineResult result,
						int iError) {
					
				}

				@Override
				public void onGetSuggestionResult(MKSuggestionResult res,
						int arg1) {
					
				}
			});
			// Both calls need the mSearch initialised above. The reverse-geocode answer arrives in
			// onGetAddrResult, and the label is filled from the current target.
			this.getAddressString();
			this.routeTarget.setText(StorageVO.poiDetailVO.getName());
			// The first route search starts 2 seconds after the first resume, through splashTread.
			// It passes policy value 0, matching drivingPolicy.
			this.mHandler.postDelayed(new splashTread(), 2000);
		}
	}
	
	/**
	 * Clears layoutPlanDetail and rebuilds it for the current planType from that mode's stored
	 * result. If the stored result is null, nothing is added and the panel stays empty.
	 */
	private void showRoutePlanDetail(){
		this.layoutPlanDetail.removeAllViews();
		if(this.planType == 0 && this.drivingPlan != null){
			TextView textView0 = new TextView(this.mContext);
			textView0.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			textView0.setText("全程");
			textView0.setPadding(0, 10, 0, 0);
			textView0.setTextSize(16f);
			textView0.setTextColor(this.mContext.getResources().getColor(R.color.greennomal));
			this.layoutPlanDetail.addView(textView0);
			
			LinearLayout titleLayout = new LinearLayout(this.mContext);
			titleLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			titleLayout.setPadding(10, 10, 10, 0);
			
			TextView textView1 = new TextView(this.mContext);
			textView1.setText(distanceAndTime);
			textView1.setPadding(0, 0, 10, 0);
			textView1.setTextSize(16f);
			textView1.setTextColor(this.mContext.getResources().getColor(R.color.black));
			titleLayout.addView(textView1);

			// The policy button shows the current drivingRouteNames label and opens the policy
			// dialog. A new button is created on each rebuild, so btnPolicy refers to the latest
			// one.
			this.btnPolicy = new Button(this.mContext);
			this.btnPolicy.setTextSize(16f);
			this.btnPolicy.setTextColor(this.mContext.getResources().getColor(R.color.gray));
			this.btnPolicy.setBackgroundResource(R.drawable.routeplan_spinner_bg);
			this.btnPolicy.setText(drivingRouteNames[this.drivingPolicy]);
			this.btnPolicy.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			this.btnPolicy.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					PoiTrafficActivity.this.showDrivingPolicy();
				}
			});
			titleLayout.addView(this.btnPolicy);
			this.layoutPlanDetail.addView(titleLayout);
			
			// Driving steps are appended after the headline row.
			this.onDrivingSelected();
		}else if(this.planType == 1 && this.transitRes != null){
			// Builds one expandable row per transit plan, numbered from 1. The time uses the
			// plan's total distance in whole km at busSpeed: for example, 27 km gives 27/20 = 1
			// hour and 7/20*60 = 21 minutes.
			int plancount = this.transitRes.getNumPlan();
			for(int i =0;i<plancount;i++){
				MKTransitRoutePlan transitPlan = this.transitRes.getPlan(i);
				int distance = transitPlan.getDistance()/1000;
				int hours = (int)Math.floor(distance/busSpeed);
				int minuts = (int)(((float)(distance%busSpeed)/(float)busSpeed)*60f);
				String disTime = "约" +distance +"公里/"+hours+"小时"+minuts+"分钟";
				String lineName = "";
				LayoutInflater mInflater = LayoutInflater.from(this.mContext);
				LinearLayout lineRow = (LinearLayout)mInflater.inflate(R.layout.routeplan_bus_row1, null);
				final ImageView spinerImage = (ImageView)lineRow.findViewById(R.id.spinerImage);
				final LinearLayout busLineTitle = (LinearLayout)lineRow.findViewById(R.id.busLineTitle);
				// Toggles the detail block, found as the second child of the title's parent, and
				// flips the arrow image to match.
				busLineTitle.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						LinearLayout busLineDetail = (LinearLayout)((LinearLayout)v.getParent()).getChildAt(1);
						if(busLineDetail.getVisibility() == View.VISIBLE){
							spinerImage.setImageResource(R.drawable.spinner_bg);
							busLineDetail.setVisibility(View.GONE);
						}else{
							spinerImage.setImageResource(R.drawable.spinner_bg_up);
							busLineDetail.setVisibility(View.VISIBLE);
						}
					}
				});
				TextView numText = (TextView)lineRow.findViewById(R.id.lineNum);
				numText.setText(String.valueOf(i+1));
				TextView disTimeText = (TextView)lineRow.findViewById(R.id.lineDisTime);
				disTimeText.setText(disTime);
				LinearLayout layoutLineDetail = (LinearLayout)lineRow.findViewById(R.id.layoutLineDetail);
				int numRoutes = transitPlan.getNumRoute();
				int numLines = transitPlan.getNumLines();
				int lineIndex = 0;
				// Goes through the plan's routes in order; lineIndex equals x, so route x pairs
				// with line x. A route with non-zero distance becomes a walking step, either to
				// the boarding stop of that line or to the destination once all lines are used.
				// The matching line, if any, then becomes a ride step with its type, title, stop
				// count and alighting stop.
				for(int x = 0; x < numRoutes ; x++) {
					MKRoute route = transitPlan.getRoute(x);
					if(route.getDistance()>0){
						if(lineIndex > numLines -1){
							LinearLayout detail = (LinearLayout)mInflater.inflate(R.layout.routeplan_bus_row2, null);
							ImageView stepImage = (ImageView)detail.findViewById(R.id.stepImage);
							TextView stepDetail = (TextView)detail.findViewById(R.id.stepDetail);
							stepDetail.setText("步行约"+route.getDistance()+"米,到达终点");
							stepImage.setImageResource(R.drawable.walk);
							layoutLineDetail.addView(detail);
						}else{
							LinearLayout detail = (LinearLayout)mInflater.inflate(R.layout.routeplan_bus_row2, null);
							ImageView stepImage = (ImageView)detail.findViewById(R.id.stepImage);
							TextView stepDetail = (TextView)detail.findViewById(R.id.stepDetail);
							stepDetail.setText("步行约"+route.getDistance()+"米,到达"+transitPlan.getLine(lineIndex).getGetOnStop().name);
							stepImage.setImageResource(R.drawable.walk);
							layoutLineDetail.addView(detail);
						}
					}
					if(numLines > lineIndex){
						MKLine line = transitPlan.getLine(lineIndex);
						String s;
						// Line type 0 is labelled bus; any other type is labelled subway.
						if (line.getType() == 0) {
							s = "公交";
						} else {
							s = "地铁";
						}
						int numViaStop = line.getNumViaStops();
						String offStopName = line.getGetOffStop().name;
						String lName = line.getTitle();
						StringBuffer sb = new StringBuffer();
						sb.append("乘坐");
						sb.append(s);
						sb.append(lName);
						sb.append(",经过" + numViaStop + "站 ,");
						sb.append("到达");
						sb.append(offStopName);
						LinearLayout detail = (LinearLayout)mInflater.inflate(R.layout.routeplan_bus_row2, null);
						ImageView stepImage = (ImageView)detail.findViewById(R.id.stepImage);
						TextView stepDetail = (TextView)detail.findViewById(R.id.stepDetail);
						stepDetail.setText(sb.toString());
						stepImage.setImageResource(R.drawable.bus);
						layoutLineDetail.addView(detail);
						// Titles are joined with "-->", and the trailing arrow is cut for the
						// label, so lines A and B show "A-->B".
						lineName += lName+"-->";
					}
					lineIndex++;
					// The name label is rewritten on every pass, so it ends up holding all line
					// titles of the plan.
					TextView nameText = (TextView)lineRow.findViewById(R.id.lineName);
					if(lineName.endsWith("-->")){
						nameText.setText(lineName.substring(0,lineName.length()-"-->".length()));
					}
				}
				this.layoutPlanDetail.addView(lineRow);
			}
		}else if(this.planType == 2 && this.walkingPlan != null){
			TextView textView0 = new TextView(this.mContext);
			textView0.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			textView0.setText("全程");
			textView0.setPadding(0, 10, 0, 0);
			textView0.setTextSize(16f);
			textView0.setTextColor(this.mContext.getResources().getColor(R.color.greennomal));
			this.layoutPlanDetail.addView(textView0);
			
			LinearLayout titleLayout = new LinearLayout(this.mContext);
			titleLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			titleLayout.setPadding(10, 10, 10, 0);
			TextView textView1 = new TextView(this.mContext);
			textView1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			textView1.setText(distanceAndTime);
			textView1.setTextSize(16f);
			textView1.setTextColor(this.mContext.getResources().getColor(R.color.black));
			titleLayout.addView(textView1);
			this.layoutPlanDetail.addView(titleLayout);
			
			// Lists the steps of the first walking route, each with a direction icon chosen from
			// its text. The loop stops before the final step.
			MKRoute mkRoute = this.walkingPlan.getRoute(0);
			LayoutInflater mInflater = LayoutInflater.from(this.mContext);
			int count = mkRoute.getNumSteps();
			for (int i = 0; i < count-1; i++) {
				MKStep mkStep = mkRoute.getStep(i);
				LinearLayout row = (LinearLayout)mInflater.inflate(R.layout.routeplan_walking_row, null);
				ImageView stepImage = (ImageView)row.findViewById(R.id.stepImage);
				TextView stepDetail = (TextView)row.findViewById(R.id.stepDetail);
				stepDetail.setText(mkStep.getContent());
				stepImage.setImageResource(this.getStepImage(mkStep.getContent()));
				this.layoutPlanDetail.addView(row);
			}
		}
	}
	
	/**
	 * Dismisses any earlier dialog, then shows a single-choice list of the three driving policies.
	 * The list opens with the first item checked. A choice stores its index in drivingPolicy,
	 * starts a driving search with that index as policy and closes the dialog.
	 */
	private void showDrivingPolicy(){
		if (this.dialog != null) {
			this.dialog.dismiss();
			this.dialog = null;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("选择筛选条件");
		
		builder.setSingleChoiceItems(drivingRouteNames,0, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface mydialog, int which){
							PoiTrafficActivity.this.drivingPolicy = which;
							if (PoiTrafficActivity.this.drivingPolicy == 0){
								Log.d(TAG, "showDrivingLine>>>>>>>>>>>>>>>>>>>>ECAR_TIME_FIRST");
								PoiTrafficActivity.this.showDrivingLine(0);
							}else if (PoiTrafficActivity.this.drivingPolicy == 1){
								Log.d(TAG, "showDrivingLine>>>>>>>>>>>>>>>>>>>>ECAR_DIS_FIRST");
								PoiTrafficActivity.this.showDrivingLine(1);
							}else if (PoiTrafficActivity.this.drivingPolicy == 2){
								Log.d(TAG, "showDrivingLine>>>>>>>>>>>>>>>>>>>>ECAR_FEE_FIRST");
								PoiTrafficActivity.this.showDrivingLine(2);
							}
							mydialog.dismiss();
					}
		});
		this.dialog = builder.create();
		this.dialog.show();
	}
	
	/**
	 * Appends one row per driving step of the first route, except the final step, each with an
	 * icon from getStepImage. It needs drivingPlan non-null, which showRoutePlanDetail checks
	 * before calling.
	 */
	private void onDrivingSelected(){
		LayoutInflater mInflater = LayoutInflater.from(this.mContext);
		MKRoute mkRoute = this.drivingPlan.getRoute(0);
		int count = mkRoute.getNumSteps();
		for (int i = 0; i < count-1; i++) {
			MKStep mkStep = mkRoute.getStep(i);
			LinearLayout row = (LinearLayout)mInflater.inflate(R.layout.routeplan_driving_row, null);
			ImageView stepImage = (ImageView)row.findViewById(R.id.stepImage);
			TextView stepDetail = (TextView)row.findViewById(R.id.stepDetail);
			stepDetail.setText(mkStep.getContent());
			stepImage.setImageResource(this.getStepImage(mkStep.getContent()));
			this.layoutPlanDetail.addView(row);
		}
	}
	
	/**
	 * Picks a direction icon from keywords in the step text. The first matching keyword in this
	 * order wins, so "直行后右转" gets the straight-ahead icon. Text with none of the keywords also
	 * gets the straight-ahead icon.
	 */
	private int getStepImage(String content){
		int id = R.drawable.zhixing;
		if (content.indexOf("直行") != -1){
			id = R.drawable.zhixing;
		}else if (content.indexOf("右前方") != -1){
			id = R.drawable.youqianfang;
		}else if (content.indexOf("左前方") != -1){
			id = R.drawable.zuoqianfang;
		}else if (content.indexOf("调头") != -1){
			id = R.drawable.diaotou;
		}else if (content.indexOf("右转") != -1){
			id = R.drawable.youzhuan;
		}else if (content.indexOf("左转") != -1){
			id = R.drawable.zuozhuan;
		}else if (content.indexOf("终点") != -1){
			id = R.drawable.zhongdian;
		}
		return id;
	}

	/**
	 * Posts a progress message, then requests a driving route between the start and target
	 * coordinates with the given policy index; the answer arrives later in
	 * onGetDrivingRouteResult. Degrees are scaled to integer microdegrees, so 31.5 becomes
	 * 31500000.
	 */
	private void showDrivingLine(int policy) {
		Message msg = new Message();
		msg.what = 41;
		msg.obj = this.getString(R.string.map_getting_driving_routeplan);
		this.mHandler.sendMessage(msg);
		GeoPoint pt1 = new GeoPoint((int) (this.addressVo.getLat() * 1e6),(int) (this.addressVo.getLng() * 1e6));
		MKPlanNode stNode = new MKPlanNode();
		stNode.pt = pt1;
		GeoPoint pt2 = new GeoPoint((int) (StorageVO.poiDetailVO.getLat() * 1e6),(int) (StorageVO.poiDetailVO.getLng() * 1e6));
		MKPlanNode enNode = new MKPlanNode();
		enNode.pt = pt2;
		// mSearch must already exist, so this works only after the first onResume.
		mSearch.setDrivingPolicy(policy);
		mSearch.drivingSearch(this.addressVo.getName(), stNode,
				StorageVO.poiDetailVO.getName(), enNode);
	}

	/**
	 * Asks for the address of the start coordinates; onGetAddrResult writes the answer into the
	 * my-location label.
	 */
	private void getAddressString() {
		mSearch.reverseGeocode(new GeoPoint(
				(int) (this.addressVo.getLat() * 1e6), (int) (this.addressVo.getLng() * 1e6)));
	}

	/**
	 * The transit search names the target only, without coordinates, and runs within the target's
	 * city name. buscity is only logged.
	 */
	private void showBusLine(int policy) {
		Message msg = new Message();
		msg.what = 41;
		msg.obj = this.getString(R.string.map_getting_bus_routeplan);
		this.mHandler.sendMessage(msg);
		GeoPoint pt1 = new GeoPoint((int) (this.addressVo.getLat() * 1e6), (int) (this.addressVo.getLng() * 1e6));
		MKPlanNode stNode = new MKPlanNode();
		stNode.pt = pt1;
		MKPlanNode enNode = new MKPlanNode();
		enNode.name = StorageVO.poiDetailVO.getName();
		mSearch.setTransitPolicy(policy);
		Log.d(TAG, "showBusLine>>>>>>>>>>>>>>>>>>>>>>>city:"+this.buscity);
		mSearch.transitSearch(StorageVO.poiDetailVO.getCityname(), stNode, enNode);
	}

	/**
	 * Same request shape as showDrivingLine, but for walking. The policy value is set on mSearch
	 * before the search starts.
	 */
	private void showWalkingLine(int policy) {
		Message msg = new Message();
		msg.what = 41;
		msg.obj = this.getString(R.string.map_getting_walking_routeplan);
		this.mHandler.sendMessage(msg);
		GeoPoint pt1 = new GeoPoint((int) (this.addressVo.getLat() * 1e6),(int) (this.addressVo.getLng() * 1e6));
		MKPlanNode stNode = new MKPlanNode();
		stNode.pt = pt1;
		GeoPoint pt2 = new GeoPoint((int) (StorageVO.poiDetailVO.getLat() * 1e6),(int) (StorageVO.poiDetailVO.getLng() * 1e6));
		MKPlanNode enNode = new MKPlanNode();
		enNode.pt = pt2;
		mSearch.setDrivingPolicy(policy);
		mSearch.walkingSearch(this.addressVo.getName(), stNode,
				StorageVO.poiDetailVO.getName(), enNode);
	}

	/**
	 * Back first returns from the plan list to the map, and closes the activity only when the map
	 * is already showing. The three tabs set planType through changeBackground before searching,
	 * so the result callback builds the matching detail view. The location rows open the picker
	 * with the request code that onActivityResult uses to decide which end to replace.
	 */
	@Override
	public void onClick(View v) {
		// A NullPointerException is only printed; other exceptions are also written to the log
		// file through Tools.writeLog.
		try {
			switch (v.getId()) {
			case R.id.btnBack:
				if (this.planScrollView.getVisibility() == View.VISIBLE) {
					this.planScrollView.setVisibility(View.GONE);
					this.frameMap.setVisibility(View.VISIBLE);
					this.frameMap.startAnimation(Tools.getAnimLeftButtom()[0]);
				} else {
					this.finish();
				}
				break;
			case R.id.layoutPlanTitle:
				this.frameMap.setVisibility(View.GONE);
				this.frameMap.startAnimation(Tools.getAnimRightTop()[1]);
				this.planScrollView.setVisibility(View.VISIBLE);
				this.planScrollView.startAnimation(Tools.getAnimLeftButtom()[0]);
				break;
			case R.id.layoutMylocation:
				Intent it =new Intent();
				it.setClass(this.mContext, PoiListSelectActivity.class);
				this.startActivityForResult(it,ACTIVITY_REQUEST_CODE_FROM);
				break;
			case R.id.layoutTargetlocation:
				Intent it1 =new Intent();
				it1.setClass(this.mContext, PoiListSelectActivity.class);
				this.startActivityForResult(it1,ACTIVITY_REQUEST_CODE_TARGET);
				break;
			case R.id.btnMapLeft:
				this.changeBackground(0);
				this.drivingPolicy =0;
				this.showDrivingLine(0);
				break;
			case R.id.btnMapCenter:
				this.changeBackground(1);
				this.showBusLine(3);
				break;
			case R.id.btnMapRight:
				this.changeBackground(2);
				this.showWalkingLine(5);
				break;
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			Tools.writeLog(TAG + "\r\n" + ">>>>>>>>>>>>>>>>Exception:"
					+ e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Taps on an item are consumed. Taps on empty map return false, so the map keeps handling
	 * them.
	 */
	private class MyOverlay extends ItemizedOverlay {
		public MyOverlay(Drawable defaultMarker, MapView mapView) {
			super(defaultMarker, mapView);
		}

		@Override
		public boolean onTap(int index) {
			getItem(index);
			return true;
		}

		@Override
		public boolean onTap(GeoPoint pt, MapView mMapView) {
			return false;
		}
	}

	/**
	 * The map view pauses before the superclass does. MobileProbe records the page under the same
	 * name used in onResume.
	 */
	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
		MobileProbe.onPause(this, "交通导航页面");
	}

	/**
	 * Posts the notification first, then runs the one-time search setup, and only then resumes the
	 * map view.
	 */
	@Override
	protected void onResume() {
		this.showNotify();
		this.iniMKSearch();
		mMapView.onResume();
		super.onResume();
		MobileProbe.onResume(this, "交通导航页面");
	}

	@Override
	protected void onDestroy() {
		// Removing all callbacks cancels the delayed splashTread and any pending UI messages, so
		// no search or view update runs after the map and search are destroyed.
		mHandler.removeCallbacksAndMessages(null);
		mMapView.destroy();
		mSearch.destory();
		super.onDestroy();
	}

	/**
	 * The map view saves and restores its own state alongside the activity's.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mMapView.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// -1 is Activity.RESULT_OK; any other result leaves both ends unchanged. The picker
		// returns an AddressVO under the "addr" extra.
		switch(resultCode){
		case -1://返回“-1”则刷新

			// For a new start, replaces addressVo and its label, then repeats the search for the
			// current mode with the same policy values the tabs use.
			if(requestCode == ACTIVITY_REQUEST_CODE_FROM){
				AddressVO vo = (AddressVO) data.getSerializableExtra("addr");
				this.addressVo = vo;
				this.myLocation.setText(this.addressVo.getName());
				if(this.planType == 0){
					this.showDrivingLine(0);
				}else if(this.planType == 1){
					this.showBusLine(3);
				}else if(this.planType == 2){
					this.showWalkingLine(5);
				}
			}else if(requestCode == ACTIVITY_REQUEST_CODE_TARGET){
				// For a new target, copies the picked address into a fresh PoiDetailVO and stores
				// it in the static StorageVO.poiDetailVO. The search methods and the what-41
				// handler read it from there.
				AddressVO vo = (AddressVO) data.getSerializableExtra("addr");
				PoiDetailVO poiDetailVO = new PoiDetailVO();
		        poiDetailVO.setLat(vo.getLat());
		        poiDetailVO.setLng(vo.getLng());
		        poiDetailVO.setName(vo.getName());
		        poiDetailVO.setCityname(vo.getCityname());
		        StorageVO.poiDetailVO = poiDetailVO;
		        if(this.planType == 0){
					this.showDrivingLine(0);
				}else if(this.planType == 1){
					this.showBusLine(3);
				}else if(this.planType == 2){
					this.showWalkingLine(5);
				}
			}
			break;
		}
	}

	/**
	 * Runnable that iniMKSearch posts with a 2-second delay to start the first driving search.
	 */
	class splashTread implements Runnable {
		@Override
		public void run() {
			showDrivingLine(0);
		}
	}

	/**
	 * Records the mode, resets all three tabs to their normal background, then highlights only the
	 * matching tab. Types other than 0 to 2 leave every tab normal.
	 */
	private void changeBackground(int type) {
		this.planType = type;
		this.btnMapLeft.setBackgroundResource(R.drawable.map_menu_left_nomal);
		this.btnMapCenter.setBackgroundResource(R.drawable.map_menu_center_nomal);
		this.btnMapRight.setBackgroundResource(R.drawable.map_menu_right_nomal);
		if (type == 0) {
			this.btnMapLeft.setBackgroundResource(R.drawable.map_menu_left_focus);
		} else if (type == 1) {
			this.btnMapCenter.setBackgroundResource(R.drawable.map_menu_center_focus);
		} else if (type == 2) {
			this.btnMapRight.setBackgroundResource(R.drawable.map_menu_right_focus);
		}
	}

	/**
	 * Posts a notification the user cannot clear, which reopens this activity by reordering it to
	 * the front. The same tag and id are used on every resume, so each post replaces the earlier
	 * notification instead of adding another.
	 */
	private void showNotify() {
		String nm = Context.NOTIFICATION_SERVICE;
		NotificationManager notiManager = (NotificationManager) getSystemService(nm);

		Intent notifyIntent = new Intent(this,PoiTrafficActivity.class);
		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

		PendingIntent appIntent = PendingIntent.getActivity(this, 0,
				notifyIntent, 0);

		Notification myNoti = new Notification();

		// 设置通知的事件消息
		CharSequence contentTitle = getString(R.string.app_name);
		// 通知栏内容
		CharSequence contentText = getString(R.string.app_title_desc);
		myNoti.flags = Notification.FLAG_NO_CLEAR;
		myNoti.icon = R.drawable.icon_title; // 设置通知的图标
		myNoti.tickerText = getString(R.string.app_name);
		myNoti.defaults = Notification.DEFAULT_LIGHTS;
		myNoti.setLatestEventInfo(this, contentTitle, contentText, appIntent);
		notiManager.notify("QuLvYou", 1002, myNoti);
	}

	/**
	 * Handles only the first back-key event: it returns from the plan list to the map, or finishes
	 * the activity, and returns false in both cases. All other keys go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			
			if (this.planScrollView.getVisibility() == View.VISIBLE) {
				this.planScrollView.setVisibility(View.GONE);
				this.planScrollView.startAnimation(Tools.getAnimRightTop()[1]);
				this.frameMap.setVisibility(View.VISIBLE);
				this.frameMap.startAnimation(Tools.getAnimLeftButtom()[0]);
				return false;
			} else {
				finish();
				return false;

			}
		}
		return super.onKeyDown(keyCode, event);
	}
}

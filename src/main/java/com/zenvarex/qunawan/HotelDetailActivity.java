/*
 * Shows one hotel's detail screen: its picture, name, address, star grade, a bookable room list,
 * and a slide-in panel for the intro or booking notice. init binds the views and calls
 * getTicketDetail, which fetches the detail on a worker thread and talks to the UI thread only
 * through mHandler codes: 6 shows the progress overlay, 10 renders the result, and 7 hides the
 * overlay. The worker writes the shared field vo, which the renderer and click handlers read
 * later. Hotel id, dates and screen width come in through static StorageVO fields, and PoiDetailVO
 * and BookVO objects go out through them to the next screens.
 */
package com.zenvarex.qunawan;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.zenvarex.qunawan.http.HttpImpl;
import com.zenvarex.qunawan.util.CString;
import com.zenvarex.qunawan.util.Constants;
import com.zenvarex.qunawan.util.DateTime;
import com.zenvarex.qunawan.util.LazyImageLoader;
import com.zenvarex.qunawan.util.Tools;
import com.zenvarex.qunawan.vo.BookVO;
import com.zenvarex.qunawan.vo.PoiDetailVO;
import com.zenvarex.qunawan.vo.RoomDetailVO;
import com.zenvarex.qunawan.vo.StorageVO;
import com.zenvarex.qunawan.vo.TicketVO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

/**
 * Serves as the click listener for the back button, progress overlay, intro, notice and address
 * rows; each room row's book button and toggle get their own anonymous listeners.
 */
public class HotelDetailActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "HotelDetailActivity";
	private LinearLayout layoutProgress;
	private Button btnBack;
	private TextView titleName;
	private ImageView avartor;
	private TextView startText;
	private TextView address;
	private LinearLayout layoutTicketList;
	private LinearLayout layoutIntro;
	private LinearLayout layoutBuyKnow;
	private LinearLayout layoutAddress;
	private LinearLayout layoutText;
	private WebView webview;
	
	private Context mContext;
	private HttpImpl mhttp = new HttpImpl();
	/**
	 * Stays null until the worker thread's request returns a result, so onClick checks it before
	 * use.
	 */
	private TicketVO vo = null;
	private LazyImageLoader mLazyImageLoader = null;
	private LayoutInflater mInflater;
	/**
	 * These row fields are reassigned for each room in showTicketDetail and refer only to the last
	 * row once it ends, so row listeners take their targets from view tags.
	 */
	private RoomDetailVO roomVo;
	
	private TextView ticketName;
	private TextView price;
	private TextView getTicketInfo;
	
	private ImageView openImage;
	private LinearLayout layoutGetTicketInfo;
	private LinearLayout layoutOpenClose;
	private Button btnBook;
	private LinearLayout buttomLine;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The base class sets up the custom header with the hotel_detail layout; this must run
		// before init calls findViewById.
		super.onCreateWitustomHeader(savedInstanceState, R.layout.hotel_detail);
		mContext = this;
		mInflater = LayoutInflater.from(mContext);
		init();
	}
	
	private void init() {
		mhttp = new HttpImpl();
		layoutProgress = (LinearLayout)findViewById(R.id.layoutProgress);
		layoutProgress.setOnClickListener(this);
		mLazyImageLoader = new LazyImageLoader(true, Constants.KEY_ICON_PATH);
		btnBack = (Button)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
        avartor = (ImageView)findViewById(R.id.avartor);
		titleName = (TextView)findViewById(R.id.titleName);
		layoutTicketList = (LinearLayout)findViewById(R.id.layoutTicketList);
		layoutIntro = (LinearLayout)findViewById(R.id.layoutIntro);
		layoutIntro.setOnClickListener(this);
		layoutBuyKnow = (LinearLayout)findViewById(R.id.layoutBuyKnow);
		layoutBuyKnow.setOnClickListener(this);
		layoutAddress = (LinearLayout)findViewById(R.id.layoutAddress);
		layoutAddress.setOnClickListener(this);
		layoutText = (LinearLayout)findViewById(R.id.layoutText);
		webview = (WebView)findViewById(R.id.webview);
		startText = (TextView)findViewById(R.id.startText);
		// The fetch starts last, after every view that the handler and renderer touch is bound.
		getTicketDetail();
	}
	@SuppressWarnings("deprecation")
	private void showTicketDetail() {
		// Clears any earlier rows so a second render does not duplicate them.
		layoutTicketList.removeAllViews();
		String name;
		// A 14-character name shows as its first 10 characters plus "..."; a name of 10 or fewer
		// characters shows whole.
		if (vo.getName().length() > 10) {
			name = vo.getName().substring(0, 10) + "...";
		} else {
			name = vo.getName();
		}
			titleName.setText(name);
		loadSyncImage();
		address = (TextView)findViewById(R.id.address);
		if (!CString.isNullOrEmpty(vo.getAddress())) {
			String s;
			// Addresses are cut to 10 characters with no ellipsis; an empty address leaves the
			// layout's text as it is.
			if (vo.getAddress().length() > 10) {
				s = vo.getAddress().substring(0, 10);
			} else {
				s = vo.getAddress();
			}
			address.setText(s);
		}
		String strStart;
		// An empty grade shows the placeholder "暂无".
		if (vo.getGrade().length() == 0) {
			strStart = "暂无";
		} else {
			strStart = vo.getGrade();
		}
		startText.setText(strStart);
		ArrayList<RoomDetailVO> roomList = vo.getRoomList();
		// A null room list adds nothing, and an empty one adds a single gray notice that rooms
		// can't be booked.
		if (roomList != null) {
			if (roomList.size() == 0) {
				TextView text = new TextView(mContext);
				text.setText("房间暂时不可预订");
				text.setTextSize(20);
				text.setTextColor(Color.GRAY);
				layoutTicketList.addView(text);
			} else {
				LinearLayout layout;
				for (int i=0;i<roomList.size();i++) {
					roomVo = roomList.get(i);
						layout = (LinearLayout)mInflater.inflate(R.layout.ticket_item, null);
						btnBook = (Button)layout.findViewById(R.id.btnBook);
						// the row index identifies the room when booking
						btnBook.setTag(i);
						btnBook.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Button btn = (Button)v;
								// The tag was set from the int i, so toString and parse give the
								// index back, e.g. 2 becomes "2" and then 2.
								int index = Integer.parseInt(btn.getTag().toString());
								Log.d(TAG, "onBookClick>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>" + index);
								// Reads the room from vo's list at click time, using the index
								// saved in the tag.
								RoomDetailVO roomvo = vo.getRoomList().get(index);
								BookVO bookVo = new BookVO();
								bookVo.setHotelid(StorageVO.hotelid);
								bookVo.setRoomtypeid(roomvo.getRoomTypeId());
								bookVo.setPolicyid(roomvo.getPolicyId());
								bookVo.setComedate(StorageVO.hotelComeData);
								bookVo.setLeavedate(StorageVO.hotelLeaveDate);
								bookVo.setPrice(roomvo.getAvgPrice());
								bookVo.setPolicyName(roomvo.getRoomName());
								bookVo.setGetTicketIntro(getResources().getString(R.string.hotel_to));
								// The booking goes to the next screen through the static
								// StorageVO.bookVO, set before startActivity.
								StorageVO.bookVO = bookVo;
								Intent it = new Intent();
								it.setClass(mContext, BookHotelActivity.class);
								startActivity(it);
							}
						});
						ticketName = (TextView)layout.findViewById(R.id.ticketName);
						ticketName.setText(roomVo.getRoomName());
						price = (TextView)layout.findViewById(R.id.price);
						price.setText("￥" + roomVo.getAvgPrice());
						
						openImage = (ImageView)layout.findViewById(R.id.openImage);
						getTicketInfo = (TextView)layout.findViewById(R.id.getTicketInfo);
						String strInfo = "房间配套：床宽-" + roomVo.getBedWidth() + "；" + 
								"是否允许加床-" + getAddBed(roomVo.getAllowAddBed()) + "；" + 
								"早餐-" + roomVo.getBreakfast() + "；" + 
								"宽带-" + getADSL(roomVo.getAdsl()) + "；" + 
								"是否有卫浴-" + getBath(roomVo.getOwnBath()) + "；" + 
								"楼层-" + roomVo.getFloor();
						getTicketInfo.setText(strInfo);
						layoutGetTicketInfo = (LinearLayout)layout.findViewById(R.id.layoutGetTicketInfo);
						layoutOpenClose = (LinearLayout)layout.findViewById(R.id.layoutOpenClose);
						// the toggle reads the info panel and its arrow from its tag
						ArrayList<View> childrens = new ArrayList<View>();
						childrens.add(layoutGetTicketInfo);
						childrens.add(openImage);
						layoutOpenClose.setTag(childrens);
						layoutOpenClose.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Log.d(TAG, "onClick>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
								@SuppressWarnings("unchecked")
								ArrayList<View> childrens = (ArrayList<View>)v.getTag();
								LinearLayout layout = (LinearLayout)childrens.get(0);
								ImageView image = (ImageView)childrens.get(1);
								// A visible panel is hidden and its arrow set to down; otherwise
								// the panel is shown and the arrow set to up.
								if (layout.getVisibility() == View.VISIBLE) {
									image.setImageResource(R.drawable.down);
									layout.setVisibility(View.GONE);
								} else {
									image.setImageResource(R.drawable.up);
									layout.setVisibility(View.VISIBLE);
								}
							}
						});
						buttomLine = (LinearLayout)layout.findViewById(R.id.buttomLine);
						layoutTicketList.addView(layout);
						// Only the last row drops its bottom separator, e.g. with 3 rooms only i
						// == 2.
						if (i == roomList.size() - 1) {
							buttomLine.setVisibility(View.GONE);
						}
				}
			}
		}
	}
	
	/**
	 * Only "1" maps to yes; every other value maps to no.
	 */
	private String getAddBed(String type) {
		if (type.equals("1")) {
			return "是";
		} else {
			return "否";
		}
	}
	
	/**
	 * Codes "0" to "3" each have their own text; any other code falls through to partly charged.
	 */
	private String getADSL(String type) {
		if (type.equals("0")) {
			return "无";
		} else if (type.equals("1")) {
			return "有(全免)";
		} else if (type.equals("2")) {
			return "有(部分免费)";
		} else if (type.equals("3")) {
			return "有(全收)";
		} else {
			return "有(部分收费)";
		}
	}
	
	/**
	 * "0" to "2" have their own text; any other value is shown as a bathtub.
	 */
	private String getBath(String type) {
		if (type.equals("0")) {
			return "无卫浴";
		} else if (type.equals("1")) {
			return "独立卫浴";
		} else if (type.equals("2")) {
			return "淋浴";
		} else {
			return "浴缸";
		}
	}
	
	private void loadSyncImage() {
		String url = vo.getIcon();
		mLazyImageLoader.loadDrawable(url, false, new LazyImageLoader.LazyImageCallback() {
			
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				try {
					// scale a 480x320 image to the screen width
					double scale = StorageVO.screenWidth / 480f;					
					// With a 720-pixel-wide screen the scale is 1.5, which gives 720 by 480; both
					// sizes are truncated to int.
					int width = (int)(480 * scale);
					int height = (int)(320 * scale);
					ViewGroup.LayoutParams para = avartor.getLayoutParams();
					para.height = height;
					para.width = width;
					
					// A null drawable, as when the load fails, shows the not-found image at the
					// same size.
					if (imageDrawable != null) {
						avartor.setImageDrawable(imageDrawable);
					} else {
						avartor.setImageResource(R.drawable.image_not_found_b);
					}
					avartor.setLayoutParams(para);
				} catch(NullPointerException e) {
					e.printStackTrace();
				} catch(OutOfMemoryError e) {
					e.printStackTrace();
				}
				
			}
		});
	}
	
	/**
	 * Built during construction on the main thread, so each code below runs on the UI thread; code
	 * 0 shows a network error toast and closes the screen, and code 9 toasts msg.obj.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				showLongToast(getString(R.string.network_error));
				// Each case removes any further queued messages with its own code, so duplicates
				// are dropped.
				removeMessages(0);
				finish();
				break;
			case 6:
				layoutProgress.setVisibility(View.VISIBLE);
				removeMessages(6);
				break;
			case 7:
				layoutProgress.setVisibility(View.GONE);
				removeMessages(7);
				break;
			case 9:
				Tools.showLongToast(mContext, msg.obj.toString());
				removeMessages(9);
				break;
			case 10:
				showTicketDetail();
				removeMessages(10);
				break;
			}
		}
		
	};
	
	/**
	 * The worker sends 6 first and 7 in finally, so the queue runs show, render (10), then hide in
	 * that order.
	 */
	private void getTicketDetail() {
		Runnable r = new Runnable() {

			@Override
			public void run() {
				try {
					mHandler.sendEmptyMessage(6);
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("token", getToken());
					params.put("hotelid", StorageVO.hotelid);
					params.put("comedate", DateTime.getTimeMillisByDate(StorageVO.hotelComeData));
					params.put("leavedate", DateTime.getTimeMillisByDate(StorageVO.hotelLeaveDate));
					// The handler is passed to the HTTP call along with the token, hotel id, and
					// the stay dates converted through DateTime.
					vo = mhttp.getHotelDetail(mHandler,
							"https://mobileapp.example/api/mobile/qunawan/book2/hoteldetail", 
							params);
					if (vo != null) {
						// Before rendering, the location is also stored as StorageVO.poiDetailVO
						// for the map and traffic screens.
						PoiDetailVO poiDetailVO = new PoiDetailVO();
						poiDetailVO.setLat(vo.getLat());
						poiDetailVO.setLng(vo.getLng());
						poiDetailVO.setName(vo.getName());
						poiDetailVO.setCityname(vo.getCityName());
						StorageVO.poiDetailVO = poiDetailVO;
						mHandler.sendEmptyMessage(10);
					} else {
						// A null result closes the screen without rendering.
						finish();
					}
				} catch (NullPointerException e) {
					// Caught exceptions are only logged; message 10 is never sent, so the room
					// list stays empty while finally still hides the progress.
					e.printStackTrace();
				}  catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					mHandler.sendEmptyMessage(7);
				}
			}
		};
		new Thread(r).start();
	}
	
	@Override
	public void onClick(View v) {
		Intent it = new Intent();
		try {
			switch (v.getId()) {
			case R.id.btnBack:
				finish();
				break;
			case R.id.layoutAddress:
				// Taps that come before the fetch has set vo show the data_empty toast.
				if (vo != null) {
					PoiDetailVO poiDetail = new PoiDetailVO();
					poiDetail.setName(vo.getName());
					poiDetail.setCityname(vo.getCityName());
					poiDetail.setLat(vo.getLat());
					poiDetail.setLng(vo.getLng());
					StorageVO.poiDetailVO = poiDetail;
					it.setClass(mContext, PoiTrafficActivity.class);
					startActivity(it);
				} else {
					Tools.showLongToast(mContext, getResources().getString(R.string.data_empty));
				}
				break;
			case R.id.layoutIntro:
				if (vo != null) {
					// Intro and service text are joined by two line breaks and loaded as HTML,
					// then the panel slides in using the first animation.
					String html = vo.getIntro() + "<br/><br/>" + vo.getService();
					webview.loadDataWithBaseURL("fake://not/needed", html, "text/html", "utf-8", "");
					layoutText.setVisibility(View.VISIBLE);
					layoutText.startAnimation(Tools.getAnimLeftButtom()[0]);
				} else {
					Tools.showLongToast(mContext, getResources().getString(R.string.data_empty));
				}
				break;
			case R.id.layoutBuyKnow:
				if (vo != null) {
					// An empty booking notice is replaced by a default line about checking in with
					// valid ID.
					String html = (vo.getBuynotice().length() == 0) ? "请凭有效证件办理登记入住" : vo.getBuynotice();
					webview.loadDataWithBaseURL("fake://not/needed", html, "text/html", "utf-8", "");
					layoutText.setVisibility(View.VISIBLE);
					layoutText.startAnimation(Tools.getAnimLeftButtom()[0]);
				} else {
					Tools.showLongToast(mContext, getResources().getString(R.string.data_empty));
				}
				break;
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			Tools.writeLog("HotelDetailActivity\r\n>>>>>>>>>>>>>>>>Exception:" + e.getMessage());
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		// Runs before super.onResume, so the notification is posted again on each resume.
		showNotify();
		super.onResume();
		MobileProbe.onResume(this, "酒店详情页面");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobileProbe.onPause(this, "酒店详情页面");
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		 // Only the first back press, with repeat count 0, is checked; while the text panel shows,
		 // it slides out using the second animation and the key is consumed, so the screen stays
		 // open.
		 if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			 // back closes the text panel first if it is shown
			 if (layoutText.getVisibility() == View.VISIBLE) {
				 flag = false;
				 layoutText.startAnimation(Tools.getAnimLeftButtom()[1]);
				 layoutText.setVisibility(View.GONE);
			 } else {
				 flag = super.onKeyDown(keyCode, event);
			 }
		 } else {
			 flag = super.onKeyDown(keyCode, event);
		 }
		 return flag;
	}
	
	/**
	 * Posts a notification that can't be cleared from the shade, for which tapping brings this
	 * activity back to the front; the fixed tag and id 1002 make each call replace the one
	 * notification.
	 */
	private void showNotify() {
    	NotificationManager notiManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
    	Intent notifyIntent = new Intent(this, HotelDetailActivity.class);
    	notifyIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    	PendingIntent appIntent = PendingIntent.getActivity(this, 0, notifyIntent, 0);
    	Notification myNoti = new Notification();
        myNoti.flags = Notification.FLAG_NO_CLEAR;
        myNoti.icon = R.drawable.icon_title;
        myNoti.tickerText = getString(R.string.app_name);
        myNoti.defaults = Notification.DEFAULT_LIGHTS;
        myNoti.setLatestEventInfo(this, 
        		getString(R.string.app_name), 
        		getString(R.string.app_title_desc), 
        		appIntent);
        notiManager.notify("QuLvYou", 1002, myNoti);
    }
}

/*
 * Shows the detail screen for one travel circle, with three tabs: details, a scrollable map and a
 * help form. Data comes from a background HTTP call, or from StorageVO when `fromDownload` is set.
 * Either way it lands in `lyqDetailVO` and `StorageVO.lyqDetailVO`. Worker threads never touch
 * views; they post numeric codes to `mHandler`, which shows content, toasts, toggles the progress
 * bar or updates the download notification on the main thread. The impression carousel, the
 * description collapse and the tab switch all read the shared `lyqDetailVO`, so most click paths
 * first check that it is non-null.
 */
package com.zenvarex.qunawan;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.zenvarex.qunawan.http.HttpClient;
import com.zenvarex.qunawan.http.HttpImpl;
import com.zenvarex.qunawan.util.CString;
import com.zenvarex.qunawan.util.Constants;
import com.zenvarex.qunawan.util.FormFile;
import com.zenvarex.qunawan.util.LazyImageLoader;
import com.zenvarex.qunawan.util.Parser;
import com.zenvarex.qunawan.util.Tools;
import com.zenvarex.qunawan.vo.CatalogVO;
import com.zenvarex.qunawan.vo.ImpressVO;
import com.zenvarex.qunawan.vo.LyqDetailVO;
import com.zenvarex.qunawan.vo.StorageVO;
import com.zenvarex.qunawan.vo.UserVO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LYQDetailActivity extends BaseActivity implements View.OnClickListener{
	
	private static final String TAG="LYQDetailActivity";
	private Context mContext;
	private ImageButton btnDownload;
	/**
	 * Declared before `mLazyImageLoader` on purpose: field initializers run in order, so the
	 * loader is built with this path already set rather than null.
	 */
	private String filePath=Constants.KEY_ICON_PATH;
	//图片异步工具
	private LazyImageLoader mLazyImageLoader = new LazyImageLoader(true,filePath);
	
	private TextView lvyTitle; 
	private Button btnBack;
	private LinearLayout progressBar;
	
	private HttpImpl mhttp = null;
	
	//主菜单栏目
	private RelativeLayout menuFirst;
	private RelativeLayout menuSecond;
	private RelativeLayout menuThird;
	
	//主体容器
	private ScrollView detailScrollView;//详细信息
	private LinearLayout mapLayout;
	private ScrollView helpLayout;
	
	//LYQ印象
	private LinearLayout layoutImpress;
	private ImageView lyqImpress;
	private Button btnLeft,btnRight;
	private TextView picDesc;
	
	//LYQ详情
	private LinearLayout layoutCollipse;
	private TextView collipseText;
	private ImageView collipseImage;
	private TextView desc;
	private LinearLayout layoutweiboBottom;
	private LinearLayout layoutPlay;
	private LinearLayout layoutBus;
	private LinearLayout layoutTraffic;
	private LinearLayout layoutTooltip;
	private LinearLayout layoutCoupon;
	
	//LYQ地图
	ViewScroll vs;
	/**
	 * Shared by every ViewScroll added to `mapLayout`; it is filled in `init()` with FILL_PARENT
	 * on both axes, so the map view takes the whole tab.
	 */
	private static LinearLayout.LayoutParams parm; //ViewScroll所使用的布局参数 
	
	//旅游圈求助中心
	private TextView addressText,phoneText,nameText;
	
	//旅游圈内容
	protected LyqDetailVO lyqDetailVO=null;
	/**
	 * `imageIndex` ranges from 0 to `maxIndex` (avatar count minus one). The left and right
	 * buttons wrap it around at both ends.
	 */
	private int imageIndex=0;//当前印象图片指针
	private int maxIndex=0;
	
	//textView
	private LinearLayout layoutDetailText;
	private TextView detailText;
	private Button detailTextCancel;
	private Button btnSubmit;
	/**
	 * True means the description is shown cut to 30 characters. It starts true, so the first
	 * toggle expands the text.
	 */
	private boolean isCollipse=true;
	private ProgressDialog progressDialog=null;
	
	/**
	 * Created as a field during construction on the main thread, so `handleMessage` runs there.
	 * This lets the worker threads below send codes instead of touching views. Each case removes
	 * any queued copies of its own code, so a burst of identical messages acts only once.
	 */
	private Handler mHandler=new Handler()
	{
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			
			// Codes 0 and 76 are not sent anywhere in this class; the handler is passed to the
			// HttpImpl calls. Code 9 expects a String in `msg.obj`.
			case 0:
				Tools.showLongToast(mContext, getString(R.string.network_error));
				this.removeMessages(0);
				break;
			case 10:
				showContent();
				this.removeMessages(10);
				break;
				
			case 9:
				Tools.showLongToast(mContext,msg.obj.toString());
				this.removeMessages(9);
				break;
			case 75://开始下载旅游圈
				sendingNotify();
				this.removeMessages(75);
				break;
			// After a download succeeds, the map image is requested and the progress notification
			// is replaced by the finished one.
			case 76://下载旅游圈成功
				loadMap();
				sendSuccessNotify();
				this.removeMessages(76);
				break;
			case 6:
				progressBar.setVisibility(View.VISIBLE);
				this.removeMessages(6);
				break;
			case 7:
				progressBar.setVisibility(View.GONE);
				this.removeMessages(7);
				break;
			default:
				break;
				
			}
		}
	};
	
	/**
	 * Cancels the notification that both senders below post under the same tag and id, 1002.
	 */
	public void delenNotify()
	{
		Log.d(TAG, "delenNotify>>>>>>>>>>>>>>>>>>>>>>>>>>>");
		NotificationManager notificationManager=(NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
		notificationManager.cancel("QuLvYou", 1002);
	}
	
	/**初始化Notification*/
    private void sendingNotify() {
    	// The old notification is cleared first, so repeated downloads never stack entries.
    	// Tapping it brings the existing activity to the front via REORDER_TO_FRONT, and
    	// AUTO_CANCEL removes it after the tap.
    	delenNotify();
    	NotificationManager notificationManager=(NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
    	Intent notifyIntent = new Intent(LYQDetailActivity.this, LYQDetailActivity.class);
    	notifyIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        PendingIntent appIntent = PendingIntent.getActivity(LYQDetailActivity.this, 0, notifyIntent, 0);
        Notification myNoti=new Notification();
           myNoti.flags=Notification.FLAG_AUTO_CANCEL;
          	myNoti.icon=R.drawable.downloading_icon;
    		myNoti.tickerText=getString(R.string.download_begingin_bg);
    		myNoti.defaults=Notification.DEFAULT_LIGHTS;
    		String ticker;
    		// With no user object the title falls back to the guest label; otherwise it shows the
    		// nickname in parentheses after the app name.
    		if(getUserVO()==null)
    			ticker="游客";
    		else
    			ticker=getUserVO().getNickname();
    		myNoti.setLatestEventInfo(this, 
    	    		getString(R.string.app_name)+"("+ticker+")", getString(R.string.server_sending), appIntent);
    	notificationManager.notify("QuLvYou", 1002, myNoti);
    }
    
    /**
     * Uses the same tag and id as `sendingNotify`, so the "finished" entry replaces the
     * in-progress one instead of adding a second.
     */
    private void sendSuccessNotify() {
    	
    	delenNotify();
    	NotificationManager notificationManager=(NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
    	Intent notifyIntent = new Intent(LYQDetailActivity.this, LYQDetailActivity.class);
    	notifyIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        PendingIntent appIntent = PendingIntent.getActivity(LYQDetailActivity.this, 0, notifyIntent, 0);
        Notification myNoti = new Notification();
        myNoti.flags = Notification.FLAG_AUTO_CANCEL;
        myNoti.icon = R.drawable.icon_title;
        String tickertext=getString(R.string.download_finish_bg);
        myNoti.tickerText=tickertext;
        myNoti.defaults = Notification.DEFAULT_LIGHTS;
        String ticker;
		if(getUserVO()==null)
			ticker="游客";
		else
			ticker=getUserVO().getNickname();
		myNoti.setLatestEventInfo(this, 
	    		getString(R.string.app_name)+"("+ticker+")", tickertext, appIntent);
    	notificationManager.notify("QuLvYou", 1002, myNoti);
    }
    
	private void loadMap() {
		String url=lyqDetailVO.getMapimg();
		mLazyImageLoader.loadDrawable(url, false,new LazyImageLoader.LazyImageCallback() {
			@SuppressWarnings("static-access")
			@Override
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				
			}
		});
	}

	 
	@Override
	public void onCreate(Bundle b) {
		// `init()` runs after the layout call because every `findViewById` there expects the views
		// of R.layout.lyq_detail.
		super.onCreateWitustomHeader(b, R.layout.lyq_detail);
		mContext=this;	
		init();
	}
	
	private void init()
	{
		mhttp=new HttpImpl();
		
		lvyTitle=(TextView)findViewById(R.id.lvyTitle);
		btnBack=(Button)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		
		progressBar=(LinearLayout)findViewById(R.id.layoutProgress);
		
		btnDownload=(ImageButton)findViewById(R.id.btnDownload);
		btnDownload.setOnClickListener(this);
		
		//主菜单
		menuFirst=(RelativeLayout)findViewById(R.id.menuFirst);
		menuFirst.setOnClickListener(this);
		menuSecond=(RelativeLayout)findViewById(R.id.menuSecond);
		menuSecond.setOnClickListener(this);
		menuThird=(RelativeLayout)findViewById(R.id.menuThird);
		menuThird.setOnClickListener(this);
		
		//主体容器
		detailScrollView=(ScrollView)findViewById(R.id.detailScrollView);
		mapLayout=(LinearLayout)findViewById(R.id.mapLayout);
		helpLayout=(ScrollView)findViewById(R.id.helpLayout);
		//LYQ印象
		layoutImpress=(LinearLayout)findViewById(R.id.layoutImpress);
		layoutImpress.setOnClickListener(this);
		
		lyqImpress=(ImageView)findViewById(R.id.lyqImpress);
		
		btnLeft=(Button)findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(this);
		btnRight=(Button)findViewById(R.id.btnRight);
		btnRight.setOnClickListener(this);
		
		picDesc=(TextView)findViewById(R.id.picDesc);
		
		//LYQ详情
		layoutCollipse=(LinearLayout)findViewById(R.id.layoutCollipse);
		layoutCollipse.setOnClickListener(this);
		collipseText=(TextView)findViewById(R.id.collipseText);
		collipseImage=(ImageView)findViewById(R.id.collipseImage);
		desc=(TextView)findViewById(R.id.desc);
		desc.setOnClickListener(this);
		
		layoutweiboBottom=(LinearLayout)findViewById(R.id.layoutweiboBottom);
		
		
		layoutPlay=(LinearLayout)findViewById(R.id.layoutPlay);
		layoutPlay.setOnClickListener(this);
		layoutBus=(LinearLayout)findViewById(R.id.layoutBus);
		layoutBus.setOnClickListener(this);
		layoutTraffic=(LinearLayout)findViewById(R.id.layoutTraffic);
		layoutTraffic.setOnClickListener(this);
		layoutTooltip=(LinearLayout)findViewById(R.id.layoutTooltip);
		layoutTooltip.setOnClickListener(this);
		layoutCoupon=(LinearLayout)findViewById(R.id.layoutCoupon);
		layoutCoupon.setOnClickListener(this);
		
		helpLayout=(ScrollView)findViewById(R.id.helpLayout);
		addressText=(TextView)findViewById(R.id.addressText);
		phoneText=(TextView)findViewById(R.id.phoneText);
		nameText=(TextView)findViewById(R.id.nameText);
		
		layoutDetailText=(LinearLayout)findViewById(R.id.layoutDetailText);
		detailText=(TextView)findViewById(R.id.detailText);
		detailTextCancel=(Button)findViewById(R.id.detailTextCancel);
		detailTextCancel.setOnClickListener(this);
		
		btnSubmit=(Button)findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);
		
		// Built once here and stored in the static field, because the map callback adds ViewScroll
		// instances with it later.
		parm = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT); 
		
		// Saved data is used without a network call. Posting code 10, instead of calling
		// `showContent()` directly, sends both sources through the same main-thread path.
		if(StorageVO.fromDownload)
		{
			lyqDetailVO=StorageVO.lyqDownloadVo.getLyqDetailVO();
			StorageVO.lyqDetailVO=lyqDetailVO;
			mHandler.sendEmptyMessage(10);
		}
		else
		{
			getLVYDetail();
		}
	}
	
	private void showContent()
	{
		//LYQ印象
		showlyqImpress();
		
		lvyTitle.setText(lyqDetailVO.getName());
		
		//LYQ详情
		String _desc="";
		// Collapsed form: a 45-character description becomes its first 30 characters plus "...". A
		// 20-character one is kept as is. An empty one shows the placeholder on the next line.
		if(lyqDetailVO.getDesc().length()>30)
		{
			_desc=lyqDetailVO.getDesc().substring(0, 30)+"...";
			
		}
		else _desc=lyqDetailVO.getDesc();
		
		String text_desc=_desc.length()==0?"暂无":_desc;
		
		showPaly();
		desc.setText(text_desc);
	}
	
	
	/**
	 * LYQ印象
	 */
	private void showlyqImpress()
	{
		// With an empty avatar list, `maxIndex` stays 0 and no image or indicator dots are built.
		if(lyqDetailVO.getAvatarlist().size()>0)
		{
			maxIndex=lyqDetailVO.getAvatarlist().size()-1;
			loadImage(0);
		}
	}
	
	/**
	 * Excellent玩法
	 */
	private void showPaly()
	{
		// Four cells per row minus a 10-pixel margin; for example, a 480-pixel screen gives
		// 480/4-10 = 110 pixels per catalog cell.
		int width=(StorageVO.screenWidth)/4-10;
		LayoutInflater mInflater = LayoutInflater.from(mContext);
		if(lyqDetailVO.getCataloglist()!=null)
		{
		for(int i=0; i<lyqDetailVO.getCataloglist().size(); i++) {
				final CatalogVO vo = (CatalogVO) lyqDetailVO.getCataloglist().get(i);
				LinearLayout rowView= (LinearLayout) mInflater.inflate(R.layout.lyq_play_row, null);
				rowView.setLayoutParams(new LinearLayout.LayoutParams(
						width, LinearLayout.LayoutParams.WRAP_CONTENT));
				// The row's list index is stored as its tag so the shared click code below can
				// find the matching CatalogVO.
				rowView.setTag(i);
				
				final TextView name = (TextView) rowView.findViewById(R.id.playText);
				
				name.setText(vo.getName());
				
				final ImageView playImage=(ImageView)rowView.findViewById(R.id.playImage);
				
						// The load is asynchronous, so the row is added before its icon arrives. A
						// missing drawable gets the not-found image; a null or out-of-memory
						// failure is only logged.
						mLazyImageLoader.loadDrawable(vo.getUrl(), false,new LazyImageLoader.LazyImageCallback() {
							@SuppressWarnings("static-access")
							@Override
							public void imageLoaded(Drawable imageDrawable, String imageUrl) {
								try {
									if (imageDrawable != null) {
										playImage.setImageDrawable(imageDrawable);
									} else {
										playImage.setImageResource(R.drawable.image_not_found_b);
									}
								} catch (NullPointerException e) {
									e.printStackTrace();
								} catch (OutOfMemoryError e) {
									e.printStackTrace();
								}
							}
						});
				// Rows are appended; `layoutPlay` is not cleared here, so every call to
				// `showContent()` adds another set.
				layoutPlay.addView(rowView);
				
				rowView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v) {
						Log.d(TAG, "onClick>>>>>>>>>>>>>>>>>>>>>>>>>>>"+v.getTag().toString());
						// The tag goes back through `toString()` and `parseInt` to recover the
						// index, then the chosen catalog is published in `StorageVO.lyqCatalogVO`
						// for the next screen.
						int index=Integer.parseInt(v.getTag().toString());
						StorageVO.lyqCatalogVO=(CatalogVO) lyqDetailVO.getCataloglist().get(index);
						Intent it = new Intent();
						// A catalog with seq "1" opens the plays list; any other value opens the
						// generic catalog screen.
						if(StorageVO.lyqCatalogVO.getSeq().equals("1"))
						{
							it.setClass(mContext, LYQCatalogPlaysActivity.class);
							startActivity(it);
						}
						else
						{
							it.setClass(mContext, LYQCatalogOtherActivity.class);
							startActivity(it);
						}

					}
				});
			}
		}
	}
	
	/**
	 * 加载印象测试
	 * @param positon 当前图片索引
	 */
	private void loadImage(int positon)
	{
		Log.d(TAG, "loadImage>>>>>>>>>>>>>>>>>>>>>>>>>>>>positon:"+positon);
		ImpressVO impressVO=(ImpressVO) lyqDetailVO.getAvatarlist().get(positon);
		// Line breaks are removed so the caption stays on one line.
		picDesc.setText(impressVO.getName().replaceAll("\n", "").replaceAll("\r", ""));
		layoutweiboBottom.removeAllViews();
		// Rebuilds the page indicator: each image gets a dot, then a 10-pixel-wide empty TextView
		// as a spacer. For 3 images at position 1 that gives dot, gap, focused dot, gap, dot, gap.
		for(int i=0;i<lyqDetailVO.getAvatarlist().size();i++)
		{
			final ImageView view=new ImageView(mContext);
			final TextView text=new TextView(mContext);
			text.setWidth(10);
			if(i==positon)
			{
				view.setImageResource(R.drawable.point_focus);
			}
			else
			{
				view.setImageResource(R.drawable.point_nomal);
			}
			layoutweiboBottom.addView(view);
			layoutweiboBottom.addView(text);
		}
		// The impression image is loaded last, after the caption and dots are updated.
		loadSyncImage(impressVO.getUrl());
	}
	
	private void loadSyncImage(String photoUrl)
	{
		mLazyImageLoader.loadDrawable(photoUrl, true,new LazyImageLoader.LazyImageCallback() {
			@SuppressWarnings("static-access")
			@Override
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				try {

					// Sizes the impression at a 2:1 ratio to the screen width; for example, 720
					// pixels gives scale 1.5 and a 720 x 360 view.
					double scale=StorageVO.screenWidth/480.0f;
					int width=(int)(480*scale);
					int height=(int)(240*scale);
					ViewGroup.LayoutParams para=lyqImpress.getLayoutParams();
					para.height=height;
					para.width=width;
					if (imageDrawable != null) {
						lyqImpress.setImageDrawable(imageDrawable);
					} else {
						lyqImpress.setImageResource(R.drawable.image_not_found_b);
					}
					lyqImpress.setLayoutParams(para);
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}finally{
					// Always sends code 7, which hides the progress bar that the left and right
					// buttons show with code 6, even if the image failed.
					mHandler.sendEmptyMessage(7);
				}
			}
		});
	}
	private void loadMapimg()
	{
		// The map tab can be opened before details arrive; without data there is no URL, so
		// nothing is loaded and no progress bar is shown.
		if(lyqDetailVO==null)
			return;
		// The progress bar shown here is hidden by the code 7 in the callback's finally block.
		mHandler.sendEmptyMessage(6);
		String url=lyqDetailVO.getMapimg();
		mLazyImageLoader.loadDrawable(url, true,new LazyImageLoader.LazyImageCallback() {
			@SuppressWarnings("static-access")
			@Override
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				try
				{
					Bitmap bitmap = null;
					if (imageDrawable != null) {
						Log.d(TAG, "imageUrl>>>>>>>>>>>>>>>>"+imageUrl);
						// Old content is cleared before a new ViewScroll is added, so choosing the
						// map tab again replaces the map instead of stacking one more.
						mapLayout.removeAllViews();
						BitmapDrawable bd=(BitmapDrawable)imageDrawable;
					    bitmap=bd.getBitmap();
					    if(bitmap!=null){
					    	//使用bitmap创建ViewScroll实例
							vs = new ViewScroll(LYQDetailActivity.this, bitmap,mapLayout,false);
							//将ViewScroll添加到父布局中
							mapLayout.addView(vs,parm); 
					   }
						
					} else {
						// With no drawable, the map tab still gets a ViewScroll, built from the
						// not-found resource image.
						mapLayout.removeAllViews();
						bitmap=BitmapFactory.decodeResource(getResources(), R.drawable.image_not_found_b);
						vs = new ViewScroll(LYQDetailActivity.this, bitmap,mapLayout,false);
						mapLayout.addView(vs,parm); 
					}
					
					if(bitmap!=null && bitmap.isRecycled())
						bitmap.recycle();
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}finally{
					mHandler.sendEmptyMessage(7);
				}
			}
		});
	}
	
	/**
	 * 展开折叠 折叠展开
	 */
	private void openCollipse()
	{
		if(lyqDetailVO!=null){
			// The state flips first, so the branch below shows the new state. From the collapsed
			// start, the first call shows the full text with the "collapse" label and close icon.
			isCollipse=!isCollipse;
			if(isCollipse)
			{
				String _desc="";
				if(lyqDetailVO.getDesc().length()>30)
				{
					_desc=lyqDetailVO.getDesc().substring(0, 30)+"...";
					
				}
				else _desc=lyqDetailVO.getDesc();
				
				String text_desc=_desc.length()==0?"暂无":_desc;
				desc.setText(text_desc);
				collipseText.setText(getResources().getString(R.string.poi_detail_open_collipse));
				collipseImage.setImageDrawable(getResources().getDrawable(R.drawable.open));
			}
			else
			{
				desc.setText(lyqDetailVO.getDesc());
				collipseText.setText(getResources().getString(R.string.poi_detail_collipse));
				collipseImage.setImageDrawable(getResources().getDrawable(R.drawable.close));
			}
		}
	}
	
	/**
	 * 请求Net获取LYQ详情
	 */
	private void getLVYDetail()
	{
		// The network call runs on its own thread. Results go back only through `mHandler`: 6
		// shows the progress bar, 10 shows content, and 7 in finally hides the bar.
		Runnable r=new Runnable() {
			@Override
			public void run() {
				try
				{
					mHandler.sendEmptyMessage(6);
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("token", getToken());
					params.put("id", StorageVO.lyqId);
					// Sends the token and the id taken from `StorageVO.lyqId`; the handler is
					// passed along with them.
					lyqDetailVO=mhttp.getLyqDetail(mHandler,"https://mobileapp.travelapp.example/api/mobile/qunawan/lyq/base",params);
					
					// A null result leaves the screen empty: no code 10 is sent, and only code 7
					// follows from finally.
					if(lyqDetailVO!=null)
					{
						StorageVO.lyqDetailVO=lyqDetailVO;
						mHandler.sendEmptyMessage(10);
					}
					
				}catch (NullPointerException e) {
					e.printStackTrace();
				}catch (IOException e) {
					e.printStackTrace();
				}catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// Runs on success, on null and on each caught exception, so the progress bar
					// is always hidden.
					mHandler.sendEmptyMessage(7);
				}
			}
		};
		new Thread(r).start();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Paired with the call in `onPause` under the same page label, so the visible period of
		// this screen is bracketed.
		MobileProbe.onResume(this, "旅游圈详情页面");
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		MobileProbe.onPause(this, "旅游圈详情页面");
	}
	
	private void changeTag(int index)
	{
		// All three containers are hidden and all menu highlights cleared before the chosen tab is
		// set, so at most one panel and one highlight show at a time.
		detailScrollView.setVisibility(View.GONE);
		mapLayout.setVisibility(View.GONE);
		helpLayout.setVisibility(View.GONE);
		
		menuFirst.setBackgroundDrawable(null);
		menuSecond.setBackgroundDrawable(null);
		menuThird.setBackgroundDrawable(null);
		
		if(index==0)
		{
			menuFirst.setBackgroundDrawable(getResources().getDrawable(R.drawable.current_menu));
			// If details are not yet loaded, the details tab re-requests them instead of showing
			// the panel.
			if(lyqDetailVO==null)
			{
				getLVYDetail();
			}
			else
				detailScrollView.setVisibility(View.VISIBLE);
			
		}
		else if(index==1)
		{
			menuSecond.setBackgroundDrawable(getResources().getDrawable(R.drawable.current_menu));
			mapLayout.setVisibility(View.VISIBLE);
			loadMapimg();
		}
		else if(index==2)
		{
			Intent it = new Intent();
			UserVO userVO=getUserVO();
			// The help tab needs a logged-in user. Otherwise the user is sent to LoginActivity,
			// and no panel or highlight is set, because everything was cleared above.
			if (userVO != null && userVO.isLoginState()) {
				menuThird.setBackgroundDrawable(getResources().getDrawable(R.drawable.current_menu));
				helpLayout.setVisibility(View.VISIBLE);
			} else {
				Tools.showLongToast(mContext, getString(R.string.menu_not_login));			
				it.setClass(mContext, LoginActivity.class);
				startActivity(it);
			}
		}
	}
	
	private void showTextInfo(String text)
	{
		detailText.setText(text);
		layoutDetailText.setVisibility(View.VISIBLE);
		layoutDetailText.startAnimation(Tools.getAnimLeftButtom()[0]);
	}
	
	/**
	* 发送网络请求
	*/
	private void sendRequestRoadQu() {
		// The dialog is created on the main thread before the worker starts and is dismissed in
		// the worker's finally block.
		progressDialog=ProgressDialog.show(mContext, getResources().getString(R.string.progress_Dialog_title), getResources().getString(R.string.setting_posttingdata), true);
		Runnable r=new Runnable() {
			@Override
			public void run() {
				try {
				HashMap<String,String> params=new HashMap<String,String>();
				params.put("token", getToken());
				params.put("id",lyqDetailVO.getId());
				params.put("address", addressText.getText().toString());
				params.put("phone", phoneText.getText().toString());
				params.put("name", nameText.getText().toString());
				
				//路径
				String file_path=null;
				//文件
				ArrayList<FormFile> listFileContant=new ArrayList<FormFile>();
				//附件1
				if(!CString.isNullOrEmpty(file_path))
					listFileContant.add(new FormFile(file_path,"pic_file"));
				// 声明用户上传图片数组
				//大小
				int iLength = listFileContant.size();
				// Copies the attachment list into the array form `postData` takes. An empty list
				// gives a zero-length array, not null.
				FormFile[] listFile = new FormFile[iLength];
				if (iLength != 0) {
					for(int j=0;j<iLength;j++){
						listFile[j]= listFileContant.get(j);
					}
				}
				
				Log.d(TAG, "iLength:"+iLength);
				String result=HttpClient.postData("https://mobileapp.travelapp.example/api/mobile/qunawan/lyq/subscribe", params, listFile);
				
				String msg="";
				// `postData` reports a connection failure with the literal string "network_error";
				// any other result is parsed as JSON with "success" and "message".
				if(result.equals("network_error"))
				{
					msg="提交失败,网络异常了哦!";
				}
				else
				{
					JSONObject jsobject= Parser.asJSONObject(result);
					boolean sucess= Parser.getBoolean("success", jsobject);
					msg=Parser.getRawString("message", jsobject);
					// On success, the server message is replaced by a fixed confirmation text; on
					// failure, the server's own message is shown.
					if(sucess==true)
					{
						msg="提交成功，您将定期收到我们寄出的《趣旅游吧》旅游攻略";
					}
				}
				
				// The result text reaches the user as code 9, which the handler shows as a long
				// toast on the main thread.
				Message message=new Message();
				message.what=9;
				message.obj=msg;
				mHandler.sendMessage(message);
				
			}catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				// Dismissal happens even when an exception is caught, so the modal dialog cannot
				// stay open.
				progressDialog.dismiss();
				StorageVO.tencentAuthorVO=null;
			}
		}};	
		new Thread(r).start();
	}
	
	/**
	 * 保存LYQ
	 */
	private void downloadLYQ()
	{
		Runnable r=new Runnable() {
			@Override
			public void run() {
				try
				{
					// Code 75 puts up the "downloading" notification before the request starts.
					mHandler.sendEmptyMessage(75);
					String uid="";
					
					// Without a user object, the literal text "null" is sent as uid. The click
					// path below calls this only for a logged-in user.
					if(getUserVO()==null)
						uid="null";
					else
						uid=getUserVO().getUid();
						
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("token", getToken());
					params.put("uid", uid);
					params.put("id",lyqDetailVO.getId());
					// Unlike `getLVYDetail`, there is no finally block here, so no progress code
					// is sent after the call.
					mhttp.downloadLYQ(mHandler,"https://mobileapp.travelapp.example/api/mobile/qunawan/lyq/download",params);
					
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
	
	@Override
	public void onClick(View v) {
		
		Intent it =new Intent();
		
		switch (v.getId()) {
			case R.id.btnBack://返回
				finish();
				break;
			case R.id.layoutImpress://单击图片
				if(lyqDetailVO!=null)
				{
					if(lyqDetailVO.getAvatarlist().size()>0)
					{
						// The current carousel position is passed through `StorageVO.imageIndex`,
						// so the full impression screen opens at the same image.
						StorageVO.imageIndex=imageIndex;//设置imageIndex
						it.setClass(mContext, LYQImpressActivity.class);
						startActivity(it);
					}
					else
					{
						Tools.showLongToast(mContext, getString(R.string.poi_detail_no_impress));
					}
				}
				else
				{
					Tools.showLongToast(mContext, getResources().getString(R.string.data_empty));
				}
				break;
			case R.id.btnLeft://上翻
				if(lyqDetailVO!=null && lyqDetailVO.getAvatarlist().size()>0)
				{
					mHandler.sendEmptyMessage(6);
					// Backward wrap: with 4 images (`maxIndex` 3), pressing left at 0 moves to 3.
					if(imageIndex>0)
					{
						imageIndex--;
					}
					else
					{
						imageIndex=maxIndex;
					}
					
					loadImage(imageIndex);
				}
				else
				{
					Tools.showLongToast(mContext, getResources().getString(R.string.data_empty));
				}
				break;
			case R.id.btnRight://下翻
				if(lyqDetailVO!=null && lyqDetailVO.getAvatarlist().size()>0)
				{
					mHandler.sendEmptyMessage(6);
					// Forward wrap: at `maxIndex` the index returns to 0, so right from 3 of 4
					// images shows the first image again.
					if(imageIndex<maxIndex)
					{
						imageIndex++;
					}
					else
					{
						imageIndex=0;
					}
					loadImage(imageIndex);
				}
				else
				{
					Tools.showLongToast(mContext, getResources().getString(R.string.data_empty));
				}
				break;	
			case R.id.layoutCollipse:
				openCollipse();
				break;
			case R.id.desc:
				openCollipse();
				break;
			case R.id.layoutTraffic:
				
				if(lyqDetailVO!=null)
					showTextInfo(lyqDetailVO.getDriver());
				break;
			case R.id.btnSubmit:
				if(lyqDetailVO!=null)
				{
					// Address and phone are trimmed before the empty check, but name is not. A
					// name of only spaces therefore passes and the request is sent.
					if(addressText.getText().toString().trim().length()==0||phoneText.getText().toString().trim().length()==0||nameText.getText().toString().length()==0)
					{
						Tools.showLongToast(mContext, "地址、姓名、电话不能为空!");
					}
					else 
					{
						
						sendRequestRoadQu();
					}
				}
				break;
				
			case R.id.menuFirst:
				// The three menu entries map to tab indexes 0 to 2 in `changeTag`.
				changeTag(0);
				break;
			case R.id.menuSecond:
				changeTag(1);
				break;
			case R.id.menuThird:
				changeTag(2);
				break;
			case R.id.layoutBus:
				if(lyqDetailVO!=null)
					showTextInfo(lyqDetailVO.getTraffic());
				break;
			case R.id.layoutCoupon:
				if(lyqDetailVO!=null)
				{
					it.setClass(mContext, LYQCouponListActivity.class);
					startActivity(it);
				}
				break;
			case R.id.layoutTooltip:
				if(lyqDetailVO!=null)
					showTextInfo(lyqDetailVO.getBesttime());
				break;
			case R.id.detailTextCancel:
				// Hiding uses the second animation from `Tools.getAnimLeftButtom()`;
				// `showTextInfo` uses the first for showing.
				layoutDetailText.setVisibility(View.GONE);
				layoutDetailText.startAnimation(Tools.getAnimLeftButtom()[1]);
				break;
				//保存LYQ
			case R.id.btnDownload:
				if(lyqDetailVO!=null)
				{
					UserVO userVO=getUserVO();
					// Saving needs a logged-in user; otherwise a toast explains why and
					// LoginActivity is opened.
					if (userVO != null && userVO.isLoginState()) {
						downloadLYQ();
					} else {
						Tools.showLongToast(mContext, getString(R.string.menu_not_login));	
						it.setClass(mContext, LoginActivity.class);
						startActivity(it);
					}
					
				}
				else
				{
					Tools.showLongToast(mContext, getResources().getString(R.string.data_empty));
				}
				break;
			default:
				break;
			}
		}
}

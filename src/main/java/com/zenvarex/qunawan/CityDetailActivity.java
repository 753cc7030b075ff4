/*
 * Shows the detail screen for the city held in StorageVO.cityVo. At startup a worker thread
 * fetches the city detail and stores it in cityDetailVO and in StorageVO. It then posts message 10
 * so that showContent fills the views on the UI thread. Handler messages 6 and 7 show and hide the
 * progress overlay around requests and image loads. An impression carousel cycles imageIndex
 * between 0 and maxIndex, and each step reloads its image lazily. Clicks that open other screens
 * check that cityDetailVO is loaded, then pass data along through StorageVO static fields.
 */
package com.zenvarex.qunawan;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.zenvarex.qunawan.http.HttpImpl;
import com.zenvarex.qunawan.util.Constants;
import com.zenvarex.qunawan.util.LazyImageLoader;
import com.zenvarex.qunawan.util.Tools;
import com.zenvarex.qunawan.vo.CityDetailVO;
import com.zenvarex.qunawan.vo.ImpressVO;
import com.zenvarex.qunawan.vo.LyqDetailVO;
import com.zenvarex.qunawan.vo.PoiDetailVO;
import com.zenvarex.qunawan.vo.StorageVO;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;

public class CityDetailActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "CityDetailActivity";
	private Context mContext;
	private TextView cityDetailTitle;
	private Button btnBack;
	private Button btnMore;
	private Button btnLeft;
	private Button btnRight;
	private LinearLayout progressBar;
	private LinearLayout layoutImpress;
	private LinearLayout layoutLyq;
	private LinearLayout layoutJCYJ;
	private LinearLayout layoutTraffic;
	private TextView desc;
	private TextView summary;
	private LinearLayout layoutCollipse;
	private TextView collipseText;
	private ImageView collipseImage;
	private LinearLayout layoutNavigation;
	private LinearLayout layoutNearSign;
	private LinearLayout layoutSpecialFood;
	private LinearLayout layoutTravelGuid;
	private LinearLayout layoutMorePopup;
	private LinearLayout layoutDetailText;
	private ImageButton btnLYQ;
	private ImageButton btnYouji;
	private ImageButton btnTraffic;
	private LinearLayout imageLinear;
	/**
	 * Static, so it is shared by every instance and reassigned each time init runs; it gives each
	 * ViewScroll added to imageLinear fill-parent size in both directions.
	 */
	private static LinearLayout.LayoutParams parm;
	private ViewScroll vs;
	
	//文字说明
	private TextView picDesc;
	//图片
	private ImageView lyqImpress;
	//图片轮播区域 开始
	private LinearLayout layoutweiboBottom;
    private FrameLayout frameImpress;
    
  	private String filePath = Constants.KEY_ICON_PATH; //文件目录
  	/**
  	 * Lazy loader rooted at the icon directory; both image panels fetch their drawables through it
  	 * and get them back in a callback.
  	 */
  	private LazyImageLoader mLazyImageLoader = new LazyImageLoader(true,filePath) ;
  	private HttpImpl mhttp = null;
  	/**
  	 * Stays null until the background fetch returns a non-null result; it is written on the worker
  	 * thread and read on the UI thread, and most click cases show the data-empty toast while it is
  	 * null.
  	 */
  	protected CityDetailVO cityDetailVO = null;
    /**
     * Position of the impression shown in the carousel, from 0 to maxIndex inclusive; it is also
     * passed to the full impression screen.
     */
    private int imageIndex = 0;
    /**
     * Last valid carousel index, size minus one; with 4 impressions it is 3.
     */
    private int maxIndex = 0;
    /**
     * True means the description is shown truncated; openCollipse flips it before rendering, so
     * the first tap expands.
     */
    private boolean isCollipse = true;
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout must be in place before init runs, because init looks up every view by id.
		super.onCreateWitustomHeader(savedInstanceState,R.layout.city_detail);
		mContext = this;
        init();
	}
	/**
	 * 初始化
	 */
	private void init() {
		mhttp = new HttpImpl();
		layoutMorePopup = (LinearLayout) findViewById(R.id.layoutMorePopup);
		cityDetailTitle = (TextView) findViewById(R.id.cityDetailTitle);
		// StorageVO.cityVo must already be set when this screen opens; its name becomes the title
		// and its id becomes the request parameter.
		cityDetailTitle.setText(StorageVO.cityVo.getName());
		
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		btnMore = (Button) findViewById(R.id.btnMore);
		btnMore.setOnClickListener(this);
		progressBar = (LinearLayout) findViewById(R.id.layoutProgress);
		//景点印象 开始
		frameImpress = (FrameLayout)findViewById(R.id.frameImpress);
		layoutImpress = (LinearLayout) findViewById(R.id.layoutImpress);
		layoutImpress.setOnClickListener(this);
		//景点印象 结束
		layoutLyq = (LinearLayout) findViewById(R.id.layoutLyq);
		btnLYQ = (ImageButton) findViewById(R.id.btnLYQ);
		btnLYQ.setOnClickListener(this);
		layoutJCYJ = (LinearLayout) findViewById(R.id.layoutJCYJ);
		btnYouji = (ImageButton) findViewById(R.id.btnYouji);
		btnYouji.setOnClickListener(this);
		layoutTraffic = (LinearLayout) findViewById(R.id.layoutTraffic);
		btnTraffic = (ImageButton) findViewById(R.id.btnTraffic);
		btnTraffic.setOnClickListener(this);
		//图片轮播区域 开始
		layoutweiboBottom =(LinearLayout) findViewById(R.id.layoutweiboBottom);
		picDesc = (TextView)findViewById(R.id.picDesc);
		lyqImpress = (ImageView)findViewById(R.id.lyqImpress);
		btnLeft = (Button)findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(this);
		btnRight = (Button)findViewById(R.id.btnRight);
		btnRight.setOnClickListener(this);
		//图片轮播区域 结束
		layoutCollipse = (LinearLayout) findViewById(R.id.layoutCollipse);
		layoutCollipse.setOnClickListener(this);
		collipseText = (TextView) findViewById(R.id.collipseText);
		collipseImage = (ImageView) findViewById(R.id.collipseImage);
		layoutSpecialFood = (LinearLayout) findViewById(R.id.layoutSpecialFood);
		layoutSpecialFood.setOnClickListener(this);
		layoutTravelGuid = (LinearLayout) findViewById(R.id.layoutTravelGuid);
		layoutTravelGuid.setOnClickListener(this);
		layoutNearSign = (LinearLayout) findViewById(R.id.layoutNearSign);
		layoutNearSign.setOnClickListener(this);
		layoutNavigation = (LinearLayout) findViewById(R.id.layoutNavigation);
		layoutNavigation.setOnClickListener(this);
		desc = (TextView) findViewById(R.id.desc);
		desc.setOnClickListener(this);
		summary = (TextView) findViewById(R.id.summary);
		parm =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
		imageLinear =(LinearLayout) findViewById(R.id.imageLinear);
		imageLinear.setOnClickListener(this);
       
		// 获取城市详细
		getCityDetail();
	}
	/**
	 * 显示内容
	 */
	private void showContent(){		
		//设置拉耶墙
		if(cityDetailVO.getHaslyq() == 1){
			layoutLyq.setVisibility(View.VISIBLE);
		}else{
			layoutLyq.setVisibility(View.GONE);
		}
		//设置交通导航
		if(cityDetailVO.getTrafficmap().trim().length() == 0){
			layoutTraffic.setVisibility(View.GONE);
		}else{
			layoutTraffic.setVisibility(View.VISIBLE);
		}
		//设置景点印象
		if(cityDetailVO.getAvatarlist().size() > 0){
			// With 3 impressions maxIndex becomes 2; imageIndex is still 0, which matches the
			// first image loaded here.
			maxIndex = cityDetailVO.getAvatarlist().size() -1;
			loadImage(0);
		}else{
			frameImpress.setVisibility(View.GONE);
		}
		
		String descText;
		String desc_content = cityDetailVO.getDesc();
		// A 45-character description shows its first 30 characters plus "...", 33 in total; one of
		// exactly 30 is kept whole; an empty one gets the placeholder text.
		if(desc_content.length() > 30){
			descText = desc_content.substring(0, 30);
			descText += "...";
		}else{
			descText = cityDetailVO.getDesc();
		}
		if(descText.length() == 0){
			descText = "暂无";
		}
		desc.setText(descText);
		// Carriage returns are dropped and "</br>" becomes "<br>", so that Html.fromHtml produces
		// line breaks for those tags.
		String strSummary = cityDetailVO.getSummary().trim().replaceAll("\r", "").replaceAll("</br>", "<br>");
		summary.setText(Html.fromHtml(strSummary));
		
		// Must follow setText, because the link spans are read from the text that Html.fromHtml
		// just produced.
		setTextViewStyle(summary);
	}
	/**
	 * Replaces each URLSpan with a MyURLSpan so link taps go through Tools.redirectByCity. Must
	 * run after the HTML has been set, because it reads the spans from the current text.
	 */
	private void setTextViewStyle(TextView tv){
		// Without LinkMovementMethod, ClickableSpan taps in the TextView would not reach onClick.
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		CharSequence text = tv.getText();  
		if(text instanceof Spannable){  
		        int end = text.length();  
		        Spannable sp = (Spannable)tv.getText();
		        URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
		        // The builder starts as a copy of the text with its spans; the old URL spans are
		        // removed from the copy, and the new spans reuse the ranges read from the original
		        // sp, which still holds them.
		        SpannableStringBuilder style = new SpannableStringBuilder(text);  
		        for(URLSpan old : urls){
		        	style.removeSpan(old);//clear old URL spans
		        }
		        for(URLSpan url : urls){
		        	String urlSpan = url.getURL();  
		            MyURLSpan myURLSpan = new MyURLSpan(urlSpan);  
		        	style.setSpan(myURLSpan, sp.getSpanStart(url),sp.getSpanEnd(url),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);  
		        }    
		        tv.setText(style);  
		}    
	}
	/**
	 * Opens the traffic map panel: it shows imageLinear with an animation, turns progress on and
	 * loads the trafficmap URL; the callback replaces the panel's children with a scrollable view
	 * of the bitmap.
	 */
	private void loadSyncImage(){
		Log.d(TAG,"loadSyncImage>>>>>>>>>>>>>>>>>>>>>>>");
		imageLinear.setVisibility(View.VISIBLE);
		imageLinear.startAnimation(Tools.getAnimLeftButtom()[0]);
		mHandler.sendEmptyMessage(6);
		mLazyImageLoader.loadDrawable(cityDetailVO.getTrafficmap(), true,new LazyImageLoader.LazyImageCallback() {
			@Override
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				Bitmap bitmap =null;   
				try {
					if(imageDrawable!=null){
						imageLinear.removeAllViews();
						BitmapDrawable bd = (BitmapDrawable) imageDrawable;
					    bitmap = bd.getBitmap();
					    if(bitmap != null){
					    	vs = new ViewScroll(CityDetailActivity.this, bitmap,imageLinear,false);
							imageLinear.addView(vs, parm);
					    }
					}else{
						// When no drawable arrives, the bundled not-found image is shown in the
						// same scrollable view, so the panel never opens empty on a simple load
						// failure.
						imageLinear.removeAllViews();
						bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.image_not_found_b);
						if(bitmap!=null){
							vs = new ViewScroll(CityDetailActivity.this, bitmap,imageLinear,false);
							imageLinear.addView(vs, parm);
						}
					}
					if (bitmap != null && bitmap.isRecycled()) {  
				        bitmap.recycle();  
				    } 
				}catch (NullPointerException e) {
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
	 * 加载印象
	 * @param positon
	 */
	private void loadImage(final int positon){
		Log.d(TAG,"loadImage>>>>>>>>>>>>>>>>>>>>>>>>>>>>positon:"+positon);
		ImpressVO impressVO = (ImpressVO) cityDetailVO.getAvatarlist().get(positon);
		picDesc.setText(impressVO.getName().replaceAll("\n", "").replaceAll("\r", ""));
		layoutweiboBottom.removeAllViews();
		for(int i = 0 ;i<cityDetailVO.getAvatarlist().size();i++){
			ImageView view = new ImageView(mContext);
			TextView text = new TextView(mContext);
			text.setWidth(10);
			if(i == positon){
				view.setImageResource(R.drawable.point_focus);
			}else{
				view.setImageResource(R.drawable.point_nomal);
			}
			layoutweiboBottom.addView(view);
			layoutweiboBottom.addView(text);
		}
		loadSyncImage(impressVO.getUrl());
	}
	/**
	 * 线程加载拉耶墙图片
	 * @param photoUrl
	 */
	private void loadSyncImage(String photoUrl){
		mLazyImageLoader.loadDrawable(photoUrl, true,new LazyImageLoader.LazyImageCallback() {
			@Override
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				try {
					// The image is scaled to a 2:1 box as wide as the screen: a 720-pixel screen
					// gives rate 1.5, so the box is 720 by 360; the int casts truncate any
					// fraction.
					double rate = StorageVO.screenWidth / 480.0F;
		            int width = (int)(480.0 * rate);
		            int height = (int)(240.0 * rate);
		           
					// The existing layout params are changed in place and then set again after the
					// drawable, so that the new size is applied.
					ViewGroup.LayoutParams para = lyqImpress.getLayoutParams();
					para.height = height;
					para.width = width;
					if(imageDrawable != null){
						lyqImpress.setImageDrawable(imageDrawable);
					}else{
						lyqImpress.setImageResource(R.drawable.image_not_found_b);
					}
					lyqImpress.setLayoutParams(para);
				}catch (NullPointerException e) {
					e.printStackTrace();
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}finally{
					// Hides the progress overlay that btnLeft or btnRight turned on, whether the
					// load succeeded or threw.
					mHandler.sendEmptyMessage(7);
				}
			}
		});
	}
		/**
		 * 消息传递
		 */
		private Handler mHandler = new Handler() {
			@Override
			public void handleMessage(final Message msg) {
				switch (msg.what) {
				case 0: {
					// 网络连接错误
					Tools.showLongToast(mContext, getString(R.string.network_error));
					removeMessages(0);
					break;
				}
				case 6:
					// 显示进度
					progressBar.setVisibility(View.VISIBLE);					
					removeMessages(6);
					break;
				case 7:
					// 关闭进度
					progressBar.setVisibility(View.GONE);
					removeMessages(7);
					break;
				case 9:
					Tools.showLongToast(mContext, msg.obj.toString());
					removeMessages(9);
					break;
				case 10:
					//显示内容
	            	showContent();
					removeMessages(10);
					break;
				default:
					break;
				}
			}
		};
		/**
		 * 展开收起详细描述
		 */
		private void openCollipse(){
			// Taps on the description before the data arrives are ignored.
			if(cityDetailVO == null){
				return;
			}
			isCollipse = !isCollipse;
			if(isCollipse){
				// Uses the same 30-character truncation and placeholder as showContent, so the
				// collapsed text matches the first display.
				String descText;
				String desc_content = cityDetailVO.getDesc();
				if(desc_content.length() > 30){
					descText = desc_content.substring(0, 30);
					descText += "...";
				}else{
					descText = cityDetailVO.getDesc();
				}
				if(descText.length() == 0){
					descText = "暂无";
				}
				desc.setText(descText);
				collipseText.setText(getResources()
						.getString(R.string.poi_detail_open_collipse));
				collipseImage.setImageDrawable(getResources().getDrawable(
						R.drawable.open));
			}else{
				// Expanded state shows the full description, and the label and icon switch to the
				// collapse variants.
				desc.setText(cityDetailVO.getDesc());
				collipseText.setText(getResources()
						.getString(R.string.poi_detail_collipse));
				collipseImage.setImageDrawable(getResources().getDrawable(
						R.drawable.close));
			}
		}
		/**
		 * 获取城市详细
		 */
		private void getCityDetail(){
			// The network request runs on a new thread, so the UI thread never blocks on it; only
			// handler messages cross back.
			Runnable r = new Runnable() {
				@Override
				public void run() {
					try {
						mHandler.sendEmptyMessage(6);
						HashMap<String,String> params = new HashMap<String,String>(); 
						params.put("token", getToken());
						params.put("cityid", String.valueOf(StorageVO.cityVo.getId()));
						// Message 10 is posted only for a non-null result; on null or on a caught
						// exception only the earlier progress message has been sent.
						cityDetailVO = mhttp.getCityDetail(mHandler, "https://mobileapp.example/api/mobile/qunawan/city/base", params);
						if(cityDetailVO != null){
							// Published for other screens, which read the current city detail from
							// StorageVO.
							StorageVO.cityDetailVO = cityDetailVO;
							mHandler.sendEmptyMessage(10);
						}
					}catch (NullPointerException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};
			new Thread(r).start();
		}
		/**
		 * Copies the city name, the type "citycicerone", the city id and its coordinates into
		 * StorageVO before starting the POI list, so they are in place when that screen starts.
		 */
		private void gotoCityPoiList(CityDetailVO cityVo) {
			Intent it = new Intent();
			StorageVO.nearPoiName = cityVo.getCityname();
			StorageVO.type = "citycicerone";
			StorageVO.typeId = String.valueOf(cityVo.getCityid());
			StorageVO.poiLat = cityVo.getLat();
			StorageVO.poiLng = cityVo.getLng();
			it.setClass(mContext, PoiListActivity.class);
			startActivity(it);
		}
	@Override
	public void onClick(View v) {
		// Shared by all cases; only the cases that open a screen give it a target class.
		Intent it = new Intent();
		switch(v.getId()){
		case R.id.btnBack:
			finish();
			break;
		case R.id.layoutImpress:
			if(cityDetailVO == null){
				Tools.showLongToast(mContext, getResources().getString(R.string.data_empty));
			}else{
				if(cityDetailVO.getAvatarlist().size() > 0){
					// The full impression screen receives the current carousel position and a
					// LyqDetailVO wrapping this city's avatar list.
					StorageVO.imageIndex = imageIndex;
					LyqDetailVO lyqDetailVO = new LyqDetailVO();
					lyqDetailVO.setAvatarlist(cityDetailVO.getAvatarlist());
					StorageVO.lyqDetailVO = lyqDetailVO;
					it.setClass(mContext, LYQImpressActivity.class);
					startActivity(it);
				}else{
					Tools.showLongToast(mContext, getString(R.string.poi_detail_no_impress));
				}
			}
			break;
		case R.id.btnLeft:
			if(cityDetailVO == null){
				Tools.showLongToast(mContext, getResources().getString(R.string.data_empty));
			}else{
				// Progress is shown before the load; the image callback in loadSyncImage(String)
				// sends 7 to hide it.
				mHandler.sendEmptyMessage(6);
				// Wraps around: with maxIndex 2, pressing left at 0 jumps to 2.
				if(imageIndex > 0){
					imageIndex --;
				}else{
					imageIndex = maxIndex;
				}
				loadImage(imageIndex);
			}
			break;
		case R.id.btnRight:
			if(cityDetailVO == null){
				Tools.showLongToast(mContext, getResources().getString(R.string.data_empty));
			}else{
				mHandler.sendEmptyMessage(6);
				// Wraps around: with maxIndex 2, pressing right at 2 returns to 0.
				if(imageIndex < maxIndex){
					imageIndex ++;
				}else{
					imageIndex = 0;
				}
				loadImage(imageIndex);
			}
			break;
		case R.id.layoutCollipse:
			openCollipse();
			break;
		case R.id.desc:
			openCollipse();
			break;
		case R.id.layoutSpecialFood:
			if(cityDetailVO == null){
				Tools.showLongToast(mContext, getResources().getString(R.string.data_empty));
			}else{
				it.setClass(mContext, CityFoodActivity.class);
				startActivity(it);
			}
			break;
		case R.id.layoutTravelGuid:
			if(cityDetailVO == null){
				Tools.showLongToast(mContext, getResources().getString(R.string.data_empty));
			}else{
				it.setClass(mContext, CityTravelGuidActivity.class);
				startActivity(it);
			}
			break;
		case R.id.layoutNavigation:
			if(cityDetailVO == null){
				Tools.showLongToast(mContext, getResources().getString(R.string.data_empty));
			}else{
				PoiDetailVO poiDetailVO = new PoiDetailVO();
				poiDetailVO.setName(cityDetailVO.getCityname());
				poiDetailVO.setCityname(cityDetailVO.getCityname());
				poiDetailVO.setLat(cityDetailVO.getLat());
				poiDetailVO.setLng(cityDetailVO.getLng());
				StorageVO.poiDetailVO = poiDetailVO;
				it.setClass(mContext, PoiTrafficActivity.class);
				startActivity(it);
			}
			break;
		case R.id.layoutNearSign:
			if(cityDetailVO == null){
				Tools.showLongToast(mContext, getResources().getString(R.string.data_empty));
			}else{
				gotoCityPoiList(cityDetailVO);
			}
			break;
		case R.id.btnLYQ:
			if(cityDetailVO == null){
				Tools.showLongToast(mContext, getResources().getString(R.string.data_empty));
			}else{
				it.setClass(mContext, CityLYQActivity.class);
				startActivity(it);
				// The popup is hidden with animation index 1, the exit animation; btnMore uses
				// index 0 when it shows the popup.
				layoutMorePopup.setVisibility(View.GONE);
				layoutMorePopup.startAnimation(Tools.getAnimRightTop()[1]);
			}
			break;
		case R.id.btnYouji:
			if(cityDetailVO == null){
				Tools.showLongToast(mContext, getResources().getString(R.string.data_empty));
			}else{
				it.setClass(mContext, CityJCYJActivity.class);
				startActivity(it);
				layoutMorePopup.setVisibility(View.GONE);
				layoutMorePopup.startAnimation(Tools.getAnimRightTop()[1]);
			}
			break;
		case R.id.btnTraffic:
			if(cityDetailVO == null){
				Tools.showLongToast(mContext, getResources().getString(R.string.data_empty));
			}else{
				layoutMorePopup.setVisibility(View.GONE);
				layoutMorePopup.startAnimation(Tools.getAnimRightTop()[1]);
				// Opens the traffic map panel; the back key closes it again.
				loadSyncImage();
			}
			break;
		case R.id.btnMore:
			if(cityDetailVO == null){
				Tools.showLongToast(mContext, getResources().getString(R.string.data_empty));
			}else{
				if(layoutMorePopup.getVisibility() == View.VISIBLE){
					layoutMorePopup.setVisibility(View.GONE);
					layoutMorePopup.startAnimation(Tools.getAnimRightTop()[1]);
				}else{
					layoutMorePopup.setVisibility(View.VISIBLE);
					layoutMorePopup.startAnimation(Tools.getAnimRightTop()[0]);
				}
			}
			break;
		case R.id.detailTextCancel:
			layoutDetailText.setVisibility(View.GONE);
			layoutDetailText.startAnimation(Tools.getAnimLeftButtom()[1]);
			break;
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		// The same page label goes to the pause and resume calls, so that the two pair up for this
		// page.
		MobileProbe.onPause(this, "城市详情页面");
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobileProbe.onResume(this, "城市详情页面");
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// A first back press closes the More popup if it is open, otherwise the traffic map panel;
		// only when neither is visible does the key reach the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (layoutMorePopup.getVisibility() == View.VISIBLE) {
				layoutMorePopup.setVisibility(View.GONE);
				layoutMorePopup.startAnimation(Tools.getAnimRightTop()[1]);
			}else if(imageLinear.getVisibility() == View.VISIBLE){
				imageLinear.setVisibility(View.GONE);
				imageLinear.startAnimation(Tools.getAnimRightTop()[1]);
			} else {
				ret = super.onKeyDown(keyCode, event);
			}
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		
		return ret;
	}
	/**
	 * Stores the raw href from the summary HTML; a tap hands it and the activity context to
	 * Tools.redirectByCity instead of opening a browser.
	 */
	private class MyURLSpan extends ClickableSpan {
        private String mUrl;
        MyURLSpan(String url){
            mUrl = url;
        }
        @Override
        public void onClick(View widget) {  
        	Log.d(TAG, "MyURLSpan>>>>>>>>>>>>>>>>>>"+mUrl);
        	Tools.redirectByCity(mUrl,mContext);
        }

    }
    
	
}

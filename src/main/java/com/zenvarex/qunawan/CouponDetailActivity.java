/*
 * Shows one coupon's details, lets the user favorite, download and share it, and keeps status
 * notifications in the tray. Network calls run on background threads and send numeric codes to
 * mHandler, which does all the view updates on the main thread. couponDetailVO and the static
 * StorageVO.coupon hold the loaded coupon, either fetched from the server or copied from
 * StorageVO.couponDwonLoad. Most buttons do nothing, or show a "data empty" toast, until
 * couponDetailVO is set. Weixin sharing is registered in init, and results arrive through
 * onNewIntent and then onResp.
 */
package com.zenvarex.qunawan;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.Toast;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.zenvarex.qunawan.http.HttpImpl;
import com.zenvarex.qunawan.util.Constants;
import com.zenvarex.qunawan.util.FileUtil;
import com.zenvarex.qunawan.util.LazyImageLoader;
import com.zenvarex.qunawan.util.Tools;
import com.zenvarex.qunawan.vo.CouponDetailVO;
import com.zenvarex.qunawan.vo.StorageVO;
import com.zenvarex.qunawan.vo.UserVO;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXAppExtendObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;

/**
 * 优惠券详情
 */
public class CouponDetailActivity extends BaseActivity implements View.OnClickListener,IWXAPIEventHandler{
	
	private static final String TAG = "CouponDetailActivity";
	private Context mContext;
	private Button btnBack;	
	private Button btnShop;	
	private ImageButton iconSave;	
	private ImageButton iconCollection;	
	private ImageButton iconShare;	
	private ImageButton iconError;	
	private TextView couponTitle;	
	private TextView detailText;	
	private TextView userInfo;	
	private LinearLayout progressBar;
	private ImageView avatar;
	ViewScroll vs;
	
	private static LinearLayout.LayoutParams parm = null;	
	private LazyImageLoader mLazyImageLoader = null;
	private String photoUrl = null;
	private CouponDetailVO couponDetailVO = null;	
	private HttpImpl mhttp = null;
	private FrameLayout frameSave;	
	private FrameLayout frameCollection;	
	private FrameLayout frameShare;	
	private FrameLayout frameError;
	private LinearLayout layoutCollipse;	
	private TextView collipseText;
	private ImageView collipseImage;
	/**
	 * True means the use-info text is shown cut short; openCollipse flips it before redrawing, so
	 * the first tap expands it.
	 */
	private boolean isCollipse = true;
	/**
	 * Scales a 460-pixel width from a 480-wide reference screen to the current screen; for
	 * example, a 720-pixel screen gives 460 × 1.5 = 690. The value is computed when the field is
	 * initialised, so StorageVO.screenWidth must already be set by then.
	 */
	private int realWidth = (int) (460.0F * (StorageVO.screenWidth / 480.0F));	//图片实际显示宽度
	/**
	 * Same scaling for height against an 800-high reference; for example, a 1280-high screen gives
	 * 245 × 1.6 = 392.
	 */
	private int realHeight = (int) (245.0F * (StorageVO.screenHight / 800.0F));	//图片实际显示高度
	
	//增加分享
	private LinearLayout layoutShareType;
	private Button shareBlog;
	private Button shareWeixin;
	private Button shareMSG;
	private Button shareEmail;
	private Button shareCancel;
	
	//微信SDK
	private IWXAPI api;
	
	/**
	 * Runs on the main thread, so background workers send codes here instead of touching views.
	 * The codes are 0 network error, 6/7 spinner on/off, 51 render details, 52/53 favorite
	 * added/removed, and 75/76 sending/sent notification. The methods here never post codes 0 and
	 * 76; mHandler is instead passed into the HttpImpl calls.
	 */
	private final Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Tools.showLongToast(mContext, getString(R.string.network_error));
				// Drops any other queued message with the same code, so a burst of duplicates is
				// handled once.
				removeMessages(0);
				break;	
			case 6:		//显示加载圆圈
				progressBar.setVisibility(View.VISIBLE);
				removeMessages(6);
				break;		
			case 7:		//隐藏加载圆圈
				progressBar.setVisibility(View.GONE);
				removeMessages(7);
				break;		
			case 51:
				showCouponDetail();
				removeMessages(51);
				break;
			case 52:	//优惠卷收藏成功
				// The local favorite flag changes only after the server reports success, so the
				// button and the next toggle decision match the server's state.
				couponDetailVO.setIsfavorite(1);
				Tools.showLongToast(mContext, "已收藏");
				updateCollectionBtn(1);
				removeMessages(52);
				break;	
			case 53:	//优惠卷取消收藏成功
				couponDetailVO.setIsfavorite(0);
				Tools.showLongToast(mContext, "已取消收藏");
				updateCollectionBtn(0);
				removeMessages(53);
				break;
			case 75:
				sendingNotify();
				removeMessages(75);
				break;
			case 76:
				sendSuccessNotify();
				removeMessages(76);
				break;
				default:
					break;
			}
		}
	};
	
	/**
	 * 删除通知
	 */
	public void delenNotify() {		
		Log.d(TAG, "delenNotify>>>>>>>>>>>>>>>>>>>>>>>>>>>");
		NotificationManager notiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// The persistent notification from showNotify uses tag "QuLvYou" and id 1002; the sending
		// and sent notices use this screen's tag, so showing it again on resume leaves them alone.
		notiManager.cancel("QuLvYou", 1002);
	}
	
	/**
	 * 显示“正在发送”通知
	 */
	private void sendingNotify(){
		// Clears the persistent notification from showNotify before the auto-cancel "sending"
		// notice shows.
		delenNotify();
		NotificationManager notiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notifyIntent = new Intent(this, CouponDetailActivity.class);
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // FLAG_ACTIVITY_REORDER_TO_FRONT on the intent brings an existing instance of this screen
        // forward when the notification is tapped.
        PendingIntent appIntent = PendingIntent.getActivity(this, 0, notifyIntent, 0);

        Notification myNoti = new Notification();
        myNoti.flags = Notification.FLAG_AUTO_CANCEL;
        myNoti.icon = R.drawable.downloading_icon;
        myNoti.tickerText = getString(R.string.download_begingin_bg);
        myNoti.defaults = Notification.DEFAULT_LIGHTS;
        
        // Falls back to a guest label when no user is stored, so the title never dereferences a
        // null user.
        String s = getUserVO()==null?"游客":getUserVO().getNickname();
        myNoti.setLatestEventInfo(this,getString(R.string.app_name)+"("+s+")", getString(R.string.server_sending), appIntent);
        // Uses the same tag and id as sendSuccessNotify, so the "sent" notice replaces this
        // "sending" one instead of stacking beside it.
        notiManager.notify(TAG, 1002, myNoti);
	}
	
	/**
	 * 显示“发送成功”通知
	 */
	private void sendSuccessNotify(){
		delenNotify();
		NotificationManager notiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notifyIntent = new Intent(this, CouponDetailActivity.class);
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        PendingIntent appIntent = PendingIntent.getActivity(this, 0, notifyIntent, 0);

        Notification myNoti = new Notification();
        myNoti.flags = Notification.FLAG_AUTO_CANCEL;
        myNoti.icon = R.drawable.icon_title;
        String tickertext = getString(R.string.download_finish_bg);
        myNoti.tickerText = tickertext;
        myNoti.defaults = Notification.DEFAULT_LIGHTS;
        
        String s = getUserVO()==null?"游客":getUserVO().getNickname();
        myNoti.setLatestEventInfo(this,getString(R.string.app_name)+"("+s+")", tickertext, appIntent);
        notiManager.notify(TAG, 1002, myNoti);
	}
	
	@Override
	public void onCreate(Bundle b) {
		super.onCreateWitustomHeader(b, R.layout.coupon_detail);
		mContext = this;
		// init wires every view before loading, because the code 51 render and the click handlers
		// both read those fields.
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {

		//注册微信
		registerWeixin();
		
		mhttp = new HttpImpl();
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		iconSave = (ImageButton) findViewById(R.id.iconSave);
		iconSave.setOnClickListener(this);
		iconCollection = (ImageButton) findViewById(R.id.iconCollection);
		iconCollection.setOnClickListener(this);
		avatar = (ImageView) findViewById(R.id.avatar);
		progressBar = (LinearLayout) findViewById(R.id.layoutProgress);
		frameSave = (FrameLayout) findViewById(R.id.frameSave);
		frameSave.setOnClickListener(this);
		frameCollection = (FrameLayout) findViewById(R.id.frameCollection);
		frameCollection.setOnClickListener(this);
		frameShare = (FrameLayout) findViewById(R.id.frameShare);
		frameShare.setOnClickListener(this);
		iconShare = (ImageButton) findViewById(R.id.iconShare);
		iconShare.setOnClickListener(this);
		frameError = (FrameLayout) findViewById(R.id.frameError);
		frameError.setOnClickListener(this);
		iconError = (ImageButton) findViewById(R.id.iconError);
		iconError.setOnClickListener(this);
		parm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		couponTitle = (TextView) findViewById(R.id.couponTitle);
		detailText = (TextView) findViewById(R.id.detailText);
		userInfo = (TextView) findViewById(R.id.userInfo);
		userInfo.setOnClickListener(this);
		layoutCollipse = (LinearLayout) findViewById(R.id.layoutCollipse);
		layoutCollipse.setOnClickListener(this);
		collipseText = (TextView) findViewById(R.id.collipseText);
		collipseImage = (ImageView) findViewById(R.id.collipseImage);
		btnShop = (Button) findViewById(R.id.btnShop);
		btnShop.setOnClickListener(this);
		//分享
		layoutShareType = (LinearLayout) findViewById(R.id.layoutShareType);
		shareBlog = (Button) findViewById(R.id.shareBlog);
		shareBlog.setOnClickListener(this);
		shareWeixin = (Button) findViewById(R.id.shareWeixin);
		shareWeixin.setOnClickListener(this);
		shareMSG = (Button) findViewById(R.id.shareMSG);
		shareMSG.setOnClickListener(this);
		shareEmail = (Button) findViewById(R.id.shareEmail);
		shareEmail.setOnClickListener(this);
		shareCancel = (Button) findViewById(R.id.shareCancel);
		shareCancel.setOnClickListener(this);
		
		// Images are cached under Constants.KEY_ICON_PATH; callWeixin and saveCouponticket later
		// read the same directory by file name.
		mLazyImageLoader = new LazyImageLoader(true,Constants.KEY_ICON_PATH);
		
		// A coupon coming from the download list is rendered straight from memory with no request;
		// it is also copied into StorageVO.coupon, because the share and favorite paths read that
		// field.
		if(StorageVO.fromDownload){
			couponDetailVO = StorageVO.couponDwonLoad;
			StorageVO.coupon = couponDetailVO;
			mHandler.sendEmptyMessage(51);
		}else
			getCouponDetail();
	}
	
	//注册微信
	private void registerWeixin(){
		Log.d(TAG, "registerWeixin>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
		api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", false);
		api.registerApp("YOUR_WEIXIN_APP_ID");
		// Passes the launch intent to the SDK, so a Weixin callback that starts this screen still
		// reaches onReq/onResp.
		api.handleIntent(getIntent(), this);
	}
	
	//处理微信回调
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent keeps getIntent() pointing at the newest callback, not the
		// original launch intent.
		setIntent(intent);
		api.handleIntent(intent, this);
	}
	
	//微信分享
	private void callWeixin(){
		StringBuffer sb = new StringBuffer();
		sb.append(StorageVO.coupon.getTitle());
		sb.append("<br>"+StorageVO.coupon.getCoupondetail());
		sb.append("<br>网址:http://www.tripsite.example/youhui/"+StorageVO.coupon.getId());
			
		// Builds the path from the cached avatar's file name. If the loader has not yet written
		// the file, the data and thumbnail are read from a path that does not exist.
		String imagePath = Constants.KEY_ICON_PATH + FileUtil.getFileName(photoUrl);
		WXAppExtendObject appdata = new WXAppExtendObject();
		appdata.fileData = Tools.readFromFile(imagePath, 0, -1);
		appdata.extInfo = "this is ext info";

		WXMediaMessage msg = new WXMediaMessage();
		
		// Shrinks the same cached image to a 150 × 150 thumbnail for the chat preview.
		msg.setThumbImage(Tools.extractThumbNail(imagePath,150,150,true));
		msg.title = "优惠券分享";
		msg.description = sb.toString();
		msg.mediaObject = appdata;

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// A distinct transaction string per send lets the SDK match the response to this request.
		req.transaction = buildTransaction("appdata");
		req.message = msg;
		// Sends to a single chat session, not to the shared timeline.
		req.scene = SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}
	
	private String buildTransaction(final String type) {
			// A null type gives only the current millisecond count; otherwise the type is
			// prefixed, e.g. "appdata" followed by the digits.
			return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	
	@Override
	public void onReq(BaseReq req) {
		// Incoming requests from Weixin are accepted but produce no action.
		switch (req.getType()) {
		default:
			break;
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		int result = 0;
		
		// Maps the SDK result code to a message resource: success, user cancel and auth denied get
		// their own text, and any other code gets the generic unknown text.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = R.string.errcode_success;
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = R.string.errcode_cancel;
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = R.string.errcode_deny;
			break;
		default:
			result = R.string.errcode_unknown;
			break;
		}
		
		Toast.makeText(this, result, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * 取得优惠卷详情
	 */
	private void getCouponDetail() {
		Runnable r = new Runnable() {			
			@Override
			public void run() {
				try {
					// Shows the spinner before the request; the finally block hides it even if the
					// call throws.
					mHandler.sendEmptyMessage(6);
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("token", getToken());
					params.put("id", String.valueOf(StorageVO.coupon.getId()));
					// On a non-null result, the fetched object also replaces StorageVO.coupon, so
					// the share and favorite calls send the freshly loaded id.
					couponDetailVO = mhttp.getCouponDetailById(mHandler, "https://mobileapp.tripsite.example/api/mobile/qunawan/coupon/detail", params);
					// A null result leaves the screen empty and couponDetailVO null, so later
					// clicks take their "data empty" branches.
					if (couponDetailVO != null) {
						StorageVO.coupon = couponDetailVO;
						mHandler.sendEmptyMessage(51);
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}finally{
					mHandler.sendEmptyMessage(7);
				}
			}
		};
		new Thread(r).start();
	}
	
	/**
	 * 显示优惠券详情
	 */
	private void showCouponDetail() {
		// Remembers the avatar URL, because callWeixin and saveCouponticket derive the cached file
		// name from it.
		photoUrl = couponDetailVO.getAvatar();
		loadSyncImage(photoUrl);
		couponTitle.setText(couponDetailVO.getTitle());
		detailText.setText(couponDetailVO.getCoupondetail());
		String s;
		
		// Keeps the use-info short in the collapsed view: a 45-character text shows its first 30
		// characters plus "...", while a 30-character text is shown unchanged.
		if(couponDetailVO.getUseinfo().length()>30){
			s = couponDetailVO.getUseinfo().substring(0, 30)+"...";
		}else{
			s = couponDetailVO.getUseinfo();
		}
		
		// An empty use-info shows a "none yet" placeholder instead of a blank line.
		s = s.length()==0?"暂无":s;
		userInfo.setText(s);
		
		updateCollectionBtn(couponDetailVO.getIsfavorite());	//根据是否收藏,来显示收藏按钮
	}
	
	private void updateCollectionBtn(int Isfavorite){
		// Any value other than 0 shows the focused (favorited) icon.
		if(Isfavorite==0)
			iconCollection.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.foot_coupon_collection_bg));
		else
			iconCollection.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.foot_coupon_collection_bg_focus));
	}
	
	/**
	 * 打开详细信息
	 */
	private void openCollipse() {
		// Before details load there is no text to expand, so the toggle is skipped and isCollipse
		// stays unchanged.
		if(couponDetailVO!=null){
			isCollipse = !isCollipse;
			if (isCollipse) {
				String s;
				
				if(couponDetailVO.getUseinfo().length()>30){
					s = couponDetailVO.getUseinfo().substring(0, 30)+"...";
				}else{
					s = couponDetailVO.getUseinfo();
				}
				
				s = s.length()==0?"暂无":s;
				userInfo.setText(s);
				collipseText.setText(getResources().getString(R.string.poi_detail_open_collipse));
				collipseImage.setImageDrawable(getResources().getDrawable(R.drawable.open));
			}else{
				// The expanded state shows the complete use-info with no 30-character cut.
				userInfo.setText(couponDetailVO.getUseinfo());
				collipseText.setText(getResources().getString(R.string.poi_detail_collipse));
				collipseImage.setImageDrawable(getResources().getDrawable(R.drawable.close));
			}
		}
	}

	@Override
	public void onClick(View v) {
		try {
			// One Intent is created per click; each case sets its target class before starting it.
			Intent it = new Intent();
			switch (v.getId()) {
			case R.id.btnBack:
				finish();
				break;
			case R.id.layoutCollipse:
				openCollipse();
				break;
			case R.id.userInfo:
				openCollipse();
				break;
			case R.id.btnShop:		//使用商家
				// Clears the flag that init checks, so a coupon screen opened later fetches from
				// the server instead of reusing StorageVO.couponDwonLoad.
				if(couponDetailVO!=null){
					StorageVO.fromDownload = false;
					StorageVO.poicode = couponDetailVO.getCode();
					it.setClass(mContext, PoiDetailActivity.class);
					startActivity(it);
				}
				break;
			case R.id.shareBlog:
				if(couponDetailVO!=null){
					StorageVO.sharefrom = "2";
					it.setClass(mContext, ShareBlogActivity.class);
					startActivity(it);
				}else{
					Tools.showLongToast(mContext, getResources().getString(R.string.data_empty));
				}
				break;
			case R.id.shareWeixin:
				if(couponDetailVO!=null){
					callWeixin();
				}else{
					Tools.showLongToast(mContext, getResources().getString(R.string.data_empty));
				}
				break;
			case R.id.shareMSG:
				if(couponDetailVO!=null){
					// Builds the text message as title, "--", detail and a link ending in the
					// coupon id, then hands it to Tools.sendMsg with an empty recipient.
					StringBuffer sb = new StringBuffer();
					sb.append(StorageVO.coupon.getTitle());
					sb.append("--"+StorageVO.coupon.getCoupondetail());
					sb.append("<br>网址:http://www.tripsite.example/youhui/"+StorageVO.coupon.getId());
					Tools.sendMsg(mContext, "", sb.toString());
				}else{
					Tools.showLongToast(mContext, getResources().getString(R.string.data_empty));
				}
				break;
			case R.id.shareEmail:
				if(couponDetailVO!=null){
					StorageVO.sharefrom = "2";
					it.setClass(mContext, ShareEmailActivity.class);
					startActivity(it);
				}else{
					Tools.showLongToast(mContext, getResources().getString(R.string.data_empty));
				}
				break;
			case R.id.shareCancel:
				if(couponDetailVO!=null){
					layoutShareType.setVisibility(View.GONE);
					// Index 1 of the animation pair is the exit animation; share() uses index 0 to
					// slide the panel in.
					layoutShareType.startAnimation(Tools.getAnimLeftButtom()[1]);
				}
				break;
			case R.id.frameSave:
				if(couponDetailVO!=null){
					UserVO userVO = getUserVO();
					// Downloading requires a logged-in user; otherwise the user is sent to
					// LoginActivity and downloadCoupon is not called.
					if(userVO==null||!userVO.isLoginState()){
						Tools.showLongToast(mContext, getString(R.string.menu_not_login));
						it.setClass(mContext, LoginActivity.class);
						startActivity(it);
					}else{
						downloadCoupon();
					}
				}else{
					Tools.showLongToast(mContext, getResources().getString(R.string.data_empty));
				}
				break;
			case R.id.iconSave:
				// Same as frameSave, except that with no coupon loaded the tap is silently
				// ignored.
				if(couponDetailVO!=null){
					UserVO userVO = getUserVO();
					if(userVO==null||!userVO.isLoginState()){
						Tools.showLongToast(mContext, getString(R.string.menu_not_login));
						it.setClass(mContext, LoginActivity.class);
						startActivity(it);
					}else{
						downloadCoupon();
					}
				}
				break;
			case R.id.frameCollection:
				if(couponDetailVO!=null){
					// Adds the favorite when the flag is not 1, and removes it otherwise; this
					// path does not check the login state before calling the server.
					if(couponDetailVO.getIsfavorite() !=1){
						doCollection();
					}else{
						cancelCollection();
					}
				}
				break;
			case R.id.iconCollection:
				// This path checks the login state first, and only then toggles the favorite like
				// frameCollection.
				UserVO userVO = new QNWApplication().getUserVo();
				
				if(userVO == null || !userVO.isLoginState()){       
					Tools.showLongToast(mContext, getString(R.string.menu_not_login));
					it.setClass(mContext, LoginActivity.class);
					startActivity(it);
				}else{
					if(couponDetailVO!=null){
						if(couponDetailVO.getIsfavorite() !=1){
							doCollection();
						}else{
							cancelCollection();
						}
						break;
					}
				}
				break;
			case R.id.frameShare:
				// Hides the panel first, so share() restarts the slide-in animation even if the
				// panel was already showing.
				layoutShareType.setVisibility(View.GONE);
				if(couponDetailVO!=null){
					share();
				}else{
					Tools.showLongToast(mContext, getResources().getString(R.string.data_empty));
				}
				break;
			case R.id.iconShare:
				layoutShareType.setVisibility(View.GONE);
				if(couponDetailVO!=null){
					share();
				}else{
					Tools.showLongToast(mContext, getResources().getString(R.string.data_empty));
				}
				break;
			case R.id.frameError:
				if(couponDetailVO!=null){
					it.setClass(mContext, CouponErrorCheckActivity.class);
					startActivity(it);
				}
				break;
			case R.id.iconError:
				if(couponDetailVO!=null){
					it.setClass(mContext, CouponErrorCheckActivity.class);
					startActivity(it);
				}
				break;
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}catch(Exception e){
			Tools.writeLog("CouponDetailActivity\r\n>>>>>>>>>>>>>>>>Exception:"+e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取优惠券
	 */
	private void downloadCoupon(){
		Runnable r = new Runnable() {			
			@Override
			public void run() {
				try {
					// Code 75 replaces the persistent notification with the "sending" notice
					// before the request starts.
					mHandler.sendEmptyMessage(75);
					// With no stored user the literal text "null" is sent as uid; the click
					// handlers only call this after a login check.
					String uid = getUserVO()==null?"null":getUserVO().getUid();
					mhttp.downloadCoupon(mHandler, uid, couponDetailVO);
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
	 * 分享
	 */
	private void share(){
		// Opens the share panel only for a logged-in user; otherwise it opens LoginActivity.
		Intent it = new Intent();
		UserVO userVO = getUserVO();
		
		if(userVO == null || !userVO.isLoginState()){       
			Tools.showLongToast(mContext, getString(R.string.menu_not_login));
			it.setClass(mContext, LoginActivity.class);
			startActivity(it);
		}else{
			layoutShareType.setVisibility(View.VISIBLE);
			layoutShareType.startAnimation(Tools.getAnimLeftButtom()[0]);
		}
	}
	
	/**
	 * 优惠券收藏
	 */
	private void doCollection() {	
		Runnable r = new Runnable() {			
			@Override
			public void run() {
				try {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("token", getToken());
					// The id comes from StorageVO.coupon, which init or getCouponDetail set to the
					// same object as couponDetailVO.
					params.put("id", String.valueOf(StorageVO.coupon.getId()));
					boolean result = mhttp.doAction(mHandler, "https://mobileapp.tripsite.example/api/mobile/qunawan/coupon/addfavorite", params);	
					// A false result sends no code, so the button and the favorite flag stay as
					// they were.
					if(result)
						mHandler.sendEmptyMessage(52);
				}catch (NullPointerException e) {
					e.printStackTrace();
				}catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		new Thread(r).start();
	}

	/**
	 * 取消优惠券收藏
	 */
	private void cancelCollection() {	
		Runnable r = new Runnable() {			
			@Override
			public void run() {
				try {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("token", getToken());
					params.put("id", String.valueOf(StorageVO.coupon.getId()));
					boolean result = mhttp.doAction(mHandler, "https://mobileapp.tripsite.example/api/mobile/qunawan/coupon/delfavorite", params);	
					if(result)
						mHandler.sendEmptyMessage(53);
				}catch (NullPointerException e) {
					e.printStackTrace();
				}catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		new Thread(r).start();
	}
	
	/**
	 * 加载图片
	 * @param photoUrl
	 */
	private void loadSyncImage(String photoUrl) {
		// The callback may run after the view has been laid out, so the avatar size is set there,
		// not in showCouponDetail.
		mLazyImageLoader.loadDrawable(
				photoUrl, true,
				new LazyImageLoader.LazyImageCallback() {
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {
						try {
							// A loaded image is forced to realWidth × realHeight; a null drawable
							// shows the loading placeholder instead.
							if (imageDrawable != null){
								avatar.setImageDrawable(imageDrawable);
								ViewGroup.LayoutParams para;
								para = avatar.getLayoutParams();
						        para.height = realHeight;
						        para.width = realWidth;
						        avatar.setLayoutParams(para);
							}
							else
								avatar.setImageResource(R.drawable.loading);
						} catch (NullPointerException e) {
							e.printStackTrace();
						}catch (OutOfMemoryError e) {
							e.printStackTrace();
						}
					}
				});
	}
	
	/**
	 * 保存优惠券截图
	 */
	private void saveCouponticket() {
		// Copies the cached avatar into the ticket directory and shows a toast with the resulting
		// path.
		String ticketPath = Constants.KEY_COUPONTICKET_PATH;
		String fileName = FileUtil.getFileName(photoUrl);
		String sourceFile =Constants.KEY_ICON_PATH+ fileName;
		try {
			// The target directory is created before the copy, so a first save on a fresh card
			// still has somewhere to write.
			FileUtil.createSDDir(ticketPath);	//创建存储路径
			File source = new File(sourceFile);
			// A missing cache file means the image has not finished downloading, so the user is
			// told to retry.
			if(source.exists()){
				File target = new File(ticketPath);
				FileUtil.copy(source, target);
				Tools.showLongToast(mContext, "已保存到："+ticketPath+fileName);
			}else{
				Tools.showLongToast(mContext, "文件尚未下载完成,请稍后再试!");
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onResume() {
		// Reposts the persistent notification each time the screen returns to the foreground, then
		// reports the page to MobileProbe.
		showNotify();		
		super.onResume();
		MobileProbe.onResume(this,"优惠卷详情页面");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobileProbe.onPause(this,"优惠卷详情页面");
	}
	
	//显示常驻的通知
	private void showNotify(){
		NotificationManager notiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notifyIntent = new Intent(this, CouponDetailActivity.class);
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        PendingIntent appIntent = PendingIntent.getActivity(this, 0, notifyIntent, 0);

        Notification myNoti = new Notification();
        // FLAG_NO_CLEAR stops the user from swiping this notice away; only delenNotify's cancel
        // removes it.
        myNoti.flags = Notification.FLAG_NO_CLEAR;
        myNoti.icon = R.drawable.icon_title;
        myNoti.tickerText = getString(R.string.app_name);
        myNoti.defaults = Notification.DEFAULT_LIGHTS;
        myNoti.setLatestEventInfo(this,getString(R.string.app_name), getString(R.string.app_title_desc), appIntent);
        // Uses a tag that differs from TAG, so this notice and the sending/sent notices are
        // separate entries despite sharing id 1002.
        notiManager.notify("QuLvYou", 1002, myNoti);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back press event closes the screen; repeated events from a held key go to
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}

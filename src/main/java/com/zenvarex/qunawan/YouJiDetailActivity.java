/*
 * Fetches one journal entry on a worker thread, shows its header, and splits its HTML body into
 * alternating text and image entries for a paged ListView. All UI work is funnelled through
 * mHandler by message code. Message 10 fills the header and posts 66. Message 66 parses the body
 * into mListSource and posts 8. Message 8 shows a first slice, and the footer's message 19 appends
 * the rest. The parsed entry is also kept in StorageVO.youJiDetailVO, which the share actions
 * (WeChat SDK, SMS, other activities) read, and tapping an image opens it full-screen in the
 * imageLinear overlay.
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
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.zenvarex.qunawan.adapter.YouJiDetailListAdapter;
import com.zenvarex.qunawan.http.HttpImpl;
import com.zenvarex.qunawan.util.Constants;
import com.zenvarex.qunawan.util.LazyImageLoader;
import com.zenvarex.qunawan.util.Tools;
import com.zenvarex.qunawan.vo.StorageVO;
import com.zenvarex.qunawan.vo.UserVO;
import com.zenvarex.qunawan.vo.YouJiDetailListVO;
import com.zenvarex.qunawan.vo.YouJiDetailVO;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXAppExtendObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * Acts as its own WeChat SDK event handler, via onReq and onResp, and as the click listener for
 * every button wired up in init.
 */
public class YouJiDetailActivity extends BaseActivity implements IWXAPIEventHandler,View.OnClickListener{
	
	private Context mContext;
	
	private static final String TAG="YuoJiDetailActivity";
	
	/** 去哪玩 相关控件 **/
	private TextView title;
	private TextView author;
	private TextView other;
	private ImageView arrowImage;
	private Button btnBack;
	private LinearLayout yjTopContent;
	private LinearLayout yjCenterContent;
	private ListView mListView;
	private LinearLayout progressBar;
	private LinearLayout imageLinear;
	
	private Button btnSigin;
	private Button btnShare;
	private Button btnBoth,btnTxtOnly;
	
	/** 底部分享 选择 **/
	private LinearLayout layoutShareType;
	private Button shareBlog; 
	private Button shareWeixin;
	private Button shareMSG;
	private Button shareEmail;
	private Button shareCancel;
	
	/**
	 * Created in init, before getYoujiDetail starts the worker thread that uses it.
	 */
	private HttpImpl mhttp = null;
	/**
	 * Loads the full-size picture for loadSyncImage; the arguments are passed through to
	 * LazyImageLoader as they stand.
	 */
	private LazyImageLoader mLazyImageLoader = null;
	
	private ViewScroll vs;
	
	private YouJiDetailVO youJiDetailVO;
	
	/** 处理lazyloadImage view **/
	private static LayoutParams parm;
	
	/** 处理是否显示图片 **/
	private boolean isLoadImage = true;
	
	/**分享使用到的微信API **/
	private IWXAPI api;
	
	/** 找出文字中的<img>标签 **/
	private List<YouJiDetailListVO> mTempListSource = new ArrayList<YouJiDetailListVO>();
	/**
	 * Full parsed body, rebuilt from scratch on every message 66; mTempListSource holds only the
	 * part handed to the adapter.
	 */
	private List<YouJiDetailListVO> mListSource = new ArrayList<YouJiDetailListVO>();
	private YouJiDetailListAdapter mAdapter = null;
	
	/**
	 * Unparsed remainder of the body; decodeHtmlImage consumes it piece by piece and sets it to ""
	 * when nothing is left.
	 */
	private String strContent;
	/**
	 * Sizes for the programmatic footer: a 45x45 icon, a text that wraps its width, and a
	 * full-width row 120 pixels tall.
	 */
	private LayoutParams ImageParams = new LinearLayout.LayoutParams(45, 45);
	private LayoutParams WClayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
	private LayoutParams FFlayoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 120);
	private LinearLayout loadMoreLayout;
	
	/**
	 * preLoadLength is a character threshold, while preLoadSize is a count of list entries;
	 * setPreLoadSize turns the first into the second.
	 */
	int preLoadLength = 300;// 预加载数据长度
	int preLoadSize = 5;
	
	/**
	 * 处理界面
	 */
	private Handler mHandler = new Handler(){
		// Each case removes any other queued message with the same code, so a burst of identical
		// requests is handled once. Codes 0 and 9 are not sent from this file; the handler is
		// handed to getYouJiDetail, and both close the activity.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10:// 数据就绪
				showYouJiContent();
				this.removeMessages(10);
				break;
			case 0:// 网络错误
				YouJiDetailActivity.this.showLongToast(getString(R.string.network_error));
				this.removeMessages(0);
				YouJiDetailActivity.this.finish();
				break;
			case 6:// 显示加载中
				progressBar.setVisibility(View.VISIBLE);
				this.removeMessages(6);
				break;
			case 7:// 隐藏加载中
				progressBar.setVisibility(View.GONE);
				this.removeMessages(7);
				break;
			case 9:// 错误信息
				Tools.showLongToast(mContext, msg.obj.toString());
				this.removeMessages(9);
				YouJiDetailActivity.this.finish();
				break;
			case 66:// 解析游记内容
				loadYJContent();
				this.removeMessages(66);
				break;
			case 38:// 没结果
				Tools.showLongToast(mContext, getString(R.string.poi_detail_detail_empty));
				this.removeMessages(38);
				break;
			case 8:// 内容解析完成
				// The footer is removed first so that a re-parse never leaves two footers.
				// Example: 12 entries with preLoadSize 4 show entries 0 to 3 plus the footer, and
				// message 19 later appends entries 4 to 11.
				mTempListSource.clear();		
				if(mListView.getFooterViewsCount()>0){
					mListView.removeFooterView(loadMoreLayout);
				}
				if(mListSource.size()>preLoadSize){
					mTempListSource = new ArrayList<YouJiDetailListVO>(mListSource.subList(0, preLoadSize));
					mListView.addFooterView(loadMoreLayout);
				}else{
					mTempListSource = new ArrayList<YouJiDetailListVO>(mListSource.subList(0, mListSource.size()));
				}
				
				mAdapter = new YouJiDetailListAdapter(YouJiDetailActivity.this);
				mAdapter.setOnClickListener(onClickListener);
				mAdapter.setDataSource(mTempListSource);
				mListView.setAdapter(mAdapter);
				setShareContent();
				this.removeMessages(8);
				break;
			case 19:// 加载更多
				if(mListView.getFooterViewsCount()>0){
					mListView.removeFooterView(loadMoreLayout);
				}
				// Only the footer's text sends 19, and the footer exists only when
				// mListSource.size() exceeds preLoadSize, so this start index is within range.
				List<YouJiDetailListVO> list = new ArrayList<YouJiDetailListVO>(mListSource.subList(preLoadSize, mListSource.size()));
				mTempListSource.addAll(list);
				mAdapter.notifyDataSetChanged(); 
				this.removeMessages(19);
				break;
			}
		}
	};
	
	/**
	 * 加载图片
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {

		// The adapter tags each image view with its URL string, so a view without a tag lands in
		// the NullPointerException branch.
		public void onClick(View v) {
			try {
				loadSyncImage(v.getTag().toString());
			} catch (NullPointerException ex) {
				ex.printStackTrace();
			} catch (OutOfMemoryError ex) {
				ex.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};
	
	/**
	 * The header layout is set before init runs, because init looks up all of its views with
	 * findViewById.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreateWitustomHeader(savedInstanceState, R.layout.youji);
		mContext = this;
		init();
	}

	public void init(){
		
		//注册微信
		registerWeixin();
		
		// Builds the "read all" footer in code: a centred row with an icon and a text. Only the
		// text is clickable, and it posts 19.
		LinearLayout ly = new LinearLayout(YouJiDetailActivity.this);
		ly.setBackgroundColor(0);
		ly.setBackgroundResource(0);
		ly.setOrientation(LinearLayout.HORIZONTAL);
		ly.setGravity(Gravity.CENTER);
		
		ImageView ivMore = new ImageView(YouJiDetailActivity.this);
		ivMore.setImageResource(R.drawable.load_more_content);
		ly.addView(ivMore,ImageParams);
		
		TextView tv = new TextView(YouJiDetailActivity.this);
		tv.setPadding(10, 0, 0, 0);
		tv.setGravity(Gravity.CENTER_VERTICAL);
		tv.setText(getString(R.string.city_read_all));
		tv.setTextColor(getResources().getColor(R.color.gray0));
		tv.setTextSize(25);
		
		tv.setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						mHandler.sendEmptyMessage(19);
					}
				}
				);
		
		ly.addView(tv,WClayoutParams);
		
		loadMoreLayout = new LinearLayout(YouJiDetailActivity.this);
		loadMoreLayout.setBackgroundColor(0);
		loadMoreLayout.setBackgroundResource(0);
		loadMoreLayout.addView(ly,FFlayoutParams);
		loadMoreLayout.setGravity(Gravity.CENTER);
		
		mhttp = new HttpImpl();
		mLazyImageLoader = new LazyImageLoader(true,Constants.KEY_ICON_PATH);
		
		btnBack = (Button)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		
		btnSigin = (Button)findViewById(R.id.btnSigin);
		btnSigin.setOnClickListener(this);
		
		btnShare = (Button)findViewById(R.id.btnShare);
		btnShare.setOnClickListener(this);
		
		layoutShareType = (LinearLayout)findViewById(R.id.layoutShareType);
		
		shareBlog = (Button)findViewById(R.id.shareBlog);
		shareBlog.setOnClickListener(this);
		shareWeixin = (Button)findViewById(R.id.shareWeixin);
		shareWeixin.setOnClickListener(this);
		shareMSG = (Button)findViewById(R.id.shareMSG);
		shareMSG.setOnClickListener(this);
		shareEmail = (Button)findViewById(R.id.shareEmail);
		shareEmail.setOnClickListener(this);
		shareCancel = (Button)findViewById(R.id.shareCancel);
		shareCancel.setOnClickListener(this);
		
		btnBoth = (Button)findViewById(R.id.btnBoth);
		btnBoth.setOnClickListener(this);
		btnTxtOnly = (Button)findViewById(R.id.btnTxtOnly);
		btnTxtOnly.setOnClickListener(this);
		
		title = (TextView)findViewById(R.id.title);
		author = (TextView)findViewById(R.id.author);
		other = (TextView)findViewById(R.id.other);
		arrowImage = (ImageView)findViewById(R.id.arrowImage);
		progressBar = (LinearLayout)findViewById(R.id.layoutProgress);
		
		yjTopContent = (LinearLayout)findViewById(R.id.yjTopContent);
		yjCenterContent = (LinearLayout)findViewById(R.id.yjCenterContent);
		yjCenterContent.setOnClickListener(this);
		mListView = (ListView)findViewById(R.id.mListView);
		
		imageLinear = (LinearLayout)findViewById(R.id.imageLinear);
		imageLinear.setOnClickListener(this);
		
		// Static, so every instance shares these full-size params for the ViewScroll it adds to
		// imageLinear.
		parm = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

		// Must come last, because the worker thread's messages touch progressBar and the other
		// views found above.
		getYoujiDetail();
	}
	/**
	 * 注册微信
	 */
	private void registerWeixin(){
		// Run first in init, so that an intent which started this activity from WeChat is
		// dispatched to onReq or onResp right away.
		Log.d(TAG, "registerWeixin>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
		api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", false);
		// 将该app注册到微信
		api.registerApp("YOUR_WEIXIN_APP_ID");
		api.handleIntent(getIntent(), this);
	}
	
	/**
	 * setIntent makes later getIntent calls return the new intent before the SDK dispatches it.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	/**
	 * Takes only the first non-blank text entry, cut to 80 characters plus "...", and strips its
	 * markup with Html.fromHtml. If no such entry exists, the stored share text is left unchanged.
	 */
	private void setShareContent(){
		StringBuffer sb = new StringBuffer();
		for(int i=0;i<mListSource.size();i++){
			YouJiDetailListVO vo = mListSource.get(i);
			if(vo.isIstxt()&&vo.getTxt().trim().length()>0){
				String t = (vo.getTxt().length()>80?vo.getTxt().substring(0, 80)+"...":vo.getTxt());
				sb.append(Html.fromHtml(t));
				StorageVO.youJiDetailVO.setShareconten(sb.toString());
				break;
			}
			
		}
	}
	
	/**
	 * 分享游记到微信
	 */
	private void callWeixin(){
		//分享的内容
		StringBuffer sb = new StringBuffer();
		// The text takes the form "[title]excerpt,网址:<site journey URL><id>". The SMS branch of
		// onClick builds the same string.
		sb.append("["+StorageVO.youJiDetailVO.getTitle()+"]");
		sb.append(StorageVO.youJiDetailVO.getShareconten());
		//分享的网址
		sb.append(",网址:http://www.travelsite.example/journey/"+StorageVO.youJiDetailVO.getId());
		
		// The attachment bytes and the 150x150 thumbnail both come from the same file path.
		WXAppExtendObject appdata = new WXAppExtendObject();
		byte [] buffer = Tools.readFromFile("/sdcard/test.png", 0, -1); 
		appdata.fileData = buffer; // 设置附件
		appdata.extInfo = "this is ext info"; // 设置扩展信息
		
		WXMediaMessage msg = new WXMediaMessage();
		msg.setThumbImage( Tools.extractThumbNail("/sdcard/test.png", 150, 150, true)); //设置缩略图
	    msg.title = "游记分享";
	    msg.description = sb.toString();
		msg.mediaObject = appdata;
		
	    SendMessageToWX.Req req = new SendMessageToWX.Req();
	    // Makes the transaction unique per send: "appdata" followed by the current milliseconds.
	    req.transaction = buildTransaction("appdata"); 	
		req.message = msg;
	    req.scene = 0;
		api.sendReq(req);
	}
	
	/**
	 * A null type gives just the millisecond count as a string.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	/**
	 * 處理微信的回调
	 */
	@Override
	public void onReq(BaseReq req) {
		// Incoming requests are ignored; only responses are acted on.
		switch (req.getType()) {
		default:
			break;
		}
	}

	/**
	 * Maps the SDK result code to one of four message strings; any code other than success, cancel
	 * or auth-denied shows the unknown message.
	 */
	@Override
	public void onResp(BaseResp resp) {
		int result = 0;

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
	 * 获取游记的信息
	 */
	private void getYoujiDetail(){
		// Runs the network call off the UI thread. Message 6 shows the spinner first, and finally
		// always sends 7, even after a caught exception.
		Runnable r  = new Runnable() {
			public void run() {
				try{
					String uid = null;
					UserVO user=getUserVO();
					if(user!=null){
						uid=user.getUid();
					}
					mHandler.sendEmptyMessage(6);
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("token", getToken());
					params.put("yid", StorageVO.YouJiVo.getYid());
					// The token and the yid stored by the list screen are the only request
					// parameters.
					youJiDetailVO = mhttp.getYouJiDetail(mHandler,"https://mobileapp.travelsite.example/api/mobile/qunawan/poi/youji",params);
					// A null result sends no message 10, so the screen keeps only its empty
					// header.
					if(youJiDetailVO!=null){
						StorageVO.youJiDetailVO = youJiDetailVO;
						mHandler.sendEmptyMessage(10);
					}
				}catch(NullPointerException ex){
					ex.printStackTrace();
				}catch (IOException e) {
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
	 * Runs on the UI thread from message 10, reading the field that the worker thread assigned
	 * before it sent that message.
	 */
	protected void showYouJiContent() {
		title.setText(youJiDetailVO.getTitle());
		author.setText("作者："+youJiDetailVO.getAuthor());
		// The views, comments and image counts are joined with "/" and rendered as HTML.
		String strOther = youJiDetailVO.getViews()+"浏览/"+youJiDetailVO.getComments()+"评论/"+youJiDetailVO.getImgcount()+"张图片<br/>";
		other.setText(Html.fromHtml(strOther));
		mHandler.sendEmptyMessage(66);
	}

	/**
	 * Called from message 66, both after loading and when the user switches between text-only and
	 * full mode.
	 */
	private void loadYJContent(){
		Log.d(TAG, "loadYJContent>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
		try{	
			mListSource.clear();
			strContent = youJiDetailVO.getContent().trim();
			// replaceAll makes a single pass, so four breaks in a row become two, not one.
			strContent = strContent.replaceAll("<br /><br />", "<br/>");
			strContent = strContent.replaceAll("<br/><br/>", "<br/>");
			// Each call consumes the text up to and including one img tag and leaves the rest in
			// strContent, or sets it to "" at the end.
			do{
				decodeHtmlImage(strContent);
			}while(strContent.length()>0);
		}catch(NullPointerException ex){
			ex.printStackTrace();
		}catch(OutOfMemoryError ex){
			ex.printStackTrace();
		}catch(UnsupportedOperationException ex){
			ex.printStackTrace();
		}finally{
			// finally still posts 8 after a caught error, so whatever was parsed up to that point
			// is shown.
			if(!isLoadImage){// 清楚BR
				clearBR();
			}
			setPreLoadSize();
			mHandler.sendEmptyMessage(8);
		}
	}
	
	/**
	 * 清楚空行
	 */
	private void clearBR(){
		// Walks backwards so that remove(i) never shifts an entry that has not been checked yet.
		// In text-only mode no image entries are created, so every entry here has text.
		for(int i=mListSource.size()-1;i>=0;i--){
			YouJiDetailListVO vo = mListSource.get(i);
			if(vo.getTxt().equalsIgnoreCase("<br />")||vo.getTxt().trim().length()==0){
				mListSource.remove(i);
			}
		}
	}
	
	/**
	 * 设置预加载数组大小
	 */
	private void setPreLoadSize(){
		// Example: text lengths 120, 150 and 40 give running totals of 120, 270 and 310. The total
		// passes 300 at i = 2, so preLoadSize becomes 3. If the total never passes 300,
		// preLoadSize keeps its previous value.
		StringBuffer sb = new StringBuffer();
		for(int i=0;i<mListSource.size();i++){
			YouJiDetailListVO vo = mListSource.get(i);
			sb.append(vo.getTxt());
			if(sb.toString().length()>preLoadLength){
				preLoadSize = i+1;
				break;
			}
		}
	}
	
	private void decodeHtmlImage(String text){
		int begin,end,urlbegin,urlend;
		// Example: "ab<img src="u.jpg"/>cd" gives begin 2. "ab" becomes a text entry, and the
		// remainder starts at "<img".
		begin = text.indexOf("<img");
		// This only checks that ">" occurs somewhere in the text. It may sit before the <img,
		// such as in a <br/>, and is searched for again after the URL.
		end = text.indexOf(">");
		
		// With no tag left, the whole remaining text becomes a final text entry and parsing stops.
		if(begin==-1||end==-1){
			YouJiDetailListVO vo = new YouJiDetailListVO();
			vo.setIstxt(true);
			vo.setTxt(text);
			mListSource.add(vo);
			strContent = "";
		}else{
			/***start add text****/
			String beforeText = text.substring(0, begin);
			YouJiDetailListVO vo = new YouJiDetailListVO();
			vo.setIstxt(true);
			vo.setTxt(beforeText);
			mListSource.add(vo);
			/***end add text****/
			
			String nextString = text.substring(begin,text.length());
			// An img tag without "src=" is kept verbatim as text, together with everything after
			// it.
			urlbegin = nextString.indexOf("src=");
			if(urlbegin==-1){
				YouJiDetailListVO vo2 = new YouJiDetailListVO();
				vo2.setIstxt(true);
				vo2.setTxt(nextString);
				mListSource.add(vo2);
				strContent = "";
			}else{
				// Skips "src=" plus one more character, taken to be the opening quote. Continuing
				// the example gives "u.jpg"/>cd", where the closing quote is at index 5, so the
				// URL is "u.jpg".
				nextString = nextString.substring(urlbegin+"src=".length()+1,nextString.length()); 
				urlend = nextString.indexOf("\"");
				
				if(urlend!=-1){
					String url = nextString.substring(0, urlend);
					// A URL that contains "http:" or "https:" anywhere is used as is; anything
					// else is prefixed with the site root. In text-only mode the URL is parsed but
					// no image entry is added.
					int full = url.indexOf("http:");
					if(isLoadImage){// 加入图层串
						if(full!=-1||url.indexOf("https:")!=-1){
							YouJiDetailListVO vo2 = new YouJiDetailListVO();
							vo2.setIstxt(false);
							vo2.setImage(url);
							mListSource.add(vo2);
						}else{
							YouJiDetailListVO vo2 = new YouJiDetailListVO();
							vo2.setIstxt(false);
							vo2.setImage("http://www.travelsite.example/"+url);
							mListSource.add(vo2);
						}
					}
					
					// Cuts past the first ">" after the URL, which ends the tag with or without "/".
					// In the example this is index 8, which leaves "cd" as the remainder.
					end = nextString.indexOf(">", urlend);
					nextString = nextString.substring(end!=-1 ? end+">".length() : nextString.length(),nextString.length()); 
					strContent = nextString;
				}else{
					// Without a closing quote, the rest of the text is kept as one text entry and
					// parsing stops.
					YouJiDetailListVO vo2 = new YouJiDetailListVO();
					vo2.setIstxt(true);
					vo2.setTxt(nextString);
					mListSource.add(vo2);
					strContent = "";
				}
			}
		}
	}
	
	
	/**
	 * 分享的方式
	 */
	private void share(){
		// The share panel opens only for a logged-in user; otherwise a toast is shown and
		// LoginActivity is started.
		Intent it = new Intent();
		UserVO userVO=getUserVO();
		if(userVO!=null&&userVO.isLoginState()){
			layoutShareType.setVisibility(View.VISIBLE);
			layoutShareType.startAnimation(Tools.getAnimLeftButtom()[0]);
		}else{
			Tools.showLongToast(mContext,getString(R.string.menu_not_login));
			it.setClass(mContext, LoginActivity.class);
			startActivity(it);
		}
	}
	
	/**
	 * 显示同步加载图片
	 */
	private void loadSyncImage(String photoUrl){
		// Opens the overlay and the spinner before the load; the callback replaces the overlay's
		// contents and hides the spinner.
		Log.d(TAG, "loadSyncImage>>>>>>>>>>>>>>>>>>>>>>>"+photoUrl);
		
		imageLinear.setVisibility(View.VISIBLE);
		imageLinear.startAnimation(Tools.getAnimLeftButtom()[0]);
		
		mHandler.sendEmptyMessage(6);
		
		mLazyImageLoader.loadDrawable(photoUrl, true, new LazyImageLoader.LazyImageCallback() {
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				Bitmap bitmap = null;
				try{
					if(imageDrawable!=null){
						imageLinear.removeAllViews();
						BitmapDrawable bd =(BitmapDrawable) imageDrawable;
						bitmap = bd.getBitmap();
						if(bitmap!=null){
							vs= new ViewScroll(YouJiDetailActivity.this, bitmap, imageLinear,true);
							imageLinear.addView(vs, parm);
						}
					}else{
						// When no drawable arrives, a bundled "image not found" picture is shown
						// in the same scrollable view.
						imageLinear.removeAllViews();
						bitmap = BitmapFactory.decodeResource(getResources(),
								R.drawable.image_not_found_b);
						if(bitmap!=null){
							vs= new ViewScroll(YouJiDetailActivity.this, bitmap, imageLinear,true);
							imageLinear.addView(vs, parm);
						}
					}
					
					if(bitmap!=null&&bitmap.isRecycled()){
						bitmap.recycle();
					}
					
					// Sent in every path of the callback, including the caught errors, so the
					// spinner is always cleared.
					mHandler.sendEmptyMessage(7);
				}catch(NullPointerException ex){
					ex.printStackTrace();
					mHandler.sendEmptyMessage(7);
				}catch(OutOfMemoryError ex){
					ex.printStackTrace();
					mHandler.sendEmptyMessage(7);
				}
			}
		});	
	}
	
	protected void onResume() {
		super.onResume();
		MobileProbe.onResume(YouJiDetailActivity.this, "游记详情页面");
	}

	/**
	 * The page label passed to MobileProbe matches the one used in onResume.
	 */
	protected void onPause() {
		super.onPause();
		MobileProbe.onPause(YouJiDetailActivity.this, "游记详情页面");
	}
	
	/**
	 * 按键监听事件
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean backResult = false;
		// While the image overlay is visible, the first Back press only closes it and returns
		// false without calling super, so the activity stays open.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (imageLinear.getVisibility() == View.VISIBLE) {
				imageLinear.startAnimation(Tools.getAnimLeftButtom()[1]);
				imageLinear.setVisibility(View.GONE);
			}else{
				backResult = super.onKeyDown(keyCode, event);
			}
		}else{
			backResult = super.onKeyDown(keyCode, event);
		}
		return backResult;
	}
	
	/**
	 * Most share and navigation actions first check that the detail has loaded, and show the
	 * data_empty toast if it has not.
	 */
	public void onClick(View v) {
		Intent it = new Intent();
		switch (v.getId()) {
		case R.id.btnBack:
			YouJiDetailActivity.this.finish();
			break;
		// Tapping the overlay closes it, the same way Back does.
		case R.id.imageLinear:
			imageLinear.setVisibility(View.GONE);
			imageLinear.startAnimation(Tools.getAnimLeftButtom()[1]);
			break;
		case R.id.shareBlog:
			if(youJiDetailVO!=null){
				StorageVO.sharefrom = "1";
				it.setClass(mContext, ShareBlogActivity.class);
				startActivity(it);
			}else{
				Tools.showLongToast(mContext,getResources().getString(R.string.data_empty));
			}
			break;
		case R.id.shareWeixin:
			if(youJiDetailVO!=null){
				callWeixin();
			}else{
				Tools.showLongToast(mContext,getResources().getString(R.string.data_empty));
			}
			break;
		case R.id.shareMSG:
			if(youJiDetailVO!=null){
				//分享的内容
				StringBuffer sb = new StringBuffer();
				sb.append("["+StorageVO.youJiDetailVO.getTitle()+"]");
				// getShareconten is only set by setShareContent, which runs on message 8.
				String content = StorageVO.youJiDetailVO.getShareconten().trim();
				sb.append(content);
				//分享的网址
				sb.append(",网址:http://www.travelsite.example/journey/"+StorageVO.youJiDetailVO.getId());
				Tools.sendMsg(mContext, "", sb.toString());
			}else{
				Tools.showLongToast(mContext,getResources().getString(R.string.data_empty));
			}
			break;
		case R.id.shareEmail:
			if(youJiDetailVO!=null){
				StorageVO.sharefrom = "1";
				it.setClass(mContext, ShareEmailActivity.class);
				startActivity(it);
			}else{
				Tools.showLongToast(mContext,getResources().getString(R.string.data_empty));
			}
			break;
		case R.id.shareCancel:
			layoutShareType.setVisibility(View.GONE);
			layoutShareType.startAnimation(Tools.getAnimLeftButtom()[1]);
			break;
		case R.id.btnShare:
			// Hides the panel first; share() shows it again when the user is logged in.
			layoutShareType.setVisibility(View.GONE);
			if(youJiDetailVO!=null){
				share();
			}else{
				Tools.showLongToast(mContext,getResources().getString(R.string.data_empty));
			}
			break;
		case R.id.btnBoth:
			// Re-parses the already loaded content in the chosen mode; no new request is made.
			if(youJiDetailVO!=null){
				isLoadImage = true;
				btnBoth.setBackgroundDrawable(getResources().getDrawable(R.drawable.yj_detail_focus));
				btnTxtOnly.setBackgroundDrawable(getResources().getDrawable(R.drawable.yj_detail_nomal));
				mHandler.sendEmptyMessage(66);
			}
			break;
		case R.id.btnTxtOnly:
			if(youJiDetailVO!=null){
				isLoadImage = false;
				btnBoth.setBackgroundDrawable(getResources().getDrawable(R.drawable.yj_detail_nomal));
				btnTxtOnly.setBackgroundDrawable(getResources().getDrawable(R.drawable.yj_detail_focus));
				mHandler.sendEmptyMessage(66);
			}
			break;
		// Toggles the header block and flips the arrow to match.
		case R.id.yjCenterContent:// 显示或隐藏title
			if(yjTopContent.getVisibility()==View.VISIBLE){
				arrowImage.setImageDrawable(getResources().getDrawable(R.drawable.arrow_down));
				yjTopContent.setVisibility(View.GONE);
			}else{
				arrowImage.setImageDrawable(getResources().getDrawable(R.drawable.arrow_up));
				yjTopContent.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.btnSigin:// 签到
			if(youJiDetailVO!=null){
				it.setClass(mContext, YouJiPoiActivity.class);
				startActivity(it);
			}else{
				Tools.showLongToast(mContext,getResources().getString(R.string.data_empty));
			}
			break;
		}
	}
}

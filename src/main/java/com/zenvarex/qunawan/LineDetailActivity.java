/*
 * Shows the details of one tour line and lets the user dial its contact number or share it. init
 * wires the views and then starts a background thread that requests the detail using the token and
 * StorageVO.lineId. Results come back as numbered messages to mHandler on the main thread, which
 * shows or hides the progress bar, renders the line, or shows toasts. The fetched vo is written by
 * that thread and read by showLineDetail and onClick, so join and share do nothing until a fetch
 * succeeds. Each resume also posts a persistent notification that reopens this screen.
 */
package com.zenvarex.qunawan;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.zenvarex.qunawan.http.HttpImpl;
import com.zenvarex.qunawan.util.Constants;
import com.zenvarex.qunawan.util.LazyImageLoader;
import com.zenvarex.qunawan.util.Tools;
import com.zenvarex.qunawan.vo.LineVO;
import com.zenvarex.qunawan.vo.StorageVO;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;

/**
 * 显示 线路详情，并可  报名参加，分享 线路
 *
 */
public class LineDetailActivity extends BaseActivity implements View.OnClickListener {
	/**日志标识*/
	private static final String TAG = "LineDetailActivity";

	private HttpImpl mhttp = new HttpImpl();
	/**
	 * Stays null until a fetch returns a line, which is why both buttons in onClick check it
	 * first.
	 */
	private LineVO vo = null;
	private LazyImageLoader mLazyImageLoader = null;
	private ImageView lineImage = null;
	private Button btnBack = null;
    private Button btnJoin = null;
	private Button btnShare = null;
	private TextView price = null;
	private TextView LineName = null;
	private TextView fromAddress = null;
	private TextView joinQQ = null;
	private WebView webview = null;
	private LinearLayout  progressBar;
	private Context mContext;
	private QNWApplication application = new QNWApplication();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout has to be set before init runs, because init looks every view up by id.
		super.onCreateWitustomHeader(savedInstanceState, R.layout.line_detail);
		mContext = this;
		init();
	}

	private void init(){
		mhttp = new HttpImpl();
		mLazyImageLoader = new LazyImageLoader(true, Constants.KEY_ICON_PATH);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
        btnJoin = (Button) findViewById(R.id.btnJoin);
        btnJoin.setOnClickListener(this);
		btnShare = (Button) findViewById(R.id.btnShare);
		btnShare.setOnClickListener(this);
		lineImage = (ImageView) findViewById(R.id.lineImage);
        price = (TextView) findViewById(R.id.price);
		LineName = (TextView) findViewById(R.id.LineName);
		fromAddress = (TextView) findViewById(R.id.fromAddress);
		joinQQ = (TextView) findViewById(R.id.joinQQ);
		joinQQ.setOnClickListener(this);
		progressBar = (LinearLayout) findViewById(R.id.layoutProgress);
		webview = (WebView) findViewById(R.id.webview);
		// The fetch is started last so that every view field is assigned before message 10 calls
		// showLineDetail.
		getLineDetail();
	}

	/**
	 * Called on the main thread only through message 10, which is sent only when vo is non-null.
	 */
	private void showLineDetail() {
		loadSyncImage();
		price.setText("￥："+vo.getPrice());
        LineName.setText(vo.getName());
        fromAddress.setText(vo.getSlname());
		joinQQ.setText(vo.getQq());
		String html = vo.getDescription();
		// The description is treated as a UTF-8 HTML string; the base URL is a placeholder and the
		// history URL is empty.
		webview.loadDataWithBaseURL("fake://not/needed", html, "text/html", "utf-8", "");
	}

	private void loadSyncImage() {
		String url = vo.getAvatar();
	  	// The avatar URL is rewritten by Tools before it is loaded.
	  	url = Tools.replacePicUrl_C(url);
		mLazyImageLoader.loadDrawable(url,false,new LazyImageLoader.LazyImageCallback() {
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {
						try{
							//线路图片的宽高比为 3/2
							float propotio = 480f/320f;
							double scale = StorageVO.screenWidth/480f;
							int width = (int)(propotio*320*scale);
							int height = (int)(320*scale);
							ViewGroup.LayoutParams para = lineImage.getLayoutParams();
							para.height = height;
				            para.width = width;
							// A null drawable means the load failed, so the not-found picture is
							// shown in the same box.
							if(imageDrawable != null){
								lineImage.setImageDrawable(imageDrawable);
							}else{
								lineImage.setImageResource(R.drawable.image_not_found_b);
							}
							lineImage.setLayoutParams(para);
						}catch(NullPointerException e){
							e.printStackTrace();
						}catch(OutOfMemoryError e){
							e.printStackTrace();
						}
					}
		});
	}
	/**
	 * 把线路描述拆成文字和图片，逐段输出
	 */
	@SuppressWarnings("unused")
	private void decodeHtmlImage(String text) {
		// Example: for ab<img src="p/x.jpg" />cd it outputs text "ab", trims to the src value and
		// cuts p/x.jpg at the quote. Because the URL is relative, it adds an image with the site
		// host in front. It then skips past "/>" and recurses on "cd", which has no tag and is
		// output as text. Each call consumes one tag.
		String before = "<img";
		String after = "/>";
		int begin = text.indexOf(before);
		int end = text.indexOf(after);
		// Both markers are searched in the whole text, so a "/>" that appears anywhere is enough
		// to enter the tag branch.
		if (begin == -1 || end == -1) {// 说明没有带标签,直接输出
			addContentText(text);
		} else {
			String beforeText = text.substring(0, begin);// 截取头串体信息
			addContentText(beforeText);
			String nextString = text.substring(begin, text.length());// 含<img在内的字串
			// 判断是否含有src
			String s = "src=";
			int urlbegin = nextString.indexOf(s);
			if (urlbegin != -1) {
				// 截去 src= 及其后的引号
				nextString = nextString.substring(s.length() + urlbegin + 1,
						nextString.length());
				// 取得url 等号之后,双引号之前
				end = nextString.indexOf(after);
				// The URL runs from the start of the trimmed string, just after the opening quote,
				// up to the next double quote. end is searched again in this trimmed string, so
				// the later substring skips the correct "/>".
				int imgbegin = 0;
				int urlend = nextString.indexOf("\"");
				if (urlend != -1) {
					String url = nextString.substring(imgbegin, urlend);// 前面不能多+1，否则取不到src中的第一个字符
					// 加载 url 为图片
					int full = url.indexOf("http:");
					// A src without "http:" or "https:" is treated as relative and gets the site host
					// put in front.
					if (full != -1 || url.indexOf("https:") != -1) {
						addContentImage(url);
					} else {
						addContentImage("http://www.tourapp.example/" + url);
					}
					
					// The cut begins just after the matched "/>", so the recursion sees only the
					// content that follows this tag.
					nextString = nextString.substring(end + after.length(),
							nextString.length());// 过滤掉已经匹配了的标签
					// 截剩下的内容
					decodeHtmlImage(nextString);
				} else {
					// A src without a closing quote stops the recursion, and the remainder is
					// output unchanged as text.
					addContentText(nextString);
				}

			} else {
				addContentText(nextString);
			}
		}
	}

	/**
	 * Turns an HTML fragment into black 15sp text that fills the width, then gives its links the
	 * custom click handling.
	 */
	private void addContentText(String value) {
	  	TextView text = new TextView(mContext);
	  	text.setText(Html.fromHtml(value));
		text.setTextColor(Color.BLACK);
		text.setTextSize(15);
		text.setLayoutParams(new LinearLayout.LayoutParams(-1,-2));
		setTextViewStyle(text);
	}
	
	/**
	 * Shows a loading placeholder, then scales the loaded bitmap to the screen width while keeping
	 * its aspect ratio. For example, 240x160 on a 720-pixel screen gives a factor of 3 and a
	 * 720x480 view.
	 */
	private void addContentImage(String url){
		System.gc();
		final ImageView imageView = new ImageView(mContext);
	  	imageView.setTag(url);
	  	imageView.setImageResource(R.drawable.image_loading_b);
		mLazyImageLoader.loadDrawable(url, true, new LazyImageLoader.LazyImageCallback() {
			@Override
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				if(imageDrawable != null){
					try {
						BitmapDrawable d = (BitmapDrawable) imageDrawable;
						Bitmap bitmap = d.getBitmap();
						if (bitmap != null) {
							// One factor is used for both axes, so the height follows the width.
							float scaleWidth = ((float) StorageVO.screenWidth / (float) bitmap.getWidth());
						    Matrix matrix = new Matrix();
						    matrix.postScale(scaleWidth, scaleWidth); // 长和宽放大缩小的比例
						    Bitmap newbm = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
						    imageView.setBackgroundColor(getResources().getColor(R.color.gray));
						    imageView.setImageDrawable(new BitmapDrawable(newbm));
						    imageView.setLayoutParams(new LinearLayout.LayoutParams(newbm.getWidth(), newbm.getHeight()));
						    if(bitmap.isRecycled()){
								bitmap.recycle();
							}
							if(newbm != null && newbm.isRecycled()){
						    	newbm.recycle();
							}
						}
					} catch (NullPointerException e) {
						e.printStackTrace();
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					}
				}else{
					try {
						imageView.setImageResource(R.drawable.image_not_found_s);
					} catch (NullPointerException e) {
						e.printStackTrace();
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					}
				}
			}
			
		});
	}
	
	private void setTextViewStyle(TextView tv){
		// LinkMovementMethod makes the spans clickable. Without it, the replaced spans would never
		// receive taps.
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		CharSequence text = tv.getText();
        if(text instanceof Spannable){
            int end = text.length();
            Spannable sp = (Spannable)tv.getText();
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);        
            SpannableStringBuilder style=new SpannableStringBuilder(text);
            
            // Each URLSpan is replaced over the same start and end range by a MyURLSpan that
            // carries the same URL, the context and mHandler.
            for(URLSpan url : urls){
               style.removeSpan(url);
               String spanUrl = url.getURL();
               MyURLSpan myURLSpan = new MyURLSpan(spanUrl, mContext, mHandler);
               style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
          tv.setText(style);
        } 
	}

	/**
	 * Created when the activity is built, so it handles messages on the main thread. Each case
	 * removes any further queued messages with the same code.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Code 0 shows the network error and closes the screen.
			case 0:
				showLongToast(getString(R.string.network_error));
				this.removeMessages(0);
				finish();
				break;
			case 6:
				progressBar.setVisibility(View.VISIBLE);
				this.removeMessages(6);
				break;
			case 7:
				progressBar.setVisibility(View.GONE);
				this.removeMessages(7);
				break;
			case 9:
				// Code 9 needs msg.obj to hold the text to show.
				Tools.showLongToast(mContext, msg.obj.toString());
				this.removeMessages(9);
				break;
			case 10:
				showLineDetail();
				this.removeMessages(10);
				break;
			}
		};
	};

	private void getLineDetail() {
		// Sends 6 first, then 10 only when a line came back, then 7. The handler processes them in
		// that order.
		Runnable loadTask = new Runnable() {
			@Override
			public void run() {
				try {
					mHandler.sendEmptyMessage(6);
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("token", getToken());
					params.put("activityid", StorageVO.lineId);
					// mHandler is passed to the request, so the request can post messages of its
					// own.
					vo = mhttp.getLineDetail(mHandler, "https://mobileapp.tourapp.example/api/mobile/qunawan/tour/activitydetail",params);
					if(vo != null){
						// The result is also kept in the static StorageVO.lineVo.
						StorageVO.lineVo = vo;
						mHandler.sendEmptyMessage(10);
					}
					// This line runs only when no exception was thrown, including when vo is null.
					mHandler.sendEmptyMessage(7);
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		new Thread(loadTask).start();
	}

	@Override
	public void onClick(View v) {
	    try {
			switch (v.getId()) {
			case R.id.btnBack:
				finish();
				break;
			case R.id.btnJoin:
				if(vo != null){
					Log.d("join", "btnJoin>>>>>>>>>>>>>>>>>>>>>>>>"+vo.getTelephone());
                    // ACTION_DIAL opens the dialer with the number filled in but does not place
                    // the call.
                    Intent i = new Intent(Intent.ACTION_DIAL,
                            Uri.parse("tel:" +vo.getTelephone()));
					startActivity(i);
				}
				break;
			case R.id.btnShare:
				if(vo != null){
					Intent i = new Intent();
                    // Sharing requires a logged-in user; otherwise the user is sent to the login
                    // screen.
                    if (application.getUserVo() != null && application.getUserVo().isLoginState()) {
                        // This flag is set before the share screen starts, so that screen can tell
                        // it was opened from a line.
                        StorageVO.isFromLine = true;
                        i.setClass(mContext,ShareTuShuoActivity.class);
                        startActivity(i);
                    } else {
                        Tools.showLongToast(mContext, getString(R.string.menu_not_login));
                        i.setClass(mContext,LoginActivity.class);
                        startActivity(i);
                        // Finishing removes this screen, so going back from login does not return
                        // to it.
                        finish();
                    }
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
    protected void onResume() {
        // The notification is refreshed before the base class's onResume runs.
        showNotify();
        super.onResume();
        MobileProbe.onResume(this, "线路详情页面");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Uses the same page label as the onResume call, so the two calls pair up.
        MobileProbe.onPause(this, "线路详情页面");
    }

    private void showNotify(){
        NotificationManager notiManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Intent notifyIntent = new Intent(this, LineDetailActivity.class);
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);//已打开的页面移到最前，不新建
        // Request code 0 and flags 0 are used. The intent targets this activity, so tapping the
        // notification brings it back.
        PendingIntent appIntent = PendingIntent.getActivity(this, 0, notifyIntent, 0);
        Notification myNoti = new Notification();
        myNoti.flags = Notification.FLAG_NO_CLEAR;//让该Notification不可清除
        myNoti.icon = R.drawable.icon_title;
        myNoti.tickerText = getString(R.string.app_name);
        myNoti.defaults = Notification.DEFAULT_LIGHTS;//通知默认
        myNoti.setLatestEventInfo(this,getString(R.string.app_name),getString(R.string.app_title_desc),appIntent);
        // Posting with the same tag and id 1002 replaces the earlier notification, so repeated
        // resumes keep a single entry.
        notiManager.notify("QuLvYou",1002,myNoti);
    }
}

/*
 * Shows a special topic, fetched on a background thread and laid out as text views and images in a
 * scroll view, with a full-screen overlay for enlarged pictures. getSpecialDetail sends the token
 * and StorageVO.specialId, stores the result in vo and StorageVO.specialVO, and posts message 27.
 * The handler then runs showSpecialDetail on the main thread, and decodeHtmlImage splits the
 * content at each img tag. Text parts become link-enabled TextViews whose URL spans are replaced
 * by MyURLSpan; images load lazily, are scaled to screen width, and open in imageLinear through
 * loadSyncImage when tapped. Back, or a tap on the overlay, closes the overlay before the screen
 * itself can be left.
 */
package com.zenvarex.qunawan;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.zenvarex.qunawan.http.HttpImpl;
import com.zenvarex.qunawan.util.Constants;
import com.zenvarex.qunawan.util.LazyImageLoader;
import com.zenvarex.qunawan.util.Tools;
import com.zenvarex.qunawan.vo.SpecialVO;
import com.zenvarex.qunawan.vo.StorageVO;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;

/**
 * 专题详情页面
 */
public class SpecialDetailActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * Label used in log lines and in Tools.writeLog.
     */
    private final static String TAG = "SpecialActivity";

    private Button btnBack = null;
    private Button btnPoiList = null; // 景点列表按钮
    private TextView specialTitle = null; // 标题
    private LinearLayout specialContent = null; // 内容
    private ScrollView scrollLayout = null;// 滚动层
    private LinearLayout progressBar = null;// 进度条

    private HttpImpl mhttp = new HttpImpl();
    /**
     * Written by the worker thread in getSpecialDetail and read on the main thread by
     * showSpecialDetail after message 27; it stays null until a fetch returns a result.
     */
    private SpecialVO vo = null;
    private Context mContext = null;
    private LazyImageLoader mLazyImageLoader = null;
    /**
     * Overlay for the enlarged picture: loadSyncImage makes it visible, and onClick or the back
     * key hides it.
     */
    private LinearLayout imageLinear = null;
    private static LinearLayout.LayoutParams parm = null;
    private ViewScroll vs = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreateWitustomHeader(savedInstanceState, R.layout.special_detail);
        mContext = this;
        init();
    }

    private void init() {
        mhttp = new HttpImpl();
        mLazyImageLoader = new LazyImageLoader(true, Constants.KEY_ICON_PATH);
        btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        btnPoiList = (Button) findViewById(R.id.btnPoiList);
        btnPoiList.setOnClickListener(this);
        specialTitle = (TextView) findViewById(R.id.specialTitle);
        scrollLayout = (ScrollView) findViewById(R.id.scrollLayout);
        specialContent = (LinearLayout) findViewById(R.id.specialContent);
        progressBar = (LinearLayout) findViewById(R.id.layoutProgress);
        parm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        imageLinear = (LinearLayout) findViewById(R.id.imageLinear);
		// Makes the overlay clickable, so a click that reaches it closes it through onClick.
		imageLinear.setOnClickListener(this);
        // The fetch starts last, after every view exists, because its messages update progressBar,
        // specialTitle and specialContent.
        getSpecialDetail();
    }

    /**
     * 0 shows a toast and closes the screen, 27 renders the fetched topic, 87 fetches it again, 9
     * shows the text in msg.obj, and 6 and 7 show and hide progress. The handler is also passed to
     * mhttp.getSpecialDetail and to each MyURLSpan.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: // 网络错误
                    showLongToast(getString(R.string.network_error));
                    removeMessages(0);
                    finish();
                    break;
                case 27: // 专题详情已获取
                    showSpecialDetail();
                    removeMessages(27);
                    break;
                case 87: // 重新获取专题详情
                    getSpecialDetail();
                    removeMessages(87);
                    break;

                case 9: // 提示消息
                    Tools.showLongToast(mContext, msg.obj.toString());
                    removeMessages(9);
                    break;

                case 6: // 开始加载
                    progressBar.setVisibility(View.VISIBLE);
                    removeMessages(6);
                    break;
                case 7: // 加载结束
                    progressBar.setVisibility(View.GONE);
                    removeMessages(7);
                    break;
            }
        }
    };

    private void showSpecialDetail() {
        // Scrolls to the top and removes old views, so a new render replaces the previous content
        // instead of appending to it.
        scrollLayout.scrollTo(0, 0); // 将每次显示内容置于顶端
        specialContent.removeAllViews();
        specialTitle.setText(vo.getName());
        decodeHtmlImage(vo.getContent());
    }

    /**
     * Splits on the first img tag and recurses on what follows. For A<img src="p.jpg">B: "A"
     * becomes text, the scan jumps past src= plus one more character (taken as the opening quote),
     * the URL runs to the next double quote ("p.jpg"), the text after that tag's ">" ("B") is
     * handled by the recursive call, and with no more tags it becomes text. Both "<img" and ">"
     * must be present, or the whole string is shown as text.
     */
    private void decodeHtmlImage(String text)
    {
        int begin = text.indexOf("<img");
        int end = text.indexOf(">");
        if (begin != -1 && end != -1) {
        	String beforeText = text.substring(0, begin);
        	addContentText(beforeText); // 添加文本
        	String nextString = text.substring(begin, text.length());
        	int urlbegin = nextString.indexOf("src=");
        	if (urlbegin != -1) {
        		nextString = nextString.substring(urlbegin + "src=".length() + 1, nextString.length());
        		end = nextString.indexOf(">", nextString.indexOf("\""));
        		int urlend = nextString.indexOf("\"");
        		if(urlend != -1) {
            		String url = nextString.substring(0, urlend);
            		// A URL containing "http:" or "https:" is used as it is; any other URL is
            		// treated as relative and prefixed with the site's base address.
            		int full = url.indexOf("http:");
            		if (full != -1 || url.indexOf("https:") != -1) {
            			addContentImage(url); // 显示图片
            		} else {
            			addContentImage("http://www.travel-app.example/" + url); // 显示图片
            		}
            		nextString = nextString.substring(end + ">".length(), nextString.length());
            		decodeHtmlImage(nextString);
        		} else {
        			// Without a closing double quote, the rest from the tag onward is shown as
        			// text.
        			addContentText(nextString);
        		}
        	} else {
        		addContentText(nextString);
        	}
        } else {
            addContentText(text);
        }
    }

    // 加入文本
    private void addContentText(String value) {
        TextView text = new TextView(mContext);
        // Html.fromHtml turns the remaining markup into styled text; setTextViewStyle then
        // replaces its links.
        text.setText(Html.fromHtml(value));
        text.setTextColor(Color.BLACK);
        // setTextSize(float) uses scaled pixels, so this is 15 sp.
        text.setTextSize(15);
        text.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setTextViewStyle(text);
        specialContent.addView(text);
    }

    // 图片内容添加
    private void addContentImage(String url) {
        final ImageView imageView = new ImageView(mContext);
        // The tag holds the URL, so the click listener can open the full-size picture from the
        // view itself.
        imageView.setTag(url);
        imageView.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Log.d (TAG, "addContentImage>>>>>>>>>>>>>>>>>>>>>" + v.getTag());
				loadSyncImage(v.getTag().toString());
			}
		});
        // Placeholder until the lazy load calls back.
        imageView.setImageResource(R.drawable.loading);
        mLazyImageLoader.loadDrawable(url, true, new LazyImageLoader.LazyImageCallback() {
            public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                try {
                    if (imageDrawable != null) {
                        BitmapDrawable d = (BitmapDrawable) imageDrawable;
                        Bitmap bitmap = d.getBitmap();
                        if (bitmap != null) {
                            // Scales both axes by screen width / bitmap width to keep the aspect
                            // ratio: a 480-px screen and a 240x180 image give 2.0, so the result
                            // is 480x360, and the layout size follows it.
                            float scaleWidth = ((float) StorageVO.screenWidth / (float) bitmap.getWidth());
                            Matrix matrix = new Matrix();
                            matrix.postScale(scaleWidth, scaleWidth);
                            Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                            imageView.setBackgroundColor(getResources().getColor(R.color.gray));
                            imageView.setImageDrawable(new BitmapDrawable(newBitmap));
                            imageView.setLayoutParams(new LinearLayout.LayoutParams(newBitmap.getWidth(), newBitmap.getHeight()));

                            if (bitmap.isRecycled()) {
 								bitmap.recycle();
 							}
                            if (newBitmap != null && newBitmap.isRecycled()) {
								newBitmap.recycle();
							}
                        }
                    } else {
                        // A failed load shows the small not-found picture; the view stays
                        // clickable and still tries the URL full-size.
                        imageView.setImageResource(R.drawable.image_not_found_s);
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
            }
        });
        // Added at once, in document order, so each image keeps its place among the text even
        // though it finishes loading later.
        specialContent.addView(imageView);
    }
    
    // 同步加载图片
	private void loadSyncImage(String photoUrl)
	{
		Log.d (TAG, "loadSyncImage>>>>>>>>>>>>>>>>>>>>>>>" + photoUrl);
		// Opens the overlay with the first animation from Tools.getAnimLeftButtom(); closing uses
		// the second one.
		imageLinear.setVisibility(View.VISIBLE);
    	imageLinear.startAnimation(Tools.getAnimLeftButtom()[0]);
	    mHandler.sendEmptyMessage(6);
	    mLazyImageLoader.loadDrawable(photoUrl, true, new LazyImageLoader.LazyImageCallback() {
            public void imageLoaded(Drawable imageDrawable, String imageUrl) 
            {
                try {
    				Bitmap bitmap = null;
    				if (imageDrawable != null) {
    					// Clears the previous ViewScroll, so the overlay shows only the new
    					// picture.
    					imageLinear.removeAllViews();
    					BitmapDrawable bd = (BitmapDrawable) imageDrawable;
    					bitmap = bd.getBitmap();
    					if (bitmap != null) {
    						vs = new ViewScroll(SpecialDetailActivity.this, bitmap,
    								imageLinear, true); // 大图显示
    						imageLinear.addView(vs, parm);
    					}
    				} else {
    					imageLinear.removeAllViews();
    					// A null drawable is shown as the large not-found picture instead.
    					bitmap = BitmapFactory.decodeResource(getResources(),
    							R.drawable.image_not_found_b);
    					if (bitmap != null) {
    						vs = new ViewScroll(SpecialDetailActivity.this, bitmap,
    								imageLinear, true); // 大图显示
    						imageLinear.addView(vs, parm);
    					}
    				}
    				if (bitmap != null && bitmap.isRecycled()) {// 判断资源是否存在
    					bitmap.recycle();
    				}
    				// Hides progress; both catch blocks post it too, so a failure does not leave
    				// the indicator showing.
    				mHandler.sendEmptyMessage(7);
    			} catch (NullPointerException e) {
    				e.printStackTrace();
    				mHandler.sendEmptyMessage(7);
    			} catch (OutOfMemoryError e) {
    				e.printStackTrace();
    				mHandler.sendEmptyMessage(7);
    			}
    	    	
            }
        });
	}

    private void setTextViewStyle(TextView tv) {
        // Makes link spans respond to taps; without it the MyURLSpan objects set below would never
        // receive clicks.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence text = tv.getText();

        // Only Spannable text has spans to replace; otherwise the view keeps its text as it is.
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable) tv.getText();
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            // Each URLSpan is removed and replaced by a MyURLSpan over the same range with the
            // same URL, which also gets the context and the handler.
            for (URLSpan url : urls) {
                style.removeSpan(url);
                String spanUrl = url.getURL();
                MyURLSpan myURLSpan = new MyURLSpan(spanUrl, mContext, mHandler);
                style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), 
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            tv.setText(style);
        }

    }

    // 获得专题介绍
    private void getSpecialDetail() {
        // The request runs off the main thread, and all view updates go back through mHandler
        // messages.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    mHandler.sendEmptyMessage(6);
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("token", getToken());
                    params.put("url", StorageVO.specialId);
                    vo = mhttp.getSpecialDetail(mHandler, "https://mobileapp.travel-app.example/api/mobile/qunawan/tour/album", params);
                    // A null result posts no 27, so the earlier content stays; 7 still hides
                    // progress.
                    if (vo != null) {
                        StorageVO.specialVO = vo;
                        mHandler.sendEmptyMessage(27);
                    }
                    // Reached only when no exception is thrown; on NullPointerException,
                    // IOException or JSONException the catch blocks just print the stack trace and
                    // post nothing.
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
        new Thread(r).start();
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.btnBack:
                    finish();
                    break;
                case R.id.imageLinear:
            		// A tap on the overlay hides it with the closing animation.
            		imageLinear.setVisibility(View.GONE);
            		imageLinear.startAnimation(Tools.getAnimLeftButtom()[1]);
            		break;
                case R.id.btnPoiList:
                    Intent it = new Intent();
                    // Opens the topic's list screen; this screen stays on the back stack.
                    it.setClass(mContext, SpecialPoiActivity.class);
                    super.startActivity(it);
                    break;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Tools.writeLog(TAG + "\r\n>>>>>>>>>>>>>>>>Exception:"
                    + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        // Posts the same notification as ShowImageActivity with the same tag and id, so it
        // replaces that one and points the tap back to this screen.
        showNotify();
        super.onResume();
        //统计
        MobileProbe.onResume(this, "专辑详情页面");
    }

    @Override
    protected void onPause() {
        super.onPause();
        //统计
        MobileProbe.onPause(this, "专辑详情页面");
    }

    private void showNotify() {
        NotificationManager notiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notifyIntent = new Intent(this, SpecialDetailActivity.class);
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        PendingIntent appIntent = PendingIntent.getActivity(this, 0,
                notifyIntent, 0);

        Notification myNoti = new Notification();
        myNoti.flags = Notification.FLAG_NO_CLEAR;
        myNoti.icon = R.drawable.icon_title;
        myNoti.tickerText = this.getString(R.string.app_name);
        myNoti.defaults = Notification.DEFAULT_LIGHTS;
        myNoti.setLatestEventInfo(this, this.getString(R.string.app_name),
                this.getString(R.string.app_title_desc), appIntent);

        notiManager.notify("QuLvYou", 1002,
                myNoti);
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press, not a held-down repeat, closes an open overlay; super is not
		// called then, so the activity stays open. When the overlay is hidden, back goes to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (imageLinear.getVisibility() == View.VISIBLE) {
				imageLinear.startAnimation(Tools.getAnimLeftButtom()[1]);
				imageLinear.setVisibility(View.GONE);
			} else {
				return super.onKeyDown(keyCode, event);
			}
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}
}

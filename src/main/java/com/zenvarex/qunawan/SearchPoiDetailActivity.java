/*
 * Shows one travel journal. A worker thread fetches its detail, and the UI thread, driven by
 * numbered messages to mHandler, fills the header, splits the HTML body into text and image rows,
 * and shows the first rows with a footer that reveals the rest. The fetched detail is kept in
 * youJiDetailVO and in the shared StorageVO.youJiDetailVO, which the share actions read. Tapping
 * an image row loads the full picture into an overlay that the back key or a tap closes. The share
 * panel opens only for a logged-in user, and Weixin results come back through onResp.
 */
package com.zenvarex.qunawan;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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
import android.view.View.OnClickListener;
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
import com.zenvarex.qunawan.util.LazyImageLoader.LazyImageCallback;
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
 * Acts as the click listener for every button bound in init and as the Weixin event handler passed
 * to handleIntent.
 */
public class SearchPoiDetailActivity extends BaseActivity implements
		IWXAPIEventHandler, OnClickListener {

	private static final String TAG = "SearchPoiDetailActivity";
	private TextView title, author, other;
	private ImageView arrowImage;
	private Context mContext;
	private LinearLayout progressBar, loadMoreLayout, yjTopContent,
			yjCenterContent, imageLinear;
	private ListView mListView;
	/**
	 * Static, so all instances share it; init reassigns it to fill-parent in both directions
	 * before any overlay image is added with it.
	 */
	private static LayoutParams parm;
	private HttpImpl mhttp = null;
	private LazyImageLoader mLazyImageLoader = null;
	/**
	 * True shows images and text. False (text-only mode) makes decodeHtmlImage drop image rows and
	 * makes loadYJContent prune blank and lone break rows.
	 */
	private boolean isLoadImage = true;
	private Button shareBlog, // 博客分享
			shareWeixin, // 微信分享
			shareMSG, // 短信分享
			shareEmail, // email分享
			shareCancel, // 取消分享
			btnBack, // 返回按钮
			btnSigin; // 签到按钮
	private LinearLayout layoutShareType;
	private YouJiDetailVO youJiDetailVO;
	/**
	 * The rows the adapter currently shows: the first preLoadSize rows of mListSource, then all of
	 * them once the footer is tapped.
	 */
	private List<YouJiDetailListVO> mTempListSource = new ArrayList<YouJiDetailListVO>();
	/**
	 * Every row parsed from the body, in order, rebuilt on each code 66.
	 */
	private List<YouJiDetailListVO> mListSource = new ArrayList<YouJiDetailListVO>();
	private YouJiDetailListAdapter mAdapter = null;
	private LinearLayout.LayoutParams ImageParams = new LayoutParams(45, 45);
	private LinearLayout.LayoutParams WClayoutParams = new LayoutParams(
			LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
	private LinearLayout.LayoutParams FFlayoutParams = new LayoutParams(
			LayoutParams.FILL_PARENT, 120);
	/**
	 * Character budget for the first page: setPreLoadSize counts rows until their joined text
	 * passes this many characters.
	 */
	int preLoadLength = 300;
	/**
	 * Unparsed remainder of the body; decodeHtmlImage consumes it from the front on each call.
	 */
	private String strContent;
	/**
	 * Rows shown before the footer; starts at 5 and keeps its last value when the joined text
	 * never passes preLoadLength.
	 */
	int preLoadSize = 5;
	private Button btnBoth, btnTxtOnly, btnShare;
	private IWXAPI api;
	private ViewScroll vs;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreateWitustomHeader(savedInstanceState,
				R.layout.search_poi_detail);

		mContext = this;

		init();

	}

	public void init() {

		//注册微信分享
		registerWeixin();

		// Builds the "read all" footer in code: a 45-pixel icon and a label inside a
		// 120-pixel-high row. It is attached to the list only when the body has more rows than
		// preLoadSize.
		LinearLayout layout = new LinearLayout(mContext);
		layout.setBackgroundColor(Color.TRANSPARENT);
		layout.setBackgroundResource(0);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER);

		ImageView image = new ImageView(mContext);
		image.setImageResource(R.drawable.load_more_content);
		layout.addView(image, ImageParams);

		TextView textView = new TextView(mContext);
		textView.setPadding(10, 0, 0, 0);
		textView.setGravity(Gravity.CENTER_VERTICAL);
		textView.setText(getString(R.string.city_read_all));
		textView.setTextColor(getResources().getColor(R.color.gray0));
		textView.setTextSize(25);
		// Posts code 19 so the reveal runs in the handler with the other list updates.
		textView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 显示全部内容
				mHandler.sendEmptyMessage(19);

			}
		});
		layout.addView(textView, WClayoutParams);

		loadMoreLayout = new LinearLayout(mContext);
		loadMoreLayout.setBackgroundColor(Color.TRANSPARENT);
		loadMoreLayout.setBackgroundResource(0);
		loadMoreLayout.addView(layout, FFlayoutParams);
		loadMoreLayout.setGravity(Gravity.CENTER);

		mhttp = new HttpImpl();

		mLazyImageLoader = new LazyImageLoader(true, Constants.KEY_ICON_PATH);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);

		btnSigin = (Button) findViewById(R.id.btnSigin);
		btnSigin.setOnClickListener(this);

		btnShare = (Button) findViewById(R.id.btnShare);
		btnShare.setOnClickListener(this);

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

		btnBoth = (Button) findViewById(R.id.btnBoth);
		btnBoth.setOnClickListener(this);

		btnTxtOnly = (Button) findViewById(R.id.btnTxtOnly);
		btnTxtOnly.setOnClickListener(this);

		title = (TextView) findViewById(R.id.title);
		author = (TextView) findViewById(R.id.author);
		other = (TextView) findViewById(R.id.other);
		arrowImage = (ImageView) findViewById(R.id.arrowImage);
		progressBar = (LinearLayout) findViewById(R.id.layoutProgress);

		yjTopContent = (LinearLayout) findViewById(R.id.yjTopContent);

		yjCenterContent = (LinearLayout) findViewById(R.id.yjCenterContent);
		yjCenterContent.setOnClickListener(this);

		mListView = (ListView) findViewById(R.id.mListView);
		imageLinear = (LinearLayout) findViewById(R.id.imageLinear);

		imageLinear.setOnClickListener(this);

		parm = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,	LayoutParams.FILL_PARENT);
	
		// Started last because the messages it posts touch progressBar and the header views, which
		// must already be bound.
		getYoujiDetail();

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobileProbe.onResume(this, "游记详情页面");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobileProbe.onPause(this, "游记详情页面");
	}
	
	   private void registerWeixin() {
			Log.d(TAG, "registerWeixin>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
		    // Registers with the Weixin API and hands it the launching intent, so a Weixin
		    // callback that started this activity reaches onReq or onResp.
		    api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", false);
			api.registerApp("YOUR_WEIXIN_APP_ID");
			api.handleIntent(getIntent(), this);

	}

	   
	   @Override
		protected void onNewIntent(Intent intent) {
			super.onNewIntent(intent);
			// Stores the new intent so later getIntent calls see it, then lets the Weixin API
			// dispatch any callback it carries.
			setIntent(intent);
			api.handleIntent(intent, this);
		}

	/**
	 * Takes the first text row that isn't blank, cuts it to 80 characters plus "..." when longer,
	 * renders its HTML to plain text and stores the result as the share text of
	 * StorageVO.youJiDetailVO. For example, a 100-character row becomes its first 80 characters
	 * followed by "...". If every text row is blank, the stored share text is left as it was.
	 */
	private void setShareContent() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < mListSource.size(); i++) {
			YouJiDetailListVO vo = mListSource.get(i);
			if (vo.isIstxt()) {
				if (vo.getTxt().trim().length() > 0) {
					sb.append(Html
							.fromHtml(vo.getTxt().length() > 80 ? vo.getTxt()
									.substring(0, 80) + "..." : vo.getTxt()));
					StorageVO.youJiDetailVO.setShareconten(sb.toString());
					break;
				}
			}
		}

	}

	/**
	 * Sends an app-extension message to a Weixin chat (scene 0). Its description is "[title]",
	 * then the share text from setShareContent, then a link built from the journal id. It carries
	 * a file and a 150 by 150 thumbnail, both read from a fixed path on external storage.
	 */
	private void callWeixin() {
	
		StringBuffer sb=new StringBuffer();
		sb.append("["+StorageVO.youJiDetailVO.getTitle()+"]");
		sb.append(StorageVO.youJiDetailVO.getShareconten());
		sb.append(",网址:http://www.travel-site.example/journey/"+StorageVO.youJiDetailVO.getId());

		WXAppExtendObject appdata = new WXAppExtendObject();
		appdata.fileData = Tools.readFromFile("/sdcard/test.png", 0,-1);
		appdata.extInfo = "this is ext info";

		WXMediaMessage msg = new WXMediaMessage();
		msg.setThumbImage(Tools.extractThumbNail("/sdcard/test.png", 150, 150, true));
		msg.title = "游记分享";
		msg.description = sb.toString();
		msg.mediaObject = appdata;

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("appdata");
		req.message = msg;
		// 发送到会话
		req.scene = 0;

		api.sendReq(req);
	}

	/**
	 * Joins the type and the current millisecond count into a transaction tag. For example,
	 * "appdata" becomes "appdata" followed by the digits of System.currentTimeMillis(); a null
	 * type gives the digits alone.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	@Override
	public void onReq(BaseReq req) {
		// No incoming Weixin request type is handled; every one falls through to default.
		switch (req.getType()) {
		default:
			break;
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		int result = 0;

		// Maps the Weixin result code to a message resource: success, user cancel, auth denied,
		// and anything else as unknown. The message is then shown as a long toast.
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
	 * 加载游记内容
	 */
	private void getYoujiDetail() {

		// Runs the fetch on a new thread and reports back only through mHandler messages, because
		// the views may be touched only on the UI thread.
		Runnable r = new Runnable() {

			@Override
			public void run() {
				try {

					if (getUserVO() != null) {
						getUserVO().getUid();
					}
					// Code 6 shows the progress bar. The finally block's code 7 hides it on every
					// path, including failures and exceptions not caught here.
					mHandler.sendEmptyMessage(6);
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("token", getToken());
					params.put("yid", StorageVO.YouJiVo.getYid());
					// A blocking network call sent with the token and the journal id from
					// StorageVO.YouJiVo. The handler is passed along too; this class never posts
					// codes 9, 0 or 38 itself, although mHandler handles them.
					youJiDetailVO = mhttp.getYouJiDetail(mHandler,
							"https://mobileapp.travel-site.example/api/mobile/app/poi/youji", params);
					if (youJiDetailVO != null) {
						// The result is published to StorageVO before code 10 is posted, so the
						// share actions, which read the shared copy, find it.
						StorageVO.youJiDetailVO = youJiDetailVO;
						mHandler.sendEmptyMessage(10);

					}

				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// Code 7 is queued after code 10, so the header is filled before the progress
					// bar hides.
					mHandler.sendEmptyMessage(7);
				}

			}
		};
		Thread thread = new Thread(r);
		thread.start();
	}

	/**
	 * Fills the title, the author and a stats line such as "120浏览/3评论/8张图片". It then posts code 66
	 * so the body is parsed in a later handler pass.
	 */
	protected void showYouJiContent() {
		title.setText(youJiDetailVO.getTitle());
		author.setText("作者：" + youJiDetailVO.getAuthor());
		String strOther = youJiDetailVO.getViews() + "浏览/"
				+ youJiDetailVO.getComments() + "评论/"
				+ youJiDetailVO.getImgcount() + "张图片<br/>";

		other.setText(Html.fromHtml(strOther));
		mHandler.sendEmptyMessage(66);
	}

	private void loadYJContent() {
		Log.d(TAG, "loadYJContent>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
		try {

			// Clearing first lets code 66 run again on a mode switch without duplicating rows.
			mListSource.clear();
			strContent = youJiDetailVO.getContent().trim();
			// Collapses doubled breaks and drops paragraph tags so fewer blank rows come out of
			// the split. replaceAll takes regexes, but these patterns hold no special characters.
			strContent = strContent.replaceAll("<br /><br />", "<br/>");
			strContent = strContent.replaceAll("<br/><br/>", "<br/>");
			strContent = strContent.replaceAll("<p>", "");
			strContent = strContent.replaceAll("</p>", "");
			// Each call either empties strContent or leaves a strictly shorter tail of it, so the
			// loop ends. A body with no image tags yields a single text row.
			do {
				decodeHtmlImage(strContent);

			} while (strContent.length() > 0);
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (UnsupportedOperationException e) {
			e.printStackTrace();
		} finally {
			// Runs even if parsing threw, so the rows collected so far are still pruned, measured
			// and shown through code 8.
			if (!isLoadImage) {
				clearBR();
			}
			setPreLoadSize();
			mHandler.sendEmptyMessage(8);
		}
	}

	/**
	 * Removes rows whose text is exactly "<br />" (in any case) or blank. Only text-only mode
	 * calls it, when the list holds no image rows.
	 */
	private void clearBR() {
		// Walks backwards so removals don't shift the indices still to visit.
		for (int i = mListSource.size() - 1; i >= 0; i--) {
			YouJiDetailListVO vo = mListSource.get(i);
			if (vo.getTxt().equalsIgnoreCase("<br />")) {
				mListSource.remove(i);
			} else if (vo.getTxt().trim().length() == 0) {
				mListSource.remove(i);
			}
		}
	}

	/**
	 * Example: rows with text lengths 120, 100 and 90 join to 310 characters at index 2, which
	 * passes 300, so preLoadSize becomes 3.
	 */
	private void setPreLoadSize() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < mListSource.size(); i++) {
			YouJiDetailListVO vo = mListSource.get(i);
			sb.append(vo.getTxt());
			if (sb.toString().length() > preLoadLength) {
				preLoadSize = i + 1;
				break;
			}

		}

	}

	// 取出正文中第一张图片及其前面的文字，剩余部分留在strContent中
	private void decodeHtmlImage(String text) {

		// Example: for ab<img src="x.jpg">cd, "ab" becomes a text row. The rest is cut to
		// x.jpg">cd, and the URL x.jpg becomes an image row with the site root prefixed.
		// strContent is left as "cd", and the next call turns that into the last text row.
		int begin = text.indexOf("<img");
		int end = text.indexOf(">");
		if (begin != -1 && end != -1) {
			// The text before the tag becomes a row even when empty, as when the body starts with
			// an image.
			String beforeText = text.substring(0, begin);
			YouJiDetailListVO vo = new YouJiDetailListVO();
			vo.setIstxt(true);
			vo.setTxt(beforeText);
			mListSource.add(vo);

			String nextString = text.substring(begin, text.length());
			int urlbegin = nextString.indexOf("src=");
			if (urlbegin != -1) {
				// The +1 skips the quote right after src=, so the URL starts at its first
				// character.
				nextString = nextString.substring(urlbegin + "src=".length() + 1,
						nextString.length());
				// Recomputed against the shortened string so the cut below lands just after this
				// tag's closing ">".
				end = nextString.indexOf(">", nextString.indexOf("\""));

				int urlend = nextString.indexOf("\"");
				if (urlend != -1) {
					String url = nextString.substring(0, urlend);
					int fullIndexOf = url.indexOf("http:");
					if (isLoadImage) {
						// A URL containing neither http: nor https: is treated as relative and
						// gets the site root prefixed. In text-only mode no image row is added,
						// but the tag is still cut out below.
						if (fullIndexOf != -1 || url.indexOf("https:") != -1) {

							YouJiDetailListVO vo1 = new YouJiDetailListVO();
							vo1.setIstxt(false);

							vo1.setImage(url);
							mListSource.add(vo1);
						} else {
							YouJiDetailListVO vo1 = new YouJiDetailListVO();
							vo1.setIstxt(false);
							vo1.setImage("http://www.travel-site.example/" + url);
							mListSource.add(vo1);
						}
					}

					// Drops everything through the tag's closing ">"; what follows becomes the
					// next strContent.
					nextString = nextString.substring(end + ">".length(),
							nextString.length());
					strContent = nextString;
				} else {
					// With no closing quote, the rest is kept as a text row and parsing stops.
					YouJiDetailListVO vo1 = new YouJiDetailListVO();
					vo1.setIstxt(true);
					vo1.setTxt(nextString);
					mListSource.add(vo1);
					strContent = "";
				}

			} else {
				// An image tag without src= ends parsing; the rest, from the tag on, becomes a
				// text row.
				YouJiDetailListVO vo1 = new YouJiDetailListVO();
				vo1.setIstxt(true);
				vo1.setTxt(nextString);
				mListSource.add(vo1);
				strContent = "";
			}

		} else {
			// With no tag left, the whole remainder becomes one text row and the loop ends.
			YouJiDetailListVO vo = new YouJiDetailListVO();
			vo.setIstxt(true);
			vo.setTxt(text);
			mListSource.add(vo);
			strContent = "";
		}

	}

	/**
	 * Each image row's view carries its URL as its tag. A missing tag throws inside the try and is
	 * only logged.
	 */
	OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			try {
				loadSyncImage(v.getTag().toString());

			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean propagate = false;
		// Key code 4 is the back key. A first press closes the open image overlay instead of
		// leaving; held repeats and other keys go to the base class.
		if ((keyCode == 4) && (event.getRepeatCount() == 0)) {
			if (imageLinear.getVisibility() == View.VISIBLE) {
				imageLinear.startAnimation(Tools.getAnimLeftButtom()[1]);
				imageLinear.setVisibility(View.GONE);
			} else {
				propagate = super.onKeyDown(keyCode, event);
			}
		} else {
			propagate = super.onKeyDown(keyCode, event);
		}

		return propagate;
	}

	/**
	 * Every message is handled on the UI thread. Each case removes any further queued copies of
	 * its own code, so a burst of the same code is acted on once.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 6: // 开始加载
				progressBar.setVisibility(View.VISIBLE);
				removeMessages(6);
				break;

			case 7: // 加载结束
				progressBar.setVisibility(View.GONE);
				removeMessages(7);
				break;

			// A server message is shown as a toast, then the screen closes; code 0 does the same
			// for a network error.
			case 9: // 服务器返回的提示
				Tools.showLongToast(mContext, msg.obj.toString());
				removeMessages(9);
				finish();
				break;
			case 0: // 网络错误
				showLongToast(getString(R.string.network_error));
				removeMessages(0);
				finish();
				break;
			case 38: // 详情为空
				Tools.showLongToast(mContext,
						getString(R.string.poi_detail_detail_empty));
				removeMessages(38);
				break;
			case 10: // 游记详情已取得
				showYouJiContent();
				removeMessages(10);
				break;

			case 66: // 解析游记正文
				loadYJContent();
				removeMessages(66);
				break;
			case 8: // 显示游记列表
				mTempListSource.clear();
				// The old footer is removed before it may be added again, so a reparse never
				// stacks footers.
				if (mListView.getFooterViewsCount() > 0) {
					mListView.removeFooterView(loadMoreLayout);
				}
				// With 12 rows and preLoadSize 5, rows 0 to 4 are shown with the footer. With 4
				// rows, all are shown and no footer is added.
				if (mListSource.size() > preLoadSize) {
					mTempListSource = new ArrayList<YouJiDetailListVO>(
							mListSource.subList(0, preLoadSize));
					mListView.addFooterView(loadMoreLayout);
				} else {
					mTempListSource = new ArrayList<YouJiDetailListVO>(
							mListSource.subList(0, mListSource.size()));

				}

				// A new adapter is made on each pass, so a mode switch starts again from the
				// collapsed view.
				mAdapter = new YouJiDetailListAdapter(SearchPoiDetailActivity.this);
				mAdapter.setOnClickListener(onClickListener);
				mAdapter.setDataSource(mTempListSource);
				mListView.setAdapter(mAdapter);
				// The share text is derived here, once the body has been parsed.
				setShareContent();
				removeMessages(8);
				break;
			case 19: // 显示全部内容

				if (mListView.getFooterViewsCount() > 0) {
					mListView.removeFooterView(loadMoreLayout);
				}
				// Appends rows from preLoadSize to the end, e.g. rows 5 to 11 of 12. The footer is
				// added only when mListSource has more than preLoadSize rows, so the range starts
				// inside the list.
				List<YouJiDetailListVO> list = new ArrayList<YouJiDetailListVO>(
						mListSource.subList(preLoadSize, mListSource.size()));

				mTempListSource.addAll(list);
				mAdapter.notifyDataSetChanged();
				removeMessages(19);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * For a logged-in user, slides the share panel in. Otherwise shows a toast and opens
	 * LoginActivity.
	 */
	private void share() {
		Intent it = new Intent();
		UserVO userVO = this.getUserVO();
		if (userVO != null && userVO.isLoginState()) {
			layoutShareType.setVisibility(View.VISIBLE);
			layoutShareType.startAnimation(Tools.getAnimLeftButtom()[0]);

		} else {
			Tools.showLongToast(mContext, getString(R.string.menu_not_login));
			it.setClass(mContext, LoginActivity.class);
			startActivity(it);

		}

	}

	// 加载并显示大图
	private void loadSyncImage(String url) {
		// Shows the overlay and the progress bar before loading. The callback fills the overlay
		// with the loaded bitmap, or with the image-not-found resource when no drawable comes
		// back. On success, null or out-of-memory, it posts code 7.
		Log.d(TAG, "loadSyncImage>>>>>>>>>>>>>>>>>>>>>>>" + url);
		imageLinear.setVisibility(View.VISIBLE);
		imageLinear.startAnimation(Tools.getAnimLeftButtom()[0]);

		mHandler.sendEmptyMessage(6);

		mLazyImageLoader.loadDrawable(url, true,
				new LazyImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {
						
						Bitmap resizeBmp = null;

						try {
							if (imageDrawable != null) {
								imageLinear.removeAllViews();
								BitmapDrawable bd = (BitmapDrawable) imageDrawable;
								resizeBmp = bd.getBitmap();
								if (resizeBmp != null) {
									vs = new ViewScroll(SearchPoiDetailActivity.this,resizeBmp,imageLinear,true);
									imageLinear.addView(vs,parm);
								}

							} else {
								imageLinear.removeAllViews();

								resizeBmp = BitmapFactory.decodeResource(
										getResources(),
										R.drawable.image_not_found_b);
								if (resizeBmp != null) {
									vs = new ViewScroll(SearchPoiDetailActivity.this,resizeBmp,imageLinear,true);
									imageLinear.addView(vs, parm);
								}

							}
							if (resizeBmp != null && resizeBmp.isRecycled()) {
								resizeBmp.recycle();
							}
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

	@Override
	public void onClick(View v) {
		// Every share, sign-in and mode action first checks that youJiDetailVO has loaded;
		// otherwise it shows the data-empty toast or does nothing.
		Intent it = new Intent();
		switch (v.getId()) {
		case R.id.btnBack:
			this.finish();
			break;

		case R.id.imageLinear:
			imageLinear.setVisibility(View.GONE);
			imageLinear.startAnimation(Tools.getAnimLeftButtom()[1]);

			break;
		case R.id.shareBlog:

			if (youJiDetailVO != null) {
				// The value is set in the shared StorageVO before ShareBlogActivity starts; the
				// e-mail case does the same.
				StorageVO.sharefrom = "1";
				it.setClass(mContext, ShareBlogActivity.class);
				startActivity(it);
			} else {
				Tools.showLongToast(mContext, getResources().getString(
						R.string.data_empty));
			}

			break;
		case R.id.shareWeixin:
			if (youJiDetailVO != null) {
				callWeixin();
			} else {
				Tools.showLongToast(mContext, getResources().getString(
						R.string.data_empty));
			}
			break;
		case R.id.shareMSG:
			if (youJiDetailVO != null) {
			
				// Builds the same text as the Weixin share, with the share text trimmed, and
				// passes it to Tools.sendMsg with an empty recipient.
				StringBuffer sb=new StringBuffer();
				
				sb.append("["+StorageVO.youJiDetailVO.getTitle()+"]");
				String content=StorageVO.youJiDetailVO.getShareconten().trim();
			    sb.append(content);
			    sb.append(",网址:http://www.travel-site.example/journey/"+StorageVO.youJiDetailVO.getId());
				Tools.sendMsg(mContext, "", sb.toString());
			} else {
				Tools.showLongToast(mContext, getResources().getString(
						R.string.data_empty));
			}
			break;
		case R.id.shareEmail:
			if (youJiDetailVO != null) {
				StorageVO.sharefrom = "1";
				it.setClass(mContext, ShareEmailActivity.class);
				startActivity(it);
			} else {
				Tools.showLongToast(mContext, getResources().getString(
						R.string.data_empty));
			}
			break;
		case R.id.shareCancel:
			layoutShareType.setVisibility(View.GONE);
			layoutShareType.startAnimation(Tools.getAnimLeftButtom()[1]);

			break;

		case R.id.btnShare:
			// Hides the panel first; share shows it again, with its animation, only for a
			// logged-in user.
			layoutShareType.setVisibility(View.GONE);
			if (youJiDetailVO != null) {
				share();
			} else {
				Tools.showLongToast(mContext, getResources().getString(
						R.string.data_empty));
			}

			break;
		case R.id.btnBoth:
			if (youJiDetailVO != null) {
				// Switches the mode, swaps the two highlights and posts code 66, which parses the
				// stored content again from the start.
				isLoadImage = true;
				btnBoth.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.yj_detail_focus));
				btnTxtOnly.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.yj_detail_nomal));
				mHandler.sendEmptyMessage(66);
			}

			break;
		case R.id.btnTxtOnly:
			if (youJiDetailVO != null) {
				isLoadImage = false;
				btnBoth.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.yj_detail_nomal));
				btnTxtOnly.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.yj_detail_focus));
				mHandler.sendEmptyMessage(66);
			}

			break;
		case R.id.yjCenterContent:
			// Toggles the header block and flips the arrow to match.
			if (yjTopContent.getVisibility() == View.VISIBLE) {
				arrowImage.setImageDrawable(getResources().getDrawable(
						R.drawable.arrow_down));
				yjTopContent.setVisibility(View.GONE);
			} else {
				arrowImage.setImageDrawable(getResources().getDrawable(
						R.drawable.arrow_up));
				yjTopContent.setVisibility(View.VISIBLE);
			}
			break;

		case R.id.btnSigin:
			// Opens YouJiPoiActivity only once the detail has loaded.
			if (youJiDetailVO != null) {
				it.setClass(mContext, YouJiPoiActivity.class);
				startActivity(it);

			} else {
				Tools.showLongToast(mContext, getResources().getString(
						R.string.data_empty));
			}
			break;


		}

	}

}

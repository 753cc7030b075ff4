/*
 * Shows one post, held in the shared StorageVO.weiboDetail, in one of four layouts chosen by its
 * mention_type, and lists and posts comments on it. init binds the views and calls onShowDetail,
 * which fills the header and body and starts the comment download on a plain background thread.
 * Comment posting runs on a HandlerThread that onResume creates and onPause quits, so a send tap
 * only works while the activity is resumed. Every background thread reports back through mHandler
 * on the UI thread. Post text goes through setHtmlData, decodeThemeData and decodeUserNameData,
 * which build coloured HTML, and then setTextViewStyle, which turns emote links into small images.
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
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.zenvarex.qunawan.adapter.BlogCommentDataAdapter;
import com.zenvarex.qunawan.adapter.ImageAdapter;
import com.zenvarex.qunawan.control.LinearLayoutForListView;
import com.zenvarex.qunawan.http.HttpClient;
import com.zenvarex.qunawan.http.HttpImpl;
import com.zenvarex.qunawan.util.CString;
import com.zenvarex.qunawan.util.Constants;
import com.zenvarex.qunawan.util.DateTime;
import com.zenvarex.qunawan.util.EmotesConfig;
import com.zenvarex.qunawan.util.LazyImageLoader;
import com.zenvarex.qunawan.util.Parser;
import com.zenvarex.qunawan.util.Tools;
import com.zenvarex.qunawan.vo.BlogCommentVO;
import com.zenvarex.qunawan.vo.PicVO;
import com.zenvarex.qunawan.vo.Pictrue;
import com.zenvarex.qunawan.vo.StorageVO;
import com.zenvarex.qunawan.vo.UserVO;
import com.zenvarex.qunawan.vo.WeiboVO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class PoiDongtaiDetailActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private static final String TAG = "WeiboDetailActivity";
	public static final String KEY_BLOG_DETAIL = "BlogDetail";
	private ImageView mProfileImage;
	private TextView lblUserTitle;
	private TextView lblDateTime;
	private TextView btnTransCount;
	private TextView btnCommentCount;
	private TextView lblContent;
	private TextView lblSrc;
	private Button btnBack;
	private TextView lblCurrentLocation;
	private TextView lblForwardContentDetail;
	private LinearLayout weibo_detail_top_layout;
	private LinearLayout layoutProgress;
	private ProgressBar progressBar;
	private Button btnPostContent;
	private EditText txtPostComment;
	private ProgressDialog mDialog;
	private LinearLayout layoutweiboBottom;
	private TextView tvMore;
	private ImageView imgShangXia;
	private LinearLayoutForListView mListView;
	/**
	 * Message codes. CMD_POST_COMMENT goes to mWorkingHander and the rest go to mHandler. mHandler
	 * also treats what == 0 as a fatal network error, so none of these codes may be 0.
	 */
	private static final int CMD_SHOW_PROGRESS_BAR = 101;
	private static final int CMD_CLOSE_PROGRESS_BAR = 102;
	private static final int CMD_SHOW_MORE_COMMENT_LIST = 104;
	private static final int CMD_SHOW_COMMENT_LIST_VIEW = 105;
	private static final int CMD_POST_COMMENT = 110;
	private static final int CMD_SHOW_PROGRESS_DIALOG = 113;
	private static final int CMD_CLOSE_PROGRESS_DIALOG = 114;
	private static final int CMD_SEND_DATA_ERROR = 115;
	private static final int CMD_POST_COMMENT_SUC = 116;
	private static final int CMD_CLEAR_INPUT = 118;
	/**
	 * Sent as "eachpage", so each comment request asks for up to 50 entries.
	 */
	private static final int PAGE_SIZE = 50;
	/**
	 * Both are rebuilt in each onResume and the looper is quit in each onPause. mWorkingHander is
	 * still null until the first onResume has run.
	 */
	private HandlerThread mWorkingThread;
	private Handler mWorkingHander;
	/**
	 * Set by buidWeibo and buidZhuanbo to the pictures shown in the gallery; the gallery item
	 * listener reads it to build the album.
	 */
	private ArrayList<Pictrue> pictrues;
	private Gallery imageGallery;
	private String filePath = Constants.KEY_ICON_PATH;
	/**
	 * filePath is declared above, so it is already set when this initializer runs.
	 */
	private LazyImageLoader mAsyncImageLoader = new LazyImageLoader(true, filePath);
	private Context mContext;
	/**
	 * Taken from StorageVO.weiboDetail in init. When it is null, nothing is shown and no comments
	 * are fetched.
	 */
	private WeiboVO mBlogVOParams = null;
	/**
	 * Replaced as a whole by getCommentList's worker thread and extended in place by
	 * getMoreCommentList. The UI thread reads it only after a mHandler message sent once the
	 * assignment is done.
	 */
	private ArrayList<BlogCommentVO> mCommentList;
	/**
	 * Copied from the post's comment count by each builder; in this class it is only logged.
	 */
	private int mTotalCount = 0;
	/**
	 * Sent as "startpos" with every comment page request.
	 */
	private int mStartpos = 0;
	private HttpImpl mhttp = null;
	private BlogCommentDataAdapter mAdapter = null;
	private LinearLayout.LayoutParams WClayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	private LinearLayout.LayoutParams FFlayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);

	private LinearLayout loadingLayout;
	/**
	 * Picks the builder in onShowDetail: 0, 1 and 2 also load comments, 3 does not, and any other
	 * value shows nothing.
	 */
	private int mention_type;
	/**
	 * Buffer for one extra page; its entries are copied into mCommentList before the UI is told to
	 * refresh.
	 */
	private ArrayList<BlogCommentVO> mTempCommentList = new ArrayList<BlogCommentVO>();

	/**
	 * Returns false so the touch is not consumed and the list still gets its clicks and scrolling.
	 */
	View.OnTouchListener SetupListTouchEvent = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View view, MotionEvent arg1) {
			Log.d(TAG, "onTouch>>>>>>>>>>>>>>>>>>>>>>>>>");
			return false;
		}

	};

	/**
	 * Uses the clicked row's view id as the index into mCommentList, so it relies on each row's id
	 * being its position. Example: with the cursor at 3 in "abcdef" and nickname Tom, the box
	 * becomes "abc@Tom def".
	 */
	View.OnClickListener SetupListClickEvent = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			Log.d(TAG, "onClick>>>>>>>>>>>>>>>>>>>>>>>>>" + view.getId());
			if (mCommentList != null && mCommentList.size() > 0) {
				BlogCommentVO mCommentVO = mCommentList.get(view.getId());
				String content = "@" + mCommentVO.getNickname() + " ";
				int position = txtPostComment.getSelectionStart();
				txtPostComment.getText().insert(position, content);
			}
		}

	};

	/**
	 * The soft keyboard is kept hidden when the screen opens, even though the reply box is on it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreateWitustomHeader(savedInstanceState, R.layout.detail_weibo_list);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		mContext = this;
		init();
	}

	/**
	 * Binds every view, wires the listeners, builds a spinner-plus-text loading row and then shows
	 * the stored post. It must run after the layout is set in onCreate, because every findViewById
	 * depends on it.
	 */
	private void init() {
		mhttp = new HttpImpl();
		mProfileImage = (ImageView) findViewById(R.id.userImageIcon);
		lblUserTitle = (TextView) findViewById(R.id.lblUserTitle);
		lblDateTime = (TextView) findViewById(R.id.lblDateTime);
		btnTransCount = (TextView) findViewById(R.id.lblForwardNums);
		btnCommentCount = (TextView) findViewById(R.id.lblCommentsNums);
		lblContent = (TextView) findViewById(R.id.lblContent);
		lblSrc = (TextView) findViewById(R.id.lblSrc);
		layoutProgress = (LinearLayout) findViewById(R.id.layoutProgress);
		lblCurrentLocation = (TextView) findViewById(R.id.lblCurrentLocation);
		tvMore = (TextView) findViewById(R.id.tvMore);
		tvMore.setOnClickListener(this);
		imgShangXia = (ImageView) findViewById(R.id.imgShangXia);
		imgShangXia.setOnClickListener(this);
		weibo_detail_top_layout = (LinearLayout) this.findViewById(R.id.weibo_detail_top_layout);
		lblForwardContentDetail = (TextView) findViewById(R.id.lblForwardContentDetail);
		imageGallery = (Gallery) this.findViewById(R.id.tweet_upload_pic1);
		// Builds the album afresh from pictrues on each tap, so it always matches what the gallery
		// currently shows.
		imageGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View v, int position, long id) {
				Intent it = new Intent();
				ArrayList<PicVO> mAlbumList = new ArrayList<PicVO>();
				for (int i = 0; i < pictrues.size(); i++) {
					Pictrue pic = pictrues.get(i);
					PicVO vo = new PicVO();
					vo.setUrl(pic.getUrl_pic());
					vo.setDescription(pic.getPic_desc());
					mAlbumList.add(vo);
				}
				// The album and the tapped position are handed to ShowImageActivity through static
				// fields instead of intent extras.
				StorageVO.mAlbumList = mAlbumList;
				StorageVO.myAlbumPosition = position;
				it.setClass(PoiDongtaiDetailActivity.this, ShowImageActivity.class);
				startActivity(it);
			}
		});
		layoutweiboBottom = (LinearLayout) findViewById(R.id.layoutweiboBottom);
		btnPostContent = (Button) findViewById(R.id.btnPostSend);
		btnPostContent.setOnClickListener(this);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		btnPostContent.setOnClickListener(this);
		txtPostComment = (EditText) findViewById(R.id.txtPostComment);
		mListView = (LinearLayoutForListView) findViewById(R.id.detailListView);
		mListView.setOnclickLinstener(SetupListClickEvent);
		mListView.setOnTouchListener(SetupListTouchEvent);
		// Loading row: a spinner with a "loading" label beside it, centred on a transparent
		// background.
		LinearLayout layout1 = new LinearLayout(this);
		layout1.setOrientation(LinearLayout.HORIZONTAL);
		progressBar = new ProgressBar(this);
		layout1.addView(progressBar, WClayoutParams);
		TextView text = new TextView(this);
		text.setText(getString(R.string.text_loading));
		text.setGravity(Gravity.CENTER_VERTICAL);
		text.setTextColor(Color.BLACK);
		layout1.addView(text, FFlayoutParams);
		layout1.setGravity(Gravity.CENTER);
		loadingLayout = new LinearLayout(this);
		loadingLayout.setBackgroundColor(Color.TRANSPARENT);
		loadingLayout.setBackgroundResource(0);
		loadingLayout.addView(layout1, WClayoutParams);
		loadingLayout.setGravity(Gravity.CENTER);
		// The post comes through a static field, not through the Intent, so whoever starts this
		// screen must set StorageVO.weiboDetail first.
		mBlogVOParams = StorageVO.weiboDetail;
		if (mBlogVOParams != null) {
			mention_type = mBlogVOParams.getMention_type();
			onShowDetail(mBlogVOParams);
		}
	}

	/**
	 * Back closes the screen and tvMore toggles the top area. Send is handed to the working thread
	 * because sendComment makes a blocking HTTP call.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.tvMore:
			// Toggle: if the top area is visible it is hidden and the arrow image switches to
			// btn_xia; otherwise it is shown with btn_shang.
			int visible = weibo_detail_top_layout.getVisibility();
			if (visible == View.VISIBLE) {
				imgShangXia.setImageResource(R.drawable.btn_xia);
				weibo_detail_top_layout.setVisibility(View.GONE);
			} else {
				imgShangXia.setImageResource(R.drawable.btn_shang);
				weibo_detail_top_layout.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.btnPostSend:
			// Posts to the HandlerThread's looper. This needs onResume to have created
			// mWorkingHander.
			mWorkingHander.sendEmptyMessage(CMD_POST_COMMENT);
			break;
		}
	}

	/**
	 * Fetches the first page of comments on a new thread, but only when a post is loaded and
	 * getToken() is not null; otherwise it does nothing. The progress bar is shown before the
	 * request and closed after it. The list view is rebuilt only when a non-null list comes back.
	 */
	private void getCommentList() {
		if (!CString.isNullOrEmpty(mBlogVOParams)) {
			HashMap<String, String> params = new HashMap<String, String>();
			if (getToken() != null) {
				params.put("id", String.valueOf(mBlogVOParams.getBid()));
				params.put("startpos", String.valueOf(mStartpos));
				params.put("eachpage", String.valueOf(PAGE_SIZE));
				params.put("token", getToken());
				Runnable r = new Runnable() {
					@Override
					public void run() {
						try {
							mHandler.sendEmptyMessage(CMD_SHOW_PROGRESS_BAR);
							// mHandler is passed into the request, and the result replaces
							// mCommentList before CMD_SHOW_COMMENT_LIST_VIEW is sent, so the UI
							// thread sees the new list.
							mCommentList = mhttp.getWeiboCommentList(mHandler, "https://mobileapp.tripsite.example/api/mobile/blog/commentlist", params);
							mHandler.sendEmptyMessage(CMD_CLOSE_PROGRESS_BAR);
							if (mCommentList != null) {
								mHandler.sendEmptyMessage(CMD_SHOW_COMMENT_LIST_VIEW);
							}
						} catch (IOException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
				new Thread(r).start();
			}
		}
	}

	/**
	 * Reposts the ongoing notification, then starts a new HandlerThread. A new one is needed
	 * because onPause quits the previous looper and a quit HandlerThread cannot be restarted.
	 */
	@Override
	public void onResume() {
		showNotify();
		super.onResume();
		MobileProbe.onResume(this, "图说详情页面");
		Log.d(TAG, "onResume()");
		mWorkingThread = new HandlerThread("WorkingThread");
		if (mWorkingThread != null) {
			mWorkingThread.start();
			mWorkingHander = new Handler(mWorkingThread.getLooper()) {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case CMD_POST_COMMENT:
						sendComment();
						// sendComment blocks until the request ends, and send taps made meanwhile
						// queue up behind it. Removing them afterwards means a burst of taps sends
						// only one comment.
						removeMessages(CMD_POST_COMMENT);
						break;
					}
				}
			};
		}
	}

	/**
	 * Quitting the looper discards any queued CMD_POST_COMMENT, so a send tapped just before
	 * leaving the screen may never run.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobileProbe.onPause(this, "图说详情页面");
		if (mWorkingThread != null) {
			mWorkingThread.quit();
		}
	}

	/**
	 * Posts a notification that cannot be cleared and whose tap brings this activity back to the
	 * front instead of starting a new one. Reusing the same tag and id each time replaces the
	 * earlier notification instead of adding another.
	 */
	private void showNotify() {
		NotificationManager notiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Intent notifyIntent = new Intent(this, PoiDongtaiDetailActivity.class);
		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		PendingIntent appIntent = PendingIntent.getActivity(this, 0, notifyIntent, 0);
		Notification myNoti = new Notification();
		myNoti.flags = Notification.FLAG_NO_CLEAR;
		myNoti.icon = R.drawable.icon_title;
		myNoti.tickerText = getString(R.string.app_name);
		myNoti.defaults = Notification.DEFAULT_LIGHTS;
		myNoti.setLatestEventInfo(this, getString(R.string.app_name), getString(R.string.app_title_desc), appIntent);
		notiManager.notify("QuLvYou", 1002, myNoti);
	}

	/**
	 * Runs on the working thread. Without a logged-in user it opens LoginActivity and sends
	 * nothing. Otherwise the text must be non-empty and at most 140 characters: a 141-character
	 * reply only shows the too-long toast. A valid reply is posted with the post id, token and
	 * current coordinates, and the result goes to mHandler as CMD_POST_COMMENT_SUC or
	 * CMD_SEND_DATA_ERROR.
	 */
	private void sendComment() {
		UserVO userVO = getUserVO();
		if (userVO != null && userVO.isLoginState()) {
			if (mBlogVOParams != null) {
				String content = txtPostComment.getText().toString();
				if (CString.isNullOrEmpty(content)) {
					this.showShortToast(getString(R.string.menuCantEmpty));
				} else if (content.length() > 140) {
					this.showShortToast(getString(R.string.content_too_mini_long));
				} else {
					mHandler.sendEmptyMessage(CMD_SHOW_PROGRESS_DIALOG);
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("id", String.valueOf(mBlogVOParams.getBid()));
					params.put("content", content);
					params.put("token", getToken());
					String lat = String.valueOf(getAddressVO().getLat());
					String lng = String.valueOf(getAddressVO().getLng());
					params.put("lat", lat);
					params.put("lng", lng);
					try {
						// The reply's "success" boolean alone decides which message is sent; no
						// other field is read.
						JSONObject jsonObj = Parser.asJSONObject(HttpClient.httpRequest("https://mobileapp.tripsite.example/api/mobile/blog/comment", params));
						if (Parser.getBoolean("success", jsonObj)) {
							mHandler.sendEmptyMessage(CMD_POST_COMMENT_SUC);
						} else {
							mHandler.sendEmptyMessage(CMD_SEND_DATA_ERROR);
						}
					} catch (IOException e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(CMD_SEND_DATA_ERROR);
					} finally {
						mHandler.sendEmptyMessage(CMD_CLEAR_INPUT);
						mHandler.sendEmptyMessage(CMD_CLOSE_PROGRESS_BAR);
					}
				}
			}
		} else {
			Intent it = new Intent();
			Tools.showLongToast(mContext, getString(R.string.menu_not_login));
			it.setClass(mContext, LoginActivity.class);
			startActivity(it);
		}
	}

	/**
	 * Hides the keyboard after a 100 ms delay on a Timer thread. The timer cancels itself on its
	 * first run, so its thread ends instead of lingering.
	 */
	private void hideInput() {
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				timer.cancel();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				View focus = getCurrentFocus();
				if (focus != null) {
					imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}, 100);
	}

	/**
	 * Loads another page for the same post on a new thread and appends it to mCommentList. This
	 * needs mCommentList and mAdapter from an earlier first load, because it adds into the list
	 * and the UI step only notifies the existing adapter.
	 */
	private void getMoreCommentList() {
		HashMap<String, String> params = new HashMap<String, String>();
		if (getToken() != null) {
			params.put("id", String.valueOf(mBlogVOParams.getBid()));
			params.put("token", getToken());
			params.put("startpos", String.valueOf(mStartpos));
			params.put("eachpage", String.valueOf(PAGE_SIZE));
			Runnable r = new Runnable() {
				@Override
				public void run() {
					// Clears the previous page before the reference is replaced, so entries from
					// an older request are never appended twice through this buffer.
					if (mTempCommentList != null) {
						mTempCommentList.clear();
					}
					try {
						// An empty or null page sends no message, so the list stays as it was.
						mTempCommentList = mhttp.getWeiboCommentList(mHandler, "https://mobileapp.tripsite.example/api/mobile/blog/commentlist", params);
						if (mTempCommentList != null && mTempCommentList.size() > 0) {
							mCommentList.addAll(mTempCommentList);
							mHandler.sendEmptyMessage(CMD_SHOW_MORE_COMMENT_LIST);
						}
					} catch (IOException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};
			new Thread(r).start();
		}
	}

	private void showProgressDialog() {
		mDialog = new ProgressDialog(this);
		mDialog.setMessage(getString(R.string.text_submitting));
		mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mDialog.show();
	}

	/**
	 * Cancels, dismisses and drops the dialog. A second call finds null and does nothing.
	 */
	private void closeProgressDialog() {
		if (mDialog != null) {
			mDialog.cancel();
			mDialog.dismiss();
			mDialog = null;
		}
	}

	/**
	 * Dispatches on mention_type. Types 0 and 1 show the post's own content and its comments. Type
	 * 2 shows a comment on the post and loads comments. Type 3 shows a like and hides the comment
	 * area without loading comments.
	 */
	private void onShowDetail(WeiboVO weibo) {
		if (weibo != null) {
			if (mention_type == 0) {
				buidWeibo(weibo);
				getCommentList();
			} else if (mention_type == 1) {
				buidZhuanbo(weibo);
				getCommentList();
			} else if (mention_type == 2) {
				buidDianPing(weibo);
				getCommentList();
			} else if (mention_type == 3) {
				buidZan(weibo);
			}
		}
	}

	/**
	 * Fills the header, body and location from the post itself. The gallery then shows either the
	 * post's own pictures or, for a post without pictures that forwards another, the forwarded
	 * text and its pictures. It ends by showing the comment area.
	 */
	private void buidWeibo(WeiboVO weibo) {
		// setHtmlData appends rather than replaces, so both views are emptied first; otherwise
		// showing a post again would double its text.
		lblContent.setText("");
		lblForwardContentDetail.setText("");
		String tempContent = weibo.getContent();
		setHtmlData(tempContent, lblContent);
		setTextViewStyle(lblContent);
		btnTransCount.setText(CString.format(getString(R.string.mentTitleForwordCount), weibo.getTransmits()));
		btnCommentCount.setText(CString.format(getString(R.string.mentTitleCommentCount), weibo.getComments()));
		String nickname = weibo.getNickname();
		lblUserTitle.setText(Html.fromHtml(nickname));
		lblUserTitle.setOnClickListener(this);
		lblSrc.setText(CString.format(getString(R.string.menuSource), weibo.getSrctype()));
		lblDateTime.setText(DateTime.getHowLongStr(new Date(weibo.getDateline())));
		String loaction = weibo.getLocation();
		// Keeps only an anchor's text. Example: for <a href="u">Park</a>, the first '>' is at 11
		// and "</a>" at 16, so substring(12, 16) gives "Park". Text without an anchor is used as
		// is.
		int a_begin = loaction.indexOf("<a href");
		int a_text_begin = loaction.indexOf(">");
		int a_end = loaction.indexOf("</a>");
		if (a_begin != -1 && a_text_begin != -1 && a_end != -1) {
			if (a_text_begin < a_end) {
				loaction = loaction.substring(a_text_begin + 1, a_end);
			}
		}
		lblCurrentLocation.setText(Html.fromHtml(" 在 " + loaction));
		setTextViewStyle(lblCurrentLocation);
		String photoUrl = weibo.getAvatar();
		loadSyncImage(mProfileImage, photoUrl);
		mProfileImage.setOnClickListener(clickUser);
		// Hidden up front and shown again only when a branch below has pictures to display.
		imageGallery.setVisibility(View.GONE);
		if (weibo.isIspic()) {
			imageGallery.setVisibility(View.VISIBLE);
			lblForwardContentDetail.setVisibility(View.GONE);
			pictrues = weibo.getPictrues();
			int size = pictrues.size();
			if (0 == size) {
			} else {
				ImageAdapter imageAdapter = new ImageAdapter(this);
				imageAdapter.setDataSource(pictrues);
				imageGallery.setAdapter(imageAdapter);
				// Starts on the middle picture: 5 pictures select index 2, and 4 pictures also
				// select index 2.
				imageGallery.setSelection(pictrues.size() / 2);
			}
		} else {
			ArrayList<WeiboVO> list = new ArrayList<WeiboVO>();
			if (weibo.getTransimitblog() != null) {
				lblForwardContentDetail.setVisibility(View.VISIBLE);
				// A deleted forwarded post shows a placeholder string instead of its author,
				// location and text.
				if (weibo.getTransimitblog().getIsdelete()) {
					tempContent = getString(R.string.blog_isdelete);
					setHtmlData(tempContent, lblForwardContentDetail);
					setTextViewStyle(lblForwardContentDetail);
				} else {
					StringBuffer sb = new StringBuffer();
					sb.append("@");
					sb.append(weibo.getTransimitblog().getNickname());
					sb.append(" | ");
					// The green font tag is placed in the text before it reaches decodeThemeData,
					// which is why indexOfThemeMark skips a '#' that follows color=".
					sb.append("<font color=\"#51902C\">" + weibo.getTransimitblog().getLocation() + "</font>:");
					sb.append(weibo.getTransimitblog().getContent());
					tempContent = sb.toString();
					setHtmlData(tempContent, lblForwardContentDetail);
					setTextViewStyle(lblForwardContentDetail);
					if (weibo.getTransimitblog().getPictrues().size() != 0) {
						imageGallery.setVisibility(View.VISIBLE);
						pictrues = weibo.getTransimitblog().getPictrues();
						int size = pictrues.size();
						if (0 == size) {
						} else {
							ImageAdapter imageAdapter = new ImageAdapter(this);
							imageAdapter.setDataSource(pictrues);
							imageGallery.setAdapter(imageAdapter);
							imageGallery.setSelection(pictrues.size() / 2);
						}
					}
				}
			}
		}
		mTotalCount = weibo.getComments();
		showCommentList();
	}

	/**
	 * Same header, body and location as buidWeibo, but the post's own pictures are never used;
	 * only a forwarded post's pictures fill the gallery. It does not hide the gallery first, so
	 * the gallery keeps its layout visibility unless the forwarded post has pictures.
	 */
	private void buidZhuanbo(WeiboVO weibo) {
		lblContent.setText("");
		lblForwardContentDetail.setText("");
		String tempContent = weibo.getContent();
		setHtmlData(tempContent, lblContent);
		setTextViewStyle(lblContent);
		btnTransCount.setText(CString.format(getString(R.string.mentTitleForwordCount), weibo.getTransmits()));
		btnCommentCount.setText(CString.format(getString(R.string.mentTitleCommentCount), weibo.getComments()));
		String nickname = weibo.getNickname();
		lblUserTitle.setText(Html.fromHtml(nickname));
		lblUserTitle.setOnClickListener(this);
		lblSrc.setText(CString.format(getString(R.string.menuSource), weibo.getSrctype()));
		lblDateTime.setText(DateTime.getHowLongStr(new Date(weibo.getDateline())));

		String loaction = weibo.getLocation();
		int a_begin = loaction.indexOf("<a href");
		int a_text_begin = loaction.indexOf(">");
		int a_end = loaction.indexOf("</a>");
		if (a_begin != -1 && a_text_begin != -1 && a_end != -1) {
			if (a_text_begin < a_end) {
				loaction = loaction.substring(a_text_begin + 1, a_end);
			}
		}
		lblCurrentLocation.setText(Html.fromHtml(" 在 " + loaction));
		setTextViewStyle(lblCurrentLocation);

		String photoUrl = weibo.getAvatar();
		loadSyncImage(mProfileImage, photoUrl);
		mProfileImage.setOnClickListener(clickUser);
		if (weibo.getTransimitblog() != null) {
			lblForwardContentDetail.setVisibility(View.VISIBLE);
			if (weibo.getTransimitblog().getIsdelete()) {
				tempContent = getString(R.string.blog_isdelete);
				setHtmlData(tempContent, lblForwardContentDetail);
				setTextViewStyle(lblForwardContentDetail);
			} else {
				StringBuffer sb = new StringBuffer();
				sb.append("@" + weibo.getTransimitblog().getNickname());
				sb.append(" | ");
				sb.append("<font color=\"#51902C\">" + weibo.getTransimitblog().getLocation() + "</font>:");
				sb.append(weibo.getTransimitblog().getContent());
				tempContent = sb.toString();
				setHtmlData(tempContent, lblForwardContentDetail);
				setTextViewStyle(lblForwardContentDetail);
				if (weibo.getTransimitblog().getPictrues().size() != 0) {
					imageGallery.setVisibility(View.VISIBLE);
					pictrues = weibo.getTransimitblog().getPictrues();
					int size = pictrues.size();
					if (0 == size) {
					} else {
						ImageAdapter imageAdapter = new ImageAdapter(this);
						imageAdapter.setDataSource(pictrues);
						imageGallery.setAdapter(imageAdapter);
						imageGallery.setSelection(pictrues.size() / 2);
					}
				}
			}
		}
		mTotalCount = weibo.getComments();
		showCommentList();
	}

	/**
	 * The header shows the commenter from the comment_* fields, and the body shows the comment
	 * text. The lower block shows the post that was commented on. Unlike the first two builders,
	 * it leaves the comment area's visibility untouched.
	 */
	private void buidDianPing(WeiboVO weibo) {
		lblContent.setText("");
		lblForwardContentDetail.setText("");
		String tempContent = weibo.getComment_content();
		setHtmlData(tempContent, lblContent);
		setTextViewStyle(lblContent);
		btnTransCount.setText(CString.format(getString(R.string.mentTitleForwordCount), weibo.getTransmits()));
		btnCommentCount.setText(CString.format(getString(R.string.mentTitleCommentCount), weibo.getComments()));
		String nickname = weibo.getComment_nickname();
		lblUserTitle.setText(Html.fromHtml(nickname));
		lblUserTitle.setOnClickListener(this);
		lblSrc.setText(CString.format(getString(R.string.menuSource), weibo.getComment_srctypeid()));
		lblDateTime.setText(DateTime.getHowLongStr(new Date(weibo.getComment_dateline())));
		lblCurrentLocation.setText(" 点评：");
		String photoUrl = weibo.getComment_avatar();
		loadSyncImage(mProfileImage, photoUrl);
		mProfileImage.setOnClickListener(clickUser);
		lblForwardContentDetail.setVisibility(View.VISIBLE);
		StringBuffer sb = new StringBuffer();
		// Reply text is shown first only when reply_uid is not -1 and the commenter is the post's
		// author. Every other case shows just the commented post.
		if (weibo.getReply_uid() != -1) {
			if (weibo.getComment_uid() == weibo.getUid()) {
				sb.append("@" + weibo.getReply_nickname() + " 的回复:");
				sb.append(weibo.getReply_content());
				sb.append("<br/>");
				sb.append("@" + weibo.getNickname() + " 的途说");
				sb.append(" | ");
				sb.append("<font color=\"#51902C\">" + weibo.getLocation() + "</font>:");
				sb.append(weibo.getContent());
			} else {
				sb.append("评论@" + weibo.getNickname() + " 的途说");
				sb.append(" | ");
				sb.append("<font color=\"#51902C\">" + weibo.getLocation() + "</font>:");
				sb.append(weibo.getContent());
			}
		} else {
			sb.append("评论@" + weibo.getNickname() + " 的途说");
			sb.append(" | ");
			sb.append("<font color=\"#51902C\">" + weibo.getLocation() + "</font>:");
			sb.append(weibo.getContent());
		}
		tempContent = sb.toString();
		setHtmlData(tempContent, lblForwardContentDetail);
		setTextViewStyle(lblForwardContentDetail);
		mTotalCount = weibo.getComments();
	}

	/**
	 * The header shows the person who liked the post, from the favorite_* fields, and the lower
	 * block quotes the liked post. lblContent is not cleared here, and the comment list and reply
	 * bar are hidden.
	 */
	private void buidZan(WeiboVO weibo) {
		lblForwardContentDetail.setText("");
		btnTransCount.setText(CString.format(getString(R.string.mentTitleForwordCount), weibo.getTransmits()));
		btnCommentCount.setText(CString.format(getString(R.string.mentTitleCommentCount), weibo.getComments()));
		String nickname = weibo.getFavorite_nickname();
		lblUserTitle.setText(Html.fromHtml(nickname));
		lblUserTitle.setOnClickListener(this);
		lblSrc.setText(CString.format(getString(R.string.menuSource), weibo.getFavorite_srctypeid()));
		lblDateTime.setText(DateTime.getHowLongStr(new Date(weibo.getFavorite_dateline())));
		lblCurrentLocation.setText("赞了你一个");
		String photoUrl = weibo.getFavorite_avatar();
		loadSyncImage(mProfileImage, photoUrl);
		mProfileImage.setOnClickListener(clickUser);
		lblForwardContentDetail.setVisibility(View.VISIBLE);
		StringBuffer sb = new StringBuffer();
		sb.append("赞@");
		sb.append(weibo.getNickname() + " 的途说");
		sb.append(" | ");
		sb.append("<font color=\"#51902C\">" + weibo.getLocation() + "</font>:");
		sb.append(weibo.getContent());
		String tempContent = sb.toString();
		setHtmlData(tempContent, lblForwardContentDetail);
		setTextViewStyle(lblForwardContentDetail);
		mTotalCount = weibo.getComments();
		hiddenCommentList();
	}

	/**
	 * Must run after setHtmlData has filled the view. Each URL span is swapped: "image:<resource
	 * id>" links become 30x30 ImageSpans of that drawable, and any other link becomes a MyURLSpan.
	 * LinkMovementMethod makes the remaining spans respond to taps.
	 */
	private void setTextViewStyle(TextView tx) {
		tx.setMovementMethod(LinkMovementMethod.getInstance());
		CharSequence text = tx.getText();
		if (text instanceof Spannable) {
			int end = text.length();
			Spannable sp = (Spannable) tx.getText();
			URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
			SpannableStringBuilder style = new SpannableStringBuilder(text);
			// Once this runs, the URL spans collected above are gone, and the loop below adds one
			// span in place of each of them.
			for (URLSpan old : urls) {
				style.removeSpan(old); // should clear old URL spans
			}
			for (URLSpan url : urls) {
				String spanUrl = url.getURL();
				// The text before the first ':' is the link type. "image:123" gives type "image"
				// and resource id 123.
				String spanType = spanUrl.split(":")[0];
				MyURLSpan myURLSpan = new MyURLSpan(spanUrl);
				if (spanType.equalsIgnoreCase("image")) {
					Bitmap bm = BitmapFactory.decodeResource(getResources(), Integer.parseInt(spanUrl.split(":")[1]));
					int width = bm.getWidth();
					int height = bm.getHeight();
					int newWidth = 30;
					int newHeight = 30;
					// Scales any source size to 30x30. Example: a 60x45 bitmap gets factors 0.5
					// and about 0.667.
					float scaleWidth = ((float) newWidth) / width;
					float scaleHeight = ((float) newHeight) / height;
					Matrix matrix = new Matrix();
					matrix.postScale(scaleWidth, scaleHeight);
					Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
					ImageSpan imgSpan = new ImageSpan(resizedBitmap, ImageSpan.ALIGN_BOTTOM);
					// Start and end are read from the original spannable. The builder copied the
					// same text, so the offsets match.
					style.setSpan(imgSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else {
					style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
			tx.setText(style);
		}
	}

	/**
	 * 自定义Span类型 实现ClickableSpan
	 * 
	 */
	private static class MyURLSpan extends ClickableSpan {
		/**
		 * Clickable span whose tap only logs its URL.
		 */
		private String mUrl;

		MyURLSpan(String url) {
			mUrl = url;
		}

		@Override
		public void onClick(View widget) {
			Log.d(TAG, "MyURLSpan>>>>>>>>>>>>>>>>>>" + mUrl);
		}

		/**
		 * Removes spaces and both ASCII and full-width colons, commas and semicolons. For example
		 * "a, b：c" becomes "abc".
		 */
		private String format(String value) {
			String result = value.replaceAll(" ", "").replaceAll(":", "").replaceAll(",", "").replaceAll(" ", "").replaceAll("：", "").replaceAll("，", "").replaceAll(";", "").replaceAll("；", "");
			return result;
		}

	}

	/**
	 * Used only for liked posts: blanks the "more" label and hides the list and the reply bar.
	 */
	private void hiddenCommentList() {
		tvMore.setText("");
		mListView.setVisibility(View.GONE);
		layoutweiboBottom.setVisibility(View.GONE);
	}

	private void showCommentList() {
		tvMore.setText(R.string.menuCommentList);
		mListView.setVisibility(View.VISIBLE);
		layoutweiboBottom.setVisibility(View.VISIBLE);
	}

	// Appends the text to the view piece by piece, splitting at emote codes in brackets
	private void setHtmlData(String value, TextView mytext) {
		// Walks the text one bracketed code at a time and recurses on the rest. For "ab[x]cd":
		// begin=2, temp="x]cd", end=1, iconDesc="[x]". A known code appends "ab" and then an
		// "image:" link to the file id. An unknown code appends "ab[x]" as plain text. Either way it recurses on
		// "cd".
		int begin = value.indexOf("[");
		if (begin != -1) {
			String temp = "";
			if ((begin + 1) <= value.length()) {
				temp = value.substring(begin + 1, value.length());
			} else {
				temp = "";
			}
			int end = temp.indexOf("]");
			if (end != -1) {
				// end counts from just after '[', so iconDesc rebuilds the whole bracketed code,
				// for example "[x]".
				String iconDesc = "[" + temp.substring(0, end) + "]";
				// -1 means the code is not a known emote.
				int bitMapFileId = EmotesConfig.getBitMapFileID(iconDesc);
				if (bitMapFileId != -1) {
					String text = value.substring(0, begin);
					if (!text.equalsIgnoreCase("")) {
						// Theme tags are decoded before user names.
						String htmlText = decodeThemeData(text);
						mytext.append(Html.fromHtml(decodeUserNameData(htmlText)));
					}
					mytext.append(Html.fromHtml("<a href=\"image:" + bitMapFileId + "\">" + iconDesc + "</a>"));
				} else {
					// The +2 covers the '[' that temp skipped and the ']' itself, so the unknown
					// code stays in the text.
					String text = value.substring(0, begin + end + 2);
					if (!text.equalsIgnoreCase("")) {
						String htmlText = decodeThemeData(text);
						mytext.append(Html.fromHtml(decodeUserNameData(htmlText)));
					}
				}
				String nextString = temp.substring(end + 1, temp.length());
				// A remainder of only whitespace ends the walk. For "[x]  " nothing is appended
				// after the code.
				if (!nextString.trim().equals("")) {
					setHtmlData(nextString, mytext);
				}
			} else {
				// A '[' with no closing ']' is shown as ordinary text together with everything
				// after it.
				String htmlText = decodeThemeData(value);
				mytext.append(Html.fromHtml(decodeUserNameData(htmlText)));
			}
		} else {
			String htmlText = decodeThemeData(value);
			mytext.append(Html.fromHtml(decodeUserNameData(htmlText)));
		}
	}

	/**
	 * Written by decodeThemeData when it recurses; only that method uses it.
	 */
	String htmlThemeText;

	/**
	 * Wraps each pair of '#' marks in a green font tag and keeps the marks. Example: "go #beach#
	 * now" gives begin=3, first_value="beach# now", end=5 and last=" now", so the result is "go
	 * <font…>#beach#</font> now". A single unpaired '#' leaves the text unchanged.
	 */
	private String decodeThemeData(String value) {
		int begin = indexOfThemeMark(value);
		if (begin != -1) {
			String first_value;
			if ((begin + 1) <= value.length())
				first_value = value.substring(begin + 1, value.length());
			else
				first_value = "";
			int end = indexOfThemeMark(first_value);
			if (end != -1) {
				String first = value.substring(0, begin);
				String center = first_value.substring(0, end);
				center = "<font color=\"#51902C\">" + "#" + center + "#" + "</font>";
				String last = "";
				// When the closing '#' is the last character, nothing follows it and last stays
				// empty.
				if (end + 1 < first_value.length())
					last = first_value.substring(end + 1, first_value.length());
				String text = first + center;
				// A tail of only whitespace is dropped; more text is passed through again so that
				// later pairs are coloured too.
				if (last.trim().length() > 0) {
					htmlThemeText = text + decodeThemeData(last);
					value = htmlThemeText;
				} else {
					value = text;
				}
			}

		}
		return value;
	}

	// Index of the first '#' that is not the start of a color attribute value, or -1
	private int indexOfThemeMark(String value) {
		// startsWith returns false for a negative offset, so a '#' within the first seven
		// characters is always accepted. "color=\"" is seven characters, so i - 7 is where it
		// would begin.
		int i = value.indexOf("#");
		while (i != -1 && value.startsWith("color=\"", i - 7)) {
			i = value.indexOf("#", i + 1);
		}
		return i;
	}

	String htmlUsetText;

	private String decodeUserNameData(String value) {
		int begin = value.indexOf("@");
		if (begin != -1) {
			String first_value;
			if ((begin + 1) <= value.length())
				first_value = value.substring(begin + 1, value.length());
			else
				first_value = "";
			int end = getUserNameEnd(first_value);
			if (end != -1) {
				String first = value.substring(0, begin);
				String nickname = first_value.substring(0, end + 1).replaceAll(":", " ");
				String lastValue;
				if ((end + 1) < first_value.length()) {
					lastValue = first_value.substring((end + 1), first_value.length());
				} else {
					lastValue = "";
				}
				nickname = "<font color=\"#51902C\">@" + nickname + "</font>";
				String text = first + nickname;
				// Recurses on the rest so that later mentions are coloured too; a tail of only
				// whitespace is dropped.
				if (lastValue.trim().length() > 0) {
					htmlUsetText = text + decodeUserNameData(lastValue);
					value = htmlUsetText;
				} else {
					value = text;
				}
			}
		}
		return value;
	}

	// Index of the first character ending a user name, or -1
	private int getUserNameEnd(String finedStringC) {
		int iIndex = -1;
		for (int i = 0; i < finedStringC.length(); i++) {
			char ca = finedStringC.charAt(i);
			String endChar = String.valueOf(ca);
			if (endChar.equals(" ") || endChar.equals(":") || endChar.equals(",") || endChar.equals(" ") || endChar.equals("：") || endChar.equals("，")){

				iIndex = i;
				break;
			} else {
				if ((i + 1) == finedStringC.length()) {
					iIndex = -1;
				}
			}

		}
		return iIndex;
	}

	/**
	 * Tags the view with its URL and shows a placeholder. The loader returns a cached drawable at
	 * once or calls back later. The callback looks the view up by the same tag, so a view retagged
	 * for another URL in the meantime is left alone.
	 */
	private void loadSyncImage(final ImageView whichImage, String photoUrl) {
		whichImage.setTag(photoUrl);
		whichImage.setImageResource(R.drawable.loading);
		final String photo = photoUrl;
		Drawable cachedImage = mAsyncImageLoader.loadDrawable(photoUrl, true, new LazyImageLoader.LazyImageCallback() {
			@Override
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				// findViewWithTag on a plain view matches the view itself, so this is null once
				// the tag has changed.
				ImageView imageViewByTag = (ImageView) whichImage.findViewWithTag(photo);
				if (imageViewByTag != null && imageDrawable != null) {
					imageViewByTag.setImageDrawable(imageDrawable);
				}
			}
		});
		if (cachedImage == null) {
			whichImage.setImageResource(R.drawable.loading);
		} else {
			whichImage.setImageDrawable(cachedImage);
		}
	}

	private View.OnClickListener clickUser = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};

	/**
	 * Same mention insertion as SetupListClickEvent, but the position is checked against the list
	 * size before it is used.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		if (position >= 0) {
			if (mCommentList != null) {
				if ((position) < mCommentList.size()) {
					BlogCommentVO mCommentVO = mCommentList.get(position);
					String content = "@" + mCommentVO.getNickname() + " ";
					int curPos = txtPostComment.getSelectionStart();
					txtPostComment.getText().insert(curPos, content);
				}
			}
		}
	}

	/**
	 * Created during construction on the main thread, so it runs on the UI looper. Background
	 * threads and the HTTP helper send it messages so that views are only changed there.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CMD_SHOW_PROGRESS_BAR:
				layoutProgress.setVisibility(View.VISIBLE);
				break;
			case CMD_CLOSE_PROGRESS_BAR:
				layoutProgress.setVisibility(View.GONE);
				break;
			case CMD_SHOW_COMMENT_LIST_VIEW:
				// An empty result keeps whatever adapter was shown before. A non-empty one gets a
				// fresh adapter bound to the current list.
				if (mCommentList.size() > 0) {
					Log.d(TAG, "mTotalCount:" + mTotalCount);
					mAdapter = new BlogCommentDataAdapter(PoiDongtaiDetailActivity.this, mListView);
					mAdapter.setDataSource(mCommentList);
					mListView.setAdapter(mAdapter);
				}
				break;
			case CMD_SHOW_MORE_COMMENT_LIST:
				Log.d(TAG, "CMD_SHOW_MORE_COMMENT_LIST");
				// Needs mAdapter from an earlier CMD_SHOW_COMMENT_LIST_VIEW; it only redraws the
				// list that getMoreCommentList has extended.
				mAdapter.notifyDataSetChanged();
				break;
			case CMD_CLEAR_INPUT:
				txtPostComment.setText("");
				hideInput();
				break;
			case CMD_SHOW_PROGRESS_DIALOG:
				showProgressDialog();
				break;
			case CMD_CLOSE_PROGRESS_DIALOG:
				closeProgressDialog();
				break;
			case CMD_POST_COMMENT_SUC:
				// The dialog is closed through a queued message, which runs after this toast and
				// the reload have started.
				sendEmptyMessage(CMD_CLOSE_PROGRESS_DIALOG);
				Tools.showShortToast(PoiDongtaiDetailActivity.this, getString(R.string.action_success));
				// Reloads the list from mStartpos so that the new comment appears.
				getCommentList();
				removeMessages(CMD_POST_COMMENT_SUC);
				break;
			case CMD_SEND_DATA_ERROR:
				sendEmptyMessage(CMD_CLOSE_PROGRESS_DIALOG);
				Tools.showShortToast(PoiDongtaiDetailActivity.this, getString(R.string.action_faild));
				break;
			// Nothing in this class sends 0; mHandler is also passed to getWeiboCommentList. The
			// screen shows a network error and closes.
			case 0:
				showLongToast(getString(R.string.network_error));
				removeMessages(0);
				finish();
				break;
			}
		}
	};

	Html.ImageGetter imageGetter = new Html.ImageGetter() {

		@Override
		public Drawable getDrawable(String source) {
			// The source must be a numeric drawable resource id, for example from <img src="123">;
			// any other text makes parseInt throw.
			int id = Integer.parseInt(source);

			// 根据id从资源文件中获取图片对象
			Drawable d = getResources().getDrawable(id);
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			return d;

		}
	};

}

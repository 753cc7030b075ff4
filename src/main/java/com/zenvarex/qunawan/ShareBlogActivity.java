/*
 * Compose screen for a short post that is prefilled from the static StorageVO according to
 * StorageVO.sharefrom: "3" is a saved draft, "2" a coupon, "1" the youJiDetailVO entry and "0" a
 * place. Sending checks that the length is between 1 and 140, deletes the draft the post came
 * from, and passes the text, the sync choices and the photo path to a broadcast rather than
 * posting directly. Back, from either the button or the key, offers the save-to-draft panel only
 * when the text was edited and is still non-empty. Ticking a sync box checks the stored
 * authorization and sends the user to PersonalCenterActivity when none exists or Sina's has
 * expired.
 */
package com.zenvarex.qunawan;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.zenvarex.qunawan.util.Constants;
import com.zenvarex.qunawan.util.FileUtil;
import com.zenvarex.qunawan.util.Tools;
import com.zenvarex.qunawan.vo.AuthorVO;
import com.zenvarex.qunawan.vo.DraftVo;
import com.zenvarex.qunawan.vo.ImpressVO;
import com.zenvarex.qunawan.vo.PoiDetailVO;
import com.zenvarex.qunawan.vo.PtagVO;
import com.zenvarex.qunawan.vo.StorageVO;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ShareBlogActivity extends BaseActivity implements OnClickListener {
	private static final String TAG = "PoiShareBlogActivity";
	private EditText myContent;
	private Button btnBack, btnSend, btnNoSave, btnSave, btnCancel;
	private LinearLayout layoutSaveToDraft;
	private CheckBox synSina, synTencent;
	private String mPhotoPath = "";
	private Context mContext;
	private SharedPreferences mPreferences;
	/**
	 * This is set only when the screen was opened from a draft. Its value is passed to
	 * Tools.deleteDraft on send and to Tools.saveDrafe on save.
	 */
	private String dateLine;
	private boolean isEditor=false;
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreateWitustomHeader(savedInstanceState, R.layout.poi_share_blog);
		mContext = this;
		init();
	}

	private void init() {
		dateLine=null;
		isEditor=false;
		mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		btnSend = (Button) findViewById(R.id.btnSend);
		btnSend.setOnClickListener(this);
		layoutSaveToDraft = (LinearLayout) findViewById(R.id.layoutSaveToDraft);
		btnNoSave = (Button) findViewById(R.id.btnNoSave);
		btnNoSave.setOnClickListener(this);
		btnSave = (Button) findViewById(R.id.btnSave);
		btnSave.setOnClickListener(this);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(this);

		myContent = (EditText) findViewById(R.id.myContent);
		// The source code is compared ignoring case. Any value other than "0" to "3" leaves the
		// text box empty.
		if (StorageVO.sharefrom.equalsIgnoreCase("3")) {//从草稿状态过来
			dateLine=String.valueOf(StorageVO.draftVo.getDateLine());
			myContent.setText(Html.fromHtml(StorageVO.draftVo.getContent()));
			mPhotoPath = StorageVO.draftVo.getImagePath();
			//为saveToDraft准备数据
			StorageVO.poiDetailVO=new PoiDetailVO();
			StorageVO.poiDetailVO.setCode(StorageVO.draftVo.getCode());
			StorageVO.poiDetailVO.setName(StorageVO.draftVo.getPoiName());
			StorageVO.poiDetailVO.setLid(Integer.parseInt(StorageVO.draftVo.getLid()));
			StorageVO.poiDetailVO.setLat(Double.parseDouble(StorageVO.draftVo.getLat()));
			StorageVO.poiDetailVO.setLng(Double.parseDouble(StorageVO.draftVo.getLng()));
			//清除该数据
			StorageVO.draftVo=null;
		}else if (StorageVO.sharefrom.equalsIgnoreCase("2")) {//从优惠券过来
			StringBuffer sb = new StringBuffer();
			sb.append(StorageVO.coupon.getTitle());
			sb.append("--" + StorageVO.coupon.getCoupondetail());
			sb.append("<br>网址:http://www.travelapp.example/youhui/"
					+ StorageVO.coupon.getId());
			myContent.setText(Html.fromHtml(sb.toString()));
		} else if (StorageVO.sharefrom.equalsIgnoreCase("1")) {//从游记过来
			StringBuffer sb = new StringBuffer();
			sb.append("[" + StorageVO.youJiDetailVO.getTitle() + "]");
			String content = StorageVO.youJiDetailVO.getShareconten().trim();
			sb.append("<br>" + content);
			sb.append("<br>网址:http://www.travelapp.example/journey/"
					+ StorageVO.youJiDetailVO.getId());
			myContent.setText(Html.fromHtml(sb.toString()));
		} else if (StorageVO.sharefrom.equalsIgnoreCase("0")) {
			StringBuffer sb = new StringBuffer();
			sb.append("我发现一个好玩的地方，推荐给大家看看。<br>");
			// The name line is added only when the name is not blank.
			if (StorageVO.poiDetailVO.getName().trim().length() > 0) {
				sb.append("这个地儿名字叫:" + StorageVO.poiDetailVO.getName() + "<br>");
			}
			String srrlabel = "";
			// Builds a list that starts with a comma, for example ",beach,sunset". The leading
			// comma is then cut off, and anything over 8 characters is shortened: "beach,sunset"
			// becomes "beach,su...".
			for (int i = 0; i < StorageVO.poiDetailVO.getPtagList().size(); i++) {
				srrlabel = srrlabel + ","
						+ ((PtagVO) StorageVO.poiDetailVO.getPtagList().get(i)).getName();
			}
			if (srrlabel.length() > 0) {
				srrlabel = srrlabel.substring(",".length(), srrlabel.length());
				if (srrlabel.length() > 8) {
					srrlabel = srrlabel.substring(0, 8) + "...";
				}
				sb.append("特色是:" + srrlabel + "<br>");
			}
			// The place link is added only for a positive lid.
			if (StorageVO.poiDetailVO.getLid() > 0) {
				sb.append("网址是:http://www.travelapp.example/poi/"
						+ StorageVO.poiDetailVO.getCode() + "<br>");
			}
			ArrayList<ImpressVO> impressList = StorageVO.poiDetailVO
					.getImpressList();
			if (impressList != null && impressList.size() > 0) {
				// A photo is attached only if the first impression's image is already cached under
				// KEY_ICON_PATH by its file name. Otherwise mPhotoPath stays empty.
				String filePath = impressList.get(0).getUrl();
				// 判断本地文件是否存在
				String avatarPath = Constants.KEY_ICON_PATH
						+ FileUtil.getFileName(filePath);
				if (FileUtil.isFileExist(avatarPath)) {
					mPhotoPath = avatarPath;
				}
			}
			myContent.setText(Html.fromHtml(sb.toString()));
		}
		// 内容被修改后标记为已编辑
		myContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				isEditor=true;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		synSina = (CheckBox) findViewById(R.id.synSina);
		synSina.setOnClickListener(this);
		synTencent = (CheckBox) findViewById(R.id.synTencent);
		synTencent.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		try {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.btnBack:
				hideInput();
				if (isEditor) {//编辑后返回
					String content = myContent.getText().toString().trim();
					if (content.length()>0) {
						Log.d("isEditor", "isEditor>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
						layoutSaveToDraft.setVisibility(View.VISIBLE);
						layoutSaveToDraft.startAnimation(Tools.getAnimLeftButtom()[0]);//弹出动画
					}else{
						finish();
					}
				} else {//未编辑直接返回
					finish();
				}
				// Each case that returns skips the Sina check after the switch. Only the synSina
				// case breaks out and reaches it.
				return;
			case R.id.btnSend:
				hideInput();
				String content = myContent.getText().toString()
						.trim();

				// The trimmed text must be 1 to 140 characters long.
				if (content.length() == 0 || content.length() > 140) {
					Tools.showLongToast(mContext,
							getString(R.string.content_too_mini_long));
					return;
				}
				Tools.showLongToast(mContext,
						getString(R.string.send_in_service));
				//从草稿状态发送后消除草稿
				if (dateLine!=null) {
					Tools.deleteDraft(mPreferences, dateLine);
				}
				sendInService(content);
				finish();
				return;
			case R.id.btnNoSave:
				finish();
				return;
			case R.id.btnSave:
				// 游记、优惠券的分享不带景点
				PoiDetailVO poi = StorageVO.sharefrom.equals("0") || StorageVO.sharefrom.equals("3")
						? StorageVO.poiDetailVO : new PoiDetailVO();
				Tools.saveDrafe(mPreferences, this.getUserVO().getUid(), dateLine, "0",
						myContent.getText().toString(), null,
						null, null, poi.getName(), String
								.valueOf(poi.getLid()), String
								.valueOf(poi.getLat()),
						String.valueOf(poi.getLng()),
						poi.getCode());
				showLongToast(getResources().getString(
						R.string.draft_have_save_to_draft));
				finish();
				return;
			case R.id.btnCancel:
				layoutSaveToDraft.setVisibility(View.GONE);
				layoutSaveToDraft.startAnimation(Tools.getAnimLeftButtom()[1]);//隐藏动画
				return;
			// break falls through to the Sina binding check below the switch.
			case R.id.synSina:
				break;
			case R.id.synTencent:
				// The check runs only when the box becomes ticked. Unticking needs no
				// authorization.
				if (synTencent.isChecked()) {
					AuthorVO authorVO = Tools.getTencentAuthor(mPreferences,
							this.getUserVO().getUid());
					if (authorVO == null) {
						synTencent.setChecked(false);
						Tools.showLongToast(mContext,
								getString(R.string.not_bind));
						StorageVO.authortype = "";
						intent.setClass(mContext, PersonalCenterActivity.class);
						startActivity(intent);
						return;
					}
				}
				return;
			default:
				return;
			}
			if (synSina.isChecked()) {
				AuthorVO authorVO = Tools.getSinaAuthor(mPreferences, this
						.getUserVO().getUid());
				Log.d(TAG, "authorVO>>>>>>>>>>>>>>>>>>>" + authorVO);
				if (authorVO == null) {
					synSina.setChecked(false);
					Tools.showLongToast(mContext, getString(R.string.not_bind));
					StorageVO.authortype = "";
					intent.setClass(mContext, PersonalCenterActivity.class);
					startActivity(intent);
					return;
				} else {
					// The stored remind-in value is in seconds and is converted to milliseconds,
					// while the begin time is used as milliseconds. For example, "86400" gives
					// 86,400,000 ms, so a binding begun 25 hours earlier (90,000,000 ms) counts as
					// expired and the box is unticked.
					long remindIn = Long.parseLong(authorVO.getSinaRemindIn()) * 1000;
					long beginTime = Long.parseLong(authorVO.getSinaBeginTime());
					long currentTime = System.currentTimeMillis();
					long useTime = (currentTime - beginTime);
					Log.d(TAG, "useTime>>>>>>>>>>>>>>>>>>>>>" + useTime
							+ "remindIn>>>>>>>>>>>>>>" + remindIn
							+ ";beginTime>>>>>>>>>>>>>>>>" + beginTime
							+ ";currentTime>>>>>>>>>>>>>>" + currentTime);
					if (useTime > remindIn) {
						synSina.setChecked(false);
						Tools.showLongToast(mContext,
								getString(R.string.time_out_bind));
						StorageVO.authortype = "";
						intent.setClass(mContext, PersonalCenterActivity.class);
						startActivity(intent);
						return;
					}
				}
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			Tools.writeLog(TAG + "\r\n>>>>>>>>>>>>>>>>Exception:"
					+ e.getMessage());
			e.printStackTrace();
		}

	}

	private void sendInService(String content) {
		// The text is handed to whatever receiver is registered for this action, not posted from
		// this screen.
		Intent mIntent = new Intent("com.raodqu.qulvyou.send");
		mIntent.putExtra(DraftVo.KEY_TYPE, "0");
		mIntent.putExtra(DraftVo.KEY_CONTENT, content);
		mIntent.putExtra(DraftVo.KEY_SINACHECK, synSina.isChecked());
		mIntent.putExtra(DraftVo.KEY_TENCENTCHECK, synTencent.isChecked());
		mIntent.putExtra(DraftVo.KEY_MPHOTOPATH, mPhotoPath);
		// 游记、优惠券的分享不带景点, 同存入草稿
		mIntent.putExtra(DraftVo.KEY_WITHPOI, StorageVO.sharefrom.equals("0") || StorageVO.sharefrom.equals("3"));
		sendBroadcast(mIntent);
	}

	private void hideInput() {
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				timer.cancel();
				// 关闭软键盘
				InputMethodManager imm = (InputMethodManager) ShareBlogActivity.this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				View focus = getCurrentFocus();
				if (focus != null) {
					imm.hideSoftInputFromWindow(focus.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}, 100);
	}

	@Override
	protected void onResume() {
		// The notification is posted again on every resume. Because the tag and id stay the same,
		// the new post replaces the previous one rather than adding another.
		showNotify();
		super.onResume();
		MobileProbe.onResume(ShareBlogActivity.this, "分享到微博页面");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobileProbe.onPause(ShareBlogActivity.this, "分享到微博页面");
	}

	private void showNotify() {
		NotificationManager notiManager = (NotificationManager) getSystemService(
				Context.NOTIFICATION_SERVICE);
		Intent notifyIntent = new Intent(this, ShareBlogActivity.class);
		notifyIntent
				.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		PendingIntent appIntent = PendingIntent.getActivity(this, 0,
				notifyIntent, 0);
		Notification myNoti = new Notification();
		// FLAG_NO_CLEAR keeps the notification in place when the user clears all notifications.
		myNoti.flags = Notification.FLAG_NO_CLEAR;
		myNoti.icon = R.drawable.icon_title;
		myNoti.tickerText = getString(R.string.app_name);
		myNoti.defaults = Notification.DEFAULT_LIGHTS;
		myNoti.setLatestEventInfo(this, this.getString(R.string.app_name),
				this.getString(R.string.app_title_desc), appIntent);
		// The tag "QuLvYou" together with id 1002 identifies this notification, so cancelling it
		// requires the same pair.
		notiManager.notify("QuLvYou", 1002, myNoti);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = false;
		// Only the first back press is handled (repeat count 0), and it follows the same
		// save-prompt logic as btnBack. Held-key repeats and other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0) {
				hideInput();
				if (isEditor) {//编辑后返回
					String content = myContent.getText().toString().trim();
					if (content.length()>0) {
						Log.d("isEditor", "isEditor>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
						layoutSaveToDraft.setVisibility(View.VISIBLE);
						layoutSaveToDraft.startAnimation(Tools.getAnimLeftButtom()[0]);//弹出动画
					}else{
						finish();
					}
				} else {//未编辑直接返回
					finish();
				}
				// consumed stays false, so false is returned even though the press was handled
				// here.
				return consumed;
		} else {
			return consumed = super.onKeyDown(keyCode, event);
		}
	}

}

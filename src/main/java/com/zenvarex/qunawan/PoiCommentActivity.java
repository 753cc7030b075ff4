/*
 * Screen where the user rates a point of interest from zero to five stars and writes a short
 * comment, then sends it or saves it as a draft. On start, init either restores a pending draft
 * from the static StorageVO holder or takes the place name from StorageVO.poiDetailVO. When it
 * restores a draft, it rebuilds poiDetailVO from that draft and clears draftVo. Star clicks keep
 * the image tags and the static star string in step. Sending checks the rating and the trimmed
 * length, deletes any restored draft and hands the data off by broadcast. The back button and the
 * hardware back key share one rule: if text was typed and is not blank, a save-to-draft panel
 * appears; otherwise the screen closes.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.zenvarex.qunawan.util.Tools;
import com.zenvarex.qunawan.vo.AuthorVO;
import com.zenvarex.qunawan.vo.DraftVo;
import com.zenvarex.qunawan.vo.PoiDetailVO;
import com.zenvarex.qunawan.vo.StorageVO;

import java.util.Timer;
import java.util.TimerTask;

public class PoiCommentActivity extends BaseActivity implements View.OnClickListener {
	private final static String TAG = "PoiCommentActivity";

	private SharedPreferences mPreferences;
	private Context mContext;

	private ImageView start1;
	private ImageView start2;
	private ImageView start3;
	private ImageView start4;
	private ImageView start5;
	/**
	 * Because this is static, its value outlives an instance of this screen, which is why init
	 * resets it to "0". The other methods read it as the current rating.
	 */
	public static String star = "0";// star的值 0～10，每颗星为2

	private Button btnBack;
	private Button btnSend;
	private EditText myContent;

	private TextView address;

	private CheckBox synSina;
	private CheckBox synTencent;

	/**
	 * Stays null for a new comment. When a draft is restored it holds that draft's dateLine, which
	 * is used to delete the draft on send and is passed back when saving again.
	 */
	private String dateLine;

	/**
	 * Empty unless a restored draft supplied an image path; it is forwarded unchanged in the send
	 * broadcast.
	 */
	private String mPhotoPath = "";

	private LinearLayout layoutSaveToDraft;
	private Button btnNoSave;
	private Button btnSave;
	private Button btnCancel;

	/**
	 * Turned on by the TextWatcher at the first text change after the listener is attached. It
	 * decides whether leaving the screen offers the draft panel.
	 */
	private boolean isEditor = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be in place before init runs, because init looks up every view by id.
		super.onCreateWitustomHeader(savedInstanceState, R.layout.poi_comment);
		mContext = this;
		init();
	}

	private void init() {
		dateLine = null;
		isEditor = false;
		star = "0";
		mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);

		start1 = (ImageView) findViewById(R.id.start1);
		start1.setOnClickListener(this);

		start2 = (ImageView) findViewById(R.id.start2);
		start2.setOnClickListener(this);

		start3 = (ImageView) findViewById(R.id.start3);
		start3.setOnClickListener(this);

		start4 = (ImageView) findViewById(R.id.start4);
		start4.setOnClickListener(this);

		start5 = (ImageView) findViewById(R.id.start5);
		start5.setOnClickListener(this);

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
		address = (TextView) findViewById(R.id.address);

		// All text is set before the listener is attached further down, so restoring a draft's
		// content does not mark the screen as edited.
		myContent.setText("");
		if (StorageVO.draftVo != null) {
			dateLine = String.valueOf(StorageVO.draftVo.getDateLine());
			address.setText(StorageVO.draftVo.getPoiName());
			myContent.setText(Html.fromHtml(StorageVO.draftVo.getContent()));
			setStar(StorageVO.draftVo.getStar());
			mPhotoPath = StorageVO.draftVo.getImagePath();

			// Rebuilding poiDetailVO lets the save path read name, lid, lat, lng and code the same
			// way whether or not the screen started from a draft. Non-numeric lid, lat or lng
			// strings would throw NumberFormatException here, outside any try block.
			StorageVO.poiDetailVO = new PoiDetailVO();
			StorageVO.poiDetailVO.setCode(StorageVO.draftVo.getCode());
			StorageVO.poiDetailVO.setName(StorageVO.draftVo.getPoiName());
			StorageVO.poiDetailVO.setLid(Integer.parseInt(StorageVO.draftVo
					.getLid()));
			StorageVO.poiDetailVO.setLat(Double.parseDouble(StorageVO.draftVo
					.getLat()));
			StorageVO.poiDetailVO.setLng(Double.parseDouble(StorageVO.draftVo
					.getLng()));

			// Clearing the pending draft means the next opening of this screen starts from
			// poiDetailVO instead of reloading the same draft.
			StorageVO.draftVo = null;
		} else {
			// Without a draft, this path needs StorageVO.poiDetailVO to be already set.
			address.setText(StorageVO.poiDetailVO.getName());
		}

		myContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				isEditor = true;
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

	/**
	 * Lights stars 1 to n, with n equal to the value divided by two and rounded up. For example,
	 * "5" falls in the range above 4 up to 6, so three stars light. It never dims a star, and a
	 * value of 0 or above 10 leaves every star unchanged. The "1" tags let later clicks treat
	 * those stars as lit.
	 */
	private void setStar(String stars) {
		star = stars;

		// This local int shadows the static field, so the field has to be read by its qualified
		// name.
		int star = Integer.parseInt(PoiCommentActivity.star);
		if (star > 0 && star <= 2) {// 1星
			start1.setImageResource(R.drawable.star_light);
			start1.setTag("1");
		} else if (star > 2 && star <= 4) {// 2星
			start1.setImageResource(R.drawable.star_light);
			start1.setTag("1");

			start2.setImageResource(R.drawable.star_light);
			start2.setTag("1");
		} else if (star > 4 && star <= 6) {// 3星
			start1.setImageResource(R.drawable.star_light);
			start1.setTag("1");

			start2.setImageResource(R.drawable.star_light);
			start2.setTag("1");

			start3.setImageResource(R.drawable.star_light);
			start3.setTag("1");
		} else if (star > 6 && star <= 8) {// 4星
			start1.setImageResource(R.drawable.star_light);
			start1.setTag("1");

			start2.setImageResource(R.drawable.star_light);
			start2.setTag("1");

			start3.setImageResource(R.drawable.star_light);
			start3.setTag("1");

			start4.setImageResource(R.drawable.star_light);
			start4.setTag("1");

		} else if (star > 8 && star <= 10) {// 5星
			start1.setImageResource(R.drawable.star_light);
			start1.setTag("1");

			start2.setImageResource(R.drawable.star_light);
			start2.setTag("1");

			start3.setImageResource(R.drawable.star_light);
			start3.setTag("1");

			start4.setImageResource(R.drawable.star_light);
			start4.setTag("1");

			start5.setImageResource(R.drawable.star_light);
			start5.setTag("1");
		}
	}

	/**
	 * Every branch runs inside the try block: a NullPointerException is only printed, and any
	 * other exception is also written with Tools.writeLog.
	 */
	@Override
	public void onClick(View v) {
		try {
			Intent it = new Intent();
			switch (v.getId()) {
			case R.id.btnBack:
				hideInput();

				// Leaving after typing only whitespace still closes the screen directly, because
				// the text is trimmed before the check.
				if (isEditor) {
					if (myContent.getText().toString().trim().length() > 0) {
						Log.d("isEditor",
								"isEditor>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
						layoutSaveToDraft.setVisibility(View.VISIBLE);

						layoutSaveToDraft
								.startAnimation(Tools
										.getAnimLeftButtom()[0]);
					} else {
						finish();
					}
				} else {
					finish();
				}
				break;

			case R.id.btnSend:
				hideInput();
				// A rating of "0" means no star is chosen, and sending is blocked until one is.
				if (!star.equalsIgnoreCase("0")) {
					// The text is trimmed before the length check, so it must be 1
					// to 140 characters after trimming.
					String content = myContent.getText().toString()
							.trim();
					if (content.length() == 0 || content.length() > 140) {
						Tools.showLongToast(mContext,
								getString(R.string.content_too_mini_long));
						return;
					}
					Tools.showLongToast(mContext,
							getString(R.string.send_in_service));

					// A draft exists only when the screen was opened from one. It is removed
					// because its content is about to be sent.
					if (dateLine != null) {
						Tools.deleteDraft(mPreferences, dateLine);
					}
					sendInService(content);

					// The screen closes right after the broadcast and does not wait for any
					// result.
					finish();
				} else {
					Tools.showLongToast(mContext,
							getString(R.string.poi_dianping_satr_empty));
				}
				break;

			// Star click rule: tapping a lit star dims it and every star after it, leaving the
			// rating at the stars before it. Tapping an unlit star lights it and all stars before
			// it. A null tag counts as unlit. For example, with four stars lit ("8"), tapping star
			// 2 dims stars 2 to 5 and sets "2".
			case R.id.start1:
				if (start1.getTag() != null && !start1.getTag().equals("0")) {
					start1.setImageResource(R.drawable.star_nomal);
					start1.setTag("0");

					start2.setImageResource(R.drawable.star_nomal);
					start2.setTag("0");

					start3.setImageResource(R.drawable.star_nomal);
					start3.setTag("0");

					start4.setImageResource(R.drawable.star_nomal);
					start4.setTag("0");

					start5.setImageResource(R.drawable.star_nomal);
					start5.setTag("0");

					star = "0";
				} else {
					start1.setImageResource(R.drawable.star_light);
					start1.setTag("1");

					star = "2";
				}
				break;

			case R.id.start2:
				if (start2.getTag() != null && !start2.getTag().equals("0")) {
					start2.setImageResource(R.drawable.star_nomal);
					start2.setTag("0");

					start3.setImageResource(R.drawable.star_nomal);
					start3.setTag("0");

					start4.setImageResource(R.drawable.star_nomal);
					start4.setTag("0");

					start5.setImageResource(R.drawable.star_nomal);
					start5.setTag("0");

					star = "2";
				} else {
					start1.setImageResource(R.drawable.star_light);
					start1.setTag("1");

					start2.setImageResource(R.drawable.star_light);
					start2.setTag("1");

					star = "4";
				}
				break;

			case R.id.start3:
				if (start3.getTag() != null && !start3.getTag().equals("0")) {
					start3.setImageResource(R.drawable.star_nomal);
					start3.setTag("0");

					start4.setImageResource(R.drawable.star_nomal);
					start4.setTag("0");

					start5.setImageResource(R.drawable.star_nomal);
					start5.setTag("0");

					star = "4";
				} else {
					start1.setImageResource(R.drawable.star_light);
					start1.setTag("1");

					start2.setImageResource(R.drawable.star_light);
					start2.setTag("1");

					start3.setImageResource(R.drawable.star_light);
					start3.setTag("1");

					star = "6";
				}
				break;

			case R.id.start4:
				if (start4.getTag() != null && !start4.getTag().equals("0")) {
					start4.setImageResource(R.drawable.star_nomal);
					start4.setTag("0");

					start5.setImageResource(R.drawable.star_nomal);
					start5.setTag("0");

					star = "6";
				} else {
					start1.setImageResource(R.drawable.star_light);
					start1.setTag("1");

					start2.setImageResource(R.drawable.star_light);
					start2.setTag("1");

					start3.setImageResource(R.drawable.star_light);
					start3.setTag("1");

					start4.setImageResource(R.drawable.star_light);
					start4.setTag("1");

					star = "8";
				}
				break;

			// Tapping lit star 5 drops the rating to "8", and tapping it when unlit gives the full
			// "10".
			case R.id.start5:
				if (start5.getTag() != null && !start5.getTag().equals("0")) {
					start5.setImageResource(R.drawable.star_nomal);
					start5.setTag("0");

					star = "8";
				} else {
					start1.setImageResource(R.drawable.star_light);
					start1.setTag("1");

					start2.setImageResource(R.drawable.star_light);
					start2.setTag("1");

					start3.setImageResource(R.drawable.star_light);
					start3.setTag("1");

					start4.setImageResource(R.drawable.star_light);
					start4.setTag("1");

					start5.setImageResource(R.drawable.star_light);
					start5.setTag("1");

					star = "10";
				}
				break;
			// Only the act of checking is validated; unchecking passes through. Without a stored
			// Sina author for this user, the box is unchecked and the personal center opens.
			case R.id.synSina:
				if (synSina.isChecked()) {

					AuthorVO authorVO = Tools.getSinaAuthor(mPreferences,
							getUserVO().getUid());
					if (authorVO == null) {
						synSina.setChecked(false);
						Tools.showLongToast(mContext,
								getString(R.string.not_bind));
						StorageVO.authortype = "";
						it.setClass(mContext, PersonalCenterActivity.class);
						startActivity(it);
					} else {
						// The remind-in value is in seconds and is scaled to milliseconds to
						// compare with the elapsed time since begin time. For example, 86400
						// becomes 86,400,000 ms, and a begin time 25 hours ago gives a diff of
						// 90,000,000, which is greater, so the box is unchecked.
						long expires = Long.parseLong(authorVO
								.getSinaRemindIn()) * 1000;
						long regTime = Long.parseLong(authorVO
								.getSinaBeginTime());
						long currTime = System.currentTimeMillis();
						long diff = currTime - regTime;

						if (diff > expires) {
							synSina.setChecked(false);
							Tools.showLongToast(mContext,
									getString(R.string.time_out_bind));
							StorageVO.authortype = "";
							it.setClass(mContext, PersonalCenterActivity.class);
							startActivity(it);
						}
					}
				}
				break;
			// Unlike Sina, Tencent only checks that an author is stored; no expiry is tested.
			case R.id.synTencent:
				if (synTencent.isChecked()) {
					AuthorVO authorVO = Tools.getTencentAuthor(mPreferences,
							getUserVO().getUid());
					if (authorVO == null) {
						synTencent.setChecked(false);
						Tools.showLongToast(mContext,
								getString(R.string.not_bind));
						StorageVO.authortype = "";

						it.setClass(mContext, PersonalCenterActivity.class);
						startActivity(it);
					}
				}

				break;

			// Discards the typed text and closes without saving.
			case R.id.btnNoSave:
				finish();
				break;
			// Saves with type "2", the same type the send broadcast carries. It passes the
			// untrimmed text, unlike send, and passes dateLine, which is null for a comment not
			// opened from a draft.
			case R.id.btnSave:
				Tools.saveDrafe(mPreferences, getUserVO().getUid(), dateLine,
						"2", myContent.getText()
								.toString(), null, star, null,
						StorageVO.poiDetailVO.getName(),
						String.valueOf(StorageVO.poiDetailVO.getLid()),
						String.valueOf(StorageVO.poiDetailVO.getLat()),
						String.valueOf(StorageVO.poiDetailVO.getLng()),
						StorageVO.poiDetailVO.getCode());

				showLongToast(getResources().getString(
						R.string.draft_have_save_to_draft));
				finish();
				break;

			// Hides the panel and plays the second animation of the pair whose first one showed
			// it.
			case R.id.btnCancel:
				layoutSaveToDraft.setVisibility(View.GONE);
				layoutSaveToDraft
						.startAnimation(Tools
								.getAnimLeftButtom()[1]);
				break;
			}

		} catch (NullPointerException e) {
			e.printStackTrace();
		}catch(Exception e) {
			Tools.writeLog(TAG + "\r\n>>>>>>>>>>>>>>>>" + "Exception:"
					+ e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * 发送请求到服务的方法;
	 * 
	 * @param content 评论内容
	 */
	private void sendInService(String content) {
		// The comment, the rating as a string, the sync choices and the photo path all travel as
		// extras on this broadcast. This method does not send anything to a server itself.
		Intent mIntent = new Intent("com.raodqu.qulvyou.send");
		mIntent.putExtra(DraftVo.KEY_TYPE, "2");
		mIntent.putExtra(DraftVo.KEY_CONTENT, content);
		mIntent.putExtra(DraftVo.KEY_SINACHECK, synSina.isChecked());
		mIntent.putExtra(DraftVo.KEY_TENCENTCHECK, synTencent.isChecked());
		mIntent.putExtra(DraftVo.KEY_MPHOTOPATH, mPhotoPath);
		mIntent.putExtra(DraftVo.KEY_STAR, star);
		sendBroadcast(mIntent);
	}

	/**
	 * 隐藏输入法
	 */
	private void hideInput() {
		// Waits 100 ms on a Timer thread before hiding the keyboard. Cancelling the timer inside
		// run ends it after this single run. If no view has focus, nothing is hidden.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				timer.cancel();
				InputMethodManager imm = (InputMethodManager) PoiCommentActivity.this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				View focus = PoiCommentActivity.this.getCurrentFocus();
				if (focus != null) {
					imm.hideSoftInputFromWindow(focus.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}, 100);
	}

	@Override
	protected void onResume() {
		// Posts the notification on every resume, before the superclass and analytics calls.
		showNotify();
		super.onResume();
		MobileProbe.onResume(this, "点评页面");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobileProbe.onPause(this, "点评页面");

	}

	/**
	 * 显示通知
	 */
	private void showNotify() {
		NotificationManager notiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		Intent notifyIntent = new Intent(this, PoiCommentActivity.class);
		// REORDER_TO_FRONT brings a running instance of this screen to the front when the
		// notification is tapped, instead of stacking a new one.
		int flag = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT;
		notifyIntent.setFlags(flag);
		PendingIntent appIntent = PendingIntent.getActivity(this, 0,
				notifyIntent, 0);

		Notification myNoti = new Notification();
		// FLAG_NO_CLEAR keeps the notification from being removed by a clear-all action.
		myNoti.flags = Notification.FLAG_NO_CLEAR;

		myNoti.icon = R.drawable.icon_title;
		myNoti.tickerText = getString(R.string.app_name);

		myNoti.defaults = Notification.DEFAULT_LIGHTS;

		myNoti.setLatestEventInfo(this, getString(R.string.app_name),
				getString(R.string.app_title_desc), appIntent);

		// Posting with the same tag and id replaces the existing notification on each resume
		// instead of adding another.
		notiManager.notify("QuLvYou", 1002, myNoti);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press (repeat count 0) is handled here, by the same rule as the back
		// button, and super is not called for it. Held repeats and all other keys go to the
		// superclass.
		boolean flag = false;

		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			hideInput();
			if (isEditor) {
				if (myContent.getText().toString().trim().length() > 0) {
					Log.d("isEditor",
							"isEditor>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
					layoutSaveToDraft.setVisibility(View.VISIBLE);

					layoutSaveToDraft.startAnimation(Tools
							.getAnimLeftButtom()[0]);
				} else {
					finish();
				}
			} else {
				finish();
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}

		return flag;
	}
}

/*
 * Shows the logged-in user's profile and counts, and opens the per-topic lists. onCreate sends a
 * user who is not logged in to LoginActivity; otherwise it wires the views through init. Each
 * onResume turns a pending Tencent authorization left in StorageVO into a saved binding, refreshes
 * the binding checkboxes and refetches the profile on a worker thread, which posts it to mHandler
 * as message 8. Sina binding runs through the Weibo dialog and AuthDialogListener. Both bindings
 * are kept in the default SharedPreferences per user id, and saving one may finish this screen
 * through bound().
 */
package com.zenvarex.qunawan;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.weibo.net.DialogError;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboDialogListener;
import com.weibo.net.WeiboException;
import com.zenvarex.qunawan.http.HttpImpl;
import com.zenvarex.qunawan.util.Constants;
import com.zenvarex.qunawan.util.LazyImageLoader;
import com.zenvarex.qunawan.util.Tools;
import com.zenvarex.qunawan.vo.AuthorVO;
import com.zenvarex.qunawan.vo.StorageVO;
import com.zenvarex.qunawan.vo.UserVO;

import java.util.HashMap;

/**
 * 个人中心: 资料、想去/去过/点评/签到/相册/优惠券/足迹的入口, 新浪和腾讯微博绑定
 */
public class PersonalCenterActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "PersonalCenterActivity";

	private Context mContext;
	private HttpImpl mhttp;
	private SharedPreferences mPreferences;
	private LazyImageLoader mLazyImageLoader;
	private ImageView avatarImage;
	private TextView nickName, descText, goneText, wantText, commentText, sigininText, albumText, couponText;
	private CheckBox checkSina, checkTencent;
	/**
	 * Kept in a field because AuthDialogListener closes this object's dialog when authorization
	 * completes.
	 */
	public Weibo weibo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_center);
		mContext = this;
		UserVO user = getUserVO();
		// Returning before init leaves mhttp and all the views unset; onResume checks mhttp for
		// this case.
		if (user == null || !user.isLoginState()) {
			Tools.showLongToast(mContext, getString(R.string.menu_not_login));
			startActivity(new Intent(mContext, LoginActivity.class));
			finish();
			return;
		}
		init();
	}

	private void init() {
		mhttp = new HttpImpl();
		mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		mLazyImageLoader = new LazyImageLoader(true, Constants.KEY_ICON_PATH);

		avatarImage = (ImageView) findViewById(R.id.avatarImage);
		nickName = (TextView) findViewById(R.id.nickName);
		descText = (TextView) findViewById(R.id.descText);
		goneText = (TextView) findViewById(R.id.goneText);
		wantText = (TextView) findViewById(R.id.wantText);
		commentText = (TextView) findViewById(R.id.commentText);
		sigininText = (TextView) findViewById(R.id.sigininText);
		albumText = (TextView) findViewById(R.id.albumText);
		couponText = (TextView) findViewById(R.id.couponText);
		checkSina = (CheckBox) findViewById(R.id.checkSina);
		checkTencent = (CheckBox) findViewById(R.id.checkTencent);

		int[] clickable = { R.id.btnBack, R.id.btnEditor, R.id.layoutGone, R.id.layoutWant, R.id.layoutComment,
				R.id.layoutSiginin, R.id.layoutAlbum, R.id.layoutCoupon, R.id.layoutHistory, R.id.checkSina,
				R.id.checkTencent };
		// Every listed id gets this activity as click listener, and onClick tells them apart by
		// id.
		for (int id : clickable) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobileProbe.onResume(this, "个人中心页面");
		// mhttp is set only by init, so null means the login guard skipped setup and nothing below
		// may run.
		if (mhttp == null) {
			return;
		}
		// A non-null value is a pending Tencent authorization. It is cleared right after copying,
		// so a later resume does not save it a second time.
		if (StorageVO.tencentAuthorVO != null) {
			// 腾讯微博授权完成, 保存绑定
			AuthorVO authorVO = new AuthorVO();
			authorVO.setRoadquUid(getUserVO().getUid());
			authorVO.setTencent_oauth_verifier(StorageVO.tencentAuthorVO.getOauthVerifier());
			authorVO.setTencent_oauth_token(StorageVO.tencentAuthorVO.getOauthToken());
			authorVO.setTencent_oauth_token_secret(StorageVO.tencentAuthorVO.getOauthTokenSecret());
			authorVO.setTencent_client_ip(null);
			StorageVO.tencentAuthorVO = null;
			Tools.setTencentAuthor(mPreferences, authorVO);
			bound();
		}
		// Both calls run on every resume, so bindings and counts refresh after returning from the
		// screens opened here.
		showBind();
		getUserInfo();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobileProbe.onPause(this, "个人中心页面");
	}

	/** 绑定状态 */
	private void showBind() {
		String uid = getUserVO().getUid();
		// The checkboxes mirror the bindings saved for this uid, not the user's taps.
		checkSina.setChecked(Tools.getSinaAuthor(mPreferences, uid) != null);
		checkTencent.setChecked(Tools.getTencentAuthor(mPreferences, uid) != null);
	}

	/** 从分享页面来绑定的, 绑定后返回 */
	private void bound() {
		// Any authortype other than usercenter, null included, finishes this screen once a binding
		// is saved.
		if (!"usercenter".equals(StorageVO.authortype)) {
			finish();
		}
	}

	/** 获取用户资料和统计 */
	private void getUserInfo() {
		Runnable r = new Runnable() {
			public void run() {
				try {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("token", getToken());
					params.put("id", getUserVO().getUid());
					UserVO vo = mhttp.getUserInfo(mHandler,
							"https://mobileapp.travelapp.example/api/mobile/account/userinfo", params);
					// A null result posts nothing, and the texts shown before stay as they are.
					if (vo != null) {
						Message msg = new Message();
						msg.what = 8;
						msg.obj = vo;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					Tools.writeLog(TAG + "\r\n>>>>>>>>>>>>>>>>Exception:" + e.getMessage());
					e.printStackTrace();
				}
			}
		};
		new Thread(r).start();
	}

	private void showUserInfo(UserVO vo) {
		nickName.setText(vo.getNickname());
		descText.setText(vo.getDescription());
		// Each count fills the format argument of its own string resource.
		goneText.setText(getString(R.string.setting_info_gone, vo.getGonecount()));
		wantText.setText(getString(R.string.setting_info_want, vo.getWantcount()));
		commentText.setText(getString(R.string.setting_info_comment, vo.getComments()));
		sigininText.setText(getString(R.string.setting_info_siginin, vo.getCheckin()));
		albumText.setText(getString(R.string.setting_info_album, vo.getPicture()));
		couponText.setText(getString(R.string.setting_info_coupon, vo.getYouhuicount()));
		// The tag marks which avatar URL the view expects. The loading picture shows until the
		// callback supplies a drawable.
		avatarImage.setTag(vo.getAvatar());
		avatarImage.setImageResource(R.drawable.loading);
		mLazyImageLoader.loadDrawable(vo.getAvatar(), true, new LazyImageLoader.LazyImageCallback() {
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				if (imageDrawable != null) {
					avatarImage.setImageDrawable(imageDrawable);
				}
			}
		});
	}

	public void onClick(View v) {
		try {
			Intent it = new Intent();
			// Cases that break share the startActivity call below; back, Sina and unknown ids
			// return before reaching it.
			switch (v.getId()) {
			case R.id.btnBack:
				finish();
				return;
			case R.id.btnEditor:
				it.setClass(mContext, PersonalUpdateActivity.class);
				break;
			case R.id.layoutWant:
				// Want and gone share GoneWantListActivity: wantype 0 selects the want list and 1
				// the gone list.
				StorageVO.wantype = 0;
				it.setClass(mContext, GoneWantListActivity.class);
				break;
			case R.id.layoutGone:
				StorageVO.wantype = 1;
				it.setClass(mContext, GoneWantListActivity.class);
				break;
			case R.id.layoutComment:
				it.setClass(mContext, MyCommentActivity.class);
				break;
			case R.id.layoutSiginin:
				it.setClass(mContext, MySigninActivity.class);
				break;
			case R.id.layoutAlbum:
				it.setClass(mContext, MyAlbumActivity.class);
				break;
			case R.id.layoutCoupon:
				it.setClass(mContext, MyCouponActivity.class);
				break;
			case R.id.layoutHistory:
				it.setClass(mContext, MyHistoryActivity.class);
				break;
			case R.id.checkSina:
				// Re-reading the saved binding first undoes the toggle the tap just made, so the
				// box is only checked once onComplete saves a binding.
				showBind();
				weibo = Weibo.getInstance();
				weibo.setupConsumerConfig(Weibo.getAppKey(), Weibo.getAppSecret());
				weibo.setRedirectUrl("http://www.travelapp.example");
				weibo.authorize(this, new AuthDialogListener());
				return;
			case R.id.checkTencent:
				// As with Sina, the tap's toggle is undone. The binding is picked up later in
				// onResume from StorageVO.tencentAuthorVO.
				showBind();
				StorageVO.tencentFrom = "usercenter";
				StorageVO.tencentRunning = false;
				it.setClass(mContext, TencentOauthActivity.class);
				break;
			default:
				return;
			}
			startActivity(it);
		} catch (Exception e) {
			Tools.writeLog(TAG + "\r\n>>>>>>>>>>>>>>>>Exception:" + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Created with the activity on the main thread; getUserInfo's worker thread posts the profile
	 * here as message 8.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Tools.showLongToast(mContext, getString(R.string.network_error));
				removeMessages(0);
				break;
			case 8:
				showUserInfo((UserVO) msg.obj);
				break;
			case 9:
				Tools.showLongToast(mContext, msg.obj.toString());
				removeMessages(9);
				break;
			default:
				break;
			}
		}
	};

	class AuthDialogListener implements WeiboDialogListener {
		@Override
		public void onComplete(Bundle values) {
			Log.d(TAG, "onComplete>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
			// The spinner and the dialog are closed first, and then the values the dialog returned
			// are saved.
			weibo.getWeiboDialog().getmSpinner().dismiss();
			weibo.getWeiboDialog().dismiss();
			Tools.showLongToast(mContext, getString(R.string.setting_author_successful));

			AuthorVO sinaOauth = new AuthorVO();
			sinaOauth.setRoadquUid(getUserVO().getUid());
			sinaOauth.setSinaAccessToken(values.getString("access_token"));
			sinaOauth.setSinaExpiresIn(values.getString("expires_in"));
			sinaOauth.setSinaRemindIn(values.getString("remind_in"));
			sinaOauth.setSinaUid(values.getString("uid"));
			// Records when the token was obtained, in epoch milliseconds, next to expires_in.
			sinaOauth.setSinaBeginTime(String.valueOf(System.currentTimeMillis()));
			Tools.setSinaAuthor(mPreferences, sinaOauth);
			// showBind now finds the new binding and checks the box; bound may then finish the
			// screen.
			showBind();
			bound();
		}

		@Override
		public void onError(DialogError e) {
			Toast.makeText(getApplicationContext(), "出错了哦: " + e.getMessage(), Toast.LENGTH_LONG).show();
		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(getApplicationContext(), "出错了哦: " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
}

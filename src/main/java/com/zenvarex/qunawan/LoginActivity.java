/*
 * Signs a user in either with a typed username and password or through a Sina or Tencent
 * third-party authorization, then trades the result for a site token. Network work runs on plain
 * background threads, which report back to the UI thread through mHandler using integer codes: 1
 * opens MainActivity, 0 shows a network error, 9 toasts a message, and 20 or 21 persist Sina or
 * Tencent author data. A successful login stores the token and user through setToken and
 * setUserVO. Password logins also save the last username and password to default preferences,
 * which init reads back to prefill the fields. The Tencent path resumes in onResume whenever
 * StorageVO.tencentAuthorVO is non-null on return to this screen.
 */
package com.zenvarex.qunawan;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.zenvarex.qunawan.http.HttpImpl;
import com.zenvarex.qunawan.tencent.weibo.api.UserAPI;
import com.zenvarex.qunawan.util.Tools;
import com.zenvarex.qunawan.vo.AuthorVO;
import com.zenvarex.qunawan.vo.StorageVO;
import com.zenvarex.qunawan.vo.UserVO;
import com.weibo.net.DialogError;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboDialogListener;
import com.weibo.net.WeiboException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "LoginActivity";
	private Button btnBack, btnRegister, btnSign;
	private EditText etUsername, etPswd;
	private String uName, uPswd;
	private HttpImpl mhttp;
	private UserVO vo;
	private ProgressDialog progressDialog = null;
	private LinearLayout layoutSina;
	private LinearLayout layoutTencent;
	/**
	 * Set only when the Sina layout is tapped; AuthDialogListener dereferences it to close the
	 * authorization dialog.
	 */
	public Weibo weibo = null;
	/**
	 * Static, so the Sina token and uid from onComplete outlive this instance and are read later
	 * by getSinaUserInfo and loginRoaquBySinaOrTencent.
	 */
	public static AuthorVO sinaOauth;
	private Context mContext;
	private SharedPreferences mPreferences;

	@Override
	protected void onResume() {
		super.onResume();
		MobileProbe.onResume(this, "应用登陆页面");
		// Runs on every resume, so the Tencent fetch starts again unless getTencentUserInfo's
		// finally block has cleared the shared value.
		if (StorageVO.tencentAuthorVO != null) {
			/** 如果已经认证成功,保存信息 */
			getTencentUserInfo();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobileProbe.onPause(this, "应用登陆页面");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.login);
		init();
	}

	private void init() {
		// 获取SharedPreferences对象
		mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// An empty default leaves the field blank on a first launch; these keys are written only
		// after a successful password login in submitServer.
		String lastUser = mPreferences.getString("lastUserName", "");
		String lastPassWord = mPreferences.getString("lastPassword", "");
		mhttp = new HttpImpl();
		btnBack = (Button) this.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		btnRegister = (Button) findViewById(R.id.btnRegister);
		btnRegister.setOnClickListener(this);
		btnSign = (Button) this.findViewById(R.id.btnSign);
		btnSign.setOnClickListener(this);

		etUsername = (EditText) this.findViewById(R.id.sign_username);
		etUsername.setText(lastUser);
		etPswd = (EditText) this.findViewById(R.id.sign_pswd);
		etPswd.setText(lastPassWord);

		layoutSina = (LinearLayout) this.findViewById(R.id.layoutSina);
		layoutSina.setOnClickListener(this);
		layoutTencent = (LinearLayout) this.findViewById(R.id.layoutTencent);
		layoutTencent.setOnClickListener(this);
	}

	/**
	 * Each branch runs on the UI thread; any exception is written to the tool log and swallowed,
	 * so a failed click leaves the screen as it was.
	 */
	public void onClick(View v) {
		try {
			Intent it = new Intent();
			switch (v.getId()) {
			case R.id.btnBack:
				finish();
				break;
			case R.id.btnSign:
				// Trimmed values go to isValidate and later to the request map, so surrounding
				// spaces are never sent.
				uName = etUsername.getText().toString().trim();// 得到用户名
				uPswd = etPswd.getText().toString().trim();// 得到用户密码
				if (isValidate() == true) {
					hideInput();
					submitServer();
				}
				break;
			case R.id.layoutSina:
				weibo = Weibo.getInstance();
				weibo.setupConsumerConfig(Weibo.getAppKey(),
						Weibo.getAppSecret());
				weibo.setRedirectUrl("http://www.travelapp.example");
				weibo.authorize(this, new AuthDialogListener());
				break;
			case R.id.layoutTencent:
				// Marks this screen as the origin of the Tencent authorization and resets the
				// running flag before TencentOauthActivity starts.
				StorageVO.tencentFrom = "login";
				StorageVO.tencentRunning = false;
				it.setClass(mContext, TencentOauthActivity.class);
				startActivity(it);
				break;
			case R.id.btnRegister:
				it.setClass(mContext, RegisterActivity.class);
				startActivity(it);
				break;
			default:
				break;
			}

		} catch (Exception e) {
			Tools.writeLog("LoginActivity\r\n>>>>>>>>>>>>>>>>Exception:"
					+ e.getMessage());
			e.printStackTrace();
		}
	}

	private void hideInput() {
		// The delay lets the click finish before the keyboard is hidden; the task cancels its own
		// timer, so it runs once.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				timer.cancel();
				// Runs on the timer's thread, and only hides the keyboard when some view holds
				// focus.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				View focus = getCurrentFocus();
				if (focus != null) {
					imm.hideSoftInputFromWindow(focus.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}

		}, 100);
	}

	/***
	 * 客户端验证
	 */
	private boolean isValidate() {
		boolean ret = true;
		// Rejects the input when either trimmed field is empty, for example a username of only
		// spaces, and shows a modal alert instead of contacting the server.
		if (uName.length() < 1 || uPswd.length() < 1) {

			new AlertDialog.Builder(mContext)
					.setMessage(R.string.validate_sign_msg)
					.setTitle(R.string.dialog_sign_error_title)
					.setPositiveButton(R.string.dialog_positive, null).show();
			ret = false;
		}
		return ret;
	}

	/***
	 * 获取腾讯微博用户信息
	 */
	private void getTencentUserInfo() {
		// The dialog is created on the UI thread before the worker starts; the worker dismisses it
		// in finally, after a failure as well as a success.
		progressDialog = ProgressDialog.show(
				mContext,
				getResources().getString(R.string.progress_Dialog_title),
				getResources().getString(R.string.progress_Dialog_sign_msg),
				true);
		Runnable r = new Runnable() {
			@Override
			public void run() {
				try {
					UserAPI userAPI = new UserAPI("1.0");
					// Asks for JSON user info with the Tencent credentials; mhttp turns the reply
					// into a UserVO and can return null, which skips the site login.
					String result = userAPI.info(StorageVO.tencentAuthorVO,
							"json");
					UserVO userVO = mhttp.getTencentUserInfo(mHandler, result);
					if (userVO != null) {
						loginRoaquBySinaOrTencent("tencent", userVO);
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					Log.d(TAG, "finally>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
					progressDialog.dismiss();
					/** 重置 */
					StorageVO.tencentAuthorVO = null;
				}
			}
		};
		new Thread(r).start();
	}

	/***
	 * 获取新浪微博用户信息
	 */
	private void getSinaUserInfo() {
		progressDialog = ProgressDialog.show(
				mContext,
				getResources().getString(R.string.progress_Dialog_title),
				getResources().getString(R.string.progress_Dialog_sign_msg),
				true);
		Runnable r = new Runnable() {
			@Override
			public void run() {
				try {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("source", "YOUR_SINA_APP_KEY");
					// Uses the token and uid that AuthDialogListener.onComplete stored in the
					// static sinaOauth just before it called this method.
					params.put("access_token", sinaOauth.getSinaAccessToken());
					params.put("uid", sinaOauth.getSinaUid());
					UserVO userVO = mhttp
							.getSinaUserInfo(mHandler,
									"https://api.weibo.com/2/users/show.json", params);
					if (userVO != null) {
						loginRoaquBySinaOrTencent("sina",
								userVO);
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// Dismissed in finally, so the spinner closes even when the request throws
					// IOException or JSONException.
					progressDialog.dismiss();
				}
			}
		};
		new Thread(r).start();
	}

	/***
	 * 使用新浪或者腾讯账号登录服务器
	 * 
	 * @param type
	 *            来源
	 * @param uservo
	 *            获取的新浪&腾讯资料
	 */
	private void loginRoaquBySinaOrTencent(String type, UserVO uservo) {
		// Runs on the caller's worker thread and sends every UI effect through mHandler.
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			// Any type other than sina, compared case-insensitively, takes the Tencent branch.
			if (type.equalsIgnoreCase("sina")) {
				Log.d(TAG,
						"loginRoaquBySinaOrTencent>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>SINA");
				// Sina uses the profile uid as trdkey, the OAuth access token as trdtoken and
				// trdtype 1.
				params.put("trdkey", uservo.getUid());
				params.put("trdtoken", sinaOauth.getSinaAccessToken());
				params.put("trdtype", "1");
				params.put("nickname", uservo.getNickname());
				params.put("avatar", uservo.getAvatar());
				params.put("srctype", "4");
			} else {
				Log.d(TAG,
						"loginRoaquBySinaOrTencent>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>TENCENT");
				// Tencent puts the username in trdkey, the uid in trdtoken and sends trdtype 2.
				params.put("trdkey", uservo.getUsername());
				params.put("trdtoken", uservo.getUid());
				params.put("trdtype", "2");
				params.put("nickname", uservo.getNickname());
				params.put("avatar", uservo.getAvatar());
				params.put("srctype", "4");
			}

			// 获取登录token
			vo = mhttp.loginVerify(mHandler,
					"https://mobileapp.travelapp.example/api/mobile/base/trdlogin", params);
			if (vo != null) {
				// A non-null reply with a false login state sends no message, so the user sees
				// only the spinner close.
				if (vo.isLoginState()) {
					setToken(vo.getTokenKey());
					setUserVO(vo);// 设置userVO全局变量
					if (type.equalsIgnoreCase("sina")) {
						/** 如果是新浪微博登录,则再把本站用户ID存入新浪的authorVO */
						sinaOauth.setRoadquUid(vo.getUid());
						Message msg = new Message();
						msg.what = 20;
						msg.obj = sinaOauth;
						mHandler.sendMessage(msg);
					} else {
						/** 如果是腾讯微博登录,则再把本站用户ID存入腾讯的authorVO */
						AuthorVO authorVO = new AuthorVO();
						authorVO.setRoadquUid(vo.getUid());
						authorVO.setTencent_oauth_verifier(StorageVO.tencentAuthorVO
								.getOauthVerifier());
						authorVO.setTencent_oauth_token(StorageVO.tencentAuthorVO
								.getOauthToken());
						authorVO.setTencent_oauth_token_secret(StorageVO.tencentAuthorVO
								.getOauthTokenSecret());
						authorVO.setTencent_client_ip(null);
						Message msg = new Message();
						msg.what = 21;
						msg.obj = authorVO;
						mHandler.sendMessage(msg);

					}
					// Sent after the message 20 or 21 save, so the handler queue stores the
					// credentials before it opens MainActivity.
					Message msg = new Message();
					msg.what = 1;
					mHandler.sendMessage(msg);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			// An I/O failure becomes code 0, the network error toast; a JSON failure becomes code
			// 9, carrying the sign-in error text.
			mHandler.sendEmptyMessage(0);
		} catch (JSONException e) {
			e.printStackTrace();
			mHandler.obtainMessage(9, getString(R.string.dialog_sign_ErrMsg)).sendToTarget();
		}
	}

	/***
	 * 登录提交
	 */
	private void submitServer() {
		// Checks connectivity first; when offline only a toast shows and no thread starts.
		if (Tools.isNetworkAvailable(mContext)) {
			progressDialog = ProgressDialog.show(
					mContext,
					getResources().getString(R.string.progress_Dialog_title),
					getResources().getString(
							R.string.progress_Dialog_sign_msg), true);
			Runnable r = new Runnable() {
				@Override
				public void run() {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("username", uName);
					map.put("password", uPswd);
					map.put("srctype", "4");
					map.put("model", Build.MODEL);
					map.put("osvers", Build.VERSION.RELEASE);
					map.put("uuid", Tools.getUUID(mContext));
					// Width and height joined by an asterisk, for example 480 and 800 give
					// "480*800".
					map.put("resolution", StorageVO.screenWidth + "*"
							+ StorageVO.screenHight);
					try {
						Log.d(TAG, "login>>>>>>>>>>>>>>>>>>>");
						vo = mhttp
								.loginVerify(mHandler,
										"https://mobileapp.travelapp.example/api/mobile/base/login", map);
						if (vo != null) {
							if (vo.isLoginState()) {
								setToken(vo.getTokenKey());
								setUserVO(vo);
								// 登录成功
								// SharedPreferences:用来保存配置信息
								// 参数1:用来指定该文件名称,不存在自动被创建
								// 参数2:权限控制值，0表示私有数据。
								SharedPreferences settings = getSharedPreferences(
										"QuLvYou", 0);
								SharedPreferences.Editor editor = settings
										.edit();
								editor.putString("uName", uName);
								editor.putString("uToken", vo.getTokenKey());
								editor.putBoolean("isFlag", true);
								editor.commit();
								// Clearing the editor after commit leaves the values already
								// written on disk.
								editor.clear();
								// 保存最后登录的用户名和密码
								SharedPreferences.Editor edit = mPreferences
										.edit();
								// These keys are the ones init reads to prefill both fields next
								// time.
								edit.putString("lastUserName", uName);
								edit.putString("lastPassword", uPswd);
								edit.commit();
								// 发首页消息
								Message msg = new Message();
								msg.what = 1;
								mHandler.sendMessage(msg);
							} else {
								// Dialogs must be built on the UI thread, so the failure alert is
								// posted through mHandler.
								mHandler.post(new Runnable() {// 在主线程中显示登录失败对话框
									@Override
									public void run() {
										new AlertDialog.Builder(mContext)
												.setTitle(
														R.string.dialog_sign_ErrTitle)
												.setMessage(
														getString(R.string.dialog_sign_ErrMsg))
												.setPositiveButton(
														R.string.dialog_positive,
														null).show();
									}
								});
							}
						}
					} catch (IOException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Log.d(TAG, "progressDialog dismiss>>>>>>>>...");
					// Reached after a success, a failed login state, a null reply or a caught
					// exception.
					progressDialog.dismiss();
				}
			};
			new Thread(r).start();
		} else {
			Tools.showLongToast(mContext, getResources().getString(R.string.network_error));
		}
	}

	/**
	 * Created as a field, so it is bound to the thread that builds this activity and runs every
	 * case on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Intent itemintent = new Intent();
			switch (msg.what) {
			case 1:
				// 登录成功,进入首页
				itemintent.setClass(mContext, MainActivity.class);
				startActivity(itemintent);
				break;
			case 0:
				// Drops any further queued code 0 messages so a burst of failures shows one toast.
				this.removeMessages(0);
				showLongToast(getString(R.string.network_error));
				break;
			case 20:
				Log.d(TAG, "SAVE_SINA_AUTHOR>>>>>>>>>>>>>>>>>>>>>>>>>>");
				// Saves the AuthorVO that loginRoaquBySinaOrTencent attached for the Sina login.
				Tools.setSinaAuthor(mPreferences, (AuthorVO) msg.obj);
				this.removeMessages(20);
				break;
			case 21:
				Log.d(TAG, "SAVE_TENCENT_AUTHOR>>>>>>>>>>>>>>>>>>>>>>>>>>");
				Tools.setTencentAuthor(mPreferences, (AuthorVO) msg.obj);
				this.removeMessages(21);
				break;
			case 9:
				// The message object holds the text to show, such as the sign-in error sent after
				// a JSON failure.
				Tools.showLongToast(mContext, msg.obj.toString());
				this.removeMessages(9);
				break;
			default:
				break;
			}
		}
	};

	/***
	 * 销毁通知栏
	 */
	private void destroyService() {
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
				.cancel("QuLvYou", 1002);
		// Nulling the reference after stopping the service makes a second call skip the stop.
		if (StorageVO.sendService != null) {
			Log.d(TAG, "mContext.stopService>>>>>>>>>>>>>>>>>>>>>>>>>>");
			mContext.stopService(StorageVO.sendService);
			StorageVO.sendService = null;
		}
	}

	/**
	 * Finds this app's process id in ps output and sends it SIGTERM with kill -15.
	 */
	private void killProcess(Context mAct) {
		Log.i(TAG, "killProcess>>>>>>>>>>>>>");
		String packageName = mAct.getPackageName();
		String inline = "";
		try {
			String processId = "";
			Runtime r = Runtime.getRuntime();
			Process p = r.exec("ps");
			BufferedReader br = new BufferedReader(new InputStreamReader(
					p.getInputStream()));
			// Stops at the first ps line that contains the package name.
			while (null != (inline = br.readLine())) {
				if (inline.contains(packageName)) {
					Log.i(TAG, "" + inline);
					break;
				}
			}
			br.close();
			// The second whitespace-separated token is taken as the process id; for a line like
			// "u0_a12 1234 ..." the loop ends at count 2 with processId 1234.
			StringTokenizer processInfoTokenizer = new StringTokenizer(inline);
			int count = 0;
			while (processInfoTokenizer.hasMoreTokens()) {
				count++;
				processId = processInfoTokenizer.nextToken(); // 获取关于进程的信息
				if (count == 2) {
					break;
				}
			}
			Log.e(TAG, "kill process : " + processId);
			r.exec("kill -15 " + processId);
		} catch (IOException ex) {
			Log.e(TAG, "" + ex.getStackTrace());
		}
	}

	/**
	 * Callbacks for the Sina authorization dialog; only a completed authorization goes on to fetch
	 * the profile and log in.
	 */
	class AuthDialogListener implements WeiboDialogListener {
		@Override
		public void onComplete(Bundle values) {
			Log.d(TAG, "onComplete>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
			// Closes the dialog's spinner and then the dialog itself before the success toast.
			weibo.getWeiboDialog().getmSpinner().dismiss();
			weibo.getWeiboDialog().dismiss();
			Tools.showLongToast(mContext,
					getString(R.string.setting_author_successful));

			sinaOauth = new AuthorVO();
			sinaOauth.setSinaAccessToken(values.getString("access_token"));
			sinaOauth.setSinaExpiresIn(values.getString("expires_in"));
			sinaOauth.setSinaRemindIn(values.getString("remind_in"));
			sinaOauth.setSinaUid(values.getString("uid"));
			// Records the grant time in milliseconds next to the token, expiry and remind values.
			sinaOauth.setSinaBeginTime(String.valueOf(System
					.currentTimeMillis()));
			// Starts the background profile fetch, which uses the sinaOauth filled in just above.
			getSinaUserInfo();// 获取用户信息
		}

		@Override
		public void onError(DialogError e) {
			Toast.makeText(getApplicationContext(),
					"出错了哦: " + e.getMessage(), Toast.LENGTH_LONG).show();
		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onWeiboException(WeiboException e) {
			// Shows the exception message in a long toast, as onError does for dialog errors.
			Toast.makeText(getApplicationContext(),
					"出错了哦: " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
}

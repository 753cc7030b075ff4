/*
 * Registration screen: it collects an email, nickname and password, checks them on the device,
 * then sends them to the server on a background thread. On success it stores the session and the
 * credentials and moves to the main screen. onClick copies the three inputs into the mail, uName
 * and uPswd fields before isValidate and submitServer read them. The worker thread reports back
 * through mHandler: what 0 shows a network error and closes the screen, CMD_REGISTER_SUCCESS opens
 * MainActivity, and 9 shows the text in msg.obj. mhttp.loginVerify also receives mHandler.
 */
package com.zenvarex.qunawan;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.zenvarex.qunawan.http.HttpImpl;
import com.zenvarex.qunawan.util.Tools;
import com.zenvarex.qunawan.vo.UserVO;

import java.io.IOException;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

/**
 * 注册界面
 * 
 */
public class RegisterActivity extends BaseActivity implements OnClickListener {

	private final static String TAG = "RegisterActivity";
	private Button btnBack, btnHome, btnRegister;
	private TextView agreement;
	private HttpImpl mhttp;
	private Context mContext;
	private EditText et_mail, et_userName, et_pswd;
	private CheckBox service;
	private String uName, uPswd, mail;
	private UserVO vo;
	private ProgressDialog progressDialog = null;
	private SharedPreferences mPreferences;

	private static final int CMD_REGISTER_SUCCESS = 0x01;
	/**
	 * The Handler is built during field initialisation, on the thread that creates the activity.
	 * Messages the worker thread sends are therefore handled on that thread, where the toasts and
	 * startActivity calls run.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Intent itemintent = new Intent();
			switch (msg.what) {
			case 0:
				showShortToast(getString(R.string.network_error));
				mHandler.removeMessages(0);
				finish();
				break;
			case CMD_REGISTER_SUCCESS:
				showShortToast(getString(R.string.success_reg_msg));
				itemintent.setClass(mContext, MainActivity.class);
				startActivity(itemintent);
				finish();
				break;
			case 9:
				// Expects msg.obj to carry the text to display for this code.
				Tools.showLongToast(mContext, msg.obj.toString());
				mHandler.removeMessages(9);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		mContext = this;
		mhttp = new HttpImpl();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobileProbe.onResume(RegisterActivity.this, "注册页面");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobileProbe.onPause(RegisterActivity.this, "注册页面");
	}

	private void init() {
		mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		btnHome = (Button) findViewById(R.id.btnHome);
		btnHome.setOnClickListener(this);
		et_mail = (EditText) findViewById(R.id.reg_mail);
		et_userName = (EditText) findViewById(R.id.reg_username);
		et_pswd = (EditText) findViewById(R.id.reg_pswd);
		service = (CheckBox) findViewById(R.id.register_service);
		agreement = (TextView) findViewById(R.id.register_agreement);
		btnRegister = (Button) findViewById(R.id.register_submit);
		btnRegister.setOnClickListener(this);
		agreement.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		try {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.btnBack:
				finish();
				break;
			case R.id.btnHome:
				intent.setClass(this, MainActivity.class);
				startActivity(intent);
				finish();
				break;
			case R.id.register_agreement:
				intent.setClass(this, AgreementActivity.class);
				startActivity(intent);
				break;
			case R.id.register_submit:
				// Starts closing the keyboard before the inputs are read. The keyboard actually
				// closes about 100 ms later, from a timer thread.
				hideInput();
				mail = et_mail.getText().toString();
				uName = et_userName.getText().toString();
				uPswd = et_pswd.getText().toString();
				// Nothing reaches the server unless every local rule passes. When a rule fails,
				// isValidate has already shown a toast for it.
				if (isValidate()) {
					submitServer();
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			Tools.writeLog(TAG + "\r\n>>>>>>>>>>>>>>>>Exception:"
					+ e.getMessage());
			e.printStackTrace();
		}
	}

	private void hideInput() {
		// Each call creates its own Timer. The task cancels that timer as its first step, so the
		// timer thread ends after a single run.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				timer.cancel();
				// 关闭软键盘
				InputMethodManager imm = (InputMethodManager) RegisterActivity.this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				View focus = getCurrentFocus();
				if (focus != null) {
					imm.hideSoftInputFromWindow(focus.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}, 100);
	}

	/**
	 * The rules are checked in a fixed order and only the first failure is reported: agreement box
	 * ticked, email format, trimmed nickname length 2 to 16, trimmed password length 6 to 16, then
	 * password format. For example, a nickname of "  a  " trims to length 1 and shows the
	 * nickname-length toast, even if the password is also too short.
	 */
	private boolean isValidate() {
		boolean isOK = false;
		if (!service.isChecked()) {
			Tools.showShortToast(mContext,
					getString(R.string.validate_reg_chkbox_msg));
		} else if (!Tools.isEmail(mail)) {
			Tools.showShortToast(mContext,
					getString(R.string.validate_reg_mail_msg));
		} else if (uName.trim().length() < 2 || uName.trim().length() > 16) {
			Tools.showShortToast(mContext,
					getString(R.string.validate_nickname_lengh));
		} else if (uPswd.trim().length() < 6 || uPswd.trim().length() > 16) {
			Tools.showShortToast(mContext,
					getString(R.string.validate_pw_lengh));
		} else {
			// The format check receives the untrimmed password, while the length check above
			// measured the trimmed one.
			if (!Tools.isPassWord(uPswd)) {
				Tools.showShortToast(mContext,
						getString(R.string.validate_password_format));
			} else {
				isOK = true;
			}
		}
		return isOK;
	}

	private void submitServer() {
		// The dialog is indeterminate. It is closed at the end of the worker thread whether or not
		// registration succeeds.
		progressDialog = ProgressDialog.show(
				mContext,
				getResources().getString(R.string.progress_Dialog_title),
				getResources().getString(R.string.dialog_reg_msg), true);

		new Thread() {
			@Override
			public void run() {
				// The server receives the trimmed values, plus a fixed srctype of "4".
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("email", mail.trim());
				map.put("nickname", uName.trim());
				map.put("password", uPswd.trim());
				map.put("srctype", "4");
				Message msg = new Message();
				try {
					vo = mhttp
							.loginVerify(
									mHandler,
									"https://mobileapp.travelapp.example/api/mobile/base/register",
									map);
					// The session is saved only when the server returns a user whose login state
					// is true. In every other case no message is sent from here, so the screen
					// stays open after the dialog closes.
					if (vo != null && vo.isLoginState()) {
						setToken(vo.getTokenKey());
						setUserVO(vo);
						// 保存账户
						SharedPreferences settings = getSharedPreferences(
								"QuLvYou", 0);
						Editor editor = settings.edit();
						editor.putString("uName", uName);
						editor.putString("uToken", vo.getTokenKey());
						editor.putBoolean("isFlag", true);
						editor.commit();
						editor.clear();
						//保存账户与密码
						Editor edit = mPreferences.edit();
						// The default preferences keep the email as lastUserName and the password
						// exactly as typed, untrimmed.
						edit.putString("lastUserName", mail);
						edit.putString("lastPassword", uPswd);
						edit.commit();
						//设置返回信息
						msg.what = CMD_REGISTER_SUCCESS;
						mHandler.sendMessage(msg);
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				progressDialog.dismiss();
			}
		}.start();

	}
}

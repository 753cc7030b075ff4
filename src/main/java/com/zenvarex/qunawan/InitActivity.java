/*
 * Acts as the launch screen that prepares shared state and then sends the user to the next screen.
 * onCreate records the screen size in StorageVO, checks the location providers, and clears the
 * cache folder when it is large. It then runs the image traffic mode step, which asks the user
 * only on the first launch. After a one-second delay, a background thread gets a token in one of
 * three ways: logging in again with saved credentials, reusing a stored anonymous token, or
 * requesting a new anonymous one. Handler message 2 then opens GuideActivity when the app version
 * differs from the last one recorded, and MainActivity otherwise.
 */
package com.zenvarex.qunawan;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.zenvarex.qunawan.http.HttpImpl;
import com.zenvarex.qunawan.util.CString;
import com.zenvarex.qunawan.util.Constants;
import com.zenvarex.qunawan.util.FileUtil;
import com.zenvarex.qunawan.util.Tools;
import com.zenvarex.qunawan.vo.StorageVO;
import com.zenvarex.qunawan.vo.UserVO;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class InitActivity extends BaseActivity {

	private static final String TAG = "InitActivity";

	private Context mContext;
	private HttpImpl mhttp;
	private SharedPreferences mPreferences;
	/**
	 * Labels and values match by index. The index the user picks in the dialog selects the value
	 * from fluxModeValue.
	 */
	private static String[] fluxMode = { "最省(适合2g网络)", "高清(适合3g,wifi网络)" };
	private static int[] fluxModeValue = new int[] { 0, 1 };

	public String getVersion() {
		PackageManager pm = mContext.getPackageManager();
		String vName = "";
		try {
			PackageInfo info = pm.getPackageInfo(mContext.getPackageName(), 0);
			vName = info.versionName;
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		Log.d(TAG, "getVersion>>>>>>>>>>>>>>>>>>>>>>>" + vName);
		// Returns an empty string when the package lookup fails.
		return vName;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate>>>>>>>>>>>>>>>>>>>>>>>>>>>");
		super.onCreate(savedInstanceState);
		mContext = this;
		mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		mhttp = new HttpImpl();
		setContentView(R.layout.init);
		// Shows a toast when neither the GPS provider nor the network provider is enabled. Startup
		// continues either way.
		isGPSOpen();
		// 取得分辨率
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		StorageVO.screenWidth = dm.widthPixels;
		StorageVO.screenHight = dm.heightPixels;

		File f = new File(Constants.KEY_SDCARD_PATH + "QuLvYou");
		// The division truncates, so the quotient must reach 101 before cleanup runs. For example,
		// 103424 / 1024 = 101, while 103423 gives 100. The deletion runs on a separate thread.
		if (f.exists() && FileUtil.getSize(f) / 1024 > 100) {
			delCache();// 超过100KB删除
		}
		setFluxMode();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobileProbe.onResume(this, "初始页面");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobileProbe.onPause(this, "初始页面");
	}

	// 启动延迟
	class splashTread implements Runnable {
		@Override
		public void run() {
			new Thread(new Runnable() {
				@Override
				public void run() {
					isLogin();
				}
			}).start();
		}
	}

	private void delCache() {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				FileUtil.deleteCache();
			}
		};
		new Thread(r).start();
	}

	private void setFluxMode() {
		// The value -1 means no choice has been stored yet. Flux defaults to 0 until the user
		// picks a mode.
		int fluxMode = mPreferences.getInt("imageflux", -1);
		if (fluxMode == -1) {// 第一次进来
			StorageVO.flux = 0;
			showFluxModeSelector();
		} else {
			StorageVO.flux = fluxMode;
			mHandler.postDelayed(new splashTread(), 1000);
		}
	}

	private void showFluxModeSelector() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("选择流量控制模式");
		// Item 0 is pre-checked. A tap stores the choice and dismisses the dialog, and the
		// dismissal triggers the onDismiss listener below.
		builder.setSingleChoiceItems(fluxMode, 0,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						StorageVO.flux = fluxModeValue[which];
						SharedPreferences.Editor edit = mPreferences.edit();
						edit.putInt("imageflux", StorageVO.flux);
						edit.commit();
						dialog.dismiss();
						Tools.showLongToast(mContext, "已记下您的选择,可到更多菜单里修改!");
					}
				});
		AlertDialog dialog = builder.create();
		// Startup continues from onDismiss so both a tap and a back-press lead on. After a
		// back-press nothing is saved, flux stays 0, and the dialog appears again on the next
		// launch.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				mHandler.postDelayed(new splashTread(), 1000);
			}
		});
		dialog.show();
	}

	private boolean isGPSOpen() {
		boolean openProvider = false;
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		List<String> providers = locationManager.getAllProviders();
		for (int i = 0; i < providers.size(); i++) {
			if (providers.get(i).toString().equals(LocationManager.GPS_PROVIDER)
					&& locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				openProvider = true;
				break;
			} else if (providers.get(i).toString().equals(LocationManager.NETWORK_PROVIDER)
					&& locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				openProvider = true;
				break;
			}
		}
		if (!openProvider) {
			Tools.showLongToast(mContext, this.getString(R.string.login_gps_not_open));
		}
		return true;
	}

	private void isLogin() {
		// Two stores are used. The token and isFlag come from the "QuLvYou" preferences, while the
		// saved user name, password and anonymous token come from the default preferences.
		SharedPreferences settings = getSharedPreferences("QuLvYou", 0);
		String token = settings.getString("uToken", "");
		boolean isFlag = settings.getBoolean("isFlag", false);
		try {
			// A fresh login is tried only when isFlag is set and a token was stored earlier.
			if (isFlag && !"".equals(token)) {
				String lastUser = mPreferences.getString("lastUserName", "");
				String lastPassWord = mPreferences.getString("lastPassword", "");
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("username", lastUser);
				map.put("password", lastPassWord);
				map.put("srctype", "4");
				map.put("model", android.os.Build.MODEL);
				map.put("osvers", android.os.Build.VERSION.RELEASE);
				map.put("uuid", Tools.getUUID(mContext));
				map.put("resolution", URLEncoder.encode(StorageVO.screenWidth + "*" + StorageVO.screenHight));
				UserVO vo = mhttp.loginVerify(mHandler, "https://mobileapp.example/api/mobile/base/login", map);
				// The token and user are replaced only on a successful login. Message 2 follows
				// either way, so a failed login still moves on with whatever token was already
				// set.
				if (vo != null && vo.isLoginState()) {
					setToken(vo.getTokenKey());
					setUserVO(vo);
				}
				mHandler.sendEmptyMessage(2);
			} else {
				String unloginToken = mPreferences.getString("unlogintoken",
						null);
				// Without a stored anonymous token the request is made on a new thread, and that
				// thread sends the navigation message itself.
				if (CString.isNullOrEmpty(unloginToken)) {
					getFirstUnLonginToken();
				} else {
					setToken(unloginToken);
					mHandler.sendEmptyMessage(2);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void getFirstUnLonginToken() {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				try {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("model", android.os.Build.MODEL);
					params.put("osvers", android.os.Build.VERSION.RELEASE);
					params.put("uuid", Tools.getUUID(mContext));
					params.put(
							"resolution",
							StorageVO.screenWidth + "*" + StorageVO.screenHight);
					String unloginToken = mhttp
							.getUnLonginToken(
									mHandler,
									"https://mobileapp.example/api/mobile/base/notlogin",
									params);
					// A non-empty token is saved and startup moves on. An empty token sends 0,
					// which shows a network error and closes this screen.
					if (!CString.isNullOrEmpty(unloginToken)) {
						saveUnloginToken(unloginToken);
						mHandler.sendEmptyMessage(2);
					} else {
						mHandler.sendEmptyMessage(0);
					}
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

	private void saveUnloginToken(String token) {
		Log.d(TAG, "saveUnloginToken>>>>>>>>>>>>>>>>>>>>>>>>>>>");
		SharedPreferences.Editor edit = mPreferences.edit();
		edit.putString("unlogintoken", token);
		edit.commit();
		// Saving the token under "unlogintoken" lets later launches take the reuse branch in
		// isLogin with no network call.
		setToken(token);
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				showShortToast(getString(R.string.network_error));
				removeMessages(0);
				finish();
				break;
			case 2:
				// The default "0" differs from any real version name, so the first launch opens
				// the guide. Later launches show it only after the version name changes.
				String lastversion = mPreferences.getString(
						"last_guid_version", "0");
				String currtVersion = getVersion();
				if (!lastversion.equalsIgnoreCase(currtVersion)) {
					SharedPreferences.Editor editor = mPreferences.edit();
					editor.putString("last_guid_version", currtVersion);
					editor.commit();
					Intent it = new Intent();
					it.setClass(mContext, GuideActivity.class);
					startActivity(it);
					finish();
				} else {
					Intent it = new Intent();
					it.setClass(mContext, MainActivity.class);
					startActivity(it);
					finish();
				}
				removeMessages(2);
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
}

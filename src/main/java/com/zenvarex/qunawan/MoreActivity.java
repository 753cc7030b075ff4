/*
 * Builds the "more" screen: account shortcuts, the image-traffic mode, cache clearing, the update
 * check, the QR scanner and a sticky status-bar notification. onCreate inflates the layout and
 * init wires every row to the single onClick dispatcher. init also starts worker threads that
 * fetch the download and history counts for a logged-in user. Those threads, and the version
 * check, never touch views; they post numbered messages to mHandler, which updates badges, the
 * progress overlay, toasts and the update dialog on the main thread. Most account rows check login
 * first and send anonymous users to LoginActivity.
 */
package com.zenvarex.qunawan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.zenvarex.qunawan.http.HttpImpl;
import com.zenvarex.qunawan.util.CString;
import com.zenvarex.qunawan.util.FileUtil;
import com.zenvarex.qunawan.util.Tools;
import com.zenvarex.qunawan.vo.CouponDetailVO;
import com.zenvarex.qunawan.vo.LYQDownloadVO;
import com.zenvarex.qunawan.vo.POIDownloadVO;
import com.zenvarex.qunawan.vo.PoiDetailVO;
import com.zenvarex.qunawan.vo.StorageVO;
import com.zenvarex.qunawan.vo.UserVO;
import com.zenvarex.qunawan.zxing.activity.CaptureActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

/**
 * 更多功能页面
 */
public class MoreActivity extends BaseActivity implements View.OnClickListener {
	private final static String TAG = "MoreActivity";
	private HttpImpl mhttp;
	private Context mContext;
	/**
	 * Static, so it is shared by all instances; the version-check thread writes it, and
	 * dialogUpdate reads it later on the main thread to build its message.
	 */
	private static String newVersion;

	/**
	 * Default preferences: holds "imageflux" for the traffic mode and "unlogintoken", which logout
	 * restores.
	 */
	private SharedPreferences mPreferences;

	private Button btnBack;// 返回按钮

	private LinearLayout layoutPersionalCenter;// 个人中心布局
	private LinearLayout layoutDraft;// 草稿箱布局
	private LinearLayout layoutMyDownLoad;// 我的下载布局
	private LinearLayout layoutHistory;// 我的足迹布局
	private LinearLayout layoutMoreApp;// 更多应用布局
	private LinearLayout layoutPlanarCode;// 二维码布局

	private RadioButton radioFlux0;// 流量省钱单选按钮
	private RadioButton radioFlux1;// 流量优先单选按钮
	private LinearLayout layoutClearCache;// 清空缓存布局

	private LinearLayout layoutFeedBack;// 问题反馈布局
	private LinearLayout layoutAbout;// 关于去哪游布局
	private LinearLayout layoutUpdateVersion;// 更新版本布局

	private Button browseText;// 底部文字，数量
	private Button downloadText;// 底部文字，下载数量

	private Button btnLogout;// 注销按钮
	private LinearLayout progressBar;// 进度加载圈

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The base class sets the content view here; init must run after this because every
		// findViewById in it depends on the inflated layout.
		super.onCreateWitustomHeader(savedInstanceState, R.layout.more);
		mContext = this;
		init();
	}

	private void init() {
		mPreferences = PreferenceManager.getDefaultSharedPreferences(this);

		mhttp = new HttpImpl();
		btnBack = (Button) findViewById(R.id.btnBack);// 返回按钮
		btnBack.setOnClickListener(this);
		layoutPersionalCenter = (LinearLayout) findViewById(R.id.layoutPersionalCenter);// 个人中心
		layoutPersionalCenter.setOnClickListener(this);
		layoutDraft = (LinearLayout) findViewById(R.id.layoutDraft);// 草稿箱
		layoutDraft.setOnClickListener(this);
		layoutMyDownLoad = (LinearLayout) findViewById(R.id.layoutMyDownLoad);// 我的下载
		layoutMyDownLoad.setOnClickListener(this);
		downloadText = (Button) findViewById(R.id.downloadText);// 下载条数
		layoutClearCache = (LinearLayout) findViewById(R.id.layoutClearCache);// 清空缓存
		layoutClearCache.setOnClickListener(this);
		layoutHistory = (LinearLayout) findViewById(R.id.layoutHistory);// 我的足迹
		layoutHistory.setOnClickListener(this);
		browseText = (Button) findViewById(R.id.browseText);// 游览历史
		layoutUpdateVersion = (LinearLayout) findViewById(R.id.layoutUpdateVersion);// 更新版本
		layoutUpdateVersion.setOnClickListener(this);
		radioFlux0 = (RadioButton) findViewById(R.id.RadioFlux0);// 流量省钱
		radioFlux0.setOnClickListener(this);
		radioFlux1 = (RadioButton) findViewById(R.id.RadioFlux1);// 流量优先
		radioFlux1.setOnClickListener(this);
		progressBar = (LinearLayout) findViewById(R.id.layoutProgress);// 进度加载圈
		// Only 0 checks "save traffic"; any other value, such as 1, checks "traffic priority", so
		// exactly one radio button starts checked.
		if (StorageVO.flux == 0) {
			radioFlux0.setChecked(true);
			radioFlux1.setChecked(false);
		} else {
			radioFlux0.setChecked(false);
			radioFlux1.setChecked(true);
		}

		layoutPlanarCode = (LinearLayout) findViewById(R.id.layoutPlanarCode);// 二维码扫描
		layoutPlanarCode.setOnClickListener(this);

		layoutMoreApp = (LinearLayout) findViewById(R.id.layoutMoreApp);// 更多应用
		layoutMoreApp.setOnClickListener(this);

		layoutAbout = (LinearLayout) findViewById(R.id.layoutAbout);// 关于去哪游
		layoutAbout.setOnClickListener(this);

		layoutFeedBack = (LinearLayout) findViewById(R.id.layoutFeedBack);// 问题反馈
		layoutFeedBack.setOnClickListener(this);

		btnLogout = (Button) findViewById(R.id.btnLogout);// 注销按钮
		btnLogout.setOnClickListener(this);

		// The button label depends on getUserVO() from the base class; onClick's btnLogout case
		// makes the same null test, so label and action stay in step.
		if (getUserVO() != null) {
			btnLogout.setText(getResources().getString(R.string.login_logout_text));
		} else {
			btnLogout.setText(getResources().getString(R.string.login_title));
		}

		// Both calls return at once; each starts its own thread only for a logged-in user, and the
		// badges appear later through handler messages 77 and 78.
		getDownloadNumber();// 下载数量
		getBrowseNumber();// 浏览数量
	}

	// 获得我的浏览数量
	private void getBrowseNumber() {
		final UserVO userVO = new QNWApplication().getUserVo();
		// Without a logged-in user no thread starts, so the history badge keeps its layout
		// visibility.
		if (userVO != null && userVO.isLoginState()) {
			Runnable r = new Runnable() {
				@Override
				public void run() {
					try {
						// Message 6 shows the progress overlay; the finally block sends 7 to hide
						// it again, even after a caught exception.
						mHandler.sendEmptyMessage(6);
						ArrayList<PoiDetailVO> list;
						int number = 0;
						list = mhttp.getHistoryPoiList(userVO.getUid());
						if (list != null) {
							number = list.size();
						}
						// A count of zero, or a null list, posts nothing, so the badge never shows
						// "0"; for example, 3 history entries post what=78 with obj=3.
						if (number > 0) {
							Message msg = new Message();
							msg.what = 78;
							msg.obj = number;
							mHandler.sendMessage(msg);
						}
					} catch (NullPointerException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					} finally {
						mHandler.sendEmptyMessage(7);
					}
				}
			};
			new Thread(r).start();
		}
	}

	// 获得下载各种类总数量
	private void getDownloadNumber() {
		// Same login gate as getBrowseNumber, but this thread makes three sequential requests on
		// the user's uid.
		final UserVO userVO = new QNWApplication().getUserVo();
		if (userVO != null && userVO.isLoginState()) {
			Runnable r = new Runnable() {
				@Override
				public void run() {
					try {
						mHandler.sendEmptyMessage(6);
						// 优惠券，景点
						ArrayList<CouponDetailVO> couponList = null;
						ArrayList<LYQDownloadVO> lyqList = null;
						ArrayList<POIDownloadVO> poiList = null;
						// Each list may come back null; the null checks below skip it, so a
						// missing list adds nothing to the total.
						couponList = mhttp.getDownloadCouponList(mHandler, userVO.getUid());
						lyqList = mhttp.getDownloadLYQList(mHandler, userVO.getUid());
						poiList = mhttp.getDownloadPoiList(mHandler, userVO.getUid());
						int number = 0;

						if (couponList != null) {
							number += couponList.size();
						}
						if (lyqList != null) {
							number += lyqList.size();
						}
						if (poiList != null) {
							number += poiList.size();
						}

						// The badge shows the sum of all three lists, e.g. 2 coupons + 1 LYQ + 4
						// POI posts 7; a total of 0 leaves it unchanged.
						if (number > 0) {// 下载数量
							Message msg = new Message();
							msg.what = 77;
							msg.obj = number;
							mHandler.sendMessage(msg);
						}
					} catch (NullPointerException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					} finally {
						// Runs on every path, so the overlay is hidden even when a request throws.
						mHandler.sendEmptyMessage(7);
					}
				}
			};
			new Thread(r).start();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The footer views belong to the base class; listeners and the highlighted "more" tab are
		// set again on every resume, not only on creation.
		bindFootOnClick();
		setFootClickStyle(R.id.frameMore);
		// Re-posted on each resume; the fixed tag and id make it replace the earlier notification
		// instead of adding another.
		showNotify();// 底部信息条
		MobileProbe.onResume(this, "更多页面");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobileProbe.onPause(this, "更多页面");
	}

	// 底部栏
	private void bindFootOnClick() {
		// All five footer views share this activity's onClick, so the footer cases live in the
		// same switch as the page rows.
		frameNearFind.setOnClickListener(this);
		frameThemeType.setOnClickListener(this);
		frameFreeFlay.setOnClickListener(this);
		footCityIcon.setOnClickListener(this);
		frameMore.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// One Intent is reused across cases; each branch sets only its target class before
		// starting it.
		try {
			Intent it = new Intent();
			switch (v.getId()) {
			case R.id.btnBack: // 返回
				finish();
				break;
			case R.id.layoutPersionalCenter: // 个人中心
				UserVO userVoPer = new QNWApplication().getUserVo();
				// The login check used by the gated rows: a non-null user with isLoginState() true
				// proceeds, otherwise a toast is shown and LoginActivity opens instead.
				if (userVoPer != null && userVoPer.isLoginState()) {
					StorageVO.authortype = "usercenter";// 个人中心标识
					it.setClass(mContext, PersonalCenterActivity.class);
					startActivity(it);
				} else {
					Tools.showLongToast(mContext, getString(R.string.menu_not_login));
					it.setClass(mContext, LoginActivity.class);
					startActivity(it);
				}
				break;
			case R.id.frameYouji:// 去游记
				setFootClickStyle(R.id.frameYouji);
				StorageVO.type = "theme";
				it.setClass(mContext, TravelsActivity.class);
				startActivity(it);
				break;
			case R.id.frameNearFind: // 底部菜单附近找
				setFootClickStyle(R.id.frameNearFind);
				it.setClass(mContext, NearVisitActivity.class);
				startActivity(it);
				break;
			case R.id.frameFreeFlay: // 底部菜单自由游
				setFootClickStyle(R.id.frameFreeFlay);
				StorageVO.type = "freepaly";
				it.setClass(mContext, MainActivity.class);
				startActivity(it);
				break;
			// The tapped view is the city icon, but the highlight is applied to the frameCity id.
			case R.id.footCityIcon: // 底部菜单同城
				setFootClickStyle(R.id.frameCity);
				StorageVO.type = "citycicerone";
				it.setClass(mContext, CityTravelActivity.class);
				startActivity(it);
				break;
			case R.id.layoutMyDownLoad:// 我的下载
				UserVO userVO = new QNWApplication().getUserVo();
				if (userVO != null && userVO.isLoginState()) {
					it.setClass(mContext, MyDownloadActivity.class);
					startActivity(it);
				} else {
					Tools.showLongToast(mContext, getString(R.string.menu_not_login));
					it.setClass(mContext, LoginActivity.class);
					startActivity(it);
				}
				break;
			case R.id.layoutPlanarCode:// 平面二维码
				it.setClass(mContext, CaptureActivity.class);
				// Request code 0; onActivityResult does not check the code and handles any
				// RESULT_OK result as a scan.
				startActivityForResult(it, 0);
				break;
			case R.id.layoutHistory:// 我的足迹
				UserVO userVOhistory = new QNWApplication().getUserVo();
				if (userVOhistory != null && userVOhistory.isLoginState()) {
					it.setClass(mContext, MyHistoryActivity.class);
					startActivity(it);
				} else {
					Tools.showLongToast(mContext, getString(R.string.menu_not_login));
					it.setClass(mContext, LoginActivity.class);
					startActivity(it);
				}
				break;
			case R.id.RadioFlux0:// 流量省钱
				SharedPreferences.Editor edit = mPreferences.edit();
				// The static field is updated first so the rest of the app sees the new mode at
				// once; the preference carries it across restarts and is committed synchronously.
				StorageVO.flux = 0;
				edit.putInt("imageflux", StorageVO.flux);
				edit.commit();
				break;
			case R.id.RadioFlux1:// 流量优先
				SharedPreferences.Editor edit1 = mPreferences.edit();
				StorageVO.flux = 1;
				edit1.putInt("imageflux", StorageVO.flux);
				edit1.commit();
				break;
			// Only shows a confirmation dialog; deletion starts in delCache after "确定" is pressed.
			case R.id.layoutClearCache:// 清空缓存
				clearCache();
				break;
			case R.id.layoutDraft:// 草稿箱
				UserVO userVOdraft = new QNWApplication().getUserVo();
				if (userVOdraft != null && userVOdraft.isLoginState()) {
					it.setClass(mContext, DraftActivity.class);
					startActivity(it);
				} else {
					Tools.showLongToast(mContext, getString(R.string.menu_not_login));
					it.setClass(mContext, LoginActivity.class);
					startActivity(it);
				}
				break;
			case R.id.layoutAbout:// 关于去哪游
				it.setClass(mContext, AboutActivity.class);
				startActivity(it);
				break;
			case R.id.layoutUpdateVersion:// 更新版本
				// Runs only when a token exists; the outcome arrives as handler messages 46, 47 or
				// 48.
				getLastVersion();
				break;
			case R.id.layoutFeedBack:// 问题反馈
				UserVO userVOfeedback = new QNWApplication().getUserVo();
				if (userVOfeedback != null && userVOfeedback.isLoginState()) {
					StorageVO.feedbacktype = 0;
					it.setClass(mContext, FeedBackActivity.class);
					startActivity(it);
				} else {
					Tools.showLongToast(mContext, getString(R.string.menu_not_login));
					it.setClass(mContext, LoginActivity.class);
					startActivity(it);
				}
				break;
			case R.id.layoutMoreApp:// 更多应用
				it.setClass(mContext, MoreAppActivity.class);
				startActivity(it);
				break;
			case R.id.btnLogout:// 注销按钮
				// Anonymous users get the login screen and this page closes; logged-in users get
				// the logout confirmation.
				if (getUserVO() == null) {// 未登录时转到登录页
					Intent intent = new Intent();
					intent.setClass(mContext, LoginActivity.class);
					startActivity(intent);
					finish();
				} else {
					logout();
				}
				break;
			default:
				break;
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			Tools.writeLog(TAG + "\r\n" + ">>>>>>>>>>>>>>>>" + "Exception:" + e.getMessage());
			e.printStackTrace();
		}
	}

	// 获取最新版本号
	public void getLastVersion() {
		// Read on the calling thread before the worker starts; it becomes "" if the package lookup
		// fails.
		final String currtVersion = getVersion();
		// Without a token nothing is requested and no toast or dialog appears.
		if (getToken() != null) {
			Runnable r = new Runnable() {
				@Override
				public void run() {
					try {
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("token", getToken());
						Log.d(TAG, "getLastVersion>>>>>>>>>>>>>>>>>>>>>>>>>>");
						// Message 47 shows a "checking for a new version" toast before the network
						// call returns.
						mHandler.sendEmptyMessage(47);
						newVersion = mhttp.getNewVersion(mHandler,
								"https://mobileapp.travelapp.example/api/mobile/version/currentandroid_qly", params);
						Log.d(TAG, ">>>>>>>>>>>>>>>>currtVersion:" + currtVersion + ",newVersion:" + newVersion);
						// A null or empty reply ends the check silently, with neither the update
						// dialog nor the "already latest" toast.
						if (!CString.isNullOrEmpty(newVersion)) {
							// A plain string inequality, not an ordered version comparison: "1.2"
							// against "1.3" shows the dialog, and so does "" from a failed
							// getVersion against any non-empty reply; only an exact match sends
							// 48.
							if (!currtVersion.equals(newVersion)) {
								mHandler.sendEmptyMessage(46);
							} else {
								mHandler.sendEmptyMessage(48);
							}
						}
					} catch (NullPointerException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (JSONException je) {
						je.printStackTrace();
					}

				}
			};
			new Thread(r).start();
		}
	}

	// 获取当前版本
	public String getVersion() {
		PackageManager pm = mContext.getPackageManager();
		PackageInfo info;
		// Stays "" when getPackageInfo throws, so callers always receive a non-null string.
		String vName = "";
		try {
			info = pm.getPackageInfo(mContext.getPackageName(), 0);
			vName = info.versionName;
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		Log.d(TAG, "getVersion>>>>>>>>>>>>>>>>>>>>>>>" + vName);
		return vName;
	}

	// 更新版本提示对话框
	protected void dialogUpdate() {
		// 创建AlertDialog对话框
		Dialog d = new AlertDialog.Builder(this).setTitle("版本更新提醒!").setMessage("发现新版本:" + newVersion + ",是否下载更新?")
				.setPositiveButton("下载更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 关闭提示框
						dialog.dismiss();
						Uri uri = Uri.parse("https://www.travelapp.example/download/qulvyou_latest.apk");
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(it);
					}
				}).setNegativeButton("以后再说", new DialogInterface.OnClickListener() {// 取消按钮
					public void onClick(DialogInterface dialog, int which) {// 响应事件

					}
				}).create();
		// "下载更新" opens the new APK's download address in a viewer such as the browser; "以后再说" only
		// closes the dialog.
		d.show();
	}

	// 清空缓存
	private void clearCache() {
		// 创建AlertDialog对话框
		Dialog d = new AlertDialog.Builder(mContext).setTitle("确认清空缓存数据吗?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {// 确定按钮
					public void onClick(DialogInterface dialog, int whichButton) {
						// Runs only on confirmation; the deletion itself happens on a background
						// thread.
						delCache();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {// 取消按钮
					public void onClick(DialogInterface arg0, int arg1) {// 响应事件
					}
				}).create();
		d.show();
	}

	/**
	 * 获取二维码扫描结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled scan, or any result other than RESULT_OK, is ignored; otherwise the "result"
		// extra goes to Tools.redirectByZXing for routing.
		if (resultCode == Activity.RESULT_OK) {
			String scanResult = data.getExtras().getString("result");
			Tools.redirectByZXing(scanResult, mContext);
		}
	}

	private void delCache() {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				// Runs off the main thread and posts no message, so the screen gives no signal
				// when deletion finishes.
				FileUtil.deleteCache();
			}
		};
		new Thread(r).start();
	}

	// 注销
	public void logout() {
		Dialog d = new AlertDialog.Builder(mContext).setTitle(getString(R.string.text_logout))
				.setPositiveButton(getString(R.string.menuConfirm), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Logout order: drop the in-memory user, blank the stored login token and
						// flag, commit, then fall back to the pre-login token.
						new QNWApplication().setUserVo(null);
						SharedPreferences settings = getSharedPreferences("QuLvYou", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = settings.edit();
						editor.putString("uToken", "");// 注销token清空
						editor.putBoolean("isFlag", false);
						editor.commit();
						editor.clear();
						// Taken from the default preferences, not from the "QuLvYou" file written
						// above; the value is null when none was saved.
						String unloginToken = mPreferences.getString("unlogintoken", null);// 取出未登入之前的token
						setToken(unloginToken);// 取出未登入的token
						Intent intent = new Intent();
						intent.setClass(mContext, LoginActivity.class);
						startActivity(intent);
						finish();
					}
				}).setNegativeButton(getString(R.string.menuCancel), new DialogInterface.OnClickListener() {// 取消按钮
					public void onClick(DialogInterface arg0, int arg1) {// 响应事件
					}
				}).create();
		d.setOnDismissListener(new DialogInterface.OnDismissListener() {// 关闭监听

					@Override
					public void onDismiss(DialogInterface dialog) {
					}
				});
		d.show();
	}

	// 底部消息通知栏
	private void showNotify() {
		// Posts an ongoing notification whose tap brings MoreActivity forward.
		NotificationManager notiManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Intent notifyIntent = new Intent(this, MoreActivity.class);
		// With REORDER_TO_FRONT, an existing MoreActivity in the task is moved to the top instead
		// of creating a second copy.
		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		PendingIntent appIntent = PendingIntent.getActivity(this, 0, notifyIntent, 0);

		Notification myNoti = new Notification();
		// FLAG_NO_CLEAR keeps it from being removed by the user's "clear all".
		myNoti.flags = Notification.FLAG_NO_CLEAR;
		myNoti.icon = R.drawable.icon_title;
		myNoti.tickerText = getString(R.string.app_name);
		myNoti.defaults = Notification.DEFAULT_LIGHTS;
		myNoti.setLatestEventInfo(this, getString(R.string.app_name), getString(R.string.app_title_desc), appIntent);
		// The tag "QuLvYou" and id 1002 together identify this notification, so each later call
		// replaces it in place.
		notiManager.notify("QuLvYou", 1002, myNoti);
	}

	/**
	 * 主线程接受子线程异步返回的消息
	 */
	private final Handler mHandler = new Handler() {
		// The Handler is created with the activity on the main thread, so this runs on the UI
		// thread; worker threads only post codes here.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Codes: 0 network-error toast; 6 and 7 show and hide the overlay; 9 and 10 toast
			// msg.obj; 46 update dialog; 47 and 48 version toasts; 77 and 78 set the download and
			// history badges; other codes are ignored.
			switch (msg.what) {
			case 9:
				Tools.showLongToast(mContext, msg.obj.toString());
				// Each case then removes any queued messages with the same code; for example, if
				// both count threads have queued a 6, handling the first drops the second.
				mHandler.removeMessages(9);
				break;
			case 10:
				Tools.showLongToast(mContext, msg.obj.toString());
				mHandler.removeMessages(10);
				break;
			case 77:// 下载景点的数量、优惠券数量
				downloadText.setText(msg.obj.toString());
				downloadText.setVisibility(View.VISIBLE);
				mHandler.removeMessages(77);
				break;
			case 78:// 浏览历史数量
				browseText.setText(msg.obj.toString());
				browseText.setVisibility(View.VISIBLE);
				mHandler.removeMessages(78);
				break;
			case 0:
				mHandler.removeMessages(0);
				showLongToast(getString(R.string.network_error));
				break;
			// Both count threads send 6 and 7 independently, so the overlay follows whichever
			// message is handled last.
			case 6:
				progressBar.setVisibility(View.VISIBLE);
				mHandler.removeMessages(6);
				break;
			case 7:
				progressBar.setVisibility(View.GONE);
				mHandler.removeMessages(7);
				break;
			// Reads the static newVersion that the worker thread set before sending 46.
			case 46:
				dialogUpdate();
				mHandler.removeMessages(46);
				break;
			case 47:
				showLongToast(getString(R.string.more_newversion));
				mHandler.removeMessages(47);
				break;
			case 48:
				showLongToast(getString(R.string.more_isnewversion));
				mHandler.removeMessages(48);
				break;
			}
		}
	};

	/**
	 * 返回手机按钮,点击退出时不保存结果，直接退出
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press finishes the page and consumes nothing further; repeated key
		// events from a held key fall through to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}

/*
 * Lets the user pick a province, grouped under region headers, and hands the choice back to the
 * calling screen. A background thread fetches the regions through HttpImpl.getShengfenAreaList and
 * posts message 80. The handler then inflates a header for each AreaVO and a tagged row for each
 * ShengFenVO into layoutContent. Tapping a row returns that province under the "shengfenVo" extra
 * with RESULT_OK. When StorageVO.isFromHotSale is set, the names in outNames are left out.
 */
package com.zenvarex.qunawan;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.zenvarex.qunawan.http.HttpImpl;
import com.zenvarex.qunawan.util.Tools;
import com.zenvarex.qunawan.vo.AreaVO;
import com.zenvarex.qunawan.vo.ShengFenVO;
import com.zenvarex.qunawan.vo.StorageVO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

public class ProvinceListActivity extends BaseActivity implements OnClickListener {
	private static final String TAG = "ProvinceListActivity";
	private Context mContext;
	private LinearLayout progressBar;
	private Button btnBack;
	private TextView emptyText;
	private HttpImpl mhttp = null;
	/**
	 * Stays null until the fetch returns. If the request fails, it stays null and no list is
	 * built.
	 */
	private ArrayList<AreaVO> mShengfenListSource = null;
	private LinearLayout layoutContent;
	/**
	 * Province names hidden by isOut, but only when StorageVO.isFromHotSale is true.
	 */
	private String[] outNames = { "香港", "澳门", "台湾" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.province_list);
		mContext = this;
		init();
	}

	private void init() {
		mhttp = new HttpImpl();
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		progressBar = (LinearLayout) findViewById(R.id.layoutProgress);
		layoutContent = (LinearLayout) findViewById(R.id.layoutContent);
		emptyText = (TextView) findViewById(R.id.emptyText);

		getShengfenAreaList();
	}

	private void getShengfenAreaList() {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				try {
					mHandler.sendEmptyMessage(6);
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("token", getToken());
					
					mShengfenListSource = mhttp.getShengfenAreaList(mHandler, "https://mobileapp.tourapp.example/api/mobile/qunawan/city/provincelist",
							params);
					// A null result posts nothing, so neither the list nor the empty text appears;
					// only the progress is hidden.
					if (mShengfenListSource != null) {
						mHandler.sendEmptyMessage(80);
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// Hides the progress whether or not the request threw.
					mHandler.sendEmptyMessage(7);
				}
			}
		};
		Thread t = new Thread(r);
		t.start();
	}

	private void showEmpty() {
		emptyText.setVisibility(View.VISIBLE);
		layoutContent.setVisibility(View.GONE);
	}

	/**
	 * Appends views in source order: one header per region, then each shown province row followed
	 * by a divider image. Rows are added to what layoutContent already holds.
	 */
	private void showContent() {
		LayoutInflater mInflater = LayoutInflater.from(mContext);
		AreaVO areaVO;
		for (int i = 0; i < mShengfenListSource.size(); i++) {
			areaVO = mShengfenListSource.get(i);

			LinearLayout layoutHead = (LinearLayout) mInflater.inflate(R.layout.province_list_head, null);
			TextView historyTime = (TextView) layoutHead.findViewById(R.id.historyTime);
			historyTime.setText(areaVO.getName());
			layoutContent.addView(layoutHead);
			// 遍历省份列表
			ArrayList<ShengFenVO> list = areaVO.getProvincelist();
			ShengFenVO vo;
			for (int y = 0; y < list.size(); y++) {
				vo = list.get(y);
				LinearLayout layoutItem = (LinearLayout) mInflater.inflate(R.layout.province_list_item, null);
				LinearLayout layoutItemRow = (LinearLayout) layoutItem.findViewById(R.id.layoutItemRow);
				TextView shengfenName = (TextView) layoutItem.findViewById(R.id.shengfenName);
				// Each row is tagged with its ShengFenVO so onClick can return it. Excluded rows
				// are never added, so they cannot be tapped.
				layoutItemRow.setTag(vo);
				layoutItemRow.setOnClickListener(this);
				if (!isOut(vo.getName())) {
					shengfenName.setText(vo.getName());
					layoutContent.addView(layoutItem);
					ImageView lineImage = new ImageView(mContext);
					lineImage.setBackgroundResource(R.drawable.line_h2);
					lineImage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
					layoutContent.addView(lineImage);
				}
			}
		}

	}

	/**
	 * Uses an exact string match against outNames. It always returns false when isFromHotSale is
	 * off.
	 */
	private boolean isOut(String name) {
		boolean isOut = false;
		if (StorageVO.isFromHotSale) {
			for (int i = 0; i < outNames.length; i++) {
				String outname = outNames[i];
				if (name.equals(outname)) {
					isOut = true;
					break;
				}
			}
		}
		return isOut;
	}

	/**
	 * Runs on the main thread. Codes 6/7 toggle progress, 18 and an empty 80 show the empty text,
	 * and a non-empty 80 builds the list. Each case drops queued duplicates of itself.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Tools.showLongToast(mContext, getString(R.string.network_error));// 网络错误
				removeMessages(0);
				break;
			case 6:
				progressBar.setVisibility(View.VISIBLE);
				removeMessages(6);
				break;
			case 7:
				progressBar.setVisibility(View.GONE);
				removeMessages(7);
				break;
			case 9:
				Tools.showLongToast(mContext, msg.obj.toString());
				removeMessages(9);
				break;
			case 18:
				showEmpty();
				removeMessages(18);
				break;
			case 80:
				if (mShengfenListSource.size() == 0) {
					showEmpty();
				} else {
					showContent();
				}
				removeMessages(80);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.btnBack:
				finish();
				break;
			case R.id.layoutItemRow:
				// The tag was set in showContent.
				ShengFenVO vo = (ShengFenVO) v.getTag();
				if (vo != null) {
					// ShequActivity is only named as the intent's class. The intent is passed to
					// setResult as result data and is not started.
					Intent intent = new Intent(this, ShequActivity.class);
					intent.putExtra("shengfenVo", vo);
					setResult(RESULT_OK, intent);
					finish();
				}
				break;
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			Tools.writeLog("ProvinceListActivity\r\n>>>>>>>>>>>>>>>>Exception:" + e.getMessage());
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		// Posts the same ongoing notification slot as the other screens that use this tag and id,
		// then reports the page name to MobileProbe.
		showNotify();
		super.onResume();
		MobileProbe.onResume(this, "省份选择页面");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobileProbe.onPause(this, "省份选择页面");
	}

	/**
	 * 显示常驻通知栏
	 */
	private void showNotify() {
		NotificationManager notiManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Intent notifyIntent = new Intent(this, ProvinceListActivity.class);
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

}

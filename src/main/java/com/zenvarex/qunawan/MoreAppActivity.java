/*
 * Fetches a list of recommended apps on a background thread and shows each entry as a row with an
 * icon and a name; tapping an icon opens that entry's URL with an ACTION_VIEW intent. The worker
 * thread never touches views. It posts numeric codes to mHandler, which makes every UI change on
 * the main thread: 6 before the request, 8 once the list is in, and 7 in all cases at the end.
 * onResume also posts an ongoing notification that brings this activity back to the front.
 */
package com.zenvarex.qunawan;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.zenvarex.qunawan.http.HttpImpl;
import com.zenvarex.qunawan.util.Constants;
import com.zenvarex.qunawan.util.LazyImageLoader;
import com.zenvarex.qunawan.util.Tools;
import com.zenvarex.qunawan.vo.AppVO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

public class MoreAppActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "MoreAppActivity";

	private Context mContext;

	private Button btnBack;

	private TextView emptyText;

	/** 懒加载机制 */
	private LazyImageLoader mLazyImageLoader = new LazyImageLoader(true,
			Constants.KEY_ICON_PATH);

	private LinearLayout layoutProgress;

	private LinearLayout layoutContent;

	private HttpImpl mhttp = null;

	/** 数据源 */
	private ArrayList<AppVO> mListSource = new ArrayList<AppVO>();

	private QNWApplication application = new QNWApplication();

	/**
	 * Created on the main thread, so it runs each code there. Codes 0 and 9 are not sent in this
	 * class, but the handler is passed into the HTTP call. After each case, removeMessages drops
	 * queued copies of the same code so a burst is handled once.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Tools.showLongToast(mContext,
						getString(R.string.network_error));
				this.removeMessages(0);
				break;
			case 6:
				layoutProgress.setVisibility(View.VISIBLE);
				this.removeMessages(6);
				break;
			case 7:
				layoutProgress.setVisibility(View.GONE);
				this.removeMessages(7);
				break;
			case 8:
				// Code 8 chooses the view: empty text for a null or empty result, rows otherwise.
				if (mListSource == null || mListSource.size() == 0) {
					resultEmpty();
				} else {
					showContent();
				}
				this.removeMessages(8);
				break;
			case 9:
				Tools.showLongToast(mContext, msg.obj.toString());
				this.removeMessages(9);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Inflates one more_app_item per entry in list order and appends it to layoutContent. Existing
	 * children are not removed, so each call adds a full set of rows.
	 */
	private void showContent() {
		resultNotEmpty();
		LayoutInflater mInflater = LayoutInflater.from(mContext);

		AppVO appVo = null;
		LinearLayout applayout = null;
		TextView appName = null;

		for (int i = 0; i < mListSource.size(); i++) {
			appVo = mListSource.get(i);
			applayout = (LinearLayout) mInflater.inflate(
					R.layout.more_app_item, null);

			// 应用的图标
			final ImageView appIcon = (ImageView) applayout.findViewById(R.id.appIcon);
			// The placeholder stays until the lazy loader delivers a drawable.
			appIcon.setImageResource(R.drawable.loading);
			// The tag holds the list index for the click handler; for example, the third row gets
			// tag 2 and opens mListSource.get(2).getUrl().
			appIcon.setTag(i);
			appIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String url = mListSource.get(
							Integer.parseInt(v.getTag().toString())).getUrl();
					Uri uri = Uri.parse(url);
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);
				}
			});
			// appIcon is final so the callback can reach this row's view. Only a non-null drawable
			// replaces the placeholder, so a failed load keeps the loading image.
			mLazyImageLoader.loadDrawable(appVo.getIcon(), false,
					new LazyImageLoader.LazyImageCallback() {
						@Override
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl) {
							if (imageDrawable != null) {
								appIcon.setImageDrawable(imageDrawable);
							}
						}
					});

			// 应用的名字
			appName = (TextView) applayout.findViewById(R.id.appName);
			appName.setText(appVo.getName());

			layoutContent.addView(applayout);
		}
	}

	private void resultEmpty() {
		emptyText.setVisibility(View.VISIBLE);
		layoutContent.setVisibility(View.GONE);
	}

	private void resultNotEmpty() {
		emptyText.setVisibility(View.GONE);
		layoutContent.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_app);
		mContext = this;
		init();
	}

	/**
	 * The views must be looked up before getMoreAppList starts, because the handler codes it
	 * triggers read them.
	 */
	private void init() {
		mhttp = new HttpImpl();
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);

		layoutProgress = (LinearLayout) findViewById(R.id.layoutProgress);

		emptyText = (TextView) findViewById(R.id.emptyText);
		layoutContent = (LinearLayout) findViewById(R.id.layoutContent);

		// 获取更多应用的列表
		getMoreAppList();
	}

	/**
	 * 获取更多应用的列表
	 */
	private void getMoreAppList() {
		// Runs the network request off the main thread; only this runnable assigns mListSource.
		Runnable r = new Runnable() {
			@Override
			public void run() {
				try {
					mHandler.sendEmptyMessage(6);
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("token", application.getToken());
					mListSource = mhttp.getMoreAppList(mHandler,
							"https://mobileapp.travelapp.example/api/mobile/base/recmdapps", params);
					// Sent only when the request returns normally. After a caught exception, only
					// code 7 follows, so neither the empty text nor the rows are updated.
					mHandler.sendEmptyMessage(8);
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// Hides the progress layout whether the request succeeded or failed.
					mHandler.sendEmptyMessage(7);
				}

			}
		};
		new Thread(r).start();
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.btnBack:
				finish();
				break;
			default:
				break;
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			Tools.writeLog(TAG + "\r\n>>>>>>>>>>>>>>>>Exception:"
					+ e.getMessage());
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		// The notification is reposted on every resume, before super.onResume.
		showNotify();

		super.onResume();
		MobileProbe.onResume(this, "更多应用页面");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobileProbe.onPause(this, "更多应用页面");
	}

	/**
	 * 显示系统通知
	 */
	private void showNotify() {

		// Uses tag "QuLvYou" and id 1002, the same pair as the album page, so each post replaces
		// the earlier notification instead of adding another. FLAG_NO_CLEAR keeps it through a
		// clear-all.
		NotificationManager notiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Intent notifyIntent = new Intent(this, MoreAppActivity.class);
		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		PendingIntent appIntent = PendingIntent.getActivity(this, 0,
				notifyIntent, 0);
		Notification myNoti = new Notification();
		// 不可被清除
		myNoti.flags = Notification.FLAG_NO_CLEAR;
		myNoti.icon = R.drawable.icon_title;
		myNoti.tickerText = getString(R.string.app_name);
		myNoti.defaults = Notification.DEFAULT_LIGHTS;
		myNoti.setLatestEventInfo(this, getString(R.string.app_name),
				getString(R.string.app_title_desc), appIntent);
		notiManager.notify("QuLvYou", 1002, myNoti);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event finishes the activity and consumes it. Auto-repeat events
		// and other keys fall through to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

}

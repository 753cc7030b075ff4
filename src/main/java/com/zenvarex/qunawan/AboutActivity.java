/*
 * Shows the About screen with three buttons: back closes it, and support and home open the
 * feedback and main screens and then close this one. Each resume posts a status-bar notification
 * that leads back here, and resume and pause are reported to the analytics probe under this page's
 * label.
 */
package com.zenvarex.qunawan;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.zenvarex.qunawan.vo.StorageVO;

public class AboutActivity extends Activity implements View.OnClickListener{
	
	private Button btnBack;
	private Button btnHome;
	private Context mContext;
	private Button btnSuport;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        mContext = this;
        initLayout();
	}
	private void initLayout(){
		btnBack = (Button)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		
		btnHome = (Button)findViewById(R.id.btnHome);
		btnHome.setOnClickListener(this);
		
		btnSuport= (Button)findViewById(R.id.btnSuport);
		btnSuport.setOnClickListener(this);
		
	}
	@Override
	public void onClick(View v) {
		// One Intent serves both navigation cases; the back case never uses it.
		Intent it = new Intent();
		switch (v.getId()) {
		// This class extends Activity rather than BaseActivity, so these starts get no custom
		// transition animation.
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnSuport:
			// The feedback type goes into the shared static holder before the start, because no
			// extra is put on the Intent.
			StorageVO.feedbacktype=1;
			it.setClass(mContext, FeedBackActivity.class);
			startActivity(it);
			// Finishing right after the start keeps About out of the back stack.
			finish();
			break;
		case R.id.btnHome:
			it.setClass(mContext, MainActivity.class);
			startActivity(it);
			finish();
			break;
		default:
			break;
		}
	}

	
	@Override
	protected void onResume() {
		// Posted on every resume; the fixed tag and id make each post replace the earlier
		// notification instead of adding another.
		showNotify();
		super.onResume();

		MobileProbe.onResume(this, "关于页面");
	}
	
    @Override
	protected void onPause() {
		super.onPause();
		MobileProbe.onPause(this, "关于页面");
	}
    
    private void showNotify() {
		NotificationManager notiManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Intent notifyIntent = new Intent(this, AboutActivity.class);
		// REORDER_TO_FRONT brings an existing About instance forward instead of creating another
		// when the notification is tapped.
		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		PendingIntent appIntent = PendingIntent.getActivity(this, 0, notifyIntent,
				0);
		Notification myNoti = new Notification();
		// FLAG_NO_CLEAR keeps the notification when the user clears all notifications.
		myNoti.flags = Notification.FLAG_NO_CLEAR;
		myNoti.icon = R.drawable.icon_title;
		myNoti.tickerText = getString(R.string.app_name);
		myNoti.defaults = Notification.DEFAULT_LIGHTS;
		myNoti.setLatestEventInfo(this, getString(R.string.app_name), 
				getString(R.string.app_title_desc), appIntent);
		notiManager.notify("QuLvYou", 1002, myNoti);
	}
    /***
	 * 返回键：关闭当前页面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event finishes the screen; repeats from a held key go to the default
		// handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}

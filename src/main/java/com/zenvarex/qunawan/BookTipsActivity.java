/*
 * Lists the booking notes of the ticket held in StorageVO.bookVO. init finds the back button and
 * root layout, then showTips inflates one title-and-content row per info-list entry, or a single
 * default row when the list is null or empty. Each resume re-posts the shared ongoing
 * notification. The back button and the back key both finish the page.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.zenvarex.qunawan.util.Tools;
import com.zenvarex.qunawan.vo.ExtVO;
import com.zenvarex.qunawan.vo.StorageVO;

import java.util.ArrayList;

public class BookTipsActivity extends BaseActivity implements View.OnClickListener {
    
	private static final String TAG = "BookTipsActivity";
	
	private LinearLayout progressBar;
	
	private Context mContext;
    
	private Button btnBack;
	/**
	 * Assigned in showTips before any row is inflated.
	 */
	private LayoutInflater Inflater;
	private LinearLayout layoutRoot;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreateWitustomHeader(savedInstanceState, R.layout.booktips);
		mContext = this;
        init();
    }
	
    private void init() {
        btnBack = (Button) this.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        layoutRoot = (LinearLayout)this.findViewById(R.id.layoutRoot);
        showTips();
    }
    
    private void showTips(){
    	Inflater = LayoutInflater.from(mContext);
    	ArrayList<ExtVO> list = StorageVO.bookVO.getInfoList();
    	if(list!=null&&list.size()!=0){
    		for(int i=0;i<list.size();i++){
    			ExtVO vo = list.get(i);
    			// Inflated without a parent and attached by addView below, so rows stack in list
    			// order.
    			LinearLayout rowView = (LinearLayout)Inflater.inflate(R.layout.booktips_item, null);
    			TextView title = (TextView)rowView.findViewById(R.id.title);
    			title.setText(vo.getTitle());
    			TextView content = (TextView)rowView.findViewById(R.id.content);
    			content.setText(vo.getContent());
    			layoutRoot.addView(rowView);
    		}
    	}else{
    		// The fallback row keeps the page from being blank when no notes were supplied.
    		LinearLayout rowView = (LinearLayout)Inflater.inflate(R.layout.booktips_item, null);
    		((TextView)rowView.findViewById(R.id.title)).setText("购买须知");
    		((TextView)rowView.findViewById(R.id.content)).setText("请凭有效证件办理登记入住");
    		layoutRoot.addView(rowView);
    	}
    }

    @Override
    protected void onResume() {
        super.onResume();
        showNotify();
		MobileProbe.onResume(this, "订单提示页面");
    }
    
    @Override
    protected void onPause() {
        super.onPause();
		MobileProbe.onPause(this, "订单提示页面");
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
		}catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			Tools.writeLog(TAG + "\r\n>>>>>>>>>>>>>>>>Exception:" + e.getMessage());
			e.printStackTrace();
		}
	}
    
    /**
     * Created on the main thread, so its cases run on the UI thread; each case clears further
     * queued messages of its own kind.
     */
    private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0: // network error
				removeMessages(0);
				showLongToast(getString(R.string.network_error));
				break;
			case 6: // progress begin
				progressBar.setVisibility(View.VISIBLE);
				removeMessages(6);
				break;
			case 7: // progress end
				progressBar.setVisibility(View.GONE);
				removeMessages(7);
				break;
			case 9: // server message
				Tools.showLongToast(mContext, msg.obj.toString());
				removeMessages(9);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Uses the same tag and id as BookTicketActivity, so this replaces that notification, and
	 * tapping it brings this page back to the front.
	 */
	private void showNotify(){
		NotificationManager notiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Intent notifyIntent = new Intent(this, BookTipsActivity.class);
		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		PendingIntent appIntent = PendingIntent.getActivity(this, 0,notifyIntent, 0);
		Notification myNoti = new Notification();
		myNoti.flags = Notification.FLAG_NO_CLEAR;
		myNoti.icon = R.drawable.icon_title;
		myNoti.tickerText = getString(R.string.app_name);
		myNoti.defaults = Notification.DEFAULT_LIGHTS;
		myNoti.setLatestEventInfo(this, getString(R.string.app_name),getString(R.string.app_title_desc), appIntent);
		notiManager.notify("QuLvYou", 1002, myNoti);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event finishes the page; held-key repeats and other keys fall
		// through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK&& event.getRepeatCount() == 0) {
			finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}

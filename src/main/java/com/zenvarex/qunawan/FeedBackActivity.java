/*
 * Collects a feedback or support message and posts it, with the user's token and location, to the
 * server. init prefills the text box with a prompt chosen by StorageVO.feedbacktype; post rejects
 * empty, overlong or unchanged text before sendRequest builds the parameters. The upload runs on a
 * worker thread that reports back to mHandler through message codes for showing and closing the
 * progress dialog, a network error, a server error text or success. On success the worker also
 * closes the screen.
 */
package com.zenvarex.qunawan;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.zenvarex.qunawan.http.HttpClient;
import com.zenvarex.qunawan.util.CString;
import com.zenvarex.qunawan.util.FormFile;
import com.zenvarex.qunawan.util.Parser;
import com.zenvarex.qunawan.util.Tools;
import com.zenvarex.qunawan.vo.StorageVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener{
	
	private static final String TAG = "FeedBackActivity";
	
	private Button btnBack;
	private Button btnSend;
	private EditText content;
	private TextView poiTitle;
	private Context mContext;
	private String mPhotoPath = null;
	private String strContent;
	/**
	 * Owned by show/closeProgressDialog; it is nulled on close, so a second close message does
	 * nothing.
	 */
	private ProgressDialog mDialog; 
	
    private void showProgressDialog() { 
    	mDialog = new ProgressDialog(this);   
    	mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);  
    	mDialog.setMessage(getString(R.string.setting_posttingdata));   
    	mDialog.show();
    }
    
    private void closeProgressDialog(){
    	if(mDialog != null){
    		mDialog.cancel();
    		mDialog.dismiss();
    		mDialog = null;
    	}
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Uses the base class's header setup instead of setContentView so the layout gets the
		// shared title bar.
		super.onCreateWitustomHeader(savedInstanceState, R.layout.feedback);
		mContext = this;
		init();
	}
	
	private void init(){
		btnBack = (Button)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		btnSend = (Button)findViewById(R.id.btnSend);
		btnSend.setOnClickListener(this);
		
		poiTitle = (TextView)findViewById(R.id.poiTitle);
		content = (EditText) findViewById(R.id.content);
		content.requestFocus();
		// Type 0 selects the general feedback title and prompt; any other value selects the
		// support variant.
		if(StorageVO.feedbacktype == 0){
			poiTitle.setText(this.getResources().getString(R.string.more_feedback));
			strContent = this.getResources().getString(R.string.more_feedback_commond);
		}else{
			poiTitle.setText(this.getResources().getString(R.string.more_suport));
			strContent = this.getResources().getString(R.string.more_feedback_suport);
		}
		int position = content.getSelectionStart();
		// The prompt is inserted as real text at the cursor, which is why post compares the input
		// against it.
		content.getText().insert(position, strContent);
	}
	
	private void hideInput(){
		final Timer timer = new Timer();  
		// Hiding is delayed 100 ms and the timer cancels itself after one run, so each send uses a
		// single short-lived timer thread.
		timer.schedule(new TimerTask() {  
				public void run() {  
					timer.cancel();
					InputMethodManager inputManager = (InputMethodManager)FeedBackActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE); 
					View focus = FeedBackActivity.this.getCurrentFocus();
					if (focus != null) {
						inputManager.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}                             } }, 100); 
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.btnBack:
				finish();
				break;
			case R.id.btnSend:
				hideInput();
				post();
				break;
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			Tools.writeLog("FeedBackActivity\r\n>>>>>>>>>>>>>>>>Exception:" + e.getMessage());
			e.printStackTrace();
		}
	}
	
	private void post(){
		String strContent = content.getText().toString();
		// Valid length is 1 to 140 characters; for example 141 characters or an empty box both
		// show the same toast and send nothing.
		if(strContent.length() > 140 || strContent.length() == 0){
			Tools.showShortToast(mContext, getString(R.string.content_too_mini_long));
			return;
		}
		// Sending the untouched prompt, in any letter case, counts as empty input.
		if(strContent.equalsIgnoreCase(this.strContent)){
			Tools.showShortToast(mContext, getString(R.string.content_too_mini_long));
			return;
		}
		sendRequest(strContent);
	}

	private void sendRequest(final String content) {
		if (Tools.isNetworkAvailable(this)) {
			final HashMap<String, String> params = new HashMap<String, String>();
			// Without a token the method returns silently, before the progress dialog is shown.
			if(getToken() == null)
				return;
			params.put("token", getToken());
			params.put("content", content);
			params.put("srctype", "1");
			params.put("lat", String.valueOf(getAddressVO().getLat()));
			params.put("lng", String.valueOf(getAddressVO().getLng()));
			params.put("lid", String.valueOf(getAddressVO().getLid()));
			params.put("city", getAddressVO().getCity());
			
			// Shows the dialog on the UI thread before the worker starts; message 29 closes it
			// once the request returns.
			mHandler.sendEmptyMessage(28);
			Runnable rPost = new Runnable() {
				public void run() {
					ArrayList<FormFile> listFileContant = new ArrayList<FormFile>();
					// The array holds one file only when a photo path is set; otherwise an empty
					// array is sent.
					if(!CString.isNullOrEmpty(mPhotoPath)){
						listFileContant.add(new FormFile(mPhotoPath,"pic_file"));
					}
					
					int iLength = listFileContant.size();
					FormFile[] listFile = new FormFile[iLength];
					if(iLength != 0){
						for(int j=0;j<iLength;j++){
							listFile[j] = listFileContant.get(j);					
						}
					}
					// 发送反馈请求
					String backStr = HttpClient.postData("https://mobileapp.service.example/api/mobile/blog/sendblog", params, listFile);
					Log.d(TAG, "feedback>>>>>>>>>>>>>>>>>>>>>>" + backStr);
					// The dialog is closed before the reply is inspected, so it goes away on every
					// outcome.
					mHandler.sendEmptyMessage(29);
					// The HTTP helper reports failure with this string instead of throwing, so it
					// is checked before parsing.
					if (backStr.equals("network_error")) {
						mHandler.sendEmptyMessage(0);
					} else {
						JSONObject json = Parser.asJSONObject(backStr);
						boolean success = Parser.getBoolean("success", json);
						if (success) {
							mHandler.sendEmptyMessage(16);
							// The screen is finished from the worker thread right after the
							// success toast is queued.
							finish();
						} else {
							// On failure the server's "data" field is shown to the user through
							// message 9.
							String errorMessage = Parser.getRawString("data", json);
							Message msg = new Message();
							msg.what = 9;
							msg.obj = errorMessage;
							mHandler.sendMessage(msg);
						}
					}
				}
			};
			Thread th = new Thread(rPost);
			th.start();
		} else {
			mHandler.sendEmptyMessage(0);
		}
	}

	@Override
	protected void onResume() {
		// The notification is reposted before the base resume runs; both files share one
		// notification tag and id.
		showNotify();
		super.onResume();
		MobileProbe.onResume(this, "用户反馈页面");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobileProbe.onPause(this, "用户反馈页面");
	}

	private final Handler mHandler = new Handler() {
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);

	switch (msg.what) {
		case 0:
			Tools.showLongToast(mContext, getString(R.string.network_error));
			  removeMessages(0);
			break;
		case 9:
			Tools.showLongToast(mContext, msg.obj.toString());
			removeMessages(9);
			break;
		case 16:
			showShortToast(getString(R.string.action_success));
			removeMessages(16);
			break;
		case 28:
			showProgressDialog();
			removeMessages(28);
			break;
		case 29:
			closeProgressDialog();
			removeMessages(29);
			break;
		}	
	}	
	};
	
	private void showNotify(){
		NotificationManager notiManager=(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		Intent notifyIntent = new Intent(FeedBackActivity.this, FeedBackActivity.class);
		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		PendingIntent appIntent = PendingIntent.getActivity(FeedBackActivity.this, 0, notifyIntent, 0);

		Notification myNoti = new Notification();
	    myNoti.flags=Notification.FLAG_NO_CLEAR;
	    myNoti.icon=R.drawable.icon_title;
		myNoti.tickerText=getString(R.string.app_name);
	    myNoti.defaults = Notification.DEFAULT_LIGHTS;
	    myNoti.setLatestEventInfo(FeedBackActivity.this, getString(R.string.app_name), getString(R.string.app_title_desc), appIntent);
		notiManager.notify("QuLvYou",1002,myNoti);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press finishes the screen; key repeats go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

}

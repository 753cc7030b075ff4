/*
 * Builds a prefilled email from the item chosen for sharing in the shared StorageVO state, lets
 * the user edit the recipient, subject and body, and hands them to an email app picked through a
 * system chooser. init() reads StorageVO.sharefrom to choose which of coupon, youJiDetailVO or
 * poiDetailVO to describe, builds an HTML string, and converts it with Html.fromHtml so the "<br>"
 * separators become line breaks in the body field. onClick checks the recipient and body before
 * calling sendEmail(), and onResume reposts an ongoing notification that brings this screen back
 * to the front.
 */
package com.zenvarex.qunawan;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.zenvarex.qunawan.util.Tools;
import com.zenvarex.qunawan.vo.PtagVO;
import com.zenvarex.qunawan.vo.StorageVO;

import java.util.Timer;
import java.util.TimerTask;

public class ShareEmailActivity extends BaseActivity implements View.OnClickListener{
	private static final String TAG = "PoiShareEmailActivity";

	private Context mContext;
	private Button btnBack;
	private Button btnSend;
	
	private EditText emailReciver;
	private EditText emailSubject;
	private EditText emailBody;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreateWitustomHeader(savedInstanceState,
				R.layout.poi_share_email);
		mContext = this;
		init();
	}
	
	private void init() {
        btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        btnSend = (Button) findViewById(R.id.btnSend);
        btnSend.setOnClickListener(this);
        
        emailReciver = (EditText) findViewById(R.id.emailReciver);
        emailSubject = (EditText) findViewById(R.id.emailSubject);
        
        // If sharefrom matches none of "0", "1" or "2", sb stays empty and the body field starts
        // blank, which the send check then rejects until the user types something.
        StringBuffer sb = new StringBuffer();
        // equalsIgnoreCase is called on sharefrom itself, so sharefrom must be non-null before
        // this screen opens, and the object for the matching branch must be filled as well.
        if(StorageVO.sharefrom.equalsIgnoreCase("2")){
            sb.append(StorageVO.coupon.getTitle());
            sb.append("--"+StorageVO.coupon.getCoupondetail());
            sb.append("<br>网址:"+"http://www.tripshare.example/youhui/" + StorageVO.coupon.getId());
        }else if(StorageVO.sharefrom.equalsIgnoreCase("1")){
            sb.append("["+StorageVO.youJiDetailVO.getTitle()+"]");
            // The share text is trimmed so that leading or trailing whitespace does not add blank
            // space after the title line.
            String content = StorageVO.youJiDetailVO.getShareconten().trim();  
            sb.append("<br>"+content);
            sb.append("<br>网址:"+"http://www.tripshare.example/journey/" + StorageVO.youJiDetailVO.getId());
        }else if(StorageVO.sharefrom.equalsIgnoreCase("0")){
            sb.append("我发现一个好玩的地方，推荐给大家看看。<br>");
            if(StorageVO.poiDetailVO.getName().trim().length()>0){
                sb.append("这个地儿名字叫:"+StorageVO.poiDetailVO.getName()+"<br>");
            }
            // Each tag name is appended with a leading comma, and the first comma is cut off
            // afterwards; for example, tags "A" and "B" give ",A,B", which becomes "A,B".
            String srrlabel = "";
            for (int i = 0; i < StorageVO.poiDetailVO.getPtagList().size(); i++) {
                srrlabel += ","+((PtagVO) StorageVO.poiDetailVO.getPtagList().get(i)).getName();
            }
            if (srrlabel.length() > 0) {
                srrlabel = srrlabel.substring(",".length(), srrlabel.length());
                // Joined labels longer than 8 characters are cut to 8 and get "..." appended; for
                // example, "Beach,Hiking" (12 characters) becomes "Beach,Hi...".
                if (srrlabel.length() > 8) {
                    srrlabel = srrlabel.substring(0, 8) + "...";
                }
                sb.append("特色是:"+srrlabel+"<br>");
            }
            // The link line is added only when lid is positive, even though the link itself is
            // built from getCode().
            if(StorageVO.poiDetailVO.getLid()>0){
                sb.append("网址是:"+"http://www.tripshare.example/poi/" + StorageVO.poiDetailVO.getCode()+"<br>");
            }
        }
        emailBody = (EditText) findViewById(R.id.emailBody);
        emailBody.setText(Html.fromHtml(sb.toString()));
    }

    @Override
    public void onClick(View v) {
        
        try {
            switch (v.getId()) {
                case R.id.btnBack:
                    finish();
                    break;
                case R.id.btnSend:
                    //隐藏输入键盘
                    hideInput();
                    // Both checks run on trimmed text, so a field holding only spaces counts as
                    // empty and nothing is sent.
                    if(this.emailReciver.getText().toString().trim().length()==0){
                        Tools.showLongToast(mContext, getString(R.string.email_recever_empty));
                        return;
                    }
                    
                    if(this.emailBody.getText().toString().trim().length()==0){
                        Tools.showLongToast(mContext, getString(R.string.email_content_empty));
                        return;
                    }
                    sendEmail();
                    break;
                default:
                    break;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Tools.writeLog(TAG + "\r\n>>>>>>>>>>>>>>>>Exception:" + e.getMessage());
            e.printStackTrace();
        }
    }
    
    /**
     * 隐藏输入键盘
     */
    private void hideInput() {
        // The keyboard is hidden 100 ms later on a Timer thread, and the timer cancels itself
        // inside run so that it fires only once.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                timer.cancel();
                InputMethodManager imm = (InputMethodManager) ShareEmailActivity.this.getSystemService(INPUT_METHOD_SERVICE);
                View focus = ShareEmailActivity.this.getCurrentFocus();
                if (focus != null) {
                    imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }, 100);
    }

    private void sendEmail() {
        Intent email = new Intent(android.content.Intent.ACTION_SEND);  
        email.setType("plain/text");  

        // The trimmed recipient text becomes the single element of the EXTRA_EMAIL array and is
        // not split on commas.
        String strReciver = this.emailReciver.getText().toString().trim();
        String[] recivers = { strReciver };
        
        String subject = this.emailSubject.getText().toString();
        String body = this.emailBody.getText().toString();
                
        email.putExtra(android.content.Intent.EXTRA_EMAIL, recivers);  
        email.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);  
        email.putExtra(android.content.Intent.EXTRA_TEXT, body);  
        // createChooser makes the user pick the email app each time, rather than using a saved
        // default.
        startActivity(Intent.createChooser(email, "请选择邮件发送软件"));  
    }
    
    @Override
    protected void onResume() {
        // showNotify runs on every resume, so the notification is reposted whenever the user
        // returns to this screen.
        showNotify();
        super.onResume();
        MobileProbe.onResume(this, "分享到邮箱页面");
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        MobileProbe.onPause(this, "分享到邮箱页面");
    }
    
    /**
     * FLAG_NO_CLEAR keeps the notification from being swiped away, and
     * FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing instance forward instead of stacking a new
     * one. The tag and id are the same as in ShareTuShuoActivity, so each screen replaces the
     * other's notification.
     */
    private void showNotify() {
        NotificationManager notiManager = (NotificationManager) getSystemService(this.NOTIFICATION_SERVICE);
        Intent notifyIntent = new Intent(this, ShareEmailActivity.class);
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        PendingIntent appIntent = PendingIntent.getActivity(this, 0, notifyIntent, 0);
        Notification myNoti = new Notification();
        myNoti.flags = Notification.FLAG_NO_CLEAR;
        myNoti.icon = R.drawable.icon_title;
        myNoti.tickerText = getString(R.string.app_name);
        myNoti.defaults = Notification.DEFAULT_LIGHTS;
        myNoti.setLatestEventInfo(this, getString(R.string.app_name),getString(R.string.app_title_desc), appIntent);
        notiManager.notify("QuLvYou",1002, myNoti);
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back press (repeat count 0) finishes the screen and returns false.
		// Held-down repeats and every other key go to the superclass.
		boolean result = true;
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			result = false;
			finish();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}

/*
 * Collects a ticket order for the ticket held in StorageVO.bookVO and submits it; bookVO must be
 * set before this activity starts, since init reads it straight away. init fills the screen from
 * bookVO and keeps the running total in step with the typed count. The date comes back from
 * DateWidget through onActivityResult. The book button runs a chain of checks, stores the total in
 * StorageVO and calls doBook. doBook's worker thread sends the order and then posts message 10 to
 * mHandler, which opens BookResultActivity on the UI thread.
 */
package com.zenvarex.qunawan;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.zenvarex.qunawan.calendar.DateWidget;
import com.zenvarex.qunawan.http.HttpImpl;
import com.zenvarex.qunawan.util.CString;
import com.zenvarex.qunawan.util.DateTime;
import com.zenvarex.qunawan.util.Tools;
import com.zenvarex.qunawan.vo.StorageVO;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;

public class BookTicketActivity extends BaseActivity implements View.OnClickListener {
  
	private final static String TAG = "BookNowActivity";
	
	private LinearLayout progressBar;
	
	private Context mContext;
	private ProgressDialog progressDialog = null;
	private HttpImpl mhttp = null;
	
	private Button btnBack, btnHome, btnBook;
	private TextView selDate;
	private EditText bookCount, ticketMan, telephone;
	private TextView totalPrice, txtLook;
	private CheckBox checkBox;
	private LinearLayout arrowLayout;
	/**
	 * Request code given to the date picker; onActivityResult only takes a date back when the
	 * returned request code equals it.
	 */
	private static final int KEY_CALENDAR_RESULTCODE = 0x5a;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets up the bookticket layout through the base class helper onCreateWitustomHeader; init
        // must follow it because every findViewById in init needs that layout.
        super.onCreateWitustomHeader(savedInstanceState, R.layout.bookticket);
		mContext = this;
        init();
    }
	
    private void init() {
        // One HttpImpl is kept for the activity and used later from doBook's worker thread.
        mhttp = new HttpImpl();
        
        btnBack = (Button) this.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        btnHome = (Button) this.findViewById(R.id.btnHome);
        btnHome.setOnClickListener(this);
		
        TextView name=(TextView) this.findViewById(R.id.name);
        name.setText(StorageVO.bookVO.getPolicyName());
        
        TextView price=(TextView) this.findViewById(R.id.price);
        price.setText("￥"+StorageVO.bookVO.getPrice());
        
        TextView toolTip=(TextView) this.findViewById(R.id.toolTip);
        // A null or empty tip shows a fixed "none" notice instead of a bare label.
        if(!CString.isNullOrEmpty(StorageVO.bookVO.getTips())){
        	toolTip.setText("友情提示："+StorageVO.bookVO.getTips());
        }else{
        	toolTip.setText("友情提示：无");
        }
        
        selDate = (TextView)this.findViewById(R.id.selDate);
        selDate.setOnClickListener(this);
        
        bookCount=(EditText) this.findViewById(R.id.bookCount);
        bookCount.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                if(bookCount.getText().length()>0){
                	try{
                	int count = Integer.parseInt(bookCount.getText().toString());
                	float price = (float)count * Integer.parseInt(StorageVO.bookVO.getPrice());
                	totalPrice.setText("订单总额：￥"+String.valueOf(price));
                	}catch (NumberFormatException e) {
                		e.printStackTrace();
                	}
                }
            }
        });
        ticketMan=(EditText) this.findViewById(R.id.ticketMan);
        telephone=(EditText) this.findViewById(R.id.telephone);
        
        
        txtLook = (TextView) this.findViewById(R.id.txtLook);
        txtLook.setOnClickListener(this);
        
        checkBox = (CheckBox)this.findViewById(R.id.checkBox);
        arrowLayout = (LinearLayout)this.findViewById(R.id.arrowLayout);
        arrowLayout.setOnClickListener(this);
        totalPrice =(TextView) this.findViewById(R.id.totalPrice);
        // Starts at the unit price, which matches a count of one before anything is typed.
        totalPrice.setText("订单总额：￥"+StorageVO.bookVO.getPrice());
        
        btnBook=(Button) this.findViewById(R.id.btnBook);
        btnBook.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        showNotify();
		MobileProbe.onResume(this, "订单页面");
    }
    
    @Override
    protected void onPause() {
        super.onPause();
		MobileProbe.onPause(this, "订单页面");
    }
		
    @Override
    public void onClick(View v) {
		try{
			switch (v.getId()) {
			case R.id.btnBack:
				finish();
				break;
			case R.id.btnHome:
				Intent it = new Intent();
				it.setClass(mContext, MainActivity.class);
				startActivity(it);
				finish();
				break;
			case R.id.btnBook:
				// Checks run in this order and stop at the first failure: count present, date
				// present, count above zero, count within [min, max], holder named, phone present
				// and exactly 11 characters, terms box ticked. With min 1 and max 5, a count of 6
				// is refused. An unparsable min, max or count throws into the generic catch below,
				// which logs it and shows no toast.
				if(bookCount.getText().length()>0){
					int min = Integer.parseInt(StorageVO.bookVO.getMinT());
					int max = Integer.parseInt(StorageVO.bookVO.getMaxT());
					int count = Integer.parseInt(bookCount.getText().toString());
					
					// The date counts as picked only if the label splits into exactly three
					// dash-separated parts. This check comes before the count checks, so a count
					// of 0 with no date reports the date first.
					String strings[] = selDate.getText().toString().split("-");
					if(strings.length!=3){
						showLongToast("请选择游玩日期");
						break;
					}
					
					if(count>0){
						if(count<min||count>max){
							showLongToast("预定票数不能小于"+min+"大于"+max);
						}else{
							if(CString.isNullOrEmpty(ticketMan.getText().toString())){
								showLongToast("取票人不能为空");
							}else{
								if(CString.isNullOrEmpty(telephone.getText().toString())){
									showLongToast("联系电话不能为空");
								}else if(telephone.getText().toString().length()!=11){
									showLongToast("手机号吗必须为11位");
								}else{
									if(checkBox.isChecked()){
										// The total is recomputed from count and unit price rather
										// than read from the label. serialId is emptied before
										// doBook stores the server's returned value in it.
										float price = (float)count * Integer.parseInt(StorageVO.bookVO.getPrice());
										StorageVO.totalprice = String.valueOf(price);
										StorageVO.serialId = "";
										doBook();
									}else{
										showLongToast("请阅读订购须知并接受条款");
									}
								}
							}
						}
					}else{
						showLongToast("请输入预定票数");
					}
				}else{
					showLongToast("票数不能为空");
				}
				break;
			case R.id.txtLook:
				Intent it1 = new Intent();
				it1.setClass(mContext, BookTipsActivity.class);
				startActivity(it1);
				break;
			case R.id.selDate:
				Intent intent = new Intent(mContext, DateWidget.class);
				Bundle dateBundle = new Bundle();
				dateBundle.putInt("type", 0);
				intent.putExtras(dateBundle);
				startActivityForResult(intent, KEY_CALENDAR_RESULTCODE);
				break;
			case R.id.arrowLayout:
				Intent it2 = new Intent();
				it2.setClass(mContext, BookTipsActivity.class);
				startActivity(it2);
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
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or other result codes leave the shown date unchanged. The returned string is
		// what btnBook later splits on dashes and what doBook converts for the request.
		switch (resultCode) {
		case Activity.RESULT_OK:
			if (requestCode == KEY_CALENDAR_RESULTCODE) {
				String datetime = (String) data.getSerializableExtra("datetime");
				selDate.setText(datetime);
			} 
			break;
		default:
			break;
		}
	}
    
    private void doBook(){
    	// The modal, indeterminate dialog stays up until the worker's finally block dismisses it,
    	// whether the request succeeds or fails.
    	progressDialog = ProgressDialog.show(mContext,getResources().getString(R.string.progress_Dialog_title), getResources().getString(R.string.text_submitting), true);
    	Runnable r = new Runnable(){
          	@Override
    		public void run() {
    			try {
    				HashMap<String, String> params = new HashMap<String, String>();
    				// Values are read from the views on the worker thread after onClick has
    				// already validated them.
    				params.put("token", getToken());
    				params.put("sceneryid", StorageVO.poicode);
    				params.put("ticketid", StorageVO.bookVO.getTicketid());
    				params.put("traveltime", DateTime.getTimeMillisByDate(selDate.getText().toString()));
    				params.put("unitprice", String.valueOf(StorageVO.bookVO.getPrice()));
    				params.put("ticketnum", bookCount.getText().toString());
    				params.put("name", ticketMan.getText().toString());
    				params.put("mobile", telephone.getText().toString());
    				// mHandler is passed in along with the parameters, and the returned value is
    				// kept in StorageVO.serialId for later screens.
    				StorageVO.serialId = mhttp.doBook(mHandler, "https://mobileapp.travel-app.example/api/mobile/qunawan/book2/submitorder",params);
    				// open the booking result page
    				mHandler.sendEmptyMessage(10);
    			} catch (IOException e) {
    				// Any exception skips message 10, so the result page opens only after
    				// mhttp.doBook returns normally; failures are only printed.
    				e.printStackTrace();
    			} catch (JSONException e) {
    				e.printStackTrace();
    			} catch (Exception e) {
    				e.printStackTrace();
    			} finally {
    				progressDialog.dismiss();
    			}
    		}
    	};
    	new Thread(r).start();
    }
    
    
    /**
     * Built on the main thread during construction, so handleMessage runs on the UI thread and may
     * touch views and start activities. Each case removes any further queued messages of the same
     * kind, so repeats are dropped.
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
				showLongToast(msg.obj.toString());
				removeMessages(9);
				break;
			case 10: // booking submitted
				// Opens the result page without finishing this one, so going back returns to the
				// filled form.
				Intent it = new Intent();
				it.setClass(mContext, BookResultActivity.class);
				startActivity(it);
			
				removeMessages(10);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Runs on every resume and posts a notification the user cannot clear, under tag "QuLvYou" and
	 * id 1002. BookTipsActivity posts with the same pair, so each replaces the other's. Tapping it
	 * brings an existing instance of this activity to the front rather than stacking a new one.
	 */
	private void showNotify(){
		NotificationManager notiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Intent notifyIntent = new Intent(this, BookTicketActivity.class);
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
		// Only the first back-key event finishes the activity; repeats from a held key and all
		// other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK&& event.getRepeatCount() == 0) {
			finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}

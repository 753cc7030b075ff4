/*
 * Collects a hotel booking for the policy stored in StorageVO.bookVO. It shows the policy name,
 * price and tips, and recomputes the total as rooms × price × day count whenever the room field is
 * edited. Pressing the book button validates the form, and doBook then sends the order on a
 * background thread. The returned order number and the computed total go into shared StorageVO
 * fields, and message 10 on mHandler opens BookResultActivity, which reads those fields. Each
 * resume posts an ongoing notification that reopens this screen.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.zenvarex.qunawan.data.DateSelector;
import com.zenvarex.qunawan.http.HttpImpl;
import com.zenvarex.qunawan.util.CString;
import com.zenvarex.qunawan.util.DateTime;
import com.zenvarex.qunawan.util.Tools;
import com.zenvarex.qunawan.vo.StorageVO;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;

/*******************************************************************************
 * 描述：酒店预定页面
 ******************************************************************************/

public class BookHotelActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Request code passed to startActivityForResult when DateSelector is opened from the selDate
	 * click.
	 */
	private static final int KEY_CALENDAR_RESULTCODE = 90;
	private static final String TAG = "BookHotelActivity";
	private Context mContext;
	// 进度框
	private ProgressDialog progressDialog = null;
	// 返回按钮
	private Button btnBack;
	// Home按钮
	private Button btnHome;
	// 网络访问http
	private HttpImpl mhttp = null;
	private LinearLayout progressBar;

	// 预定间数
	private EditText bookCount;
	// 提示按钮
	private TextView txtLook;
	// 同意checkbox
	private CheckBox checkBox;
	// 总价
	private TextView totalPrice;
	// 预定按钮
	private Button btnBook;
	/**
	 * Day count from DateTime.getTwoDayDiffer2 of the leave and come dates, computed once in init;
	 * it multiplies the price in both total calculations and is shown as the number of days.
	 */
	private long totalData;
	// 最晚到店时间下拉框
	private Spinner spArriveTime;
	// 预定人
	private EditText ticketMan;
	// 联系电话
	private EditText telephone;
	/**
	 * Spinner labels; index 0 is a placeholder prompt, and onClick refuses to book while it is
	 * selected.
	 */
	private String[] timesName = new String[] { "请选择...", "01:00", "02:00",
			"03:00", "04:00", "05:00", "06:00", "07:00", "08:00", "09:00",
			"10:00", "11:00", "12:00", "13:00", "14:00", "15:00", "16:00",
			"17:00", "18:00", "19:00", "20:00", "21:00", "22:00", "23:00",
			"24:00" };
	/**
	 * Request values, parallel to timesName by index and read in doBook at the spinner position;
	 * the placeholder at index 0 maps to an empty string.
	 */
	private String[] timesValue = new String[] { "", "01:00", "02:00", "03:00",
			"04:00", "05:00", "06:00", "07:00", "08:00", "09:00", "10:00",
			"11:00", "12:00", "13:00", "14:00", "15:00", "16:00", "17:00",
			"18:00", "19:00", "20:00", "21:00", "22:00", "23:00", "24:00" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Sets up the screen with the bookhotel layout; init must come after it because it looks
		// up views in that layout.
		super.onCreateWitustomHeader(savedInstanceState, R.layout.bookhotel);
		mContext = this;
		init();
	}

	/**
	 * 
	 * 函数介绍：初始化
	 * 
	 * 返回值：void
	 */
	private void init() {
		mhttp = new HttpImpl();
		// StorageVO.bookVO must already be filled by an earlier screen; every value shown here and
		// sent in doBook comes from it.
		totalData = DateTime.getTwoDayDiffer2(StorageVO.bookVO.getLeavedate(),
				StorageVO.bookVO.getComedate());
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);

		btnHome = (Button) findViewById(R.id.btnHome);
		btnHome.setOnClickListener(this);

		TextView name = (TextView) findViewById(R.id.name);
		name.setText(StorageVO.bookVO.getPolicyName());
		TextView price = (TextView) findViewById(R.id.price);
		price.setText("￥"+StorageVO.bookVO.getPrice());
		TextView toolTip = (TextView) findViewById(R.id.toolTip);
		// Falls back to the text 无 when the tips are null or empty.
		if (!CString.isNullOrEmpty(StorageVO.bookVO.getTips()))
			toolTip.setText("友情提示：" + StorageVO.bookVO.getTips());
		else
			toolTip.setText("友情提示：无");

		spArriveTime = (Spinner) findViewById(R.id.spArriveTime);
		ArrayAdapter<Object> spProvinceAdapter = new ArrayAdapter<Object>(this,
				R.layout.myspinner, timesName);
		spProvinceAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spArriveTime.setAdapter(spProvinceAdapter);

		bookCount = (EditText) findViewById(R.id.bookCount);
		bookCount.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Empty text is skipped, so clearing the field leaves the last total on screen and
				// in StorageVO.totalprice. Example: 2 rooms at price "300" for 3 days gives 2 ×
				// 300 = 600, then 600 × 3 = 1800.0, shown as 总额(共3天)：￥1800.0.
				if (bookCount.getText().length() > 0) {
					int count = Integer.parseInt(bookCount.getText()
							.toString());
					float price = (float) count
							* Integer.parseInt(StorageVO.bookVO.getPrice());
					price *= (float) totalData;
					totalPrice.setText("总额(共" + totalData + "天)："
							+ "￥" + String.valueOf(price));
					// Kept in shared state so BookResultActivity can show the same total.
					StorageVO.totalprice = String.valueOf(price);
				}
			}
		});

		ticketMan = (EditText) findViewById(R.id.ticketMan);
		telephone = (EditText) findViewById(R.id.telephone);

		txtLook = (TextView) findViewById(R.id.txtLook);
		txtLook.setOnClickListener(this);

		checkBox = (CheckBox) findViewById(R.id.checkBox);

		totalPrice = (TextView) findViewById(R.id.totalPrice);
		// Initial total before any room count is typed, the same as for one room: price × day
		// count. The price string must parse as an integer.
		float toltalPrice = (float) totalData
				* Integer.parseInt(StorageVO.bookVO.getPrice());
		totalPrice.setText("总额(共" + totalData + "天)："
				+ "￥" + String.valueOf(toltalPrice));
		StorageVO.totalprice = String.valueOf(toltalPrice);

		btnBook = (Button) findViewById(R.id.btnBook);
		btnBook.setOnClickListener(this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zenvarex.qunawan.BaseActivity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		showNotify();
		// 页面统计
		MobileProbe.onResume(this, "酒店预订页面");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zenvarex.qunawan.BaseActivity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// 页面统计
		MobileProbe.onPause(this, "酒店预订页面");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// Exceptions from any branch, such as a non-numeric count, are caught here; a
		// NullPointerException only prints its trace, and any other exception is also written
		// through Tools.writeLog with TAG.
		try {
			switch (v.getId()) {
			case R.id.btnBack:
				this.finish();
				break;
			case R.id.btnHome:
				Intent it = new Intent();
				it.setClass(mContext, MainActivity.class);
				startActivity(it);
				this.finish();
				break;
			case R.id.btnBook:
				// Checks run in a fixed order and only the first failing one is toasted: empty
				// count, no arrival time, count not positive, empty name, empty phone, phone not
				// 11 characters, terms unchecked.
				if (bookCount.getText().length() > 0) {
					int count = Integer.parseInt(bookCount.getText()
							.toString());
					int selIndex = spArriveTime.getSelectedItemPosition();
					if (selIndex == 0) {
						showLongToast("请选择最晚到店时间");
					} else if (count <= 0) {
						showLongToast("请输入预定数量");
					} else if (CString.isNullOrEmpty(ticketMan.getText()
							.toString())) {
						showLongToast("预订人不能为空");
					} else if (CString.isNullOrEmpty(telephone.getText()
							.toString())) {
						showLongToast("联系电话不能为空");
					} else if (telephone.getText().toString().length() != 11) {
						showLongToast("手机号吗必须为11位");
					} else if (!checkBox.isChecked()) {
						showLongToast("请阅读订购须知并接受条款");
					} else {
						// Clears the order number left by an earlier booking so BookResultActivity
						// cannot show a stale one; doBook sets it again from the response.
						StorageVO.serialId = "";
						doBook();
					}
				} else
					showLongToast("票数不能为空");
				break;
			case R.id.txtLook:
				it = new Intent();
				it.setClass(mContext, BookTipsActivity.class);
				startActivity(it);

				break;
			// Opens the date picker with type 0 and request code 90.
			case R.id.selDate:
				Intent intent = new Intent(mContext, DateSelector.class);
				Bundle bundle = new Bundle();
				bundle.putInt("type", 0);
				intent.putExtras(bundle);
				startActivityForResult(intent, KEY_CALENDAR_RESULTCODE);
				break;
			case R.id.arrowLayout:
				it = new Intent();
				it.setClass(mContext, BookTipsActivity.class);
				startActivity(it);
				break;
			default:
				break;
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			// 记录日志
			Tools.writeLog(TAG + "\r\n" + ">>>>>>>>>>>>>>>>Exception:"
					+ e.getMessage());
			e.printStackTrace();
		}

	}

	/**
	 * 
	 * 函数介绍：预定
	 * 
	 * 返回值：void
	 */
	private void doBook() {

		// The indeterminate dialog stays up while the request runs; the worker's finally block
		// dismisses it whether the request succeeds or throws.
		progressDialog = ProgressDialog.show(mContext, getResources()
				.getString(R.string.progress_Dialog_title), getResources()
				.getString(R.string.text_submitting), true);
		Runnable r = new Runnable() {
			@Override
			public void run() {
				try {
					String url = "https://api.travelapp.example/api/mobile/qunawan/book2/hotelorder";

					// Parameters come from bookVO and the form. Dates are converted by
					// DateTime.getTimeMillisByDate, and arriveTime is timesValue at the spinner
					// position, which onClick has already kept away from index 0.
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("token", getToken());
					params.put("hotelid", StorageVO.bookVO.getHotelid());
					params.put("roomtypeid", StorageVO.bookVO.getRoomtypeid());
					params.put("policyid", StorageVO.bookVO.getPolicyid());
					params.put("comedate",
							DateTime.getTimeMillisByDate(StorageVO.bookVO
									.getComedate()));
					params.put("leavedate",
							DateTime.getTimeMillisByDate(StorageVO.bookVO
									.getLeavedate()));
					params.put("arriveTime",
							timesValue[spArriveTime.getSelectedItemPosition()]);
					params.put("rooms", bookCount.getText().toString());
					params.put("name", ticketMan.getText().toString());
					params.put("mobile", telephone.getText().toString());
					params.put("orderip", Tools.getLocalIpAddress());
					// mHandler is passed along with the request; the return value becomes the
					// order number that BookResultActivity checks.
					StorageVO.serialId = mhttp.doBook(mHandler, url, params);
					// Reached only if doBook returned without throwing; any exception skips it, so
					// no result page opens and the trace is only printed.
					mHandler.sendEmptyMessage(10);
				} catch (IOException e) {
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
		// Runs on a new thread so the network call stays off the main thread; results come back
		// through mHandler.
		new Thread(r).start();
	}

	/*
	 * 此Handler主要用于处理网络发返回结果
	 */
	private final Handler mHandler = new Handler() {
		// mHandler is created with the activity on the main thread, so its messages run there and
		// can touch views. Code 6 shows progressBar and 7 hides it, 0 toasts a network error, 9
		// toasts the text in msg.obj, and 10 opens BookResultActivity. Each case also drops other
		// queued messages with the same code.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 6: // 显示刷新
				progressBar.setVisibility(View.VISIBLE);
				removeMessages(6);
				break;
			case 7: // 关闭刷新
				progressBar.setVisibility(View.GONE);
				removeMessages(7);
				break;
			case 0: // 网络错误
				removeMessages(0);
				showLongToast(getString(R.string.network_error));
				break;
			case 9: // 错误提示
				showLongToast(msg.obj.toString());
				removeMessages(9);
				break;
			case 10: // 跳转预订结果页面
				Intent it = new Intent();
				it.setClass(mContext, BookResultActivity.class);
				startActivity(it);
				removeMessages(10);
				break;
			}

		}

	};

	/**
	 * Posts a notification the user cannot clear, under tag "QuLvYou" and id 1002.
	 * BookResultActivity posts with the same tag and id, so each replaces the other. It is called
	 * on every resume.
	 */
	private void showNotify() {
		NotificationManager notiManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		Intent notifyIntent = new Intent(this, BookHotelActivity.class);
		// A tap brings an existing instance of this activity to the front instead of stacking a
		// new one.
		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		PendingIntent appIntent = PendingIntent.getActivity(this, 0,
				notifyIntent, 0);

		Notification myNoti = new Notification();
		myNoti.flags = Notification.FLAG_NO_CLEAR;
		// 设置显示在手机最上边的状态栏的图标
		myNoti.icon = R.drawable.icon_title;
		// 当当前的notification被放到状态栏上的时候，提示内容
		myNoti.tickerText = getString(R.string.app_name);
		myNoti.defaults = Notification.DEFAULT_LIGHTS;

		myNoti.setLatestEventInfo(this, getString(R.string.app_name),
				getString(R.string.app_title_desc), appIntent);

		notiManager.notify("QuLvYou", 1002, myNoti);
	}

	/**
	 * 捕捉回退事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnValue = false;
		// A first Back press finishes the screen and returns false; repeats from a held Back key
		// and all other keys go to the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			finish();
		} else {
			returnValue = super.onKeyDown(keyCode, event);
		}
		return returnValue;
	}

}

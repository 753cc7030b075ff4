/*
 * Shows a month calendar for the ticket in StorageVO.bookVO and returns the picked date. showMonth
 * clears the shared price list, draws the month without prices and starts getDatePrices on a
 * background thread. The reply reaches mHandler as message 10, tagged with the month it was
 * requested for, and is drawn only if that month is still shown. Only dates accepted by getPrice
 * can be picked; picking one sets RESULT_OK with "datetime" and finishes. The arrows move by one
 * month or one year.
 */
package com.zenvarex.qunawan.calendar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.zenvarex.qunawan.BaseActivity;
import com.zenvarex.qunawan.R;
import com.zenvarex.qunawan.http.HttpImpl;
import com.zenvarex.qunawan.util.CString;
import com.zenvarex.qunawan.util.DateTime;
import com.zenvarex.qunawan.util.Tools;
import com.zenvarex.qunawan.vo.DatePricesVO;
import com.zenvarex.qunawan.vo.StorageVO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/*******************************************************************************
 * 描述：价格日历。按月显示StorageVO.bookVO门票每天的价格（getDatePrices），
 * 有价格且有库存的日期可选，返回RESULT_OK及"datetime"（yyyy-MM-dd）
 ******************************************************************************/
public class DateWidget extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "DateWidget";
	private HttpImpl mhttp = new HttpImpl();
	private LinearLayout layoutContent;
	// 当前显示月份的第一天
	private Calendar month;
	/**
	 * Formats the date tags of the cells and the dates from which startdate and enddate are
	 * computed.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreateWitustomHeader(savedInstanceState, R.layout.calendar);
		Log.d(TAG, "onCreate type>>>>>>" + getIntent().getIntExtra("type", 0));
		findViewById(R.id.btnBack).setOnClickListener(this);
		layoutContent = (LinearLayout) findViewById(R.id.layoutContent);
		month = Calendar.getInstance();
		// Set to day 1 at 00:00:00, so clones of it can walk the month and monthKey can identify
		// it.
		month.set(month.get(Calendar.YEAR), month.get(Calendar.MONTH), 1, 0, 0, 0);
		showMonth();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobileProbe.onResume(this, "价格日历页面");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobileProbe.onPause(this, "价格日历页面");
	}

	/**
	 * Gives one number per month: March 2024 is 2024 * 12 + 2 = 24290, so months compare as a
	 * single int.
	 */
	private int monthKey() {
		return month.get(Calendar.YEAR) * 12 + month.get(Calendar.MONTH);
	}

	private void showMonth() {
		// The list is cleared first so cells drawn before the reply show no prices and date clicks
		// report the query as unfinished.
		StorageVO.mDatePricesList = null;
		drawMonth();
		getDatePrices();
	}

	/** 月份标题、星期行和日期格子，格子的tag是日期，箭头的tag是翻动的月数 */
	private void drawMonth() {
		layoutContent.removeAllViews();
		LinearLayout row = addRow();
		addArrow(row, R.drawable.prev_year, -12);
		addArrow(row, R.drawable.prev_month, -1);
		TextView title = addCell(row, month.get(Calendar.YEAR) + "年" + (month.get(Calendar.MONTH) + 1) + "月");
		title.setTextSize(18);
		addArrow(row, R.drawable.next_month, 1);
		addArrow(row, R.drawable.next_year, 12);
		row = addRow();
		for (char w : "日一二三四五六".toCharArray()) {
			addCell(row, String.valueOf(w));
		}
		Calendar day = (Calendar) month.clone();
		// Counts the blank cells before day 1. DAY_OF_WEEK counts Sunday as 1, so a month starting
		// on Wednesday (4) gets 3 blanks.
		int lead = day.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		int days = day.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int i = 0; i < lead + days; i++) {
			// Every seventh cell, counting the blanks, starts a new week row.
			if (i % 7 == 0) {
				row = addRow();
			}
			if (i < lead) {
				addCell(row, "");
				continue;
			}
			day.set(Calendar.DAY_OF_MONTH, i - lead + 1);
			String date = format.format(day.getTime());
			DatePricesVO vo = getPrice(date);
			TextView cell = addCell(row, (i - lead + 1) + (vo != null ? "\n￥" + vo.getTcPrice() : ""));
			// Date cells carry a String tag while arrows carry an Integer, which is how onClick
			// tells them apart.
			cell.setTag(date);
			cell.setOnClickListener(this);
			if (vo != null) {
				cell.setBackgroundResource(R.drawable.price);
				cell.setTextColor(Color.RED);
			}
		}
		// Pads the last row to seven cells. For example, 3 blanks plus 31 days is 34, and 34 % 7 =
		// 6, so one blank is added; a full row adds none.
		for (int i = (lead + days) % 7; i > 0 && i < 7; i++) {
			addCell(row, "");
		}
	}

	private LinearLayout addRow() {
		LinearLayout row = new LinearLayout(this);
		row.setGravity(Gravity.CENTER_VERTICAL);
		layoutContent.addView(row);
		return row;
	}

	private TextView addCell(LinearLayout row, String text) {
		TextView cell = new TextView(this);
		cell.setText(text);
		cell.setGravity(Gravity.CENTER);
		cell.setMinHeight(48);
		cell.setTextColor(Color.BLACK);
		// A width of 0 with weight 1 gives every cell in a row an equal share.
		row.addView(cell, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		return cell;
	}

	private void addArrow(LinearLayout row, int res, int months) {
		ImageView arrow = new ImageView(this);
		arrow.setImageResource(res);
		arrow.setPadding(12, 12, 12, 12);
		arrow.setTag(months);
		arrow.setOnClickListener(this);
		row.addView(arrow);
	}

	/** 该日期有价格且有库存时返回其价格，否则返回null */
	private DatePricesVO getPrice(String date) {
		if (StorageVO.mDatePricesList != null) {
			for (DatePricesVO vo : StorageVO.mDatePricesList) {
				if (date.equals(vo.getDate()) && !CString.isNullOrEmpty(vo.getTcPrice())
						&& vo.getStock().matches("\\d+") && Integer.parseInt(vo.getStock()) > 0) {
					return vo;
				}
			}
		}
		return null;
	}

	@Override
	public void onClick(View v) {
		try {
			if (v.getId() == R.id.btnBack) {
				finish();
			} else if (v.getTag() instanceof Integer) {
				month.add(Calendar.MONTH, (Integer) v.getTag());
				showMonth();
			} else if (StorageVO.mDatePricesList == null) {
				showShortToast(getString(R.string.query_not_finish));
			} else if (getPrice((String) v.getTag()) == null) {
				showShortToast(getString(R.string.book_date_not_support));
			} else {
				Intent data = new Intent();
				data.putExtra("datetime", (String) v.getTag());
				setResult(Activity.RESULT_OK, data);
				finish();
			}
		} catch (Exception e) {
			Tools.writeLog(TAG + "\r\n>>>>>>>>>>>>>>>>Exception:" + e.getMessage());
			e.printStackTrace();
		}
	}

	private void getDatePrices() {
		// Captured with the request so that a reply for a month the user has since left is dropped
		// in mHandler.
		final int key = monthKey();
		Calendar last = (Calendar) month.clone();
		last.set(Calendar.DAY_OF_MONTH, last.getActualMaximum(Calendar.DAY_OF_MONTH));
		final String startdate = DateTime.getTimeMillisByDate(format.format(month.getTime()));
		final String enddate = DateTime.getTimeMillisByDate(format.format(last.getTime()));
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("token", getToken());
					params.put("ticketid", StorageVO.bookVO.getTicketid());
					params.put("startdate", startdate);
					params.put("enddate", enddate);
					ArrayList<DatePricesVO> list = mhttp.getDatePrices(mHandler,
							"https://mobileapp.travel-app.example/api/mobile/qunawan/book2/dateprices", params);
					if (list != null) {
						// A null list sends nothing, leaving the month without prices.
						mHandler.sendMessage(mHandler.obtainMessage(10, key, 0, list));
					}
				} catch (Exception e) {
					Tools.writeLog(TAG + "\r\n>>>>>>>>>>>>>>>>getDatePrices:" + e.getMessage());
					e.printStackTrace();
				}
			}
		}).start();
	}

	private final Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: // 网络错误
				// Drops any further queued network-error messages so the toast shows once.
				removeMessages(0);
				showLongToast(getString(R.string.network_error));
				break;
			case 9: // 错误提示
				showLongToast(msg.obj.toString());
				break;
			case 10: // 价格已取得，仅用于仍在显示的月份
				// arg1 carries the monthKey of the request.
				if (msg.arg1 == monthKey()) {
					StorageVO.mDatePricesList = (ArrayList<DatePricesVO>) msg.obj;
					drawMonth();
				}
				break;
			default:
				break;
			}
		}
	};
}

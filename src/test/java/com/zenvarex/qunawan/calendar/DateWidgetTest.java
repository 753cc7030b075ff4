/*
 * Tests the booking calendar: it opens DateWidget for a ticket held in StorageVO.bookVO, waits
 * until StorageVO.mDatePricesList is set, and clicks day cells found by their yyyy-MM-dd tag. A
 * priced day finishes the screen with that date as its result. A sold-out day, a day without a
 * price, or a click before the prices load only shows a toast. Each test logs in and opens ticket
 * t21 first.
 */
package com.zenvarex.qunawan.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zenvarex.qunawan.QNWApplication;
import com.zenvarex.qunawan.R;
import com.zenvarex.qunawan.Screens;
import com.zenvarex.qunawan.http.HttpImpl;
import com.zenvarex.qunawan.util.DateTime;
import com.zenvarex.qunawan.vo.BookVO;
import com.zenvarex.qunawan.vo.StorageVO;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DateWidgetTest {

	/**
	 * Formatted in the default time zone with the same pattern the cells are tagged with, so it
	 * finds today's cell.
	 */
	private final String today = new SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
	private DateWidget activity;
	private View grid;

	@BeforeClass
	public static void server() {
		StubServer.ensureStarted();
	}

	@Before
	public void start() throws Exception {
		Screens.login();
		open("t21");
	}

	/**
	 * The ticket is put in StorageVO before the activity is built, because the widget reads it at
	 * setup; the type extra is 0.
	 */
	private void open(String ticketid) throws Exception {
		BookVO ticket = new BookVO();
		ticket.setId(ticketid);
		StorageVO.bookVO = ticket;
		activity = Robolectric.buildActivity(DateWidget.class, new Intent().putExtra("type", 0)).setup().get();
		grid = activity.findViewById(R.id.layoutContent);
		pricesLoaded();
	}

	private void pricesLoaded() throws Exception {
		// Polls until the static price list is no longer null.
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return StorageVO.mDatePricesList != null;
			}
		});
	}

	@Test
	public void showsStandInPriceAndReturnsChosenDay() {
		TextView day = (TextView) grid.findViewWithTag(today);
		// The cell text is the day, a newline and the price, so today's cell must end with a price
		// of 40.
		assertTrue(day.getText().toString(), day.getText().toString().endsWith("\n￥40"));
		day.performClick();
		// Clicking a priced day finishes the activity with RESULT_OK and the date under
		// "datetime".
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(today, shadowOf(activity).getResultIntent().getStringExtra("datetime"));
	}

	@Test
	public void refusesSoldOutDay() throws Exception {
		HashMap<String, String> p = new HashMap<String, String>();
		p.put("token", ((QNWApplication) activity.getApplication()).getToken());
		p.put("sceneryid", "guangzhouta");
		p.put("ticketid", "t81");
		p.put("traveltime", DateTime.getTimeMillisByDate(today));
		p.put("name", "王五");
		p.put("mobile", "13700137000");
		// Books 4 tickets and then 1 ticket of t81 for today, and each order must return a number
		// starting with QNW; afterwards today's cell for t81 is expected to show no price.
		for (String n : new String[] {"4", "1"}) {
			p.put("ticketnum", n);
			assertTrue(new HttpImpl().doBook(new Handler(Looper.getMainLooper()),
					"https://mobileapp.travel-app.example/api/mobile/qunawan/book2/submitorder", p).startsWith("QNW"));
		}
		open("t81");
		TextView cell = (TextView) grid.findViewWithTag(today);
		// A day without a price shows only its day number, e.g. "7" on the 7th.
		assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH)), cell.getText().toString());
		cell.performClick();
		assertEquals(activity.getString(R.string.book_date_not_support), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void refusesDaysWithoutPriceAndBeforePricesCome() throws Exception {
		// Setting the 1st of this month and stepping back one day gives the last day of the
		// previous month, e.g. March 15 becomes February 28 or 29.
		Calendar last = Calendar.getInstance();
		last.set(Calendar.DAY_OF_MONTH, 1);
		last.add(Calendar.DAY_OF_MONTH, -1);
		String day = new SimpleDateFormat("yyyy-MM-dd").format(last.getTime());
		// The cell tagged with the Integer -1 is clicked first, then the previous month's last
		// day; since prices have not loaded yet, the query-not-finished toast is expected.
		grid.findViewWithTag(-1).performClick();
		grid.findViewWithTag(day).performClick();
		assertEquals(activity.getString(R.string.query_not_finish), ShadowToast.getTextOfLatestToast());
		pricesLoaded();
		TextView cell = (TextView) grid.findViewWithTag(day);
		// Once prices are in, that day still shows only its number, so the click is refused with a
		// toast and the activity stays open.
		assertEquals(String.valueOf(last.get(Calendar.DAY_OF_MONTH)), cell.getText().toString());
		cell.performClick();
		assertEquals(activity.getString(R.string.book_date_not_support), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
	}
}

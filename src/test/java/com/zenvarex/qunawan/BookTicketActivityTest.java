/*
 * Robolectric tests for the ticket booking form, run against the local stub server. Each test sets
 * up the shared StorageVO state and opens BookTicketActivity. It then drives the form through the
 * date picker, the input fields and the book button. Results are checked on the form's views, on
 * toasts and on a BookResultActivity built from the intent the form starts.
 */
package com.zenvarex.qunawan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvarex.qunawan.calendar.DateWidget;
import com.zenvarex.qunawan.http.HttpImpl;
import com.zenvarex.qunawan.vo.PoiDetailVO;
import com.zenvarex.qunawan.vo.StorageVO;

import java.text.SimpleDateFormat;
import java.util.HashMap;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BookTicketActivityTest {

	static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
	private BookTicketActivity activity;

	@BeforeClass
	public static void server() {
		StubServer.ensureStarted();
	}

	/** What PoiDetailActivity leaves before it opens the form: the place and its first ticket. */
	@Before
	public void start() throws Exception {
		Screens.login();
		StorageVO.poicode = "lingyinsi";
		PoiDetailVO poi = new PoiDetailVO();
		poi.setName("灵隐寺");
		StorageVO.poiDetailVO = poi;
		HashMap<String, String> p = new HashMap<String, String>();
		p.put("token", ((QNWApplication) RuntimeEnvironment.getApplication()).getToken());
		p.put("code", "lingyinsi");
		// Takes the first ticket from the stub server's list for this place; get(0) throws if the
		// list comes back empty.
		StorageVO.bookVO = new HttpImpl().getPoiBookList(new Handler(Looper.getMainLooper()),
				"https://mobileapp.travelguide.example/api/mobile/qunawan/book/ticketlist", p).get(0);
		activity = Robolectric.buildActivity(BookTicketActivity.class).setup().get();
	}

	private void chooseDate(String date) {
		activity.findViewById(R.id.selDate).performClick();
		ShadowActivity.IntentForResult calendar = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(DateWidget.class.getName(), calendar.intent.getComponent().getClassName());
		// The calendar must open in mode 0, and its result is faked with the chosen date in the
		// "datetime" extra.
		assertEquals(0, calendar.intent.getIntExtra("type", -1));
		shadowOf(activity).receiveResult(calendar.intent, Activity.RESULT_OK, new Intent().putExtra("datetime", date));
		// Also pops the calendar's intent from the plain started-activity queue, so later lookups
		// see only what the form starts afterwards.
		shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Overwrites all four inputs before pressing book, so repeated calls on one activity carry
	 * over nothing but the chosen date.
	 */
	private void fill(String count, String phone, boolean accept) {
		((TextView) activity.findViewById(R.id.bookCount)).setText(count);
		((TextView) activity.findViewById(R.id.ticketMan)).setText("张三");
		((TextView) activity.findViewById(R.id.telephone)).setText(phone);
		((CheckBox) activity.findViewById(R.id.checkBox)).setChecked(accept);
		activity.findViewById(R.id.btnBook).performClick();
	}

	private BookResultActivity result() throws Exception {
		Intent next = Screens.nextStarted(activity);
		assertEquals(BookResultActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(BookResultActivity.class, next).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void validOrderReachesStandInAndResultShowsSerialAndTotal() throws Exception {
		chooseDate(TODAY);
		assertEquals(TODAY, text(activity, R.id.selDate));
		fill("2", "13800138000", true);
		// 80.0 is two tickets at the one-ticket amount of 40 that
		// countTooLargeForANumberLeavesTheTotal expects.
		assertEquals("订单总额：￥80.0", text(activity, R.id.totalPrice));
		BookResultActivity result = result();
		assertTrue(StorageVO.serialId, StorageVO.serialId.startsWith("QNW"));
		assertEquals(activity.getString(R.string.book_success), text(result, R.id.txtFeedback));
		assertEquals("灵隐寺", text(result, R.id.name));
		assertEquals(StorageVO.serialId, text(result, R.id.number));
		assertEquals("￥80.0", text(result, R.id.totalprice));
		// The stub server records each plain call by path, and the booking must not appear among
		// them.
		assertFalse(StubServer.PLAIN_CALLS.contains("book2/submitorder"));
	}

	@Test
	public void formIsRefusedAsTheScreenChecks() {
		// Columns are date (empty means none chosen), count, phone, accept flag (any non-empty
		// text checks the box) and the expected toast. Row one chooses no date and the others
		// choose today; all rows run on one activity.
		String[][] cases = {
				{"", "2", "13800138000", "1", "请选择游玩日期"},
				{TODAY, "6", "13800138000", "1", "预定票数不能小于1大于5"},
				{TODAY, "0", "13800138000", "1", "请输入预定票数"},
				{TODAY, "2", "1380013800", "1", "手机号吗必须为11位"},
				{TODAY, "2", "13800138000", "", "请阅读订购须知并接受条款"}};
		for (String[] c : cases) {
			if (!c[0].isEmpty()) {
				chooseDate(c[0]);
			}
			fill(c[1], c[2], !c[3].isEmpty());
			assertEquals(c[4], ShadowToast.getTextOfLatestToast());
		}
		// No screen other than the already popped calendars may have started, so every row was
		// stopped before booking.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void refusedOrderShowsServerTextAndFailedResult() throws Exception {
		// The stub server refuses orders for this place code and returns the text the toast must
		// show.
		StorageVO.poicode = "guangzhouta";
		chooseDate(TODAY);
		fill("1", "13800138000", true);
		BookResultActivity result = result();
		assertEquals("门票不属于该景点", ShadowToast.getTextOfLatestToast());
		assertEquals("", StorageVO.serialId);
		assertEquals(activity.getString(R.string.book_error), text(result, R.id.txtFeedback));
	}

	@Test
	public void countTooLargeForANumberLeavesTheTotal() {
		((TextView) activity.findViewById(R.id.bookCount)).setText("99999999999");
		assertEquals("订单总额：￥40", text(activity, R.id.totalPrice));
	}

	@Test
	public void tipsShowTheTicketsNotes() {
		activity.findViewById(R.id.txtLook).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(BookTipsActivity.class.getName(), next.getComponent().getClassName());
		LinearLayout rows = (LinearLayout) Robolectric.buildActivity(BookTipsActivity.class, next).setup().get()
				.findViewById(R.id.layoutRoot);
		// The stub server's notes for this ticket give exactly one row, 入园 with 刷身份证.
		assertEquals(1, rows.getChildCount());
		assertEquals("入园", ((TextView) rows.getChildAt(0).findViewById(R.id.title)).getText().toString());
		assertEquals("刷身份证", ((TextView) rows.getChildAt(0).findViewById(R.id.content)).getText().toString());
	}
}

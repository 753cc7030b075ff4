/*
 * Robolectric tests follow the hotel path from the list to the detail screen, then the booking
 * form, then the result screen. The search is set before each test in static StorageVO fields: a
 * logged-in user, arrival tomorrow, leaving two days later, keyword 西湖 and a fixed position.
 * detail() opens hotel h1 and waits for its rooms. bookFirstRoom() taps the first room's book
 * button and builds the form from the started intent. fill() sets the form and submits, so each
 * step needs the one before it.
 */
package com.zenvarex.qunawan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenvarex.qunawan.pull.lib.PullToRefreshListView;
import com.zenvarex.qunawan.vo.StorageVO;
import com.zenvarex.qunawan.vo.TicketVO;

import java.text.SimpleDateFormat;
import java.util.Calendar;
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
public class HotelFlowTest {

	@BeforeClass
	public static void server() {
		StubServer.ensureStarted();
	}

	/** The search that HotelListActivity reads: two nights from tomorrow, near West Lake. */
	@Before
	public void search() throws Exception {
		// Booking needs a user, so each test logs in first.
		Screens.login();
		Calendar day = Calendar.getInstance();
		// Dates are counted from today so the stay is always in the future. The second add counts
		// from the arrival day, giving the two days the form later prices.
		day.add(Calendar.DAY_OF_MONTH, 1);
		StorageVO.hotelComeData = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
		day.add(Calendar.DAY_OF_MONTH, 2);
		StorageVO.hotelLeaveDate = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
		StorageVO.hotelKeyWorld = "西湖";
		StorageVO.hotelPrice = "";
		StorageVO.latSelected = 30.25;
		StorageVO.lngSelected = 120.15;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private HotelDetailActivity detail() throws Exception {
		// The detail screen reads the hotel id from StorageVO, so the id is set before the screen
		// is built.
		StorageVO.hotelid = "h1";
		final HotelDetailActivity detail = Robolectric.buildActivity(HotelDetailActivity.class).setup().get();
		// Rooms load asynchronously; the wait ends once at least one room row exists.
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((LinearLayout) detail.findViewById(R.id.layoutTicketList)).getChildCount() > 0;
			}
		});
		return detail;
	}

	/**
	 * Robolectric records the start without launching the activity, so the checked intent is then
	 * used to build the form.
	 */
	private BookHotelActivity bookFirstRoom(HotelDetailActivity detail) {
		((LinearLayout) detail.findViewById(R.id.layoutTicketList)).getChildAt(0).findViewById(R.id.btnBook).performClick();
		Intent next = shadowOf(detail).getNextStartedActivity();
		assertEquals(BookHotelActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(BookHotelActivity.class, next).setup().get();
	}

	/**
	 * arrive is the position in the arrival-time spinner; position 0 is refused, as the refusal
	 * test shows. The room count is always one.
	 */
	private void fill(BookHotelActivity form, int arrive, String phone) {
		((Spinner) form.findViewById(R.id.spArriveTime)).setSelection(arrive);
		((TextView) form.findViewById(R.id.bookCount)).setText("1");
		((TextView) form.findViewById(R.id.ticketMan)).setText("李四");
		((TextView) form.findViewById(R.id.telephone)).setText(phone);
		((CheckBox) form.findViewById(R.id.checkBox)).setChecked(true);
		form.findViewById(R.id.btnBook).performClick();
	}

	@Test
	public void listShowsHotelsForTheSearchAndOpensOne() throws Exception {
		HotelListActivity list = Robolectric.buildActivity(HotelListActivity.class).setup().get();
		final ListView rows = ((PullToRefreshListView) list.findViewById(R.id.listHotel)).getRefreshableView();
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows.getAdapter() != null;
			}
		});
		// The second hotel's id is read from the adapter before the click, so the check does not
		// rely on a fixed id.
		assertEquals(2, rows.getAdapter().getCount());
		TicketVO second = (TicketVO) rows.getAdapter().getItem(1);
		rows.performItemClick(null, 1, 1);
		assertEquals(HotelDetailActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		assertEquals(second.getId(), StorageVO.hotelid);
	}

	@Test
	public void detailShowsRoomsAndBooksTheChosenOne() throws Exception {
		HotelDetailActivity detail = detail();
		LinearLayout rooms = (LinearLayout) detail.findViewById(R.id.layoutTicketList);
		assertEquals(2, rooms.getChildCount());
		assertEquals("湖景大床房", ((TextView) rooms.getChildAt(0).findViewById(R.id.ticketName)).getText().toString());
		assertEquals("￥1280", ((TextView) rooms.getChildAt(0).findViewById(R.id.price)).getText().toString());
		assertEquals("房间配套：床宽-1.8米；是否允许加床-否；早餐-双早；宽带-有(全免)；是否有卫浴-独立卫浴；楼层-2-3层",
				((TextView) rooms.getChildAt(0).findViewById(R.id.getTicketInfo)).getText().toString());
		BookHotelActivity form = bookFirstRoom(detail);
		assertEquals("h1", StorageVO.bookVO.getHotelid());
		assertEquals("湖景大床房", text(form, R.id.name));
		// The total is the 1280 room price times the two days of the stay, 2560.0, printed with a
		// decimal point.
		assertEquals("总额(共2天)：￥2560.0", text(form, R.id.totalPrice));
	}

	@Test
	public void roomOrderReachesStandInAndResultNamesTheHotel() throws Exception {
		HotelDetailActivity detail = detail();
		// Tapping the address opens the traffic screen, and the test then goes on with the same
		// detail screen.
		detail.findViewById(R.id.layoutAddress).performClick();
		assertEquals(PoiTrafficActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		BookHotelActivity form = bookFirstRoom(detail);
		fill(form, 20, "13900139000");
		// A valid form, spinner position 20 with an 11-digit phone, leads to the result screen.
		Intent next = Screens.nextStarted(form);
		assertEquals(BookResultActivity.class.getName(), next.getComponent().getClassName());
		BookResultActivity result = Robolectric.buildActivity(BookResultActivity.class, next).setup().get();
		// The serial id returned for the order starts with QNW and is shown on the result screen;
		// the message argument prints the id if the prefix check fails.
		assertTrue(StorageVO.serialId, StorageVO.serialId.startsWith("QNW"));
		assertEquals(StorageVO.serialId, text(result, R.id.number));
		assertEquals("西湖国宾馆", text(result, R.id.name));
		assertEquals("￥2560.0", text(result, R.id.totalprice));
		// book2/hotelorder must not appear in StubServer.PLAIN_CALLS.
		assertFalse(StubServer.PLAIN_CALLS.contains("book2/hotelorder"));
	}

	@Test
	public void roomFormIsRefusedAsTheScreenChecks() throws Exception {
		BookHotelActivity form = bookFirstRoom(detail());
		// Spinner position 0 fails the arrival-time check, which is reported before the phone
		// check.
		fill(form, 0, "13900139000");
		assertEquals("请选择最晚到店时间", ShadowToast.getTextOfLatestToast());
		// Nine digits fail the 11-digit phone check.
		fill(form, 20, "139001390");
		assertEquals("手机号吗必须为11位", ShadowToast.getTextOfLatestToast());
		// Neither refusal started the result screen.
		assertNull(shadowOf(form).getNextStartedActivity());
	}
}

/*
 * Checks the travel circle detail screen: its catalog cells, coupon and impression entries, the
 * help form and the copy kept offline. Setup runs guestStart and sets StorageVO.lyqId, which the
 * screen reads to load its circle. open() builds the screen and returns only once its title shows,
 * and opened() taps a view and reports the class of the screen it started. The offline test saves
 * the circle, polls the download list until it appears, then reopens the screen with lyqDetailVO
 * cleared and fromDownload set, and expects the child screens to show the same data.
 */
package com.zenvarex.qunawan;

import static com.zenvarex.qunawan.CouponsTestSupport.*;
import static com.zenvarex.qunawan.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvarex.qunawan.http.HttpImpl;
import com.zenvarex.qunawan.vo.LYQDownloadVO;
import com.zenvarex.qunawan.vo.StorageVO;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LYQDetailActivityTest {

	@BeforeClass
	public static void server() {
		StubServer.ensureStarted();
	}

	@Before
	public void start() throws Exception {
		guestStart();
		StorageVO.lyqId = "1"; // as Tools.redirectByCity hands it on
	}

	private static LYQDetailActivity open() throws Exception {
		// The circle loads asynchronously, so waiting for the title 西湖旅游圈 ensures the cells and
		// entries are filled before any test taps them.
		final LYQDetailActivity a = Robolectric.buildActivity(LYQDetailActivity.class).setup().get();
		waitFor(() -> "西湖旅游圈".equals(((TextView) a.findViewById(R.id.lvyTitle)).getText().toString()));
		return a;
	}

	private static String opened(Activity a, View v) {
		v.performClick();
		// Robolectric removes the intent from its queue when it is read, so each call reports only
		// the screen started by this click.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void circleShowsAndItsCellsCouponsAndImpressionsOpen() throws Exception {
		LYQDetailActivity a = open();
		assertEquals("苏堤", ((TextView) a.findViewById(R.id.picDesc)).getText().toString());
		ViewGroup cells = (ViewGroup) a.findViewById(R.id.layoutPlay);
		// One cell per catalog: cell 0 opens the plays screen and cell 1 opens the screen for
		// other catalogs.
		assertEquals(2, cells.getChildCount());
		assertEquals(LYQCatalogPlaysActivity.class.getName(), opened(a, cells.getChildAt(0)));
		assertEquals(LYQCatalogOtherActivity.class.getName(), opened(a, cells.getChildAt(1)));
		// Tapping cell 1 stored its catalog in StorageVO.lyqCatalogVO, which the opened screen
		// reads.
		assertEquals("美食", StorageVO.lyqCatalogVO.getName());
		assertEquals(LYQCouponListActivity.class.getName(), opened(a, a.findViewById(R.id.layoutCoupon)));
		assertEquals(LYQImpressActivity.class.getName(), opened(a, a.findViewById(R.id.layoutImpress)));
		// lyqDetailVO still holds circle "1" after the taps, since the child screens read it.
		assertEquals("1", StorageVO.lyqDetailVO.getId());
	}

	@Test
	public void helpFormSubscribesAndRefusesEmptyFields() throws Exception {
		// Logging in first matters: helpFormAsAGuestOpensLogin shows that as a guest the same menu
		// opens LoginActivity instead of the form.
		login();
		LYQDetailActivity a = open();
		a.findViewById(R.id.menuThird).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.helpLayout).getVisibility());
		a.findViewById(R.id.btnSubmit).performClick();
		// With all three fields empty, submitting only shows this toast.
		assertEquals("地址、姓名、电话不能为空!", ShadowToast.getTextOfLatestToast());
		((TextView) a.findViewById(R.id.addressText)).setText("杭州市西湖区北山路1号");
		((TextView) a.findViewById(R.id.phoneText)).setText("0571-88888888");
		((TextView) a.findViewById(R.id.nameText)).setText("旅行者");
		a.findViewById(R.id.btnSubmit).performClick();
		// The success toast comes after the asynchronous subscribe request, so the test polls for
		// it.
		waitFor(() -> "提交成功，您将定期收到我们寄出的《趣旅游吧》旅游攻略".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void helpFormAsAGuestOpensLogin() throws Exception {
		LYQDetailActivity a = open();
		assertEquals(LoginActivity.class.getName(), opened(a, a.findViewById(R.id.menuThird)));
	}

	@Test
	public void keptOfflineOpensOfflineWithItsCatalogsAndCoupons() throws Exception {
		final String uid = login().getUid();
		// btnDownload keeps the circle for this user, and the download list is polled until its
		// first entry is circle "1".
		open().findViewById(R.id.btnDownload).performClick();
		final Handler h = new Handler(Looper.getMainLooper());
		waitFor(() -> {
			ArrayList<LYQDownloadVO> l = new HttpImpl().getDownloadLYQList(h, uid);
			return l != null && l.size() > 0 && "1".equals(l.get(0).getLyqDetailVO().getId());
		});

		StorageVO.lyqDetailVO = null; // nothing fetched in this run
		// With fromDownload set and lyqDetailVO cleared, the screen can only take its data from
		// lyqDownloadVo.
		StorageVO.fromDownload = true;
		StorageVO.lyqDownloadVo = new HttpImpl().getDownloadLYQList(h, uid).get(0);
		LYQDetailActivity a = open();
		// Tapping cell 1 stores the offline copy's food catalog for the next screen.
		opened(a, ((ViewGroup) a.findViewById(R.id.layoutPlay)).getChildAt(1));

		final LYQCatalogOtherActivity food = Robolectric.buildActivity(LYQCatalogOtherActivity.class).setup().get();
		// The test drains the main looper instead of polling, relying on the offline data being
		// shown without a network request.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ((ListView) food.findViewById(R.id.listview)).getAdapter().getCount());
		assertEquals(PoiListActivity.class.getName(), opened(food, food.findViewById(R.id.btnNearMore)));
		// The nearby button hands on the circle's name as nearPoiName.
		assertEquals("西湖旅游圈", StorageVO.nearPoiName);

		LYQCouponListActivity coupons = Robolectric.buildActivity(LYQCouponListActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// The offline copy holds the circle's three coupons.
		assertEquals(3, rows(list(coupons, R.id.listview)));
	}
}

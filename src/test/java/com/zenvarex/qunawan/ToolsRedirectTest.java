/*
 * Feeds links to Tools.redirect and Tools.redirectByCity and checks which screen each one starts
 * and which StorageVO field receives the id from the link's last path segment. Links of the
 * recognised kinds open an app screen, and any other link falls through to an ACTION_VIEW intent
 * carrying the link.
 */
package com.zenvarex.qunawan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.zenvarex.qunawan.util.Tools;
import com.zenvarex.qunawan.vo.StorageVO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ToolsRedirectTest {
	/**
	 * A bare Activity is enough to start screens from; the intents it starts are read back through
	 * its shadow.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	private String screen() {
		// getNextStartedActivity takes the intent off Robolectric's queue, so each call returns
		// the screen started since the previous call.
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void eachAppLinkOpensItsScreenWithItsId() {
		// Set to true first so that the assertion below shows the poi redirect clears it.
		StorageVO.fromDownload = true;
		Tools.redirect("http://www.travelguide.example/poi/xihu", activity);
		assertEquals("com.zenvarex.qunawan.PoiDetailActivity", screen());
		assertEquals("xihu", StorageVO.poicode);
		assertEquals(false, StorageVO.fromDownload);

		Tools.redirect("http://www.travelapp.example/album/hz-best", activity);
		assertEquals("com.zenvarex.qunawan.SpecialDetailActivity", screen());
		assertEquals("hz-best", StorageVO.specialId);

		Tools.redirectByCity("http://www.travelapp.example/lyq/2", activity);
		assertEquals("com.zenvarex.qunawan.LYQDetailActivity", screen());
		assertEquals("2", StorageVO.lyqId);

		Tools.redirect("http://www.travelsite.example/journey/4", activity);
		assertEquals("com.zenvarex.qunawan.YouJiDetailActivity", screen());
		assertEquals("4", StorageVO.YouJiVo.getYid());

		Tools.redirect("http://www.tripsite.example/youhui/5", activity);
		assertEquals("com.zenvarex.qunawan.CouponDetailActivity", screen());
		// The coupon id is compared as an int, so the trailing "5" must be parsed to a number; the
		// other ids are kept as strings.
		assertEquals(5, StorageVO.coupon.getId());
	}

	@Test
	public void anyOtherLinkOpensInTheBrowser() {
		Tools.redirect("http://www.travelapp.example/download/qulvyou_latest", activity);
		Intent it = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, it.getAction());
		assertEquals("http://www.travelapp.example/download/qulvyou_latest", it.getDataString());
	}
}

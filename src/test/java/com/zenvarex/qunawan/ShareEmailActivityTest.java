/*
 * Exercises the e-mail share screen for a coupon. Setup puts the coupon and sharefrom "2" into
 * static StorageVO and clears any place, so the body comes prefilled with the coupon text. Sending
 * wraps an ACTION_SEND intent, with recipient, subject and body, in a chooser. A blank recipient
 * or an empty body gives a toast, and no activity is started.
 */
package com.zenvarex.qunawan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.zenvarex.qunawan.vo.CouponDetailVO;
import com.zenvarex.qunawan.vo.StorageVO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareEmailActivityTest {
	private ShareEmailActivity a;

	/** A coupon is shared, and no place was opened before. */
	@Before
	public void start() {
		CouponDetailVO coupon = new CouponDetailVO();
		coupon.setId(1);
		coupon.setTitle("楼外楼八折");
		coupon.setCoupondetail("全场八折");
		StorageVO.coupon = coupon;
		// The place is cleared, since StorageVO is static and another test may have left one.
		StorageVO.poiDetailVO = null;
		// The screen reads this on creation to fill the body from the coupon.
		StorageVO.sharefrom = "2";
		a = Robolectric.buildActivity(ShareEmailActivity.class).setup().get();
	}

	private void type(int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void sendHandsTheChooserSubjectAndBody() {
		type(R.id.emailReciver, " friend@mail.example ");
		type(R.id.emailSubject, "好地方");
		a.findViewById(R.id.btnSend).performClick();
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		// The spaces typed around the address are gone, so the recipient is trimmed before it goes
		// into EXTRA_EMAIL.
		assertArrayEquals(new String[] { "friend@mail.example" }, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("好地方", email.getStringExtra(Intent.EXTRA_SUBJECT));
		// This body was never typed: it is "title--detail", then "\n网址:" and the coupon URL ending
		// in the coupon id, 1.
		assertEquals("楼外楼八折--全场八折\n网址:http://www.tripshare.example/youhui/1", email.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void recipientAndBodyAreRequired() {
		// A recipient of only spaces counts as empty.
		type(R.id.emailReciver, "  ");
		a.findViewById(R.id.btnSend).performClick();
		assertEquals(a.getString(R.string.email_recever_empty), ShadowToast.getTextOfLatestToast());
		type(R.id.emailReciver, "friend@mail.example");
		// The body is cleared, because otherwise it keeps the prefilled coupon text.
		type(R.id.emailBody, "");
		a.findViewById(R.id.btnSend).performClick();
		assertEquals(a.getString(R.string.email_content_empty), ShadowToast.getTextOfLatestToast());
		// Neither refused send started the chooser.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void backCloses() {
		a.findViewById(R.id.btnBack).performClick();
		assertTrue(a.isFinishing());
	}
}

/*
 * Checks that DateSelector returns the date picked in its DatePicker as yyyy-MM-dd under
 * "datetime" with RESULT_OK.
 */
package com.zenvarex.qunawan.data;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.DatePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DateSelectorTest {

	@Test
	public void returnsThePickedDay() {
		DateSelector activity = Robolectric.buildActivity(DateSelector.class, new Intent().putExtra("type", 0)).setup().get();
		// The content's first child is the layout; in it, the DatePicker is child 0 and the
		// confirming view is child 1, found by position.
		ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		((DatePicker) layout.getChildAt(0)).updateDate(2030, 0, 5);
		// updateDate takes zero-based months, so 2030, month 0, day 5 must come back as
		// "2030-01-05".
		layout.getChildAt(1).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("2030-01-05", shadowOf(activity).getResultIntent().getStringExtra("datetime"));
	}
}

/*
 * Lays out five 100 by 40 children in a MyViewGroup 250 pixels wide and checks that it wraps them
 * into rows like flowing text.
 */
package com.zenvarex.qunawan.control;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyViewGroupTest {

	@Test
	public void breaksRowsAtTheWidth() {
		MyViewGroup group = new MyViewGroup(RuntimeEnvironment.getApplication(), null);
		for (int i = 0; i < 5; i++) {
			View child = new View(RuntimeEnvironment.getApplication());
			child.setMinimumWidth(100);
			child.setMinimumHeight(40);
			group.addView(child);
		}
		group.measure(View.MeasureSpec.makeMeasureSpec(250, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		group.layout(0, 0, 250, group.getMeasuredHeight());

		// Two children fit in a row (200 of 250), so five children make rows of 2, 2 and 1; three
		// rows of 40 give 120, the third child starts a row at left 0 and top 40, and the fifth
		// sits at top 80.
		assertEquals(120, group.getMeasuredHeight());
		assertEquals(100, group.getChildAt(1).getLeft());
		assertEquals(0, group.getChildAt(2).getLeft());
		assertEquals(40, group.getChildAt(2).getTop());
		assertEquals(80, group.getChildAt(4).getTop());
	}
}

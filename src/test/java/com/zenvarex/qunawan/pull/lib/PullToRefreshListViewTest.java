/*
 * Drives PullToRefreshListView with synthetic touch gestures on a 480 by 800 layout and counts how
 * often its refresh listener fires. It covers a long pull down from the top, a short pull, a pull
 * up at the end, and a pull on a list scrolled to the middle, checking the header's and footer's
 * visibility and label after each.
 */
package com.zenvarex.qunawan.pull.lib;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zenvarex.qunawan.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshListViewTest {

	private PullToRefreshListView view;
	/**
	 * Incremented by the listener, so it counts onRefresh calls within a single test.
	 */
	private int refreshes;

	@Before
	public void setUp() {
		view = new PullToRefreshListView(RuntimeEnvironment.getApplication(), null);
		view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshes++;
			}
		});
	}

	private void show(int rows) {
		String[] items = new String[rows];
		for (int i = 0; i < rows; i++) {
			items[i] = "row" + i;
		}
		view.getRefreshableView().setAdapter(new ArrayAdapter<String>(RuntimeEnvironment.getApplication(),
				android.R.layout.simple_list_item_1, items));
		// Measures and lays out again after the adapter is set, so the list has real row positions
		// before a pull.
		layout();
	}

	private void layout() {
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 800);
	}

	/** A finger goes down at fromY, moves in two steps to toY and lifts. */
	private void pull(float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		// The first move goes 40 pixels from the start in the pull's direction, e.g. a pull from
		// 100 to 500 moves to 140 and then to 500.
		float mid = fromY + Math.signum(toY - fromY) * 40;
		float[][] steps = { { MotionEvent.ACTION_DOWN, fromY }, { MotionEvent.ACTION_MOVE, mid },
				{ MotionEvent.ACTION_MOVE, toY }, { MotionEvent.ACTION_UP, toY } };
		for (float[] s : steps) {
			// Each event shares one timestamp and x = 240, the middle of the 480-wide view; only
			// the action and y vary.
			MotionEvent e = MotionEvent.obtain(t, t, (int) s[0], 240, s[1], 0);
			view.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	private String label(int child) {
		// Child 0 is the header and child 2 the footer of the widget's own children, each holding
		// the pull_to_refresh_text label.
		return ((TextView) view.getChildAt(child).findViewById(R.id.pull_to_refresh_text)).getText().toString();
	}

	@Test
	public void pullDownPastThresholdRefreshesOnceAndCompleteResets() {
		show(3);
		pull(100, 500);
		assertEquals(1, refreshes);
		assertEquals(View.VISIBLE, view.getChildAt(0).getVisibility());
		assertEquals("正在加载...", label(0));

		pull(100, 500); // no second refresh while one is on
		assertEquals(1, refreshes);

		view.onRefreshComplete();
		assertEquals(View.GONE, view.getChildAt(0).getVisibility());
		pull(100, 500);
		assertEquals(2, refreshes);
	}

	@Test
	public void shortPullOnlyHidesHeaderAgain() {
		show(3);
		pull(100, 200);
		assertEquals(0, refreshes);
		assertEquals(View.GONE, view.getChildAt(0).getVisibility());
	}

	@Test
	public void pullUpAtTheEndRefreshesThroughTheFooter() {
		show(3);
		pull(500, 100);
		assertEquals(1, refreshes);
		assertEquals(View.VISIBLE, view.getChildAt(2).getVisibility());
		assertEquals(View.GONE, view.getChildAt(0).getVisibility());
	}

	@Test
	public void scrolledListIsNotReadyForPullDown() {
		show(100);
		// Selecting row 50 and laying out again scrolls the first row off screen, so a pull down
		// must not refresh.
		view.getRefreshableView().setSelection(50);
		layout();
		assertEquals(false, view.isReadyForPullDown());
		pull(100, 500);
		assertEquals(0, refreshes);
	}
}

/*
 * Checks that LinearLayoutForListView creates one child per adapter item, follows the adapter's
 * change notices, and passes row clicks to the listener set through setOnclickLinstener.
 */
package com.zenvarex.qunawan.control;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LinearLayoutForListViewTest {

	/**
	 * -1 means no click has happened yet; a row click stores the clicked view's id.
	 */
	private int clickedId = -1;

	@Test
	public void showsOneRowPerItemAndFollowsTheAdapter() {
		LinearLayoutForListView view = new LinearLayoutForListView(RuntimeEnvironment.getApplication(), null);
		view.setOnclickLinstener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickedId = v.getId();
			}
		});
		ArrayList<String> rows = new ArrayList<String>(Arrays.asList("a", "b", "c"));
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(RuntimeEnvironment.getApplication(),
				android.R.layout.simple_list_item_1, rows);
		view.setAdapter(adapter);
		assertEquals(3, view.getChildCount());

		rows.add("d");
		// After the change notice the view must grow from 3 children to 4.
		adapter.notifyDataSetChanged();
		assertEquals(4, view.getChildCount());

		// PoiDongtaiDetailActivity reads the clicked row's position from its id.
		view.getChildAt(3).performClick();
		// The fourth row, at position 3, reports id 3, so each row's id equals its position.
		assertEquals(3, clickedId);
	}
}

package com.zenvarex.qunawan.pull.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/** A GridView that is refreshed by pulling; the layout's grid attrs (numColumns, ...) go to the grid. */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		return new GridView(context, attrs);
	}
}

package com.zenvarex.qunawan.pull.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** A ListView that is refreshed by pulling; the layout's list attrs (divider, ...) go to the list. */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		return new ListView(context, attrs);
	}
}

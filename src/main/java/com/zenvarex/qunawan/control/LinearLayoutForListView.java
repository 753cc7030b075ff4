package com.zenvarex.qunawan.control;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * A vertical LinearLayout that shows one row per adapter item, for lists inside a ScrollView.
 * Each row carries its position as its id and gets the click listener; rows are rebuilt on
 * notifyDataSetChanged.
 */
public class LinearLayoutForListView extends LinearLayout {

	private BaseAdapter mAdapter;
	private View.OnClickListener mOnClickListener;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			bindLinearLayout();
		}

		@Override
		public void onInvalidated() {
			bindLinearLayout();
		}
	};

	public LinearLayoutForListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
	}

	public void setAdapter(BaseAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		mAdapter.registerDataSetObserver(mObserver);
		bindLinearLayout();
	}

	public void setOnclickLinstener(View.OnClickListener listener) {
		mOnClickListener = listener;
	}

	private void bindLinearLayout() {
		removeAllViews();
		for (int i = 0; i < mAdapter.getCount(); i++) {
			View row = mAdapter.getView(i, null, this);
			row.setId(i);
			row.setOnClickListener(mOnClickListener);
			addView(row);
		}
	}
}

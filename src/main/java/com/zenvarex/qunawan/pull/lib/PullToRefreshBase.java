package com.zenvarex.qunawan.pull.lib;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvarex.qunawan.R;

/**
 * A list or grid with a header above it and a footer below it. Pulling down at the top or up at
 * the bottom (as the mode attr allows, both by default) shows the header or footer; released past
 * the threshold it stays in the refreshing state and OnRefreshListener.onRefresh is called once.
 * onRefreshComplete (or setRefreshing(false)) hides it again.
 */
public abstract class PullToRefreshBase<T extends AbsListView> extends LinearLayout {

	private static final String TAG = "PullToRefreshBase";

	public static final int MODE_PULL_DOWN_TO_REFRESH = 0x1;
	public static final int MODE_PULL_UP_TO_REFRESH = 0x2;
	public static final int MODE_BOTH = 0x3;

	/** The pulled distance is half the finger's movement. */
	private static final float FRICTION = 2.0f;

	public interface OnRefreshListener {
		void onRefresh();
	}

	private final T mRefreshableView;
	private final View mHeader, mFooter;
	private final int mMode;
	private final int mTouchSlop;
	private final int mThreshold;

	private OnRefreshListener mOnRefreshListener;
	private boolean mRefreshing = false;
	/** The view being pulled (header or footer) while a pull is on, else null. */
	private View mPulling;
	private float mDownY;
	private int mPullDistance;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mThreshold = (int) (60 * context.getResources().getDisplayMetrics().density);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
		mMode = a.getInt(R.styleable.PullToRefresh_mode, MODE_BOTH);

		mRefreshableView = createRefreshableView(context, attrs);
		// The inner view takes the list attrs only: the id, visibility and padding stay with this view.
		mRefreshableView.setId(View.NO_ID);
		mRefreshableView.setVisibility(View.VISIBLE);
		mRefreshableView.setPadding(0, 0, 0, 0);
		if (a.hasValue(R.styleable.PullToRefresh_adapterViewBackground)) {
			mRefreshableView.setBackgroundDrawable(a.getDrawable(R.styleable.PullToRefresh_adapterViewBackground));
		}

		LayoutInflater inflater = LayoutInflater.from(context);
		mHeader = inflater.inflate(R.layout.pull_to_refresh_header, this, false);
		mFooter = inflater.inflate(R.layout.pull_to_refresh_header, this, false);
		((ImageView) mHeader.findViewById(R.id.pull_to_refresh_image)).setImageResource(R.drawable.pulltorefresh_down_arrow);
		((ImageView) mFooter.findViewById(R.id.pull_to_refresh_image)).setImageResource(R.drawable.pulltorefresh_up_arrow);
		for (View v : new View[] { mHeader, mFooter }) {
			if (a.hasValue(R.styleable.PullToRefresh_headerBackground)) {
				v.setBackgroundDrawable(a.getDrawable(R.styleable.PullToRefresh_headerBackground));
			}
			if (a.hasValue(R.styleable.PullToRefresh_headerTextColor)) {
				((TextView) v.findViewById(R.id.pull_to_refresh_text)).setTextColor(a.getColorStateList(R.styleable.PullToRefresh_headerTextColor));
			}
			v.setVisibility(View.GONE);
		}
		a.recycle();

		addView(mHeader);
		addView(mRefreshableView, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 0, 1.0f));
		addView(mFooter);
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	/** True when the first row is shown in full, so a pull down may start. */
	public boolean isReadyForPullDown() {
		T view = mRefreshableView;
		if (view.getCount() == 0 || view.getChildCount() == 0) {
			return true;
		}
		return view.getFirstVisiblePosition() == 0 && view.getChildAt(0).getTop() >= view.getPaddingTop();
	}

	/** True when the last row is shown in full, so a pull up may start. */
	public boolean isReadyForPullUp() {
		T view = mRefreshableView;
		if (view.getCount() == 0 || view.getChildCount() == 0) {
			return true;
		}
		View last = view.getChildAt(view.getChildCount() - 1);
		return view.getLastVisiblePosition() == view.getCount() - 1
				&& last.getBottom() <= view.getHeight() - view.getPaddingBottom();
	}

	/** true shows the header in its refreshing state (kept if a pull already refreshes); false resets. */
	public final void setRefreshing(boolean refreshing) {
		if (!refreshing) {
			onRefreshComplete();
		} else if (!mRefreshing) {
			mRefreshing = true;
			showState(mHeader, R.string.pull_to_refresh_refreshing_label, true);
		}
	}

	public final void onRefreshComplete() {
		mRefreshing = false;
		mPulling = null;
		mHeader.setVisibility(View.GONE);
		mFooter.setVisibility(View.GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mRefreshing) {
			return false;
		}
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mPulling = null;
			break;
		case MotionEvent.ACTION_MOVE:
			return startPull(ev.getY() - mDownY);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mRefreshing) {
			return false;
		}
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mPulling = null;
			return isReadyForPullDown() || isReadyForPullUp();
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - mDownY;
			if (mPulling == null && !startPull(dy)) {
				return false;
			}
			mPullDistance = (int) (Math.abs(dy) / FRICTION);
			boolean down = mPulling == mHeader;
			if ((down && dy <= 0) || (!down && dy >= 0)) {
				mPullDistance = 0;
			}
			int label = mPullDistance >= mThreshold ? R.string.pull_to_refresh_release_label
					: (down ? R.string.pull_to_refresh_pull_down_label : R.string.pull_to_refresh_pull_up_label);
			showState(mPulling, label, false);
			mPulling.getLayoutParams().height = Math.max(mPullDistance, 1);
			mPulling.requestLayout();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mPulling == null) {
				return false;
			}
			if (mPullDistance >= mThreshold) {
				mRefreshing = true;
				showState(mPulling, R.string.pull_to_refresh_refreshing_label, true);
				Log.d(TAG, "onRefresh>>>>>>");
				if (mOnRefreshListener != null) {
					mOnRefreshListener.onRefresh();
				}
			} else {
				onRefreshComplete();
			}
			return true;
		}
		return false;
	}

	/** Starts a pull when the finger moved past the slop toward an edge that allows it. */
	private boolean startPull(float dy) {
		if (dy > mTouchSlop && (mMode & MODE_PULL_DOWN_TO_REFRESH) != 0 && isReadyForPullDown()) {
			mPulling = mHeader;
		} else if (dy < -mTouchSlop && (mMode & MODE_PULL_UP_TO_REFRESH) != 0 && isReadyForPullUp()) {
			mPulling = mFooter;
		} else {
			return false;
		}
		mPullDistance = 0;
		return true;
	}

	private void showState(View v, int label, boolean refreshing) {
		((TextView) v.findViewById(R.id.pull_to_refresh_text)).setText(label);
		v.findViewById(R.id.pull_to_refresh_progress).setVisibility(refreshing ? View.VISIBLE : View.GONE);
		v.findViewById(R.id.pull_to_refresh_image).setVisibility(refreshing ? View.GONE : View.VISIBLE);
		if (refreshing) {
			v.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
			v.requestLayout();
		}
		v.setVisibility(View.VISIBLE);
	}
}

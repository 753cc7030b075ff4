/*
 * Builds a tap-through slideshow. onCreate adds one stretched ImageView per guideImages entry to
 * the ViewFlipper, and every page uses this activity as its click listener. onClick flips forward,
 * or on the last page opens MainActivity and finishes this screen so Back cannot return to it.
 */
package com.zenvarex.qunawan;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.cnzz.mobile.android.sdk.MobileProbe;

/**
 * 新版本引导页面: 点击翻到下一张, 最后一张进入首页
 */
public class GuideActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "GuideActivity";

	/**
	 * The order of this array is the page order, and its length alone decides how many taps lead
	 * to the main screen.
	 */
	private static final int[] guideImages = { R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3 };

	private ViewFlipper myFlipper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate>>>>>>>>>>>>>>>>>>>>>>>>>>>");
		setContentView(R.layout.guide);
		myFlipper = (ViewFlipper) findViewById(R.id.myFlipper);
		for (int i = 0; i < guideImages.length; i++) {
			ImageView image = new ImageView(this);
			image.setImageResource(guideImages[i]);
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			image.setOnClickListener(this);
			myFlipper.addView(image);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobileProbe.onResume(this, "引导页面");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobileProbe.onPause(this, "引导页面");
	}

	@Override
	public void onClick(View v) {
		// With three pages, taps on children 0 and 1 flip forward, while a tap on child 2 (count
		// minus one) takes the else branch.
		if (myFlipper.getDisplayedChild() < myFlipper.getChildCount() - 1) {
			myFlipper.showNext();
		} else {
			Intent it = new Intent();
			it.setClass(this, MainActivity.class);
			startActivity(it);
			finish();
		}
	}
}

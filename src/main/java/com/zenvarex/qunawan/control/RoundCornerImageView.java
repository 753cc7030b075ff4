/*
 * Clips the ImageView's drawing to a rounded rectangle the size of the view.
 */
package com.zenvarex.qunawan.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An ImageView whose picture is clipped to a rectangle with rounded corners. */
public class RoundCornerImageView extends ImageView {

	private final float mRadius;
	private final Path mPath = new Path();

	public RoundCornerImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Gives corners of 8 dp, so on a density-2 screen the radius is 16 pixels.
		mRadius = 8 * context.getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mPath.reset();
		mPath.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), mRadius, mRadius, Path.Direction.CW);
		// save and restore keep the clip from applying to anything drawn after the picture.
		canvas.save();
		canvas.clipPath(mPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}

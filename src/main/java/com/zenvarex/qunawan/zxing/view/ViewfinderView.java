/*
 * Draws a static scan overlay: a centred square whose side is five eighths of the view's shorter
 * edge, a mask outside it, a 2-pixel border and a 2-pixel line across its middle.
 */
package com.zenvarex.qunawan.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.zenvarex.qunawan.R;

/**
 * 扫描取景框: dims the preview around a centred square and marks it with a frame and a laser line.
 */
public class ViewfinderView extends View {
	private final Paint paint = new Paint();

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		// Example: a 1080x1920 view gives side 675, left 202 and top 622, so the frame spans x
		// 202..877 and y 622..1297; integer division drops the odd pixel.
		int side = Math.min(width, height) * 5 / 8;
		int left = (width - side) / 2;
		int top = (height - side) / 2;
		Rect frame = new Rect(left, top, left + side, top + side);

		paint.setColor(getResources().getColor(R.color.viewfinder_mask));
		// Four strips cover the areas above, left of, right of and below the frame without
		// overlap, so no area is painted twice.
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);

		paint.setColor(getResources().getColor(R.color.viewfinder_frame));
		canvas.drawRect(frame.left, frame.top, frame.right, frame.top + 2, paint);
		canvas.drawRect(frame.left, frame.top, frame.left + 2, frame.bottom, paint);
		canvas.drawRect(frame.right - 2, frame.top, frame.right, frame.bottom, paint);
		canvas.drawRect(frame.left, frame.bottom - 2, frame.right, frame.bottom, paint);

		paint.setColor(getResources().getColor(R.color.viewfinder_laser));
		// In the example, middle is 337 + 622 = 959 and the line fills y 958..960, inset 2 pixels
		// at each end so it stays inside the border.
		int middle = frame.height() / 2 + frame.top;
		canvas.drawRect(frame.left + 2, middle - 1, frame.right - 2, middle + 1, paint);
	}
}

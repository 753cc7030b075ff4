/*
 * Handles raw touch events on this view. ACTION_DOWN starts a drag and records the base size once,
 * and a second finger starts a zoom. Each move rebuilds the AbsoluteLayout params through move(),
 * which clamps the position.
 */
package com.zenvarex.qunawan;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

/**
 * The picture inside a ViewScroll: one finger drags it, two fingers zoom it (from half to four
 * times the size it had when touched first). It moves by its AbsoluteLayout params and keeps
 * within the screen's edges (a picture larger than the screen pans up to them).
 */
public class TouchView extends ImageView {

	private static final int NONE = 0, DRAG = 1, ZOOM = 2;

	private final int screenW, screenH;
	private int mode = NONE;
	/**
	 * The size at the very first touch; zoom limits are measured against it, not against the
	 * current size.
	 */
	private int baseW, baseH;
	private float startX, startY, startDist;
	private int startLeft, startTop, startW, startH;

	public TouchView(Context context, int screenW, int screenH) {
		super(context);
		this.screenW = screenW;
		this.screenH = screenH;
		setScaleType(ImageView.ScaleType.FIT_XY);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) getLayoutParams();
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			if (baseW == 0) {
				baseW = lp.width;
				baseH = lp.height;
			}
			mode = DRAG;
			// Raw screen coordinates are used because the view itself moves under the finger,
			// which would shift view-relative ones.
			startX = event.getRawX();
			startY = event.getRawY();
			startLeft = lp.x;
			startTop = lp.y;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			startDist = spacing(event);
			// Fingers closer than 10 px start no zoom, so the scale never divides by a tiny
			// distance.
			if (startDist > 10f) {
				mode = ZOOM;
				startLeft = lp.x;
				startTop = lp.y;
				startW = lp.width;
				startH = lp.height;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				move(lp.width, lp.height, startLeft + (int) (event.getRawX() - startX),
						startTop + (int) (event.getRawY() - startY));
			} else if (mode == ZOOM) {
				float scale = spacing(event) / startDist;
				// The limits are relative to the base size. With baseW 400 and startW 800, scale
				// stays within 0.25 and 2, giving widths from 200 to 1600.
				scale = Math.max(scale, baseW / 2f / startW);
				scale = Math.min(scale, baseW * 4f / startW);
				int w = (int) (startW * scale), h = (int) (startH * scale);
				// Half the growth is taken off left and top, so the picture grows about its
				// center: going from 400 to 600 wide moves x left by 100.
				move(w, h, startLeft - (w - startW) / 2, startTop - (h - startH) / 2);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_CANCEL:
			mode = NONE;
			break;
		}
		return true;
	}

	private void move(int w, int h, int x, int y) {
		// A picture narrower than the screen stays fully inside it, while a wider one cannot show
		// a gap at either edge. With screenW 480 and w 600, x stays within -120..0.
		x = Math.min(Math.max(x, Math.min(0, screenW - w)), Math.max(0, screenW - w));
		y = Math.min(Math.max(y, Math.min(0, screenH - h)), Math.max(0, screenH - h));
		setLayoutParams(new AbsoluteLayout.LayoutParams(w, h, x, y));
	}

	private float spacing(MotionEvent event) {
		float dx = event.getX(0) - event.getX(1);
		float dy = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}
}

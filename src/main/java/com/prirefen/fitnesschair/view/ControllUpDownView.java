/*
 * Vertical slider with seven stops, 0 to LEVEL_NUMBER, marked by a single circle. A drag must
 * start on the circle, and the circle then snaps to whichever stop the finger passes near. Changes
 * are reported through LeveLChangeListener. onDraw recomputes the stop positions on every draw, so
 * heights stays null until the first draw, and onTouchEvent reads it.
 */
package com.prirefen.fitnesschair.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class ControllUpDownView extends View {
	LeveLChangeListener levelChangeListener;

	public LeveLChangeListener getLevelChangeListener() {
		return levelChangeListener;
	}

	public void setLevelChangeListener(LeveLChangeListener listener) {
		this.levelChangeListener = listener;
	}

	public interface LeveLChangeListener {
		public void onLevelChanged(int level);
	}

	public ControllUpDownView(Context context) {
		super(context);
		init();
	}

	public ControllUpDownView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		init();
	}

	public ControllUpDownView(Context context, AttributeSet attributeSet,
			int defStyle) {
		super(context, attributeSet, defStyle);
		init();
	}

	private static final int RADIUS = 10;
	private static final int LEVEL_NUMBER = 6;
	int centerX;
	int centerY;
	int[] heights;
	Paint paint;
	/**
	 * Index into heights, from 0 to 6.
	 */
	int nowLevel;
	int pointY;

	int colorC = 0xffa9aaa6;
	boolean scrollable = false;

	private void init() {
		nowLevel = 0;
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(colorC);
		paint.setStyle(Paint.Style.FILL);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(0xffffffff);
		centerX = getWidth() / 2;
		pointY = 0;
		heights = new int[7];
		for (int i = 0; i < 7; i++) {
			// The height minus 20 px is split into six gaps offset by 10 px; a height of 620 gives
			// 600*i/6+10 = 10, 110, … 610. Multiplying before dividing keeps integer precision.
			heights[i] = ((getHeight()) - 20) * i / LEVEL_NUMBER + 10;
			Log.d("Con", "" + heights[i]);
		}
		canvas.drawCircle(centerX, heights[nowLevel], RADIUS, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Log.d("touch123", "123");
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			Log.d("touch123", "DOWN:" + event.getX() + ":" + (centerX + 15.0));
			// A drag begins only when ACTION_DOWN lands strictly inside a 30×30 px box around the
			// circle's centre.
			if (event.getX() > centerX - 15 && event.getX() < centerX + 15
					&& event.getY() > heights[nowLevel] - 15
					&& event.getY() < heights[nowLevel] + 15) {
				Log.d("touch123", "DOWN_TRUE");
				scrollable = true;
			}
		}
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			Log.d("touch123", "MOVE_IN");
			if (scrollable) {
				Log.d("touch123", "MOVE_IN");
				int touchY = (int) event.getY();
				for (int i = 0; i < 7; i++) {
					// Snaps only within 10 px of a stop. Between stops the level stays the same.
					// A new level is reported to the listener.
					if (touchY > heights[i] - 10 && touchY < heights[i] + 10) {
						if (levelChangeListener != null && i != nowLevel) {
							levelChangeListener.onLevelChanged(i);
						}
						nowLevel = i;
						break;
					}
				}
			}
		}
		// ACTION_UP ends the drag; returning true keeps this view receiving the gesture's moves.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			scrollable = false;
		}
		invalidate();
		return true;
	}

	/**
	 * Works like onTouchEvent, but with a taller ±20 hit box, and it reports the level to the
	 * listener on every move that snaps to a stop.
	 */
	private void touch(View view, MotionEvent t) {
		Log.d("touch2", "");
		if (t.getAction() == MotionEvent.ACTION_DOWN) {
			if (t.getX() > centerX - 15 && t.getX() < centerX + 15
					&& t.getY() > heights[nowLevel] - 20
					&& t.getY() < heights[nowLevel] + 20) {
				scrollable = true;
			}
		}
		if (t.getAction() == MotionEvent.ACTION_MOVE) {
			if (scrollable) {
				int touchY = (int) t.getY();
				for (int i = 0; i < 7; i++) {
					if (touchY > heights[i] - 10 && touchY < heights[i] + 10) {
						nowLevel = i;
						if (levelChangeListener != null) {
							levelChangeListener.onLevelChanged(nowLevel);
						}
						break;
					}
				}
			}
		}
		invalidate();
	}

	private void setLevel(int level) {
		// Only the upper bound is checked, so a level of 7 or more is ignored and causes no
		// redraw.
		if (level <= LEVEL_NUMBER) {
			nowLevel = level;
			invalidate();
		}
	}

	private int getLevel() {
		return nowLevel;
	}
}

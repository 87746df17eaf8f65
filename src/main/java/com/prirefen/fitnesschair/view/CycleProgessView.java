/*
 * Draws a green ring outline with a 10 px stroke, inset by padding, starting at the top (270°) and
 * sweeping sweepAngle degrees clockwise. The default of 360 draws a full ring, and setSweepAngle
 * redraws with a new sweep.
 */
package com.prirefen.fitnesschair.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CycleProgessView extends View {
	int x, y, centerX, centerY;
	private int padding = 10;
	private float sweepAngle = 360;

	public CycleProgessView(Context context) {
		super(context);
	}

	public CycleProgessView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void inti() {
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		Paint paint = new Paint();
		paint.setColor(Color.GREEN);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(10f);

		x = getWidth();
		y = getHeight();

		centerY = y / 2;
		centerX = x / 2;

		// The bounds come from the current view size on each draw, so a view that is not square
		// gives an elliptical arc.
		RectF rectf = new RectF(padding, padding, x - padding, y - padding);
		canvas.drawArc(rectf, 270, sweepAngle, false, paint);

	}

	public void setSweepAngle(float sweepAngle) {
		this.sweepAngle = sweepAngle;
		invalidate();
	}

}

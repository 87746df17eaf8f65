/*
 * Draws a grey background circle and a coloured arc from the top spanning endAngel degrees, sized
 * from half the host view's height. startAnimtion starts a worker thread that grows moveAngel by
 * 3° about every 10 ms and asks for a redraw through moveHandler each step. It stops once the
 * angle reaches endAngel. After that, onDraw draws the arc at exactly endAngel.
 */
package com.prirefen.fitnesschair.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.prirefen.fitnesschair.utils.PxUtil;

public class RingView extends View {

	Context context;
	Paint bgPaint;
	Paint ringPaint;
	Paint clearPaint;
	View view;
	float endAngel;
	int r;
	float moveAngel;
	RectF rect;
	boolean isStart;

	/**
	 * dispatchMessage is overridden, so every message, whatever its content, just triggers
	 * postInvalidate on the UI thread.
	 */
	Handler moveHandler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			postInvalidate();
		}
	};

	public RingView(Context context, View view, float endAgel, int ringColor) {
		super(context);
		this.context = context;
		this.view = view;
		this.endAngel = endAgel;
		ringPaint = new Paint();
		clearPaint = new Paint();
		bgPaint = new Paint();
		ringPaint.setAntiAlias(true);
		ringPaint.setColor(context.getResources().getColor(ringColor));
		ringPaint.setStyle(Paint.Style.STROKE);
		// Stroke widths are converted with PxUtil.px2dip, and the ring is drawn thicker than the
		// background circle.
		ringPaint.setStrokeWidth(PxUtil.px2dip(context, 13));
		bgPaint.setAntiAlias(true);
		bgPaint.setColor(Color.parseColor("#c8c8c8"));
		bgPaint.setStyle(Paint.Style.STROKE);
		bgPaint.setStrokeWidth(PxUtil.px2dip(context, 8));
		clearPaint.setAlpha(0);
		clearPaint.setColor(Color.TRANSPARENT);
		// Lets onDraw run even though the view may have no background.
		setWillNotDraw(false);

	}

	public void startAnimtion() {
		moveAngel = 0;
		isStart = true;
		new Thread(new moveThread()).start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 半径取父视图高度的一半
		r = view.getHeight() / 2;
		int pdding = PxUtil.px2dip(context, 15);
		// A square of side 2r, inset on all sides by the converted padding.
		rect = new RectF(pdding, pdding, r * 2 - pdding, r * 2 - pdding);
		canvas.drawColor(Color.TRANSPARENT);
		canvas.drawCircle((r), (r), (r - PxUtil.px2dip(context, 10)),
				bgPaint);

		if (isStart) {
			canvas.drawArc(rect, -90, moveAngel, false, ringPaint);
		} else {
			canvas.drawArc(rect, -90, endAngel, false, ringPaint);
		}
		canvas.drawCircle((r), (r), (r - 20), clearPaint);
	}

	class moveThread implements Runnable {

		@Override
		public void run() {
			while (isStart) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// With endAngel 90 this takes 30 steps, roughly 300 ms plus scheduling time; any
				// overshoot past endAngel ends the loop.
				moveAngel += 3;
				moveHandler.sendEmptyMessage(0);
				if (moveAngel >= endAngel) {
					isStart = false;
				}
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Always measures 800×1000, whatever the parent allows.
		setMeasuredDimension(800, 1000);
	}

}

/*
 * Draws a pie chart of EachPie slices on a SurfaceView using a background render thread.
 * surfaceCreated calls init, which sizes the circle from the host view, builds one Arc per slice
 * into an ArcManager and starts it, and then starts the thread. The thread repeatedly locks the
 * surface canvas, calls onDraw under the holder lock and posts the frame. onDraw clears the canvas
 * and draws the arcs only while isShow is true. surfaceDestroyed stops the thread and joins it.
 */
package com.prirefen.fitnesschair.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.util.List;

public class CircleView extends SurfaceView implements SurfaceHolder.Callback {
	boolean isShow = false;
	ArcManager arcManager;

	Paint clearPaint;// 清屏
	Canvas canvas;
	View view;
	int r, w, h;
	RectF rf1;
	float x = -1;
	float y = -1;
	Arc arc;
	List<EachPie> eachPies;
	float newstart = 0;
	private runthread thread;

	private boolean isLeft = true;

	public boolean isShow() {
		return isShow;
	}

	public void setShow(boolean isShow) {
		this.isShow = isShow;
	}

	public CircleView(Context context, View view, List<EachPie> eachPie) {
		super(context);
		setFocusable(true);
		eachPies = eachPie;
		this.view = view;
		getHolder().addCallback(this);
	}

	public void init() {
		// 清屏初始化
		clearPaint = new Paint();
		clearPaint.setAlpha(0);
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		h = view.getHeight() / 2;
		w = view.getWidth() / 2;
		// Integer division happens first, so a width of 500 gives 500/5*2 = 200, a radius of two
		// fifths of the width.
		r = view.getWidth() / 5 * 2;
		rf1 = new RectF(w - r, h - r, w + r, h + r);
		arcManager = new ArcManager(w, h, r);
		// Labels start level with the top of the circle and move down by a fifth of h+r, so h=300
		// and r=200 give labelY 100 and a step of 100.
		float labelY = h - r;
		int labelStep = (h + r) / 5;
		newstart = 0;
		isLeft = true;
		for (int i = 0; i < eachPies.size(); i++) {
			if (i == 0) {
				arc = new Arc(rf1, -90, eachPies.get(0).getAngel(), eachPies
						.get(0).getAngel() - 90, w + r, labelY, eachPies.get(0)
						.getColor(), eachPies.get(i).getName());
				arcManager.addArc(arc);
			} else {
				// newstart holds the degrees used by all earlier slices, and each arc starts at
				// newstart-90 so the first slice begins at twelve o'clock.
				newstart = newstart + eachPies.get(i - 1).getAngel();
				// This holds when newstart + angle/2 < 180, meaning the slice's midpoint lies in
				// the right half going clockwise from the top; newstart 150 with angle 40 gives
				// (40+120)/2 = 80, so the label goes at x = w+r.
				if ((eachPies.get(i).getAngel() + (2 * newstart - 180)) / 2 < 90) {
					arc = new Arc(rf1, newstart - 90, eachPies.get(i).getAngel(),
							newstart + eachPies.get(i).getAngel() - 90, w + r, labelY,
							eachPies.get(i).getColor(), eachPies.get(i).getName());
				} else {
					// 标签首次转到左侧时从底部开始向上排列
					if (isLeft) {
						// From the first left-half slice on, labels sit at x = 0, start at the
						// bottom of the circle and climb upward because the step is negated.
						labelY = h + r;
						labelStep = -labelStep;
						isLeft = false;
					}
					arc = new Arc(rf1, newstart - 90, eachPies.get(i).getAngel(),
							newstart + eachPies.get(i).getAngel() - 90, 0, labelY,
							eachPies.get(i).getColor(), eachPies.get(i).getName());
				}
				arcManager.addArc(arc);
			}
			// labelY advances after every slice, the first included, so each label gets its own
			// row.
			labelY += labelStep;
		}
		setStart();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (canvas != null) {
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			if (isShow) {
				arcManager.drawArcs(canvas);
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		init();
		if (thread == null) {
			thread = new runthread(getHolder(), this);
			thread.setRunning(true);
			thread.start();
		}

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		thread.setRunning(false);
		// The surface goes once this returns, so the render thread must have ended its last frame.
		try {
			thread.join();
		} catch (InterruptedException e) {
		}
		thread = null;
	}

	class runthread extends Thread {
		private volatile boolean running = false;
		private SurfaceHolder surfaceholder;
		private CircleView circleView;

		public runthread(SurfaceHolder holder, CircleView view) {
			surfaceholder = holder;
			circleView = view;
		}

		public void setRunning(boolean running) {
			this.running = running;
		}

		@SuppressLint("WrongCall")
		@Override
		public void run() {
			// lockCanvas can return null; onDraw skips a null canvas, and the finally block posts
			// only a canvas that was actually locked.
			while (running) {
				Canvas c = null;
				try {
					c = surfaceholder.lockCanvas();
					synchronized (surfaceholder) {
						circleView.onDraw(c);
					}
				} finally {
					if (c != null) {
						surfaceholder.unlockCanvasAndPost(c);
					}
				}
				try {
					sleep(10);
				} catch (Exception e) {
				}
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch is consumed, so nothing passes to views underneath.
		return true;
	}

	public void setStart() {
		if (arcManager != null) {
			arcManager.startView();
		}
	}
}

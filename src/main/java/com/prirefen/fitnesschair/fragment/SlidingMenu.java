/*
 * Lays out two children, the menu behind and the content above, and moves them with translationX
 * instead of a new layout. One value, reveal, drives all of it: applyReveal shifts the content by
 * it, shifts the menu by a scaled remainder, and drawChild draws the fade and shadow from it.
 * settle animates reveal toward 0 or the menu width, while the touch methods set it directly
 * during a drag; when either ends, wantOpen holds the target. A close listener fires once per
 * open-then-close cycle, tracked through opened.
 */
package com.prirefen.fitnesschair.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * A menu view lying behind the content. Opening slides the content aside and uncovers the menu;
 * a tap on the content still showing closes it again.
 */
public class SlidingMenu extends ViewGroup {

	/** Mode with the menu on the right (0: on the left). */
	private static final int RIGHT = 1;
	/** Touch modes above: a drag opens from the edge only, from anywhere (2: never). */
	private static final int TOUCHMODE_MARGIN = 0;
	private static final int TOUCHMODE_FULLSCREEN = 1;

	/** Called whenever the menu has closed. */
	public interface OnCloseListener {
		public void onClose();
	}

	private View behind;
	private View above;
	private int mode;
	private int behindOffset;
	private int shadowWidth;
	private Drawable shadow;
	private Drawable secondaryShadow;
	private float fadeDegree;
	private int touchModeAbove = TOUCHMODE_MARGIN;
	private float behindScrollScale;
	private OnCloseListener onCloseListener;

	/** How far the content is moved aside, 0 (closed) to the menu width (open). */
	private float reveal;
	/**
	 * The state last asked for through settle; a drag leaves it unchanged until release.
	 */
	private boolean wantOpen;
	/**
	 * Set by applyReveal whenever reveal goes above 0 and cleared only in settled, so onClose
	 * fires once per cycle.
	 */
	private boolean opened;
	/**
	 * The running animation; both callbacks compare against this field, so a cancelled animator's
	 * late events are ignored.
	 */
	private ValueAnimator animator;

	private final int touchSlop;
	/**
	 * Width in pixels of the strip where a drag may start in TOUCHMODE_MARGIN: 30 dp, e.g. 90 px
	 * at density 3.
	 */
	private final int edge;
	/**
	 * Finger position and reveal when the gesture began, reset when a drag starts.
	 */
	private float downX, downY, downReveal;
	private boolean canDrag, dragging, downOnContent;

	public SlidingMenu(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		edge = (int) (30 * getResources().getDisplayMetrics().density);
	}

	/** Sets the view shown behind the content. */
	public void setMenu(View v, ViewGroup.LayoutParams params) {
		if (behind != null)
			removeView(behind);
		behind = v;
		// Index 0 puts the menu below the content in drawing order.
		addView(v, 0, params);
		applyReveal(reveal);
	}

	/** Sets the content view that covers the menu. */
	public void setContent(View v) {
		if (above != null)
			removeView(above);
		above = v;
		addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		applyReveal(reveal);
	}

	/** 0: the menu lies on the left, 1: on the right. */
	public void setMode(int mode) {
		this.mode = mode;
		requestLayout();
		applyReveal(reveal);
	}

	public void setShadowWidth(int width) {
		shadowWidth = width;
		invalidate();
	}

	/** Shadow on the content's edge facing a menu on the left. */
	public void setShadowDrawable(int resId) {
		shadow = getContext().getDrawable(resId);
		invalidate();
	}

	/** Shadow on the content's edge facing a menu on the right. */
	public void setSecondaryShadowDrawable(int resId) {
		secondaryShadow = getContext().getDrawable(resId);
		invalidate();
	}

	/** Width of the content still showing when the menu is open. */
	public void setBehindOffset(int offset) {
		behindOffset = offset;
		requestLayout();
	}

	/** Darkness (0..1) of the menu when it is just starting to show. */
	public void setFadeDegree(float degree) {
		fadeDegree = degree;
		invalidate();
	}

	/** Where a drag on the closed content may open the menu: 0 edge, 1 anywhere, 2 nowhere. */
	public void setTouchModeAbove(int touchMode) {
		touchModeAbove = touchMode;
	}

	/** How much the menu moves along with the content (0: stays, 1: moves as much). */
	public void setBehindScrollScale(float scale) {
		behindScrollScale = scale;
		applyReveal(reveal);
	}

	public void setOnCloseListener(OnCloseListener listener) {
		onCloseListener = listener;
	}

	public void showMenu(boolean animate) {
		settle(true, animate);
	}

	public void showContent(boolean animate) {
		settle(false, animate);
	}

	public void toggle(boolean animate) {
		settle(!wantOpen, animate);
	}

	private int menuWidth() {
		// Example: a view 1080 px wide with behindOffset 200 gives an 880 px menu; a negative
		// result is clamped to 0.
		return Math.max(0, getWidth() - behindOffset);
	}

	/** 1 when the content moves right to uncover the menu, -1 when it moves left. */
	private int dir() {
		return mode == RIGHT ? -1 : 1;
	}

	private void settle(boolean open, boolean animate) {
		wantOpen = open;
		// The field is cleared before cancel, so the old animator's onAnimationEnd, which cancel
		// triggers, fails its identity test and does not run settled.
		ValueAnimator old = animator;
		animator = null;
		if (old != null)
			old.cancel();
		float to = open ? menuWidth() : 0;
		// No animation wanted, or already there: jump and report at once.
		if (!animate || to == reveal) {
			applyReveal(to);
			settled();
			return;
		}
		animator = ValueAnimator.ofFloat(reveal, to);
		animator.setDuration(250);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				if (animation == animator)
					applyReveal((Float) animation.getAnimatedValue());
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {
				if (animation == animator) {
					animator = null;
					settled();
				}
			}
		});
		animator.start();
	}

	private void settled() {
		// Only a close after a real open notifies; closing a menu already closed stays silent.
		if (!wantOpen && opened) {
			opened = false;
			if (onCloseListener != null)
				onCloseListener.onClose();
		}
	}

	private void applyReveal(float x) {
		reveal = x;
		if (x > 0)
			opened = true;
		if (above != null)
			above.setTranslationX(dir() * x);
		if (behind != null) {
			// Example with the menu on the left, menuWidth 880 and scale 0.25: closed (x 0) the
			// menu sits 220 px to the left, half open (x 440) 110 px, open at 0. With scale 0 it
			// never moves.
			behind.setTranslationX(-dir() * (menuWidth() - x) * behindScrollScale);
			// Hidden while fully closed, so nothing of it is drawn under the content.
			behind.setVisibility(x > 0 ? View.VISIBLE : View.INVISIBLE);
		}
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = getDefaultSize(0, widthMeasureSpec);
		int h = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(w, h);
		int hSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
		// The menu is measured at the menu width and the content at full width, both at full
		// height.
		if (behind != null)
			behind.measure(MeasureSpec.makeMeasureSpec(Math.max(0, w - behindOffset),
					MeasureSpec.EXACTLY), hSpec);
		if (above != null)
			above.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), hSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l, h = b - t;
		if (behind != null) {
			// A menu on the right starts after the behindOffset strip, so it ends at the right
			// edge.
			int left = mode == RIGHT ? behindOffset : 0;
			behind.layout(left, 0, left + menuWidth(), h);
		}
		if (above != null)
			above.layout(0, 0, w, h);
		// After a size change the resting position is computed again, so an open menu follows the
		// new width; skipped during an animation or drag so they are not cut short.
		if (animator == null && !dragging)
			applyReveal(wantOpen ? menuWidth() : 0);
	}

	/** Draws the fade over the menu and the shadow beside the content before the content. */
	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		if (child == above && reveal > 0) {
			int w = getWidth(), h = getHeight();
			// The content's edge nearest the menu: reveal on the left, width minus reveal on the
			// right.
			int edgeX = dir() > 0 ? (int) reveal : w - (int) reveal;
			int menuW = menuWidth();
			if (fadeDegree > 0 && menuW > 0) {
				// Fades as the menu opens: fadeDegree 0.35 at reveal 440 of 880 gives 255 × 0.35 ×
				// 0.5 ≈ 44; fully open gives 0.
				int alpha = (int) (255 * fadeDegree * (1 - reveal / menuW));
				canvas.save();
				// Clipped to the uncovered menu strip, so only the menu darkens.
				canvas.clipRect(dir() > 0 ? 0 : edgeX, 0, dir() > 0 ? edgeX : w, h);
				canvas.drawColor(Color.argb(alpha, 0, 0, 0));
				canvas.restore();
			}
			Drawable d = dir() > 0 ? shadow : secondaryShadow;
			if (d != null && shadowWidth > 0) {
				// The shadow lies just outside the content edge, on the menu side.
				if (dir() > 0)
					d.setBounds(edgeX - shadowWidth, 0, edgeX, h);
				else
					d.setBounds(edgeX, 0, edgeX + shadowWidth, h);
				d.draw(canvas);
			}
		}
		// Runs for every child; the extra drawing happens just before the content, over the menu
		// already drawn.
		return super.drawChild(canvas, child, drawingTime);
	}

	private boolean onContent(float x) {
		// True when x falls on the part of the content still showing, e.g. in left mode with
		// reveal 880, any x ≥ 880.
		return dir() > 0 ? x >= reveal : x <= getWidth() - reveal;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			down(ev);
			// While the menu is open the content takes no touches: a tap on it closes the menu.
			return reveal > 0 && downOnContent;
		case MotionEvent.ACTION_MOVE:
			// Once this returns true, the child gets ACTION_CANCEL and the rest of the gesture
			// comes to onTouchEvent.
			return startDrag(ev);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			down(ev);
			// Returning false means no more events of this gesture arrive, so a touch outside the
			// edge of a closed menu is left to others.
			return canDrag || (reveal > 0 && downOnContent);
		case MotionEvent.ACTION_MOVE:
			if (dragging || startDrag(ev)) {
				// Follows the finger from the reveal at drag start. Example, menu on the right
				// (dir −1): from 0, a finger moving from 1000 to 700 gives 0 + (−1)(−300) = 300,
				// then clamped to 0..menuWidth.
				float x = downReveal + dir() * (ev.getX() - downX);
				applyReveal(Math.max(0, Math.min(menuWidth(), x)));
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				dragging = false;
				// Released past half the menu width it opens, otherwise it closes: with 880,
				// reveal 500 opens and 400 closes.
				settle(reveal > menuWidth() / 2f, true);
			} else if (wantOpen && downOnContent) {
				showContent(true);
			}
			return true;
		}
		// Other actions, such as extra pointers, are consumed.
		return true;
	}

	private void down(MotionEvent ev) {
		downX = ev.getX();
		downY = ev.getY();
		downReveal = reveal;
		dragging = false;
		downOnContent = onContent(downX);
		// Distance from the side the menu is on: from the left edge in left mode, from the right
		// edge in right mode.
		float fromEdge = dir() > 0 ? downX : getWidth() - downX;
		// An open menu can always be dragged; a closed one only as touchModeAbove allows.
		canDrag = reveal > 0 || touchModeAbove == TOUCHMODE_FULLSCREEN
				|| (touchModeAbove == TOUCHMODE_MARGIN && fromEdge < edge);
	}

	/** Starts a drag on a mainly sideways move that can open or close the menu. */
	private boolean startDrag(MotionEvent ev) {
		float dx = ev.getX() - downX, dy = ev.getY() - downY;
		// Beyond the slop and mostly sideways; while closed, only a move toward opening counts,
		// e.g. rightward in left mode.
		if (canDrag && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)
				&& (reveal > 0 || dir() * dx > 0)) {
			dragging = true;
			// The gesture restarts here, so the content does not jump by the slop distance.
			downX = ev.getX();
			downReveal = reveal;
			// A drag may catch the menu mid-animation; clearing the field before cancel keeps
			// settled from running.
			ValueAnimator old = animator;
			animator = null;
			if (old != null)
				old.cancel();
			// Stops ancestors such as scroll views from taking the rest of the gesture.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return dragging;
	}
}

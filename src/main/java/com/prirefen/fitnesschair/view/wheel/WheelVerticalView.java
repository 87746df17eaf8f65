/*
 * Sizes a vertical wheel and draws its items from AbstractWheel's adapter, current item, offset
 * and cyclic flag. onMeasure measures adapter items to set itemHeight, and the wheel's height
 * becomes visibleItems rows. onDraw lays out each item that can be seen, draws it faded and
 * shifted around the centre, then paints the band. It reuses the views from the previous frame.
 * onTouchEvent turns finger movement into doScroll calls and ends with fling or settle. onDraw and
 * getItemDimension need itemHeight, which only a measure sets, so drawing does nothing before the
 * first measure.
 */
package com.prirefen.fitnesschair.view.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.prirefen.fitnesschair.view.wheel.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel whose items run top to bottom. It is visibleItems items high (when its height is
 * wrap_content); the current item sits in the middle under a tinted band between two lines, and
 * the items fade towards the edges. The current item's view is drawn selected.
 */
public class WheelVerticalView extends AbstractWheel {

	/**
	 * Tallest measured item in pixels, set by onMeasure and read by onDraw and getItemDimension;
	 * it stays 0 until a measure finds at least one item, and onDraw draws nothing while it is 0.
	 */
	private int itemHeight;
	/** Parent handed to the adapter, so inflated items get layout params; items are never added. */
	private LinearLayout itemsParent;
	/** Item views drawn last time, offered again as convert views. */
	private List<View> itemViews = new ArrayList<View>();
	/**
	 * Adapter that made the views in itemViews; when viewAdapter differs, onDraw empties itemViews
	 * so a view from another adapter is never passed as a convert view.
	 */
	private WheelViewAdapter itemsAdapter;
	private Paint bandPaint, linePaint;
	private VelocityTracker velocityTracker;
	/**
	 * downY is where the gesture began and is used only for the touch-slop test; lastY is the
	 * position already handed on to doScroll.
	 */
	private float downY, lastY;
	private boolean isDragging;
	/**
	 * Platform values scaled to screen density: how far a finger must move before a drag starts,
	 * and the least speed in pixels per second that counts as a fling.
	 */
	private int touchSlop, minFlingVelocity;

	public WheelVerticalView(Context context, AttributeSet attrs) {
		super(context, attrs);
		itemsParent = new LinearLayout(context);
		itemsParent.setOrientation(LinearLayout.VERTICAL);
		bandPaint = new Paint();
		bandPaint.setColor(0x223DA5E0);
		linePaint = new Paint();
		linePaint.setColor(0xFF3DA5E0);
		// 2 dp converted to pixels, so the lines look equally thick at any density.
		linePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
	}

	@Override
	protected int getItemDimension() {
		return itemHeight;
	}

	/**
	 * The width spec comes from the caller. The height is exact only for a fixed positive layout
	 * height; MATCH_PARENT and WRAP_CONTENT are negative constants, so they fall to UNSPECIFIED
	 * and the item takes its natural height.
	 */
	private void measureItem(View item, int widthSpec) {
		ViewGroup.LayoutParams params = item.getLayoutParams();
		item.measure(widthSpec, params != null && params.height > 0
				? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
	}

	/** Item height from the adapter's items; width from the widest item unless the width is fixed. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int paddingX = getPaddingLeft() + getPaddingRight();
		boolean exactWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY;
		// An exact wheel width gives items that width less padding, clamped at 0; otherwise items
		// are measured unconstrained so the widest one can set the width.
		int itemWidthSpec = exactWidth ? MeasureSpec.makeMeasureSpec(
				Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - paddingX), MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int width = 0;
		itemHeight = 0;
		int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
		View item = null;
		// With an exact width only the first item is measured, because no widest item is needed
		// and its height becomes the row height. Each returned view is fed back as the next
		// convert view, so measuring reuses a single view.
		for (int i = 0; i < (exactWidth ? Math.min(1, count) : count); i++) {
			item = viewAdapter.getItem(i, item, itemsParent);
			measureItem(item, itemWidthSpec);
			width = Math.max(width, item.getMeasuredWidth());
			itemHeight = Math.max(itemHeight, item.getMeasuredHeight());
		}
		// Example: itemHeight 40, visibleItems 5 and no padding ask for a height of 200;
		// resolveSize keeps that for wrap_content and uses the given size for an exact spec.
		setMeasuredDimension(
				resolveSize(width + paddingX, widthMeasureSpec),
				resolveSize(itemHeight * visibleItems + getPaddingTop() + getPaddingBottom(),
						heightMeasureSpec));
	}

	/**
	 * Middle of the area between top and bottom padding; a height of 200 with no padding gives
	 * 100.
	 */
	private float getCentreY() {
		return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (viewAdapter == null || itemHeight == 0) {
			return;
		}
		if (itemsAdapter != viewAdapter) {
			itemViews.clear();
			itemsAdapter = viewAdapter;
		}
		int left = getPaddingLeft();
		int right = getWidth() - getPaddingRight();
		float centre = getCentreY();
		float bandTop = centre - itemHeight / 2f;
		float bandBottom = centre + itemHeight / 2f;
		// The clip keeps items inside the padding. It is restored before the band is drawn, so the
		// band and lines always sit on top of the items.
		canvas.save();
		canvas.clipRect(left, getPaddingTop(), right, getHeight() - getPaddingBottom());
		int count = viewAdapter.getItemsCount();
		// the item k places after the current one is centred at centre + k * itemHeight + offset
		int first = (int) Math.floor((-bandBottom - scrollingOffset) / itemHeight);
		int last = (int) Math.ceil((getHeight() - bandTop - scrollingOffset) / itemHeight);
		// The previous frame's views become the spare pool, taken from the front, one per drawn
		// item. Views still left after the loop are dropped, and a new list collects this frame's
		// views.
		List<View> spare = itemViews;
		itemViews = new ArrayList<View>();
		for (int k = first; k <= last; k++) {
			int index = currentItem + k;
			// A cyclic wheel wraps the index, adding count so negative values wrap too: count 10
			// and index -1 give (-1 + 10) % 10 = 9. A wheel that is not cyclic skips places
			// outside 0..count-1.
			if (isCyclic && count > 0) {
				index = (index % count + count) % count;
			}
			if (index < 0 || index >= count) {
				continue;
			}
			View item = viewAdapter.getItem(index, spare.isEmpty() ? null : spare.remove(0),
					itemsParent);
			if (item == null) {
				continue;
			}
			itemViews.add(item);
			// Only the item at k 0, the current one, is drawn selected.
			item.setSelected(k == 0);
			measureItem(item, MeasureSpec.makeMeasureSpec(right - left, MeasureSpec.EXACTLY));
			// Laid out at the origin so it draws in its own coordinates; the translate below moves
			// it into place.
			item.layout(0, 0, right - left, item.getMeasuredHeight());
			float distance = k * itemHeight + scrollingOffset;
			float top = centre + distance - item.getMeasuredHeight() / 2f;
			// fade grows from 0 at the centre to 1 at half the view height away, so the layer
			// alpha falls from 255 to 76. Example: height 200 and distance 50 give fade 0.5 and
			// alpha (int) (255 * 0.65) = 165. The max with 1 avoids dividing by zero in a tiny
			// view.
			float fade = Math.min(1f, Math.abs(distance) / Math.max(1f, getHeight() / 2f));
			canvas.saveLayerAlpha(left, top, right, top + item.getMeasuredHeight(),
					(int) (255 * (1 - 0.7f * fade)));
			canvas.translate(left, top);
			item.draw(canvas);
			// Pops the alpha layer and the translate together.
			canvas.restore();
		}
		canvas.restore();
		// the band over the current item
		canvas.drawRect(left, bandTop, right, bandBottom, bandPaint);
		canvas.drawLine(left, bandTop, right, bandTop, linePaint);
		canvas.drawLine(left, bandBottom, right, bandBottom, linePaint);
	}

	/** Drag moves the items, a fling runs on, and a tap reports the item under the finger. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false here means the wheel gets no further events of this gesture.
		if (!isEnabled() || viewAdapter == null) {
			return false;
		}
		// Created lazily and recycled on up or cancel, so every gesture starts with a fresh
		// velocity.
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Any running scroll stops at touch down. Asking the parent not to intercept keeps
			// scrolling containers from taking over the gesture.
			stopScrolling();
			downY = y;
			lastY = y;
			isDragging = false;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// On crossing the slop, lastY jumps to the finger, so the first scroll step leaves out
			// the slop distance.
			if (!isDragging && Math.abs(y - downY) > touchSlop) {
				isDragging = true;
				lastY = y;
			}
			if (isDragging) {
				// Only whole pixels are scrolled, and lastY advances by the same whole amount, so
				// the fraction carries into the next move: a move of 3.7 scrolls 3 and leaves 0.7
				// pending.
				int delta = (int) (y - lastY);
				lastY += delta;
				doScroll(delta);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Units of 1000 give pixels per second, matching minFlingVelocity.
			velocityTracker.computeCurrentVelocity(1000);
			int velocity = (int) velocityTracker.getYVelocity();
			velocityTracker.recycle();
			velocityTracker = null;
			// A tap or a slow release never flings; it goes to settle instead.
			if (isDragging && Math.abs(velocity) > minFlingVelocity) {
				fling(velocity);
			} else {
				settle();
			}
			isDragging = false;
			break;
		}
		// Returning true keeps the rest of the gesture coming to this view.
		return true;
	}
}

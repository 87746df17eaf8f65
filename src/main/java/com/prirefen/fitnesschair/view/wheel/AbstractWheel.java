/*
 * Tracks the wheel's position as currentItem plus scrollingOffset. doScroll adds a delta, rolls
 * whole items from the offset into currentItem and tells the changing listeners. One Scroller
 * drives both flings, whose steps go through doScroll, and settles, which only move the offset
 * back to zero. computeScroll advances the Scroller on each redraw, and a finished fling starts a
 * settle. Subclasses supply the item size and call stopScrolling, doScroll, fling and settle from
 * their touch handling.
 */
package com.prirefen.fitnesschair.view.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Scroller;

import com.prirefen.fitnesschair.view.wheel.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel picker: the items of its adapter on a wheel, the current one in the centre. Dragging or
 * flinging moves the items; the item nearest the centre becomes the current one, and the wheel
 * settles with it in the centre. Subclasses measure, draw and take the touches along their axis.
 */
public abstract class AbstractWheel extends View {

	/**
	 * Length of a settle in milliseconds.
	 */
	private static final int SETTLE_DURATION = 400;

	protected WheelViewAdapter viewAdapter;
	protected int visibleItems = 5;
	protected int currentItem;
	protected boolean isCyclic;
	/** Shift in pixels of the items from their rest place (positive: towards the end of the axis). */
	protected int scrollingOffset;

	/**
	 * Called in the order added; a listener added twice is called twice.
	 */
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private Scroller scroller;
	private int lastScrollPosition;
	private boolean isFlinging;

	public AbstractWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
	}

	/** Size in pixels of one item along the wheel's axis; 0 while not measured. */
	protected abstract int getItemDimension();

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/**
	 * Makes index the current item (wrapped round on a cyclic wheel, ignored when out of range
	 * otherwise) and tells the changing listeners. Animated, the items then glide into place.
	 */
	public void setCurrentItem(int index, boolean animated) {
		int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return;
			}
			// Wraps round, e.g. with 5 items, -1 gives 4 and 7 gives 2.
			index = (index % count + count) % count;
		}
		if (index == currentItem) {
			return;
		}
		// Stops any fling or settle whose remaining steps would otherwise apply to the new current
		// item.
		scroller.forceFinished(true);
		if (animated) {
			int shift = index - currentItem;
			// A cyclic wheel goes the shorter way round: with 10 items, moving from 1 to 9 turns a
			// shift of 8 into -2.
			if (isCyclic && Math.abs(shift) > count / 2) {
				shift -= Integer.signum(shift) * count;
			}
			// The offset absorbs the jump, so the items stay where they are on screen until settle
			// glides them to rest.
			scrollingOffset += shift * getItemDimension();
		} else {
			// Without animation the wheel jumps straight to rest, dropping any partial drag.
			scrollingOffset = 0;
		}
		int old = currentItem;
		currentItem = index;
		notifyChangingListeners(old, index);
		if (animated) {
			settle();
		} else {
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	protected void notifyChangingListeners(int oldValue, int newValue) {
		// Iterates over a copy, so a listener may add listeners while being told.
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	/** Moves the items by delta pixels; the item nearest the centre becomes the current one. */
	protected void doScroll(int delta) {
		int size = getItemDimension();
		int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
		if (size == 0 || count == 0) {
			return;
		}
		scrollingOffset += delta;
		// E.g. with an item size of 40 and an offset of 50, round(1.25) gives 1. The item before
		// the current one becomes current, and 10 px of offset remain.
		int shift = Math.round((float) scrollingOffset / size);
		int position = currentItem - shift;
		if (isCyclic) {
			position = (position % count + count) % count;
		} else if (position < 0) {
			// At the ends the shift is cut to what reaches the first or last item, e.g. a current
			// item of 1 with a shift of 3 gives a shift of 1.
			shift = currentItem;
			position = 0;
		} else if (position >= count) {
			shift = currentItem - count + 1;
			position = count - 1;
		}
		// Whole items taken into currentItem come off the offset, leaving it within about half an
		// item of rest.
		scrollingOffset -= shift * size;
		if (!isCyclic) {
			// the first and last items can be pulled at most half an item past the centre
			scrollingOffset = Math.max(-size / 2, Math.min(size / 2, scrollingOffset));
		}
		if (position != currentItem) {
			int old = currentItem;
			currentItem = position;
			notifyChangingListeners(old, position);
		}
		invalidate();
	}

	/** Stops a running fling or settle where it is (a finger came down). */
	protected void stopScrolling() {
		scroller.forceFinished(true);
	}

	/** Lets the wheel run on at velocity pixels per second, then settle. */
	protected void fling(int velocity) {
		isFlinging = true;
		lastScrollPosition = 0;
		// Each fling starts from 0 along y only, and computeScroll turns its positions into deltas
		// against lastScrollPosition. The limits are wide enough not to stop a fling early.
		scroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
		invalidate();
	}

	/** Glides the current item into the centre. */
	protected void settle() {
		isFlinging = false;
		lastScrollPosition = 0;
		// With no offset there is nothing to glide.
		if (scrollingOffset == 0) {
			invalidate();
			return;
		}
		// Runs from 0 to -scrollingOffset, so the deltas added in computeScroll bring the offset
		// to exactly 0.
		scroller.startScroll(0, 0, 0, -scrollingOffset, SETTLE_DURATION);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (!scroller.computeScrollOffset()) {
			return;
		}
		int position = scroller.getCurrY();
		// The scroller reports positions from the start of its run, so the difference from the
		// last one is this frame's movement.
		int delta = position - lastScrollPosition;
		lastScrollPosition = position;
		if (isFlinging) {
			doScroll(delta);
		} else {
			// A settle moves only the offset; the current item was already chosen.
			scrollingOffset += delta;
		}
		// When a fling ends, a settle follows from wherever it stopped.
		if (scroller.isFinished() && isFlinging) {
			settle();
		}
		// Redraws again so that computeScroll keeps running while the scroller is active.
		invalidate();
	}
}

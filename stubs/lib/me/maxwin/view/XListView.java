/*
 * Stands in for the outside XListView library (me.maxwin.view.XListView, a pull-to-refresh
 * ListView), which no registry serves. Only the members the app calls are here.
 */
package me.maxwin.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

/** A ListView whose pull-down at the top, past a threshold, asks its listener to refresh. */
public class XListView extends ListView {

	public interface IXListViewListener {
		public void onRefresh();

		/**
		 * This stub never calls it, because nothing here reacts to a pull-up at the end of the
		 * list; the library calls it when loading is enabled and the list is pulled up far enough
		 * at its end.
		 */
		public void onLoadMore();
	}

	/** Header whose height follows the pull. */
	private final TextView header;
	private int headerHeight;
	private final int threshold;
	private IXListViewListener listener;
	private boolean refreshEnabled = true;
	private boolean refreshing;
	private float lastY = -1;
	private ValueAnimator animator;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		threshold = (int) (60 * getResources().getDisplayMetrics().density);
		header = new TextView(context) {

			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				super.onMeasure(widthMeasureSpec,
						MeasureSpec.makeMeasureSpec(headerHeight, MeasureSpec.EXACTLY));
			}
		};
		header.setGravity(Gravity.CENTER);
		addHeaderView(header, null, false);
	}

	public void setXListViewListener(IXListViewListener l) {
		listener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		refreshEnabled = enable;
	}

	/** Loading more by a pull-up is not offered here; the app only turns it off. */
	public void setPullLoadEnable(boolean enable) {
	}

	/** Ends a refresh: the header goes away. */
	public void stopRefresh() {
		if (refreshing) {
			refreshing = false;
			animateHeader(0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (lastY < 0)
				lastY = ev.getRawY();
			float dy = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			if (refreshEnabled && getFirstVisiblePosition() == 0 && (headerHeight > 0 || dy > 0)) {
				if (animator != null)
					animator.cancel();
				setHeaderHeight((int) Math.max(0, headerHeight + dy / 2));
				setSelection(0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			if (headerHeight > 0) {
				if (refreshEnabled && !refreshing && headerHeight > threshold) {
					refreshing = true;
					header.setText("正在刷新...");
					if (listener != null)
						listener.onRefresh();
				}
				animateHeader(refreshing ? threshold : 0);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void setHeaderHeight(int height) {
		headerHeight = height;
		if (!refreshing)
			header.setText(height > threshold ? "松开刷新数据" : "下拉刷新");
		header.requestLayout();
	}

	private void animateHeader(int to) {
		if (animator != null)
			animator.cancel();
		animator = ValueAnimator.ofInt(headerHeight, to);
		animator.setDuration(200);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setHeaderHeight((Integer) animation.getAnimatedValue());
			}
		});
		animator.start();
	}
}

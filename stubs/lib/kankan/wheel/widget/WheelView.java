/*
 * Stands in for kankan android-wheel's kankan.wheel.widget.WheelView (the library is not on any
 * registry): a thin layer over the app's own wheel, view.wheel.WheelVerticalView, which does all
 * the work (adapter, visible items, cyclic, current item, drag and fling).
 */
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.prirefen.fitnesschair.view.wheel.AbstractWheel;
import com.prirefen.fitnesschair.view.wheel.WheelVerticalView;

public class WheelView extends WheelVerticalView {

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Adds a kankan-style listener, called with this WheelView. */
	public void addChangingListener(final OnWheelChangedListener listener) {
		addChangingListener(new com.prirefen.fitnesschair.view.wheel.OnWheelChangedListener() {
			@Override
			public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
				listener.onChanged(WheelView.this, oldValue, newValue);
			}
		});
	}
}

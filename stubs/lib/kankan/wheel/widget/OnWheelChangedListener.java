/*
 * Stands in for kankan android-wheel's kankan.wheel.widget.OnWheelChangedListener (the library is
 * not on any registry): the change listener of a WheelView.
 */
package kankan.wheel.widget;

/**
 * Receives the WheelView whose current item changed, with the old and new item index.
 */
public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}

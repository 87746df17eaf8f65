/*
 * Callback for a wheel's value change, given old and new values.
 */
package com.prirefen.fitnesschair.view.wheel;

public interface OnWheelChangedListener {
    void onChanged(AbstractWheel wheel, int oldValue, int newValue);
}

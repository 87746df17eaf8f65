/*
 * Callback for a click on one wheel item, given its index.
 */
package com.prirefen.fitnesschair.view.wheel;

public interface OnWheelClickedListener {
    void onItemClicked(AbstractWheel wheel, int itemIndex);
}

/*
 * Callbacks marking the start and the end of scrolling.
 */
package com.prirefen.fitnesschair.view.wheel;

public interface OnWheelScrollListener {
    void onScrollingStarted(AbstractWheel wheel);

    void onScrollingFinished(AbstractWheel wheel);
}

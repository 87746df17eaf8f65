/*
 * Stands in for the outside AChartEngine library (org.achartengine), which no registry serves.
 * Only the members the app calls are here.
 */
package org.achartengine.renderer;

import android.graphics.Color;

/** Settings common to all charts. */
public class DefaultRenderer {
	int backgroundColor = Color.BLACK;
	boolean applyBackgroundColor;
	int axesColor = Color.LTGRAY;
	boolean showLabels = true;
	float labelsTextSize = 10;
	boolean showGridX;
	int gridColor = Color.argb(75, 200, 200, 200);
	/** Top, left, bottom, right. */
	int[] margins = { 20, 30, 10, 20 };

	public void setBackgroundColor(int color) {
		backgroundColor = color;
	}

	/** Whether the background colour is painted at all. */
	public void setApplyBackgroundColor(boolean apply) {
		applyBackgroundColor = apply;
	}

	public void setAxesColor(int color) {
		axesColor = color;
	}

	public void setShowLabels(boolean show) {
		showLabels = show;
	}

	public void setLabelsTextSize(float size) {
		labelsTextSize = size;
	}

	/** Horizontal grid lines at the y labels. */
	public void setShowGridX(boolean show) {
		showGridX = show;
	}

	public void setGridColor(int color) {
		gridColor = color;
	}

	/** Space around the chart area in pixels: top, left, bottom, right. */
	public void setMargins(int[] margins) {
		this.margins = margins;
	}

	// The chart never pans or zooms, has no title and draws no legend: these settings change nothing.

	public void setPanEnabled(boolean enabled) {
	}

	public void setZoomEnabled(boolean x, boolean y) {
	}

	public void setZoomButtonsVisible(boolean visible) {
	}

	public void setChartTitleTextSize(float size) {
	}

	public void setLegendTextSize(float size) {
	}

	public void setShowLegend(boolean show) {
	}

	public void setFitLegend(boolean fit) {
	}
}

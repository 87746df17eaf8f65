/*
 * Stands in for the outside AChartEngine library (org.achartengine), which no registry serves.
 * Only the members the app calls are here.
 */
package org.achartengine;

import android.content.Context;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {

	/** A view that draws the dataset as a line chart with the renderer's settings. */
	public static GraphicalView getLineChartView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer) {
		// Mismatched series and renderer counts don't throw, unlike AChartEngine.
		return new GraphicalView(context, dataset, renderer);
	}
}

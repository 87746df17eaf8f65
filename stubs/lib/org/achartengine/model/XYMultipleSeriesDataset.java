/*
 * Stands in for the outside AChartEngine library (org.achartengine), which no registry serves.
 * Only the members the app calls are here.
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/** The series drawn in one chart. */
public class XYMultipleSeriesDataset {
	private final List<XYSeries> series = new ArrayList<XYSeries>();

	public void addSeries(XYSeries s) {
		series.add(s);
	}

	public int getSeriesCount() {
		return series.size();
	}

	public XYSeries getSeriesAt(int index) {
		return series.get(index);
	}
}

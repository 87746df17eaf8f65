/*
 * Stands in for the outside AChartEngine library (org.achartengine), which no registry serves.
 * Only the members the app calls are here.
 */
package org.achartengine.chart;

/** Shape drawn at each point of a series. */
public enum PointStyle {
	/**
	 * AChartEngine has more styles.
	 */
	CIRCLE
}

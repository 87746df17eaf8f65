/*
 * Stands in for the outside AChartEngine library (org.achartengine), which no registry serves.
 * The app only names this type (in an interface nothing implements).
 */
package org.achartengine.model;

/** Several titled lists of categories with values. */
public class MultipleCategorySeries {
}

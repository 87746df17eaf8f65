package com.prirefen.fitnesschair.view.chartview;

import java.util.Date;
import java.util.List;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.MultipleCategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Helper contract for building AChartEngine charts. Renderer methods describe how series look:
 * colours, point styles, axes and titles. Dataset methods hold the values to plot. A chart needs a
 * renderer and a dataset that describe the same series. The multi-series dataset methods take
 * parallel inputs, with one title per series matched to one x array and one y array.
 */
public interface IDemoChart {
  /**
   * Builds a category renderer to use the provided colors.
   * 
   * @param colors the colors
   * @return the category renderer
   */
  public DefaultRenderer buildCategoryRenderer(int[] colors);

  /**
   * Builds a bar multiple series renderer to use the provided colors.
   * 
   * @param colors the series rendering colors
   * @return the bar multiple series renderer
   */
  public XYMultipleSeriesRenderer buildBarRenderer(int[] colors);

  /**
   * Builds an XY multiple series renderer.
   * 
   * @param colors the series rendering colors
   * @param styles the series point styles
   * @return the XY multiple series renderers
   */
  public XYMultipleSeriesRenderer buildRenderer(int[] colors, PointStyle[] styles);

  /**
   * Sets a few of the series renderer settings.
   * 
   * @param renderer the renderer to set the properties to
   * @param title the chart title
   * @param xTitle the title for the X axis
   * @param yTitle the title for the Y axis
   * @param xMin the minimum value on the X axis
   * @param xMax the maximum value on the X axis
   * @param yMin the minimum value on the Y axis
   * @param yMax the maximum value on the Y axis
   * @param axesColor the axes color
   * @param labelsColor the labels color
   */
  public void setChartSettings(XYMultipleSeriesRenderer renderer, String title, String xTitle,
      String yTitle, double xMin, double xMax, double yMin, double yMax, int axesColor,
      int labelsColor);

  /**
   * Builds a category series using the provided values.
   * 
   * @param title the series title
   * @param values the values
   * @return the category series
   */
  public CategorySeries buildCategoryDataset(String title, double[] values);

  /**
   * Builds a XY multiple series dataset using the provided values.
   * 
   * @param titles the series titles
   * @param xValues the values for the X axis
   * @param yValues the values for the Y axis
   * @return the XY multiple series dataset
   */
  public XYMultipleSeriesDataset buildDataset(String[] titles, List<double[]> xValues,
      List<double[]> yValues);

  /**
   * Builds a XY multiple time dataset using the provided values.
   * 
   * @param titles the series titles
   * @param xValues the values for the X axis
   * @param yValues the values for the Y axis
   * @return the XY multiple time dataset
   */
  public XYMultipleSeriesDataset buildDateDataset(String[] titles, List<Date[]> xValues,
      List<double[]> yValues);

  /**
   * Builds a bar multiple series dataset using the provided values.
   * 
   * @param titles the series titles
   * @param values the values
   * @return the XY multiple bar dataset
   */
  public XYMultipleSeriesDataset buildBarDataset(String[] titles, List<double[]> values);

  /**
   * Builds a multiple category series using the provided values.
   * 
   * @param title the series title
   * @param titles the category titles
   * @param values the values
   * @return the category series
   */
  public MultipleCategorySeries buildMultipleCategoryDataset(String title,
      List<String[]> titles, List<double[]> values);

  /**
   * Fills a renderer the caller already holds with the given colours and point styles, instead of
   * returning a new one as buildRenderer does. The colour and style arrays describe the series of
   * that renderer, one entry per series.
   */
  public void setRenderer(XYMultipleSeriesRenderer renderer, int[] colors, PointStyle[] styles);

  /**
   * Adds a new series to the existing dataset.
   * 
   * @param dataset the existing dataset
   * @param titles the new series titles
   * @param xValues the values for the X axis
   * @param yValues the values for the Y axis
   * @param scale the scale factor
   */
  public void addXYSeries(XYMultipleSeriesDataset dataset, String[] titles, List<double[]> xValues,
      List<double[]> yValues, int scale);

}

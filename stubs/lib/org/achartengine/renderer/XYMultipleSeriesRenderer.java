/*
 * Stands in for the outside AChartEngine library (org.achartengine), which no registry serves.
 * Only the members the app calls are here, and draw, which GraphicalView uses.
 */
package org.achartengine.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** Settings of an x/y chart, one XYSeriesRenderer per series; draws the line chart. */
public class XYMultipleSeriesRenderer extends DefaultRenderer {
	private static final int Y_LABELS = 5;
	private static final int TICK = 4;

	private final List<XYSeriesRenderer> seriesRenderers = new ArrayList<XYSeriesRenderer>();
	/** NaN: taken from the data. */
	private double xAxisMin = Double.NaN, yAxisMin = Double.NaN, yAxisMax = Double.NaN;
	private int xLabels = 5;
	private final Map<Double, String> xTextLabels = new TreeMap<Double, String>();
	private float axisTitleTextSize = 12;
	private String yTitle = "";
	private Paint.Align yLabelsAlign = Paint.Align.CENTER;
	private float xLabelsPadding, yLabelsPadding;
	private int xLabelsColor = Color.LTGRAY, yLabelsColor = Color.LTGRAY;
	private float pointSize = 3;
	private int marginsColor;
	private boolean showTickMarks = true;

	public void addSeriesRenderer(XYSeriesRenderer renderer) {
		seriesRenderers.add(renderer);
	}

	public void setXAxisMin(double min) {
		xAxisMin = min;
	}

	public void setYAxisMin(double min) {
		yAxisMin = min;
	}

	public void setYAxisMax(double max) {
		yAxisMax = max;
	}

	/** How many numeric x labels to show; 0 shows only the text labels. */
	public void setXLabels(int count) {
		xLabels = count;
	}

	/** A text label at x; a null text shows nothing there. */
	public void addXTextLabel(double x, String text) {
		xTextLabels.put(x, text);
	}

	public void clearXTextLabels() {
		xTextLabels.clear();
	}

	/** No y text labels are ever added, so there is nothing to clear. */
	public void clearYTextLabels() {
	}

	public void setAxisTitleTextSize(float size) {
		axisTitleTextSize = size;
	}

	public void setYTitle(String title) {
		yTitle = title;
	}

	public void setYLabelsAlign(Paint.Align align) {
		yLabelsAlign = align;
	}

	public void setXLabelsPadding(float padding) {
		xLabelsPadding = padding;
	}

	public void setYLabelsPadding(float padding) {
		yLabelsPadding = padding;
	}

	public void setXLabelsColor(int color) {
		xLabelsColor = color;
	}

	/** The chart has one y scale. */
	public void setYLabelsColor(int scale, int color) {
		yLabelsColor = color;
	}

	/** Radius of the point markers. */
	public void setPointSize(float size) {
		pointSize = size;
	}

	public void setMarginsColor(int color) {
		marginsColor = color;
	}

	public void setShowTickMarks(boolean show) {
		showTickMarks = show;
	}

	/** Draws the dataset as a line chart of the given size. */
	public void draw(Canvas canvas, XYMultipleSeriesDataset dataset, int width, int height) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		if (applyBackgroundColor)
			canvas.drawColor(backgroundColor);
		int top = margins[0], left = margins[1];
		int bottom = height - margins[2], right = width - margins[3];
		if (right <= left || bottom <= top)
			return;
		paint.setColor(marginsColor);
		canvas.drawRect(0, 0, width, top, paint);
		canvas.drawRect(0, bottom, width, height, paint);
		canvas.drawRect(0, top, left, bottom, paint);
		canvas.drawRect(right, top, width, bottom, paint);

		double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE;
		double minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			XYSeries series = dataset.getSeriesAt(s);
			for (int i = 0; i < series.getItemCount(); i++) {
				minX = Math.min(minX, series.getX(i));
				maxX = Math.max(maxX, series.getX(i));
				minY = Math.min(minY, series.getY(i));
				maxY = Math.max(maxY, series.getY(i));
			}
		}
		if (!Double.isNaN(xAxisMin))
			minX = xAxisMin;
		if (!Double.isNaN(yAxisMin))
			minY = yAxisMin;
		if (!Double.isNaN(yAxisMax))
			maxY = yAxisMax;
		if (minX == Double.MAX_VALUE)
			minX = 0;
		if (minY == Double.MAX_VALUE)
			minY = 0;
		if (maxX <= minX)
			maxX = minX + 1;
		if (maxY <= minY)
			maxY = minY + 1;
		double sx = (right - left) / (maxX - minX), sy = (bottom - top) / (maxY - minY);

		paint.setTextSize(labelsTextSize);
		if (showLabels) {
			paint.setTextAlign(yLabelsAlign);
			double step = step(maxY - minY, Y_LABELS);
			for (double v = Math.ceil(minY / step) * step; v <= maxY + step / 1e6; v += step) {
				float y = (float) (bottom - (v - minY) * sy);
				if (showGridX) {
					paint.setColor(gridColor);
					canvas.drawLine(left, y, right, y, paint);
				}
				paint.setColor(yLabelsColor);
				if (showTickMarks)
					canvas.drawLine(left - TICK, y, left, y, paint);
				canvas.drawText(format(v), left - yLabelsPadding, y + labelsTextSize / 3, paint);
			}
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setColor(xLabelsColor);
			float textY = bottom + xLabelsPadding + labelsTextSize;
			if (xLabels > 0) {
				step = step(maxX - minX, xLabels);
				for (double v = Math.ceil(minX / step) * step; v <= maxX + step / 1e6; v += step)
					drawXLabel(canvas, paint, (float) (left + (v - minX) * sx), bottom, textY, format(v));
			}
			for (Map.Entry<Double, String> e : xTextLabels.entrySet())
				if (e.getValue() != null && e.getKey() >= minX && e.getKey() <= maxX)
					drawXLabel(canvas, paint, (float) (left + (e.getKey() - minX) * sx), bottom, textY,
							e.getValue());
		}
		if (yTitle.length() > 0) {
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTextSize(axisTitleTextSize);
			paint.setColor(yLabelsColor);
			canvas.save();
			canvas.rotate(-90, axisTitleTextSize, (top + bottom) / 2f);
			canvas.drawText(yTitle, axisTitleTextSize, (top + bottom) / 2f, paint);
			canvas.restore();
		}
		paint.setColor(axesColor);
		canvas.drawLine(left, bottom, right, bottom, paint);
		canvas.drawLine(left, top, left, bottom, paint);

		// Series beyond the renderer count are skipped and extra renderers go unused; AChartEngine
		// instead rejects unequal counts when the chart view is made.
		for (int s = 0; s < dataset.getSeriesCount() && s < seriesRenderers.size(); s++) {
			XYSeries series = dataset.getSeriesAt(s);
			XYSeriesRenderer r = seriesRenderers.get(s);
			paint.setColor(r.color);
			paint.setStrokeWidth(r.lineWidth);
			paint.setStyle(Paint.Style.STROKE);
			Path path = new Path();
			for (int i = 0; i < series.getItemCount(); i++) {
				float x = (float) (left + (series.getX(i) - minX) * sx);
				float y = (float) (bottom - (series.getY(i) - minY) * sy);
				if (i == 0)
					path.moveTo(x, y);
				else
					path.lineTo(x, y);
			}
			canvas.drawPath(path, paint);
			if (r.pointStyle == PointStyle.CIRCLE) {
				paint.setStyle(r.fillPoints ? Paint.Style.FILL : Paint.Style.STROKE);
				for (int i = 0; i < series.getItemCount(); i++)
					canvas.drawCircle((float) (left + (series.getX(i) - minX) * sx),
							(float) (bottom - (series.getY(i) - minY) * sy), pointSize, paint);
			}
		}
	}

	private void drawXLabel(Canvas canvas, Paint paint, float x, int bottom, float textY, String text) {
		if (showTickMarks)
			canvas.drawLine(x, bottom, x, bottom + TICK, paint);
		canvas.drawText(text, x, textY, paint);
	}

	/** A round step (1, 2 or 5 times a power of ten) giving about count intervals. */
	private static double step(double range, int count) {
		double raw = range / count;
		double unit = Math.pow(10, Math.floor(Math.log10(raw)));
		double f = raw / unit;
		return (f <= 1 ? 1 : f <= 2 ? 2 : f <= 5 ? 5 : 10) * unit;
	}

	private static String format(double v) {
		return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(Math.round(v * 100) / 100.0);
	}
}

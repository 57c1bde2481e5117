/* Stand-in for the product's line plot. */
package com.alrarix.tools.utils.ui.chart.plotter;

import com.alrarix.tools.utils.ui.chart.model.Point2DSet;

public class LinePlot extends Plot {
	public LinePlot(ChartPlotter plotter, int style, Point2DSet data) {
		super(plotter, style, data);
	}
}

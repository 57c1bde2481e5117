/* Stand-in for the product's chart plot: a named series that adds itself to its
 * ChartPlotter and draws as a line. */
package com.alrarix.tools.utils.ui.chart.plotter;

import com.alrarix.tools.utils.ui.chart.model.Point2DSet;

import org.eclipse.swt.graphics.GC;

public class Plot {
	Point2DSet fData;
	String fName = "";
	int fLineThickness = 1;

	/* style: the real chart's plot style, which the stand-in does without */
	public Plot(ChartPlotter plotter, int style, Point2DSet data) {
		fData = data;
		plotter.addPlot(this);
	}

	public void setName(String name) {
		fName = name;
	}

	public void setLineThickness(int thickness) {
		fLineThickness = thickness;
	}

	/* xy: the points in pixels; baseY: the pixel row of the lowest value */
	protected void draw(GC gc, int[] xy, int baseY) {
		gc.setLineWidth(fLineThickness);
		gc.drawPolyline(xy);
	}
}

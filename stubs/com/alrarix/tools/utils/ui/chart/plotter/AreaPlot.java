/* Stand-in for the product's area plot: a line with the area under it filled. */
package com.alrarix.tools.utils.ui.chart.plotter;

import com.alrarix.tools.utils.ui.chart.model.Point2DSet;

import org.eclipse.swt.graphics.GC;

public class AreaPlot extends Plot {
	public AreaPlot(ChartPlotter plotter, int style, Point2DSet data) {
		super(plotter, style, data);
	}

	protected void draw(GC gc, int[] xy, int baseY) {
		int[] area = new int[xy.length + 4];
		System.arraycopy(xy, 0, area, 2, xy.length);
		area[0] = xy[0];
		area[1] = baseY;
		area[area.length - 2] = xy[xy.length - 2];
		area[area.length - 1] = baseY;
		gc.setAlpha(80);
		gc.fillPolygon(area);
		gc.setAlpha(255);
		super.draw(gc, xy, baseY);
	}
}

/* Stand-in for the product's chart data model: a series of (x, y) points. */
package com.alrarix.tools.utils.ui.chart.model;

import java.util.ArrayList;

public class Point2DSet {
	ArrayList fPoints = new ArrayList();

	public void addPoint(double x, double y) {
		fPoints.add(new double[] { x, y });
	}

	public int size() {
		return fPoints.size();
	}

	public double[] getPoint(int i) {
		return (double[]) fPoints.get(i);
	}
}

/* Stand-in for the product's chart plotter: a Canvas that draws its plots (x over the
 * plots' range, y between setYMinMax's bounds), the no-plot message and the selection,
 * and reports a range dragged with the left mouse button to its ChartEngine. */
package com.alrarix.tools.utils.ui.chart.plotter;

import com.alrarix.tools.utils.ui.chart.ChartEngine;
import com.alrarix.tools.utils.ui.chart.ChartEngine.ChartEngineEvent;
import com.alrarix.tools.utils.ui.chart.ChartEngine.ChartEngineMarker;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class ChartPlotter extends Canvas {
	static final int MARGIN = 12;
	static final int[] COLOURS = { SWT.COLOR_BLUE, SWT.COLOR_RED, SWT.COLOR_DARK_GREEN, SWT.COLOR_MAGENTA,
			SWT.COLOR_DARK_CYAN, SWT.COLOR_DARK_YELLOW };

	ChartEngine fChartEngine = new ChartEngine();
	ArrayList fPlots = new ArrayList();
	String fNoPlotMessage = "";
	double fYMin = 0;
	double fYMax = 100;
	double fXMin;
	double fXMax;
	double[] fSelection;
	int fDragStart = -1;
	int fDragEnd;

	public ChartPlotter(Composite parent, int style) {
		super(parent, style | SWT.DOUBLE_BUFFERED);
		setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		Listener listener = new Listener() {
			public void handleEvent(Event e) {
				switch (e.type) {
				case SWT.Paint:
					paint(e.gc);
					break;
				case SWT.MouseDown:
					if (e.button == 1 && !fPlots.isEmpty()) {
						fDragStart = fDragEnd = e.x;
					}
					break;
				case SWT.MouseMove:
					if (fDragStart >= 0) {
						fDragEnd = e.x;
						redraw();
					}
					break;
				case SWT.MouseUp:
					if (fDragStart >= 0 && e.button == 1) {
						select(Math.min(fDragStart, e.x), Math.max(fDragStart, e.x));
					}
					break;
				}
			}
		};
		addListener(SWT.Paint, listener);
		addListener(SWT.MouseDown, listener);
		addListener(SWT.MouseMove, listener);
		addListener(SWT.MouseUp, listener);
	}

	/* Display options of the real chart, which the stand-in's plain chart does without */
	public void showTitle(boolean show) {
	}

	public void showXLabel(boolean show) {
	}

	public void showYLabel(boolean show) {
	}

	public void showXGridLabels(boolean show) {
	}

	public void showYExternalGridLabels(boolean show) {
	}

	public void showYInternalGridLabels(boolean show) {
	}

	public void showSelectionLabels(boolean show) {
	}

	public void setZoomOnSelection(boolean zoom) {
	}

	public void setYMinMax(double min, double max) {
		fYMin = min;
		fYMax = max;
	}

	public void setNoPlotMessage(String message) {
		fNoPlotMessage = message;
	}

	public ChartEngine getChartEngine() {
		return fChartEngine;
	}

	public void setSelection(double x1, double y1, double x2, double y2) {
		fSelection = new double[] { x1, x2 };
		redraw();
	}

	public void removeAll() {
		fPlots.clear();
	}

	public void asyncRefresh() {
		getDisplay().asyncExec(new Runnable() {
			public void run() {
				if (!isDisposed()) {
					redraw();
				}
			}
		});
	}

	void addPlot(Plot plot) {
		fPlots.add(plot);
	}

	int toPixelX(double x) {
		int width = getClientArea().width - 2 * MARGIN;
		return MARGIN + (int) (fXMax > fXMin ? (x - fXMin) * width / (fXMax - fXMin) : 0);
	}

	double toX(int pixel) {
		int width = Math.max(1, getClientArea().width - 2 * MARGIN);
		return fXMin + (pixel - MARGIN) * (fXMax - fXMin) / width;
	}

	int toPixelY(double y) {
		int height = getClientArea().height - 2 * MARGIN;
		return MARGIN + (int) ((fYMax - y) * height / (fYMax - fYMin));
	}

	/* The user dragged from pixel x1 to x2: select that range and report it */
	void select(int x1, int x2) {
		fDragStart = -1;
		if (x1 == x2) {
			redraw();
			return;
		}
		ChartEngineMarker marker = new ChartEngineMarker(new double[] { toX(x1), fYMin }, new double[] { toX(x2), fYMax });
		setSelection(marker.start[0], fYMin, marker.end[0], fYMax);
		fChartEngine.emit(new ChartEngineEvent(8, marker));
	}

	void paint(GC gc) {
		Rectangle area = getClientArea();
		if (fPlots.isEmpty()) {
			gc.drawText(fNoPlotMessage, MARGIN, MARGIN);
			return;
		}
		fXMin = Double.MAX_VALUE;
		fXMax = -Double.MAX_VALUE;
		for (int p = 0; p < fPlots.size(); p++) {
			Plot plot = (Plot) fPlots.get(p);
			for (int i = 0; i < plot.fData.size(); i++) {
				fXMin = Math.min(fXMin, plot.fData.getPoint(i)[0]);
				fXMax = Math.max(fXMax, plot.fData.getPoint(i)[0]);
			}
		}

		/* Grid lines with their values inside the chart */
		gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_GRAY));
		for (int i = 0; i <= 4; i++) {
			double y = fYMin + i * (fYMax - fYMin) / 4;
			gc.drawLine(MARGIN, toPixelY(y), area.width - MARGIN, toPixelY(y));
			gc.drawText(Math.round(y) + "", MARGIN + 2, toPixelY(y), true);
		}

		int textHeight = gc.getFontMetrics().getHeight();
		for (int p = 0; p < fPlots.size(); p++) {
			Plot plot = (Plot) fPlots.get(p);
			int[] xy = new int[2 * plot.fData.size()];
			for (int i = 0; i < plot.fData.size(); i++) {
				xy[2 * i] = toPixelX(plot.fData.getPoint(i)[0]);
				xy[2 * i + 1] = toPixelY(plot.fData.getPoint(i)[1]);
			}
			gc.setForeground(getDisplay().getSystemColor(COLOURS[p % COLOURS.length]));
			gc.setBackground(gc.getForeground());
			if (xy.length > 0) {
				plot.draw(gc, xy, toPixelY(fYMin));
			}
			/* Legend */
			gc.drawText(plot.fName, area.width - MARGIN - gc.textExtent(plot.fName).x, MARGIN + p * textHeight, true);
		}

		gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
		gc.setAlpha(60);
		if (fDragStart >= 0) {
			gc.fillRectangle(Math.min(fDragStart, fDragEnd), 0, Math.abs(fDragEnd - fDragStart), area.height);
		} else if (fSelection != null) {
			int x1 = toPixelX(fSelection[0]);
			gc.fillRectangle(x1, 0, Math.max(1, toPixelX(fSelection[1]) - x1), area.height);
		}
		gc.setAlpha(255);
	}
}

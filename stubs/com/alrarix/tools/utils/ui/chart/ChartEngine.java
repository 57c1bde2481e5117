/* Stand-in for the product's chart engine: hands the chart's events to its listeners. */
package com.alrarix.tools.utils.ui.chart;

import java.util.ArrayList;

public class ChartEngine {
	public static class ChartEngineEvent {
		/* 8: a selection was made, data is its ChartEngineMarker */
		public int type;
		public Object data;

		public ChartEngineEvent(int type, Object data) {
			this.type = type;
			this.data = data;
		}
	}

	/* A range of the chart: {x, y} at each end */
	public static class ChartEngineMarker {
		public double[] start;
		public double[] end;

		public ChartEngineMarker(double[] start, double[] end) {
			this.start = start;
			this.end = end;
		}
	}

	public interface IChartEngineListener {
		public void eventEmited(ChartEngineEvent event);
	}

	ArrayList fListeners = new ArrayList();

	public void addListener(IChartEngineListener listener) {
		fListeners.add(listener);
	}

	public void emit(ChartEngineEvent event) {
		for (int i = 0; i < fListeners.size(); i++) {
			((IChartEngineListener) fListeners.get(i)).eventEmited(event);
		}
	}
}

/* Stand-in for the System Profiler's time-range selection. */
package com.alrarix.tools.ide.SystemProfiler.ui.panes;

public interface ITimeRangeSelection {
	public long getStartCycle();
	public long getEndCycle();
	public void setSelection(long startCycle, long endCycle);
}

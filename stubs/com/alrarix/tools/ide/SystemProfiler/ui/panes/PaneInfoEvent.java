/* Stand-in for the System Profiler's pane information event. */
package com.alrarix.tools.ide.SystemProfiler.ui.panes;

public class PaneInfoEvent {
	/* What changed: 0x4 the visible range, 0x20 the time-range selection */
	public int type;

	public PaneInfoEvent(int type) {
		this.type = type;
	}
}

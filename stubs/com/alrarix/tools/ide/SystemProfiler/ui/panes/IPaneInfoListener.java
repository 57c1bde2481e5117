/* Stand-in for the System Profiler's pane information listener. */
package com.alrarix.tools.ide.SystemProfiler.ui.panes;

public interface IPaneInfoListener {
	public void infoChanged(PaneInfoEvent e);
}

/* Stand-in for the System Profiler's pane interface: what its editor calls on a pane. */
package com.alrarix.tools.ide.SystemProfiler.ui.panes;

import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Menu;

public interface ISystemProfilerPane {
	public void createControls(Canvas canvas);
	public void setPaneInfo(PaneInfo paneInfo);
	public void setMenu(Menu menu);
	public void dispose();
}

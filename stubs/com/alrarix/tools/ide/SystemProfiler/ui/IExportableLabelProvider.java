/* Stand-in for the System Profiler's exportable label provider interface. */
package com.alrarix.tools.ide.SystemProfiler.ui;

public interface IExportableLabelProvider {
	/* Switches to the export form of the texts; returns the state to restore */
	public Object prepareForExport();
	public void resetAfterExport(Object state);
}

/* Stand-in for the System Profiler editor: loads the trace named on the command line
 * and hosts the CPU Usage pane as the editor does, with its Zoom In / Zoom Out menu;
 * "-select START END" sets a time-range selection after opening. */
package com.alrarix.tools.ide.SystemProfiler.ui.editor;

import com.alrarix.tools.ide.SystemProfiler.CPUUsage.pane.CPUUsagePane;
import com.alrarix.tools.ide.SystemProfiler.core.accessor.AbstractEventAccessor;
import com.alrarix.tools.ide.SystemProfiler.neutrino.core.parser.NTOTraceEventElementAssigner;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.IPaneInfoListener;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.ISystemProfilerPane;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.ITimeRangeSelection;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.PaneInfo;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.PaneInfoEvent;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.part.ViewPart;

public class SystemProfilerView extends ViewPart {
	public static final String ID = "com.alrarix.tools.ide.SystemProfiler.CPUUsage.view";

	NTOTraceEventElementAssigner fTrace;
	PaneInfo fPaneInfo;
	ISystemProfilerPane fPane;

	public void createPartControl(Composite parent) {
		GridLayoutFactory.fillDefaults().applyTo(parent);
		String[] args = Platform.getApplicationArgs();
		String traceFile = null;
		long[] select = null;
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("-select") && i + 2 < args.length) {
				select = new long[] { Long.parseLong(args[i + 1]), Long.parseLong(args[i + 2]) };
				i += 2;
			} else if (!args[i].startsWith("-")) {
				traceFile = args[i];
			}
		}
		try {
			fTrace = new NTOTraceEventElementAssigner(traceFile);
		} catch (Exception e) {
			new Label(parent, SWT.WRAP).setText("Cannot read the trace " + traceFile + ": " + e.getMessage());
			return;
		}
		fPaneInfo = new PaneInfo(fTrace, new AbstractEventAccessor(fTrace, fTrace.getStartCycle(), fTrace.getEndCycle()));
		fPaneInfo.addListener(new IPaneInfoListener() {
			public void infoChanged(PaneInfoEvent e) {
				if ((e.type & 0x20) != 0) {
					ITimeRangeSelection range = fPaneInfo.getTimeRangeSelection();
					getViewSite().getActionBars().getStatusLineManager().setMessage(
							"Selection: cycles " + range.getStartCycle() + " - " + range.getEndCycle());
				}
			}
		});

		Canvas canvas = new Canvas(parent, SWT.NONE);
		fPane = new CPUUsagePane();
		fPane.createControls(canvas);
		fPane.setPaneInfo(fPaneInfo);

		Menu menu = new Menu(canvas);
		MenuItem zoomIn = new MenuItem(menu, SWT.PUSH);
		zoomIn.setText("Zoom In");
		zoomIn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				ITimeRangeSelection range = fPaneInfo.getTimeRangeSelection();
				if (range.getEndCycle() > range.getStartCycle()) {
					fPaneInfo.setEventAccessor(new AbstractEventAccessor(fTrace, range.getStartCycle(), range.getEndCycle()));
				}
			}
		});
		MenuItem zoomOut = new MenuItem(menu, SWT.PUSH);
		zoomOut.setText("Zoom Out");
		zoomOut.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				fPaneInfo.setEventAccessor(new AbstractEventAccessor(fTrace, fTrace.getStartCycle(), fTrace.getEndCycle()));
			}
		});
		fPane.setMenu(menu);

		/* Once the view is open, for the status line to show it */
		final long[] range = select;
		if (range != null) {
			parent.getDisplay().asyncExec(new Runnable() {
				public void run() {
					fPaneInfo.getTimeRangeSelection().setSelection(range[0], range[1]);
				}
			});
		}
	}

	public void setFocus() {
	}

	public void dispose() {
		if (fPane != null) {
			fPane.dispose();
		}
		super.dispose();
	}
}

/* Stand-in for the System Profiler's Select All action: selects every row of its viewers. */
package com.alrarix.tools.ide.SystemProfiler.ui.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;

public class SelectAllAction extends Action {
	StructuredViewer[] fViewers;

	public SelectAllAction(StructuredViewer[] viewers) {
		super("Select All");
		fViewers = viewers;
	}

	public void run() {
		for (int i = 0; i < fViewers.length; i++) {
			IStructuredContentProvider provider = (IStructuredContentProvider) fViewers[i].getContentProvider();
			fViewers[i].setSelection(new StructuredSelection(provider.getElements(fViewers[i].getInput())));
		}
	}
}

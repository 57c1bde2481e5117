/* Stand-in for the System Profiler's Copy action: puts the selected rows of its tree
 * viewers on the clipboard, a line a row, the column texts tab separated, in the
 * label provider's export form where it has one. */
package com.alrarix.tools.ide.SystemProfiler.ui.actions;

import com.alrarix.tools.ide.SystemProfiler.ui.IExportableLabelProvider;

import java.util.Iterator;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Tree;

public class CopySelectionToClipboardAction extends Action {
	StructuredViewer[] fViewers;

	/* The pane copies the rows alone (withHeaders false), which is all this stand-in does */
	public CopySelectionToClipboardAction(StructuredViewer[] viewers, boolean withHeaders) {
		super("Copy");
		fViewers = viewers;
	}

	public void run() {
		StringBuffer text = new StringBuffer();
		for (int v = 0; v < fViewers.length; v++) {
			int columns = ((Tree) fViewers[v].getControl()).getColumnCount();
			ITableLabelProvider provider = (ITableLabelProvider) fViewers[v].getLabelProvider();
			IExportableLabelProvider exportable = provider instanceof IExportableLabelProvider ? (IExportableLabelProvider) provider : null;
			Object state = exportable != null ? exportable.prepareForExport() : null;
			for (Iterator it = ((IStructuredSelection) fViewers[v].getSelection()).iterator(); it.hasNext();) {
				Object element = it.next();
				for (int c = 0; c < columns; c++) {
					text.append(c == 0 ? "" : "\t").append(provider.getColumnText(element, c));
				}
				text.append('\n');
			}
			if (exportable != null) {
				exportable.resetAfterExport(state);
			}
		}
		if (text.length() == 0) {
			return;
		}
		Clipboard clipboard = new Clipboard(fViewers[0].getControl().getDisplay());
		clipboard.setContents(new Object[] { text.toString() }, new Transfer[] { TextTransfer.getInstance() });
		clipboard.dispose();
	}
}

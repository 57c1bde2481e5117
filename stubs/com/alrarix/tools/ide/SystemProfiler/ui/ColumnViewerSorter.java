/* Stand-in for the System Profiler's column sorter: sorts a viewer's rows by the
 * IComparableTableLabelProvider value of one column, optionally reversed. */
package com.alrarix.tools.ide.SystemProfiler.ui;

import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TreeColumn;

public class ColumnViewerSorter extends ViewerSorter {

	/* A click on a column header sorts by that column; a second click reverses */
	public static class SorterSelectionAdapter extends SelectionAdapter {
		StructuredViewer fViewer;

		public SorterSelectionAdapter(StructuredViewer viewer) {
			fViewer = viewer;
		}

		public void widgetSelected(SelectionEvent e) {
			TreeColumn column = (TreeColumn) e.widget;
			int index = column.getParent().indexOf(column);
			ColumnViewerSorter sorter = (ColumnViewerSorter) fViewer.getSorter();
			sorter.setReversed(index == sorter.fSortIndex && !sorter.fReversed);
			sorter.setSortIndex(index);
			fViewer.refresh();
		}
	}

	int fSortIndex;
	boolean fReversed;

	public void setSortIndex(int index) {
		fSortIndex = index;
	}

	public void setReversed(boolean reversed) {
		fReversed = reversed;
	}

	public int compare(Viewer viewer, Object a, Object b) {
		IComparableTableLabelProvider provider = (IComparableTableLabelProvider) ((StructuredViewer) viewer).getLabelProvider();
		int result = provider.getColumnComparable(a, fSortIndex).compareTo(provider.getColumnComparable(b, fSortIndex));
		return fReversed ? -result : result;
	}
}

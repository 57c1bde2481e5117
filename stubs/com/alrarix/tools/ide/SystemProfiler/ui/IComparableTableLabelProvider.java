/* Stand-in for the System Profiler's sortable label provider interface. */
package com.alrarix.tools.ide.SystemProfiler.ui;

public interface IComparableTableLabelProvider {
	/* The value a column sorts by */
	public Comparable getColumnComparable(Object element, int columnIndex);
}

/*
 * Drives a CPU usage pane over a small two-CPU trace and checks its three tables, the summary
 * table, the chart's plots, the preference listeners, the context menu and the time-range link
 * with the host. Each test writes a trace text to a temp file and parses it. The result is wrapped
 * in a PaneInfo whose accessor covers the whole trace and given to a pane built on a fresh shell.
 * The teardown disposes pane and shell and resets both preference keys, since the store is shared
 * with other tests. Private plotter state is read by reflection.
 */
package com.alrarix.tools.ide.SystemProfiler.CPUUsage.pane;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.SystemProfiler.CPUUsage.CPUUsagePlugin;
import com.alrarix.tools.ide.SystemProfiler.CPUUsage.ICPUUsagePreferences;
import com.alrarix.tools.ide.SystemProfiler.core.accessor.AbstractEventAccessor;
import com.alrarix.tools.ide.SystemProfiler.neutrino.core.parser.NTOTraceEventElementAssigner;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.PaneInfo;
import com.alrarix.tools.utils.ui.chart.ChartEngine.ChartEngineEvent;
import com.alrarix.tools.utils.ui.chart.ChartEngine.ChartEngineMarker;
import com.alrarix.tools.utils.ui.chart.plotter.AreaPlot;
import com.alrarix.tools.utils.ui.chart.plotter.ChartPlotter;
import com.alrarix.tools.utils.ui.chart.plotter.LinePlot;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class CPUUsagePaneTest {
	/* cpu 0: a 0-600, b 600-1000; cpu 1: b 0-800, c 800-1000; 1 cycle = 1 us */
	static final String TRACE = "cpus 2\nclock 1000000\npartition 0 System\n"
			+ "run 0 0 a 1 10 0\nrun 0 1 b 2 20 1\nrun 600 0 b 2 20 1\nrun 800 1 c 3 10 1\nend 1000\n";

	IPreferenceStore store = CPUUsagePlugin.getDefault().getPreferenceStore();
	Shell shell;
	CPUUsagePane pane;
	NTOTraceEventElementAssigner trace;
	PaneInfo info;

	/**
	 * The trace text goes through a real file because the parser takes a file name; the file is
	 * removed when the JVM exits. The label provider test reuses this helper.
	 */
	static NTOTraceEventElementAssigner trace(String text) throws Exception {
		File file = File.createTempFile("cpuusage", ".trace");
		file.deleteOnExit();
		FileWriter writer = new FileWriter(file);
		writer.write(text);
		writer.close();
		return new NTOTraceEventElementAssigner(file.getPath());
	}

	void open(String text) throws Exception {
		trace = trace(text);
		// The accessor spans cycle 0 to the trace's end record, which is 1000 for TRACE.
		info = new PaneInfo(trace, new AbstractEventAccessor(trace, 0, trace.getEndCycle()));
		shell = new Shell();
		pane = new CPUUsagePane();
		pane.createControls(new Canvas(shell, SWT.NONE));
		pane.setPaneInfo(info);
	}

	@Before
	public void openPane() throws Exception {
		open(TRACE);
	}

	@After
	public void closePane() {
		// The pane is disposed before its shell, which also stops it following the PaneInfo, as
		// the last test relies on.
		pane.dispose();
		shell.dispose();
		store.setToDefault(ICPUUsagePreferences.CPU_USAGE_CHART_TYPE_KEY);
		store.setToDefault(ICPUUsagePreferences.CPU_USAGE_TABLE_FORMAT_KEY);
	}

	static String[] column(Tree tree, int index) {
		String[] texts = new String[tree.getItemCount()];
		for (int i = 0; i < texts.length; i++) {
			texts[i] = tree.getItem(i).getText(index);
		}
		return texts;
	}

	static String[] headers(Tree tree) {
		String[] texts = new String[tree.getColumnCount()];
		for (int i = 0; i < texts.length; i++) {
			texts[i] = tree.getColumn(i).getText();
		}
		return texts;
	}

	Object field(Object object, String name) throws Exception {
		// getDeclaredField looks only at the object's own class, so the field must be declared
		// there, not inherited.
		Field field = object.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(object);
	}

	List plots() throws Exception {
		return (List) field(pane.fCPUUsagePlotter, "fPlots");
	}

	@Test
	public void tablesShowUsageByCPUPriorityAndPartition() {
		Tree tree = pane.fUsageByCPUTable.getTree();
		// CPU 1 and CPU 2 are CPU indexes 0 and 1. Rows come by descending total: b 400 + 800 =
		// 1200 us, a 600 us, c 200 us.
		assertArrayEquals(new String[] { "Name", "Total Time", "CPU 1", "CPU 2" }, headers(tree));
		assertArrayEquals(new String[] { "b Thread 2", "a Thread 1", "c Thread 3" }, column(tree, 0));
		assertArrayEquals(new String[] { "1.200 ms", "600.000 us", "200.000 us" }, column(tree, 1));
		// On the first CPU, a ran cycles 0 to 600 and b 600 to 1000; c never ran there and shows 0
		// ns.
		assertArrayEquals(new String[] { "400.000 us", "600.000 us", "0 ns" }, column(tree, 2));
		// The first row is selected when the pane opens.
		assertEquals(tree.getItem(0), tree.getSelection()[0]);

		tree = pane.fUsageByPriorityTable.getTree();
		// Only priorities seen in the trace get columns, in ascending order: a and c ran at 10, b
		// at 20.
		assertArrayEquals(new String[] { "Name", "Total Time", "Priority 10", "Priority 20" }, headers(tree));
		assertArrayEquals(new String[] { "0 ns", "600.000 us", "200.000 us" }, column(tree, 2));

		tree = pane.fUsageByPartitionTable.getTree();
		// Partition 0 shows its name from the trace, while partition 1 has none and gets a generic
		// header. Column 3 holds b's 1200 us and c's 200 us in partition 1.
		assertArrayEquals(new String[] { "Name", "Total Time", "System", "Partition 1" }, headers(tree));
		assertArrayEquals(new String[] { "1.200 ms", "0 ns", "200.000 us" }, column(tree, 3));
	}

	@Test
	public void traceWithoutPriorityOrPartitionShowsMessages() throws Exception {
		closePane();
		// A dash for priority and partition means not logged, so both tabs put a message label on
		// top of their stack layout instead of a table.
		open("cpus 1\nrun 0 0 a 1 - -\nend 100\n");
		Label label = (Label) ((StackLayout) pane.fPriorityPanel.getLayout()).topControl;
		assertTrue(label.getText().startsWith("The data contains no priority information."));
		label = (Label) ((StackLayout) pane.fPartitionPanel.getLayout()).topControl;
		assertTrue(label.getText().startsWith("The data contains no partition information."));
	}

	@Test
	public void selectedRowsArePlottedAndSummed() throws Exception {
		// With the default chart type, the one selected row is drawn as a single area plot.
		assertEquals(1, plots().size());
		assertTrue(plots().get(0) instanceof AreaPlot);

		Tree tree = pane.fUsageByCPUTable.getTree();
		tree.setSelection(new org.eclipse.swt.widgets.TreeItem[] { tree.getItem(0), tree.getItem(1) });
		// setSelection sends no event, so the listener is called by hand to update the plots and
		// the summary.
		tree.notifyListeners(SWT.Selection, new Event());
		assertEquals(2, plots().size());
		assertEquals("Summary", pane.summaryViewer.getTable().getItem(0).getText(0));
		// The summary of b and a is 1200 + 600 us = 1.800 ms.
		assertEquals("1.800 ms", pane.summaryViewer.getTable().getItem(0).getText(1));
		// Summary column widths follow the table's column widths.
		tree.getColumn(1).setWidth(123);
		assertEquals(123, pane.summaryViewer.getTable().getColumn(1).getWidth());

		// Storing chart type 0 turns the plots into line plots at once, still one per selected
		// row.
		store.setValue(ICPUUsagePreferences.CPU_USAGE_CHART_TYPE_KEY, 0);
		assertEquals(2, plots().size());
		assertTrue(plots().get(0) instanceof LinePlot);

		/* The By Priority tab has no selection */
		pane.folder.setSelection(1);
		// The tab switch is also signalled by hand; the summary then follows the new tab's
		// selection and is left with no rows.
		pane.folder.notifyListeners(SWT.Selection, new Event());
		assertEquals(0, pane.summaryViewer.getTable().getItemCount());
	}

	@Test
	public void tableFormatAppliesAtOnce() {
		// Percent is time over the 1 ms window, so b's 1.2 ms reads 120.00% in the table and the
		// summary without reopening the pane.
		store.setValue(ICPUUsagePreferences.CPU_USAGE_TABLE_FORMAT_KEY, ICPUUsagePreferences.CPU_USAGE_TABLE_FORMAT_PERCENT);
		assertEquals("120.00%", pane.fUsageByCPUTable.getTree().getItem(0).getText(1));
		assertEquals("120.00%", pane.summaryViewer.getTable().getItem(0).getText(1));
	}

	@Test
	public void headerClickSortsAndSecondClickReverses() {
		Tree tree = pane.fUsageByCPUTable.getTree();
		// The first click on Name sorts ascending, and a second click on the same column reverses
		// the order.
		tree.getColumn(0).notifyListeners(SWT.Selection, new Event());
		assertArrayEquals(new String[] { "a Thread 1", "b Thread 2", "c Thread 3" }, column(tree, 0));
		tree.getColumn(0).notifyListeners(SWT.Selection, new Event());
		assertArrayEquals(new String[] { "c Thread 3", "b Thread 2", "a Thread 1" }, column(tree, 0));
	}

	@Test
	public void selectAllAndCopyFromTheContextMenu() {
		Tree tree = pane.fUsageByCPUTable.getTree();
		Menu menu = tree.getMenu();
		menu.notifyListeners(SWT.Show, new Event());
		// Item 0 selects every row, so the summary adds 1200 + 600 + 200 us = 2.000 ms.
		menu.getItem(0).notifyListeners(SWT.Selection, new Event());
		assertEquals(3, tree.getSelectionCount());
		assertEquals("2.000 ms", pane.summaryViewer.getTable().getItem(0).getText(1));

		// Item 1 copies the rows in table order as tab-separated raw nanoseconds: name, total,
		// first CPU, second CPU.
		menu.getItem(1).notifyListeners(SWT.Selection, new Event());
		Clipboard clipboard = new Clipboard(tree.getDisplay());
		String text = (String) clipboard.getContents(TextTransfer.getInstance());
		clipboard.dispose();
		assertEquals("b Thread 2\t1200000\t400000\t800000\na Thread 1\t600000\t600000\t0\nc Thread 3\t200000\t0\t200000\n", text);
		// After copying, the table shows formatted times again.
		assertEquals("1.200 ms", tree.getItem(0).getText(1));
	}

	@Test
	public void timeRangeFollowsTheChartAndTheHost() throws Exception {
		// A chart marker from x 100 to x 300 becomes the host's time-range selection, in cycles.
		pane.fCPUUsagePlotter.getChartEngine().emit(
				new ChartEngineEvent(8, new ChartEngineMarker(new double[] { 100, 0 }, new double[] { 300, 100 })));
		assertEquals(100, info.getTimeRangeSelection().getStartCycle());
		assertEquals(300, info.getTimeRangeSelection().getEndCycle());

		// A selection set on the host flows back into the plotter's own selection.
		info.getTimeRangeSelection().setSelection(200, 400);
		assertArrayEquals(new double[] { 200, 400 }, (double[]) field(pane.fCPUUsagePlotter, "fSelection"), 0);

		// A new accessor over cycles 0 to 500 rebuilds the tables. Thread c starts at 800, so only
		// a and b remain, and b keeps its selection.
		info.setEventAccessor(new AbstractEventAccessor(trace, 0, 500));
		Tree tree = pane.fUsageByCPUTable.getTree();
		assertEquals(2, tree.getItemCount());
		IStructuredSelection selection = (IStructuredSelection) pane.fUsageByCPUTable.getSelection();
		assertEquals("b Thread 2", ((CPUUsageContentProvider.PerUsage) selection.getFirstElement()).getElement().getFullName());

		// Once disposed, the pane no longer follows accessor changes: the full range would bring
		// back c, but the tree keeps its two rows.
		pane.dispose();
		info.setEventAccessor(new AbstractEventAccessor(trace, 0, 1000));
		assertEquals(2, tree.getItemCount());
	}
}

/*
 * Checks the CPU usage content and label providers on the shared three-thread trace from
 * CPUUsagePaneTest. The setup builds a usage cache over cycles 0 to 1000, feeds it to the content
 * provider and keeps the row of thread b. Thread b ran 400 cycles on the first CPU and 800 on the
 * second, and at one cycle per microsecond every expected value below follows from those runs.
 */
package com.alrarix.tools.ide.SystemProfiler.CPUUsage.pane;

import static org.junit.Assert.assertEquals;

import com.alrarix.tools.ide.SystemProfiler.core.accessor.AbstractEventAccessor;
import com.alrarix.tools.ide.SystemProfiler.neutrino.core.CacheProviders.NeutrinoCPUUsageCacheProvider;
import com.alrarix.tools.ide.SystemProfiler.neutrino.core.parser.NTOTraceEventElementAssigner;

import org.junit.Before;
import org.junit.Test;

public class CPUUsageLabelProviderTest {
	NeutrinoCPUUsageCacheProvider cache;
	CPUUsageContentProvider.PerUsage b;

	@Before
	public void loadTrace() throws Exception {
		NTOTraceEventElementAssigner trace = CPUUsagePaneTest.trace(CPUUsagePaneTest.TRACE);
		// A stride of 20 cycles splits the 1000-cycle range into 50 slices; the summed times below
		// do not depend on that split.
		cache = (NeutrinoCPUUsageCacheProvider) new AbstractEventAccessor(trace, 0, 1000).getEventCache(
				NeutrinoCPUUsageCacheProvider.class, Long.valueOf(20), null, null);
		CPUUsageContentProvider content = new CPUUsageContentProvider();
		// The content provider is given the cache through inputChanged before it is asked for
		// rows.
		content.inputChanged(null, null, cache);
		Object[] elements = content.getElements(cache);
		// There is one row per thread that ran: a, b and c.
		assertEquals(3, elements.length);
		for (int i = 0; i < elements.length; i++) {
			CPUUsageContentProvider.PerUsage usage = (CPUUsageContentProvider.PerUsage) elements[i];
			if (usage.getElement().getFullName().equals("b Thread 2")) {
				b = usage;
			}
		}
	}

	@Test
	public void perUsageCombinesTheSlices() {
		// Window time is the 1000-cycle range in nanoseconds; total time is b's 400 + 800 = 1200
		// us.
		assertEquals(1000000, b.getWindowTime());
		assertEquals(1200000, b.getTotalTime());
		// CPU index 1 is the second CPU, where b ran from cycle 0 to 800.
		assertEquals(800000, b.getCPUTime(1));
		// All of b's runs are logged at priority 20 and partition 1, so other keys give zero
		// rather than failing.
		assertEquals(1200000, b.getPriorityTime(20));
		assertEquals(0, b.getPriorityTime(10));
		assertEquals(1200000, b.getPartitionTime(1));
		assertEquals(0, b.getPartitionTime(0));
	}

	@Test
	public void elementWithoutUsageCountsZero() {
		// The parent process has no runs of its own in the cache, so a row built for it sums to
		// zero.
		CPUUsageContentProvider.PerUsage process = new CPUUsageContentProvider.PerUsage(b.getElement().getParent(), cache);
		assertEquals(0, process.getTotalTime());
		assertEquals(0, process.getCPUTime(1));
	}

	@Test
	public void displayTypesAndExportMode() {
		CPUUsageLabelProvider labels = new CPUUsageLabelProvider(CPUUsageLabelProvider.PER_CPU);
		// Display types 0 to 3 give, for column 1 (the total), time, percent of the 1 ms window
		// (1.2 / 1 = 120%), time with percent, and percent with time.
		String[] expected = { "1.200 ms", "120.00%", "1.200 ms (120.00%)", "120.00% (1.200 ms)" };
		for (int type = 0; type < expected.length; type++) {
			labels.setDisplayType(type);
			assertEquals(expected[type], labels.getColumnText(b, 1));
		}

		// Export mode swaps the formatted text for plain numbers, here 1.20000 and 1200000 ns;
		// handing the returned state to resetAfterExport restores display type 3, left by the
		// loop.
		Object state = labels.prepareForExport();
		assertEquals("1.20000 ,1200000", labels.getColumnText(b, 1));
		labels.resetAfterExport(state);
		assertEquals("120.00% (1.200 ms)", labels.getColumnText(b, 1));
	}

	@Test
	public void columnsBeyondTheMapAreUnknown() {
		CPUUsageLabelProvider labels = new CPUUsageLabelProvider(CPUUsageLabelProvider.PER_PRIORITY);
		// Column 2 is the first data column and maps to priority 20; column 3 has no entry in the
		// one-element map and gives ??.
		labels.setColumnRedirect(new int[] { 20 });
		assertEquals("1.200 ms", labels.getColumnText(b, 2));
		assertEquals("??", labels.getColumnText(b, 3));
		// With column flags 0, even the mapped column gives ??.
		labels.setColumnFlags(0);
		assertEquals("??", labels.getColumnText(b, 2));
	}

	@Test
	public void summaryRowIsLabelledSummary() {
		SummaryCPUUsageLabelProvider labels = new SummaryCPUUsageLabelProvider(CPUUsageLabelProvider.PER_CPU);
		// A summary row built from b's combined usage is labelled Summary in column 0, and column
		// 3, the second CPU, shows b's 800 us.
		SummaryCPUUsageLabelProvider.SummaryPerUsage summary = new SummaryCPUUsageLabelProvider.SummaryPerUsage(b.getCombinedUsage(), cache);
		assertEquals("Summary", labels.getColumnText(summary, 0));
		assertEquals("800.000 us", labels.getColumnText(summary, 3));
	}
}

/* Stand-in for the System Profiler's trace utilities. */
package com.alrarix.tools.ide.SystemProfiler.core;

public class TraceUtil {
	/* Cycles to nanoseconds at the trace's clock; the pane asks for durations only (absolute false) */
	public static long cycle2ns(long cycles, ITraceEventProvider provider, boolean absolute) {
		return Math.round(cycles * 1e9 / provider.getCyclesPerSecond());
	}
}

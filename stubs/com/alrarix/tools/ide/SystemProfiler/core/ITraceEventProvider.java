/* Stand-in for the System Profiler's event provider: the trace as a whole. */
package com.alrarix.tools.ide.SystemProfiler.core;

public interface ITraceEventProvider {
	public int getCPUCount();
	public Object getTraceEventElementAssigner();
	/* The trace's clock, for TraceUtil */
	public long getCyclesPerSecond();
}

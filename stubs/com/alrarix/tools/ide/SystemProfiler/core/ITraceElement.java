/* Stand-in for the System Profiler's trace element: a process or one of its threads. */
package com.alrarix.tools.ide.SystemProfiler.core;

public interface ITraceElement {
	public ITraceElement getParent();
	public ITraceElement[] getChildren();
	public String getFullName();
}

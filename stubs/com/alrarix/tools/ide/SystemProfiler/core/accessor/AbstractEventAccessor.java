/* Stand-in for the System Profiler's event accessor: a cycle range of the stand-in
 * trace and the caches computed over it. Not abstract here: it is the only accessor. */
package com.alrarix.tools.ide.SystemProfiler.core.accessor;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.neutrino.core.CacheProviders.NeutrinoCPUUsageCacheProvider;

import org.eclipse.core.runtime.IProgressMonitor;

public class AbstractEventAccessor {
	ITraceEventProvider fProvider;
	long fStartCycle;
	long fEndCycle;

	public AbstractEventAccessor(ITraceEventProvider provider, long startCycle, long endCycle) {
		fProvider = provider;
		fStartCycle = startCycle;
		fEndCycle = endCycle;
	}

	public ITraceEventProvider getEventProvider() {
		return fProvider;
	}

	public long getStartCycle() {
		return fStartCycle;
	}

	public long getEndCycle() {
		return fEndCycle;
	}

	public long getTotalCycles() {
		return fEndCycle - fStartCycle;
	}

	/* The CPU usage cache of this range, in slices of 'stride' (a Long) cycles */
	public Object getEventCache(Class type, Object stride, Object arg, IProgressMonitor monitor) {
		if (type != NeutrinoCPUUsageCacheProvider.class) {
			return null;
		}
		return new NeutrinoCPUUsageCacheProvider(this, ((Long) stride).longValue());
	}
}

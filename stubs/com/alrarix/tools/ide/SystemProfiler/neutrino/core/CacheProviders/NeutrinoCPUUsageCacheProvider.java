/* Stand-in for the System Profiler's CPU usage cache: computes from the stand-in
 * trace's run records, for each thread that ran in the accessor's range, its usage
 * in each time slice of the range. */
package com.alrarix.tools.ide.SystemProfiler.neutrino.core.CacheProviders;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.accessor.AbstractEventAccessor;
import com.alrarix.tools.ide.SystemProfiler.neutrino.core.parser.NTOTraceEventElementAssigner;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.TreeSet;

public class NeutrinoCPUUsageCacheProvider {
	AbstractEventAccessor fAccessor;
	long fSliceCycleSize;
	LinkedHashMap fUsage = new LinkedHashMap();
	TreeSet fPriorities = new TreeSet();
	TreeSet fPartitions = new TreeSet();

	public NeutrinoCPUUsageCacheProvider(AbstractEventAccessor accessor, long sliceCycleSize) {
		fAccessor = accessor;
		fSliceCycleSize = Math.max(1, sliceCycleSize);
		NTOTraceEventElementAssigner trace = (NTOTraceEventElementAssigner) accessor.getEventProvider();
		long start = accessor.getStartCycle();
		long end = accessor.getEndCycle();
		int slices = (int) Math.max(1, (end - start + fSliceCycleSize - 1) / fSliceCycleSize);

		for (Iterator it = trace.getRuns().iterator(); it.hasNext();) {
			NTOTraceEventElementAssigner.Run run = (NTOTraceEventElementAssigner.Run) it.next();
			long from = Math.max(run.fCycle, start);
			long to = Math.min(run.fEndCycle, end);
			if (from >= to) {
				continue;
			}
			NeutrinoUsageCache[] cache = (NeutrinoUsageCache[]) fUsage.get(run.fThread);
			if (cache == null) {
				cache = new NeutrinoUsageCache[slices];
				for (int s = 0; s < slices; s++) {
					cache[s] = new NeutrinoUsageCache(trace.getCPUCount());
				}
				fUsage.put(run.fThread, cache);
			}
			if (run.fPriority >= 0) {
				fPriorities.add(Integer.valueOf(run.fPriority));
			}
			if (run.fPartition >= 0) {
				fPartitions.add(Integer.valueOf(run.fPartition));
			}
			/* Share the run out over the slices it spans */
			for (int s = (int) ((from - start) / fSliceCycleSize); from < to; s++) {
				long sliceStart = start + s * fSliceCycleSize;
				long sliceEnd = Math.min(sliceStart + fSliceCycleSize, end);
				long cycles = Math.min(to, sliceEnd) - from;
				cache[s].addCPU(run.fCPU, cycles, 100.0 * cycles / (sliceEnd - sliceStart));
				if (run.fPriority >= 0) {
					cache[s].addPriority(run.fPriority, cycles);
				}
				if (run.fPartition >= 0) {
					cache[s].addPartition(run.fPartition, cycles);
				}
				from += cycles;
			}
		}
	}

	public AbstractEventAccessor getEventAccessor() {
		return fAccessor;
	}

	public long getSliceCycleSize() {
		return fSliceCycleSize;
	}

	/* The usage of a thread in each slice, or null when it did not run */
	public NeutrinoUsageCache[] getUsageCache(ITraceElement element) {
		return (NeutrinoUsageCache[]) fUsage.get(element);
	}

	/* The threads that ran on the CPU, on any CPU for -1 */
	public ITraceElement[] getCPUConsumingElements(int cpu) {
		ArrayList list = new ArrayList();
		for (Iterator it = fUsage.keySet().iterator(); it.hasNext();) {
			ITraceElement element = (ITraceElement) it.next();
			NeutrinoUsageCache[] cache = getUsageCache(element);
			for (int s = 0; s < cache.length; s++) {
				if (cpu == -1 || cache[s].cpuUsage[cpu].cycles > 0) {
					list.add(element);
					break;
				}
			}
		}
		return (ITraceElement[]) list.toArray(new ITraceElement[list.size()]);
	}

	public Integer[] getObservedPartitions() {
		return (Integer[]) fPartitions.toArray(new Integer[fPartitions.size()]);
	}

	public Integer[] getObservedPriorities() {
		return (Integer[]) fPriorities.toArray(new Integer[fPriorities.size()]);
	}
}

/* Stand-in for the System Profiler's usage record: the cycles that a thread (or a sum
 * of threads) used in one time slice, per CPU, per priority and per partition. */
package com.alrarix.tools.ide.SystemProfiler.neutrino.core.CacheProviders;

import java.util.HashMap;
import java.util.Iterator;

public class NeutrinoUsageCache {
	public static class CpuUsage {
		public long cycles;
		/* Percent of the slice */
		public double usage;
	}

	public static class PriorityUsage {
		public long cycles;
	}

	public static class PartitionUsage {
		public long cycles;
	}

	public CpuUsage[] cpuUsage;
	HashMap fPriorityUsage = new HashMap();
	HashMap fPartitionUsage = new HashMap();

	public NeutrinoUsageCache(int cpus) {
		cpuUsage = new CpuUsage[cpus];
		for (int c = 0; c < cpus; c++) {
			cpuUsage[c] = new CpuUsage();
		}
	}

	public CpuUsage getCPUUsage(int cpu) {
		return cpu < cpuUsage.length ? cpuUsage[cpu] : null;
	}

	public PriorityUsage getPriorityUsage(int priority) {
		return (PriorityUsage) fPriorityUsage.get(Integer.valueOf(priority));
	}

	public PartitionUsage getPartitionUsage(int partition) {
		return (PartitionUsage) fPartitionUsage.get(Integer.valueOf(partition));
	}

	void addCPU(int cpu, long cycles, double usage) {
		cpuUsage[cpu].cycles += cycles;
		cpuUsage[cpu].usage += usage;
	}

	void addPriority(int priority, long cycles) {
		if (getPriorityUsage(priority) == null) {
			fPriorityUsage.put(Integer.valueOf(priority), new PriorityUsage());
		}
		getPriorityUsage(priority).cycles += cycles;
	}

	void addPartition(int partition, long cycles) {
		if (getPartitionUsage(partition) == null) {
			fPartitionUsage.put(Integer.valueOf(partition), new PartitionUsage());
		}
		getPartitionUsage(partition).cycles += cycles;
	}

	public void add(NeutrinoUsageCache other) {
		for (int c = 0; c < other.cpuUsage.length; c++) {
			addCPU(c, other.cpuUsage[c].cycles, other.cpuUsage[c].usage);
		}
		for (Iterator it = other.fPriorityUsage.keySet().iterator(); it.hasNext();) {
			int priority = ((Integer) it.next()).intValue();
			addPriority(priority, other.getPriorityUsage(priority).cycles);
		}
		for (Iterator it = other.fPartitionUsage.keySet().iterator(); it.hasNext();) {
			int partition = ((Integer) it.next()).intValue();
			addPartition(partition, other.getPartitionUsage(partition).cycles);
		}
	}
}

/* Stand-in for the System Profiler's Neutrino trace parser: reads the plain-text
 * stand-in trace (see README), assigns its run records to process and thread
 * elements, and serves as the trace's event provider. */
package com.alrarix.tools.ide.SystemProfiler.neutrino.core.parser;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class NTOTraceEventElementAssigner implements ITraceEventProvider {

	/* A process (no parent) or one of its threads */
	static class Element implements ITraceElement {
		Element(Element parent, String name) {
			fParent = parent;
			fName = name;
			if (parent != null) {
				parent.fChildren.add(this);
			}
		}

		public ITraceElement getParent() {
			return fParent;
		}

		public ITraceElement[] getChildren() {
			return (ITraceElement[]) fChildren.toArray(new ITraceElement[fChildren.size()]);
		}

		public String getFullName() {
			return fName;
		}

		Element fParent;
		String fName;
		ArrayList fChildren = new ArrayList();
	}

	/* From fCycle until fEndCycle, fCPU runs fThread; priority and partition are -1 when not logged */
	public static class Run {
		public long fCycle;
		public long fEndCycle;
		public int fCPU;
		public ITraceElement fThread;
		public int fPriority;
		public int fPartition;
	}

	int fCPUCount = 1;
	long fCyclesPerSecond = 1000000000L;
	long fEndCycle;
	HashMap fPartitionNames = new HashMap();
	HashMap fElements = new HashMap();
	ArrayList fRuns = new ArrayList();

	public NTOTraceEventElementAssigner(String fileName) throws IOException {
		BufferedReader reader = new BufferedReader(new FileReader(fileName));
		String line = null;
		int lineNumber = 0;
		try {
			while ((line = reader.readLine()) != null) {
				lineNumber++;
				String record = line.replaceAll("#.*", "").trim();
				String[] f = record.split("\\s+");
				switch (f[0]) {
				case "":
					break;
				case "cpus":
					fCPUCount = Integer.parseInt(f[1]);
					break;
				case "clock":
					fCyclesPerSecond = Long.parseLong(f[1]);
					break;
				case "partition":
					fPartitionNames.put(Integer.valueOf(f[1]), record.split("\\s+", 3)[2]);
					break;
				case "end":
					fEndCycle = Long.parseLong(f[1]);
					break;
				case "run":
					Run run = new Run();
					run.fCycle = Long.parseLong(f[1]);
					run.fCPU = Integer.parseInt(f[2]);
					run.fThread = getThread(f[3], f[4]);
					run.fPriority = f[5].equals("-") ? -1 : Integer.parseInt(f[5]);
					run.fPartition = f[6].equals("-") ? -1 : Integer.parseInt(f[6]);
					fRuns.add(run);
					break;
				default:
					throw new IllegalArgumentException();
				}
			}
			assignEndCycles();
		} catch (RuntimeException e) {
			throw new IOException(fileName + ":" + lineNumber + ": not a trace record: " + line);
		} finally {
			reader.close();
		}
	}

	ITraceElement getThread(String process, String tid) {
		Element parent = (Element) fElements.get(process);
		if (parent == null) {
			parent = new Element(null, process);
			fElements.put(process, parent);
		}
		Element thread = (Element) fElements.get(process + "/" + tid);
		if (thread == null) {
			thread = new Element(parent, process + " Thread " + tid);
			fElements.put(process + "/" + tid, thread);
		}
		return thread;
	}

	/* A thread runs on its CPU until the next run on that CPU, or the end of the trace */
	void assignEndCycles() {
		Collections.sort(fRuns, new Comparator() {
			public int compare(Object a, Object b) {
				return Long.compare(((Run) a).fCycle, ((Run) b).fCycle);
			}
		});
		Run[] last = new Run[fCPUCount];
		for (int i = 0; i < fRuns.size(); i++) {
			Run run = (Run) fRuns.get(i);
			if (last[run.fCPU] != null) {
				last[run.fCPU].fEndCycle = run.fCycle;
			}
			last[run.fCPU] = run;
		}
		for (int c = 0; c < last.length; c++) {
			if (last[c] != null) {
				last[c].fEndCycle = fEndCycle;
			}
		}
	}

	public List getRuns() {
		return fRuns;
	}

	public long getStartCycle() {
		return fRuns.isEmpty() ? 0 : ((Run) fRuns.get(0)).fCycle;
	}

	public long getEndCycle() {
		return fEndCycle;
	}

	public int getCPUCount() {
		return fCPUCount;
	}

	public long getCyclesPerSecond() {
		return fCyclesPerSecond;
	}

	public Object getTraceEventElementAssigner() {
		return this;
	}

	/* The partition's name in the trace, or null */
	public String getPartitionName(int partition) {
		return (String) fPartitionNames.get(Integer.valueOf(partition));
	}
}

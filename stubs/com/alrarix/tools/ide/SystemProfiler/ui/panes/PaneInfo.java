/* Stand-in for the System Profiler's pane information: the trace, its visible range
 * (an accessor) and the time-range selection that the editor shares with its panes. */
package com.alrarix.tools.ide.SystemProfiler.ui.panes;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.accessor.AbstractEventAccessor;

import java.util.ArrayList;

public class PaneInfo {
	ITraceEventProvider fProvider;
	AbstractEventAccessor fAccessor;
	ArrayList fListeners = new ArrayList();
	ITimeRangeSelection fSelection = new ITimeRangeSelection() {
		long fStartCycle;
		long fEndCycle;

		public long getStartCycle() {
			return fStartCycle;
		}

		public long getEndCycle() {
			return fEndCycle;
		}

		public void setSelection(long startCycle, long endCycle) {
			fStartCycle = startCycle;
			fEndCycle = endCycle;
			fire(0x20);
		}
	};

	public PaneInfo(ITraceEventProvider provider, AbstractEventAccessor accessor) {
		fProvider = provider;
		fAccessor = accessor;
	}

	public ITraceEventProvider getEventProvider() {
		return fProvider;
	}

	public AbstractEventAccessor getEventAccessor() {
		return fAccessor;
	}

	/* A new visible range */
	public void setEventAccessor(AbstractEventAccessor accessor) {
		fAccessor = accessor;
		fire(0x4);
	}

	public ITimeRangeSelection getTimeRangeSelection() {
		return fSelection;
	}

	public void addListener(IPaneInfoListener listener) {
		fListeners.add(listener);
	}

	public void removeListener(IPaneInfoListener listener) {
		fListeners.remove(listener);
	}

	void fire(int type) {
		PaneInfoEvent event = new PaneInfoEvent(type);
		Object[] listeners = fListeners.toArray();
		for (int i = 0; i < listeners.length; i++) {
			((IPaneInfoListener) listeners[i]).infoChanged(event);
		}
	}
}

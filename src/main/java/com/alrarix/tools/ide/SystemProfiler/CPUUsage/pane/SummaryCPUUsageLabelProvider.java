/*
 * Adds a "Summary" row. SummaryPerUsage has no trace element and returns a usage cache given up
 * front, so totals, per-column times and percentages are computed as for ordinary rows. Column 0
 * shows a fixed name, because the base class would read the full name of the missing element.
 */
package com.alrarix.tools.ide.SystemProfiler.CPUUsage.pane;

import com.alrarix.tools.ide.SystemProfiler.neutrino.core.CacheProviders.NeutrinoCPUUsageCacheProvider;
import com.alrarix.tools.ide.SystemProfiler.neutrino.core.CacheProviders.NeutrinoUsageCache;

public class SummaryCPUUsageLabelProvider extends CPUUsageLabelProvider {

	static public class SummaryPerUsage extends CPUUsageContentProvider.PerUsage {

		public SummaryPerUsage(NeutrinoUsageCache usageCache, NeutrinoCPUUsageCacheProvider cacheProvider) {
			super(null, cacheProvider);	
			fUsageCache = usageCache;
		}
		/**
		 * Skips the base class's per-element merging and uses the given cache as is.
		 */
		public NeutrinoUsageCache getCombinedUsage() {
			return fUsageCache;
		}
		NeutrinoUsageCache fUsageCache;
	}
	
	public SummaryCPUUsageLabelProvider(int flags) {
        super(flags);
    }
    
	public String getColumnText(Object element, int columnIndex) {
		if( !(element instanceof SummaryPerUsage ) )
			return super.getColumnText(element, columnIndex);
		
		switch( columnIndex ) {
		case 0:
			return "Summary";
		default:
		}
		
		return super.getColumnText( element, columnIndex );
	}
}

/*
 * Supplies a JFace viewer with PerUsage rows built from a NeutrinoCPUUsageCacheProvider given as
 * the viewer input. getElements asks the provider for the CPU-consuming trace elements. In flat
 * mode, the default, it wraps each one; in tree mode it wraps only their distinct root ancestors.
 * In tree mode getChildren then wraps only children that consumed CPU or have children of their
 * own. Each PerUsage converts cycle counts from its element's merged usage cache into nanoseconds.
 * getElements must run before getChildren, because it rebuilds the set of consuming elements that
 * getChildren checks.
 */
package com.alrarix.tools.ide.SystemProfiler.CPUUsage.pane;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.TraceUtil;
import com.alrarix.tools.ide.SystemProfiler.neutrino.core.CacheProviders.NeutrinoCPUUsageCacheProvider;
import com.alrarix.tools.ide.SystemProfiler.neutrino.core.CacheProviders.NeutrinoUsageCache;

import java.util.ArrayList;
import java.util.HashSet;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class CPUUsageContentProvider implements ITreeContentProvider {

	/**
	 * One row: a trace element plus the provider that holds its usage data.
	 */
	public static class PerUsage {		
		public PerUsage(ITraceElement element, NeutrinoCPUUsageCacheProvider cache) {
			fElement = element;
			fCacheProvider = cache;
		}
		
		protected ITraceEventProvider getTraceEventProvider() {
			return fCacheProvider.getEventAccessor().getEventProvider();
		}
		
		public ITraceElement getElement() {
			return fElement;
		}
		
		/**
		 * Length of the whole trace window in nanoseconds. The label provider divides a row's time
		 * by this to get its percentage.
		 */
		public long getWindowTime(){
			long cycles = fCacheProvider.getEventAccessor().getTotalCycles();
			return TraceUtil.cycle2ns( cycles, getTraceEventProvider(), false );
		}
		/**
		 * Adds the cycles of every CPU before converting once; for example, 300 and 700 cycles on
		 * two CPUs convert as 1000 cycles.
		 */
		public long getTotalTime() {
			NeutrinoUsageCache cache = getCombinedUsage();			
			long total = 0;			
			for( int c = 0; c < cache.cpuUsage.length; c++ ) {
				total += cache.cpuUsage[c].cycles;
			}			
			return TraceUtil.cycle2ns( total, getTraceEventProvider(), false);
		}
		
		public long getCPUTime(int cpu) {			
			NeutrinoUsageCache nuc = getCombinedUsage();
			NeutrinoUsageCache.CpuUsage usage = nuc.getCPUUsage( cpu );
			
			// A CPU with no entry in the cache reports 0 ns rather than failing; the priority and
			// partition lookups below do the same.
			if( usage != null )
				return TraceUtil.cycle2ns( usage.cycles, getTraceEventProvider(), false);			
			return 0;
		}
		
		public long getPriorityTime(int priority) {
			NeutrinoUsageCache nuc = getCombinedUsage();
			NeutrinoUsageCache.PriorityUsage pusage = nuc.getPriorityUsage( priority );
			
			if( pusage != null )
				return TraceUtil.cycle2ns( pusage.cycles, getTraceEventProvider(), false );
			return 0;
		}
		
		public long getPartitionTime(int partition){
			NeutrinoUsageCache nuc = getCombinedUsage();
			NeutrinoUsageCache.PartitionUsage pausage = nuc.getPartitionUsage( partition );
			if( pausage != null )
				return TraceUtil.cycle2ns( pausage.cycles, getTraceEventProvider(), false );
			return 0;
		}

		/**
		 * Computes the merged usage on the first call and returns the kept fCombinedCache on every
		 * later call. A null or empty array yields a fresh one-slot cache. A single cache is used
		 * as the same object, not merged. Several caches are added into a new cache sized by the
		 * first one's CPU count.
		 */
		public NeutrinoUsageCache getCombinedUsage() {
			if( fCombinedCache != null )
				return fCombinedCache;
			
			NeutrinoUsageCache[] cache = fCacheProvider
					.getUsageCache(fElement);
			if (cache == null || cache.length == 0) {
				fCombinedCache = new NeutrinoUsageCache(1);
				return fCombinedCache;
			}

			if (cache.length == 1) {
				fCombinedCache = cache[0];
				return fCombinedCache;
			} else {
				fCombinedCache = new NeutrinoUsageCache (cache[0].cpuUsage.length);
				for (int i = 0; i < cache.length; i++) {
					fCombinedCache.add(cache[i]);
				}
				return fCombinedCache;
			}	
		}
		
		public NeutrinoCPUUsageCacheProvider fCacheProvider;
		public ITraceElement fElement;		
		NeutrinoUsageCache fCombinedCache;
	}

	
	/**
	 * Presentation modes tested as bits of fFlags. Flat is checked first, so if both bits were set
	 * the rows would be flat.
	 */
	static int FLAG_PRESENT_FLAT = 0x1;
	static int FLAG_PRESENT_TREE = 0x2;
	
	NeutrinoCPUUsageCacheProvider fCache;
	/**
	 * Filled by getElements and read by getChildren to decide which children to keep.
	 */
	HashSet fConsumingElements;
	int fFlags = FLAG_PRESENT_FLAT;
	
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// Any input other than a NeutrinoCPUUsageCacheProvider leaves fCache null.
		fCache = null;
		if( newInput instanceof NeutrinoCPUUsageCacheProvider )
			fCache = (NeutrinoCPUUsageCacheProvider)newInput;
		
		if( fCache == null )
			return;
		
	}

	public void dispose() {
	}

	public Object[] getElements(Object inputElement) {
		ITraceElement[] cpuConsumers = fCache.getCPUConsumingElements( -1 );
		fConsumingElements = new HashSet();
		ArrayList list = new ArrayList();
		for( int i =0; i < cpuConsumers.length; i++ ) {
			fConsumingElements.add( cpuConsumers[i] );
			if( (fFlags & FLAG_PRESENT_FLAT) != 0) {
				list.add( new PerUsage( cpuConsumers[i], fCache) );
			} else if( (fFlags & FLAG_PRESENT_TREE) != 0 ) {
				// Climbs to the topmost ancestor, so several consumers under one root produce a
				// single row; the linear equals search below finds repeats.
				ITraceElement parent = cpuConsumers[i];
				while( parent.getParent() != null )
					parent = parent.getParent();
				
				boolean found = false;
				for( int p = 0; p < list.size(); p++ ) {
					if( ((PerUsage)list.get(p)).getElement().equals( parent ) ){
						found = true;
						break;
					}
				}
				if( !found )
					list.add( new PerUsage( parent, fCache ) );
			}
		
		}
		return list.toArray( new PerUsage[list.size()] );
	}

	
	/**
	 * True only in tree mode for a row whose element has children. Children are not filtered here
	 * the way getChildren filters them.
	 */
	public boolean hasChildren(Object element) {
		if( (fFlags & FLAG_PRESENT_FLAT) != 0)
			return false;
		
		if( !(element instanceof PerUsage ))
			return false;
	
		PerUsage usage = (PerUsage)element;
		if( usage.getElement().getChildren().length > 0)
			return true;
	
		return false;
		}

	public Object[] getChildren(Object element) {		
		if( !(element instanceof PerUsage ) || ((fFlags & FLAG_PRESENT_FLAT) != 0) )
			return new Object[0];
		
		PerUsage usage = (PerUsage)element;
		
		ITraceElement[] kids = usage.getElement().getChildren();
		ArrayList list = new ArrayList();
		for( int i =0; i < kids.length;i++){
			// A child with no CPU time is still kept if it has children, since a consumer may sit
			// lower in its subtree.
			if( fConsumingElements.contains(kids[i]) || kids[i].getChildren().length > 0 )
				list.add( new PerUsage( kids[i], fCache ) );			
		}
		
		return list.toArray( new PerUsage[list.size()] );
	}

	/**
	 * Rows do not record a parent, so this returns null for every element.
	 */
	public Object getParent(Object element) {
		return null;
	}
}

/*
 * Lets a viewer treat two PerUsage rows as the same item when they wrap equal trace elements, so
 * rows rebuilt by getElements on refresh match the old ones. Any other pair, or a comparison that
 * throws, falls back to a.equals(b).
 */
package com.alrarix.tools.ide.SystemProfiler.CPUUsage.pane;

import org.eclipse.jface.viewers.IElementComparer;

public class PerUsageElementComparer implements IElementComparer {

    public boolean equals(Object a, Object b) {
        try {
            if (a instanceof CPUUsageContentProvider.PerUsage && b instanceof CPUUsageContentProvider.PerUsage) {
                CPUUsageContentProvider.PerUsage puA = (CPUUsageContentProvider.PerUsage) a;
                CPUUsageContentProvider.PerUsage puB = (CPUUsageContentProvider.PerUsage) b;
                return puA.getElement().equals(puB.getElement());
            }
        } catch (Exception e) {
        }
        return a.equals(b);
    }

    public int hashCode(Object element) {
        return element.hashCode();
    }

}

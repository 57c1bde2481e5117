/*
 * Keeps the running plug-in instance in a static field that is set after the bundle starts and
 * cleared before it stops, so getDefault returns it only while active.
 */
package com.alrarix.tools.ide.SystemProfiler.CPUUsage;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the CPU Usage plug-in; holds its preference store.
 */
public class CPUUsagePlugin extends AbstractUIPlugin {
    private static CPUUsagePlugin plugin;

    public void start(BundleContext context) throws Exception {
        super.start(context);
        plugin = this;
    }

    public void stop(BundleContext context) throws Exception {
        plugin = null;
        super.stop(context);
    }

    /**
     * Returns null before start and after stop.
     */
    public static CPUUsagePlugin getDefault() {
        return plugin;
    }
}

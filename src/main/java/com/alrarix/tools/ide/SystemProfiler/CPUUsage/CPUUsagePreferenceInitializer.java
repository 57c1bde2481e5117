/*
 * Registers default values for the CPU usage chart type and table format keys in the plugin's
 * preference store. Until a user stores something else, reads of those keys return the values
 * defined in ICPUUsagePreferences.
 */
package com.alrarix.tools.ide.SystemProfiler.CPUUsage;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Class used to initialize default preference values.
 */
public class CPUUsagePreferenceInitializer extends AbstractPreferenceInitializer {

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer#initializeDefaultPreferences()
     */
    public void initializeDefaultPreferences() {
        // Only the defaults are set here; values the user has already stored are left as they are.
        IPreferenceStore store = CPUUsagePlugin.getDefault().getPreferenceStore();
        store.setDefault(ICPUUsagePreferences.CPU_USAGE_CHART_TYPE_KEY,ICPUUsagePreferences.CPU_USAGE_CHART_TYPE_DEFAULT);
        store.setDefault(ICPUUsagePreferences.CPU_USAGE_TABLE_FORMAT_KEY,ICPUUsagePreferences.CPU_USAGE_TABLE_FORMAT_DEFAULT);
    }

}

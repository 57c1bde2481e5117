/*
 * Checks the CPU usage preference page against the plugin's shared preference store. It covers the
 * initializer's defaults, how stored values show in the two combos, and what OK and Restore
 * Defaults write. Each test opens a fresh page in a new shell after forcing the chart type to 0.
 * The teardown puts both keys back to their defaults, so no test sees another's values.
 */
package com.alrarix.tools.ide.SystemProfiler.CPUUsage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class CPUUsagePreferenceTest {
    IPreferenceStore store = CPUUsagePlugin.getDefault().getPreferenceStore();
    Shell shell;
    CPUUsagePreferencePage page;

    @Before
    public void openPage() {
        // Chart type 0 differs from the default 12, so the page opens on Line Chart and
        // performDefaults visibly changes it to Area Chart.
        store.setValue(ICPUUsagePreferences.CPU_USAGE_CHART_TYPE_KEY, 0);
        shell = new Shell();
        page = new CPUUsagePreferencePage();
        page.init(PlatformUI.getWorkbench());
        page.createControl(shell);
    }

    @After
    public void closePage() {
        shell.dispose();
        store.setToDefault(ICPUUsagePreferences.CPU_USAGE_CHART_TYPE_KEY);
        store.setToDefault(ICPUUsagePreferences.CPU_USAGE_TABLE_FORMAT_KEY);
    }

    @Test
    public void initializerSetsAreaChartAndTimeFormat() {
        // Default chart type 12 is the one the page later shows as Area Chart.
        assertEquals(12, store.getDefaultInt(ICPUUsagePreferences.CPU_USAGE_CHART_TYPE_KEY));
        assertEquals(ICPUUsagePreferences.CPU_USAGE_TABLE_FORMAT_TIME, store.getDefaultInt(ICPUUsagePreferences.CPU_USAGE_TABLE_FORMAT_KEY));
    }

    @Test
    public void pageShowsStoresAndRestoresTheChoices() {
        assertEquals("Line Chart", page.chartTypeCombo.getText());
        assertEquals("Time", page.tableFormatCombo.getText());

        // Index 3 of the table format combo stores CPU_USAGE_TABLE_FORMAT_PERCENT_TIME, as the
        // next assertion shows.
        page.tableFormatCombo.select(3);
        assertTrue(page.performOk());
        assertEquals(ICPUUsagePreferences.CPU_USAGE_TABLE_FORMAT_PERCENT_TIME, store.getInt(ICPUUsagePreferences.CPU_USAGE_TABLE_FORMAT_KEY));

        // Restoring defaults resets the stored chart type as well as the combo text, so the key
        // reads as default again.
        page.performDefaults();
        assertEquals("Area Chart", page.chartTypeCombo.getText());
        assertEquals("Time", page.tableFormatCombo.getText());
        assertTrue(store.isDefault(ICPUUsagePreferences.CPU_USAGE_CHART_TYPE_KEY));
    }

    @Test
    public void okRefusesAnEmptyCombo() {
        // With no chart type chosen, OK returns false and the table format picked at index 1 is
        // not written, so the store still holds the default TIME.
        page.chartTypeCombo.deselectAll();
        page.tableFormatCombo.select(1);
        assertFalse(page.performOk());
        assertEquals(ICPUUsagePreferences.CPU_USAGE_TABLE_FORMAT_TIME, store.getInt(ICPUUsagePreferences.CPU_USAGE_TABLE_FORMAT_KEY));
    }
}

/*
 * Preference page with two read-only combos, one for the CPU usage chart type and one for the
 * table data format, bound to the plugin's preference store. Each combo item's integer code is
 * attached with setData under the item's own label text, and the binding works through those codes
 * in both directions. updateUIFromPreferenceStore reads each key and selects the item whose code
 * matches. performOk reads the selected item's code and writes it back. init supplies the store;
 * without it, createContents leaves both combos unselected.
 */
package com.alrarix.tools.ide.SystemProfiler.CPUUsage;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class CPUUsagePreferencePage extends PreferencePage implements IWorkbenchPreferencePage {
    /**
     * Filled in createContents. Each item's code is stored as combo data keyed by the item's
     * label, so labels must stay unique within a combo.
     */
    Combo chartTypeCombo;
    Combo tableFormatCombo;

    /**
     * Constructor for CPUUsagePreferencePage.
     */
    public CPUUsagePreferencePage() {
        super();
    }

    /**
     * Constructor for CPUUsagePreferencePage.
     * 
     * @param title
     *            page title
     */
    public CPUUsagePreferencePage(String title) {
        super(title);
    }

    /**
     * Constructor for CPUUsagePreferencePage.
     * 
     * @param title
     *            page title
     * @param image
     *            image to place alongside page title
     */
    public CPUUsagePreferencePage(String title, ImageDescriptor image) {
        super(title, image);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.preference.PreferencePage#createContents(org.eclipse.swt.widgets.Composite)
     */
    protected Control createContents(Composite parent) {
        Composite panel = new Composite(parent, SWT.NONE);
        GridLayout gridLayout = new GridLayout(2, false);
        panel.setLayout(gridLayout);
        panel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.HORIZONTAL_ALIGN_FILL
                | GridData.GRAB_HORIZONTAL | GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_VERTICAL));
        Label lbl = new Label(panel, SWT.NONE);
        lbl.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
        lbl.setText("Chart Type:");
        chartTypeCombo = new Combo(panel, SWT.READ_ONLY);
        chartTypeCombo.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL));
        chartTypeCombo.add("Area Chart");
        // "Area Chart" is tied to the chart type default code and "Line Chart" to 0. A stored
        // chart type equal to neither leaves this combo with no selection.
        chartTypeCombo.setData(chartTypeCombo.getItem(chartTypeCombo.getItemCount() - 1), new Integer(
                ICPUUsagePreferences.CPU_USAGE_CHART_TYPE_DEFAULT));
        chartTypeCombo.add("Line Chart");
        chartTypeCombo.setData(chartTypeCombo.getItem(chartTypeCombo.getItemCount() - 1), new Integer(0));
        lbl = new Label(panel, SWT.NONE);
        lbl.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
        lbl.setText("Table Data Format:");
        tableFormatCombo = new Combo(panel, SWT.READ_ONLY);
        tableFormatCombo.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL));
        tableFormatCombo.add("Time");
        // The four table format items map one to one onto the CPU_USAGE_TABLE_FORMAT codes 0
        // through 3.
        tableFormatCombo.setData(tableFormatCombo.getItem(tableFormatCombo.getItemCount() - 1), new Integer(
                ICPUUsagePreferences.CPU_USAGE_TABLE_FORMAT_TIME));
        tableFormatCombo.add("Percentage");
        tableFormatCombo.setData(tableFormatCombo.getItem(tableFormatCombo.getItemCount() - 1), new Integer(
                ICPUUsagePreferences.CPU_USAGE_TABLE_FORMAT_PERCENT));
        tableFormatCombo.add("Time (Percentage)");
        tableFormatCombo.setData(tableFormatCombo.getItem(tableFormatCombo.getItemCount() - 1), new Integer(
                ICPUUsagePreferences.CPU_USAGE_TABLE_FORMAT_TIME_PERCENT));
        tableFormatCombo.add("Percentage (Time)");
        tableFormatCombo.setData(tableFormatCombo.getItem(tableFormatCombo.getItemCount() - 1), new Integer(
                ICPUUsagePreferences.CPU_USAGE_TABLE_FORMAT_PERCENT_TIME));

        // Runs only after every item and its code exist; run any earlier, it would find nothing to
        // select.
        updateUIFromPreferenceStore();
        return panel;
    }

    /**
     * Copies the stored integers for both keys into the combo selections. With no store it returns
     * and leaves the combos untouched.
     */
    protected void updateUIFromPreferenceStore() {

        IPreferenceStore store = getPreferenceStore();
        if (store == null) {
            return;
        }

        int value = store.getInt(ICPUUsagePreferences.CPU_USAGE_CHART_TYPE_KEY);
        selectComboItem(chartTypeCombo, value);
        value = store.getInt(ICPUUsagePreferences.CPU_USAGE_TABLE_FORMAT_KEY);
        selectComboItem(tableFormatCombo, value);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.preference.PreferencePage#performDefaults()
     */
    protected void performDefaults() {
        IPreferenceStore store = getPreferenceStore();
        // Resets the stored values themselves, not only the widgets, then rereads them so the
        // combos show the defaults, "Area Chart" and "Time".
        store.setToDefault(ICPUUsagePreferences.CPU_USAGE_CHART_TYPE_KEY);
        store.setToDefault(ICPUUsagePreferences.CPU_USAGE_TABLE_FORMAT_KEY);
        updateUIFromPreferenceStore();
        super.performDefaults();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.preference.IPreferencePage#performOk()
     */
    public boolean performOk() {
        IPreferenceStore store = getPreferenceStore();

        // The chart type is written first. If it has no selection, the method returns false before
        // the table format is written, and the page stays open.
        if (!applyComboItem(store, chartTypeCombo, ICPUUsagePreferences.CPU_USAGE_CHART_TYPE_KEY)) {
            return false;
        }

        if (!applyComboItem(store, tableFormatCombo, ICPUUsagePreferences.CPU_USAGE_TABLE_FORMAT_KEY)) {
            return false;
        }

        return super.performOk();
    }

    // Apply changes to the combo to the store.
    //
    private boolean applyComboItem(IPreferenceStore store, Combo combo, String key) {
        // -1 means no item is selected, which happens when selectComboItem found no item matching
        // the stored code. Nothing is stored and the caller refuses OK.
        int selIndex = combo.getSelectionIndex();
        if (selIndex == -1) {
            return false;
        }

        String selection = combo.getItem(selIndex);
        // Finds the code by the item's label, the key used when the item was added.
        Integer value = (Integer) combo.getData(selection);
        store.setValue(key, value);
        return true;
    }

    /**
     * Clears the old selection first, so a value with no matching item leaves the combo empty
     * instead of showing the previous choice. The first item whose code equals the value wins; for
     * example, table format 3 selects "Percentage (Time)" at index 3.
     */
    private void selectComboItem(Combo combo, int value) {
        combo.deselectAll();
        for (int i = 0; i < combo.getItemCount(); i++) {
            Integer iValue = (Integer) combo.getData(combo.getItem(i));
            if (iValue.intValue() == value) {
                combo.select(i);
                return;
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
     */
    public void init(IWorkbench workbench) {
        // Supplies the store that every other method on this page reads and writes.
        setPreferenceStore(CPUUsagePlugin.getDefault().getPreferenceStore());
    }
}

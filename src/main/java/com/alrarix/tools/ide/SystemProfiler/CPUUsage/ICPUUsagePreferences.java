/*
 * Keys and integer codes for the CPU usage preferences. The four table format codes 0 to 3 equal
 * CPUUsageLabelProvider's DISPLAY_* values, so a stored format can go to setDisplayType as is.
 */
package com.alrarix.tools.ide.SystemProfiler.CPUUsage;

public interface ICPUUsagePreferences {
    public static final String CPU_USAGE_CHART_TYPE_KEY 		= "cpuUsageChartType";
    public static final int CPU_USAGE_CHART_TYPE_DEFAULT		= 12;

    public static final String CPU_USAGE_TABLE_FORMAT_KEY 		= "cpuUsageTableFormat";
    public static final int CPU_USAGE_TABLE_FORMAT_TIME			= 0x0;
    public static final int CPU_USAGE_TABLE_FORMAT_PERCENT		= 0x1;
    public static final int CPU_USAGE_TABLE_FORMAT_TIME_PERCENT	= 0x2;
    public static final int CPU_USAGE_TABLE_FORMAT_PERCENT_TIME	= 0x3;
    public static final int CPU_USAGE_TABLE_FORMAT_DEFAULT		= CPU_USAGE_TABLE_FORMAT_TIME;
}

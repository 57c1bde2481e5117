/*
 * Turns PerUsage rows into table cells. Column 0 is the element's full name, column 1 its total
 * time, and each later column a time per CPU, per priority or per partition, as chosen by
 * fColumnFlags. getColumnComparable produces the sortable value, either a String or a Long of
 * nanoseconds. getColumnText formats that Long as time, as a percentage of the trace window, or as
 * both, according to fDisplayType. fTimeIsFormatted switches between display text and plain
 * numbers, and the export methods set it aside for the duration of an export.
 */
package com.alrarix.tools.ide.SystemProfiler.CPUUsage.pane;

import com.alrarix.tools.ide.SystemProfiler.ui.IComparableTableLabelProvider;
import com.alrarix.tools.ide.SystemProfiler.ui.IExportableLabelProvider;
import com.alrarix.tools.utils.TimeFmt;

import java.text.DecimalFormat;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class CPUUsageLabelProvider extends LabelProvider implements ITableLabelProvider, IExportableLabelProvider, IComparableTableLabelProvider {
	
	/**
	 * The same codes as the CPU_USAGE_TABLE_FORMAT preferences.
	 */
	public static final int DISPLAY_TIME = 0;
	public static final int DISPLAY_PERCENT = 1;
	public static final int DISPLAY_TIME_PERCENT = 2;
	public static final int DISPLAY_PERCENT_TIME = 3;
	
	/**
	 * fColumnFlags is compared against these as whole values in a switch. A combination such as
	 * PER_CPU | PER_PRIORITY (3) matches no case, so every per-column cell shows "??".
	 */
	static final int PER_CPU = 0x1;
	static final int PER_PRIORITY = 0x2;
	static final int PER_PARTITION = 0x4;

	static DecimalFormat displayPercentFormat = new DecimalFormat("##0.00%");
	static DecimalFormat outputPercentFormat = new DecimalFormat("0.00000");

	private static final String UNKNOWN_VALUE = "??";
	private static final String UNFORMATTED_DELIMETER = " ,";
	private static final String FORMATTED_DELIMETER_LEADING = " (";
	private static final String FORMATTED_DELIMETER_TRAILING = ")";
		
	int fColumnFlags = PER_CPU;
	/**
	 * Maps a per-column position (column index minus 2) to a priority or partition number. It must
	 * be set before priority or partition columns are shown.
	 */
	int[] idRedirect;
	boolean fTimeIsFormatted = true;
	int fDisplayType = DISPLAY_TIME;
	
	public boolean getTimeIsFormatted() {
		return fTimeIsFormatted;
	}
	
	public void setTimeIsFormatted(boolean isFormatted) {
		fTimeIsFormatted = isFormatted;
	}
	
	public int getDisplayType() {
		return fDisplayType;
	}
	
	public void setDisplayType(int displayType) {
		fDisplayType = displayType;
	}
	public CPUUsageLabelProvider(int flags) {
		fColumnFlags = flags;
	}	
	
	public void setColumnFlags(int flags) {
		fColumnFlags = flags;
	}
	public int getColumnFlags() {
		return fColumnFlags;
	}
	public void setColumnRedirect(int[] map) {
		idRedirect = map;
	}
	public int[] getColumnRedirect() {
		return idRedirect;
	}
	
	public String[] getFixedColumnHeaders() {
		String[] columnHeaders = new String[2];
		columnHeaders[0] = "Name";
		columnHeaders[1] = "Total Time";
		return columnHeaders;
	}

    public Image getColumnImage(Object element, int columnIndex) {
        return super.getImage(element);
    }
    
    public Comparable getColumnComparable(Object element, int columnIndex) {        
        if (!(element instanceof CPUUsageContentProvider.PerUsage))
            return super.getText(element);

        CPUUsageContentProvider.PerUsage usage = (CPUUsageContentProvider.PerUsage) element;
        long nstime = 0;
        switch (columnIndex) {
        case 0:
            return usage.getElement().getFullName();
        case 1:
            nstime = usage.getTotalTime();
            break;
        default:
            // Columns after the two fixed ones count from 0. With PER_CPU, column 2 is CPU 0. With
            // PER_PRIORITY, column 4 becomes position 2 and reads the priority idRedirect[2].
            columnIndex -= 2;
            switch (fColumnFlags) {
            case PER_CPU:
                nstime = usage.getCPUTime(columnIndex);
                break;
            case PER_PRIORITY:
                // Positions past the end of the map show "??" instead of a time.
                if (columnIndex >= idRedirect.length)
                    return UNKNOWN_VALUE;
                columnIndex = idRedirect[columnIndex];
                nstime = usage.getPriorityTime(columnIndex);
                break;
            case PER_PARTITION:
            	if ( columnIndex >= idRedirect.length )
            		return UNKNOWN_VALUE;
            	columnIndex = idRedirect[columnIndex];
            	nstime = usage.getPartitionTime(columnIndex);
            	break;
            default:
                return UNKNOWN_VALUE;
            }
            break;
        }
        return new Long(nstime);
    }
    
	public String getColumnText(Object element, int columnIndex) {
	    Object obj = getColumnComparable( element, columnIndex );
	    
	    if( obj instanceof String ) {
	        return (String)obj;
	    }
	    
	    // Percentages divide by the trace window. For example, 250000000 ns in a 1000000000 ns
	    // window gives 0.25, shown as "25.00%" when formatted and "0.25000" otherwise.
	    if (obj instanceof Long) {
	        long nstime = ((Long)obj).longValue();
	        CPUUsageContentProvider.PerUsage usage = (CPUUsageContentProvider.PerUsage) element;
	        switch (fDisplayType) {
            case DISPLAY_PERCENT_TIME:
                return makeCompoundString(makePercentString((double) nstime/ usage.getWindowTime()),makeTimeString( nstime ));
            case DISPLAY_PERCENT:
                return makePercentString((double) nstime/ usage.getWindowTime());
            case DISPLAY_TIME_PERCENT:               
                return makeCompoundString(makeTimeString( nstime ), makePercentString((double) nstime/ usage.getWindowTime()));
            case DISPLAY_TIME:
            // Unknown display types fall back to time only.
            default:
                return makeTimeString( nstime );
            }	        
	    }
			    
        return super.getText( element );
	}

	/**
	 * Formatted output is "a (b)". Unformatted output is "a ,b", for example "250000000 ,0.25000".
	 */
	protected String makeCompoundString(String a, String b) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(a);
		if (fTimeIsFormatted)
			buffer.append(FORMATTED_DELIMETER_LEADING);
		else
			buffer.append(UNFORMATTED_DELIMETER);
		buffer.append(b);
		if (fTimeIsFormatted)
			buffer.append(FORMATTED_DELIMETER_TRAILING);
		return buffer.toString();
	}

	protected String makePercentString(double rawPercent) {
		if (fTimeIsFormatted)
			return displayPercentFormat.format(rawPercent);
		return outputPercentFormat.format(rawPercent);
	}

	protected String makeTimeString(long ns) {
		if (fTimeIsFormatted)
			return TimeFmt.toString(ns);
		return Long.toString(ns);
	}

	/**
	 * Switches to raw numbers for export and returns the previous setting, boxed. Pass that same
	 * object to resetAfterExport afterwards to restore it.
	 */
	public Object prepareForExport() {
		Boolean b = new Boolean( getTimeIsFormatted() );
		setTimeIsFormatted( false );
		return b;
	}

	public void resetAfterExport(Object o) {
		setTimeIsFormatted(((Boolean)o).booleanValue());
	}	
	
}

/*
 * Shows CPU usage of trace elements in a profiler pane: a chart sits above three tabbed tree
 * tables (by CPU, by priority, by partition) and a one-row summary table, all in a vertical sash.
 * setPaneInfo attaches a listener to a PaneInfo, and resyncPaneInfo fetches a usage cache sliced
 * into NUM_DIVISIONS strides from its event accessor, then rebuilds the tables, the chart and the
 * summary in that order. Selecting table rows plots each row in the chart and sums the rows into
 * the summary. The chart's selection and the PaneInfo time range are kept in step, with
 * fUpdatingSelection stopping echoes. Preference changes redraw the chart or reformat the tables.
 */
package com.alrarix.tools.ide.SystemProfiler.CPUUsage.pane;

import com.alrarix.tools.ide.SystemProfiler.CPUUsage.CPUUsagePlugin;
import com.alrarix.tools.ide.SystemProfiler.CPUUsage.ICPUUsagePreferences;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.accessor.AbstractEventAccessor;
import com.alrarix.tools.ide.SystemProfiler.neutrino.core.CacheProviders.NeutrinoCPUUsageCacheProvider;
import com.alrarix.tools.ide.SystemProfiler.neutrino.core.CacheProviders.NeutrinoUsageCache;
import com.alrarix.tools.ide.SystemProfiler.neutrino.core.parser.NTOTraceEventElementAssigner;
import com.alrarix.tools.ide.SystemProfiler.ui.ColumnViewerSorter;
import com.alrarix.tools.ide.SystemProfiler.ui.actions.CopySelectionToClipboardAction;
import com.alrarix.tools.ide.SystemProfiler.ui.actions.SelectAllAction;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.IPaneInfoListener;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.ISystemProfilerPane;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.ITimeRangeSelection;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.PaneInfo;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.PaneInfoEvent;
import com.alrarix.tools.utils.ui.chart.ChartEngine.ChartEngineEvent;
import com.alrarix.tools.utils.ui.chart.ChartEngine.ChartEngineMarker;
import com.alrarix.tools.utils.ui.chart.ChartEngine.IChartEngineListener;
import com.alrarix.tools.utils.ui.chart.model.Point2DSet;
import com.alrarix.tools.utils.ui.chart.plotter.AreaPlot;
import com.alrarix.tools.utils.ui.chart.plotter.ChartPlotter;
import com.alrarix.tools.utils.ui.chart.plotter.LinePlot;
import com.alrarix.tools.utils.ui.chart.plotter.Plot;

import java.util.Iterator;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;

public class CPUUsagePane implements ISystemProfilerPane {
	
	/**
	 * Number of slices the accessor's cycle range is cut into when the usage cache is requested; a
	 * range of 1,000,000 cycles gives a stride of 20,000 cycles and so about 50 chart points per
	 * element.
	 */
	private int NUM_DIVISIONS = 50;

	/**
	 * System dark red, read from the display in the constructor; all five colour getters of the
	 * pane return it.
	 */
	private Color NO_COLOUR;
	
	/**
	 * PaneInfo this pane listens to; null until setPaneInfo supplies one, and the listener is
	 * moved or removed whenever it changes.
	 */
	protected PaneInfo fCurrentPaneInfo;
	 
	/* Root composite */
	protected Canvas fBaseCanvas;

	/**
	 * Sizes the summary composite to one table row: the full client width, and the height of one
	 * item plus any visible horizontal scrollbar plus 6 pixels.
	 */
	class SingleRowListLayout extends Layout {
		protected Point computeSize(Composite parent, int wHint, int hHint, boolean flushCache) {
			int x = parent.getClientArea().width;
			Control [] kids;
			int y;
			kids = parent.getChildren();
			// With no children or a non-Table first child, a fixed 16 pixel height is used; width
			// and height hints are ignored in every case.
			if (kids == null || kids.length == 0 || !(kids [0] instanceof Table)) {
				y = 16;
			} else {
				Table table = (Table) kids [0];
				y = table.getItemHeight();
				ScrollBar horizontalBar = table.getHorizontalBar();
				if (horizontalBar != null && horizontalBar.isVisible()) {
					// An item height of 18 with a visible 15 pixel scrollbar gives 18 + 15 + 6 =
					// 39 pixels.
					y += horizontalBar.getSize().y;
				}
			}
			return new Point(x, y + 6);
		}
		protected void layout (Composite parent, boolean flushCache) {
			Control [] kids = parent.getChildren ();
			if (kids == null || kids.length == 0) return;
			Point pt = computeSize(parent, 0, 0, flushCache);
			// Only the first child is sized and placed at the origin; other children are left
			// untouched.
			kids [0].setSize (pt.x, pt.y);
			kids [0].setLocation (0, 0);
		}
	}
	
	/* Control Components */
	TabFolder folder;
	ChartPlotter fCPUUsagePlotter;
	/**
	 * Checked only by the PaneInfo listener; while true, time-range notifications are ignored, so
	 * a range this pane pushes into the PaneInfo is not copied back into the chart.
	 */
	boolean fUpdatingSelection = false;
	
	/* Usage by CPU Table */
	TreeViewer fUsageByCPUTable;
	
	/* Usage by Priority Table */
	Composite fPriorityPanel;
	/**
	 * Lives in a StackLayout panel that can show a label instead when no priorities were observed.
	 */
	TreeViewer fUsageByPriorityTable;
	
	/* Usage by Partition Table */
	Composite fPartitionPanel;
	/**
	 * Lives in a StackLayout panel that can show a label instead when no partitions were observed.
	 */
	TreeViewer fUsageByPartitionTable;
	
	/* Selection Summary */
	TableViewer summaryViewer;
	
	/* Change events */
	protected IPaneInfoListener       fPaneInfoListener;
	/**
	 * Registered on the plugin preference store in createControls and removed in dispose.
	 */
	protected IPropertyChangeListener fPreferenceChangeListener;
	
	/**
	 * Usage cache replaced on each resyncPaneInfo; it is the input of all three tables and the
	 * source of chart points and observed partitions and priorities, and stays null until the
	 * first resync.
	 */
	NeutrinoCPUUsageCacheProvider fCPUUsageCache;
	
	/**
	 * Needs an active workbench window, since the display is read from its shell; only the
	 * listeners are built here, and the widgets come later from createControls.
	 */
	public CPUUsagePane() {

		Display disp        = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().getDisplay();
		NO_COLOUR           = disp.getSystemColor(SWT.COLOR_DARK_RED);
		fPaneInfoListener   = new IPaneInfoListener () {
			public void infoChanged(PaneInfoEvent e) {
				// The flag bits are tested separately, so one event can trigger a full resync, a
				// selection copy and a table refresh together.
				if ((e.type & 0x4) != 0) {
					resyncPaneInfo();
				}
				if ((e.type & 0x20) != 0) {
					if (fUpdatingSelection) {
						return;
					}
					
					PaneInfo info = getPaneInfo();
					if (info == null) return;
					
					ITimeRangeSelection range = info.getTimeRangeSelection();
					if (range == null) return;
					
					fUpdatingSelection = true;
					// The y span 0 to 100 matches the fixed y range set in createCPUChart, so the
					// selection covers the full chart height.
					fCPUUsagePlotter.setSelection(range.getStartCycle(), 0, range.getEndCycle(), 100);
					fUpdatingSelection = false;
				}

				if ((e.type & 0x4000) != 0) {
					// Refreshes labels only; columns and inputs are not rebuilt, unlike a resync.
					fUsageByCPUTable.refresh();
					fUsageByPartitionTable.refresh();
					fUsageByPriorityTable.refresh();
				}
			}
		};
		fPreferenceChangeListener = new IPropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent event) {
				// A chart type change only redraws the chart; a table format change refreshes all
				// three tables and the summary, which copies the display type from the active
				// viewer.
				if (event.getProperty().equals(ICPUUsagePreferences.CPU_USAGE_CHART_TYPE_KEY)) {
					updateChartDisplay();
				} else if (event.getProperty().equals(ICPUUsagePreferences.CPU_USAGE_TABLE_FORMAT_KEY)) {
					updateTableFormatting(true);
					updateSummaryDisplay();
				}
			}
		};
	}

	/**
	 * The chart is created before the tables so it becomes the upper pane of the sash.
	 * resyncPaneInfo runs only after every viewer exists because it touches all of them, and it
	 * returns early if no PaneInfo has been set yet.
	 */
	public void createControls(Canvas canvas) {
		fBaseCanvas = canvas;
		
		/* Components will need to expand to fill the available space */
		fBaseCanvas.setLayout(new FillLayout());
		fBaseCanvas.setLayoutData(new GridData(GridData.FILL_BOTH));

		SashForm panel = new SashForm(fBaseCanvas, SWT.VERTICAL);
		
		createCPUChart(panel);
		createCPUTables(panel);
		
		resyncPaneInfo();
		fBaseCanvas.setCapture(false);
		
		// Removed again in dispose.
		CPUUsagePlugin.getDefault().getPreferenceStore().addPropertyChangeListener(fPreferenceChangeListener);
	}

	/**
	 * Fixes the y axis to 0..100 to match the scaling in updateChartDisplay; zoom on selection is
	 * off, so selecting a span only marks a range and never rescales.
	 */
	protected void createCPUChart(Composite parent) {
		
        fCPUUsagePlotter = new ChartPlotter(parent, SWT.NONE);
    	fCPUUsagePlotter.showTitle(false);
		fCPUUsagePlotter.showXLabel(false);
		fCPUUsagePlotter.showYLabel(false);
		fCPUUsagePlotter.showXGridLabels(false);
		fCPUUsagePlotter.showYExternalGridLabels(false);
		fCPUUsagePlotter.showYInternalGridLabels(true);
		fCPUUsagePlotter.showSelectionLabels(false);
		fCPUUsagePlotter.setZoomOnSelection(false);
		fCPUUsagePlotter.setYMinMax(0, 100);
		fCPUUsagePlotter.setNoPlotMessage("Select an event owner to plot its CPU usage.");
		
		fCPUUsagePlotter.getChartEngine().addListener(new IChartEngineListener() {
			public void eventEmited(ChartEngineEvent event) {
				switch(event.type) {
				/* Selection changes in the chart */
				case 2:
				// Event types 2, 4 and 8 are handled alike as a chart selection change.
				case 4:
				case 8:
					PaneInfo info = getPaneInfo();
					if (info == null) return;
					
					ChartEngineMarker marker = (ChartEngineMarker) event.data;
					// Marker x coordinates are cycles and are truncated to long before being
					// written into the PaneInfo time range.
					long startCycle = (long) marker.start[0];
					long endCycle   = (long) marker.end[0];
					
					ITimeRangeSelection range = info.getTimeRangeSelection();
					// Raised so the PaneInfo notification caused by this call is ignored by the
					// pane's own listener rather than sent back to the chart.
					fUpdatingSelection = true;
					range.setSelection(startCycle, endCycle);
					fUpdatingSelection = false;
					break;
				}
			}
		});
	}
	
	protected void createCPUTables(Composite parent) {
		
		Composite tableRoot = new Composite(parent, SWT.NONE);
		// Zero margins so the tab folder and the summary row line up flush with the chart above.
		GridLayout layout = new GridLayout(1, false);
		layout.marginRight = 0;
		layout.marginLeft = 0;
		layout.marginBottom = 0;
		layout.marginTop = 0;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		tableRoot.setLayout(layout);
		
		/* Create the table folder */
		folder = new TabFolder (tableRoot, SWT.V_SCROLL);
		folder.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		/* Insert the CPU Usage Table tab */
		Control control = createCPUUsageTable(folder);
		// Tab order sets the indices read by getActiveTable: 0 by CPU, 1 by priority, 2 by
		// partition; reordering the tabs means changing that switch too.
		TabItem item = new TabItem(folder, SWT.NONE);
		item.setControl(control);
		item.setText("By CPU");

		/* Insert the Priority Usage Table tab */
		control = createPriorityUsageTable(folder);
		item = new TabItem(folder, SWT.NONE);
		item.setControl(control);
		item.setText("By Priority");

		/* Insert the Partition Usage Table tab */
		control = createPartitionUsageTable(folder);
		item = new TabItem(folder, SWT.NONE);
		item.setControl(control);
		item.setText("By Partition");
		
		/* Construct the Summary Table */
		Composite c = new Composite(tableRoot, SWT.NONE);
		c.setLayout(new SingleRowListLayout());
		c.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Its columns, widths and label provider settings are filled in later by
		// mirrorViewerInSummary from the active tree.
		summaryViewer = new TableViewer(c, SWT.FULL_SELECTION);
		Table table = summaryViewer.getTable();
		table.setLayout(new TableLayout());
		// Takes the parent's background so the single summary row blends into the panel.
		table.setBackground(c.getBackground());
		summaryViewer.setLabelProvider(new SummaryCPUUsageLabelProvider(0));
		summaryViewer.setContentProvider(new ArrayContentProvider());
		
		/* Provide data sensitivity, so when the tab changes the summary is updated correctly */
		folder.addSelectionListener(new SelectionAdapter() {
			// Only the summary follows a tab switch; the chart keeps the previous tab's plots
			// until a selection change or resync redraws it.
			public void widgetSelected(SelectionEvent ev) {
				updateSummaryDisplay();
			}
		});
	}
	
	protected TreeViewer getActiveTable() {
		/* Returns the viewer for the active tab */
		switch(folder.getSelectionIndex()) {
		case 0: return fUsageByCPUTable;
		case 1: return fUsageByPriorityTable;
		case 2: return fUsageByPartitionTable;
		}
		// Reached when no tab is selected (index -1); every caller checks for null.
		return null;
	}
	
	protected Control createCPUUsageTable(Composite parent) {
		Composite panel = new Composite(parent, SWT.NONE);
		panel.setLayout(new FillLayout());
		
		fUsageByCPUTable = configureViewer(panel, CPUUsageLabelProvider.PER_CPU);
		
		return panel;
	}

	protected Control createPriorityUsageTable(Composite parent) {
		/* Use a panel which can be changed to show a Label instead of the table
		 * when no priority information is available.
		 */
		Composite panel = new Composite(parent, SWT.NONE);
		// Nothing is shown until updateTableDisplay picks the tree or a message label as the top
		// control.
		panel.setLayout(new StackLayout());
		fPriorityPanel = panel;
		
		fUsageByPriorityTable = configureViewer(fPriorityPanel, CPUUsageLabelProvider.PER_PRIORITY);
		
		return panel;
	}
	
	protected Control createPartitionUsageTable(Composite parent) {
		/* Use a panel which can be changed to show a Label instead of the table
		 * when no partition information is available.
		 */
		Composite panel = new Composite(parent, SWT.NONE);
		panel.setLayout(new StackLayout());
		fPartitionPanel = panel;
		
		fUsageByPartitionTable = configureViewer(fPartitionPanel, CPUUsageLabelProvider.PER_PARTITION);
		
		return panel;
	}
	
	protected TreeViewer configureViewer(Composite parent, int labelFlags) {

		// Multi-selection lets several rows be plotted and summed at once.
		TreeViewer viewer = new TreeViewer(parent, SWT.FULL_SELECTION | SWT.MULTI);
		viewer.setLabelProvider(new CPUUsageLabelProvider(labelFlags));
		viewer.setContentProvider(new CPUUsageContentProvider());
		viewer.setSorter(new ColumnViewerSorter());
		// Any selection change, user-made or programmatic, redraws both the chart and the summary.
		viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				updateChartDisplay();
				updateSummaryDisplay();
			}
		});
		viewer.setComparer(new PerUsageElementComparer());
		ColumnViewerSorter sorter = (ColumnViewerSorter) viewer.getSorter();
		// Starts sorted on the second column in reverse order.
		sorter.setReversed(true);
		sorter.setSortIndex(1);
	
		StructuredViewer [] tables = new StructuredViewer[] { viewer };
		
		MenuManager manager = new MenuManager();
		manager.add(new SelectAllAction(tables) {
			public void run() {
				// Selecting all through the menu redraws the chart explicitly after the base
				// action runs.
				super.run();
				updateChartDisplay();
			}
		});
		manager.add(new CopySelectionToClipboardAction(tables, false));
		
		Menu menu = manager.createContextMenu(viewer.getControl());
		viewer.getControl().setMenu(menu);

		return viewer;
	}

	/**
	 * Rebuilds a tree's columns as the label provider's fixed headers followed by newHeaders, and
	 * hands idMapping to the label provider as its column redirect. With 2 fixed headers and 4
	 * CPUs this gives 6 equally weighted columns, the fixed ones first and then CPU 1 to CPU 4.
	 */
	protected void updateElementTableDisplay(TreeViewer viewer, int [] idMapping, String [] newHeaders) {

		/* We cannot modify a tree's construction parameters once it has been constructed.
		 * The only parameter we are interested in is the number of columns. So instead
		 * we remove the existing columns and create the required set.
		 */
		Tree table = viewer.getTree();
		
		TreeColumn[] columns = table.getColumns();
		
		for(int i = 0; i < columns.length; i++) {
			// Old columns are disposed first so repeated rebuilds don't add more and more columns.
			columns[i].dispose();
		}

		/* Inform the label provider what elements to display data for */
		CPUUsageLabelProvider labelProvider = (CPUUsageLabelProvider) viewer.getLabelProvider();
		labelProvider.setColumnRedirect(idMapping);
		
		/* Construct the new columns */
		TableLayout tlayout = new TableLayout();
		String [] headers = labelProvider.getFixedColumnHeaders();
		for(int i = 0; i < headers.length + newHeaders.length; i++) {
        	TreeColumn column = new TreeColumn(table, SWT.NONE);

        	if (i < headers.length) {
        		column.setText(headers[i]);
        	} else {
        		column.setText(newHeaders[i - headers.length]);
        	}

    		column.addListener(SWT.Resize, new Listener() {
    			public void handleEvent(Event event) {
    				// Mirrors the active table, not necessarily this viewer, so the summary always
    				// follows the visible tab's widths.
    				mirrorViewerInSummary(getActiveTable());
    			}
    		});
        	tlayout.addColumnData(new ColumnWeightData(1));
        	
    		// Clicking a header resorts the viewer through the shared sorter.
    		column.addSelectionListener(new ColumnViewerSorter.SorterSelectionAdapter(viewer));
        }
		
		/* Apply the new column construction parameters to the table */
		table.setLayout(tlayout);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
        table.layout();
	}
	
	/**
	 * Reuses the last Label child if there is one, so repeated calls don't pile up labels; the
	 * tree stays in the panel but is hidden behind the label.
	 */
	protected void updateNoDataDisplay(Composite pane, String message) {
		/* Construct the Label to convey the message */
		StackLayout layout = (StackLayout) pane.getLayout();
		
		Label lbl = null;
		Control control[] = pane.getChildren();
		for(int i = 0; i < control.length; i++) {
			if (control[i] instanceof Label) {
				lbl = (Label) control[i];
			}
		}
		if (lbl == null) {
			lbl = new Label(pane, SWT.NONE);
		}
		lbl.setText(message);
		layout.topControl = lbl;
		
		/* Bring the Label to the top */
		pane.layout();
	}

	/**
	 * Brings the given child to the front of a StackLayout panel, for example the tree after data
	 * has appeared.
	 */
	protected void setTopControl(Composite pane, Control control) {
		StackLayout layout = (StackLayout) pane.getLayout();
		layout.topControl = control;
		pane.layout();
	}

	/**
	 * Detaches both listeners so preference and PaneInfo events no longer reach this pane.
	 */
	public void dispose() {
		CPUUsagePlugin.getDefault().getPreferenceStore().removePropertyChangeListener(fPreferenceChangeListener);
		if (fCurrentPaneInfo != null) {
			fCurrentPaneInfo.removeListener(fPaneInfoListener);
		}
	}

	protected void updateChartDisplay() {

		// Plots are cleared first so an empty selection leaves the chart with its no-plot message.
		fCPUUsagePlotter.removeAll();
		
		TreeViewer viewer = getActiveTable();
		if (viewer == null) {
			return;
		}
		
		IStructuredSelection  selection = (IStructuredSelection) viewer.getSelection();
		if (selection == null || selection.isEmpty()) {
			fCPUUsagePlotter.asyncRefresh();
			return;
		}

		// Slice i starts at this cycle plus i slice sizes; with start 1000 and slices of 20,000,
		// slice 3 is plotted at x = 61,000.
		long visibleRangeStartCycle = fCPUUsageCache.getEventAccessor().getStartCycle();
		int  numCPUs                = fCPUUsageCache.getEventAccessor().getEventProvider().getCPUCount();
		
		for(Iterator it = selection.iterator(); it.hasNext();) {
			CPUUsageContentProvider.PerUsage usage = (CPUUsageContentProvider.PerUsage) it.next();
			ITraceElement element = usage.getElement();
			
			NeutrinoUsageCache[] elementUsageCache = fCPUUsageCache.getUsageCache(element);
			Point2DSet dataSet = new Point2DSet();
			for(int i = 0; i < elementUsageCache.length; i++) {
				
				NeutrinoUsageCache.CpuUsage[] cpuUsage = elementUsageCache[i].cpuUsage;

				double amt = 0.0;
				for(int cpu = 0; cpu < cpuUsage.length; cpu++) {
					// Per slice, usage is summed over CPUs and divided by the CPU count; on 2 CPUs
					// with usages 80 and 40 the point is (80 + 40) / 2 = 60.
					amt += cpuUsage[cpu].usage;
				}
				
				/* Scale to 0 - 100 range */
				amt /= numCPUs;
				
				/* Calculate the cycle location */
				double pos = visibleRangeStartCycle + (i * fCPUUsageCache.getSliceCycleSize());
				dataSet.addPoint(pos, amt);
			}

			Plot plot;
			// The default chart type gives an area plot; any other preference value gives a line
			// plot.
			if (getChartType() == ICPUUsagePreferences.CPU_USAGE_CHART_TYPE_DEFAULT) {
				plot = new AreaPlot(fCPUUsagePlotter, 21, dataSet);
			} else {
				plot = new LinePlot(fCPUUsagePlotter, 0, dataSet);
			}

			plot.setName(element.getFullName());
			plot.setLineThickness(2);
		}

		fCPUUsagePlotter.asyncRefresh();
	}

	/**
	 * Pushes the table format preference into all three label providers; updateTableDisplay passes
	 * false because it resets the inputs itself right after.
	 */
	protected void updateTableFormatting(boolean refresh) {

		int formatting = getTableFormatting();
		CPUUsageLabelProvider labelProvider;
		
		labelProvider = (CPUUsageLabelProvider) fUsageByCPUTable.getLabelProvider();
		labelProvider.setDisplayType(formatting);

		labelProvider = (CPUUsageLabelProvider) fUsageByPartitionTable.getLabelProvider();
		labelProvider.setDisplayType(formatting);

		labelProvider = (CPUUsageLabelProvider) fUsageByPriorityTable.getLabelProvider();
		labelProvider.setDisplayType(formatting);

		if (refresh) {
			fUsageByCPUTable.refresh(true);
			fUsageByPartitionTable.refresh(true);
			fUsageByPriorityTable.refresh(true);
		}
	}
	
	/**
	 * Rebuilds all three tables from the current cache; it expects a non-null PaneInfo, which
	 * resyncPaneInfo checks before calling it.
	 */
	protected void updateTableDisplay() {
		
		PaneInfo info = getPaneInfo();
		ITraceEventProvider provider = info.getEventProvider();
		
		/* Remember the previous selection */
		ISelection oldSelection = null;
		TreeViewer viewer = getActiveTable();
		if (viewer != null) {
			oldSelection = viewer.getSelection();
			// An empty selection counts as none, so the fallback below selects the first row
			// instead.
			if (oldSelection != null && oldSelection.isEmpty()) {
				oldSelection = null;
			}
		}
		
		/* Apply the requested formatting */
		updateTableFormatting(false);
		
		/* Create the columns for the CPU usage by CPU table */
		int [] idMapping = new int[provider.getCPUCount()];
		String [] dataHeader = new String[idMapping.length];
		for(int i = 0; i < idMapping.length; i++) {
			idMapping[i] = i;
			// Redirects are 0-based CPU indices, while headers are 1-based: CPU 0 is shown as CPU
			// 1.
			dataHeader[i] = "CPU " + (i+1);
		}
		updateElementTableDisplay(fUsageByCPUTable, idMapping, dataHeader);
		fUsageByCPUTable.setInput(fCPUUsageCache);

		/* Create columns corresponding to the observed partitions */
		NTOTraceEventElementAssigner assigner = (NTOTraceEventElementAssigner) provider.getTraceEventElementAssigner(); 
		Integer [] iPartitions = fCPUUsageCache.getObservedPartitions();
		if (iPartitions.length != 0) {
			idMapping  = new int[iPartitions.length];
			dataHeader = new String[idMapping.length];
			for(int i = 0; i < idMapping.length; i++) {
				idMapping[i] = iPartitions[i];
				// The header uses the assigner's partition name when one is given and otherwise
				// the number; observed partitions 0 and 3 with no names give redirects [0, 3] and
				// headers Partition 0 and Partition 3.
				dataHeader[i] = assigner != null ? assigner.getPartitionName(idMapping[i]) : null;
				if (dataHeader[i] == null) { 
					dataHeader[i] = "Partition " + idMapping[i];
				}
			}
			updateElementTableDisplay(fUsageByPartitionTable, idMapping, dataHeader);
			fUsageByPartitionTable.setInput(fCPUUsageCache);
			setTopControl(fPartitionPanel, fUsageByPartitionTable.getControl());
		} else {
			/* Notify the user that no Partition information exists */
			updateNoDataDisplay(fPartitionPanel, "The data contains no partition information.\r\nWere thread RUNNING events logged in wide mode?");
		}

		/* Create columns corresponding to the observed priorites */
		Integer [] iPriorities = fCPUUsageCache.getObservedPriorities();
		if (iPriorities.length != 0) {
			idMapping  = new int[iPriorities.length];
			dataHeader = new String[idMapping.length];
	    	for(int i = 0; i < idMapping.length; i++) {
	    		idMapping[i] = iPriorities[i];
	    		// Priorities 10 and 21 give redirects [10, 21] and headers Priority 10 and
	    		// Priority 21.
	    		dataHeader[i] = "Priority " + idMapping[i];
	    	}
			updateElementTableDisplay(fUsageByPriorityTable, idMapping, dataHeader);
			fUsageByPriorityTable.setInput(fCPUUsageCache);
			setTopControl(fPriorityPanel, fUsageByPriorityTable.getControl());
		} else {
			/* Notify the user that no Priority information exists */
			updateNoDataDisplay(fPriorityPanel, "The data contains no priority information.\r\nWere thread RUNNING events logged in wide mode?");
		}
		
		/* Restore previous selection */
		Tree tree = viewer != null ? viewer.getTree() : null;
		// Restoring through the viewer fires its selection listener; selecting on the Tree widget
		// does not notify the viewer, but resyncPaneInfo then calls updateChartDisplay and
		// updateSummaryDisplay, which read that selection back.
		if (viewer != null && oldSelection != null) {
			viewer.setSelection(oldSelection);
		} else if (tree != null && tree.getItemCount() > 0) {
			TreeItem item = tree.getItem(0);
			tree.setSelection(item);
		}
	}

	/**
	 * Keeps the summary's columns aligned under the given tree. Columns are rebuilt only when the
	 * counts differ; otherwise only widths are copied. Afterwards the column flags, display type
	 * and redirect are copied so the summary renders the same columns in the same format.
	 */
	protected void mirrorViewerInSummary(TreeViewer viewer) {
		
		Table summaryTable = summaryViewer.getTable();
		int   summaryColumnCount = summaryTable.getColumnCount();

		Tree viewerTree = viewer.getTree();
		int  viewerColumnCount = viewerTree.getColumnCount();
		
		/* Does the summary have the same number of columns? */
		if (summaryColumnCount != viewerColumnCount) {
			
			/* Remove all columns from the summary view */
			TableColumn [] columns = summaryTable.getColumns();
			for(int i = 0; i < columns.length; i++) {
				columns[i].dispose();
			}		
			
			/* Recreate columns */
			for(int i = 0; i < viewerColumnCount; i++) {
				TableColumn summaryColumn = new TableColumn(summaryTable, SWT.NONE);

				TreeColumn viewerColumn = viewerTree.getColumn(i);
				summaryColumn.setWidth(viewerColumn.getWidth());
			}
			
			/* Apply the new column construction parameters to the table */
			summaryTable.setLinesVisible(true);
			summaryTable.layout();
			
		} else {
			/* Sync up column widths */
			for(int i = 0; i < viewerColumnCount; i++) {
				TreeColumn viewerColumn = viewerTree.getColumn(i);
				TableColumn summaryColumn = summaryTable.getColumn(i);
				
				summaryColumn.setWidth(viewerColumn.getWidth());
			}
		}
		
		/* Copy the label provider configuration */
		SummaryCPUUsageLabelProvider summaryProvider = (SummaryCPUUsageLabelProvider) summaryViewer.getLabelProvider();
		CPUUsageLabelProvider        usageProvider = (CPUUsageLabelProvider) viewer.getLabelProvider();
		summaryProvider.setColumnFlags(usageProvider.getColumnFlags());
		summaryProvider.setDisplayType(usageProvider.getDisplayType());
		summaryProvider.setColumnRedirect(usageProvider.getColumnRedirect());
	}
	
	/**
	 * Clears the summary, then mirrors the active tree even when nothing is selected so the
	 * columns follow tab switches. The combined usage of every selected row is added into one
	 * fresh cache sized to the CPU count, so selecting two processes shows their sums as a single
	 * row.
	 */
	protected void updateSummaryDisplay() {
		
		/* Reset the contents */
		summaryViewer.setInput(null);

		TreeViewer viewer = getActiveTable();
		if (viewer == null) {
			return;
		}
		
		mirrorViewerInSummary(viewer);

		/* Obtain the current selection */
		IStructuredSelection selection = (IStructuredSelection) viewer.getSelection();
		if (selection == null || selection.isEmpty()) {
			return;
		}

		/* Combine all elements' usages together */
		int cpuCount = getPaneInfo().getEventProvider().getCPUCount();
		NeutrinoUsageCache totalUsage = new NeutrinoUsageCache(cpuCount);
		for(Iterator it = selection.iterator(); it.hasNext(); ) {
			CPUUsageContentProvider.PerUsage currentUsage = (CPUUsageContentProvider.PerUsage) it.next();
			totalUsage.add(currentUsage.getCombinedUsage());
		}

		/* Update the table */
		SummaryCPUUsageLabelProvider.SummaryPerUsage[] perUsage = new SummaryCPUUsageLabelProvider.SummaryPerUsage[] { new SummaryCPUUsageLabelProvider.SummaryPerUsage(totalUsage, fCPUUsageCache) }; 
		summaryViewer.setInput(perUsage);
	}
	
	/**
	 * Requests a cache from the accessor with the computed stride, then updates the tables before
	 * the chart and summary, because those two read the selection that updateTableDisplay
	 * restores.
	 */
	protected void resyncPaneInfo() {
		
		PaneInfo info = getPaneInfo();
		ITraceEventProvider provider = info == null ? null : info.getEventProvider();
		
		if (info == null || provider == null) {
			return;
		}

		AbstractEventAccessor accessor = info.getEventAccessor();
		
		/* We need to sync up each data display view */
		Long stride = new Long((accessor.getEndCycle() - accessor.getStartCycle())/NUM_DIVISIONS);
		fCPUUsageCache = (NeutrinoCPUUsageCacheProvider) accessor.getEventCache(NeutrinoCPUUsageCacheProvider.class, stride, null, new NullProgressMonitor());
		
		updateTableDisplay();
		updateChartDisplay();
		updateSummaryDisplay();
	}
	
	/**
	 * An equal PaneInfo is ignored; otherwise the listener moves to the new one. A resync runs
	 * only once controls exist, since createControls does its own; passing null detaches, and the
	 * resync then returns early, leaving the displays as they were.
	 */
	public void setPaneInfo(PaneInfo paneInfo) {

		if (paneInfo != null && fCurrentPaneInfo != null) {
			if (fCurrentPaneInfo.equals(paneInfo)) {
				/* Already have this information. No need to update */
				return;
			}
		}

		/* No longer listen to ticks from the old PaneInfo */
		if (fCurrentPaneInfo != null) {
			fCurrentPaneInfo.removeListener(fPaneInfoListener);
		}

		/* Listen for ticks from the new PaneInfo */
		fCurrentPaneInfo = paneInfo;
		if (fCurrentPaneInfo != null) {
			fCurrentPaneInfo.addListener(fPaneInfoListener);
		}

		/* Updating the PaneInfo reflects a change in the base data. */
		if (fBaseCanvas != null) {
			resyncPaneInfo();
		}
	}

	protected int getChartType() {
		// Read from the store on every call rather than cached, so a change takes effect on the
		// next redraw.
		IPreferenceStore store = CPUUsagePlugin.getDefault().getPreferenceStore();
		return store.getInt(ICPUUsagePreferences.CPU_USAGE_CHART_TYPE_KEY);
	}
	
	protected int getTableFormatting() {
		IPreferenceStore store = CPUUsagePlugin.getDefault().getPreferenceStore();
		return store.getInt(ICPUUsagePreferences.CPU_USAGE_TABLE_FORMAT_KEY);
	}
	
	public boolean isSupported(int type) {
		// Any type with bit 1 set is supported, whatever its other bits.
		if ((type & 1) != 0) return true;

		return false;
	}

	public void setMenu(Menu menu) {
		Canvas canvas = getCanvas();
		if (canvas != null) {
			// The tables keep their own context menus from configureViewer; only the canvas and
			// chart take this menu.
			canvas.setMenu(menu);
		}
		if (fCPUUsagePlotter != null) {
			fCPUUsagePlotter.setMenu(menu);
		}
	}

	/**
	 * This and the remaining members are empty or return fixed values: no focus handling, toolbar
	 * additions or printing, and zero for graph type, marker offset and visible element count.
	 */
	public void fillMenu(IMenuManager menuMgr) {
	}

	public void addFocusListener(FocusListener listener) {
	}
	/**
	 * {@inheritDoc}
	 */
	public ActionContributionItem[] getToolbarAdditions() {
		return null;
	}
	public boolean forceFocus() {
		return false;
	}

	public Canvas getCanvas() {
		return fBaseCanvas;
	}

	public Color getBackgroundColor() {
		return NO_COLOUR;
	}

	public Color getForegroundColor() {
		return NO_COLOUR;
	}

	public int getGraphType() {
		return 0;
	}

	public int getMarkerOffset() {
		return 0;
	}

	public Color getRangeMarkersColor() {
		return NO_COLOUR;
	}

	public Color getRangeSelectionColor() {
		return NO_COLOUR;
	}

	public Color getSearchMarkersColor() {
		return NO_COLOUR;
	}

	public PaneInfo getPaneInfo() {
		return fCurrentPaneInfo;
	}

	public int getTotalVisibleElements() {
		return 0;
	}

	public boolean isFocusControl() {
		return false;
	}

	public void printDisplay() {
	}

	public void redraw(int image) {
	}

	public void removeFocusListener(FocusListener listener) {
	}

	public void setCursor(int increaseTime) {
	}

	public void setGraphType(int type) {
	}
}

/* Stand-in for the System Profiler IDE that hosts the pane: an application running
 * the Eclipse workbench with one perspective, holding the SystemProfilerView, and a
 * window with Window > Preferences and a status line. */
package com.alrarix.tools.ide.SystemProfiler.ui.editor;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

public class SystemProfilerHost implements IApplication, IPerspectiveFactory {
	public static final String PERSPECTIVE_ID = "com.alrarix.tools.ide.SystemProfiler.CPUUsage.perspective";

	public static class Advisor extends WorkbenchAdvisor {
		public String getInitialWindowPerspectiveId() {
			return PERSPECTIVE_ID;
		}

		public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
			return new WorkbenchWindowAdvisor(configurer) {
				public void preWindowOpen() {
					getWindowConfigurer().setInitialSize(new Point(1000, 720));
					getWindowConfigurer().setShowStatusLine(true);
					getWindowConfigurer().setTitle("System Profiler (stand-in)");
				}

				public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer actionBars) {
					return new ActionBarAdvisor(actionBars) {
						protected void fillMenuBar(IMenuManager menuBar) {
							MenuManager window = new MenuManager("&Window");
							window.add(ActionFactory.PREFERENCES.create(getActionBarConfigurer().getWindowConfigurer().getWindow()));
							menuBar.add(window);
						}
					};
				}
			};
		}
	}

	public Object start(IApplicationContext context) {
		Display display = PlatformUI.createDisplay();
		try {
			PlatformUI.createAndRunWorkbench(display, new Advisor());
			return IApplication.EXIT_OK;
		} finally {
			display.dispose();
		}
	}

	public void stop() {
	}

	public void createInitialLayout(IPageLayout layout) {
		layout.setEditorAreaVisible(false);
		layout.addStandaloneView(SystemProfilerView.ID, false, IPageLayout.LEFT, 1f, layout.getEditorArea());
	}
}

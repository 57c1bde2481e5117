/*
 * Boots the workbench with the profiler host's advisor and uses two event broker topics to drive
 * the tests from its post-startup step. The run topic executes JUnit on the UI thread and then
 * posts the close topic, which shuts the workbench down. createAndRunWorkbench blocks until that
 * close, so the count that runTests leaves in failed is ready when start turns it into the exit
 * code.
 */
package com.alrarix.tools.ide.SystemProfiler.CPUUsage;

import com.alrarix.tools.ide.SystemProfiler.ui.editor.SystemProfilerHost;

import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;

import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.osgi.framework.Bundle;

/**
 * Runs every *Test class of the fragment inside the workbench, on the UI thread,
 * prints "N passed, N failed" and exits non-zero on a failure.
 */
public class WorkbenchTestRunner implements IApplication {
    /**
     * Starts at 1, so a run that never reaches the count, or throws inside runTests, still exits
     * with 1.
     */
    int failed = 1;

    public Object start(IApplicationContext context) throws Exception {
        Display display = PlatformUI.createDisplay();
        try {
            PlatformUI.createAndRunWorkbench(display, new SystemProfilerHost.Advisor() {
                public void postStartup() {
                    /* Run once start-up has finished, then close */
                    final IEventBroker broker = PlatformUI.getWorkbench().getService(IEventBroker.class);
                    // The last argument subscribes headless, so the handler need not run on the UI
                    // thread; asyncExec moves the test run onto the display thread, where SWT
                    // requires widgets to be created.
                    broker.subscribe("cpuusage/tests/run", null, event -> display.asyncExec(() -> {
                        runTests();
                        // Closing is posted rather than done inline, so the workbench shuts only
                        // after runTests has returned.
                        broker.post("cpuusage/tests/close", null);
                    }), true);
                    broker.subscribe("cpuusage/tests/close", null,
                            event -> display.asyncExec(() -> getWorkbenchConfigurer().getWorkbench().close()), true);
                    // Posting instead of calling directly lets postStartup return first, so
                    // start-up is complete when the tests begin.
                    broker.post("cpuusage/tests/run", null);
                }
            });
        } finally {
            // The display is disposed even when the workbench fails to start or run.
            display.dispose();
        }
        return Integer.valueOf(failed == 0 ? 0 : 1);
    }

    void runTests() {
        try {
            Bundle bundle = CPUUsagePlugin.getDefault().getBundle();
            ArrayList classes = new ArrayList();
            // findEntries gives null when nothing matches, hence the null check; the search
            // recurses through every folder of the bundle.
            for (Enumeration e = bundle.findEntries("/", "*Test.class", true); e != null && e.hasMoreElements();) {
                String path = ((URL) e.nextElement()).getPath();
                // Nested and anonymous classes carry a '$' in their file names and are skipped.
                if (path.indexOf('$') < 0) {
                    // An entry path such as /com/x/FooTest.class loses its leading slash and the
                    // six characters of .class, giving the class name com.x.FooTest.
                    classes.add(bundle.loadClass(path.substring(1, path.length() - 6).replace('/', '.')));
                }
            }
            Result result = new JUnitCore().run((Class[]) classes.toArray(new Class[classes.size()]));
            for (Failure f : result.getFailures()) {
                System.out.println(f.getTestHeader() + ": " + f.getTrace());
            }
            // An empty class list adds one failure, so a bundle in which no test class was found
            // exits with 1 instead of reporting success.
            failed = result.getFailureCount() + (classes.isEmpty() ? 1 : 0);
            // Passed counts only runs without a failure; failed may exceed the failure count by
            // the one added for an empty list.
            System.out.println((result.getRunCount() - result.getFailureCount()) + " passed, " + failed + " failed");
        } catch (Exception e) {
            // An exception here leaves failed at its previous value, which is 1 unless a count was
            // already stored.
            e.printStackTrace();
        }
    }

    public void stop() {
    }
}

/*
 * Starts the workbench on a new display with ApplicationWorkbenchAdvisor and blocks until the
 * workbench closes, then disposes that display. stop asks a running workbench to close on its
 * display thread.
 */
package com.norrolix.dts.rcp;

import com.norrolix.dts.rcp.advisor.ApplicationWorkbenchAdvisor;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

/**
 * The workbench application (com.norrolix.dts.application): runs the workbench on its own
 * display until the workbench closes.
 */
public class Application implements IApplication {

    public Object start(IApplicationContext context) throws Exception {
        Display display = PlatformUI.createDisplay();
        try {
            // createAndRunWorkbench returns only when the workbench has closed; its return code is
            // not passed on, so start returns EXIT_OK whatever it is.
            PlatformUI.createAndRunWorkbench(display, new ApplicationWorkbenchAdvisor());
            return IApplication.EXIT_OK;
        } finally {
            // Runs even when the workbench run throws, so the display is released on every path
            // out of start.
            display.dispose();
        }
    }

    public void stop() {
        if (!PlatformUI.isWorkbenchRunning()) {
            return;
        }
        final IWorkbench workbench = PlatformUI.getWorkbench();
        final Display display = workbench.getDisplay();
        // syncExec runs the close on the display thread and waits for it; the isDisposed check
        // skips the close if the display went away meanwhile.
        display.syncExec(new Runnable() {
            public void run() {
                if (!display.isDisposed()) {
                    workbench.close();
                }
            }
        });
    }
}

/*
 * Sets up the workbench. initialize turns on save and restore of the workbench state, installs an
 * exception handler that shows an exception dialog and resets the cursor, and enables help in
 * dialogs. Exceptions from the event loop get a dialog, except data access errors and
 * disposed-widget errors. preStartup blocks until bundle registration finishes, and postStartup
 * switches to the DTS perspective.
 */
package com.norrolix.dts.rcp.advisor;

import com.norrolix.common.gui.util.ExceptionHandler;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.persistence.dao.DataAccessException;
import com.norrolix.common.registry.RegistryActivator;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.ExceptionDialog;

import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.application.IWorkbenchConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

/**
 * This workbench advisor creates the window advisor, and specifies the
 * perspective id for the initial window.
 *
 */
public class ApplicationWorkbenchAdvisor extends WorkbenchAdvisor {

    @Override
    public void initialize(IWorkbenchConfigurer configurer) {
        super.initialize(configurer);
        configurer.setSaveAndRestore(true);
        ExceptionHandler.setExceptionHandler(new ExceptionHandler() {

            public void handleException(Shell shell, Throwable t) {
                ExceptionDialog.showException(shell, t.getMessage(), t, false);
                SWTUtility.showNormalCursor(shell);
            }
        });
        ExceptionHandler.init();
        TrayDialog.setDialogHelpAvailable(true);
    }

    @Override
    public void eventLoopException(Throwable t) {
        super.eventLoopException(t);

        IWorkbenchWindow window = getWorkbenchConfigurer().getWorkbench().getActiveWorkbenchWindow();
        // With no active window the shell is null, and that null is passed to both the dialog and
        // the cursor reset.
        Shell shell = window != null ? window.getShell() : null;
        // 数据访问异常和控件已释放异常不弹出提示
        if (!(t instanceof DataAccessException || t instanceof SWTException && t.getMessage() != null && t.getMessage().equals("Widget is disposed"))) {
            ExceptionDialog.showException(shell, t.getMessage(), t, false);
        }
        SWTUtility.showNormalCursor(shell);
    }

    public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
        return new ApplicationWorkbenchWindowAdvisor(configurer);
    }

    public String getInitialWindowPerspectiveId() {
        return "com.norrolix.dts.rcp.perspective.DTSPerspective";
    }

    @Override
    public void preStartup() {
        // The wait below runs after the base preStartup and blocks until bundle registration
        // finishes, so no window opens before the plug-ins are registered.
        super.preStartup();
        // 等待插件启动
        RegistryActivator.getInstance().getBundleRegistry().waitFinish();

    }

    @Override
    public void postStartup() {
        super.postStartup();

        // Switches to the same perspective that getInitialWindowPerspectiveId names. With save and
        // restore on, this also applies when a saved layout was restored.
        WorkbenchManager.showPerspective(getInitialWindowPerspectiveId());
    }

}

/*
 * Sets each workbench window's title from the message key dts.title before the window opens, and
 * gives each window its own ApplicationActionBarAdvisor.
 */
package com.norrolix.dts.rcp.advisor;

import com.norrolix.common.i18n.Messages;

import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

/**
 * Configures the workbench window: its title and its action bar advisor.
 */
public class ApplicationWorkbenchWindowAdvisor extends WorkbenchWindowAdvisor {

    public ApplicationWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
        super(configurer);
    }

    @Override
    public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer configurer) {
        // A new advisor on every call, so windows share no action bar state.
        return new ApplicationActionBarAdvisor(configurer);
    }

    @Override
    public void preWindowOpen() {
        // preWindowOpen runs before the window controls are created, so the title shows from the
        // start.
        getWindowConfigurer().setTitle(Messages.getMessage("dts.title"));
    }
}

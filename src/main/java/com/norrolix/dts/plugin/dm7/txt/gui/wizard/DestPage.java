/*
 * Wizard page that chooses the destination location for text file output, reusing FilePage with
 * the destination description and a help topic of its own.
 */
package com.norrolix.dts.plugin.dm7.txt.gui.wizard;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.plugin.support.gui.wizard.FilePage;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.help.HelpSystem;

import org.eclipse.swt.widgets.Composite;

public class DestPage extends FilePage {

    public DestPage() {
        setDescription(Messages.getMessage("page.description.txt",
                new Object[]{Messages.getMessage("page.description.file.dest")}));
    }

    public void lazyCreateControl(Composite parent) {
        super.lazyCreateControl(parent);
    }

    protected void openFileDialog() {
    }

    /**
     * Tells FilePage that the destination is a directory rather than a single file.
     */
    protected boolean isDir() {
        return true;
    }

    /**
     * Inside a dialog container it shows help for the page's context id, or the general help when
     * there is none. Otherwise it only attaches the text destination help id to the page control.
     */
    @Override
    public void performHelp() {
        if (this.isDialogContainer()) {
            String contextId = this.getHelpContextId();
            if (contextId != null) {
                HelpSystem.displayHelp(contextId);
            } else {
                HelpSystem.displayHelp();
            }
        } else {
            WorkbenchManager.setHelp(this.getControl(), "com.norrolix.dts.DatabaseDestPageTxt");
        }
    }
}

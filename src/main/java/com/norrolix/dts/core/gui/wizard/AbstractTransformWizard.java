/*
 * Base wizard shared by the transform steps. It holds the one ITransformer that every page reaches
 * through ITransformWizard. It sets the dialog title and builds its pages while it is being
 * constructed. It routes context help to a dialog help system or to the workbench, depending on
 * its container.
 */
package com.norrolix.dts.core.gui.wizard;

import com.norrolix.common.gui.wizard.CommonWizard;
import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.core.transformer.ITransformer;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.help.HelpSystem;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Control;

public abstract class AbstractTransformWizard extends CommonWizard implements ITransformWizard
{
    /**
     * Shared by all pages; stays null until setTransformer is called, and pages then get null from
     * getTransformer.
     */
    private ITransformer transformer;

    /**
     * 构建一个新的Wizard实例
     */
    public AbstractTransformWizard()
    {
        super();
        setWindowTitle(Messages.getMessage("dts.title"));
        // Runs inside this constructor, before a subclass's own field initializers and constructor
        // body have run.
        this.createPages();
    }

    public void setHelp(Control control, String contextId)
    {
        // Inside a WizardDialog the standalone help system is used; any other container uses the
        // workbench.
        if (getContainer() instanceof WizardDialog)
        {
            HelpSystem.setHelp(control, contextId);
        }
        else
        {
            WorkbenchManager.setHelp(control, contextId);
        }
    }

    /**
     * 初始化Wizard中的Page组件。
     */
    protected abstract void createPages();

    public ITransformer getTransformer()
    {
        return transformer;
    }

    public void setTransformer(ITransformer transformer)
    {
        this.transformer = transformer;
    }

}

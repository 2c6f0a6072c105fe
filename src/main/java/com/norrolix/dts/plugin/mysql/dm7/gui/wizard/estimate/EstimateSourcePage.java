/*
 * Source-connection page for the estimate wizard. It reuses the MySQL connection page, marks
 * itself as the source page, supplies its own help handling, and after the inherited fill restores
 * the destination-page checkbox from the estimate configuration.
 */
package com.norrolix.dts.plugin.mysql.dm7.gui.wizard.estimate;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.core.model.estimate.EstimaterConfigMode;
import com.norrolix.dts.plugin.support.gui.wizard.MysqlPage;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.help.HelpSystem;

/**
 * 功能：评估源库配置界面
 */
public class EstimateSourcePage extends MysqlPage
{

	public EstimateSourcePage()
	{
		super("Source", Messages.getMessage("common.page.title.source"));
        setSourcePage(true);
	}

	@Override
	public void performHelp()
	{
		// Inside a dialog, help opens at once, by context id when one is set and at the default
		// topic otherwise; elsewhere the fixed help id is only bound to the page control.
		if (isDialogContainer())
		{
			String helpId = getHelpContextId();
			if (helpId != null)
			{
				HelpSystem.displayHelp(helpId);
			} else
			{
				HelpSystem.displayHelp();
			}
		} else
		{
			WorkbenchManager.setHelp(getControl(), "com.norrolix.dts.DatabaseSourcePageMysql");
		}
	}

    /**
     * 当前是否为迁移评估向导的源端界面
     * 是返回true,不是返回false
     */
    @Override
    protected boolean isEstimateSourcePage(){
        return true;
    }

    @Override
    protected void fillPage()
    {
        super.fillPage();
        // The task config must be an EstimaterConfigMode, or this cast throws ClassCastException.
        this.destPageButton.setSelection(((EstimaterConfigMode)this.getMetaData().getConfig()).isDestDB.getValue());
    }

}

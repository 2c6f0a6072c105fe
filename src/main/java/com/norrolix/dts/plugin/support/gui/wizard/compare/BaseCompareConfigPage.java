/*
 * First page of a compare wizard, where a configuration template is chosen. It sets its title and
 * description from message keys and builds the type-selection area through the inherited builder.
 * When the import-object option is checked, it goes straight to the "Object_strategy" page.
 */
package com.norrolix.dts.plugin.support.gui.wizard.compare;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.plugin.support.gui.wizard.BaseConfigPage;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Composite;

/**
 * 比对向导第一页，即选择配置模板页，基类
 */
public class BaseCompareConfigPage extends BaseConfigPage {

	/**
	 * 构造函数
	 */
	public BaseCompareConfigPage() {
		setTitle(Messages.getMessage("dts.page.BaseCompareonfigPage.title"));
		setDescription(Messages.getMessage("dts.page.BaseCompareonfigPage.desc"));
	}
	
    /**
     * 创建选择类别的界面
     */
    @Override
    protected void createSelectTypeComposite(Composite rootComposite) {
    	this.createSelectTypeComposite(rootComposite, true, false);
    }
    
    /**
     * 获取下一页面
     */
    @Override
	public IWizardPage getNextPage() {
		// If importObjectButton is checked, the page registered as "Object_strategy" comes next;
		// otherwise the base class picks the next page.
		if (importObjectButton.getSelection()) {
			return getWizard().getPage("Object_strategy");
		}
		return super.getNextPage();
	}
}

/*
 * Mode-selection page for object estimation. It creates EstimateItem entries, sizes the schema
 * table columns and hides column 2 on show. It fills an item's strategy list from the page's
 * transform strategies only while that list is empty. When all objects are selected it jumps
 * straight to the "Agents" page instead of the inherited next page.
 */
package com.norrolix.dts.plugin.support.gui.wizard.estimate;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.SelectObjectType;
import com.norrolix.dts.core.model.Strategy;
import com.norrolix.dts.core.model.estimate.EstimateItem;
import com.norrolix.dts.plugin.support.gui.wizard.BaseModePage;

import org.eclipse.jface.wizard.IWizardPage;

/**
 * 对象评估模式选择
 */
public class BaseEstimateModePage extends BaseModePage {

	public BaseEstimateModePage() {
		setDescription(Messages.getMessage("page.description.selectestimatemode"));
	}

	@Override
	protected BaseItem createItem() {
		return new EstimateItem();
	}

	
	@Override
	protected int getSchemaTableColumnWidth(int column) {
		switch (column) {
		case 0:
			return 24;
		case 1:
		case 2:
			return 125;
		default:
			// Columns from index 3 map to object column titles, so column 4 reads columns[1];
			// width follows title length: 3 gives 60, 4 or 5 gives 80, over 5 gives 100, 0 to 2
			// gives 40.
			String[] columns = getObjectColumnNames();
			// 对象列从第 3 列开始
			String title = columns[column - 3];
			int len = title.length();
			if (len == 3) {
				return 60;
			} else if (len == 4 || len == 5) {
				return 80;
			} else if (len > 5) {
				return 100;
			} else {
				return 40;
			}
		}
	}

	@Override
	public void afterCurrentPageShow() {
		tableViewer.setColumnVisible(2, false);
		super.afterCurrentPageShow();
	}

	@Override
	protected void setDestSchema(BaseItem transformItem, int index) {
		// Strategies are copied only into an empty list, so an item that already has strategies
		// keeps them and its row is not refreshed.
		if (transformItem.getSchObjectStrategys().isEmpty()) {
			for (Strategy transformStrategy : getObjectTransformStrategys()) {
				transformItem.getSchObjectStrategys().add(transformStrategy);
			}
			tableViewer.refresh(transformItem);
		}
	}
	

	
	@Override
	public IWizardPage getNextPage() {
		if(getMetaData().getSelectObjectType() == SelectObjectType.TYPE_ALL ){
			return getWizard().getPage("Agents");
		}else{
			return super.getNextPage();
		}
	}
}

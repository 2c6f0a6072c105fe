/*
 * Settings page of a compare wizard. It creates CompareItem objects and keeps the destination
 * schema field read-only. It offers every strategy the dialect adapter supports except CREATE, and
 * sizes schema table columns either by fixed widths or by header length. It goes to
 * "Object_strategy" when all object types are selected, and to "Object" otherwise.
 */
package com.norrolix.dts.plugin.support.gui.wizard.compare;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.SelectObjectType;
import com.norrolix.dts.core.model.Strategy;
import com.norrolix.dts.core.model.compare.CompareItem;
import com.norrolix.dts.plugin.support.gui.wizard.BaseModePage;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;

/**
 * 比较向导的设置界面，基类
 */
public class BaseCompareModePage extends BaseModePage {

	/**
	 * 构造函数
	 */
	public BaseCompareModePage() {
		setDescription(Messages.getMessage("dts.page.baseCompareModePage.description"));
	}
	
	@Override
	protected String getHelpContextId() {
		return "com.norrolix.dts.CompMode";
	}
	
	@Override
	protected BaseItem createItem() {
		return new CompareItem();
	}
	
	@Override
	protected int getDestSchemaStyle() {
		return SWT.READ_ONLY;
	}
	
	/**
	 * 取得数据库支持的对象转换策略（不含 CREATE）
	 */
	@Override
	protected Strategy[] getObjectTransformStrategys() {
		Strategy[] strategies = this.getPluginer().getDialectAdapter().supportSchemaObjectStrategys();
		List<Strategy> newStrategies = new ArrayList<Strategy>();
		for (Strategy strategy : strategies) {
			// The adapter's order is kept, and an empty or CREATE-only array yields an empty
			// result.
			if (strategy != Strategy.CREATE) {
				newStrategies.add(strategy);
			}
		}
		return newStrategies.toArray(new Strategy[0]);
	}

	@Override
	protected int getSchemaTableColumnWidth(int columnIndex) {
		switch (columnIndex) {
		case 0: return 24;
		case 1:
		case 2: return 125;

		// Columns from index 3 on read getObjectColumnNames() shifted by three. Width follows
		// header length: for example, a 4-character name gives 80, a 7-character name 100, and a
		// 1-character name 40.
		default:
			String[] columnNames = getObjectColumnNames();
			String text = columnNames[columnIndex - 3];
			int len = text.length();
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
	
	/**
	 * 取得下一页面
	 */
	@Override
	public IWizardPage getNextPage() {
		if (getMetaData().getSelectObjectType() == SelectObjectType.TYPE_ALL) {
			return getWizard().getPage("Object_strategy");
		}
		return getWizard().getPage("Object");
	}
}

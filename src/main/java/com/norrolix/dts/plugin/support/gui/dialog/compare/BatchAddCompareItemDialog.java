/*
 * Offers a batch-add choice: a by-name match radio and an ignore-case checkbox whose default comes
 * from the comparator metadata. On OK, the checkbox state is written into the comparator config's
 * match strategies as COMPARE_IGNORE_CASE, so the choice persists on the shared config. service
 * then asks the comparator's compareObjExist for objects and collects those reported with type 3,
 * marking each one checked. The caller reads the result through getAddItems.
 */
package com.norrolix.dts.plugin.support.gui.dialog.compare;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.core.gui.BaseDtsDialog;
import com.norrolix.dts.core.model.Strategy;
import com.norrolix.dts.core.model.compare.ComparatorConfigMode;
import com.norrolix.dts.core.model.compare.CompareItem;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.core.transformer.compare.BaseComparator;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.ExceptionDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * 批量添加比较项时的窗口
 *
 */
public class BatchAddCompareItemDialog extends BaseDtsDialog {
	private Button nameCompareButton;
	
	//是否忽略大小写
	private Button ignoreCaseButton;

	private IPluginer comparator;
	
	//返回值：需要新增的item
	private List<CompareItem> addItems;
	
	public BatchAddCompareItemDialog(Shell parent, IPluginer comparator) {
		super(parent);
		this.comparator = comparator;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.getMessage("dts.dialog.BatchAddCompareItemDialog.title"));
		WorkbenchManager.setHelp(newShell, "com.norrolix.dts.CompBatchAddObjectDialog");
	}

	protected Control createDialogArea(Composite parent) {
		Composite root = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(3, false);
		gridLayout.marginHeight = 10;
		gridLayout.marginWidth =10;
		gridLayout.verticalSpacing = 10;
		gridLayout.horizontalSpacing = 10;

		root.setLayout(gridLayout);
		GridData gd_root = new GridData(SWT.FILL, SWT.FILL, true, true);
		root.setLayoutData(gd_root);
		
		createOption(root);
		return root;
	}

	/**
	 * 设置匹配策略Option
	 *
	 */
	public void createOption(Composite root) {
		//比较模式选择
		Label objCompareLabel = new Label(root, SWT.NONE);
		objCompareLabel.setText(Messages.getMessage("dts.dialog.BatchAddCompareItemDialog.label.objCompareLabel"));
		
		nameCompareButton = new Button(root, SWT.RADIO);
		nameCompareButton.setText(Messages.getMessage("dts.dialog.BatchAddCompareItemDialog.label.nameCompareButton"));
		nameCompareButton.setSelection(true);

		ignoreCaseButton = new Button(root, SWT.CHECK);
		ignoreCaseButton.setText(Messages.getMessage("dts.button.ignoreCase") + "(&!)");
		// The default can be replaced later through init.
		ignoreCaseButton.setSelection(defaultIgnoreCase());
	}
	
	/**
	 * 默认是否忽略大小写
	 */
	protected boolean defaultIgnoreCase() {
		return comparator.getMetaData().isDestObjectNameToUpperCase();
	}

	/**
	 * ignoreCaseButton is created in createOption, so this works only after the dialog area
	 * exists.
	 */
	public void init(boolean ignoreCase) {
		ignoreCaseButton.setSelection(ignoreCase);
	}
	
	@Override
	protected void okPressed() {
		// A missing strategy set is created and stored on the config, so the add and remove below
		// always have a set to work on.
		ComparatorConfigMode config = (ComparatorConfigMode) comparator.getMetaData().getConfig();
		Set<Strategy> strategies = config.getMatchStrategys();
		if(strategies == null) {
			strategies = new HashSet<Strategy>();
			config.setMatchStrategys(strategies);
		}
		
		if(ignoreCaseButton.getSelection()) {
			strategies.add(Strategy.COMPARE_IGNORE_CASE);
		} else {
			strategies.remove(Strategy.COMPARE_IGNORE_CASE);
		}
		
		Throwable t = doService();
		if(t != null) {
			// A failure is reported, but the dialog still closes, and addItems holds whatever was
			// collected before the failure.
			ExceptionDialog.showException(getShell(), Messages.getMessage("dts.dialog.AddCompareObjectDialog.error.failToAdd"), t);
		}
		super.okPressed();
	}
	
	public List<CompareItem> getAddItems() {
		return addItems;
	}

	public boolean isIgnoreCase() {
		return ignoreCaseButton.getSelection();
	}

	@Override
	protected void service() {
		// A fresh list on each run, so repeated runs never keep earlier results.
		addItems = new ArrayList<>();
		((BaseComparator)comparator).compareObjExist(1, (type,item) -> {
			// Callbacks of any type other than 3 are skipped and return true, as the collecting
			// path does.
			if(type.intValue() != 3) {
				return true;
			}
			//将不存在于目标集中的源对象放入addItems
			item.setChecked(true);
			addItems.add(item);
			return true;
		});
	}

}

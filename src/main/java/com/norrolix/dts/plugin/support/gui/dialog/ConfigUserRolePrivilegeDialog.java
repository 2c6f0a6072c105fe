/*
 * Lets the user choose which privileges a user or role item should receive, in a checkable,
 * filterable table over the privilege list handed to the constructor. The check state lives on the
 * DMPrivilege objects themselves. afterCreate seeds it either from the config given to
 * setInitStrategyConfig or, when that is empty, from privileges the dialect adapter derives from
 * the item's source user or role. The table then reads and writes that flag as rows are ticked.
 * okPressed gathers every checked privilege into a PrivilegeConfig, which getStrategyConfig
 * returns.
 */
package com.norrolix.dts.plugin.support.gui.dialog;

import com.norrolix.common.cutil.CStringUtil;
import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.Globals;
import com.norrolix.dts.core.gui.BaseDtsDialog;
import com.norrolix.dts.core.gui.DtsTableViewer;
import com.norrolix.dts.core.model.BaseFilter;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.DMPrivilege;
import com.norrolix.dts.core.model.IStrategyOptionConfigDialog;
import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.model.PrivilegeConfig;
import com.norrolix.dts.core.model.StrategyOptionConfig;
import com.norrolix.dts.core.transformer.IPluginer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ConfigUserRolePrivilegeDialog extends BaseDtsDialog implements IStrategyOptionConfigDialog {

	private DtsTableViewer table;

	private Text filterText;

	private Combo filterCombo;

	/**
	 * Every privilege the table can show; the dialog sets and reads the checked flag on these same
	 * objects, so the objects in the caller's list are changed.
	 */
	private List<DMPrivilege> allPrivileges;

	/**
	 * Privileges to tick at start; null or empty makes afterCreate derive them from the item
	 * instead.
	 */
	private List<DMPrivilege> selectedPrivileges;

	/**
	 * Result built by okPressed; it stays null until OK is pressed, so getStrategyConfig returns
	 * null before that.
	 */
	private PrivilegeConfig configPrivileges;

	private BaseItem item;

	private IPluginer pluginer;

	public ConfigUserRolePrivilegeDialog(Shell parentShell, IPluginer pluginer, BaseItem item,
			List<DMPrivilege> privileges) {
		super(parentShell);
		this.pluginer = pluginer;
		this.item = item;
		this.allPrivileges = privileges;
	}

	public void setInitStrategyConfig(StrategyOptionConfig config) {
		if (config == null) {
			return;
		}
		// The cast assumes the config is a PrivilegeConfig; any other StrategyOptionConfig subtype
		// throws ClassCastException here.
		this.selectedPrivileges = ((PrivilegeConfig) config).getPrivileges();
	}

	public void setAfterOKFun(Consumer<StrategyOptionConfig> afterOkFun) {
	}

	public void setAfterCancelFun(Consumer<Boolean> afterCancelFun) {
	}

	/**
	 * Overwrites the checked flag of every privilege, so entries with no match in the selection
	 * are unticked rather than left as they were.
	 */
	private void selectedPrivileges(List<DMPrivilege> allPrivileges, List<DMPrivilege> selectedPrivileges) {
		for (DMPrivilege dmPrivilege : allPrivileges) {
			dmPrivilege.setChecked(isSelected(dmPrivilege, selectedPrivileges));
		}
	}

	/**
	 * 对话框尺寸设置
	 */
	protected void configureShell(Shell newShell) {
		newShell.setText(getTitle());
		newShell.setImage(getParentShell().getImage());
		newShell.setSize(850, 550);
		super.configureShell(newShell);
	}

	private String getTitle() {
		return Messages.getMessage("dts.transform.config.privilege.dialog.title");
	}

	/**
	 * 创建主界面
	 */
	protected Control createDialogArea(Composite parent) {
		Composite rootComposite = (Composite) super.createDialogArea(parent);
		rootComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		rootComposite.setLayout(new GridLayout(3, false));
		createTable(rootComposite);
		return rootComposite;
	}

	private void createTable(Composite composite) {

		// 过滤条件区域
		Composite optionsComposite = new Composite(composite, SWT.NONE);
		GridLayout gridLayout = new GridLayout(8, false);
		gridLayout.horizontalSpacing = 6;
		gridLayout.verticalSpacing = 4;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		optionsComposite.setLayout(gridLayout);
		optionsComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 4, 1));

		// Single-selection check table whose rows are DMPrivilege objects; cells are read-only and
		// the checkbox state maps onto DMPrivilege isChecked and setChecked.
		table = new DtsTableViewer(composite, SWT.V_SCROLL | SWT.H_SCROLL | SWT.CHECK | SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER) {

			@Override
			protected boolean canModify(Object element, int columnIndex) {
				return false;
			}

			@Override
			protected Object getColumnText(Object element, int columnIndex) {
				DMPrivilege privilege = (DMPrivilege) element;
				switch (columnIndex) {
				case 0:
					// Column 0 holds only the checkbox, so it has no text.
					return "";
				case 1:
					return privilege.getPrivilege();
				case 2:
					return Globals.getDmPrivilegeTypeStr(privilege.getType());
				case 3:
					// Only privileges of type 1 get an object column entry, made of the item type
					// name, a colon and the full object name; all others show an empty cell.
					if (privilege.getType() == 1)
						return Globals.getItemTypeName(privilege.getObjectType(), false) + ":" + privilege.getFullObjectName();
					return "";
				default:
					break;
				}
				return super.getColumnText(element, columnIndex);
			}

			@Override
			protected int getColumnWidth(int col) {
				if (col == 0)
					return 25;
				if (col == 1)
					return 200;
				if (col == 2)
					return 200;
				if (col == 3)
					return 200;
				return super.getColumnWidth(col);
			}

			protected int getColumnStyle(int col) {
				switch (col) {
				case 0:
					return SWT.CENTER;
				}
				return SWT.LEFT;
			}

			// Property 0, the checkbox column, never triggers a label update.
			protected boolean isLabelProperty(Object element, int property) {
				switch (property) {
				case 0:
					return false;
				}
				return true;
			}

			@SuppressWarnings("rawtypes")
			@Override
			protected List getTotalElements() {
				// Rows come from the full privilege list; filtering is then applied per element by
				// isElementFiltered.
				return ConfigUserRolePrivilegeDialog.this.allPrivileges;
			}

			@Override
			protected boolean isElementFiltered(Object element, BaseFilter filter, boolean onlyUI) {
				DMPrivilege dmPrivilege = (DMPrivilege) element;
				int type = Globals.getDmPrivilegeType(filterCombo.getText(), false);
				if (!CStringUtil.containsIgnoreCase(dmPrivilege.getPrivilege(), filterText.getText()))
					return true;
				if (type < 0)
					return false;
				if (dmPrivilege.getType() == type)
					return false;
				return true;
			}

			protected void rowChecked(boolean checked, Object item, int row, boolean withController) {
				super.rowChecked(checked, item, row, withController);
				// The model flag is written only when it differs from the requested state, and
				// only after the base class has handled the row.
				if (isElementChecked(item) == checked)
					return;
				((DMPrivilege) item).setChecked(checked);
			}

			protected boolean isElementChecked(Object item) {
				return ((DMPrivilege) item).isChecked();
			}

			@Override
			protected BaseFilter buildFilter() {
				// A fresh empty BaseFilter each time; the real matching is done in
				// isElementFiltered, which does not use it.
				this.filter = new BaseFilter();
				return this.filter;
			}

			protected int getPageSize() {
				// Rows are paged 50 at a time.
				return 50;
			}

		};
		createFilterButton(optionsComposite);

		table.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Starts with no elements; rows appear once afterCreate calls refreshDatas.
		table.setElements(getColumnNames(), new DMPrivilege[0]);
		table.createButtons(composite, true, false, true, true, true, null);
	}

	private void createFilterButton(Composite optionsComposite) {
		Label filterLabel = new Label(optionsComposite, SWT.NONE);
		filterLabel.setText(Messages.getMessage("page.label.filter"));
		filterText = new Text(optionsComposite, SWT.BORDER);
		GridData d = new GridData(SWT.BEGINNING, SWT.TOP, false, false);
		d.widthHint = 100;
		filterText.setLayoutData(d);

		// Each edit of the text refreshes the table so the name filter is applied again.
		filterText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				table.refreshDatas();
			}
		});
		filterCombo = new Combo(optionsComposite, SWT.BORDER);

		filterCombo.add(Messages.getMessage("dts.transform.config.privilege.type.all"));
		filterCombo.add(Messages.getMessage("dts.transform.privilege.role"));
		filterCombo.add(Messages.getMessage("dts.transform.privilege.system.privilege"));
		filterCombo.add(Messages.getMessage("dts.transform.privilege.object.privilege"));
		filterCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				table.refreshDatas();
			}
		});
		// A programmatic select does not fire the selection listener, so no refresh happens here;
		// the first refresh comes from afterCreate.
		filterCombo.select(0);
	}

	private String[] getColumnNames() {
		return new String[] { "", Messages.getMessage("dts.transform.config.privilege.dialog.column1"), Messages.getMessage("dts.transform.config.privilege.dialog.column2"),
				Messages.getMessage("dts.transform.config.privilege.dialog.column3") };
	}

	protected void afterCreate() {
		super.afterCreate();
		int select = 0;
		// Falls back to the item's own privileges only when no initial config supplied any; they
		// are mapped to destination privileges by the dialect adapter before matching.
		if (this.selectedPrivileges == null || this.selectedPrivileges.size() == 0) {
			List<DMPrivilege> privileges;
			// 29 为用户类型，否则按角色处理
			if (item.getItemType() == ItemType.USER) {
				privileges = item.getSourceUser().getDmPrivileges();
			} else {
				privileges = item.getSourceRole().getDmPrivileges();
			}
			this.selectedPrivileges = pluginer.getDialectAdapter().getDestDmPrivileges(item, privileges, false);
		}
		if (selectedPrivileges != null) {
			selectedPrivileges(allPrivileges, selectedPrivileges);
			// The count passed to selectedChange is the size of the selected list, which can
			// differ from how many rows got ticked if some selected entries match nothing in
			// allPrivileges.
			select = selectedPrivileges.size();
		}
		table.refreshDatas();
		table.selectedChange(select);
	}

	private boolean isSelected(DMPrivilege privilege, List<DMPrivilege> selectedPrivileges) {
		if (selectedPrivileges == null || selectedPrivileges.size() == 0)
			return false;
		for (DMPrivilege selectPrivilege : selectedPrivileges) {
			// Matching uses DMPrivilege.equals on the two privileges rather than object identity,
			// so entries from another list can still tick rows here.
			if (DMPrivilege.equals(selectPrivilege, privilege))
				return true;
		}
		return false;
	}

	protected void okPressed() {
		// The config is built after the base handling and covers every checked privilege in
		// allPrivileges, including rows hidden by the current filter.
		super.okPressed();
		configPrivileges = new PrivilegeConfig();
		List<DMPrivilege> selectedPrivileges = new ArrayList<DMPrivilege>();
		for (DMPrivilege privilege : allPrivileges) {
			if (!privilege.isChecked())
				continue;
			selectedPrivileges.add(privilege);
		}
		configPrivileges.setPrivileges(selectedPrivileges);
	}

	public StrategyOptionConfig getStrategyConfig() {
		return this.configPrivileges;
	}
}

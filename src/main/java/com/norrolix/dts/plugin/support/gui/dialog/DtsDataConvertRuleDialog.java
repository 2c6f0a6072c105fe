/*
 * Shows the system data conversion rules in a two-column table of match string and template name,
 * and lets the user pick one. Typing in the filter box rebuilds the rows from
 * DataConvertRules.getSystemRules through isElementFiltered, a case-insensitive substring test on
 * both columns. OK or a double-click on the table copies the first selected rule into selectRule.
 * Callers read it with getSelectRule after the dialog closes; it is null when no row was selected.
 */
package com.norrolix.dts.plugin.support.gui.dialog;

import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.util.ColorFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.gui.BaseDtsDialog;
import com.norrolix.dts.core.gui.DtsTableViewer;
import com.norrolix.dts.core.model.DataConvertRule;
import com.norrolix.dts.core.transformer.DataConvertRules;
import com.norrolix.tool.WorkbenchManager;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 选择数据转换规则的对话框
 */
public class DtsDataConvertRuleDialog extends BaseDtsDialog {
	/**
	 * table
	 */
	private DtsTableViewer tableViewer;
	
	/**
	 * 文本框
	 */
	private Text filterText;

	/**
	 * 选择的规则
	 */
	private DataConvertRule selectRule;

	/**
	 * 构造方法
	 * 
	 * @param parent
	 */
	public DtsDataConvertRuleDialog(Shell parent) {
		super(parent);
	}

	@Override
	protected void configureShell(Shell newShell) {
		newShell.setSize(650, 500);
		super.configureShell(newShell);
		newShell.setText(Messages.getMessage("dts.dialog.DtsDataConvertRuleDialog.title"));
		WorkbenchManager.setHelp(newShell, "com.norrolix.dts.DtsDataConvertRuleDialog"); //$NON-NLS-N$
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		parent.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout gridlayout = new GridLayout();
		gridlayout.horizontalSpacing = GUIConstant.HORIZONTAL_SPACING;
		gridlayout.verticalSpacing = 5;
		gridlayout.marginWidth = GUIConstant.HORIZONTAL_MAGIN;
		gridlayout.marginHeight = 0;
		gridlayout.marginTop = 3;
		gridlayout.marginBottom = 7;
		parent.setLayout(gridlayout);

		// 选项设置区域
		Composite optionsComposite = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(8, false);
		gridLayout.horizontalSpacing = 4;
		gridLayout.verticalSpacing = 4;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		optionsComposite.setLayout(gridLayout);
		optionsComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

		// 对象过滤
		Label label = new Label(optionsComposite, SWT.NONE);
		label.setText(Messages.getMessage("page.label.filter"));
		GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gridData.verticalIndent = GUIConstant.VERTICAL_SMALL_SPACING;
		label.setLayoutData(gridData);

		// 过滤文本框
		filterText = new Text(optionsComposite, SWT.BORDER);
		gridData = new GridData();
		gridData.widthHint = 100;
		filterText.setLayoutData(gridData);
		// Every change to the filter text rebuilds the table rows at once.
		filterText.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				refreshDatas();
			}
		});
		
		Label tipLable=new Label(optionsComposite, SWT.NONE);
		tipLable.setText(Messages.getMessage("dts.dialog.DtsDataConvertRuleDialog.label.help"));
		tipLable.setForeground(ColorFactory.getSystemColor(SWT.COLOR_DARK_GRAY));
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gridData.verticalIndent = GUIConstant.VERTICAL_SMALL_SPACING;
		tipLable.setLayoutData(gridData);

		// 创建结果table
		tableViewer = new DtsTableViewer(parent, SWT.BORDER | SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION) {

			@Override
			protected int getColumnStyle(int column) {
				// Columns 0 and 1 are left-aligned and any further column is centered; widths are
				// 200 and 550 pixels, else 75.
				switch (column) {
				case 0:
				case 1:
					return SWT.LEFT;
				default:
					break;
				}
				return SWT.CENTER;
			}

			@Override
			protected int getColumnWidth(int column) {
				switch (column) {
				case 0:
					return 200;
				case 1:
					return 550;
				default:
					break;
				}
				return 75;
			}

			@Override
			public String getColumnText(Object element, int column) {
				// Column 0 shows the rule's match string and column 1 its template name; other
				// columns are blank.
				DataConvertRule rule = (DataConvertRule) element;
				switch (column) {
				case 0:
					return rule.getMatchStr();
				case 1:
					return rule.getDataConvertTemplate().getName();
				default:
					break;
				}
				return "";
			}
		};
		tableViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Headers are set with no rows, and refreshDatas at the end of this method fills them once
		// the filter box exists.
		tableViewer.setElements(new String[] { Messages.getMessage("dts.dialog.DtsDataConvertRuleDialog.table.col.matchStr"),
				Messages.getMessage("dts.dialog.DtsDataConvertRuleDialog.table.col.rule") }, new Object[] {});
		tableViewer.getTable().addMouseListener(new MouseListener() {
			
			@Override
			public void mouseUp(MouseEvent e) {
			}
			
			@Override
			public void mouseDown(MouseEvent e) {
			}
			
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				// A double-click acts as OK, taking the selected row and closing the dialog.
				okPressed();
			}
		});

		refreshDatas();

		return parent;
	}

	/**
	 * 刷新数据
	 */
	public void refreshDatas() {
		// Rules are re-read on each refresh and the filter is applied to the full list, so
		// deleting filter text brings rows back.
		DataConvertRule[] rules = DataConvertRules.getSystemRules();
		String filter = filterText.getText();
		List<DataConvertRule> ruleList = Stream.of(rules).filter(rule -> !isElementFiltered(rule, filter))
				.collect(Collectors.toList());

		tableViewer.setElements(ruleList.toArray());
	}

	/**
	 * 是否元素被过滤掉
	 * 
	 * @param rule  规则
	 * @param filter 过滤字符串
	 * @return
	 */
	protected boolean isElementFiltered(DataConvertRule rule, String filter) {
		// An empty filter keeps every rule.
		if (StringUtil.isEmpty(filter)) {
			return false;
		}
		// Matching is a case-insensitive substring test. A rule stays if the filter occurs in its
		// match string or in the template name shown in column 1.
		filter = filter.toLowerCase();
		// For the filter "Int", a rule matching "BIGINT" stays because "bigint" contains "int". A
		// rule is dropped only when neither column contains the text.
		return rule.getMatchStr().toLowerCase().indexOf(filter) == -1
				&& rule.getDataConvertTemplate().getName().toLowerCase().indexOf(filter) == -1;
	}

	/**
	 * Null until OK is pressed with a row selected.
	 */
	public DataConvertRule getSelectRule() {
		return selectRule;
	}

	@Override
	protected void okPressed() {
		// Reset first so that a press with nothing selected leaves null rather than an earlier
		// choice.
		selectRule = null;
		Object[] elements = tableViewer.getSelectionElements();
		if (elements != null && elements.length > 0) {
			// Only the first element is used, since the table is single-select. The rule returned
			// by copyTo is kept instead of the listed rule itself.
			selectRule = ((DataConvertRule) elements[0]).copyTo();
		}
		// The selection is captured before the parent closes the dialog and disposes the table.
		super.okPressed();
	}

}

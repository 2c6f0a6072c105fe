/*
 * Lists the SQL statements of estimate results in a paged, read-only table, above which sit a name
 * filter, an optional multi-selection combo and a search button. createDialogArea builds those
 * controls and then the table. afterCreate sets six column titles with no rows and loads the first
 * page. Each load asks dtsService for a page of StorageTask built from the filter in
 * buildSqlInfoFilter, so the search button simply reloads with the current inputs. The protected
 * hooks (title, combo message and map, filter, detail dialog) let subclasses change these steps.
 */
package com.norrolix.dts.plugin.support.gui.dialog.estimate;

import com.norrolix.common.cutil.CStringUtil;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.Globals;
import com.norrolix.dts.core.gui.BaseDtsDialog;
import com.norrolix.dts.core.gui.StorageTaskTableViewer;
import com.norrolix.dts.core.model.BaseFilter;
import com.norrolix.dts.core.model.BaseTaskFilter;
import com.norrolix.dts.core.model.PageDatas;
import com.norrolix.dts.core.model.PluginParam;
import com.norrolix.dts.core.model.SqlInfoFilter;
import com.norrolix.dts.core.model.StorageTask;
import com.norrolix.dts.core.model.estimate.EstimateItem;
import com.norrolix.dts.core.model.estimate.EstimateSqlType;
import com.norrolix.dts.core.model.estimate.EstimateStatistic;
import com.norrolix.dts.plugin.support.gui.GUIUtil;
import com.norrolix.dts.plugin.support.gui.dialog.estimate.tableinfo.multi.MultipleSelectionCombo;

import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 查看评估结果SQL信息的DIALOG
 * 
 * 
 */
public class SqlInfoDialog extends BaseDtsDialog {

	/**
	 * These are the combo's options; when the list is null or empty, no combo is created and the
	 * filter gets null for the selection.
	 */
	private List<String> buttonNameList;

	private Text nameFilterText;
	private MultipleSelectionCombo selectionCombo;

	protected StorageTaskTableViewer table;

	/**
	 * 过滤类型
	 */
	protected EstimateSqlType summaryType;

	private PluginParam pluginParam;

	public SqlInfoDialog(Shell parent, PluginParam pluginParam, List<String> buttonNameList,
			EstimateSqlType summaryType) {
		super(parent);
		this.summaryType = summaryType;
		this.buttonNameList = buttonNameList;
		this.pluginParam = pluginParam;
	}

	protected String getTitle() {
		return Messages.getMessage("dte.sqlinfo.detail.dialog.title");
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(getTitle());
		newShell.setSize(1060, 660);
		// Centering comes after setSize, so the 1060x660 size is the one that gets centered.
		SWTUtility.centerShell(newShell);
	}

	public boolean isHelpAvailable() {
		return false;
	}

	protected boolean hasDefaultButton() {
		return false;
	}

	/**
	 * 详细信息
	 * 
	 * @param element
	 */
	protected void openDetailDialog(Object element) {
		GUIUtil.openDetailDialog(getShell(), pluginParam, element);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite comp = (Composite) super.createDialogArea(parent);
		// Four columns fit the text, the combo and the button on one row; the table spans all
		// four, so it starts a new row.
		GridLayout gl = new GridLayout(4, false);
		comp.setLayout(gl);
		GridData gridData = new GridData();
		gridData.widthHint = 100;
		nameFilterText = new Text(comp, SWT.BORDER);
		nameFilterText.setLayoutData(gridData);

		if (buttonNameList != null && buttonNameList.size() > 0) {
			selectionCombo = new MultipleSelectionCombo(comp, buttonNameList, null, SWT.BORDER);
			gridData = new GridData();
			gridData.widthHint = 150;
			selectionCombo.setLayoutData(gridData);

			// The default getSelectionComboMap returns null, so setButtonMap runs only when a
			// subclass returns a non-empty map.
			Map<String, Object> selectionMap = getSelectionComboMap();
			if (selectionMap != null && selectionMap.size() > 0) {
				selectionCombo.setButtonMap(selectionMap);
			}

			// By default the message is summaryType's name, so summaryType must not be null
			// whenever a combo is created.
			if (CStringUtil.isNotEmpty(getSelectionComboMessage())) {
				selectionCombo.setMessage(getSelectionComboMessage());
			}
		}

		final Button searchButton = new Button(comp, SWT.PUSH);
		searchButton.setText(Messages.getMessage("dts.button.search"));
		gridData = new GridData();
		gridData.widthHint = 70;
		searchButton.setLayoutData(gridData);

		searchButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// The table field is assigned only further down, but this runs on a later click,
				// by which time it is set.
				table.refreshDatas();
			}
		});
		// As the shell's default button, it lets Enter run a search.
		getShell().setDefaultButton(searchButton);

		table = createTableViewer(comp);
		return comp;
	}

	private StorageTaskTableViewer createTableViewer(Composite comp) {
		StorageTaskTableViewer table = new StorageTaskTableViewer(comp, SWT.MULTI | SWT.READ_ONLY | SWT.H_SCROLL
				| SWT.V_SCROLL | SWT.BORDER, pluginParam) {

			@Override
			protected Object getColumnText(Object element, int columnIndex) {
				// Every row must be a StorageTask whose item is an EstimateItem; any other element
				// fails at these casts.
				EstimateStatistic es = ((EstimateItem) ((StorageTask) element).getItem()).getEstimateStatistic();
				switch (columnIndex) {
				case 0:
					// Only the first 1000 characters are shown, while column 3 still gives the
					// full length, so a 2500-character statement shows 1000 characters and 2500.
					if (es.getSourceSql().length() > 1000) {
						return es.getSourceSql().substring(0, 1000);
					} else {
						return es.getSourceSql();
					}
				case 1:
					return Globals.getEstimateResultName(es.getEstimateResult());
				case 2:
					return es.getSqlTypeStr();
				case 3:
					return es.getSourceSql().length();
				case 4:
					// Joins the number and its text, so complexity 3 with text "low" shows
					// "3(low)".
					return es.getSqlInfo().getComplexity() + "(" + es.getSqlInfo().getComplexityStr() + ")";
				case 5:
					return Globals.getSqlSpecText(es.getSqlInfo());
				default:
					// Any column past index 5 falls back to the base viewer's text.
					return super.getColumnText(element, columnIndex);
				}
			}

			@Override
			protected int getColumnWidth(int columnIndex) {
				switch (columnIndex) {
				case 0:
					return 350;
				case 1:
					return 100;
				case 2:
					return 150;
				case 3:
					return 60;
				case 4:
					return 120;
				case 5:
					return 150;
				default:
					return 100;

				}
			}

			@Override
			protected int getColumnStyle(int columnIndex) {
				// Only the length column holds a number, so it is the only one aligned right.
				if (columnIndex == 3) {
					return SWT.RIGHT;
				} else {
					return SWT.LEFT;
				}
			}

			// 重置pageSize为100
			@Override
			protected int getPageSize() {
				return 100;
			};

			@Override
			protected PageDatas<StorageTask> doGetPageDatas(PluginParam pluginParam, long curPageNumber, long pageSize,
					BaseTaskFilter filter) {
				return dtsService.getStorageTasks(pluginParam, curPageNumber, pageSize, filter);
			}

			@Override
			protected BaseFilter buildFilter() {
				// Delegating to the outer dialog lets subclass overrides take effect, and reads
				// the text and combo values current at each page load.
				return SqlInfoDialog.this.buildSqlInfoFilter();
			}

		};
		// The execute id and agent infos are set here, before afterCreate loads data.
		table.setExecuteInfo(pluginParam.getExecuteId(), pluginParam.getAgentInfos());
		table.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1));
		table.createButtons(comp, false, true, false, true, false, null, true);

		table.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				// Only the first selected row opens a detail dialog; an empty selection does
				// nothing.
				Object[] elements = table.getSelectionElements();
				if (elements == null || elements.length == 0) {
					return;
				}
				openDetailDialog(elements[0]);
			}
		});

		return table;
	}

	protected BaseFilter buildSqlInfoFilter() {
		// The name text is trimmed, and the selection is null when there is no combo; the DDL and
		// DML lists come from EstimateSqlType with level 3.
		return new SqlInfoFilter(nameFilterText.getText().trim(), summaryType,
				selectionCombo == null ? null : (List) selectionCombo.getSelectedList(),
				EstimateSqlType.getEstimateSqlInfoList(3, EstimateSqlType.DDL_STATEMENT),
				EstimateSqlType.getEstimateSqlInfoList(3, EstimateSqlType.DML_STATEMENT));
	}

	protected String getSelectionComboMessage() {
		return summaryType.getName();
	}

	protected Map<String, Object> getSelectionComboMap() {
		return null;
	}

	@Override
	protected void afterCreate() {
		super.afterCreate();
		// The six titles line up with cases 0–5 of getColumnText; the table starts empty and
		// refreshDatas fills the first page.
		table.setElements(
				new String[] { Messages.getMessage("dte.sqlinfo.detail.dialog.column1"),
						Messages.getMessage("dte.sqlinfo.detail.dialog.column2"),
						Messages.getMessage("dte.sqlinfo.detail.dialog.column3"),
						Messages.getMessage("dte.sqlinfo.detail.dialog.column4"),
						Messages.getMessage("dte.sqlinfo.detail.dialog.column5"),
						Messages.getMessage("dte.sqlinfo.detail.dialog.column6") },
				new StorageTask[] {});
		table.refreshDatas();
	}
}

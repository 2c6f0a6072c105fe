/*
 * Lets the user build an ordered list of EstimateTableInfoFilter entries and export the estimate
 * transform objects they select to a zip file through DtsApiService. filterList is the single
 * model behind the paged table, the add, delete, modify and clear buttons, the inline cell editors
 * and the export button; every change to it is followed by a table refresh. A default filter
 * carrying defaultFileName is always present: it is created by initFilterList, cannot be renamed,
 * deleted or edited through the filter dialog, and stays last because new filters are inserted
 * just before it.
 */
package com.norrolix.dts.plugin.support.gui.dialog.estimate;

import com.norrolix.common.cutil.CStringUtil;
import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.Globals;
import com.norrolix.dts.api.DtsApiService;
import com.norrolix.dts.core.gui.BaseDtsDialog;
import com.norrolix.dts.core.gui.PageComposite;
import com.norrolix.dts.core.model.BaseSummary;
import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.model.PluginParam;
import com.norrolix.dts.core.model.Strategy;
import com.norrolix.dts.core.model.estimate.EstimateTableInfoFilter;
import com.norrolix.dts.plugin.support.gui.GUIUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class ExportTransformObjectDialog extends BaseDtsDialog {

	/**
	 * Paged table that shows and inline-edits filterList; its anonymous subclass decides which
	 * cells can be edited and checks what is typed into them.
	 */
	private CommonTableViewer table;

	/**
	 * Database type, passed unchanged to every EstimateTableAddFilterDialog opened from here.
	 */
	private int dbType;

	/**
	 * Ordered filters shown in the table and handed to the export call. After initFilterList the
	 * default filter is the last element, and the add path keeps it there.
	 */
	private List<EstimateTableInfoFilter> filterList = new ArrayList<>();

	/**
	 * Pages filterList.toArray() before it reaches the table; every refresh goes through page(...)
	 * so the table only receives what this returns.
	 */
	private PageComposite pageComposite;

	/**
	 * Strategies passed to the add/modify filter dialog.
	 */
	private Set<Strategy> strategies;

	/**
	 * Localized name of the default filter; comparisons against it decide whether a row is the
	 * protected default row.
	 */
	private String defaultFileName = Messages.getMessage("dte.tableinfo.export.transformObject.dialog.filterName");

	/**
	 * Service used both to fetch task-type summaries for the filter dialog and to run the export.
	 */
	private DtsApiService dtsService;

	/**
	 * Parameters forwarded to each service call.
	 */
	private PluginParam pluginParam;

	/**
	 * Only stores the arguments and creates the service; widgets are built later by
	 * createDialogArea.
	 */
	public ExportTransformObjectDialog(Shell parent, PluginParam pluginParam, Set<Strategy> strategies, int dbType) {
		super(parent);
		this.dbType = dbType;
		this.strategies = strategies;
		this.dtsService = new DtsApiService();
		this.pluginParam = pluginParam;
	}

	/**
	 * Sets the title, the parent's icon and a fixed starting size before the base class configures
	 * the shell.
	 */
	@Override
	protected void configureShell(Shell shell) {
		shell.setText(Messages.getMessage("dte.tableinfo.export.transformObject.dialog.title"));
		shell.setImage(getParentShell().getImage());
		shell.setSize(850, 550);
		shell.setMaximized(false);
		super.configureShell(shell);
	}

	/**
	 * Builds the table on top and the scrollable bar of pager and filter buttons below it, then
	 * seeds filterList with the default filter and shows the first page.
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite rootComposite = (Composite) super.createDialogArea(parent);
		rootComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		rootComposite.setLayout(new GridLayout(1, false));

		// Column text comes from doGetColumnText; the overrides below handle widths, editability
		// and validation of inline edits.
		table = new CommonTableViewer(rootComposite) {

			@Override
			protected Object getColumnText(Object element, int columnIndex) {
				return doGetColumnText(element, columnIndex);
			}

			@Override
			protected int getColumnWidth(int columnIndex) {
				switch (columnIndex) {
					case 0:
						return 80;
					case 1:
						return 110;
					case 2:
						return 80;
					case 3:
						return 480;
				}
				return super.getColumnWidth(columnIndex);
			}

			// The name column is editable only for non-default rows, while object count and schema
			// are editable on every row, the default row included.
			@Override
			protected boolean canModify(Object element, int columnIndex) {
				if (columnIndex == 0
						&& !CStringUtil.equals(defaultFileName, ((EstimateTableInfoFilter) element).getFileName())) {
					return true;
				} else if (columnIndex == 1 || columnIndex == 2) {
					return true;
				}
				return super.canModify(element, columnIndex);
			};

			// Each branch validates the typed text first and only calls super.modify after
			// updating the filter; an invalid entry shows an error and returns, so the cell keeps
			// its old value.
			@Override
			protected void modify(Object element, int columnIndex, Object value) {

				EstimateTableInfoFilter filter = (EstimateTableInfoFilter) element;

				if (columnIndex == 0) {
					// nameCheck returns true when some filter already uses the name. The edit is
					// accepted if the name is unused or is the row's own current name. Example:
					// renaming "A" to "A" passes, while renaming "A" to "B" fails when another row
					// is called "B".
					if (!nameCheck((String) value) || CStringUtil.equals((String) value, filter.getFileName())) {
						filter.setFileName((String) value);
					} else {
						SimpleMessageDialog.openError(ExportTransformObjectDialog.this.getShell(),
								Messages.getMessage("dte.tableinfo.export.transformObject.check.fileName.same"));
						return;
					}
				} else if (columnIndex == 1) {
					// Blank input clears the count to -1, which doGetColumnText shows as an empty
					// cell.
					if (CStringUtil.isEmpty(((String) value).trim())) {
						filter.setObjectCount(-1);
						super.modify(element, columnIndex, value);
						return;
					}
					// Non-numeric text such as "12x" makes Integer.valueOf throw and reports the
					// number error.
					int objectCount = -1;
					try {
						objectCount = Integer.valueOf((String) value);
					} catch (Exception e) {
						SimpleMessageDialog.openError(ExportTransformObjectDialog.this.getShell(),
								Messages.getMessage("dte.tableinfo.export.transformObject.check.objectCount.number"));
						return;
					}
					// Accepted counts are 1 to 1000000 inclusive. For example "0" and "1000001"
					// are rejected, while "250" is stored.
					if (objectCount <= 0 || objectCount > 1000000) {
						SimpleMessageDialog.openError(ExportTransformObjectDialog.this.getShell(),
								Messages.getMessage("dte.tableinfo.export.transformObject.check.objectCount.number"));
						return;
					}
					filter.setObjectCount(objectCount);
				} else if (columnIndex == 2) {
					// Blank schema input stores null, which is shown as an empty cell; other input
					// is stored trimmed.
					if (CStringUtil.isEmpty(((String) value).trim())) {
						filter.setSchemaName(null);
						super.modify(element, columnIndex, value);
						return;
					}
					filter.setSchemaName(((String) value).trim());
				} else {
					return;
				}

				// Reached only after a valid name, count or schema has been stored on the filter.
				super.modify(element, columnIndex, value);
			}

		};
		table.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// The button bar is scrollable so the pager and buttons stay reachable when the dialog is
		// narrow.
		ScrolledComposite scrolledComposite = new ScrolledComposite(rootComposite, SWT.H_SCROLL | SWT.V_SCROLL);
		scrolledComposite.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false));

		GridLayout gridLayout = new GridLayout();
		gridLayout.horizontalSpacing = GUIConstant.BUTTON_HORIZONTAL_SPACING;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		scrolledComposite.setLayout(gridLayout);
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);

		Composite btnComposite = new Composite(scrolledComposite, SWT.NONE);
		gridLayout = new GridLayout(2, false);
		gridLayout.horizontalSpacing = GUIConstant.BUTTON_HORIZONTAL_SPACING;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		btnComposite.setLayout(gridLayout);
		GridData gridData = new GridData(SWT.FILL, SWT.BOTTOM, false, false);
		btnComposite.setLayoutData(gridData);

		// The pager's refreshData override only resets to page 1; the table itself is refreshed by
		// the callers that re-page filterList.
		pageComposite = new PageComposite(btnComposite, 50) {
			@Override
			protected void refreshData() {
				setCurPageNumber(1L);
			}
		};

		// Filter buttons sit beside the pager inside the two-column btnComposite.
		createButton(btnComposite);
		// The minimum size is computed after the content is filled, so the scrollbars appear once
		// the area is smaller than the buttons need.
		scrolledComposite.setContent(btnComposite);
		scrolledComposite.setMinSize(btnComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));

		// Must run before the first setElements so the table opens with the default filter row.
		initFilterList();

		// Only this first call passes column titles; later refreshes pass elements only.
		table.setElements(getColumnTitle(), pageComposite.page(filterList.toArray()));

		return rootComposite;
	}

	/**
	 * Creates the add, delete, modify and clear buttons in a four-column grid, each acting on
	 * filterList and then re-paging it into the table.
	 */
	private void createButton(Composite rootComposite) {
		Composite btnComposite = new Composite(rootComposite, SWT.NULL);
		GridLayout layout = new GridLayout(4, true);
		layout.marginWidth = convertHorizontalDLUsToPixels(7);
		layout.marginHeight = convertVerticalDLUsToPixels(7);
		layout.horizontalSpacing = convertHorizontalDLUsToPixels(4);
		layout.verticalSpacing = convertVerticalDLUsToPixels(4);
		btnComposite.setLayout(layout);
		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_END | GridData.VERTICAL_ALIGN_CENTER);
		btnComposite.setLayoutData(data);
		btnComposite.setFont(rootComposite.getFont());

		Button addButton = new Button(btnComposite, SWT.PUSH);
		addButton.setFont(JFaceResources.getDialogFont());
		setButtonLayoutData(addButton);
		addButton.setText(Messages.getMessage("dte.tableinfo.export.transformObject.dialog.addFilter.button"));
		addButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// If fetching summaries fails, the error is shown and an empty array is used, so
				// the filter dialog still opens with no task types.
				BaseSummary[] summarys = null;
				try {
					summarys = dtsService.getSummarys(pluginParam);
				} catch (Exception e1) {
					SimpleMessageDialog.openError(getShell(), e1.getMessage() == null ? e1.toString() : e1.getMessage());
					summarys = new BaseSummary[0];
				}
				// Collects summary keys as task types, leaving out the total row and SQL, slow SQL
				// and code entries, then sorts them ascending for the dialog.
				List<Integer> taskTypes = new ArrayList<>();
				for (BaseSummary data : summarys) {
					int taskType = data.getKey();
					// task types left out of the filter dialog
					if (taskType == BaseSummary.KEY_TOTAL || taskType == ItemType.SQL || taskType == ItemType.SLOW_SQL || taskType == ItemType.CODE) {
						continue;
					}
					taskTypes.add(taskType);
				}
				if (taskTypes.size()>1) {
					Collections.sort(taskTypes);
				}
				// A null filter argument opens the dialog for a new filter; a duplicate name is
				// caught through this dialog's nameCheck.
				EstimateTableAddFilterDialog dlg = new EstimateTableAddFilterDialog(getShell(), null, strategies,
						taskTypes, dbType) {
					@Override
					protected boolean sameNameCheck(String text) {
						return ExportTransformObjectDialog.this.nameCheck(text);
					}

					@Override
					protected void afterOk(EstimateTableInfoFilter filter, boolean isNewFilter) {
						// Inserting at size() - 1 puts the new filter just before the last
						// element, the default filter. For example [default] becomes [new,
						// default], and [a, default] becomes [a, new, default].
						if (isNewFilter) {
							ExportTransformObjectDialog.this.filterList
									.add(ExportTransformObjectDialog.this.filterList.size() - 1, filter);
						}
						ExportTransformObjectDialog.this.table.setElements(ExportTransformObjectDialog.this.pageComposite
								.page(ExportTransformObjectDialog.this.filterList.toArray()));
					};
				};
				dlg.open();
			}
		});

		Button deleteButton = new Button(btnComposite, SWT.PUSH);
		deleteButton.setFont(JFaceResources.getDialogFont());
		setButtonLayoutData(deleteButton);
		deleteButton.setText(Messages.getMessage("dte.tableinfo.export.transformObject.dialog.deleteFilter"));
		deleteButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Nothing happens without a selection.
				Object[] elements = table.getSelectionElements();
				if (elements == null || elements.length == 0) {
					return;
				}
				// Every selected row except the default one is removed. Each selected default row
				// shows its own warning and is skipped, so the rest of the selection is still
				// deleted.
				for (Object filter : elements) {
					if (filter instanceof EstimateTableInfoFilter) {
						if (((EstimateTableInfoFilter) filter).getFileName().equals(defaultFileName)) {
							SimpleMessageDialog.openWarning(getShell(),
									Messages.getMessage("dte.tableinfo.export.transformObject.dialog.deleteError"));
							continue;
						}
						filterList.remove(filter);
					}
				}
				table.setElements(pageComposite.page(filterList.toArray()));
			}
		});

		Button modifyButton = new Button(btnComposite, SWT.PUSH);
		modifyButton.setFont(JFaceResources.getDialogFont());
		setButtonLayoutData(modifyButton);
		modifyButton.setText(Messages.getMessage("dte.tableinfo.export.transformObject.dialog.modifyFilter.button"));
		modifyButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Object[] elements = table.getSelectionElements();
				if (elements == null || elements.length == 0) {
					return;
				}

				// Only the first selected row is edited, even if several rows are selected.
				EstimateTableInfoFilter filter = (EstimateTableInfoFilter) elements[0];
				// The default filter cannot be edited through the filter dialog; it only keeps its
				// inline count and schema edits.
				if (CStringUtil.equals(defaultFileName, filter.getFileName())) {
					SimpleMessageDialog.openWarning(getShell(),
							Messages.getMessage("dte.tableinfo.export.transformObject.dialog.modifyError"));
					return;
				}

				BaseSummary[] summarys = null;
				try {
					summarys = dtsService.getSummarys(pluginParam);
				} catch (Exception e1) {
					SimpleMessageDialog.openError(getShell(), e1.getMessage() == null ? e1.toString() : e1.getMessage());
					summarys = new BaseSummary[0];
				}
				List<Integer> taskTypes = new ArrayList<>();
				for (BaseSummary data : summarys) {
					int taskType = data.getKey();
					// task types left out of the filter dialog
					if (taskType == BaseSummary.KEY_TOTAL || taskType == ItemType.SQL || taskType == ItemType.SLOW_SQL || taskType == ItemType.CODE) {
						continue;
					}
					taskTypes.add(taskType);
				}
				if (taskTypes.size()>1) {
					Collections.sort(taskTypes);
				}
				// Passing the existing filter opens the dialog in edit mode for it; the title is
				// replaced with the modify caption.
				EstimateTableAddFilterDialog dlg = new EstimateTableAddFilterDialog(getShell(), filter, strategies,
						taskTypes, dbType) {
					@Override
					protected String getTitleName() {
						return Messages.getMessage("dte.tableinfo.export.transformObject.dialog.modifyFilter");
					}

					@Override
					protected boolean sameNameCheck(String text) {
						// A clash means the name belongs to a different filter. Keeping the
						// filter's own current name is not a clash.
						if (!ExportTransformObjectDialog.this.nameCheck(text)
								|| CStringUtil.equals(text, filter.getFileName())) {
							return false;
						}
						return true;
					};

					@Override
					protected void afterOk(EstimateTableInfoFilter filter, boolean isNewFilter) {
						if (isNewFilter) {
							ExportTransformObjectDialog.this.filterList
									.add(ExportTransformObjectDialog.this.filterList.size() - 1, filter);
						}
						ExportTransformObjectDialog.this.table.setElements(ExportTransformObjectDialog.this.pageComposite
								.page(ExportTransformObjectDialog.this.filterList.toArray()));
					};
				};
				dlg.open();
			}
		});

		// Clear drops every user filter and leaves only a fresh default filter, whose earlier
		// count and schema edits are lost as well.
		Button clearButton = new Button(btnComposite, SWT.PUSH);
		clearButton.setFont(JFaceResources.getDialogFont());
		setButtonLayoutData(clearButton);
		clearButton.setText(Messages.getMessage("dte.tableinfo.export.transformObject.dialog.clear"));
		clearButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				initFilterList();
				table.setElements(pageComposite.page(filterList.toArray()));
			}
		});

		((GridData) btnComposite.getLayoutData()).grabExcessHorizontalSpace = true;
	}

	/**
	 * Clears filterList and adds one new filter named defaultFileName, so the list always keeps
	 * exactly one default entry.
	 */
	private void initFilterList() {
		filterList.clear();
		EstimateTableInfoFilter filter = new EstimateTableInfoFilter();
		filter.setFileName(defaultFileName);
		filterList.add(filter);
	}

	/**
	 * Maps a filter to column text: name, count, schema, then a description. The default row shows
	 * a fixed description instead of its criteria.
	 */
	private String doGetColumnText(Object element, int columnIndex) {
		EstimateTableInfoFilter filter = (EstimateTableInfoFilter) element;
		switch (columnIndex) {
			case 0:
				return filter.getFileName();
			case 1:
				// A count of zero or below, including the -1 set on blank input, is shown as an
				// empty cell.
				return filter.getObjectCount() > 0 ? String.valueOf(filter.getObjectCount()) : "";
			case 2:
				return filter.getSchemaName() == null ? "" : filter.getSchemaName();
			case 3:
				return CStringUtil.equals(filter.getFileName(), defaultFileName)
						? Messages.getMessage("dte.tableinfo.export.transformObject.dialog.filterDesc")
						: doGetFilterContent(filter);
			default:
				break;
		}
		return "";
	}

	/**
	 * Joins each enabled criterion as a label followed by its values in parentheses, with one
	 * criterion per line. For example two result values give "Label(A,B) " followed by a newline.
	 * If no criterion is enabled, the "filter all" message is returned.
	 */
	private String doGetFilterContent(EstimateTableInfoFilter filter) {

		StringBuilder filterContent = new StringBuilder();

		if (filter.isUseEstimateResult()) {
			filterContent.append(Messages.getMessage("dte.tableinfo.export.transformObject.filter.result"))
					.append("(");
			// The counter lets the last value close the group instead of adding another comma.
			int i = 0;
			for (int estimateResult : filter.getEstimateResultList()) {
				filterContent.append(Globals.getEstimateResultName(estimateResult));
				i++;
				if (i < filter.getEstimateResultList().size()) {
					filterContent.append(",");
				} else {
					filterContent.append(") ").append("\n");
				}
			}
		}

		if (filter.isUseObjectType()) {
			filterContent.append(Messages.getMessage("dte.tableinfo.export.transformObject.filter.objectType"))
					.append("(");
			int i = 0;
			for (int objectType : filter.getObjectTypeList()) {
				filterContent.append(Globals.getItemTypeName(objectType, false));
				i++;
				if (i < filter.getObjectTypeList().size()) {
					filterContent.append(",");
				} else {
					filterContent.append(") ").append("\n");
				}
			}
		}

		if (filter.isUseTableType()) {
			filterContent.append(Messages.getMessage("dte.tableinfo.export.transformObject.filter.tableType"))
					.append("(");
			int i = 0;
			for (int tableType : filter.getTableTypeList()) {
				filterContent.append(Globals.getEstimateTableInfoName(tableType));
				i++;
				if (i < filter.getTableTypeList().size()) {
					filterContent.append(",");
				} else {
					filterContent.append(")").append("\n");
				}
			}
		}

		if (filter.isUseRowCount()) {
			filterContent.append(Messages.getMessage("dte.tableinfo.export.transformObject.filter.tableRowCount"))
					.append("(");
			// Each bound is printed only when it is above zero, so a filter with only a maximum
			// prints just the maximum part.
			if (filter.getMinRowCount() > 0) {
				filterContent.append(Messages.getMessage("dte.tableinfo.export.transformObject.filter.minRowCount"))
						.append(":").append(filter.getMinRowCount()).append(" ");
			}
			if (filter.getMaxRowCount() > 0) {
				filterContent.append(Messages.getMessage("dte.tableinfo.export.transformObject.filter.maxRowCount"))
						.append(":").append(filter.getMaxRowCount());
			}
			filterContent.append(")").append("\n");
		}

		if (filter.isUseDataSize()) {
			filterContent.append(Messages.getMessage("dte.tableinfo.export.transformObject.filter.tableDataSize"))
					.append("(");
			if (filter.getMinSize() > 0) {
				filterContent.append(Messages.getMessage("dte.tableinfo.export.transformObject.filter.minTableData"))
						.append(":").append(filter.getMinDataSizeString()).append(" ");
			}
			if (filter.getMaxSize() > 0) {
				filterContent.append(Messages.getMessage("dte.tableinfo.export.transformObject.filter.maxTableData"))
						.append(":").append(filter.getMaxDataSizeString());
			}
			filterContent.append(")").append("\n");
		}

		if (filter.isUseColumn()) {
			filterContent.append(Messages.getMessage("dte.tableinfo.export.transformObject.filter.tablecolumn"))
					.append("(");
			int i = 0;
			for (int columnType : filter.getColumnTypeList()) {
				filterContent.append(Globals.getEstimateTableInfoName(columnType));
				i++;
				if (i < filter.getColumnTypeList().size()) {
					filterContent.append(",");
				} else {
					filterContent.append(")").append("\n");
				}
			}
		}

		if (filter.isUseIndex()) {
			filterContent.append(Messages.getMessage("dte.tableinfo.export.transformObject.filter.index"));
			filterContent.append("(");
			if (filter.isHasIndex()) {
				filterContent.append(Messages.getMessage("dte.tableinfo.export.transformObject.filter.containIndex"));
			} else {
				filterContent.append(Messages.getMessage("dte.tableinfo.export.transformObject.filter.noIndex"));
			}
			filterContent.append(")").append("\n");
		}

		if (filter.isUseConstraint()) {
			filterContent.append(Messages.getMessage("dte.tableinfo.export.transformObject.filter.constraint"));
			filterContent.append("(");
			if (filter.isHasConstraint()) {
				filterContent
						.append(Messages.getMessage("dte.tableinfo.export.transformObject.filter.containConstraint"));
			} else {
				filterContent.append(Messages.getMessage("dte.tableinfo.export.transformObject.filter.noConstraint"));
			}
			// The constraint part is the last one, so it is not followed by a newline.
			filterContent.append(")");
		}

		// An empty builder means no criterion is enabled, so the filter matches everything.
		if (filterContent.length() == 0) {
			return Messages.getMessage("dte.tableinfo.export.transformObject.dialog.filterAll");
		}

		return filterContent.toString();
	}

	/**
	 * Header titles for the four columns that doGetColumnText fills, in the same order.
	 */
	private String[] getColumnTitle() {
		return new String[] { Messages.getMessage("dte.tableinfo.export.transformObject.dialog.column1"),
				Messages.getMessage("dte.tableinfo.export.transformObject.dialog.column2"),
				Messages.getMessage("dte.tableinfo.export.transformObject.dialog.column3"),
				Messages.getMessage("dte.tableinfo.export.transformObject.dialog.column4") };
	}

	/**
	 * Adds the export button ahead of the base buttons; the grid gets one more column first
	 * because the button is created directly, not through the base createButton. The base OK
	 * button is then relabelled with the cancel text.
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		((GridLayout) parent.getLayout()).numColumns++;
		Button button = new Button(parent, SWT.PUSH);
		button.setText(Messages.getMessage("dte.tableinfo.export.file"));
		button.setFont(JFaceResources.getDialogFont());
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				exportEstimateTransformObject(filterList);
			}
		});
		setButtonLayoutData(button);
		super.createButtonsForButtonBar(parent);
		getOkButton().setText(Messages.getMessage("common.gui.dialog.abstract_dialog.cancel"));
	}

	/**
	 * Lets the user pick a zip file and exports with the whole filterList, default filter
	 * included, by calling the service with the chosen file name.
	 */
	protected void exportEstimateTransformObject(List<EstimateTableInfoFilter> filterList) {
		GUIUtil.saveToFile(this.getShell(), GUIUtil.FILE_TYPE_ZIP, fileName -> {
			dtsService.exportEstimateTransformObjects(pluginParam, fileName, filterList);
			return true;
		});
	}

	/**
	 * Returns false so the base class is told this dialog has no cancel button.
	 */
	protected boolean hasCancelButton() {
		return false;
	}

	/**
	 * Returns true when some filter already has exactly this name, so true means the name is
	 * taken. A null or empty list gives false.
	 */
	private boolean nameCheck(String text) {

		if (filterList == null || filterList.size() == 0) {
			return false;
		}
		for (EstimateTableInfoFilter filter : filterList) {
			if (filter.getFileName().equals(text)) {
				return true;
			}
		}
		return false;
	}

}

/*
 * Lets the user set query conditions on the comparison's source or destination table, chosen by
 * the source flag, and fetch row ids from DtsApiService on OK. The constructor builds a mapped
 * copy of that table whose columns are only the mapped columns on the chosen side. When conditions
 * are added, each one is prefilled with the other side's raw value from the comparison rows.
 * okPressed reads the conditions and runs doService, which calls fetchRowIds. getRowIds returns
 * that result.
 */
package com.norrolix.dts.plugin.support.gui.dialog.compare;

import com.norrolix.common.event.AbstractNotifiable;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.api.DtsApiService;
import com.norrolix.dts.core.gui.BaseDtsDialog;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.MbbDataPosition;
import com.norrolix.dts.core.model.PluginParam;
import com.norrolix.dts.core.model.QueryDesignMode;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.core.model.compare.CompareColumnMap;
import com.norrolix.dts.core.model.compare.CompareItem;
import com.norrolix.dts.core.model.compare.CompareRow;
import com.norrolix.dts.core.model.compare.CompareValueDetail;
import com.norrolix.tool.dialog.ExceptionDialog;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class CompareSourceOrDestDataDialog extends BaseDtsDialog {
	/**
	 * Picks the side: true uses the source table and source column names, false the destination
	 * ones.
	 */
	private boolean source;
	/**
	 * 源端或者目标端所关联的Table
	 */
	private Table table;

	private List<CompareColumnMap> columnMaps;

	private Object[] rows;

	private QueryDesignMode[] condColumnQueryObjects;

	private QueryDesignComposite filterComp;

	private PluginParam pluginParam;

	private CompareItem comparatorItem;

	private List<String> rowIds;

	private DtsApiService dtsService = new DtsApiService();
	private MbbDataPosition taskPositon;

	public CompareSourceOrDestDataDialog(Shell parent, boolean source, PluginParam pluginParam,
			MbbDataPosition taskPositon, CompareItem comparatorItem, Object[] rows) {
		super(parent);
		this.source = source;
		this.pluginParam = pluginParam;
		this.taskPositon = taskPositon;
		this.comparatorItem = comparatorItem;
		Table srcTable = source ? comparatorItem.getSourceTable() : comparatorItem.getDestTable();
		// The mapped copy has its column list replaced, so the comparison item's own table is left
		// alone, in the column-map order.
		Table newTable = (Table) srcTable.mappingDestObject();
		List<Column> sourceColumns = new ArrayList<>();
		List<Column> destColumns = new ArrayList<>();
		for (CompareColumnMap compareColumnMap : comparatorItem.getDataConfig().getColumnsMaps()) {
			sourceColumns.add(compareColumnMap.getSource());
			destColumns.add(compareColumnMap.getDest());
		}
		if (source)
			newTable.setColumns(sourceColumns.toArray(new Column[0]));
		else
			newTable.setColumns(destColumns.toArray(new Column[0]));
		table = newTable;
		this.rows = rows;

		columnMaps = comparatorItem.getDataConfig().getColumnsMaps();
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		String src = Messages.getMessage("source.name");
		String dest = Messages.getMessage("dest.name");
		shell.setText(Messages.getMessage("dts.dialog.compareSourceOrDestDataDialog.title",
				new Object[] { source ? dest : src, source ? src : dest }));
		shell.setSize(520, 450);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite rootComposite = (Composite) super.createDialogArea(parent);

		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginHeight = 5;
		gridLayout.marginWidth = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.horizontalSpacing = 0;
		rootComposite.setLayout(gridLayout);

		filterComp = new QueryDesignComposite(rootComposite, pluginParam, source, table, null, false) {
			@Override
			protected String getConLabelTitle() {
				return Messages.getMessage("dts.dialog.compareSourceOrDestDataDialog.label.conLabelTitle",
						new Object[] { CompareSourceOrDestDataDialog.this.source ? Messages.getMessage("source.name")
								: Messages.getMessage("dest.name") });
			}

			@Override
			protected void onAddQueryDesignMode(List<QueryDesignMode> queryObjectNodeList) {
				// For each new condition, finds the first column map whose column on this side has
				// the condition's column name. It then scans the rows for a detail on the other
				// side whose column has the mapped name. The first match's raw value becomes the
				// condition's right value. Example: with source true, a condition on source column
				// A mapped to destination B takes the raw value of the first row whose destination
				// column is B.
				if (queryObjectNodeList == null)
					return;
				queryObjectNodeList.forEach(queryObject -> {
					for (CompareColumnMap columnMap : columnMaps) {
						String columnName = CompareSourceOrDestDataDialog.this.source
								? columnMap.getSource().getColumnName()
								: columnMap.getDest().getColumnName();
						if (!StringUtil.equals(columnName, queryObject.getColumnName()))
							continue;
						String mappingColumnName = CompareSourceOrDestDataDialog.this.source
								? columnMap.getDest().getColumnName()
								: columnMap.getSource().getColumnName();
						for (Object row : CompareSourceOrDestDataDialog.this.rows) {
							CompareRow compareRow = (CompareRow) row;
							CompareValueDetail detail = CompareSourceOrDestDataDialog.this.source
									? compareRow.getDestComparatorValue()
									: compareRow.getSourceComparatorValue();
							if (StringUtil.equals(detail.getColumn().getColumnName(), mappingColumnName)) {
								queryObject.setColumnRoptValue(detail.getRawValue());
								break;
							}
						}
						// Stops after the first matching column map, even when no row supplied a
						// value.
						break;
					}
				});
			}
		};

		gridLayout = new GridLayout(1, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.horizontalSpacing = 0;
		filterComp.setLayout(gridLayout);

		GridData layoutData = new GridData(GridData.FILL, GridData.FILL, true, true);
		filterComp.setLayoutData(layoutData);
		return rootComposite;
	}

	@Override
	protected void okPressed() {
		condColumnQueryObjects = filterComp.getQueryDesignModes();
		// With no conditions the dialog stays open and nothing is fetched.
		if (condColumnQueryObjects == null || condColumnQueryObjects.length == 0) {
			return;
		}
		Throwable t = doService();
		// A failure is reported but the dialog still closes, so getRowIds may return null.
		if (t != null) {
			ExceptionDialog.showCommonException(getShell(),
					Messages.getMessage("dts.dialog.compareSourceOrDestDataDialog.error.exception"), t);
		}
		super.okPressed();
	}

	@Override
	protected Throwable doService() {
		// Runs fetchRowIds through the base dialog's doService, which returns any throwable raised
		// instead of propagating it.
		return doService(new AbstractNotifiable() {
			@Override
			protected void execute() throws Throwable {
				fetchRowIds();
			}
		});
	}

	/**
	 * Null until OK is pressed with at least one condition and the fetch succeeds.
	 */
	public List<String> getRowIds() {
		return rowIds;
	}

	protected void fetchRowIds() throws Throwable {
		// Uses the task's source position whichever side is chosen; the side is passed separately
		// through the source flag.
		rowIds = dtsService.getDestRowidsBySourceDatas(pluginParam, taskPositon.getSource(), source, comparatorItem,
				condColumnQueryObjects);
	}
}

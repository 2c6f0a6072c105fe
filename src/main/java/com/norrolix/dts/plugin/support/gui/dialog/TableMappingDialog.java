/*
 * Edits how one source table maps onto its destination table in a modal dialog with two tabs:
 * transfer strategies and a column-mapping grid. When the dialog area is created it snapshots the
 * destination table, the column map and the strategies. The user then edits rows through
 * MappingTableViewer, using in-cell combos, click-to-toggle flag cells and add/remove buttons, and
 * fill() writes the grid back into the TransformItem on OK, on switching to the mapping tab and
 * before Edit SQL. Cancel restores the snapshot, while columnsMap (destination column to source
 * column) is shared by the viewer, the buttons and fillColumns, and addColumnsMap and
 * removeColumnsMap carry row additions and removals into resetColumnMap.
 */
package com.norrolix.dts.plugin.support.gui.dialog;

import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.table.TableComboBoxCellEditorExt;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.task.ITask;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.CompressOption;
import com.norrolix.dts.core.model.DataConvertTemplate;
import com.norrolix.dts.core.model.DataConvertType;
import com.norrolix.dts.core.model.ObjectStrategyConfigs;
import com.norrolix.dts.core.model.PrimaryKey;
import com.norrolix.dts.core.model.Strategy;
import com.norrolix.dts.core.model.StrategyConfig;
import com.norrolix.dts.core.model.StrategyOption;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.core.model.TransformItem;
import com.norrolix.dts.core.model.TransformObject;
import com.norrolix.dts.core.service.IDbService;
import com.norrolix.dts.plugin.support.gui.GUIUtil;
import com.norrolix.dts.plugin.support.gui.ObjectStrategysComposite;
import com.norrolix.dts.plugin.support.task.TaskType;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.resource.image.Images;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.IElementComparer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

/**
 * Callers must set the transform item before the dialog area is built, because saveOldValues and
 * initMappingTableViewer read columnsMap and only setMappingTransformItem assigns it.
 */
public class TableMappingDialog extends MappingDialog {
	/**
	 * Grid of destination columns, one row per Column element; its column indexes follow
	 * COLUMN_NAMES: 0 source name, 1 destination name, 2 type, 3 precision, 4 scale, 5 default, 6
	 * virtual, 7 nullable, 8 key, 9 identity, 10 seed, 11 increment, 12 expression, 13 system
	 * function, 14 to 16 source type, precision and scale, 17 dynamic data mask.
	 */
	public class MappingTableViewer extends CommonTableViewer {
		/**
		 * Set by any edit, toggle, add or remove; fillColumns rebuilds the column map from the
		 * grid only when this is true.
		 */
		public boolean isModified = false;

		public MappingTableViewer(Composite parent) {
			super(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
			init();
		}

		protected void init() {
			// Rows are matched by reference rather than Column.equals, so selection, refresh and
			// indexOf address the exact instance held as a key in columnsMap.
			getProxy().setComparer(new IElementComparer() {

				@Override
				public boolean equals(Object a, Object b) {
					if (a == b) {
						return true;
					}
					return false;
				}

				@Override
				public int hashCode(Object element) {
					return element.hashCode();
				}

			});

			// Type names for column 2 come from the destination dialect, sorted by getTypeNames.
			String[] typeNames = TableMappingDialog.this.getTypeNames();

			// Column 0's combo lists the source table's column names; modify maps a chosen index
			// back into this list through getItems.
			Column[] columns = mappingTransformItem.getSourceTable().getColumns();
			if (columns != null) {
				int length = columns.length;
				String[] columnNames = new String[length];
				for (int i = 0; i < length; i++) {
					columnNames[i] = columns[i].getColumnName();
				}
				TableComboBoxCellEditorExt sourceColumnsComboBox = new TableComboBoxCellEditorExt(this, columnNames, SWT.NONE);
				setCellEditor(0, sourceColumnsComboBox);
			}

			// Column 1's combo lists the destination table's own column names; when no item index
			// is given, modify reads the typed text instead.
			columns = mappingTransformItem.getDestTable().getColumns();
			if (columns != null) {
				int length = columns.length;
				String[] columnNames = new String[length];
				for (int i = 0; i < length; i++) {
					columnNames[i] = columns[i].getColumnName();
				}
				TableComboBoxCellEditorExt destColumnsComboBox = new TableComboBoxCellEditorExt(this, columnNames, SWT.NONE);
				setCellEditor(1, destColumnsComboBox);
			}

			TableComboBoxCellEditorExt typeComboBox = new TableComboBoxCellEditorExt(this, typeNames, SWT.BORDER);
			setCellEditor(2, typeComboBox);

			// Flag cells are toggled by a plain selection click rather than by a cell editor,
			// since canModify returns false for them.
			getTable().addListener(SWT.Selection, new Listener() {

				@Override
				public void handleEvent(Event e) {
					Point[] selectedCells = getSelectedCells();
					if (selectedCells == null || selectedCells.length == 0) {
						return;
					}

					// 虚列、可空、主键、标识列、规则、动态数据脱敏是否支持修改
					int colIndex = selectedCells[0].x;
					int rowIndex = selectedCells[0].y;
					// Only the virtual, nullable, key, identity, expression, system function and
					// mask columns react; columns 13 and 17 pass this filter but no branch below
					// changes them, so a click there only sets isModified and refreshes.
					if (colIndex != 6 && colIndex != 7 && colIndex != 8 && colIndex != 9 && colIndex != 12 && colIndex != 13 && colIndex != 17) {
						return;
					}
					// Clicks are ignored while the create strategy is on and the definition was
					// edited by hand, the same condition under which getColumnImage draws disabled
					// boxes.
					if (mappingTransformItem.contain(ObjectStrategyConfigs.create) && !mappingTransformItem.getDestTable().isDefinitionAutoGenerated()) {
						return;
					}

					// 修改相关属性
					final Column column = (Column) getElement(rowIndex);
					// Making a column virtual clears identity; the if/else chain below does not
					// match column 6, so nothing else runs for it.
					if (colIndex == 6) {
						column.setVirtual(!column.isVirtual());
						if (column.isVirtual()) {
							column.setIdentity(false);
						}
					}
					if (colIndex == 7) {
						column.setNullable(!column.isNullable());
					} else if (colIndex == 8) {
						column.setPk(!column.isPk());
						if (column.isPk()) {
							// Marking a key adds a copy of the pk strategy config to the item;
							// clearing the key leaves that strategy in place.
							mappingTransformItem.addStrategy(ObjectStrategyConfigs.copyStrategyConfig(ObjectStrategyConfigs.pk));
						}
					} else if (colIndex == 9) {
						column.setIdentity(!column.isIdentity());
						if (column.isIdentity()) {
							// 一个目标表只允许有一个标识列
							Column[] destColumns = (Column[]) mappingTableViewer.getElements();
							for (Column destColumn : destColumns) {
								if (destColumn == column) {
									continue;
								}
								destColumn.setIdentity(false);
							}
						}
						// Seed and increment are reset to 1 on every identity toggle, on or off,
						// discarding earlier edits in columns 10 and 11.
						column.setSeed(1L);
						column.setIncrement(1L);
						// An identity column is forced non-null and non-virtual, the reverse of
						// the rule applied for column 6.
						if (column.isIdentity()) {
							column.setNullable(false);
							column.setVirtual(false);
						}
					} else if (colIndex == 12) {
						// The rule dialog writes the chosen template onto this row's column;
						// cancelling clears every expression and mask field, so cancel removes an
						// existing rule rather than keeping it.
						DataConvertRuleDialog dlg = new DataConvertRuleDialog(TableMappingDialog.this.getShell(), null, transformer, mappingTransformItem, false) {
							@Override
							public void afterGetColConvertTemplate(DataConvertTemplate convertTemplate) {
								column.setExpression(convertTemplate.getFunExp());
								column.setDatabaseExpr(convertTemplate.getCategory() == DataConvertType.DB_FUN);
								column.setDynDataMask(convertTemplate.getCategory() == DataConvertType.DYN_MASK);
								column.setPolicyFun(convertTemplate.getPolicyFun());
								column.setDynMaskFun(convertTemplate.getDynMaskFun());
								column.setLoadFunJarName(convertTemplate.getJarFileName());
							}

							@Override
							public void cancelPressed() {
								column.setDatabaseExpr(false);
								column.setExpression(null);
								column.setDynDataMask(false);
								column.setPolicyFun(null);
								column.setDynMaskFun(null);
								column.setLoadFunJarName(null);
								super.cancelPressed();
							}

						};
						dlg.open();
					}
					// Every handled click ends here, marking the grid dirty, redrawing it and
					// clearing the selection.
					isModified = true;
					mappingTableViewer.refresh();
					mappingTableViewer.setSelection(-1);
				}

			});

		}

		public boolean isModified() {
			return isModified;
		}

		@Override
		protected boolean canModify(Object element, int columnIndex) {
			// Delegates to the outer dialog so subclasses can change editability by overriding
			// TableMappingDialog.canModify.
			return TableMappingDialog.this.canModify(element, columnIndex);
		}

		@Override
		protected void modify(Object element, int columnIndex, Object newValue) {
			// Each case turns the editor's raw value into the stored value. It returns early
			// without calling super.modify when nothing changed or the input is invalid, and
			// otherwise sets isModified and passes the converted value on.
			String sourceColumnName;
			Column destColumn = (Column) element;
			switch (columnIndex) {
			case 0:
				sourceColumnName = "";
				Column srcColumn = columnsMap.get(destColumn);
				try {
					// The combo reports a selected index as text, and "-1" means no list item was
					// picked: the current source name is kept, or the first source column is used
					// for a row that has none. For example, newValue "2" picks getItems()[2], and
					// any parse or index error also falls back to item 0.
					if (StringUtil.equals(newValue.toString(), "-1")) {
						if (srcColumn != null) {
							sourceColumnName = srcColumn.getColumnName();
						} else {
							sourceColumnName = ((TableComboBoxCellEditorExt) getCellEditors()[0]).getItems()[0];
						}
					} else {
						sourceColumnName = ((TableComboBoxCellEditorExt) getCellEditors()[0]).getItems()[Integer.parseInt(StringUtil.trimToEmpty(newValue.toString()))];
					}
				} catch (Exception e) {
					sourceColumnName = ((TableComboBoxCellEditorExt) getCellEditors()[0]).getItems()[0];
				}

				// Picking the name that is already mapped is not a change.
				if (srcColumn != null && StringUtil.equals(sourceColumnName, srcColumn.getColumnName())) {
					return;
				}

				isModified = true;
				newValue = sourceColumnName;
				// A row without a map entry gets a new source Column that only carries the name;
				// fillColumns later replaces it with a copy of the matching source column.
				if (srcColumn == null) {
					srcColumn = new Column();
					columnsMap.put(destColumn, srcColumn);
				}
				srcColumn.setColumnName(sourceColumnName);
				break;
			case 1:
				String destColumnName = "";
				try {
					// For the destination name, "-1" means text typed into the combo, which
					// becomes the name as entered.
					if (StringUtil.equals(newValue.toString(), "-1")) {
						destColumnName = ((TableComboBoxCellEditorExt) getCellEditors()[1]).getText();
					} else {
						destColumnName = ((TableComboBoxCellEditorExt) getCellEditors()[1]).getItems()[Integer.parseInt(StringUtil.trimToEmpty(newValue.toString()))];
					}
				} catch (Exception e) {
					// Unlike column 0, errors here fall back to the typed text rather than to item
					// 0.
					destColumnName = ((TableComboBoxCellEditorExt) getCellEditors()[1]).getText();
				}

				if (destColumnName.equals(destColumn.getColumnName())) {
					return;
				}
				isModified = true;
				newValue = destColumnName;
				destColumn.setColumnName(destColumnName);
				break;
			case 2:
				String columnTypeName = "";
				try {
					if (StringUtil.equals(newValue.toString(), "-1")) {
						columnTypeName = ((TableComboBoxCellEditorExt) getCellEditors()[2]).getText();
					} else {
						columnTypeName = ((TableComboBoxCellEditorExt) getCellEditors()[2]).getItems()[Integer.parseInt(StringUtil.trimToEmpty(newValue.toString()))];
					}
				} catch (Exception e) {
					// An unparsable value falls back to the first sorted type name.
					columnTypeName = ((TableComboBoxCellEditorExt) getCellEditors()[2]).getItems()[0];
				}

				if (columnTypeName.equals(destColumn.getColumnTypeName())) {
					return;
				}
				isModified = true;
				destColumn.setColumnTypeName(columnTypeName);
				// Integer.MIN_VALUE is passed as the second argument here; fillColumns later
				// recomputes the code with the source column's type in that place.
				destColumn.setColumnType(transformer.getDestDialect().getTypeCode(columnTypeName, Integer.MIN_VALUE));
				newValue = columnTypeName;

				// 设置精度和标度
				int[] sizeScale = SQLUtil.getDefaultSizeAndScale(destColumn.getColumnTypeName());
				// Choosing a type overwrites any custom precision and scale with SQLUtil's
				// defaults for that type, and refresh(destColumn) redraws the row so columns 3 and
				// 4 show them.
				destColumn.setPrecision(sizeScale[0]);
				destColumn.setScale(sizeScale[1]);
				refresh(destColumn);
				break;
			case 3:
				try {
					// Non-integer text shows a warning and leaves the precision unchanged; the
					// scale case below follows the same pattern.
					int precison = Integer.parseInt(newValue.toString());
					if (precison == destColumn.getPrecision()) {
						return;
					}
					isModified = true;
					destColumn.setPrecision(precison);
				} catch (Exception e) {
					SimpleMessageDialog.openWarning(TableMappingDialog.this.getShell(), Messages.getMessage("error.invalidinteger"));
					return;
				}
				break;
			case 4:
				try {
					int scale = Integer.parseInt(newValue.toString());
					if (scale == destColumn.getScale()) {
						return;
					}
					isModified = true;
					destColumn.setScale(scale);
				} catch (Exception e) {
					SimpleMessageDialog.openWarning(TableMappingDialog.this.getShell(), Messages.getMessage("error.invalidinteger"));
					return;
				}
				break;
			case 5:
				// The edited text is stored as is; an unchanged value is not a change.
				String defaultValue = String.valueOf(newValue);
				if (defaultValue.equals(destColumn.getDefaultValue())) {
					return;
				}
				isModified = true;
				destColumn.setDefaultValue(defaultValue);
				break;
			case 10:
				try {
					// Seed and increment are parsed as long; only identity rows reach here,
					// because canModify opens columns 10 and 11 just for them.
					long seed = Long.parseLong(newValue.toString());
					if (seed == destColumn.getSeed()) {
						return;
					}
					isModified = true;
					destColumn.setSeed(seed);
				} catch (Exception e) {
					SimpleMessageDialog.openWarning(TableMappingDialog.this.getShell(), Messages.getMessage("error.invalidinteger"));
					return;
				}
				break;
			case 11:
				try {
					long increment = Long.parseLong(newValue.toString());
					if (increment == destColumn.getIncrement()) {
						return;
					}
					isModified = true;
					destColumn.setIncrement(increment);
				} catch (Exception e) {
					SimpleMessageDialog.openWarning(TableMappingDialog.this.getShell(), Messages.getMessage("error.invalidinteger"));
					return;
				}
				break;

			}
			// Columns without a case here (6 to 9 and 12 to 17) pass newValue through unchanged,
			// and canModify keeps their editors closed.
			super.modify(element, columnIndex, newValue);
		}

		@Override
		protected int getColumnWidth(int columnIndex) {
			// Fixed pixel widths per grid column; any index past 17 gets 80.
			switch (columnIndex) {
			case 0:
			case 1:
				return 90;
			case 2:
				return 80;
			case 3:
			case 4:
				return 40;
			case 5:
				return 55;
			case 6:
				return 55;
			case 7:
				return 26;
			case 8:
				return 40;
			case 9:
				return 55;
			case 10:
				return 55;
			case 11:
				return 40;
			case 12:
				return 60;
			case 13:
				return 120;
			case 14:
				return 110;
			case 15:
			case 16:
				return 55;
			case 17:
				return 110;
			}
			return 80;
		}

		@Override
		protected int getColumnStyle(int columnIndex) {
			// Names, type and default are left aligned, precision and scale right aligned, and
			// every other column centered.
			switch (columnIndex) {
			case 0:
			case 1:
			case 2:
			case 5:
				return SWT.LEFT;
			case 3:
			case 4:
				return SWT.RIGHT;
			default:
				return SWT.CENTER;
			}
		}

		/**
		 * Resolves the source column shown for a row. A map entry whose name is still null is
		 * shown as the source column at the same position, wrapping by modulo: row 5 with 3 source
		 * columns shows srcColumns[2]. A row with no entry returns null and displays blank.
		 */
		private Column getSourceColumn(Column destColumn) {
			int rowIndex = indexOf(destColumn);
			Column srcColumn = columnsMap.get(destColumn);
			if (srcColumn != null) {
				if (srcColumn.getColumnName() == null) {
					Column[] srcColumns = mappingTransformItem.getSourceTable().getColumns();
					if (srcColumns != null) {
						int len = srcColumns.length;
						return srcColumns[rowIndex % len];
					}
					return null;
				} else {
					return srcColumn;
				}
			} else {
				return srcColumn;
			}
		}

		@Override
		protected String getColumnText(Object element, int columnIndex) {
			Column column = (Column) element;
			// Flag columns 6 to 9, 13 and 17 return empty text because getColumnImage draws their
			// state as an image.
			switch (columnIndex) {
			case 0:
				Column srcColumn = getSourceColumn(column);
				if (srcColumn != null) {
					return srcColumn.getColumnName();
				}
				return "";
			case 1:
				return column.getColumnName();
			case 2:
				return column.getColumnTypeName();
			case 3:
				return String.valueOf(column.getPrecision());
			case 4:
				return String.valueOf(column.getScale());
			case 5:
				String defaultValue = column.getDefaultValue();
				return defaultValue == null ? "" : defaultValue;
			case 6:
				return "";
			case 7:
				return "";
			case 8:
				return "";
			case 9:
				return "";
			case 10:
				// Seed and increment appear only for identity columns; Integer.MIN_VALUE is
				// treated as not set and shown blank.
				if (column.isIdentity()) {
					if (column.getSeed() == Integer.MIN_VALUE) {
						return "";
					}
					return String.valueOf(column.getSeed());
				} else {
					return "";
				}
			case 11:
				if (column.isIdentity()) {
					if (column.getIncrement() == Integer.MIN_VALUE) {
						return "";
					}
					return String.valueOf(column.getIncrement());
				} else {
					return "";
				}
			case 12:
				String exepression = column.getExpression();
				return exepression == null ? "" : exepression;
			case 13:
				return "";
			case 14:
				// Columns 14 to 16 show the resolved source column's type, precision and scale,
				// read-only.
				srcColumn = getSourceColumn(column);
				if (srcColumn != null) {
					return srcColumn.getColumnTypeName();
				}
				return "";
			case 15:
				srcColumn = getSourceColumn(column);
				if (srcColumn != null) {
					return String.valueOf(srcColumn.getPrecision());
				}
				return "";
			case 16:
				srcColumn = getSourceColumn(column);
				if (srcColumn != null) {
					return String.valueOf(srcColumn.getScale());
				}
				return "";
			case 17:
				return "";
			}
			return "";
		}

		@Override
		protected Image getColumnImage(Object element, int columnIndex) {
			// Only the flag columns get check images; other columns use the default.
			if (!(columnIndex == 6 || columnIndex == 7 || columnIndex == 8 || columnIndex == 9 || columnIndex == 13 || columnIndex == 17)) {
				return super.getColumnImage(element, columnIndex);
			}
			// Boxes are drawn enabled unless the create strategy is on and the definition was
			// edited by hand, which is also when the selection listener ignores clicks.
			if (!mappingTransformItem.contain(ObjectStrategyConfigs.create) || mappingTransformItem.getDestTable().isDefinitionAutoGenerated()) {
				Column column = (Column) element;
				switch (columnIndex) {
				case 6:
					return column.isVirtual() ? CHECKED_IMAGE : UNCHECKED_IMAGE;
				case 7:
					return column.isNullable() ? CHECKED_IMAGE : UNCHECKED_IMAGE;
				case 8:
					return column.isPk() ? CHECKED_IMAGE : UNCHECKED_IMAGE;
				case 9:
					return column.isIdentity() ? CHECKED_IMAGE : UNCHECKED_IMAGE;
				case 13:
					return column.isDatabaseExpr() ? CHECKED_IMAGE : UNCHECKED_IMAGE;
				case 17:
					return column.isDynDataMask() ? CHECKED_IMAGE : UNCHECKED_IMAGE;
				default:
					return super.getColumnImage(element, columnIndex);
				}
			} else {
				Column column = (Column) element;
				switch (columnIndex) {
				case 6:
					return column.isVirtual() ? CHECKED_DISABLED_IMAGE : UNCHECKED_DISABLED_IMAGE;
				case 7:
					return column.isNullable() ? CHECKED_DISABLED_IMAGE : UNCHECKED_DISABLED_IMAGE;
				case 8:
					return column.isPk() ? CHECKED_DISABLED_IMAGE : UNCHECKED_DISABLED_IMAGE;
				case 9:
					return column.isIdentity() ? CHECKED_DISABLED_IMAGE : UNCHECKED_DISABLED_IMAGE;
				case 13:
					return column.isDatabaseExpr() ? CHECKED_DISABLED_IMAGE : UNCHECKED_DISABLED_IMAGE;
				case 17:
					return column.isDynDataMask() ? CHECKED_DISABLED_IMAGE : UNCHECKED_DISABLED_IMAGE;
				default:
					return super.getColumnImage(element, columnIndex);
				}
			}

		}

		/**
		 * Both setElements overloads hand straight to CommonTableViewer.
		 */
		@Override
		public void setElements(String[] columnNames, Object[] elements) {
			super.setElements(columnNames, elements);
		}

		@Override
		public void setElements(Object[] elements) {
			super.setElements(elements);
		}

	}

	/**
	 * Shared checkbox images for the flag columns, loaded once for the class.
	 */
	protected static final Image CHECKED_IMAGE = ImageFactory.getImage(Images.CHECKED);
	protected static final Image CHECKED_DISABLED_IMAGE = ImageFactory.getImage(Images.CHECKED_DISABLED);
	protected static final Image UNCHECKED_IMAGE = ImageFactory.getImage(Images.UNCHECKED);
	protected static final Image UNCHECKED_DISABLED_IMAGE = ImageFactory.getImage(Images.UNCHECKED_DISABLED);
	/**
	 * Header captions; their order fixes every column index used by the viewer, canModify and
	 * checkColumns.
	 */
	protected static final String[] COLUMN_NAMES = { Messages.getMessage("mappingtable.column.sourcename"), Messages.getMessage("mappingtable.column.destname"), Messages.getMessage("mappingtable.column.type"),
			Messages.getMessage("mappingtable.column.precision"), Messages.getMessage("mappingtable.column.scale"), Messages.getMessage("mappingtable.column.default"), Messages.getMessage("mappingtable.column.virtual"),
			Messages.getMessage("mappingtable.column.nullable"), Messages.getMessage("mappingtable.column.key"), Messages.getMessage("mappingtable.column.identity"), Messages.getMessage("mappingtable.column.seed"),
			Messages.getMessage("mappingtable.column.increment"), Messages.getMessage("mappingtable.column.expresion"), Messages.getMessage("mappingtable.column.systemFunction"),
			Messages.getMessage("datatypemapping.column.sourcedatatype"), Messages.getMessage("datatypemapping.column.sourceprecision"), Messages.getMessage("datatypemapping.column.sourcescale"),
			Messages.getMessage("mappingtable.column.isDynamicDataMask") };
	public static final String[] ROPTS = { "<", "<=" };
	/**
	 * Tab 0 holds the transfer strategies and tab 1 the column mapping.
	 */
	protected TabFolder tansformTabFolder;
	protected Button editSqlButton;
	protected Button autoGenerateButton;
	/**
	 * Snapshot taken by saveOldValues before any control is built; cancelPressed restores the
	 * destination table and item from these fields, and fillColumns reuses oldDestColumns.
	 */
	protected PrimaryKey oldDestPrimaryKey;
	protected Column[] oldDestColumns;
	protected Map<Column, Column> oldColumnsMap = new LinkedHashMap<Column, Column>();
	protected boolean oldCustomColumnMap = false;
	protected String oldTableDefinition;
	protected boolean oldDefinitionAutoGenerated;
	protected List<StrategyConfig> oldStrategys;
	protected MappingTableViewer mappingTableViewer;
	protected Button addButton;
	protected Button removeButton;
	/**
	 * Rows added to and removed from the grid since the dialog opened, keyed by destination
	 * column; fillColumns passes both maps to resetColumnMap.
	 */
	protected Map<Column, Column> addColumnsMap = new LinkedHashMap<Column, Column>();
	protected Map<Column, Column> removeColumnsMap = new LinkedHashMap<Column, Column>();
	public static final String[] strDis = { Messages.getMessage("dts.util.string_util.randomly"), Messages.getMessage("dts.util.string_util.fully"), Messages.getMessage("dts.util.string_util.hash_by_pk"),
			Messages.getMessage("dts.util.string_util.hash"), Messages.getMessage("dts.util.string_util.range"), Messages.getMessage("dts.util.string_util.list") };
	/**
	 * Destination-to-source column map taken from the item in setMappingTransformItem and edited
	 * in place by the grid and the add/remove buttons.
	 */
	private Map<Column, Column> columnsMap;
	protected ObjectStrategysComposite strategysComposite;

	public TableMappingDialog(Shell parent) {
		super(parent);
	}

	@Override
	protected void configureShell(Shell shell) {
		shell.setText(Messages.getMessage("dialog.title.tablemapping"));
		// The size is set before super.configureShell runs; getSize gives a fixed 900 by 850.
		shell.setSize(getSize());
		shell.setImage(getParentShell().getImage());
		super.configureShell(shell);
		WorkbenchManager.setHelp(shell, "com.norrolix.dts.TableMappingDialog");
	}

	protected final Point getSize() {
		return new Point(900, 850);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// The snapshot must come first, because building the controls runs initMappingTableViewer,
		// which fills source names into columnsMap, and cancel has to restore the state from
		// before that.
		saveOldValues();
		Composite rootComposite = (Composite) super.createDialogArea(parent);
		GridLayout gridLayout = (GridLayout) rootComposite.getLayout();
		// Four grid columns; the header, tab folder and button row each span all four.
		gridLayout.numColumns = 4;
		createControls(rootComposite);
		initDialog();
		SWTUtility.showNormalCursor();
		return rootComposite;
	}

	@Override
	public void initDialog() {
		init();
	}

	public ObjectStrategysComposite getStrategysComposite() {
		return strategysComposite;
	}

	protected void createControls(Composite container) {
		// 1.迁移目标
		createHeaderArea(container);
		tansformTabFolder = new TabFolder(container, SWT.NONE);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1);
		gridData.verticalIndent = GUIConstant.VERTICAL_SPACING - GUIConstant.VERTICAL_SMALL_SPACING;
		tansformTabFolder.setLayoutData(gridData);
		tansformTabFolder.setLayout(new GridLayout());

		// 迁移选项卡
		ScrolledComposite scrolledComposite = new ScrolledComposite(tansformTabFolder, SWT.V_SCROLL | SWT.H_SCROLL);
		scrolledComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		GridLayout gl = new GridLayout();
		gl.marginWidth = 0;
		gl.horizontalSpacing = 0;

		scrolledComposite.setLayout(gl);
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);
		// The strategy area sits in a scrolled composite whose minimum size is its preferred size,
		// so scrollbars appear when the tab is smaller than that.
		Composite strategyComposite = createStrategyArea(scrolledComposite);

		scrolledComposite.setContent(strategyComposite);
		scrolledComposite.setMinSize(strategyComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));

		TabItem strategyTabItem = new TabItem(tansformTabFolder, SWT.NONE);
		strategyTabItem.setText(Messages.getMessage("dialog.tabitem.transformoption"));
		strategyTabItem.setControl(scrolledComposite);

		// 列映射
		Composite columnMappingComposite = new Composite(tansformTabFolder, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		columnMappingComposite.setLayout(gridLayout);
		columnMappingComposite.setBackground(container.getBackground());
		createColumnMappingArea(columnMappingComposite);
		TabItem columnMappingTabItem = new TabItem(tansformTabFolder, SWT.NONE);
		columnMappingTabItem.setText(Messages.getMessage("dialog.tabitem.columnmap"));
		columnMappingTabItem.setControl(columnMappingComposite);

		// Switching to the mapping tab validates and commits the strategy tab first, so the grid
		// reflects the chosen strategies; if validation fails the tab still changes but nothing is
		// written.
		tansformTabFolder.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// applyToOthersCheckBtn comes from the parent dialog and is enabled only while the
				// strategy tab is showing.
				applyToOthersCheckBtn.setEnabled(isApplyToOthersCheckBtnEnabled());
				if (tansformTabFolder.getSelectionIndex() == 1) {
					if (!checkFields()) {
						return;
					}
					fill();
					// With drop-and-create, the dialect adapter recomputes the destination
					// partition from the source table; cancelPressed clears it again.
					if (mappingTransformItem.isStrategy(ObjectStrategyConfigs.destIfExist, Strategy.DROP_AND_CREATE)) {
						mappingTransformItem.getDestTable().setPartition(transformer.getDialectAdapter().getDestPartition(mappingTransformItem, mappingTransformItem.getSourceTable(), mappingTransformItem.getDestTable()));
					}
				}
			}
		});
		// createSqlArea must follow createStrategyArea, because it hands the auto-generate button
		// to strategysComposite.
		createSqlArea(container);
	}

	protected boolean isApplyToOthersCheckBtnEnabled() {
		// 迁移选项卡才能使用
		if (tansformTabFolder.getSelectionIndex() == 0) {
			return true;
		}
		return false;
	}

	protected void createHeaderArea(Composite container) {
		Composite infoComp = new Composite(container, SWT.NONE);
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.horizontalSpacing = GUIConstant.HORIZONTAL_SPACING;
		gridLayout.verticalSpacing = GUIConstant.VERTICAL_SMALL_SPACING;
		infoComp.setLayout(gridLayout);
		GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1);
		infoComp.setLayoutData(gridData);

		Label label = new Label(infoComp, SWT.NONE);
		label.setText(Messages.getMessage("common.label.source"));

		gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		Label sourceLabel = new Label(infoComp, SWT.NONE);
		// Both header labels show fully qualified names, each built by its own side's dialect.
		sourceLabel.setText(transformer.getSourceDialect().getFullObjectName(mappingTransformItem.getSourceTable()));
		sourceLabel.setLayoutData(gridData);

		Label destTitleLabel = new Label(infoComp, SWT.NONE);
		destTitleLabel.setText(Messages.getMessage("common.label.dest"));
		Label destLabel = new Label(infoComp, SWT.NONE);
		destLabel.setText(transformer.getDestDialect().getFullObjectName(mappingTransformItem.getDestTable()));
		destLabel.setLayoutData(gridData);

	}

	/**
	 * 根据迁移属性设置，渲染迁移属性UI界面
	 */
	@Override
	public Composite createStrategyArea(Composite container) {
		strategysComposite = new ObjectStrategysComposite(container, transformer, mappingTransformItem, mappingTableViewer);
		return strategysComposite;
	}

	/**
	 * Loads the item's strategies into the strategy area, and does nothing while that area has not
	 * been created.
	 */
	protected void init() {
		if (strategysComposite == null) {
			return;
		}
		strategysComposite.init(mappingTransformItem.getStrategys());
	}

	/**
	 * Long text, long binary, STRUCT, BLOB and CLOB types cannot be key columns; every other JDBC
	 * type code can.
	 */
	protected boolean supportPkColumn(Column column) {
		switch (column.getColumnType()) {
		case Types.LONGVARBINARY:
		case Types.LONGVARCHAR:
		case Types.STRUCT:
		case Types.BLOB:
		case Types.CLOB:
			return false;
		default:
			return true;
		}
	}

	protected void createColumnMappingArea(Composite columnMappingComposite) {
		createColumnMappingTableViewer(columnMappingComposite);
	}

	protected void createSqlArea(Composite container) {
		Composite editBtnContainer = new Composite(container, SWT.NONE);
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.horizontalSpacing = GUIConstant.BUTTON_HORIZONTAL_SPACING;
		editBtnContainer.setLayout(gridLayout);
		GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalSpan = 4;
		editBtnContainer.setLayoutData(gridData);

		// 编辑SQL
		editSqlButton = GUIUtil.createButton(editBtnContainer, SWT.PUSH, Messages.getMessage("common.button.editsql") + "...", event -> {
			// 验证大部分控件
			if (!checkDefineFields()) {
				return;
			}

			// 初始化迁移任务
			fill();
			// The dialect adapter converts the source table into the destination definition, so
			// the generated tasks reflect the current grid and strategies.
			transformer.getDialectAdapter().convertTable(mappingTransformItem, mappingTransformItem.getSourceTable(), mappingTransformItem.getDestTable(), false);
			List<ITask> tasks = null;
			try {
				// Any Throwable from task creation is printed and leaves tasks null, which then
				// shows the no-editable-task error.
				tasks = transformer.createTasks(mappingTransformItem);
				if (tasks != null) {
					// 过滤掉类型为 16 的任务
					tasks = tasks.stream().filter(task -> {
						return task.getTaskType() != TaskType.COPY_DATA;
					}).collect(Collectors.toList());
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
			if (tasks == null || tasks.size() == 0) {
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("dts.dialog.tableMappingDialog.check.noEditTask"));
				return;
			}
			// 编辑创建表SQL
			EditSqlDialog dlg = openEditSqlDialog();
			dlg.setTasks(tasks);
			dlg.setMappingTransformItem(mappingTransformItem);
			// Component status is refreshed before and after the SQL dialog, so the strategy
			// controls follow any change it makes to the item.
			strategysComposite.setComponentStatus();
			if (dlg.open() == Window.OK) {
				strategysComposite.setComponentStatus();
			}
		});

		gridData = new GridData(SWT.END, SWT.CENTER, true, false);
		editSqlButton.setLayoutData(gridData);

		// 自动生成
		autoGenerateButton = GUIUtil.createButton(editBtnContainer, SWT.PUSH, Messages.getMessage("common.button.autogenerate"), event -> autoGenerate());
		// The strategy area is given this button so it can manage the button's state.
		strategysComposite.setAutoGenerateButton(autoGenerateButton);
	}

	/**
	 * Factory hook for the SQL editor; subclasses can override it to supply another EditSqlDialog.
	 */
	protected EditSqlDialog openEditSqlDialog() {
		return new EditSqlDialog(getShell(), transformer);
	}

	@Override
	public void setMappingTransformItem(TransformItem mappingTransformItem) {
		super.setMappingTransformItem(mappingTransformItem);
		if (mappingTransformItem == null) {
			return;
		}
		// columnsMap is taken from the item here, so this must be called before createDialogArea
		// runs.
		this.columnsMap = mappingTransformItem.getColumnsMap();
	}

	/**
	 * Copies made through copyTo keep later edits to the live objects out of the snapshot;
	 * columnsMap must be non-null and hold non-null values.
	 */
	protected void saveOldValues() {
		oldDestPrimaryKey = mappingTransformItem.getDestTable().getPrimaryKey();
		if (oldDestPrimaryKey != null) {
			oldDestPrimaryKey = (PrimaryKey) oldDestPrimaryKey.copyTo();
		}

		Column[] columns = mappingTransformItem.getDestTable().getColumns();
		if (columns != null) {
			oldDestColumns = new Column[columns.length];
			for (int i = 0; i < oldDestColumns.length; i++) {
				oldDestColumns[i] = columns[i].copyTo();
			}
		}

		oldTableDefinition = mappingTransformItem.getDestTable().getDefinition();
		oldDefinitionAutoGenerated = mappingTransformItem.getDestTable().isDefinitionAutoGenerated();

		for (Map.Entry<Column, Column> entry : columnsMap.entrySet()) {
			oldColumnsMap.put(entry.getKey().copyTo(), entry.getValue().copyTo());
		}
		oldCustomColumnMap = mappingTransformItem.isCustomColumnMap();
		oldStrategys = ObjectStrategyConfigs.copyStrategyConfigs(mappingTransformItem.getStrategys());
	}

	/**
	 * Discards hand edits. It restores the definition captured at open, marks the table and each
	 * editable sub-object auto generated, clears their definitions and the edited tab property
	 * map, then updates the strategy controls.
	 */
	protected void autoGenerate() {
		mappingTransformItem.getDestTable().setDefinition(oldTableDefinition);
		mappingTransformItem.getDestTable().setDefinitionAutoGenerated(true);
		List<TransformObject> ts = mappingTransformItem.getDestTable().getEditableProperty(true);
		ts.stream().forEach(transformObject -> {
			transformObject.setDefinitionAutoGenerated(true);
			transformObject.setDefinition(null);
		});
		mappingTransformItem.setEditedTabPropertyMap(null);
		strategysComposite.setComponentStatus();

	}

	protected Composite createColumnMappingTableViewer(Composite parent) {
		Composite tableComposite = new Composite(parent, SWT.NONE);
		tableComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		tableComposite.setLayout(gridLayout);
		mappingTableViewer = new MappingTableViewer(tableComposite);
		mappingTableViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		initMappingTableViewer();
		mappingTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// Remove is enabled only while at least one row is selected.
				removeButton.setEnabled(mappingTableViewer.getSelectionElements() != null && mappingTableViewer.getSelectionElements().length > 0);
				mappingTableSelectionChanged();
			}
		});
		createAddRemoveButton(tableComposite);

		// Column 12 is hidden when database expressions are unsupported, and column 17 is hidden
		// unless a subclass enables masking, since supportDynDataMask returns false here.
		if (!supportDatabaseExpr()) {
			mappingTableViewer.setColumnVisible(12, false);
		}
		if (!supportDynDataMask()) {
			mappingTableViewer.setColumnVisible(17, false);

		}
		return tableComposite;
	}

	/**
	 * 初始化列映射的源列和目标列，源列名为空时按目标列名（原样、小写、大写）匹配源表列
	 */
	private void initMappingTableViewer() {
		// 填充目标表列
		if (columnsMap.isEmpty()) {
			// An empty map is replaced by a fresh one that initColumnMap fills, using the
			// destination's upper-case naming flag.
			columnsMap = new LinkedHashMap<Column, Column>();
			mappingTransformItem.initColumnMap(columnsMap, transformer.getMetaData().isDestObjectNameToUpperCase());
		}
		// Row order is the key order of columnsMap, taken before source names are matched.
		HashSet<Column> destMapColumns = new LinkedHashSet<Column>(columnsMap.keySet());
		Column[] columns = mappingTransformItem.getSourceTable().getColumns();
		if (columns != null) {
			// init列映射的源列
			int length = columns.length;
			List<String> columnNameList = new ArrayList<String>();
			for (int i = 0; i < length; i++) {
				columnNameList.add(columns[i].getColumnName());
			}

			// Unnamed source entries are matched to a source column by the destination name as is,
			// then in lower case, then in upper case. For example, destination ID with source
			// columns id and name gets id on the second try; if none match, the name stays null
			// and getSourceColumn falls back to position.
			for (Column column : columnsMap.keySet()) {
				if (columnsMap.get(column).getColumnName() == null) {
					if (columnNameList.contains(column.getColumnName())) {
						columnsMap.get(column).setColumnName(column.getColumnName());
						continue;
					}
					if (columnNameList.contains(column.getColumnName().toLowerCase())) {
						columnsMap.get(column).setColumnName(column.getColumnName().toLowerCase());
						continue;
					}
					if (columnNameList.contains(column.getColumnName().toUpperCase())) {
						columnsMap.get(column).setColumnName(column.getColumnName().toUpperCase());
					}
				}
			}

		}

		Column[] destColumns = destMapColumns.toArray(new Column[destMapColumns.size()]);
		mappingTableViewer.setElements(COLUMN_NAMES, destColumns);
	}

	protected boolean supportDatabaseExpr() {
		return true;
	}

	protected boolean supportDynDataMask() {
		return false;
	}

	protected void mappingTableSelectionChanged() {
	}

	protected void createAddRemoveButton(Composite parent) {
		Composite buttonComposite = new Composite(parent, SWT.NONE);
		buttonComposite.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false, 2, 1));
		GridLayout gridLayout0 = new GridLayout(2, false);
		gridLayout0.marginWidth = 0;
		gridLayout0.marginHeight = 0;
		gridLayout0.horizontalSpacing = GUIConstant.BUTTON_HORIZONTAL_SPACING;
		buttonComposite.setLayout(gridLayout0);
		addButton = new Button(buttonComposite, SWT.NONE);
		addButton.setText(Messages.getMessage("dialog.button.add"));
		addButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Reuses a destination table column not yet listed in column 1, compared ignoring
				// case; because the loop keeps overwriting, the last such column in table order
				// wins.
				int count = mappingTableViewer.getElements().length;
				// 判断目标列是否存在
				Column[] columns = mappingTransformItem.getDestTable().getColumns();
				Column column = null;
				if (columns != null) {
					for (Column candidateColumn : columns) {
						boolean isOk = false;

						for (int i = 0; i < count; i++) {
							if (candidateColumn.getColumnName().equalsIgnoreCase(mappingTableViewer.getItemText(i, 1))) {
								isOk = true;

								break;
							}
						}
						if (!isOk) {
							column = candidateColumn;
						}
					}
				}
				// Otherwise a new VARCHAR(50) column named COLUMN<n> is made, with n starting at
				// the row count plus one and rising past names already in use. For example, 3 rows
				// with one named COLUMN4 give COLUMN5.
				if (column == null) {
					// set default name
					column = new Column();
					int index = count + 1;
					loop: while (true) {
						boolean isOk = false;
						for (int i = 0; i < count; i++) {
							if (("COLUMN" + index).equalsIgnoreCase(mappingTableViewer.getItemText(i, 1))) {
								isOk = true;
								break;
							}
						}
						if (isOk) {
							index++;
							continue loop;
						}
						column.setColumnName("COLUMN" + index);
						column.setColumnTypeName("VARCHAR");
						column.setColumnType(Types.VARCHAR);
						column.setPrecision(50);
						column.setAutoIncrement(false);
						break loop;
					}
				}
				mappingTableViewer.add(column);
				mappingTableViewer.isModified = true;
				mappingTableViewer.selectElement(column);
				mappingTableViewer.reveal(column);
				// 缺省映射到空列
				columnsMap.put(column, new Column());
				// Recorded as added for resetColumnMap; the empty source Column shows a positional
				// source until the user picks one.
				addColumnsMap.put(column, columnsMap.get(column));
				mappingTableViewer.refresh();
				removeButton.setEnabled(mappingTableViewer.getSelectionElements() != null && mappingTableViewer.getSelectionElements().length > 0);
			}

		});

		GridData subGridData0 = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		// Width is 66 DPI-scaled pixels, doubled unless SystemUtil.isZH() is true; the remove
		// button uses 67 the same way.
		subGridData0.widthHint = SWTUtility.scaleByDPI(66) * (SystemUtil.isZH() ? 1 : 2);
		addButton.setLayoutData(subGridData0);

		removeButton = new Button(buttonComposite, SWT.NONE);
		removeButton.setText(Messages.getMessage("dialog.button.del"));
		removeButton.setEnabled(false);
		removeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Object[] elements = mappingTableViewer.getSelectionElements();
				if (elements.length > 0) {
					for (int i = 0; i < elements.length; i++) {
						Column destColumn = (Column) elements[i];
						// Each removed row that has a map entry, added rows included, is recorded
						// in removeColumnsMap, and any record of it in addColumnsMap is dropped.
						if (columnsMap.containsKey(destColumn)) {
							removeColumnsMap.put(destColumn, columnsMap.get(destColumn));
						}
						if (addColumnsMap.containsKey(destColumn)) {
							addColumnsMap.remove(destColumn);
						}
					}
					// Selection moves to the first removed row's old index, or to the last row if
					// that index is now past the end. For example, removing rows 3 and 4 of 5
					// leaves 3 rows and selects index 2.
					int index = mappingTableViewer.indexOf(elements[0]);
					mappingTableViewer.remove(elements, false);
					mappingTableViewer.refresh(true);
					mappingTableViewer.isModified = true;
					int count = mappingTableViewer.getElementCount();
					if (count > 0) {
						mappingTableViewer.setSelection(index < count ? index : count - 1);
					}
				}
				removeButton.setEnabled(mappingTableViewer.getSelectionElements() != null && mappingTableViewer.getSelectionElements().length > 0);
			}

		});
		GridData subGridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		subGridData.widthHint = SWTUtility.scaleByDPI(67) * (SystemUtil.isZH() ? 1 : 2);
		removeButton.setLayoutData(subGridData);

	}

	protected void resetTableViewer() {
		// Rows are set from the snapshot's copied keys, not from the live columnsMap.
		mappingTableViewer.setElements(oldColumnsMap.keySet().toArray());
	}

	protected String[] getFileGroups() {
		IDbService service = transformer.getDestService();
		// Lists the file groups of the destination session through the destination service.
		return service.getFileGroups(transformer.getMetaData().getDestSession());
	}

	protected boolean canEditSql() {
		return true;
	}

	protected void setControlEnabled(Control control, boolean enabled) {
		if (control != null) {
			control.setEnabled(enabled);
		}
	}

	@Override
	public boolean checkFields() {
		// Definition checks run first; the data check is a hook that returns true here.
		if (!checkDefineFields()) {
			return false;
		}
		return checkDataFields();
	}

	protected boolean checkDataFields() {
		return true;
	}

	@Override
	protected void okPressed() {
		// fill runs only after validation, so an invalid grid never reaches the item and the
		// dialog stays open.
		if (!checkFields()) {
			return;
		}
		fill();
		super.okPressed();
	}

	protected boolean checkDefineFields() {
		if (strategysComposite != null && !strategysComposite.check()) {
			return false;
		}
		if (!checkColumns()) {
			return false;
		}
		return true;
	}

	@Override
	public void fill() {
		// Strategies are written before columns, because fillColumns reads the destIfExist and
		// create choices.
		if (strategysComposite != null) {
			strategysComposite.fill();
		}
		fillColumns();
	}

	protected boolean checkColumns() {
		// 只对显示字段进行检查
		if (mappingTableViewer == null) {
			return true;
		}
		// Checks rows in display order and stops at the first bad one, showing an error and
		// selecting that row. A row needs a source name, or an expression instead when expressions
		// are supported, and it always needs a destination name and a type.
		for (Item item : mappingTableViewer.getItems()) {
			if (supportDatabaseExpr()) {
				if (StringUtil.isEmpty(mappingTableViewer.getItemText(item, 0)) && StringUtil.isEmpty(mappingTableViewer.getItemText(item, 12))) {
					SimpleMessageDialog.openError(getShell(), Messages.getMessage("error.sourcecolandExpresion.empty"));
					mappingTableViewer.setSelection(mappingTableViewer.indexOf(item));
					return false;
				}
			} else {
				if (StringUtil.isEmpty(mappingTableViewer.getItemText(item, 0))) {
					SimpleMessageDialog.openError(getShell(), Messages.getMessage("error.sourcecol.empty"));
					mappingTableViewer.setSelection(mappingTableViewer.indexOf(item));
					return false;
				}
			}
			if (StringUtil.isEmpty(mappingTableViewer.getItemText(item, 1))) {
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("error.destCol.empty"));
				mappingTableViewer.setSelection(mappingTableViewer.indexOf(item));
				return false;
			}
			if (StringUtil.isEmpty(mappingTableViewer.getItemText(item, 2))) {
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("error.type.empty"));
				mappingTableViewer.setSelection(mappingTableViewer.indexOf(item));
				return false;
			}
		}
		return true;
	}

	private void fillColumns() {

		if (mappingTableViewer == null) {
			return;
		}

		Column[] sourceColumns = mappingTransformItem.getSourceTable().getColumns();
		// Without drop-and-create, the destination columns restart from fresh copies of the
		// snapshot, so repeated fills do not build on each other; with it, the dialect adapter
		// derives them from the source columns.
		if (!mappingTransformItem.isStrategy(ObjectStrategyConfigs.destIfExist, Strategy.DROP_AND_CREATE)) {
			// 恢复目标列为编辑前内容(已映射的)
			Column[] columns = new Column[oldDestColumns.length];
			for (int i = 0; i < oldDestColumns.length; i++) {
				columns[i] = oldDestColumns[i].copyTo();
			}
			mappingTransformItem.getDestTable().setColumns(columns);
		} else {
			// 根据迁移策略设置目标表
			mappingTransformItem.getDestTable().setColumns(transformer.getDialectAdapter().getDestColumns(mappingTransformItem, sourceColumns));
		}
		// The live map is reconciled with the new destination columns and the add/remove records,
		// then the grid is reloaded from it.
		mappingTransformItem.resetColumnMap(columnsMap, transformer.getMetaData().isDestObjectNameToUpperCase(), addColumnsMap, removeColumnsMap);
		initMappingTableViewer();

		// 2.填充列映射
		if (mappingTableViewer.isModified()) {
			Column[] srcColumns = mappingTransformItem.getSourceTable().getColumns();
			columnsMap.clear();
			boolean find = false;
			Column[] destColumns = (Column[]) mappingTableViewer.getElements();
			for (int i = 0; i < destColumns.length; i++) {
				find = false;
				String srcColumnText = mappingTableViewer.getItemText(i, 0);
				for (Column srcColumn : srcColumns) {
					if (srcColumn.getColumnName().equals(srcColumnText)) {
						// 将目标列的表达式信息设置到源列
						srcColumn.setExpressionInfo(destColumns[i]);

						// 根据目标列类型名重新计算目标列类型
						destColumns[i].setColumnType(transformer.getDestDialect().getTypeCode(destColumns[i].getColumnTypeName(), srcColumn.getColumnType()));
						columnsMap.put(destColumns[i], srcColumn.copyTo());
						find = true;
						break;
					}
				}
				if (!find) {
					Column dummySourceColumn = new Column();
					dummySourceColumn.setColumnName(srcColumnText);
					dummySourceColumn.setColumnType(Types.OTHER);
					columnsMap.put(destColumns[i], dummySourceColumn);
				}
			}
			mappingTransformItem.setColumnsMap(columnsMap);
			// Marks the item's map as user-defined.
			mappingTransformItem.setCustomColumnMap(true);
		}
		// 未勾选创建表时重置目标表
		if (strategysComposite == null || !strategysComposite.isButtonCheck(ObjectStrategyConfigs.create)) {
			mappingTransformItem.getDestTable().reset();
		}
	}

	@Override
	public void cancelPressed() {
		// 恢复编辑前的值
		Table destTable = mappingTransformItem.getDestTable();
		destTable.setPrimaryKey(oldDestPrimaryKey);
		// The snapshot arrays themselves are put back; the partition is cleared because switching
		// to the mapping tab may have set it.
		destTable.setColumns(oldDestColumns);
		destTable.setDefinition(oldTableDefinition);
		destTable.setDefinitionAutoGenerated(oldDefinitionAutoGenerated);
		destTable.setPartition(null);
		mappingTransformItem.setColumnsMap(oldColumnsMap);
		mappingTransformItem.setCustomColumnMap(oldCustomColumnMap);
		mappingTransformItem.setStrategys(oldStrategys);

		super.cancelPressed();
	}

	/**
	 * Builds destination DDL from the grid's rows, writing those rows (and, when full, several
	 * constraint fields) into the live destination table.
	 */
	protected String getCreateTableSql(boolean full) {
		Table destTable = mappingTransformItem.getDestTable();
		Column[] destColumns = (Column[]) mappingTableViewer.getElements();
		destTable.setColumns(destColumns);
		if (full) {
			Dialect dialect = transformer.getDestDialect();
			// Full DDL drops the primary, unique and foreign keys and the check clause whose
			// strategies are not selected.
			if (!mappingTransformItem.contain(ObjectStrategyConfigs.pk)) {
				destTable.setPrimaryKey(null);
			}
			if (!mappingTransformItem.contain(ObjectStrategyConfigs.uk)) {
				destTable.setUniqueKey(null);
			}
			if (!mappingTransformItem.contain(ObjectStrategyConfigs.fk)) {
				destTable.setForeignKeys(null);
			}
			if (!mappingTransformItem.contain(ObjectStrategyConfigs.ck)) {
				destTable.setCheckClause(null);
			}
			// With no compress strategy the option is cleared; otherwise KEEP copies the source
			// table's option and CONFIG uses the configured CompressOption.
			if (mappingTransformItem.getStrategyConfig(ObjectStrategyConfigs.compress) == null) {
				destTable.setCompressOption(null);
			} else {
				// 选项类型 1：沿用源表压缩选项，2：使用配置的压缩选项
				if (mappingTransformItem.getStrategyOptionType(ObjectStrategyConfigs.compress) == StrategyOption.KEEP) {
					destTable.setCompressOption(mappingTransformItem.getSourceTable().getCompressOption());
				}
				if (mappingTransformItem.getStrategyOptionType(ObjectStrategyConfigs.compress) == StrategyOption.CONFIG) {
					destTable.setCompressOption((CompressOption) mappingTransformItem.getStrategyOptionConfig(ObjectStrategyConfigs.compress));
				}
			}
			return dialect.getTableDefinition(destTable);
		} else {
			// The short form keeps only a clustered primary key in the definition; otherwise it
			// has no constraints.
			PrimaryKey primaryKey = destTable.getPrimaryKey();
			if (primaryKey != null && primaryKey.isClustered()) {
				return transformer.getDestDialect().getTableDefinitionWithPKOnly(destTable);
			} else {
				return transformer.getDestDialect().getTableDefinitionWithoutConstraints(destTable);
			}
		}
	}

	protected boolean canModify(Object element, int columnIndex) {
		// 已手动编辑表定义时不允许修改
		if (!mappingTransformItem.getDestTable().isDefinitionAutoGenerated() && StringUtil.isNotEmpty(mappingTransformItem.getDestTable().getDefinition())) {
			return false;
		}
		// Destination names are always editable once the definition is auto generated or empty.
		if (columnIndex == 1) {
			CellEditor cellEditor = mappingTableViewer.getCellEditor(1);
			boolean isComboEditor = cellEditor instanceof TableComboBoxCellEditorExt;
			return true;
		}
		switch (columnIndex) {
		case 0:
			return true;
		case 1:
		case 2:
			return true;
		case 3:
			int rowIndex = mappingTableViewer.indexOf(element);
			// Whether precision and scale can be edited depends on the type text currently shown
			// in column 2, as judged by the destination dialect.
			return transformer.getDestDialect().canModifyPrecision(mappingTableViewer.getItemText(rowIndex, 2));
		case 4:
			rowIndex = mappingTableViewer.indexOf(element);
			return transformer.getDestDialect().canModifyScale(mappingTableViewer.getItemText(rowIndex, 2));
		case 5:
			return true;
		case 10:
		case 11:
			// Seed and increment are editable only for identity columns; other rows fall through
			// to default and return false.
			if (((Column) element).isIdentity()) {
				return true;
			}
		default:
			return false;
		}
	}

	protected String[] getTypeNames() {
		String[] typeNames = transformer.getDestDialect().getTypeNames();
		// A null comparator sorts by natural String order, which is case-sensitive, so upper-case
		// names come before lower-case ones; the sort is done on the array the dialect returned.
		Arrays.sort(typeNames, null);
		return typeNames;
	}

	@Override
	protected void applyOneTransformItem(TransformItem transformItem, List<StrategyConfig> transformStrategies) {
		super.applyOneTransformItem(transformItem, transformStrategies);
	}
}

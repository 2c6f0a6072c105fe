/*
 * Shows and edits a table of data-type mappings from a source database type to a destination
 * database type, with one row per DataTypeMapping and eleven columns. The constructor picks a
 * transformer whose source and destination types match the two database type names, then builds
 * the table. That transformer's dialect supplies the choices for the two type-name combo editors.
 * The anonymous table viewer's modify converts each edited cell value into the matching
 * DataTypeMapping field. Edits, the add and delete buttons, and the context-menu actions all end
 * in the overridable dataTypeMapChanged hook, so a subclass can react to any change.
 */
package com.norrolix.dts.core.gui.wizard;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.table.TableComboBoxCellEditorExt;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.model.DataSourceType;
import com.norrolix.dts.core.model.DataTypeMapping;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.core.transformer.ITransformer;
import com.norrolix.dts.core.transformer.TransformerRegistry;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;

public class DataTypeMapComposite extends Composite {

	private String sourceDbType;

	private String destDbType;

	private CommonTableViewer mappingTableViewer;

	private TableComboBoxCellEditorExt sourceTypeComboBoxCellEditor;

	private TableComboBoxCellEditorExt destTypeComboBoxCellEditor;

	private IPluginer pluginer;

	public DataTypeMapComposite(IPluginer pluginer, String sourceDbType, String destDbType, Composite parent, int style) {
		super(parent, style);
		this.pluginer = pluginer;
		this.sourceDbType = sourceDbType;
		this.destDbType = destDbType;
		// Only looks up a transformer when none is passed in. A null sourceDbType or destDbType
		// throws inside the try and is swallowed, which leaves pluginer null so the default type
		// list is used.
		if (pluginer == null) {
			try {
				TransformerRegistry transformerRegistry = TransformerRegistry.getInstance();
				ITransformer[] transformers = transformerRegistry.getTransformers();
				if (transformers != null && transformers.length > 0) {
					// Matches case-insensitively on the type names and stops at the first
					// transformer whose source and destination both match.
					for (ITransformer transformer : transformers) {
						if (sourceDbType.equalsIgnoreCase(DataSourceType.getTypeName(transformer.getSourceType()))
								&& destDbType.equalsIgnoreCase(DataSourceType.getTypeName(transformer.getDestType()))) {
							this.pluginer = transformer;
							break;
						}
					}
				}
			} catch (Exception e) {
				// no matching transformer: fall back to the default type lists
			}
		}
		// Runs after the transformer lookup, because create() reads the pluginer field to fill the
		// type combos.
		create();
	}

	private void create() {
		mappingTableViewer = createTableViewer(this);
		MenuManager popupMenuManager = new MenuManager();
		createPopupActions(popupMenuManager);
		Menu menu = popupMenuManager.createContextMenu(mappingTableViewer.getTable());
		mappingTableViewer.getTable().setMenu(menu);

		Composite btnComposite = new Composite(this, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 10;
		layout.marginWidth = 0;
		layout.numColumns = 2;
		layout.horizontalSpacing = 8;
		btnComposite.setLayout(layout);
		btnComposite.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false));
		createActionButtons(btnComposite);

		mappingTableViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// TextCellEditor expects a String, so non-null values such as the Integer a precision cell
		// returns are converted with toString. A null value is ignored, and the editor keeps its
		// previous text.
		TextCellEditor textCellEditor = new TextCellEditor(mappingTableViewer.getTable()) {
			protected void doSetValue(Object value) {
				if (null == value) {
					return;
				}
				super.doSetValue(value.toString());
			}
		};
		mappingTableViewer.setCellEditor(1, textCellEditor);
		mappingTableViewer.setCellEditor(2, textCellEditor);
		mappingTableViewer.setCellEditor(3, textCellEditor);
		mappingTableViewer.setCellEditor(5, textCellEditor);
		mappingTableViewer.setCellEditor(6, textCellEditor);
		mappingTableViewer.setCellEditor(8, textCellEditor);
		mappingTableViewer.setCellEditor(9, textCellEditor);
		// Source types come from getSupportTypeNames(true) and destination types from
		// getSupportTypeNames(false). With no transformer, both combos use SQLUtil.DM_DB_TYPES.
		sourceTypeComboBoxCellEditor = new TableComboBoxCellEditorExt(mappingTableViewer,
				pluginer == null ? SQLUtil.DM_DB_TYPES : pluginer.getDialectAdapter().getSupportTypeNames(true),
				SWT.BORDER);
		sourceTypeComboBoxCellEditor.setVisibleItemCount(10);
		mappingTableViewer.setCellEditor(0, sourceTypeComboBoxCellEditor);
		destTypeComboBoxCellEditor = new TableComboBoxCellEditorExt(mappingTableViewer,
				pluginer == null ? SQLUtil.DM_DB_TYPES : pluginer.getDialectAdapter().getSupportTypeNames(false),
				SWT.BORDER);
		destTypeComboBoxCellEditor.setVisibleItemCount(10);
		mappingTableViewer.setCellEditor(4, destTypeComboBoxCellEditor);
		// Has a read-only combo with true at index 0 and false at index 1. Column 7 of modify
		// relies on this order to map index 0 to true.
		TableComboBoxCellEditorExt comboBoxCellEditor =
				new TableComboBoxCellEditorExt(mappingTableViewer,
						new String[] {Messages.getMessage("bool.true"), Messages.getMessage("bool.false")},
						SWT.READ_ONLY);
		mappingTableViewer.setCellEditor(7, comboBoxCellEditor);

		// Starts with no rows. Callers fill the table later through setElements.
		mappingTableViewer.setElements(
				getColumnNames(),
				new DataTypeMapping[] {});
		setTableViewerProp(mappingTableViewer);
	}

	protected void setTableViewerProp(CommonTableViewer tableViewer) {

	}

	public void setElements(Object[] elements) {
		mappingTableViewer.setElements(elements);
	}

	public void refresh() {
		mappingTableViewer.refresh();
	}

	public Object[] getElements() {
		return mappingTableViewer.getElements();
	}

	protected void createPopupActions(MenuManager popupMenuManager) {
		popupMenuManager.add(new AddAction());
		popupMenuManager.add(new DeleteAction());
	}

	protected void createActionButtons(Composite btnComposite) {
		Button addButton = new Button(btnComposite, SWT.PUSH);
		addButton.setText(Messages.getMessage("dialog.button.add"));
		addButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				addDataTypeMap();
			}
		});

		Button delButton = new Button(btnComposite, SWT.PUSH);
		delButton.setText(Messages.getMessage("dialog.button.del"));
		delButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				deleteDataTypeMap();
			}
		});
	}

	protected String[] getColumnNames() {
		return new String[] {Messages.getMessage("datatypemapping.column.sourcedatatype"),
				Messages.getMessage("datatypemapping.column.sourceprecision"),
				Messages.getMessage("datatypemapping.column.sourcescale"),
				Messages.getMessage("datatypemapping.column.sourcedefaultvalue"),
				Messages.getMessage("datatypemapping.column.destdatatype"),
				Messages.getMessage("datatypemapping.column.destprecision"),
				Messages.getMessage("datatypemapping.column.destprecisiontimes"),
				Messages.getMessage("dts.datatypemapping.column.destForceChar"),
				Messages.getMessage("datatypemapping.column.destscale"),
				Messages.getMessage("datatypemapping.column.destdefaultvalue"),
				Messages.getMessage("dts.datatypemapping.column.type")};
	}

	/**
	 * A row's "precision times" value of -1 means no multiplier is set. The destination precision
	 * in column 5 is editable only then. Force-char in column 7 is editable only when the
	 * destination type is nvarchar, varchar or varchar2, ignoring case. The type column 10 is
	 * never editable.
	 */
	protected boolean doCanModify(Object element, int columnIndex) {
		if (columnIndex == 5) {
			DataTypeMapping dataTypeMapping = (DataTypeMapping) element;
			if (dataTypeMapping.getDestPrecisionTimes() == -1.0F) {
				return true;
			} else {
				return false;
			}
		} else if (columnIndex == 7) {
			DataTypeMapping dataTypeMapping = (DataTypeMapping) element;
			if (!"nvarchar".equalsIgnoreCase(dataTypeMapping.getDestTypeName())
					&& !"varchar".equalsIgnoreCase(dataTypeMapping.getDestTypeName())
					&& !"varchar2".equalsIgnoreCase(dataTypeMapping.getDestTypeName())) {
				return false;
			}
			return true;
		} else if (columnIndex == 10) {
			return false;
		} else {
			return true;
		}
	}

	private CommonTableViewer createTableViewer(Composite parent) {
		return new CommonTableViewer(parent, SWT.V_SCROLL | SWT.H_SCROLL
				| SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION) {
			protected boolean canModify(Object element, int columnIndex) {
				return doCanModify(element, columnIndex);
			}

			// Numeric fields use -1 as "unset" and show it as an empty cell. Other numbers are
			// returned as boxed values.
			protected Object getColumnText(Object element, int columnIndex) {
				DataTypeMapping dataTypeMapping = (DataTypeMapping) element;
				switch (columnIndex) {
				case 0:
					return dataTypeMapping.getSourceTypeName();
				case 1:
					int i = dataTypeMapping.getSourcePrecision();
					return i == -1 ? "" : i;
				case 2:
					i = dataTypeMapping.getSourceScale();
					return i == -1 ? "" : i;
				case 3:
					return dataTypeMapping.getSourceDefaultValue();
				case 4:
					return dataTypeMapping.getDestTypeName();
				case 5:
					// When a multiplier is set, column 5 shows a formula instead of a fixed
					// precision. For example, a multiplier of 2.0 shows the source-precision label
					// followed by "*2.0".
					if (dataTypeMapping.getDestPrecisionTimes() != -1.0F) {
						return Messages.getMessage("datatypemapping.column.sourceprecision") + "*"
								+ dataTypeMapping.getDestPrecisionTimes();
					} else {
						i = dataTypeMapping.getDestPrecision();
						return i == -1 ? "" : i;
					}
				case 6: {
					float f = dataTypeMapping.getDestPrecisionTimes();
					return f == -1.0F ? "" : f;
				}
				case 7:
					return dataTypeMapping.isDestIsChar() ? Messages.getMessage("bool.true")
							: Messages.getMessage("bool.false");
				case 8:
					i = dataTypeMapping.getDestScale();
					return i == -1 ? "" : i;
				case 9:
					return dataTypeMapping.getDestDefaultValue();
				case 10:
					return dataTypeMapping.getType() == DataTypeMapping.TYPE_SYSTEM ?
							Messages.getMessage("dts.dialog.dataTypeMappingDialog.typeCombo.item.def") :
							Messages.getMessage("dts.dialog.dataTypeMappingDialog.typeCombo.item.user");
				default:
					return "";
				}
			}

			protected int getColumnStyle(int columnIndex) {
				if (columnIndex == 10) {
					return SWT.CENTER;
				}
				return SWT.LEFT;
			}

			// A null value is dropped without touching the row or calling dataTypeMapChanged.
			// Every early return below also skips that hook.
			protected void modify(Object element, int columnIndex, Object value) {
				if (value == null) {
					return;
				}
				DataTypeMapping dataTypeMapping = (DataTypeMapping) element;
				// combo editors deliver the selected index, or -1 for typed-in text
				if (columnIndex == 0) {
					// For example, the value "2" selects the third combo item, while "-1" takes
					// the combo's free text.
					if (StringUtil.equals(value.toString(), "-1")) {
						value = sourceTypeComboBoxCellEditor.getText();
					} else {
						value = sourceTypeComboBoxCellEditor.getItems()[Integer.parseInt(value.toString())];
					}
				}
				if (columnIndex == 4) {
					if (StringUtil.equals(value.toString(), "-1")) {
						value = destTypeComboBoxCellEditor.getText();
					} else {
						value = destTypeComboBoxCellEditor.getItems()[Integer.parseInt(value.toString())];
					}
				}
				if (columnIndex == 0
						|| columnIndex == 4) {
					String str = String.valueOf(value);
					// An empty type name shows an error and leaves the row's type unchanged.
					if (StringUtil.isEmpty(str)) {
						SimpleMessageDialog.openError(parent.getShell(),
								Messages.getMessage("datatypemapping.error.checkdatatype"));
						return;
					}
					if (columnIndex == 0) {
						dataTypeMapping.setSourceTypeName(str);
					} else {
						dataTypeMapping.setDestTypeName(str);
					}
					super.modify(element, columnIndex, value);
				} else if (columnIndex == 6) {
					// An empty entry, or the localized "no" tip text, stores -1 and clears the
					// multiplier. A non-numeric entry shows an error and keeps the old value.
					float f = -1.0F;
					String str = value == null ? "" : String.valueOf(value);
					if (!StringUtil.isEmpty(str)) {
						try {
							if (!Messages.getMessage("datatypemapping.tip.no").equals(str)) {
								f = Float.parseFloat(str);
							}
						} catch (NumberFormatException e) {
							SimpleMessageDialog.openError(parent.getShell(),
									Messages.getMessage("datatypemapping.error.checknum"));
							return;
						}
					}
					dataTypeMapping.setDestPrecisionTimes(f);
					// Refreshes the whole row so column 5 shows or hides the formula, since its
					// display and editability depend on the multiplier. For example, entering
					// "1.5" stores 1.5f and column 5 becomes read-only.
					refresh(element);
				} else if (columnIndex == 1
						|| columnIndex == 2
						|| columnIndex == 5
						|| columnIndex == 8) {
					// Integer columns follow the same rules: blank or the "no" tip text gives -1,
					// and a parse failure shows an error and returns before any field changes.
					int i = -1;
					String str = value == null ? "" : String.valueOf(value);
					if (!StringUtil.isEmpty(str)) {
						try {
							if (!Messages.getMessage("datatypemapping.tip.no").equals(str)) {
								i = Integer.parseInt(str);
							}
						} catch (NumberFormatException e) {
							SimpleMessageDialog.openError(parent.getShell(),
									Messages.getMessage("datatypemapping.error.checknum"));
							return;
						}
					}
					if (columnIndex == 1) {
						dataTypeMapping.setSourcePrecision(i);
					} else if (columnIndex == 2) {
						dataTypeMapping.setSourceScale(i);
					} else if (columnIndex == 5) {
						dataTypeMapping.setDestPrecision(i);
					} else if (columnIndex == 6) {
						dataTypeMapping.setDestPrecisionTimes(i);
						refresh(element);
					} else if (columnIndex == 8) {
						dataTypeMapping.setDestScale(i);
					}
					// Hands the viewer an empty string for -1, which matches how getColumnText
					// shows unset numbers.
					super.modify(element, columnIndex, i == -1 ? "" : i);
				} else if (columnIndex == 3
						|| columnIndex == 9) {
					// Default values are stored as the editor's text with no validation. An empty
					// entry is stored as an empty string, not null.
					String str = String.valueOf(value);
					if (columnIndex == 3) {
						dataTypeMapping.setSourceDefaultValue(str);
					} else {
						dataTypeMapping.setDestDefaultValue(str);
					}
					super.modify(element, columnIndex, value);
				} else if (columnIndex == 7) {
					// The read-only combo reports an index: 0 maps to true and 1 maps to false.
					// The "-1" case is treated as true.
					if (StringUtil.equals(value.toString(), "-1")) {
						value = true;
					} else {
						value = Integer.parseInt(value.toString()) == 0;
					}
					dataTypeMapping.setDestIsChar((Boolean) value);
					super.modify(element, columnIndex,
							(Boolean) value ? Messages.getMessage("bool.true") : Messages.getMessage("bool.false"));
				}
				// Reached after every edit that was applied, including columns such as 3 and 9
				// that need no conversion.
				dataTypeMapChanged();
			}

			protected int getColumnWidth(int columnIndex) {
				return doGetColumnWidth(columnIndex);
			}
		};
	}

	/**
	 * Column 6, the precision multiplier, is wider at 180 because of its longer header. Every
	 * other column is 100.
	 */
	protected int doGetColumnWidth(int columnIndex) {
		if (6 == columnIndex) {
			return 180;
		}
		return 100;
	}

	/**
	 * Context-menu entry that runs the same method as the add button.
	 */
	class AddAction extends Action {
		public AddAction() {
			String text = Messages.getMessage("dialog.button.add");
			setText(text);
		}

		public void run() {
			addDataTypeMap();
		}
	}

	/**
	 * Context-menu entry that runs the same method as the delete button.
	 */
	class DeleteAction extends Action {
		public DeleteAction() {
			String text = Messages.getMessage("dialog.button.del");
			setText(text);
		}

		public void run() {
			deleteDataTypeMap();
		}
	}

	/**
	 * New rows are user-defined char-to-char mappings with every numeric field -1, so they start
	 * unset and show as blank cells. The row is then scrolled into view and selected so the user
	 * can edit it at once.
	 */
	public void addDataTypeMap() {
		DataTypeMapping dataTypeMapping = new DataTypeMapping();
		dataTypeMapping.setSourceDbType(sourceDbType);
		dataTypeMapping.setDestDbType(destDbType);
		dataTypeMapping.setSourceTypeName("char");
		dataTypeMapping.setSourcePrecision(-1);
		dataTypeMapping.setSourceDefaultValue(null);
		dataTypeMapping.setSourceScale(-1);
		dataTypeMapping.setDestTypeName("char");
		dataTypeMapping.setDestPrecision(-1);
		dataTypeMapping.setDestScale(-1);
		dataTypeMapping.setDestDefaultValue(null);
		dataTypeMapping.setType(DataTypeMapping.TYPE_USER);
		// Subclasses can change the sub type stamped on new rows by overriding getSubType.
		dataTypeMapping.setSubType(getSubType());
		dataTypeMapping.setDestIsChar(false);
		mappingTableViewer.add(dataTypeMapping);
		mappingTableViewer.reveal(dataTypeMapping);
		mappingTableViewer.selectElement(dataTypeMapping);
		dataTypeMapChanged();
	}

	/**
	 * Default sub type for rows made by addDataTypeMap.
	 */
	protected int getSubType() {
		return 1;
	}

	/**
	 * Empty hook called after each add, delete and applied cell edit.
	 */
	protected void dataTypeMapChanged() {

	}

	/**
	 * Does nothing when no row is selected.
	 */
	public void deleteDataTypeMap() {
		Object[] dataTypeMappings = mappingTableViewer.getSelectionElements();
		if (dataTypeMappings == null || dataTypeMappings.length == 0) {
			return;
		}
		// The index is read before removal, because afterwards the element is no longer in the
		// table. For example, deleting selected rows 3 and 4 gives firstIndex 3, and row 2 is
		// selected next.
		int firstIndex = mappingTableViewer.indexOf(dataTypeMappings[0]);
		mappingTableViewer.remove(dataTypeMappings, false);
		if (firstIndex != 0) {
			mappingTableViewer.setSelection(firstIndex - 1);
		} else {
			// Covers deletion from the top row, so the new first row is selected.
			mappingTableViewer.setSelection(0);
		}
		dataTypeMapChanged();
	}
}

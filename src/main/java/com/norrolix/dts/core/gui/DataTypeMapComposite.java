/*
 * Editable table of data type mappings between one source and one destination database type, with
 * one DataTypeMapping per row in a CommonTableViewer. The constructor first resolves the
 * transformer that supplies type names. create() then builds the table, the context menu, the add
 * and delete buttons and a cell editor for each column. Each edit passes through the table's
 * modify override, which parses the editor value, writes it into the DataTypeMapping and then
 * calls dataTypeMapChanged; adding and deleting rows end with the same call. Precision, scale and
 * precision multiplier use -1 for "not set", and such cells are shown blank.
 */
package com.norrolix.dts.core.gui;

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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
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

    /**
     * Numeric DataSourceType codes; when no pluginer is passed they select the matching
     * transformer, and addDataTypeMap stores their type names on each new row.
     */
    private int sourceDbType;
    private int destDbType;
    /**
     * Public so callers can reach the table directly; it is null until the constructor reaches
     * create().
     */
    public CommonTableViewer mappingTableViewer;
    /**
     * Kept as fields because modify() reads their item lists and typed text to turn an edited
     * combo value into a type name.
     */
    private TableComboBoxCellEditorExt sourceTypeComboBoxCellEditor;
    private TableComboBoxCellEditorExt destTypeComboBoxCellEditor;
    /**
     * Supplies the type names offered in the type combos; it may stay null, in which case only
     * SQLUtil.DM_DB_TYPES are offered.
     */
    private IPluginer pluginer;

	public DataTypeMapComposite(IPluginer pluginer, int sourceDbType, int destDbType, Composite parent, int style) {
		super(parent, style);
		this.pluginer = pluginer;
		this.sourceDbType = sourceDbType;
        this.destDbType = destDbType;
        // Without a given pluginer, the first registered transformer whose source and destination
        // codes both match is used, and any exception leaves pluginer null. This lookup must
        // finish before create(), because getTypeNames reads pluginer.
        if (pluginer == null) {
            try {
                TransformerRegistry transformerRegistry = TransformerRegistry.getInstance();
                ITransformer[] transformers = transformerRegistry.getTransformers();
                if (transformers != null && transformers.length > 0) {
                    for (ITransformer transformer : transformers) {
                        if (sourceDbType == transformer.getSourceType() && destDbType == transformer.getDestType()) {
                            this.pluginer = transformer;
                            break;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
		create();
	}

	private void create() {
		// Built first because the menu, the buttons' selection tracking and every cell editor
		// attach to its table.
		mappingTableViewer = createTableViewer(this);

		// The context menu offers the same add and delete operations as the buttons.
		MenuManager popupMenuManager = new MenuManager();
		createPopupActions(popupMenuManager);
		Menu menu = popupMenuManager.createContextMenu(mappingTableViewer.getTable());
		mappingTableViewer.getTable().setMenu(menu);

		// Two columns so the add and delete buttons sit side by side, aligned to the right.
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

		// One text editor is shared by all free-text columns. Null values are skipped and all
		// others are passed on as strings, because getColumnText returns Integer or Float objects
		// for number cells and the text editor needs a string.
		TextCellEditor textCellEditor = new TextCellEditor(mappingTableViewer.getTable()) {
			@Override
			protected void doSetValue(Object value) {
				if (value == null)
					return;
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

        // The type combos are not READ_ONLY, so a type name missing from the list can be typed in;
        // modify() reads that typed text.
        sourceTypeComboBoxCellEditor =
                new TableComboBoxCellEditorExt(mappingTableViewer, getTypeNames(true), SWT.BORDER);
        sourceTypeComboBoxCellEditor.setVisibleItemCount(10);
		mappingTableViewer.setCellEditor(0, sourceTypeComboBoxCellEditor);

		destTypeComboBoxCellEditor = 
	             new TableComboBoxCellEditorExt(mappingTableViewer, getTypeNames(false), SWT.BORDER);
		destTypeComboBoxCellEditor.setVisibleItemCount(10);
		mappingTableViewer.setCellEditor(4, destTypeComboBoxCellEditor);

        // Item order matters: modify() maps index 0 to true and index 1 to false.
        TableComboBoxCellEditorExt comboBoxCellEditor1 =
                new TableComboBoxCellEditorExt(mappingTableViewer,
                        new String[]{Messages.getMessage("bool.true"), Messages.getMessage("bool.false")}, SWT.READ_ONLY);
	    mappingTableViewer.setCellEditor(7, comboBoxCellEditor1);
		
		// The table starts with no rows; they arrive through setElements or addDataTypeMap. The
		// order of the column names must match the indexes used by getColumnText, doCanModify,
		// modify and the editors set above.
		mappingTableViewer.setElements(getColumnNames(), new DataTypeMapping[]{});
		
		// Called last, after columns and editors exist.
		setTableViewerProp(mappingTableViewer);
	}

    /**
     * Returns the pluginer's dialect type names for the requested side. For a DM7 side, any DM
     * built-in names not already listed are appended after the dialect names, so dialect [INT,
     * TEXT] plus built-in [INT, CHAR] gives [INT, TEXT, CHAR].
     */
    private String[] getTypeNames(boolean source) {
        List<String> typeNames = new ArrayList<>();
        if (pluginer != null) {
            typeNames.addAll(Arrays.asList(pluginer.getDialectAdapter().getSupportTypeNames(source)));
            int dataSourceType = source ? pluginer.getSourceType() : pluginer.getDestType();
            // 1: DM data source, also offer the built-in DM types
            if (dataSourceType == DataSourceType.DM7) {
                Stream.of(SQLUtil.DM_DB_TYPES).forEach(e -> {
                    if (!typeNames.contains(e)) {
                        typeNames.add(e);
                    }
                });
            }
            return typeNames.toArray(new String[0]);
        } else {
            return SQLUtil.DM_DB_TYPES;
        }
    }

	/**
	 * Empty hook for subclasses to adjust the viewer once create() has set columns, editors and
	 * the empty row list.
	 */
	protected void setTableViewerProp(CommonTableViewer tableViewer){
		
	}
	
	public void setElements(Object[] elements){
		mappingTableViewer.setElements(elements);
	}
	
	public void refresh(){
	    mappingTableViewer.refresh();
	}

	public Object[] getElements() {
		return this.mappingTableViewer.getElements();
	}

	protected void createPopupActions(MenuManager popupMenuManager) {
		popupMenuManager.add(new AddAction());
		popupMenuManager.add(new DeleteAction());
	}
	
	protected void createActionButtons(Composite btnComposite) {
		Button addButton = new Button(btnComposite, SWT.PUSH);
		addButton.setText(Messages.getMessage("dialog.button.add"));
		addButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				DataTypeMapComposite.this.addDataTypeMap();
			}
		});

		final Button delButton = new Button(btnComposite, SWT.PUSH);
		delButton.setText(Messages.getMessage("dialog.button.del"));
		delButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				DataTypeMapComposite.this.deleteDataTypeMap();
			}
		});

		// The delete button starts disabled when nothing is selected and then follows the
		// selection, enabled only while at least one row is selected.
		Object[] selectElements = this.mappingTableViewer.getSelectionElements();
		if (selectElements == null || selectElements.length == 0)
            delButton.setEnabled(false);
        this.mappingTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                delButton.setEnabled(event.getSelection().isEmpty() ? false : true);
            }
        });
	}

	/**
	 * Eleven columns; the position of each name is the column index used everywhere else in this
	 * class.
	 */
	protected String[] getColumnNames() {
		return new String[] 
				{ Messages.getMessage("datatypemapping.column.sourcedatatype"), 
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
	 * Destination precision (column 5) is editable only while no multiplier is set (-1), because
	 * with a multiplier the cell shows a formula instead. The type column (10) is read-only, and
	 * every other column is editable.
	 */
	protected boolean doCanModify(Object element, int columnIndex) {
		if(columnIndex == 5){
			DataTypeMapping dataTypeMapping = (DataTypeMapping) element;
			if(dataTypeMapping.getDestPrecisionTimes() == -1){
				return true;
			}else{
				return false;
			}
		
		}else if(columnIndex == 7){
			    return true;
		}else if(columnIndex == 10) {
            return false;
        } else
			return true;
	}

	private CommonTableViewer createTableViewer(final Composite parent) {
		CommonTableViewer table = new CommonTableViewer(parent, SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL | SWT.FULL_SELECTION | SWT.BORDER){
			@Override
			protected boolean canModify(Object element, int columnIndex) {
				return DataTypeMapComposite.this.doCanModify(element, columnIndex);
			}

			@Override
			protected Object getColumnText(Object element, int columnIndex) {
				// Unset numbers (-1) are returned as an empty string, and set numbers as Integer
				// or Float objects.
				DataTypeMapping dataTypeMapping = (DataTypeMapping) element;
				switch (columnIndex) {
				case 0:
					return dataTypeMapping.getSourceTypeName();
				case 1: {
					int i = dataTypeMapping.getSourcePrecision();
					return (i == -1 ? "" : Integer.valueOf(i));
				}
				case 2: {
					int i = dataTypeMapping.getSourceScale();
					return (i == -1 ? "" : Integer.valueOf(i));
				}
				case 3:
					return dataTypeMapping.getSourceDefaultValue();
				case 4:
					return dataTypeMapping.getDestTypeName();
				// With a multiplier set, the cell shows the source precision label, an asterisk
				// and the factor instead of a fixed precision; for example, a factor of 2.0 shows
				// as label*2.0.
				case 5: {
					if (dataTypeMapping.getDestPrecisionTimes() != -1)
						return Messages.getMessage("datatypemapping.column.sourceprecision") + "*"
								+ dataTypeMapping.getDestPrecisionTimes();
					else {
						int i = dataTypeMapping.getDestPrecision();
						return (i == -1 ? "" : Integer.valueOf(i));
					}
				}
				case 6: {
					float times = dataTypeMapping.getDestPrecisionTimes();
					return (times == -1 ? "" : Float.valueOf(times));
				}
				case 7: {
                    return dataTypeMapping.isDestIsChar() ? Messages.getMessage("bool.true") : Messages.getMessage("bool.false");
                }
				case 8: {
                    int i = dataTypeMapping.getDestScale();
                    return (i == -1 ? "" : Integer.valueOf(i));
                }
				case 9:
					return dataTypeMapping.getDestDefaultValue();
                case 10:
                    // 1: built-in (default) mapping
                    return dataTypeMapping.getType() == DataTypeMapping.TYPE_SYSTEM ?
                            Messages.getMessage("dts.dialog.dataTypeMappingDialog.typeCombo.item.def") : Messages
                            .getMessage("dts.dialog.dataTypeMappingDialog.typeCombo.item.user");
				default:
					return "";
				}
			}

			@Override
            protected int getColumnStyle(int columnIndex) {
			    // Only the type column is centred.
			    if (columnIndex == 10) {
                    return SWT.CENTER;
                }
                return SWT.LEFT;
            }
			
			@Override
			protected void modify(Object element, int columnIndex, Object value) {
				// A null value leaves the row unchanged and does not reach dataTypeMapChanged.
				if(value == null) return;
				DataTypeMapping dataTypeMapping = (DataTypeMapping) element;
				// The combo editors deliver the chosen item index as text. "-1" is treated as no
				// item chosen, so the text typed into the combo is used instead; otherwise "2",
				// for example, becomes getItems()[2].
				if (columnIndex == 0) {
				    if(StringUtil.equals(value.toString(), "-1")){
                        value = DataTypeMapComposite.this.sourceTypeComboBoxCellEditor.getText();
                    }else{
                        value = DataTypeMapComposite.this.sourceTypeComboBoxCellEditor.getItems()
                                [Integer.parseInt(value.toString())];
                    }

				}
				if (columnIndex == 4){
				    if(StringUtil.equals(value.toString(), "-1")){
				        value = DataTypeMapComposite.this.destTypeComboBoxCellEditor.getText();
                    }else{
                        value = DataTypeMapComposite.this.destTypeComboBoxCellEditor.getItems()
                                [Integer.parseInt(value.toString())];
                    }
                }
                
                // An empty type name is rejected with an error dialog, and the row keeps its old
                // type.
                if (columnIndex == 0 || columnIndex == 4) {

                    String temp = String.valueOf(value);
                    if (StringUtil.isEmpty(temp)) {
                        SimpleMessageDialog.openError(parent.getShell(),
                                Messages.getMessage("datatypemapping.error.checkdatatype"));
                        return;
                    }
                    if (columnIndex == 0)
                        dataTypeMapping.setSourceTypeName(temp);
                    else
                        dataTypeMapping.setDestTypeName(temp);
                    super.modify(element, columnIndex, value);
				
				} else if (columnIndex == 6) {
					// Empty input or the localized "no" tip text resets the multiplier to -1, and
					// "1.5" sets 1.5. Unparsable text shows an error and keeps the old value. The
					// whole row is refreshed because the text of column 5 depends on the
					// multiplier.
					float times = -1;

					String temp = value == null ? "" : String.valueOf(value);
					if (!StringUtil.isEmpty(temp))
						try {
							if (!Messages.getMessage("datatypemapping.tip.no").equals(temp))
								times = Float.parseFloat(temp);
						} catch (NumberFormatException e) {
							SimpleMessageDialog.openError(parent.getShell(),
									Messages.getMessage("datatypemapping.error.checknum"));
							return;
						}
					dataTypeMapping.setDestPrecisionTimes(times);
					refresh(element);

				} else if (columnIndex == 1 || columnIndex == 2 || columnIndex == 5 || columnIndex == 8) {
					// Whole numbers are parsed the same way: empty input or the "no" tip gives -1,
					// and "10" gives 10. "10.5" shows an error and leaves the row unchanged. The
					// cell then receives "" for -1 or the Integer otherwise.
					int num = -1;

					String temp = value == null ? "" : String.valueOf(value);
					if (!StringUtil.isEmpty(temp))
						try {
							if (!Messages.getMessage("datatypemapping.tip.no").equals(temp))
								num = Integer.parseInt(temp);
						} catch (NumberFormatException e) {
							SimpleMessageDialog.openError(parent.getShell(),
									Messages.getMessage("datatypemapping.error.checknum"));
							return;
						}
					if (columnIndex == 1)
						dataTypeMapping.setSourcePrecision(num);
					else if (columnIndex == 2)
						dataTypeMapping.setSourceScale(num);
					else if (columnIndex == 5)
						dataTypeMapping.setDestPrecision(num);
					else if (columnIndex == 6) {
						dataTypeMapping.setDestPrecisionTimes(num);
						refresh(element);
					} else if (columnIndex == 8) {
						dataTypeMapping.setDestScale(num);
					}

					super.modify(element, columnIndex, num == -1 ? "" : Integer.valueOf(num));
				} else if (columnIndex == 3 || columnIndex == 9) {
					// Default values are stored exactly as typed, without parsing.
					String temp = String.valueOf(value);
					if(columnIndex == 3)
						dataTypeMapping.setSourceDefaultValue(temp);
					else
						dataTypeMapping.setDestDefaultValue(temp);

				    super.modify(element, columnIndex, value);
				} else if (columnIndex == 7) {
                    // This combo follows the same "-1"/index convention as the type combos: "-1"
                    // counts as true, index 0 (the true item) gives true, and index 1 gives false.
                    // The cell receives the localized label, not the boolean.
                    if(StringUtil.equals(value.toString(), "-1")){
                        value = true;
                    }else{
                        value = Integer.parseInt(value.toString()) == 0;
                    }
                    dataTypeMapping.setDestIsChar((Boolean) value);
				    super.modify(element, columnIndex, ((Boolean) value) ? Messages.getMessage("bool.true") : Messages.getMessage("bool.false"));
                }

                // Runs after every edit that passed the checks above; the early returns for
                // invalid input skip it.
                DataTypeMapComposite.this.dataTypeMapChanged();
            }

			@Override
			protected int getColumnWidth(int index) {
				return DataTypeMapComposite.this.doGetColumnWidth(index);
			}
		};

		return table;
	}

    /**
     * Column 6 (precision multiplier) gets 180 pixels and every other column gets 100; subclasses
     * can override this.
     */
    protected int doGetColumnWidth(int index) {
        if (6 == index) {
            return 180;
        }
        return 100;
    }

	/**
	 * Context-menu entry that does the same as the add button.
	 */
	class AddAction extends Action {
		public AddAction() {
			String message = Messages.getMessage("dialog.button.add");
			setText(message);
		}

		@Override
		public void run() {
			DataTypeMapComposite.this.addDataTypeMap();
		}
	}

	/**
	 * Context-menu entry that does the same as the delete button.
	 */
	class DeleteAction extends Action {
		public DeleteAction() {
			String message = Messages.getMessage("dialog.button.del");
			setText(message);
		}

		@Override
		public void run() {
			DataTypeMapComposite.this.deleteDataTypeMap();
		}
	}
	

	/**
	 * A new row defaults to char on both sides, with precision and scale unset (-1), no default
	 * values and no forced char. It is marked user-defined and takes getSubType(). The row is then
	 * scrolled into view and selected so it can be edited at once.
	 */
	public void addDataTypeMap() {
        DataTypeMapping mapping = new DataTypeMapping();
        mapping.setSourceDbType(DataSourceType.getTypeName(sourceDbType));
        mapping.setDestDbType(DataSourceType.getTypeName(destDbType));

        mapping.setSourceTypeName("char");
        mapping.setSourcePrecision(-1);
        mapping.setSourceDefaultValue(null);
        mapping.setSourceScale(-1);

        mapping.setDestTypeName("char");
        mapping.setDestPrecision(-1);
        mapping.setDestScale(-1);
        mapping.setDestDefaultValue(null);
        // 2: user-defined mapping
        mapping.setType(DataTypeMapping.TYPE_USER);
        mapping.setSubType(getSubType());
        mapping.setDestIsChar(false);

        mappingTableViewer.add(mapping);
        mappingTableViewer.reveal(mapping);
        mappingTableViewer.selectElement(mapping);
        dataTypeMapChanged();
    }

    /**
     * Sub-type given to new rows; this class returns 1.
     */
    protected int getSubType() {
        return 1;
    }

    /**
     * Called after every add, delete and accepted edit; it is empty in this class.
     */
    protected void dataTypeMapChanged() {
        // do nothing
    }

    /**
     * Removes every selected row and then selects the row just above the first element of the
     * selection, or row 0 when that element was at the top. For example, deleting rows 3 and 4
     * selects row 2. Nothing happens when no row is selected.
     */
    public void deleteDataTypeMap() {
		Object[] selectElements = this.mappingTableViewer.getSelectionElements();
		if (selectElements == null || selectElements.length == 0) {
            return;
        }
		
		int firstIndex = this.mappingTableViewer.indexOf(selectElements[0]);
		this.mappingTableViewer.remove(selectElements, false);
		if (firstIndex != 0)
			this.mappingTableViewer.setSelection(firstIndex - 1);
		else
			this.mappingTableViewer.setSelection(0);

        dataTypeMapChanged();
	}
}

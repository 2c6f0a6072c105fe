/*
 * Builds a checkable five-column table of JDBCProperty rows (name, required, value, default,
 * description) and keeps selectedPropertyMap, keyed by property name, in step with the checks and
 * edits. Checking a row gives its value column an editor, a read-only combo when the property has
 * choices and a text editor otherwise; unchecking removes the map entry and disposes that editor.
 * Editing a value stores it on the property and puts the property in the map. Double-clicking a
 * cell outside the value column opens its text in a ViewDataDetailDialog, and right-clicking the
 * name, value or default column offers to copy the property name. On creation and on refresh, rows
 * already in the map are checked again.
 */
package com.norrolix.dts.core.gui;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.TableCell;
import com.norrolix.common.gui.table.TableComboBoxCellEditorExt;
import com.norrolix.common.gui.table.TableTextCellEditor;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.model.BaseFilter;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.JDBCProperty;
import com.norrolix.dts.core.model.TransformObjectFilter;

import java.util.Map;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.MenuDetectEvent;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * 表单主要用来编辑url属性
 */
public class UrlPropertyComposite extends Composite {
	protected JDBCProperty[] jdbcProperties;
	protected DtsTableViewer propertyTableViewer;
	/**
	 * Held by reference, so the caller sees every put and remove made by this composite.
	 */
	protected Map<String, Object> selectedPropertyMap;
	
	public UrlPropertyComposite(JDBCProperty[] jdbcProperties,Map<String, Object> selectedPropertyMap,Composite parent, int style) {
		super(parent, style);
		this.jdbcProperties = jdbcProperties;
		this.selectedPropertyMap = selectedPropertyMap;
		// create reads both fields, so they must be assigned before it runs.
		create();
	}

	private void create() {
		propertyTableViewer = createTableViewer(this);
		propertyTableViewer.getTable().addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				Item tableItem = (Item)event.item;
				// Selection events that are not on a row carry no item and are ignored.
				if(tableItem==null) {
					return;
				}
				boolean checked = propertyTableViewer.isChecked(tableItem);
				JDBCProperty property = (JDBCProperty)tableItem.getData();
				int rowIndex = propertyTableViewer.indexOf(tableItem);
				// The old value-column editor is read first so it can be replaced when the row is
				// checked, or disposed when it is unchecked.
				CellEditor prevEditor = propertyTableViewer.getCellEditor(rowIndex, 2);
				// This runs for any selection of a checked row, not only a click on its box, so
				// selecting a checked row builds a fresh editor.
				if(checked) {
					if(prevEditor!=null) {
						prevEditor.dispose();
					}
					if(property.getChoices()!=null && property.getChoices().length>0) {
						CellEditor editor = new TableComboBoxCellEditorExt(propertyTableViewer, property.getChoices(),SWT.READ_ONLY | SWT.BORDER) {
							@Override
							protected Object doGetValue() {
								// Returns the chosen text instead of its index; with nothing
								// chosen the index is -1, this gives null, and modify ignores
								// null.
								int index = (Integer)super.doGetValue();
								if(index<0 || index>=getItems().length) {
									return null;
								}
								return getItems()[index];
							}
						};
						propertyTableViewer.setCellEditor(rowIndex, 2, editor);
					}else {
						propertyTableViewer.setCellEditor(rowIndex, 2, new TableTextCellEditor(propertyTableViewer, 2));
					}
				}
				// The map changes only when the check box itself was clicked.
				if(event.detail==SWT.CHECK) {
					if(checked) {
						//将该选择的url属性添加到selectedPropertyMap中
						selectedPropertyMap.put(property.getName(), property);
					}else {
						selectedPropertyMap.remove(property.getName());
						if(prevEditor!=null) {
							prevEditor.dispose();
						}
						
					}
				}
			}
		});
		propertyTableViewer.getProxy().getControl().addMouseListener(new MouseAdapter() {
			public void mouseDoubleClick(MouseEvent e) {
				TableCell cell = propertyTableViewer.getTableCell(e.x, e.y);
				if(cell==null) {
					return;
				}
				if(cell.getColumn()==2) {//可编辑列双击的时候不打开文本框
					return;
				}
				JDBCProperty jdbcProperty = (JDBCProperty)propertyTableViewer.getElement(cell.getRow());
				Object text = propertyTableViewer.getColumnTextPublic(jdbcProperty, cell.getColumn());
				if(text==null) {
					return;
				}
				ViewDataDetailDialog dialog = new ViewDataDetailDialog(getShell(), text.toString());
				dialog.open();
			}
		});
		propertyTableViewer.getProxy().getControl().addMenuDetectListener(new MenuDetectListener() {
			@Override
			public void menuDetected(MenuDetectEvent e) {
				// The event gives display coordinates; they are converted to control coordinates
				// to find the cell, while the menu itself is placed at the display point.
				Point point = propertyTableViewer.getProxy().getControl().toControl(e.x, e.y);
				TableCell cell = propertyTableViewer.getTableCell(point.x, point.y);
				int colIndex = cell == null ? -1 : cell.getColumn();
				if(cell!=null&&(colIndex==0||colIndex==2||colIndex==3)) {
					JDBCProperty jdbcProperty = (JDBCProperty)propertyTableViewer.getElement(cell.getRow());
					// The name is captured now, so Copy puts the property name on the clipboard
					// whichever of the three columns was clicked.
					String propertyName = jdbcProperty.getName();

					Menu menu = new Menu(propertyTableViewer.getProxy().getControl());
					MenuItem menuItem = new MenuItem(menu, SWT.NONE);
					menuItem.setText(Messages.getMessage("dts.dialog.SelectUrlPropertyDialog.rightClick.copy"));
					menuItem.addListener(SWT.Selection, event->{
						Clipboard clipboard = new Clipboard(menu.getDisplay());
						clipboard.setContents(new Object[] {propertyName}, new Transfer[] {TextTransfer.getInstance()});
						clipboard.dispose();
					});
					// Disposal is put off with asyncExec so the menu is not destroyed while its
					// own events are still being handled.
					menu.addListener(SWT.Hide, hideEvent -> menu.getDisplay().asyncExec(menu::dispose));
					menu.setLocation(e.x, e.y);
					menu.setVisible(true);
				}
			}
		});
		propertyTableViewer.getTable().setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true));
		//初始化数据渲染表格
		propertyTableViewer.setElements(getColumnNames(), jdbcProperties);
		// Programmatic setChecked sends no Selection event, so this only restores check marks and
		// does not touch the map.
		if(selectedPropertyMap != null) {
			for(Map.Entry<String,Object> entry:selectedPropertyMap.entrySet()) {
				int rowIndex = propertyTableViewer.indexOf(entry.getValue());
				if(rowIndex!=-1) {
					propertyTableViewer.setChecked(entry.getValue(), true);
				}
			}
		}
		setTableViewerProp(propertyTableViewer);
	}

	private DtsTableViewer createTableViewer(Composite parent) {
		DtsTableViewer propertyTableViewer = new DtsTableViewer(parent, SWT.MULTI | SWT.FULL_SELECTION | SWT.CHECK| SWT.BORDER| SWT.V_SCROLL | SWT.H_SCROLL) {
			@Override
			protected boolean canModify(Object element, int ColumnIndex) {
				// The value column can be edited only while its row is checked.
				if(ColumnIndex==2 && isChecked(getItem(element))) {
					return true;
				}
				return false;
			}
			
			@Override
			public Object getColumnText(Object element, int columnIndex) {
				JDBCProperty propertyInfo = (JDBCProperty)element;
				switch (columnIndex) {
				case 0:
					return propertyInfo.getName();
				case 1:
					return propertyInfo.isRequired();
				case 2:
					return propertyInfo.getValue();
				case 3:
					return propertyInfo.getDefaultValue();
				case 4:
					return propertyInfo.getDescription();
				}
				return "";
			}

			@Override
			protected int getColumnStyle(int columnIndex) {
				return doGetColumnStyle(columnIndex);
			}

			@Override
			protected void modify(Object element, int columnIndex, Object newValue) {
				// A null value, as from a combo with nothing chosen, leaves the property
				// unchanged.
				if (newValue == null) {
					return;
				}
				JDBCProperty propertyInfo = (JDBCProperty)element;
				String temp = String.valueOf(newValue);
				// Clearing a required property's value is refused with an error dialog, and the
				// old value stays.
				if(StringUtil.isEmpty(temp)&&propertyInfo.isRequired()) {
					SimpleMessageDialog.openError(parent.getShell(), Messages.getMessage("dts.dialog.SelectUrlPropertyDialog.notNullError"));
					return;
				}
				propertyInfo.setValue(newValue.toString());
				//将该选择的url属性添加到selectedPropertyMap中
				selectedPropertyMap.put(propertyInfo.getName(),propertyInfo);
				// The row is redrawn with the new value before the base class handles the edit.
				this.refresh(element);
				super.modify(element, columnIndex, newValue);
			}

			@Override
			protected int getColumnWidth(int columnIndex) {
				return doGetColumnWidth(columnIndex);
			}

			@Override
			protected boolean isElementFiltered(Object element, BaseFilter filter, boolean OnlyUI) {
				// Elements must be BaseItem once a name filter is set; matching is a
				// case-insensitive substring test, so filter "ab" keeps source schema "XABY".
				if(filter==null ||StringUtil.isEmpty(((TransformObjectFilter)filter).getNameFilter())) {
					return false;
				}
				BaseItem item = (BaseItem)element;
				String objectName = item.getSourceSchema();
				if(objectName.toUpperCase().indexOf(((TransformObjectFilter)filter).getNameFilter().toUpperCase())==-1) {
					return true;
				}
				return false;
			}

			protected boolean isSameEditor(int columnIndex) {
				return false;
			}

			// When sorted, rows are matched by identity in display order; otherwise the element
			// array is searched with equals.
			public int indexOf(Object element,boolean sorted) {
				if(sorted) {
					Item[] items = this.getItems();
					for(int i=0;i<items.length;i++) {
						if(items[i].getData()==element) {
							return i;
						}
					}
					return -1;
				}
				Object[] elements = this.getElements();
				for(int i=0;i<elements.length;i++) {
					if(elements[i].equals(element)) {
						return i;
					}
				}
				return -1;
			}
			
		};
		return propertyTableViewer;
	}
	
	protected int doGetColumnStyle(int columnIndex) {
		if(columnIndex==1) {
			return SWT.CENTER;
		}
		return SWT.LEFT;
	}

	protected int doGetColumnWidth(int columnIndex) {
		// Widths are in pixels, and any column past 4 also gets 220.
		switch (columnIndex) {
		case 0:
			return 280;
		case 1:
			return 50;
		case 2:
			return 150;
		case 3:
			return 120;
		case 4:
			return 220;
		}
		return 220;
	}

	/**
	 * Empty hook for subclasses, called at the end of create once the rows and checks are in
	 * place.
	 */
	protected void setTableViewerProp(DtsTableViewer tableViewer) {

	}


	public void setElements(Object [] elements) {
		propertyTableViewer.setElements(elements);
	}
	
	public void refresh() {
		propertyTableViewer.refresh();
		// Checks are applied again from the map after the redraw, as in create.
		if(selectedPropertyMap != null) {
			for(Map.Entry<String,Object> entry:selectedPropertyMap.entrySet()) {
				int rowIndex = propertyTableViewer.indexOf(entry.getValue());
				if(rowIndex!=-1) {
					propertyTableViewer.setChecked(entry.getValue(), true);
				}
			}
		}
	}
	
	public Object[] getElements() {
		return propertyTableViewer.getElements();
	}
	
	protected String[] getColumnNames() {
		return new String[] { Messages.getMessage("dts.dialog.SelectUrlPropertyDialog.column.name"),Messages.getMessage("dts.dialog.SelectUrlPropertyDialog.column.required"),
				Messages.getMessage("dts.dialog.SelectUrlPropertyDialog.column.value"),Messages.getMessage("dts.dialog.SelectUrlPropertyDialog.column.defaultValue"),Messages.getMessage("dts.dialog.SelectUrlPropertyDialog.column.description")};
	}
}

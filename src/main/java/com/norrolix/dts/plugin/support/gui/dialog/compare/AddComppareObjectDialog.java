/*
 * Loads every object from either the source side or the destination side of a comparator and shows
 * them in a checkable, sortable and filterable table. On OK, the checked objects are handed to the
 * comparator to become compare items. afterCreate fetches the objects under a progress dialog into
 * totalObjects, then refreshes the type combo and the table. The table viewer reads totalObjects
 * through getTotalElements and writes each check mark back onto its TransformObject, so okPressed
 * and the analysis button both read selection from the objects themselves. okPressed fills
 * selected before doService, and service passes it on together with the two checkbox flags.
 */
package com.norrolix.dts.plugin.support.gui.dialog.compare;

import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.dialog.ProgressDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.TableViewerComparator;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.dts.Globals;
import com.norrolix.dts.core.gui.BaseDtsDialog;
import com.norrolix.dts.core.gui.DtsTableViewer;
import com.norrolix.dts.core.model.BaseFilter;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.core.model.TransformObject;
import com.norrolix.dts.core.model.TransformObjectFilter;
import com.norrolix.dts.core.service.IDbService;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.core.transformer.compare.BaseComparator;
import com.norrolix.dts.core.transformer.compare.IComparator;
import com.norrolix.dts.plugin.support.gui.GUIUtil;
import com.norrolix.dts.plugin.support.gui.dialog.TransformAnalyProgressTask;
import com.norrolix.dts.plugin.support.task.TaskComputation;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.ExceptionDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class AddComppareObjectDialog extends BaseDtsDialog{
	/**
	 * Cast to IComparator when loading objects and to BaseComparator when adding items, so the
	 * instance passed in must be both.
	 */
	private IPluginer comparator;
	/**
	 * Replaced by a new list on each load in afterCreate, and re-sorted in place when the schema
	 * or name column is sorted.
	 */
	protected List<TransformObject> totalObjects = new ArrayList<TransformObject>();
	/**
	 * True works on the source side (service, session, title, help id); false works on the
	 * destination side.
	 */
	private boolean source;
	
	private DtsTableViewer tableViewer;
	private boolean asynAddDest = true; //是否异步添加目标对象
	private boolean ignoreCase = false; //是否忽略大小写
	//上一轮中用户选择的源对象
	private List<BaseItem> existCompareItems;
	
	public AddComppareObjectDialog(Shell parent, IPluginer comparator, boolean source, List<BaseItem> existCompareItems) {
		super(parent);
		this.comparator = comparator;
		this.source = source;
		this.existCompareItems = existCompareItems;
	}
	
	private String getDesc() {
		return source ? Messages.getMessage("source.name") : Messages.getMessage("dest.name");
	}

	@Override
	protected void configureShell(Shell newShell) {
		newShell.setSize(950, 660);
		super.configureShell(newShell);
		newShell.setText(Messages.getMessage("dts.dialog.AddCompareObjectDialog.title", new Object[] { getDesc() }));
		// Each side gets its own help context id.
		WorkbenchManager.setHelp(newShell, source ? "com.norrolix.dts.CompAddSourceObjectDialog":
			"com.norrolix.dts.CompAddDestObjectDialog");
		
	}
	
	protected boolean isShowProgressBar() {
		return true;
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// The button bar's grid gets one extra column of unequal width, so the checkbox composite
		// built here takes its own cell before super adds the standard buttons.
		GridData data = new GridData(SWT.END, SWT.CENTER, true, false);
		parent.setLayoutData(data);
		((GridLayout)parent.getLayout()).makeColumnsEqualWidth=false;
		((GridLayout)parent.getLayout()).numColumns++;
		final Composite aboutButtonComposite = new Composite(parent, SWT.NONE);
		aboutButtonComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		aboutButtonComposite.setFont(parent.getFont());
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		aboutButtonComposite.setLayout(gridLayout);
		
		final Button asynButton = new Button(aboutButtonComposite, SWT.CHECK);
		// The label names the opposite side to the one being edited, because this option concerns
		// adding the counterpart objects.
		asynButton.setText(Messages.getMessage("dts.dialog.AddCompareObjectDialog.button.asynButton", new Object[] { source ? Messages.getMessage("dest.name") :  Messages.getMessage("source.name") }));
		asynButton.setFont(JFaceResources.getDialogFont());
		setButtonLayoutData(asynButton);
		asynButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				asynAddDest = asynButton.getSelection();
			}
		});
		// SWT's setSelection does not fire selection listeners; this only makes the checkbox match
		// the field's initial value of true.
		asynButton.setSelection(true);
		final Button ignoreCaseButton = new Button(aboutButtonComposite, SWT.CHECK);
		ignoreCaseButton.setText(Messages.getMessage("dts.button.ignoreCase"));
		ignoreCaseButton.setFont(JFaceResources.getDialogFont());
		setButtonLayoutData(ignoreCaseButton);
		ignoreCaseButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ignoreCase = ignoreCaseButton.getSelection();
			}
		});
		ignoreCaseButton.setSelection(defaultIgnoreCase());
		// setSelection fired no event, so this notification copies the default into the ignoreCase
		// field through the listener above.
		ignoreCaseButton.notifyListeners(SWT.Selection, null);
		super.createButtonsForButtonBar(parent);
	}	
	
	/**
	 * 默认是否忽略大小写
	 */
	protected boolean defaultIgnoreCase() {
		// The default is taken from the comparator metadata's isDestObjectNameToUpperCase flag;
		// subclasses may override it.
		return comparator.getMetaData().isDestObjectNameToUpperCase();
	}
	protected Control createDialogArea(Composite parent) {
		parent.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout gridLayout = new GridLayout();
		gridLayout.horizontalSpacing = GUIConstant.HORIZONTAL_SPACING;
		gridLayout.verticalSpacing = 5;
		gridLayout.marginWidth = GUIConstant.HORIZONTAL_MAGIN;
		gridLayout.marginHeight = 0;
		gridLayout.marginTop=3;
		gridLayout.marginBottom=7;
		parent.setLayout(gridLayout);
		
		// composite for options above the table
		Composite optionsComposite = new Composite(parent, SWT.NONE);
		gridLayout = new GridLayout(8, false);
		gridLayout.horizontalSpacing = 6;
		gridLayout.verticalSpacing = 4;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		optionsComposite.setLayout(gridLayout);
		optionsComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

		// Column layout follows the headers set below: 0 is the check box, 1 the schema, 2 the
		// name, 3 the table type, 4 LOB, 5 the row count and 6 the used value.
		tableViewer = new DtsTableViewer(parent) {

			// The check-box column cannot be sorted.
			protected boolean canSort(int columnIndex) {
				if (columnIndex == 0) {
					return false;
				}
				return true;
			}

			@Override
			protected int getColumnStyle(int columnIndex) {
				switch (columnIndex) {
				case 1:
				case 2:
					return SWT.LEFT;
				default:
					return SWT.CENTER;
				}
			}

			@Override
			protected int getColumnWidth(int columnIndex) {
				switch (columnIndex) {
				case 0:
					return 24;
				case 1:
				case 2:
					return 200;
				case 3:
				case 4:
					return 65;
				default:
					return 75;
				}
			}

			@Override
			protected Image getColumnImage(Object element, int columnIndex) {
				// Only the name column has an icon; its type comes from a temporary BaseItem that
				// wraps the object as its source object.
				if (columnIndex != 2) {
					return null;
				}
				TransformObject to = (TransformObject) element;
				BaseItem tempItem = new BaseItem();
				tempItem.setSourceObject(to);
				return GUIUtil.getItemImage(tempItem.getItemType());
			}
			
			// Besides the viewer's own sort, totalObjects itself is reordered for the schema and
			// name columns, and then the data is refreshed. For any other column the comparator
			// returns 0, and Collections.sort is stable, so the list order stays as it was. A null
			// schema counts as "", so objects without a schema sort first under SWT.UP. For names
			// "B" and "A", SWT.UP gives A, B and SWT.DOWN gives B, A.
			@Override
			protected void afterSorted(final int sortColumn, final int direction) {
				super.afterSorted(sortColumn, direction);
				if (direction != SWT.NONE) {
					Collections.sort(totalObjects, new Comparator<TransformObject>() {
						public int compare(TransformObject item1, TransformObject item2) {
							if (sortColumn != 1 && sortColumn != 2) {
								return 0;
							}
							String sourceName1 = "";
							String sourceName2 = "";
							if(sortColumn == 1) {
								if(item1.getSchemaName() != null) {
									sourceName1 = item1.getSchemaName();
								}
								if(item2.getSchemaName() != null) {
									sourceName2 = item2.getSchemaName();
								}
							} else if(sortColumn == 2) {
								sourceName1 = item1.getName();
								sourceName2 = item2.getName();
							}
							
							int result = sourceName1.compareTo(sourceName2);
							if (direction == SWT.UP) {
								return result;
							}
							if (direction == SWT.DOWN) {
								return -result;
							}
							return 0;
						}
					});
					refreshDatas();
				}
			}

			@Override
			public String getColumnText(Object element, int columnIndex) {
				TransformObject item = (TransformObject) element;
				switch (columnIndex) {
				case 1:
					return item.getSchemaName();
				case 2:
					return item.getName();
				case 3:
					// The type text is shown only for Table objects whose type is ItemType.TABLE;
					// every other object shows a blank.
					if (item instanceof Table && ((Table) item).getType() == ItemType.TABLE) {
						return Globals.getTableType((Table) item);
					}
					return "";
				case 4:
					if (item instanceof Table) {
						Table table = (Table) item;
						// LOB shows Yes or No only when column metadata is present; with null or
						// empty columns the cell stays blank.
						if (table.getColumns() != null && table.getColumns().length > 0) {
							return TaskComputation.hasLob(table.getColumns()) ? Messages.getMessage("button.label.Yes") : Messages
									.getMessage("button.label.No");
						}
					}
					return "";
				case 5:
					if (item instanceof Table) {
						// A row count of -1 is shown as a blank cell.
						if(((Table)item).getRowCount() != -1) {
							return String.valueOf(((Table)item).getRowCount());
						}
						return "";
					}
					return "";
				case 6:
					if (item instanceof Table) {
						return ((Table)item).getUsedStr();
					}
					return "";
				}
				return "";
			}
			
			@Override
			protected int compare(int column, Object element1, Object element2) {
				if (column != 5 && column != 6) {
					return super.compare(column, element1, element2);
				}
				
				TransformObject item1 = (TransformObject)element1;
				TransformObject item2 = (TransformObject)element2;
				if(!(item1 instanceof Table) && item2 instanceof Table) {
					return 1;
				}
				if(item1 instanceof Table && !(item2 instanceof Table)) {
					return -1;
				}
				if(!(item1 instanceof Table) && !(item2 instanceof Table)) {
					return super.compare(column, element1, element2);
				}
				
				Table table1 = (Table)element1;
				Table table2 = (Table)element2;
				long value1 = -1, value2 = -1;
				
				if(column == 5) {
					value1 = table1.getRowCount();
					value2 = table2.getRowCount();
				}
				if(column == 6) {
					value1 = table1.getUsed();
					value2 = table2.getUsed();
				}
				if(value1 == value2) {
					return 0;
				} else if(value1 == -1) {
					TableViewerComparator comparator = AddComppareObjectDialog.this.tableViewer.getTableViewerComparator();
					return comparator != null && comparator.getDirection() == SWT.UP ? 1 : -1;
				} else if(value2 == -1) {
					TableViewerComparator comparator = AddComppareObjectDialog.this.tableViewer.getTableViewerComparator();
					return comparator != null && comparator.getDirection() == SWT.UP ? -1 : 1;
				}
				return Long.compare(value2, value1);
			}

			// The check-box column needs no relabel when an element changes.
			protected boolean isLabelProperty(Object element, int columnIndex) {
				switch (columnIndex) {
				case 0:
					return false;
				default:
					return true;
				}
			}

			// Reads the field on every call, so the viewer sees the new list that afterCreate
			// assigns.
			@Override
			protected List getTotalElements() {
				return totalObjects;
			}

			// Check state lives on each object, so it survives paging, filtering and sorting.
			@Override
			protected boolean isElementChecked(Object element) {
				return ((TransformObject) element).isChecked();
			}
			
			protected int getInTableRowIndex(int rowIndex) {
				return pageComposite.getInTableRowIndex(rowIndex);
			};

			@Override
			protected void rowChecked(boolean checked, Object item, int rowIndex, boolean onlyUI) {
				// Mirrors each check change onto the object, which okPressed and the analysis
				// button later read.
				super.rowChecked(checked, item, rowIndex, onlyUI);
					((TransformObject) item).setChecked(checked);
			}

			@Override
			protected boolean isElementFiltered(Object element, BaseFilter filter, boolean onlyUI) {
				// A null filter is passed through as null; any other filter must be a
				// TransformObjectFilter.
				return Globals.isFiltered(((TransformObject) element), filter == null ? null : (TransformObjectFilter) filter);
			}
		};
		tableViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// The table starts with no rows; afterCreate fills it once loading finishes.
		tableViewer.setElements(new String[] { "", Messages.getMessage("schematable.element.object.schema"), Messages.getMessage("dts.mode.transformobject"),
				Messages.getMessage("dts.dialog.ObjectListDialog.tv.column.tableType"),
				Messages.getMessage("dts.dialog.ObjectListDialog.tv.column.tableLob"),
				Messages.getMessage("dts.dialog.ObjectListDialog.tv.column.tableRowCount"),
				Messages.getMessage("dts.dialog.ObjectListDialog.tv.column.tableUsed")}, new Object[0]);
		// This must run after tableViewer is built, because the filter controls and the analysis
		// button both use it.
		createTableTopButtons(optionsComposite);
		tableViewer.createButtons(parent, true, true, true, true, true, null);	
		return parent;
	}

	protected void createTableTopButtons(Composite optionsComposite) {
		tableViewer.createFilterComposite(optionsComposite, true, true, false);
		GridData gridData = new GridData(SWT.END, SWT.CENTER, true, false);
		//top button for datatransform analy 
		Button transformAnalyButton = new Button(optionsComposite, SWT.PUSH);
		transformAnalyButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
		transformAnalyButton.setText(Messages.getMessage("dts.dialog.AddCompareObjectDialog.button.transformAnalyButton"));
		transformAnalyButton.setLayoutData(gridData);
		transformAnalyButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				List<TransformObject> itemList = new ArrayList<TransformObject>();
				TransformObject item = null;
				// Collects the checked objects from all the viewer's elements and shows an error
				// if there are none. Otherwise it opens the analysis progress dialog on them and
				// refreshes the table in the callback.
				List totalItems = tableViewer.getAllElements();
				for (int i = 0; i < totalItems.size(); i++) {
					item = (TransformObject)totalItems.get(i);
					if (item.isChecked()) {
						itemList.add(item);
					}
				}
				if (itemList.size() == 0) {
					SimpleMessageDialog.openError(getShell(), Messages.getMessage("dts.error.no.selectedObject"));
					return;
				} else {
					TransformAnalyProgressTask.openProgressDialog(getShell(), comparator, source, itemList.toArray(new Object[0]), tableViewer,(a)->{
						tableViewer.refreshDatas();
						return null;
					});
				}
			}
		});
	}
	/**
	 * Loading cannot be cancelled; the viewer is updated only in afterFinish, after run has
	 * replaced totalObjects.
	 */
	protected void afterCreate() {
		ProgressDialog.runWithProgress(getParentShell(), new ProgressDialog.Task() {

			public void run() throws Exception {
				totalObjects.clear();
				// The side flag picks both the service and the matching session from the
				// comparator metadata.
				IDbService service = source ? comparator.getSourceService() : comparator.getDestService();
				Session session = source ? comparator.getMetaData().getSourceSession() : comparator.getMetaData().getDestSession();
				totalObjects = ((IComparator) comparator).getAllObjects(service,session, source);
			}

			@Override
			public boolean isCancelable() {
				return false;
			}

			public String getTitle() {
				return Messages.getMessage("dts.dialog.AddCompareObjectDialog.getObject.progress.title");
			}

			@Override
			public void afterFinish() {
				// Builds the distinct type codes in first-seen order after a leading -1; for types
				// 1, 2, 1 the combo receives [-1, 1, 2].
				List<Integer> itemTypes = new ArrayList<>();
				itemTypes.add(-1 );
				for(TransformObject item :totalObjects) {
					int type=item.getType();
					if (!itemTypes.contains(type)) {
						itemTypes.add(type);
					}
				}
				tableViewer.refreshObjTypeCombo(itemTypes.toArray(new Integer[0]));
				tableViewer.refreshDatas();
			}

			public String getName() {
				return getTitle() + "...";
			}

			public void handleException(Throwable t) {
				// A failed load shows an exception dialog, and the table keeps its empty initial
				// state.
				ExceptionDialog.showException(getShell(), Messages.getMessage("error.queryobjinfo"), t, false);
			}
		});
	}

	/**
	 * Filled by okPressed just before doService and read by service.
	 */
	private List<TransformObject> selected;
	/**
	 * Scans the whole totalObjects list, not only the rows on view, so checked objects that are
	 * filtered out are still included. With nothing checked it warns and the dialog stays open. A
	 * failure while adding is reported, but the dialog still closes.
	 */
	protected void okPressed() {
		selected = new ArrayList<>();
		for (int i = 0; i < totalObjects.size(); i++) {
			if (totalObjects.get(i).isChecked()) {
				selected.add(totalObjects.get(i));
			}
		}
		if (selected.size() == 0) {
			SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("dts.dialog.AddCompareObjectDialog.error.noSelect"));
			return;
		} else {
			Throwable t = doService();
			if(t != null) {
				ExceptionDialog.showCommonException(getShell(), Messages.getMessage("dts.dialog.AddCompareObjectDialog.error.failToAdd"), t);
			}
			super.okPressed();
		}
	}

	/**
	 * Passes the side, the asynchronous-add and ignore-case choices, the earlier compare items and
	 * the checked objects to the comparator.
	 */
	protected void service() {
		((BaseComparator)comparator).addSourceDestCompareItem(source, asynAddDest, ignoreCase, existCompareItems, selected);
	}
}

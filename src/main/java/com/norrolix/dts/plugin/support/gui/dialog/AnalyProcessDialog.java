/*
 * Shows how far analysis has got for a list of transform items, in a sortable table whose rows
 * update while analysis runs. On creation it registers a listener on each item's
 * TransformAnalyInfo. Start and end events are posted to the display thread, where the row is
 * refreshed; a failed row gets a clickable link in its status column that opens the stored error.
 * Two read-only combos filter rows by item type and status by rebuilding the table from
 * inputTransformItems, which column sorting reorders in place. close detaches the listeners again.
 */
package com.norrolix.dts.plugin.support.gui.dialog;

import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.table.TableLinkCellEditor;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.dts.core.model.ITransformAnalyListener;
import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.model.TransformAnalyInfo;
import com.norrolix.dts.core.model.TransformItem;
import com.norrolix.dts.core.service.TransformServiceException;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.resource.image.Images;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class AnalyProcessDialog extends AbstractDialog {
	/**
	 * Column order is fixed: index 0 holds only the status icon, 4 is the status column
	 * (LINKED_COL) and 5 the elapsed time, and getColumnText, getColumnWidth and canSort all
	 * switch on these indexes.
	 */
	public static final String[] COLUMN_NAMES = { "", // 图标
			Messages.getMessage("dts.dialog.tableviewer.column.objtype"), // 对象类型
			Messages.getMessage("schematable.column.source"), // 源模式
			Messages.getMessage("schematable.column.sourceobject"), // 源对象
			Messages.getMessage("dts.dialog.tableviewer.column.status"), // 状态
			Messages.getMessage("dts.dialog.tableviewer.column.time") }; // 所用时间
	/**
	 * Entry i of this array backs item-type combo entry i + 1, because entry 0 is the "all"
	 * choice; filter relies on that offset when it reads itemTypes[itemTypeSelect - 1].
	 */
	private static final int[] itemTypes = new int[] { ItemType.QUERY, // 查询
			ItemType.TABLE, // 表
			ItemType.VIEW, // 视图
			ItemType.SCHEMA, // 模式
			ItemType.SEQUENCE, // 序列
			ItemType.PROCEDURE, // 存储过程
			ItemType.FUNCTION, // 函数
			ItemType.PACKAGE, // 包
			ItemType.SYNONYM_PRIVATE, // 同义词
			ItemType.CLASS, // 类
			12, // 包
			ItemType.MVIEW, // 物化视图
			ItemType.TYPE, // 类型
			ItemType.DIRECTORY, // 目录
			ItemType.CONTEXT }; // 上下文
	// 等待、执行中、完成、出错
	private static final int[] statuses = new int[] { TransformAnalyInfo.ANALY_STATUS_WAIT, TransformAnalyInfo.ANALY_STATUS_ANALYING, TransformAnalyInfo.ANALY_STATUS_SUCESS, TransformAnalyInfo.ANALY_STATUS_FAILED };
	protected CommonTableViewer tableViewer;
	protected Text rangeText;
	protected List<TransformItem> inputTransformItems;// 待分析的转换项
	protected Label totalLabel;

	private Combo itemTypeCombo;
	private Combo statusCombo;

	private static final Image waitingImage = ImageFactory.getImage(Images.WAITING);
	private static final Image executingImage = ImageFactory.getImage(Images.EXECUTING);
	private static final Image finishImage = ImageFactory.getImage(Images.FINISH);
	private static final Image errorImage = ImageFactory.getImage(Images.ERROR);

	/**
	 * Status column index; its cells can carry a link editor, so it is excluded from sorting and
	 * its editors are deactivated before rows are rebuilt.
	 */
	private static final int LINKED_COL = 4;

	private Map<TransformItem, TransformAnalyInfo> transformAnalyInfoMap;// 转换项与其分析信息的映射

	/**
	 * Both arguments are kept as references: sorting reorders the caller's list in place, and
	 * statuses are read live from the caller's map. Items with no entry in the map still get a
	 * row, with blank status and time.
	 */
	public AnalyProcessDialog(Shell parent, List<TransformItem> inputTransformItems, Map<TransformItem, TransformAnalyInfo> transformAnalyInfoMap) {
		super(parent, SWT.SHELL_TRIM | SWT.BORDER | SWT.PRIMARY_MODAL);
		this.inputTransformItems = inputTransformItems;
		this.transformAnalyInfoMap = transformAnalyInfoMap;

	}

	// 设置窗口标题、图标与大小
	@Override
	protected void configureShell(Shell shell) {
		shell.setText(Messages.getMessage("dts.dialog.analyProcess.title"));
		shell.setImage(getParentShell().getImage());
		shell.setSize(750, 500);

		super.configureShell(shell);
		WorkbenchManager.setHelp(shell, "com.norrolix.dts.ViewAnalyProcessDialog");
	}

	// 创建对话框内容区域
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite rootComposite = (Composite) super.createDialogArea(parent);

		createContentComposite(rootComposite);

		return rootComposite;
	}

	/**
	 * Detaches the listeners added in createContentComposite before the shell closes, so later
	 * analysis events no longer queue refreshes for this dialog.
	 */
	public boolean close() {

		// 删除事件绑定
		for (TransformItem item : inputTransformItems) {
			TransformAnalyInfo transformAnalyInfo = transformAnalyInfoMap.get(item);
			if (transformAnalyInfo != null) {
				transformAnalyInfo.removeTransformAnalyListeners();
			}
		}
		return super.close();
	}

	protected void createContentComposite(Composite rootComposite) {
		Composite optionsComposite = new Composite(rootComposite, SWT.NONE);
		GridLayout gridLayout = new GridLayout(7, false);
		gridLayout.horizontalSpacing = 6;
		gridLayout.verticalSpacing = 4;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		optionsComposite.setLayout(gridLayout);
		optionsComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

		Label filterLabel = new Label(optionsComposite, SWT.NONE);
		filterLabel.setText(Messages.getMessage("page.label.filter"));
		GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		filterLabel.setLayoutData(gridData);

		itemTypeCombo = new Combo(optionsComposite, SWT.READ_ONLY);
		itemTypeCombo.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				filter();
			}
		});

		statusCombo = new Combo(optionsComposite, SWT.READ_ONLY);
		statusCombo.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				filter();
			}
		});

		totalLabel = new Label(optionsComposite, SWT.NONE);
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gridData.minimumWidth = 100;
		totalLabel.setLayoutData(gridData);
		// Starts as the count of all input items; filter rewrites it with the number of rows
		// actually shown.
		totalLabel.setText("(" + Messages.getMessage("page.label.total") + inputTransformItems.size() + ")" + "  ");

		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		tableViewer = createTableViewer(rootComposite);
		tableViewer.getTable().setLayoutData(gridData);

		for (TransformItem item : inputTransformItems) {
			TransformAnalyInfo transformAnalyInfo = transformAnalyInfoMap.get(item);
			if (transformAnalyInfo != null) {// 先移除旧监听再重新绑定
				transformAnalyInfo.removeTransformAnalyListeners();
				// The listener only schedules work: asyncExec runs the refresh later on the
				// display's thread, where SWT widgets may be touched, and any Throwable at either
				// level is swallowed so nothing propagates back to whoever fires the event.
				transformAnalyInfo.addTransformAnalyListener(new ITransformAnalyListener() {
					public void startAnaly(final TransformItem transformItem) {
						try {
							AnalyProcessDialog.this.getShell().getDisplay().asyncExec(new Runnable() {
								public void run() {
									try {
										refreshTableViewer(transformItem);//更新数据信息
										tableViewer.selectElement(transformItem);
									} catch (Throwable e) {
										// ignore
									}
								}
							});

						} catch (Throwable e) {
							// ignore
						}
					}

					public void endAnaly(final TransformItem transformItem) {
						try {
							AnalyProcessDialog.this.getShell().getDisplay().asyncExec(new Runnable() {
								public void run() {
									try {
										refreshTableViewer(transformItem);
									} catch (Throwable e) {
										// ignore
									}
								}
							});

						} catch (Throwable e) {
							// ignore
						}
					}

				});
			}
		}

		// This first setElements call also supplies the column headers; later calls pass only the
		// rows.
		tableViewer.setElements(COLUMN_NAMES, inputTransformItems.toArray(new TransformItem[inputTransformItems.size()]));

		// Index 0 is the "all" entry, so names are written from index 1 and stay aligned with
		// itemTypes; the status combo below follows the same scheme with statuses.
		String[] itemTypeNames = new String[itemTypes.length + 1];
		itemTypeNames[0] = Messages.getMessage("dts.dialog.analyProcess.itemType.all");
		for (int i = 0; i < itemTypes.length; i++) {
			itemTypeNames[i + 1] = getItemTypeName(itemTypes[i]);
		}
		itemTypeCombo.setItems(itemTypeNames);

		String[] statusStrs = new String[statuses.length + 1];
		statusStrs[0] = Messages.getMessage("dts.dialog.analyProcess.status.all");
		for (int i = 0; i < statuses.length; i++) {
			statusStrs[i + 1] = TransformAnalyInfo.getAnalyStatusStr(statuses[i]);
		}
		statusCombo.setItems(statusStrs);

		itemTypeCombo.select(0);
		statusCombo.select(0);
	}

	/**
	 * Rebuilds the visible rows from inputTransformItems for the current combo choices, then
	 * re-creates the error links and updates the total. When either choice is not "all", items
	 * without analysis info are dropped; when both are "all", every input item is shown.
	 */
	private void filter() {
		int itemTypeSelect = itemTypeCombo.getSelectionIndex();
		int statusSelect = statusCombo.getSelectionIndex();

		// Returns early while a combo has no selection, as when its items have not been set yet.
		if (itemTypeSelect == -1 || statusSelect == -1) {
			return;
		}
		// Link editors are tied to row indexes, so they are deactivated before the rows are
		// replaced and added again afterwards at the rows' new positions.
		tableViewer.deactiveCellEditor(LINKED_COL);
		if (tableViewer.getElementCount() > 0) {
			tableViewer.remove(tableViewer.getElements());
		}

		if (itemTypeSelect != 0 || statusSelect != 0) {
			List<TransformItem> filteredTransformItems = new ArrayList<TransformItem>();
			for (TransformItem item : inputTransformItems) {
				TransformAnalyInfo transformAnalyInfo = transformAnalyInfoMap.get(item);
				if (transformAnalyInfo == null)
					continue;

				// Example: combo index 9 reads itemTypes[8], which is SYNONYM_PRIVATE, so items of
				// either synonym kind pass this check while all other types are skipped.
				if (itemTypeSelect != 0 //
						&& item.getItemType() != itemTypes[itemTypeSelect - 1] //
						&& !(item.getItemType() == ItemType.SYNONYM_PUBLIC && itemTypes[itemTypeSelect - 1] == ItemType.SYNONYM_PRIVATE)) {// 类型11也按同义词显示
					continue;
				}

				if (statusSelect != 0) {// 按分析状态过滤
					if (transformAnalyInfo.getAnalyStatus() != statuses[statusSelect - 1]) {
						continue;
					}
				}

				filteredTransformItems.add(item);
			}
			tableViewer.setElements(filteredTransformItems.toArray(new TransformItem[filteredTransformItems.size()]));
		} else {
			tableViewer.setElements(inputTransformItems.toArray(new TransformItem[inputTransformItems.size()]));
		}

		for (Object element : tableViewer.getElements()) {
			addCellEditor((TransformItem) element);
		}

		totalLabel.setText("(" + Messages.getMessage("page.label.total") + tableViewer.getElementCount() + ")" + "  ");
	}

	/**
	 * Runs on the display thread from the listener; items hidden by the current filter have no row
	 * and are skipped, so they pick up their new state at the next filter.
	 */
	private void refreshTableViewer(TransformItem item) {
		int row = tableViewer.indexOf(item);
		if (row == -1)
			return;

		addCellEditor(item);
		tableViewer.refresh(item);

	}

	private void addCellEditor(TransformItem transformItem) {// 分析出错时在状态列添加可点击的错误链接
		int rowIndex = tableViewer.indexOf(transformItem);
		int columnIndex = LINKED_COL;

		// An existing editor on this cell is deactivated first, so a row that is no longer failed
		// loses its link and a failed row never gets two.
		if (tableViewer.getCellEditor(rowIndex, columnIndex) != null) {
			tableViewer.deactiveCellEditor(columnIndex, rowIndex);
		}

		TransformAnalyInfo transformAnalyInfo = transformAnalyInfoMap.get(transformItem);
		if (transformAnalyInfo == null)
			return;

		if (transformAnalyInfo.getAnalyStatus() == TransformAnalyInfo.ANALY_STATUS_FAILED) {// 出错
			// The status text is wrapped in an anchor so the cell shows as a link; its selection
			// listener opens the stored error for this item.
			TableLinkCellEditor tableLinkCellEditor = new TableLinkCellEditor(tableViewer, SWT.NONE, "<a>" + transformAnalyInfo.getAnalyStatusStr() + "</a>");

			tableLinkCellEditor.addSelectionListener(rowIndex, columnIndex, new LinkListener(transformItem));
			tableViewer.setCellEditor(rowIndex, columnIndex, tableLinkCellEditor);
			tableViewer.activeCellEditor(columnIndex, rowIndex);
		}
	}

	/**
	 * Overridable factory for the table; the anonymous subclass decides sortability, alignment,
	 * widths, cell text and the status icon per column index.
	 */
	protected CommonTableViewer createTableViewer(Composite rootComposite) {
		return new CommonTableViewer(rootComposite, SWT.MULTI | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION) {
			protected boolean canSort(int columnIndex) {
				// Status and time columns cannot be sorted; column 0 can be, but the comparator
				// below has no case for it and leaves the order unchanged.
				if (columnIndex == LINKED_COL || columnIndex == LINKED_COL + 1)
					return false;

				return true;
			}

			protected int getColumnStyle(int columnIndex) {
				switch (columnIndex) {
				case 2:
					return SWT.LEFT;
				case 3:
					return SWT.LEFT;
				default:
					return SWT.CENTER;
				}
			}

			protected int getColumnWidth(int columnIndex) {
				switch (columnIndex) {
				case 0:
					return 21;
				case 1:
					return 80;
				case 2:
					return 150;
				case 3:
					return 200;
				case 4:
					return 65;
				default:
					return 100;
				}
			}

			// After the table sorts, also reorders inputTransformItems by the same key so rows
			// rebuilt by filter come out in the same order. Null schema or object names compare as
			// empty strings and come first when ascending; item type compares by numeric code.
			// Direction UP keeps the comparison, DOWN negates it.
			protected void afterSorted(final int sortColumn, final int direction) {
				super.afterSorted(sortColumn, direction);

				if (direction != SWT.NONE) {
					Collections.sort(inputTransformItems, new Comparator<TransformItem>() {
						public int compare(TransformItem item1, TransformItem item2) {
							if (sortColumn == 2) {
								String source1 = "";
								String source2 = "";
								if (item1.getSourceSchema() != null) {
									source1 = item1.getSourceSchema();
								}
								if (item2.getSourceSchema() != null) {
									source2 = item2.getSourceSchema();
								}
								int result = source1.compareTo(source2);
								if (direction == SWT.UP) {
									return result;
								} else if (direction == SWT.DOWN) {
									return -result;
								}
							} else if (sortColumn == 3) {
								String source1 = "";
								String source2 = "";
								if (item1.getSourceObjectName() != null) {
									source1 = item1.getSourceObjectName();
								}
								if (item2.getSourceObjectName() != null) {
									source2 = item2.getSourceObjectName();
								}
								int result = source1.compareTo(source2);
								if (direction == SWT.UP) {
									return result;
								} else if (direction == SWT.DOWN) {
									return -result;
								}
							} else if (sortColumn == 1) {
								int result = item1.getItemType() - item2.getItemType();
								if (direction == SWT.UP) {
									return result;
								} else if (direction == SWT.DOWN) {
									return -result;
								}
							}

							return 0;
						}
					});
				}
			}

			// Column 0 and any index past 5 get no text; column 0 shows only the image from
			// getColumnImage.
			protected String getColumnText(Object element, int columnIndex) {
				TransformItem item = (TransformItem) element;
				TransformAnalyInfo transformAnalyInfo = transformAnalyInfoMap.get(item);

				switch (columnIndex) {
				case 1:
					return getItemTypeName(item.getItemType());
				case 2:
					return item.getSourceSchema();
				case 3:
					return item.getSourceObjectName();
				case 4:
					return transformAnalyInfo == null ? "" : transformAnalyInfo.getAnalyStatusStr();
				case 5:
					return transformAnalyInfo == null ? "" : getTimeStr(transformAnalyInfo.getTime());
				default:
					return "";
				}
			}

			protected Image getColumnImage(Object element, int columnIndex) {
				if (columnIndex == 0) {
					TransformItem item = (TransformItem) element;
					TransformAnalyInfo transformAnalyInfo = transformAnalyInfoMap.get(item);

					if (transformAnalyInfo == null)
						return null;
					// Picks the icon from the analysis status; a status outside the four known
					// values, like a missing info, gives no icon.
					switch (transformAnalyInfo.getAnalyStatus()) {
					case TransformAnalyInfo.ANALY_STATUS_WAIT:
						return waitingImage;
					case TransformAnalyInfo.ANALY_STATUS_ANALYING:
						return executingImage;
					case TransformAnalyInfo.ANALY_STATUS_SUCESS:
						return finishImage;
					case TransformAnalyInfo.ANALY_STATUS_FAILED:
						return errorImage;
					}
				}
				return null;
			}
		};
	}

	/**
	 * Splits a millisecond duration into hours, minutes, seconds and milliseconds; the first three
	 * are appended only when non-zero, and the millisecond part for any non-negative remainder.
	 * Example: 3723456 gives hour 1, minute 2, second 3 and 456 ms; 0 gives only the millisecond
	 * part, with 0.
	 */
	public String getTimeStr(long timeUsed) {

		long hourSec = 1000 * 60 * 60;
		long minSec = 1000 * 60;
		long secSec = 1000;

		long hour = timeUsed / hourSec;
		long min = (timeUsed % hourSec) / minSec;
		long second = (timeUsed % minSec) / secSec;
		long milliseconds = timeUsed % secSec;

		StringBuilder builder = new StringBuilder();
		if (hour > 0) {
			builder.append(Messages.getMessage("dts.time.hour", new Object[] { hour }));
		}
		if (min > 0) {
			builder.append(Messages.getMessage("dts.time.minute", new Object[] { min }));
		}
		if (second > 0) {
			builder.append(Messages.getMessage("dts.time.second", new Object[] { second }));
		}
		if (milliseconds >= 0) {
			builder.append(Messages.getMessage("dts.time.millisecond", new Object[] { milliseconds }));
		}

		return builder.toString();
	}

	/**
	 * Opens the exception dialog for one item's analysis error when its status link is clicked; a
	 * null error does nothing.
	 */
	class LinkListener implements SelectionListener {
		private TransformItem transformItem;

		public LinkListener(TransformItem transformItem) {
			this.transformItem = transformItem;
		}

		public void widgetSelected(SelectionEvent e) {
			TransformAnalyInfo transformAnalyInfo = transformAnalyInfoMap.get(transformItem);
			Throwable error = transformAnalyInfo.getError();
			if (error != null) {
				if (error instanceof TransformServiceException) {
					// The failing SQL is stored in the static SQLUtil.errorSql before the dialog
					// opens, replacing any earlier value.
					SQLUtil.errorSql = ((TransformServiceException) error).getSql();
				}
				ExceptionDialog.showException(AnalyProcessDialog.this.getShell(), error.getMessage(), error, false);
			}
		}

		public void widgetDefaultSelected(SelectionEvent e) {
			widgetSelected(e);
		}

	}

	/**
	 * Maps an item type code to its localized label; both synonym kinds share one label, and
	 * unknown codes give an empty string, which also blanks the type column.
	 */
	public String getItemTypeName(int type) {
		switch (type) {
		case ItemType.QUERY:
			return Messages.getMessage("dts.transformItem.itemType.query");
		case ItemType.TABLE:
			return Messages.getMessage("schematable.column.table");
		case ItemType.VIEW:
			return Messages.getMessage("schematable.column.view");
		case ItemType.SCHEMA:
			return Messages.getMessage("schematable.element.object.schema");
		case ItemType.SEQUENCE:
			return Messages.getMessage("schematable.column.seqence");
		case ItemType.PROCEDURE:
			return Messages.getMessage("dts.transformItem.itemType.procedure");
		case ItemType.FUNCTION:
			return Messages.getMessage("dts.transformItem.itemType.funtion");
		case ItemType.PACKAGE:
			return Messages.getMessage("schematable.column.package");
		case ItemType.SYNONYM_PRIVATE:
		case ItemType.SYNONYM_PUBLIC:
			return Messages.getMessage("schematable.column.synonym");
		case ItemType.CLASS:
			return Messages.getMessage("schematable.column.class");
		case 12:
			return Messages.getMessage("schematable.column.package");
		case ItemType.MVIEW:
			return Messages.getMessage("schematable.column.mview");
		case ItemType.TYPE:
			return Messages.getMessage("schematable.column.type");
		case ItemType.DIRECTORY:
			return Messages.getMessage("dts.schematable.element.object.directory");
		case ItemType.CONTEXT:
			return Messages.getMessage("dts.schematable.element.object.context");
		default:
			return "";
		}
	}
}

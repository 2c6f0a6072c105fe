/*
 * Shows the stored result of one comparison task as a tree of pages in a TreePropertyDialog: a
 * definition page, and for table comparisons a data page with row-count, data-detail and three
 * diff-type child pages. The static openCompareResultDialog builds the dialog from a
 * DtsShowableTask, whose result codes and row counts are copied into fields at construction.
 * addPages then creates each page with newPage and registers a SelectNode whose num is its place
 * in the build order. The diff tables are built with no rows; doInitPage, the search controls and
 * the row dialogs fill them by paging through DtsApiService with a CompareDiffFilter and the task
 * index. Selecting, double-clicking or previewing rows feeds a one-row comparison table and
 * CompareRowDialog, which can narrow the main diff table by row ids.
 */
package com.norrolix.dts.plugin.support.gui.dialog.compare;

import com.norrolix.common.event.AbstractNotifiable;
import com.norrolix.common.gui.busy.BusyExecutor;
import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.table.TableLinkCellEditor;
import com.norrolix.common.gui.util.ColorFactory;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.Globals;
import com.norrolix.dts.api.DtsApiService;
import com.norrolix.dts.core.gui.PageComposite;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.BaseLogData;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.DtsShowableTask;
import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.model.MbbDataPosition;
import com.norrolix.dts.core.model.PageDatas;
import com.norrolix.dts.core.model.PluginParam;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.core.model.compare.CompareDiff;
import com.norrolix.dts.core.model.compare.CompareDiffFilter;
import com.norrolix.dts.core.model.compare.CompareItem;
import com.norrolix.dts.core.model.compare.CompareObject;
import com.norrolix.dts.core.model.compare.CompareProp2;
import com.norrolix.dts.core.model.compare.ComparePropPair;
import com.norrolix.dts.plugin.support.gui.GUIUtil;
import com.norrolix.dts.plugin.support.gui.dialog.TableColumnChooseDialog;
import com.norrolix.dts.plugin.support.gui.dialog.TreePropertyDialog;
import com.norrolix.dts.plugin.support.task.TaskComputation;
import com.norrolix.dts.plugin.support.task.TaskType;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.ExceptionDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.compare.structuremergeviewer.DiffNode;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

/**
 * 比较结果 对话框
 * 
 */
public class CompareResultDialog extends TreePropertyDialog {

    /**
     * Localized text looked up once, when the class is initialized.
     */
    public static final String NO_RECORD = Messages.getMessage("dts.dialog.compareResultDialog.no_record");

    /**
     * Compared item taken from the task. The table-compare pages cast it to CompareItem and read
     * row counts from its source and destination tables.
     */
    private BaseItem item;

    /**
     * Paged diff table on the data-detail page. It is built only when that page's result is
     * neither unknown nor same, and stays null otherwise, which refreshDataDetailPage checks.
     */
    private DiffDataTableViewer dataDetailTv;

    /**
     * One-row table under the main diff table. It holds the source and destination values picked
     * from that table, with a compare link in column 2.
     */
    private CommonTableViewer dataDetailCompareTv;

    /**
     * Side-by-side definition view. It is assigned only when addDefinePage gets past its
     * unknown-result and null-pairs exits.
     */
    private CompareTextComposite compareComposite;
    
    /**
     * Decides in addPages whether any page is built and whether the table layout with data pages
     * is used.
     */
    private int taskType;
    
    /**
     * Overall task result, used as the define page's result for tasks that are not table compares.
     */
    private int taskResult;
    
    /**
     * Index of the task within its position. It is passed to every diff query, export filter and
     * CompareRowDialog, so they all read this task's stored rows.
     */
    private final int taskIndex;
    // 定义结果
    private int tableDefineResult = CompareDiff.DIFF_TYPE_UNKNOWN;
    
    // 数据结果
    private int tableDataResult = CompareDiff.DIFF_TYPE_UNKNOWN;
    /**
     * Split diff tables keyed by the result type they show, so doInitPage can find a page's table
     * from its node's resultType.
     */
    private Map<Integer, DiffDataTableViewer> diffDataDetailTvMap = new HashMap<Integer, DiffDataTableViewer>();

    /**
     * Total count of differing rows on the task. It appears in the detail page title and in the
     * diff description.
     */
    private long dataDiffRowCount = 0;
    
    /**
     * Per-kind counts copied from the task. They are shown in brackets in the titles of the three
     * split pages and in the diff description.
     */
    private long dataOnlySourceDiffRowCount = 0;
    
    private long dataOnlyDestDiffRowCount = 0;
    
    private long dataSourceAndDestDiffRowCount = 0;
    
    /**
     * Task position. Its source is passed to each service call that reads diff rows or row
     * details, and the whole position goes to the SQL tab and the row dialogs.
     */
    protected MbbDataPosition taskPosition;

    /**
     * Service used for all data access here: property pairs, diff pages, row details, SQL text and
     * exports.
     */
    private DtsApiService dtsService = new DtsApiService();
    
    private PluginParam pluginParam;
    
    /**
     * 对话框
     * 
     * @param parent
     */
    private CompareResultDialog(Shell parent, PluginParam pluginParam, BaseItem item, DtsShowableTask task) {
        super(parent);
        this.pluginParam = pluginParam;
        this.item = item;
        // Every task value is copied here, so the pages can be built later without reading the
        // task again.
        this.taskType = task.getTaskType();
        this.taskResult = task.getResult();
        
        this.tableDefineResult = task.getDefineResult();
        this.tableDataResult = task.getDataResult();
        this.taskIndex = task.getTaskIndex();

        this.dataDiffRowCount = task.getDataDiffRowCount();
        this.dataOnlySourceDiffRowCount = task.getDataOnlySourceDiffRowCount();
        this.dataOnlyDestDiffRowCount = task.getDataOnlyDestDiffRowCount();
        this.dataSourceAndDestDiffRowCount = task.getDataSourceAndDestDiffRowCount();
        
        // With blocking off, JFace open returns as soon as the shell is shown instead of running
        // an event loop until it closes, so the static opener returns at once.
        this.setBlockOnOpen(false);
    }

    /**
     * 对话框
     * 
     * @param parent
     */
    private CompareResultDialog(Shell parent, PluginParam pluginParam, BaseItem item, DtsShowableTask task, MbbDataPosition selectedId) {
        this(parent, pluginParam, item, task);
        // Set after the delegating constructor. fillCompareDiff, the SQL tab and every diff query
        // dereference it later.
        this.taskPosition = selectedId;
    }

    protected Point getSize() {
        // Same 900 by 660 size that configureShell applies to the shell.
        return new Point(900, 660);
    }

    protected boolean hasDefaultButton() {
        return false;
    }

    private static void openOnlyLeftOrRightDialog(Shell parent, int result, BaseItem item) {
        // Uses the source object's full name and falls back to the destination's. If neither
        // object is set, the concatenation shows the text null.
        String name = item.getSourceObject() == null ? null : item.getSourceObject().getFullObjectName();
        if(name == null){
            name = item.getDestObject() == null ? null : item.getDestObject().getFullObjectName();
        }
        SimpleMessageDialog.openInformation(parent, Globals.getDiffTypeStr(result) + "-" + name + "," + Messages.getMessage("dts.compare.onlyLeftOrRight.noDetailReason"));
    }

    public static void openCompareResultDialog(Shell parent, PluginParam pluginParam, DtsShowableTask task) {
        // Result codes 0 and 2 only get an information message naming the diff type and object.
        // The tree dialog is created only for other codes.
        if(task.getResult() == 0 || task.getResult() == 2){
            openOnlyLeftOrRightDialog(parent, task.getResult(), task.getItem());
            return;
        }
        // Opened with no parent shell. The task's position becomes taskPosition for all later
        // queries.
        CompareResultDialog dlg = new CompareResultDialog(null, pluginParam, task.getItem(), task, task.getPosition());
        dlg.open();
    }

    protected boolean isModalDialog() {
        return true;
    }
    
    protected Control createDialogArea(Composite parent) {
        return super.createDialogArea(parent);
    }

    /**
     * For these four task types addPages adds no pages at all, leaving root without children.
     */
    private boolean isObjExitPage(int taskType) {
        if (taskType == TaskType.COMPARE_CONTEXTS
                || taskType == TaskType.COMPARE_DIRECTORYS
                || taskType == TaskType.COMPARE_PUB_SYNONYMS
                || taskType == TaskType.COMPARE_SCHEMA) {
            return true;
        }
        return false;
    }

    @Override
    protected void addPages() {
        // Root is created directly rather than through addNode, so it has no page and is not
        // appended to nodes here. For a table compare, nums come out as define 0, data 1, row
        // count 2 and detail 3. Diff, left and right follow as 4, 5 and 6 when the detail node has
        // children.
        root = new SelectNode(null, "", true, null, -1, -1);
        int num = 0;
        if (!isObjExitPage(taskType)) {
            if (taskType == TaskType.COMPARE_TABLE) {
                addDefinePage(num++, root, tableDefineResult);
                
                SelectNode dataNode = addDataPage(num++, root, tableDataResult);
                addDataCountPage(num++, dataNode, ((CompareItem)item).getRowCountResult());
                // Detail result is derived by CompareItem from the stored data result.
                int dataDetailResult = getDataDetailResult();
				boolean hasChild = true;
                // Split pages are added only for a real difference and when both tables exist with
                // a nonzero row count. For example, source 0 rows and dest 50 rows gives a detail
                // page without children; -1 counts do not block them.
                if (dataDetailResult == CompareDiff.DIFF_TYPE_UNKNOWN || dataDetailResult == CompareDiff.DIFF_TYPE_SAME ) {
                	hasChild = false;
				}
                
				if(item.getSourceTable() == null || item.getSourceTable().getRowCount() == 0
						|| item.getDestTable() == null || item.getDestTable().getRowCount() == 0){
					hasChild = false;
				}
                SelectNode dataDetailNode = addDataDetailPage(num++, dataNode, dataDetailResult, hasChild);
                if(hasChild){
                	// Each split title carries its count in brackets, for example the diff text
                	// followed by (12) when twelve rows differ on both sides.
                	addDiffDataDetailPage(num++, dataDetailNode, CompareDiff.DIFF_TYPE_DIFF, 
                			Messages.getMessage("dts.compare.result.diff") + "(" + dataSourceAndDestDiffRowCount + ")");
                	addDiffDataDetailPage(num++, dataDetailNode, CompareDiff.DIFF_TYPE_LEFT, 
                			Messages.getMessage("dts.compare.diff.type.left") + "(" + dataOnlySourceDiffRowCount + ")");
                	addDiffDataDetailPage(num++, dataDetailNode, CompareDiff.DIFF_TYPE_RIGHT, 
                			Messages.getMessage("dts.compare.diff.type.right") + "(" + dataOnlyDestDiffRowCount + ")");
                }
            } else {
                // Other task types get only the define page, keyed by the overall task result.
                this.addDefinePage(num++, root, taskResult);
            }
        }
    }
    
    private int getDataDetailResult() {
		return ((CompareItem)item).getDataDetailResult(tableDataResult);
	}

	private void refreshDataCountLabel(Label label) {
    	// A count of -1 on either side means unknown. The label then shows the unknown text in
    	// dark yellow and nothing else is set.
    	if(item.getSourceTable().getRowCount() == -1 || item.getDestTable().getRowCount() == -1){
            label.setText(Messages.getMessage("dts.compare.diff.type.unknown"));
            label.setForeground(ColorFactory.getSystemColor(SWT.COLOR_DARK_YELLOW));
    		return;
    	}
    	// When row-count comparison is off, only the two counts are shown, in gray. Otherwise a
    	// same or diff verdict comes first; for example 10 and 12 gives the diff text then
    	// (source: 10, dest: 12).
    	if(!((CompareItem)item).getDataConfig().isCompareRowCount()) {
            label.setText(" (" + Messages.getMessage("source.name") + ": " + item.getSourceTable().getRowCount()
                    + ", " + Messages.getMessage("dest.name") + ": " + item.getDestTable().getRowCount() + ")");
            label.setForeground(ColorFactory.getSystemColor(SWT.COLOR_GRAY));
    	} else {
	        label.setText((item.getSourceTable().getRowCount() == item.getDestTable().getRowCount()?
		                	Messages.getMessage("dts.compare.result.same"): Messages.getMessage("dts.compare.result.diff")) + " ("
		                    + Messages.getMessage("source.name") + ": " + item.getSourceTable().getRowCount()
		                    + ", " + Messages.getMessage("dest.name") + ": " + item.getDestTable().getRowCount() + ")");
    	}
    	// Unequal counts turn the label red in both branches, overriding the gray. Equal counts
    	// keep the gray or the caller's colour.
    	if(item.getSourceTable().getRowCount() != item.getDestTable().getRowCount()) {
            label.setForeground(ColorFactory.getSystemColor(SWT.COLOR_RED));
    	}
    }

    private void refreshDataDetailResultLabel(Label label) {
    	// Only a diff result adds the four-count description (total, both sides, source only, dest
    	// only). Any other result shows just its diff-type text, coloured by GUIUtil.
    	int result = getDataDetailResult();
    	String desc = "";
        if (result == CompareDiff.DIFF_TYPE_DIFF) {
        	desc = Messages.getMessage("dts.compare.data.diff.desc", dataDiffRowCount, dataSourceAndDestDiffRowCount, dataOnlySourceDiffRowCount, dataOnlyDestDiffRowCount);
        }
        label.setText(Globals.getDiffTypeStr(result) + desc);
        label.setForeground(GUIUtil.getDiffColor(result));
    }

    private void refreshDataDetailLabel(Label label) {
		// By default the text reports the configured maximum number of saved diffs for each side.
		// It is replaced when exactly one side has zero rows: source 0 and dest 30 gives the desc1
		// message with 0 and 30.
		String desc = Messages.getMessage("dts.compare.data.diff.save.desc", 
				((CompareItem)item).getDataConfig().getSourceMaxSaveDiffCount(), 
				((CompareItem)item).getDataConfig().getDestMaxSaveDiffCount());
    	if(item.getSourceTable().getRowCount() == 0 && item.getDestTable().getRowCount() > 0) {
    		desc = Messages.getMessage("dts.dialog.compareResult.result.desc1", 0, item.getDestTable().getRowCount());
    	}
    	if(item.getSourceTable().getRowCount() > 0 && item.getDestTable().getRowCount() == 0) {
    		desc = Messages.getMessage("dts.dialog.compareResult.result.desc1", item.getSourceTable().getRowCount(), 0);
    	}
    	label.setText(desc);
    }
    
    private void refreshDataDetailPage() {
    	// The main diff table exists only when the detail page got past its unknown and same
    	// exits.
    	if(dataDetailTv == null) {
    		return;
    	}
        refreshDataDetailTable(dataDetailTv);
    }

    private void busyExecute(AbstractNotifiable notifiable) {
        // The progress bar is hidden in finally, so it is cleared even when BusyExecutor throws.
        showProgressBar();
        try {
            BusyExecutor.execute(this.getShell(), notifiable);
        } finally {
            hideProgressBar();
        }
    }
    @Override
    protected void configureShell(Shell shell) {
    	super.configureShell(shell);
    	// With no item, only three task types get a type name as the title suffix; any other type
    	// gets an empty suffix.
    	String title = "";
    	if(item == null) {
    		if(taskType == TaskType.COMPARE_CONTEXTS) {
    			title = Globals.getItemTypeName(ItemType.CONTEXT, false);
    		} else if(taskType == TaskType.COMPARE_DIRECTORYS){
    			title = Globals.getItemTypeName(ItemType.DIRECTORY, false);
    		} else if(taskType == TaskType.COMPARE_PUB_SYNONYMS){
    			title = Globals.getItemTypeName(ItemType.SYNONYM_PUBLIC, false);
    		}
    	}
    	// The size is set here as well, matching getSize.
    	shell.setText(CompareResultDialog.buildTitle(item, title));
    	shell.setSize(900, 660);
        WorkbenchManager.setHelp(shell, "com.norrolix.dts.CompResultDialog");
    }
    
	/**
	 * Title is the dialog title and a dash, then either msg when item is null, or the compare
	 * prefix, the item type name and the object pair in brackets.
	 */
	public static String buildTitle(BaseItem item, String msg) {
		StringBuilder title = new StringBuilder();
		title.append(Messages.getMessage("dts.dialog.CompareResultDialog.title"));
		title.append(" - ");
		if(item == null) {
			title.append(msg);
		} else {
			title.append(Messages.getMessage("dts.type.compare"));
	    	title.append(Globals.getItemTypeName(item.getItemType(), false));
	    	title.append("(");
	    	title.append(getObjName(item));
	    	title.append(")");
		}
		return title.toString();
	}
	

    /**
     * Schema items are named by their schema names, others by full object names. A missing side is
     * appended as the text null, giving for example A <==> null.
     */
    private static String getObjName(BaseItem item) {
        StringBuffer name = new StringBuffer();
        String source = null;
        String dest = null;
        if (item.getItemType() == ItemType.SCHEMA) {
            source = item.getSourceSchema();
            dest = item.getDestSchema();
        } else {
            if(item.getSourceObject() != null) {
                source = item.getSourceObject().getFullObjectName();
            }
            if(item.getDestObject() != null) {
                dest = item.getDestObject().getFullObjectName();
            }
        }
        name.append(source);
        name.append(" <==> ");
        name.append(dest);
        return name.toString();
    }

	/**
	 * Nodes are appended to nodes in the order pages are added, the same order in which addPages
	 * hands out num, and doInitPage reads nodes by index.
	 */
	private SelectNode addNode(String title, int num, Composite comp, SelectNode parent, int resultType, boolean hasChild) {
          SelectNode node = new SelectNode(parent, title, hasChild, comp, num, resultType);
          parent.addChild(node);
          nodes.add(node);
          return node;
      }

	/**
     * 添加定义页
     * @param num 
     * @param parent 
     */
    protected void addDefinePage(int num, SelectNode parent, int resultType) {
        String title = Messages.getMessage("dts.dialog.CompareResultDialog.page.definePage.title");
        Composite rootComposite = newPage(title);
        addNode(title, num, rootComposite, parent, resultType, false);
        rootComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        GridLayout gridLayout = new GridLayout();
        gridLayout.marginWidth = 2;
        gridLayout.marginHeight = 2;
        gridLayout.marginTop = 5;
        rootComposite.setLayout(gridLayout);
        // An unknown definition result gets only a caption and an unknown label in two columns. No
        // comparison view or SQL tab is built.
        if(resultType == CompareDiff.DIFF_TYPE_UNKNOWN) {
        	gridLayout.numColumns = 2;
        	gridLayout.makeColumnsEqualWidth = false;
            gridLayout.marginWidth = 10;
            gridLayout.marginHeight = 0;
            gridLayout.marginTop = 5;
        	rootComposite.setLayout(gridLayout);
        	Label rowCountTipLabel = new Label(rootComposite, SWT.NONE);
            rowCountTipLabel.setText(Messages.getMessage("dts.dialog.CompareResultDialog.page.definePage.title") + ":");
            Label tipLabel = new Label(rootComposite, SWT.NONE);
            tipLabel.setForeground(GUIUtil.getDiffColor(resultType));
            tipLabel.setText(Messages.getMessage("dts.compare.diff.type.unknown"));
            return;
        }
        
        // Top-level source and destination elements. The traversal below hangs each property under
        // them, or under its parent property's element.
        final CompareTextElement left = new CompareTextElement(Messages.getMessage("source.name"), "", false, -1);
        final CompareTextElement right = new CompareTextElement(Messages.getMessage("dest.name"), "", false, -1);
        List<ComparePropPair> pairs = dtsService.getComparePropPairs(pluginParam, item);
        // A null pair list leaves the page with its layout but no content.
        if(pairs == null) {
        	return;
        }
        
        // Builds two parallel trees. Each visited element stores its CompareTextElement through
        // setData, and a child is attached through its parent's data, so a parent must reach the
        // callback before its children. Only the left child carries the pair result, 1 when true
        // and 0 when false; the right child gets -1.
        CompareProp2.traverseComparePropPairs(pairs, (result, leftElement, rightElement) -> {
            CompareTextElement leftChild = new CompareTextElement(leftElement.getName(),
                    leftElement.getValue(), false, result ? 1 : 0);
            leftElement.setData(leftChild);
            CompareTextElement rightChild = new CompareTextElement(rightElement.getName(),
                    rightElement.getValue(), false, -1);
            rightElement.setData(rightChild);
            if (leftElement.getParent() == null) {
                left.addChild(leftChild);
            } else {
                ((CompareTextElement) leftElement.getParent().getData()).addChild(leftChild);
            }
            if (rightElement.getParent() == null) {
            	right.addChild(rightChild);
            } else {
                ((CompareTextElement) rightElement.getParent().getData()).addChild(rightChild);
            }
        });
        
        ColorRegistry registry = JFaceResources.getColorRegistry();
        // put replaces any colour already registered under OUTGOING_COLOR in the shared JFace
        // registry.
        registry.put("OUTGOING_COLOR", new RGB(180, 63, 75));
        TabFolder tabFolder = new TabFolder(rootComposite, SWT.NONE);
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        tabFolder.setLayoutData(gridData);
        // The outline lists each DiffNode by name and shows the image of its left element, the
        // side built with the match flag.
        compareComposite = new CompareTextComposite(tabFolder, left, right) {
			@Override
			protected String getCompareOutlineTitle() {
				return Messages.getMessage("dts.dialog.CompareResultDialog.define.outline.title");
			}
            
            @Override
            protected String getOutlineElementText(Object element) {
                DiffNode diff = (DiffNode) element;
                return diff.getName();
            }
            
            @Override
            protected Image getOutlineElementImg(Object element) {
                DiffNode diff = (DiffNode) element;
                CompareTextElement left = (CompareTextElement) diff.getLeft();
                return left.getImage();
            }
        };
        compareComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        
        // DDL Tab
        TabItem defineTabItem = new TabItem(tabFolder, SWT.NONE);
        defineTabItem.setText(Messages.getMessage("dts.dialog.CompareResultDialog.addDefinePage.defineTab.title"));
        defineTabItem.setControl(compareComposite);
        // sql Tab
        CompareViewSqlComposite viewSqlComposite = new CompareViewSqlComposite(tabFolder, pluginParam) {
			@Override
			protected String getProcessSql() {
				try {
					// The SQL tab asks the service for diff SQL for this task position and result
					// type. Any exception yields an empty string, so the tab shows nothing instead
					// of failing.
					return dtsService.getCompareObjDiffSqls(CompareResultDialog.this.pluginParam, resultType, Arrays.asList(taskPosition));
				} catch (Exception e) {
					return "";
				}
			}
		};
        viewSqlComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        GridLayout layout = new GridLayout();
        layout.marginHeight = 5;
        layout.marginWidth = 5;
        viewSqlComposite.setLayout(layout);
        TabItem sqlTabItem = new TabItem(tabFolder, SWT.NONE);
        sqlTabItem.setText(Messages.getMessage("dts.dialog.CompareResultDialog.addDefinePage.sqlTabItem.title"));
        sqlTabItem.setControl(viewSqlComposite);
    }

    /**
     * 增加数据页
     * @param parent 
     */
    protected SelectNode addDataPage(int num, SelectNode parent, int resultType) {
    	String title = Messages.getMessage("dts.dialog.CompareResultDialog.page.dataPage.title");
    	Composite rootComposite = newPage(title);
        SelectNode node = addNode(title, num, rootComposite, parent, resultType, true);
        rootComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        GridLayout gridLayout = new GridLayout(2, false);
        gridLayout.marginWidth = 5;
        gridLayout.marginHeight = 0;
        gridLayout.marginTop = 5;
        gridLayout.marginBottom = 5;
        rootComposite.setLayout(gridLayout);

        // Two-column grid: each row is a caption label followed by its value label.
        Label rowCountTipLabel = new Label(rootComposite, SWT.NONE);
        rowCountTipLabel.setText(Messages.getMessage("dts.dialog.CompareResultDialog.label.rowCountTipLabel"));

        Label rowCountResultLabel = new Label(rootComposite, SWT.NONE);
        rowCountResultLabel.setForeground(ColorFactory.getSystemColor(SWT.COLOR_DARK_GREEN));

        Label dataDetailLabel = new Label(rootComposite, SWT.NONE);
        dataDetailLabel.setText(Messages.getMessage("dts.dialog.CompareResultDialog.label.dataDetailLabel"));

        Label dataDetailResultLabel = new Label(rootComposite, SWT.NONE);
        dataDetailResultLabel.setForeground(ColorFactory.getSystemColor(SWT.COLOR_DARK_GREEN));
        
        // When the detail result equals 1, a third row is added. Its first cell is an invisible
        // label, so the save-limit description lands in the second column.
        if(getDataDetailResult() == 1) {
	        Label dataDetailDescLabel = new Label(rootComposite, SWT.NONE);
	        dataDetailDescLabel.setText(Messages.getMessage("dts.dialog.CompareResultDialog.label.dataDetailLabel"));
	        dataDetailDescLabel.setVisible(false);
	        dataDetailDescLabel = new Label(rootComposite, SWT.NONE);
	        refreshDataDetailLabel(dataDetailDescLabel);
	        dataDetailDescLabel.setForeground(ColorFactory.getSystemColor(SWT.COLOR_DARK_GRAY));
        }

        // The value labels start dark green; refreshDataCountLabel may recolour them, for example
        // to red when the counts differ.
        refreshDataCountLabel(rowCountResultLabel);
        refreshDataDetailResultLabel(dataDetailResultLabel);
        return node;
    }
    /**
     * 记录数比较页
     * @param parent 
     */
    protected SelectNode addDataCountPage(int num, SelectNode parent, int resultType) {
    	String detail = "";
    	// Counts appear in the title only when both are known, that is not -1; for example 10 and
    	// 12 gives (10:12).
    	if(item.getSourceTable().getRowCount() != -1 && item.getDestTable().getRowCount() != -1) {
    		detail = "(" + item.getSourceTable().getRowCount() + ":" + item.getDestTable().getRowCount()+ ")";
    	}
    	String title = Messages.getMessage("dts.dialog.compareResult.result.rownum_title", detail);
    	Composite rootComposite = newPage(title);
        SelectNode node = addNode(title, num, rootComposite, parent, resultType, false);
        rootComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        GridLayout gridLayout = new GridLayout(2, false);
        gridLayout.marginWidth = 5;
        gridLayout.marginHeight = 0;
        gridLayout.marginTop = 5;
        gridLayout.marginBottom = 5;
        rootComposite.setLayout(gridLayout);

        Label rowCountTipLabel = new Label(rootComposite, SWT.NONE);
        rowCountTipLabel.setText(Messages.getMessage("dts.dialog.CompareResultDialog.label.rowCountTipLabel"));

        Label rowCountResultLabel = new Label(rootComposite, SWT.NONE);
        rowCountResultLabel.setForeground(ColorFactory.getSystemColor(SWT.COLOR_DARK_GREEN));
        
        refreshDataCountLabel(rowCountResultLabel);
        return node;
    }
    /**
     * 数据比较页
     * @param parent 
     */
    protected SelectNode addDataDetailPage(int num, SelectNode parent, int resultType, boolean hasChild) {
    	String title = Messages.getMessage("dts.dialog.compareResult.page.detail.title");
    	// The title shows the total diff count only when split pages follow.
    	if(hasChild) {
    		title += "(" + dataDiffRowCount + ")";
    	}
    	Composite rootComposite = newPage(title);
        SelectNode node = addNode(title, num, rootComposite, parent, resultType, hasChild);
        rootComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        GridLayout gridLayout = new GridLayout(2, false);
        gridLayout.marginWidth = 5;
        gridLayout.marginHeight = 0;
        gridLayout.marginTop = 5;
        gridLayout.marginBottom = 5;
        rootComposite.setLayout(gridLayout);

        Label dataDetailLabel = new Label(rootComposite, SWT.NONE);
        dataDetailLabel.setText(Messages.getMessage("dts.dialog.CompareResultDialog.label.dataDetailLabel"));

        Label dataDetailResultLabel = new Label(rootComposite, SWT.NONE);
        dataDetailResultLabel.setForeground(ColorFactory.getSystemColor(SWT.COLOR_DARK_GREEN));
        refreshDataDetailResultLabel(dataDetailResultLabel);        
        
        // An unknown result stops after the verdict, and a same result adds a spanning tip. Only
        // other results get the diff table and the row comparison area.
        if(resultType == CompareDiff.DIFF_TYPE_UNKNOWN) {
        	return node;
        }
        if(resultType == CompareDiff.DIFF_TYPE_SAME) {
	        Label tipLabel = new Label(rootComposite, SWT.NONE);
	        tipLabel.setForeground(ColorFactory.getSystemColor(SWT.COLOR_DARK_GRAY));
	        tipLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2,1));
	        tipLabel.setText(Messages.getMessage("dts.dialog.compareResult.label.tip_same"));
	        return node;
        }
        // Invisible placeholder in the first column, so the description below sits under the
        // verdict in the second column.
        Label dataDetailDescLabel = new Label(rootComposite, SWT.NONE);
        dataDetailDescLabel.setText(Messages.getMessage("dts.dialog.CompareResultDialog.label.dataDetailLabel"));
        dataDetailDescLabel.setVisible(false);
        
        dataDetailDescLabel = new Label(rootComposite, SWT.NONE);
        refreshDataDetailLabel(dataDetailDescLabel);
        dataDetailDescLabel.setForeground(ColorFactory.getSystemColor(SWT.COLOR_DARK_GRAY));
        
        // The sash holds the paged diff table above and the one-row comparison table below,
        // weighted 8 to 2 and laid out vertically.
        SashForm sash = new SashForm(rootComposite, 260);
        sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));//选项卡内
        
        Composite upComp = new Composite(sash, 4);
        GridLayout gl = new GridLayout();
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        gl.numColumns = 1;
        upComp.setLayout(gl);
        upComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        Composite btnComp = new Composite(upComp, SWT.NONE);
        gridLayout = new GridLayout(5, false);
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        gridLayout.marginTop = 0;
        gridLayout.marginBottom = 5;
        btnComp.setLayout(gridLayout);
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
        btnComp.setLayoutData(gd);
        
        // Built with resultType -1, so double-click and preview hand this table to
        // openCompareRowDialog for row-id filtering. It is also the only table given the type
        // filter combo.
        dataDetailTv = new DiffDataTableViewer(upComp, -1);
        dataDetailTv.createTableUpButtons(btnComp, true, true);
        dataDetailTv.createTableDownButtons(upComp);
        gd = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
        dataDetailTv.getTable().setLayoutData(gd);
        
        // Keeps a single CompareDiff in the comparison table. Selecting a cell in column 0 copies
        // that row's source value into it, and column 1 copies the destination value, so a source
        // from one row can be paired with a destination from another. Example: source of row 3,
        // then destination of row 7.
        dataDetailTv.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                Point[] selectedCells = dataDetailTv.getSelectedCells();
                int colIndex = 0;
                CompareDiff item = null;
                if (selectedCells == null || selectedCells.length == 0) {
                    // With no selected cell the compare link in column 2 of row 0 is hidden.
                    dataDetailCompareTv.deactiveCellEditor(2, 0);
                    return;
                }
                colIndex = selectedCells[0].x;
                item = (CompareDiff) dataDetailTv.getElement(selectedCells[0].y);
                CompareDiff needCompareDiff = null;
                // An empty comparison table starts a new pairing with unknown type; otherwise the
                // existing row is updated in place.
                if (dataDetailCompareTv.getElementCount() == 0) {
                    needCompareDiff = new CompareDiff();
                    needCompareDiff.setType(CompareDiff.DIFF_TYPE_UNKNOWN);
                }else {
                    needCompareDiff = (CompareDiff) dataDetailCompareTv.getElement(0);
                }
                if (colIndex == 0) {
                    needCompareDiff.setSourceDetail(item.getSourceDetail());
                } else if (colIndex == 1) {
                    needCompareDiff.setDestDetail(item.getDestDetail());
                }
                dataDetailCompareTv.setElements(new CompareDiff[] { needCompareDiff });
                // Shows the compare link in column 2 of the single row.
                dataDetailCompareTv.activeCellEditor(2, 0);
            }
        });
        
        // Creates dataDetailCompareTv, which the selection listener above reads. This runs before
        // any selection event can reach that listener.
        createDetailCompareCmp(sash);
        sash.setWeights(new int[] { 8, 2 });//行差异窗口比较
        sash.setOrientation(SWT.VERTICAL);
        return node;
    }

    /**
	 * 数据比较页
	 * @param parent 
	 */
	protected SelectNode addDiffDataDetailPage(int num, SelectNode parent, int resultType, String title) {
		Composite rootComposite = newPage(title);
		SelectNode node = addNode(title, num, rootComposite, parent, resultType, false);
		rootComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginWidth = 5;
		gridLayout.marginHeight = 0;
		gridLayout.marginTop = 5;
		gridLayout.marginBottom = 5;
		rootComposite.setLayout(gridLayout);
		Composite comp = new Composite(rootComposite, SWT.NONE);
	    gridLayout = new GridLayout(5, false);
	    gridLayout.marginWidth = 0;
	    gridLayout.marginHeight = 0;
	    gridLayout.marginTop = 0;
	    gridLayout.marginBottom = 5;
	    comp.setLayout(gridLayout);
	    GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
	    comp.setLayoutData(gd);
	    // Each split table is fixed to its resultType: with no type combo, getFilterResultType
	    // returns it, and its export uses it. Its double-click passes no table, so no row-id
	    // search follows.
	    DiffDataTableViewer dataDetailTv = new DiffDataTableViewer(rootComposite, resultType);
	    dataDetailTv.createTableUpButtons(comp, false, false);
	    dataDetailTv.createTableDownButtons(rootComposite);
	    gd = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
	    dataDetailTv.getTable().setLayoutData(gd);
	    // Registered by resultType so doInitPage can refresh it. A second page with the same type
	    // would replace the entry.
	    diffDataDetailTvMap.put(resultType, dataDetailTv);
		return node;
	}

	private void onDetailTableDoubleClick(CommonTableViewer tv, boolean findDestData) {
        // Only the first selected row is used. Rows with neither detail are ignored.
        Object[] selects = tv.getSelectionElements();
        if (selects == null || selects.length == 0) {
            return;
        }
        CompareDiff diff = (CompareDiff) selects[0];
        if (diff.getSourceDetail() != null || diff.getDestDetail() != null) {
        	// The table is passed only when findDestData is set, which lets the follow-up search
        	// filter it. Otherwise openCompareRowDialog stops after the row dialog.
        	openCompareRowDialog(diff, findDestData ? tv : null);
    	}
    }
    
	private void refreshDataDetailTable(DiffDataTableViewer tv) {
		tv.refreshDatas();
    }
    private void createDetailCompareCmp(SashForm sash) {
    	Composite downComp = new Composite(sash, 4);
        GridLayout gl = new GridLayout();
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        gl.numColumns = 1;
        downComp.setLayout(gl);
        downComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        Label label = new Label(downComp, SWT.NONE);
        label.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        label.setText(Messages.getMessage("dts.dialog.CompareResultDialog.compareTipLabel.text"));
        // Three fixed columns: source and destination values 255 wide, and a centred 60-wide
        // operation column holding the compare link. Cells cannot be edited or resized.
        dataDetailCompareTv = new CommonTableViewer(downComp, SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION) {
            protected boolean canModify(Object element, int columnIndex) {
                return false;
            }
            protected int getColumnStyle(int columnIndex) {
                if (columnIndex == 2) {
                    return SWT.CENTER;
                }
                return SWT.LEFT;
            }
            protected int getColumnWidth(int columnIndex) {
                if (columnIndex == 2) {
                    return 60;
                }
                return 255;
            }
            public boolean canResize(int columnIndex) {
                return false;
            }
            @Override
            protected String getColumnText(Object element, int columnIndex) {
                CompareDiff diff = (CompareDiff) element;
                switch (columnIndex) {
                case 0:
                    if (diff.getSourceDetail() != null) {
                    	CompareObject left = diff.getSourceDetail();
                        return left.getDisplayValue();
                    }
                    return "";
                case 1:
                    if (diff.getDestDetail() != null) {
                    	CompareObject right = diff.getDestDetail();
                        return right.getDisplayValue();
                    }
                    return "";
                default:
                    break;
                }
                return "";
            }
        };
        // The link editor on column 2 opens the row comparison for the clicked row through
        // LinkListener.
        TableLinkCellEditor tableLinkCellEditor = new TableLinkCellEditor(dataDetailCompareTv, SWT.NONE, 
        	"<a>" + Messages.getMessage("dts.dialog.compareResultDialog.tableLinkCell.compare") + "</a>");
        tableLinkCellEditor.addSelectionListener(2, new LinkListener(tableLinkCellEditor));
        dataDetailCompareTv.setCellEditor(2, tableLinkCellEditor);
        // Headers are set with no rows; rows come only from the selection listener on the main
        // table.
        dataDetailCompareTv.setElements(new String[] {
                Messages.getMessage("dts.dialog.CompareResultDialog.table.diffdata.source"),
                Messages.getMessage("dts.dialog.CompareResultDialog.table.diffdata.dest"), 
                Messages.getMessage("dts.dialog.compareResulotDialog.compareTv.column.opt")}, new Object[0]);
        dataDetailCompareTv.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    }

    protected void selectionPageChanged(int index) {
        super.selectionPageChanged(index);
    }

    protected void initDialog() {
        super.initDialog();
    }


    protected void doInitPage(int index) {
    	// In the table layout from addPages, page 3 is the data-detail page and pages 4 to 6 are
    	// the split pages. A split page's table is found through its node's resultType in
    	// diffDataDetailTvMap. Each call re-queries the current page.
    	if(index == 3) {
    		refreshDataDetailPage();
    	}
    	if(index >= 4 && index <= 6) {
    		SelectNode node = nodes.get(index);
    		refreshDataDetailTable(diffDataDetailTvMap.get(node.getResultType()));
    	}
    }
    
    public int open() {
        return super.open();
    }
    
    private CompareDiff fillCompareDiff(CompareDiff diff) throws Exception {
       // Asks the service to load full row details for diff from the position's source and the
       // item. The returned object replaces diff in openCompareRowDialog.
       return dtsService.fillCompareObjectDetail(pluginParam, taskPosition.getSource(), diff, this.item);
    }
    /* (non-Javadoc)
     * @see org.eclipse.jface.window.Window#close()
     */
    public boolean close() {
        return super.close();
    }
    
    /**
     * Opens CompareRowDialog for the row whose link was clicked, passing no table, so no row-id
     * search follows.
     */
    class LinkListener extends SelectionAdapter {

        private TableLinkCellEditor tableLinkCellEditor;

        public LinkListener(TableLinkCellEditor tableLinkCellEditor) {
            this.tableLinkCellEditor = tableLinkCellEditor;
        }

        public void widgetSelected(SelectionEvent e) {
            // The clicked Link widget is mapped back to its table cell to get the row index.
            int rowIndex = tableLinkCellEditor.getTableCell((Link) e.widget).getRow();
            CompareDiff diff = (CompareDiff) dataDetailCompareTv.getElement(rowIndex);
            openCompareRowDialog(diff, null);
        }

    }
    
	private void openCompareRowDialog(CompareDiff diff, CommonTableViewer tableViewer) {
		try {
			// Full details are loaded first. A failure here or in any later step shows an
			// exception dialog and restores the normal cursor.
			diff = fillCompareDiff(diff);
		    CompareRowDialog dlg = new CompareRowDialog(this.getShell(), pluginParam, taskPosition, (CompareItem) item, diff, taskIndex);
		    // Later steps run only when the row dialog closes with OK, a DiffDataTableViewer was
		    // passed, and raw data is not recorded.
		    if(dlg.open() != Window.OK){
		    	return;
		    }
		    if(tableViewer == null || !(tableViewer instanceof DiffDataTableViewer)) {
		    	return;
		    }
		    if(((CompareItem)item).getDataConfig().isRecordRawData()) {
		    	return;
		    }
		    // Runs only when exactly one side has a detail. source is true when the source detail
		    // is missing and is passed to the search dialog with the row dialog's rows; for
		    // example, a destination-only row gives true.
		    if(!(diff.getSourceDetail() == null && diff.getDestDetail() == null)
		    	&& !(diff.getSourceDetail() != null && diff.getDestDetail() != null)) {
		    	boolean source = diff.getSourceDetail() == null;
			    CompareSourceOrDestDataDialog findDialog = new CompareSourceOrDestDataDialog(getShell(), source, 
			    		pluginParam, taskPosition, (CompareItem)item, dlg.getRows());
			    if(findDialog.open() != Window.OK){
			    	return;
			    }
			    List<String> rowids = findDialog.getRowIds();
			    // Null or empty row ids leave the table unchanged.
			    if(rowids == null || rowids.size() == 0) {
			    	return;
			    }
			    // Source search results switch the combo to left and set source row ids;
			    // destination results switch it to right and set destination row ids. The next
			    // page call applies them once, then clears them.
			    if(source) {
	        		((DiffDataTableViewer)tableViewer).setFilterResultType(CompareDiff.DIFF_TYPE_LEFT);
	        		((DiffDataTableViewer)tableViewer).setSourceFilterRowids(findDialog.getRowIds());
			    } else {
	        		((DiffDataTableViewer)tableViewer).setFilterResultType(CompareDiff.DIFF_TYPE_RIGHT);
	        		((DiffDataTableViewer)tableViewer).setDestFilterRowids(findDialog.getRowIds());
			    }
	        	((DiffDataTableViewer)tableViewer).refreshDatas();
		    }
		} catch (Exception e) {
			ExceptionDialog.showCommonException(getShell(), e.getMessage(), e);
			SWTUtility.showNormalCursor();
		}
	}

    class CopyAction extends Action {
        CommonTableViewer tv;

        public CopyAction(CommonTableViewer tv){
            this.setText(Messages.getMessage("menu.copy"));
            this.setToolTipText(Messages.getMessage("menu.copy"));
            this.tv = tv;
        }

        @Override
        public void run() {
            Object[] selects = tv.getSelectionElements();
            if (selects == null || selects.length == 0) {
                return;
            }
            CompareDiff diff = (CompareDiff) selects[0];
            // Joins the source and destination display values with = when the diff type is same
            // and != otherwise. The separator appears only when both sides exist, giving 5!=6, or
            // just 5 when one side is missing.
            Serializable source = diff.getSourceDetail();
            Serializable dest = diff.getDestDetail();
            StringBuilder sb = new StringBuilder(128);
            if(source != null) {
            	sb.append(((CompareObject)source).getDisplayValue());
            }
            if(dest != null) {
            	if(sb.length() > 0) {
            		sb.append(diff.getType() == CompareDiff.DIFF_TYPE_SAME ? "=": "!=");
            	}
            	sb.append(((CompareObject)dest).getDisplayValue());
            }
            // The clipboard is disposed right after setting its contents, because each SWT
            // Clipboard holds native resources.
            Clipboard cb = new Clipboard(tv.getTable().getDisplay());
            TextTransfer textTransfer = TextTransfer.getInstance();
            cb.setContents(new Object[] { sb.toString() }, new Transfer[] { textTransfer });
            cb.dispose();
        }
    }
    
    
	/**
	 * Lets the user pick comparison columns for source and destination through read-only text
	 * fields, a column chooser for each side and a clear button. OK re-runs the main diff table's
	 * paging.
	 */
	class RowCompareSettingDialog extends AbstractDialog {
		private Text sourceText;
		private Text destText;
	    private String initSource;
	    private String initDest;

		public RowCompareSettingDialog(Shell parent, String initSource, String initDest) {
			super(parent);
			this.initSource = initSource;
			this.initDest = initDest;
		}

		@Override
		protected void configureShell(Shell newShell) {
			newShell.setText(Messages.getMessage("dts.compare.dialog.rowCompareSettingDialog.title"));
			super.configureShell(newShell);
		}

		@Override
		protected Control createDialogArea(Composite parent) {
			Composite topContainer = (Composite) super.createDialogArea(parent);
		    GridLayout layout = new GridLayout(1, false);
	        layout.marginHeight = 0;
	        layout.marginWidth = 0;
	        layout.verticalSpacing = 0;
	        layout.horizontalSpacing = 0;
		    topContainer.setLayout(layout);
		    topContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		    Composite buttonCmp = new Composite(topContainer, SWT.NONE);
		    layout = new GridLayout(6, false);
		    buttonCmp.setLayout(layout);
		    buttonCmp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		    
		    Label sourcelabel = new Label(buttonCmp, SWT.NONE);
		    sourcelabel.setText(Messages.getMessage("dts.compare.dialog.rowCompareSettingDialog.label.source"));
			sourceText = new Text(buttonCmp, SWT.BORDER); 
			sourceText.setEditable(false);
			// Null initial values leave the field empty.
			if(initSource != null) {
				sourceText.setText(initSource);
			}

			Button sourceCustomColBtn = new Button(buttonCmp, SWT.PUSH);
            sourceCustomColBtn.setText(Messages.getMessage("dts.compare.dialog.rowCompareSettingDialog.button.selectCol"));
		    
            Label destlabel = new Label(buttonCmp, SWT.NONE);
            destlabel.setText(Messages.getMessage("dts.compare.dialog.rowCompareSettingDialog.label.dest"));
            destText = new Text(buttonCmp, SWT.BORDER); 
            destText.setEditable(false);
			if(initDest != null) {
				destText.setText(initDest);
			}
            Button destCustomColBtn = new Button(buttonCmp, SWT.PUSH);
            destCustomColBtn.setText(Messages.getMessage("dts.compare.dialog.rowCompareSettingDialog.button.selectCol"));
            
            sourceCustomColBtn.addSelectionListener(new SelectionAdapter(){
            	public void widgetSelected(SelectionEvent e) {
            		customerColumn(true, sourceText);
            	}
            });
            destCustomColBtn.addSelectionListener(new SelectionAdapter(){
            	public void widgetSelected(SelectionEvent e) {
            		customerColumn(false, destText);
            	}
            });
            return super.createDialogArea(parent);
		}
		
		protected void createButtonsForButtonBar(Composite parent) {
			Button clearButton = this.createButton(parent, -1, 
					Messages.getMessage("dts.compare.dialog.rowCompareSettingDialog.button.clear"), false);
			clearButton.addSelectionListener(new SelectionAdapter(){
            	public void widgetSelected(SelectionEvent e) {
            		// Clear empties both fields without closing the dialog.
            		sourceText.setText(""); 
            		destText.setText(""); 
            	}
            });
			super.createButtonsForButtonBar(parent);
		}

		protected void okPressed() {
			super.okPressed();
			// Re-queries the main diff table after the dialog has closed.
			refreshDataDetailTable(dataDetailTv);
		}
		
		protected void customerColumn(boolean source, Text columnText) {
			List<Column> columnList = new ArrayList<Column>();
			// LOB columns are left out of the choices. The current field text is passed to the
			// chooser and replaced only on OK.
			Table table = source? item.getSourceTable(): item.getDestTable();
			for (Column c : table.getColumns()) {
				if (TaskComputation.isLob(c))
					continue;
				else {
					columnList.add(c);
				}
			}
		    TableColumnChooseDialog dialog = new TableColumnChooseDialog(getShell(), table, 
		    		columnList, columnText.getText(), true, true);
		    if(dialog.open() == Window.OK){
		    	columnText.setText(dialog.getColumnStr());
		    }
		}

	}

    /**
     * Paged table of CompareDiff rows with source and destination columns, filter and export
     * controls above, and paging plus preview below. Both createTableUpButtons and
     * createTableDownButtons must be called after construction. The selection listener uses
     * dataPreviewButton and refreshDatas uses pageComp, and only those methods create them.
     */
    class DiffDataTableViewer extends CommonTableViewer {

        private PageComposite pageComp;
        private Combo filterCombo;
        private Text filterText;
        private Button dataPreviewButton;
        /**
         * Row ids set from the search dialog. page applies them to one query and then sets them
         * back to null.
         */
        private List<String> sourceFilterRowids;
        private List<String> destFilterRowids;
        /**
         * -1 for the main table; a diff, left or right type for a split table.
         */
        private int resultType = -1;
        private Combo exportCombo;

        DiffDataTableViewer(Composite comp, final int resultType) {
            super(comp, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
            this.resultType = resultType;

            addDoubleClickListener(new IDoubleClickListener(){

                public void doubleClick(DoubleClickEvent event) {
                	// findDestData is true only for the main table, built with -1.
                	onDetailTableDoubleClick(DiffDataTableViewer.this, resultType == -1);
                }
            });
            addSelectionChangedListener(new ISelectionChangedListener(){

                public void selectionChanged(SelectionChangedEvent event) {
                    Point[] selectedCells = getSelectedCells();
                    if (selectedCells == null || selectedCells.length == 0) {
                        // Preview is enabled only while a cell is selected.
                        dataPreviewButton.setEnabled(false);
                        return;
                    }
                    dataPreviewButton.setEnabled(true);
                }
            });
            
            // Right-click menu with a copy action for the selected row.
            MenuManager popupMenuManager = new MenuManager();
            popupMenuManager.add(new CopyAction(this));
            Menu menu  = popupMenuManager.createContextMenu(getTable());
            getTable().setMenu(menu);
            
            // Two header columns and no rows until paging fills them.
            setElements(new String[]{Messages.getMessage("dts.dialog.CompareResultDialog.table.diffdata.source"), 
            		Messages.getMessage("dts.dialog.CompareResultDialog.table.diffdata.dest")}, new Object[0]);
        }

        public void refreshDatas() {
       		// Re-queries the current page with the current filters.
       		pageComp.page(null);
        }

        @Override
        protected Object getColumnText(Object element, int columnIndex) {
            // A side without a detail shows empty text.
            CompareDiff diff = (CompareDiff) element;
            switch (columnIndex) {
            case 0:
                if (diff.getSourceDetail() != null) {
                    CompareObject left = diff.getSourceDetail();
                    return left.getDisplayValue();
                }
                return "";
            case 1:
                if (diff.getDestDetail() != null) {
                    CompareObject right = diff.getDestDetail();
                    return right.getDisplayValue();
                }
                return "";
            default:
                return super.getColumnText(element, columnIndex);
            }
        }

        @Override
        protected Color getColumnForeground(Object element, int columnIndex) {
            return super.getColumnForeground(element, columnIndex);
        }
        
        @Override
        protected int getColumnWidth(int columnIndex) {
            // Every column is 300 wide and left-aligned.
            return 300;
        }
        
        @Override
        protected int getColumnStyle(int columnIndex){
            return SWT.LEFT;
        }

        public void setCustomColumnButtonEnable(boolean enabled) {
        }

        public void setElements(Object[] elements) {
            super.setElements(elements);
            // Export is enabled only while rows are shown. The columns the constructor sets come
            // through here before createTableUpButtons has made the combo.
            if (exportCombo != null) {
                exportCombo.setEnabled(elements != null && elements.length > 0);
            }
        }

        public void createTableUpButtons(Composite comp, boolean hasTypeFilter, boolean hasCustomColumnButton) {
            GridLayout layout = (GridLayout) comp.getLayout();
            // Three grid columns for the filter text, search button and export combo, plus one
            // when the type filter combo is added.
            layout.numColumns = 3;
            if (hasTypeFilter) {
                layout.numColumns++;
                filterCombo = new Combo(comp, SWT.READ_ONLY);
                // Combo index maps to the filter type in getFilterResultType: 0 all, 1 diff, 2
                // left, 3 right. setFilterResultType selects 2 or 3.
                filterCombo.setItems(new String[] { Messages.getMessage("dts.compare.result.all"),
                        Messages.getMessage("dts.compare.diff.type.difference"), Messages.getMessage("dts.compare.diff.type.onlySource"),
                        Messages.getMessage("dts.compare.diff.type.onlyDest") });
                // Changing the type does not query by itself; it takes effect on the next search,
                // Enter or page change.
                filterCombo.addSelectionListener(new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent e) {
                    }
                });
                filterCombo.select(0);
            }
            filterText = new Text(comp, SWT.BORDER);
            filterText.setMessage(Messages.getMessage("dts.dialog.CompareResultDialog.filterText.message"));
            GridData gd = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
            gd.widthHint = 100;
            filterText.setLayoutData(gd);
            filterText.addKeyListener(new KeyListener(){

              public void keyReleased(KeyEvent e){}

              public void keyPressed(KeyEvent e){
                // Enter in the filter text runs the same query as the search button.
                if (e.keyCode == SWT.CR) {
                  pageComp.page(null);
                }
              }
            });
            Button searchButton = new Button(comp, SWT.PUSH);
            searchButton.setFocus();
            searchButton.setText(Messages.getMessage("dts.button.search"));
            GridData gridData = new GridData();
            gridData.widthHint = 70;
            searchButton.setLayoutData(gridData);
            searchButton.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    pageComp.page(null);
                }
            });
            gd = new GridData(SWT.END, SWT.FILL, true, false, 1, 1);
            exportCombo = new Combo(comp, SWT.READ_ONLY);
            exportCombo.setLayoutData(gd);
            exportCombo.setText(Messages.getMessage("dts.dialog.CompareResultDialog.button.exportButton"));
            // Export choices are text, Excel, and a third entry titled after this table's
            // resultType, which exports as SQL.
            exportCombo.setItems(new String[]{
            		Messages.getMessage("dts.dialog.CompareResultDialog.ExportDiffDataDialog.radio.exportAsTxtButton"),
            		Messages.getMessage("dts.dialog.CompareResultDialog.ExportDiffDataDialog.radio.exportAsExcelButton"),
            		getExportDataProcessTitle(resultType)
            		});
            exportCombo.select(0);
            exportCombo.addSelectionListener(new SelectionAdapter() {
            	@Override
            	public void widgetSelected(SelectionEvent e) {
            		int fileType = -1;
            		// Index 0 means text, 1 Excel, and any other index SQL.
            		if(exportCombo.getSelectionIndex() == 0) {
                		fileType = GUIUtil.FILE_TYPE_TXT;
            		} else if(exportCombo.getSelectionIndex() == 1) {
                		fileType = GUIUtil.FILE_TYPE_EXCEL;
            		} else {
                		fileType = GUIUtil.FILE_TYPE_SQL;
            		}
            		
            		if(fileType == -1) {
            			return;
            		}
                    // 查询没有过滤条件
                    final CompareDiffFilter filter = new CompareDiffFilter(
                    		DiffDataTableViewer.this.resultType, null, null, null, taskIndex);
                    GUIUtil.saveToFileWithProgress(CompareResultDialog.this.getShell(), fileType,
                    		fileName -> {
                    			// Writes to the chosen file name through the service, and the
                    			// callback always returns true.
                    			dtsService.exportCompareDiffs(pluginParam, taskPosition.getSource(), taskIndex, item, filter, fileName, null);
                    			return true;
                    		},
                    		Messages.getMessage("dts.dialog.CompareResultDialog.progress.export.title"));
            	}
            });
        }

		private String getExportDataProcessTitle(int type) {
	        // Picks the third export item's title from the type; the main table's -1 falls to the
	        // generic title.
	        if(type == CompareDiff.DIFF_TYPE_LEFT) {
	            return Messages.getMessage("dts.dialog.CompareResultDialog.exportCombo.title.onlySource");
	        } 
	        if(type == CompareDiff.DIFF_TYPE_DIFF) {
	            return Messages.getMessage("dts.dialog.CompareResultDialog.exportCombo.title.diff");
	        } 
	        if(type == CompareDiff.DIFF_TYPE_RIGHT) {
	            return Messages.getMessage("dts.dialog.CompareResultDialog.exportCombo.title.onlyDest");
	        } 
			return Messages.getMessage("dts.dialog.CompareResultDialog.exportCombo.title.other");
		}
		
		public void setFilterResultType(int type) {
			// Split tables have no combo, so the call does nothing for them. Types other than left
			// or right leave the selection unchanged.
			if(filterCombo == null) {
				return;
			}
	        if(type == CompareDiff.DIFF_TYPE_LEFT) {
	        	filterCombo.select(2);
	        } 
	        if(type == CompareDiff.DIFF_TYPE_RIGHT) {
	        	filterCombo.select(3);
	        } 
		}
		
        protected int getFilterResultType() {
			if(filterCombo == null) {
				// Without a combo, the table's fixed resultType is the filter type.
				return resultType;
			}
            int select = filterCombo.getSelectionIndex();
            if (select == 0) {
                // Index 0 (all) and any unexpected index map to -1.
                return -1;
            }
            if (select == 1) {
                return CompareDiff.DIFF_TYPE_DIFF;
            }
            if (select == 2) {
                return CompareDiff.DIFF_TYPE_LEFT;
            }
            if (select == 3) {
                return CompareDiff.DIFF_TYPE_RIGHT;
            }
            return -1;
        }
        
        public void setSourceFilterRowids(List<String> sourceFilterRowids) {
			this.sourceFilterRowids = sourceFilterRowids;
		}

		public void setDestFilterRowids(List<String> destFilterRowids) {
			this.destFilterRowids = destFilterRowids;
		}

		public void createTableDownButtons(Composite rootComposite) {
            Composite buttonCmp = new Composite(rootComposite, SWT.NONE);
            GridLayout gridLayout = new GridLayout(2, false);
            gridLayout.marginWidth = 0;
            gridLayout.marginHeight = 0;
            gridLayout.marginTop = 0;
            gridLayout.marginBottom = 5;
            buttonCmp.setLayout(gridLayout);
            GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
            buttonCmp.setLayoutData(gd);

            pageComp = new PageComposite(buttonCmp) {

                // A page-size or count change re-runs page on the same PageComposite.
                protected void refreshData() { // change count
                    CompareResultDialog.DiffDataTableViewer.this.pageComp.page(null); // refresh
                }

                // Builds a filter from the current type, filter text, row ids and task index, and
                // fetches one page inside busyExecute. The count goes to setPageNumber, cast to
                // int, and the rows replace the table's elements, as an empty array when null. The
                // one-shot row ids are then cleared. Any Throwable is printed, and the method
                // always returns null.
                public <T> T[] page(T[] elements) {
                    try {
                    	// 创建过滤条件
                        int detailFilterResult = DiffDataTableViewer.this.getFilterResultType();
                        String detailFilter = filterText.getText();
                        final CompareDiffFilter filter = new CompareDiffFilter(
                        		detailFilterResult, detailFilter, sourceFilterRowids, destFilterRowids, taskIndex);
                        
                        // Final so the anonymous task can fill it; a null service result leaves it
                        // unset.
                        final PageDatas<BaseLogData> datas = new PageDatas<BaseLogData>();
                        busyExecute(new AbstractNotifiable() {
                            protected void execute() throws Throwable {
                                PageDatas<BaseLogData> tempDatas = dtsService.getCompareDiffDatas(pluginParam, taskPosition.getSource(), taskIndex, filter, curPageNumber, pageSize);
                                if (tempDatas != null) {
                                    datas.setCount(tempDatas.getCount());
                                    datas.setDatas(tempDatas.getDatas());
                                }
                            }
                        });
                        long total = datas.getCount();
                        setPageNumber((int) total);
                        DiffDataTableViewer.this.setElements(datas.getDatas() == null ? new Object[0] : (Object[]) datas.getDatas());
                        sourceFilterRowids = null;
                        destFilterRowids = null;
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                protected boolean showTotalLabel() {
                    return true;
                }
            };
            gd = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
            pageComp.setLayoutData(gd);
            // Paging starts at page 1.
            pageComp.setCurPageNumber(1);

            dataPreviewButton = new Button(buttonCmp, SWT.PUSH);
            dataPreviewButton.setText(Messages.getMessage("common.button.preview") + "...");
            dataPreviewButton.addSelectionListener(new SelectionAdapter() {
            	@Override
            	public void widgetSelected(SelectionEvent e) {
                	// Runs the same action as a double-click; the table's selection listener
                	// enables this button only while a cell is selected.
                	onDetailTableDoubleClick(DiffDataTableViewer.this, resultType == -1);
            	}
            });
        }
    }
}

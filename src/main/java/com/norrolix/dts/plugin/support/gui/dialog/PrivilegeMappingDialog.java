/*
 * Lets the user view or edit source-to-destination privilege mappings, each with a validity flag,
 * in a filtered SWT table. The action passed to the constructor fixes the mode: ACTION_VIEW lists
 * the dialect adapter's default mappings read-only, while ACTION_CONFIG loads the item's saved
 * mappings and adds Add and Delete buttons and cell editing. privilegeMapList is the working list;
 * refresh shows it through the filter text, and in config mode okPressed checks every entry and
 * collects them in configMapList, which callers read through getConfigMapList after the dialog
 * closes.
 */
package com.norrolix.dts.plugin.support.gui.dialog;

import com.norrolix.common.cutil.CStringUtil;
import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.table.TableComboBoxCellEditor;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.dialect.DialectAdapter;
import com.norrolix.dts.core.gui.BaseDtsDialog;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.ObjectStrategyConfigs;
import com.norrolix.dts.core.model.PrivilegeMapping;
import com.norrolix.tool.WorkbenchManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 权限映射对话框。
 */
public class PrivilegeMappingDialog extends BaseDtsDialog
{
    // 打开“权限映射”列表对话框
    public static final int ACTION_VIEW = 1;
    
    // 打开“权限映射配置”对话框
    public static final int ACTION_CONFIG = 2;
    
    // 过滤
    private Text filterText;
    
    // 列表
    private CommonTableViewer privilegeTable;
    
    // ACTION_VIEW - 查看；ACTION_CONFIG - 配置
    private int action;
    
    /**
     * Holds the saved mappings read in config mode; the dialog reads from it and never writes
     * back.
     */
    private BaseItem transformItem;
    
    // 权限映射列表
    private List<PrivilegeMapping> privilegeMapList;
    
    // 有效性选择
    private TableComboBoxCellEditor comboEditor;
    
    // 方言适配器
    private DialectAdapter dialectAdapter;
    
    // 确认后保存的权限映射
    private List<PrivilegeMapping> configMapList;
    
    /**
     * PrivilegeMappingDialog
     * 
     * @param parent
     * @param transformItem
     * @param dialectAdapter
     * @param action
     */
    public PrivilegeMappingDialog(Shell parent, BaseItem transformItem, DialectAdapter dialectAdapter,
        int action)
    {
        // Only stores the mode and collaborators; controls and the working list are built later,
        // in createDialogArea.
        super(parent);
        this.transformItem = transformItem;
        this.action = action;
        this.dialectAdapter = dialectAdapter;
    }
    
    @Override
    protected void configureShell(Shell shell)
    {
        shell.setText(Messages.getMessage("dts.dialog.privilegeDialog.title"));
        shell.setImage(this.getParentShell().getImage());
        
        shell.setSize(1000, 660);
        super.configureShell(shell);
        
        // 设置帮助
        WorkbenchManager.setHelp(shell, "com.norrolix.dts.PrivilegeMappingDialog");
    }
    
    @Override
    protected Control createDialogArea(Composite parent)
    {
        Composite rootComposite = (Composite)super.createDialogArea(parent);
        
        // Controls must exist before initDialog, because initDialog fills privilegeTable and its
        // refresh reads filterText.
        createControls(rootComposite);
        
        initDialog();
        
        SWTUtility.showNormalCursor();
        
        return rootComposite;
    }
    
    /**
     * 创建控件
     * 
     * @param rootComposite
     */
    private void createControls(Composite rootComposite)
    {
        // 过滤条件 - BEGIN
        Composite optionsComposite = new Composite(rootComposite, SWT.NONE);
        GridLayout gridLayout = new GridLayout(5, false);
        gridLayout.horizontalSpacing = 6;
        gridLayout.verticalSpacing = 4;
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        optionsComposite.setLayout(gridLayout);
        optionsComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        
        Label filterLabel = new Label(optionsComposite, SWT.NONE);
        filterLabel.setText(Messages.getMessage("page.label.filter"));
        GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        gridData.verticalIndent = GUIConstant.VERTICAL_SMALL_SPACING;
        filterLabel.setLayoutData(gridData);
        filterText = new Text(optionsComposite, SWT.BORDER);
        gridData = new GridData();
        gridData.widthHint = 100;
        filterText.setLayoutData(gridData);
        // Every change to the filter text reruns refresh, which rebuilds the table rows from the
        // full working list.
        filterText.addModifyListener(new ModifyListener()
        {
            @Override
            public void modifyText(ModifyEvent e)
            {
                refresh();
            }
        });
        
        // 列表 - BEGIN
        Composite tableComposite = new Composite(rootComposite, SWT.NONE);
        tableComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        tableComposite.setLayout(new GridLayout());
        privilegeTable = createTable(tableComposite);
        
        // 按钮
        createButtonArea(rootComposite);
    }
    
    /**
     * 创建列表
     * 
     * @param composite
     * @return
     */
    private CommonTableViewer createTable(Composite composite)
    {
        CommonTableViewer table = new CommonTableViewer(composite)
        {
            // Column 0 shows the source privilege, column 1 the destination, and column 2 the
            // localized yes or no text for the validity flag.
            protected Object getColumnText(Object element, int columnIndex)
            {
                PrivilegeMapping privilegeMapping = (PrivilegeMapping)element;
                switch (columnIndex)
                {
                    case 0:
                        return privilegeMapping.getSourcePrivilege();
                    case 1:
                        return privilegeMapping.getDestPrivilege();
                    case 2:
                        if (privilegeMapping.isValid())
                        {
                            return Messages.getMessage("dts.dialog.privilegeDialog.editor.yes");
                        }
                        else
                        {
                            return Messages.getMessage("dts.dialog.privilegeDialog.editor.no");
                        }
                    default:
                        return super.getColumnText(element, columnIndex);
                }
            }
            
            @Override
            protected int getColumnWidth(int columnIndex)
            {
                // The two privilege columns are 400 pixels wide and the validity column 100; any
                // other index falls back to the base width.
                switch (columnIndex)
                {
                    case 0:
                        return 400;
                    case 1:
                        return 400;
                    case 2:
                        return 100;
                    default:
                        return super.getColumnWidth(columnIndex);
                }
            }
            
            @Override
            protected int getColumnStyle(int columnIndex)
            {
                return SWT.LEFT;
            }
            
            protected void modify(Object element, int columnIndex, Object newValue)
            {
                PrivilegeMapping privilegeMapping = (PrivilegeMapping)element;
                
                // newValue must be non-null because toString is called on it; the text is trimmed
                // before it is stored.
                String value = CStringUtil.trimToEmpty(newValue.toString());
                
                if (columnIndex == 0)
                {
                    privilegeMapping.setSourcePrivilege(value);
                }
                else if (columnIndex == 1)
                {
                    privilegeMapping.setDestPrivilege(value);
                }
                else if (columnIndex == 2)
                {
                    // For the validity column the combo's displayed text is used instead of
                    // newValue, and only an exact match with the localized yes string makes the
                    // row valid; anything else makes it invalid.
                    value = comboEditor.getText();
                    if (Messages.getMessage("dts.dialog.privilegeDialog.editor.yes")
                        .equals(value))
                    {
                        privilegeMapping.setValid(true);
                    }
                    else
                    {
                        privilegeMapping.setValid(false);
                    }
                }
                
                // The base class receives the trimmed text, or for column 2 the combo text.
                super.modify(element, columnIndex, value);
            }
            
            protected boolean canModify(Object element, int columnIndex)
            {
                // 仅有“配置”可编辑列表
                if (action == ACTION_VIEW)
                {
                    return false;
                }
                
                PrivilegeMapping privilegeMapping = (PrivilegeMapping)element;
                
                // 有效行，才可编辑目标列
                if (columnIndex == 1 && privilegeMapping.isValid())
                {
                    return true;
                }
                else if (columnIndex == 2 || columnIndex == 0)
                {
                    // In config mode source and validity are always editable, while the
                    // destination is editable only on valid rows, e.g. a row switched to no can no
                    // longer have its destination changed.
                    return true;
                }
                
                return false;
            }
            
        };
        table.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        
        // The read-only combo offers exactly the yes and no strings that getColumnText shows and
        // modify compares against, so all three must use the same message keys.
        comboEditor = new TableComboBoxCellEditor(table.getTable(), getComboEditorColumns(), SWT.READ_ONLY);
        // Only column 2 is given the combo editor here.
        table.setCellEditor(2, comboEditor);
        
        return table;
    }
    
    /**
     * 创建列表下方的按钮。
     * 
     * @param rootComposite
     */
    private void createButtonArea(Composite rootComposite)
    {
        ScrolledComposite scrolledComposite = new ScrolledComposite(rootComposite,
            SWT.V_SCROLL | SWT.H_SCROLL);
        scrolledComposite.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false, 3, 1));
        GridLayout gridLayout = new GridLayout();
        // 间距
        gridLayout.horizontalSpacing = GUIConstant.BUTTON_HORIZONTAL_SPACING;
        gridLayout.verticalSpacing = 0;
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        scrolledComposite.setLayout(gridLayout);
        scrolledComposite.setExpandHorizontal(true);
        scrolledComposite.setExpandVertical(true);
        
        // 按钮
        Composite btnComposite = new Composite(scrolledComposite, SWT.NONE);
        // Three columns: a filler label that takes the spare width, then the Add and Delete
        // buttons in config mode, which pushes the buttons to the right.
        gridLayout = new GridLayout(3, false);
        // 间距
        gridLayout.horizontalSpacing = GUIConstant.BUTTON_HORIZONTAL_SPACING;
        gridLayout.verticalSpacing = 0;
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        btnComposite.setLayout(gridLayout);
        GridData gridData = new GridData(SWT.FILL, SWT.BOTTOM, false, false);
        btnComposite.setLayoutData(gridData);
        // 填充空白
        gridData = new GridData(SWT.FILL, SWT.BOTTOM, true, false);
        new Label(btnComposite, SWT.NONE).setLayoutData(gridData);
        
        // In view mode only the filler label is created, so the area holds no buttons.
        if (action == ACTION_CONFIG)
        {
            Button addButton = new Button(btnComposite, SWT.PUSH);
            addButton.setText(Messages.getMessage("dialog.button.add"));
            addButton.addSelectionListener(new SelectionAdapter()
            {
                public void widgetSelected(SelectionEvent e)
                {
                    PrivilegeMapping privilegeMapping = new PrivilegeMapping();
                    // 增加一行“有效”的映射记录
                    privilegeMapping.setValid(true);
                    // The row goes into the viewer and into the working list separately, without
                    // refresh, so a new row is shown even when the current filter would hide it,
                    // until the next refresh.
                    privilegeTable.add(privilegeMapping);
                    privilegeTable.reveal(privilegeMapping);
                    privilegeTable.selectElement(privilegeMapping);
                    privilegeMapList.add(privilegeMapping);
                }
            });
            
            Button delButton = new Button(btnComposite, SWT.PUSH);
            delButton.setText(Messages.getMessage("dialog.button.del"));
            delButton.addSelectionListener(new SelectionAdapter()
            {
                public void widgetSelected(SelectionEvent e)
                {
                    Object[] selectElements = privilegeTable.getSelectionElements();
                    if (selectElements == null || selectElements.length == 0)
                    {
                        return;
                    }
                    
                    // The index is taken before removal so the selection can move to the row just
                    // above the first deleted one.
                    int firstIndex = privilegeTable.indexOf(selectElements[0]);
                    
                    for (Object object : selectElements)
                    {
                        // Rows are removed only from the working list; the viewer drops them when
                        // refresh rebuilds it.
                        privilegeMapList.remove((PrivilegeMapping)object);
                    }
                    
                    refresh();
                    
                    // E.g. deleting rows 3 and 4 then selects row 2, while deleting from row 0
                    // selects the new first row.
                    if (firstIndex != 0)
                    {
                        privilegeTable.setSelection(firstIndex - 1);
                    }
                    else
                    {
                        privilegeTable.setSelection(0);
                    }
                }
            });
        }
        
        scrolledComposite.setContent(btnComposite);
        scrolledComposite.setMinSize(btnComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
    }
    
    /**
     * 有效性下拉框
     * 
     * @return
     */
    private String[] getComboEditorColumns()
    {
        String[] columnModel = new String[2];
        columnModel[0] = Messages.getMessage("dts.dialog.privilegeDialog.editor.yes");
        columnModel[1] = Messages.getMessage("dts.dialog.privilegeDialog.editor.no");
        return columnModel;
    }
    
    /**
     * 初始化对话框
     */
    private void initDialog()
    {
        // Sets the three column headers with no rows; the rows come from the refresh at the end of
        // this method.
        privilegeTable
            .setElements(new String[] {Messages.getMessage("dts.dialog.privilegeDialog.column1"),
                Messages.getMessage("dts.dialog.privilegeDialog.column2"),
                Messages.getMessage("dts.dialog.privilegeDialog.column3")},
                new Object[] {});
        
        privilegeMapList = new ArrayList<PrivilegeMapping>();
        if (action == ACTION_CONFIG)
        {
            // The saved list itself is never changed here; each of its entries is added to the
            // working list through copy().
            List<PrivilegeMapping> mappings =
                transformItem.getStrategyConfig(ObjectStrategyConfigs.privilegeMappings);
            if (mappings != null)
            {
                for (PrivilegeMapping privilegeMapping : mappings)
                {
                    privilegeMapList.add(privilegeMapping.copy());
                }
            }
        }
        else if (action == ACTION_VIEW)
        {
            // View mode builds one valid mapping per entry of the default map, in the map's
            // iteration order; a null or empty map leaves the table empty.
            Map<String, String> privilegeMap = dialectAdapter.getDefaultPrivilegeMap();
            if (privilegeMap != null && privilegeMap.size() > 0)
            {
                for (Map.Entry<String, String> entry : privilegeMap.entrySet())
                {
                    PrivilegeMapping privilegeMapping = new PrivilegeMapping();
                    privilegeMapping.setSourcePrivilege(entry.getKey());
                    privilegeMapping.setDestPrivilege(entry.getValue());
                    privilegeMapping.setValid(true);
                    privilegeMapList.add(privilegeMapping);
                }
            }
        }
        
        refresh();
    }
    
    /**
     * 刷新对话框
     */
    private void refresh()
    {
        // A null or empty filter shows the whole working list.
        String filter = filterText == null ? null : filterText.getText();
        if (StringUtil.isEmpty(filter))
        {
            privilegeTable.setElements(privilegeMapList.toArray());
            return;
        }
        
        List<PrivilegeMapping> newPrivilegeList = new ArrayList<>();
        for (PrivilegeMapping privilegeMapping : privilegeMapList)
        {
            // A row matches when either privilege contains the filter text, ignoring case; e.g.
            // the filter sel matches SELECT.
            if (CStringUtil.containsIgnoreCase(privilegeMapping.getSourcePrivilege(), filter)
                || CStringUtil.containsIgnoreCase(privilegeMapping.getDestPrivilege(), filter))
            {
                newPrivilegeList.add(privilegeMapping);
            }
        }
        
        privilegeTable.setElements(newPrivilegeList.toArray());
    }
    
    @Override
    protected void okPressed()
    {
        // View mode closes without validation, so configMapList stays null.
        if (action == ACTION_VIEW)
        {
            super.okPressed();
            return;
        }
        
        // Rebuilt on every OK press; when validation stops part way, the partial list remains
        // until the next attempt rebuilds it.
        configMapList = new ArrayList<>();
        // 简单的合法验证
        for (PrivilegeMapping result : privilegeMapList)
        {
            // Every row needs a source privilege, and valid rows also need a destination, so an
            // invalid row with an empty destination passes; the first failing row shows an error
            // and keeps the dialog open.
            if (CStringUtil.isEmpty(result.getSourcePrivilege())
                || (CStringUtil.isEmpty(result.getDestPrivilege()) && result.isValid()))
            {
                SimpleMessageDialog.openError(getShell(),
                    Messages.getMessage("dts.dialog.privilegeDialog.error.empty"));
                return;
            }
            
            configMapList.add(result);
        }
        
        super.okPressed();
    }
    
    /**
     * Null until OK succeeds in config mode; after that it holds every row of the working list, in
     * list order.
     */
    public List<PrivilegeMapping> getConfigMapList()
    {
        return configMapList;
    }
    
}

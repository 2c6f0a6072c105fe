/*
 * Lets the user pick which source schemas to transform and which object strategies apply to each,
 * in select-object mode. It builds on BaseModePage and changes how the database-strategy buttons
 * are laid out, how the strategy columns are drawn, where the wizard goes next, and where schemas
 * come from. When the plugin reads from files, one row is built per source file; otherwise loading
 * is left to the base page. Before the base page builds its metadata, createPageMetadata clears
 * the like-filter and database strategies and sets the mode to SELECT_OBJECT.
 */
package com.norrolix.dts.plugin.support.gui.wizard;

import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.TableComboBoxCellEditor;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.gui.wizard.AbstractPluginWizard;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.PluginId;
import com.norrolix.dts.core.model.SelectObjectType;
import com.norrolix.dts.core.model.Strategy;
import com.norrolix.dts.core.model.TransformFile;
import com.norrolix.dts.core.model.TransformItem;
import com.norrolix.dts.core.model.TransformMode;
import com.norrolix.dts.core.service.IDbService;
import com.norrolix.dts.core.transformer.TransformerMetaData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class BaseCustomTransformModePage extends BaseModePage
{
    public BaseCustomTransformModePage()
    {
        setDescription(Messages.getMessage("page.description.selecttransformmode"));// 设置需要迁移的对象信息。
    }

    @Override
    protected void createDbBtnComposite(Composite objectComposite)
    {
        // If only one database strategy is offered, the method returns early and the base buttons
        // are never created, so no choice is shown.
        List<Strategy> strategys = Arrays.asList(getDBTransformStrategys());
        if (strategys.size() == 1)
        {
            return;
        }
        // The buttons go into a two-column wrapper with no margins, and the base method fills this
        // wrapper rather than the object composite itself.
        Composite btnComposite = new Composite(objectComposite, SWT.NONE);
        GridLayout gridLayout = new GridLayout(2, false);
        gridLayout.horizontalSpacing = GUIConstant.BUTTON_HORIZONTAL_SPACING;
        gridLayout.verticalSpacing = GUIConstant.VERTICAL_SPACING;
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        btnComposite.setLayout(gridLayout);
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
        gridData.verticalIndent = GUIConstant.VERTICAL_MAGIN;
        btnComposite.setLayoutData(gridData);
        super.createDbBtnComposite(btnComposite);
    }

    @Override
    protected void createTableTopButton(Composite rightComposite)
    {
        super.createTableTopButton(rightComposite);
    }

    @Override
    public void createTableBottomButton(Composite tableComposite)
    {
        super.createTableBottomButton(tableComposite);
    }

    /**
     * Turns every button in the inherited dbTypeButtons list on or off; this class does not fill
     * that list.
     */
    protected void dbCompEnable(boolean enable)
    {
        for (Button button : dbTypeButtons)
        {
            button.setEnabled(enable);
        }
    }

    @Override
    protected void schemaCompEnable(boolean enable)
    {
        super.schemaCompEnable(enable);
    }

    /**
     * When an object checkbox changes, the schema controls follow whether any schema object is
     * checked, the database buttons stay enabled, and the page is checked again.
     */
    protected void objectButtonSelected(SelectionEvent e)
    {
        schemaCompEnable(hasCheckedSchemaObject());
        dbCompEnable(true);
        validatePage();
    }

    protected boolean isShowToUpperCaseButton()
    {
        return true;
    }

    @Override
    public boolean beforePreviousPageShow()
    {
        return super.beforePreviousPageShow();
    }

    /**
     * The base step runs for its side effects, but this override always returns true, so moving
     * forward is never blocked here.
     */
    @Override
    public boolean beforeNextPageShow()
    { // 下一页
        super.beforeNextPageShow();
        return true;
    }

    @Override
    public void afterCurrentPageShow()
    {
        // This runs only when the page is marked for refresh. It calls the viewer's selectedChange
        // with 0, reloads the schemas, and leaves the page incomplete until validation marks it
        // complete.
        if (!isNeedRefresh())
        {
            return;
        }
        tableViewer.selectedChange(0);
        fetchSchemas();
        setPageComplete(false);
    }

    @Override
    public IWizardPage getNextPage()
    {
        // Finishing jumps straight to the "Agents" page. When every object is selected it goes to
        // "Object_strategy", and otherwise to "Object".
        if (((AbstractPluginWizard) this.getWizard()).isPerformFinish())
        {
            return this.getWizard().getPage("Agents");
        }
        else if (this.getMetaData().getSelectObjectType() == SelectObjectType.TYPE_ALL)
        {
            return this.getWizard().getPage("Object_strategy");
        }
        return this.getWizard().getPage("Object");
    }

    @Override
    public IWizardPage getPreviousPage()
    {
        return this.getWizard().getPreviousPage(this);
    }

    @Override
    protected void doSetPageComplete(boolean complete)
    {
        super.doSetPageComplete(complete);
    }

    @Override
    protected void validatePage()
    {
        super.validatePage();
    }

    @Override
    protected void fillPage()
    {
        // The enablement is set before the base fill, so it matches whatever checked state already
        // exists.
        schemaCompEnable(hasCheckedSchemaObject());
        dbCompEnable(true);
        super.fillPage();
    }

    @Override
    protected boolean destSchemaCanNull()
    {
        // A destination schema is required and is not filled in from the source schema.
        return false;
    }

    @Override
    protected boolean destShcemaDefaultIsSource()
    {
        return false;
    }

    protected int getSchemaTableColumnWidth(int columnIndex)
    {

        // Indexes 4, 5 and 11, and any index above 13, get the default width of 40. For example,
        // column 13 is 80 wide and column 5 is 40.
        switch (columnIndex)
        {
        case 0:
            return 24;

        case 1:
            return 125;

        case 2:
            return 125;

        case 3:
            return 100;

        case 6:
            return 60;

        case 7:
            return 125;

        case 8:
            return 125;

        case 9:
            return 60;

        case 10:
            return 60;

        case 12:
            return 60;

        case 13:
            return 80;

        default:
            return 40;
        }
    }

    protected Image getSchemaTableColumnImage(Object element, int columnIndex)
    {
        // Column 1 always shows the schema icon, and column 2 shows it only once a destination
        // schema is set. Strategy columns start at index 3, so with three strategies, column 4
        // maps to supportStrategies[1].
        TransformItem transformItem = (TransformItem) element;
        Strategy[] supportStrategies = getObjectTransformStrategys();
        if (columnIndex == 1)
        {
            return SCHEMA_IMAGE;
        }
        else if (columnIndex == 2)
        {
            if (StringUtil.isNotEmpty(transformItem.getDestSchema()))
            {
                return SCHEMA_IMAGE;
            }
        }
        else if (columnIndex >= 3 && columnIndex < 3 + supportStrategies.length)
        {
            // For a checked item, a strategy it holds shows as checked and a missing one shows as
            // unchecked. An unchecked item shows the disabled image either way.
            if (transformItem.getSchObjectStrategys().contains(supportStrategies[columnIndex - 3]))
            {
                if (transformItem.isChecked())
                {
                    return CHECKED_IMAGE;
                }
                return UNCHECKED_DISABLED_IMAGE;
            }
            else
            {
                if (transformItem.isChecked())
                {
                    return UNCHECKED_IMAGE;
                }
                return UNCHECKED_DISABLED_IMAGE;
            }
        }

        return null;
    }

    @Override
    public void createPageMetadata()
    {
        createPageMetadata(false);
    }

    @Override
    protected void createPageMetadata(boolean nextPage)
    {
        TransformerMetaData transformerMetaData = (TransformerMetaData) this.getMetaData();
        transformerMetaData.setLikeStr(null);
        transformerMetaData.getTransformDBStrategies().clear();
        transformerMetaData.setTransformMode(TransformMode.SELECT_OBJECT);
        super.createPageMetadata(nextPage);
    }

    @Override
    protected BaseItem createItem()
    {
        return new TransformItem();
    }

    @Override
    protected void fetchSchemas()
    {
        // Whether to load from files is decided from the plugin id.
        if (PluginId.fromFile(this.getPluginer().getId()))
        {
            this.fetchSchemasFromFile();
        }
        else
        {
            super.fetchSchemas();
        }
    }

    protected void fetchSchemasFromFile()
    {
        TransformerMetaData transformerMetaData = this.getTransformerMetaData();
        Session destSession = transformerMetaData.getDestSession();
        IDbService transformService = this.getTransformService(false);
        String[] destSchemas;
        try
        {
            // If the lookup throws, destSchemas is set to null and an error dialog is shown. The
            // method then returns, leaving the table's earlier rows in place.
            destSchemas = transformService.getSchemas(destSession);
        }
        catch (Exception e)
        {
            destSchemas = null;
            SimpleMessageDialog.openError(this.getShell(), Messages.getMessage("error.fetchschema.fails"));
        }
        if (destSchemas == null)
        {
            return;
        }
        // The current destination schema is taken from the fetched list, for use elsewhere on this
        // page.
        currentDestSchema = transformService.getCurrentSchema(destSession, destSchemas);
        // Column 2 is the destination-schema column, so its combo editor is filled with the
        // fetched schema names.
        TableComboBoxCellEditor destSchemaEditor = (TableComboBoxCellEditor) tableViewer.getCellEditor(2);

        if (destSchemas != null)
        {
            destSchemaEditor.setItems(destSchemas);
        }
        TransformFile[] transformFiles = transformerMetaData.getSourceFiles();
        // totalItems is replaced rather than added to, so rows from any earlier fetch are dropped.
        totalItems = new ArrayList<>();
        TransformItem transformItem = null;
        int len = transformFiles.length;
        for (int i = 0; i < len; i++)
        {
            transformItem = new TransformItem();
            transformItem.setSourceSchema(transformFiles[i].getDtsFileName());
            // The destination starts empty, so the column 2 icon stays hidden until the user picks
            // a schema.
            transformItem.setDestSchema("");
            transformItem.setTransformFile(transformFiles[i]);
            totalItems.add(transformItem);
        }
        tableViewer.refreshDatas();

    }

}

/*
 * Extends the base custom transform mode page with a MySQL option row of storage engine and
 * charset combos under the schema table viewer, feeding both into the destination MysqlDialect.
 * The engine is written on selection; the charset is written on selection and again in
 * createPageMetadata, so a typed charset still reaches the dialect. fillPage reloads both combos
 * from the dialect and, when the selected object type is a query, disables them and marks the page
 * complete. Each item's destination schema is replaced by the destination catalog.
 */
package com.norrolix.dts.plugin.dm7.mysql.gui.wizard;

import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.SelectObjectType;
import com.norrolix.dts.plugin.support.dialect.MysqlDialect;
import com.norrolix.dts.plugin.support.gui.wizard.BaseCustomTransformModePage;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Mysql转换模式Page
 */
public class TransformModePage extends BaseCustomTransformModePage
{
    /**
     * 选择表存储类型combo
     */
    protected Combo storageTypeCombo;
    /**
     * Editable charset combo, unlike the read-only engine combo.
     */
    protected Combo charsetCombo;

    @Override
    protected void createSchemaTableViewer(Composite parent)
    {
        super.createSchemaTableViewer(parent);

        // This option row spans two columns of the parent grid and is indented.
        Composite optionComposite = new Composite(parent, SWT.NONE);
        GridLayout gridLayout = new GridLayout(4, false);
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        gridLayout.marginTop = 5;
        gridLayout.horizontalSpacing = GUIConstant.HORIZONTAL_SPACING;
        optionComposite.setLayout(gridLayout);
        GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
        gridData.horizontalIndent = GUIConstant.HORIZONTAL_INDENT;
        optionComposite.setLayoutData(gridData);

        // 存储引擎
        Label label = new Label(optionComposite, SWT.NONE);
        label.setText(Messages.getMessage("page.label.storageengine"));

        // Read-only, so the engine changes only by selection, which the listener below writes to
        // the dialect.
        storageTypeCombo = new Combo(optionComposite, SWT.BORDER | SWT.READ_ONLY);
        gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
        storageTypeCombo.setLayoutData(gridData);
        MysqlDialect mysqlDialect = (MysqlDialect) getDialect(false);
        storageTypeCombo.setItems(mysqlDialect.getTableTypes());
        // Shows the first engine on screen only; the dialect is told when the user selects one,
        // and fillPage replaces this with the dialect's value.
        storageTypeCombo.select(0);
        storageTypeCombo.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                ((MysqlDialect) getDialect(false)).setEngineType(storageTypeCombo.getText());
            }
        });

        // 字符集
        label = new Label(optionComposite, SWT.NONE);
        label.setText(Messages.getMessage("page.label.charset"));

        charsetCombo = new Combo(optionComposite, SWT.BORDER);
        charsetCombo.setItems(mysqlDialect.getCharsets());
        // utf8 is the initial text; only selection is listened for here, so typed values are
        // picked up later by createPageMetadata.
        charsetCombo.setText("utf8");
        gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
        charsetCombo.setLayoutData(gridData);

        charsetCombo.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                ((MysqlDialect) getDialect(false)).setCharset(charsetCombo.getText());
            }
        });

    }

    @Override
    protected void createPageMetadata(boolean nextPage)
    {
        super.createPageMetadata(nextPage);

        ((MysqlDialect) getDialect(false)).setCharset(charsetCombo.getText());
    }

    @Override
    protected void setDestSchema(BaseItem transformItem, int rowIndex)
    {
        super.setDestSchema(transformItem, rowIndex);

        // Whatever schema the base method set is overwritten with the destination catalog.
        transformItem.setDestSchema(getMetaData().getDestCatalog());
    }

    @Override
    protected void objectButtonSelected(SelectionEvent e)
    {
        // 允许启用存储引擎和字符集combo
        storageTypeCombo.setEnabled(true);
        charsetCombo.setEnabled(true);
        super.objectButtonSelected(e);
    }

    @Override
    protected boolean isShowToUpperCaseButton()
    {
        // Hides the to-upper-case option on this page.
        return false;
    }

    @Override
    protected void fillPage()
    {
        super.fillPage();
        MysqlDialect destDialect = (MysqlDialect) getDialect(false);
        storageTypeCombo.setText(destDialect.getEngineType());
        charsetCombo.setText(destDialect.getCharset());

        // In query mode the combos are disabled and the page is marked complete without further
        // checks; any other mode enables them.
        boolean isQuery = getTransformerMetaData().getConfig().selectObjectType.getValue().getType() == SelectObjectType.TYPE_QUERY;
        if(isQuery)
        {
            storageTypeCombo.setEnabled(false);
            charsetCombo.setEnabled(false);
            setPageComplete(true);
        }
        else
        {
            storageTypeCombo.setEnabled(true);
            charsetCombo.setEnabled(true);
        }
    }
}

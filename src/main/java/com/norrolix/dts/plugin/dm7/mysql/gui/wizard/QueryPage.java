/*
 * Adds MySQL storage engine and charset choices below the query text of the base query page,
 * writing each choice straight into the destination MysqlDialect from getDialect(false). The
 * controls are built in lazyCreateControl, and fillPage later copies the dialect's current engine
 * and charset back into the combos, so fillPage depends on lazyCreateControl having run first. The
 * dialect is the shared state; the page keeps no copy of the values.
 */
package com.norrolix.dts.plugin.dm7.mysql.gui.wizard;

import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.plugin.support.dialect.MysqlDialect;
import com.norrolix.dts.plugin.support.gui.wizard.BaseQueryPage;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Mysql query page
 */
public class QueryPage extends BaseQueryPage
{
    /**
     * Editable combo; both selecting and typing an engine update the dialect.
     */
    private Combo storageTypeCombo;
    /**
     * Read-only combo; only a selection updates the dialect's charset.
     */
    private Combo charsetCombo;

    public QueryPage()
    {
        super(false);
    }

    @Override
    public void lazyCreateControl(Composite parent)
    {
        // The base page must build its controls first, because the new row is placed in the parent
        // of the queryText control it creates.
        super.lazyCreateControl(parent);

        // add storage engine and charset options
        Composite rootComposite = queryText.getParent();

        Composite bottomComposite = new Composite(rootComposite, SWT.NONE);
        // Spans three columns of the parent's grid and sits at the bottom.
        bottomComposite.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false, 3, 1));

        // Four columns hold label, engine combo, label and charset combo in one row.
        GridLayout gridLayout = new GridLayout(4, false);
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        gridLayout.horizontalSpacing = GUIConstant.HORIZONTAL_SPACING;
        bottomComposite.setLayout(gridLayout);

        Label tableTypeLabel = new Label(bottomComposite, SWT.NONE);
        tableTypeLabel.setText(Messages.getMessage("page.label.storageengine"));

        storageTypeCombo = new Combo(bottomComposite, SWT.BORDER);
        storageTypeCombo.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                ((MysqlDialect) getDialect(false)).setEngineType(storageTypeCombo.getText());
            }
        });
        setModifyListener(storageTypeCombo);

        GridData gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
        storageTypeCombo.setLayoutData(gridData);

        MysqlDialect mysqlDialect = (MysqlDialect) getDialect(false);
        storageTypeCombo.setItems(mysqlDialect.getTableTypes());
        // The first engine is preselected on screen only. The dialect's engine is not changed
        // until the user selects or types one, and fillPage later overwrites the combo with the
        // dialect's value.
        storageTypeCombo.select(0);
        // Because this combo is editable, the modify listener catches typed engine names that
        // raise no selection event.
        storageTypeCombo.addModifyListener(new ModifyListener()
        {
            @Override
            public void modifyText(ModifyEvent e)
            {
                ((MysqlDialect) getDialect(false)).setEngineType(storageTypeCombo.getText());
            }
        });

        Label label = new Label(bottomComposite, SWT.NONE);
        label.setText(Messages.getMessage("page.label.charset"));

        charsetCombo = new Combo(bottomComposite, SWT.BORDER | SWT.READ_ONLY);
        charsetCombo.setItems(mysqlDialect.getCharsets());
        // utf8 is shown at first but is written to the dialect only when the user selects a
        // charset.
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
    protected void fillPage()
    {
        super.fillPage();
        MysqlDialect destDialect = (MysqlDialect) getDialect(false);
        // Runs after the base fill and overwrites the combos with the dialect's engine and
        // charset, replacing the initial preselection and utf8 text.
        storageTypeCombo.setText(destDialect.getEngineType());
        charsetCombo.setText(destDialect.getCharset());
    }
}

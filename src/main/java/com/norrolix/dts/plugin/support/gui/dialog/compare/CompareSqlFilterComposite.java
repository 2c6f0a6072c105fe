/*
 * Hosts a tab folder with one SQL filter pane for the source side and one for the destination side
 * of a compare item, and validates the filter SQL each pane supplies. The constructor builds only
 * the empty tabs, so init() must run before getSourceFilterSql, getDestFilterSql or check, because
 * they use the panes without null checks. setCompareColumns affects only the panes built by the
 * next init(), while refresh() forwards to whichever panes exist.
 */
package com.norrolix.dts.plugin.support.gui.dialog.compare;

import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.model.compare.CompareItem;
import com.norrolix.dts.core.transformer.IPluginer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

public class CompareSqlFilterComposite extends Composite {
    private CompareItem      item;
    private Object[]         compareColumns;
    private boolean          canEdit;
    private TabFolder        sqlTabFolder;
    private TabItem          sourceSqlFilterTabItem;
    private TabItem          destSqlFilterTabItem;
    private SqlComposite     sourceComp;
    private SqlComposite     destComp;
    private IPluginer pluginer;

    public CompareSqlFilterComposite(Composite parent, IPluginer pluginer, CompareItem item, Object[] compareColumns, Session session) {
        this(parent, pluginer, item, compareColumns, session, true);
    }

    public CompareSqlFilterComposite(Composite parent, IPluginer pluginer, CompareItem item, Object[] compareColumns, Session session, boolean canEdit) {
        super(parent, SWT.NONE);
        this.item = item;
        this.canEdit = canEdit;
        this.compareColumns = compareColumns;
        this.pluginer = pluginer;
        // The layout and background are set here, after the fields are assigned. The background is
        // copied from parent so this composite matches its container.
        createContent(parent);
    }

    private void createContent(Composite parent) {
        GridLayout gridLayout = new GridLayout();
        gridLayout.horizontalSpacing = GUIConstant.HORIZONTAL_SPACING;
        setLayout(gridLayout);
        setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
        setBackground(parent.getBackground());
        int style = SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL |  SWT.V_SCROLL| SWT.SINGLE;
        if (canEdit) {
            style |= SWT.FULL_SELECTION |SWT.CHECK;
        }
        // The tabs start without controls, and init() attaches an SqlComposite to each.
        sqlTabFolder = new TabFolder(this, SWT.NONE);
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
        gridData.verticalIndent = GUIConstant.VERTICAL_SPACING - GUIConstant.VERTICAL_SMALL_SPACING;
        sqlTabFolder.setLayoutData(gridData);
        sqlTabFolder.setLayout(new GridLayout());

        sourceSqlFilterTabItem = new TabItem(sqlTabFolder, SWT.NONE);
        sourceSqlFilterTabItem.setText(Messages.getMessage("dts.dialog.CompareConfigDialog.item.sourceSqlTabItem"));
        destSqlFilterTabItem = new TabItem(sqlTabFolder, SWT.NONE);
        destSqlFilterTabItem.setText(Messages.getMessage("dts.dialog.CompareConfigDialog.item.destSqlTabItem"));
    }

    /**
     * The panes are re-created rather than updated so that a new compareColumns array takes
     * effect. The old panes are disposed first so they do not stay behind as extra children of the
     * tab folder.
     */
    public void init() {
        if (sourceComp != null) {
            sourceComp.dispose();
        }
        if (destComp != null) {
            destComp.dispose();
        }
        // The boolean argument picks the side: true builds the source pane and false builds the
        // destination pane.
        sourceComp = new SqlComposite(sqlTabFolder, true, item, compareColumns, pluginer);
        sourceSqlFilterTabItem.setControl(sourceComp);
        destComp = new SqlComposite(sqlTabFolder, false, item, compareColumns, pluginer);
        destSqlFilterTabItem.setControl(destComp);
    }

    public void setCompareColumns(Object[] compareColumns) {
        this.compareColumns = compareColumns;
    }

    /**
     * Returns an empty string, not null, when the source pane's filter is switched off, so callers
     * can store the result directly.
     */
    public String getSourceFilterSql() {
        if (sourceComp.isUseFilter()) {
            return sourceComp.getFilterSql();
        }
        return "";
    }

    public String getDestFilterSql() {
        if (destComp.isUseFilter()) {
            return destComp.getFilterSql();
        }
        return "";
    }

    /**
     * Only panes whose filter is on are validated, source before destination, and checking stops
     * at the first failure after an error dialog is shown. An enabled filter must be non-empty
     * and, after trimming and lower-casing, must begin with "select". For example, "  SELECT id
     * FROM t" passes, while "WITH x AS (...) SELECT ..." fails.
     */
    public boolean check() {
        if (sourceComp.isUseFilter()) {
            if (StringUtil.isEmpty(getSourceFilterSql())) {
                SimpleMessageDialog.openError(getShell(), Messages.getMessage("dts.dialog.CompareConfigDialog.sqlComposite.error.noSql"));
                return false;
            }
            if (!getSourceFilterSql().trim().toLowerCase().startsWith("select")) {
                SimpleMessageDialog.openError(getShell(), Messages.getMessage("dts.dialog.CompareConfigDialog.sqlComposite.error.startWithSelect"));
                return false;
            }
        }
        if (destComp.isUseFilter()) {
            if (StringUtil.isEmpty(getDestFilterSql())) {
                SimpleMessageDialog.openError(getShell(), Messages.getMessage("dts.dialog.CompareConfigDialog.sqlComposite.error.noSql"));
                return false;
            }
            if (!getDestFilterSql().trim().toLowerCase().startsWith("select")) {
                SimpleMessageDialog.openError(getShell(), Messages.getMessage("dts.dialog.CompareConfigDialog.sqlComposite.error.startWithSelect"));
                return false;
            }
        }
        return true;
    }

    /**
     * Unlike the getters, this is null-safe, so it can be called before init() has created the
     * panes.
     */
    public void refresh() {
        if (sourceComp != null) {
            sourceComp.refresh();
        }
        if (destComp != null) {
            destComp.refresh();
        }
    }
}

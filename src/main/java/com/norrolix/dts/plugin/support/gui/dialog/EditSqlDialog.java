/*
 * Lets the user review and override the SQL that each transform task for one mapped table will
 * run, with one property page per task. addPages builds an EditSqlComposite for every task except
 * data-copy tasks. Each composite loads a user-written definition, or else generates SQL from its
 * task. okPressed checks every page first, and only then writes changed SQL back into the task's
 * transform object or the mapping item's destination table. setMappingTransformItem and setTasks
 * must be called before the dialog is created, because configureShell reads the mapping item and
 * addPages iterates the tasks.
 */
package com.norrolix.dts.plugin.support.gui.dialog;

import com.norrolix.common.gui.dialog.AbstractPropertyDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.task.ITask;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.Globals;
import com.norrolix.dts.core.model.DataSourceType;
import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.model.TransformItem;
import com.norrolix.dts.core.model.TransformObject;
import com.norrolix.dts.core.transformer.ITransformer;
import com.norrolix.dts.plugin.support.task.BaseTransformTask;
import com.norrolix.dts.plugin.support.task.TaskType;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.text.SqlTextViewer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class EditSqlDialog extends AbstractPropertyDialog {
    private ITransformer transformer;
    private List<ITask> tasks;
    /**
     * Must be set before the shell is configured, since the window title dereferences its
     * destination table.
     */
    protected TransformItem mappingTransformItem;
    /**
     * Kept in the same order as the pages added by addPages, so index i here is page i for
     * selectPage.
     */
    private List<EditSqlComposite> comps = new ArrayList<EditSqlComposite>();

    /**
     * Page shown before the current selection change; starts at 0.
     */
    private int lastSelectIndex;

    public EditSqlDialog(Shell shell, ITransformer transformer) {
        super(shell, SWT.PRIMARY_MODAL | SWT.MAX | SWT.RESIZE);
        this.transformer = transformer;
    }

    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(Messages.getMessage("dialog.title.editsql") + "-" + transformer.getDestDialect().getFullObjectName(mappingTransformItem.getDestTable()));
        shell.setImage(getParentShell().getImage());
        WorkbenchManager.setHelp(shell, "com.norrolix.dts.EditSqlDialog");
    }

    public void setMappingTransformItem(TransformItem mappingTransformItem) {
        this.mappingTransformItem = mappingTransformItem;
    }

    public void setTasks(List<ITask> tasks) {
        this.tasks = tasks;
    }

    protected void okPressed() {
        // Every page is validated before any page writes, so one empty page leaves all definitions
        // untouched. The dialog jumps to the first failing page.
        for (int i = 0; i < comps.size(); i++) {
            if (!comps.get(i).check()) {
                selectPage(i);
                return;
            }
        }
        // check() also copied each viewer's text into the composite's sql field, which setEditSql
        // compares against the initial text.
        for (int i = 0; i < comps.size(); i++) {
            comps.get(i).setEditSql();
        }
        super.okPressed();
    }

    protected void selectionPageChanged(int index) {
        // Validation on leaving a page runs only when the previous index lies in
        // 1..comps.size()-1. Page 0 is still covered by the full check in okPressed.
        if (index != lastSelectIndex && lastSelectIndex > 0 && lastSelectIndex < comps.size()) {
            if (!comps.get(lastSelectIndex).check()) {
                selectPage(lastSelectIndex);
                return;
            }
        }
        super.selectionPageChanged(index);
        // Recorded only after a successful switch, so a rejected switch keeps the old index.
        lastSelectIndex = index;
    }

    class EditSqlComposite extends Composite {
        private Label sqlLabel;
        private SqlTextViewer sqlViewer;
        private String initSql;
        private String sql;
        private BaseTransformTask task;
        private boolean canEdit = true;

        public EditSqlComposite(Composite parent, BaseTransformTask task) {
            super(parent, SWT.NONE);
            this.task = task;
            GridLayout gl = new GridLayout(2, false);
            gl.numColumns = 2;
            gl.makeColumnsEqualWidth = false;
            gl.marginWidth = 0;
            gl.horizontalSpacing = 0;
            gl.marginHeight = 0;
            this.setLayout(gl);
            this.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
            createContent();
            init();
        }

        protected void createContent() {
            sqlLabel = new Label(this, SWT.NONE);
            // The & marks D as the label's keyboard mnemonic.
            sqlLabel.setText(this.getTipText() + "(&D):");
            sqlLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));

            sqlViewer = new SqlTextViewer(this);
            // Keyword highlighting uses the destination dialect and is applied only when the
            // dialect supplies a non-empty list.
            String[] keywords = transformer.getDestDialect().getKeywords();
            if (keywords != null && keywords.length > 0) {
                sqlViewer.getConfiguration().setKeywords(keywords);
            }
            sqlViewer.getTextWidget().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));

            // ADD_AUTO_INCREMENT and DROP_TABLE tasks get a read-only viewer and no auto-generate
            // button.
            canEdit = !(task.getTaskType() == TaskType.ADD_AUTO_INCREMENT || task.getTaskType() == TaskType.DROP_TABLE);
            if (canEdit) {
                Button autoGenerateButton = new Button(this, SWT.NONE);
                autoGenerateButton.setText(Messages.getMessage("common.button.autogenerate"));
                autoGenerateButton.addSelectionListener(new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent event) {
                        try {
                            // Replaces whatever the user typed. A build failure is shown as an
                            // error and leaves the text unchanged.
                            sqlViewer.setText(autoGenerate());
                        } catch (Exception e) {
                            SimpleMessageDialog.openError(EditSqlComposite.this.getShell(), e.getMessage());
                        }
                    }
                });
                autoGenerateButton.setLayoutData(new GridData(SWT.END, SWT.FILL, true, false));
            }
        }

        public String getTipText() {
            return EditSqlDialog.this.getTaskDesc(task) + " SQL";
        }

        private String autoGenerate() {
            TransformObject transformObject = task.getTransformObject();
            // Remembers the flag so it can be restored; treated as false when there is no
            // transform object.
            boolean oldIsDefinitionAutoGenerated = transformObject != null && transformObject.isDefinitionAutoGenerated();
            try {
                if (transformObject != null) {
                    // The flag is forced to true only for the duration of buildDestSql, and the
                    // finally block restores it even if building throws. Preview generation
                    // therefore never leaves the flag changed. The resulting statements are joined
                    // with line separators.
                    transformObject.setDefinitionAutoGenerated(true);
                }
                return StringUtil.join(task.buildDestSql(), StringUtil.LINE_SEPARATOR);
            } finally {
                if (transformObject != null) {
                    transformObject.setDefinitionAutoGenerated(oldIsDefinitionAutoGenerated);
                }
            }
        }

        public void init() {
            if (task.getTransformObject() != null && !task.getTransformObject().isDefinitionAutoGenerated()) {
                initSql = task.getTransformObject().getDefinition();
            }
            if (initSql == null) {
                try {
                    initSql = autoGenerate();
                } catch (Exception e) {
                    // If generation fails, the exception message becomes the initial text and also
                    // the baseline that setEditSql compares against.
                    initSql = e.getMessage();
                }
            }
            sqlViewer.setText(initSql == null ? "" : initSql);
            if (!canEdit) {//这些任务类型的SQL不可编辑
                sqlViewer.setEditable(false);
            }
        }

        /**
         * Captures the current text into sql for setEditSql and rejects empty text with an error
         * naming this page.
         */
        public boolean check() {
            sql = sqlViewer.getText();
            if (StringUtil.isEmpty(sql)) {
                SimpleMessageDialog.openError(this.getShell(), Messages.getMessage("dts.error.isEmpty", new Object[]{getTipText()}));
                return false;
            }
            return true;
        }

        /**
         * 目标库类型为4时去掉末尾的分号
         */
        private String processSemi(String sql) {
            // Only for an Oracle destination. For example "select 1 from dual; " trims to end with
            // ";", so everything from the last ";" onward is cut, giving "select 1 from dual".
            if (transformer.getDestType() == DataSourceType.ORACLE && sql.trim().endsWith(";")) {
                return sql.substring(0, sql.lastIndexOf(";"));
            }
            return sql;
        }

        public void setEditSql() {
            if (StringUtil.equals(initSql, sql)) {
                return;
            }

            TransformObject to = task.getTransformObject();
            if (to == null) {
                return;
            }

            // For tables, the edit goes to the mapping item's destination table rather than to the
            // task's own object.
            if (to.getType() == ItemType.TABLE) {
                mappingTransformItem.getDestTable().setDefinitionAutoGenerated(false);
                mappingTransformItem.getDestTable().setDefinition(processSemi(sql));
                return;
            }

            // Other objects are edited in place and recorded in the mapping item's edited map
            // under their key. An existing entry with the same key is replaced.
            to.setDefinitionAutoGenerated(false);
            to.setDefinition(processSemi(sql));
            if (mappingTransformItem.getEditedTabPropertyMap() == null) {
                mappingTransformItem.setEditedTabPropertyMap(new HashMap<>());
            }
            mappingTransformItem.getEditedTabPropertyMap().put(to.getKey(), to);

        }
    }

    private void addSqlPage(BaseTransformTask task) {
        // The page title is the task description, the same text as the label without the trailing
        // " SQL".
        Composite page = newPage(getTaskDesc(task));
        EditSqlComposite comp = new EditSqlComposite(page, task);
        comps.add(comp);
    }

    protected void addPages() {
        // Data-copy tasks have no SQL page. Every other task must be a BaseTransformTask, or the
        // cast fails.
        for (ITask task : tasks) {
            if (task.getTaskType() == TaskType.COPY_DATA) {
                continue;
            }
            addSqlPage((BaseTransformTask) task);
        }
    }

    private String getTaskDesc(BaseTransformTask task) {
        // Yields the task type name, followed by " - " and the object message only when that
        // message is non-empty.
        return Globals.getTaskTypeName(task.getTaskType()) + (StringUtil.isEmpty(task.getTransformObjectMsg()) ? "" : (" - " + task.getTransformObjectMsg()));
    }

    protected void initDialog() {
        // Shows the first page when at least one task produced a page.
        if (comps.size() > 0) {
            selectPage(0);
        }
    }
}

/*
 * Hosts a job in a two-page workbench editor: page 0 is a JobTabEditor form and page 1 is a
 * read-only XML view. The XML view is refilled from the form's current text each time page 1
 * becomes active. Dirty state and saving are both handed to the form page, and save-as is turned
 * off. Closing clears the form reference first, so the editor then reports clean and is closed
 * without a save prompt.
 */
package com.norrolix.dts.rcp.editor;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.log.Log;
import com.norrolix.common.log.LogFactory;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.editor.xml.XMLEditor;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.MultiPageEditorPart;

public class JobEditor extends MultiPageEditorPart {
    public static final String ID = "com.norrolix.dts.rcp.editor.JobEditor";
    private static final Log log = LogFactory.getLog(JobEditor.class);
    private JobTabEditor jobTabEditor;

    @Override
    public void setPartName(String partName) {
        super.setPartName(partName);
    }

    @Override
    protected void createPages() {
        try {
            jobTabEditor = new JobTabEditor();
            // Pages are added in a fixed order, so the form page gets index 0 and the XML page
            // gets index 1. The page-change listener below depends on that index.
            int index = addPage(jobTabEditor, getEditorInput());
            setPageText(index, Messages.getMessage("editor.job.title"));

            final XMLEditor xmlEditor = new XMLEditor();
            index = addPage(xmlEditor, getEditorInput());
            setPageText(index, Messages.getMessage("editor.page.xml"));
            // The XML page only mirrors the form, so edits made there would never reach the job.
            xmlEditor.getTextViewer().setEditable(false);

            addPageChangedListener(new IPageChangedListener() {
                @Override
                public void pageChanged(PageChangedEvent event) {
                    // The XML text is rebuilt only when page 1 is activated, not on each change in
                    // the form.
                    if (getActivePage() == 1) {
                        xmlEditor.getTextViewer().getTextWidget().setText(jobTabEditor.getCurrentText());
                    }
                }
            });
        } catch (PartInitException e) {
            // A page that fails to initialise is only logged; the title and tooltip below are
            // still set.
            log.error(e.getMessage(), e);
        }

        // Both values come from the editor input when one is set, and otherwise from the part's
        // inherited title and tooltip.
        setPartName(doGetTitle());
        setTitleToolTip(doGetTitleToolTip());
    }

    private String doGetTitle() {
        if (getEditorInput() == null) {
            return super.getTitle();
        }

        return getEditorInput().getName();
    }

    private String doGetTitleToolTip() {
        if (getEditorInput() == null) {
            return super.getTitleToolTip();
        }
        return getEditorInput().getToolTipText();
    }

    public JobTabEditor getJobTabEditor() {
        return jobTabEditor;
    }

    /**
     * With the reference cleared, isDirty returns false. Passing false to closeEditor closes the
     * editor without asking to save.
     */
    public void close() {
        jobTabEditor = null;
        WorkbenchManager.getActivePage().closeEditor(this, false);
    }

    public boolean isDirty() {
        if (jobTabEditor != null && jobTabEditor.isDirty()) {
            return true;
        }
        return false;
    }

    /**
     * Saving goes straight to the form page, which owns the job's edited state.
     */
    public void doSave(IProgressMonitor monitor) {
        jobTabEditor.doSave(monitor);
    }

    public void doSaveAs() {
    }

    public boolean isSaveAsAllowed() {
        return false;
    }

}

/*
 * Shows a data type mapping in a two-page editor: a DataTypeMapTabEditor table page and a
 * read-only XML page. Switching to the XML page copies the tab editor's current text into the XML
 * view. Dirty state and saving are delegated to the tab editor, and Save As is disabled.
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

public class DataTypeMapEditor extends MultiPageEditorPart {
    public static final String ID = "com.norrolix.dts.rcp.editor.DataTypeMapEditor";
    private static final Log log = LogFactory.getLog(DataTypeMapEditor.class);
    private DataTypeMapTabEditor dataTypeMapTabEditor;

    @Override
    protected void createPages() {
        try {
            int index;
            dataTypeMapTabEditor = new DataTypeMapTabEditor();
            // The table page is added first and the XML page second; the listener below identifies
            // the XML page by the index 1.
            index = addPage(dataTypeMapTabEditor, getEditorInput());
            setPageText(index, Messages.getMessage("editor.datatype.title"));
            final XMLEditor xmlEditor = new XMLEditor();
            index = addPage(xmlEditor, getEditorInput());
            setPageText(index, Messages.getMessage("editor.page.xml"));
            xmlEditor.getTextViewer().setEditable(false);

            addPageChangedListener(new IPageChangedListener() {

                public void pageChanged(PageChangedEvent event) {
                    if (getActivePage() == 1) {
                        // Shows the text the tab editor last recorded after a load, a save or a
                        // configuration change event; it is not a fresh rendering of the table.
                        xmlEditor.getTextViewer().getTextWidget().setText(dataTypeMapTabEditor.getCurrentText());
                    }
                }
            });
        } catch (PartInitException e) {
            // Only logged; the part name and tooltip are still set below.
            log.error(e.getMessage(), e);
        }
        setPartName(doGetTitle());
        setTitleToolTip(doGetTitleToolTip());
    }

    private String doGetTitle() {
        if (getEditorInput() == null) {
            return super.getTitle();
        } else {
            return getEditorInput().getName();
        }
    }

    private String doGetTitleToolTip() {
        if (getEditorInput() == null) {
            return super.getTitleToolTip();
        } else {
            return getEditorInput().getToolTipText();
        }
    }

    public DataTypeMapTabEditor getDataTypeMapTabEditor() {
        return dataTypeMapTabEditor;
    }

    /**
     * Clearing the field first makes isDirty return false, so the editor closes without saving.
     */
    public void close() {
        dataTypeMapTabEditor = null;
        WorkbenchManager.getActivePage().closeEditor(this, false);
    }

    @Override
    public boolean isDirty() {
        // Returns false once close has cleared the tab editor.
        if ((dataTypeMapTabEditor != null) && dataTypeMapTabEditor.isDirty())
            return true;
        return false;
    }

    public void doSave(IProgressMonitor monitor) {
        // Requires the tab editor, which close sets to null.
        dataTypeMapTabEditor.doSave(monitor);
    }

    public void doSaveAs() {
    }

    public boolean isSaveAsAllowed() {
        return false;
    }
}

/*
 * Hosts a template in a two-page workbench editor: page 0 is a TemplateTabEditor form and page 1
 * is a read-only XML view. The XML view is refilled from the form's current text whenever page 1
 * becomes active. Dirty state and saving are handed to the form page, and save-as is turned off.
 * Closing clears the form reference, so the editor reports clean and closes without a save prompt.
 */
package com.norrolix.dts.rcp.editor;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.log.Log;
import com.norrolix.common.log.LogFactory;
import com.norrolix.dts.core.model.TemplateType;
import com.norrolix.dts.rcp.model.TemplateModel;
import com.norrolix.dts.resource.image.Images;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.editor.xml.XMLEditor;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.MultiPageEditorPart;

public class TemplateEditor extends MultiPageEditorPart {
    public static final String ID = "com.norrolix.dts.rcp.editor.TemplateEditor";
    private static final Log log = LogFactory.getLog(TemplateEditor.class);
    private TemplateTabEditor templateTabEditor;

    @Override
    protected void createPages() {
        try {
            templateTabEditor = new TemplateTabEditor();
            // The form page is labelled with the template's own name rather than a fixed message
            // key.
            int index = addPage(templateTabEditor, getEditorInput());
            setPageText(index, ((TemplateEditorInput) getEditorInput()).getTemplate().getName());

            final XMLEditor xmlEditor = new XMLEditor();
            index = addPage(xmlEditor, getEditorInput());
            setPageText(index, Messages.getMessage("editor.page.xml"));
            // Read-only because the XML page only mirrors the form; edits there would never reach
            // the template.
            xmlEditor.getTextViewer().setEditable(false);

            addPageChangedListener(new IPageChangedListener() {
                @Override
                public void pageChanged(PageChangedEvent event) {
                    // The XML is rebuilt only when index 1, the second page added above, becomes
                    // active.
                    if (getActivePage() == 1) {
                        xmlEditor.getTextViewer().getTextWidget().setText(templateTabEditor.getCurrentText());
                    }
                }
            });
        } catch (PartInitException e) {
            // A page that fails to initialise is only logged; the title and icon are still set
            // below.
            log.error(e.getMessage(), e);
        }

        // The input name, which already names the plugin type, is the title. Strategy and
        // data-convert templates get a type-specific icon.
        setPartName(getEditorInput().getName());
        TemplateModel template = ((TemplateEditorInput) getEditorInput()).getTemplate();
        if (template.getType() == TemplateType.STRATEGY_CONFIG) {
            setTitleImage(ImageFactory.getImage(Images.CONFIG_TEMPLATE));
        } else if (template.getType() == TemplateType.DATA_CONVERT) {
            setTitleImage(ImageFactory.getImage(Images.DATA_CONVERT_TEMPLATE));
        }
    }

    /**
     * Returns the form page whatever the template type is.
     */
    public TemplateTabEditor getDataConvertTabEditor() {
        return templateTabEditor;
    }

    /**
     * With the reference cleared, isDirty returns false. Passing false to closeEditor skips the
     * save prompt.
     */
    public void close() {
        templateTabEditor = null;
        WorkbenchManager.getActivePage().closeEditor(this, false);
    }

    public boolean isDirty() {
        if (templateTabEditor != null && templateTabEditor.isDirty()) {
            return true;
        }
        return false;
    }

    /**
     * Saving goes straight to the form page, which writes through its template composite.
     */
    public void doSave(IProgressMonitor monitor) {
        templateTabEditor.doSave(monitor);
    }

    public void doSaveAs() {
    }

    public boolean isSaveAsAllowed() {
        return false;
    }

}

/*
 * Form page for a template. It builds a data-convert or strategy composite according to the
 * template type and records the composite's XML as the baseline. A listener copies the composite's
 * XML into currentText on each change, and the page is dirty while that text differs from the
 * baseline. Saving asks the composite to save, then re-reads the baseline.
 */
package com.norrolix.dts.rcp.editor;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.config.IConfigurationListener;
import com.norrolix.dts.core.model.TemplateType;
import com.norrolix.dts.plugin.support.gui.DataConvertTemplateComposite;
import com.norrolix.dts.plugin.support.gui.StrategyTemplateComposite;
import com.norrolix.dts.rcp.model.TemplateModel;
import com.norrolix.tool.editor.EditorPartBase;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorPart;

public class TemplateTabEditor extends EditorPartBase {
    private String orginalText;
    private String currentText;
    private ITemplateComposite comp;
    private TemplateConfigurationListener templateConfigurationListener = new TemplateConfigurationListener();

    /**
     * Only DATA_CONVERT and STRATEGY_CONFIG produce a composite; any other type yields null.
     */
    private ITemplateComposite create(Composite parent, TemplateModel tempModel) {
        if (tempModel.getType() == TemplateType.DATA_CONVERT) {
            return new DataConvertTemplateComposite(parent, tempModel.getParentPath(), tempModel.getPath(), true);
        } else if (tempModel.getType() == TemplateType.STRATEGY_CONFIG) {
            return new StrategyTemplateComposite(parent, tempModel.getPluginType(), tempModel.getParentPath(),
                    tempModel.getPath(), true);
        }
        return null;
    }

    @Override
    public void createPartControl(Composite parent) {
        TemplateEditorInput dtsEditorInput = (TemplateEditorInput) getEditorInput();
        comp = create(parent, dtsEditorInput.getTemplate());
        GridLayout gl = new GridLayout(1, false);
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        gl.verticalSpacing = 0;
        ((Composite) comp).setLayout(gl);
        try {
            // If the composite cannot produce XML, the baseline is empty.
            orginalText = comp.getXmlText();
        } catch (Exception e) {
            orginalText = "";
        }
        currentText = orginalText;
        // The change listener is registered only when the baseline is non-empty, and a failed
        // registration is ignored. Without it, currentText never changes and the page never turns
        // dirty.
        if (StringUtil.isNotEmpty(orginalText)) {
            try {
                comp.addConfigurationListener(templateConfigurationListener);
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected Control getControl() {
        return null;
    }

    @Override
    public void setFocus() {
        ((Composite) comp).setFocus();
    }

    @Override
    public void doSave(IProgressMonitor monitor) {
        // After saving, the baseline is re-read from the composite, so current equals original and
        // the dirty flag clears. A failed save leaves the editor dirty.
        if (!save()) {
            if (monitor != null) {
                monitor.setCanceled(true);
            }
            return;
        }
        try {
            orginalText = comp.getXmlText();
        } catch (Exception e) {
            orginalText = "";
        }
        currentText = orginalText;
        firePropertyChange(IEditorPart.PROP_DIRTY);
    }

    /**
     * Any exception from the composite is printed and reported as false, which doSave turns into a
     * cancelled monitor.
     */
    public boolean save() {
        try {
            comp.save();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void doSaveAs() {
    }

    @Override
    public boolean isDirty() {
        // A null current text, or one equal to the baseline, counts as clean.
        if (currentText == null || currentText.equals(orginalText)) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public boolean isSaveAsAllowed() {
        return false;
    }

    class TemplateConfigurationListener implements IConfigurationListener {
        @Override
        public void configChanged() {
            try {
                // If reading the XML fails, currentText keeps its previous value, but the dirty
                // notification still fires.
                currentText = comp.getXmlText();
            } catch (Exception e) {
                e.printStackTrace();
            }
            firePropertyChange(IEditorPart.PROP_DIRTY);
        }
    }

    @Override
    public void setPartName(String partName) {
        super.setPartName(partName);
    }

    /**
     * TemplateEditor copies this text into its read-only XML page.
     */
    public String getCurrentText() {
        return currentText;
    }

}

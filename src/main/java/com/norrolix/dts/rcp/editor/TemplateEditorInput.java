/*
 * Editor input for a template file. The template path is resolved once, at construction, into an
 * absolute IPath, and equality and hash code use only that path, so two inputs for the same file
 * match. The tooltip shows the canonical file path.
 */
package com.norrolix.dts.rcp.editor;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.dts.rcp.model.TemplateModel;
import com.norrolix.dts.resource.image.Images;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class TemplateEditorInput implements IEditorInput {
    private TemplateModel template;
    private File file;
    private IPath path;

    public TemplateEditorInput(TemplateModel template) {
        this.template = template;
        // A relative template path is resolved against the process working directory.
        file = new File(template.getPath());
        path = new Path(file.getAbsolutePath());
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object getAdapter(Class adapter) {
        // No adapters are offered for any type.
        return null;
    }

    public boolean exists() {
        // Returning false keeps the input off the workbench's recently-used file list.
        return false;
    }

    public ImageDescriptor getImageDescriptor() {
        return ImageFactory.getImageDescriptor(Images.DTS);
    }

    public String getName() {
        return template.getName();
    }

    public IPersistableElement getPersistable() {
        return null;
    }

    public String getToolTipText() {
        try {
            // The canonical form resolves ".." segments and links. If that lookup fails, the
            // absolute path is shown instead.
            return file.getCanonicalPath();
        } catch (IOException e) {
            return file.getAbsolutePath();
        }
    }

    public File getFile() {
        return file;
    }

    public TemplateModel getTemplate() {
        return template;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj instanceof TemplateEditorInput) {
            TemplateEditorInput input = (TemplateEditorInput) obj;
            // Only the resolved path decides equality; template name and type are not compared.
            // hashCode uses the same path, so equal inputs hash alike.
            return path.equals(input.path);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

}

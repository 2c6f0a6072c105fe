/*
 * Adapts the definition mapping dialog to directories, with its own help context ID and a
 * destination definition built by the dialect adapter from the item's source and destination
 * directories.
 */
package com.norrolix.dts.plugin.support.gui.dialog;

import org.eclipse.swt.widgets.Shell;

public class DirectoryMappingDialog extends DefinitionMappingDialog {
    public DirectoryMappingDialog(Shell parentShell) {
        super(parentShell);
    }

    protected String getHelpContextID() {
        return "com.norrolix.dts.DirMappingDialog";
    }

    protected String getDestDefinition() {
        return transformer.getDialectAdapter().getDestDirectoryDefinition(mappingTransformItem.getSourceDirectory(), mappingTransformItem.getDestDirectory());
    }
}

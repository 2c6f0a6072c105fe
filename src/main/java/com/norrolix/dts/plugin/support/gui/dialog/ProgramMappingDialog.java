/*
 * Configures a program mapping on top of DefinitionMappingDialog, asking the dialect adapter for a
 * destination definition built from the mapping item's source and destination programs.
 */
package com.norrolix.dts.plugin.support.gui.dialog;

import org.eclipse.swt.widgets.Shell;

/**
 * 程序映射对话框。
 */
public class ProgramMappingDialog extends DefinitionMappingDialog
{
    
    public ProgramMappingDialog(Shell parent)
    {
        super(parent);
    }
    
    @Override
    protected String getDestDefinition()
    {
        return transformer.getDialectAdapter()
            .getDestProgramDefinition(mappingTransformItem.getSourceProgram(),
                mappingTransformItem.getDestProgram());
    }
    
}

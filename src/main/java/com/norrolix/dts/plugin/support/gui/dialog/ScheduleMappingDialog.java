/*
 * Configures a schedule mapping on top of DefinitionMappingDialog, asking the dialect adapter for
 * a destination definition built from the mapping item's source and destination schedules.
 */
package com.norrolix.dts.plugin.support.gui.dialog;

import org.eclipse.swt.widgets.Shell;

/**
 * 作业映射对话框。
 */
public class ScheduleMappingDialog extends DefinitionMappingDialog
{
    
    public ScheduleMappingDialog(Shell parent)
    {
        super(parent);
    }
    
    @Override
    protected String getDestDefinition()
    {
        return transformer.getDialectAdapter()
            .getDestScheduleDefinition(mappingTransformItem.getSourceSchedule(),
                mappingTransformItem.getDestSchedule());
    }
    
}

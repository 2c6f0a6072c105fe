/*
 * Configures a profile mapping on top of DefinitionMappingDialog, changing only how the
 * destination definition is built and which help context is shown.
 */
package com.norrolix.dts.plugin.support.gui.dialog;

import org.eclipse.swt.widgets.Shell;

/**
 * PROFILE映射配置对话框。
 */
public class ProfileMappingDialog extends DefinitionMappingDialog
{
    
    public ProfileMappingDialog(Shell parent)
    {
        super(parent);
    }
    
    @Override
    protected String getDestDefinition()
    {
        // The dialect adapter builds the definition from the mapping item's source and destination
        // profiles.
        return transformer.getDialectAdapter()
            .getDestProfileDefinition(mappingTransformItem.getSourceProfile(),
                mappingTransformItem.getDestProfile());
    }
    
    /**
     * 获取帮助内容ID。
     * 
     * @return
     */
    @Override
    protected String getHelpContextID()
    {
        return "com.norrolix.dts.ProfileMappingDialog";
    }
}

/*
 * Configures a role mapping on top of DefinitionMappingDialog. Refreshing the SQL text reruns the
 * dialect adapter's role conversion and regenerates the destination definition, which is built
 * from the source and destination roles.
 */
package com.norrolix.dts.plugin.support.gui.dialog;

import org.eclipse.swt.widgets.Shell;

/**
 * 角色映射对话框
 */
public class RoleMappingDialog extends DefinitionMappingDialog
{
    
    public RoleMappingDialog(Shell parent)
    {
        super(parent);
    }
    
    /**
     * This override and the ones for sqlTextModified and saveOldValues only delegate, keeping the
     * base behavior.
     */
    protected void autoGenerateButtonClicked()
    {
        super.autoGenerateButtonClicked();
    }
    
    protected void sqlTextModified()
    {
        super.sqlTextModified();
    }
    
    protected void refreshSqlText()
    {
        // Nothing to refresh until the SQL text control exists.
        if (sqlText == null)
        {
            return;
        }
        // 重新进行方言转换
        transformer.getDialectAdapter().convertRole(mappingTransformItem,
            mappingTransformItem.getSourceRole(),
            mappingTransformItem.getDestRole());
        // The conversion must run first so autoGenerate works from the converted item; the
        // generated text is stored on the destination object and then shown.
        mappingTransformItem.getDestObject().setDefinition(autoGenerate());
        sqlText.setText(mappingTransformItem.getDestObject().getDefinition());
    }
    
    /**
     * 取得ROLE映射定义，可供子类重载。
     * 
     * @return
     */
    protected String getDestDefinition()
    {
        StringBuilder sql = new StringBuilder();
        sql.append(
            transformer.getDialectAdapter().getDestRoleDefinition(mappingTransformItem.getSourceRole(),
                mappingTransformItem.getDestRole()));
        return sql.toString();
    }
    
    /**
     * 缓存旧值
     */
    protected void saveOldValues()
    {
        super.saveOldValues();
    }
    
    /**
     * 获取帮助内容ID。
     * 
     * @return
     */
    @Override
    protected String getHelpContextID()
    {
        return "com.norrolix.dts.RoleMappingDialog";
    }
}

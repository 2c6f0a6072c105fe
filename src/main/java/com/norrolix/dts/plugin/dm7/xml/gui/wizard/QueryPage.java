/*
 * Query page for the XML target. It keeps the create option always selected and hidden. The first
 * time it is shown with an empty schema list, it fills the schema field from the source metadata.
 */
package com.norrolix.dts.plugin.dm7.xml.gui.wizard;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.service.IDbService;
import com.norrolix.dts.core.transformer.TransformerMetaData;
import com.norrolix.dts.plugin.support.gui.wizard.BaseQueryPage;
import com.norrolix.tool.dialog.ExceptionDialog;

import org.eclipse.swt.widgets.Composite;

public class QueryPage extends BaseQueryPage {
    @Override
    public void lazyCreateControl(Composite parent) {
        super.lazyCreateControl(parent);
        // Hidden and forced on, so the user can neither see nor turn off the create option.
        createCheckButton.setVisible(false);
        createCheckButton.setSelection(true);
    }
    @Override
    public void afterCurrentPageShow() {
        TransformerMetaData metaData = getTransformerMetaData();

        // Runs only while the combo is empty, so later visits keep whatever the user typed. After
        // a failure the combo stays empty and the next visit tries again.
        if (destSchemasCombo.getItemCount() == 0) {
            try {
                Session sourceSession = metaData.getSourceSession();
                IDbService sourceService = getTransformService(true);

                /* 获取用户模式 */
                String selectedSchema = metaData.getSourceSchema();
                if (StringUtil.isEmpty(selectedSchema)) {
                    selectedSchema = sourceService.getCurrentSchema(sourceSession);
                    // When no source schema was chosen, the source session's current schema is
                    // written as the destination schema; the source schema in the metadata stays
                    // empty.
                    metaData.setDestSchema(selectedSchema);
                }

                destSchemasCombo.setText(selectedSchema);
            } catch (Exception se) {
                log.error(se.getMessage(), se);
                ExceptionDialog.showCommonException(getShell(), Messages.getMessage("error.fetchschema.fails"), se);

                // The error is logged and shown, and the page stays with an empty schema field.
                return;
            }
        }
    }
}

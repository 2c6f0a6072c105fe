/*
 * Query wizard page built on BaseQueryPage. On first display it fills the destination schema combo
 * with the source schema, falling back to the source session's current schema. It skips the table
 * creation check when the SQL destination migrates data only.
 */
package com.norrolix.dts.plugin.dm7.sql.gui.wizard;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.model.SqlTransformFile;
import com.norrolix.dts.core.service.IDbService;
import com.norrolix.dts.core.transformer.TransformerMetaData;
import com.norrolix.dts.plugin.support.gui.wizard.BaseQueryPage;
import com.norrolix.tool.dialog.ExceptionDialog;

import org.eclipse.swt.widgets.Composite;

public class QueryPage extends BaseQueryPage {
	
	@Override
	public void lazyCreateControl(Composite parent) {
		super.lazyCreateControl(parent);
	}
	
	@Override
	public void afterCurrentPageShow() {
		TransformerMetaData metaData = getTransformerMetaData();
		// Runs only while the combo is empty, so returning to the page keeps what is already
		// there.
		if (destSchemasCombo.getItemCount() == 0) {
			try {
				Session sourceSession = metaData.getSourceSession();
				
				IDbService sourceService = getTransformService(true);
				String selectedSchema = metaData.getSourceSchema();
				if (StringUtil.isEmpty(selectedSchema)) {
					selectedSchema = sourceService.getCurrentSchema(sourceSession);
					// The fetched current schema is stored as the destination schema; the source
					// schema in metadata stays empty.
					metaData.setDestSchema(selectedSchema);
				}
				destSchemasCombo.setText(selectedSchema);
			} catch (Exception se) {
				log.error(se.getMessage(), se);
				// On failure the error is logged and shown, and the combo is left unfilled.
				ExceptionDialog.showCommonException(getShell(), Messages.getMessage("error.fetchschema.fails"), se);
				return;
			}
		}
	}
	
    @Override
    protected boolean supportCreateCheck()
    {    	
    	// The cast requires the destination file to be a SqlTransformFile.
    	SqlTransformFile transformFile = ((SqlTransformFile)getTransformerMetaData().getDestFile());
    	// 仅迁移数据时不检查建表
    	if(transformFile.getOption() == SqlTransformFile.OPTION_DATA) {
    		return false;
    	}
    	
        return true;
    }
}

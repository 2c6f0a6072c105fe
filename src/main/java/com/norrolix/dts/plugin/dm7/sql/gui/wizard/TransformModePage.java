/*
 * Supplies the strategy lists, table header and schema data for a wizard page whose destination is
 * a SQL file. When that file's option is data-only, the object and database strategy lists shrink
 * to the table and schema strategies. When a refresh is needed, showing the page rebuilds the
 * object table header: a blank column, then source and destination columns, then the per-object
 * columns. It then defers to the base page. Schema names read from the source session become the
 * destination schemas, and a null destination schema is accepted.
 */
package com.norrolix.dts.plugin.dm7.sql.gui.wizard;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.service.ServiceException;
import com.norrolix.dts.core.model.SqlTransformFile;
import com.norrolix.dts.core.model.Strategy;
import com.norrolix.dts.core.model.TransformItem;
import com.norrolix.dts.core.service.IDbService;
import com.norrolix.dts.core.transformer.TransformerMetaData;
import com.norrolix.dts.plugin.support.gui.wizard.BaseCustomTransformModePage;

public class TransformModePage extends BaseCustomTransformModePage {
	@Override
	protected Strategy[] getObjectTransformStrategys() {
		SqlTransformFile sf = (SqlTransformFile) getTransformerMetaData().getDestFile();
		// option 2: only table data is written
		if (sf.getOption() == SqlTransformFile.OPTION_DATA) {
			return new Strategy[] { Strategy.TRANSFORM_TABLES };
		}
		// Any other option offers CREATE plus a transform strategy for each kind of database
		// object listed.
		return new Strategy[] { Strategy.CREATE, Strategy.TRANSFORM_TABLES, Strategy.TRANSFORM_VIEWS,Strategy.TRANSFORM_MVIEWS, 
				Strategy.TRANSFORM_SEQUENCES, Strategy.TRANSFORM_PROCEDURE_FUNCTIONS,
				Strategy.TRANSFORM_DATABASE_AND_SCHEMA_TRIGGERS, Strategy.TRANSFORM_PACKAGES, Strategy.TRANSFORM_CLASSES,Strategy.TRANSFORM_SYNONYM, Strategy.TRANSFORM_TYPES };

	}

	@Override
	public void afterCurrentPageShow() {
		if (!isNeedRefresh()) {
			return;
		}
		String[] objectTableColumns = getObjectColumnNames();
		// Three fixed leading columns come before the object columns; for example, two object
		// columns give an array of length 5, with them at indexes 3 and 4.
		String[] columns = new String[3 + objectTableColumns.length];
		columns[0] = "";
		columns[1] = Messages.getMessage("schematable.column.source");
		columns[2] = Messages.getMessage("schematable.column.dest");
		System.arraycopy(objectTableColumns, 0, columns, 3, objectTableColumns.length);
		// The header is reset with no rows before the base page's own show logic runs.
		tableViewer.setElements(columns, new TransformItem[0]);
		super.afterCurrentPageShow();
	}

	@Override
	protected void fetchSchemas() {
		TransformerMetaData data = getTransformerMetaData();
		Session session = data.getSourceSession();
		IDbService dbService = getTransformService(true);
		try {
			String[] schemas = dbService.getSchemas(session);
			// The destination is offered the same schema names as the source.
			data.setDestSchemas(schemas);
		} catch (ServiceException e1) {
			// the destination schemas are left unchanged if the source schemas cannot be read
			log.error(e1.getMessage(), e1);
		}
		// This runs even when reading the schemas failed, so the base logic is never skipped.
		super.fetchSchemas();
	}

	@Override
	protected boolean destSchemaCanNull() {
		// Returning true tells the base page that a null destination schema is acceptable.
		return true;
	}

	@Override
	protected Strategy[] getDBTransformStrategys() {
		SqlTransformFile sf = (SqlTransformFile) getTransformerMetaData().getDestFile();
		// Data-only output keeps just the schema strategy; other options also offer contexts and
		// directories.
		if (sf.getOption() == SqlTransformFile.OPTION_DATA) {
			return new Strategy[] { Strategy.TRANSFORM_SCHEMAS };
		}
		return new Strategy[] { Strategy.TRANSFORM_SCHEMAS, Strategy.TRANSFORM_CONTEXTES, Strategy.TRANSFORM_DIRECTORIES };
	}
}

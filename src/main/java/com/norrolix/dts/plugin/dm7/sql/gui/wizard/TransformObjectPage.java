/*
 * Configures the object-selection page for SQL-file output. Each create…MappingDialog override
 * builds a fresh dialog on the page's shell and ignores the item passed in. setDefaultStrategies
 * adjusts an item's strategy list according to its type and the destination file's option. Tables
 * with no list get the transformer's defaults, while tables that already have one are trimmed to
 * match data-only or definition-only output. Queries and sequences are seeded only while their
 * list is null; views gain a comment strategy on every call.
 */
package com.norrolix.dts.plugin.dm7.sql.gui.wizard;

import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.model.ObjectStrategyConfigs;
import com.norrolix.dts.core.model.SqlTransformFile;
import com.norrolix.dts.core.model.Strategy;
import com.norrolix.dts.core.model.TransformItem;
import com.norrolix.dts.plugin.dm7.sql.gui.dialog.DmSQLTableMappingDialog;
import com.norrolix.dts.plugin.support.gui.dialog.Dm7ViewMappingDialog;
import com.norrolix.dts.plugin.support.gui.dialog.DmClassMappingDialog;
import com.norrolix.dts.plugin.support.gui.dialog.DmProcedureMappingDialog;
import com.norrolix.dts.plugin.support.gui.dialog.DmSequenceMappingDialog;
import com.norrolix.dts.plugin.support.gui.dialog.DmTypeMappingDialog;
import com.norrolix.dts.plugin.support.gui.dialog.MappingDialog;
import com.norrolix.dts.plugin.support.gui.dialog.PackageMappingDialog;
import com.norrolix.dts.plugin.support.gui.wizard.BaseTransformObjectPage;

public class TransformObjectPage extends BaseTransformObjectPage {
	
	/**
	 * A new dialog is made on each call; the item argument is not used by any of these factory
	 * methods.
	 */
	@Override
	protected MappingDialog createTableMappingDialog(TransformItem tableItem) {
		return new DmSQLTableMappingDialog(getShell());
	}

	@Override
	protected MappingDialog createViewMappingDialog(TransformItem viewItem) {
		return new Dm7ViewMappingDialog(getShell());
	}

	@Override
	protected MappingDialog createSequenceMappingDialog(TransformItem sequenceItem) {
		return new DmSequenceMappingDialog(getShell());
	}

	@Override
	protected MappingDialog createProcedureMappingDialog(TransformItem procItem) {
		return new DmProcedureMappingDialog(getShell());
	}

	@Override
	protected MappingDialog createPackageMappingDialog(TransformItem packageItem) {
		return new PackageMappingDialog(getShell());
	}

	@Override
	protected MappingDialog createClassMappingDialog(TransformItem classItem) {
		return new DmClassMappingDialog(getShell());
	}

	@Override
	protected MappingDialog createTypeMappingDialog(TransformItem typeItem) {
		return new DmTypeMappingDialog(getShell());
	}

	@Override
	protected void setDefaultStrategies(BaseItem baseItem) {
		// Item types are int constants from ItemType; a type not matched below leaves the item
		// untouched.
		int type = baseItem.getItemType();
		if (type == ItemType.TABLE) {
			// A null list gets the transformer's table defaults as they are; the option-based
			// trimming below applies only to a list that already exists, so it waits for a later
			// call.
			if (baseItem.getStrategys()==null) {
				baseItem.setStrategys(getTransformer().getDefaultStrategies(type, false));
			} else {
				SqlTransformFile sf = (SqlTransformFile) getTransformerMetaData().getDestFile();
				// option 2 drops the definition strategies, option 1 drops the data strategies
				if (sf.getOption() == SqlTransformFile.OPTION_DATA) {
					baseItem.removeStrategy(ObjectStrategyConfigs.create);
					baseItem.removeStrategy(ObjectStrategyConfigs.pk);
					baseItem.removeStrategy(ObjectStrategyConfigs.fk);
					baseItem.removeStrategy(ObjectStrategyConfigs.ck);
					baseItem.removeStrategy(ObjectStrategyConfigs.uk);
					baseItem.removeStrategy(ObjectStrategyConfigs.index);
					baseItem.removeStrategy(ObjectStrategyConfigs.comment);
				} else if (sf.getOption() == SqlTransformFile.OPTION_DEFINITION) {
					baseItem.removeStrategy(ObjectStrategyConfigs.copyDataOption);
					baseItem.removeStrategy(ObjectStrategyConfigs.identityInsert);
				}
			}
		} else if (type == ItemType.QUERY) {
			// Query strategies are built here from individual configs rather than taken from the
			// transformer, and only while the list is still null.
			if (baseItem.getStrategys()==null) {
				SqlTransformFile sf = (SqlTransformFile) getTransformerMetaData().getDestFile();
				if (sf.getOption() == SqlTransformFile.OPTION_DATA) {
					// Data-only output copies data with the INSERT_ROW choice and adds the
					// identity-insert strategy at its default.
					baseItem.addStrategy(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.copyDataOption, Strategy.INSERT_ROW));
					baseItem.addStrategy(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.identityInsert));
				} else if (sf.getOption() == SqlTransformFile.OPTION_DEFINITION) {
					baseItem.addStrategy(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.create));
				} else {
					// Any other option combines the create strategy with both data strategies, the
					// union of the two branches above.
					baseItem.addStrategy(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.create));
					baseItem.addStrategy(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.copyDataOption, Strategy.INSERT_ROW));
					baseItem.addStrategy(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.identityInsert));
				}
			}
		} else if (type == ItemType.VIEW) {
			// Views get the comment strategy without a null check on their existing list.
			baseItem.addStrategy(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.comment));
		} else if (type == ItemType.SEQUENCE) {
			if (baseItem.getStrategys()==null) {
				// A sequence with no list is given the start option set to
				// SEQUENCE_START_WITH_NEXT.
				baseItem.addStrategy(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.seqDestStartOption, Strategy.SEQUENCE_START_WITH_NEXT));
			}
		}
	}

}

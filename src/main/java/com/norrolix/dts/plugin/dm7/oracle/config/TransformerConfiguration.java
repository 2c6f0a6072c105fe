package com.norrolix.dts.plugin.dm7.oracle.config;

import com.norrolix.dts.core.Constant;
import com.norrolix.dts.core.config.BaseTransformerConfiguration;
import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.transformer.IPluginer;

/**
 * Configuration of the DM7 to Oracle transform. The SQL written for Oracle depends on the Oracle
 * version chosen on the destination page, so that version is given back to the destination
 * dialect whenever the destination page is read.
 */
public class TransformerConfiguration extends BaseTransformerConfiguration {

	@Override
	public boolean fillPage(IPluginer pluginer, String pageName, boolean runtime) {
		boolean filled = super.fillPage(pluginer, pageName, runtime);
		if (filled && "Destination".equals(pageName)) {
			Object versionIndex = pluginer.getMetaData().getDestSession() == null ? null
					: pluginer.getMetaData().getDestSession().get(Constant.SESSION_PROPERTY_DATABASEVERSION);
			restoreDatabaseVersion(versionIndex, pluginer.getDestDialect());
		}
		return filled;
	}

	/**
	 * The destination page stores the index of the chosen version among the dialect's versions. An
	 * index that is missing or out of range gives the dialect's default version.
	 */
	private void restoreDatabaseVersion(Object versionIndex, Dialect dialect) {
		String[] versions = dialect.getSupportVersions();
		if (versions != null && versionIndex instanceof Integer && (Integer) versionIndex >= 0
				&& (Integer) versionIndex < versions.length) {
			dialect.setDatabaseVersion(versions[(Integer) versionIndex]);
		} else if (dialect.getDatabaseVersion() == null) {
			dialect.setDatabaseVersion(dialect.getDefaultDatabaseVersion());
		}
	}
}

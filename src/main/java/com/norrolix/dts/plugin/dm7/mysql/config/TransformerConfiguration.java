package com.norrolix.dts.plugin.dm7.mysql.config;

import com.norrolix.dts.core.config.BaseTransformerConfiguration;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.core.transformer.ITransformer;
import com.norrolix.dts.plugin.support.dialect.MysqlDialect;

/**
 * Configuration of the DM7 to MySQL transform. Besides the base pages it keeps what the tables are
 * created with on MySQL: the storage engine and character set chosen on the mode or query page,
 * and the MySQL version chosen on the destination page.
 */
public class TransformerConfiguration extends BaseTransformerConfiguration {

	@Override
	public boolean fillPage(IPluginer pluginer, String pageName, boolean runtime) {
		boolean filled = super.fillPage(pluginer, pageName, runtime);
		if (filled && "Destination".equals(pageName)) {
			restoreDestDatabaseVersion(pluginer);
		}
		return filled;
	}

	@Override
	protected void writeCustomModePage(ITransformer transformer, Object document, Object pageNode, String pageName) {
		super.writeCustomModePage(transformer, document, pageNode, pageName);
		writeTableOptions(transformer, pageNode);
	}

	@Override
	protected void fillCustomModePage(ITransformer transformer, Object document, Object pageNode, String pageName,
			boolean runtime) {
		super.fillCustomModePage(transformer, document, pageNode, pageName, runtime);
		fillTableOptions(transformer, pageNode);
	}

	@Override
	protected void writeQueryPage(ITransformer transformer, Object document, Object pageNode, String pageName) {
		super.writeQueryPage(transformer, document, pageNode, pageName);
		writeTableOptions(transformer, pageNode);
	}

	@Override
	protected void fillQueryPage(ITransformer transformer, Object document, Object pageNode, String pageName,
			boolean runtime) {
		super.fillQueryPage(transformer, document, pageNode, pageName, runtime);
		fillTableOptions(transformer, pageNode);
	}

	private void writeTableOptions(ITransformer transformer, Object pageNode) {
		MysqlDialect dialect = (MysqlDialect) transformer.getDestDialect();
		setAttribute(pageNode, "engineType", dialect.getEngineType());
		setAttribute(pageNode, "charset", dialect.getCharset());
	}

	/**
	 * A missing attribute leaves the dialect's value as it is.
	 */
	private void fillTableOptions(ITransformer transformer, Object pageNode) {
		MysqlDialect dialect = (MysqlDialect) transformer.getDestDialect();
		String engineType = xmlReader.getAttributeValue(pageNode, "engineType");
		if (engineType != null) {
			dialect.setEngineType(engineType);
		}
		String charset = xmlReader.getAttributeValue(pageNode, "charset");
		if (charset != null) {
			dialect.setCharset(charset);
		}
	}
}

package com.norrolix.dts.plugin.support.transformer;

import com.norrolix.dts.core.transformer.TransformerExecutor;
import com.norrolix.dts.core.transformer.TransformerMetaData;

/**
 * Base of the transformers whose destination is a DM database, whatever the source (a database,
 * DM itself or a file). Runs go through ToDmTransformerExecutor and the metadata is a
 * DmTransformerMetaData; subclasses name the source and destination sides and their own tasks.
 */
public abstract class ToDmTransformer extends BaseTransformer {

	@Override
	protected TransformerMetaData createMetaData() {
		return new DmTransformerMetaData(this);
	}

	@Override
	public TransformerExecutor createExecutor() {
		return new ToDmTransformerExecutor();
	}
}

package com.norrolix.dts.plugin.support.transformer;

import com.norrolix.dts.core.transformer.ITransformer;
import com.norrolix.dts.core.transformer.TransformerMetaData;

/**
 * Metadata of the transformers that write to a database reached through a connection: DM for
 * nearly all of them. The source may be a file, but the destination never is.
 */
public class DmTransformerMetaData extends TransformerMetaData {

	public DmTransformerMetaData(ITransformer transformer) {
		super(transformer);
	}

	/**
	 * The destination is described by its connection only. Without one the summary is empty, as
	 * for any database side; there is no destination file to describe.
	 */
	@Override
	public String getDestSumary() {
		if (destSession == null) {
			return "";
		}
		return super.getDestSumary();
	}
}

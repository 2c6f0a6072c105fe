/*
 * An executor whose after-tasks hook only delegates to the base class, adding nothing.
 */
package com.norrolix.dts.plugin.support.transformer;

import com.norrolix.dts.core.transformer.TransformerExecutor;

public class ToDmTransformerExecutor extends TransformerExecutor {
	@Override
	protected void afterTasksFinished(boolean success) {
		super.afterTasksFinished(success);
	}
}

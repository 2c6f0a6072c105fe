/*
 * Base for rules of the add kind; it only changes getType to TYPE_ADD.
 */
package com.norrolix.dts.core.syntax;

public abstract class BaseAddProcessor extends AbstractRuleProcessor {

	@Override
	public int getType() {
		return AbstractRuleProcessor.TYPE_ADD;
	}
}

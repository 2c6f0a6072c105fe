/*
 * Base task filter that keeps every StorageTask: isFiltered inverts doFilter, which returns true
 * here and can be overridden to reject tasks.
 */
package com.norrolix.dts.core.model;

public class BaseTaskFilter extends BaseFilter {

	private static final long serialVersionUID = 767535807216163597L;

	public boolean onlyFinish() {
		return false;
	}

	public boolean onlyErrorOrCanceled() {
		return false;
	}

	@Override
	public boolean isFiltered(Object object) {
		return !doFilter((StorageTask) object);
	}

	protected boolean doFilter(StorageTask task) {
		return true;
	}

}

package com.norrolix.common.cutil;

/**
 * Small helpers shared by every module. MiscUtil extends it.
 */
public class CMiscUtil {

	/**
	 * A piece of work that may throw anything, for lambdas handed to other threads.
	 */
	@FunctionalInterface
	public interface ThrowableExecute {
		void execute() throws Throwable;
	}

	protected CMiscUtil() {
	}
}

package com.norrolix.common.event;

/**
 * Work that is run once, often in another thread, and keeps what it threw so the caller can
 * report it afterwards instead of losing it in that thread.
 */
public abstract class AbstractNotifiable implements Runnable {

	private volatile Throwable throwable;

	/**
	 * The work itself.
	 */
	protected abstract void execute() throws Throwable;

	/**
	 * Runs execute and keeps its failure; nothing is thrown.
	 */
	@Override
	public void run() {
		this.throwable = null;
		try {
			execute();
		} catch (Throwable t) {
			this.throwable = t;
		}
	}

	/**
	 * What the last run threw, or null when it finished normally.
	 */
	public Throwable getThrowable() {
		return this.throwable;
	}
}

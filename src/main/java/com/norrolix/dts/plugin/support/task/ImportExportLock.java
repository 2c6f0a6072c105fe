package com.norrolix.dts.plugin.support.task;

/**
 * Gate between the export and import sides of the copy-data tasks of a run. Exports fill the
 * row buffers and imports drain them, so a table's export is held back while the heap is nearly
 * full, until an import starts, the heap frees up, or a time limit passes. Imports never wait.
 */
public final class ImportExportLock {

	/**
	 * Share of the maximum heap in use above which a new export waits.
	 */
	private static final double HIGH_WATER = 0.85d;

	/**
	 * How long one wait lasts before the heap is looked at again.
	 */
	private static final long WAIT_SLICE = 200L;

	/**
	 * An export waits at most this long in all, so a run never stalls on the gate.
	 */
	private static final long MAX_WAIT = 30000L;

	private static final Object monitor = new Object();

	/**
	 * Raised by reset, so exports still waiting from an earlier run stop waiting.
	 */
	private static long generation = 0;

	private ImportExportLock() {
	}

	/**
	 * Called when a table's export starts. Returns at once while the heap is below the high-water
	 * mark; otherwise waits as described above.
	 */
	public static void tryExport() throws InterruptedException {
		synchronized (monitor) {
			long myGeneration = generation;
			long waited = 0;
			while (isMemoryHigh() && waited < MAX_WAIT && myGeneration == generation) {
				monitor.wait(WAIT_SLICE);
				waited += WAIT_SLICE;
			}
		}
	}

	/**
	 * Called when a table's import starts: an import frees buffer memory, so waiting exports look
	 * at the heap again.
	 */
	public static void tryImport() {
		synchronized (monitor) {
			monitor.notifyAll();
		}
	}

	/**
	 * Called when a run starts: every export still waiting is released.
	 */
	public static void reset() {
		synchronized (monitor) {
			generation++;
			monitor.notifyAll();
		}
	}

	private static boolean isMemoryHigh() {
		Runtime runtime = Runtime.getRuntime();
		long used = runtime.totalMemory() - runtime.freeMemory();
		return used > runtime.maxMemory() * HIGH_WATER;
	}
}

package com.norrolix.dts.plugin.support.task;

/**
 * JVM heap size class used to size fetch, batch and buffer sizes: below 64 MiB, below 128, below
 * 256, below 512 and from 512 MiB up.
 */
public enum MemoryLevel {
	VERYLOW, LOW, MEDIUM, HIGH, VERYHIGH;
}

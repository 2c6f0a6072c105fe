package com.norrolix.dts.core.model;

/**
 * How a transform chooses what to move: objects picked from the source, or the rows of queries
 * typed in.
 */
public enum TransformMode {
	SELECT_OBJECT, INPUT_QUERY;
}

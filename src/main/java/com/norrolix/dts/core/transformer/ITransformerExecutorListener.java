/*
 * Callbacks for a transform run: the started tasks, then whether it was cancelled.
 */
package com.norrolix.dts.core.transformer;

import com.norrolix.common.task.ITask;

public interface ITransformerExecutorListener {

    void transformStarted(ITask[] tasks);


    void transformFinished(boolean cancelled);

}

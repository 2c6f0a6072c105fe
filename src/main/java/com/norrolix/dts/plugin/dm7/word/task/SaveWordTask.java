/*
 * Writes the shared Word document, taken from the destination TransformFile, through a WordWriter
 * for the destination path. It then closes the document even when writing throws, so a failed
 * write still releases it.
 */
package com.norrolix.dts.plugin.dm7.word.task;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.word.WordHandlerFactory;
import com.norrolix.common.word.WordWriter;
import com.norrolix.dts.core.model.TransformFile;
import com.norrolix.dts.core.transformer.ITransformer;
import com.norrolix.dts.core.transformer.TransformerMetaData;
import com.norrolix.dts.plugin.support.task.BaseTransformTask;
import com.norrolix.dts.plugin.support.task.TaskType;

public class SaveWordTask extends BaseTransformTask
{
  public SaveWordTask(ITransformer transformer)
  {
    super(transformer);
    setTaskName(Messages.getMessage("task.name.saveword"));
  }

  public int getTaskType() {
    return TaskType.OTHER;
  }

  public void doRun()
    throws Throwable
  {
    TransformFile tranformFile = ((TransformerMetaData)this.transformer.getMetaData()).getDestFile();
    Object wordDoc = tranformFile.getDocument();
    WordWriter wordWriter = WordHandlerFactory.getWordWriter(this.transformer.getMetaData().getPaths()
      .getDtsFileFullPath(tranformFile.getFile()));

    try {
      // The document is whatever earlier tasks stored on the TransformFile, including all tables
      // the copy tasks added.
      wordWriter.write(wordDoc);
    } finally {
      wordWriter.close(wordDoc);
    }
  }
}

/*
 * Creates the Word document that later copy and save tasks share. It first creates any missing
 * parent directories of the destination path. It then has a WordWriter for that path create the
 * document and stores it on the destination TransformFile.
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

import java.io.File;

public class CreateWordTask extends BaseTransformTask
{
  public CreateWordTask(ITransformer transformer)
  {
    super(transformer);
    TransformFile tranformFile = ((TransformerMetaData)transformer.getMetaData()).getDestFile();
    setTaskName(createTaskName(Messages.getMessage("task.name.createword", new Object[] { tranformFile.getDtsFileName() })));
  }

  public int getTaskType()
  {
    return TaskType.OTHER;
  }

  protected void doRun() throws Throwable
  {
    TransformFile tranformFile = ((TransformerMetaData)this.transformer.getMetaData()).getDestFile();
    String filePath = this.transformer.getMetaData().getPaths().getDtsFileFullPath(tranformFile.getFile());
    File parent = new File(filePath).getParentFile();
    // Parent directories are created only when missing, and a path with no parent skips this step.
    if ((parent != null) && (!parent.exists())) {
      parent.mkdirs();
    }

    WordWriter wordWriter = WordHandlerFactory.getWordWriter(filePath);
    Object wordDoc = wordWriter.createDocument(filePath);

    // Stored on the TransformFile so copy tasks and the save task work on this same document
    // object.
    tranformFile.setDocument(wordDoc);
  }
}

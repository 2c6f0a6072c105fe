/*
 * Writes the sequence definition built by the base sequence task into the SQL script through
 * writeFile, and renames the task after the destination sequence.
 */
package com.norrolix.dts.plugin.dm7.sql.task;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.transformer.ITransformer;
import com.norrolix.dts.plugin.support.task.BaseCreateSequenceTask;

/**
 * PlanItem Task<br>
 * Sequence计划项 -> 包含转换流水线 -> 文件写入
 */
public class CreateSequenceTask extends BaseCreateSequenceTask implements IToSqlTask {
   /**
    * 构造函数指定转换项
    * 
    * @param transformer 转换器
    * @param transformItem 转换项
    */
   public CreateSequenceTask(final ITransformer transformer, final BaseItem transformItem) {
      super(transformer, transformItem);

      // Requires the item to carry a destination sequence; its name replaces the task name the
      // base constructor may have set.
      final String destSequenceName = transformItem.getDestSequence().getName();
      setTaskName(createTaskName(Messages.getMessage("task.name.createsequencedef", new Object[] {destSequenceName})));
   }

   @Override
   public void doRun() throws Throwable {
      // The statements are built on each run, then written through writeFile.
      writeFile(transformer, item, buildDestSql(), true);
   }
}

/*
 * Writes the synonym definition built by the base synonym task into the SQL script through
 * writeFile, and renames the task after the destination synonym.
 */
package com.norrolix.dts.plugin.dm7.sql.task;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.transformer.ITransformer;
import com.norrolix.dts.plugin.support.task.BaseCreateSynonymTask;

/**
 * PlanItem Task<br>
 * Synonym计划项 -> 包含转换流水线 -> 文件写入
 */
public class CreateSynonymTask extends BaseCreateSynonymTask implements IToSqlTask {
   /**
    * 构造函数指定转换项
    * 
    * @param transformer 转换器
    * @param transformItem 转换项
    */
   public CreateSynonymTask(final ITransformer transformer, final BaseItem transformItem) {
      super(transformer, transformItem);

      // Requires the item to carry a destination synonym; its name is shown in the task name set
      // below.
      final String destSynonymName = transformItem.getDestSynonym().getName();
      setTaskName(createTaskName(Messages.getMessage("task.name.createsynonymdef", new Object[] {destSynonymName})));
   }

   @Override
   public void doRun() throws Throwable {
      // The statements are built on each run, then written through writeFile.
      writeFile(transformer, item, buildDestSql(), true);      
   }
}

package com.norrolix.dts.plugin.dm7.sql.task;

import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.transformer.ITransformer;
import com.norrolix.dts.plugin.support.task.BaseCreateClassTask;

/**
 * PlanItem Task<br>
 * Class计划项 -> 包含转换流水线 -> 文件写入
 */
public class CreateClassTask extends BaseCreateClassTask implements IToSqlTask {
   //region Constructor

   /**
    * 构造函数指定转换项
    * 
    * @param transformer 转换器
    * @param transformItem 转换项
    */
   public CreateClassTask(final ITransformer transformer, final BaseItem transformItem) {
      super(transformer, transformItem);
   }
   //endregion

   @Override
   public void doRun() throws Throwable {
      // Writes the generated statements to the output file. The last argument is true, as in most
      // of these object tasks.
      writeFile(transformer, item, buildDestSql(), true);
   }
}

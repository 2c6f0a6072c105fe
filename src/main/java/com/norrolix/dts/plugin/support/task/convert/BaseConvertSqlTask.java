/*
 * Converts SQL text held directly in a convert item. doRun passes the item's SQL and rules to
 * doConvert and keeps the converted text as the result. The task name is a fixed localized label.
 */
package com.norrolix.dts.plugin.support.task.convert;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.convert.ConvertItem;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.plugin.support.task.TaskType;

/**
 * 转换SQL语句任务
 */
public class BaseConvertSqlTask extends BaseConvertTask {

    public BaseConvertSqlTask(IPluginer pluginer, BaseItem item) {
        super(pluginer, item);
    }

    @Override
    public int getTaskType() {
        return TaskType.CONVERT_SQL;
    }

    @Override
    public String getTaskName() {
        return Messages.getMessage("tasktype.name.covert_sql");
    }

    protected void doRun() throws Throwable {
        ConvertItem convertItem = (ConvertItem) item;
        result = doConvert(convertItem.getSourceSql(), convertItem.getRules());
    }
}

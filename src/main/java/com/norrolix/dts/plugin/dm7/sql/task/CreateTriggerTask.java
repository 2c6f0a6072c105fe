/*
 * Writes the trigger definition built by the base trigger task into the SQL script, first setting
 * whether the trigger is replaced from the item's replace strategy.
 */
package com.norrolix.dts.plugin.dm7.sql.task;

import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.ObjectStrategyConfigs;
import com.norrolix.dts.core.transformer.ITransformer;
import com.norrolix.dts.plugin.support.task.BaseCreateTriggerTask;

/**
 * PlanItem Task<br>
 * Trigger计划项 -> 包含转换流水线 -> 文件写入
 */
public final class CreateTriggerTask extends BaseCreateTriggerTask implements IToSqlTask {
	public CreateTriggerTask(final ITransformer transformer, final BaseItem transformItem) {
		super(transformer, transformItem);
	}

	@Override
	public String[] buildDestSql() {
		// 按替换策略设置目标Trigger是否替换
		destTrigger.setReplace(item.contain(ObjectStrategyConfigs.replace));

		// The replace flag must be set before the base class builds the SQL, so that it is
		// reflected in the statements.
		return super.buildDestSql();
	}

	@Override
	public void doRun() throws Throwable {
		writeFile(transformer, item, buildDestSql(), true);
	}
}

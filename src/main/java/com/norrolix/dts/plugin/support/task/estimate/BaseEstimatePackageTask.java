/*
 * Builds estimation DDL for a package by calling the adapter's getDestPackageDefinition twice on
 * the same prepared source object, first with false and then with true. After each call the buffer
 * gets a semicolon if it lacks one, then a line separator, so the two definitions come out as
 * separate statements.
 */
package com.norrolix.dts.plugin.support.task.estimate;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.DMPackage;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.plugin.support.task.TaskType;

public class BaseEstimatePackageTask extends BaseEstimateTask {

	public BaseEstimatePackageTask(IPluginer estimater,BaseItem estimateItem) {
		super(estimater,estimateItem);
        setTaskName(createTaskName(Messages.getMessage("task.name.estimatepackage",
        		new Object[]{estimater.getSourceDialect().getFullObjectName(estimateItem.getSourcePackage())})) );
	}

	public int getTaskType() {
		return TaskType.ESTIMATE_PACKAGE;
	}
	@Override
	public String replaceSql() throws Exception {
		StringBuilder ddl = new StringBuilder();
		DMPackage dmpackage =  item.getSourcePackage();
		fillTransformObject(dmpackage);
		ddl.append(transformer.getDialectAdapter().getDestPackageDefinition(dmpackage,dmpackage,
				false,null));
		if(!ddl.toString().trim().endsWith(";"))
		{
			ddl.append(";");
		}
		ddl.append(StringUtil.LINE_SEPARATOR);
		// The semicolon check after this call looks at the whole buffer, not only the new part. If
		// this call returns an empty string, the trimmed buffer still ends with the first part's
		// semicolon, so only a line separator is added.
		ddl.append(transformer.getDialectAdapter().getDestPackageDefinition(dmpackage,dmpackage,
				true,null));
		if(!ddl.toString().trim().endsWith(";"))
		{
			ddl.append(";");
		}
		ddl.append(StringUtil.LINE_SEPARATOR);
		return ddl.toString();
	}
}

/*
 * Builds the destination DDL for one materialized view during estimation. The constructor names
 * the task from the source view's full object name. replaceSql prepares the source view with
 * fillTransformObject, gets the destination definition from the dialect adapter, then adds a
 * comment statement when the source view has a comment. Each statement ends in a semicolon and a
 * line separator, so the pieces read as one script.
 */
package com.norrolix.dts.plugin.support.task.estimate;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.MView;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.plugin.support.task.TaskType;

public class BaseEstimateMViewTask extends BaseEstimateTask {

	public BaseEstimateMViewTask(IPluginer estimater,
			BaseItem estimateItem) {
		super(estimater, estimateItem);
		setTaskName(createTaskName(Messages.getMessage("task.name.estimatemview",
				new Object[]{transformer.getSourceDialect().getFullObjectName(estimateItem.getSourceMView())})));
	}

	public int getTaskType() {
		return TaskType.ESTIMATE_MVIEW;
	}
	

	@Override
	public String replaceSql() throws Exception {
		StringBuilder ddl = new StringBuilder();
		MView mview =  item.getSourceMView();
		fillTransformObject(mview);
		Dialect destDialect = transformer.getDestDialect();
		// The same MView object is passed as both the source and the destination argument, so the
		// adapter works from the one object that fillTransformObject prepared.
		ddl.append(transformer.getDialectAdapter().getDestMViewDefinition(mview,mview));
		// The buffer is trimmed before the check, so a semicolon followed only by whitespace still
		// counts as a terminator and no second semicolon is added.
		if(!ddl.toString().trim().endsWith(";"))
		{
			ddl.append(";");
		}
		ddl.append(StringUtil.LINE_SEPARATOR);
		String sourceComment = mview.getComment();
		if(StringUtil.isNotEmpty(sourceComment))
		{
			// The comment text goes through SQLUtil.processSingleQuoteOfName before it is placed
			// inside single quotes, and the view name is qualified by the destination dialect, not
			// the source one.
			ddl.append("comment on view ").append(destDialect.getFullObjectName(mview)).
			append(" is'").append(SQLUtil.processSingleQuoteOfName(sourceComment)).append("';");
			ddl.append(StringUtil.LINE_SEPARATOR);
		}
		return ddl.toString();
	}
}

/*
 * Builds estimation DDL for a sequence: the adapter's destination definition, followed by one
 * destination-dialect grant clause for each privilege on the sequence. Each statement gets a
 * semicolon only if the trimmed buffer does not already end in one, then a line separator.
 */
package com.norrolix.dts.plugin.support.task.estimate;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Privilege;
import com.norrolix.dts.core.model.Sequence;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.plugin.support.task.TaskType;

public class BaseEstimateSequenceTask extends BaseEstimateTask {

	public BaseEstimateSequenceTask(IPluginer estimater,BaseItem estimateItem) {
		super(estimater,estimateItem);
        setTaskName(createTaskName(Messages.getMessage("task.name.estimatesequence",
        		new Object[]{transformer.getSourceDialect().getFullObjectName(estimateItem.getSourceSequence())})) );
	}

	public int getTaskType() {
		return TaskType.ESTIMATE_SEQUENCE;
	}	
	@Override
	public String replaceSql() throws Exception {
		StringBuilder ddl = new StringBuilder();
		Sequence sequence =  item.getSourceSequence();
		fillTransformObject(sequence);
		// The same prepared sequence serves as both the source and the destination argument.
		ddl.append(transformer.getDialectAdapter().getDestSequenceDefinition(sequence,sequence));
		if(!ddl.toString().trim().endsWith(";"))
		{
			ddl.append(";");
		}
		ddl.append(StringUtil.LINE_SEPARATOR);
		Privilege[] privileges = sequence.getPrivileges();
		// With two privileges, the output is the definition and then two grant lines, each ending
		// in a semicolon and a line separator; a null array leaves only the definition.
		if(privileges != null)
		{
			for(Privilege privilege : privileges)
			{
				ddl.append(transformer.getDestDialect().getGrantClause(privilege));
				// The check looks at the whole buffer, so an empty grant clause adds no extra
				// semicolon after the previous statement.
				if(!ddl.toString().trim().endsWith(";"))
				{
					ddl.append(";");
				}
				ddl.append(StringUtil.LINE_SEPARATOR);
			}
		}
		return ddl.toString();
	}	
}

/*
 * Collects the table spaces of one side, source or destination, sorts them with equalName, and
 * passes them to the inherited comparison buffer as a single batch of CompareObject rows.
 */
package com.norrolix.dts.plugin.support.task.compare;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.task.TaskStatus;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.TableSpace;
import com.norrolix.dts.core.model.compare.CompareObject;
import com.norrolix.dts.core.service.IDbService;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.plugin.support.task.TaskType;

import java.util.Arrays;
import java.util.Comparator;

public class BaseCompareTablespacesTask extends BaseCompareObjExistTask {
	public BaseCompareTablespacesTask(IPluginer transformer, BaseItem item) {
		super(transformer, item);
	}
	
	@Override
	public int getTaskType(){
		return TaskType.COMPARE_TABLE_SPACES;
	}
	
	@Override
	public String getTaskName(){
		return Messages.getMessage("dts.compare.task.BaseCompareTableSpacesTask.name");
	}

	@Override
	protected void extract(boolean source, int threadNo, IDbService svr, Session session) throws Throwable {
		int batchRow = 0;
		CompareObject[] rows=null;
		TableSpace[] tablespaces = svr.getTableSpaces(session, null, null);
		Arrays.sort(tablespaces, new Comparator<TableSpace>() {
			@Override
			public int compare(TableSpace o1, TableSpace o2) {
				return equalName(o1, o2);
			}
		});
		// The array is sized to the full list with at least one slot, so unused slots stay null.
		// For example, an empty list gives one null slot, and 5 table spaces stopped after 2 leave
		// 3 nulls.
		rows = new CompareObject[tablespaces.length==0?1:tablespaces.length];
		for(TableSpace dbObject:tablespaces){
			// The loop stops on interruption, a recorded error, cancellation or stopNormalCompare,
			// and the rows gathered so far still go to putBuf. Thread.interrupted() also clears
			// the interrupt flag.
			if (Thread.interrupted() || compareError != null || extractError != null || getTaskStatus() == TaskStatus.CANCELED || stopNormalCompare)
				break;
			CompareObject co = new CompareObject();
			co.setCompareValue(dbObject);
			rows[batchRow++]=co;
			totalChanged(source,1);
		}
		putBuf(source, rows);
		batchRow=0;
		rows=null;
	}
	
}

/*
 * Compares the sets of jobs in the source and destination databases. Each side reads all its jobs,
 * sorts them with the same name matching used for comparison, wraps each job in a CompareObject
 * and passes the whole array to putBuf in one batch.
 */
package com.norrolix.dts.plugin.support.task.compare;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.task.TaskStatus;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Job;
import com.norrolix.dts.core.model.compare.CompareObject;
import com.norrolix.dts.core.service.IDbService;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.plugin.support.task.TaskType;

import java.util.Arrays;
import java.util.Comparator;

/**
 * 比较定时任务
 */
public class BaseCompareJobsTask extends BaseCompareObjExistTask {

	public BaseCompareJobsTask(IPluginer comparer, BaseItem item) {
		super(comparer, item);
		
	}
	@Override
	public int getTaskType() {
		return TaskType.COMPARE_JOBS;
	}
	@Override
	public String getTaskName() {
		return Messages.getMessage("dts.compare.task.BaseCompareJobsTask.name");
	}
	@Override
	protected void extract(boolean source, int threadNo, IDbService service, Session session) throws Throwable {
		//默认整个集合来比较
		int batchRow = 0 ;
		CompareObject[] rows = null;
		
		// Both filter arguments are null, so no filter value is passed to the job query.
		Job[] jobs = service.getJobs(session,null,null);
		
		// The parent's isSorted returns true, so each side must be ordered by the same converted
		// names that the comparison uses.
		Arrays.sort(jobs, new Comparator<Job>(){

			@Override
			public int compare(Job o1, Job o2) {
				return equalName(o1, o2);
			}} );
		rows = new CompareObject[jobs.length==0? 1 : jobs.length];//空表对比还是空数据，一会儿还要取结果，这里不能空
		
		for (Job dbObject : jobs) {
			// Stops early on interrupt, an error, cancel or stopNormalCompare, and any unfilled
			// array slots stay null. Thread.interrupted also clears the interrupt flag.
			if(Thread.interrupted() || compareError != null || extractError != null || getTaskStatus()==TaskStatus.CANCELED || stopNormalCompare){//如果错误了，不在默认抽取
				break;
			}
				CompareObject co = new CompareObject();
				co.setCompareValue(dbObject);
				rows[batchRow++] = co;
			
			totalChanged(source, 1);
		}
		
		putBuf(source, rows);
		rows = null;
		
	}
	
}

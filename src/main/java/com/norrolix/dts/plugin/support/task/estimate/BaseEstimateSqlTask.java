/*
 * Estimation task for raw SQL statements, normal or slow, carried by the estimate statistic rather
 * than by a schema object. The task name is fixed by the item type and then extended with up to
 * the first 100 characters of the source SQL. Because supportConvert returns false, doRun skips
 * conversion and estimates the source SQL directly. A success is recorded as result 1, and a
 * failure that is not a connection error is recorded as result 3, with its error details copied to
 * the destination side.
 */
package com.norrolix.dts.plugin.support.task.estimate;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.model.estimate.EstimateItem;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.plugin.support.task.TaskType;

import java.sql.SQLException;

public class BaseEstimateSqlTask extends BaseEstimateTask {

	public BaseEstimateSqlTask(IPluginer estimater,BaseItem estimateItem) {
		super(estimater,estimateItem);
		// Only SQL and SLOW_SQL set a name here; any other item type sets none in this
		// constructor.
		if(estimateItem.getItemType() == ItemType.SQL)
			setTaskName(createTaskName(Messages.getMessage("task.name.estimatesqls")));
		else if(estimateItem.getItemType() == ItemType.SLOW_SQL)
			setTaskName(createTaskName(Messages.getMessage("task.name.estimate.slowsqls")));
       
       // The statistic is replaced only when the item is an EstimateItem with a non-null
       // statistic; otherwise estimateStatistic keeps its inherited value.
       if(estimateItem != null && estimateItem instanceof EstimateItem)
       {
	    if(((EstimateItem)estimateItem).getEstimateStatistic() != null)
	    	estimateStatistic = ((EstimateItem)estimateItem).getEstimateStatistic();
       }
	}
    public int getTaskType() {
        return TaskType.ESTIMATE_SQL;
    }
    /**
     * A 250-character statement gives taskName plus its first 100 characters, while a statement of
     * 100 characters or fewer is appended whole.
     */
    public String getTaskName()
    {
    	if(StringUtil.isNotEmpty(estimateStatistic.getSourceSql()) 
    			&& estimateStatistic.getSourceSql().length() > 100)
            return taskName+ estimateStatistic.getSourceSql().substring(0,100);
    	else
            return taskName + estimateStatistic.getSourceSql();
    }	
	/**
	 * 不支持转换则跳过第一步转换，直接到迁移阶段
	 */
	protected boolean supportConvert()
	{
		return false;
	}
    public String buildDDL()
	{
    	// The statement text is returned unchanged, since this task does not convert it.
    	return estimateStatistic.getSourceSql();
	}	
	@Override
	protected void doRun() throws Throwable {
		// As shown, supportConvert returns false. An override that returns true goes through
		// super.doRun, and updateSqlInfoSummary then runs even if that call throws.
		if(supportConvert())
		{
			try {
				super.doRun();
			}
			finally 
			{
				updateSqlInfoSummary();
			}
		}
		else
		{
			try {
				doEstimate(true,estimateStatistic);
				setEstimateResult(1);
			} catch (Throwable e) {
				// Connection errors on either side are rethrown so that they are not recorded as
				// failures of the statement; every other error is recorded below.
				if(e instanceof SQLException 
						&& (isConnectError(e,true) || isConnectError(e,false)))
					throw e;
				estimateStatistic.setSourceException(e.getMessage());
				// The destination SQL is set to the source text, and each source error field is
				// copied to the matching destination field, so the failure is reported against the
				// original statement.
				estimateStatistic.setDestSql(estimateStatistic.getSourceSql());
				estimateStatistic.setSourceException(e.getMessage());
				estimateStatistic.setDestException(e.getMessage());
				//需要反馈到源端的语法错误，因此将源端的语法错误信息拷贝到目标端
				estimateStatistic.setDestErrorCol(estimateStatistic.getSourceErrorCol());
				estimateStatistic.setDestErrorLine(estimateStatistic.getSourceErrorLine());
				estimateStatistic.setDestErrorText(estimateStatistic.getSourceErrorText());
				setEstimateResult(3);
			}
		}
	}
	
	/**
	 * Empty hook, called only from the finally block of the conversion branch in doRun.
	 */
	protected void updateSqlInfoSummary()
	{
		
	}
}

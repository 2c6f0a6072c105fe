/*
 * Checks which objects exist on both sides by walking two name-sorted streams and comparing
 * converted names. Matching names count as same; left-only, right-only and differing results are
 * counted in doRecordDiff, and these counters plus the side totals make the result message. When
 * processFun is set, each diff is turned into a CompareItem and passed to the callback instead of
 * being counted. A false return from the callback cancels this task and, if a TaskRunner is set,
 * the runner's tasks as well. After the run the callback receives type -1 with a null item.
 */
package com.norrolix.dts.plugin.support.task.compare;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.task.TaskRunner;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Strategy;
import com.norrolix.dts.core.model.TransformObject;
import com.norrolix.dts.core.model.compare.ComparatorConfigMode;
import com.norrolix.dts.core.model.compare.CompareDiff;
import com.norrolix.dts.core.model.compare.CompareItem;
import com.norrolix.dts.core.model.compare.CompareObject;
import com.norrolix.dts.core.transformer.IPluginer;

import java.util.Set;
import java.util.function.BiFunction;

/**
 * 对象存在性比较任务
 */
public class BaseCompareObjExistTask extends BaseCompareTask {

	private BiFunction<Integer,CompareItem,Boolean> processFun;
	private TaskRunner taskRunner;
	
	/**
	 * Side totals come from totalChanged; the other counters come from doCompare and doRecordDiff.
	 */
	protected long sourceTotal = 0;
	protected long destTotal = 0;
	protected long onlySource = 0;
	protected long onlyDest = 0;
	protected long same = 0;
	protected long notSame = 0;
	
	public BaseCompareObjExistTask(IPluginer comparer, BaseItem item) {
		super(comparer, item);
	}

	public void setProcessFun(BiFunction<Integer, CompareItem, Boolean> processFun) {
		this.processFun = processFun;
	}
	
	public void setTaskRunner(TaskRunner taskRunner) {
		this.taskRunner = taskRunner;
	}

	@Override
	public int getTaskType() {
		return 0;
	}
	
	@Override
	protected void doRun() throws Throwable {
     	try {
			super.doRun();
		} catch (Throwable e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	@Override
	protected int doCompare(CompareObject source, CompareObject dest) {
		TransformObject sourceDbObj = (TransformObject)source.getCompareValue();
		TransformObject destDbObj = (TransformObject)dest.getCompareValue();
		
		//直接使用队列头对象比较
		int equal = equalName(sourceDbObj, destDbObj);
		
		if (equal == 0){
			same ++;
			doRecordDiff(buildDiff(CompareDiff.DIFF_TYPE_SAME,source,dest));
			processSame(sourceDbObj, destDbObj);
			taskUpdated("");
		}
		return equal;
	}
	
	
	/**
	 * Both names are converted with the configured match strategies and then compared with
	 * String.compareTo, so any difference left after conversion counts, including case.
	 */
	protected int equalName(TransformObject sourceDbObj, TransformObject destDbObj){
		
		//通过配置规则对名字进行转换
		Set<Strategy> strategies = ((ComparatorConfigMode)transformer.getMetaData().getConfig()).getMatchStrategys();
		String sourceName = conertNameByNameStrategy(sourceDbObj.getName(),strategies);
		String destName = conertNameByNameStrategy(destDbObj.getName(),strategies);
		
		return sourceName.compareTo(destName);
	}
	
	protected void processSame(TransformObject sourceDbObj, TransformObject destDbObj) {
		
	}
	
	/**
	 * 当比较顺序不一样，比如行比较，需要重写分开控制
	 * @param diff
	 */
	@Override
	protected void doRecordDiff(CompareDiff diff) {
		// In callback mode buildDiff returns null, so this early return keeps the counters
		// unchanged and also keeps the null diff from being read.
		if (processFun != null){
			return;
		}
		if (diff.getType() == CompareDiff.DIFF_TYPE_LEFT){
			onlySource ++;
		}else if (diff.getType() == CompareDiff.DIFF_TYPE_RIGHT){
			onlyDest ++;
		}else if (diff.getType() == CompareDiff.DIFF_TYPE_DIFF){
			notSame++;
		} 
	}
	@Override
	protected CompareDiff buildDiff(int type,CompareObject left, CompareObject right) {
		
		if(processFun != null){//单独取出来进行处理的
				// The missing side is passed as null in the CompareItem.
				boolean flag =processResult(processFun,type,createCompareItem(
						left==null ? null : (TransformObject)left.getCompareValue(),
						right==null ? null : (TransformObject)right.getCompareValue()));
				
				if(flag == false){
					//结果失败，告诉对比停止
					cancel(Messages.getMessage("resulttable.tableitem.usercancele"));
					if (taskRunner != null){
						try {
							taskRunner.cancelAll(Messages.getMessage("resulttable.tableitem.usercancele"));
						} catch (Exception e) {
						}
					}
				}
				return null;
		}
		
		return super.buildDiff(type, left, right);
		
	}
	@Override
	protected void afterRun() throws Throwable {
		super.afterRun();
		if(processFun != null){
			processResult(processFun,-1,null);
		}
	}
	

	/**
	 * An exception from the callback is printed and treated as success, so the comparison keeps
	 * going to its end.
	 */
	private boolean processResult(BiFunction<Integer, CompareItem,Boolean> function,int type, CompareItem item){
		if(function!= null){
			try {
				return function.apply(type, item);
			} catch (Exception e) {//这里也要吃掉报的异常，否则比较不会结束，任务会一直在那待着
				e.printStackTrace();
				return true;
			}
		}
		return true;
	}
	
	protected void totalChanged(boolean source, int len) {
		if (source) {
			sourceTotal += len;
		}else {
			destTotal += len;
		}
		
	}
	
	@Override
	protected boolean isSorted(){
		return true;
	}
	
	/**
	 * 创建比较项
	 */
	protected CompareItem createCompareItem(TransformObject source,TransformObject dest){
		
		CompareItem newItem = new CompareItem();
		// Schemas are copied only when this task has an item.
		if (item != null){
			newItem.setSourceSchema(item.getSourceSchema());
			newItem.setDestSchema(item.getDestSchema());
		}
		// The object type is taken from the source object when it exists, otherwise from the
		// destination object.
		int objType = -1;
		if(source != null){
			objType = source.getType();
		}else{
			objType=dest.getType();
		}
		
		newItem.setSourceObject(source);
		newItem.setItemType(objType);
		newItem.setDestObject(dest);
				
		return newItem;
	}
	
	@Override
	protected String doGetResultDesc() {
		// The message arguments are, in order: source total, destination total, same, source only
		// and destination only.
		return  Messages.getMessage("dts.compare.task.BaseCompareObjExistTask.result",
				new Object[]{sourceTotal, destTotal, same, onlySource, onlyDest});
	}

}

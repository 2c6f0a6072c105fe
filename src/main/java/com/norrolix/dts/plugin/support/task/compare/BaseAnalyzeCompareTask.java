/*
 * Builds comparison items and fills object details for both sides of a metadata comparison. Items
 * come from a retry list, a full existence comparison, an import file or the selected metadata,
 * and are handed on in batches of fillItemBatch through putItems. fillItems groups the items it
 * receives by type, gives each item strategies when it has none, and then runs one source FillTask
 * and one dest FillTask per type on the filler pool. It waits for both tasks of a type before
 * starting the next type, and merges their failed items into one list with no duplicates. addItem
 * and createItemsFromAll share the pending newItems list, and addItem guards it and total with
 * addItemLock; filler exists from the start of doRun until doRun returns.
 */
package com.norrolix.dts.plugin.support.task.compare;

import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.task.ITask;
import com.norrolix.common.task.TaskRunner;
import com.norrolix.common.task.TaskStatus;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.data.reader.FailTaskReader;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.DataSourceType;
import com.norrolix.dts.core.model.DbFillStrategy;
import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.model.ObjectStrategyConfigs;
import com.norrolix.dts.core.model.SelectObjectType;
import com.norrolix.dts.core.model.StorageTask;
import com.norrolix.dts.core.model.Strategy;
import com.norrolix.dts.core.model.TransformObject;
import com.norrolix.dts.core.model.compare.ComparatorConfigMode;
import com.norrolix.dts.core.model.compare.CompareDataConfig;
import com.norrolix.dts.core.model.compare.CompareItem;
import com.norrolix.dts.core.service.IDbService;
import com.norrolix.dts.core.transformer.BaseExecutor;
import com.norrolix.dts.core.transformer.BaseMetaData;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.core.transformer.compare.BaseComparator;
import com.norrolix.dts.plugin.support.task.BaseAnalyzeTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 元数据分析比较任务
 */
public class BaseAnalyzeCompareTask extends BaseAnalyzeTask {

	/**
	 * Held by addItem while it appends to newItems, bumps total and possibly flushes the batch.
	 */
	protected Lock addItemLock = new ReentrantLock();
	/**
	 * Items waiting for the next putItems. After each flush it is replaced by a new list, so the
	 * list already handed off is not changed again.
	 */
	private List<BaseItem> newItems = new ArrayList<BaseItem>();
	
	/**
	 * Pool for FillTask runs. It is sized at twice fillItemThreadCount because each item type
	 * group submits one source task and one dest task.
	 */
	protected ThreadPoolExecutor filler;

	
	public BaseAnalyzeCompareTask(IPluginer comparer, BaseExecutor transformer) {
		super(comparer, transformer);
	}
	public BaseAnalyzeCompareTask(IPluginer pluginer, BaseExecutor executor, List<Long> selectedList,
			FailTaskReader taskReader,Map<Long, String> sqlMap,Boolean onlyRedoErrorData) {
		super(pluginer, executor, selectedList, taskReader,sqlMap,onlyRedoErrorData);
	}
	@Override
	protected void doRun() throws Throwable {
		
		try {
			// For example, fillItemThreadCount 3 gives 6 core and 6 maximum threads. The unbounded
			// queue makes extra submissions wait instead of being rejected.
			int threadCount = 2 * fillItemThreadCount;
			filler = new ThreadPoolExecutor(threadCount, threadCount, 5, TimeUnit.SECONDS,
					new LinkedBlockingQueue<Runnable>());
			super.doRun();
		} finally {
			// Runs even when super.doRun throws, so the pool threads are always told to stop.
			filler.shutdown();
			filler = null;
		}
	}
	
	@Override
	public void setFillItemThreadCount(int fillItemThreadCount) {
		// Read before the super setter overwrites it, so a call with an unchanged count returns
		// without resizing the pool.
		int oldThreadCount = this.fillItemThreadCount;
		super.setFillItemThreadCount(fillItemThreadCount);
		if (fillItemThreadCount == oldThreadCount) {
			return;
		}
		try {
			// Keeps the two-to-one ratio set up in doRun, for example a new count of 4 resizes the
			// pool to 8.
			TaskRunner.resizePool(filler, 2 * fillItemThreadCount);
		} catch (Exception e) {
		}
	}

	@Override
	protected List<BaseItem> fillItems(Session sourceSession, IDbService sourceService, Session destSession, IDbService destService, List<BaseItem> items) {
		// Items are skipped when they are schemas or of type -1, when either side's object is
		// missing, or once the task is cancelled. Skipped items are neither filled nor reported as
		// failed.
		List<BaseItem> failedItems = new ArrayList<BaseItem>();
		Map<Integer, List<BaseItem>> needFillMap = new HashMap<Integer, List<BaseItem>>();//需要填充的对象列表
		for (BaseItem item : items) {
			if (item.getItemType()==ItemType.SCHEMA || item.getItemType()==-1 || item.getSourceObject() ==null || item.getDestObject()==null|| getTaskStatus() == TaskStatus.CANCELED) {
				continue;
			}
			// Only destination sequences whose source is Oracle or DB2 get the Oracle-compatible
			// flag.
			if (item.getItemType() == ItemType.SEQUENCE && (transformer.getSourceType() == DataSourceType.ORACLE || transformer.getSourceType() == DataSourceType.DB2)) {
				//生成兼容oracle的语句
				item.getDestSequence().setCompatibleOracle(true);
			}
			
			// Strategies already on an item are kept. Only items without strategies receive
			// defaults or global ones.
			if (item.getStrategys() == null) {
				//非全部对象、非文件方式时取默认策略，否则应用全局策略
				if (transformer.getMetaData().getSelectObjectType() != SelectObjectType.TYPE_ALL &&
				    transformer.getMetaData().getSelectObjectType() != SelectObjectType.TYPE_IMPORT){
					
					item.setStrategys(getPluginer().getDefaultStrategies(item.getItemType(), false));
				}else{
					// The cast means items reaching this branch must be CompareItem instances.
					applyGlobalStrategy((CompareItem)item);
				}
			}
			
			// Groups items by type, so each type gets its own pair of fill tasks.
			if (needFillMap.get(item.getItemType()) == null) {
				needFillMap.put(item.getItemType(), new ArrayList<BaseItem>());
			}
			needFillMap.get(item.getItemType()).add(item);
		}
		// Every item was skipped, so nothing is submitted and an empty failure list is returned.
		if (needFillMap.size()==0) {
			return failedItems;
		}
		for (Map.Entry<Integer, List<BaseItem>> entry : needFillMap.entrySet()) {
			int itemType = entry.getKey();
			List<BaseItem> fillItems = entry.getValue();
				// Both tasks read the same item list, and each fills only its own side's object.
				// The caller's thread name becomes the prefix of the worker thread name.
				FillTask sourceFillTask = new FillTask(Thread.currentThread().getName(), true, sourceSession, sourceService, itemType, fillItems);
				FillTask destFillTask = new FillTask(Thread.currentThread().getName(), false, destSession, destService, itemType, fillItems);
				Future sourceFuture = filler.submit(sourceFillTask);
				Future destFuture = filler.submit(destFillTask);
				// Waits for source and then dest before moving to the next type, so this call
				// never has more than two fill tasks running. Exceptions from get are ignored
				// because each FillTask records its own failures.
				try {
					sourceFuture.get();
				} catch (Throwable e) {
				}
				try {
					destFuture.get();
				} catch (Throwable e) {
				}
				// An item that failed on both sides is added only once; the contains check uses
				// equals on the growing list.
				List<BaseItem> sourceFillFailedItems = sourceFillTask.getFailedItems();
				for (BaseItem item : sourceFillFailedItems) {
					if (failedItems.contains(item)) {
						continue;
					}
					failedItems.add(item);
				}
				
				List<BaseItem> destFillFailedItems = destFillTask.getFailedItems();
				for (BaseItem item : destFillFailedItems) {
					if (failedItems.contains(item)) {
						continue;
					}
					failedItems.add(item);
				}
			
		}
		return failedItems;
	}
	
	/**
	 * Looks up the configured per-type compare strategy set by the type's strategy key. If the set
	 * is found, it is added as the objCompareStrategys config; otherwise the transformer's
	 * defaults replace the item's strategies. Tables also get a new CompareDataConfig, which reset
	 * initialises from the global compare data config.
	 */
	private void applyGlobalStrategy(CompareItem newItem) {
		
		Strategy strategy = ItemType.getStrategy(newItem.getItemType());//对象类型对应的策略key
		
		//设置 对象的策略(细化策略)
		Set<Strategy> strategys = null;
		if (strategy != null && 
		    ((ComparatorConfigMode)transformer.getMetaData().getConfig()).getObjStrategyMap().get(strategy) != null){
			strategys = ((ComparatorConfigMode)transformer.getMetaData().getConfig()).getObjStrategyMap().get(strategy);
			newItem.addStrategy(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.objCompareStrategys, strategys));
		}else{
			newItem.setStrategys(transformer.getDefaultStrategies(newItem.getItemType(), true));
		}
		if (newItem.getItemType() == ItemType.TABLE) {
			//设置 数据对比的配置
			newItem.addStrategy(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.dataCompareDataConfig, new CompareDataConfig()));
			newItem.getDataConfig().reset(((ComparatorConfigMode)transformer.getMetaData().getConfig()).getCompareDataConfig());
		}
	}
	
	/**
	 * Appends one item and counts it in total. When the batch reaches fillItemBatch it is flushed;
	 * for example, with a batch of 100 the 100th item triggers putItems and a new list. A failing
	 * putItems is logged as a warning, and the lock is released in every case.
	 */
	public void addItem(BaseItem item){
		addItemLock.lock();
		try {
			newItems.add(item);
			total ++;
			if (newItems.size() >= fillItemBatch){
				putItems(newItems);
				newItems = new ArrayList<BaseItem>();
			}
		} catch (Exception e) {
			logWarn("addItem failed", "", e);
			
		}finally{
			addItemLock.unlock();
		}
	}

	
	@Override
	protected void createItems() throws Throwable {
		// Retry runs rebuild items from the redo data and ignore the selection type.
		if(retry) {
				doCreateRedoItems();
		}else {
			BaseMetaData metaData =this.getPluginer().getMetaData();
			int selectType = metaData.getSelectObjectType();
			if (selectType == SelectObjectType.TYPE_ALL) {
				createItemsFromAll();
			}else if (selectType == SelectObjectType.TYPE_IMPORT) {
				createItemsFromFile();
			}else {
				createItemsFromSelected();
			}
		}
	}

	private void createItemsFromFile() throws Exception {
		 // The predicate accepts every item read from the file.
		 doReadItemFromFile(item->true);
	}
	
	@Override
	protected List<ITask> doCreateTasks(BaseItem item) throws Throwable {
		List<ITask> tasks = super.doCreateTasks(item);
		if (tasks.size() == 0) {
			return tasks;
		}
		
		return tasks;
	}
	
	/**
	 * The callback returns false to stop the comparison, either on cancel or when flushing fails.
	 * A null item flushes whatever is pending, and a real item goes through addItem. The batch
	 * left over after compareObjExist returns is flushed here.
	 */
	private void createItemsFromAll() throws Throwable {
		((BaseComparator)this.getPluginer()).compareObjExist(2, (type, item)->{
				if (getTaskStatus() == TaskStatus.CANCELED){
					return false;
				}else{
					if (item == null) {
						try {
							if (newItems.size() > 0) {
								putItems(newItems);
								newItems = new ArrayList<BaseItem>();
							}
						} catch (Exception e) {
							return false;
						}
					}else {
						addItem(item);
					}
				}
				return true;
			});
		if (newItems.size() > 0) {
			putItems(newItems);
			newItems = new ArrayList<BaseItem>();
		}
	}

	/**
	 * Schema items are left out and are not counted in total. This method uses a local list, so
	 * batching here needs no lock; the last partial batch is flushed after the loop.
	 */
	private void createItemsFromSelected() throws Exception {
		BaseMetaData metaData =this.getPluginer().getMetaData();
		List<? extends BaseItem> items = metaData.getItems();
		List<BaseItem> dispatchItems = new ArrayList<BaseItem>();
		for (BaseItem item : items) {
			if (item.getItemType() == ItemType.SCHEMA) {
				continue;
			}
			
			dispatchItems.add(item);
			total++;
			if (dispatchItems.size() >= fillItemBatch) {
				putItems(dispatchItems);
				dispatchItems = new ArrayList<BaseItem>();
			}
			
		}
		
		if (dispatchItems.size() > 0){
			putItems(dispatchItems);
			dispatchItems = new ArrayList<BaseItem>();
		}
	}

	
	/**
	 * Fills one side, source or dest, for a group of items of the same type. failedItems is
	 * created at the start of run, so getFailedItems returns null until the task has started.
	 */
	class FillTask implements Runnable {
		private boolean source;
		private String name;
		private int itemType;
		private Session session;
		private IDbService service;
		private List<BaseItem> items;
		
		private List<BaseItem> failedItems;
		
		public FillTask(String name, boolean source, Session session, IDbService service, int itemType, List<BaseItem> items) {
			this.source = source;
			this.name=name;
			this.itemType = itemType;
			this.session = session;
			this.service = service;
			this.items = items;
		}
		
		public List<BaseItem> getFailedItems(){
			return this.failedItems;
		}

		@Override
		public void run() {
			// For example, a caller thread named "main" produces worker name
			// "main-FillTask-source".
			Thread.currentThread().setName(name + "-FillTask-" + (source ? "source" : "dest"));
			this.failedItems = new ArrayList<BaseItem>();
			// Entry i holds the fill strategies for item i of fillInfoTos, so the two lists must
			// always grow together.
			List<Set<DbFillStrategy>> fillStrategiesList = new ArrayList<Set<DbFillStrategy>>();
			List<BaseItem> fillInfoTos = new ArrayList<BaseItem>();
			List<BaseItem> fillDefinitionTos = new ArrayList<BaseItem>();//单独处理定义的情况
			
			switch (itemType) {
				// Tables with the DDL strategy need only their definition. Otherwise a table gets
				// an info fill when it compares structure, does not compare data, or compares data
				// in detail. A table that only compares data summaries is not filled at all.
				case ItemType.TABLE: {
					for (BaseItem item : items) {
						Set<Strategy> compareStrategies = item.getStrategyConfig(ObjectStrategyConfigs.objCompareStrategys);
						TransformObject to = source ? item.getSourceObject() : item.getDestObject();//需要取填充的对象
						CompareDataConfig config = ((CompareItem)item).getDataConfig();
						if (compareStrategies.contains(Strategy.COMPARE_DDL)) {
							if (StringUtil.isNotEmpty(to.getDefinition())){//有些可能外部已经取过定义了（不需要重复填充）
								continue;
							}
							fillDefinitionTos.add(item);
						}else if (compareStrategies.contains(Strategy.COMPARE_DEFINE) || 
								!compareStrategies.contains(Strategy.COMPARE_DATA) || 
								config.isCompareDataDetail()){
							if (to.isFilled()){//已经填充了
								continue;
							}
							fillInfoTos.add(item);
							fillStrategiesList.add(ObjectStrategyConfigs.getFillStrategys(source, item.getStrategys()));
						}
					}
					break;
				}
				// Views are only filled by definition, and only when their definition is still
				// empty.
				case ItemType.VIEW: {
					for (BaseItem item : items) {
						TransformObject to = source ? item.getSourceObject() : item.getDestObject();//需要取填充的对象
						if (StringUtil.isNotEmpty(to.getDefinition())){//外部已经取过定义了（不需要重复填充）
							continue;
						}
						fillDefinitionTos.add(item);
					}
					break;
				}
				// Sequences carry their side's fill strategies, and every other type gets an empty
				// strategy set.
				default:{
					for (BaseItem item : items) {
						fillInfoTos.add(item);
						if (item.getItemType() == ItemType.SEQUENCE) {
							fillStrategiesList.add(ObjectStrategyConfigs.getFillStrategys(source, item.getStrategys()));
						}else {
							fillStrategiesList.add(new HashSet<DbFillStrategy>());
						}
					}
				}
			}
			// Leaves failedItems as an empty list when everything was already filled.
			if (fillInfoTos.size()==0 && fillDefinitionTos.size()==0) {
				return;
			}
			if (getTaskStatus() == TaskStatus.CANCELED) {
				return;
			}
			// Info is filled before definitions. If a pass throws, the exception is printed and
			// all items of that pass are marked failed.
			if (fillInfoTos.size() > 0) {
				try {
					this.failedItems.addAll(fillInfos(2, fillInfoTos, fillStrategiesList, session, service, source, true));
				} catch (Throwable e) {
					e.printStackTrace();
					this.failedItems.addAll(fillInfoTos);
				}
			}
			if (fillDefinitionTos.size() > 0) {
				try {
					// The definition pass passes no strategy list, unlike the info pass.
					this.failedItems.addAll(fillInfos(1, fillDefinitionTos, null, session, service, source, true));
				} catch (Throwable e) {
					e.printStackTrace();
					this.failedItems.addAll(fillDefinitionTos);
				}
			}
		}
		
		
	}
	
	@Override
	protected void buildStorageTask(StorageTask storageTask) {
		super.buildStorageTask(storageTask);
		// The base setup is done first, and then the result is set to 3 over whatever the base
		// assigned.
		storageTask.setResult(3);
	}

}

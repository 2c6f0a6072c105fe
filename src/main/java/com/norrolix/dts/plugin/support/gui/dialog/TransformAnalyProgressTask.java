/*
 * Analyses a set of tables in a progress dialog. A producer cuts the input items into batches of
 * the configured item batch size, and worker consumers take the batches. Each worker has its own
 * borrowed session and copied service. For the tables in each batch it fills the table info, the
 * row counts and the space used, then adds the batch size to a shared counter. openProgressDialog
 * adds an error dialog, a follow-up callback that runs only when the task was not cancelled, and a
 * UI timer that shows the progress.
 */
package com.norrolix.dts.plugin.support.gui.dialog;

import com.norrolix.common.gui.dialog.ProgressDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.GlobalStrategyConfigs;
import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.core.mutithread.Consumer;
import com.norrolix.dts.core.mutithread.Producer;
import com.norrolix.dts.core.service.IDbService;
import com.norrolix.dts.core.session.DTSSession;
import com.norrolix.dts.core.transformer.BaseExecutor;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.tool.dialog.ExceptionDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Function;

import org.eclipse.swt.widgets.Shell;

/**
 * 转轨分析 进度对话框</br>
 * 
 */
public class TransformAnalyProgressTask extends ProgressDialog.Task {
	/**
	 * 转轨器
	 */
	private IPluginer transformer;

	/**
	 * 表/索引/序列/...
	 */
	private Object[] inputItems;
	/**
	 * 已分析的个数
	 */
	private volatile int hasAnalyCount;

	/**
	 * Guards the read-modify-write of hasAnalyCount across worker threads, since volatile alone
	 * does not make += atomic.
	 */
	private Lock updateLock = new ReentrantLock();

	/**
	 * Set when run starts; Updater subtracts it from the current time to show the elapsed time.
	 */
	private long startTime;

	/**
	 * True makes workers use the source session and service, false the destination ones.
	 */
	private boolean source;

	/**
	 * Delay in milliseconds before the first Updater run and between later runs.
	 */
	protected static final int updatePeriod = 2000;

	/**
	 * Set by afterFinish so that Updater stops rescheduling itself when the task ends without
	 * being cancelled.
	 */
	private volatile boolean finished = false;

	/**
	 * @param transformer
	 * @param inputTransformItems
	 * @param source
	 */
	TransformAnalyProgressTask(IPluginer transformer, Object[] inputTransformItems, boolean source) {
		super();
		this.transformer = transformer;
		this.inputItems = inputTransformItems;
		this.source = source;
	}

	/**
	 * 打开进度对话框,分析表信息
	 * 
	 * @param shell
	 * @param transformer
	 * @param inputTransformItems
	 * @param source
	 *            是否源端 true:是源端
	 * @param tv
	 *            需要定时刷新的TableViewer
	 * @param afterFinishFunction
	 */
	public static void openProgressDialog(final Shell shell, IPluginer transformer, boolean source,
			Object[] inputTransformItems, final CommonTableViewer tv, final Function<Void, Void> afterFinishFunction) {
		ProgressDialog.runWithProgress(shell, new TransformAnalyProgressTask(transformer, inputTransformItems, source) {

			@Override
			public void handleException(Throwable t) {
				ExceptionDialog.showCommonException(shell, Messages.getMessage("dts.TransformAnalyProgressTask.error"),
						t);
			}

			@Override
			public void run() throws Exception {
				// asyncExec moves the timerExec call onto the UI thread, which SWT requires for
				// timerExec.
				shell.getDisplay().asyncExec(new Runnable() {

					@Override
					public void run() {
						shell.getDisplay().timerExec(updatePeriod, new Updater(shell, tv));
					}

				});
				super.run();
			}

			@Override
			protected void updateProgress(Object[] items) {
				super.updateProgress(items);
			}

			public void afterFinish() {
				super.afterFinish();
				// A cancelled analysis skips the follow-up callback; super.afterFinish has already
				// set finished.
				if (this.getMonitor().isCanceled()) {
					return;
				}
				if (afterFinishFunction != null) {
					afterFinishFunction.apply(null);
				}
			}

		});
	}
	
	@Override
	public void afterFinish() {
		// Set before the parent's finish handling so the next Updater tick stops the timer loop.
		finished = true;
		super.afterFinish();
	}

	/**
	 * 更新分析进度
	 * 
	 * @param items
	 */
	protected void updateProgress(Object[] items) {
		updateLock.lock();
		try {
			// Example: two workers each finishing a batch of 50 raise the count by 100 in total.
			hasAnalyCount += items.length;
		} finally {
			updateLock.unlock();
		}
	}

	public void run() throws Exception {
		startTime = System.currentTimeMillis();
		// 多线程分析
		int tableCount = 0;
		// Only table items are counted, to pick the worker count. For example, 150 tables use
		// fillThreadCount workers, while 100 tables use one.
		for (Object item : inputItems) {
			if (item instanceof BaseItem && ((BaseItem) item).getItemType() == ItemType.TABLE) {
				tableCount++;
			} else if (item instanceof Table) {
				tableCount++;
			}
		}
		int thread = 1;
		if (tableCount > 100) {
			thread = transformer.getMetaData().getConfig().getStrategyConfig(GlobalStrategyConfigs.fillThreadCount);
		}

		Producer<List<Object>> producer = new Producer<List<Object>>() {
			@Override
			public void produce(int no, BlockingQueue<List<Object>> buf) throws Exception {
				List<Object> items = new ArrayList<>();
				// Example: with a batch size of 50, 120 items go out as 50, 50 and 20. On cancel,
				// batching stops, but the partial batch is still put.
				for (Object item : inputItems) {
					if (getMonitor().isCanceled()) {
						break;
					}

					items.add(item);
					if (items.size() >= transformer.getMetaData().getConfig()
							.getStrategyConfig(GlobalStrategyConfigs.itemBatchSize)) {
						buf.put(items);
						items = new ArrayList<>();
					}
				}
				if (items.size() > 0) {
					buf.put(items);
				}
			}

			@Override
			public List<Object> getEnd() {
				return new ArrayList<>();
			}

		};

		Consumer<List<Object>> fillTableCosumer = new Consumer<List<Object>>() {
			@Override
			public void consume(int no, BlockingQueue<List<Object>> buf) throws Throwable {
				DTSSession sourcSession = null;
				IDbService newTransformService = null;
				// Each worker borrows its own session and copies the service so that concurrent
				// workers do not share one connection or service instance.
				DTSSession session = source ? (DTSSession) transformer.getMetaData().getSourceSession()
						: (DTSSession) transformer.getMetaData().getDestSession();
				IDbService service = source ? transformer.getSourceService() : transformer.getDestService();
				try {
					sourcSession = (DTSSession) session.borrowSession();
					newTransformService = service.copyService();
					Map<Object, Table> map = new HashMap<>();
					while (!Thread.interrupted()) {
						List<Object> items = buf.take();
						if (items == null || items.size() == 0) {
							return;
						}
						// The map is reused for each batch. Because it is keyed by item, a
						// duplicate item within a batch is analysed once.
						map.clear();
						for (Object item : items) {
							if (getMonitor().isCanceled()) {
								break;
							}
							Table table = null;
							// A BaseItem of type TABLE contributes its source table, and a plain
							// Table contributes itself. Other items are skipped for analysis but
							// still counted as progress.
							if (item instanceof BaseItem && ((BaseItem) item).getItemType() == ItemType.TABLE) {
								table = ((BaseItem) item).getSourceTable();
							} else if (item instanceof Table) {
								table = (Table) item;
							}
							if (table != null) {
								map.put(item, table);
							}
						}
						if (map.size() > 0) {
							Table[] tables = map.values().toArray(new Table[0]);
							if (!getMonitor().isCanceled()) {
								// Each of the three fill steps checks for cancel and catches its
								// own failure, so one failing step does not stop the later steps
								// or the worker.
								try {
									newTransformService.fillTableInfo(sourcSession, tables, null);
								} catch (Throwable e) {
									e.printStackTrace();
								}
							}
							if (!getMonitor().isCanceled()) {
								try {
									newTransformService.fillTableCount(sourcSession, tables);
								} catch (Throwable e) {
									e.printStackTrace();
								}
							}
							if (!getMonitor().isCanceled()) {
								try {
									newTransformService.fillTableUsed(sourcSession, tables);
								} catch (Throwable e) {
									e.printStackTrace();
								}
							}
						}
						// The whole batch is counted, including non-table items and items skipped
						// after a cancel.
						updateProgress(items.toArray());
					}
				} finally {
					// Runs even when a step throws. If borrowSession failed, sourcSession is still
					// null when it is returned.
					session.returnSession(sourcSession);
					newTransformService = null;
				}
			}

			@Override
			public String getDesc() {
				return "DMDTS-FillTable";
			}
		};
		try {
			// Wraps any Throwable because run may only throw Exception.
			producer.run(fillTableCosumer, thread);
		} catch (Throwable e) {
			throw new Exception(e);
		}
	}

	public String getTitle() {
		return Messages.getMessage("dts.TransformAnalyProgressTask.title");
	}

	@Override
	public String getName() {
		return Messages.getMessage("dts.TransformAnalyProgressTask.name");
	}

	@Override
	public boolean isCancelable() {
		return true;
	}

	/**
	 * 更新进度线程
	 * 
	 */
	class Updater implements Runnable {

		Shell shell;

		CommonTableViewer tv;

		public Updater(Shell shell, CommonTableViewer tv) {
			super();
			this.shell = shell;
			this.tv = tv;
		}

		@Override
		public void run() {
			try {
				// The message arguments are the total item count, the items analysed so far, and
				// the elapsed time.
				getMonitor().setTaskName(
						Messages.getMessage("dts.TransformAnalyProgressTask.progress", new Object[] { inputItems.length,
								hasAnalyCount, BaseExecutor.getTimeStr(System.currentTimeMillis() - startTime) }));
				// Without a viewer, only the task name is updated.
				if (tv == null) {
					return;
				}
				if (getMonitor().isCanceled()) {
					return;
				}
				shell.getDisplay().asyncExec(new Runnable() {

					@Override
					public void run() {
						tv.refresh();
					}

				});
			} catch (Throwable e) {
			} finally {
				// Rescheduling sits in finally so a failed update still keeps the loop going. It
				// ends only on cancel or finish.
				if (!getMonitor().isCanceled() && !finished) {
					shell.getDisplay().timerExec(updatePeriod, this);
				}
			}
		}
	}
}

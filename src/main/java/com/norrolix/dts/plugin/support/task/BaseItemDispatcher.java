/*
 * Moves batches of items from producers to consumers. addObject queues each list in a bounded
 * itemBuf, and doDispathcer takes the lists one at a time and hands each to the local analyze task
 * or to a remote agent. Agents circulate through agentBuf: sendItems takes one, and updateExecutor
 * puts it back when that agent reports in, so the number of agents limits how many sends can be
 * outstanding. An empty list ends the loop; taskCanceled clears the buffer and queues one so the
 * loop exits.
 */
package com.norrolix.dts.plugin.support.task;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.task.TaskStatus;
import com.norrolix.dts.agent.DtsAgentClient;
import com.norrolix.dts.agent.model.DtsAgentInfo;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.GlobalStrategyConfigs;
import com.norrolix.dts.core.model.PluginType;
import com.norrolix.dts.core.transformer.BaseExecutor;
import com.norrolix.dts.core.transformer.IPluginer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * 任务分发器
 */
public class BaseItemDispatcher extends BaseDispatcher {

    /**
     * volatile because the dispatch loop sets it to null after the empty end marker while
     * addObject reads it on other threads. Its capacity is the itemBufSize strategy setting.
     */
    private volatile BlockingQueue<List<BaseItem>> itemBuf;
    /**
     * Number of items handed off so far; getProgress subtracts it from total to show what remains.
     */
    private long dispatchItem = 0L;

    public BaseItemDispatcher(IPluginer pluginer, BaseExecutor executor) {
        super(pluginer, executor);
        itemBuf = new ArrayBlockingQueue<List<BaseItem>>(pluginer.getMetaData().getConfig()
                .getStrategyConfig(GlobalStrategyConfigs.itemBufSize).intValue());
    }

    @Override
    protected void createAgentBuf() {
        // Capacity is the number of related agents times fillThreadCount, plus 1; for example, 2
        // agents and 4 threads give 9. When there are no related agents, agentBuf is not created
        // here and sendItems sends locally.
        if (relateAgents != null) {
            this.agentBuf = new ArrayBlockingQueue<DtsAgentInfo>(
                    relateAgents.size() * transformer.getMetaData().getConfig()
                            .getStrategyConfig(GlobalStrategyConfigs.fillThreadCount).intValue() + 1);
        }
    }

    @Override
    public String getTaskName() {
        return Messages.getMessage("tasktype.name.analyze_depend.item");
    }

    @Override
    protected void doDispathcer() throws Throwable {
        while (true) {
            List<BaseItem> items = itemBuf.take();
            // Once itemBuf is null, addObject returns immediately instead of blocking on a buffer
            // nobody reads.
            if (items.size() == 0) {
                itemBuf = null;
                return;
            }
            //taskCanceled 置空后，存在包含Object的消费者阻塞，等待填充
            if (canceled) {
                // The loop keeps taking batches after cancel so that it still reaches the empty
                // end marker.
                continue;
            }
            sendItems(items);
            // The count grows only after the send returns, so a batch that throws is not counted.
            dispatchItem += items.size();
        }
    }

    /**
     * Each send takes an agent out of agentBuf, blocking until updateExecutor puts one back. A
     * rejected send retries with the next agent until canceled; an exception puts the agent back
     * and is rethrown.
     */
    protected void sendItems(List<BaseItem> items) throws Exception {
        if (canceled) {
            return;
        }
        //agent未启动
        if (agentBuf == null) {
            // A null agent makes doSendItems route the batch to the local analyze task.
            this.doSendItems(null, items);
            return;
        }
        DtsAgentInfo takenAgent = null;
        try {
            DtsAgentInfo agent = agentBuf.take();
            takenAgent = agent;
            boolean success = doSendItems(agent, items);
            // On success the agent is not offered back here; updateExecutor returns it. Clearing
            // takenAgent means only an exception during the send puts it back.
            takenAgent = null;
            if (!success) {
                // Each rejection recurses and takes another agent. The retries stop once canceled
                // is set, because the first check then returns.
                sendItems(items);
            }
        } catch (Exception e) {
            if (takenAgent != null)
                agentBuf.offer(takenAgent);
            throw e;
        }
    }

    private boolean doSendItems(DtsAgentInfo agent, List<BaseItem> items) throws Exception {
        // The local case and agents flagged as analyze both go to the executor's analyze task, and
        // both count as success.
        if (agent == null || agent.isAnalyze()) {
            executor.getAnalyzeTask().addItem(items);
            return true;
        }
        // Reporting success after cancel stops sendItems from retrying.
        if (canceled) {
            return true;
        }
        return DtsAgentClient.sendItems(agent, transformer.getPluginType(),
                transformer.getMetaData().getId(), items);
    }

    @Override
    public void stopLocal() throws Throwable {
        executor.getAnalyzeTask().endCreateItems();
    }

    @Override
    public void addObject(Object object) {
        try {
            if (itemBuf == null) {
                return;
            }
            //taskCanceled 置空后，不再填充对象
            if (canceled) {
                return;
            }
            // The object must be a List<BaseItem>. put blocks while itemBuf is full, and total
            // counts only batches that were queued.
            List<BaseItem> items = (List<BaseItem>) object;
            itemBuf.put(items);
            total += items.size();
        } catch (InterruptedException e) {
            // The interrupt flag is restored, and the batch is dropped without being counted.
            Thread.currentThread().interrupt();
            e.printStackTrace();
        }
    }

    @Override
    public boolean isItemDispatcher() {
        return true;
    }

    @Override
    public void updateExecutor(DtsAgentInfo dtsAgentInfo, Map<Integer, List<String>> remoteProcessedTaskMap,
                               Map<Integer, TaskStatus> taskStatusMap, boolean filled) {
        updateExecutorLock.lock();
        try {
            if (agentBuf != null && dtsAgentInfo != null) {
                // put blocks while agentBuf is full, and it holds updateExecutorLock while it
                // waits.
                this.agentBuf.put(dtsAgentInfo);
                // The analyze task is released only when the agent reports filled and the plugin
                // type is TRANSFORM.
                if (filled && transformer.getPluginType() == PluginType.TRANSFORM) {
                    executor.getAnalyzeTask().releaseCreateItems();
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            updateExecutorLock.unlock();
        }
    }

    @Override
    public void taskCanceled(String message) {
        this.canceled = true;
        //清空itemBuf，防止阻塞
        if (itemBuf != null) {
            itemBuf.clear();
            //itemBuf最终置为null，防止阻塞
            while (!itemBuf.offer(new ArrayList<BaseItem>())) {
                itemBuf.clear();
            }
            if (relateAgents != null && relateAgents.size() > 0) {
                // Adding the first related agent lets a sendItems call blocked on agentBuf.take
                // continue and return because of canceled.
                agentBuf.add(relateAgents.get(0));
            }
        }
        super.taskCanceled(message);
    }

    @Override
    public void taskFailed(Throwable e) {
        this.canceled = true;
        super.taskFailed(e);
    }

    @Override
    public String getProgress() {
        // The arguments are items queued, items dispatched and their difference; for example 100,
        // 60 and 40.
        return Messages.getMessage("dts.task.BaseTaskDispatcher.item.progress",
                new Object[]{Long.valueOf(total), Long.valueOf(dispatchItem), Long.valueOf(total - dispatchItem)});
    }


}

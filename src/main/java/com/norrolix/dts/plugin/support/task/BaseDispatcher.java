/*
 * Base for a dispatcher task that hands out work and, once dispatch ends, shuts down the executors
 * on related remote agents. doRun calls doDispathcer and then, in a finally block, endDispatcher,
 * so shutdown happens even when dispatch throws. endDispatcher waits for the remote agents to stop
 * before it calls stopLocal. createAgentBuf, doDispathcer, stopLocal, addObject and updateExecutor
 * have empty bodies here. getProgress feeds the status message of the showable task on each
 * refresh.
 */
package com.norrolix.dts.plugin.support.task;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.task.BaseShowableTask;
import com.norrolix.common.task.TaskEvent;
import com.norrolix.common.task.TaskStatus;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.dts.agent.DtsAgentClient;
import com.norrolix.dts.agent.model.DtsAgentInfo;
import com.norrolix.dts.core.transformer.BaseExecutor;
import com.norrolix.dts.core.transformer.IPluginer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.locks.ReentrantLock;
import java.util.stream.Collectors;

public class BaseDispatcher extends BaseTask implements Runnable {
    protected BaseExecutor executor;
    /**
     * Declared volatile so that a reassigned queue reference is seen by other threads.
     */
    protected volatile BlockingQueue<DtsAgentInfo> agentBuf;
    protected List<DtsAgentInfo> relateAgents;

    protected boolean canceled = false;

    protected long total = 0;

    protected ReentrantLock updateExecutorLock = new ReentrantLock();

    public BaseDispatcher(IPluginer pluginer, BaseExecutor executor) {
        super(pluginer);
        this.executor = executor;
    }

    @Override
    public int getTaskType() {
        return TaskType.ANALYZE_DEPEND;
    }

    @Override
    public String getTaskName() {
        return Messages.getMessage("tasktype.name.analyze_depend");
    }

    protected void doRun() throws Throwable {
        try {
            doDispathcer();
        } finally {
            endDispatcher();
        }
    }

    public void setRelateAgents(List<DtsAgentInfo> relateAgents) {
        this.relateAgents = relateAgents;
        // The buffer hook runs after the field is assigned, so an override can read relateAgents.
        createAgentBuf();
    }

    protected void createAgentBuf() {

    }

    protected void doDispathcer() throws Throwable {
    }

    protected void endDispatcher() throws Throwable {
        waitAndStopAgentExecutor();
        stopLocal();
    }

    public void stopLocal() throws Throwable {
    }

    protected void waitAndStopAgentExecutor() {
        // With no agent list, or with at most one agent, nothing is stopped or waited on.
        if (relateAgents == null || relateAgents.size() <= 1) {
            return;
        }
        List<DtsAgentInfo> sendedAgents = new ArrayList<DtsAgentInfo>();
        // Agents flagged as analyze are excluded. Only the rest receive a stop request and are
        // polled.
        List<DtsAgentInfo> remoteAgents = relateAgents.stream().filter(agent -> !agent.isAnalyze())
                .collect(Collectors.toList());
        List<DtsAgentInfo> endAgents = new ArrayList<DtsAgentInfo>();
        int agentCount = remoteAgents.size();
        Map<DtsAgentInfo, Integer> sendCountMap = new HashMap<DtsAgentInfo, Integer>();
        // Example: each failed send raises the agent's count. For counts 1, 2 and 3 an exception
        // goes to the probe and the send is retried on the next pass. On the fourth failure the
        // count is 4, which exceeds 3, so no exception is thrown and the agent is polled for a
        // running execution without ever having been sent the stop.
        int maxSendCount = 3;
        // Repeats once per second until every remote agent is in endAgents. There is no overall
        // time limit, so an agent that stays reachable and keeps a running execution keeps this
        // loop going.
        while (agentCount != endAgents.size()) {
            for (DtsAgentInfo agentInfo : remoteAgents) {
                if (endAgents.contains(agentInfo)) {
                    continue;
                }
                try {
                    if (!sendedAgents.contains(agentInfo)) {
                        // The last argument is true exactly when this is not an item dispatcher.
                        boolean send = DtsAgentClient.stopAgentExecutor(agentInfo.getProcessAgent(),
                                transformer.getPluginType(), transformer.getMetaData().getId(), !isItemDispatcher());
                        if (send) {
                            sendedAgents.add(agentInfo);
                        } else {
                            if (!sendCountMap.containsKey(agentInfo)) {
                                sendCountMap.put(agentInfo, 0);
                            }
                            sendCountMap.put(agentInfo, sendCountMap.get(agentInfo) + 1);
                            if (sendCountMap.get(agentInfo) <= maxSendCount) {
                                throw new Exception("send endData fail");
                            }
                        }
                    }

                    // 判断任务运行完毕
                    long runningExecuteId = DtsAgentClient.getRunningExecuteId(agentInfo, transformer.getPluginType(),
                            transformer.getMetaData().getId());
                    // A running execute id of zero or less means the agent has nothing left
                    // running, so it is marked ended.
                    if (runningExecuteId <= 0) {
                        endAgents.add(agentInfo);
                    }
                } catch (Exception e) {
                    // On any failure the agent is probed. If the probe also throws, the agent is
                    // counted as ended. Otherwise it is tried again on the next pass.
                    try {
                        DtsAgentClient.test(agentInfo.getProcessAgent());
                    } catch (Exception e1) {
                        // agent不存在的情况
                        endAgents.add(agentInfo);
                    }
                }
            }
            // The pause also follows the pass in which the last agent ends, before the loop
            // condition is checked.
            MiscUtil.sleep(1000);
        }
    }

    @Override
    public void refreshShowableTask(BaseShowableTask showableTask, TaskEvent event) {
        super.refreshShowableTask(showableTask, event);
        // Overwrites whatever status message the parent refresh set with the current progress
        // text.
        showableTask.setStatusMsg(getProgress());
    }

    public void addObject(Object obj) {

    }

    public String getProgress() {
        return "";
    }

    public boolean isItemDispatcher() {
        return false;
    }

    public void updateExecutor(DtsAgentInfo dtsAgentInfo, Map<Integer, List<String>> remoteProcessedTaskMap,
            Map<Integer, TaskStatus> taskStatusMap, boolean filled) {

    }
}

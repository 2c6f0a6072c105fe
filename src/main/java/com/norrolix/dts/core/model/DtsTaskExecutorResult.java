/*
 * Extends the generic task result with a prepared flag, start and end times, plugin identity and
 * agent info. refreshResult copies the flag and timing from another result of the same type, and
 * merge adds another result's task counters into this one.
 */
package com.norrolix.dts.core.model;

import com.norrolix.common.task.TaskExecutorResult;
import com.norrolix.dts.agent.model.DtsAgentInfo;

public class DtsTaskExecutorResult extends TaskExecutorResult {
    private static final long serialVersionUID = -627593217638897621L;
    private boolean prepared = false;
    private long startTimeMillis;
    private long endTimeMillis;

    private PluginType type;
    /**
     * 插件ID
     */
    private int pluginId;
    private DtsAgentInfo[] dtsAgentInfos;
    /**
     * 插件名称
     */
    private String pluginName;

    public boolean isPrepared() {
        return prepared;
    }

    public void setPrePared(boolean prepared) {
        this.prepared = prepared;
    }

    /**
     * Casts result to DtsTaskExecutorResult, so any other subtype throws ClassCastException;
     * plugin type, id, name and agent infos are not copied, only what super copies plus the flag
     * and the two times.
     */
    @Override
    public void refreshResult(TaskExecutorResult result) {
        super.refreshResult(result);
        prepared = ((DtsTaskExecutorResult) result).isPrepared();
        startTimeMillis = ((DtsTaskExecutorResult) result).getStartTimeMillis();
        endTimeMillis = ((DtsTaskExecutorResult) result).getEndTimeMillis();
    }

    public long getStartTimeMillis() {
        return startTimeMillis;
    }

    public void setStartTimeMillis(long startTimeMillis) {
        this.startTimeMillis = startTimeMillis;
    }

    public long getEndTimeMillis() {
        return endTimeMillis;
    }

    public void setEndTimeMillis(long endTimeMillis) {
        this.endTimeMillis = endTimeMillis;
    }

    public PluginType getType() {
        return type;
    }

    public void setType(PluginType type) {
        this.type = type;
    }

    public int getPluginId() {
        return pluginId;
    }

    public void setPluginId(int pluginId) {
        this.pluginId = pluginId;
    }

    public DtsAgentInfo[] getDtsAgentInfos() {
        return dtsAgentInfos;
    }

    public void setDtsAgentInfos(DtsAgentInfo[] dtsAgentInfos) {
        this.dtsAgentInfos = dtsAgentInfos;
    }

    public String getPluginName() {
        return pluginName;
    }

    public void setPluginName(String pluginName) {
        this.pluginName = pluginName;
    }

    /**
     * Adds the four counters field by field, e.g. 3 finished plus 2 finished gives 5; a null
     * argument leaves this result unchanged, and flags, times and plugin fields are not merged.
     */
    public void merge(DtsTaskExecutorResult _result) {
        if (_result == null) {
            return;
        }
        setTaskCount(this.getTaskCount() + _result.getTaskCount());
        setCanceledCount(this.getCanceledCount() + _result.getCanceledCount());
        setFailedCount(this.getFailedCount() + _result.getFailedCount());
        setFinishedCount(this.getFinishedCount() + _result.getFinishedCount());
    }
}

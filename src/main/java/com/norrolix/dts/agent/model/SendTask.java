package com.norrolix.dts.agent.model;

import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.BaseModel;

import java.util.List;

public class SendTask extends BaseModel {
    private static final long serialVersionUID = 7391086760484740804L;
    private int taskId;//任务id
    private int taskType;//任务类型
    private BaseItem item;//任务
    private List<String> dependTasks;//依赖任务
    private String exeDependTask;//执行时依赖的任务
    private Object data;//任务属性

    /**
     * 返回 taskType
     * @return the taskType
     */
    public int getTaskType() {
        return taskType;
    }
    /**
     * 设置 taskType
     * @param taskType the taskType to set
     */
    public void setTaskType(int taskType) {
        this.taskType = taskType;
    }
    /**
     * 返回 item
     * @return the item
     */
    public BaseItem getItem() {
        return item;
    }
    /**
     * 设置 item
     * @param item the item to set
     */
    public void setItem(BaseItem item) {
        this.item = item;
    }
    /**
     * 返回 dependTasks
     * @return the dependTasks
     */
    public List<String> getDependTasks() {
        return dependTasks;
    }
    /**
     * 设置 dependTasks
     * @param dependTasks the dependTasks to set
     */
    public void setDependTasks(List<String> dependTasks) {
        this.dependTasks = dependTasks;
    }
    /**
     * 返回 exeDependTask
     * @return the exeDependTask
     */
    public String getExeDependTask() {
        return exeDependTask;
    }
    /**
     * 设置 exeDependTask
     * @param exeDependTask the exeDependTask to set
     */
    public void setExeDependTask(String exeDependTask) {
        this.exeDependTask = exeDependTask;
    }
    /**
     * 返回 data
     * @return the data
     */
    public Object getData() {
        return data;
    }
    /**
     * 设置 data
     * @param data the data to set
     */
    public void setData(Object data) {
        this.data = data;
    }
    /**
     * 返回 taskId
     * @return the taskId
     */
    public int getTaskId() {
        return taskId;
    }
    /**
     * 设置 taskId
     * @param taskId the taskId to set
     */
    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }


}

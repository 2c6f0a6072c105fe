/*
 * Filters stored tasks by optional criteria that must all hold: task type, status, result,
 * included and excluded item types, a name text, an exact destination object name and the presence
 * of warnings. Each criterion left at its default imposes nothing, and isEmpty reports true
 * exactly when every criterion is at its default. onlyErrorOrCanceled and onlyFinish inspect just
 * the status list.
 */
package com.norrolix.dts.core.model;

import com.norrolix.common.cutil.CStringUtil;
import com.norrolix.common.task.TaskStatus;
import com.norrolix.dts.core.model.estimate.EstimateItem;

import java.util.List;

public class TaskFilter extends BaseTaskFilter {

    private static final long serialVersionUID = -4394692315084321974L;

    // -2 means no task type restriction
    private int taskType = -2;

    /**
     * Status codes are compared with task.getTaskStatus(); the only* methods treat them as
     * TaskStatus ordinals.
     */
    private List<Integer> taskStatusList;

    /**
     * Case-insensitive text whose target depends on the task type, as doFilter shows.
     */
    private String taskName;

    private List<Integer> resultList;

    /**
     * Item types to keep; a task with no item fails this check whenever the list is non-empty.
     */
    private List<Integer> itemTypeList;
    /**
     * Item types to drop; a task with no item passes this check.
     */
    private List<Integer> exceptItemTypeList;

    /**
     * Compared exactly, case included, with the item's destination full object name.
     */
    private String destFullObjectName;

    /**
     * When set, tasks with no warnings are rejected.
     */
    private boolean hasWarn = false;

    public int getTaskType() {
        return taskType;
    }

    public void setTaskType(int taskType) {
        this.taskType = taskType;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public List<Integer> getItemTypeList() {
        return itemTypeList;
    }

    public void setItemTypeList(List<Integer> itemTypeList) {
        this.itemTypeList = itemTypeList;
    }

    public List<Integer> getTaskStatusList() {
        return taskStatusList;
    }

    public void setTaskStatusList(List<Integer> taskStatusList) {
        this.taskStatusList = taskStatusList;
    }

    public List<Integer> getResultList() {
        return resultList;
    }

    public void setResultList(List<Integer> resultList) {
        this.resultList = resultList;
    }

    public boolean isHasWarn() {
        return hasWarn;
    }

    public void setHasWarn(boolean hasWarn) {
        this.hasWarn = hasWarn;
    }

    /**
     * True when the status list holds only ERROR, only CANCELED, or both. The size check keeps
     * other statuses out: [ERROR, CANCELED] gives true and [ERROR, FINISHED] gives false. [ERROR,
     * ERROR] also gives false, because a size of 2 then needs CANCELED too.
     */
    @Override
    public boolean onlyErrorOrCanceled() {
        if (taskStatusList == null) {
            return false;
        }
        return ((taskStatusList.size() == 1
                && (taskStatusList.contains(TaskStatus.CANCELED.ordinal())
                        || taskStatusList.contains(TaskStatus.ERROR.ordinal())))
                || (taskStatusList.size() == 2 && taskStatusList.contains(TaskStatus.CANCELED.ordinal())
                        && taskStatusList.contains(TaskStatus.ERROR.ordinal())));
    }

    /**
     * True only for a one-entry list holding FINISHED; an empty or null list gives false.
     */
    @Override
    public boolean onlyFinish() {
        if (taskStatusList == null) {
            return false;
        }
        return (taskStatusList.size() == 1
                && (taskStatusList.contains(TaskStatus.FINISHED.ordinal())));
    }

    public List<Integer> getExceptItemTypeList() {
        return exceptItemTypeList;
    }

    public void setExceptItemTypeList(List<Integer> exceptItemTypeList) {
        this.exceptItemTypeList = exceptItemTypeList;
    }

    public String getDestFullObjectName() {
        return destFullObjectName;
    }

    public void setDestFullObjectName(String destFullObjectName) {
        this.destFullObjectName = destFullObjectName;
    }

    /**
     * Checks run in order and return false at the first miss, so a task passes only if every
     * criterion that is set holds.
     */
    @Override
    public boolean doFilter(StorageTask task) {
        if (getTaskType() != -2 && task.getTaskType() != getTaskType()) {
            return false;
        }
        if (getTaskStatusList() != null && getTaskStatusList().size() > 0
                && !getTaskStatusList().contains(task.getTaskStatus())) {
            return false;
        }
        if (getResultList() != null && getResultList().size() > 0 && !getResultList().contains(task.getResult())) {
            return false;
        }
        if (getItemTypeList() != null && getItemTypeList().size() > 0
                && (task.getItem() == null || !getItemTypeList().contains(task.getItem().getItemType()))) {
            return false;
        }
        if (getExceptItemTypeList() != null && getExceptItemTypeList().size() > 0 && task.getItem() != null
                && getExceptItemTypeList().contains(task.getItem().getItemType())) {
            return false;
        }
        // For task type 312 the text is searched for in the estimate statistic's source SQL, for
        // 317 in its file name, and otherwise in the task name, with both sides upper-cased.
        if (CStringUtil.isNotEmpty(getTaskName())) {
            if (task.getTaskType() == 312) {
                if (!((EstimateItem) task.getItem()).getEstimateStatistic().getSourceSql().toUpperCase()
                        .contains(getTaskName().toUpperCase())) {
                    return false;
                }
            } else if (task.getTaskType() == 317) {
                if (!((EstimateItem) task.getItem()).getEstimateStatistic().getFileName().toUpperCase()
                        .contains(getTaskName().toUpperCase())) {
                    return false;
                }
            } else if (!task.getTaskName().toUpperCase().contains(getTaskName().toUpperCase())) {
                return false;
            }
        }
        if (CStringUtil.isNotEmpty(destFullObjectName)
                && (task.getItem() == null || task.getItem().getDestObject() == null || !CStringUtil
                        .equals(destFullObjectName, task.getItem().getDestObject().getFullObjectName()))) {
            return false;
        }
        if (hasWarn && (task.getWarnings() == null || task.getWarnings().size() == 0)) {
            return false;
        }
        return true;
    }

    @Override
    public boolean isEmpty() {
        if (CStringUtil.isEmpty(getTaskName())
                && (getTaskStatusList() == null || getTaskStatusList().size() == 0)
                && getTaskType() == -2
                && (getResultList() == null
                        || getResultList().size() == 0)
                && (getItemTypeList() == null || getItemTypeList().size() == 0)
                && (getExceptItemTypeList() == null || getExceptItemTypeList().size() == 0)
                && CStringUtil.isEmpty(getDestFullObjectName()) && !hasWarn) {
            return true;
        }
        return false;
    }



}

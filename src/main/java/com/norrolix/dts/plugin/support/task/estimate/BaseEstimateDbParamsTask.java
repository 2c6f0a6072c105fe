/*
 * Collects database configuration parameters for the parameter list carried by the item. The
 * source is always queried, and the destination only when the estimate configuration enables it.
 * doRun fills sourceParam and then destParam, each over a session borrowed for that side and
 * returned in finally. taskEnded and taskFailed both hand the pair to the estimater.
 */
package com.norrolix.dts.plugin.support.task.estimate;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.GlobalStrategyConfigs;
import com.norrolix.dts.core.model.StrategyConfig;
import com.norrolix.dts.core.model.estimate.EstimateDbConfigParam;
import com.norrolix.dts.core.model.estimate.EstimaterConfigMode;
import com.norrolix.dts.core.session.DTSSession;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.core.transformer.estimate.BaseEstimater;
import com.norrolix.dts.plugin.support.task.BaseTask;
import com.norrolix.dts.plugin.support.task.TaskType;

import java.util.List;

/**
 * 评估源端和目标端数据库配置参数任务
 */
public class BaseEstimateDbParamsTask extends BaseTask {
    private EstimateDbConfigParam sourceParam;
    private EstimateDbConfigParam destParam;

    public BaseEstimateDbParamsTask(IPluginer pluginer, BaseItem item) {
        super(pluginer, item);
        setTaskName(Messages.getMessage("estimate.BaseEstimateDbParamsTask.taskName"));
    }

    @Override
    public int getTaskType() {
        return TaskType.ESTIMATE_DB_CONFIG;
    }

    @Override
    protected void doRun() throws Throwable {
        Session sourceSession = null;
        try {
            // Size estimation is requested only when the estimateDatabaseSize strategy exists and
            // its value is true.
            StrategyConfig estimateDbSize=transformer.getMetaData().getConfig().getStrategy(GlobalStrategyConfigs.estimateDatabaseSize);
            sourceSession = borrowSession(true);
            sourceParam = transformer.getSourceService().getDbConfigParam(sourceSession, (List) item.getData(),estimateDbSize!=null&&(Boolean)estimateDbSize.getValue());
        } finally {
            ((DTSSession) transformer.getMetaData().getSourceSession()).returnSession(sourceSession);
        }
        // With the destination disabled, destParam is set to null and no destination session is
        // borrowed.
        if (!((EstimaterConfigMode) transformer.getMetaData().getConfig()).isDestDB.getValue()) {
            destParam = null;
            return;
        }
        Session destSession = null;
        try {
            destSession = borrowSession(false);
            // The destination is always queried with size estimation turned off.
            destParam = transformer.getDestService().getDbConfigParam(destSession, (List) item.getData(), false);
        } finally {
            ((DTSSession) transformer.getMetaData().getDestSession()).returnSession(destSession);
        }
    }

    @Override
    public void taskEnded() {
        super.taskEnded();
        ((BaseEstimater) transformer).updateDbConfigParam(sourceParam, destParam);
    }

    @Override
    public void taskFailed(Throwable t) {
        // If the source query threw, sourceParam can still be null here. If only the destination
        // query threw, sourceParam holds the source values.
        super.taskFailed(t);
        // 失败时也更新已获取到的参数
        ((BaseEstimater) transformer).updateDbConfigParam(sourceParam, destParam);
    }
}

/*
 * Builds convert items from the converter's configured source text, without opening any database
 * session. Text starting with a backtick is a semicolon-separated list of file paths, each marked
 * by a leading backtick, and each path becomes one item. Any other text becomes a single SQL item.
 * Every item carries the configured rules and increments total. Items reach the queue through
 * putItems in batches of at most fillItemBatch.
 */
package com.norrolix.dts.plugin.support.task.convert;

import com.norrolix.common.persistence.session.Session;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.convert.ConvertItem;
import com.norrolix.dts.core.model.convert.ConverterConfigMode;
import com.norrolix.dts.core.service.IDbService;
import com.norrolix.dts.core.transformer.BaseExecutor;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.plugin.support.task.BaseAnalyzeTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 分析转换来源并填充转换任务
 */
public class BaseAnalyzeConvertTask extends BaseAnalyzeTask {

    public BaseAnalyzeConvertTask(IPluginer pluginer, BaseExecutor executor) {
        super(pluginer, executor);
    }

    //
    // 重写父类方法
    //

    @Override
    protected boolean needDestSessionWhenFill() {
        // No session is needed on either side, because createItems builds every item from the
        // configuration alone.
        return false;
    }

    @Override
    protected boolean needSourceSessionWhenFill() {
        return false;
    }

    @Override
    protected List<BaseItem> fillItems(Session sourceSession, IDbService sourceService, Session destSession, IDbService destService, List<BaseItem> items) throws Throwable {
        // Returns an empty list, because the items come from createItems and not from filling.
        return new ArrayList<>();
    }

    @Override
    protected void createItems() throws Throwable {
        ConverterConfigMode config = (ConverterConfigMode) transformer.getMetaData().getConfig();
        String sql = config.getSourceSql();
        if (sql.startsWith("`")) {
            // 文件地址的情况处理
            List<String> tempSqlFileList = new ArrayList<>();
            // Example: "`a.sql; `b.sql;x" splits into "`a.sql", " `b.sql" and "x". After trimming,
            // the backtick is cut off, giving paths a.sql and b.sql. The piece x is dropped
            // because it has no backtick.
            String[] sqlArray = sql.split(";");
            for (String line : sqlArray) {
                if (line.trim().startsWith("`")) {
                    tempSqlFileList.add(line.trim().substring(1, line.trim().length()));
                }
            }

            List<BaseItem> dispatchItems = new ArrayList<>();
            for (String sqlFilePath : tempSqlFileList) {
                ConvertItem item = new ConvertItem();
                item.setSourceFile(sqlFilePath);
                item.setRules(config.getRules());
                dispatchItems.add(item);
                total++;
                // Each full batch is flushed at once, so no single putItems call carries more than
                // fillItemBatch items.
                if (dispatchItems.size() >= fillItemBatch) {
                    putItems(dispatchItems);
                    dispatchItems = new ArrayList<>();
                }
            }
            // Sends the remainder: with 5 paths and a batch size of 2, the calls carry 2, 2 and 1
            // items.
            if (dispatchItems.size() > 0) {
                putItems(dispatchItems);
                dispatchItems = new ArrayList<>();
            }
        } else {
            // Plain SQL text becomes exactly one item, which is sent straight away.
            ConvertItem item = new ConvertItem();
            item.setSourceSql(sql);
            item.setRules(config.getRules());
            List<BaseItem> dispatchItems = new ArrayList<>();
            dispatchItems.add(item);
            total++;
            putItems(dispatchItems);
            dispatchItems = new ArrayList<>();
        }
    }
}

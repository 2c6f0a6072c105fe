/*
 * Shared base for SQL conversion tasks. Subclasses supply the text and call doConvert, which runs
 * the transformer's syntax converter and reports each rule that changed something as a task
 * update. The converted output is kept in result, which subclasses set in doRun. It is copied into
 * the stored task record and into the displayed task on every refresh.
 */
package com.norrolix.dts.plugin.support.task.convert;

import com.norrolix.common.task.BaseShowableTask;
import com.norrolix.common.task.TaskEvent;
import com.norrolix.common.task.TaskStatus;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.DtsShowableTask;
import com.norrolix.dts.core.model.StorageTask;
import com.norrolix.dts.core.model.convert.ConvertRule;
import com.norrolix.dts.core.syntax.AbstractRuleProcessor;
import com.norrolix.dts.core.syntax.ISyntaxConvertLister;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.plugin.support.task.BaseTask;

import java.util.List;

/**
 * SQL语法转换任务基类
 */
public abstract class BaseConvertTask extends BaseTask {
    /**
     * Null until a subclass's doRun assigns it, so the storage and display copies hold null before
     * then.
     */
    protected String result;

    public BaseConvertTask(IPluginer pluginer, BaseItem item) {
        super(pluginer, item);
    }

    /**
     * 开始转换sql，并将每条规则的处理情况通知任务
     */
    protected String doConvert(String sql, List<ConvertRule> rules) {
        // Sends one taskUpdated message per rule that changed the text; rules that left it equal
        // produce no message.
        return transformer.getSyntaxConvert().convert(sql, rules, new ISyntaxConvertLister() {
            @Override
            public void afterRuleProcessor(String position, AbstractRuleProcessor processer, String before, String after) {
                if (StringUtil.equals(before, after)) {
                    return;
                }
                // Trimming happens after the equality check, so text that differs only in
                // surrounding whitespace still yields a message.
                if (before != null) {
                    before = before.trim();
                }
                if (after != null) {
                    after = after.trim();
                }

                StringBuffer msg = new StringBuffer();
                msg.append(position);
                if (processer == null) {
                    msg.append(before).append("=>").append(after);
                } else {
                    // The message is the position, then "[typeStr:name]:", then a body chosen by
                    // the processor. Example: a type 3 processor with before " x " produces the
                    // position followed by "[typeStr:name]:remove x".
                    msg.append("[").append(processer.getTypeStr()).append(":").append(processer.getName()).append("]:");
                    if (processer.isFullStatement()) {
                        msg.append(processer.getDesc(false));
                    } else if (processer.getType() == 2) {
                        if (StringUtil.isEmpty(after)) {
                            msg.append("remove ").append(before);
                        } else {
                            msg.append(before).append("=>").append(after);
                        }
                    } else if (processer.getType() == 3) {
                        msg.append("remove ").append(before);
                    } else if (processer.getType() == 1) {
                        msg.append("add ").append(after);
                    } else {
                        msg.append(after);
                    }
                }
                BaseConvertTask.this.taskUpdated(msg.toString());
            }

            @Override
            public boolean isCanceled() {
                // Reports true once the task status is CANCELED, which gives the converter a way
                // to check for cancellation.
                if (BaseConvertTask.this.getTaskStatus() == TaskStatus.CANCELED) {
                    return true;
                }
                return false;
            }
        });
    }

    public String getResult() {
        return result;
    }

    @Override
    protected void buildStorageTask(StorageTask storageTask) {
        super.buildStorageTask(storageTask);
        storageTask.setConvertResult(result);
    }

    /**
     * 替换基类取MESSAGE的方式，直接取异常信息
     */
    @Override
    protected String getThrowableMessage(Throwable t) {
        // Returns the exception's own message, which can be null, instead of the base class's
        // formatting.
        return t.getMessage();
    }

    @Override
    public void refreshShowableTask(BaseShowableTask task, TaskEvent event) {
        super.refreshShowableTask(task, event);
        ((DtsShowableTask) task).setResultStr(result);
    }

}

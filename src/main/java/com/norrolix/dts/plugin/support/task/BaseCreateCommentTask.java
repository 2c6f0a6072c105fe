/*
 * Builds and names a migration task that adds a comment to a destination table, a view, a table or
 * view column, or a materialized view. The constructor reads a Comment from the item's data and
 * picks a localized task name by item type and by whether a column name is set. buildDestSql then
 * turns the materialized view's own comment, or the Comment, into one statement through the
 * destination dialect, unless an edited statement overrides it.
 */
package com.norrolix.dts.plugin.support.task;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Comment;
import com.norrolix.dts.core.model.DataSourceType;
import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.model.MView;
import com.norrolix.dts.core.model.TransformObject;
import com.norrolix.dts.core.transformer.ITransformer;

/**
 * 创建表、视图、物化视图注释任务
 */
public class BaseCreateCommentTask extends BaseTransformTask {
  /**
   * Cast from the item's data; a non-empty column name marks a column comment, otherwise the
   * comment covers the whole object.
   */
  protected Comment comment;

  public BaseCreateCommentTask(ITransformer transformer, BaseItem transformItem) {
    super(transformer, transformItem);
    this.comment = (Comment) transformItem.getData();
    // Only TABLE, VIEW and MVIEW items get a task name here; for other item types this constructor
    // sets none.
    if (transformItem.getItemType() == ItemType.TABLE) {
      if (StringUtil.isNotEmpty(comment.getColumnName())) {
        setTaskName(createTaskName(Messages.getMessage("task.name.addComment.tablecol",
            transformer.getDestDialect().getFullObjectName(transformItem.getDestTable()),
            comment.getColumnName())));
      } else {
        setTaskName(createTaskName(Messages.getMessage("task.name.addComment.table",
            transformer.getDestDialect().getFullObjectName(transformItem.getDestTable()))));
      }
    } else if (transformItem.getItemType() == ItemType.VIEW) {
      if (StringUtil.isNotEmpty(comment.getColumnName())) {
        setTaskName(createTaskName(Messages.getMessage("task.name.addComment.viewcol",
            transformer.getDestDialect().getFullObjectName(transformItem.getDestTable()),
            comment.getColumnName())));
      } else {
        setTaskName(createTaskName(Messages.getMessage("task.name.addComment.view",
            transformer.getDestDialect().getFullObjectName(transformItem.getDestTable()))));
      }
    } else if (transformItem.getItemType() == ItemType.MVIEW) {
      // Materialized views have no column variant, and the name comes from getDestMView rather
      // than getDestTable.
      setTaskName(createTaskName(Messages.getMessage("task.name.addComment.mview",
          transformer.getDestDialect().getFullObjectName(transformItem.getDestMView()))));
    }
  }

  @Override
  public int getTaskType() {
    return TaskType.CREATE_COMMENT;
  }

  @Override
  public String[] buildDestSql() {
    // A non-empty edited statement replaces the generated one entirely, so neither the
    // upper-casing nor the semicolon trimming below applies to it.
    String editDefinition = getEditSql();
    if (StringUtil.isNotEmpty(editDefinition)) {
      return new String[] {editDefinition};
    }

    String sql = "";
    Dialect dialect = this.transformer.getDestDialect();

    MView mview = item.getDestMView();
    if (item.getItemType() == ItemType.MVIEW) {
      // This renames the destination materialized view object itself, so the upper-case name stays
      // on the shared model after this call.
      if(transformer.getMetaData().isDestObjectNameToUpperCase()){
        mview.setName(mview.getName().toUpperCase());
      }
      // The text comes from the materialized view's own comment, not from this.comment, and its
      // single quotes pass through SQLUtil before being placed in the quoted literal.
      sql = new StringBuilder("comment on view ")
          .append(dialect.getFullObjectName(mview)).append(" is '")
          .append(SQLUtil.processSingleQuoteOfName(mview.getComment()))
          .append("'").toString();
    } else {
      sql = dialect.getCommentDefinition(this.comment, this.item.getDestTable(),transformer.getMetaData().isDestObjectNameToUpperCase());
    }
    // A null definition from the dialect means there is nothing to run, and null is returned
    // instead of an array.
    if (sql == null){
      return null;
    }
    
    //  目标类型为4时,如果以";"结尾,去掉";"
    if(this.transformer.getDestType() == DataSourceType.ORACLE && sql.endsWith(";")){
      // Drops exactly one trailing semicolon, so "comment on table T is 'x';" becomes "comment on
      // table T is 'x'".
      sql = sql.substring(0, sql.length() - 1);
    }
    
    return new String[] {sql};
  }

  @Override
  public String getTransformObjectMsg() {
    // Empty or null for object-level comments, because only column comments carry a column name.
    return this.comment.getColumnName();
  }

  @Override
  public TransformObject getTransformObject() {
    return this.comment;
  }
}

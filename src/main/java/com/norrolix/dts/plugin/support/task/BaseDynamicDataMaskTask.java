/*
 * Builds the three SQL blocks that set up dynamic data masking on one destination column. The
 * constructor splits the column's policy and mask function strings into schema and name, using the
 * destination table's schema when a string has no schema part. buildDestSql then returns the
 * blocks in a fixed order: the first calls SP_CREATE_SYSTEM_PACKAGES for DBMS_RLS, the second
 * attaches a SELECT policy for the column, and the third attaches the mask function.
 */
package com.norrolix.dts.plugin.support.task;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.core.transformer.IPluginer;

public class BaseDynamicDataMaskTask extends BaseTransformTask {

    /**
     * Destination table. It supplies the schema and object name for every call, and the default
     * schema for unqualified function names.
     */
    private Table destTable;
    private Column destColumn;
    /**
     * These four schema and name parts are filled once by parseFun in the constructor and are only
     * read afterwards.
     */
    private String policyFunSchema;
    private String policyFunName;
    private String dynMaskSchema;
    private String dynMaskFunName;

    public BaseDynamicDataMaskTask(IPluginer transformer,
                                   BaseItem transformItem, Column destColumn) {
        super(transformer, transformItem);
        this.destTable = transformItem.getDestTable();
        this.destColumn = destColumn;
        // parseFun must run after destTable and destColumn are assigned, because it reads both of
        // them.
        parseFun();
        setTaskName(Messages.getMessage("tasktype.name.dynamic.data.mask"));
    }

    @Override
    public int getTaskType() {
        return TaskType.DYNAMIC_DATA_MASK;
    }

    private void parseFun() {
        String policyFun = destColumn.getPolicyFun();
        String dynMaskFun = destColumn.getDynMaskFun();
        // split takes a regex, so the dot is escaped. "HR.POL_FN" gives ["HR","POL_FN"] and
        // "POL_FN" gives ["POL_FN"].
        String[] policyFunStrs = policyFun.split("\\.");
        String[] dynFunStrs = dynMaskFun.split("\\.");
        // A single part counts as unqualified and takes the table's schema. With three or more
        // parts, such as "a.b.c", only the first two are used.
        if (policyFunStrs.length < 2) {
            policyFunSchema = destTable.getSchemaName();
            policyFunName = policyFunStrs[0];
        } else {
            policyFunSchema = policyFunStrs[0];
            policyFunName = policyFunStrs[1];
        }
        if (dynFunStrs.length < 2) {
            dynMaskSchema = destTable.getSchemaName();
            dynMaskFunName = dynFunStrs[0];
        } else {
            dynMaskSchema = dynFunStrs[0];
            dynMaskFunName = dynFunStrs[1];
        }
    }

    @Override
    public String[] buildDestSql() {
        return new String[]{buildCreateRlsSql(), buildAddPolicySql(),
                buildAddMaskSql()};
    }

    /**
     * The handler catches every error and returns, so a failing SP_CREATE_SYSTEM_PACKAGES call
     * never makes this block fail.
     */
    protected String buildCreateRlsSql() {
        StringBuilder sb = new StringBuilder();
        sb.append("BEGIN\r\n");
        sb.append(" SP_CREATE_SYSTEM_PACKAGES(1,'DBMS_RLS');");
        sb.append(" EXCEPTION WHEN OTHERS THEN ");
        sb.append("  RETURN;");
        sb.append("END");
        return sb.toString();
    }

    /**
     * The policy name and the policy function are both policyFunName, so two columns of one table
     * that use the same function get the same policy name. If ADD_POLICY raises any error, the
     * handler drops the policy of that name and adds it again with the same arguments, so a rerun
     * replaces an existing policy.
     */
    protected String buildAddPolicySql() {
        StringBuilder sb = new StringBuilder();
        sb.append("BEGIN\r\n");
        sb.append(" DBMS_RLS.ADD_POLICY(");
        sb.append("OBJECT_SCHEMA => ").append(singleQuoteName(destTable.getSchemaName()))
                .append(",\r\n");
        sb.append("                  OBJECT_NAME => ")
                .append(singleQuoteName(destTable.getName())).append(",\r\n");
        sb.append("                  POLICY_NAME => ")
                .append(singleQuoteName(policyFunName)).append(",\r\n");
        sb.append("                  FUNCTION_SCHEMA => ")
                .append(singleQuoteName(policyFunSchema)).append(",\r\n");
        sb.append("                  POLICY_FUNCTION => ")
                .append(singleQuoteName(policyFunName)).append(",\r\n");
        sb.append("                  STATEMENT_TYPES => ")
                .append(singleQuoteName("SELECT")).append(",\r\n");
        sb.append("                  SEC_RELEVANT_COLS => ")
                .append(singleQuoteName(destColumn.getColumnName()))
                .append(",\r\n");
        sb.append("                  SEC_RELEVANT_COLS_OPT => ")
                .append("DBMS_RLS.ALL_ROWS").append(");\r\n");
        sb.append(" EXCEPTION WHEN OTHERS THEN ");
        sb.append("DBMS_RLS.DROP_POLICY(");
        sb.append("OBJECT_SCHEMA => ").append(singleQuoteName(destTable.getSchemaName())).append(",\r\n");
        sb.append("                  OBJECT_NAME => ")
                .append(singleQuoteName(destTable.getName())).append(",\r\n");
        sb.append("                  POLICY_NAME => ")
                .append(singleQuoteName(policyFunName)).append(");\r\n");
        sb.append(" DBMS_RLS.ADD_POLICY(");
        sb.append("OBJECT_SCHEMA => ").append(singleQuoteName(destTable.getSchemaName())).append(",\r\n");
        sb.append("                  OBJECT_NAME => ").append(singleQuoteName(destTable.getName())).append(",\r\n");
        sb.append("                  POLICY_NAME => ").append(singleQuoteName(policyFunName)).append(",\r\n");
        sb.append("                  FUNCTION_SCHEMA => ").append(singleQuoteName(policyFunSchema)).append(",\r\n");
        sb.append("                  POLICY_FUNCTION => ").append(singleQuoteName(policyFunName)).append(",\r\n");
        sb.append("                  STATEMENT_TYPES => ").append(singleQuoteName("SELECT")).append(",\r\n");
        sb.append("                  SEC_RELEVANT_COLS => ").append(
                singleQuoteName(destColumn.getColumnName())).append(",\r\n");
        sb.append("                  SEC_RELEVANT_COLS_OPT => ").append("DBMS_RLS.ALL_ROWS").append(");\r\n");
        sb.append("END");
        return sb.toString();
    }

    /**
     * ADD_MASK takes positional arguments: schema, table, column, mask function schema, NULL, and
     * mask function name. Only DUP_VAL_ON_INDEX triggers the drop-then-add path; unlike the policy
     * block, any other error propagates.
     */
    protected String buildAddMaskSql() {
        StringBuilder sb = new StringBuilder();
        sb.append("BEGIN\r\n");
        sb.append(" DBMS_RLS.ADD_MASK(");
        sb.append(singleQuoteName(destTable.getSchemaName())).append(",");
        sb.append(singleQuoteName(destTable.getName())).append(",");
        sb.append(singleQuoteName(destColumn.getColumnName())).append(",");
        sb.append(singleQuoteName(dynMaskSchema)).append(",");
        sb.append("NULL").append(",");
        sb.append(singleQuoteName(dynMaskFunName)).append(");\r\n");
        sb.append("EXCEPTION WHEN DUP_VAL_ON_INDEX THEN \r\n");
        sb.append(" DBMS_RLS.DROP_MASK(");
        sb.append(singleQuoteName(destTable.getSchemaName())).append(",");
        sb.append(singleQuoteName(destTable.getName())).append(",");
        sb.append(singleQuoteName(destColumn.getColumnName())).append(");\r\n");
        sb.append(" DBMS_RLS.ADD_MASK(");
        sb.append(singleQuoteName(destTable.getSchemaName())).append(",");
        sb.append(singleQuoteName(destTable.getName())).append(",");
        sb.append(singleQuoteName(destColumn.getColumnName())).append(",");
        sb.append(singleQuoteName(dynMaskSchema)).append(",");
        sb.append("NULL").append(",");
        sb.append(singleQuoteName(dynMaskFunName)).append(");\r\n");
        sb.append("END");
        return sb.toString();
    }

    /**
     * Passes the name through SQLUtil.processQuoteOfName with a double-quote argument, then wraps
     * the result in single quotes so it can be used as a string literal argument.
     */
    private String singleQuoteName(String name) {
        return new StringBuilder("'")
                .append(SQLUtil.processQuoteOfName(name, "\"")).append("'")
                .toString();
    }

}

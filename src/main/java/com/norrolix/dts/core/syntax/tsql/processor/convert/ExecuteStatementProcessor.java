/*
 * Rewrites a T-SQL EXEC or EXECUTE statement as EXECUTE IMMEDIATE, CALL or SELECT ... INTO,
 * depending on the execute body at child 1. needProcess declines sp_xml_preparedocument and
 * sp_xml_removedocument calls, which leaves them to other processors, and an EXECUTE AS body is
 * removed through removeStatement. String executes and sp_executesql calls become EXECUTE
 * IMMEDIATE, with their argument text produced as the children are converted. Other procedure
 * calls become CALL, or SELECT ... INTO when a return-status variable is assigned.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser.*;

import org.antlr.v4.runtime.tree.ParseTree;

public class ExecuteStatementProcessor extends BaseConvertProcessor {

    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        boolean need =  isNode(node, Execute_statementContext.class);
        if(!need) {
            return need;
        }

        // Child 0 must be the EXEC keyword and child 1 the execute body; the names are compared on
        // raw parse text, trimmed and ignoring case.
        Execute_bodyContext executeBody = (Execute_bodyContext) node.getChild(1);
        if(executeBody.func_proc_name_server_database_schema()!= null && executeBody.func_proc_name_server_database_schema().getText().trim().equalsIgnoreCase("sp_xml_preparedocument")){
            return false;
        }
        if(executeBody.func_proc_name_server_database_schema()!= null && executeBody.func_proc_name_server_database_schema().getText().trim().equalsIgnoreCase("sp_xml_removedocument")){
            return false;
        }
        if("as".equalsIgnoreCase(executeBody.getChild(0).getText())) {
            return true;
        }
        return true;
    }


    /**
     * MSSQL:
     * execute procedure: call/exec <提议名称>;
     * execute 函数： exec return_status= <函数名称>; norrolix: select <函数名称> into return_status ;
     *
     * 执行动态sql语句,如下示例
     *      EXEC ('SELECT * FROM SYSOBJECTS');
     *      exec 与 execute 含义相同；
     *      动态执行SQL
     *  norrolix:
     *      EXECUTE IMMEDIATE 'SELECT * FROM SYSOBJECTS';
     *      EXECUTE 立即执行
     *
     */
    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult) {
        Execute_bodyContext executeBody = (Execute_bodyContext) ctx.getChild(1);
        if("as".equalsIgnoreCase(executeBody.getChild(0).getText())) {
            return removeStatement(visitor, ctx);
        }
        //不包含函数表达式
        boolean isString = executeBody.func_proc_name_server_database_schema()==null;
        StringBuilder text = new StringBuilder();

        // Leading hidden-channel text of the statement, such as whitespace and comments, is kept
        // in front of the rewritten keyword.
        text.append(visitor.visitChannel(ctx));

        if(isString) {
            // Inside an INSERT value, a string execute is written after SELECT rather than EXECUTE
            // IMMEDIATE.
            if(ctx.getParent()!=null&&ctx.getParent() instanceof Insert_statement_valueContext) {
                text.append(" SELECT ");
            }else {
                text.append(" EXECUTE IMMEDIATE ");
            }
            for(int j = 0; j<executeBody.getChildCount(); j++) {
                // Copying stops at the AT or AS child, so that clause and everything after it in
                // the body are not written.
                if(executeBody.getChild(j)==executeBody.AT_KEYWORD()||executeBody.getChild(j)==executeBody.AS()) {
                    break;
                }
                text.append(visitChild(visitor, executeBody.getChild(j)));
            }
        }else {
            //存在sp_executesql,才认为时动态执行sql
            String funProName = visitChild(visitor, executeBody.func_proc_name_server_database_schema());
            if("sp_executesql".equalsIgnoreCase(funProName.trim())) {
                //拼接literal
                ParseTree executeStatementArgs = executeBody.args;
                String param = visitChild(visitor, executeStatementArgs).trim();
                // The converted arguments arrive joined with '+'; one surrounding pair of
                // parentheses is stripped, so "(@sql)" becomes "@sql".
                if(param.startsWith("(") && param.endsWith(")")) {
                    param =  param.substring(1, param.length() -1);
                }
                // This branch starts a new builder, so only the leading hidden text, the keyword
                // and the argument expression are returned.
                return new StringBuilder()
                        .append(visitor.visitChannel(ctx))
                        .append(" EXECUTE IMMEDIATE ")
                        .append(param).toString();
            }

            if(executeBody.return_status!=null) {
                text.append(" SELECT ");
            }else {
                text.append(" CALL ");
            }
            for(int j = 0; j<executeBody.getChildCount(); j++) {
                if(executeBody.getChild(j)!=executeBody.execute_options()) {
                    if(executeBody.getChild(j) == executeBody.return_status) {
                        // Skipping the return_status child also skips the child after it, the '='
                        // of "EXEC @rc = proc", since the variable is written after INTO instead.
                        j++;
                    }else {
                        text.append(visitChild(visitor, executeBody.getChild(j)));
                    }
                }

            }
            if(executeBody.return_status!=null) {
                // Example: "EXEC @rc = proc 1" gives " SELECT proc 1 INTO @rc", with each part as
                // converted by its own processor.
                text.append(" INTO ").append(visitChild(visitor, executeBody.return_status));
            }

            // Children of the statement after the body, from index 2 on, are converted and
            // appended in order.
            for(int i = 2; i<ctx.getChildCount(); i++) {
                text.append(visitChild(visitor, ctx.getChild(i)));
            }
        }

        return text.toString();
    }

    @Override
    public boolean existRelatedProcessor() {
        return true;
    }

    @Override
    public String doGetDesc() {
        return buildDesc("execute string|execute function", "execute immediate string|call function");
    }

}

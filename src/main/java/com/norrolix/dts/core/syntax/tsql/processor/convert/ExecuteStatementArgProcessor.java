/*
 * Joins the arguments of a dynamic execute into one concatenated expression by writing each comma
 * as '+'. An argument list matches only when it sits under execute_statement_args and its
 * enclosing execute body either names no procedure, so it executes a string, or calls
 * sp_executesql. Arguments of ordinary procedure calls keep their commas.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser.*;

import org.antlr.v4.runtime.tree.ParseTree;

public class ExecuteStatementArgProcessor extends BaseConvertProcessor {

    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        if(isNode(node, Execute_statement_argContext.class) &&
                getParent(node, Execute_statement_argsContext.class)!=null&&
                //获取execute_body父节点,判断是否动态执行sql
                isExceuteImmediate(visitor,getParent(node, Execute_bodyContext.class))
        ){
            return true;
        }
        return false;
    }

    /**
     * Returns false when no execute body encloses the node. The procedure name is converted before
     * the comparison, then trimmed and compared ignoring case.
     */
    private boolean isExceuteImmediate(BaseParseTreeVisitor visitor, ParseTree node) {
        if(node==null) {
            return false;
        }
        Execute_bodyContext executeBody = (Execute_bodyContext)node;
        //不包含函数表达式
        boolean isString = executeBody.func_proc_name_server_database_schema()==null;
        if(isString) {
            return true;
        }
        //存在sp_executesql,才认为时动态执行sql
        String funProName = visitChild(visitor, executeBody.func_proc_name_server_database_schema());
        return "sp_executesql".equalsIgnoreCase(funProName.trim());
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        StringBuilder text = new StringBuilder();
        for(int i=0;i<node.getChildCount();i++) {
            ParseTree child = node.getChild(i);
            // A child whose whole text is a comma becomes '+', so arguments a and b separated by a
            // comma give "a+b"; every other child is converted as usual.
            if(StringUtil.equals(",", child.getText())) {
                text.append("+");
            }else {
                text.append(visitChild(visitor, child));
            }
        }
        return text.toString();
    }

    @Override
    protected String doGetDesc() {
        return buildDesc("Arg,Arg", "Arg+Arg");
    }

}

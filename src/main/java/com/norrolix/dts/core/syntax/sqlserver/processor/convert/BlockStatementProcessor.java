/*
 * Tries to strip the outer BEGIN ... END of a function, trigger or procedure body, using the
 * needRemove field shared between calls. For one of the three body nodes, needProcess sets the
 * flag when the body's first statement is a block statement inside a control-flow statement, and
 * returns false. A block statement node is selected only while the flag is set. doProcess clears
 * the flag and emits the block from child 1 on, then trims a trailing ";" and then a trailing
 * "end". The class is marked deprecated.
 */
package com.norrolix.dts.core.syntax.sqlserver.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * @Desc:去掉函数、触发器、存储过程体最外层块的BEGIN/END
 */
@Deprecated
public class BlockStatementProcessor extends BaseConvertProcessor   {
    /**
     * State shared across needProcess and doProcess calls on the same instance.
     */
    boolean needRemove=false;
    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node,String otherProcessorResult) {
        // Cleared at the start of every call, before either check runs.
        needRemove=false;
        if (isNode(node, new Class<?>[]{TSqlParser.Create_or_alter_func_bodyContext.class, TSqlParser.Create_or_alter_trigger_bodyContext.class,TSqlParser.Create_or_alter_procedure_bodyContext.class})){
            //获取CREATE_OR_ALTER_{...}_BODY
            if(node.getChild(0).getChild(0) instanceof TSqlParser.Cfl_statementContext){//有些body没有cfl_statement
                if(node.getChild(0).getChild(0).getChild(0) instanceof TSqlParser.Block_statementContext){
                    //判断BODY中是否有BLOCKSTATEMENT
                    needRemove=true;
                }
            }
            // The body node itself is never converted, whether or not the flag was set.
            return false;
        }else if (needRemove &&isNode(node, TSqlParser.Block_statementContext.class)){
            return true;
        }

        return false;
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx,String otherProcessorResult) {
        needRemove=false;
        StringBuilder blockStr=new StringBuilder();
        // Child 0 is not emitted; output is built from index 1 on.
        blockStr=blockStr.append(this.visitChild(visitor,ctx, 1));
        String returnStr=blockStr.toString();

        // The order matters: "select 1 end;" becomes "select 1 end" and then "select 1". The "end"
        // check ignores case, and each step trims.
        if(returnStr.endsWith(";")){
            returnStr=returnStr.substring(0,returnStr.length()-1).trim();
        }
        if(returnStr.toLowerCase().endsWith("end")){
            returnStr=returnStr.substring(0,returnStr.length()-3).trim();
        }
        return returnStr;
    }

    /**
     * Overridden with an empty body, so nothing runs here after processing.
     */
    @Override
    protected void endProcess(BaseParseTreeVisitor visitor, ParseTree node,String otherProcessorResult) {
    }
    @Override
    public String doGetDesc() {
        return "remove begin end of block";
    }
}

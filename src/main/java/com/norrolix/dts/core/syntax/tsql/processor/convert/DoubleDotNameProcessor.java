/*
 * Collapses repeated dots in multi-part names. needProcess claims full table names and the two
 * function or procedure name forms when children 1 and 2 are both ".", meaning the middle part was
 * omitted. doProcess copies the children but drops any "." that directly follows an emitted ".",
 * so db..tbl, with the children db . . tbl, becomes db.tbl.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * "A..B" -> A.B
 */
public class DoubleDotNameProcessor extends BaseConvertProcessor{

    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        if(isNode(node,new Class[] {TSqlParser.Full_table_nameContext.class,
                                TSqlParser.Func_proc_name_database_schemaContext.class,
                                TSqlParser.Func_proc_name_server_database_schemaContext.class})) {
            // At least four children are needed, so that a name follows the two dots.
            if(node.getChildCount() >= 4) {
                //首2个children是<NAME>且.连接的，可看做是2个点的连接形式，转换为1个.
                if (".".equals(node.getChild(1).getText()) && ".".equals(node.getChild(2).getText())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        StringBuilder text = new StringBuilder();
        boolean isDot = false;
        for(int i = 0; i < node.getChildCount(); i++) {
            // isDot records whether the last emitted child was a dot. A skipped dot does not
            // change it, so a...b also becomes a.b, while a..b..c becomes a.b.c.
            if(!isDot || !".".equals(node.getChild(i).getText())) {
                text.append(visitChild(visitor, node.getChild(i)));
                isDot = ".".equals(node.getChild(i).getText());
            }
        }
        return text.toString();
    }

    @Override
    protected String doGetDesc() {
        return buildDesc("<name>..<name>","<name>.<name>");
    }

    @Override
    public boolean existRelatedProcessor() {
        return true;
    }

    @Override
    public int getRelatedOrder() {
        return 1;
    }
}

/*
 * Rewrites a function whose whole body is one RETURN statement so the statement sits inside an AS
 * BEGIN...END block. needProcess matches only a return-statement node whose direct parent is the
 * create-function node, and doProcess then wraps the translated text of that node's first child.
 */
package com.norrolix.dts.core.syntax.mysql.processor.convert.add;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.syntax.BaseAddProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.mysql.MySqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * 函数体直接是 RETURN 语句时: <br>
 * create function xxx ... return ...; <br>
 * == 改为<br>
 * create function xxx ... <br>
 * as begin <br>
 * return ...; <br>
 * end
 */
public class FunctionReturnStatmentProcessor extends BaseAddProcessor {

    /**
     * 是否需要处理
     *
     * @param visitor
     * @param node
     */
    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        // A return statement with any other parent is not matched here.
        if (this.isNode(node, MySqlParser.ReturnStatementContext.class) && node.getParent() instanceof MySqlParser.CreateFunctionContext) {
            return true;
        }
        return false;
    }

    /**
     * 执行处理
     *
     * @param visitor
     * @param node
     */
    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        StringBuffer text = new StringBuffer();
        text.append(StringUtil.LINE_SEPARATOR);
        text.append("AS BEGIN").append(StringUtil.LINE_SEPARATOR);
        // Only child 0 is translated and copied into the block.
        text.append(visitChild(visitor, node, 0));
        // The trim keeps trailing whitespace from hiding an existing semicolon, so "RETURN 1"
        // becomes "RETURN 1;" while "RETURN 1; " is not given a second one.
        if (!text.toString().trim().endsWith(";")) {
            text.append(";");
        }
        text.append(StringUtil.LINE_SEPARATOR).append("END").append(StringUtil.LINE_SEPARATOR);
        return text.toString();
    }

    @Override
    protected String doGetDesc() {
        return "FUNCTION RETURN STATEMENT ADD AS BEGIN...END";
    }

}

/*
 * Rewrites a table sources item by rendering it through the visitor and, when its nested table
 * sources hold a base table source with a simple inner join, dropping one pair of parentheses from
 * the rendered text. needProcess accepts every such item and doProcess makes the real choice, so
 * an item without that join comes back exactly as the visitor rendered it.
 */
package com.norrolix.dts.core.syntax.mysql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.mysql.MySqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * table_sources_item表达式处理类
 * 
 */
public class TableSourcesItemProcessor extends BaseConvertProcessor
{


    /*
     * @see
     * com.norrolix.dts.core.syntax.BaseConvertProcessor#needProcess(com.norrolix.dts.core.syntax.BaseParseTreeVisitor,
     * org.antlr.v4.runtime.tree.ParseTree, java.lang.String)
     */
    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult)
    {
        // There is no test beyond the node type here; the inner-join check runs after rendering,
        // in doProcess.
        return isNode(node, MySqlParser.TableSourcesItemContext.class);
    }

    /*
     * @see
     * com.norrolix.dts.core.syntax.BaseConvertProcessor#doProcess(com.norrolix.dts.core.syntax.BaseParseTreeVisitor,
     * org.antlr.v4.runtime.tree.ParseTree, java.lang.String)
     */
    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult)
    {
        // The whole item is rendered first, so the brackets are cut from finished text rather than
        // from tree tokens.
        String context = visitor.visit(ctx);
        // 检查是否需要去掉table_sources中的括号（包含简单内连接时）
        ParseTree tableSourcesCtx = ctx.getChild(1);
        // Child 1 is taken as the nested table sources. If any of its base table sources holds a
        // simple inner join, the enclosing '(' and ')' of the visited text are removed.
        for (int i = 0; i < tableSourcesCtx.getChildCount(); i++)
        {
            ParseTree tSourceCtx = tableSourcesCtx.getChild(i);
            if (tSourceCtx instanceof MySqlParser.TableSourceBaseContext)
            {
                for (int j = 0; j < tSourceCtx.getChildCount(); j++)
                {
                    if (tSourceCtx.getChild(j) instanceof MySqlParser.SimpleInnerJoinContext)
                    {
                        // The first '(' and the last ')' of the whole rendered item are used, so
                        // '(a JOIN b ON a.id = b.id)' becomes 'a JOIN b ON a.id = b.id'.
                        int open = context.indexOf('(');
                        int close = context.lastIndexOf(')');
                        // With no '(' at all, or with the last ')' before it, the rendered text is
                        // returned unchanged.
                        if (open >= 0 && close > open)
                        {
                            return context.substring(0, open) + context.substring(open + 1, close)
                                + context.substring(close + 1);
                        }
                        return context;
                    }
                }
            }
        }
        return context;
    }

    /*
     * @see com.norrolix.dts.core.syntax.BaseConvertProcessor#doGetDesc()
     */
    @Override
    protected String doGetDesc()
    {
        return "REMOVE BRACKETS IN SIMPLE INNER JOIN CLAUSE";
    }

}

package com.norrolix.dts.core.syntax.mysql.processor.convert;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.mysql.MySqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * 完成对表选项的转换<br>
 * <p>
 * CREATE TABLES中：
 *   CREATE TABLE unionStructureVsLike (id int,name varchar(128)) AUTO_INCREMENT=21 ,CHARSET=default,PARTITION BY RANGE COLUMNS(id,name) (PARTITION p0 VALUES LESS THAN (5,'wangwu'),PARTITION pall VALUES LESS THAN(MAXVALUE,'max value'));<br>
 * 
 *   需要转换为<br>
 *   CREATE TABLE unionStructureVsLike (id int,name varchar(128)) AUTO_INCREMENT=21 CHARSET=default PARTITION BY RANGE COLUMNS(id,name) (PARTITION p0 VALUES LESS THAN (5,'wangwu'),PARTITION pall VALUES LESS THAN(MAXVALUE,'max value'));<br>
 * 
 *   ALTER TABLES中：<br>
 *   alter table employees tablespace t_info;<br>
 * 
 *   被转换为:<br>
 *   alter table employees move tablespace t_info;<br>
 *   <br>
 * 如果同时包含tablespace and auto_increment
 * <br>
 *   ALTER TABLES 中<br>
 *   alter table prime1 auto_increment=5,tablespace t_info; <br>
 * 
 *   需要转换为<br>
 *   alter table prime1 move tablespace t_info;<br>
 *   alter table prime1 auto_increment=5 ;<br>
 *   
 *   
 * <p>
 */
public class TableOptionsPocessor extends BaseConvertProcessor
{

    /**
     * 处理mysql解析树中的TableOptionsContext节点或者子节点中包含AUTO_INCREMENT选项,或者包含","符号
     */
    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult)
    {
        // Only table option lists are handled, and only when they hold an AUTO_INCREMENT option, a
        // comma, or, under ALTER TABLE, a tablespace option; other option lists pass through
        // unchanged.
        boolean need = isNode(node, MySqlParser.TableOptionsContext.class);
        if (!need )
        {
            return need;
        }

        // 判断有无必要单独处理
        boolean isAlter = node.getParent() instanceof MySqlParser.AlterByTableOptionContext;

        for (int i = 0; i < node.getChildCount(); i++)
        {
            // 包含AUTO_INCREMENT选项
            if (node.getChild(i) instanceof MySqlParser.TableOptionAutoIncrementContext)
            {
                return true;
            }

            // 包含逗号选项
            if (",".equals(node.getChild(i).getText()))
            {
                return true;
            }

            // 包含表空间相关选项
            if (isAlter && node.getChild(i) instanceof MySqlParser.TableOptionTablespaceContext)
            {
                return true;
            }

        }

        return false;
    }

    /*
     * @see com.norrolix.dts.core.syntax.BaseConvertProcessor#doProcess(com.norrolix.dts.core.syntax.BaseParseTreeVisitor,
     * org.antlr.v4.runtime.tree.ParseTree, java.lang.String)
     */
    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult)
    {
        StringBuffer autoIncrement = new StringBuffer();
        StringBuffer text = new StringBuffer();

        // ALTER and CREATE differ here: only under ALTER is a tablespace option kept, and there it
        // may be moved into a statement of its own.
        boolean isAlter = ctx.getParent() instanceof MySqlParser.AlterByTableOptionContext;

        // 处理move tablespace
        StringBuffer tableSpace = new StringBuffer();
        ParseTree ts = null;

        // Each comma between options becomes a space, and AUTO_INCREMENT is collected aside so
        // that it ends up after all other options.
        for (int i = 0; i < ctx.getChildCount(); i++)
        {
            if (ctx.getChild(i) instanceof MySqlParser.TableOptionAutoIncrementContext)
            {
                autoIncrement.append(visitChild(visitor, ctx.getChild(i)));

                // 如果auto_increment后面有逗号,将auto_increment and next_opt_item 合并在一起，避免在拼装move tablespace引起位置错乱
                if (i + 1 < ctx.getChildCount() && ",".equals(ctx.getChild(i + 1).getText()))
                {
                    // The comma after AUTO_INCREMENT is consumed here, so it never reaches the
                    // comma branch; the space keeps AUTO_INCREMENT apart from whatever is appended
                    // after it.
                    autoIncrement.append(" ");
                    i++;
                }
            }
            else if (ctx.getChild(i) instanceof MySqlParser.TableOptionTablespaceContext)
            {
                // Outside ALTER the tablespace option is not written at all. If several are
                // present, ts keeps the last one.
                if (isAlter)
                {
                    tableSpace.append(visitChild(visitor, ctx.getChild(i)));
                    ts = ctx.getChild(i);
                }
            }
            else if (",".equals(ctx.getChild(i).getText()))
            {
                text.append(" "); // 逗号用空格代替掉
            }
            else
            {
                text.append(visitChild(visitor, ctx.getChild(i)));
            }

        }

        if (isAlter)
        {
            // alter table中词法树的put顺序不对，需要根据情况进行组成alter query。
            if (autoIncrement.length() > 0 && tableSpace.length() > 0)
            {
                // With both AUTO_INCREMENT and a tablespace, the tablespace goes into a separate
                // ALTER TABLE ... MOVE statement added at the enclosing ALTER TABLE, and
                // AUTO_INCREMENT stays in this one, as in the auto_increment=5,tablespace t_info
                // example above.
                text.append(doRemoveTablespace(visitor, ts, tableSpace.toString()));
                text.append(autoIncrement);
            }
            else if (autoIncrement.length() > 0)
            {
                text.append(autoIncrement);
            }
            else
            {
                text.append(tableSpace);
            }
        }
        else
        {
            text.append(autoIncrement);
        }


        return text.toString();
    }


    private String doRemoveTablespace(BaseParseTreeVisitor visitor, ParseTree ts, String tableSpace)
    {
        // The extra statement uses the name of the enclosing AlterTableContext and is followed by
        // MOVE and the visited tablespace option. It ends in ';' and a line break.
        return removeAndAddToParent(visitor,
                                    ts,
                                    new Class[] { MySqlParser.AlterTableContext.class },
                                    (parent) ->
                                    {
                                        StringBuilder text = new StringBuilder();
                                        text.append("ALTER TABLE");
                                        text.append(visitor.visit(((MySqlParser.AlterTableContext) parent).name));
                                        text.append(StringUtil.LINE_SEPARATOR);
                                        text.append("\tMOVE").append(visit(visitor, ts)).append(";");
                                        text.append(StringUtil.LINE_SEPARATOR);
                                        return text.toString();
                                    });
    }


    /**
     * 获取处理描述
     */
    @Override
    public String doGetDesc()
    {

        return buildDesc("TABLE OPTIONS ", "CHANGE OPTION ORDER AND UNUSE COMMA");
    }

    /*
     * @see com.norrolix.dts.core.syntax.BaseConvertProcessor#isFullStatement()
     */
    @Override
    public boolean isFullStatement()
    {
        return true;
    }
}

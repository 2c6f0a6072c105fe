package com.norrolix.dts.core.syntax.sqlserver;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * <p>Description: 继承此类可以对函数进行替换</p>
 *
 */
public abstract class BaseRepFunctionProcessor extends BaseConvertProcessor {

    /**
     * Applies whenever the node is of getCtxClass(), whatever other processors produced.
     */
    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        return needReplace(node);
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult) {
        // The note produced from the two descriptions is placed in front of the replaced text.
        return addToComment(visitor, getFromFuncDesc(), getToFuncDesc()) + doReplace(visitor, ctx);
    }

    /**
     * 判断节点是否需要替换
     * @param ctx 节点
     * @return boolean
     */
    protected boolean needReplace(ParseTree ctx) {
        return isNode(ctx, getCtxClass());
    }

    /**
     * 源函数描述
     * @return String
     */
    protected abstract String getFromFuncDesc();

    /**
     * 目标函数描述
     * @return String
     */
    protected abstract String getToFuncDesc();

    /**
     * 进行函数替换过程
     * @param visitor 语法树访问器
     * @param ctx 节点
     * @return String 替换后内容
     */
    protected abstract String doReplace(BaseParseTreeVisitor visitor, ParseTree ctx);

    /**
     * 用以确定节点类型，判断节点是否为此类
     * @return Class<? extends ParseTree>
     */
    protected abstract Class<? extends ParseTree> getCtxClass();

    /**
     * 替换函数名
     * @param visitor 语法树访问器
     * @param ctx 表达式节点
     * @param source 原函数名
     * @param dest 目标函数名
     * @return String 替换后的函数
     */
    protected String replaceFunName(BaseParseTreeVisitor visitor, ParseTree ctx, String source, String dest) {
        StringBuilder text = new StringBuilder();

        // The first child is replaced by dest, keeping its leading hidden text and adding one
        // space. The other children are visited normally, so LEN(x) with dest LENGTH gives LENGTH
        // (x).
        for (int i = 0; i < ctx.getChildCount(); i++) {
            if (i == 0) {
                text.append(visitor.visitChannel(ctx.getChild(i))).append(dest).append(" ");
            } else {
                text.append(visitChild(visitor, ctx.getChild(i)));
            }
        }

        return text.toString();
    }
}

/*
 * Removes COLLATE clauses. The inherited BaseRemoveProcessor handling covers column definition
 * elements, and an extra step covers expressions. The base class is tried first, and its non-null
 * result wins.
 */
package com.norrolix.dts.core.syntax.sqlserver.processor.remove;

import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.BaseRemoveProcessor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * <pre>
 * 语法说明：
 * collate collation_name=id_ -> collate id_
 * 示例：
 * CREATE TABLE t3( id INT NOT NULL PRIMARY KEY, c1 VARCHAR(20) COLLATE French_CI_AS  NOT NULL )
 * </pre>
 */
public class CollateProcessor extends BaseRemoveProcessor {

    @Override
    public String process(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        String result =super.process(visitor, node, otherProcessorResult);
        if (result != null) {
            return result;
        }
        // Only reached when the base class produced nothing. Expressions are removed through
        // doRemove only when they carry a collate part. Other expressions yield null.
        result= process(node, TSqlParser.ExpressionContext.class,ctx->{
            if(ctx.collate==null){
                return null ;
            }
            return doRemove(visitor,ctx) ;
        });
        return result ;
    }
    @Override
    protected Class<? extends ParseTree> getCtxClass() {
        return TSqlParser.Column_definition_elementContext.class;
    }

    @Override
    protected boolean needRemove(BaseParseTreeVisitor visitor, ParseTree ctx) {
        // A column definition element is removed only when it has a collation name, as in c1
        // VARCHAR(20) COLLATE French_CI_AS.
        if(((TSqlParser.Column_definition_elementContext)ctx).collation_name != null){
            return true ;
        }
        return false;
    }

    @Override
    public String getDesc() {
        return "collate collation_name=id_ -> collate id_";
    }
}

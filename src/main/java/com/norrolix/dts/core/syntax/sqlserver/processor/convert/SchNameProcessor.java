/*
 * Handles a schema qualifier. A single-child qualifier is removed. A qualifier whose schema
 * matches the source object's schema name is replaced by the destination schema name, quoted by
 * the destination dialect and followed by a dot. Any other qualifier is left to ordinary visiting.
 */
package com.norrolix.dts.core.syntax.sqlserver.processor.convert;

import com.norrolix.dts.core.dialect.DialectAdapter;
import com.norrolix.dts.core.model.TransformObject;
import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class SchNameProcessor extends BaseConvertProcessor {

    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        boolean need = isNode(node, TSqlParser.Sch_nameContext.class);
        if(!need){
            return need;
        }
        // A qualifier with one child is always claimed and then removed in doProcess.
        if (node.getChildCount()==1) {
            return true;
        }else {
            if(isReplaceSchemaQuote(visitor.getSource(), node.getChild(0).getText())){
                return true;
            }
        }
        return false;
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult) {
       if (ctx.getChildCount()==1) {
           return removeStatement(visitor, ctx);
       }else {
           TransformObject dest = visitor.getDest();
           DialectAdapter dialectAdapter = visitor.getDialectAdapter();
           // For example, with a source schema of dbo, the qualifier [dbo]. becomes the
           // dialect-quoted destination schema followed by a dot.
           return visitor.visitChannel(ctx)+dialectAdapter.getDestDialect().getQuotedName(dest.getSchemaName())+".";
       }
    }
    //schema与源端模式名一致（可带双引号或方括号）时，替换为目的端模式名
    private boolean isReplaceSchemaQuote(TransformObject source,String schema) {
        // The comparison is case-sensitive; a null source never matches.
        if(source!=null 
                && (schema.equals(source.getSchemaName()) 
                        || (schema.startsWith("\"") && schema.endsWith("\"") && schema.substring(1, schema.length()-1).equals(source.getSchemaName()))
                        || (schema.startsWith("[") && schema.endsWith("]") && schema.substring(1, schema.length()-1).equals(source.getSchemaName())))){
            return true;
        }
        return false;
    }

    @Override
    public String doGetDesc() {
        return buildDesc("schemaname","dest schema or remove .");
    }

}

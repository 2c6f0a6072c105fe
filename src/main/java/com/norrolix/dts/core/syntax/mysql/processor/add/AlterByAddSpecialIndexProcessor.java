/*
 * Rewrites an ALTER TABLE ADD INDEX node of the special-index kind by re-emitting its children in
 * source order, with the index type and index option children dropped. The inherited process
 * helper receives the context class and a callback that builds the text. The processor is
 * registered for ALTER TABLE statements only.
 */
package com.norrolix.dts.core.syntax.mysql.processor.add;

import com.norrolix.dts.core.model.convert.SyntaxStmtType;
import com.norrolix.dts.core.syntax.BaseAddProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.mysql.MySqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * 'ALTER TABLE'ADD SPECIAL INDEX 语法添加关键词索引添加为对列的索引。所以去除掉索引类型上的IndexType
 * 包括： | ADD {INDEX|KEY} [symbol] [index_type]( key_part, … ) [index_option] …
 *
 *
 */
public class AlterByAddSpecialIndexProcessor extends BaseAddProcessor {

    @Override
    public String process(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        String result = AlterByAddSpecialIndexProcessor.this.process(node, MySqlParser.AlterByAddSpecialIndexContext.class, ctx -> {
           StringBuilder text = new StringBuilder();
            // Children keep their original order, and every kept child goes through visitChild
            // rather than being copied as raw text.
            for(int i=0;i<ctx.getChildCount();i++){
                // Appending an empty string means an index type child adds nothing to the output,
                // and the same holds for an index option child in the next branch.
                if(ctx.getChild(i) instanceof MySqlParser.IndexTypeContext){
                    text.append("");
                }else if (ctx.getChild(i) instanceof MySqlParser.IndexOptionContext){
                    text.append("");
                }else{
                    text.append(visitChild(visitor,ctx.getChild(i)));
                }
            }
           return  text.toString();
        });
        return result;
    }

    @Override
    public String doGetDesc() {
        return "SPECIAL INDEX";
    }

    @Override
    public SyntaxStmtType[] getStmtTypes() {
        return new SyntaxStmtType[]{SyntaxStmtType.ALTER_TABLE};
    }
}

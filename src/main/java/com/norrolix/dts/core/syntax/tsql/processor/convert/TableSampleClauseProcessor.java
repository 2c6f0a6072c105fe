package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser.Table_sample_clauseContext;

import org.antlr.v4.runtime.tree.ParseTree;

public class TableSampleClauseProcessor extends BaseConvertProcessor {

    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        return isNode(node, Table_sample_clauseContext.class);
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        Table_sample_clauseContext tableSample = (Table_sample_clauseContext) node;
        // DM samples a percentage only, so a ROWS count is kept as a comment.
        if(tableSample.ROWS() != null) {
            return removeStatement(visitor, node);
        }
        StringBuilder text = new StringBuilder();
        // TABLESAMPLE [ SYSTEM ] ( sample_number [ PERCENT | ROWS ] )SEED ( seed )
        
        // [ SYSTEM ] 直接取消掉，dm版本的sample函数不用指定
        text.append(visitor.visitChannel(node.getChild(0).getSourceInterval()));

        // SAMPLE ( num )
        text.append("SAMPLE(");
        // Text before child 0 is kept, but TABLESAMPLE and SYSTEM are not. Only the number is
        // copied, so a PERCENT unit is dropped: TABLESAMPLE (10 PERCENT) becomes SAMPLE(10).
        text.append(tableSample.sample_number.getText()).append(")");
        
        // The seed is copied as raw text, and only when present.
        if(tableSample.repeat_seed !=null) {
            text.append(" SEED(").append(tableSample.repeat_seed.getText()).append(")");
        }
        
        return text.toString();
    }

    @Override
    protected String doGetDesc() {
        return buildDesc("SQLSERVER TABLESAMPLE", "DM SAMPLE");
    }
}

/*
 * Turns an ALTER TABLE ADD INDEX clause into CREATE INDEX text. The ADD token is replaced by
 * CREATE, and the visitChannel output for that token is kept in front. The other children are
 * rendered in order, and " ON <table>" is inserted just before the index column list. The table
 * name comes from the enclosing AlterTableContext. The processor is registered for ALTER TABLE
 * statements.
 */
package com.norrolix.dts.core.syntax.mysql.processor.convert;

import com.norrolix.dts.core.model.convert.SyntaxStmtType;
import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.mysql.MySqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * ALTER TABLE ADD INDEX 语法转换为CREATE INDEX
 * 包括： | ADD {INDEX|KEY} [symbol] [index_type]( key_part, …) [index_option] …
 */
public class AlterByAddIndexPocessor extends BaseConvertProcessor{

    @Override
    public String process(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        String result = AlterByAddIndexPocessor.this.process(node, MySqlParser.AlterByAddIndexContext.class, ctx -> {
            StringBuilder text = new StringBuilder();
            //ADD
            text.append(visitor.visitChannel(ctx.getChild(0)));
            text.append("CREATE");
            //去掉第一个ADD
            for(int i=1;i<ctx.getChildCount();i++){
                if(ctx.getChild(i) instanceof MySqlParser.IndexColumnNamesContext){
                    //加表名
                    text.append(" ON ").append(visitChild(visitor,((MySqlParser.AlterTableContext)ctx.getParent()).name));
                    text.append(visitChild(visitor,ctx.getChild(i)));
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
        return buildDesc("ALTER TABLE..ADD INDEX...","CREATE INDEX" );
    }

    @Override
    public SyntaxStmtType[] getStmtTypes() {
        return new SyntaxStmtType[]{SyntaxStmtType.ALTER_TABLE};
    }
}

/*
 * Converts a CREATE INDEX statement in a single pass over its children. The intime action word is
 * wrapped by addBlockDtsComment, a FULLTEXT category becomes CONTEXT, and every other child is
 * rendered through visitChild. If the action was ONLINE, " ONLINE " is appended after all
 * children. The processor is registered for CREATE INDEX and reports no related processor.
 */
package com.norrolix.dts.core.syntax.mysql.processor.convert;

import com.norrolix.dts.core.model.convert.SyntaxStmtType;
import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.mysql.MySqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * mysql create full text|spatial INDEX 转换为DM CREATE CONTEXT INDEX on  <table_name> (列)
 * </p>
 * 排除online
 * create index <index_name> on <table_name> (列)
 * [mysql 独有]create full text|spatial INDEX<index_name> on <table_name> (列)
 *
 *
 */
public class CreateIndexProcessor extends BaseConvertProcessor{

    @Override
    public String process(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        String result = CreateIndexProcessor.this.process(node, MySqlParser.CreateIndexContext.class,ctx -> {
            StringBuffer text = new StringBuffer();
            boolean online = false;
            for (int i = 0; i < ctx.getChildCount(); i++) {
                // Children are matched to intimeAction and indexCategory by equal text, not by
                // identity, so any child whose text equals the action word is treated as the
                // action.
                if (ctx.intimeAction != null && ctx.intimeAction.getText().equals(ctx.getChild(i).getText())) {
                    // The comparison is made in lower case and reassigned on each match: "CREATE
                    // Online INDEX i ON t (a)" puts Online in a comment and ends with " ONLINE ",
                    // while "OFFLINE" leaves the flag false.
                    online = "online".equals(ctx.intimeAction.getText().toLowerCase());
                    text.append(addBlockDtsComment(ctx.intimeAction.getText()));
                } else if (ctx.indexCategory != null && ctx.indexCategory.getText().equals(ctx.getChild(i).getText())
                        && "fulltext".equalsIgnoreCase(ctx.indexCategory.getText())) {
                    // Spaces on both sides keep CONTEXT separate from the surrounding tokens.
                    text.append(' ').append("CONTEXT").append(' ');
                } else {
                    text.append(visitChild(visitor, ctx.getChild(i)));
                }
            }
            if(online) {
                text.append(" ONLINE ");
            }
            return text.toString();
        });
        return result;
    }

    @Override
    public String doGetDesc() {
        return buildDesc("MYSQL CREATE INDEX", "DM CREATE INDEX");
    }

    @Override
    public boolean existRelatedProcessor() {
        return false;
    }

    @Override
    public int getRelatedOrder() {
        return super.getRelatedOrder();
    }

    @Override
    public SyntaxStmtType[] getStmtTypes() {
        return new SyntaxStmtType[]{SyntaxStmtType.CREATE_INDEX};
    }

}

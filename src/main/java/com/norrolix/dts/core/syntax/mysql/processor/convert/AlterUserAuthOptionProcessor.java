/*
 * Splits a 5.7-style ALTER USER statement at its user auth options by passing splitParamsToString
 * a predicate that matches UserAuthOptionContext children. It reports that related processors
 * exist and gives itself related order 1. The processor is registered for ALTER USER statements.
 */
package com.norrolix.dts.core.syntax.mysql.processor.convert;

import com.norrolix.dts.core.model.convert.SyntaxStmtType;
import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.mysql.MySqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * 由于DM 在ALTER USER命令使用了user specification.所以抽离出user specification本身,而转换为DML
 * 对于如下语法 ALTER USER [if exists user]|[user identified by  <new password>] 则会将user 进行替换
 *
 */
public class AlterUserAuthOptionProcessor extends BaseConvertProcessor
{

    @Override
    public String process(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        String result = AlterUserAuthOptionProcessor.this.process(node, MySqlParser.AlterUserMysqlV57Context.class, ctx -> {
           // Only UserAuthOptionContext children satisfy the predicate; the two trailing nulls go
           // to splitParamsToString as they are.
           return splitParamsToString(ctx,visitor,t->(t instanceof MySqlParser.UserAuthOptionContext),null,null);
        });
        return result;
    }

    @Override
    public String doGetDesc() {
        return buildDesc("SPLIT ALTER USER AUTHOPTION",null);
    }

    /**
     * Unlike CreateIndexProcessor, which returns false here, this processor declares a related
     * processor and takes position 1 in getRelatedOrder.
     */
    @Override
    public boolean existRelatedProcessor() {
        return true;
    }

    @Override
    public int getRelatedOrder() {
        return 1;
    }

    @Override
    public SyntaxStmtType[] getStmtTypes() {
        return new SyntaxStmtType[]{SyntaxStmtType.ALTER_USER};
    }


}

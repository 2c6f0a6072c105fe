/*
 * Splits a 5.6-style ALTER USER statement at each user specification by passing
 * splitParamsToString a predicate that matches UserSpecificationContext children. It mirrors
 * AlterUserAuthOptionProcessor, which matches auth options in the 5.7 form. Unlike that class, it
 * does not override the related-processor settings. The processor is registered for ALTER USER
 * statements.
 */
package com.norrolix.dts.core.syntax.mysql.processor.convert;

import com.norrolix.dts.core.model.convert.SyntaxStmtType;
import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.mysql.MySqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * 由于mysql中ALTER USER命令使用了user specification.所以抽离出user specification本身,而转换为DML
 * 对于如下语法 ALTER USER [if exists user]|[user specification [user specification].. ]
 * 则会将user specification 替换
 *
 */
public class AlterUserSpecificationProcessor extends BaseConvertProcessor
{

    @Override
    public String process(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        String result = AlterUserSpecificationProcessor.this.process(node, MySqlParser.AlterUserMysqlV56Context.class, ctx -> {
           return splitParamsToString(ctx,visitor,t->(t instanceof MySqlParser.UserSpecificationContext),null,null);
        });
        return result;
    }

    @Override
    public String doGetDesc() {
        return buildDesc("SPLIT ALTER USER SPECIFICATION",null);
    }

    @Override
    public SyntaxStmtType[] getStmtTypes() {
        return new SyntaxStmtType[]{SyntaxStmtType.ALTER_USER};
    }
}

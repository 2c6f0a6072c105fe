/*
 * Splits a 5.6-style CREATE USER statement at each user auth option by passing splitParamsToString
 * a predicate that matches UserAuthOptionContext children, with the remaining two arguments null.
 * It follows the same pattern as AlterUserAuthOptionProcessor, but without the related-processor
 * overrides. The processor is registered for CREATE USER statements.
 */
package com.norrolix.dts.core.syntax.mysql.processor.convert;

import com.norrolix.dts.core.model.convert.SyntaxStmtType;
import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.mysql.MySqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * 由于DM 在CREATE USER命令使用了user specification.所以抽离出user specification本身,而转换为DML
 * 对于如下语法 CREATE USER [if exists user]|[user identified by  <new password>] 则会将user 进行替换
 * 5.7使用auth_option替换user_auth_option
 */
public class CreateUserMysqlV56Processor extends BaseConvertProcessor
{

    @Override
    public String process(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        String result = CreateUserMysqlV56Processor.this.process(node, MySqlParser.CreateUserMysqlV56Context.class, ctx -> {
           return splitParamsToString(ctx,visitor,t->(t instanceof MySqlParser.UserAuthOptionContext),null,null);
        });
        return result;
    }

    @Override
    public String doGetDesc() {
        return buildDesc("SPLIT CREATE USER MYSQLV56",null);
    }

    @Override
    public SyntaxStmtType[] getStmtTypes() {
        return new SyntaxStmtType[]{SyntaxStmtType.CREATE_USER};
    }


}

/*
 * Rewrites a DB2 SQL/PL parse tree into SQL text for the target dialect. Every node's children are
 * visited and their strings concatenated. Each terminal brings along the hidden-channel text
 * (whitespace and comments) to its left, so the output keeps the source layout. Overridden nodes
 * rename functions, types, special registers and control-flow keywords, or drop clauses that have
 * no counterpart. Several visits share state: block and SIGNAL visits collect declarations and
 * handlers into the declare and exception buffers, which convertRoutineBody splices around the
 * routine body and then clears. PREPARE and DECLARE CURSOR record names that later EXECUTE and
 * OPEN visits look up. REFERENCING names are kept only while a trigger action is visited.
 */
package com.norrolix.dts.core.syntax.db2;

import com.norrolix.common.util.IdGenerator;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.dts.core.syntax.db2.DB2SQLParser.*;
import com.norrolix.dts.plugin.db2.dm7.dialect.DB2DmDialectAdapter;

import dm.lexer.BaseNlex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.antlr.v4.runtime.BufferedTokenStream;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.misc.Interval;
import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * 语法树访问器.
 */
public class DB2Visitor extends DB2SQLParserBaseVisitor<String> {
    /**
     * 词法分析.
     */
    private BufferedTokenStream tokens;
    /**
     * 声明.
     */
    private StringBuilder declare = new StringBuilder();
    /**
     * 异常处理.
     */
    private StringBuilder exception = new StringBuilder();
    /**
     * 游标和sql预编译语句.
     */
    private Map<String, String> cusrorStmtMap = new HashMap<String, String>();

    /**
     * When true, the object-name headers of procedures, functions, triggers and summary or
     * materialized tables are emitted. When false they are dropped, and output starts after the
     * name.
     */
    private boolean showName = false;

    /**
     * When true, table and column output is upper-cased, including its hidden-channel text.
     * Location and schema names are upper-cased only on the reserved-word quoting path.
     */
    private boolean toUpperCase = false;

    /**
     * Maps a PREPARE statement name to the raw text of that statement's last child, and
     * visitExecuteStatement reads it. Nothing clears it, so entries last for the life of the
     * visitor and a later PREPARE of the same name overwrites the earlier one.
     */
    private Map<String, String> prepareMap = new HashMap<String, String>();

    /**
     * May be null, in which case visitDataType leaves types unchanged; otherwise its data type map
     * rewrites translated type names.
     */
    private DB2DmDialectAdapter dialectAdapter = null;

    /**
     * Correlation names from trigger REFERENCING clauses, added by visitTriggerReference and
     * cleared at the end of visitTriggeredAction; visitCustomName prefixes any matching name with
     * a colon.
     */
    private List<String> triggerRowList = new ArrayList<String>();

    /**
     * When non-empty, replaces every TableNameContext child of a trigger definition, so the
     * trigger is emitted against this table instead.
     */
    private String triggerTableName;

    /**
     * Optional callback run for every table name visited, including repeats; its Boolean result is
     * not used.
     */
    private Function<TableNameContext, Boolean> func;

    /**
     * 构造函数.
     * tokens 词法分析
     */
    public DB2Visitor(BufferedTokenStream tokens, DB2DmDialectAdapter dmDialectAdapter, boolean isToUpperCase) {
        this.tokens = tokens;
        this.toUpperCase = isToUpperCase;
        this.dialectAdapter = dmDialectAdapter;
    }

    /**
     * Same as the three-argument constructor, plus the callback run on each visited table name.
     */
    public DB2Visitor(BufferedTokenStream tokens, DB2DmDialectAdapter dmDialectAdapter, boolean isToUpperCase,
                      Function<TableNameContext, Boolean> func) {
        this(tokens, dmDialectAdapter, isToUpperCase);
        this.func = func;
    }

    public void setShowName(boolean showName) {
        this.showName = showName;
    }

    public void setTriggerTableName(String triggerTableName) {
        this.triggerTableName = triggerTableName;
    }

    /**
     * 终结符访问.
     *
     * @param node 语法树节点
     * @return 结果
     */
    @Override
    public String visitTerminal(TerminalNode node) {
        // Hidden tokens to the left are emitted before the token text. The EOF token's literal
        // text "<EOF>" is never output, but any trailing comments or whitespace before it are, so
        // the end of the script is kept.
        Interval interval = node.getSourceInterval();
        String channelMessage = this.visitChannel(interval);
        if (!StringUtil.isNotEmpty(channelMessage)) {
            if (node.getText().equals("<EOF>")) {
                return "";
            }
            return node.getText();
        }
        if (node.getText().equals("<EOF>")) {
            return channelMessage;
        }
        return new StringBuilder(channelMessage).append(node.getText()).toString();
    }

    /**
     * 聚合结果.
     *
     * @param aggregate    普通聚合结果
     * @param nextResult   节点产生的聚合结果
     * @return 结果
     */
    @Override
    protected String aggregateResult(String aggregate, String nextResult) {
        // The base ANTLR visitor starts each node's aggregate from a null default result. Mapping
        // null plus null to "" means a node without children still yields a string, so callers can
        // call trim() or append() on any visit result.
        if (aggregate == null && nextResult == null) {
            return "";
        }
        if (aggregate == null) {
            return nextResult;
        }
        if (nextResult == null) {
            return aggregate;
        }
        return new StringBuilder(aggregate).append(nextResult).toString();
    }

    /**
     * 获取区间左侧隐藏信道的内容.
     *
     * @param interval 区间
     * @return 字符串
     */
    private String visitChannel(Interval interval) {
        // Only the interval's stop index is used. For a terminal that is its own position, but for
        // a rule node it is the node's last token, so the text returned is the hidden run before
        // that last token, not before the first. Overrides that replace a node with fixed text
        // call this so the layout before the node survives.
        int stop = interval.b;
        List<Token> cmtChannel = null;
        /* 找到当前位置的隐藏信道token，即注释和空字符 */
        cmtChannel = tokens.getHiddenTokensToLeft(stop);
        StringBuilder sb = null;
        if (cmtChannel != null) {
            sb = new StringBuilder();
            for (int i = 0; i < cmtChannel.size(); i++) {
                Token cmt = cmtChannel.get(i);
                if (cmt != null) {
                    sb.append(cmt.getText());
                }
            }
            return sb.toString();
        }
        return "";
    }

    /**
     * 判断是否是关键字.
     *
     * @param id        标识
     * @return 判断结果
     */
    protected boolean isDmKeyWordReserved(String id) {
        // Reserved-word test delegated to the lexer's keyword table. Location, schema and custom
        // names, and prepared statement texts, use it to decide whether to wrap the name in double
        // quotes.
        return BaseNlex.nlex_is_keyword_reserved_2(id);
    }




    /*-----------------------------------------以下是ST节点-----------------------------------------*/

    /**
     * 重写访问过程节点.
     *
     * @param ctx 形参
     * @return 过程节点
     */
    @Override
    public String visitProcedureSqlStatement(ProcedureSqlStatementContext ctx) {
        // A statement that translates to nothing but a semicolon (after trimming) is dropped, so
        // stripped constructs leave no stray ";" behind.
        String result = super.visitProcedureSqlStatement(ctx);
        return result.trim().equals(";") ? "" : result;
    }

    /**
     * Children of a compound block go to three places. BEGIN, END and statements go into the
     * returned body. Variable, statement and cursor declarations go into the shared declare
     * buffer. Handlers go into the exception buffer. Condition and return-code declarations
     * translate to "", and child types not listed here are not emitted at all. The returned text
     * therefore lacks the declarations and handlers, and convertRoutineBody puts them back, so
     * this visit must finish before that call.
     */
    @Override
    public String visitBlockStatement(BlockStatementContext ctx) {
        StringBuilder body = new StringBuilder();
        boolean hasProcSql = false;
        for (int i = 0; i < ctx.getChildCount(); i++) {
            if (ctx.getChild(i) instanceof DB2SQLParser.BeginStatementContext) {
                body.append(visitBeginStatement((BeginStatementContext) ctx.getChild(i)));
            } else if (ctx.getChild(i) instanceof DB2SQLParser.DeclareVarContext) {
                declare.append(visitDeclareVar((DeclareVarContext) ctx.getChild(i)));
            } else if (ctx.getChild(i) instanceof DB2SQLParser.DeclareConditionContext) {
                declare.append(visitDeclareCondition((DeclareConditionContext) ctx.getChild(i)));
            } else if (ctx.getChild(i) instanceof DB2SQLParser.DeclareReturnCodeContext) {
                declare.append(visitDeclareReturnCode((DeclareReturnCodeContext) ctx.getChild(i)));
            } else if (ctx.getChild(i) instanceof DB2SQLParser.DeclareStatementStatementContext) {
                declare.append(visitDeclareStatementStatement((DeclareStatementStatementContext) ctx.getChild(i)));
            } else if (ctx.getChild(i) instanceof DB2SQLParser.DeclareCursorStatementContext) {
                declare.append(visitDeclareCursorStatement((DeclareCursorStatementContext) ctx.getChild(i)));
            } else if (ctx.getChild(i) instanceof DB2SQLParser.DeclareHandlerContext) {
                String declareHandler = visitDeclareHandler((DeclareHandlerContext) ctx.getChild(i));
                // The EXCEPTION header is written only when the buffer does not already start with
                // it. Because the buffer is cleared only in convertRoutineBody, nested blocks of
                // one routine share a single header.
                if (!exception.toString().startsWith("EXCEPTION") && StringUtil.isNotEmpty(declareHandler)) {
                    exception.append("EXCEPTION").append(StringUtil.LINE_SEPARATOR);
                }
                exception.append(declareHandler);
            } else if (ctx.getChild(i) instanceof DB2SQLParser.ProcedureSqlStatementContext) {
                hasProcSql = true;
                // The statement is treated as DML when the ProcedureSqlStatement's first child has
                // a DmlStatement as its first child, or as its second child when something such as
                // a label precedes it.
                if (ctx.getChild(i).getChild(0).getChild(0) instanceof DB2SQLParser.DmlStatementContext
                        || (ctx.getChild(i).getChild(0).getChildCount() > 1
                        && ctx.getChild(i).getChild(0).getChild(1) instanceof DB2SQLParser.DmlStatementContext)) {
                    // DML is run dynamically. super.visit bypasses visitProcedureSqlStatement, the
                    // text is trimmed, and quotes are doubled. For example, UPDATE t SET c='a'
                    // becomes EXECUTE IMMEDIATE 'UPDATE t SET c=''a''';
                    body.append(StringUtil.LINE_SEPARATOR).append("EXECUTE IMMEDIATE '")
                            .append(super.visit(ctx.getChild(i).getChild(0)).trim().replace("'", "''")).append("';");
                } else {
                    body.append(visitProcedureSqlStatement((ProcedureSqlStatementContext) ctx.getChild(i)));
                }
            } else if (ctx.getChild(i) instanceof DB2SQLParser.EndStatementContext) {
                // If no procedure statement appeared before END, a NULL; statement is inserted so
                // the emitted block is not empty.
                if (!hasProcSql) {
                    body.append(StringUtil.LINE_SEPARATOR).append("NULL;");
                }
                body.append(visitEndStatement((EndStatementContext) ctx.getChild(i)));
            }
        }
        return body.toString();
    }

    @Override
    public String visitBeginStatement(BeginStatementContext ctx) {
        // A BEGIN written with more than one token collapses to a bare BEGIN on a new line. The
        // hidden text of the dropped tokens is discarded. A single-token BEGIN is kept as written.
        if (ctx.getChildCount() > 1) {
            return new StringBuilder(StringUtil.LINE_SEPARATOR).append("BEGIN").toString();
        } else {
            return super.visitBeginStatement(ctx);
        }
    }

    @Override
    public String visitEndStatement(EndStatementContext ctx) {
        // Same collapsing as visitBeginStatement: a multi-token END, such as one followed by a
        // label, becomes a bare END on a new line.
        if (ctx.getChildCount() > 1) {
            return new StringBuilder(StringUtil.LINE_SEPARATOR).append("END").toString();
        } else {
            return super.visitEndStatement(ctx);
        }
    }

    @Override
    public String visitDeclareVar(DeclareVarContext ctx) {
        StringBuilder declareStatement = new StringBuilder();
        // The first child (the DECLARE keyword) is replaced by its hidden text only, so the
        // declaration is emitted without that word. The rest is translated normally and lands in
        // the declare section.
        declareStatement.append(this.visitChannel(ctx.getChild(0).getSourceInterval()));
        for (int i = 1; i < ctx.getChildCount(); i++) {
            declareStatement.append(super.visit(ctx.getChild(i)));
        }
        return declareStatement.toString();
    }

    @Override
    public String visitDeclareCondition(DeclareConditionContext ctx) {
        // Condition declarations produce no output.
        return "";
    }

    @Override
    public String visitDeclareReturnCode(DeclareReturnCodeContext ctx) {
        // Return-code declarations produce no output.
        return "";
    }

    @Override
    public String visitDeclareHandler(DeclareHandlerContext ctx) {
        // The condition is taken as raw getText (no whitespace), while the handler statement is
        // translated. Other children, including the handler type keyword, are ignored. If either
        // the condition or the handler is missing, "" is returned, and visitBlockStatement then
        // writes no EXCEPTION header for it.
        int i;
        ParseTree parseTree;
        String condition = "";
        String handler = "";
        for (i = 0; i < ctx.getChildCount(); i++) {
            parseTree = ctx.getChild(i);
            if (parseTree instanceof DB2SQLParser.HandlerConditionValueContext) {
                condition = parseTree.getText();
            }
            if (parseTree instanceof DB2SQLParser.ProcedureSqlStatementContext) {
                handler = super.visit(parseTree);
            }
        }
        if (StringUtil.isEmpty(condition) || StringUtil.isEmpty(handler)) {
            // 条件或处理语句为空时，直接跳过
            return "";
        }
        // Quotes around the condition value are stripped so it can follow WHEN directly.
        condition = condition.replace("'", "");
        condition = condition.replace("\"", "");
        // A semicolon is appended unless the handler already ends with one. SQLEXCEPTION becomes
        // OTHERS, so a handler for it becomes " WHEN OTHERS THEN <handler>;" followed by a line
        // break.
        handler = handler.trim().endsWith(";") ? handler : (handler + ";");
        if (condition.equalsIgnoreCase("SQLEXCEPTION")) {
            condition = "OTHERS";
        }
        return new StringBuilder(" WHEN ").append(condition).append(" THEN ").append(handler)
                .append(StringUtil.LINE_SEPARATOR).toString();
    }

    @Override
    public String visitCaseStatement(CaseStatementContext ctx) {
        // A label (UidStatementContext) is replaced by its hidden text, so the label itself is
        // dropped. Every other child is translated normally. The same pattern appears in the loop,
        // return, assignment and goto visitors.
        StringBuilder loop = new StringBuilder();
        for (int i = 0; i < ctx.getChildCount(); i++) {
            if (ctx.getChild(i) instanceof DB2SQLParser.UidStatementContext) {
                loop.append(this.visitChannel(ctx.getChild(i).getSourceInterval()));
            } else {
                loop.append(super.visit(ctx.getChild(i)));
            }
        }
        return loop.toString();
    }

    /**
     * 重写访问IF节点.
     *
     * @param ctx IF节点
     * @return if字符串
     */
    @Override
    public String visitIfStatement(IfStatementContext ctx) {
        StringBuilder loop = new StringBuilder();
        for (int i = 0; i < ctx.getChildCount(); i++) {
            if (ctx.getChild(i) instanceof UidStatementContext) {
                loop.append(this.visitChannel(ctx.getChild(i).getSourceInterval()));
            } else {
                // ELSE后面没有过程语句时，跳过ELSE
                if (!ctx.getChild(i).getText().equalsIgnoreCase("ELSE") ||
                        ctx.getChild(i + 1) instanceof ProcedureSqlStatementContext) {
                    loop.append(super.visit(ctx.getChild(i)));
                }
            }
        }
        return loop.toString();
    }

    /**
     * 重写break、leave节点.
     *
     * @param ctx leave语句节点
     * @return break字符串
     */
    @Override
    public String visitLeaveStatement(LeaveStatementContext ctx) {
        // LEAVE, including any label it names, becomes EXIT on a new line. The statement's own
        // leading whitespace is replaced by the line break.
        return new StringBuilder(SystemUtil.LINE_SEPARATOR).append("EXIT").toString();
    }

    /**
     * 循环语句.
     *
     * @param ctx 上下文
     * @return 循环语句字符串
     */
    @Override
    public String visitLoopStatement(DB2SQLParser.LoopStatementContext ctx) {
        // Labels are dropped and everything else is translated unchanged.
        StringBuilder loop = new StringBuilder();
        for (int i = 0; i < ctx.getChildCount(); i++) {
            if (ctx.getChild(i) instanceof DB2SQLParser.UidStatementContext) {
                loop.append(this.visitChannel(ctx.getChild(i).getSourceInterval()));
            } else {
                loop.append(super.visit(ctx.getChild(i)));
            }
        }
        return loop.toString();
    }

    @Override
    public String visitRepeatStatement(DB2SQLParser.RepeatStatementContext ctx) {
        // The closing children are not emitted: the last three when the final child is a label
        // (UidContext), otherwise the last two. For example, ten children ending in a label leave
        // children 0 to 6. A node with too few children produces "".
        StringBuilder repeat = new StringBuilder();
        int count = ctx.getChildCount();
        if (ctx.getChild(count - 1) instanceof DB2SQLParser.UidContext) {
            count -= 3;
        } else {
            count -= 2;
        }
        for (int i = 0; i < count; i++) {
            if (ctx.getChild(i) instanceof DB2SQLParser.UidStatementContext) {
                repeat.append(this.visitChannel(ctx.getChild(i).getSourceInterval()));
            } else {
                repeat.append(super.visit(ctx.getChild(i)));
            }
        }
        return repeat.toString();
    }

    /**
     * 访问while语句节点.
     *
     * @param ctx 上下文
     * @return while字符串
     */
    @Override
    public String visitWhileStatement(WhileStatementContext ctx) {
        // DO becomes " LOOP" and END becomes " END LOOP". Each loses its original hidden text in
        // favour of a single space.
        StringBuilder whileStatement = new StringBuilder();
        for (int i = 0; i < ctx.getChildCount(); i++) {
            if (ctx.getChild(i) instanceof UidStatementContext) {
                // 拼接上一个终结符的隐藏信号
                whileStatement.append(this.visitChannel(ctx.getChild(i).getSourceInterval()));
            } else if (ctx.getChild(i).getText().toUpperCase().equals("DO")) {
                whileStatement.append(" LOOP");
            } else if (ctx.getChild(i).getText().toUpperCase().equals("END")) {
                whileStatement.append(" END LOOP");
                // 跳过下一个节点
                i++;
            } else {
                // 拼接其它节点内容
                whileStatement.append(super.visit(ctx.getChild(i)));
            }
        }
        return whileStatement.toString();
    }

    @Override
    public String visitIterateStatement(DB2SQLParser.IterateStatementContext ctx) {
        // ITERATE, including any label, becomes CONTINUE on a new line.
        return new StringBuilder(SystemUtil.LINE_SEPARATOR).append("CONTINUE").toString();
    }

    @Override
    public String visitReturnStatement(ReturnStatementContext ctx) {
        // A bare FullSelect after RETURN is wrapped in parentheses, and its hidden text ends up
        // inside them. For example, RETURN SELECT ... becomes RETURN( SELECT ...).
        StringBuilder returnStatement = new StringBuilder();
        for (int i = 0; i < ctx.getChildCount(); i++) {
            if (ctx.getChild(i) instanceof DB2SQLParser.UidStatementContext) {
                returnStatement.append(this.visitChannel(ctx.getChild(i).getSourceInterval()));
            } else {
                // 主要针对子查询return语句外没有括号的情况(FullSelectContext)，需要添加括号完善语句
                if (ctx.getChild(i) instanceof FullSelectContext) {
                    returnStatement.append("(").append(super.visit(ctx.getChild(i))).append(")");
                } else {
                    returnStatement.append(super.visit(ctx.getChild(i)));
                }
            }
        }
        return returnStatement.toString();
    }

    @Override
    public String visitAssignmentStatement(AssignmentStatementContext ctx) {
        // Labels are dropped and the rest of the assignment is translated normally.
        StringBuilder assgin = new StringBuilder();
        for (int i = 0; i < ctx.getChildCount(); i++) {
            if (ctx.getChild(i) instanceof DB2SQLParser.UidStatementContext) {
                assgin.append(this.visitChannel(ctx.getChild(i).getSourceInterval()));
            } else {
                assgin.append(super.visit(ctx.getChild(i)));
            }
        }
        return assgin.toString();
    }

    /**
     * 访问for语句节点.
     *
     * @param ctx 上下文
     * @return for字符串
     */
    @Override
    public String visitForStatement(ForStatementContext ctx) {
        // When no loop name appears at child 1 or 2, the loop variable is named CURSOR_RECORD.
        // Translation starts at child 1, or child 2 when child 0 is a label, which is then not
        // emitted. The child just before the start index is emitted first, then the hidden text
        // before the start child, then "CURSOR_RECORD IN". With a loop name present, i stays 0 and
        // visitForLoopName supplies "name IN".
        StringBuilder forStatement = new StringBuilder();
        int i = 0;
        // 没有循环名称
        if (!(ctx.getChild(1) instanceof ForLoopNameContext) && !(ctx.getChild(2) instanceof ForLoopNameContext)) {
            // for循环语句开始，拼接CURSOR_RECORD字段名
            if (ctx.getChild(0) instanceof UidStatementContext) {
                i = 2;
            } else {
                i = 1;
            }
            forStatement.append(super.visit(ctx.getChild(i - 1)))
                    .append(this.visitChannel(ctx.getChild(i).getSourceInterval())).append("CURSOR_RECORD")
                    .append(" IN");
        }
        for (; i < ctx.getChildCount(); i++) {
            if (ctx.getChild(i) instanceof UidStatementContext) {
                // 拼接上一个终结符的隐藏信号
                forStatement.append(this.visitChannel(ctx.getChild(i).getSourceInterval()));
            } else if (ctx.getChild(i) instanceof DB2SQLParser.ForCursorNameContext) {
                // 不拼接ForCursorName
            } else if (ctx.getChild(i) instanceof SelectStatementContext) {
                forStatement.append("(").append(super.visit(ctx.getChild(i))).append(")");
            } else {
                // END becomes " END LOOP" and returns immediately, so any children after END, such
                // as a trailing label, are never emitted. DO becomes " LOOP".
                if (ctx.getChild(i).getText().toUpperCase().equals("END")) {
                    // 遇到end相关节点直接返回
                    forStatement.append(" END LOOP");
                    return forStatement.toString();
                } else if (ctx.getChild(i).getText().toUpperCase().equals("DO")) {
                    forStatement.append(" LOOP");
                } else {
                    forStatement.append(super.visit(ctx.getChild(i)));
                }
            }
        }
        return forStatement.toString();
    }

    /**
     * 访问for语句中的循环名称节点.
     *
     * @param ctx 上下文
     * @return 循环名称字符串
     */
    @Override
    public String visitForLoopName(ForLoopNameContext ctx) {
        // The hidden text comes from before the node's last token. Only the first child's raw text
        // is kept, so anything else in the loop-name node is replaced by " IN".
        return new StringBuilder(this.visitChannel(ctx.getSourceInterval())).append(ctx.getChild(0).getText())
                .append(" IN").toString();
    }

    @Override
    public String visitGotoStatement(GotoStatementContext ctx) {
        // Labels are dropped and the rest of the GOTO is translated normally.
        StringBuilder gotoStatement = new StringBuilder();
        for (int i = 0; i < ctx.getChildCount(); i++) {
            if (ctx.getChild(i) instanceof DB2SQLParser.UidStatementContext) {
                gotoStatement.append(this.visitChannel(ctx.getChild(i).getSourceInterval()));
            } else {
                gotoStatement.append(super.visit(ctx.getChild(i)));
            }
        }
        return gotoStatement.toString();
    }

    @Override
    public String visitCreateProcedureSQLPLStatement(CreateProcedureSQLPLStatementContext ctx) {
        // With showName false, every child up to and including the procedure name is skipped, so
        // output starts after the name. With showName true, isBody starts true, the name branch is
        // never taken, and the name is emitted like any other child.
        StringBuilder procedure = new StringBuilder();
        boolean isBody = showName ? true : false;
        for (int i = 0; i < ctx.getChildCount(); i++) {
            if (!isBody && ctx.getChild(i) instanceof DB2SQLParser.ProcedureNameContext) {
                isBody = true;
            } else if (isBody) {
                // The routine body is introduced with " AS". A single SQL statement is wrapped in
                // BEGIN ... END, with ';' added if its source text lacks one. A compound body is
                // translated first, which fills the declare and exception buffers, and then
                // spliced by convertRoutineBody.
                if (ctx.getChild(i) instanceof RoutineBodyContext) {
                    procedure.append(" AS");
                    if (ctx.getChild(i).getChild(0) instanceof SqlStatementContext) {
                        procedure.append(StringUtil.LINE_SEPARATOR).append("BEGIN").append(StringUtil.LINE_SEPARATOR);
                        procedure.append(super.visit(ctx.getChild(i)));
                        if (!ctx.getChild(i).getText().endsWith(";")) {
                            procedure.append(";");
                        }
                        procedure.append(StringUtil.LINE_SEPARATOR).append("END").append(StringUtil.LINE_SEPARATOR);
                    } else {
                        String body = super.visit(ctx.getChild(i));
                        procedure.append(convertRoutineBody(body));
                    }
                } else {
                    procedure.append(super.visit(ctx.getChild(i)));
                }
            }
        }
        return procedure.toString();
    }

    /**
     * The collected declarations go before the body. The handlers go before the last occurrence of
     * END, found without regard to case. For body "\nBEGIN\n x:=1;\nEND" and handlers "EXCEPTION\n
     * WHEN OTHERS THEN NULL;\n", the result is "\nBEGIN\n x:=1;\nEXCEPTION\n WHEN OTHERS THEN
     * NULL;\nEND", assuming the separator is "\n". With no handlers, or no END, the body is
     * appended unchanged.
     */
    private String convertRoutineBody(String body) {
        StringBuilder result = new StringBuilder();
        if (declare.length() > 0) {
            result.append(declare.toString());
        }
        if ((body.toUpperCase().lastIndexOf("END") == -1) || exception.length() == 0) {
            result.append(body);
        } else {
            int beforeEnd = body.toUpperCase().lastIndexOf("END");
            result.append(body.substring(0, beforeEnd));
            result.append(exception.toString().trim());
            result.append(StringUtil.LINE_SEPARATOR).append(body.substring(beforeEnd));
        }
        // 初始化
        declare.delete(0, declare.length());
        exception.delete(0, exception.length());
        return result.toString();
    }

    /**
     * 过程申明节点.
     *
     * @param ctx 节点
     * @return 过程申明
     */
    @Override
    public String visitProcedureDeclaration(ProcedureDeclarationContext ctx) {
        // Only a declaration whose mode keyword comes before the name (child 1 is the
        // ParameterName) is rewritten; others use the default. The name is moved in front of the
        // mode. For example, "INOUT p INT" becomes "p IN OUT INT", and "IN p INT" becomes "p IN
        // INT", with the space before p placed between the name and the mode.
        if (ctx.getChildCount() < 2 || !(ctx.getChild(1) instanceof ParameterNameContext)) {
            return super.visitProcedureDeclaration(ctx);
        }
        StringBuilder parameter = new StringBuilder();
        parameter.append(ctx.getChild(1).getText());
        String inout = ctx.getChild(0).getText();
        if (StringUtil.equalsIgnoreCase(inout, "INOUT")) {
            parameter.append(" IN OUT");
        } else {
            parameter.append(this.visitChannel(ctx.getChild(1).getSourceInterval())).append(super.visit(ctx.getChild(0)));
        }
        for (int i = 2; i < ctx.getChildCount(); i++) {
            parameter.append(super.visit(ctx.getChild(i)));
        }
        return parameter.toString();
    }

    @Override
    public String visitAsLocator(AsLocatorContext ctx) {
        // AS LOCATOR is dropped.
        return "";
    }

    @Override
    public String visitVersionOption(VersionOptionContext ctx) {
        // Version options are dropped.
        return "";
    }

    @Override
    public String visitCreatePFStatementOptions(CreatePFStatementOptionsContext ctx) {
        // Of all the function options, only a deterministic option can yield output, always as
        // DETERMINISTIC on a new line. A one-token DETERMINISTIC yields it, and so does a
        // two-token option whose second token is something else. "NOT DETERMINISTIC" yields
        // nothing. Every other option is dropped.
        StringBuilder result = new StringBuilder();
        int count = ctx.getChildCount();
        DB2SQLParser.DeterministicOptionContext context;
        for (int i = 0; i < count; i++) {
            if (ctx.getChild(i) instanceof DB2SQLParser.DeterministicOptionContext) {
                context = (DB2SQLParser.DeterministicOptionContext) ctx.getChild(i);
                if (context.getChildCount() == 1
                        && StringUtil.equalsIgnoreCase(context.getText(), "DETERMINISTIC")) {
                    result.append(new StringBuilder(SystemUtil.LINE_SEPARATOR).append("DETERMINISTIC").toString());
                    continue;
                }
                if (context.getChildCount() == 2
                        && !StringUtil.equalsIgnoreCase(context.getChild(1).getText(), "DETERMINISTIC")) {
                    result.append(new StringBuilder(SystemUtil.LINE_SEPARATOR).append("DETERMINISTIC").toString());
                    continue;
                }
            }
        }
        return result.toString();
    }

    @Override
    public String visitLanguageOption(LanguageOptionContext ctx) {
        // LANGUAGE options are dropped.
        return "";
    }

    @Override
    public String visitCreateFunctionName(CreateFunctionNameContext ctx) {
        // The function name is emitted only when showName is set.
        if (showName) {
            return super.visitCreateFunctionName(ctx);
        }
        return "";
    }

    @Override
    public String visitReturnsWord(ReturnsWordContext ctx) {
        // RETURNS becomes RETURN, keeping the hidden text before the node's last token.
        return new StringBuilder(this.visitChannel(ctx.getSourceInterval())).append("RETURN").toString();
    }

    @Override
    public String visitSqlScalarFunctionDefinition(SqlScalarFunctionDefinitionContext ctx) {
        // The body gets " AS". The compound path (convertRoutineBody) is taken only when the
        // body's first child is not a SqlStatement and its first grandchild is a BlockStatement.
        // Any other body is wrapped in BEGIN ... END, with a semicolon added when the source lacks
        // one.
        StringBuilder functionDefinition = new StringBuilder();
        for (int i = 0; i < ctx.getChildCount(); i++) {
            if (ctx.getChild(i) instanceof DB2SQLParser.RoutineBodyContext) {
                functionDefinition.append(" AS");
                if (!(ctx.getChild(i).getChild(0) instanceof SqlStatementContext)
                        && ctx.getChild(i).getChild(0).getChild(0) instanceof BlockStatementContext) {
                    String body = super.visit(ctx.getChild(i));
                    functionDefinition.append(convertRoutineBody(body));
                } else {
                    functionDefinition.append(StringUtil.LINE_SEPARATOR).append("BEGIN").append(StringUtil.LINE_SEPARATOR);
                    functionDefinition.append(super.visit(ctx.getChild(i)));
                    if (!ctx.getChild(i).getText().endsWith(";")) {
                        functionDefinition.append(";");
                    }
                    functionDefinition.append(StringUtil.LINE_SEPARATOR).append("END").append(StringUtil.LINE_SEPARATOR);
                }
            } else {
                functionDefinition.append(super.visit(ctx.getChild(i)));
            }
        }
        return functionDefinition.toString();
    }

    @Override
    public String visitSqlTableFunctionDefinition(SqlTableFunctionDefinitionContext ctx) {
        // Handles the body exactly as the scalar function definition does: BlockStatement bodies
        // get the declare and exception splice, and any other body is wrapped in BEGIN ... END.
        StringBuilder functionDefinition = new StringBuilder();
        for (int i = 0; i < ctx.getChildCount(); i++) {
            if (ctx.getChild(i) instanceof DB2SQLParser.RoutineBodyContext) {
                functionDefinition.append(" AS");
                if (!(ctx.getChild(i).getChild(0) instanceof SqlStatementContext)
                        && ctx.getChild(i).getChild(0).getChild(0) instanceof BlockStatementContext) {
                    String body = super.visit(ctx.getChild(i));
                    functionDefinition.append(convertRoutineBody(body));
                } else {
                    functionDefinition.append(StringUtil.LINE_SEPARATOR).append("BEGIN").append(StringUtil.LINE_SEPARATOR);
                    functionDefinition.append(super.visit(ctx.getChild(i)));
                    if (!ctx.getChild(i).getText().endsWith(";")) {
                        functionDefinition.append(";");
                    }
                    functionDefinition.append(StringUtil.LINE_SEPARATOR).append("END").append(StringUtil.LINE_SEPARATOR);
                }
            } else {
                functionDefinition.append(super.visit(ctx.getChild(i)));
            }
        }
        return functionDefinition.toString();
    }

    @Override
    public String visitCreateTriggerStatement(DB2SQLParser.CreateTriggerStatementContext ctx) {
            // With showName false, only the fourth child is translated; the children before it,
            // including the name, are discarded.
            if (showName) {
                return super.visitCreateTriggerStatement(ctx);
            }
            return super.visit(ctx.getChild(3));
    }



    /**
     * 指定了触发器表名时，替换原有表名.
     *
     * @param ctx 触发器定义上下文节点
     * @return 触发器定义
     */
    @Override
    public String visitTriggerDefinition(DB2SQLParser.TriggerDefinitionContext ctx) {
        // Without a replacement table name, the definition is translated normally. Otherwise each
        // TableName child becomes the replacement padded with spaces. visitTableName, the table
        // callback and upper-casing are not applied to those children.
        if (StringUtil.isEmpty(triggerTableName)) {
            return super.visitTriggerDefinition(ctx);
        }
        StringBuilder triggerDefinition = new StringBuilder();
        for (int i = 0; i < ctx.getChildCount(); i++) {
            if (ctx.getChild(i) instanceof DB2SQLParser.TableNameContext) {
                triggerDefinition.append(" ").append(triggerTableName).append(" ");
            } else {
                triggerDefinition.append(super.visit(ctx.getChild(i)));
            }
        }
        return triggerDefinition.toString();
    }

    /**
     * 由多个关键字组成的BEFORE触发时机，只保留BEFORE.
     *
     * @param ctx 触发关键字上下文节点
     * @return 触发关键字
     */
    @Override
    public String visitTriggerActivationTime(TriggerActivationTimeContext ctx) {
        // A multi-token activation time containing BEFORE is reduced to BEFORE, keeping the hidden
        // text before the node's last token. For example, a three-token phrase ending in BEFORE
        // outputs only that word. Single-token times use the default.
        if (ctx.getText().toUpperCase().contains("BEFORE") && ctx.getChildCount() > 1) {
            return new StringBuilder(this.visitChannel(ctx.getSourceInterval())).append("BEFORE").toString();
        }
        return super.visitTriggerActivationTime(ctx);
    }

    @Override
    public String visitModeDb2Sql(ModeDb2SqlContext ctx) {
        // MODE DB2SQL is dropped.
        return "";
    }

    @Override
    public String visitTriggerDefinitionOption(TriggerDefinitionOptionContext ctx) {
        // Trigger definition options are dropped.
        return "";
    }

    @Override
    public String visitTriggerReference(TriggerReferenceContext ctx) {
        // The clause is emitted unchanged, but its last child's text is recorded as a row name. A
        // double-quoted name is recorded both without and with its quotes; for example, "\"N\""
        // adds N and "\"N\"". This must run before the triggered action so visitCustomName can
        // find the names.
        String triggerReference = super.visitTriggerReference(ctx);
        String triggerRow = ctx.getChild(ctx.getChildCount() - 1).getText();
        if (triggerRow.startsWith("\"") && triggerRow.endsWith("\"") && triggerRow.length() >= 2) {
            triggerRowList.add(triggerRow.substring(1, triggerRow.length() - 1));
        }
        triggerRowList.add(triggerRow);
        return triggerReference;
    }

    @Override
    public String visitTriggeredAction(TriggeredActionContext ctx) {
        // The body is handled as for procedures: a single statement is wrapped in BEGIN ... END,
        // and a compound body goes through convertRoutineBody.
        StringBuilder triggerAction = new StringBuilder();
        for (int i = 0; i < ctx.getChildCount(); i++) {
            if (ctx.getChild(i) instanceof RoutineBodyContext) {
                if (ctx.getChild(i).getChild(0) instanceof DB2SQLParser.SqlStatementContext) {
                    triggerAction.append(StringUtil.LINE_SEPARATOR).append("BEGIN").append(StringUtil.LINE_SEPARATOR);
                    triggerAction.append(super.visit(ctx.getChild(i)));
                    if (!ctx.getChild(i).getText().endsWith(";")) {
                        triggerAction.append(";");
                    }
                    triggerAction.append(StringUtil.LINE_SEPARATOR).append("END").append(StringUtil.LINE_SEPARATOR);
                } else {
                    String body = super.visit(ctx.getChild(i));
                    triggerAction.append(convertRoutineBody(body));
                }
            } else {
                triggerAction.append(super.visit(ctx.getChild(i)));
            }
        }
        // Row names are cleared so they do not turn identifiers of a later trigger into
        // colon-prefixed references.
        triggerRowList.clear();
        return triggerAction.toString();
    }

    /**
     * 将自定义异常字符串存放在内存中.
     */
    @Override
    public String visitSignalStatement(SignalStatementContext ctx) {
        // A leading label is skipped. Each child that is neither a name, a SQLSTATE value nor a
        // signal information is replaced by its hidden text plus RAISE.
        int i = 0;
        ParseTree parseTree;
        if (ctx.getChild(0) instanceof UidStatementContext) {
            i = 1;
        }
        StringBuilder signalStatement = new StringBuilder();
        for (; i < ctx.getChildCount(); i++) {
            parseTree = ctx.getChild(i);
            if (parseTree instanceof UidContext) {
                signalStatement.append(super.visit(parseTree));
            } else if (parseTree instanceof SqlstateValueContext) {
                // Single quotes around the SQLSTATE code are stripped, so '75001' becomes 75001. A
                // matching exception is then declared in the shared declare buffer, and the RAISE
                // names that exception instead of carrying the code inline.
                String errorCode = parseTree.getChild(parseTree.getChildCount() - 1).getText();
                if (errorCode.startsWith("\'") && errorCode.endsWith("\'") && errorCode.length() >= 2) {
                    errorCode = errorCode.substring(1, errorCode.length() - 1);
                }
                // 在声明部分添加对应的自定义异常
                declare.append(StringUtil.LINE_SEPARATOR).append(parseTree.getChild(0).getText())
                        .append("  EXCEPTION FOR ").append(errorCode);
                // The terminating semicolon is deferred when a SIGNAL information clause follows.
                // That clause's branch appends "," plus the message and ";", so the message
                // attaches to this declaration.
                if (ctx.getRuleContext(SignalInformationContext.class, 0) == null) {
                    declare.append(";");
                }
                signalStatement.append(" ").append(parseTree.getChild(0).getText());
            } else if (parseTree instanceof DB2SQLParser.SignalInformationContext) {
                // 拼接异常中的提示信息
                declare.append(",").append(super.visit(parseTree)).append(";");
            } else {
                signalStatement.append(this.visitChannel(parseTree.getSourceInterval())).append("RAISE");
            }
        }
        return signalStatement.toString();
    }

    /**
     * 自定义异常在后面的弹出提示.
     *
     * @param ctx 自定义异常提示信息节点
     * @return 自定义异常提示字符串
     */
    @Override
    public String visitSignalInformation(SignalInformationContext ctx) {
        // Exactly three children yield only the translated middle child. More than three yield the
        // children from index 3 onward. Fewer use the default translation.
        if (ctx.getChildCount() == 3) {
            return super.visit(ctx.getChild(1));
        } else if (ctx.getChildCount() > 3) {
            StringBuilder content = new StringBuilder();
            for (int i = 3; i < ctx.getChildCount(); i++) {
                content.append(super.visit(ctx.getChild(i)));
            }
            return content.toString();
        }
        return super.visitSignalInformation(ctx);
    }


    @Override
    public String visitPrepareStatement(PrepareStatementContext ctx) {
        // Records the statement name and the raw text of its last child, then outputs nothing, so
        // the PREPARE must be visited before any EXECUTE that uses the name.
        prepareMap.put(ctx.getChild(1).getText(), ctx.getChild(ctx.getChildCount() - 1).getText());
        return "";
    }


    @Override
    public String visitDeclareCursorStatement(DeclareCursorStatementContext ctx) {
        StringBuilder cursorStatement = new StringBuilder();
        cursorStatement.append(this.visitChannel(ctx.getSourceInterval()));
        // For需要放在Select语句前面
        String forString = "";
        String curName = "";
        for (int i = 1; i < ctx.getChildCount(); i++) {
            if (ctx.getChild(i) instanceof DB2SQLParser.CursorOption1Context ||
                    ctx.getChild(i) instanceof DB2SQLParser.CursorOption2Context) {
                // 跳过游标选项子句
                continue;
            }
            if (ctx.getChild(i).getText().equalsIgnoreCase("FOR")) {
                forString = super.visit(ctx.getChild(i));
                continue;
            }
            if (ctx.getChild(i) instanceof DB2SQLParser.CursorNameContext) {
                curName = ctx.getChild(i).getText();
            } else if (ctx.getChild(i) instanceof DB2SQLParser.SelectStatementContext) {
                // After FOR is written before the SELECT, execution falls through to append the
                // translated SELECT itself.
                cursorStatement.append(forString);
            } else if (ctx.getChild(i) instanceof DB2SQLParser.StatementNameContext) {
                // 记录游标关联的预编译语句名，供open语句使用
                cusrorStmtMap.put(curName, ctx.getChild(i).getText());
                continue;
            }
            cursorStatement.append(super.visit(ctx.getChild(i)));
        }
        return cursorStatement.toString();
    }

    @Override
    public String visitOpenStatement(OpenStatementContext ctx) {
        // After child 1 (the cursor name), " FOR <statement>" is appended when the DECLARE
        // recorded one. For example, OPEN c1 becomes OPEN c1 FOR s1. The declaration must have
        // been visited first.
        StringBuilder openStatement = new StringBuilder();
        for (int i = 0; i < ctx.getChildCount(); i++) {
            openStatement.append(super.visit(ctx.getChild(i)));
            if (i == 1 && cusrorStmtMap.containsKey(ctx.getChild(i).getText())) {
                // 追加游标关联的预编译语句
                openStatement.append(" FOR ").append(cusrorStmtMap.get(ctx.getChild(i).getText()));
            }
        }
        return openStatement.toString();
    }

    /**
     * 特殊寄存器节点.
     *
     * @param ctx 特殊寄存器节点
     * @return 函数
     */
    @Override
    public String visitSpecialRegister(SpecialRegisterContext ctx) {
        // Matching uses getText, which contains no whitespace, so both "CURRENT DATE" and
        // "CURRENT_DATE" end in DATE. TIMESTAMP and TIME are told apart by their endings, so the
        // order of the checks does not matter.
        if (ctx.getText().toUpperCase().startsWith("CURRENT") && ctx.getText().toUpperCase().endsWith("DATE")) {
            return new StringBuilder(this.visitChannel(ctx.getSourceInterval())).append("CURDATE()").toString();
        }
        if (ctx.getText().toUpperCase().startsWith("CURRENT") && ctx.getText().toUpperCase().endsWith("TIMESTAMP")) {
            return new StringBuilder(this.visitChannel(ctx.getSourceInterval())).append("CURRENT_TIMESTAMP(0)")
                    .toString();
        }
        if (ctx.getText().toUpperCase().startsWith("CURRENT") && ctx.getText().toUpperCase().endsWith("TIME")) {
            return new StringBuilder(this.visitChannel(ctx.getSourceInterval())).append("CURRENT_TIME(0)").toString();
        }
        return super.visitSpecialRegister(ctx);
    }

    @Override
    public String visitScalarFunction(ScalarFunctionContext ctx) {
        // Only the function name is replaced; the arguments come from the surrounding invocation.
        // CHAR and TIMESTAMPDIFF get further argument handling in visitScalarFunctionInvocation.
        // CHAR reaches this method through super.visit there, while TIMESTAMPDIFF uses this
        // mapping only on that method's fallback path.
        if (ctx.getText().equalsIgnoreCase("INT") || ctx.getText().equalsIgnoreCase("INTEGER")) {
            return new StringBuilder(this.visitChannel(ctx.getSourceInterval())).append("TO_NUMBER").toString();
        }
        if (ctx.getText().equalsIgnoreCase("CHAR")) {
            return new StringBuilder(this.visitChannel(ctx.getSourceInterval())).append("TO_CHAR").toString();
        }
        if (ctx.getText().equalsIgnoreCase("TIMESTAMPDIFF")) {
            // DB2中的"TIMESTAMPDIFF"函数，达梦中需要转换为BIGDATEDIFF
            return new StringBuilder(this.visitChannel(ctx.getSourceInterval())).append("BIGDATEDIFF").toString();
        }
        if (ctx.getText().equalsIgnoreCase("DATE")) {
            // DB2中的"DATE"函数，达梦中需要转换为ROUND
            return new StringBuilder(this.visitChannel(ctx.getSourceInterval())).append("ROUND").toString();
        }
        if (ctx.getText().equalsIgnoreCase("POSSTR")) {
            return new StringBuilder(this.visitChannel(ctx.getSourceInterval())).append("POSITION").toString();
        }
        if (ctx.getText().equalsIgnoreCase("DAYS")) {
            // DB2中的"DAYS"函数，达梦中需要转换为TO_DAYS
            return new StringBuilder(this.visitChannel(ctx.getSourceInterval())).append("TO_DAYS").toString();
        }
        if (ctx.getText().equalsIgnoreCase("ROWNUMBER")) {
            // DB2中的"ROWNUMBER"函数，达梦中需要转换为ROW_NUMBER
            return new StringBuilder(this.visitChannel(ctx.getSourceInterval())).append("ROW_NUMBER").toString();
        }
        return super.visitScalarFunction(ctx);
    }

    /**
     * 需将datetime-expression + n Months、Days等日期偏移的表达式进行转换.
     * datetime-expression + n DAY/DAYS、YEAR/YEARS等,转换为对应的表达式.
     *
     * @param ctx 当前节点
     * @return 转换后的语句
     */
    @Override
    public String visitDateOperator(DateOperatorContext ctx) {
        // The amount is the raw text of children 1 and 2 joined. For children d, +, 3, MONTHS the
        // result is ADD_MONTHS(d,+3). DAY or DAYS gives ADD_DAYS(d,+3). For d, -, 2, YEARS the
        // result is DATEADD(YEAR,-2,d). Other units use the default. The operand is trimmed, so
        // the hidden text before the node's last token is used instead.
        String parmater = super.visit(ctx.getChild(0)).trim();
        String num = new StringBuilder(ctx.getChild(1).getText()).append(ctx.getChild(2).getText()).toString();
        String interval = this.visitChannel(ctx.getSourceInterval());
        if (ctx.getChild(3).getText().equalsIgnoreCase("MONTH") || ctx.getChild(3).getText().equalsIgnoreCase("MONTHS")) {
            return new StringBuilder(interval).append("ADD_MONTHS(").append(parmater).append(",").append(num)
                    .append(")").toString();
        }
        if (ctx.getChild(3).getText().equalsIgnoreCase("DAY") || ctx.getChild(3).getText().equalsIgnoreCase("DAYS")) {
            return new StringBuilder(interval).append("ADD_DAYS(").append(parmater).append(",").append(num)
                    .append(")").toString();
        }
        if (ctx.getChild(3).getText().equalsIgnoreCase("YEAR") || ctx.getChild(3).getText().equalsIgnoreCase("YEARS")) {
            return new StringBuilder(interval).append("DATEADD(YEAR,").append(num).append(",").append(parmater)
                    .append(")").toString();
        }
        return super.visitDateOperator(ctx);
    }

    @Override
    public String visitFetchStatement(FetchStatementContext ctx) {
        // Only FETCH, the orientation, a FROM that follows an orientation, the cursor name and the
        // row-fetch clauses are kept. Other children are dropped, including FROM when no
        // orientation precedes it; for example, FETCH FROM c1 INTO x becomes FETCH c1 INTO x.
        boolean hasFrom = false;
        StringBuilder fetchStatement = new StringBuilder();
        for (int i = 0; i < ctx.getChildCount(); i++) {
            if (ctx.getChild(i).getText().equalsIgnoreCase("FETCH")) {
                fetchStatement.append(super.visit(ctx.getChild(i)));
            } else if (ctx.getChild(i) instanceof FetchOrientationContext) {
                fetchStatement.append(super.visit(ctx.getChild(i)));
                hasFrom = true;
            } else if (ctx.getChild(i).getText().equalsIgnoreCase("FROM") && hasFrom) {
                fetchStatement.append(super.visit(ctx.getChild(i)));
            } else if (ctx.getChild(i) instanceof DB2SQLParser.CursorNameContext
                    || ctx.getChild(i) instanceof DB2SQLParser.SingleRowFetchContext
                    || ctx.getChild(i) instanceof DB2SQLParser.MultipleRowFetchContext) {
                fetchStatement.append(super.visit(ctx.getChild(i)));
            }
        }
        return fetchStatement.toString();
    }

    @Override
    public String visitCopyOptions(CopyOptionsContext ctx) {
        // Copy options are dropped.
        return "";
    }

    /**
     * 处理@开头的标识符.
     *
     * @param ctx 上下文
     * @return 去掉@后的标识符
     */
    @Override
    public String visitSqlidentifier(DB2SQLParser.SqlidentifierContext ctx) {
        // A leading @ is removed, so @v becomes v, with its hidden text kept.
        if (ctx.getText().startsWith("@")) {
            return new StringBuilder(this.visitChannel(ctx.getSourceInterval())).append(ctx.getText().substring(1))
                    .toString();
        }
        return super.visitSqlidentifier(ctx);
    }

    @Override
    public String visitBuiltInType(BuiltInTypeContext ctx) {
        // DATE becomes DATETIME. The VARGRAPHIC(100) and VARCHAR(10000) rules match only that
        // exact text, as getText gives it without spaces; other lengths use the default. Both
        // replacements add a leading space after the hidden text.
        if (ctx.getText().equalsIgnoreCase("DATE")) {
            return new StringBuilder(this.visitChannel(ctx.getSourceInterval())).append("DATETIME").toString();
        }
        if (ctx.getText().equalsIgnoreCase("LONG VARCHAR")) {
            return new StringBuilder(this.visitChannel(ctx.getSourceInterval())).append("LONGVARCHAR").toString();
        }
        if (ctx.getText().equalsIgnoreCase("VARGRAPHIC(100)")) {
            return new StringBuilder(this.visitChannel(ctx.getSourceInterval())).append(" VARCHAR(200)").toString();
        }
        if (ctx.getText().equalsIgnoreCase("VARCHAR(10000)")) {
            return new StringBuilder(this.visitChannel(ctx.getSourceInterval())).append(" CLOB").toString();
        }
        return super.visitBuiltInType(ctx);
    }

    @Override
    public String visitTableName(DB2SQLParser.TableNameContext ctx) {
        // The callback runs on every visit, so a table named twice triggers it twice.
        if (func != null) {
            func.apply(ctx);
        }
        String result = "";
        // DB2的虚拟表对应达梦的DUAL
        if (ctx.getText().equalsIgnoreCase("SYSIBM.SYSDUMMY1")) {
            result = new StringBuilder(this.visitChannel(ctx.getSourceInterval())).append(" DUAL").toString();
        } else {
            result = super.visitTableName(ctx);
        }
        return toUpperCase ? result.toUpperCase() : result;
    }

    @Override
    public String visitColumnName(DB2SQLParser.ColumnNameContext ctx) {
        // When upper-casing is enabled, the upper-cased text includes the column's leading hidden
        // text.
        return toUpperCase ? super.visitColumnName(ctx).toUpperCase() : super.visitColumnName(ctx);
    }

    @Override
    public String visitValuesStatement(ValuesStatementContext ctx) {
        // The first child becomes " CALL " after its hidden text. With other than two children,
        // child 1 and the last child are replaced by child 1's hidden text and the middle children
        // are kept. With exactly two, child 1's raw text is used with one outer pair of
        // parentheses removed, so VALUES (f(a, b)) becomes " CALL f(a,b)", since getText drops the
        // inner whitespace.
        StringBuilder valueStatement = new StringBuilder();
        valueStatement.append(this.visitChannel(ctx.getChild(0).getSourceInterval())).append(" CALL ");
        if (ctx.getChildCount() != 2) {
            valueStatement.append(this.visitChannel(ctx.getChild(1).getSourceInterval()));
            for (int i = 2; i < ctx.getChildCount() - 1; i++) {
                valueStatement.append(super.visit(ctx.getChild(i)));
            }
        } else {
            valueStatement.append(this.visitChannel(ctx.getChild(1).getSourceInterval()));
            String expression = ctx.getChild(1).getText();
            if (expression.startsWith("(") && expression.endsWith(")")) {
                valueStatement.append(expression.substring(1, expression.length() - 1));
            } else {
                valueStatement.append(expression);
            }
        }
        return valueStatement.toString();
    }

    /**
     * 改为先创建临时表存放，然后使用select into插入目标表.
     *
     * @param ctx 上下文
     * @return sql语句
     */
    @Override
    public String visitValuesIntoStatement(ValuesIntoStatementContext ctx) {
        // A fresh 8-character name from IdGenerator is used on every call, so repeated
        // translations differ. Children before INTO form the select list, children after it form
        // the targets, and child 0 is skipped. For example, VALUES 1, 2 INTO a, b becomes WITH
        // <id> AS( SELECT 1, 2) SELECT * INTO a, b FROM <id>. Each line starts with a break and
        // the hidden text before VALUES.
        String tempTableName = IdGenerator.generateStrId(8);
        StringBuilder selectString = new StringBuilder();
        StringBuilder intoString = new StringBuilder();
        boolean isSelect = true;
        for (int i = 1; i < ctx.getChildCount(); i++) {
            if (ctx.getChild(i).getText().equalsIgnoreCase("INTO")) {
                isSelect = false;
            } else if (isSelect) {
                selectString.append(super.visit(ctx.getChild(i)));
            } else {
                intoString.append(super.visit(ctx.getChild(i)));
            }
        }
        String space = this.visitChannel(ctx.getChild(0).getSourceInterval());
        return new StringBuilder(StringUtil.LINE_SEPARATOR).append(space).append("WITH ")
                .append(tempTableName).append(" AS(").append(StringUtil.LINE_SEPARATOR).append(space)
                .append("SELECT ").append(selectString).append(")").append(StringUtil.LINE_SEPARATOR)
                .append(space).append("SELECT * INTO ").append(intoString).append(" FROM ").append(tempTableName)
                .toString();
    }

    /**
     * 声明全局临时表语句，按默认方式转换.
     *
     * @param ctx 当前节点
     * @return 转换后sql语句
     */
    @Override
    public String visitDeclareGlobalTemporaryTableStatement(DeclareGlobalTemporaryTableStatementContext ctx) {
        // Kept as an explicit pass-through; the default translation is used.
        return super.visitDeclareGlobalTemporaryTableStatement(ctx);
    }

    @Override
    public String visitExecuteStatement(ExecuteStatementContext ctx) {
        // The first child is followed by " IMMEDIATE". A statement name recorded by PREPARE is
        // replaced by the prepared text; for example, PREPARE s1 FROM v_sql then EXECUTE s1 gives
        // EXECUTE IMMEDIATE v_sql. That text is double-quoted when the lexer reports it as
        // reserved and it is not already quoted. Unrecorded names are translated normally.
        StringBuilder executeStatement = new StringBuilder();
        for (int i = 0; i < ctx.getChildCount(); i++) {
            if (ctx.getChild(i) instanceof DB2SQLParser.StatementNameContext
                    && prepareMap.containsKey(ctx.getChild(i).getText())) {
                String key = prepareMap.get(ctx.getChild(i).getText());
                if (isDmKeyWordReserved(key)) {
                    if (!key.startsWith("\"") || !key.endsWith("\"")) {
                        key = new StringBuilder("\"").append(key).append("\"").toString();
                    }
                }
                executeStatement.append(this.visitChannel(ctx.getChild(i).getSourceInterval())).append(key);
            } else {
                executeStatement.append(super.visit(ctx.getChild(i)));
                if (i == 0) {
                    executeStatement.append(" IMMEDIATE");
                }
            }
        }
        return executeStatement.toString();
    }

    @Override
    public String visitScalarFunctionInvocation(ScalarFunctionInvocationContext ctx) {
        // For CHAR, each comma and the child after it are skipped, so only the first argument
        // survives. The children CHAR, (, d, ",", ISO, ) yield TO_CHAR(d), with the function name
        // renamed through visitScalarFunction.
        if (ctx.getChildCount() > 0 && ctx.getChild(0) instanceof ScalarFunctionContext) {
            if (ctx.getChild(0).getText().equalsIgnoreCase("CHAR")) {
                StringBuilder charFunc = new StringBuilder();
                // 跳过逗号及其后面的参数
                for (int i = 0; i < ctx.getChildCount(); i++) {
                    if (ctx.getChild(i).getText().equals(",")) {
                        i++;
                        continue;
                    }
                    charFunc.append(super.visit(ctx.getChild(i)));
                }
                return charFunc.toString();
            }
            if (ctx.getChild(0).getText().equalsIgnoreCase("TIMESTAMPDIFF")) {
                // The first Expression child's text is parsed as an integer unit code. A second
                // expression with three children, such as t2 - t1, supplies t1 as the start and t2
                // as the end, so TIMESTAMPDIFF(16, t2 - t1) becomes BIGDATEDIFF(DD, t1, t2). Any
                // other second expression is passed as the only time argument.
                try {
                    StringBuilder timestampDiffFunc = new StringBuilder();
                    // DB2中的"TIMESTAMPDIFF"函数，达梦中需要转换为BIGDATEDIFF
                    int type = -1;
                    String startTime = "";
                    String endTime = "";
                    for (int i = 0; i < ctx.getChildCount(); i++) {
                        if (ctx.getChild(i) instanceof DB2SQLParser.ExpressionContext) {
                            if (type < 0) {
                                type = Integer.valueOf(ctx.getChild(i).getText());
                            } else {
                                // 表达式有3个子节点时，分别取出开始时间和结束时间
                                if (ctx.getChild(i).getChildCount() == 3) {
                                    startTime = super.visit(ctx.getChild(i).getChild(2));
                                    endTime = super.visit(ctx.getChild(i).getChild(0));
                                } else {
                                    startTime = super.visit(ctx.getChild(i));
                                }
                            }
                        }
                    }
                    timestampDiffFunc.append(this.visitChannel(ctx.getChild(0).getSourceInterval()));
                    timestampDiffFunc.append("BIGDATEDIFF(");
                    // Codes 1, 2, 4, 8, 16, 32, 64, 128 and 256 map to MICROSECOND, S, MI, HH, DD,
                    // WK, MM, QQ and YY. Any other code is emitted as its number, including -1
                    // when no expression was found.
                    switch (type) {
                        case 1:
                            timestampDiffFunc.append("MICROSECOND");
                            break;
                        case 2:
                            timestampDiffFunc.append("S");
                            break;
                        case 4:
                            timestampDiffFunc.append("MI");
                            break;
                        case 8:
                            timestampDiffFunc.append("HH");
                            break;
                        case 16:
                            timestampDiffFunc.append("DD");
                            break;
                        case 32:
                            timestampDiffFunc.append("WK");
                            break;
                        case 64:
                            timestampDiffFunc.append("MM");
                            break;
                        case 128:
                            timestampDiffFunc.append("QQ");
                            break;
                        case 256:
                            timestampDiffFunc.append("YY");
                            break;
                        // 其它类型直接输出原值
                        default:
                            timestampDiffFunc.append(type);
                            break;
                    }
                    timestampDiffFunc.append(",").append(startTime);
                    if (StringUtil.isNotEmpty(endTime)) {
                        timestampDiffFunc.append(",").append(endTime);
                    }
                    timestampDiffFunc.append(")");
                    return timestampDiffFunc.toString();
                } catch (Exception e) {
                    return super.visitScalarFunctionInvocation(ctx);
                }
            }
        }
        return super.visitScalarFunctionInvocation(ctx);
    }

    /**
     * 创建Summary表名解析，DB2的Summary表对应dm的MATERIALIZED VIEW.
     *
     * @param ctx Summary表名解析节点
     * @return Summary表名字符串
     */
    @Override
    public String visitCreateSummaryTableName(CreateSummaryTableNameContext ctx) {
        // With showName set, the header becomes "CREATE MATERIALIZED VIEW" followed by the
        // translated last child. Otherwise the header is dropped entirely.
        if (showName) {
            return new StringBuilder("CREATE MATERIALIZED VIEW ")
                    .append(super.visit(ctx.getChild(ctx.getChildCount() - 1))).toString();
        } else {
            return "";
        }
    }

    /**
     * 创建物化视图表名表达式.
     *
     * @param ctx 实体化解析节点
     * @return 实体化字符串
     */
    @Override
    public String visitCreateMaterializedQueryTableStatement(CreateMaterializedQueryTableStatementContext ctx) {
        // With showName set, the header child and the definition child are concatenated. Otherwise
        // only the definition (child 1) is returned, and any further children are not emitted.
        if (showName) {
            return new StringBuilder(String.valueOf(super.visit(ctx.getChild(0)))).append(super.visit(ctx.getChild(1)))
                    .toString();
        }
        return super.visit(ctx.getChild(1));
    }

    /**
     * 去掉物化视图定义中的括号，只保留括号前的隐藏信道内容.
     *
     * @param ctx 实体化内容节点
     * @return 实体化内容字符串
     */
    @Override
    public String visitMaterializedQueryDefinition(MaterializedQueryDefinitionContext ctx) {
        // Each parenthesis is replaced by its own hidden text, so spacing is kept while the
        // brackets go.
        StringBuilder mqtDefinition = new StringBuilder();
        for (int i = 0; i < ctx.getChildCount(); i++) {
            if (ctx.getChild(i).getText().equals("(") || ctx.getChild(i).getText().equals(")")) {
                mqtDefinition.append(this.visitChannel(ctx.getChild(i).getSourceInterval()));
            } else {
                mqtDefinition.append(super.visit(ctx.getChild(i)));
            }
        }
        return mqtDefinition.toString();
    }

    @Override
    public String visitRefreshableTableOptions(RefreshableTableOptionsContext ctx) {
        // Refreshable table options are dropped.
        return "";
    }

    @Override
    public String visitRefreshDeferredPhrase(RefreshDeferredPhraseContext ctx) {
        StringBuilder refreshDef = new StringBuilder();
        // The first child is replaced by BUILD after its hidden text, and child 1 is appended
        // translated. Children after index 1 are not emitted.
        refreshDef.append(this.visitChannel(ctx.getChild(0).getSourceInterval())).append("BUILD");
        refreshDef.append(super.visit(ctx.getChild(1)));
        return refreshDef.toString();
    }

    /**
     * 存在关键字名称时，添加双引号.
     *
     * @param ctx 位置名上下文节点
     * @return 位置名称
     */
    @Override
    public String visitLocationName(LocationNameContext ctx) {
        // Quoting applies only when the whole text is reserved and the first grandchild is a plain
        // Sqlidentifier. A reserved name X becomes "X", or "X" upper-cased when toUpperCase is
        // set. A name already wrapped in double quotes is kept as is.
        if (isDmKeyWordReserved(ctx.getText())
                && ctx.getChild(0).getChild(0) instanceof DB2SQLParser.SqlidentifierContext) {
            String name = ctx.getText();
            if (!(ctx.getText().startsWith("\"") && ctx.getText().endsWith("\""))) {
                name = new StringBuilder("\"").append(name).append("\"").toString();
            }
            return new StringBuilder(this.visitChannel(ctx.getSourceInterval()))
                    .append(toUpperCase ? name.toUpperCase() : name).toString();
        }
        return super.visitLocationName(ctx);
    }

    /**
     * 存在关键字名称时，添加双引号.
     *
     * @param ctx 模式名上下文节点
     * @return 模式名称
     */
    @Override
    public String visitSchemaName(DB2SQLParser.SchemaNameContext ctx) {
        // Same quoting rule as visitLocationName: a reserved plain identifier is wrapped in double
        // quotes unless already quoted, and upper-cased only when toUpperCase is set.
        if (isDmKeyWordReserved(ctx.getText())
                && ctx.getChild(0).getChild(0) instanceof DB2SQLParser.SqlidentifierContext) {
            String name = ctx.getText();
            if (!(ctx.getText().startsWith("\"") && ctx.getText().endsWith("\""))) {
                name = new StringBuilder("\"").append(name).append("\"").toString();
            }
            return new StringBuilder(this.visitChannel(ctx.getSourceInterval()))
                    .append(toUpperCase ? name.toUpperCase() : name).toString();
        }
        return super.visitSchemaName(ctx);
    }

    /**
     * 存在关键字名称时，添加双引号；触发器行引用名前添加冒号.
     *
     * @param ctx 自定义名上下文节点
     * @return 自定义名称
     */
    @Override
    public String visitCustomName(CustomNameContext ctx) {
        // Names are compared without regard to case against the recorded REFERENCING names. A
        // match is prefixed with ':', so a custom name n, when N was recorded, becomes :n.
        // Reserved names are also double-quoted. Unlike location and schema names, no upper-casing
        // is applied on these paths.
        boolean isTriggerRowName = false;
        if (triggerRowList.size() > 0) {
            for (String name : triggerRowList) {
                if (ctx.getText().equalsIgnoreCase(name)) {
                    isTriggerRowName = true;
                    break;
                }
            }
        }
        if (isDmKeyWordReserved(ctx.getText())
                && ctx.getChild(0).getChild(0) instanceof DB2SQLParser.SqlidentifierContext) {
            String name = ctx.getText();
            if (!(ctx.getText().startsWith("\"") && ctx.getText().endsWith("\""))) {
                name = new StringBuilder("\"").append(name).append("\"").toString();
            }
            if (isTriggerRowName) {
                return new StringBuilder(this.visitChannel(ctx.getSourceInterval())).append(":").append(name)
                        .toString();
            }
            return new StringBuilder(this.visitChannel(ctx.getSourceInterval())).append(name).toString();
        }
        if (isTriggerRowName) {
            return new StringBuilder(this.visitChannel(ctx.getSourceInterval())).append(":").append(ctx.getText())
                    .toString();
        }
        return super.visitCustomName(ctx);
    }

    @Override
    public String visitDataType(DataTypeContext ctx) {
        // The lookup key is the translated type text, trimmed and upper-cased, so types are
        // matched after visitBuiltInType has run. The key keeps any whitespace inside the type
        // text. On a match, the mapped type replaces the whole node, preceded by the hidden text
        // before its last token.
        String dataType = super.visitDataType(ctx);
        if (dialectAdapter == null) {
            return dataType;
        }
        Map<String, String> dataTypeMap = dialectAdapter.getDataTypeMap();
        if (dataTypeMap.containsKey(dataType.trim().toUpperCase())) {
            dataType = dataTypeMap.get(dataType.trim().toUpperCase());
            return new StringBuilder(this.visitChannel(ctx.getSourceInterval())).append(dataType).toString();
        }
        return dataType;
    }

    /**
     * select column 语句中需要进行一些转换操作.
     *
     * @param ctx select的列上下文
     * @return 转换后的字符串
     */
    @Override
    public String visitSelectColumns(SelectColumnsContext ctx) {
        // The column list is compared with spaces removed, against two exact expressions. A match
        // is replaced by a fixed TO_CHAR of SYSDATE, with a single leading space instead of the
        // original hidden text. Anything else is translated normally.
        String columnValue = ctx.getText().replaceAll(" ", "");
        for (int i = 0; i < ctx.getChildCount(); i++) {
            ctx.getChild(i).getText();
        }
        if (columnValue.equalsIgnoreCase("BIGINT(CURRENTTIMESTAMP)*100+INT(RAND()*100)")) {
            return " TO_CHAR(SYSDATE(),'YYYYMMDDHH24MISSFF2')";
        }
        if (columnValue.equalsIgnoreCase("SUBSTR(CHAR(BIGINT(CURRENTTIMESTAMP)),1,8)")) {
            return " TO_CHAR(SYSDATE,'YYYYMMDD')";
        }
        return super.visitSelectColumns(ctx);
    }

    @Override
    public String visitNumberingSpecification(NumberingSpecificationContext ctx) {
        // The first child becomes ROW_NUMBER after its hidden text, and the remaining children are
        // translated normally.
        StringBuilder numberingSpecification = new StringBuilder();
        numberingSpecification
                .append(new StringBuilder(this.visitChannel(ctx.getChild(0).getSourceInterval())).append("ROW_NUMBER")
                        .toString());
        for (int i = 1; i < ctx.getChildCount(); i++) {
            numberingSpecification.append(super.visit(ctx.getChild(i)));
        }
        return numberingSpecification.toString();
    }

    @Override
    public String visitIsolationClause(IsolationClauseContext ctx) {
        // The isolation clause is dropped, leaving only the hidden text before its last token so
        // the surrounding layout is kept.
        return this.visitChannel(ctx.getSourceInterval());
    }

}

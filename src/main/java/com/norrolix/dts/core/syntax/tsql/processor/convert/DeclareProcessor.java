/*
 * Converts T-SQL DECLARE statements by collecting them while the tree is walked and emitting them
 * together at the head of the enclosing function, procedure or trigger body, or of a batch.
 * needProcess adds each non-table DECLARE and each cursor declaration to declares. On reaching a
 * body or batch, it first visits the body's first child so that nested declarations are collected,
 * and claims the node only if any were found. doProcess turns each collected declaration in place
 * into its addBlockDtsComment form; at the body or batch it writes getDeclaresStr's output before
 * the body and then clears the list. A cursor whose select reads a temp table (a name starting
 * with #) is declared by name only, and its converted select is held in cursorFromTempTableMap
 * until the matching OPEN emits it as OPEN ... FOR.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.antlr.v4.runtime.tree.ParseTree;

public class DeclareProcessor extends BaseConvertProcessor {
    /**
     * Declarations seen since the last body or batch was emitted, in visit order; cleared by
     * getDeclaresStr and after each body or batch is written.
     */
    private List<ParseTree> declares = new ArrayList<>();
    /**
     * Set as a side effect whenever needProcess checks a Full_table_name or Table_name node, so
     * after a select is visited it holds the result for the last table name reached; for example,
     * SELECT * FROM #t leaves it true.
     */
    private boolean fromTempTable = false;
    /**
     * Maps raw cursor name text to the converted text of its select, for cursors over temp tables
     * only. An entry is added when the DECLARE CURSOR is checked and removed when the OPEN is
     * emitted; keys are compared case-sensitively.
     */
    private Map<String, String> cursorFromTempTableMap = new HashMap<>();
    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult) {
        if (isNode(ctx, TSqlParser.Declare_statementContext.class)) {
            // A declare_statement whose first child is not the DECLARE keyword (compared
            // case-insensitively) is collected whole.
            if (!ctx.getChild(0).getText().equalsIgnoreCase("declare")) {
                declares.add(ctx);
                return true;
            }
            // With the DECLARE keyword, only non-table declarations are collected; table variables
            // are claimed by DeclareTableProcessor's needProcess instead.
            boolean tableType = ((TSqlParser.Declare_statementContext) ctx).tabletype != null;
            if (!tableType) {
                declares.add(ctx);
                return true;
            }
        }
        if(isNode(ctx, TSqlParser.Declare_localsContext.class)) {
            // Claimed only with at least two children, as in a comma-separated list, so that
            // doProcess can end each local with its own semicolon.
            if(ctx.getChildCount() >= 2) {
                return true;
            }
        }
        if(isNode(ctx, TSqlParser.Declare_cursorContext.class)) {
            TSqlParser.Declare_cursorContext declareNode = (TSqlParser.Declare_cursorContext)ctx;
            // Visiting the cursor's select, whether direct or under declare_set_cursor, runs
            // needProcess on its table names and so sets fromTempTable. The flag is reset first so
            // that a select without a table name reads as false.
            if(declareNode.select != null || (declareNode.declare_set_cursor != null && declareNode.declare_set_cursor.select != null)) {
                fromTempTable = false;
                visitChild(visitor, declareNode.select != null ? declareNode.select : declareNode.declare_set_cursor.select);
            }
            // For a temp-table source the select is visited again to capture its converted text
            // for the later OPEN.
            if(fromTempTable) {
                if(declareNode.select != null) {
                    cursorFromTempTableMap.put(declareNode.cursor_name().getText(), visitChild(visitor, declareNode.select));
                }
                if(declareNode.declare_set_cursor != null && declareNode.declare_set_cursor.select != null) {
                    cursorFromTempTableMap.put(declareNode.cursor_name().getText(), visitChild(visitor, declareNode.declare_set_cursor.select));
                }
            }
            // Every cursor declaration is collected, whatever its source.
            declares.add(ctx);
            return true;
        }
        if(isNode(ctx, TSqlParser.Open_cursor_statementContext.class)) {
            // OPEN is claimed only for cursors with a stored temp-table select; other OPENs pass
            // through unchanged.
            if(null != cursorFromTempTableMap.get(((TSqlParser.Open_cursor_statementContext) ctx).name.getText())) {
                return true;
            }
        }
        if(isNode(ctx, TSqlParser.Full_table_nameContext.class)) {
            // Only inspected to set fromTempTable; returning false leaves table names to other
            // processors.
            fromTempTable = null != ((TSqlParser.Full_table_nameContext) ctx).table && isTempTable(((TSqlParser.Full_table_nameContext) ctx).table);
            return false;
        }
        if(isNode(ctx, TSqlParser.Table_nameContext.class)) {
            fromTempTable = isTempTable(((TSqlParser.Table_nameContext) ctx).table);
            return false;
        }
        if (isNode(ctx, new Class[]{TSqlParser.Func_body_returns_scalar_bodyContext.class, TSqlParser.Func_body_returns_table_bodyContext.class,
                TSqlParser.Create_or_alter_procedure_bodyContext.class, TSqlParser.Create_or_alter_trigger_bodyContext.class})) {
            // The first child is visited before deciding so that nested DECLAREs fill declares;
            // with none found, the body is left to other processors.
            visitChild(visitor, ctx, 0);
            if (declares.size() > 0) {
                return true;
            }
        }
        if (isNode(ctx, TSqlParser.Batch_sqlsContext.class)) {
            // The same pre-visit applies to a whole batch.
            visitChild(visitor, ctx, 0);
            if (declares.size() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Strips one outer pair of double quotes and then one outer pair of square brackets before
     * checking for a leading #. For example, [#tmp] becomes #tmp and gives true, while tmp gives
     * false.
     */
    private boolean isTempTable(TSqlParser.Id_Context idNode) {
        String text = idNode.getText().trim();
        //去除双引号
        if (text.startsWith("\"") && text.endsWith("\"")) {
            text = text.substring(1, text.length() - 1);
        }
        //去除中括号
        if (text.startsWith("[") && text.endsWith("]")) {
            text = text.substring(1, text.length() - 1);
        }
        return text.startsWith("#");
    }

    /**
     * Visits the cursor's own select and tells whether it reads a temp table.
     */
    private boolean isCursorFromTempTable(BaseParseTreeVisitor visitor, TSqlParser.Declare_cursorContext cursorNode) {
        // Reset so that a select with no table name reports false instead of a value left over
        // from an earlier visit.
        fromTempTable = false;
        if (cursorNode.select != null) {
            visitChild(visitor, cursorNode.select);
        } else if (cursorNode.declare_set_cursor != null && cursorNode.declare_set_cursor.select != null) {
            visitChild(visitor, cursorNode.declare_set_cursor.select);
        }
        return fromTempTable;
    }

    /**
     * The in-place declaration goes through addBlockDtsComment, because the live declaration is
     * written again by getDeclaresStr at the head of the enclosing body.
     */
    private String processDeclare(BaseParseTreeVisitor visitor, ParseTree ctx, String comment) {
        return addBlockDtsComment(visitor, comment);
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult) {
        if (isNode(ctx, TSqlParser.Declare_statementContext.class)) {
            if (!ctx.getChild(0).getText().equalsIgnoreCase("declare")) {
                // Without the DECLARE keyword the whole converted node is used; with it, child 1
                // (the text after DECLARE) is used. This matches what getDeclaresStr emits for the
                // same node.
                return processDeclare(visitor, ctx, visit(visitor,ctx));
            }
            boolean tableType = ((TSqlParser.Declare_statementContext) ctx).tabletype != null;
            if (!tableType) {
                return processDeclare(visitor, ctx, visitChild(visitor,ctx,1));
            }
            // Table-type declarations yield null here; needProcess never claims them.
            return null;
        }
        if(isNode(ctx, TSqlParser.Declare_localsContext.class)) {
            StringBuilder text = new StringBuilder();
            // Only Declare_local children are kept, and each is followed by ";", so the commas are
            // dropped; @a INT, @b INT becomes the two converted locals, each ending in a
            // semicolon.
            for(int i = 0; i< ctx.getChildCount(); i++) {
                if(ctx.getChild(i) instanceof TSqlParser.Declare_localContext) {
                    text.append(visitChild(visitor, ctx.getChild(i))).append(";");
                }
            }
            return text.toString();
        }
        if(isNode(ctx, TSqlParser.Declare_cursorContext.class)) {
            return processDeclare(visitor, ctx, ctx.getText());
        }
        if(isNode(ctx, TSqlParser.Open_cursor_statementContext.class)) {
            StringBuilder text = new StringBuilder();
            boolean hasSemi = false;
            // Every child except ";" is converted and appended, then " FOR " and the stored select
            // are added. For example, OPEN c; with a stored SELECT a FROM #t yields OPEN c FOR
            // SELECT a FROM #t;.
            for(int i = 0; i < ctx.getChildCount(); i++) {
                if(";".equals(ctx.getChild(i).getText())) {
                    hasSemi = true;
                } else {
                    text.append(visitChild(visitor, ctx.getChild(i)));
                }
            }
            String cursorName = ((TSqlParser.Open_cursor_statementContext)ctx).name.getText();
            text.append(" FOR ").append(cursorFromTempTableMap.get(cursorName));
            // Removed so that a later OPEN of the same cursor is no longer claimed.
            cursorFromTempTableMap.remove(cursorName);
            // The semicolon is restored only if the source had one and the text does not already
            // end with one.
            if(hasSemi && text.charAt(text.length() - 1) != ';') {
                text.append(";");
            }
            return text.toString();
        }
        if (isNode(ctx, new Class[]{TSqlParser.Func_body_returns_scalar_bodyContext.class, TSqlParser.Func_body_returns_table_bodyContext.class,
                TSqlParser.Create_or_alter_procedure_bodyContext.class, TSqlParser.Create_or_alter_trigger_bodyContext.class})) {
            StringBuffer text = new StringBuffer();
            // Collected declarations come first, then either the text another processor already
            // produced for this node or the converted first child.
            text.append(getDeclaresStr(visitor, ctx));
            if (otherProcessorResult != null) {
                text.append(otherProcessorResult);
            } else {
                text.append(visitChild(visitor, ctx, 0));
            }
            declares.clear();
            return text.toString();
        }
        if (isNode(ctx, TSqlParser.Batch_sqlsContext.class)) {
            StringBuffer text = new StringBuffer();
            // A batch gets an explicit DECLARE header. Its statements are wrapped in BEGIN and END
            // only when no other processor supplied the text.
            text.append("DECLARE").append(StringUtil.LINE_SEPARATOR);
            text.append(getDeclaresStr(visitor, ctx));
            if (otherProcessorResult != null) {
                text.append(otherProcessorResult);
            } else {
                text.append("BEGIN").append(StringUtil.LINE_SEPARATOR);
                text.append(visitChild(visitor, ctx, 0));
                text.append("END").append(StringUtil.LINE_SEPARATOR);
            }
            declares.clear();
            return text.toString();
        }
        return null;
    }

    @Override
    protected void endProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {

    }

    /**
     * Builds one line per collected declaration, after a leading space, and empties the list so
     * that each declaration is emitted once.
     */
    private String getDeclaresStr(BaseParseTreeVisitor visitor, ParseTree ctx) {
        StringBuilder text = new StringBuilder();
        text.append(" ");
        for (ParseTree declare : declares) {
            if (isNode(declare, TSqlParser.Declare_statementContext.class)) {
                // The same split as in doProcess: a whole node without the DECLARE keyword,
                // otherwise child 1, so the head of the body matches what was taken out in place.
                if (!declare.getChild(0).getText().equalsIgnoreCase("declare")) {
                    text.append(addEndSemi(visit(visitor,declare)));
                    continue;
                }
                boolean tableType = ((TSqlParser.Declare_statementContext) declare).tabletype != null;
                if (!tableType) {
                    text.append(addEndSemi(visitChild(visitor,declare,1)));
                }
            }
            if(isNode(declare, TSqlParser.Declare_cursorContext.class)) {
                TSqlParser.Declare_cursorContext cursorNode = (TSqlParser.Declare_cursorContext)declare;
                StringBuilder text1 = new StringBuilder();
                // Starts with visitChannel output for the declaration's source interval.
                text1.append(visitor.visitChannel(declare.getSourceInterval()));
                // Checks each collected cursor's own select. Without a CURSOR
                // keyword, or for a temp-table source, only the name is declared and the select
                // comes at OPEN.
                if(isCursorFromTempTable(visitor, cursorNode) || cursorNode.CURSOR() == null) {
                    text1.append(visitChild(visitor, cursorNode.cursor_name()));
                    text1.append(" CURSOR;");
                } else {
                    text1.append(" CURSOR ");
                    text1.append(visitChild(visitor,cursorNode.cursor_name()));
                    boolean begin = false;
                    // Otherwise it writes CURSOR and the name, then copies every child after the
                    // CURSOR token, skipping the first two children. DECLARE c CURSOR FOR SELECT
                    // ... thus becomes CURSOR c FOR SELECT ....
                    for(int i = 2; i < cursorNode.getChildCount(); i++) {
                        if(cursorNode.getChild(i) == cursorNode.CURSOR()) {
                            begin = true;
                        } else {
                            if(begin) {
                                text1.append(visitChild(visitor, cursorNode.getChild(i)));
                            }
                        }
                    }
                }
                // Guarantees a terminating semicolon before addEndSemi runs on the cursor text.
                if(!text1.toString().trim().endsWith(";")){
                    text1.append(";");
                }
                text.append(addEndSemi(text1.toString()));
            }
            // A line separator follows every entry, including table-type statements that add no
            // text.
            text.append(StringUtil.LINE_SEPARATOR);
        }
        declares.clear();
        return text.toString();
    }

    @Override
    public boolean existRelatedProcessor() {
        return true;
    }

    @Override
    public int getRelatedOrder() {
        return 1;
    }

    @Override
    public String doGetDesc() {
        return buildDesc("SQLSERVER DECLARE","DM DECLARE(LOCATION AND FORMAT)");
    }

    @Override
    public boolean isFullStatement() {
        return true;
    }
}

/*
 * Base for rules that turn one parse-tree node into converted SQL text. A visitor calls process,
 * which asks needProcess whether the node matches, runs doProcess for the replacement text and
 * then endProcess, even when doProcess throws; the defaults match nothing. The other members are
 * helpers that subclasses share: exact node-class tests, descendant search, visiting child ranges
 * through the visitor, wrapping text in DTS block or line comments, regex keyword edits, and
 * splitting one node into one statement per chosen child. Each rule also reports its kind, a
 * description, a name and an enabled flag.
 */
package com.norrolix.dts.core.syntax;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.convert.SyntaxStmtType;

import dm.lexer.BaseNlex;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.TerminalNodeImpl;

public abstract class AbstractRuleProcessor {

	/**
	 * Rule kinds returned by getType and spelled out by getTypeStr.
	 */
	public static final int TYPE_ADD = 1;
	public static final int TYPE_CONVERT = 2;
	public static final int TYPE_REMOVE = 3;

	/**
	 * Enabled flag: BaseEstimateVisitor sets it from the rule's checked state, and when it is
	 * false it reports a match without calling doProcess.
	 */
	private boolean add = true;
	protected BaseItem item;

	/**
	 * A PRINT statement that subclasses can emit in place of SQL.
	 */
	protected final String EMPTY_SQL = "PRINT \"EMPTY SQL BY DM_DTS\";";

	protected static final String CURR_SCHEMA = "SF_GET_SCHEMA_NAME_BY_ID(CURRENT_SCHID)";


	/**
	 * 基类处理方法
	 *
	 * @param visitor              处理上下文
	 * @param ctx                  当前处理节点
	 * @param otherProcessorResult 其他处理转换结果
	 * @return 当前处理转换结果
	 */
	public String process(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult) {
		// A null return tells the caller this rule did not handle the node; in that case neither
		// doProcess nor endProcess runs.
		if (!needProcess(visitor, ctx, otherProcessorResult)) {
			return null;
		}
		// The finally block makes endProcess run whether doProcess returns or throws, so per-node
		// cleanup in a subclass is not skipped.
		try {
			return doProcess(visitor, ctx, otherProcessorResult);
		} finally {
			endProcess(visitor, ctx, otherProcessorResult);
		}
	}

	/**
	 * Applies fun to node when node is exactly of class clazz (as isNode), for rules that override
	 * process.
	 *
	 * @return the result of fun, or null when node is of another class
	 */
	@SuppressWarnings("unchecked")
	protected <T extends ParseTree> String process(ParseTree node, Class<T> clazz, Function<T, String> fun) {
		// This is an exact class comparison, so a subclass of clazz does not match.
		if (!isNode(node, clazz)) {
			return null;
		}
		// The unchecked cast holds because isNode has just confirmed that the runtime class is
		// exactly clazz.
		return fun.apply((T) node);
	}

	/**
	 * Rules that override process itself leave needProcess and doProcess as they are: such a rule
	 * matches nothing here.
	 */
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult) {
		return false;
	}

	/**
	 * Reached from process only after needProcess returns true; a null result means no
	 * replacement.
	 */
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult) {
		return null;
	}

	/**
	 * Empty hook that runs in process's finally block, and that BaseEstimateVisitor calls after a
	 * rule matches.
	 */
	protected void endProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult) {
	}

	/**
	 * Node is operable type
	 *
	 * @param ctx
	 * @param clazz
	 * @return
	 */
	protected boolean isNode(ParseTree ctx, Class clazz) {
		// Uses getClass().equals rather than instanceof, so a node whose class extends clazz gives
		// false.
		return ctx.getClass().equals(clazz);
	}

	/**
	 * Node is operable type
	 *
	 * @param ctx
	 * @param clazzs
	 * @return
	 */
	protected boolean isNode(ParseTree ctx, Class... clazzs) {
		// Returns true on the first exact match; an empty varargs array gives false.
		for (Class clazz : clazzs) {
			if (ctx.getClass().equals(clazz)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Get all specified types of nodes
	 *
	 * @param ctx
	 * @param clazz Specified type
	 * @return
	 */
	protected List<ParseTree> getNodes(ParseTree ctx, Class clazz) {
		// Depth-first search that stops descending at a match: a matching child is added but not
		// searched further, so same-class nodes nested inside it are not returned, and ctx itself
		// is never tested.
		List<ParseTree> nodeList = new ArrayList<>();
		for (int i = 0; i < ctx.getChildCount(); i++) {
			//terminal node, continue
			if (ctx.getChild(i) instanceof TerminalNodeImpl) {
				continue;
			}
			// Compares fully qualified class names, so only the exact type matches.
			if (ctx.getChild(i).getClass().getName().equals(clazz.getName())) {
				nodeList.add(ctx.getChild(i));
			} else {
				nodeList.addAll(getNodes(ctx.getChild(i), clazz));
			}
		}
		return nodeList;
	}

	protected boolean isDmKeyWordReserved(String id) {
		return BaseNlex.nlex_is_keyword_reserved_2(id);
	}

	/**
	 * 不同数据类型映射
	 */
	protected String mapDataType(BaseParseTreeVisitor visitor, String dataType) {
		// The dialect map is keyed by upper-case type names, so an input of "int" is looked up as
		// "INT".
		Map<String, String> dataTypeMap = visitor.getDialectAdapter().getDataTypeMap();
		if (dataTypeMap.containsKey(dataType.toString().toUpperCase())) {
			String destDataType = dataTypeMap.get(dataType.toString().toUpperCase());
			// If the target differs only in case, the caller's spelling is kept: mapping int to
			// INT returns int.
			if (StringUtil.equalsIgnoreCase(dataType, destDataType)) {
				return dataType;
			}
			return destDataType;
		}
		// A type with no map entry passes through unchanged.
		return dataType;
	}

	/**
	 * 子节点
	 *
	 * @param visitor
	 * @param ctx
	 * @param start
	 * @param end
	 * @return
	 */
	protected String visitChild(BaseParseTreeVisitor visitor, ParseTree ctx, int start, int end) {
		// Joins the visited text of children start to end-1; end is exclusive.
		StringBuffer text = new StringBuffer();
		// The node's channel text comes first only when start is not 0.
		if (start != 0) {
			text.append(visitor.visitChannel(ctx));
		}
		List<String> values = new ArrayList<String>();
		for (int i = start; i < end; i++) {
			String value = visitChild(visitor, ctx.getChild(i));
			// A child whose visit yields null adds nothing; the visitor's aggregateChildResult
			// joins the remaining values.
			if (value != null) {
				values.add(value);
			}
		}
		visitor.aggregateChildResult(text, values);
		return text.toString();
	}

	protected String visitChild(BaseParseTreeVisitor visitor, ParseTree ctx, int start) {
		return visitChild(visitor, ctx, start, ctx.getChildCount());
	}


	protected String addToComment(BaseParseTreeVisitor visitor, String source, String dest) {
		StringBuilder text = new StringBuilder();
		// Produces, for example, "NUMBER" TO "DECIMAL" inside a DTS block comment.
		text.append("\"").append(source).append("\" TO \"").append(dest).append("\"");
		return addBlockDtsComment(visitor, text.toString());
	}

	/**
	 * Wraps the text in a DTS block comment, dropping nested comment markers.
	 */
	public static String addBlockDtsComment(BaseParseTreeVisitor visitor, String comment) {
		try {
			comment = comment.replaceAll("\\/\\*", "");
			comment = comment.replaceAll("\\*\\/", "");
		} catch (Exception e) {
		}
		StringBuilder text = new StringBuilder();
		text.append(StringUtil.LINE_SEPARATOR).append(BaseParseTreeVisitor.BLOCK_COMMENT_START);
		// Also strips the visitor's own comment markers, with * escaped so it matches literally;
		// visitor is never read, so the null passed by the one-argument overload works.
		text.append(comment.replaceAll(BaseParseTreeVisitor.BLOCK_COMMENT_START.replace("*", "\\*"), "")
				.replaceAll(BaseParseTreeVisitor.BLOCK_COMMENT_END.replace("*", "\\*"), "")
		);
		text.append("*/").append(StringUtil.LINE_SEPARATOR);
		return text.toString();
	}

	protected static String addBlockDtsComment(String comment) {
		return addBlockDtsComment(null, comment);
	}

	/**
	 * Wraps the text in a DTS line comment.
	 */
	public static String addLineDtsComment(BaseParseTreeVisitor visitor, String comment) {
		// The result is a line break, the fixed convert marker, the text, a semicolon and a line
		// break; visitor is not read.
		StringBuilder text = new StringBuilder();
		text.append(StringUtil.LINE_SEPARATOR);
		text.append("--***DMDTS CONVERT*** ");
		text.append(comment);
		text.append(";");
		text.append(StringUtil.LINE_SEPARATOR);
		return text.toString();
	}

	public boolean existRelatedProcessor() {
		// Returning true makes BaseEstimateVisitor keep trying later rules after this one matches.
		return false;
	}

	public int getRelatedOrder() {
		return 0;
	}


	protected String addEndSemi(String text) {
		// Text that is wholly a block comment, as isBlockComment judges it, gets no semicolon.
		if (isBlockComment(text)) {
			return text;
		}
		// The check ignores trailing whitespace, but the semicolon goes after it, so "a " becomes
		// "a ;".
		if (!text.trim().endsWith(";")) {
			return text + ";";
		}
		return text;
	}

	protected boolean isBlockComment(String text) {
		if (StringUtil.isEmpty(text)) {
			return false;
		}
		if (text.trim().startsWith("/*") &&
				text.trim().endsWith("*/")) {
			return true;
		}
		return false;
	}

	protected String removeStatement(BaseParseTreeVisitor visitor, ParseTree ctx) {
		// Empty text, as left by an earlier call here, leaves nothing to remove, so the node is
		// visited normally.
		String text = ctx.getText();
		if (StringUtil.isEmpty(text)) {
			return visit(visitor, ctx);
		}
		ctx.setText("");
		// Remove semicolons for this block ast
		removeNextSemi(visitor, ctx, n -> StringUtil.isNotEmpty(n.getText()));
		// Returns the channel text followed by the node's full text inside a DTS block comment, so
		// the statement stays visible but does not run.
		return visitor.visitChannel(ctx) +
				addBlockDtsComment(visitor, visitor.getFullText(ctx))
				;
	}

	protected void removeNextSemi(BaseParseTreeVisitor visitor, ParseTree ctx, Function<ParseTree, Boolean> semiValidFun) {
		visitor.removeNextSemi(ctx, semiValidFun);
	}

	protected String addBrace(String text) {
		// Null or empty text is returned unchanged.
		if (StringUtil.isEmpty(text)) {
			return text;
		}
		// Text already wrapped in parentheses after trimming stays as it is; otherwise "a" becomes
		// " (a", a line break, then ")".
		if (text.trim().startsWith("(") && text.trim().endsWith(")")) {
			return text;
		}
		return new StringBuilder(" (")
				.append(text)
				.append(StringUtil.LINE_SEPARATOR)
				.append(")")
				.toString();
	}


	protected String processAt(BaseParseTreeVisitor visitor, String id) {
		// Drops the first character of id and adds the DM_ prefix: @x gives DM_x, and @@x gives
		// DM_@x, which is then double-quoted because it still holds @.
		String text = "DM_" + id.substring(1);
		if (text.indexOf("@") != -1) {
			text = "\"" + text + "\"";
		}
		// With the visitor's statmentAddExecute flag set, the name is wrapped as '||name||' so
		// that it is joined into a surrounding quoted string.
		if (visitor.statmentAddExecute) {
			return "\'||" + text + "||\'";
		}
		return text;
	}

	protected String visitChild(BaseParseTreeVisitor visitor, ParseTree ctx) {
		// Calls the two-argument visit with null as the second argument, unlike visit below, which
		// calls the one-argument form.
		return visitor.visit(ctx, null);
	}

	protected String visit(BaseParseTreeVisitor visitor, ParseTree ctx) {
		return visitor.visit(ctx);
	}

	/**
	 * Remove key value from string
	 *
	 * @param keyword     such as NEXT CACHE NOMAXVALUE CYCLE,匹配不区分大小写
	 * @param targetStr
	 * @param ignoreEqual 是否忽略等号
	 * @param locateEnd   是否是末尾关键字：模式通过空格匹配
	 * @return
	 */
	protected String removeKeyValueStr(String keyword, String targetStr, boolean ignoreEqual, boolean locateEnd) {
		// With ignoreEqual the = is optional, so both KEY=1 and KEY 1 match.
		String equal = ignoreEqual ? "=?" : "=";
		// locateEnd lets the match end with no trailing whitespace, as at the end of the string;
		// otherwise at least one whitespace must follow the value.
		String end = locateEnd ? "\\s?" : "\\s+";
		// keyword is used unescaped as a regex, and the value is a quoted string or letters and
		// digits; e.g. ("CACHE", "CACHE 20 CYCLE", true, false) removes "CACHE 20 " and leaves
		// "CYCLE".
		Pattern pattern = Pattern.compile(keyword + "\\s*" + equal + "\\s*(('.*')|[0-9a-zA-Z]*)" + end, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(targetStr);
		// replaceAll removes every occurrence, not only the first one found.
		if (matcher.find()) {
			targetStr = matcher.replaceAll("");
		}
		return targetStr;
	}

	protected String replaceKeyword(String keyword, String targetStr, String replacement) {
		// keyword is a case-insensitive regex, and $ and \ in the replacement follow Matcher
		// replacement rules.
		Pattern pattern = Pattern.compile(keyword, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(targetStr);
		if (matcher.find()) {
			targetStr = matcher.replaceAll(replacement);
		}
		return targetStr;
	}

	/**
	 * 获取拆分字符串位置
	 *
	 * @param visitor
	 * @param ctx
	 * @param fun     过滤方法
	 * @return
	 */
	protected List<Integer> getSplitChilds(BaseParseTreeVisitor visitor, ParseTree ctx, Function<ParseTree, Boolean> fun) {
		// Collects, in child order, the indexes of direct children that fun accepts; deeper
		// descendants are not tested.
		List<Integer> childIndexList = new ArrayList<>();
		for (int i = 0; i < ctx.getChildCount(); i++) {
			if (fun.apply(ctx.getChild(i))) {
				childIndexList.add(i);
			}
		}
		return childIndexList;
	}

	/**
	 * 切分字符串
	 *
	 * @param visitor        上下文
	 * @param ctx            当前节点
	 * @param childIndexList 需要切分的节点位置
	 * @param prefixFun      name 前缀拼接方法
	 * @param suffixFun      name 后缀拼接方法
	 * @return
	 */
	protected String splitParamsToString(BaseParseTreeVisitor visitor, ParseTree ctx,
	                                     List<Integer> childIndexList,
	                                     Function<String, String> prefixFun,
	                                     Function<String, String> suffixFun) {
		return splitParamsToString(visitor, ctx, childIndexList, prefixFun, suffixFun, null);
	}


	/**
	 * 切分字符串
	 *
	 * @param visitor        上下文
	 * @param ctx            当前节点
	 * @param childIndexList 需要切分的节点位置
	 * @param prefixFun      name 前缀拼接方法
	 * @param suffixFun      name 后缀拼接方法
	 * @param commentFun     name 注释方法
	 * @return
	 */
	protected String splitParamsToString(BaseParseTreeVisitor visitor, ParseTree ctx,
	                                     List<Integer> childIndexList,
	                                     Function<String, String> prefixFun,
	                                     Function<String, String> suffixFun,
	                                     Function<String, Boolean> commentFun) {

		String prefix = ""; //前缀
		String suffix = ""; //后缀
		// For children [K, a, ',', b, S] with split indexes [1, 3], the prefix is the visit of K
		// and the suffix the visit of S, giving "P a S;", a line break, then "P b S"; the comma
		// between split indexes is never visited, and an empty index list gives "".
		StringBuilder text = new StringBuilder();
		// 根据前缀和后缀function 拼接
		if (!childIndexList.isEmpty()) {
			//获取前缀
			prefix = visitChild(visitor, ctx, 0, childIndexList.get(0));
			//获取后缀
			for (int i = childIndexList.get(childIndexList.size() - 1) + 1, end = ctx.getChildCount(); i < end; i++) {
				String value = visitChild(visitor, ctx.getChild(i));
				if (value != null) {
					suffix += value;
				}
			}
			// prefixFun and suffixFun run once, and every output line reuses their results.
			if (prefixFun != null) {
				prefix = prefixFun.apply(prefix);
			}
			if (suffixFun != null) {
				suffix = suffixFun.apply(suffix);
			}
		}

		//拼接字符串
		for (int i = 0; i < childIndexList.size(); i++) {
			//获取中缀
			String fullId = visitChild(visitor, ctx.getChild(childIndexList.get(i))).trim();
			String line = prefix + " " + fullId + " " + suffix;
			// When commentFun accepts the id, the whole line is put in a block comment and no ;
			// separator follows it, even if it is not the last line.
			if (commentFun != null && commentFun.apply(fullId)) {
				text.append(addBlockDtsComment(visitor, line));
			} else {
				text.append(prefix)
						.append(" " + fullId).append(" ")
						.append(suffix);
				// The ; and line break go only between lines, never after the last one.
				if (i != childIndexList.size() - 1) {
					text.append(";")
							.append(StringUtil.LINE_SEPARATOR);
				}
			}
		}
		return text.toString();
	}

	/**
	 * 切分字符串, splitting at the children splitFun accepts (see getSplitChilds).
	 *
	 * @param ctx       当前节点
	 * @param visitor   上下文
	 * @param splitFun  需要切分的节点
	 * @param prefixFun name 前缀拼接方法
	 * @param suffixFun name 后缀拼接方法
	 * @return
	 */
	protected String splitParamsToString(ParseTree ctx, BaseParseTreeVisitor visitor,
	                                     Function<ParseTree, Boolean> splitFun,
	                                     Function<String, String> prefixFun,
	                                     Function<String, String> suffixFun) {
		return splitParamsToString(visitor, ctx, getSplitChilds(visitor, ctx, splitFun), prefixFun, suffixFun);
	}

	protected String createExtraSql(BaseParseTreeVisitor visitor, String extraSql) {
		StringBuilder text = new StringBuilder();
		// An empty DTS line comment and a line break come before extraSql.
		text.append(addLineDtsComment(visitor, ""))
				.append(StringUtil.LINE_SEPARATOR)
				.append(extraSql);
		return text.toString();
	}


	public List<AbstractRuleProcessor> getRuleProcessors() {
		return null;
	}

	public int getType() {
		// Convert is the default kind; BaseAddProcessor overrides it.
		return AbstractRuleProcessor.TYPE_CONVERT;
	}

	/**
	 * Statement types the rule applies to, null when it names none.
	 */
	public SyntaxStmtType[] getStmtTypes() {
		return null;
	}

	public String getTypeStr() {
		// An unknown type code gives an empty string.
		switch (getType()) {
			case TYPE_ADD:
				return "ADD";
			case TYPE_CONVERT:
				return "CONVERT";
			case TYPE_REMOVE:
				return "REMOVE";
			default:
				return "";
		}
	}

	public String getDesc() {
		return getDesc(true);
	}

	public String getDesc(boolean hasType) {
		StringBuilder text = new StringBuilder();
		if (hasType) {
			text.append("[").append(getTypeStr()).append("] ");
		}
		// doGetDesc must not return null; a convert rule whose description is "Drop X" gives
		// "[CONVERT] drop x".
		text.append(doGetDesc().toLowerCase());
		return text.toString();
	}

	protected String doGetDesc() {
		return "";
	}

	public String getName() {
		// Strips one trailing "processor" and then one "context", ignoring case, so
		// FooContextProcessor becomes Foo.
		String name = doGetName();
		if (name.toLowerCase().endsWith("processor")) {
			name = name.substring(0, name.length() - "processor".length());
		}
		if (name.toLowerCase().endsWith("context")) {
			name = name.substring(0, name.length() - "context".length());
		}
		return name;
	}

	protected String doGetName() {
		return this.getClass().getSimpleName();
	}


	/**
	 * Whether it is a full statement
	 *
	 * @return
	 */
	public boolean isFullStatement() {
		return false;
	}

	public boolean isAdd() {
		return add;
	}

	public void setAdd(boolean add) {
		this.add = add;
	}


	public ParseTree getParent(ParseTree ctx, Class... clazzs) {
		// The walk starts at the parent, so ctx itself is never returned; it returns null if no
		// ancestor's class equals one of clazzs exactly.
		ParseTree parent = ctx.getParent();
		while (parent != null) {
			Class parentClazz = parent.getClass();
			if (Stream.of(clazzs).anyMatch(clazz -> parentClazz.equals(clazz))) {
				break;
			}
			parent = parent.getParent();
		}
		return parent;
	}

	protected ParseTree getNextNode(ParseTree node) {
		// Finds node by identity among its parent's children and returns the next sibling; the
		// result is null for a root or for the last child.
		ParseTree parent = node.getParent();
		if (parent == null) {
			return null;
		}
		for (int i = 0; i < parent.getChildCount(); i++) {
			if (parent.getChild(i) == node) {
				if (i + 1 < parent.getChildCount()) {
					return parent.getChild(i + 1);
				} else {
					return null;
				}
			}
		}
		return null;
	}



	public void setItem(BaseItem item) {
		this.item = item;
	}
}

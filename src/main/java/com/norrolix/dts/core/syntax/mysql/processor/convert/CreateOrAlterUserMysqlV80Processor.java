/*
 * Splits a MySQL 8.0 CREATE USER or ALTER USER statement that names several users into one
 * statement per user, joined by a semicolon and a line separator. processMulti first walks the
 * statement's children. It keeps the CREATE, ALTER and USER keywords and any IF EXISTS or IF NOT
 * EXISTS clause as a shared prefix, and sorts the option clauses into three lists. These lists are
 * then joined in the order lock, resource, password to form a shared suffix. Each user auth option
 * then gets the prefix, its own converted text and, except for a plain-plugin option in a CREATE,
 * the suffix.
 */
package com.norrolix.dts.core.syntax.mysql.processor.convert;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.mysql.MySqlParser;

import java.util.ArrayList;
import java.util.List;

import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.TerminalNodeImpl;

public class CreateOrAlterUserMysqlV80Processor extends BaseConvertProcessor {
	/**
	 * Option texts collected by processMulti. They are replaced with new lists on every call and
	 * read afterwards by checkResourceOpt, so calls on one instance share them.
	 */
	private List<String> lockOpt;
	private List<String> resourceOpt;
	private List<String> passwordOpt;

	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		return isNode(node, new Class<?>[] { MySqlParser.AlterUserMysqlV80Context.class,
				MySqlParser.CreateUserMysqlV80Context.class });
	}

	protected boolean isCreate(ParseTree node) {
		return isNode(node, new Class<?>[] { MySqlParser.CreateUserMysqlV80Context.class });
	}

	/**
	 * Returns the userAuthOption children for either statement type, or null for any other node;
	 * doProcess treats null the same as an empty list.
	 */
	protected List<MySqlParser.UserAuthOptionContext> getUserAuthOptionsContext(ParseTree ctx) {
		if (isNode(ctx, new Class<?>[] { MySqlParser.AlterUserMysqlV80Context.class }))
			return ((MySqlParser.AlterUserMysqlV80Context) ctx).userAuthOption();
		if (isNode(ctx, new Class<?>[] { MySqlParser.CreateUserMysqlV80Context.class }))
			return ((MySqlParser.CreateUserMysqlV80Context) ctx).userAuthOption();
		return null;
	}

	/**
	 * True only when the auth option is a module option whose plugin part is the plain-plugin
	 * form; any other shape gives false.
	 */
	protected boolean isPlainPluginAuthOption(MySqlParser.UserAuthOptionContext ctx) {
		MySqlParser.AuthOptionContext authOptionContext = ctx.authOption();
		if (isNode(authOptionContext, new Class<?>[] { MySqlParser.ModuleAuthOptionContext.class })) {
			MySqlParser.UserAuthOptionWithAuthPluginContext uaoCtx = ((MySqlParser.ModuleAuthOptionContext) authOptionContext)
					.userAuthOptionWithAuthPlugin();
			if (isNode(uaoCtx, new Class<?>[] { MySqlParser.PlainPluginAuthOptionContext.class }))
				return true;
		}
		return false;
	}

	/**
	 * A user name child is visited as it stands. For module, hash or random auth options, the
	 * whole node goes back to the visitor unchanged and anything already built is discarded.
	 * Otherwise each grandchild is visited. A piece whose trimmed text is wrapped in single quotes
	 * has all its single quotes swapped for double quotes, so 'pw' becomes "pw".
	 */
	protected String processAuthOption(BaseParseTreeVisitor visitor, MySqlParser.UserAuthOptionContext authOptionNode) {
		StringBuilder authOptionBuilder = new StringBuilder();
		for (int i = 0; i < authOptionNode.getChildCount(); i++) {
			ParseTree child = authOptionNode.getChild(i);
			if (isNode(child, new Class<?>[] { MySqlParser.UserNameContext.class })) {
				authOptionBuilder.append(visitor.visit(child));
			} else {

				if (isNode(child, new Class<?>[] { MySqlParser.ModuleAuthOptionContext.class,
						MySqlParser.HashAuthOptionContext.class, MySqlParser.RandomAuthOptionContext.class }))
					return visitor.visit(authOptionNode);
				for (int j = 0; j < child.getChildCount(); j++) {
					String childString = visitor.visit(child.getChild(j));
					if (childString.trim().startsWith("'") && childString.trim().endsWith("'"))
						childString = childString.replace("'", "\"");
					authOptionBuilder.append(childString);
				}
			}
		}
		return authOptionBuilder.toString();
	}

	protected String processMulti(BaseParseTreeVisitor visitor, ParseTree node) {
		StringBuilder prefixBuilder = new StringBuilder();
		StringBuilder suffixBuilder = new StringBuilder();

		// New lists on each call keep options from a previous statement out of this one.
		resourceOpt = new ArrayList();
		lockOpt = new ArrayList();
		passwordOpt = new ArrayList();

		for (int i = 0; i < node.getChildCount(); i++) {
			ParseTree child = node.getChild(i);
			// Every child is visited, including ones this loop then drops, such as the auth
			// options handled further down.
			String childText = visitChild(visitor, child);
			if (child instanceof TerminalNodeImpl) {
				if (child.getText().equalsIgnoreCase("CREATE") || child.getText().equalsIgnoreCase("ALTER")
						|| child.getText().equalsIgnoreCase("USER"))
					prefixBuilder.append(childText);
			} else if (child instanceof MySqlParser.AlterUserIfExistsContext
					|| child instanceof MySqlParser.IfNotExistsContext) {
				prefixBuilder.append(childText);
			} else if (isNode(child, new Class<?>[] { MySqlParser.UserResourceOptionContext.class })) {
				addOptText(this.resourceOpt, childText);
			} else if (child instanceof MySqlParser.UserPasswordOptionContext) {
				addOptText(this.passwordOpt, childText);
			} else if (isNode(child, new Class<?>[] { MySqlParser.UserPasswordOptionExtendsContext.class })) {
				addOptText(this.resourceOpt, childText);
			} else if (isNode(child, new Class<?>[] { MySqlParser.UserLockOptionContext.class })) {
				addOptText(this.lockOpt, childText);
			}
		}
		// The suffix is the lock options, then the resource and extended password options, then
		// the password options, with no separator between any of them.
		getOptText(this.lockOpt, suffixBuilder);
		if (!this.resourceOpt.isEmpty()) {
			getOptText(this.resourceOpt, suffixBuilder);
		}
		getOptText(this.passwordOpt, suffixBuilder);

		StringBuilder finalBuilder = new StringBuilder();
		List<MySqlParser.UserAuthOptionContext> uaoList = getUserAuthOptionsContext(node);

		// For users a and b the result is prefix+a+suffix, a semicolon and a line separator, then
		// prefix+b+suffix; the last user gets no semicolon.
		for (int i = 0; i < uaoList.size(); i++) {
			MySqlParser.UserAuthOptionContext subCtx = uaoList.get(i);
			finalBuilder.append(prefixBuilder);
			finalBuilder.append(processAuthOption(visitor, subCtx));

			// An ALTER always gets the suffix; a CREATE leaves it off only for a plain-plugin
			// option.
			if ((!isCreate(node)) || (!isPlainPluginAuthOption(subCtx)))
				finalBuilder.append(suffixBuilder);
			if (i != uaoList.size() - 1) {
				finalBuilder.append(";");
				finalBuilder.append(StringUtil.LINE_SEPARATOR);
			}
		}
		return finalBuilder.toString();
	}

	/**
	 * A statement with no user auth options is visited unchanged; only one with at least one
	 * option is split.
	 */
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		List<MySqlParser.UserAuthOptionContext> uaoCtx = getUserAuthOptionsContext(node);
		if ((uaoCtx == null) || (uaoCtx.size() == 0))
			return visitor.visit(node);
		return processMulti(visitor, node);
	}

	protected String doGetDesc() {
		return buildDesc("SPLIT ALTER OR CREATE USER AND REARRANGE OPTIONS", null);
	}

	public boolean existRelatedProcessor() {
		return false;
	}

	/**
	 * Text that StringUtil.isEmpty rejects is not stored, so empty clauses add nothing to the
	 * suffix.
	 */
	public void addOptText(List<String> optList, String optText) {
		if (StringUtil.isEmpty(optText)) {
			return;
		}
		optList.add(optText);
	}

	/**
	 * Appends the options in list order with nothing between them; an empty list leaves the
	 * builder as it was.
	 */
	public void getOptText(List<String> optList, StringBuilder sb) {

		if (optList.isEmpty())
			return;
		for (int i = 0; i < optList.size(); i++) {
			sb.append(optList.get(i));
			if (i != optList.size()) {
			}
		}
	}
	/**
	 * True when any collected resource option lacks the marker text checked here, and false for an
	 * empty list. It needs processMulti to have run first, because resourceOpt is null until then.
	 */
	public boolean checkResourceOpt() {
		for (String rsOpt : this.resourceOpt) {
			if (rsOpt.indexOf("DMDTS CONVERT") == -1) {
				return true;
			}
		}
		return false;
	}
}

/*
 * Rule processor that matches parse-tree nodes of one configured context class and replaces them
 * with the result of the inherited removeStatement. needProcess requires both a class match and
 * approval from needRemoveFun, and approval is implicit when no function is given. With removeHead
 * set, the first "DMDTS CONVERT" in the removal text becomes REMOVE_HEAD_COMMENT. Because
 * existRelatedProcessor returns true, the visitor's rule chain keeps running later processors
 * after a removal.
 */
package com.norrolix.dts.core.syntax;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.model.convert.SyntaxStmtType;

import java.util.function.BiFunction;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.antlr.v4.runtime.tree.ParseTree;

public class BaseRemoveProcessor extends AbstractRuleProcessor{
	/**
	 * Context class this processor acts on; its simple name also becomes the processor's name.
	 */
	private Class<? extends ParseTree> removeNode;

	private String desc;
	
	private String name;
	
	/**
	 * Optional extra test on a matching node; when null, every node of the class is removed.
	 */
	private BiFunction<BaseParseTreeVisitor, ParseTree, Boolean> needRemoveFun;
	
	private boolean removeHead = false;

	/**
	 * Returned by getStmtTypes; only the constructors taking an array set it, otherwise it stays
	 * null.
	 */
	private SyntaxStmtType[] stmtTypes;
	
	
	
	public BaseRemoveProcessor() {
		
	}
	
	public BaseRemoveProcessor(Class<? extends ParseTree> removeNode,
			String desc) {
		this(removeNode, desc, false, null);
	}
	
	public BaseRemoveProcessor(Class<? extends ParseTree> removeNode,
			String desc, BiFunction<BaseParseTreeVisitor, ParseTree, Boolean> needRemoveFun) {
		this(removeNode, desc, false, needRemoveFun);
	}
	
	public BaseRemoveProcessor(Class<? extends ParseTree> removeNode,
			String desc, boolean removeHead, BiFunction<BaseParseTreeVisitor, ParseTree, Boolean> needRemoveFun) {
		this.removeNode = removeNode;
		this.desc = desc;
		this.name = removeNode.getSimpleName();
		this.needRemoveFun = needRemoveFun;
		this.removeHead = removeHead;
	}

	public BaseRemoveProcessor(Class<? extends ParseTree> removeNode,
			String desc, SyntaxStmtType[] stmtTypes) {
		this(removeNode, desc, stmtTypes, null);
	}

	public BaseRemoveProcessor(Class<? extends ParseTree> removeNode,
			String desc, SyntaxStmtType[] stmtTypes, BiFunction<BaseParseTreeVisitor, ParseTree, Boolean> needRemoveFun) {
		this(removeNode, desc, false, needRemoveFun);
		this.stmtTypes = stmtTypes;
	}

	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node,
			String otherProcessorResult) {
		if(this.isNode(node, this.getCtxClass())) {
			if(needRemove(visitor, node)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx,
			String otherProcessorResult) {
		return this.doRemove(visitor, ctx);
	}

	/**
	 * 
	 * Description:  删除节点
	 *
	 * @param visitor
	 * @param ctx
	 * @return
	 */
	protected String doRemove(BaseParseTreeVisitor visitor, ParseTree ctx) {
		String comment = this.removeStatement(visitor, ctx);
		// An empty removal result is returned unchanged, so the head marker rewrite is skipped.
		if(StringUtil.isEmpty(comment)) {
			return comment;
		}
		
		if(removeHead) {
			return comment.replaceFirst("DMDTS CONVERT", BaseParseTreeVisitor.REMOVE_HEAD_COMMENT);
		}
		return comment;
	}
	

	/**
	 * 
	 * Description:  去除节点之前判断是否需要去除
	 *
	 * @return
	 */
	protected boolean needRemove(BaseParseTreeVisitor visitor, ParseTree ctx) {
		if(needRemoveFun != null) {
			return needRemoveFun.apply(visitor, ctx);
		}
		return true;
	}
	
	protected Class<? extends ParseTree> getCtxClass() {
		return this.removeNode;
	}

	@Override
	public int getType() {
		return AbstractRuleProcessor.TYPE_REMOVE;
	}


	@Override
	protected String doGetDesc() {
		return desc;
	}

	/**
	 * Description of a removal named by the removed clause and the statements it is removed from,
	 * e.g. "[REMOVE] altertableoptioncomment in alter table".
	 */
	protected String deleteDesc(SyntaxStmtType[] stmtTypes, String clause) {
		StringBuilder text = new StringBuilder(clause);
		if (stmtTypes != null && stmtTypes.length > 0) {
			// Several statement types are joined with "|" and their underscores become spaces, so
			// CREATE_TABLE and ALTER_TABLE with clause "X" give "x in create table|alter table"
			// after the bracketed type.
			text.append(" IN ").append(Stream.of(stmtTypes).map(type -> type.name().replace('_', ' '))
					.collect(Collectors.joining("|")));
		}
		return "[" + getTypeStr() + "] " + text.toString().toLowerCase();
	}

	@Override
	public SyntaxStmtType[] getStmtTypes() {
		return stmtTypes;
	}

	@Override
	public boolean existRelatedProcessor() {
		return true;
	}


	@Override
	public String doGetName() {
		// The name is null only after the no-argument constructor, so the inherited name is used
		// there.
		if(name != null) {
			return name;
		}
		return super.doGetName();
	}
}

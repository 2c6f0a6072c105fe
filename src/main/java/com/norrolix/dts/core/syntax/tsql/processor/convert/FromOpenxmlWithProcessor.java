/*
 * Converts the OPENXML pattern into an XMLTABLE query, using state carried between parse nodes in
 * two fields. When needProcess meets an EXEC of sp_xml_preparedocument, it records the XML text
 * argument and the optional namespace argument, and doProcess then removes that statement. A later
 * OPENXML inside a query specification is rebuilt from the recorded values as a subquery plus
 * XMLTABLE with PASSING and COLUMNS. An EXEC of sp_xml_removedocument clears the fields and is
 * removed as well. The prepare call must therefore be visited before the OPENXML that uses it, and
 * needProcess has side effects beyond its answer.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class FromOpenxmlWithProcessor extends BaseConvertProcessor {

	/**
	 * Holds the XML text expression from the last sp_xml_preparedocument seen; while it is null,
	 * OPENXML nodes are not handled here.
	 */
	private String sp_xml_preparedocument_xmltext = null;

	/**
	 * Holds the namespace argument of that call, or null when none was given or the fields were
	 * cleared.
	 */
	private String sp_xml_preparedocument_xpath_namespaces;

	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		if (isNode(node, TSqlParser.Open_xmlContext.class)) {
			if (sp_xml_preparedocument_xmltext == null) {
				return false;
			}
			if (getParent(node, TSqlParser.Query_specificationContext.class) == null) {
				return false;
			}
			return true;
		} else if (isNode(node, TSqlParser.Execute_statementContext.class)) {
			// A string body, a procedure named by a non-empty variable, and sp_executesql are
			// never taken as prepare or remove calls.
			if (node.getChild(1).getChild(0) instanceof TSqlParser.Execute_body_stringContext) {
				return false;
			}

			if (node.getChild(1).getChild(0) instanceof TSqlParser.Local_idContext
					&& StringUtil.isNotEmpty(node.getChild(1).getChild(0).getText())) {
				return false;
			}

			if (node.getChild(1).getChild(0) instanceof TSqlParser.Func_proc_name_server_database_schemaContext
					&& ((node.getChild(1).getChild(0)).getText().trim().equalsIgnoreCase("sp_executesql"))) {
				// 内部包含exec sp_executesql 这种语法,不在此处理
				return false;
			}

			// Matches the bare name in any letter case, or any name containing
			// ".sp_xml_preparedocument", such as one with a schema prefix.
			if (node.getChild(1).getChild(0) instanceof TSqlParser.Func_proc_name_server_database_schemaContext
					&& ((node.getChild(1).getChild(0)).getText().trim()
							.equalsIgnoreCase("sp_xml_preparedocument")
							|| (node.getChild(1).getChild(0)).getText().trim().toLowerCase()
									.indexOf(".sp_xml_preparedocument") != -1)) {
				try {
					TSqlParser.Execute_bodyContext executeBodyCtx = (TSqlParser.Execute_bodyContext)node.getChild(1);
					ParseTree ctxtmp = executeBodyCtx.args;
					// The third child of the first argument node is the nested node for the
					// remaining arguments: its first child is the XML text and its third child,
					// when present, is the namespace string. With fewer than three children
					// nothing is recorded and the method returns false.
					TSqlParser.Execute_statement_argContext argNode = (TSqlParser.Execute_statement_argContext)ctxtmp.getChild(0);
					if (argNode.getChildCount() >= 3) {
						TSqlParser.Execute_statement_argContext textAndNameSpaceNode = (TSqlParser.Execute_statement_argContext)argNode.getChild(2);
						sp_xml_preparedocument_xmltext = textAndNameSpaceNode.getChild(0).getText();
						// A variable name goes through processAt, and a value that
						// isDmKeyWordReserved reports as reserved is wrapped in double quotes; the
						// namespace value below gets the same treatment.
						if (sp_xml_preparedocument_xmltext.startsWith("@")) {
							sp_xml_preparedocument_xmltext = processAt(visitor, sp_xml_preparedocument_xmltext);
						}
						if (isDmKeyWordReserved(sp_xml_preparedocument_xmltext)) {
							sp_xml_preparedocument_xmltext = "\"" + sp_xml_preparedocument_xmltext + "\"";
						}
						if (textAndNameSpaceNode.getChildCount() >= 3) {
							sp_xml_preparedocument_xpath_namespaces = textAndNameSpaceNode.getChild(2).getText();
							if (sp_xml_preparedocument_xpath_namespaces.startsWith("@")) {
								sp_xml_preparedocument_xpath_namespaces = processAt(visitor,
										sp_xml_preparedocument_xpath_namespaces);
							}
							if (isDmKeyWordReserved(sp_xml_preparedocument_xpath_namespaces)) {
								sp_xml_preparedocument_xpath_namespaces = "\"" + sp_xml_preparedocument_xpath_namespaces
										+ "\"";
							}
						}

						// 清理掉整个execute exec sp_xml_preparedocument
						return true;

					}
				} catch (Exception e) {
					// A cast or shape mismatch in the argument tree makes the statement count as
					// unmatched, so it is kept in the output.
					return false;
				}
			} else if (node.getChild(1).getChild(0) instanceof TSqlParser.Func_proc_name_server_database_schemaContext
					&& ((node.getChild(1).getChild(0)).getText().trim()
							.equalsIgnoreCase("sp_xml_removedocument")
							|| (node.getChild(1).getChild(0)).getText().trim().toLowerCase()
									.indexOf(".sp_xml_removedocument") != -1)) {
				// After clearing, any later OPENXML is skipped by this processor until the next
				// prepare call.
				sp_xml_preparedocument_xmltext = null;
				sp_xml_preparedocument_xpath_namespaces = null;
				return true;
			}
		}
		return false;
	}

	@Override
	protected void endProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
	}

	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult) {
		if (isNode(ctx, TSqlParser.Open_xmlContext.class)) {

			StringBuilder text = new StringBuilder();
			text.append(
					addToComment(visitor, "from openxml....with...", "from xmltable"));
			text.append(StringUtil.LINE_SEPARATOR);

			TSqlParser.Open_xmlContext openXmlContext = (TSqlParser.Open_xmlContext) ctx;

			// The recorded text becomes a one-column subquery and is reused again after PASSING.
			text.append(" (").append("SELECT ").append(sp_xml_preparedocument_xmltext).append(")");

			text.append(",XMLTABLE(");

			// The namespace list is built only when "xmlns:" occurs with a ">" after it, which
			// also keeps the substring bounds below valid.
			if (StringUtil.isNotEmpty(sp_xml_preparedocument_xpath_namespaces)
					&& sp_xml_preparedocument_xpath_namespaces.indexOf("xmlns:") != -1
					&& sp_xml_preparedocument_xpath_namespaces.indexOf(">") >= sp_xml_preparedocument_xpath_namespaces
							.indexOf("xmlns:") + 6) {
				text.append("XMLNAMESPACES(");
				// Example: the text '<r xmlns:a=''urn:x''/>' gives "a=''urn:x''/". The trailing
				// slash is dropped, and the entry gives name a and uri ''urn:x''. One quote is
				// trimmed from each end, leaving 'urn:x', so "'urn:x' as a," is written.
				String namespaceStr = sp_xml_preparedocument_xpath_namespaces.substring(
						sp_xml_preparedocument_xpath_namespaces.indexOf("xmlns:") + 6,
						sp_xml_preparedocument_xpath_namespaces.indexOf(">")).trim();
				if (namespaceStr.endsWith("/")) {
					namespaceStr = namespaceStr.substring(0, namespaceStr.length() - 1);
				}
				String[] nameSpaces = namespaceStr.split("xmlns:");
				for (String nameSpace : nameSpaces) {
					int equalIndex = nameSpace.indexOf("=");
					if (equalIndex != -1) {
						String name = nameSpace.substring(0, equalIndex).trim();
						String uri = nameSpace.substring(equalIndex + 1).trim();
						if (uri.startsWith("''") && uri.endsWith("''")) {
							uri = uri.substring(1, uri.length() - 1);
						}

						text.append(uri).append(" as ").append(name).append(",");
					}
				}

				// Removes the comma after the last namespace entry.
				text.deleteCharAt(text.length() - 1);
				text.append("), ");
			}

			// The fifth child of the OPENXML node is emitted as XMLTABLE's row path.
			text.append(visitChild(visitor, openXmlContext.getChild(4)));

			text.append(" PASSING ").append(sp_xml_preparedocument_xmltext);

			if (openXmlContext.with != null) {
				// A WITH that names a table produces no COLUMNS clause; only an inline schema
				// declaration is turned into column definitions.
				if (openXmlContext.with.id_() == null) {
					text.append(" COLUMNS ");
					// 说明没有table，是列的定义
					TSqlParser.Schema_declarationContext xmlcoldefList = openXmlContext.with.schema_declaration();
					for (int i = 0; i < xmlcoldefList.getChildCount(); i++) {
						if (xmlcoldefList.getChild(i) instanceof TSqlParser.Column_declarationContext) {
							//列名
							text.append(visitChild(visitor, xmlcoldefList.getChild(i), 0, 2));
							TSqlParser.Column_declarationContext colDeclarationNode = (TSqlParser.Column_declarationContext) xmlcoldefList.getChild(i);
							if (colDeclarationNode.STRING() != null) {
								text.append(" PATH ").append(visitChild(visitor, colDeclarationNode.STRING()));
							} else {
								text.append(" PATH '@");
								String param = visitChild(visitor,colDeclarationNode.getChild(0));
								if((param.startsWith("\"") && param.endsWith("\"")) || (param.startsWith("[") && param.endsWith("]"))){
									param = param.substring(1, param.length() - 1);
								}
								text.append(param);
								text.append("'");
							}
						} else {
							text.append(visitChild(visitor, xmlcoldefList.getChild(i)));
						}
					}
				}
			}

			text.append(")");
			return text.toString();
		} else if (isNode(ctx, TSqlParser.Execute_statementContext.class)
				) {
			// Matched prepare and remove EXEC statements are handed to removeStatement.
			return removeStatement(visitor, ctx);
		}
		return null;
	}

	@Override
	public boolean existRelatedProcessor() {
		return true;
	}

	@Override
	public String doGetDesc() {
		return buildDesc("from openxml....with", "FROM (  select sp_xml_preparedocument_xpath_namespaces)\r\n" +
				"        ,xmltable('/NewDataSet/NEMR_MBXX' PASSING ParmData COLUMNS");
	}

	@Override
	public boolean isFullStatement() {
		return true;
	}
}

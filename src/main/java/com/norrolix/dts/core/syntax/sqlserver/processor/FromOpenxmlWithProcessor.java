/*
 * Rewrites an OPENXML ... WITH table source into a SELECT followed by an XMLTABLE call, using
 * arguments remembered from an earlier sp_xml_preparedocument EXEC. The processor keeps state
 * between calls. An EXEC of sp_xml_preparedocument stores its first and third arguments and is
 * removed from the output. An EXEC of sp_xml_removedocument clears that state and is removed too.
 * In between, a query specification whose first FROM source is OPENXML with a WITH clause sets
 * fromXmlPath, and the matching table source item is then replaced, so the prepare call must be
 * visited before the query or the OPENXML stays unchanged.
 */
package com.norrolix.dts.core.syntax.sqlserver.processor;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.syntax.AbstractRuleProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser.*;

import org.antlr.v4.runtime.tree.ParseTree;

public class FromOpenxmlWithProcessor extends AbstractRuleProcessor {

	/**
	 * These are kept from one visit to the next. Both stay null until a prepare call supplies
	 * them, and while either is null the query handler does nothing.
	 */
	private String sp_xml_preparedocument_xmltext = null;
	private String sp_xml_preparedocument_xpath_namespaces;
	private boolean fromXmlPath = false;

	@Override
	public String process(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		process(node, Query_specificationContext.class, ctx -> {
            if(sp_xml_preparedocument_xmltext == null || sp_xml_preparedocument_xpath_namespaces == null) {
            	return null;
            }
            // Only the first FROM source is inspected, two levels down, so an OPENXML appearing as
            // a later join source never sets the flag.
            if(ctx.from != null && ctx.from.source != null && ctx.from.source.size() > 0
            		&& ctx.from.source.get(0).getChild(0).getChild(0) instanceof Open_xmlContext) {
            	if(((Open_xmlContext)ctx.from.source.get(0).getChild(0).getChild(0)).with != null) {
            		fromXmlPath = true;
            	}
            }
            return null;
        });

		String result = process(node, Table_source_itemContext.class, ctx -> {
			if(!fromXmlPath) {
				return null;
			}
			if(!(ctx.getChild(0) instanceof Open_xmlContext) || ((Open_xmlContext) ctx.getChild(0)).with == null) {
				return null;
			}
			StringBuilder text = new StringBuilder();
 			text.append(addToComment("from openxml....with...", "from xmltable"));
 			text.append(StringUtil.LINE_SEPARATOR);
			Open_xmlContext openXmlContext = (Open_xmlContext) ctx.getChild(0);
			// The stored third argument is emitted both in the leading SELECT and in the PASSING
			// clause.
			text.append(" (").append("SELECT ").append(sp_xml_preparedocument_xpath_namespaces).append(")");
			text.append(",XMLTABLE(");
			text.append(visitChild(visitor, openXmlContext.getChild(4)));
			text.append(" PASSING ").append(sp_xml_preparedocument_xpath_namespaces).append(" COLUMNS ");
			ParseTree xmlcoldefList = openXmlContext.with.getChild(1);
			// Even children of the WITH list are column definitions and odd ones are their
			// separators. For (a int, b int) the children are def, comma, def, so PATH '@a'
			// follows the first and PATH '@b' follows the third.
			for(int i = 0; i < xmlcoldefList.getChildCount(); i++) {
				text.append(visitChild(visitor, xmlcoldefList.getChild(i)));
				if(i % 2 == 0) {
					text.append(" PATH '@");
					String param = xmlcoldefList.getChild(i).getChild(0).getText();
					// Strips one pair of double-quote or bracket delimiters, so both [name] and
					// "name" become name inside the PATH string; && binds before || here.
					if(param.startsWith("\"") && param.endsWith("\"") ||
							param.startsWith("[") && param.endsWith("]")) {
						param = param.substring(1, param.length() - 1);
					}
					text.append(param);
					text.append("'");
				}
			}
			text.append(")");
			return text.toString();
		});
		
		if(result != null) {
			return result;
		}

		result = process(node, Execute_statementContext.class, ctx -> {
			// An EXECUTE of a string, an EXEC with a return-status assignment, and sp_executesql
			// all return null and are not rewritten by this handler.
			if(ctx.getChild(1).getChild(0) instanceof Execute_body_stringContext) {
				//execute('')
				return null;
			} else if(ctx.getChild(1).getChild(0) instanceof Execute_body_returnContext
					&& StringUtil.isNotEmpty(ctx.getChild(1).getChild(0).getText())) {
				//exec @return_status=
				return null;
			} else if(ctx.getChild(1).getChild(1) instanceof Func_proc_name_server_database_schemaContext
					&& ctx.getChild(1).getChild(1).getText().trim().equalsIgnoreCase("sp_executesql")) {
				//exec sp_executesql
				return null;
			} else if(ctx.getChild(1).getChild(1) instanceof Func_proc_name_server_database_schemaContext
					&& ctx.getChild(1).getChild(1).getText().trim().equalsIgnoreCase("sp_xml_preparedocument")) {
				//exec sp_xml_preparedocument handle:='@xmltext',xpath_namespaces:='@txPath'
				Execute_statement_argContext args = (Execute_statement_argContext)ctx.getChild(1).getChild(2).getChild(0);
				// Child 0 is the first argument and child 2 the third. Each @ variable goes
				// through processAt, and a reserved word is wrapped in double quotes.
				if(args.getChildCount() >= 1) {
					sp_xml_preparedocument_xmltext = args.getChild(0).getText();
					if(sp_xml_preparedocument_xmltext.startsWith("@")){
						sp_xml_preparedocument_xmltext = processAt(sp_xml_preparedocument_xmltext);
					}
					if(isDmKeyWordReserved(sp_xml_preparedocument_xmltext)){
						sp_xml_preparedocument_xmltext = new StringBuilder("\"").append(sp_xml_preparedocument_xmltext).append("\"").toString();
					}
				}
				if(args.getChildCount() >= 3) {
					sp_xml_preparedocument_xpath_namespaces = args.getChild(2).getText();
					if(sp_xml_preparedocument_xpath_namespaces.startsWith("@")){
						sp_xml_preparedocument_xpath_namespaces = processAt(sp_xml_preparedocument_xpath_namespaces);
					}
					if(isDmKeyWordReserved(sp_xml_preparedocument_xpath_namespaces)){
						sp_xml_preparedocument_xpath_namespaces = new StringBuilder("\"").append(sp_xml_preparedocument_xpath_namespaces).append("\"").toString();
					}
				}
				return removeStatement(visitor, ctx);
			} else if(ctx.getChild(1).getChild(1) instanceof Func_proc_name_server_database_schemaContext
					&& ctx.getChild(1).getChild(1).getText().trim().equalsIgnoreCase("sp_xml_removedocument")) {
				// Clearing all three resets the processor, so any OPENXML after this call is left
				// unchanged until another prepare call.
				sp_xml_preparedocument_xmltext = null;
				sp_xml_preparedocument_xpath_namespaces = null;
				fromXmlPath = false;
				return removeStatement(visitor, ctx);
			} else {
				return null;
			}
		});
		return result;
	}

	@Override
	public boolean existRelatedProcessor() {
		return true;
	}

	@Override
	public String getDesc() {
		return "from openxml....with ->";
	}
	
}

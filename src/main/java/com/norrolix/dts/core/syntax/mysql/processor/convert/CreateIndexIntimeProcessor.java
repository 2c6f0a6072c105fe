/*
 * Handles the OFFLINE or ONLINE keyword of a MySQL CREATE INDEX. needProcess accepts a
 * CreateIndexIntimeContext only when its whole text is one of those two words, ignoring case.
 * OFFLINE is handed to addBlockDtsComment, after the node's channel text. ONLINE is removed from
 * its place and handed to the enclosing CreateIndexContext through removeAndAddToParent. There the
 * callback turns off the semicolon that would be added before the new text, and the callback
 * supplies that text.
 */
package com.norrolix.dts.core.syntax.mysql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.mysql.MySqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * 索引语句OFFLINE ONLINE 转换处理器<br>
 * 
 * 1.create offline index --DM不支持，添加dts comment<br>
 * 2.create online index --DM支持，转化成CREATE XXX INDEX ON XXXX ONLINE 语句<br>
 *
 */
public class CreateIndexIntimeProcessor extends BaseConvertProcessor {

	@Override
	public boolean needProcess(BaseParseTreeVisitor parseTreeVisitor, ParseTree ctx, String otherProcessorResult) {
		if (isNode(ctx, MySqlParser.CreateIndexIntimeContext.class)) {
			if ("offline".equalsIgnoreCase(ctx.getText()) || "online".equalsIgnoreCase(ctx.getText())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String doProcess(BaseParseTreeVisitor parseTreeVisitor, ParseTree ctx, String otherProcessorResult) {
		if ("offline".equalsIgnoreCase(ctx.getText())) {
			return parseTreeVisitor.visitChannel(ctx) + addBlockDtsComment(parseTreeVisitor, ctx.getText());
		} else if ("online".equalsIgnoreCase(ctx.getText())) {
			// 将ONLINE移到CREATE INDEX语句末尾
			return removeAndAddToParent(parseTreeVisitor, ctx, new Class[] { MySqlParser.CreateIndexContext.class },
					parent -> {
								// 添加文本前不补分号
								parent.setAddSemiBeforeAddText(false);
								// The padded " ONLINE " is the text the enclosing CREATE INDEX
								// receives.
								return " ONLINE ";
					});
		}
		// Reached only for text that needProcess would reject.
		return null;
	}

	@Override
	public String doGetDesc() {
		return buildDesc("MYSQL CREATE OFFLINE| ONLINE INDEX", "DM CREATE INDEX...[ONLINE]");
	}

	@Override
	public boolean existRelatedProcessor() {
		return false;
	}
	
	@Override
	public int getRelatedOrder() {
		return super.getRelatedOrder();
	}

}

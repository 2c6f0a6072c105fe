/*
 * Rebuilds SQL text from an ANTLR parse tree while letting pluggable rule processors rewrite
 * individual nodes. doVisitNode handles each visited node: it first asks the sorted
 * ruleProcessors, through ruleProcess, for a replacement, and falls back to the node's normal
 * accept. Either result then goes through addText, which appends any extra text queued on the
 * node. Terminal output is prefixed by the hidden-channel tokens (whitespace and comments) to its
 * left, so the original layout survives reassembly. Rewritten results are memoized in cache, which
 * must be cleared between statements. tokens must be set before any visit, because channel lookup
 * and position reporting read it.
 */
package com.norrolix.dts.core.syntax;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.dialect.DialectAdapter;
import com.norrolix.dts.core.model.TransformObject;
import com.norrolix.dts.core.model.convert.ConvertRule;
import com.norrolix.dts.core.transformer.BaseMetaData;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.antlr.v4.runtime.BufferedTokenStream;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.misc.Interval;
import org.antlr.v4.runtime.tree.AbstractParseTreeVisitor;
import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.RuleNode;
import org.antlr.v4.runtime.tree.TerminalNode;

public class BaseParseTreeVisitor extends AbstractParseTreeVisitor<String>
{
    protected BaseMetaData metaData;
    
    protected DialectAdapter dialectAdapter;
    
    /**
     * Token stream the tree was parsed from; visitChannel and getPosition read hidden and
     * positional tokens from it.
     */
    protected BufferedTokenStream tokens;
    
    protected TransformObject source;
    
    protected TransformObject dest;
    
    /**
     * Processors tried in order for every visited node; setRuleProcessors sorts them by related
     * order, and null disables rewriting so every node gets its default visit.
     */
    protected List<AbstractRuleProcessor> ruleProcessors;
    
    /**
     * Optional listener: when present it can cancel the walk, after which visits yield empty
     * strings, and it is told about each rule that produced text.
     */
    protected ISyntaxConvertLister syntaxConvertLister;
    
    /**
     * 缓存已转换的节点数据,每次处理一个语句必须清空
     */
    protected Map<ParseTree, String> cache = new HashMap<ParseTree, String>();
    
    // 块注释
    public static String BLOCK_COMMENT_START = "/****DMDTS CONVERT***";
    
    /**
     * 注释所在得头,需要删除
     */
    public static String REMOVE_HEAD_COMMENT = "DMDTS_REMOVE_HEAD";
    
    /**
     * removeBlockComment deletes each span from BLOCK_COMMENT_START through the first
     * BLOCK_COMMENT_END after it.
     */
    public static String BLOCK_COMMENT_END = "*/";
    
    //命令类型语句拼接“;”标志
    public boolean statmentAddExecute = false;
    
    public void setMetaData(BaseMetaData metaData)
    {
        this.metaData = metaData;
    }
    
    public BaseMetaData getMetaData()
    {
        return metaData;
    }
    
    public void setDialectAdapter(DialectAdapter dialectAdapter)
    {
        this.dialectAdapter = dialectAdapter;
    }
    
    /**
     * @param source the source to set
     */
    public void setSource(TransformObject source)
    {
        this.source = source;
    }
    
    /**
     * @param dest the dest to set
     */
    public void setDest(TransformObject dest)
    {
        this.dest = dest;
    }
    
    /**
     * @param syntaxConvertLister the syntaxConvertLister to set
     */
    public void setSyntaxConvertLister(ISyntaxConvertLister syntaxConvertLister)
    {
        this.syntaxConvertLister = syntaxConvertLister;
    }
    
    /**
     * 每条语句访问结束都必须清空缓存
     */
    public void clear()
    {
        cache.clear();
    }
    
    @Override
    public String visitTerminal(TerminalNode node)
    {
        Interval interval = node.getSourceInterval();
        String channel = this.visitChannel(interval);
        String str = node.getText();
        // The end-of-file token's literal text is never emitted; it is replaced by the hidden text
        // before it, or by an empty string when there is none.
        if (channel != null && channel != "")
        {
            if (str.equals("<EOF>"))
            {
                str = channel;
            }
            else
            {
                str = channel + str;
            }
        }
        else if (str.equals("<EOF>"))
        {
            str = "";
        }
        
        return str;
    }
    
    /**
     * 
     * Description:  汇总节点和子节点的访问结果
     *
     * @param aggregate 节点的结果
     * @param nextResult 子节点的结果
     * @return
     */
    @Override
    protected String aggregateResult(String aggregate, String nextResult)
    {
        // Nulls count as absent, so two nulls give an empty string rather than null; otherwise the
        // two results are concatenated in order.
        if (aggregate == null && nextResult == null)
        {
            return "";
        }
        
        if (aggregate == null)
        {
            return nextResult;
        }
        
        if (nextResult == null)
        {
            return aggregate;
        }
        return aggregate + nextResult;
        
    }
    
    /**
     * 返回节点之间的空格或者换行
     * 
     * @param interval 节点范围
     * @return
     */
    public String visitChannel(Interval interval)
    {
        StringBuilder sb = null;
        // Only interval.b is used, so for a terminal this gives the hidden tokens directly before
        // that token.
        int stop = interval.b;
        List<Token> cmtChannel = tokens.getHiddenTokensToLeft(stop);
        boolean isLastComment = false;
        // getHiddenTokensToLeft returns null when no hidden tokens precede the index, and the
        // method then returns an empty string.
        if (cmtChannel != null)
        {
            sb = new StringBuilder();
            for (int i = 0; i < cmtChannel.size(); ++i)
            {
                Token cmt = cmtChannel.get(i);
                if (cmt != null)
                {
                    String channelText = cmt.getText();
                    //判断是不是注释
                    boolean isComment = isComment(channelText.trim());
                    
                    if (isComment)
                    {
                        // Only block-form comments are changed by processorComment; line comments
                        // and whitespace pass through as they are.
                        channelText = this.processorComment(channelText);
                    }
                    
                    //连续的注释之间换行
                    if (isComment && isLastComment)
                    {
                        // Two comment tokens in a row get a line separator between them, so
                        // adjacent comments do not run together on one line.
                        sb.append(StringUtil.LINE_SEPARATOR);
                    }
                    // Hidden text starting with # after trimming has every # replaced by --, so "#
                    // note" becomes "-- note".
                    if (channelText.trim().startsWith("#"))
                    {
                        sb.append(channelText.replace("#", "--"));
                    }
                    else
                    {
                        sb.append(channelText);
                    }
                    // Any whitespace token between two comments resets this flag, so only directly
                    // adjacent comments trigger the separator.
                    isLastComment = isComment;
                }
                
            }
            return sb.toString();
        }
        return "";
    }
    
    protected String processorComment(String channelText)
    {
        if (channelText.trim().startsWith("/*") && channelText.trim().endsWith("*/"))
        {
            StringBuilder cmtBuilder = new StringBuilder();
            int index = channelText.indexOf("/*");
            while (index >= 0)
            {
                cmtBuilder.append(channelText.substring(0, index + "/*".length()));
                channelText = channelText.substring(index + "/*".length());
                int rightIndex = channelText.indexOf("*/");
                if (rightIndex >= 0)
                {
                    cmtBuilder.append(channelText.subSequence(0, rightIndex + "*/".length()));
                    channelText = channelText.substring(rightIndex + "*/".length());
                }
                
                index = channelText.indexOf("/*");
            }
            if (StringUtil.isNotEmpty(channelText) && channelText.indexOf("*/") >= 0)
            {
                //加注释头
                cmtBuilder.append(StringUtil.LINE_SEPARATOR).append("/*");
            }
            cmtBuilder.append(channelText);
            return cmtBuilder.toString();
        }
        return channelText;
        
    }
    
    /**
     * 返回节点之间的空格或者换行
     * 
     * @param ctx 节点
     * @return
     */
    public String visitChannel(ParseTree ctx)
    {
        // A leaf uses its own interval; a rule node uses its first child's interval instead of its
        // own.
        if (ctx.getChildCount() <= 0)
        {
            return visitChannel(ctx.getSourceInterval());
        }
        else
        {
            return visitChannel(ctx.getChild(0).getSourceInterval());
        }
    }
    
    @Override
    public String visit(ParseTree tree)
    {
        return super.visit(tree);
    }
    
    /**
     * 避免重复处理规则
     * @param node
     * @param processor
     * @return
     */
    public String visit(ParseTree node, AbstractRuleProcessor processor)
    {
        return this.doVisitNode(node, processor);
    }
    
    /**
     * 
     * Description:  处理节点
     *
     * @param node
     * @param processor 跳过已经处理的规则(避免重复处理)
     * @return
     */
    private String doVisitNode(ParseTree node, AbstractRuleProcessor processor)
    {
        // After cancellation every visit yields an empty string, so no further text is produced.
        if (syntaxConvertLister != null && syntaxConvertLister.isCanceled())
        {
            return "";
        }
        // The node's original text, including rewritten hidden text, is captured before any rule
        // runs; ruleProcess passes it to the listener as the before text.
        String before = getFullText(node);
        
        String childResult = ruleProcess(node, before, processor);
        
        // A null from ruleProcess means no rule replaced the node, so the normal visit builds the
        // text; any non-null result, even an empty one, replaces it entirely.
        childResult = childResult == null ? node.accept(this) : childResult;
        return addText(node, childResult);
    }
    
    /**
     * 
     * Description:  获取这个节点的全部SQL文本
     *
     * @param node
     * @return
     */
    public String getFullText(ParseTree node)
    {
        // Recurses to the leaves, concatenating each leaf's leading hidden text with its token
        // text; the EOF token contributes only its hidden text.
        if (node.getChildCount() == 0)
        {
            return visitChannel(node.getSourceInterval())
                + (node.getText().equals("<EOF>") ? "" : node.getText());
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < node.getChildCount(); i++)
        {
            builder.append(getFullText(node.getChild(i)));
        }
        return builder.toString();
    }
    
    /**
     * 
     * Description:  去除块注释
     *
     * @param str 原文本
     * @return String
     */
    public String removeBlockComment(String str)
    {
        int start = -1;
        int end = -1;
        StringBuilder tmp = new StringBuilder();
        tmp.append(str.trim());
        
        while ((start = tmp.indexOf(BLOCK_COMMENT_START)) != -1
            && (end = tmp.indexOf(BLOCK_COMMENT_END, start)) != -1)
        {
            if (start > end)
            {
                break;
            }
            tmp.delete(start, end + BLOCK_COMMENT_END.length());
        }
        String tempStr = tmp.toString().trim();
        if (StringUtil.isNotEmpty(tempStr))
        {
            tempStr = tempStr.trim();
        }
        return tempStr;
    }
    
    /**
     * Description:  追加文本，包括源文本
     *
     * @param node
     * @param before 文本
     * @return String
     */
    protected String addText(ParseTree node, String before)
    {
        StringBuffer text = new StringBuffer();
        boolean commented = false;
        //转换成注释
        if (before != null)
        {
            // When the subclass says the source text is not wanted, the node's text is wrapped as
            // a DTS block comment; commented is set so that no semicolon is added below.
            if (!needTextWhenAddText(node))
            {
                commented = true;
                text.append(AbstractRuleProcessor.addBlockDtsComment(this, before));
            }
            else
            {
                text.append(before);
            }
            
        }
        
        // Text queued on the node is emitted once: an empty map returns early, and after
        // appending, the map is cleared so a later visit of the node adds nothing.
        if (node.getAddTextMap() != null)
        {
            if (node.getAddTextMap().size() <= 0)
            {
                return text.toString();
            }
            
            //追加后的SQL前面没有分号就加上一个分号
            String tempStr = removeBlockComment(before);
            // A semicolon goes before the appended text only when the node asks for it, its text
            // was not commented out, and the text left after removeBlockComment is non-empty and
            // does not already end with ";". For example, "CREATE TABLE t(a INT)" gets ";", a line
            // break, then the queued text.
            if (!commented && node.isAddSemiBeforeAddText() && StringUtil.isNotEmpty(tempStr)
                && !tempStr.endsWith(";"))
            {
                text.append(";");
            }
            //换行
            text.append(StringUtil.LINE_SEPARATOR);
            //追加文本
            node.getAddTextMap().entrySet().forEach(entry -> {
                String add = entry.getValue();
                text.append(add);
                
                ParseTree ctx = entry.getKey();
                if (syntaxConvertLister != null)
                {
                    // Each appended entry is reported with the position and original text of its
                    // key node, with no rule given.
                    syntaxConvertLister.afterRuleProcessor(getPosition(ctx.getSourceInterval()),
                        null, getFullText(ctx), add);
                }
            });
            
            node.getAddTextMap().clear();
        }
        
        return text.toString();
        
    }
    
    /**
     * Description:  添加文本时是否需要源文本，子抽象类去判断是否存在查询
     *
     * @param node
     * @return boolean
     */
    protected boolean needTextWhenAddText(ParseTree node)
    {
        // Base behavior keeps the source text; subclasses that return false make addText wrap it
        // in a block comment.
        return true;
    }
    
    /**
     * 
     * Description: 用来处理节点规则的
     *
     * @param node
     * @param before
     * @param processor 防止重复处理规则
     * @return
     */
    protected String ruleProcess(ParseTree node, String before, AbstractRuleProcessor processor)
    {
        // Null tells doVisitNode that no rule applied, so it falls back to the default visit.
        if (ruleProcessors == null)
        {
            return null;
        }
        
        // A node already rewritten in this statement reuses its cached text instead of running the
        // rules again. Only non-null results are cached, so untouched nodes are re-evaluated on
        // each visit.
        if (cache.get(node) != null)
        {
            return cache.get(node);
        }
        
        String childResult = null;
        for (AbstractRuleProcessor rule : ruleProcessors)
        {
            if (syntaxConvertLister != null && syntaxConvertLister.isCanceled())
            {
                return "";
            }
            
            //跳过指定的规则
            if (processor != null && processor == rule)
            {
                continue;
            }
            
            // Rules chain: each one receives the latest non-null output of the earlier rules, and
            // a rule returning null leaves that output unchanged.
            String tempResult = rule.process(this, node, childResult);
            if (tempResult != null)
            {
                childResult = tempResult;
                
                if (syntaxConvertLister != null)
                {
                    // Comment-only results are reported to the listener as empty text.
                    syntaxConvertLister.afterRuleProcessor(getPosition(node.getSourceInterval()),
                        rule, before, isComment(tempResult) ? "" : tempResult);
                }
            }
            
            //当前规则不存在后续处理规则，并且转换后的结果不为空
            if (tempResult != null && !rule.existRelatedProcessor() && childResult != null)
            {
                // The chain stops at the first rule that produced text and has no related
                // processors. Rules with related processors, such as BaseRemoveProcessor, let
                // later rules continue.
                break;
            }
        }
        
        if (childResult != null)
        {
            cache.put(node, childResult);
        }
        return childResult;
    }
    
    /**
     * 
     * Description:  获取范围内第一个记号的位置描述
     *
     * @param interval
     * @return
     */
    protected String getPosition(Interval interval)
    {
        // The position is the line and column of the interval's first token, formatted through the
        // message bundle; with no tokens the result is an empty string.
        List<Token> toks = tokens.get(interval.a, interval.b);
        
        String position = "";
        if (toks.size() > 0)
        {
            Token tok = toks.get(0);
            position = Messages.getMessage("dts.syntax.BaseParseTreeVisitor.getPosition",
                new Object[] {Integer.valueOf(tok.getLine()), Integer.valueOf(tok.getCharPositionInLine())});
        }
        return position;
    }
    
    /**
     * 
     * Description:  是否是注释
     *
     * @param text
     * @return
     */
    public boolean isComment(String text)
    {
        if (text == null)
        {
            return false;
        }
        
        text = text.trim();
        if (text.startsWith("--") && text.indexOf("\r") == -1 && text.indexOf("\n") == -1)
        {
            return true;
        }
        if (text.startsWith("/*") && text.endsWith("*/"))
        {
            return true;
        }
        return false;
    }
    
    /**
     * Description:  重写方法，主要添加childResults的处理
     *
     * @param node
     * @return
     */
    @Override
    public String visitChildren(RuleNode node)
    {
        
        //节点处理的结果
        String result = defaultResult();
        
        int childCount = node.getChildCount();
        
        //所有子节点处理的结果
        List<String> childResults = new ArrayList<String>();
        
        for (int i = 0; i < childCount; i++)
        {
            //以子节点为父节点的规则处理后的结果
            ParseTree child = node.getChild(i);
            
            // Every child goes through doVisitNode, so rule processors are applied at every level
            // of the tree and not only at the root.
            String childResult = doVisitNode(child, null);
            childResults.add(childResult);
        }
        
        StringBuffer text = new StringBuffer();
        
        if (result != null)
        {
            text.append(result);
        }
        
        // Separators are filtered here rather than in aggregateResult, because that step needs to
        // see all sibling results at once.
        aggregateChildResult(text, childResults);
        return text.toString();
    }
    
    /**
     * 
     * Description:  子节点汇总
     *
     * @param text
     * @param childResults
     */
    public void aggregateChildResult(StringBuffer text, List<String> childResults)
    {
        // A node whose only child is a bare comma or semicolon keeps that separator unchanged.
        if (childResults.size() == 1
            && (",".equals(childResults.get(0).trim()) || ";".equals(childResults.get(0).trim())))
        {
            text.append(childResults.get(0));
        }
        else
        {
            //逗号后没有非注释就不添加逗号
            for (int i = 0; i < childResults.size(); ++i)
            {
                if (childResults.get(i) == null)
                {
                    continue;
                }
                if (",".equals(childResults.get(i).trim()) || ";".equals(childResults.get(i).trim()))
                {//如果前一个子节点是注释块也跳过
                    if ((i - 1) < 0
                        || (i - 1) >= 0 && !isComment(childResults.get(i - 1)))
                    {
                        boolean hasNoComment = false;
                        for (int j = i; j < childResults.size(); ++j)
                        {
                            if (childResults.get(j) == null)
                            {
                                continue;
                            }
                            
                            if (!isComment(childResults.get(j).trim())
                                && !",".equals(childResults.get(j).trim())
                                && !")".equals(childResults.get(j).trim()))
                            {
                                hasNoComment = true;
                                break;
                            }
                            
                        }
                        if (hasNoComment)
                        {
                            text.append(childResults.get(i));
                        }
                    }
                }
                else
                {
                    text.append(childResults.get(i));
                }
                
            }
        }
    }
    
    /**
     * 设置规则
     * @param rules
     */
    public void setConvertRules(List<ConvertRule> rules)
    {
        //初始化规则列表
        List<AbstractRuleProcessor> ruleProcessors = new ArrayList<AbstractRuleProcessor>();
        
        for (ConvertRule rule : rules)
        {
            // Each rule contributes its processor, and setRuleProcessors then sorts the combined
            // list.
            ruleProcessors.add(rule.getProcessor());
        }
        setRuleProcessors(ruleProcessors);
    }
    
    /**
     * 设置转换规则
     * @param ruleProcessors
     */
    public void setRuleProcessors(List<AbstractRuleProcessor> ruleProcessors)
    {
        this.ruleProcessors = ruleProcessors;
        if (ruleProcessors == null)
        {
            return;
        }
        // Sorts the given list in place by ascending related order; List.sort is stable, so
        // processors with equal order keep the order they were given in.
        ruleProcessors.sort(new Comparator<AbstractRuleProcessor>() {
            
            @Override
            public int compare(AbstractRuleProcessor o1, AbstractRuleProcessor o2)
            {
                return o1.getRelatedOrder() - o2.getRelatedOrder();
            }
        });
    }
    
    public void setTokens(BufferedTokenStream tokens)
    {
        this.tokens = tokens;
    }
    
    public DialectAdapter getDialectAdapter()
    {
        return dialectAdapter;
    }
    
    public TransformObject getSource()
    {
        return source;
    }
    
    public TransformObject getDest()
    {
        return this.dest;
    }
    
    /**
     * 去除下一个分号
     * @param ctx
     * @param semiValidFun
     */
    public void removeNextSemi(ParseTree ctx, Function<ParseTree, Boolean> semiValidFun)
    {
        
        // Walks up from ctx, passing through single-child parents. At the first ancestor where the
        // current node's next sibling has the exact text ";" and semiValidFun returns false for
        // the current node, that semicolon is blanked and the walk ends. Without such a sibling
        // the walk reaches the root and changes nothing.
        ParseTree parentNode = ctx.getParent();
        ParseTree node = ctx;
        while (parentNode != null)
        {
            //处理父节点
            if (parentNode.getChildCount() <= 1)
            {
                node = parentNode;
                parentNode = parentNode.getParent();
            }
            else
            {
                int index = -1;
                for (int i = 0; i < parentNode.getChildCount(); ++i)
                {
                    if (node == parentNode.getChild(i))
                    {
                        index = i;
                        break;
                    }
                }
                
                if (index != -1 && parentNode.getChildCount() > index + 1)
                {
                    //获取该节点和下一个节点
                    if (";".equals(parentNode.getChild(index + 1).getText())
                        && !semiValidFun.apply(parentNode.getChild(index)))
                    {
                        ParseTree sql = parentNode.getChild(index + 1);
                        // Descends through first children whose text is ";" so that the innermost
                        // node holding the semicolon is the one blanked.
                        while (sql.getChildCount() > 0
                            && ";".equals(sql.getChild(0).getText()))
                        {
                            sql = sql.getChild(0);
                        }
                        if (sql != null)
                        {
                            sql.setText("");
                        }
                        return;
                        
                    }
                    
                    // When the next sibling is not ";", or the semicolon is judged valid, the
                    // search keeps climbing, so a semicolon higher up can still be removed.
                    node = parentNode;
                    parentNode = parentNode.getParent();
                }
                else
                {
                    node = parentNode;
                    parentNode = parentNode.getParent();
                }
                
            }
            
        }
    }
    
    public static void main(String[] args)
    {
        int start = -1;
        int end = -1;
        StringBuilder tmp = new StringBuilder();
        tmp.append("\r\ncreate table test\r\n(\r\n   A INT\r\n)\r\n/***\r\nTEST\r\n***/");
        
        while ((start = tmp.indexOf("/*")) != -1 && (end = tmp.indexOf("*/")) != -1)
        {
            if (start > end)
            {
                break;
            }
            tmp.delete(start, end + "*/".length());
        }
        
        System.out.println(tmp.toString());
    }
}

/*
 * Finds rule processors by scanning the classpath under a "processor" subpackage of the concrete
 * class's own package, wraps each one as a ConvertRule, and runs a chosen rule list over SQL
 * parsed with the lexer and parser that subclasses supply. Rule lookup walks jar entries, plain
 * directories, or bundle URLs converted to files, and instantiates each concrete
 * AbstractRuleProcessor subclass through its no-argument constructor. The central convert method
 * builds a fresh ANTLR pipeline with SyntaxErrorListener and ErrorStrategy, parses through a
 * supplied function, and fills in processors for rules given only by name. It then hands the rules
 * to a visitor whose result for the root is the output text. Cancellation is checked before and
 * after parsing, and interpreter caches and the visitor are cleared afterwards.
 */
package com.norrolix.dts.core.syntax;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.dialect.DialectAdapter;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.PluginType;
import com.norrolix.dts.core.model.convert.ConvertRule;
import com.norrolix.dts.core.transformer.BaseMetaData;

import java.io.File;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.Lexer;
import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.RuleNode;

/**
 * 基础语法转换基类，使用visitor模式进行转换
 */
public abstract class BaseSyntaxConvert {

	/**
	 * Used only for URLs with the bundleresource protocol; when it is null, such locations are
	 * skipped during rule scanning.
	 */
	private IBundleURLConverter bundleURLConverter;

	/**
	 * Rule classes live under the concrete class's package plus ".processor", and the three names
	 * below pick its subpackages; for a subclass in a.b, convert rules are scanned in
	 * a.b.processor.convert.
	 */
	private static final String PROCESSOR_PKG = "processor";
	
	private static final String PROCESSOR_SUMMARY_PKG = "estimate";

	private static final String PROCESSOR_CONVERT_PKG = "convert";
	
	private static final String PROCESSOR_TRANSFORM_PKG = "transform";
	
	/**
	 * Overwritten by the constructor; ESTIMATE makes createVisitor return a BaseEstimateVisitor.
	 */
	protected PluginType pluginType = PluginType.CONVERT;

	protected DialectAdapter dialectAdapter;

	protected BaseMetaData metaData;
	
	public BaseSyntaxConvert(PluginType pluginType,BaseMetaData metaData, DialectAdapter dialectAdapter,
	        IBundleURLConverter bundleURLConverter) {
		this.pluginType = pluginType;
		this.metaData = metaData;
		this.dialectAdapter = dialectAdapter;
		this.bundleURLConverter = bundleURLConverter;
	}

	/**
	 * With no subpackage, the scan covers the whole processor tree, including its convert,
	 * estimate and transform subpackages, because directory scanning recurses and jar matching is
	 * by prefix.
	 */
	public List<ConvertRule> getAllRules(boolean onlyDefault) {
		String pkgName = getProcessorPkgName(null);
		return getAllRules(pkgName, onlyDefault);
	}
	/**
	 * 获取转换器规则类
	 */
	public List<ConvertRule> getConvertRules(boolean onlyDefault) {
		String pkgName = getProcessorPkgName(PROCESSOR_CONVERT_PKG);
		return getAllRules(pkgName, onlyDefault);
	}
	
	/**
	 * 获取评估汇总规则类
	 */
	public List<ConvertRule> getEstimateSummaryRules() {
		// Passes false, so every estimate rule is returned, whatever getExceptDefaultRules holds.
		String pkgName = getProcessorPkgName(PROCESSOR_SUMMARY_PKG);
		return getAllRules(pkgName, false);
	}
	
	/**
	 * 获取校验转换规则
	 */
	public List<ConvertRule> getTransformRules() {
		return getTransformRules(true);
	}
	
	/**
	 * Transform rules come first, followed by convert rules filtered with the same flag;
	 * getAllRules returns a new ArrayList, so addAll is allowed.
	 */
	public List<ConvertRule> getTransformRules(boolean onlyDefalut) {
		String pkgName = getProcessorPkgName(PROCESSOR_TRANSFORM_PKG);
		List<ConvertRule> rules = getAllRules(pkgName, onlyDefalut);
		rules.addAll(getConvertRules(onlyDefalut));
		return rules;
	}

	/**
	 * 转换
	 * @param sql
	 * @param rules
	 * @param syntaxConvertLister
	 * @return
	 */
	public String convert(String sql, List<ConvertRule> rules, ISyntaxConvertLister syntaxConvertLister) {
		 return convert(sql, rules, syntaxConvertLister, ()->createVisitor(), (p)->parserRoot(p));
	}

	/**
	 * 删除头部信息
	 * @param definition
	 * @return
	 */
	public String removeHead(String definition) {
		// A subclass must override doGetRemoveHeadProcessors, because Stream.of on the null array
		// returned by the base version throws NullPointerException.
		AbstractRuleProcessor[] processors = doGetRemoveHeadProcessors();
		List<ConvertRule> rules = Stream.of(processors).map(process-> getRule(process, false))
				.collect(Collectors.toList());
		// These rules already carry processors, so convert skips the name-based lookup and runs
		// only them.
		return convert(definition, rules, null);
	}
	
	protected AbstractRuleProcessor[] doGetRemoveHeadProcessors() {
		return null;
	}
	
	public String convert(String sql, List<ConvertRule> rules,  ISyntaxConvertLister syntaxConvertLister,
			Function<BaseParser, ParserRuleContext> doParserFun) {
		 return convert(sql, rules, syntaxConvertLister, ()->createVisitor(), doParserFun);
	}
	
	public String transformObject(String sql, List<ConvertRule> rules, BaseItem item) {
		try {
			// A null list is replaced by the default transform and convert rules; each rule is
			// then marked checked and tied to the item, which convert later copies onto its
			// processor.
			if (rules == null){
				rules = getTransformRules();
			}
			if (rules != null) {
				for (ConvertRule rule : rules) {
					rule.setChecked(true);
					rule.setItem(item);
				}
			}
			return convert(sql, rules, null);
		} catch (Exception e) {
			// Any failure, including a syntax error thrown by SyntaxErrorListener, surfaces as
			// this one localized message.
			throw new RuntimeException(Messages.getMessage("dts.runtime.exception.sysnax.error"));
		}
	}
	
	
	/**
	 * The base versions of these three methods return the input unchanged or an empty array.
	 */
	public String transformPartCol(String sql, boolean isToUpperCase) {
		return sql;
	}

	public String[] getTableName(String sql) {
		return new String[0];
	}

	/**
	 * 对默认值进行处理
	 * @param defaultValue
	 * @return
	 */
	public String transformDefaultValue(String defaultValue) {
		return defaultValue;
	}


	protected String convert(String sql, List<ConvertRule> rules, ISyntaxConvertLister syntaxConvertLister,
	        Supplier<BaseParseTreeVisitor> createVisitorFun,
	        Function<BaseParser, ParserRuleContext> doParserFun) {

		CharStream stream = null;
		CommonTokenStream tokens = null;
		BaseParser parser = null;
		Lexer lexer = null;
		BaseParseTreeVisitor visitor = null;
		try {
			// The stream, lexer, tokens and parser are created per call; the only instance state
			// given to the visitor is dialectAdapter and metaData.
			stream = CharStreams.fromString(sql);
			lexer = createLexer(stream);
			tokens = new CommonTokenStream(lexer);
			parser = createParser(tokens);
			// The default console listener is removed, so every syntax error goes to
			// SyntaxErrorListener, which throws instead of recovering.
			parser.removeErrorListeners();
			parser.addErrorListener(new SyntaxErrorListener());
			parser.setErrorHandler(new ErrorStrategy());
			// Cancellation returns an empty string rather than partial output, both here and after
			// parsing.
			if (syntaxConvertLister != null && syntaxConvertLister.isCanceled()) {
				return "";
			}
			
			ParserRuleContext context  = null;
			try{
				context = doParserFun.apply(parser);
			} catch (Exception e) {
				// Parse failures are rethrown with a localized header, a line break and the
				// original message, keeping the cause.
				throw new RuntimeException(
				        Messages.getMessage("dts.convert.BaseSyntaxConvert.parseException") + StringUtil.LINE_SEPARATOR
				                + e.getMessage(),
				        e);
			}
			
			if (syntaxConvertLister != null && syntaxConvertLister.isCanceled()) {
				return "";
			}
			
			// Rules given by name only, detected from the first rule lacking a processor, are
			// matched against all discovered rules, and a match copies description and processor.
			// Collectors.toMap throws if two discovered rules share a name.
			if (rules != null && rules.size() > 0 && rules.get(0).getProcessor() == null) {
				Map<String, ConvertRule> ruleMap = getAllRules(false).stream().collect(Collectors.toMap(ConvertRule::getName, v -> v));
				rules.stream().forEach(rule ->{
					ConvertRule defaultRule = ruleMap.get(rule.getName());
					if (defaultRule == null) {
						return;
					}
					rule.setDesc(defaultRule.getDesc());
					rule.setProcessor(defaultRule.getProcessor());
				});
			}
			
			if (rules != null ) {
				// Names with no match keep a null processor and are dropped here; this builds a
				// new list, so the caller's list keeps its length.
				rules = rules.stream().filter(rule-> rule.getProcessor() != null).collect(Collectors.toList());
			}
			
			visitor = createVisitorFun.get();
			visitor.setSource(null);
			visitor.setDest(null);
			visitor.setDialectAdapter(dialectAdapter);
			visitor.setMetaData(metaData);
			visitor.setTokens(tokens);
			visitor.setSyntaxConvertLister(syntaxConvertLister);
			// Only a null list falls back to the default convert rules; an empty list stays empty
			// and the visitor runs with no rules.
			rules = rules == null ?  getConvertRules(true) : rules;
			for(ConvertRule rule : rules) {
				if(rule != null && rule.getProcessor() != null) {
					// Copies each rule's item onto its processor just before the visit, so items
					// set by transformObject reach the processors.
					rule.getProcessor().setItem(rule.getItem());
				}
			}
			visitor.setConvertRules(rules);
			return visitor.visit(context);
		} finally {
			// Clearing the interpreters' DFA caches drops memoized prediction state after each
			// call; failures here, including a lexer or parser that was never created, are
			// ignored.
			try { 
				lexer.getInterpreter().clearDFA();
			} catch(Exception e) {}
			
			try { 
				parser.getInterpreter().clearDFA();
			} catch(Exception e) {}
			stream = null;
			if (tokens != null) {
				tokens.reset();
				tokens = null;
			}
			if (visitor != null){
				visitor.clear();
			}
		}
	}
	
	/**
	 * 获取解析树的节点
	 * @param sql
	 * @param clses
	 * @return
	 */
	protected List<ParseTree> getTreeNodes(String sql, Class[] clses) {
		List<ParseTree> nodes = new ArrayList<ParseTree>();
		// Records every rule node whose runtime class equals one of the given classes exactly, so
		// subclasses do not match, in visit order before descending into its children.
		BaseParseTreeVisitor visitor = new BaseParseTreeVisitor() {
			public String visitChildren(RuleNode node) {
				for (Class clazz : clses) {
					if (node.getClass().equals(clazz)) {
						nodes.add(node);
						break;
					}
				}
				return super.visitChildren(node);
			}
		};
		// Passing an empty, non-null list keeps convert from falling back to the default convert
		// rules.
		convert(sql, new ArrayList<ConvertRule>(), null, () -> visitor, (p) -> parserRoot(p));
		return nodes;
	}
	
	/**
	 * Example: for a subclass in a.b, "convert" gives a.b.processor.convert, and null or empty
	 * gives a.b.processor.
	 */
	private String getProcessorPkgName(String pkgName) {
		if (StringUtil.isEmpty(pkgName)){
			return this.getClass().getPackage().getName() + "." + PROCESSOR_PKG;
		}
		return this.getClass().getPackage().getName() + "." + PROCESSOR_PKG + "." + pkgName;
	}
	
	
	private List<ConvertRule> getAllRules(String pkgName, boolean onlyDefault) {
		List<ConvertRule> rules = new ArrayList<ConvertRule>();
		try { 
			// Resource names use slashes, so a.b.processor becomes a/b/processor; the same
			// location can be returned more than once, hence the duplicate check below.
			Enumeration<URL> dirs = this.getClass().getClassLoader().getResources(pkgName.replace(".", "/"));
			List<URL> dirList = new ArrayList<URL>();
			while (dirs.hasMoreElements()) {
				URL dir = dirs.nextElement();
				String protocol = dir.getProtocol();
				
				boolean isDuplicate = false;
				for (URL oldDir : dirList){
					if (oldDir.equals(dir)){
						isDuplicate = true;
						break;
					}
				}
				
				if (isDuplicate){
					continue;
				}
				
				dirList.add(dir);
				
				// Each protocol has its own branch; locations with any other protocol contribute
				// no rules.
				if("jar".equals(protocol)){
					JarFile jar = null;
		  		try {
		  				jar = ((JarURLConnection) dir.openConnection()).getJarFile();
		  				loadRules(rules, jar, pkgName, onlyDefault);
		  		} finally {
		  			MiscUtil.close(jar);
		  		}
				}
				
				if ("file".equals(protocol)){
					File file = new File(dir.getFile());
					loadRules(rules, file, pkgName, onlyDefault);
				}
				
				// Bundle URLs are converted to file URLs and then scanned like plain directories.
				if ("bundleresource".equals(protocol) && bundleURLConverter != null){
					File file = new File(bundleURLConverter.toFileURL(dir).getFile());
					loadRules(rules, file, pkgName, onlyDefault);
				}
					
			}
		} catch(Exception e){
			// Errors are printed, and the rules gathered so far are still returned.
			e.printStackTrace();
		}
		return rules;
	}

	private void loadRules(List<ConvertRule> rules, JarFile dir, String pkgName, boolean onlyChecked) {
	  Enumeration<JarEntry> entry = dir.entries();
	  JarEntry jarEntry = null;
	  // Jar entry names use slashes, so the package is compared in that form after a leading slash
	  // is stripped.
	  pkgName = pkgName.replace(".", "/");
	  while(entry.hasMoreElements()) {
	  	jarEntry = entry.nextElement();
	  	String name = jarEntry.getName();
	  	if (name.charAt(0) == '/') {
	  		name = name.substring(1);
	  	}
	  	if (jarEntry.isDirectory() || !name.endsWith(".class") || !name.startsWith(pkgName)){
	  		continue;
	  	}
	  	// Drops the six characters of ".class", so a/b/processor/convert/X.class becomes
	  	// a.b.processor.convert.X.
	  	String className = name.substring(0, name.length() - 6);
	  	className = className.replace("/", ".");
	  	List<ConvertRule> tempRules = loadRules(className, onlyChecked); 
	  	if (tempRules == null){
	  		continue;
	  	}
	  	rules.addAll(tempRules);
	  }
  }
	
  private void loadRules(List<ConvertRule> rules, File dir, String pkgName, boolean onlyChecked) {
	  if (!dir.exists() || !dir.isDirectory()){
	  	return;
	  }
	  
	  for (File file : dir.listFiles()) {
	  	if (file.isDirectory()) {
	  		// Recursion appends the subdirectory name to the dotted package, so nested subpackages
	  		// are included.
	  		loadRules(rules, file, pkgName + "." + file.getName(), onlyChecked);
	  	}

	  	if (file.getName().endsWith(".class")) {
	  		String className = file.getName();
	  		className = className.substring(0, className.length() - 6);			
	  		className = pkgName + "." + className;
	  		List<ConvertRule> tempRules = loadRules(className, onlyChecked); 
	  		if (tempRules != null){
	  			rules.addAll(tempRules);
	  		}
	  	}
	  }
  }
  
  @SuppressWarnings({ "unchecked", "rawtypes" })
  private List<ConvertRule> loadRules(String className, boolean onlyDefault) {
  	Class<?> clazz = null;
  	try {
  		// 忽略加载插件时异常
	  	clazz = this.getClass().getClassLoader().loadClass(className);
	  	// Only concrete classes assignable to AbstractRuleProcessor are kept. Instantiation needs
	  	// an accessible no-argument constructor, and any class that fails to load or construct
	  	// yields null.
	  	if (!AbstractRuleProcessor.class.isAssignableFrom(clazz) || clazz.isInterface() || Modifier.isAbstract(clazz.getModifiers())){
	  		return null;
	  	}
	  	
	  	// 使用构造函数获取的规则信息位置
	  	AbstractRuleProcessor processor = (AbstractRuleProcessor) clazz.newInstance();
	  	if (processor == null){
	  		return null;
	  	}
	  	
	  	List<AbstractRuleProcessor> processors = processor.getRuleProcessors();
	  	// 通过getRuleProcessors方法获取的规则信息
	  	if (processors != null) {
	  		// When the processor supplies a list, only its entries become rules and the processor
	  		// itself is not added; an empty list yields an empty list, not null.
	  		List<ConvertRule> rules = new ArrayList<ConvertRule>();
	  		for(AbstractRuleProcessor processor1 : processors) {
	  			ConvertRule rule = getRule(processor1, onlyDefault);
		  		if (rule == null){
		  			continue;
		  		}
	  			rules.add(rule);
	  		}
	  		return rules;
	  	}
	  	
	  	ConvertRule rule = getRule(processor, onlyDefault);
  		if (rule == null){
  			return null;
  		}
  		return Arrays.asList(rule);
  	}catch(Throwable t) {
  		t.printStackTrace();
  		return null;
  	}
  }

	/**
	 * With onlyDefault true, a non-default rule returns null, and callers skip it.
	 */
	protected ConvertRule getRule(AbstractRuleProcessor processor, boolean onlyDefault) {
		ConvertRule rule = new ConvertRule();
		rule.setName(processor.getName());
		rule.setDesc(processor.getDesc(true));
		rule.setProcessor(processor);
		rule.setDefault(isDefaultRule(rule));
		if (onlyDefault && !rule.isDefault()) {
			return null;
		}
		return rule;
	}
	
	/**
	 * Example: a rule named Foo is non-default if the exclusion list holds Foo, FooProcessor or
	 * FooContext.
	 */
	private boolean isDefaultRule(ConvertRule rule) {
		List<String> excepDefaultRules = getExceptDefaultRules();
		String name = rule.getName();
		if (excepDefaultRules.contains(name)){
			return false;
		}
		// 也按带Processor或Context后缀的名称排除
		if (excepDefaultRules.contains(name + "Processor")){
			return false;
		}

		if (excepDefaultRules.contains(name + "Context")){
			return false;
		}
		return true;
	}

	/**
	 * Empty by default, so every rule is default unless a subclass lists exclusions.
	 */
	protected List<String> getExceptDefaultRules() {
		return new ArrayList<String>();
	}
	
	protected BaseParseTreeVisitor createVisitor(){
		if (this.pluginType == PluginType.ESTIMATE) {
			return new BaseEstimateVisitor();
		}
		return new BaseParseTreeVisitor();
	}

	/**
	 * Subclasses bind the grammar here: a lexer over the characters, a parser over the tokens, and
	 * the root rule that convert uses when no other parse function is given.
	 */
	protected abstract Lexer createLexer(CharStream stream);

	protected abstract BaseParser createParser(CommonTokenStream tokens);

	protected abstract ParserRuleContext parserRoot(BaseParser parser);
}

/*
 * Moves a conversion task's settings between the ConverterConfigMode in the plugin's metadata and
 * the XML document stored beside it. fillPage takes the document from the metadata, lets
 * fillBaseProp accept or reject the root, finds the page element by name and hands it to that
 * page's reader. writePage does the reverse: on the first write it creates the document with its
 * comment, root and base properties. Each write ends by notifying the configuration listeners. A
 * page can only be filled once a document has been written or loaded into the metadata.
 */
package com.norrolix.dts.core.config.convert;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.DateUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.config.BaseConfiguration;
import com.norrolix.dts.core.config.ConfigurationHandler;
import com.norrolix.dts.core.model.convert.ConvertRule;
import com.norrolix.dts.core.model.convert.ConverterConfigMode;
import com.norrolix.dts.core.transformer.IPluginer;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the saved configuration of a syntax conversion task. The root is
 * "ConvertTask"; the "CONVERT" page holds the source SQL, the kind of source database and the
 * chosen conversion rules (by name: the converter finds the rule processors by name when it
 * runs).
 */
public class BaseConverterConfiguration extends BaseConfiguration {

	/**
	 * Name of the page element holding the SQL, the source database type and the rules; "Agents"
	 * and "Summay" are the other page names handled.
	 */
	public static final String CONVERT_PAGE = "CONVERT";

	@Override
	public void fill(IPluginer converter, boolean runtime) {
		// Only the conversion and agent pages are read here; the "Summay" page is read only
		// through a direct fillPage call.
		fillPage(converter, CONVERT_PAGE, runtime);
		fillPage(converter, "Agents", runtime);
	}

	@Override
	public boolean fillPage(IPluginer converter, String pageName, boolean runtime) {
		Object document = converter.getMetaData().getConfigDocument();
		if (document == null) {
			return false;
		}
		Object rootElement = xmlReader.getRootElement(document);
		// A root that fillBaseProp rejects leaves the configuration untouched and reports false.
		if (!fillBaseProp(rootElement, converter)) {
			return false;
		}
		Object pageNode = xmlReader.getNode(rootElement, pageName);
		if (pageNode == null) {
			return false;
		}
		// A page name matching none of the three branches still returns true, with nothing read.
		if (CONVERT_PAGE.equals(pageName)) {
			fillConvertPage(converter, pageNode);
		} else if ("Agents".equals(pageName)) {
			fillAgentPage(converter, document, pageNode, pageName, runtime);
		} else if ("Summay".equals(pageName)) {
			fillSummaryPage(converter, document, pageNode, pageName, runtime);
		}
		return true;
	}

	@Override
	public void writePage(IPluginer converter, String pageName) {
		Object document = converter.getMetaData().getConfigDocument();
		Object rootElement = null;
		if (document == null) {
			document = xmlWriter.createDocument();
			xmlWriter.addComment(document, MessageFormat.format(Messages.getMessage("common.configfile.comment"), DateUtil.getDateTime()));
			rootElement = xmlWriter.addChildElement(document, ConfigurationHandler.CONVERT_ROOT);
			writeBaseProp(rootElement, converter);
			// Stored in the metadata so that later writePage and write calls find and extend this
			// same document instead of creating another.
			converter.getMetaData().setConfigDocument(document);
		} else {
			rootElement = xmlReader.getRootElement(document);
		}
		Object pageNode = getEmptyPageNode(rootElement, pageName);
		if (CONVERT_PAGE.equals(pageName)) {
			writeConvertPage(converter, pageNode);
		} else if ("Agents".equals(pageName)) {
			writeAgentPage(converter, document, pageNode, pageName);
		} else if ("Summay".equals(pageName)) {
			writeSummaryPage(converter, document, pageNode, pageName);
		}
		fireConfigChanged();
	}

	protected void writeConvertPage(IPluginer converter, Object pageNode) {
		ConverterConfigMode config = (ConverterConfigMode) converter.getMetaData().getConfig();
		setAttribute(pageNode, "dataSourceType", config.getDataSourceType());
		xmlWriter.setAttribute(pageNode, "ruleConfigInitialized", String.valueOf(config.isRuleConfigInitialized()));
		// No SourceSql element is written for a null SQL, so reading such a file keeps whatever
		// SQL the configuration already held.
		if (config.getSourceSql() != null) {
			Object sqlNode = xmlWriter.addChildElement(pageNode, "SourceSql");
			xmlWriter.setElementValue(sqlNode, config.getSourceSql());
		}
		List<ConvertRule> rules = config.getRules();
		// Null rules write no Rules element, while an empty list writes an empty one; on reading,
		// the first keeps the current rules and the second clears them.
		if (rules == null) {
			return;
		}
		Object rulesNode = xmlWriter.addChildElement(pageNode, "Rules");
		for (ConvertRule rule : rules) {
			Object ruleNode = xmlWriter.addChildElement(rulesNode, "Rule");
			xmlWriter.setAttribute(ruleNode, "name", rule.getName());
		}
	}

	/**
	 * A Rules element, even an empty one, replaces the chosen rules; the rules read carry only
	 * their names and are marked chosen.
	 */
	protected void fillConvertPage(IPluginer converter, Object pageNode) {
		ConverterConfigMode config = (ConverterConfigMode) converter.getMetaData().getConfig();
		String value = xmlReader.getAttributeValue(pageNode, "dataSourceType");
		// Each attribute missing from the page keeps the configuration's current value rather than
		// resetting it.
		if (value != null) {
			config.setDataSourceType(value);
		}
		value = xmlReader.getAttributeValue(pageNode, "ruleConfigInitialized");
		if (value != null) {
			config.setRuleConfigInitialized(Boolean.parseBoolean(value));
		}
		Object sqlNode = xmlReader.getNode(pageNode, "SourceSql");
		if (sqlNode != null) {
			config.setSourceSql(xmlReader.getElementValue(sqlNode));
		}
		Object rulesNode = xmlReader.getNode(pageNode, "Rules");
		if (rulesNode == null) {
			return;
		}
		List<ConvertRule> rules = new ArrayList<ConvertRule>();
		List<Object> ruleNodes = xmlReader.getNodeList(rulesNode, "Rule");
		if (ruleNodes != null) {
			for (Object ruleNode : ruleNodes) {
				String name = xmlReader.getAttributeValue(ruleNode, "name");
				// A Rule without a name is dropped: three Rule elements, one of them unnamed, give
				// a list of two.
				if (StringUtil.isEmpty(name)) {
					continue;
				}
				ConvertRule rule = new ConvertRule();
				rule.setName(name);
				rule.setChecked(true);
				rules.add(rule);
			}
		}
		config.setRules(rules);
	}
}

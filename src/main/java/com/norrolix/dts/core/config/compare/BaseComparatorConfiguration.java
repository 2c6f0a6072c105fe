/*
 * Reads and writes a comparison task's configuration, held as an XML document on the plugin
 * metadata, one wizard page at a time. fill walks the pages in a fixed order (Source, Destination,
 * Config, Mode, Object, Object_strategy), and fillPage finds each page's node under the root and
 * dispatches to a page-specific reader that loads sessions, schemas, compare items, match
 * strategies and data-compare settings into the metadata. writePage is the reverse: it creates the
 * document with a CompareTask root on first save, clears or creates the page node, dispatches to
 * the matching writer and then calls fireConfigChanged. The Object page is stored under a
 * CompareItems node rather than a node named after the page, and one dataConfig layout serves both
 * the strategy page and per-item strategy values.
 */
package com.norrolix.dts.core.config.compare;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.util.DateUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.config.BaseConfiguration;
import com.norrolix.dts.core.config.IConfiguration;
import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.model.ObjectStrategyConfigs;
import com.norrolix.dts.core.model.Strategy;
import com.norrolix.dts.core.model.StrategyConfig;
import com.norrolix.dts.core.model.TransformObject;
import com.norrolix.dts.core.model.compare.ComparatorConfigMode;
import com.norrolix.dts.core.model.compare.CompareColumnMap;
import com.norrolix.dts.core.model.compare.CompareDataConfig;
import com.norrolix.dts.core.model.compare.CompareItem;
import com.norrolix.dts.core.service.IDbService;
import com.norrolix.dts.core.session.DTSSession;
import com.norrolix.dts.core.transformer.BaseMetaData;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.core.transformer.compare.ComparatorMetaData;
import com.norrolix.dts.core.transformer.compare.IComparator;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Specializes the shared page reader and writer for comparison tasks: the document root is
 * CompareTask, items are CompareItem, and strategy values of the data-compare kind are stored as
 * dataConfig elements.
 */
public class BaseComparatorConfiguration extends BaseConfiguration implements IConfiguration {

    /**
     * The order matters: the Mode branch reads the source and destination sessions that the Source
     * and Destination pages put on the metadata, so those two must be filled first. The boolean
     * results of fillPage are ignored here, so a page without a node is simply skipped.
     */
    @Override
    public void fill(IPluginer comparator, boolean runtime) {
        this.fillPage(comparator, "Source", runtime);
        this.fillPage(comparator, "Destination", runtime);
        this.fillPage(comparator, "Config", runtime);
        this.fillPage(comparator, "Mode", runtime);
        this.fillPage(comparator, "Object", runtime);
        this.fillPage(comparator, "Object_strategy", runtime);
    }

    @Override
    public void fillPage(IPluginer comparator, String pageName) {
        this.fillPage(comparator, pageName, false);
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean fillPage(IPluginer comparator, String pageName, boolean runtime) {
        Object document = comparator.getMetaData().getConfigDocument();
        // The plugin editor drops the document once the summary page has saved it: nothing to fill.
        if (document == null) {
            return false;
        }
        Object rootElement = xmlReader.getRootElement(document);
        // The base properties are read again before every page, so if that reader reports false,
        // no page of the task is filled.
        if (!this.fillBaseProp(rootElement, comparator)) {
            return false;
        }
        Object pageNode = null;
        // The same Object-to-CompareItems mapping is used in writePage, which keeps reading and
        // writing symmetric.
        if ("Object".equals(pageName)) {
            pageNode = xmlReader.getNode(rootElement, "CompareItems");
        } else {
            pageNode = xmlReader.getNode(rootElement, pageName);
        }
        if (pageNode == null) {
            return false;
        }
        if ("Source".equals(pageName) || "Destination".equals(pageName)) {
            boolean isSource = "Source".equals(pageName);
            String type = xmlReader.getAttributeValue(pageNode, "type");
            // A page whose type attribute is absent, or is neither db nor file, loads nothing but
            // still returns true.
            if ("db".equals(type)) {
                Dialect dialect = isSource ? comparator.getSourceDialect() : comparator.getDestDialect();
                DTSSession session = this.fillSession(comparator, isSource, pageNode, dialect, runtime);
                if (isSource) {
                    comparator.getMetaData().setSourceSession(session);
                    // The catalog comes from the session's Database entry; a missing entry leaves
                    // the catalog null.
                    comparator.getMetaData().setSourceCatalog(session.get("Database") == null ? null : (String) session.get("Database"));
                } else {
                    comparator.getMetaData().setDestSession(session);
                    comparator.getMetaData().setDestCatalog(session.get("Database") == null ? null : (String) session.get("Database"));
                }
                // Only at runtime does the dialect receive keywords from the side's service for
                // this session and get attached to the session; design-time fills skip both steps.
                if (runtime) {
                    IDbService comparatorService = isSource ? comparator.getSourceService() : comparator.getDestService();
                    dialect.setKeywords(comparatorService.getKeywords(session));
                    session.setDialect(dialect);
                }
            } else if ("file".equals(type)) {
                this.fillMd5FilePage((IComparator) comparator, document, pageNode, pageName, runtime);
            }
        } else if ("Config".equals(pageName)) {
            this.fillConfigPage(comparator, document, pageNode, pageName, runtime);
        } else if ("Mode".equals(pageName)) {
            // Before the mode settings load, the current schema and schema list for each side are
            // refreshed from the sessions stored by the Source and Destination pages; a side with
            // no service or no session is skipped.
            ComparatorMetaData comparatorMetaData = (ComparatorMetaData) comparator.getMetaData();
            Session sourceSession = comparatorMetaData.getSourceSession();
            IDbService sourceComparatorService = comparator.getSourceService();
            if (sourceComparatorService != null && sourceSession != null) {
                // Any exception from the lookup is caught and ignored, which leaves that side's
                // previous schema values on the metadata, and the mode page is still filled
                // afterwards.
                try {
                    String[] sourceSchemas = sourceComparatorService.getSchemas(sourceSession);
                    // getCurrentSchema is handed the list just fetched, so both setters receive
                    // values from the same lookup.
                    String sourceSchema = sourceComparatorService.getCurrentSchema(sourceSession, sourceSchemas);
                    comparatorMetaData.setSourceSchema(sourceSchema);
                    comparatorMetaData.setSourceSchemas(sourceSchemas);
                } catch (Exception e) {
                }
            }
            Session destSession = comparatorMetaData.getDestSession();
            IDbService destComparatorService = comparator.getDestService();
            if (destComparatorService != null && destSession != null) {
                try {
                    String[] destSchemas = destComparatorService.getSchemas(destSession);
                    String destSchema = destComparatorService.getCurrentSchema(destSession, destSchemas);
                    comparatorMetaData.setDestSchema(destSchema);
                    comparatorMetaData.setDestSchemas(destSchemas);
                } catch (Exception e) {
                }
            }

            this.fillModePage((IComparator) comparator, document, pageNode, pageName, runtime);
        } else if ("Object".equals(pageName)) {
            this.fillObjectPage(comparator, document, pageNode, pageName, runtime);
        } else if ("Object_strategy".equals(pageName)) {
            this.fillStrategyPage(comparator, document, pageNode, pageName, runtime);
        } else if ("Agents".equals(pageName)) {
            this.fillAgentPage(comparator, document, pageNode, pageName, runtime);
        } else if ("Summay".equals(pageName)) {
            this.fillSummaryPage(comparator, document, pageNode, pageName, runtime);
        }
        return true;
    }

    /**
     * Does nothing at this level, so a file-typed Source or Destination page loads nothing unless
     * a subclass overrides this method.
     */
    protected void fillMd5FilePage(IComparator comparator, Object document, Object pageNode, String pageName, boolean runtime) {
    }

    /**
     * Delegates to the base mode reader, handing it the metadata, the runtime flag and the
     * destination service.
     */
    protected void fillModePage(IComparator comparator, Object document, Object pageNode, String pageName, boolean runtime) {
        super.fillModePage(pageNode, comparator.getMetaData(), runtime, comparator.getDestService());
    }

    @SuppressWarnings("unchecked")
    protected void fillObjectPage(IPluginer comparator, Object document, Object pageNode, String pageName, boolean runtime) {
        List<BaseItem> allComparatorItems = new ArrayList<BaseItem>();
        List<? extends BaseItem> schemaComparatorItems = comparator.getMetaData().getItems();
        ComparatorMetaData metaData = (ComparatorMetaData) comparator.getMetaData();
        if (schemaComparatorItems != null) {
            allComparatorItems.addAll(schemaComparatorItems);
        }
        List<Object> comparatorItemNodeList = xmlReader.getNodeList(pageNode, "CompareItem");
        fillItemCountAndClear(pageNode, runtime, comparatorItemNodeList);
        int itemType = 0;
        for (Object comparatorItemNode : comparatorItemNodeList) {
            // itemType must be a decimal integer: a missing or non-numeric value makes
            // Integer.parseInt throw NumberFormatException, which aborts the whole page.
            itemType = Integer.parseInt(xmlReader.getAttributeValue(comparatorItemNode, "itemType"));
            String sourceObject = xmlReader.getAttributeValue(comparatorItemNode, "source");
            String destObject = xmlReader.getAttributeValue(comparatorItemNode, "dest");
            String sourceSchema = xmlReader.getAttributeValue(comparatorItemNode, "sourceSchema");
            String destSchema = xmlReader.getAttributeValue(comparatorItemNode, "destSchema");
            String sourceTableFilterSql = xmlReader.getAttributeValue(comparatorItemNode, "sourceTableFilterSql");
            String destTableFilterSql = xmlReader.getAttributeValue(comparatorItemNode, "destTableFilterSql");
            // The same itemType builds both sides, so each pair has matching kinds, while each
            // side keeps its own schema and object name.
            TransformObject source = TransformObject.create(itemType, sourceSchema, sourceObject);
            TransformObject dest = TransformObject.create(itemType, destSchema, destObject);
            CompareItem comparatorItem = new CompareItem();
            comparatorItem.setSourceSchema(sourceSchema);
            comparatorItem.setDestSchema(destSchema);
            comparatorItem.setSourceObject(source);
            comparatorItem.setDestObject(dest);
            // table items may carry encrypted filter SQL
            if (comparatorItem.getItemType() == ItemType.TABLE) {
                if (StringUtil.isNotEmpty(sourceTableFilterSql)) {
                    // writeObjectPage stores filter SQL encrypted, so it is decrypted here into
                    // each table's query SQL; an empty or missing attribute leaves that table's
                    // query untouched.
                    comparatorItem.getSourceTable().setQuerySQL(StringUtil.decrypt(sourceTableFilterSql));
                }
                if (StringUtil.isNotEmpty(destTableFilterSql)) {
                    comparatorItem.getDestTable().setQuerySQL(StringUtil.decrypt(destTableFilterSql));
                }
            }
            // Per-item strategies come from a Strategies child; without one the item's strategy
            // list is null, and writeStrategies then writes no Strategies node on save.
            List<StrategyConfig> strategies = this.fillStrategies(comparatorItemNode, comparatorItem.getDataConfig());
            comparatorItem.setStrategys(strategies);
            // The hook runs after schemas, objects, filters and strategies are set, so an override
            // sees a fully built item before it joins the list.
            this.fillComparatorItem((IComparator) comparator, comparatorItem, comparatorItemNode);
            allComparatorItems.add(comparatorItem);
        }

        metaData.setItems(allComparatorItems);
    }

    @SuppressWarnings("unchecked")
    protected void fillStrategyPage(IPluginer comparator, Object document, Object pageNode, String pageName, boolean runtime) {
        ComparatorMetaData metaData = (ComparatorMetaData) comparator.getMetaData();
        ComparatorConfigMode config = (ComparatorConfigMode) metaData.getConfig();
        metaData.initCompareTypeAll(comparator.getDialectAdapter());
        Object strategysObject = xmlReader.getNode(pageNode, "strategys");
        if (strategysObject != null) {
            List<Object> strategyObjects = xmlReader.getNodeList(strategysObject, "strategy");
            // The match set is replaced only when at least one strategy node exists; unknown names
            // are dropped, so a list made only of unknown names yields an empty set. LinkedHashSet
            // keeps document order and drops repeats.
            if (strategyObjects != null && strategyObjects.size() > 0) {
                Set<Strategy> strategies = new LinkedHashSet<Strategy>();
                for (Object strategyObject : strategyObjects) {
                    String name = xmlReader.getAttributeValue(strategyObject, "name");
                    Strategy strategy = this.getStrategy(name);
                    if (strategy != null) strategies.add(strategy);
                }
                config.setMatchStrategys(strategies);
            }
        }

        Object objStrategysObject = xmlReader.getNode(pageNode, "objStrategys");
        if (objStrategysObject != null) {
            // Entries go into the config's existing map, so objects absent from the document keep
            // the sets they already had, and a repeated obj key replaces the earlier set.
            Map<Strategy, Set<Strategy>> objStrategyMap = config.getObjStrategyMap();
            List<Object> objStrategyObjects = xmlReader.getNodeList(objStrategysObject, "objStrategy");
            if (objStrategyObjects != null && objStrategyObjects.size() > 0) {
                for (Object objStrategyObject : objStrategyObjects) {
                    String obj = xmlReader.getAttributeValue(objStrategyObject, "obj");
                    // An objStrategy with an empty obj is skipped; one whose obj does not resolve
                    // to a Strategy is read but then discarded, and an obj with no valid strategy
                    // names still maps to an empty set.
                    if (StringUtil.isEmpty(obj)) {
                        continue;
                    }
                    List<Object> strategyObjects = xmlReader.getNodeList(objStrategyObject, "strategy");
                    Set<Strategy> compareStrategys = new LinkedHashSet<Strategy>();
                    for (Object strategyObject : strategyObjects) {
                        String strategyName = xmlReader.getAttributeValue(strategyObject, "name");
                        if (StringUtil.isEmpty(strategyName)) {
                            continue;
                        }
                        Strategy strategy = this.getStrategy(strategyName);
                        if (strategy == null) {
                            continue;
                        }
                        compareStrategys.add(strategy);
                    }

                    Strategy strategy = this.getStrategy(obj);
                    if (strategy != null) {
                        objStrategyMap.put(strategy, compareStrategys);
                    }
                }
            }
        }
        Object dataConfigObject = xmlReader.getNode(pageNode, "dataConfig");
        if (dataConfigObject != null) {
            // Settings are merged into the existing CompareDataConfig, so attributes missing from
            // the document leave the current values in place.
            this.fillDataConfig(dataConfigObject, config.getCompareDataConfig());
        }
    }

    /**
     * Empty hook for subclass-specific item attributes on read; writeComparatorItem is its
     * counterpart on write.
     */
    protected void fillComparatorItem(IComparator comparator, CompareItem comparatorItem, Object comparatorItemNode) {

    }

    @Override
    @SuppressWarnings("unchecked")
    protected void fillConfigPage(IPluginer comparator, Object document, Object pageNode, String pageName, boolean runtime) {
        BaseMetaData metaData = comparator.getMetaData();
        this.fillSelectObjectType(comparator, pageNode, metaData.getConfig().selectObjectType);
        super.fillConfigPage(comparator, document, pageNode, pageName, runtime);
    }

    @Override
    public void writePage(IPluginer comparator, String pageName) {
        Object document = comparator.getMetaData().getConfigDocument();
        Object rootElement = null;
        if (document == null) {
            document = xmlWriter.createDocument();
            // The localized comment template receives the current date and time as its first
            // argument.
            xmlWriter.addComment(document, MessageFormat.format(Messages.getMessage("common.configfile.comment"), DateUtil.getDateTime()));
            rootElement = xmlWriter.addChildElement(document, "CompareTask");
            writeBaseProp(rootElement, comparator);
            // Storing the new document on the metadata means later writePage and fillPage calls
            // work on this same tree instead of creating another.
            comparator.getMetaData().setConfigDocument(document);
        } else {
            rootElement = xmlReader.getRootElement(document);
        }
        Object pageNode = null;
        if ("Object".equals(pageName)) {
            pageNode = xmlReader.getNode(rootElement, "CompareItems");
            if (pageNode != null) {
                // Clearing before rewriting keeps shrunken lists exact: saving two items where
                // three were stored leaves exactly two CompareItem nodes.
                xmlWriter.removeAttributes(pageNode);
                xmlWriter.removeChildNodes(pageNode);
            } else {
                pageNode = xmlWriter.addChildElement(rootElement, "CompareItems");
            }
        } else {
            pageNode = xmlReader.getNode(rootElement, pageName);
            if (pageNode != null) {
                xmlWriter.removeAttributes(pageNode);
                xmlWriter.removeChildNodes(pageNode);
            } else {
                pageNode = xmlWriter.addChildElement(rootElement, pageName);
            }
        }

        if ("Source".equals(pageName) || "Destination".equals(pageName)) {
            boolean isSource = "Source".equals(pageName);
            DTSSession session = isSource ? (DTSSession) comparator.getMetaData().getSourceSession() : (DTSSession) comparator.getMetaData().getDestSession();
            // The page type is inferred rather than stored separately. A session with a JDBC URL
            // is written as db, and anything else, including no session, as file. For example, a
            // destination session whose JDBC URL is null is saved as type file and goes through
            // writeMd5FilePage, and fillPage then takes the file branch for it.
            String type = session != null && session.getJdbcURL() != null ? "db" : "file";
            xmlWriter.addAttribute(pageNode, "type", type);
            if ("db".equals(type)) {
                this.writeSession(pageNode, session, isSource ? comparator.getSourceDialect() : comparator.getDestDialect());
            } else {
                this.writeMd5FilePage((IComparator) comparator, document, pageNode, pageName);
            }
        } else if ("Mode".equals(pageName)) {
            this.writeModePage((IComparator) comparator, document, pageNode, pageName);
        } else if ("Config".equals(pageName)) {
            this.writeConfigPage((IComparator) comparator, document, pageNode, pageName);
        } else if ("Object".equals(pageName)) {
            this.writeObjectPage((IComparator) comparator, document, pageNode, pageName);
        } else if ("Object_strategy".equals(pageName)) {
            this.writeStrategyPage((IComparator) comparator, document, pageNode, pageName);
        } else if ("Agents".equals(pageName)) {
            this.writeAgentPage(comparator, document, pageNode, pageName);
        } else if ("Summay".equals(pageName)) {
            this.writeSummaryPage(comparator, document, pageNode, pageName);
        }

        // Fired after every page write, including page names that match no branch.
        this.fireConfigChanged();
    }

    protected void writeModePage(IComparator comparator, Object document, Object pageNode, String pageName) {
        // Saves the metadata's transform strategies together with its item list through the base
        // mode writer.
        super.writeModePage(pageNode, comparator.getMetaData().getTransformDBStrategies(),comparator.getMetaData().getItems());
    }

    @SuppressWarnings("unchecked")
    protected void writeObjectPage(IComparator comparator, Object document, Object pageNode, String pageName) {
        ComparatorMetaData metaData = (ComparatorMetaData) comparator.getMetaData();
        List<? extends BaseItem> items = metaData.getItems();
        this.writeItemCount(pageNode, items);
        CompareItem comparatorItem;
        for (BaseItem item : items) {
            // Items must be CompareItem instances, as createItem and fillObjectPage produce; any
            // other BaseItem subtype throws ClassCastException here.
            comparatorItem = (CompareItem) item;
            if (comparatorItem.getItemType() == ItemType.SCHEMA) {
                continue;
            }
            Object itemNode = xmlWriter.addChildElement(pageNode, "CompareItem");
            String sourceObjectName = comparatorItem.getSourceObjectName();
            String destObjectName = comparatorItem.getDestObjectName();
            // fillObjectPage reads this back with Integer.parseInt, so the written form must be a
            // decimal integer.
            xmlWriter.addAttribute(itemNode, "itemType", comparatorItem.getItemType());
            xmlWriter.addAttribute(itemNode, "sourceSchema", comparatorItem.getSourceSchema());
            xmlWriter.addAttribute(itemNode, "destSchema", comparatorItem.getDestSchema());
            xmlWriter.addAttribute(itemNode, "source", sourceObjectName);
            xmlWriter.addAttribute(itemNode, "dest", destObjectName);
            writeStrategies(itemNode, comparatorItem.getStrategys(), comparatorItem.getDataConfig());
            writeComparatorItem(comparator, comparatorItem, itemNode);
            // Filter SQL is encrypted before writing and written only when it is non-empty; a
            // missing table on either side writes nothing for that side.
            if (comparatorItem.getItemType() == ItemType.TABLE) {
                String sourceTableFilterSql = comparatorItem.getSourceTable() == null ? null : comparatorItem.getSourceTable().getQuerySQL();
                String destTableFilterSql = comparatorItem.getDestTable() == null ? null : comparatorItem.getDestTable().getQuerySQL();
                if (StringUtil.isNotEmpty(sourceTableFilterSql)) {
                    xmlWriter.addAttribute(itemNode, "sourceTableFilterSql", StringUtil.encrypt(sourceTableFilterSql));
                }
                if (StringUtil.isNotEmpty(destTableFilterSql)) {
                    xmlWriter.addAttribute(itemNode, "destTableFilterSql", StringUtil.encrypt(destTableFilterSql));
                }
            }

        }
    }

    /**
     * Writes the same three blocks that fillStrategyPage reads. Strategies are saved with
     * String.valueOf and read back through getStrategy by name, so a strategy's string form must
     * be a name that getStrategy accepts. A null match set or map writes no node for it, while
     * dataConfig is always written.
     */
    protected void writeStrategyPage(IComparator comparator, Object document, Object pageNode, String pageName) {
        ComparatorMetaData metaData = (ComparatorMetaData) comparator.getMetaData();
        ComparatorConfigMode config = (ComparatorConfigMode) metaData.getConfig();
        if (config.getMatchStrategys() != null) {
            Object strategysObject = xmlWriter.addChildElement(pageNode, "strategys");
            for (Strategy strategy : config.getMatchStrategys()) {
                Object strategyObject = xmlWriter.addChildElement(strategysObject, "strategy");
                xmlWriter.addAttribute(strategyObject, "name", String.valueOf(strategy));
            }
        }

        if (config.getObjStrategyMap() != null) {
            Object objStrategysObject = xmlWriter.addChildElement(pageNode, "objStrategys");
            Set<Map.Entry<Strategy, Set<Strategy>>> sets = config.getObjStrategyMap().entrySet();
            for (Map.Entry<Strategy, Set<Strategy>> entry : sets) {
                Object objStrategyObject = xmlWriter.addChildElement(objStrategysObject, "objStrategy");
                xmlWriter.addAttribute(objStrategyObject, "obj", String.valueOf(entry.getKey()));
                Set<Strategy> compareStrategys = entry.getValue();
                for (Strategy compareStrategy : compareStrategys) {
                    Object strategyObject = xmlWriter.addChildElement(objStrategyObject, "strategy");
                    xmlWriter.addAttribute(strategyObject, "name", String.valueOf(compareStrategy));
                }
            }

        }
        // writeDataConfig adds its own dataConfig child, so the page holds a dataConfig nested
        // inside a dataConfig; fillStrategyPage and fillDataConfig descend the same two levels on
        // read.
        Object dataConfig = xmlWriter.addChildElement(pageNode, "dataConfig");
        this.writeDataConfig(dataConfig, config.getCompareDataConfig());
    }

    @Override
    protected void writeConfigPage(IPluginer comparator, Object document, Object pageNode, String pageName) {
        BaseMetaData metaData = comparator.getMetaData();
        // Mirrors fillConfigPage: the select-object-type setting is written first, then the shared
        // config-page writer runs.
        this.writeSelectObjectType(pageNode, metaData.getConfig().selectObjectType);
        super.writeConfigPage(comparator, document, pageNode, pageName);
    }

    /**
     * A null strategy list writes no Strategies node, which fillStrategies reads back as null; an
     * empty list writes an empty node, which reads back as an empty list.
     */
    protected void writeStrategies(Object node, List<StrategyConfig> strategies, CompareDataConfig dataConfig) {
        if (strategies == null) {
            return;
        }
        Object strategiesObject = xmlWriter.addChildElement(node, "Strategies");
        this.writeStrategys(strategiesObject, strategies);
    }

    @Override
    protected void writeStrategyConfigValue(Object element, StrategyConfig<?> config) {
        if (ObjectStrategyConfigs.equal(config, ObjectStrategyConfigs.dataCompareDataConfig)) {
            this.writeDataConfig(element, (CompareDataConfig) config.getValue());
        } else {
            super.writeStrategyConfigValue(element, config);
        }
    }

    @SuppressWarnings("unchecked")
    protected List<StrategyConfig> fillStrategies(Object node, CompareDataConfig dataConfig) {
        Object strategiesObject = xmlReader.getNode(node, "Strategies");
        if (strategiesObject == null) {
            return null;
        }
        List<StrategyConfig> strategies = new ArrayList<StrategyConfig>();
        this.fillStrategys(node, strategiesObject, strategies);
        return strategies;
    }


    @Override
    @SuppressWarnings("unchecked")
    protected void fillStrategyConfigValue(Object element, StrategyConfig config) {
        if (ObjectStrategyConfigs.equal(config, ObjectStrategyConfigs.dataCompareDataConfig)) {
            CompareDataConfig compareDataConfig = new CompareDataConfig();
            this.fillDataConfig(element, compareDataConfig);
            config.setValue(compareDataConfig);
        } else {
            super.fillStrategyConfigValue(element, config);
        }
    }

    @SuppressWarnings("unchecked")
    private void writeDataConfig(Object configNode, CompareDataConfig dataConfig) {
        Object dataConfigNode = xmlWriter.addChildElement(configNode, "dataConfig");
        // Booleans are written as true or false, which Boolean.parseBoolean reads back unchanged.
        xmlWriter.addAttribute(dataConfigNode, "compareRowCount", String.valueOf(dataConfig.isCompareRowCount()));
        xmlWriter.addAttribute(dataConfigNode, "compareDataDetail", String.valueOf(dataConfig.isCompareDataDetail()));
        if (!dataConfig.isCompareDataDetail()) {
            return;
        }
        xmlWriter.addAttribute(dataConfigNode, "batchSize", String.valueOf(dataConfig.getBatchSize()));
        xmlWriter.addAttribute(dataConfigNode, "sourceFetchSize", String.valueOf(dataConfig.getSourceFetchSize()));
        xmlWriter.addAttribute(dataConfigNode, "destFetchSize", String.valueOf(dataConfig.getDestFetchSize()));
        xmlWriter.addAttribute(dataConfigNode, "sourceBufSize", String.valueOf(dataConfig.getSourceBufSize()));
        xmlWriter.addAttribute(dataConfigNode, "destBufSize", String.valueOf(dataConfig.getDestBufSize()));

        xmlWriter.addAttribute(dataConfigNode, "sampleRate", String.valueOf(dataConfig.getSampleRate()));
        xmlWriter.addAttribute(dataConfigNode, "compareType", String.valueOf(dataConfig.getCompareType()));
        xmlWriter.addAttribute(dataConfigNode, "maxInconsistRow", String.valueOf(dataConfig.getMaxInconsistRow()));
        xmlWriter.addAttribute(dataConfigNode, "isMaxIncosistIsPercentOfTotal", String.valueOf(dataConfig.isMaxIncosistIsPercentOfTotal()));
        xmlWriter.addAttribute(dataConfigNode, "floatDigits", String.valueOf(dataConfig.getFloatDigits()));
        xmlWriter.addAttribute(dataConfigNode, "numberDigits", String.valueOf(dataConfig.getNumberDigits()));
        // The reader parses the rounding modes with Integer.parseInt, so the getters' string form
        // must be a decimal integer.
        xmlWriter.addAttribute(dataConfigNode, "floatRoundMode", String.valueOf(dataConfig.getFloatRoundingMode()));
        xmlWriter.addAttribute(dataConfigNode, "numberRoundMode", String.valueOf(dataConfig.getNumberRoundingMode()));
        if (dataConfig.getTimePattern() != null) {
            xmlWriter.addAttribute(dataConfigNode, "timePattern", dataConfig.getTimePattern());
        }
        if (dataConfig.getTimestampPattern() != null) {
            xmlWriter.addAttribute(dataConfigNode, "timestampPattern", dataConfig.getTimestampPattern());
        }
        xmlWriter.addAttribute(dataConfigNode, "extractSourceDataThread", String.valueOf(dataConfig.getExtractSourceDataThreadCount()));
        xmlWriter.addAttribute(dataConfigNode, "extractDestDataThread", String.valueOf(dataConfig.getExtractDestDataThreadCount()));
        xmlWriter.addAttribute(dataConfigNode, "columnTypeStrategy", String.valueOf(dataConfig.getColumnTypeStrategy()));

        // Sort direction and columns are saved only for sorted comparison; empty column strings
        // are omitted, and fillDataConfig then keeps the existing values for them.
        if (dataConfig.getCompareType() == CompareDataConfig.COMPARE_TYPE_SORTED) {
            xmlWriter.addAttribute(dataConfigNode, "sourceSortByDesc", String.valueOf(dataConfig.isSourceSortByDesc()));
            xmlWriter.addAttribute(dataConfigNode, "destSortByDesc", String.valueOf(dataConfig.isDestSortByDesc()));
            if (StringUtil.isNotEmpty(dataConfig.getSourceSortColumns())) {
                xmlWriter.addAttribute(dataConfigNode, "sourceSortColumns", dataConfig.getSourceSortColumns());
            }
            if (StringUtil.isNotEmpty(dataConfig.getDestSortColumns())) {
                xmlWriter.addAttribute(dataConfigNode, "destSortColumns", dataConfig.getDestSortColumns());
            }
        }
        xmlWriter.addAttribute(dataConfigNode, "sourceMaxSaveDiffCount", String.valueOf(dataConfig.getSourceMaxSaveDiffCount()));
        xmlWriter.addAttribute(dataConfigNode, "destMaxSaveDiffCount", String.valueOf(dataConfig.getDestMaxSaveDiffCount()));

        xmlWriter.addAttribute(dataConfigNode, "recordRowId", String.valueOf(dataConfig.isRecordRowId()));
        xmlWriter.addAttribute(dataConfigNode, "recordRaw", String.valueOf(dataConfig.isRecordRawData()));

        xmlWriter.addAttribute(dataConfigNode, "diffInsertTable", String.valueOf(dataConfig.isDiffInsertTable()));
        if (dataConfig.isDiffInsertTable()) {
            xmlWriter.addAttribute(dataConfigNode, "diffTableOnSource", String.valueOf(dataConfig.isDiffTableOnSource()));
            xmlWriter.addAttribute(dataConfigNode, "diffTableSchema", dataConfig.getDiffTableSchema());
            if (StringUtil.isNotEmpty(dataConfig.getDiffTableNamePre())) {
                xmlWriter.addAttribute(dataConfigNode, "diffTableNamePre", dataConfig.getDiffTableNamePre());
            }
            xmlWriter.addAttribute(dataConfigNode, "dropExistdiffTable", String.valueOf(dataConfig.isDropDiffTable()));
        }

        List<CompareColumnMap> columnMap = dataConfig.getColumnsMaps();
        if (columnMap == null || columnMap.size() <= 0) {
            return;
        }

        Object columns = xmlWriter.addChildElement(dataConfigNode, "ComparatorColumns");

        // Each pair becomes a Column node; a side with no Column object gets no name attribute for
        // that side.
        for (CompareColumnMap compareColumnMap : columnMap) {
            Column destColumn = compareColumnMap.getDest();
            Column srcColumn = compareColumnMap.getSource();
            Object column = xmlWriter.addChildElement(columns, "Column");
            if (srcColumn != null) {
                xmlWriter.addAttribute(column, "sourceName", srcColumn.getColumnName());
            }
            if (destColumn != null) {
                xmlWriter.addAttribute(column, "destName", destColumn.getColumnName());
            }
        }

    }

    @SuppressWarnings("unchecked")
    private void fillDataConfig(Object configNode, CompareDataConfig dataConfig) {
        Object dataConfigNode = xmlReader.getNode(configNode, "dataConfig");
        if (dataConfigNode == null) {
            return;
        }
        String compareRowCount = xmlReader.getAttributeValue(dataConfigNode, "compareRowCount");
        if (compareRowCount != null) {
            dataConfig.setCompareRowCount(Boolean.parseBoolean(compareRowCount));
        }
        String compareDataDetail = xmlReader.getAttributeValue(dataConfigNode, "compareDataDetail");
        if (compareDataDetail != null) {
            dataConfig.setCompareDataDetail(Boolean.parseBoolean(compareDataDetail));
        }
        // The check uses the config's value after the merge, so with no compareDataDetail
        // attribute the existing flag decides whether the detail settings load.
        if (!dataConfig.isCompareDataDetail()) {
            return;
        }
        String sourceFetchSize = xmlReader.getAttributeValue(dataConfigNode, "sourceFetchSize");
        if (sourceFetchSize != null) {
            dataConfig.setSourceFetchSize(Integer.parseInt(sourceFetchSize));
        }
        String destFetchSize = xmlReader.getAttributeValue(dataConfigNode, "destFetchSize");
        if (destFetchSize != null) {
            dataConfig.setDestFetchSize(Integer.parseInt(destFetchSize));
        }
        String batchSize = xmlReader.getAttributeValue(dataConfigNode, "batchSize");
        if (batchSize != null) {
            dataConfig.setBatchSize(Integer.parseInt(batchSize));
        }
        String sourceBufSize = xmlReader.getAttributeValue(dataConfigNode, "sourceBufSize");
        if (sourceBufSize != null) {
            dataConfig.setSourceBufSize(Integer.parseInt(sourceBufSize));
        }
        String destBufSize = xmlReader.getAttributeValue(dataConfigNode, "destBufSize");
        if (destBufSize != null) {
            dataConfig.setDestBufSize(Integer.parseInt(destBufSize));
        }
        String sampleRate = xmlReader.getAttributeValue(dataConfigNode, "sampleRate");
        if (sampleRate != null) {
            dataConfig.setSampleRate(sampleRate);
        }
        String compareType = xmlReader.getAttributeValue(dataConfigNode, "compareType");
        if (compareType != null) {
            dataConfig.setCompareType(Integer.parseInt(compareType));
        }
        String maxInconsistRow = xmlReader.getAttributeValue(dataConfigNode, "maxInconsistRow");
        if (maxInconsistRow != null) {
            dataConfig.setMaxInconsistRow(Integer.parseInt(maxInconsistRow));
        }
        String isMaxIncosistIsPercentOfTotal = xmlReader.getAttributeValue(dataConfigNode, "isMaxIncosistIsPercentOfTotal");
        if (isMaxIncosistIsPercentOfTotal != null) {
            dataConfig.setMaxIncosistIsPercentOfTotal(Boolean.valueOf(isMaxIncosistIsPercentOfTotal));
        }
        String floatDigits = xmlReader.getAttributeValue(dataConfigNode, "floatDigits");
        if (floatDigits != null) {
            dataConfig.setFloatDigits(Integer.parseInt(floatDigits));
        }
        String numberDigits = xmlReader.getAttributeValue(dataConfigNode, "numberDigits");
        if (numberDigits != null) {
            dataConfig.setNumberDigits(Integer.parseInt(numberDigits));
        }
        String floatRoundMode = xmlReader.getAttributeValue(dataConfigNode, "floatRoundMode");
        if (floatRoundMode != null) {
            dataConfig.setFloatRoundingMode(Integer.parseInt(floatRoundMode));
        }
        String numberRoundMode = xmlReader.getAttributeValue(dataConfigNode, "numberRoundMode");
        if (numberRoundMode != null) {
            dataConfig.setNumberRoundingMode(Integer.parseInt(numberRoundMode));
        }
        String timePattern = xmlReader.getAttributeValue(dataConfigNode, "timePattern");
        if (timePattern != null) {
            dataConfig.setTimePattern(timePattern);
        }
        String timestampPattern = xmlReader.getAttributeValue(dataConfigNode, "timestampPattern");
        if (timestampPattern != null) {
            dataConfig.setTimestampPattern(timestampPattern);
        }
        String extractSourceDataThread = xmlReader.getAttributeValue(dataConfigNode, "extractSourceDataThread");
        if (extractSourceDataThread != null) {
            dataConfig.setExtractSourceDataThreadCount(Integer.parseInt(extractSourceDataThread));
        }
        String extractDestDataThread = xmlReader.getAttributeValue(dataConfigNode, "extractDestDataThread");
        if (extractDestDataThread != null) {
            dataConfig.setExtractDestDataThreadCount(Integer.parseInt(extractDestDataThread));
        }
        String columnTypeStrategy = xmlReader.getAttributeValue(dataConfigNode, "columnTypeStrategy");
        if (columnTypeStrategy != null) {
            dataConfig.setColumnTypeStrategy(Integer.parseInt(columnTypeStrategy));
        }

        // The compareType attribute has already been applied here, so sort attributes load only
        // when the resulting type is COMPARE_TYPE_SORTED.
        if (dataConfig.getCompareType() == CompareDataConfig.COMPARE_TYPE_SORTED) {
            String sourceSortByDesc = xmlReader.getAttributeValue(dataConfigNode, "sourceSortByDesc");
            if (sourceSortByDesc != null) {
                dataConfig.setSourceSortByDesc(Boolean.parseBoolean(sourceSortByDesc));
            }
            String destSortByDesc = xmlReader.getAttributeValue(dataConfigNode, "destSortByDesc");
            if (destSortByDesc != null) {
                dataConfig.setDestSortByDesc(Boolean.parseBoolean(destSortByDesc));
            }
            String sourceSortColumns = xmlReader.getAttributeValue(dataConfigNode, "sourceSortColumns");
            if (sourceSortColumns != null) {
                dataConfig.setSourceSortColumns(sourceSortColumns);
            }
            String destSortColumns = xmlReader.getAttributeValue(dataConfigNode, "destSortColumns");
            if (destSortColumns != null) {
                dataConfig.setDestSortColumns(destSortColumns);
            }
        }
        String sourceMaxSaveDiffCount = xmlReader.getAttributeValue(dataConfigNode, "sourceMaxSaveDiffCount");
        if (sourceMaxSaveDiffCount != null) {
            dataConfig.setSourceMaxSaveDiffCount(Integer.parseInt(sourceMaxSaveDiffCount));
        }
        String destMaxSaveDiffCount = xmlReader.getAttributeValue(dataConfigNode, "destMaxSaveDiffCount");
        if (destMaxSaveDiffCount != null) {
            dataConfig.setDestMaxSaveDiffCount(Integer.parseInt(destMaxSaveDiffCount));
        }
        String recordRowId = xmlReader.getAttributeValue(dataConfigNode, "recordRowId");
        if (recordRowId != null) {
            dataConfig.setRecordRowId(Boolean.parseBoolean(recordRowId));
        }
        String recordRaw = xmlReader.getAttributeValue(dataConfigNode, "recordRaw");
        if (recordRaw != null) {
            dataConfig.setRecordRawData(Boolean.parseBoolean(recordRaw));
        }
        // Diff-table attributes are read only when diffInsertTable is present and true. Unlike the
        // rest, diffTableOnSource and diffTableSchema are set even when absent: a missing
        // diffTableOnSource becomes false because Boolean.parseBoolean(null) is false, and
        // diffTableSchema takes whatever the reader returns.
        String diffInsertTable = xmlReader.getAttributeValue(dataConfigNode, "diffInsertTable");
        if (diffInsertTable != null) {
            dataConfig.setDiffInsertTable(Boolean.parseBoolean(diffInsertTable));
            if (dataConfig.isDiffInsertTable()) {
                String diffTableOnSource = xmlReader.getAttributeValue(dataConfigNode, "diffTableOnSource");
                dataConfig.setDiffTableOnSource(Boolean.parseBoolean(diffTableOnSource));
                String diffTableSchema = xmlReader.getAttributeValue(dataConfigNode, "diffTableSchema");
                dataConfig.setDiffTableSchema(diffTableSchema);
                String diffTableNamePre = xmlReader.getAttributeValue(dataConfigNode, "diffTableNamePre");
                if (diffTableNamePre != null) {
                    dataConfig.setDiffTableNamePre(diffTableNamePre);
                }
                String dropExistdiffTable = xmlReader.getAttributeValue(dataConfigNode, "dropExistdiffTable");
                if (dropExistdiffTable != null) {
                    dataConfig.setDropDiffTable(Boolean.parseBoolean(dropExistdiffTable));
                }
            }
        }

        // A missing ComparatorColumns node keeps the existing column map; a present one clears it
        // first, so the document's list replaces the map entirely, even when it has no Column
        // children.
        Object columnsNode = xmlReader.getNode(dataConfigNode, "ComparatorColumns");
        if (columnsNode == null) {
            return;
        }

        List<CompareColumnMap> columnMap = dataConfig.getColumnsMaps();
        columnMap.clear();
        List<Object> columnNodeList = xmlReader.getNodeList(columnsNode, "Column");
        if (columnNodeList == null) {
            return;
        }
        for (Object columnNode : columnNodeList) {
            String srcName = xmlReader.getAttributeValue(columnNode, "sourceName");
            String destName = xmlReader.getAttributeValue(columnNode, "destName");
            // Every node yields both a source and a destination Column, even when one of the name
            // attributes is absent.
            CompareColumnMap compareColumnMap = new CompareColumnMap();
            Column sourceColumn = new Column();
            sourceColumn.setColumnName(srcName);
            compareColumnMap.setSource(sourceColumn);
            Column destColumn = new Column();
            destColumn.setColumnName(destName);
            compareColumnMap.setDest(destColumn);
            // Duplicates are dropped according to CompareColumnMap.equals, keeping the first
            // occurrence and document order.
            if (!columnMap.contains(compareColumnMap)) {
                columnMap.add(compareColumnMap);
            }
        }

    }

    /**
     * Empty hook for subclass-specific item attributes on write; it runs after the item's
     * strategies are written and before its filter SQL attributes.
     */
    protected void writeComparatorItem(IComparator comparator, CompareItem comparatorItem, Object comparatorItemNode) {

    }

    /**
     * Writes nothing at this level, so a file-typed Source or Destination page is saved with only
     * its type attribute.
     */
    protected void writeMd5FilePage(IComparator comparator, Object document, Object pageNode, String pageName) {
        String path = "";
        Object file = null;
        if (StringUtil.isNotEmpty(path)) {
            xmlWriter.setElementValue(file, path);
        }
    }

    @Override
    protected boolean isSaveDatabasePassword() {
        return true;
    }

    @Override
    protected BaseItem createItem() {
        return new CompareItem();
    }

}

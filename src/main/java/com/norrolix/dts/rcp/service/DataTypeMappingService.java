/*
 * Lazily created singleton with two jobs. On first access it builds a static map from each source
 * database type to the destination types of the registered transformers in the DB_TO_DM, DM_TO_DM
 * and DM_TO_DB categories. It also reads and rewrites an XML file of data type mappings. That file
 * has a mappings root; each mapping element is keyed by sourceDb/destDb attributes and holds
 * datatype elements, each with a source and a dest child. The read methods turn the matching
 * datatype nodes into DataTypeMapping objects, and saveDataTypeMapping clears existing entries
 * through deleteDataTypeMapping before writing the new ones. Listeners are notified only when
 * fireConfigChanged is called.
 */
package com.norrolix.dts.rcp.service;

import com.norrolix.common.util.StringUtil;
import com.norrolix.common.xml.XMLHandlerFactory;
import com.norrolix.common.xml.XMLReader;
import com.norrolix.common.xml.XMLWriter;
import com.norrolix.dts.core.config.IConfigurationListener;
import com.norrolix.dts.core.model.DataTypeMapping;
import com.norrolix.dts.core.transformer.ITransformer;
import com.norrolix.dts.core.transformer.TransformerRegistry;
import com.norrolix.dts.core.util.CompatibleUtil;

import java.io.File;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * @description 数据类型映射 <br>
 *
 */
public class DataTypeMappingService {

    /**
     * Stays null until the first getInstance call, which creates it and fills dbMap in the same
     * step.
     */
    private static DataTypeMappingService instance = null;
    /**
     * Static and shared by every caller; filled only inside getInstance's creation branch. A value
     * list keeps transformer registry order and repeats a destination when two transformers have
     * the same source/destination pair.
     */
    private static Map<Integer, List<Integer>> dbMap = new HashMap<>();
    /**
     * Documents and nodes pass between this reader and the writer as plain Object, so both must
     * come from the same XMLHandlerFactory implementation.
     */
    protected XMLReader xmlReader = XMLHandlerFactory.getXMLReader();
    protected XMLWriter xmlWriter = XMLHandlerFactory.getXMLWriter();
    private List<IConfigurationListener> listeners = new ArrayList<>();

    public void addConfigurationListener(IConfigurationListener listener) {
        listeners.add(listener);
    }

    public void removeConfigurationListener(IConfigurationListener listener) {
        listeners.remove(listener);
    }

    /**
     * Calls configChanged on each listener in registration order. A listener must not add or
     * remove listeners inside configChanged, because the for-each over the ArrayList would then
     * throw ConcurrentModificationException.
     */
    public void fireConfigChanged() {
        for (IConfigurationListener listener : listeners) {
            listener.configChanged();
        }
    }

    /**
     * Private, so the only way to get an instance is getInstance, which also builds dbMap.
     */
    private DataTypeMappingService() {
    }

    public static DataTypeMappingService getInstance() {
        // dbMap is filled only when the instance is first created; transformers registered later
        // never appear in it.
        if (instance == null) {
            instance = new DataTypeMappingService();
            TransformerRegistry transformerRegistry = TransformerRegistry.getInstance();
            ITransformer[] transformers = transformerRegistry.getTransformers();
            if (transformers != null && transformers.length > 0) {
                // 按源数据库类型收集可映射的目标数据库类型
                for (ITransformer transformer : transformers) {
                    int sourceType = transformer.getSourceType();
                    int destType = transformer.getDestType();
                    // Categories are compared by id. Transformers in any other category add
                    // nothing to dbMap.
                    if (transformer.getCategory().getId() == ITransformer.DB_TO_DM.getId()
                            || transformer.getCategory().getId() == ITransformer.DM_TO_DM.getId()
                            || transformer.getCategory().getId() == ITransformer.DM_TO_DB.getId()) {
                        List<Integer> destDbs;
                        // Example: transformers 1→2, 1→3 and 4→2 leave dbMap as {1: [2, 3], 4:
                        // [2]}.
                        if (dbMap.get(sourceType) != null) {
                            destDbs = dbMap.get(sourceType);
                        } else {
                            destDbs = new ArrayList<Integer>();
                        }
                        destDbs.add(destType);
                        dbMap.put(sourceType, destDbs);
                    }
                }
            }
        }
        return instance;
    }

    /**
     * 获取源数据库
     * @return
     */
    public Set<Integer> getDataTypeMappingSourceDbTypes() {
        // Returns the map's own key view, not a copy, so it reflects the map as it stands.
        return dbMap.keySet();
    }

    /**
     * 获取目标数据库
     * @param sourceDbType
     * @return
     */
    public List<Integer> getDataTypeMappingDestDbTypes(Integer sourceDbType) {
        // Returns null for a source type that no qualifying transformer reads from.
        return dbMap.get(sourceDbType);
    }

    /**
     * 从文件提取数据，文件不存在时先创建
     * @param sourceDbType
     * @param destDbType
     * @return
     */
    public synchronized List<DataTypeMapping> getDataTypeMappings(File file,String sourceDbType, String destDbType) {
        Object doc = null;
        // A missing file is first created as a skeleton holding only an empty mapping element for
        // this pair. The read below then finds no datatype nodes and returns an empty list.
        if (!file.exists()) {
            doc = xmlWriter.createDocument();
            Object root = xmlWriter.addChildElement(doc, "mappings");
            Object transform = xmlWriter.addChildElement(root, "mapping");
            xmlWriter.addAttribute(transform, "sourceDb", sourceDbType);
            xmlWriter.addAttribute(transform, "destDb", destDbType);
            xmlWriter.write(doc, file, "UTF-8");
        } else {
            doc =  CompatibleUtil.parse(xmlReader, file);
        }
        return doGetDataTypeMappings(doc, sourceDbType, destDbType);
    }

    /**
     * 从xml文档提取数据
     * @param doc
     * @param sourceDbType
     * @param destDbType
     * @return
     */
    private List<DataTypeMapping> doGetDataTypeMappings(Object doc, String sourceDbType, String destDbType) {
        // Example: source "1" and destination "2" give the path
        // mappings/mapping[@sourceDb='1'][@destDb='2']/datatype.
        String str = new StringBuilder("mappings/mapping[@sourceDb='").append(sourceDbType).append("'][@destDb='")
                .append(destDbType).append("']/datatype").toString();
        List<Object> nodes = xmlReader.getNodeList(doc, str);
        List<DataTypeMapping> dataTypeMappings = new ArrayList<>();
        for (int i = 0;i < nodes.size();i++) {
            DataTypeMapping dataTypeMapping = new DataTypeMapping();
            dataTypeMapping.setSourceDbType(sourceDbType);
            dataTypeMapping.setDestDbType(destDbType);

            // If a datatype holds several source children, later ones overwrite the fields set by
            // earlier ones. A missing precision or scale leaves the DataTypeMapping default in
            // place, and a non-numeric value throws NumberFormatException from parseInt.
            List<Object> sourceNodes = xmlReader.getNodeList(nodes.get(i), "source");
            for (int j = 0;j < sourceNodes.size();j++) {
                dataTypeMapping.setSourceTypeName(xmlReader.getAttributeValue(sourceNodes.get(j), "typename"));
                String precision = xmlReader.getAttributeValue(sourceNodes.get(j), "precision");

                if (StringUtil.isNotEmpty(precision)) {
                    dataTypeMapping.setSourcePrecision(Integer.parseInt(precision));
                }
                String scale = xmlReader.getAttributeValue(sourceNodes.get(j), "scale");

                if (StringUtil.isNotEmpty(scale)) {
                    dataTypeMapping.setSourceScale(Integer.parseInt(scale));
                }
                dataTypeMapping.setSourceDefaultValue(xmlReader.getAttributeValue(sourceNodes.get(j), "defaultValue"));
            }

            // The dest side reads the same way as the source side, plus precisionTimes parsed as a
            // float and forceChar parsed as a boolean.
            List<Object> destNodes = xmlReader.getNodeList(nodes.get(i), "dest");
            for (int j = 0;j < destNodes.size();j++) {
                dataTypeMapping.setDestTypeName(xmlReader.getAttributeValue(destNodes.get(j), "typename"));
                String precision = xmlReader.getAttributeValue(destNodes.get(j), "precision");

                if (StringUtil.isNotEmpty(precision)) {
                    dataTypeMapping.setDestPrecision(Integer.parseInt(precision));
                }
                String precisionTimes = xmlReader.getAttributeValue(destNodes.get(j), "precisionTimes");
                if (StringUtil.isNotEmpty(precisionTimes)) {
                    dataTypeMapping.setDestPrecisionTimes(Float.parseFloat(precisionTimes));
                }
                String forceChar = xmlReader.getAttributeValue(destNodes.get(j), "forceChar");
                if (StringUtil.isNotEmpty(forceChar)) {
                    // Boolean.parseBoolean returns true only for "true" in any letter case; any
                    // other non-empty text sets false.
                    dataTypeMapping.setDestIsChar(Boolean.parseBoolean(forceChar));
                }
                String scale = xmlReader.getAttributeValue(destNodes.get(j), "scale");

                if (StringUtil.isNotEmpty(scale)) {
                    dataTypeMapping.setDestScale(Integer.parseInt(scale));
                }
                dataTypeMapping.setDestDefaultValue(xmlReader.getAttributeValue(destNodes.get(j), "defaultValue"));
            }
            dataTypeMappings.add(dataTypeMapping);
        }
        return dataTypeMappings;
    }

    /**
     * Reads from an already open Reader, creates no file and writes nothing back.
     */
    public synchronized List<DataTypeMapping> getDataTypeMappings(Reader input, String sourceDbType, String destDbType) {
        Object doc = xmlReader.parse(input);
        return doGetDataTypeMappings(doc, sourceDbType, destDbType);
    }

    /**
     * 删除与源类型定义相同的映射节点并写回文件
     * @param file
     * @param dataTypeMapping
     */
    public synchronized void deleteDataTypeMapping(File file, DataTypeMapping dataTypeMapping) {
        // Matches only on the source side: typename, precision, scale and defaultValue. Every
        // datatype element that matches is removed, whatever its dest holds, and the file is
        // rewritten even when nothing matched.
        Object doc = CompatibleUtil.parse(xmlReader, file);
        String str = new StringBuilder("mappings/mapping[@sourceDb='").append(dataTypeMapping.getSourceDbType())
                .append("'][@destDb='").append(dataTypeMapping.getDestDbType()).append("']/datatype").toString();
        List<Object> mappingNodes = xmlReader.getNodeList(doc, str);
        String nameAttribute;
        String precisionAttribute;
        String scaleAttribute;
        String defaultValueAttribute;
        // Supplies the value an absent precision or scale attribute stands for. A node written
        // without them therefore matches an object whose precision and scale are still at their
        // defaults.
        DataTypeMapping defaults = new DataTypeMapping();
        for (Object mappingElement : mappingNodes) {
            List<Object> sourceNodes = xmlReader.getNodeList(mappingElement, "source");
            for (int j = 0;j < sourceNodes.size();j++) {
                nameAttribute = xmlReader.getAttributeValue(sourceNodes.get(j), "typename");
                precisionAttribute = xmlReader.getAttributeValue(sourceNodes.get(j), "precision");
                scaleAttribute = xmlReader.getAttributeValue(sourceNodes.get(j), "scale");
                defaultValueAttribute = xmlReader.getAttributeValue(sourceNodes.get(j), "defaultValue");
                if (Objects.equals(nameAttribute, dataTypeMapping.getSourceTypeName())
                        && Objects.equals(StringUtil.isNotEmpty(precisionAttribute) ? Integer.valueOf(precisionAttribute)
                                : defaults.getSourcePrecision(), dataTypeMapping.getSourcePrecision())
                        && Objects.equals(StringUtil.isNotEmpty(scaleAttribute) ? Integer.valueOf(scaleAttribute)
                                : defaults.getSourceScale(), dataTypeMapping.getSourceScale())
                        && Objects.equals(defaultValueAttribute, dataTypeMapping.getSourceDefaultValue())) {
                    xmlWriter.removeNode(mappingElement);
                }
            }
        }
        xmlWriter.write(doc, file, "UTF-8");

    }

    /**
     * 用给定列表替换文件中该源/目标数据库的全部映射
     * @param file
     * @param sourceDbType
     * @param destDbType
     * @param dataTypeMappingList
     */
    public synchronized void saveDataTypeMapping(File file, String sourceDbType, String destDbType, List<DataTypeMapping> dataTypeMappingList) {
        // This call also creates the file if it is missing, so the parse below always has a file
        // to read. Each deleteDataTypeMapping call parses and rewrites the file on its own, so n
        // existing entries cost n read/write cycles.
        List<DataTypeMapping> existDataTypeMaps = getDataTypeMappings(file,sourceDbType, destDbType);
        for (DataTypeMapping dataTypeMapping : existDataTypeMaps) {
            deleteDataTypeMapping(file, dataTypeMapping);
        }
        // Parsed again after the deletes, so this document already lacks the removed datatype
        // elements.
        Object doc = CompatibleUtil.parse(xmlReader, file);
        // With an empty list the old entries are gone and their mapping element is left without
        // children; the deletes above already wrote that state to disk.
        if (dataTypeMappingList.size() > 0) {
            String str = new StringBuilder("mappings/mapping[@sourceDb='").append(sourceDbType).append("'][@destDb='")
                    .append(destDbType).append("']").toString();
            // Removes every mapping element for this pair so that exactly one fresh element
            // remains to receive the new datatypes.
            List<Object> mappingNodes = xmlReader.getNodeList(doc, str);
            if (mappingNodes.size() > 0) {
                for (Object mappingNode : mappingNodes) {
                    xmlWriter.removeNode(mappingNode);
                }
            }

            Object root = xmlReader.getRootElement(doc);
            Object transform = xmlWriter.addChildElement(root, "mapping");
            xmlWriter.addAttribute(transform, "sourceDb", sourceDbType);
            xmlWriter.addAttribute(transform, "destDb", destDbType);
            // Written before any children are added; the writes inside the loop then save each
            // added datatype.
            xmlWriter.write(doc, file, "UTF-8");

            // Queries again so the path finds the newly added element; after the removal above it
            // is the only match, which is why index 0 is used.
            mappingNodes = xmlReader.getNodeList(doc, str);
            for (int i = 0;i < dataTypeMappingList.size();i++) {

                Object mappingElement = xmlWriter.addChildElement(mappingNodes.get(0), "datatype");

                Object sourceElement = xmlWriter.addChildElement(mappingElement, "source");
                xmlWriter.addAttribute(sourceElement, "typename", dataTypeMappingList.get(i).getSourceTypeName());
                // Numbers and flags are stored as text through String.valueOf, in the form the
                // read path parses back with parseInt, parseFloat and parseBoolean.
                xmlWriter.addAttribute(sourceElement, "precision", String.valueOf(dataTypeMappingList.get(i).getSourcePrecision()));
                xmlWriter.addAttribute(sourceElement, "scale", String.valueOf(dataTypeMappingList.get(i).getSourceScale()));
                xmlWriter.addAttribute(sourceElement, "defaultValue", dataTypeMappingList.get(i).getSourceDefaultValue());

                Object destElement = xmlWriter.addChildElement(mappingElement, "dest");
                xmlWriter.addAttribute(destElement, "typename", dataTypeMappingList.get(i).getDestTypeName());
                xmlWriter.addAttribute(destElement, "precision", String.valueOf(dataTypeMappingList.get(i).getDestPrecision()));
                xmlWriter.addAttribute(destElement, "precisionTimes", String.valueOf(dataTypeMappingList.get(i).getDestPrecisionTimes()));
                xmlWriter.addAttribute(destElement, "forceChar", String.valueOf(dataTypeMappingList.get(i).isDestIsChar()));
                xmlWriter.addAttribute(destElement, "scale", String.valueOf(dataTypeMappingList.get(i).getDestScale()));
                xmlWriter.addAttribute(destElement, "defaultValue", dataTypeMappingList.get(i).getDestDefaultValue());

                // The whole document is written after each datatype is added, so a list of k
                // mappings costs k writes, and the file on disk is complete after the last one.
                xmlWriter.write(doc, file, "UTF-8");
            }
        }
    }
}

/*
 * Loads and saves only the "Source" page of a SQL-file import configuration for DM7. Reading fills
 * the transformer's metadata in a fixed order: named strategies, the continue-on-error and
 * import-thread settings, the SQL files, and the batch and buffer sizes. It then builds one
 * transform item per file that carries those sizes and the thread count. Writing emits strategies
 * and file elements, plus the sizes taken from the first item.
 */
package com.norrolix.dts.plugin.sql.dm7.config;

import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.dts.core.config.BaseTransformerConfiguration;
import com.norrolix.dts.core.model.DataBatch;
import com.norrolix.dts.core.model.GlobalStrategyConfigs;
import com.norrolix.dts.core.model.ObjectStrategyConfigs;
import com.norrolix.dts.core.model.SqlTransformFile;
import com.norrolix.dts.core.model.StrategyConfig;
import com.norrolix.dts.core.model.TransformFile;
import com.norrolix.dts.core.model.TransformItem;
import com.norrolix.dts.core.transformer.ITransformer;
import com.norrolix.dts.core.transformer.TransformerMetaData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class TransformerConfiguration extends BaseTransformerConfiguration {
    @Override
    protected TransformFile createTransformFile() {
        return new SqlTransformFile();
    }

    @Override
    protected void fillFilePage(ITransformer transformer, Object document, Object pageNode, String pageName, boolean runtime) {
        if (!"Source".equals(pageName)) {
            return;
        }

        TransformerMetaData metaData = (TransformerMetaData) transformer.getMetaData();

        //strategys
        List<Object> strategyNodes = xmlReader.getNodeList(pageNode, "Strategy");
        if (strategyNodes != null && strategyNodes.size() > 0) {
            // Candidates are the global configs plus the data configs from getDataConfigGroups,
            // indexed by name so that XML entries can be matched. Collectors.toMap throws
            // IllegalStateException if two candidates share a name.
            List<StrategyConfig> configs = GlobalStrategyConfigs.getConfigs(transformer.getPluginType(), transformer.getId());
            configs.addAll(ObjectStrategyConfigs.getDataConfigGroups(transformer.getPluginType(), transformer.getId(), 1));

            Map<String, StrategyConfig> map = configs.stream().collect(Collectors.toMap(k -> k.getName(), v -> v));

            List<StrategyConfig> fillConfigs = new ArrayList<>();
            for (Object strategyNode : strategyNodes) {
                String name = xmlReader.getAttributeValue(strategyNode, "name");

                StrategyConfig strategyConfig = map.get(name);
                // Names with no matching candidate are skipped silently, and the filled list
                // replaces the strategies the config held before.
                if (strategyConfig == null) continue;

                fillStrategyConfig(strategyNode, strategyConfig);
                fillConfigs.add(strategyConfig);
            }
            metaData.getConfig().setStrategys(fillConfigs);
        }

        // Boolean.valueOf returns true only for "true" in any letter case, so any other present
        // value turns the setting off; a missing attribute leaves it unchanged.
        String value = xmlReader.getAttributeValue(pageNode, GlobalStrategyConfigs.continueWhenError.getName());
        if (value != null) {
            metaData.getConfig().newAndAddStrategy(GlobalStrategyConfigs.continueWhenError, Boolean.valueOf(value));
        }

        // This is read before the items are built so that the parallelImp strategy below sees it.
        // A non-numeric value makes Integer.valueOf throw NumberFormatException.
        value = xmlReader.getAttributeValue(pageNode, GlobalStrategyConfigs.sqlImpThreadNum.getName());
        if (value != null) {
            metaData.getConfig().newAndAddStrategy(GlobalStrategyConfigs.sqlImpThreadNum, Integer.valueOf(value));
        }

        // files.
        List<Object> files = xmlReader.getNodeList(pageNode, "File");
        List<TransformFile> transformFiles = new ArrayList<>();
        for (Object file : files) {
            SqlTransformFile transformFile = new SqlTransformFile();

            // The element text is the file path, stored with the second flag true on every system
            // except Windows.
            String fileName = xmlReader.getElementValue(file);
            transformFile.setDtsFileFullPath(fileName, !SystemUtil.isWindows());

            transformFile.setEncoding(xmlReader.getAttributeValue(file, "encoding"));

            // Only a present baseDir overrides the file's directory, after processFilePath
            // resolves it.
            String baseDir = xmlReader.getAttributeValue(file, "baseDir");
            if (baseDir != null) {
                transformFile.getFile().setDir(processFilePath(transformer, baseDir, 4));
            }

            transformFiles.add(transformFile);
        }
        metaData.setSourceFiles(transformFiles.toArray(new TransformFile[transformFiles.size()]));

        // These defaults apply when the attributes are absent. A non-numeric attribute makes
        // Integer.parseInt throw NumberFormatException.
        int batchSize = 1000;
        int bufferSize = 2;
        value = xmlReader.getAttributeValue(pageNode, "batchSize");
        if (value != null) {
            batchSize = Integer.parseInt(value);
        }

        value = xmlReader.getAttributeValue(pageNode, "bufferSize");
        if (value != null) {
            bufferSize = Integer.parseInt(value);
        }

        List<TransformItem> transformItems = new ArrayList<>();
        for (TransformFile tf : transformFiles) {
            TransformItem transformItem = new TransformItem();
            transformItem.setTransformFile(tf);

            // Each item gets the same buffer and batch sizes in both slots; with no attributes the
            // values are 0, 2, 1000, 0, 2, 1000.
            transformItem.addStrategy(ObjectStrategyConfigs.newDataBatchStrategy(ObjectStrategyConfigs.dataBatch, 0, bufferSize, batchSize, 0, bufferSize, batchSize));

            // The thread count comes from the global config, so it is the value set from
            // sqlImpThreadNum above or whatever was already there.
            transformItem.addStrategy(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.parallelImp, metaData.getConfig().getStrategyConfig(GlobalStrategyConfigs.sqlImpThreadNum)));

            transformItems.add(transformItem);
        }
        metaData.setItems(transformItems);
    }

    @Override
    protected void writeFilePage(ITransformer transformer, Object document, Object pageNode, String pageName) {
        if (!"Source".equals(pageName)) {
            return;
        }

        TransformerMetaData metaData = (TransformerMetaData) transformer.getMetaData();

        //strategys
        List<StrategyConfig> strategys = metaData.getConfig().getStrategys();
        if (strategys != null) {
            for (StrategyConfig strategy : strategys) {
                Object transformStrategy = xmlWriter.addChildElement(pageNode, "Strategy");
                xmlWriter.addAttribute(transformStrategy, "name", strategy.getName());
                writeStrategyConfig(transformStrategy, strategy);
            }
        }

        // files.
        TransformItem[] transformItems = metaData.getTransformItems();
        // With no items, nothing about files or batching is written, so a later read falls back to
        // 1000 and 2.
        if (transformItems == null || transformItems.length <= 0) {
            return;
        }

        for (TransformItem transformItem : transformItems) {
            Object file = xmlWriter.addChildElement(pageNode, "File");
            xmlWriter.setElementValue(file, transformItem.getTransformFile().getDtsFileName());
            String encoding = transformItem.getTransformFile().getEncoding();
            if (StringUtil.isNotEmpty(encoding)) {
                xmlWriter.setAttribute(file, "encoding", encoding);
            }

            // baseDir is always written, whereas encoding is written only when it is non-empty.
            xmlWriter.setAttribute(file, "baseDir", transformItem.getTransformFile().getFile().getDir());
        }

        // The sizes come from the first item only. fillFilePage gives every item the same values,
        // so one pair covers all files.
        DataBatch dataBatch = transformItems[0].getStrategyConfig(ObjectStrategyConfigs.dataBatch);
        if (dataBatch != null) {
            xmlWriter.setAttribute(pageNode, "batchSize", String.valueOf(dataBatch.getBatchSize()));
            xmlWriter.setAttribute(pageNode, "bufferSize", String.valueOf(dataBatch.getBufSize()));
        }
    }
}

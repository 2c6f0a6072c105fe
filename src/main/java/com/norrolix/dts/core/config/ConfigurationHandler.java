package com.norrolix.dts.core.config;

import com.norrolix.common.util.Encoding;
import com.norrolix.common.util.EncodingDetector;
import com.norrolix.common.xml.XMLHandlerFactory;
import com.norrolix.common.xml.XMLReader;
import com.norrolix.dts.core.model.PluginType;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.core.transformer.TransformerRegistry;
import com.norrolix.dts.core.util.CompatibleUtil;

import java.io.File;

/**
 * 任务配置文件的处理器：读取保存的任务XML，按根元素和插件id找到插件，并把文档交给插件
 * 
 * The root element names the kind of task (TransformTask, CompareTask, EstimateTask, ConvertTask)
 * and its "transformer" attribute the plugin id. The pages are read later by the plugin's
 * IConfiguration, from the document this handler stores in the plugin's metadata.
 */
public class ConfigurationHandler
{
    public static final String TRANSFORM_ROOT = "TransformTask";

    public static final String COMPARE_ROOT = "CompareTask";

    public static final String ESTIMATE_ROOT = "EstimateTask";

    public static final String CONVERT_ROOT = "ConvertTask";

    /**
     * Reads a saved task and returns a new instance of its plugin holding the document, with the
     * agent settings already read (they decide where the task runs). The pages themselves are
     * read by the plugin's configuration. Returns null when the root names no kind of task or no
     * plugin has the id. Parse errors and a missing or non-numeric id are thrown.
     */
    public static IPluginer parse(File configFile)
    {
        XMLReader xmlReader = XMLHandlerFactory.getDom4jXMLReader();
        Object doc = getConfigDoc(configFile);
        Object root = xmlReader.getRootElement(doc);

        PluginType pluginType = getPluginType(xmlReader.getElementName(root));
        if (pluginType == null)
        {
            return null;
        }
        int pluginId = Integer.parseInt(xmlReader.getAttributeValue(root, BaseConfiguration.ATTR_PLUGIN_ID).trim());
        IPluginer pluginer = TransformerRegistry.getInstance().getPluginer(pluginType, pluginId);
        if (pluginer == null)
        {
            return null;
        }
        // Each wizard page fills itself from this document when it is first shown.
        pluginer.getMetaData().setUseConfigFile(true);
        pluginer.getMetaData().setConfigDocument(doc);
        pluginer.getConfiguration().fillPage(pluginer, "Agents", false);
        return pluginer;
    }

    /**
     * Parses a saved task file in the encoding detected from its content. If detection or the
     * parse in that encoding fails, the file is parsed again without an explicit encoding, and a
     * failure of that parse is thrown.
     */
    public static Object getConfigDoc(File configFile)
    {
        XMLReader xmlReader = XMLHandlerFactory.getDom4jXMLReader();
        try
        {
            EncodingDetector encodingDetector = new EncodingDetector();
            String encoding = Encoding.javaname[encodingDetector.detectEncoding(configFile)];
            return CompatibleUtil.parse(xmlReader, configFile, encoding);
        }
        catch (Exception e)
        {
            return CompatibleUtil.parse(xmlReader, configFile);
        }
    }

    /**
     * Kind of task of a root element name, ignoring case; null for any other name.
     */
    public static PluginType getPluginType(String rootName)
    {
        if (TRANSFORM_ROOT.equalsIgnoreCase(rootName))
        {
            return PluginType.TRANSFORM;
        }
        if (COMPARE_ROOT.equalsIgnoreCase(rootName))
        {
            return PluginType.COMPARE;
        }
        if (ESTIMATE_ROOT.equalsIgnoreCase(rootName))
        {
            return PluginType.ESTIMATE;
        }
        if (CONVERT_ROOT.equalsIgnoreCase(rootName))
        {
            return PluginType.CONVERT;
        }
        return null;
    }

    /**
     * Root element name of a kind of task; TransformTask for any kind without its own.
     */
    public static String getRootName(PluginType pluginType)
    {
        if (pluginType == PluginType.COMPARE)
        {
            return COMPARE_ROOT;
        }
        if (pluginType == PluginType.ESTIMATE)
        {
            return ESTIMATE_ROOT;
        }
        if (pluginType == PluginType.CONVERT)
        {
            return CONVERT_ROOT;
        }
        return TRANSFORM_ROOT;
    }
}

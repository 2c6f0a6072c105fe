/*
 * Loads an XML transformer configuration file and returns the registered transformer it names,
 * with the parsed document attached. The file's encoding is detected first. The root element's
 * integer "transformer" attribute selects the transformer from TransformerRegistry. The
 * transformer's metadata is then flagged as using a config file, which makes wizard pages load
 * their settings from it when they are first shown.
 */
package com.norrolix.dts.core.config;

import com.norrolix.common.util.Encoding;
import com.norrolix.common.util.EncodingDetector;
import com.norrolix.common.xml.XMLHandlerFactory;
import com.norrolix.common.xml.XMLReader;
import com.norrolix.dts.core.transformer.ITransformer;
import com.norrolix.dts.core.transformer.TransformerRegistry;
import com.norrolix.dts.core.util.CompatibleUtil;

import java.io.File;

/**
 * 转换参数配置文件的处理器，对xml配置文件进行读取。
 * 
 * 
 */
public class TransformerConfigurationHandler
{
    public static ITransformer parse(File configFile)
    {
        XMLReader xmlReader = XMLHandlerFactory.getDom4jXMLReader();
        Object doc = null;
        try
        {
        	EncodingDetector encodingDetector = new EncodingDetector();
        	// The detector returns an index into Encoding.javaname, and the Java charset name
        	// found there is passed to the parser.
        	String encoding = Encoding.javaname[encodingDetector.detectEncoding(configFile)];
        	doc =  CompatibleUtil.parse(xmlReader, configFile, encoding);
        }catch(Exception e){
        	// If detection or the encoded parse throws, the file is parsed again with the parser's
        	// own encoding handling.
        	doc =  CompatibleUtil.parse(xmlReader, configFile);
        }
        Object root = xmlReader.getRootElement(doc);

        // 设置任务元数据
        int transformerId = Integer.parseInt(xmlReader.getAttributeValue(root, "transformer"));
        TransformerRegistry transformerRegistry = TransformerRegistry.getInstance();
        ITransformer transformer = transformerRegistry.getTransformer(transformerId);
        // Both values are read by wizard pages: the flag decides whether setVisible loads the
        // configuration.
        transformer.getMetaData().setUseConfigFile(true);
        transformer.getMetaData().setConfigDocument(doc);
        return transformer;
    }
}

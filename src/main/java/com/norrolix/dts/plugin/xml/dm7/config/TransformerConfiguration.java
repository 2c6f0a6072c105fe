/*
 * Loads and saves the XML-source side of an XML-to-DM7 transform configuration using
 * XMLTransformFile objects. When a source file entry is read at runtime, it rejects an XML file
 * whose first element is a Database element marked encrypted. It also copies an optional
 * nullString attribute between the configuration node and the file object, in both directions. In
 * custom mode at runtime, it parses the source with TransformFileProcessor and stores the first
 * source file's schemas in the metadata before the base class fills the page, then resets that
 * file's unselected schemas.
 */
package com.norrolix.dts.plugin.xml.dm7.config;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.Encoding;
import com.norrolix.common.util.EncodingDetector;
import com.norrolix.common.xml.XMLHandlerFactory;
import com.norrolix.common.xml.XMLStreamReader;
import com.norrolix.dts.core.config.BaseTransformerConfiguration;
import com.norrolix.dts.core.model.TransformFile;
import com.norrolix.dts.core.model.XMLTransformFile;
import com.norrolix.dts.core.transformer.ITransformer;
import com.norrolix.dts.core.transformer.TransformerMetaData;
import com.norrolix.dts.plugin.xml.dm7.transformer.TransformFileProcessor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import javax.xml.stream.XMLStreamConstants;

/** 从 XML 转移到 DM7 时源对象配置类
 */
public class TransformerConfiguration extends BaseTransformerConfiguration {

	@Override
	protected TransformFile createTransformFile() {
		return new XMLTransformFile();
	}
	
	@Override
	protected TransformFile doFillSourceFile(ITransformer transformer,
			Object document, Object pageNode, String pageName,
			Object fileNode, boolean runtime) {
		XMLTransformFile transformFile = (XMLTransformFile) super.doFillSourceFile(transformer, document, pageNode, pageName, fileNode, runtime);
		//检查XML是否加密
		if (runtime && checkXMLEncryption(transformer.getMetaData().getPaths().getDtsFileFullPath(transformFile.getFile()))) {
			throw new RuntimeException(Messages.getMessage("dts.schedule.error.xml.encrypt"));
		}
		// nullString is optional; when the attribute is absent, the file keeps whatever null
		// marker it already had.
		String nullString = xmlReader.getAttributeValue(fileNode, "nullString");
		if (nullString != null) {
			transformFile.setNullString(nullString);
		}
		return transformFile;
	}
	
	/**
	 * Detects the file's encoding, then reads stream events up to the first start element, and
	 * inspects only that element. If it is named Database and has an attribute named encrypted
	 * (both matched case-insensitively), that attribute's Boolean value is returned. Any other
	 * first element, a missing attribute, or an empty document yields false.
	 */
	private boolean checkXMLEncryption(String fileName) {
		EncodingDetector detector = new EncodingDetector();
		int type = detector.detectEncoding(new File(fileName), 10000);
		String encode = Encoding.javaname[type];
		XMLStreamReader streamReader = XMLHandlerFactory.getXMLStreamReader(fileName, encode);
		while (streamReader.hasNext()) {
			// 1: 元素开始
			if (streamReader.getEventType() == XMLStreamConstants.START_ELEMENT) {
				String elementName = streamReader.getLocalName();
				if ("Database".equalsIgnoreCase(elementName)) {
					int len = streamReader.getAttributeCount();
					for (int i = 0; i < len; i++) {
						String attributeName = streamReader.getAttributeLocalName(i);
						if ("encrypted".equalsIgnoreCase(attributeName)) {
							boolean encrypted = Boolean.valueOf(streamReader.getAttributeValue(i));
							// The reader is closed on each return path, here and after the loop.
							streamReader.close();
							return encrypted;
						}
					}
				}
				// The loop stops at the first element whatever its name, so a Database element
				// nested deeper is never checked.
				break;
			} 
			streamReader.next();
		}
		streamReader.close();
		return false;
	}

	@Override
	protected void fillCustomModePage(ITransformer transformer,
			Object document, Object pageNode, String pageName,
			boolean runtime) {
		TransformerMetaData metaData = (TransformerMetaData) transformer.getMetaData();
		if (runtime) {
			// At runtime, the source is parsed first so that the first source file's schemas exist
			// before the base class fills the page.
			TransformFileProcessor transformFileProcessor = new TransformFileProcessor(transformer);
            transformFileProcessor.processFile();
            //保存解析到的信息
            XMLTransformFile xmlFile = (XMLTransformFile) metaData.getSourceFiles()[0]; 
            String[] sourceSchemas = xmlFile.getSchemas();
            metaData.setSourceSchemas(sourceSchemas);
        }
		super.fillCustomModePage(transformer, document, pageNode, pageName, runtime);
		if (runtime) {
			//解析完XML文件，重新设定UnselectedSchemas
            List<String> unselectedSchemas = new ArrayList<String>();
            XMLTransformFile xmlFile = (XMLTransformFile) metaData.getSourceFiles()[0];
            // The list is never filled, so this always sets an empty array and leaves no parsed
            // schema unselected.
            xmlFile.setUnselectedSchemas(unselectedSchemas.toArray(new String[unselectedSchemas.size()]));
		} 
	}
	
	@Override
	protected Object doWriteSourceFile(ITransformer transformer,
			Object document, Object pageNode, String pageName,
			TransformFile transformFile) {
		Object fileNode = super.doWriteSourceFile(transformer, document, pageNode, pageName, transformFile);
		// Mirrors doFillSourceFile: the attribute is written only when nullString is set, so a
		// null value leaves it out of the node.
		if (transformFile.getNullString() != null) {
			xmlWriter.setAttribute(fileNode, "nullString", transformFile.getNullString());
		}
		return fileNode;
	}

}

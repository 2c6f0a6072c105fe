/*
 * Lets the user choose a transformer from those in the registry, grouped into five fixed transfer
 * categories with one icon per category. It also checks whether a configuration file looks like a
 * transform task. It does this by gathering every start-element name in the file and testing for
 * required names, without regard to nesting or order.
 */
package com.norrolix.dts.core.gui.wizard;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.xml.XMLHandlerFactory;
import com.norrolix.common.xml.XMLStreamReader;
import com.norrolix.dts.core.model.Category;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.core.transformer.ITransformer;
import com.norrolix.dts.core.transformer.TransformerRegistry;
import com.norrolix.dts.resource.image.Images;

import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.XMLStreamConstants;

/**
 * Select the transformer plugin
 */
public class TransformerSelectionPage extends BaseSelectionPage {

	public TransformerSelectionPage() {
		setTitle(Messages.getMessage("page.title.selecttransformer"));
		setDescription(Messages.getMessage("page.description.selecttransformer"));
	}

	protected String getHelpContextId() {
		return "com.norrolix.dts.TransformerSelectionPage";
	}

	/**
	 * The registry's ITransformer array is returned directly as the pluginer array, so the base
	 * page works with transformers through the IPluginer type.
	 */
	protected IPluginer[] getPluginers() {
		TransformerRegistry transformerRegistry = TransformerRegistry.getInstance();
		ITransformer[] transformers = transformerRegistry.getTransformers();
		return transformers;
	}

	/**
	 * The categories are listed in the order given here.
	 */
	protected Category[] getCategories() {
		return new Category[] { ITransformer.DM_TO_DM, ITransformer.DB_TO_DM,
				ITransformer.DM_TO_DB, ITransformer.FILE_TO_DM, ITransformer.DM_TO_FILE };
	}

	/**
	 * Only the two file categories get their own icons, and every other category falls back to the
	 * database-to-database icon. For example, DM_TO_DB shows DB_TO_DB.
	 */
	protected String getCategoryImage(Category category) {

		if (category.getId() == ITransformer.DM_TO_FILE.getId()) {
			return Images.DB_TO_FILE;
		} else if (category.getId() == ITransformer.FILE_TO_DM.getId()) {
			return Images.FILE_TO_DB;
		}

		return Images.DB_TO_DB;
	}

	@Override
	protected boolean isValidXmlFile() {
		// Each flag records that one required element name was seen somewhere in the file.
		boolean isValidTransformTask = false;
		boolean isValidSource = false;
		boolean isValidDestination = false;
		boolean isValidMode = false;

		// The reader is built from whatever the user has typed into the config-file field.
		XMLStreamReader streamHandler = XMLHandlerFactory.getXMLStreamReader(configFileText.getText());
		List<String> startElementList = new ArrayList<String>();
		try {
			while (streamHandler.hasNext()) {
				// 只有开始标签可以获取其名称
				if (streamHandler.getEventType() == XMLStreamConstants.START_ELEMENT) {
					String elementName = streamHandler.getLocalName();
					startElementList.add(elementName);
				}
				// The reader advances only after the current event is inspected, so the first
				// event is checked too.
				streamHandler.next();
			}
		} finally {
			// Closing in finally releases the reader even if parsing throws partway through.
			streamHandler.close();
		}

		if (startElementList != null) {
			for (String startElement : startElementList) {
				if ("TransformTask".equalsIgnoreCase(startElement)) {
					isValidTransformTask = true;
					break;
				}
			}
			for (String startElement : startElementList) {
				if ("Source".equalsIgnoreCase(startElement)) {
					isValidSource = true;
					break;
				}
			}
			for (String startElement : startElementList) {
				if ("Destination".equalsIgnoreCase(startElement)) {
					isValidDestination = true;
					break;
				}
			}
			for (String startElement : startElementList) {
				// Any one of Mode, View or Query meets the last requirement.
				if ("Mode".equalsIgnoreCase(startElement) || "View".equalsIgnoreCase(startElement)
						|| "Query".equalsIgnoreCase(startElement)) {
					isValidMode = true;
					break;
				}
			}
		}

		// Names are matched case-insensitively and may appear at any depth. So
		// <transformtask><source/><destination/><query/></transformtask> passes, but the same file
		// without query fails.
		if (isValidSource && isValidDestination && isValidMode && isValidTransformTask) {
			return true;
		} else {
			return false;
		}
	}

}

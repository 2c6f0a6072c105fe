/*
 * Fills the base selection page with comparator pluginers from the registry, under two fixed
 * categories that share one icon and have no help context id. A config file is accepted only if
 * its XML contains start elements named CompareTask, Source, Destination, and Mode or View,
 * matched without regard to case.
 */
package com.norrolix.dts.core.gui.wizard;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.xml.XMLHandlerFactory;
import com.norrolix.common.xml.XMLStreamReader;
import com.norrolix.dts.core.model.Category;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.core.transformer.TransformerRegistry;
import com.norrolix.dts.core.transformer.compare.IComparator;
import com.norrolix.dts.resource.image.Images;

import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.XMLStreamConstants;

/**
 * Comparator Selection Page.
 * 
 */
public class ComparatorSelectionPage extends BaseSelectionPage {

	/**
	 * Constructs comparator selection page by title and descr.
	 */
	public ComparatorSelectionPage() {
		setTitle(Messages.getMessage("dts.page.comparatorSelectPage.title"));
		setDescription(Messages
				.getMessage("dts.page.comparatorSelectPage.description"));
	}

	@Override
	protected IPluginer[] getPluginers() {
		TransformerRegistry registry = TransformerRegistry.getInstance();
		return registry.getComparators();
	}

	@Override
	protected Category[] getCategories() {
		return new Category[] { IComparator.DM_TO_DM, IComparator.DB_TO_DM };
	}

	@Override
	protected String getCategoryImage(Category category) {
		return Images.DB_TO_DB;
	}

	@Override
	protected String getHelpContextId() {
		return null;
	}

	@Override
	protected boolean isValidXmlFile() {
		boolean isValidTransformTask = false;
		boolean isValidSource = false;
		boolean isValidDestination = false;
		boolean isValidMode = false;
		
		// Every start element's local name is collected regardless of nesting, and the reader is
		// closed in the finally block; parse errors propagate, and BaseSelectionPage counts them
		// as an invalid file.
		XMLStreamReader streamHandler = XMLHandlerFactory.getXMLStreamReader(configFileText.getText());
		List<String> startElementList = new ArrayList<String>();
		try {
			while (streamHandler.hasNext()) {
			    // The current event is tested before advancing, so the reader's first event is
			    // examined as well.
			    if (streamHandler.getEventType() == XMLStreamConstants.START_ELEMENT) {
			        String elementName = streamHandler.getLocalName();
			        startElementList.add(elementName);
			    }
			    streamHandler.next();
			}
		} finally {
			streamHandler.close();
		}
		
		if (startElementList != null) {
			// Each required name is searched for separately anywhere in the document. Example:
			// <comparetask><SOURCE/><destination/><view/></comparetask> passes, while the same
			// file without destination fails.
			for (String startElement : startElementList) {
				if ("CompareTask".equalsIgnoreCase(startElement)) {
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
				if ("Mode".equalsIgnoreCase(startElement) || "View".equalsIgnoreCase(startElement)) {
					isValidMode = true;
					break;
				}
			}
		}
		
		if (isValidSource && isValidDestination && isValidMode && isValidTransformTask) {
			return true;
		}

		return false;
	}
}

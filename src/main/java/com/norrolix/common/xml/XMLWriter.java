package com.norrolix.common.xml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Builds and changes in-memory XML documents (W3C DOM) and writes them out indented. It works
 * on the document and node objects of XMLReader.
 */
public class XMLWriter {

	private static final String INDENT = "4";

	/**
	 * A new empty document.
	 */
	public Object createDocument() {
		return XMLReader.newDocumentBuilder().newDocument();
	}

	/**
	 * Adds an element as the last child of parent, which may be the document (its root
	 * element) or an element, and returns it.
	 */
	public Object addChildElement(Object parent, String name) {
		Node node = (Node) parent;
		Document document = node instanceof Document ? (Document) node : node.getOwnerDocument();
		Element element = document.createElement(name);
		node.appendChild(element);
		return element;
	}

	/**
	 * Adds a comment as the last child of the document or element.
	 */
	public void addComment(Object parent, String comment) {
		Node node = (Node) parent;
		Document document = node instanceof Document ? (Document) node : node.getOwnerDocument();
		if (node instanceof Document && ((Document) node).getDocumentElement() != null) {
			// a document comment goes before the root element
			node.insertBefore(document.createComment(comment), ((Document) node).getDocumentElement());
		} else {
			node.appendChild(document.createComment(comment));
		}
	}

	/**
	 * Sets the attribute to the text of value (numbers and booleans as String.valueOf writes
	 * them); a null value leaves it out.
	 */
	public void addAttribute(Object element, String name, Object value) {
		setAttribute(element, name, value);
	}

	/**
	 * Sets or replaces the attribute with the text of value; a null value removes it.
	 */
	public void setAttribute(Object element, String name, Object value) {
		Element e = (Element) element;
		if (value == null) {
			e.removeAttribute(name);
		} else {
			e.setAttribute(name, String.valueOf(value));
		}
	}

	/**
	 * Replaces the content of the element with the text; null leaves it empty.
	 */
	public void setElementValue(Object element, String value) {
		((Node) element).setTextContent(value);
	}

	/**
	 * Removes the node, with everything in it, from its parent.
	 */
	public void removeNode(Object node) {
		Node n = (Node) node;
		if (n.getParentNode() != null) {
			n.getParentNode().removeChild(n);
		}
	}

	/**
	 * Removes all attributes of the element.
	 */
	public void removeAttributes(Object element) {
		NamedNodeMap attributes = ((Node) element).getAttributes();
		while (attributes != null && attributes.getLength() > 0) {
			attributes.removeNamedItem(attributes.item(0).getNodeName());
		}
	}

	/**
	 * Removes all children of the node.
	 */
	public void removeChildNodes(Object node) {
		Node n = (Node) node;
		while (n.getFirstChild() != null) {
			n.removeChild(n.getFirstChild());
		}
	}

	/**
	 * Writes the document to the file in the encoding, creating missing parent directories.
	 */
	public void write(Object document, File file, String encoding) {
		File parent = file.getAbsoluteFile().getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		try (OutputStream out = new FileOutputStream(file)) {
			write(document, out, encoding);
		} catch (IOException e) {
			throw new XMLException(e.getMessage(), e);
		}
	}

	/**
	 * Writes the document to the stream in the encoding, indented; the stream stays open.
	 */
	public void write(Object document, OutputStream out, String encoding) {
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.METHOD, "xml");
			transformer.setOutputProperty(OutputKeys.ENCODING, encoding);
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", INDENT);
			Document doc = (Document) document;
			// keep the declaration on its own line before the first node
			doc.setXmlStandalone(true);
			transformer.transform(new DOMSource(doc), new StreamResult(out));
			out.flush();
		} catch (TransformerException | IOException e) {
			throw new XMLException(e.getMessage(), e);
		}
	}
}

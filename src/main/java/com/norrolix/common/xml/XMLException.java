package com.norrolix.common.xml;

/**
 * A failure to read, write or understand an XML document, or a rule of the document's content
 * that an operation would break.
 */
public class XMLException extends RuntimeException {

	private static final long serialVersionUID = -4541328851634935373L;

	public XMLException(String message) {
		super(message);
	}

	public XMLException(String message, Throwable cause) {
		super(message, cause);
	}
}

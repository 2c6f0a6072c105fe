package com.norrolix.common.word;

/**
 * Creates the readers and writers of Word (.docx) documents. A reader or writer keeps no
 * document of its own: the document object it hands out is passed back to it, or to another one
 * made for the same file.
 */
public class WordHandlerFactory {

	private WordHandlerFactory() {
	}

	public static WordReader getWordReader(String fileName) {
		return new WordReader();
	}

	/**
	 * A writer whose write saves the document to that file.
	 */
	public static WordWriter getWordWriter(String fileName) {
		return new WordWriter(fileName);
	}
}

package com.norrolix.tool.editor.xml;

import com.norrolix.tool.editor.EditorPartBase;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IPathEditorInput;

/**
 * Editor page that shows an XML text with its tags, attribute values, comments and processing
 * instructions coloured. When its input adapts to a File (or is a path input) the file is read
 * into it at creation, as UTF-8 and up to maxLen characters.
 */
public class XMLEditor extends EditorPartBase {

	/** Most characters read from the input's file; 0 reads all. */
	private final int maxLen;

	private SourceViewer textViewer;

	public XMLEditor() {
		this(0);
	}

	/**
	 * @param maxLen most characters read from the input's file; 0 reads all
	 */
	public XMLEditor(int maxLen) {
		this.maxLen = maxLen;
	}

	@Override
	public void createPartControl(Composite parent) {
		textViewer = new SourceViewer(parent, null, SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI);
		textViewer.setDocument(new Document(readInput()));
		// The reconciler is installed directly: configure() would also set up hovers, which need
		// the Eclipse job manager.
		new XMLConfiguration().getPresentationReconciler(textViewer).install(textViewer);
		textViewer.getTextWidget().setFont(JFaceResources.getTextFont());
	}

	/**
	 * The viewer of the text; null before the part control is created.
	 */
	public SourceViewer getTextViewer() {
		return textViewer;
	}

	@Override
	protected Control getControl() {
		return textViewer == null ? null : textViewer.getControl();
	}

	/**
	 * Text of the input's file, or "" when the input has no file or it cannot be read.
	 */
	private String readInput() {
		if (getEditorInput() == null) {
			return "";
		}
		File file = getEditorInput().getAdapter(File.class);
		if (file == null && getEditorInput() instanceof IPathEditorInput) {
			file = ((IPathEditorInput) getEditorInput()).getPath().toFile();
		}
		if (file == null || !file.isFile()) {
			return "";
		}
		StringBuilder text = new StringBuilder();
		try (Reader reader = new InputStreamReader(Files.newInputStream(file.toPath()), StandardCharsets.UTF_8)) {
			char[] buffer = new char[8192];
			int n;
			while ((n = reader.read(buffer)) > 0) {
				if (maxLen > 0 && text.length() + n >= maxLen) {
					text.append(buffer, 0, maxLen - text.length());
					break;
				}
				text.append(buffer, 0, n);
			}
		} catch (IOException e) {
			return "";
		}
		return text.toString();
	}

	/**
	 * Colours the whole document with one rule-based scanner.
	 */
	private static class XMLConfiguration extends SourceViewerConfiguration {

		@Override
		public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer) {
			Display display = Display.getCurrent();
			IToken tag = new Token(new TextAttribute(color(display, 0, 0, 128)));
			IToken string = new Token(new TextAttribute(color(display, 42, 0, 255)));
			IToken comment = new Token(new TextAttribute(color(display, 63, 127, 95)));
			IToken instruction = new Token(new TextAttribute(color(display, 128, 128, 128)));

			RuleBasedScanner scanner = new RuleBasedScanner();
			scanner.setRules(new IRule[] {
					new MultiLineRule("<!--", "-->", comment),
					new MultiLineRule("<?", "?>", instruction),
					new MultiLineRule("<![CDATA[", "]]>", instruction),
					new TagRule(tag),
					new SingleLineRule("\"", "\"", string, '\\'),
					new SingleLineRule("'", "'", string, '\\') });

			PresentationReconciler reconciler = new PresentationReconciler();
			DefaultDamagerRepairer repairer = new DefaultDamagerRepairer(scanner);
			reconciler.setDamager(repairer, IDocument.DEFAULT_CONTENT_TYPE);
			reconciler.setRepairer(repairer, IDocument.DEFAULT_CONTENT_TYPE);
			return reconciler;
		}

		private static Color color(Display display, int red, int green, int blue) {
			return new Color(display, red, green, blue);
		}
	}

	/**
	 * Matches the delimiters and names of tags: "&lt;name", "&lt;/name", "&gt;" and "/&gt;".
	 * Attribute names and values are left to the other rules.
	 */
	private static class TagRule implements IRule {

		private final IToken token;

		TagRule(IToken token) {
			this.token = token;
		}

		public IToken evaluate(ICharacterScanner scanner) {
			int c = scanner.read();
			if (c == '>') {
				return token;
			}
			if (c == '/') {
				if (scanner.read() == '>') {
					return token;
				}
				scanner.unread();
				scanner.unread();
				return Token.UNDEFINED;
			}
			if (c != '<') {
				scanner.unread();
				return Token.UNDEFINED;
			}
			c = scanner.read();
			if (c == '/') {
				c = scanner.read();
			}
			while (c != ICharacterScanner.EOF && (Character.isLetterOrDigit(c) || c == '_' || c == ':' || c == '-' || c == '.')) {
				c = scanner.read();
			}
			scanner.unread();
			return token;
		}
	}
}

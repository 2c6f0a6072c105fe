package com.norrolix.tool.text;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.rules.EndOfLineRule;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.IWordDetector;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.rules.WordRule;
import org.eclipse.jface.text.source.CompositeRuler;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.text.source.LineNumberRulerColumn;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * Text viewer for SQL: keywords, strings and comments are coloured. The keywords are those of
 * standard SQL until setKeywords of the configuration gives the ones of a dialect.
 */
public class SqlTextViewer extends SourceViewer {

	private static final int DEFAULT_STYLE = SWT.BORDER | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL;

	/** Keywords coloured until others are set. */
	private static final String[] DEFAULT_KEYWORDS = { "ADD", "ALL", "ALTER", "AND", "AS", "ASC", "BEGIN",
			"BETWEEN", "BY", "CASE", "CHECK", "COLUMN", "COMMIT", "CONSTRAINT", "CREATE", "DEFAULT", "DELETE",
			"DESC", "DISTINCT", "DROP", "ELSE", "END", "EXISTS", "FOREIGN", "FROM", "FUNCTION", "GRANT", "GROUP",
			"HAVING", "IN", "INDEX", "INNER", "INSERT", "INTO", "IS", "JOIN", "KEY", "LEFT", "LIKE", "NOT", "NULL",
			"ON", "OR", "ORDER", "OUTER", "PRIMARY", "PROCEDURE", "REFERENCES", "REVOKE", "RIGHT", "ROLLBACK",
			"SCHEMA", "SELECT", "SEQUENCE", "SET", "TABLE", "THEN", "TRIGGER", "UNION", "UNIQUE", "UPDATE",
			"VALUES", "VIEW", "WHEN", "WHERE", "WITH" };

	private final Configuration configuration;

	public SqlTextViewer(Composite parent) {
		this(parent, false, DEFAULT_STYLE);
	}

	/**
	 * @param showLineNumber whether a column of line numbers is shown left of the text
	 */
	public SqlTextViewer(Composite parent, boolean showLineNumber) {
		this(parent, showLineNumber, DEFAULT_STYLE);
	}

	/**
	 * @param style style of the text widget, e.g. SWT.BORDER | SWT.READ_ONLY
	 */
	public SqlTextViewer(Composite parent, int style) {
		this(parent, false, style);
	}

	private SqlTextViewer(Composite parent, boolean showLineNumber, int style) {
		super(parent, showLineNumber ? createLineNumberRuler() : null, style);
		setDocument(new Document());
		configuration = new Configuration(this);
		// The reconciler is installed directly: configure() would also set up hovers, which need
		// the Eclipse job manager.
		configuration.getPresentationReconciler(this).install(this);
		getTextWidget().setFont(JFaceResources.getTextFont());
	}

	private static IVerticalRuler createLineNumberRuler() {
		CompositeRuler ruler = new CompositeRuler();
		ruler.addDecorator(0, new LineNumberRulerColumn());
		return ruler;
	}

	/**
	 * The colouring of this viewer; setKeywords on it changes the keywords.
	 */
	public Configuration getConfiguration() {
		return configuration;
	}

	public String getText() {
		return getDocument().get();
	}

	public void setText(String text) {
		getDocument().set(text == null ? "" : text);
	}

	/**
	 * Adds text at the end.
	 */
	public void append(String text) {
		IDocument document = getDocument();
		try {
			document.replace(document.getLength(), 0, text);
		} catch (BadLocationException e) {
			// The end of the document is always a valid location.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Colours SQL keywords, strings and comments of one SqlTextViewer.
	 */
	public static class Configuration extends SourceViewerConfiguration {

		private final SqlTextViewer viewer;

		private final RuleBasedScanner scanner = new RuleBasedScanner();

		private IToken keywordToken;

		private IToken stringToken;

		private IToken commentToken;

		Configuration(SqlTextViewer viewer) {
			this.viewer = viewer;
			Display display = viewer.getControl().getDisplay();
			keywordToken = new Token(new TextAttribute(new Color(display, 127, 0, 85), null, SWT.BOLD));
			stringToken = new Token(new TextAttribute(new Color(display, 42, 0, 255)));
			commentToken = new Token(new TextAttribute(new Color(display, 63, 127, 95)));
			setRules(DEFAULT_KEYWORDS);
		}

		/**
		 * Colours these words, in any case, in place of the keywords before. Null or an empty
		 * array keeps the standard SQL keywords.
		 */
		public void setKeywords(String[] keywords) {
			setRules(keywords == null || keywords.length == 0 ? DEFAULT_KEYWORDS : keywords);
			viewer.invalidateTextPresentation();
		}

		private void setRules(String[] keywords) {
			WordRule wordRule = new WordRule(new IWordDetector() {
				public boolean isWordStart(char c) {
					return Character.isLetter(c) || c == '_';
				}

				public boolean isWordPart(char c) {
					return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#';
				}
			}, new Token(null), true);
			// A word that is no keyword is taken whole with the default colours, so a keyword
			// inside a longer name is not coloured.
			for (String keyword : keywords) {
				if (keyword != null && keyword.length() > 0) {
					wordRule.addWord(keyword.toUpperCase(), keywordToken);
				}
			}
			scanner.setRules(new IRule[] {
					new EndOfLineRule("--", commentToken),
					new MultiLineRule("/*", "*/", commentToken),
					new SingleLineRule("'", "'", stringToken),
					wordRule });
		}

		@Override
		public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer) {
			PresentationReconciler reconciler = new PresentationReconciler();
			DefaultDamagerRepairer repairer = new DefaultDamagerRepairer(scanner);
			reconciler.setDamager(repairer, IDocument.DEFAULT_CONTENT_TYPE);
			reconciler.setRepairer(repairer, IDocument.DEFAULT_CONTENT_TYPE);
			return reconciler;
		}
	}
}

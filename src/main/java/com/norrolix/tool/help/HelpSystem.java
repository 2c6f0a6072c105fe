package com.norrolix.tool.help;

import com.norrolix.common.i18n.Messages;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Context help without the workbench. The help texts are read from contexts files on the class
 * path, of this form:
 *
 * <pre>
 * &lt;contexts&gt;
 *     &lt;context id="com.norrolix.dts.JobDialogCreate" title="New job"&gt;
 *         &lt;description&gt;Creates a job of the project...&lt;/description&gt;
 *     &lt;/context&gt;
 * &lt;/contexts&gt;
 * </pre>
 *
 * The title is optional. A control bound with setHelp shows its context on F1, and a dialog's
 * help button shows the context of the control that has the focus. The texts are shown in one
 * help window with the list of all topics on the left.
 */
public class HelpSystem {

	/** Key under which setHelp keeps the context id on a control. */
	private static final String HELP_KEY = "com.norrolix.tool.help.HelpSystem.contextId";

	/** Contexts by id, in the order they were read. */
	private static final Map<String, HelpContext> contexts = new LinkedHashMap<String, HelpContext>();

	private static final Listener helpListener = new Listener() {
		public void handleEvent(Event event) {
			Object contextId = event.widget.getData(HELP_KEY);
			if (contextId instanceof String) {
				displayHelp((String) contextId);
			}
		}
	};

	private static Shell helpShell;

	private static org.eclipse.swt.widgets.List topicList;

	private static Text descriptionText;

	/** Ids of the entries of topicList, by index. */
	private static final List<String> topicIds = new ArrayList<String>();

	private HelpSystem() {
	}

	/**
	 * Reads a contexts file from the class path and adds its contexts; a context read before
	 * under the same id is replaced. A missing or unreadable file adds nothing. Once contexts are
	 * loaded, dialogs show their help button.
	 *
	 * @param contextsFile path of the file on the class path, e.g. "contexts_dts.xml"
	 */
	public static synchronized void initialize(String contextsFile) {
		String path = contextsFile.startsWith("/") ? contextsFile.substring(1) : contextsFile;
		InputStream in = null;
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		if (loader != null) {
			in = loader.getResourceAsStream(path);
		}
		if (in == null) {
			in = HelpSystem.class.getClassLoader().getResourceAsStream(path);
		}
		if (in == null) {
			return;
		}
		try {
			for (HelpContext context : parse(in)) {
				contexts.put(context.id, context);
			}
		} catch (Exception e) {
			return;
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
		if (!contexts.isEmpty()) {
			TrayDialog.setDialogHelpAvailable(true);
		}
	}

	/**
	 * Reads the context elements of a contexts document. Contexts without an id are skipped; the
	 * description's white space is kept as written, less the leading and trailing.
	 */
	static List<HelpContext> parse(InputStream in) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		factory.setExpandEntityReferences(false);
		Document document = factory.newDocumentBuilder().parse(in);

		List<HelpContext> result = new ArrayList<HelpContext>();
		NodeList nodes = document.getDocumentElement().getElementsByTagName("context");
		for (int i = 0; i < nodes.getLength(); i++) {
			Element element = (Element) nodes.item(i);
			String id = element.getAttribute("id").trim();
			if (id.length() == 0) {
				continue;
			}
			String description = "";
			for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
				if (child instanceof Element && "description".equals(((Element) child).getTagName())) {
					description = child.getTextContent().trim();
					break;
				}
			}
			String title = element.getAttribute("title").trim();
			result.add(new HelpContext(id, title, description));
		}
		return result;
	}

	/**
	 * Binds a context to a control: F1 on the control, or on a child of it without a context of
	 * its own, shows that context. Binding again replaces the context.
	 */
	public static void setHelp(Control control, String contextId) {
		if (control == null || control.isDisposed()) {
			return;
		}
		boolean bound = control.getData(HELP_KEY) != null;
		control.setData(HELP_KEY, contextId);
		if (!bound) {
			control.addListener(SWT.Help, helpListener);
		}
	}

	/**
	 * Shows the help window with the context selected. An id that no contexts file defines shows
	 * the id itself and no text.
	 */
	public static void displayHelp(String contextId) {
		if (contextId == null) {
			displayHelp();
			return;
		}
		openHelpShell();
		select(contextId);
	}

	/**
	 * Shows the context of the control that has the focus, or of its nearest parent that has one.
	 * Without such a control the help window opens on the first topic.
	 */
	public static void displayHelp() {
		Display display = Display.getCurrent();
		Control control = display == null ? null : display.getFocusControl();
		while (control != null) {
			Object contextId = control.getData(HELP_KEY);
			if (contextId instanceof String) {
				displayHelp((String) contextId);
				return;
			}
			control = control.getParent();
		}
		openHelpShell();
		if (!topicIds.isEmpty()) {
			select(topicIds.get(0));
		}
	}

	/**
	 * Opens the help window as a child of the active shell, so it can be used while a modal dialog
	 * is open. A window left open under another shell is replaced.
	 */
	private static void openHelpShell() {
		Display display = Display.getCurrent() != null ? Display.getCurrent() : Display.getDefault();
		Shell parent = display.getActiveShell();
		if (parent != null && parent == helpShell) {
			parent = helpShell.getParent() instanceof Shell ? (Shell) helpShell.getParent() : null;
		}
		if (helpShell != null && !helpShell.isDisposed() && helpShell.getParent() != parent) {
			helpShell.dispose();
		}
		if (helpShell == null || helpShell.isDisposed()) {
			helpShell = parent == null ? new Shell(display, SWT.SHELL_TRIM)
					: new Shell(parent, SWT.SHELL_TRIM | SWT.MODELESS);
			helpShell.setText(Messages.getMessage("tool.help.title"));
			helpShell.setLayout(new FillLayout());
			SashForm sash = new SashForm(helpShell, SWT.HORIZONTAL);
			topicList = new org.eclipse.swt.widgets.List(sash, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
			descriptionText = new Text(sash, SWT.MULTI | SWT.WRAP | SWT.READ_ONLY | SWT.BORDER | SWT.V_SCROLL);
			sash.setWeights(new int[] { 1, 2 });
			topicIds.clear();
			synchronized (HelpSystem.class) {
				for (HelpContext context : contexts.values()) {
					topicIds.add(context.id);
					topicList.add(context.getLabel());
				}
			}
			topicList.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					int index = topicList.getSelectionIndex();
					if (index >= 0) {
						showContext(topicIds.get(index));
					}
				}
			});
			helpShell.setSize(640, 420);
			if (parent != null) {
				// Beside the right edge of the parent when it fits on the same monitor.
				org.eclipse.swt.graphics.Rectangle p = parent.getBounds();
				org.eclipse.swt.graphics.Rectangle area = parent.getMonitor().getClientArea();
				int x = Math.min(p.x + p.width, area.x + area.width - 640);
				helpShell.setLocation(Math.max(area.x, x), Math.max(area.y, p.y));
			}
			helpShell.open();
		} else {
			helpShell.setVisible(true);
			helpShell.setActive();
		}
	}

	private static void select(String contextId) {
		int index = topicIds.indexOf(contextId);
		if (index >= 0) {
			topicList.setSelection(index);
			topicList.showSelection();
		} else {
			topicList.deselectAll();
		}
		showContext(contextId);
	}

	private static void showContext(String contextId) {
		HelpContext context;
		synchronized (HelpSystem.class) {
			context = contexts.get(contextId);
		}
		if (context == null) {
			descriptionText.setText(contextId);
		} else {
			descriptionText.setText(context.getLabel() + Text.DELIMITER + Text.DELIMITER + context.description);
		}
	}

	/**
	 * The help of one context.
	 */
	static final class HelpContext {

		final String id;

		final String title;

		final String description;

		HelpContext(String id, String title, String description) {
			this.id = id;
			this.title = title;
			this.description = description;
		}

		/**
		 * The title, else the last part of the id (e.g. "JobDialogCreate").
		 */
		String getLabel() {
			if (title != null && title.length() > 0) {
				return title;
			}
			return id.substring(id.lastIndexOf('.') + 1);
		}
	}
}

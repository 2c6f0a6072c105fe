package com.norrolix.tool.preference;

import com.norrolix.common.persistence.session.Session;
import com.norrolix.tool.Globals;

import java.io.File;
import java.io.IOException;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;

/**
 * Preferences shared by the tools, kept in tool.prefs in the tool data directory.
 */
public class ToolPreference {

	/** Text shown in place of a NULL value. */
	private static final String NULL_DISPLAY = "tool.null_display";

	private static final String DEFAULT_NULL_DISPLAY = "(null)";

	private static PreferenceStore store;

	private ToolPreference() {
	}

	/**
	 * The store, loaded from its file on first use. A missing or unreadable file leaves every
	 * preference at its default.
	 */
	private static synchronized IPreferenceStore getPreferenceStore() {
		if (store == null) {
			store = new PreferenceStore(new File(Globals.getToolDataDirPath(), "tool.prefs").getAbsolutePath());
			store.setDefault(NULL_DISPLAY, DEFAULT_NULL_DISPLAY);
			try {
				store.load();
			} catch (IOException e) {
				// Defaults only.
			}
		}
		return store;
	}

	/**
	 * Text shown for a NULL value read through the session. The text is the same for every
	 * session; the session is the one whose data is shown.
	 */
	public static String getNullDisplay(Session session) {
		return getPreferenceStore().getString(NULL_DISPLAY);
	}
}

package com.norrolix.common.i18n;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Locale;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Texts come from the registered class-path bundles in the current locale, with {0} arguments
 * filled in; an unknown key gives the key itself.
 */
public class MessagesTest {

	private Locale locale;

	@BeforeEach
	public void register() {
		locale = Messages.getDefaultLocale();
		Messages.registerResource("/com/norrolix/common/i18n/test/messages", this);
	}

	@AfterEach
	public void restore() {
		Messages.setDefaultLocale(locale);
	}

	@Test
	public void formatsArgumentsInTheDefaultLocale() {
		Messages.setDefaultLocale(Locale.ENGLISH);
		assertEquals("Task T1 finished: 12 rows", Messages.getMessage("test.task.finished", "T1", 12));
		assertEquals("Task T1 finished: 12 rows", Messages.getMessage("test.task.finished", new Object[] { "T1", 12 }));
		// without arguments the text is returned as written
		assertEquals("Plain text with 'quotes'", Messages.getMessage("test.plain"));

		Messages.setDefaultLocale(new Locale("zh", "CN"));
		assertEquals("任务T1完成：12行", Messages.getMessage("test.task.finished", "T1", 12));
		// a key missing from the zh_CN file falls back to the base file
		assertEquals("Base file only", Messages.getMessage("test.only.base"));
	}

	@Test
	public void unknownKeyGivesTheKey() {
		assertEquals("test.no.such.key", Messages.getMessage("test.no.such.key"));
		assertEquals("test.no.such.key", Messages.getMessage("test.no.such.key", "x"));
	}
}

/*
 * Checks the message bundles against the main sources. It scans each .java file under
 * src/main/java for literal bundle names passed to Messages.registerResource and for literal keys
 * passed to Messages.getMessage. It loads the base .properties file of each registered bundle from
 * the class path into one key-to-text map. It then asserts that each scanned key has a text and
 * that each text parses as a MessageFormat pattern. Each test rescans the sources and reloads the
 * bundles itself.
 */
package com.norrolix.dts;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.PropertyResourceBundle;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/**
 * Every literal key passed to Messages.getMessage in src/main/java has a text in one of the
 * bundles the program registers with Messages.registerResource. The bundles are the base
 * .properties files on the class path; a registered bundle without a file adds no text.
 */
class MessageKeysTest {

	/** Messages.getMessage("key") or Messages.getMessage("key", ...), the key a plain literal. */
	private static final Pattern GET_MESSAGE = Pattern
			.compile("Messages\\s*\\.\\s*getMessage\\s*\\(\\s*\"((?:[^\"\\\\]|\\\\.)*)\"\\s*[,)]");

	/**
	 * Only a plain string literal with no quotes inside is captured, so a name built at run time
	 * is never registered here and its bundle is not loaded.
	 */
	private static final Pattern REGISTER_RESOURCE = Pattern
			.compile("Messages\\s*\\.\\s*registerResource\\s*\\(\\s*\"([^\"]+)\"");

	@Test
	void everyLiteralKeyHasAText() throws IOException {
		Map<String, String> texts = loadRegisteredTexts();
		assertFalse(texts.isEmpty(), "no message bundle found on the class path");

		// putIfAbsent keeps the first file found for each missing key, and the TreeMap sorts the
		// failure message by key.
		Map<String, Path> missing = new TreeMap<String, Path>();
		for (Path file : javaFiles()) {
			Matcher matcher = GET_MESSAGE.matcher(read(file));
			while (matcher.find()) {
				String key = matcher.group(1);
				// An empty key names no text.
				if (!key.isEmpty() && !texts.containsKey(key)) {
					missing.putIfAbsent(key, file);
				}
			}
		}
		assertTrue(missing.isEmpty(), "keys without a text: " + missing);
	}

	@Test
	void everyTextIsAValidMessageFormatPattern() throws IOException {
		List<String> invalid = new ArrayList<String>();
		for (Map.Entry<String, String> entry : loadRegisteredTexts().entrySet()) {
			try {
				// Only parsing is checked: the constructor throws IllegalArgumentException on, for
				// example, an unmatched brace, and no arguments are ever applied.
				new MessageFormat(entry.getValue());
			} catch (IllegalArgumentException e) {
				invalid.add(entry.getKey());
			}
		}
		assertTrue(invalid.isEmpty(), "texts that MessageFormat rejects: " + invalid);
	}

	private static Map<String, String> loadRegisteredTexts() throws IOException {
		Set<String> bundles = new TreeSet<String>();
		for (Path file : javaFiles()) {
			Matcher matcher = REGISTER_RESOURCE.matcher(read(file));
			while (matcher.find()) {
				bundles.add(matcher.group(1));
			}
		}
		Map<String, String> texts = new TreeMap<String, String>();
		for (String bundle : bundles) {
			// ClassLoader names have no leading slash, so "/a/msg" becomes "a/msg.properties";
			// locale variants are not read.
			String name = (bundle.startsWith("/") ? bundle.substring(1) : bundle) + ".properties";
			try (InputStream in = MessageKeysTest.class.getClassLoader().getResourceAsStream(name)) {
				if (in == null) {
					continue;
				}
				PropertyResourceBundle properties = new PropertyResourceBundle(in);
				for (String key : properties.keySet()) {
					// Bundles load in sorted name order, and a later bundle's text replaces an
					// earlier one with the same key.
					texts.put(key, properties.getString(key));
				}
			}
		}
		return texts;
	}

	private static List<Path> javaFiles() throws IOException {
		Path root = Paths.get(System.getProperty("basedir", "."), "src", "main", "java");
		try (Stream<Path> files = Files.walk(root)) {
			List<Path> result = new ArrayList<Path>();
			files.filter(path -> path.toString().endsWith(".java")).forEach(result::add);
			return result;
		}
	}

	private static String read(Path file) throws IOException {
		return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
	}
}

package com.norrolix.common.i18n;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.PropertyResourceBundle;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The localized texts of the program. Message files are class-path .properties bundles
 * registered by their base path, e.g. "/com/norrolix/tool/resource/i18n/dts/messages" reads
 * messages_zh_CN.properties, messages_zh.properties and messages.properties next to it. A key
 * is looked up in the registered bundles in registration order, each from the most specific
 * locale file to the base file, so the first registered bundle wins.
 */
public class Messages {

	private static final String SUFFIX = ".properties";

	/** the registered bundles, in registration order */
	private static final List<Resource> RESOURCES = new CopyOnWriteArrayList<Resource>();

	/** loaded files by resource name; a missing file is kept as an empty entry */
	private static final Map<String, Map<String, String>> FILES = new ConcurrentHashMap<String, Map<String, String>>();

	private static volatile Locale defaultLocale = Locale.getDefault();

	private Messages() {
	}

	/**
	 * Registers a bundle read with the class loader of Messages.
	 */
	public static void registerResource(String path) {
		registerResource(path, null);
	}

	/**
	 * Registers a bundle read with the class loader of owner's class, so a plugin can register
	 * the files it carries. Registering a path again changes nothing.
	 * 
	 * @param path base path of the bundle, without locale and ".properties"
	 * @param owner object whose class loader finds the files; null for the one of Messages
	 */
	public static synchronized void registerResource(String path, Object owner) {
		if (path == null) {
			return;
		}
		String name = path.startsWith("/") ? path.substring(1) : path;
		for (Resource resource : RESOURCES) {
			if (resource.name.equals(name)) {
				return;
			}
		}
		ClassLoader loader = owner == null ? Messages.class.getClassLoader() : owner.getClass().getClassLoader();
		if (loader == null) {
			loader = ClassLoader.getSystemClassLoader();
		}
		RESOURCES.add(new Resource(name, loader));
	}

	public static Locale getDefaultLocale() {
		return defaultLocale;
	}

	/**
	 * Sets the locale of all later lookups; null restores the JVM default.
	 */
	public static void setDefaultLocale(Locale locale) {
		defaultLocale = locale == null ? Locale.getDefault() : locale;
	}

	/**
	 * The text of key in the current locale. With arguments, "{0}", "{1}"... are replaced as
	 * MessageFormat does; without them the text is returned as written. A key that no
	 * registered bundle knows gives the key itself.
	 */
	public static String getMessage(String key, Object... args) {
		if (key == null) {
			return null;
		}
		String text = findText(key, defaultLocale);
		if (text == null) {
			return key;
		}
		if (args == null || args.length == 0) {
			return text;
		}
		return new MessageFormat(text, defaultLocale).format(args);
	}

	private static String findText(String key, Locale locale) {
		List<String> suffixes = getLocaleSuffixes(locale);
		for (Resource resource : RESOURCES) {
			for (String suffix : suffixes) {
				String text = getFile(resource, suffix).get(key);
				if (text != null) {
					return text;
				}
			}
		}
		return null;
	}

	/**
	 * "_zh_CN", "_zh" and "" for zh_CN: the file name parts from the most specific to the base
	 * file.
	 */
	private static List<String> getLocaleSuffixes(Locale locale) {
		List<String> suffixes = new ArrayList<String>(4);
		String language = locale.getLanguage();
		String country = locale.getCountry();
		String variant = locale.getVariant();
		if (language.length() > 0) {
			if (country.length() > 0) {
				if (variant.length() > 0) {
					suffixes.add("_" + language + "_" + country + "_" + variant);
				}
				suffixes.add("_" + language + "_" + country);
			}
			suffixes.add("_" + language);
		}
		suffixes.add("");
		return suffixes;
	}

	private static Map<String, String> getFile(Resource resource, String suffix) {
		String fileName = resource.name + suffix + SUFFIX;
		Map<String, String> texts = FILES.get(fileName);
		if (texts == null) {
			texts = load(resource.loader, fileName);
			FILES.put(fileName, texts);
		}
		return texts;
	}

	/**
	 * Reads one .properties file. PropertyResourceBundle takes UTF-8 files and falls back to
	 * ISO-8859-1 with unicode escapes.
	 */
	private static Map<String, String> load(ClassLoader loader, String fileName) {
		Map<String, String> texts = new ConcurrentHashMap<String, String>();
		InputStream in = loader.getResourceAsStream(fileName);
		if (in == null) {
			ClassLoader contextLoader = Thread.currentThread().getContextClassLoader();
			if (contextLoader != null && contextLoader != loader) {
				in = contextLoader.getResourceAsStream(fileName);
			}
		}
		if (in == null) {
			return texts;
		}
		try {
			PropertyResourceBundle bundle = new PropertyResourceBundle(in);
			for (String key : bundle.keySet()) {
				texts.put(key, bundle.getString(key));
			}
		} catch (IOException e) {
			// an unreadable file counts as missing
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				// nothing to do
			}
		}
		return texts;
	}

	private static class Resource {
		final String name;

		final ClassLoader loader;

		Resource(String name, ClassLoader loader) {
			this.name = name;
			this.loader = loader;
		}
	}
}

package com.norrolix.common.util;

import java.io.File;
import java.net.URISyntaxException;
import java.security.CodeSource;

/**
 * Where classes are loaded from.
 */
public class JarUtil {

	private JarUtil() {
	}

	/**
	 * The jar file, or class directory, the class was loaded from; null when unknown.
	 */
	public static File getPackageFile(Class<?> cls) {
		CodeSource source = cls.getProtectionDomain().getCodeSource();
		if (source == null || source.getLocation() == null) {
			return null;
		}
		try {
			return new File(source.getLocation().toURI());
		} catch (URISyntaxException | IllegalArgumentException e) {
			return new File(source.getLocation().getPath());
		}
	}
}

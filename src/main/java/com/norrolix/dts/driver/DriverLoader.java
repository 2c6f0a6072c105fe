package com.norrolix.dts.driver;

import com.norrolix.common.persistence.dao.DataAccessException;
import com.norrolix.dts.core.Constant;
import com.norrolix.dts.core.function.ExFunction;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.CodeSource;
import java.sql.Driver;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.jar.JarFile;

/**
 * Loads JDBC drivers, each from its own class loader so that several versions of one driver can
 * live side by side.
 * <p>
 * A custom driver comes from the jars of a driver path: jar files or folders of jars, separated
 * by ";". A default driver is looked up in the drivers folder (Constant.DRIVERS_DIR): first in
 * its sub folder named after the DM type, then in the one named after the database version,
 * then in the folder itself, and last in the third-party folder (Constant.THIRD_DIR); the first
 * jar holding the driver class wins. A default driver found in none of them is taken from the
 * class path.
 * <p>
 * The jars of a driver come before the class path, so a driver jar is used even when another
 * version of the same driver is on the class path.
 * <p>
 * Class loaders are kept by jar list, at most Constant.MAX_CACHE_SIZE of them, the least used
 * going first. Unloading forgets a class loader, so the next load reads the jars again; drivers
 * and connections already made keep working.
 */
public class DriverLoader {

	private static final Map<String, ClassLoader> classLoaderCache = new LinkedHashMap<String, ClassLoader>(16, 0.75f, true) {
		private static final long serialVersionUID = 3265829940917360142L;

		@Override
		protected boolean removeEldestEntry(Map.Entry<String, ClassLoader> eldest) {
			return size() > Math.max(1, Constant.MAX_CACHE_SIZE);
		}
	};

	/**
	 * Cache key of the jar list each default driver class was last loaded from.
	 */
	private static final Map<String, String> defaultDriverKeys = new ConcurrentHashMap<String, String>();

	private DriverLoader() {
	}

	public static Driver loadDriver(String customDriverPath, String driverClassName, String dmType) {
		return loadDriver(customDriverPath, null, driverClassName, dmType);
	}

	/**
	 * Loads the custom driver when a driver path is given, the default driver otherwise.
	 *
	 * @param customDriverPath jar files or folders separated by ";", or null
	 * @param databaseVersion version of the database, names a sub folder of the drivers folder
	 * @param dmType DM version type, names a sub folder of the drivers folder
	 * @throws DataAccessException when the driver cannot be found or created
	 */
	public static Driver loadDriver(String customDriverPath, String databaseVersion, String driverClassName, String dmType) {
		if (isNotEmpty(customDriverPath)) {
			return loadDrivers(customDriverPath, driverClassName);
		}
		File jar = findDriverFile(databaseVersion, driverClassName, dmType);
		if (jar == null) {
			defaultDriverKeys.remove(driverClassName);
			return newDriver(driverClassName, getParentClassLoader());
		}
		List<File> jars = new ArrayList<File>();
		jars.add(jar);
		String key = getKey(jars);
		defaultDriverKeys.put(driverClassName, key);
		return newDriver(driverClassName, getClassLoader(key, jars));
	}

	/**
	 * Loads the driver, applies the action to it and unloads it again.
	 */
	public static <R> R loadDriverAndAction(String customDriverPath, String databaseVersion, String driverClassName, String dmType,
			ExFunction<Driver, R> action) throws Exception {
		Driver driver = loadDriver(customDriverPath, databaseVersion, driverClassName, dmType);
		try {
			return action.apply(driver);
		} finally {
			if (isNotEmpty(customDriverPath)) {
				unloadDrivers(customDriverPath);
			} else {
				unloadDefaultDriver(driverClassName);
			}
		}
	}

	public static Driver loadDefaultDriver(String driverClassName, String dmType) {
		return loadDriver(null, null, driverClassName, dmType);
	}

	/**
	 * Version of the default driver as "major.minor", e.g. "8.1".
	 */
	public static String loadDefaultDriverAndGetVersion(String databaseVersion, String driverClassName, String dmType) {
		Driver driver = loadDriver(null, databaseVersion, driverClassName, dmType);
		try {
			return driver.getMajorVersion() + "." + driver.getMinorVersion();
		} finally {
			unloadDefaultDriver(driverClassName);
		}
	}

	public static void unloadDefaultDriver(String driverClassName) {
		if (driverClassName == null) {
			return;
		}
		String key = defaultDriverKeys.remove(driverClassName);
		if (key != null) {
			synchronized (classLoaderCache) {
				classLoaderCache.remove(key);
			}
		}
	}

	/**
	 * Loads a driver class from the jars of a driver path.
	 *
	 * @param customDriverPath jar files or folders of jars separated by ";"
	 */
	public static Driver loadDrivers(String customDriverPath, String driverClassName) {
		List<File> jars = getJars(customDriverPath);
		if (jars.isEmpty()) {
			throw new DataAccessException("No driver jar found in " + customDriverPath + ".");
		}
		return newDriver(driverClassName, getClassLoader(getKey(jars), jars));
	}

	public static void unloadDrivers(String customDriverPath) {
		List<File> jars = getJars(customDriverPath);
		if (jars.isEmpty()) {
			return;
		}
		synchronized (classLoaderCache) {
			classLoaderCache.remove(getKey(jars));
		}
	}

	/**
	 * The file holding the default driver: a jar of the drivers folders as for loadDriver, else
	 * the jar or folder of the class path it is loaded from. Null when there is none.
	 */
	public static File getDefaultDriverFile(String databaseVersion, String driverClassName, String dmType) {
		File jar = findDriverFile(databaseVersion, driverClassName, dmType);
		if (jar != null) {
			return jar;
		}
		try {
			Class<?> driverClass = Class.forName(driverClassName, false, getParentClassLoader());
			CodeSource codeSource = driverClass.getProtectionDomain().getCodeSource();
			if (codeSource != null && codeSource.getLocation() != null) {
				return new File(codeSource.getLocation().toURI());
			}
		} catch (Exception | LinkageError e) {
			// not on the class path either
		}
		return null;
	}

	/**
	 * The folders a default driver is looked up in, in order.
	 */
	private static List<File> getDriverDirs(String databaseVersion, String dmType) {
		List<File> dirs = new ArrayList<File>();
		if (isNotEmpty(Constant.DRIVERS_DIR)) {
			File driversDir = new File(Constant.DRIVERS_DIR);
			if (isNotEmpty(dmType)) {
				dirs.add(new File(driversDir, dmType));
			}
			if (isNotEmpty(databaseVersion)) {
				dirs.add(new File(driversDir, databaseVersion));
			}
			dirs.add(driversDir);
		}
		if (isNotEmpty(Constant.THIRD_DIR)) {
			dirs.add(new File(Constant.THIRD_DIR));
		}
		return dirs;
	}

	private static File findDriverFile(String databaseVersion, String driverClassName, String dmType) {
		if (driverClassName == null) {
			return null;
		}
		String entryName = driverClassName.replace('.', '/') + ".class";
		for (File dir : getDriverDirs(databaseVersion, dmType)) {
			File[] files = dir.listFiles();
			if (files == null) {
				continue;
			}
			Arrays.sort(files);
			for (File file : files) {
				if (file.isFile() && isJar(file) && containsEntry(file, entryName)) {
					return file;
				}
			}
		}
		return null;
	}

	private static boolean containsEntry(File jar, String entryName) {
		try (JarFile jarFile = new JarFile(jar)) {
			return jarFile.getEntry(entryName) != null;
		} catch (IOException e) {
			return false;
		}
	}

	private static boolean isJar(File file) {
		String name = file.getName().toLowerCase();
		return name.endsWith(".jar") || name.endsWith(".zip");
	}

	/**
	 * Jar files of a driver path; a folder gives the jars directly inside it.
	 */
	private static List<File> getJars(String customDriverPath) {
		List<File> jars = new ArrayList<File>();
		if (customDriverPath == null) {
			return jars;
		}
		for (String path : customDriverPath.split(";")) {
			path = path.trim();
			if (path.length() == 0) {
				continue;
			}
			File file = new File(path);
			if (file.isDirectory()) {
				File[] files = file.listFiles();
				if (files != null) {
					Arrays.sort(files);
					for (File child : files) {
						if (child.isFile() && isJar(child)) {
							jars.add(child);
						}
					}
				}
			} else if (file.isFile()) {
				jars.add(file);
			}
		}
		return jars;
	}

	private static String getKey(List<File> jars) {
		StringBuilder key = new StringBuilder();
		for (File jar : jars) {
			if (key.length() > 0) {
				key.append(File.pathSeparatorChar);
			}
			key.append(jar.getAbsolutePath());
		}
		return key.toString();
	}

	private static ClassLoader getClassLoader(String key, List<File> jars) {
		synchronized (classLoaderCache) {
			ClassLoader loader = classLoaderCache.get(key);
			if (loader == null) {
				URL[] urls = new URL[jars.size()];
				for (int i = 0; i < urls.length; i++) {
					try {
						urls[i] = jars.get(i).toURI().toURL();
					} catch (MalformedURLException e) {
						throw new DataAccessException("Bad driver path " + jars.get(i) + ".", e);
					}
				}
				loader = new DriverClassLoader(urls, getParentClassLoader());
				classLoaderCache.put(key, loader);
			}
			return loader;
		}
	}

	private static ClassLoader getParentClassLoader() {
		ClassLoader loader = DriverLoader.class.getClassLoader();
		return loader != null ? loader : ClassLoader.getSystemClassLoader();
	}

	private static Driver newDriver(String driverClassName, ClassLoader loader) {
		if (driverClassName == null || driverClassName.length() == 0) {
			throw new DataAccessException("No driver class name is given.");
		}
		try {
			Class<?> driverClass = Class.forName(driverClassName, true, loader);
			return (Driver) driverClass.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException | ClassCastException | LinkageError e) {
			throw new DataAccessException("Can not load JDBC driver " + driverClassName + ".", e);
		}
	}

	private static boolean isNotEmpty(String str) {
		return str != null && str.length() > 0;
	}

	/**
	 * Looks in its own jars first and asks the parent only for classes they do not hold, and
	 * always for the classes of the platform.
	 */
	private static class DriverClassLoader extends URLClassLoader {

		static {
			ClassLoader.registerAsParallelCapable();
		}

		DriverClassLoader(URL[] urls, ClassLoader parent) {
			super(urls, parent);
		}

		@Override
		protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
			if (name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("jdk.") || name.startsWith("sun.")) {
				return super.loadClass(name, resolve);
			}
			synchronized (getClassLoadingLock(name)) {
				Class<?> loaded = findLoadedClass(name);
				if (loaded == null) {
					try {
						loaded = findClass(name);
					} catch (ClassNotFoundException e) {
						return super.loadClass(name, resolve);
					}
				}
				if (resolve) {
					resolveClass(loaded);
				}
				return loaded;
			}
		}

		@Override
		public URL getResource(String name) {
			URL url = findResource(name);
			return url != null ? url : super.getResource(name);
		}
	}
}

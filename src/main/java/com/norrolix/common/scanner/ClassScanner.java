package com.norrolix.common.scanner;

import com.norrolix.common.log.Log;
import com.norrolix.common.log.LogFactory;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Finds the classes of bundles: class directories and jar files (given as File, path String or
 * file URL). Class files are read, not loaded: {@link #addBundle} indexes the name, super class,
 * interfaces and annotations of every class file whose entry name passes {@link #isMatch}, and
 * {@link #scan} hands them to scanner handlers, loading only the classes a handler accepts.
 * Subclasses narrow the entries with isMatch, or change how a bundle is read and its classes
 * loaded.
 */
public class ClassScanner {

	private static final Log log = LogFactory.getLog(ClassScanner.class);

	private static final int ACC_INTERFACE = 0x0200;

	private static final int ACC_ABSTRACT = 0x0400;

	private static final int ACC_ANNOTATION = 0x2000;

	/**
	 * What the class file of one class says.
	 */
	public class ClassInfo {

		private final String name;

		private final String superName;

		private final String[] interfaceNames;

		private final int access;

		private final Set<String> annotationNames;

		ClassInfo(String name, String superName, String[] interfaceNames, int access, Set<String> annotationNames) {
			this.name = name;
			this.superName = superName;
			this.interfaceNames = interfaceNames;
			this.access = access;
			this.annotationNames = annotationNames;
		}

		/**
		 * The binary class name, e.g. a.b.C$D.
		 */
		public String getName() {
			return name;
		}

		public String[] getInterfaceNames() {
			return interfaceNames.clone();
		}

		public boolean isInterface() {
			return (access & ACC_INTERFACE) != 0;
		}

		public boolean isAbstract() {
			return (access & ACC_ABSTRACT) != 0;
		}

		/**
		 * Whether the class carries the annotation (runtime retention).
		 */
		public boolean hasAnnotation(Class<? extends Annotation> annotationClass) {
			return annotationNames.contains(annotationClass.getName());
		}

		/**
		 * Whether the class is the type or extends or implements it, directly or indirectly.
		 */
		public boolean isAssignableTo(Class<?> type) {
			return ClassScanner.this.isAssignable(name, type, new HashSet<String>());
		}
	}

	/** every indexed class by name */
	private final Map<String, ClassInfo> index = new HashMap<String, ClassInfo>();

	/** the indexed classes of each bundle, in the order they were read */
	private final Map<Object, List<ClassInfo>> bundleClasses = new LinkedHashMap<Object, List<ClassInfo>>();

	/** answers of isAssignable for classes outside the index: "class>type" */
	private final Map<String, Boolean> assignableCache = new HashMap<String, Boolean>();

	private final Map<Object, URLClassLoader> bundleLoaders = new HashMap<Object, URLClassLoader>();

	/**
	 * Whether an entry of a bundle is indexed. text is the entry's path inside the bundle with
	 * '/' separators, e.g. "a/b/C.class". By default every class file except module and package
	 * descriptors and versioned entries.
	 */
	protected boolean isMatch(String text) {
		return text.endsWith(".class") && !text.endsWith("module-info.class") && !text.endsWith("package-info.class")
				&& !text.startsWith("META-INF/");
	}

	/**
	 * The file or directory of a bundle object, or null when it cannot be read.
	 */
	protected File getBundleFile(Object bundle) throws IOException {
		if (bundle instanceof File) {
			return (File) bundle;
		}
		if (bundle instanceof URL) {
			try {
				return new File(((URL) bundle).toURI());
			} catch (Exception e) {
				return null;
			}
		}
		if (bundle instanceof URI) {
			return new File((URI) bundle);
		}
		if (bundle instanceof String) {
			File file = new File((String) bundle);
			if (!file.exists()) {
				// a path taken from a URL may still be %-encoded
				File decoded = new File(URLDecoder.decode((String) bundle, StandardCharsets.UTF_8.name()));
				if (decoded.exists()) {
					return decoded;
				}
			}
			return file;
		}
		return null;
	}

	/**
	 * Loads a class of a bundle without initializing it: through the default class loader, or,
	 * when that does not know the class, through a loader of its own for the bundle.
	 */
	protected Class<?> loadClass(Object bundle, String className) throws ClassNotFoundException {
		try {
			return Class.forName(className, false, getDefaultClassLoader());
		} catch (ClassNotFoundException e) {
			URLClassLoader loader = bundleLoaders.get(bundle);
			if (loader == null) {
				File file;
				try {
					file = getBundleFile(bundle);
				} catch (IOException ioe) {
					throw e;
				}
				if (file == null) {
					throw e;
				}
				try {
					loader = new URLClassLoader(new URL[] { file.toURI().toURL() }, getDefaultClassLoader());
				} catch (IOException ioe) {
					throw e;
				}
				bundleLoaders.put(bundle, loader);
			}
			return Class.forName(className, false, loader);
		}
	}

	protected ClassLoader getDefaultClassLoader() {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		return loader != null ? loader : ClassScanner.class.getClassLoader();
	}

	/**
	 * Reads the class files of a bundle into the index. A bundle that cannot be read is logged
	 * and left empty.
	 */
	public void addBundle(Object bundle) {
		List<ClassInfo> classes = new ArrayList<ClassInfo>();
		List<ClassInfo> previous = bundleClasses.put(bundle, classes);
		if (previous != null) {
			for (ClassInfo info : previous) {
				index.remove(info.name, info);
			}
		}
		try {
			File file = getBundleFile(bundle);
			if (file == null || !file.exists()) {
				return;
			}
			if (file.isDirectory()) {
				readDirectory(bundle, file, "", classes);
			} else if (file.isFile() && isArchive(file)) {
				readJar(bundle, file, classes);
			}
		} catch (Exception e) {
			log.error("Cannot read bundle " + bundle + ": " + e.getMessage(), e);
		}
	}

	private static boolean isArchive(File file) {
		String name = file.getName().toLowerCase();
		return name.endsWith(".jar") || name.endsWith(".zip");
	}

	private void readDirectory(Object bundle, File directory, String path, List<ClassInfo> classes)
			throws IOException {
		File[] files = directory.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			String entry = path + file.getName();
			if (file.isDirectory()) {
				readDirectory(bundle, file, entry + "/", classes);
			} else if (isMatch(entry)) {
				addClass(bundle, Files.readAllBytes(file.toPath()), classes);
			}
		}
	}

	private void readJar(Object bundle, File file, List<ClassInfo> classes) throws IOException {
		JarFile jar = new JarFile(file);
		try {
			Enumeration<JarEntry> entries = jar.entries();
			while (entries.hasMoreElements()) {
				JarEntry entry = entries.nextElement();
				if (entry.isDirectory() || !isMatch(entry.getName())) {
					continue;
				}
				InputStream in = jar.getInputStream(entry);
				try {
					addClass(bundle, in.readAllBytes(), classes);
				} finally {
					in.close();
				}
			}
		} finally {
			jar.close();
		}
	}

	private void addClass(Object bundle, byte[] bytes, List<ClassInfo> classes) {
		ClassInfo info;
		try {
			info = readClassInfo(bytes);
		} catch (Exception e) {
			// not a class file we can read
			return;
		}
		if (info != null && !index.containsKey(info.name)) {
			index.put(info.name, info);
			classes.add(info);
		}
	}

	/**
	 * Hands the indexed classes of a bundle to the handlers. Each class a handler accepts is
	 * loaded once and passed to it; a class that cannot be loaded is logged and skipped, and an
	 * exception of a handler skips only that class for that handler.
	 */
	public void scan(Object bundle, IScannerHandler[] handlers) {
		if (handlers == null || handlers.length == 0) {
			return;
		}
		List<ClassInfo> classes = bundleClasses.get(bundle);
		if (classes == null) {
			addBundle(bundle);
			classes = bundleClasses.get(bundle);
		}
		for (ClassInfo info : classes) {
			Class<?> clazz = null;
			boolean failed = false;
			for (IScannerHandler handler : handlers) {
				if (handler == null || failed) {
					continue;
				}
				try {
					if (!handler.accept(info)) {
						continue;
					}
					if (clazz == null) {
						try {
							clazz = loadClass(bundle, info.name);
						} catch (Throwable t) {
							failed = true;
							log.error("Cannot load class " + info.name + ": " + t, t);
							continue;
						}
					}
					handler.classFound(clazz);
				} catch (Throwable t) {
					log.error(t.getMessage(), t);
				}
			}
		}
	}

	private boolean isAssignable(String name, Class<?> type, Set<String> visited) {
		if (name == null) {
			return false;
		}
		if (name.equals(type.getName())) {
			return true;
		}
		if (!visited.add(name)) {
			return false;
		}
		ClassInfo info = index.get(name);
		if (info == null) {
			// outside the scanned bundles: ask the class loader
			String key = name + '>' + type.getName();
			Boolean answer = assignableCache.get(key);
			if (answer == null) {
				try {
					answer = type.isAssignableFrom(Class.forName(name, false, getDefaultClassLoader()));
				} catch (Throwable t) {
					answer = Boolean.FALSE;
				}
				assignableCache.put(key, answer);
			}
			return answer;
		}
		if (isAssignable(info.superName, type, visited)) {
			return true;
		}
		for (String interfaceName : info.interfaceNames) {
			if (isAssignable(interfaceName, type, visited)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Reads name, access flags, super class, interfaces and class annotations from class file
	 * bytes; null for bytes that are no class file.
	 */
	private ClassInfo readClassInfo(byte[] bytes) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
		if (in.readInt() != 0xCAFEBABE) {
			return null;
		}
		in.readUnsignedShort();
		in.readUnsignedShort();
		int count = in.readUnsignedShort();
		String[] utf8 = new String[count];
		int[] classNameIndex = new int[count];
		for (int i = 1; i < count; i++) {
			int tag = in.readUnsignedByte();
			switch (tag) {
			case 1:
				utf8[i] = in.readUTF();
				break;
			case 7:
				classNameIndex[i] = in.readUnsignedShort();
				break;
			case 8:
			case 16:
			case 19:
			case 20:
				in.skipBytes(2);
				break;
			case 15:
				in.skipBytes(3);
				break;
			case 3:
			case 4:
			case 9:
			case 10:
			case 11:
			case 12:
			case 17:
			case 18:
				in.skipBytes(4);
				break;
			case 5:
			case 6:
				in.skipBytes(8);
				i++;
				break;
			default:
				throw new IOException("bad constant pool tag " + tag);
			}
		}
		int access = in.readUnsignedShort();
		String name = className(utf8, classNameIndex, in.readUnsignedShort());
		String superName = className(utf8, classNameIndex, in.readUnsignedShort());
		int interfaceCount = in.readUnsignedShort();
		String[] interfaces = new String[interfaceCount];
		for (int i = 0; i < interfaceCount; i++) {
			interfaces[i] = className(utf8, classNameIndex, in.readUnsignedShort());
		}
		if ((access & ACC_ANNOTATION) != 0 && (access & ACC_INTERFACE) != 0) {
			access |= ACC_ABSTRACT;
		}
		// fields and methods
		for (int member = 0; member < 2; member++) {
			int members = in.readUnsignedShort();
			for (int i = 0; i < members; i++) {
				in.skipBytes(6);
				skipAttributes(in);
			}
		}
		Set<String> annotations = new HashSet<String>();
		int attributes = in.readUnsignedShort();
		for (int i = 0; i < attributes; i++) {
			String attributeName = utf8[in.readUnsignedShort()];
			int length = in.readInt();
			if ("RuntimeVisibleAnnotations".equals(attributeName)) {
				int annotationCount = in.readUnsignedShort();
				for (int a = 0; a < annotationCount; a++) {
					String descriptor = utf8[in.readUnsignedShort()];
					if (descriptor != null && descriptor.startsWith("L") && descriptor.endsWith(";")) {
						annotations.add(descriptor.substring(1, descriptor.length() - 1).replace('/', '.'));
					}
					skipAnnotationValues(in);
				}
			} else {
				in.skipBytes(length);
			}
		}
		return new ClassInfo(name, superName, interfaces, access, annotations);
	}

	private static String className(String[] utf8, int[] classNameIndex, int index) {
		if (index == 0) {
			return null;
		}
		String internal = utf8[classNameIndex[index]];
		return internal == null ? null : internal.replace('/', '.');
	}

	private static void skipAttributes(DataInputStream in) throws IOException {
		int attributes = in.readUnsignedShort();
		for (int i = 0; i < attributes; i++) {
			in.skipBytes(2);
			in.skipBytes(in.readInt());
		}
	}

	private static void skipAnnotationValues(DataInputStream in) throws IOException {
		int pairs = in.readUnsignedShort();
		for (int i = 0; i < pairs; i++) {
			in.skipBytes(2);
			skipElementValue(in);
		}
	}

	private static void skipElementValue(DataInputStream in) throws IOException {
		int tag = in.readUnsignedByte();
		switch (tag) {
		case 'e':
			in.skipBytes(4);
			break;
		case '@':
			in.skipBytes(2);
			skipAnnotationValues(in);
			break;
		case '[':
			int values = in.readUnsignedShort();
			for (int i = 0; i < values; i++) {
				skipElementValue(in);
			}
			break;
		default:
			// B C D F I J S Z s c: one constant pool index
			in.skipBytes(2);
			break;
		}
	}

}

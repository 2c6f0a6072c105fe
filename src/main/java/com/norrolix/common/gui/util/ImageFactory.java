package com.norrolix.common.gui.util;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * Loads and caches images from the class path.
 * <p>
 * An image is named by its resource path ("/com/norrolix/dts/resource/image/dts.png"), or by a
 * path relative to one of the packages added with addImagePackage ("dts.png"). Resources are
 * looked up through the class loaders added with addClassLoader, then through this class's own.
 * Images are shared: callers must not dispose them. A missing image gives null.
 * </p>
 */
public class ImageFactory {

	private static final List<String> PACKAGES = new ArrayList<String>();

	private static final List<ClassLoader> CLASS_LOADERS = new ArrayList<ClassLoader>();

	private static final Map<String, Image> IMAGES = new HashMap<String, Image>();

	private static final Map<String, Image> PROGRAM_IMAGES = new HashMap<String, Image>();

	private ImageFactory() {
	}

	/**
	 * Adds a package (as a resource path, "/com/norrolix/dts/resource/image") in which relative
	 * image names are looked up.
	 * 
	 * @param packagePath the package path
	 */
	public static synchronized void addImagePackage(String packagePath) {
		String path = packagePath.replace('.', '/');
		if (!path.startsWith("/")) {
			path = "/" + path;
		}
		if (path.endsWith("/")) {
			path = path.substring(0, path.length() - 1);
		}
		if (!PACKAGES.contains(path)) {
			PACKAGES.add(path);
		}
	}

	/**
	 * Adds a class loader through which image resources are found.
	 * 
	 * @param classLoader the class loader
	 */
	public static synchronized void addClassLoader(ClassLoader classLoader) {
		if (classLoader != null && !CLASS_LOADERS.contains(classLoader)) {
			CLASS_LOADERS.add(classLoader);
		}
	}

	/**
	 * Returns the shared image of the path, or null when no such resource exists.
	 * 
	 * @param path resource path, absolute or relative to an added package
	 * @return the image or null
	 */
	public static synchronized Image getImage(String path) {
		if (path == null) {
			return null;
		}
		Image image = IMAGES.get(path);
		if (image != null && !image.isDisposed()) {
			return image;
		}
		URL url = findResource(path);
		if (url == null) {
			return null;
		}
		try (InputStream in = url.openStream()) {
			image = new Image(getDisplay(), new ImageData(in));
		} catch (Exception e) {
			return null;
		}
		IMAGES.put(path, image);
		return image;
	}

	/**
	 * Returns a descriptor of the image of the path, or null when no such resource exists.
	 * 
	 * @param path resource path, absolute or relative to an added package
	 * @return the descriptor or null
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		if (path == null) {
			return null;
		}
		URL url;
		synchronized (ImageFactory.class) {
			url = findResource(path);
		}
		return url == null ? null : ImageDescriptor.createFromURL(url);
	}

	/**
	 * The image of a folder.
	 * 
	 * @return the image
	 */
	public static Image getFolderImage() {
		return getSharedImage(ISharedImages.IMG_OBJ_FOLDER);
	}

	/**
	 * The image of a file: the icon of the program its extension is associated with, or the
	 * general file image.
	 * 
	 * @param file the file
	 * @return the image
	 */
	public static synchronized Image getFileImage(File file) {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		if (dot >= 0) {
			String extension = name.substring(dot).toLowerCase();
			Image image = PROGRAM_IMAGES.get(extension);
			if (image != null && !image.isDisposed()) {
				return image;
			}
			Program program = Program.findProgram(extension);
			ImageData imageData = program == null ? null : program.getImageData();
			if (imageData != null) {
				image = new Image(getDisplay(), imageData);
				PROGRAM_IMAGES.put(extension, image);
				return image;
			}
		}
		return getSharedImage(ISharedImages.IMG_OBJ_FILE);
	}

	private static Image getSharedImage(String symbolicName) {
		try {
			if (PlatformUI.isWorkbenchRunning()) {
				return PlatformUI.getWorkbench().getSharedImages().getImage(symbolicName);
			}
		} catch (LinkageError e) {
			// the workbench classes may be there without the platform that runs them
		}
		return null;
	}

	private static URL findResource(String path) {
		List<String> candidates = new ArrayList<String>();
		if (path.startsWith("/")) {
			candidates.add(path);
		} else {
			for (String packagePath : PACKAGES) {
				candidates.add(packagePath + "/" + path);
			}
		}
		for (String candidate : candidates) {
			String name = candidate.substring(1);
			for (ClassLoader classLoader : CLASS_LOADERS) {
				URL url = classLoader.getResource(name);
				if (url != null) {
					return url;
				}
			}
			URL url = ImageFactory.class.getResource(candidate);
			if (url != null) {
				return url;
			}
		}
		return null;
	}

	private static Display getDisplay() {
		Display display = Display.getCurrent();
		return display != null ? display : Display.getDefault();
	}
}

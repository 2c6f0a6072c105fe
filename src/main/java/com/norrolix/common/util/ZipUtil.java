package com.norrolix.common.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Zip archives. Entry names are written in UTF-8 with '/' separators; the archive being
 * written is never added to itself.
 */
public class ZipUtil {

	private ZipUtil() {
	}

	/**
	 * Zips a file, or the content of a directory (not the directory itself), keeping the
	 * sub-directories.
	 */
	public static void zip(String srcPath, String zipPath) throws IOException {
		zip(srcPath, zipPath, null, true);
	}

	/**
	 * Zips a file, or the content of a directory.
	 * 
	 * @param srcPath file or directory to pack
	 * @param zipPath archive to write; an existing one is replaced
	 * @param basePath folder inside the archive to put the entries in, null for its root
	 * @param keepDirStructure whether files of sub-directories keep their folders, or all go
	 *            to one folder
	 */
	public static void zip(String srcPath, String zipPath, String basePath, boolean keepDirStructure) throws IOException {
		File src = new File(srcPath);
		File[] files = src.isDirectory() ? src.listFiles() : new File[] { src };
		zip(files == null ? new File[0] : files, zipPath, basePath, keepDirStructure);
	}

	/**
	 * Zips the files and directories, each under its own name at the root of the archive,
	 * keeping the sub-directories.
	 */
	public static void zip(File[] files, String zipPath) throws IOException {
		zip(files, zipPath, null, true);
	}

	/**
	 * Zips the files and directories, each under its own name at the root of the archive.
	 * 
	 * @param keepDirStructure whether files of sub-directories keep their folders, or all go
	 *            to the root
	 */
	public static void zip(File[] files, String zipPath, boolean keepDirStructure) throws IOException {
		zip(files, zipPath, null, keepDirStructure);
	}

	/**
	 * Unpacks the archive into the directory, replacing existing files. Entries that would
	 * land outside the directory are skipped.
	 * 
	 * @param destDir directory to unpack into, created when missing
	 * @param zipPath the archive
	 * @param deleteZip whether the archive is deleted once unpacked
	 */
	public static void unZip(String destDir, String zipPath, boolean deleteZip) throws IOException {
		File dir = new File(destDir);
		dir.mkdirs();
		String root = dir.getCanonicalPath() + File.separator;
		try (ZipFile zipFile = new ZipFile(zipPath)) {
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File target = new File(dir, entry.getName());
				if (!target.getCanonicalPath().startsWith(root)) {
					continue;
				}
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				target.getParentFile().mkdirs();
				try (InputStream in = zipFile.getInputStream(entry)) {
					Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
		if (deleteZip) {
			FileUtil.delete(zipPath);
		}
	}

	private static void zip(File[] files, String zipPath, String basePath, boolean keepDirStructure) throws IOException {
		File zipFile = new File(zipPath);
		File parent = zipFile.getAbsoluteFile().getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		String prefix = StringUtil.isEmpty(basePath) ? "" : basePath.replace('\\', '/').replaceAll("/*$", "/");
		File tempFile = new File(zipFile.getAbsolutePath() + ".tmp");
		try (OutputStream out = new FileOutputStream(tempFile); ZipOutputStream zipOut = new ZipOutputStream(out)) {
			for (File file : files) {
				addEntry(zipOut, file, prefix, keepDirStructure, zipFile.getCanonicalFile(), tempFile.getCanonicalFile());
			}
		} catch (IOException | RuntimeException e) {
			tempFile.delete();
			throw e;
		}
		Files.move(tempFile.toPath(), zipFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	private static void addEntry(ZipOutputStream zipOut, File file, String folder, boolean keepDirStructure, File zipFile,
			File tempFile) throws IOException {
		if (file == null || !file.exists()) {
			return;
		}
		File canonical = file.getCanonicalFile();
		if (canonical.equals(zipFile) || canonical.equals(tempFile)) {
			return;
		}
		if (file.isDirectory()) {
			String childFolder = keepDirStructure ? folder + file.getName() + "/" : folder;
			File[] children = file.listFiles();
			if (keepDirStructure && (children == null || children.length == 0)) {
				zipOut.putNextEntry(new ZipEntry(childFolder));
				zipOut.closeEntry();
			}
			if (children != null) {
				for (File child : children) {
					addEntry(zipOut, child, childFolder, keepDirStructure, zipFile, tempFile);
				}
			}
			return;
		}
		ZipEntry entry = new ZipEntry(folder + file.getName());
		entry.setTime(file.lastModified());
		zipOut.putNextEntry(entry);
		Files.copy(file.toPath(), zipOut);
		zipOut.closeEntry();
	}
}

package com.norrolix.common.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/**
 * File helpers. Methods without an encoding read and write UTF-8.
 */
public class FileUtil {

	private static final String DEFAULT_ENCODING = "UTF-8";

	private static final int BUFFER_SIZE = 8192;

	private FileUtil() {
	}

	/**
	 * Deletes the file, or the directory with everything in it. A missing file counts as
	 * deleted.
	 * 
	 * @return whether nothing is left at the path
	 */
	public static boolean delete(File file) {
		if (file == null || !file.exists()) {
			return true;
		}
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					delete(child);
				}
			}
		}
		return file.delete() || !file.exists();
	}

	public static boolean delete(String path) {
		return path == null || delete(new File(path));
	}

	/**
	 * Creates the file, and its parent directories, when it does not exist yet.
	 */
	public static File ensureFileExists(String path) throws IOException {
		File file = new File(path);
		if (!file.exists()) {
			File parent = file.getAbsoluteFile().getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			file.createNewFile();
		}
		return file;
	}

	/**
	 * The file at the path, any existing file there deleted first. The file itself is not
	 * created.
	 */
	public static File getNewFile(String path) {
		File file = new File(path);
		delete(file);
		return file;
	}

	/**
	 * The size of the file, or the total size of the files in the directory.
	 */
	public static long getFileSize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += getFileSize(child);
			}
		}
		return size;
	}

	/**
	 * The name after the last separator, without the part from its last '.', e.g.
	 * "/data/t1.sql" gives "t1".
	 */
	public static String getFileNameWithoutExtension(String path) {
		if (path == null) {
			return null;
		}
		String name = new File(path).getName();
		int index = name.lastIndexOf('.');
		return index > 0 ? name.substring(0, index) : name;
	}

	/**
	 * The extension of the file name without the dot, or "" when it has none.
	 */
	public static String getFileExtension(String path) {
		if (path == null) {
			return null;
		}
		String name = new File(path).getName();
		int index = name.lastIndexOf('.');
		return index > 0 ? name.substring(index + 1) : "";
	}

	/**
	 * How many leading bytes of the file are the byte order mark of the encoding: 3 for UTF-8,
	 * 2 for UTF-16LE and UTF-16BE, 4 for UTF-32LE and UTF-32BE, otherwise 0. Skipping them
	 * keeps the mark out of the first value read.
	 */
	public static int isBomFile(File file, String encoding) throws IOException {
		if (encoding == null || !file.isFile()) {
			return 0;
		}
		byte[] head = new byte[4];
		int count = 0;
		try (InputStream in = new FileInputStream(file)) {
			int read;
			while (count < head.length && (read = in.read(head, count, head.length - count)) > 0) {
				count += read;
			}
		}
		String name = Charset.forName(encoding).name();
		byte[] bom;
		switch (name) {
		case "UTF-8":
			bom = new byte[] { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF };
			break;
		case "UTF-16LE":
			bom = new byte[] { (byte) 0xFF, (byte) 0xFE };
			break;
		case "UTF-16BE":
			bom = new byte[] { (byte) 0xFE, (byte) 0xFF };
			break;
		case "UTF-32LE":
			bom = new byte[] { (byte) 0xFF, (byte) 0xFE, 0, 0 };
			break;
		case "UTF-32BE":
			bom = new byte[] { 0, 0, (byte) 0xFE, (byte) 0xFF };
			break;
		default:
			return 0;
		}
		if (count < bom.length) {
			return 0;
		}
		for (int i = 0; i < bom.length; i++) {
			if (head[i] != bom[i]) {
				return 0;
			}
		}
		return bom.length;
	}

	/**
	 * The detected encoding of the text file, see EncodingDetector.
	 */
	public static String getFileEncode(File file) {
		return Encoding.javaname[new EncodingDetector().detectEncoding(file)];
	}

	public static byte[] readBytes(File file) throws IOException {
		return Files.readAllBytes(file.toPath());
	}

	public static void writeBytes(File file, byte[] bytes) throws IOException {
		Files.write(file.toPath(), bytes);
	}

	public static String readText(File file) throws IOException {
		return readText(file, DEFAULT_ENCODING, 0);
	}

	/**
	 * The text of the file, at most maxLength characters of it when maxLength is positive. A
	 * leading byte order mark is left out.
	 */
	public static String readText(File file, String encoding, int maxLength) throws IOException {
		try (Reader reader = openReader(file, encoding)) {
			StringBuilder builder = new StringBuilder();
			char[] buffer = new char[BUFFER_SIZE];
			int read;
			while ((read = reader.read(buffer)) > 0) {
				if (maxLength > 0 && builder.length() + read >= maxLength) {
					builder.append(buffer, 0, maxLength - builder.length());
					break;
				}
				builder.append(buffer, 0, read);
			}
			return builder.toString();
		}
	}

	public static List<String> readLines(File file) throws IOException {
		return readLines(file, DEFAULT_ENCODING);
	}

	/**
	 * The lines of the file without their line ends. A leading byte order mark is left out.
	 */
	public static List<String> readLines(File file, String encoding) throws IOException {
		List<String> lines = new ArrayList<String>();
		try (BufferedReader reader = new BufferedReader(openReader(file, encoding))) {
			String line;
			while ((line = reader.readLine()) != null) {
				lines.add(line);
			}
		}
		return lines;
	}

	public static void writeText(File file, String text) throws IOException {
		writeText(file, text, DEFAULT_ENCODING);
	}

	/**
	 * Replaces the content of the file with the text.
	 */
	public static void writeText(File file, String text, String encoding) throws IOException {
		write(file, text, encoding, false);
	}

	public static void writeTextAppend(File file, String text) throws IOException {
		writeTextAppend(file, text, DEFAULT_ENCODING);
	}

	/**
	 * Adds the text to the end of the file, creating it when missing.
	 */
	public static void writeTextAppend(File file, String text, String encoding) throws IOException {
		write(file, text, encoding, true);
	}

	/**
	 * Copies a file, or a directory with its content. When to is an existing directory and from
	 * is a file, the file is copied into it under its own name. Existing files are replaced.
	 */
	public static void copy(File from, File to) throws IOException {
		if (from.isDirectory()) {
			if (!to.exists()) {
				to.mkdirs();
			}
			File[] children = from.listFiles();
			if (children != null) {
				for (File child : children) {
					copy(child, new File(to, child.getName()));
				}
			}
			return;
		}
		File target = to.isDirectory() ? new File(to, from.getName()) : to;
		File parent = target.getAbsoluteFile().getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		Files.copy(from.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * Copies all characters of the reader to the writer and flushes it; neither is closed.
	 */
	public static long copy(Reader reader, Writer writer) throws IOException {
		char[] buffer = new char[BUFFER_SIZE];
		long count = 0;
		int read;
		while ((read = reader.read(buffer)) > 0) {
			writer.write(buffer, 0, read);
			count += read;
		}
		writer.flush();
		return count;
	}

	/**
	 * Moves the file, replacing what is at the target.
	 */
	public static void move(File from, File to) throws IOException {
		Files.move(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * Writes a file whole, replacing it: the writer fills a file beside it, which is then moved in
	 * place, so a failed write leaves the earlier content.
	 */
	public static void writeReplacing(String fileName, IOutputWriter writer) throws IOException {
		Path target = Paths.get(fileName).toAbsolutePath();
		Files.createDirectories(target.getParent());
		Path temp = Files.createTempFile(target.getParent(), target.getFileName().toString(), ".tmp");
		try {
			try (OutputStream out = Files.newOutputStream(temp)) {
				writer.write(out);
			}
			Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING);
			temp = null;
		} finally {
			if (temp != null) {
				try {
					Files.deleteIfExists(temp);
				} catch (IOException e) {
					// nothing left to do
				}
			}
		}
	}

	/**
	 * Writes the content of a file to its stream, for writeReplacing.
	 */
	public interface IOutputWriter {

		void write(OutputStream out) throws IOException;
	}

	private static void write(File file, String text, String encoding, boolean append) throws IOException {
		File parent = file.getAbsoluteFile().getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		try (Writer writer = new OutputStreamWriter(new FileOutputStream(file, append), encoding == null ? DEFAULT_ENCODING : encoding)) {
			if (text != null) {
				writer.write(text);
			}
		}
	}

	private static Reader openReader(File file, String encoding) throws IOException {
		String charset = encoding == null ? DEFAULT_ENCODING : encoding;
		int bom = isBomFile(file, charset);
		InputStream in = new FileInputStream(file);
		try {
			if (bom > 0) {
				in.skip(bom);
			}
			return new InputStreamReader(in, charset);
		} catch (IOException | RuntimeException e) {
			in.close();
			throw e;
		}
	}
}

/*
 * Persists serialized objects as a first-in first-out queue across numbered files data<N>.cache in
 * one directory, each opened through MbbFile. A record is a 4-byte length followed by
 * ObjectOutputStream bytes; a length of -1 ends a file and sends the cursor to the next index.
 * Separate read and write cursors each keep a file index and an offset: put appends at the write
 * cursor, take consumes at the read cursor, and openRead, openWrite and openFile move them to
 * saved [index, offset] pairs.
 */
package com.norrolix.dts.core.cache.queue;

import com.norrolix.common.util.FileUtil;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.dts.core.cache.MbbFile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FileQueue<E> implements Serializable {
	private static final long serialVersionUID = -163506281686001201L;
	protected String dirPath;
	/**
	 * Default of 1 GiB, replaced only by a positive constructor value; put may raise it for
	 * oversized records.
	 */
	protected int pageSize = 1024 * 1024 * 1024;
	protected static final String FILE_SUFFIX = ".cache";
	protected MbbFile readMbbFile = new MbbFile();
	protected MbbFile writeMbbFile = new MbbFile();
	protected final static int SIZE_OF_INT = 4;
	private final static String FILE_NAME = "data";
	protected int readIndexFile;
	protected int writeIndexFile;
	protected final static int HEAD_SIZE = 4;
	protected final static int FILE_END_SIZE = 4;
	/**
	 * When true, take and skip delete each file once its -1 marker is passed.
	 */
	private boolean deleteAfterRead = true;

	/**
	 * Writes batches of 100 strings, then an empty array that the read loop treats as the end.
	 */
	public static void main(String[] args) {
		try {
			long time = System.currentTimeMillis();
			FileQueue<String[]> queue = new FileQueue<String[]>("D:/cache");
			List<String> arrs = new ArrayList<String>();
			for (int i = 0; i < 10000000; i++) {
				arrs.add(new StringBuilder("abbcccd").append(i).toString());
				if (arrs.size() % 100 == 0) {
					queue.put(arrs.toArray(new String[0]));
					arrs = new ArrayList<String>();
				}
			}
			if (arrs.size() > 0) {
				queue.put(arrs.toArray(new String[0]));
			}
			queue.put(new String[0]);
			long time1 = System.currentTimeMillis();
			System.out.println(new StringBuilder("put:").append(time1 - time).toString());
			String[] str = queue.take();
			int count = str.length;
			while (str.length != 0) {
				str = queue.take();
				count += str.length;
			}
			System.out.println(new StringBuilder("take:").append(count).toString());
			long time2 = System.currentTimeMillis();
			System.out.println(new StringBuilder("take:").append(time2 - time1).toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public FileQueue(String dirPath) throws Exception {
		// A page size of -1 keeps the 1 GiB default, and consumed files are deleted.
		this(dirPath, -1, true);
	}

	public FileQueue(String dirPath, int pageSize, boolean deleteAfterRead) throws Exception {
		// A separator is appended so that file names can be joined straight onto the path.
		if (!dirPath.endsWith("/"))
			dirPath = new StringBuilder(dirPath).append(SystemUtil.FILE_SEPARATOR).toString();
		File dir = new File(dirPath);
		if (!dir.exists())
			dir.mkdirs();
		this.dirPath = dirPath;
		if (pageSize > 0)
			this.pageSize = pageSize;
		this.deleteAfterRead = deleteAfterRead;
	}

	public synchronized int[] put(E item) throws Exception {
		byte[] contents = toBytes(item);
		int length = contents.length;
		int writePos = 0;
		// Besides the length int, 4 more bytes are reserved, so after any put at least 4 bytes
		// remain and the -1 marker always fits; with 108 bytes left, a 100-byte item fits exactly.
		int needSize = SIZE_OF_INT + SIZE_OF_INT + length;
		if (!writeMbbFile.isOpened() || needSize > writeMbbFile.remaining()) {
			if (writeMbbFile.isOpened()) {
				writeMbbFile.putInt(-1); // 结尾用-1标识
				writeIndexFile++;
				pageSize = Math.max(pageSize, needSize);
			} else {
				pageSize = Math.max(pageSize, needSize);
			}
			writeMbbFile.close();
			// On first use this opens data0; after a full file, the already advanced index.
			openWrite(writeIndexFile);
		}
		writePos = writeMbbFile.position();
		writeMbbFile.putInt(length);
		writeMbbFile.put(contents);

		// The pair is the file index and the offset of the record's length field.
		return new int[] { writeIndexFile, writePos };
	}

	protected void debug(String msg) {
		System.out.println(msg);
	}

	/**
	 * Returns the next object, or null when no record has been written at the read cursor yet.
	 */
	public synchronized E take() throws Exception {
		if (!readMbbFile.isOpened())
			openRead(readIndexFile);

		int readPos = readMbbFile.position(); // 保存当前读位置，无数据时恢复
		int length = readMbbFile.getInt();
		if (length == -1) // 文件已经结束
		{
			readMbbFile.close();
			// The finished file is deleted only after its mapping is closed.
			if (deleteAfterRead) {
				/** 删除 */
				FileUtil.delete(new StringBuilder(dirPath).append(FILE_NAME).append(readIndexFile).append(FILE_SUFFIX)
						.toString());
			}
			readIndexFile++;
			openRead(readIndexFile);
			readPos = readMbbFile.position();
			length = readMbbFile.getInt();
		}
		// A zero or negative length means unwritten space; rewinding lets the next call read the
		// same header again.
		if (length <= 0) {
			readMbbFile.position(readPos);
			return null;
		}

		byte[] content = new byte[length];
		readMbbFile.get(content);
		return toObject(content);
	}

	/**
	 * Advances the write cursor over one record without decoding it; a -1 marker moves it to the
	 * next file, first deleting the finished one when deleteAfterRead is set.
	 */
	public synchronized void skip() throws Exception {
		if (!writeMbbFile.isOpened())
			openWrite(writeIndexFile);

		int readPos = writeMbbFile.position(); // 保存当前读位置，无数据时恢复
		int length = writeMbbFile.getInt();
		if (length == -1) // 文件已经结束
		{
			writeMbbFile.close();
			/** 删除 */
			if (deleteAfterRead) {
				FileUtil.delete(new StringBuilder(dirPath).append(FILE_NAME).append(writeIndexFile).append(FILE_SUFFIX)
						.toString());
			}
			writeIndexFile++;
			openWrite(writeIndexFile);
			readPos = writeMbbFile.position();
			length = writeMbbFile.getInt();
		}
		if (length <= 0) {
			writeMbbFile.position(readPos);
			return;
		}

		byte[] content = new byte[length];
		writeMbbFile.get(content);
	}

	protected byte[] toBytes(E item) throws IOException {
		ByteArrayOutputStream baos = null;
		ObjectOutputStream oos = null;

		try {
			baos = new ByteArrayOutputStream();
			oos = new ObjectOutputStream(baos);
			oos.writeObject(item);
			oos.flush();

			return baos.toByteArray();
		} finally {
			MiscUtil.close(baos);
			MiscUtil.close(oos);
		}
	}

	/**
	 * Bytes must come from toBytes for the same element type; the cast to E is unchecked.
	 */
	@SuppressWarnings("unchecked")
	protected E toObject(byte[] bytes) throws Exception {
		ByteArrayInputStream bais = null;
		ObjectInputStream ois = null;

		try {
			bais = new ByteArrayInputStream(bytes);
			ois = new ObjectInputStream(bais);

			return (E) ois.readObject();
		} finally {
			MiscUtil.close(bais);
			MiscUtil.close(ois);
		}
	}

	private String getFileName(int fileIndex) {
		return new StringBuilder(dirPath).append(FILE_NAME).append(fileIndex).append(FILE_SUFFIX).toString();
	}

	protected void openRead(int readIndexFile) throws Exception {
		readMbbFile.open(getFileName(readIndexFile), -1L);
	}

	protected void openWrite(int writeIndexFile) throws Exception {
		// Write files are opened with the current page size, while read files pass -1.
		writeMbbFile.open(getFileName(writeIndexFile), pageSize);
	}

	public void dispose() {
		readMbbFile.close();
		writeMbbFile.close();
	}

	/**
	 * Any failure is dropped; readIndexFile changes only if both open and positioning succeed.
	 */
	public void openRead(int index, int position) {
		try {
			readMbbFile.open(getFileName(index), -1L);
			readMbbFile.position(position);
			readIndexFile = index;
		} catch (Exception e) {
		}
	}

	public void openWrite(int index, int position) {
		try {
			writeMbbFile.open(getFileName(index), -1L);
			writeMbbFile.position(position);
			writeIndexFile = index;
		} catch (Exception e) {
		}
	}

	/**
	 * Puts both cursors on the same record, as DirectoryFileQueue's in-place updates need;
	 * failures are rethrown as RuntimeException.
	 */
	public void openFile(int index, int position) {
		try {
			readMbbFile.open(getFileName(index), -1L);
			readMbbFile.position(position);
			readIndexFile = index;

			writeMbbFile.open(getFileName(index), -1L);
			writeMbbFile.position(position);
			writeIndexFile = index;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

	}

	/**
	 * Together with getPosition this gives the read cursor's [index, offset], the form
	 * openRead(int, int) takes.
	 */
	public int getIndex() {
		return readIndexFile;
	}

	public int getPosition() {
		return readMbbFile.position();
	}
}

/*
 * Writes SQL text through a buffered, encoded file stream and can roll the output over to numbered
 * files. Callers mark a completed statement by passing true to write or flush. Both calls bump one
 * shared counter, and when it reaches splitSize, split closes the current file, opens the next one
 * and resets the counter, while the batch number keeps growing.
 */
package com.norrolix.dts.plugin.dm7.sql.transformer;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.concurrent.atomic.AtomicLong;

public class SQLWriter {
	private Writer writer;
	private String encoding;
	private String fileName;
	/**
	 * sqlCount counts marked statements in the current file only. sqlBatchCount is never reset and
	 * supplies the suffix of each split file, starting at 1.
	 */
	private AtomicLong sqlCount;
	private AtomicLong sqlBatchCount = new AtomicLong(0);

	private long splitSize;

	/**
	 * With append false, an existing file is truncated; an unknown encoding name or a path that
	 * cannot be opened makes the constructor throw.
	 */
	public SQLWriter(String fileName, String encoding, long splitSize, boolean append) throws Exception {
		this.writer = new BufferedWriter(
				new OutputStreamWriter(new FileOutputStream(fileName, append), encoding));
		this.fileName = fileName;
		this.encoding = encoding;
		this.splitSize = splitSize;
		this.initSqlCount();
	}

	private void initSqlCount() {
		sqlCount = new AtomicLong(0);
	}

	public void write(int c) throws IOException {
		writer.write(c);
	}

	public void write(String str) throws Exception {
		writer.write(str);
	}

	public void write(String str, boolean judge) throws Exception {
		writer.write(str);
		if (judge) {
			long c = sqlCount.incrementAndGet();
			// Splitting happens only on equality, so with splitSize 3 the third marked write
			// triggers it. A splitSize of zero or less is never reached, which means the output is
			// never split.
			if (c == splitSize) {
				split();
			}
		}
	}

	public void flush() throws Exception {
		writer.flush();
	}

	public Writer getWriter() {
		return writer;
	}

	public void flush(boolean judge) throws Exception {
		if (judge) {
			// Counts a statement without writing any text. On the split step the flush is done
			// inside split; otherwise the buffer is flushed here.
			long c = sqlCount.incrementAndGet();
			if (c == splitSize) {
				split();
			} else {
				writer.flush();
			}
		} else {
			writer.flush();
		}
	}

	public void close() throws IOException {
		writer.close();
	}

	// 关闭当前文件，后续内容写入带序号的新文件
	public void split() throws Exception {
		writer.flush();
		// Once closed, the old Writer can no longer be used, so a Writer obtained from getWriter
		// must be fetched again after a split rather than kept.
		writer.close();
		String splitfileName = new File(fileName).getAbsolutePath();
		// The dot is searched in the last name of the absolute path. For example, /out/a.sql becomes
		// /out/a_1.sql, then /out/a_2.sql, and /out/a becomes /out/a1.
		int index = splitfileName.lastIndexOf(".");
		// A dot before the last separator belongs to a folder name and is ignored, so /out.d/a
		// becomes /out.d/a1.
		if (index < splitfileName.lastIndexOf(File.separatorChar)) {
			index = -1;
		}
		if (index == -1) {
			splitfileName += sqlBatchCount.incrementAndGet();
		} else {
			String midname = splitfileName.substring(index + 1);
			splitfileName = splitfileName.substring(0, index) + "_" + sqlBatchCount.incrementAndGet() + "."
					+ midname;
		}
		// The numbered file is opened without append, so an existing file of that name is
		// overwritten; it keeps the original encoding and split size.
		writer = new BufferedWriter(
				new OutputStreamWriter(new FileOutputStream(splitfileName), encoding));
		initSqlCount();
	}

}

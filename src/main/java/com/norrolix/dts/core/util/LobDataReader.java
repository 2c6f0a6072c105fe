/*
 * Streams a JDBC CLOB or BLOB to a writer, a separate UTF-8 file and/or a string callback, with
 * reading and writing on different threads. A copy task on a single-thread executor reads the LOB
 * in chunks of at most 1024 elements into a bounded queue. In its finally block it then puts an
 * empty array as the end marker. The calling thread takes chunks until it sees that marker and
 * writes each one as it arrives: quoted text for a CLOB, "0x" plus hex for a BLOB. A task failure
 * comes back as the Future's value and is rethrown after draining, and close shuts the executor
 * down and drops the queues.
 */
package com.norrolix.dts.core.util;

import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.function.ExFunction;

import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.sql.Blob;
import java.sql.Clob;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;

public class LobDataReader implements Closeable {
	/**
	 * One worker thread, so at most one copy task runs at a time; readClob and readBlob replace
	 * this executor once it has been shut down.
	 */
	private ExecutorService executor = Executors.newSingleThreadExecutor();
	/**
	 * Holds the most recently submitted task; for the copy tasks its value is null on success or
	 * the Throwable that stopped them.
	 */
	private volatile Future<Object> future;
	/**
	 * Filled by CopyBlobTask and drained by readBlob; it is created lazily with capacity 512, so
	 * the reader blocks once 512 chunks are waiting.
	 */
	protected BlockingQueue<byte[]> blobBuf;

	protected BlockingQueue<char[]> clobBuf;

	/**
	 * Replaces the tracked future, so cancel and get then act only on this task.
	 */
	public void submit(Callable task) {
		this.future = executor.submit(task);
	}

	public boolean isTerminated() {
		return executor.isTerminated();
	}

	public void cancel() {
		if (future == null) {
			return;
		}
		future.cancel(true);
	}

	/**
	 * Returns null when nothing has been submitted; otherwise it blocks until the task ends.
	 */
	public Object get() throws InterruptedException, ExecutionException {
		if (future == null) {
			return null;
		}
		return future.get();
	}

	@Override
	public void close() throws IOException {
		try {
			if (executor != null) {
				// shutdownNow interrupts a copy task that is still running. readClob and readBlob
				// create a new executor when they find this one shut down.
				executor.shutdownNow();
			}
		} catch (Exception ex) {
			;
		}
		// Dropping the queues makes the next readClob or readBlob allocate new ones instead of
		// reusing cleared ones.
		this.clobBuf = null;
		this.blobBuf = null;
	}

	/**
	 * Reads exactly length bytes: a length of 2500 gives chunks of 1024, 1024 and 452, then the
	 * empty marker. For a zero-length BLOB the first chunk is already empty, so it ends readBlob's
	 * loop by itself.
	 */
	protected class CopyBlobTask implements Callable<Object> {
		final static int BUFFER_SIZE = 1024;
		InputStream input;
		long length;
		BlockingQueue<byte[]> blobBuf;

		public CopyBlobTask(BlockingQueue<byte[]> blobBuf, InputStream input, long length) {
			this.blobBuf = blobBuf;
			this.input = input;
			this.length = length;
		}

		@Override
		public Object call() throws Exception {
			ByteBuffer buf = null;
			long bytesRead = 0, bytesRemain = 0;
			try {
				do {
					bytesRemain = length - bytesRead;
					if (bytesRemain > BUFFER_SIZE) {
						buf = ByteBuffer.allocate(BUFFER_SIZE);
					} else {
						buf = ByteBuffer.allocate((int) bytesRemain);
					}
					// readNBytes keeps reading until the chunk is full or the stream ends, so a
					// short count means the stream ended before the declared length.
					if (input.readNBytes(buf.array(), 0, buf.array().length) < buf.array().length) {
						throw new EOFException();
					}
					bytesRead += buf.array().length;
					blobBuf.put(buf.array());
				} while (bytesRead != length);
			} catch (InterruptedException ie) {
				ie.printStackTrace();
			} catch (Throwable e) {
				// Other failures are returned rather than thrown, so readBlob receives them
				// through future.get() and rethrows them.
				return e;
			} finally {
				// The end marker; put blocks while the queue is full.
				blobBuf.put(new byte[0]);
			}
			return null;
		}
	}

	/**
	 * Wraps the text in single quotes when asked. If writing or the callback fails, it cancels the
	 * copy task and rethrows; otherwise it rethrows any Throwable the task returned once the
	 * marker has arrived.
	 */
	public void readClob(Clob clob, Writer writer, boolean needSingleQuote, File lobInSeperateFile,
						 ExFunction<String, Boolean> fun) throws Throwable {
		// Clearing removes chunks and markers left by an earlier call that stopped early.
		if (clobBuf == null) {
			clobBuf = new LinkedBlockingQueue<>(512);
		} else {
			clobBuf.clear();
		}
		Reader reader = clob.getCharacterStream();
		if (executor == null || executor.isShutdown()) {
			executor = Executors.newSingleThreadExecutor();
		}
		// The task starts reading before the output file is opened; the queue buffers its chunks
		// meanwhile.
		future = executor.submit(new CopyClobTask(clobBuf, reader, clob.length()));
		BufferedWriter out = null;
		Writer tempWriter = writer;
		try {
			// A file, when given, replaces the writer as the target; only that file is closed
			// here, while the caller's writer stays open.
			if (lobInSeperateFile != null) {
				out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(lobInSeperateFile), "UTF-8"));
				tempWriter = out;
			}
			if (needSingleQuote) {
				if (tempWriter != null) {
					tempWriter.write('\'');
				}
				if (fun != null) {
					fun.apply("'");
				}
			}
			while (true) {
				char[] chars = clobBuf.take();
				if (chars.length == 0) {
					if (needSingleQuote) {
						if (tempWriter != null) {
							tempWriter.write('\'');
						}
						if (fun != null) {
							fun.apply("'");
						}
					}
					break;
				}
				// Between single quotes each chunk has its quotes doubled separately; the
				// surrounding quotes are written only once, around the whole value. Without them
				// the text is written as it is.
				String str = needSingleQuote ? SQLUtil.processSingleQuoteOfName(new String(chars)) : new String(chars);
				if (tempWriter != null) {
					tempWriter.write(str);
					// Each chunk is flushed at once, so output keeps up with the read.
					tempWriter.flush();
				}
				if (fun != null) {
					fun.apply(str);
				}
			}
		} catch (Throwable t) {
			future.cancel(true);
			clobBuf.clear();
			throw t;
		} finally {
			MiscUtil.close(reader);
			MiscUtil.close(out);
		}
		// By this point the marker has arrived, so get only waits for the task to return its
		// result.
		if (future.get() != null) {
			throw (Throwable) future.get();
		}
	}

	/**
	 * Writes "0x" followed by the hex text of each chunk from StringUtil.bytesToHexString.
	 * Failures are handled as in readClob.
	 */
	public void readBlob(Blob blob, Writer writer, File lobInSeperateFile, ExFunction<String, Boolean> fun)
			throws Throwable {
		if (blobBuf == null) {
			blobBuf = new LinkedBlockingQueue<>(512);
		} else {
			blobBuf.clear();
		}
		if (executor == null || executor.isShutdown()) {
			executor = Executors.newSingleThreadExecutor();
		}
		InputStream in = blob.getBinaryStream();
		future = executor.submit(new CopyBlobTask(blobBuf, in, blob.length()));
		BufferedWriter out = null;
		Writer tempWriter = writer;
		try {
			if (lobInSeperateFile != null) {
				out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(lobInSeperateFile), "UTF-8"));
				tempWriter = out;
			}
			if (tempWriter != null) {
				tempWriter.write("0x");
			}
			if (fun != null) {
				fun.apply("0x");
			}
			while (true) {
				byte[] buf = blobBuf.take();
				if (buf.length == 0) {
					break;
				}
				String str = StringUtil.bytesToHexString(buf);
				if (tempWriter != null) {
					tempWriter.write(str);
					tempWriter.flush();
				}
				if (fun != null) {
					fun.apply(str);
				}
			}
		} catch (Throwable t) {
			future.cancel(true);
			blobBuf.clear();
			throw t;
		} finally {
			MiscUtil.close(in);
			MiscUtil.close(out);
		}
		if (future.get() != null) {
			throw (Throwable) future.get();
		}
	}

	/**
	 * Reader has no readNBytes, so each chunk is filled by the inner read loop. A length of 1024
	 * gives one full chunk, then the marker.
	 */
	protected class CopyClobTask implements Callable<Object> {
		final static int BUFFER_SIZE = 1024;
		Reader reader;
		long length;
		BlockingQueue<char[]> clobBuf;

		public CopyClobTask(BlockingQueue<char[]> clobBuf, Reader reader, long length) {
			this.reader = reader;
			this.length = length;
			this.clobBuf = clobBuf;
		}

		@Override
		public Object call() throws Exception {
			CharBuffer charBuf = null;
			try {
				long charsRead = 0, charsRemain = 0;
				do {
					// A cancel is seen only between chunks; breaking here leaves the result null.
					if (Thread.currentThread().isInterrupted()) {
						break;
					}
					charsRemain = length - charsRead;
					if (charsRemain >= BUFFER_SIZE) {
						charBuf = CharBuffer.allocate(BUFFER_SIZE);
					} else {
						charBuf = CharBuffer.allocate((int) charsRemain);
					}
					int off = 0;
					while (off < charBuf.array().length) {
						int n = reader.read(charBuf.array(), off, charBuf.array().length - off);
						if (n < 0) {
							throw new EOFException();
						}
						off += n;
					}
					clobBuf.put(charBuf.array());
					charsRead += charBuf.array().length;
				} while (charsRead != length);
			} catch (InterruptedException ie) {
				ie.printStackTrace();
			} catch (Throwable e) {
				return e;
			} finally {
				// The interrupt flag is cleared first so that putting the marker does not fail at
				// once, then restored for the executor.
				boolean interrupted = Thread.interrupted();
				clobBuf.put(new char[0]);
				if (interrupted) {
					Thread.currentThread().interrupt();
				}
			}
			return null;
		}
	}
}

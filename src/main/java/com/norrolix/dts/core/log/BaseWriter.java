/*
 * Runs a daemon thread that collects queued log objects in batches and passes each batch to an
 * overridable flushLog. Producers call addQueue to put items on the queue. The run loop waits up
 * to FLUSH_FREQ seconds for each item, moves it into buffer under buffer's lock, and flushes when
 * needFlush allows. Subclasses write the batch in flushLog, can stop the loop through isEnd, and
 * use createNewFile to pick numbered file names into curFile. When the loop exits, and again from
 * a shutdown hook, clearQueue drains whatever is still queued.
 */
package com.norrolix.dts.core.log;

import com.norrolix.common.util.FileUtil;

import java.io.Closeable;
import java.io.File;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * <p>
 * Title: BaseWriter
 * </p>
 * <p>
 * 内容摘要:日志记录器的父类
 * </p>
 */
public class BaseWriter extends Thread implements Closeable {
	/**
	 * 日志队列
	 */
	protected LinkedBlockingQueue<Object> queue;
	/**
	 * 数据缓冲区
	 */
	protected Queue<Object> buffer = new LinkedList<Object>();
	/**
	 * 日志文件
	 */
	protected File logFile = null;
	/**
	 * 是否停止
	 */
	protected volatile boolean stop = false;
	/**
	 * 控制日志写入的频率 单位为秒
	 */
	public static int FLUSH_FREQ = 10;
	/**
	 * 文件名编号
	 */
	protected int fileNum = 0;
	/**
	 * 当前文件
	 */
	protected File curFile = null;
	/**
	 * 是否结束
	 */
	private volatile boolean end;

	/**
	 * 最后一次flush时间
	 */
	protected long lastFlushTime = -1;

	/**
	 * Longest time between flushes in milliseconds (60 * 1000 = 60000). A slow trickle of items
	 * below getFlushSize is still written about once a minute, but the check only runs after a
	 * poll returns.
	 */
	private static long MAX_FLUSH_INTERVAL = 60 * 1000;

	/**
	 * <p>
	 * Title:BaseWriter
	 * </p>
	 * <p>
	 * Description:构造函数
	 * </p>
	 * 
	 * @param path
	 *            日志存放路径
	 */
	public BaseWriter(String path) {
		this(path, "LOG");
	}

	public BaseWriter(final String path, String threadName) {
		// getQueueCapacity runs here, during superclass construction, so an override must not read
		// subclass fields, which are not yet assigned.
		this.queue = new LinkedBlockingQueue<Object>(this.getQueueCapacity());
		logFile = new File(path);
		this.setName("DMDTS-" + threadName + "-THREAD");
		this.setDaemon(true);
		// The thread starts before any subclass constructor body runs, so settings made there are
		// applied while the loop may already be polling.
		this.start();
		// The hook drains items still queued at JVM exit, since the daemon thread can be cut off
		// before it flushes them.
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				clearQueue();
			}
		});
	}

	protected int getQueueCapacity() {
		// The default queue is effectively unbounded, so put in addQueue does not wait for space.
		return Integer.MAX_VALUE;
	}

	protected int getFlushSize() {
		return 10;
	}

	/**
	 * <p>
	 * Title: isStop
	 * </p>
	 * <p>
	 * Description:是否停止
	 * </p>
	 */
	public boolean isStop() {
		return stop;
	}

	/**
	 * <p>
	 * Title: close
	 * </p>
	 * <p>
	 * Description:关闭日志记录器
	 * </p>
	 * 
	 * @see java.io.Closeable#close()
	 */
	public void close() {
		// Only raises the flag. run notices it after the current poll returns, up to FLUSH_FREQ
		// seconds later, and then drains through clearQueue.
		stop = true;
	}

	/**
	 * <p>
	 * Title: run
	 * </p>
	 * <p>
	 * Description:启动日志记录
	 * </p>
	 * 
	 * @see java.lang.Thread#run()
	 */
	public void run() {
		try {
			Object log = null;
			lastFlushTime = System.currentTimeMillis();
			while (!stop) {
				try {
					// Returns null after FLUSH_FREQ seconds with nothing queued. needFlush treats
					// that null as an idle moment and writes out any partial batch.
					log = queue.poll(FLUSH_FREQ, TimeUnit.SECONDS);
					// Shares buffer's lock with clearQueue so the shutdown hook and this loop
					// never flush at the same time.
					synchronized (buffer) {
						if (log != null) {
							buffer.offer(log);
						}
						// Kept in a volatile field so waitEnd, on another thread, can see that the
						// end item arrived.
						end = this.isEnd(log);

						if (this.needFlush(log, end)) {
							flushLog(buffer);

							lastFlushTime = System.currentTimeMillis();
						}
					}
					if (end) {
						break;
					}
				} catch (InterruptedException e) {
				}
			}
		} finally {
			// Drains the queue even when flushLog throws an unchecked error out of the loop.
			this.clearQueue();
		}
	}

	protected boolean needFlush(Object log, boolean end) {
		// With the default size of 10: three buffered items followed by a timed-out poll flush
		// because log is null and the size is above 0. A 10th item flushes on size. Any item
		// flushes once 60000 ms have passed since lastFlushTime.
		if ((log == null && buffer.size() > 0) || (buffer.size() >= this.getFlushSize()) || (System.currentTimeMillis() - lastFlushTime >= MAX_FLUSH_INTERVAL) || end) {
			return true;
		}

		return false;
	}

	/**
	 * By default no item ends the loop; it runs until close.
	 */
	protected boolean isEnd(Object log) {
		return false;
	}

	protected void clearQueue() {
		synchronized (buffer) {
			try {
				Object log = null;

				// Uses a non-blocking poll and flushes every getFlushSize items, so a large
				// backlog is written in several batches rather than one.
				while ((log = queue.poll()) != null) {
					this.buffer.offer(log);

					if (buffer.size() >= this.getFlushSize()) {
						flushLog(buffer);
					}
				}

				if (buffer.size() > 0) {
					flushLog(buffer);
				}
			} catch (Throwable e) {
			}
		}
	}
	
	/**
	 * Does nothing here. An override is expected to remove what it writes from the buffer, as
	 * DtsLogWriter's does with poll; otherwise the size test makes every later call flush again.
	 */
	protected void flushLog(Queue<Object> buffer) {
	}

	/**
	 * <p>
	 * Title: delOldFile
	 * </p>
	 * <p>
	 * Description:删除旧的日志文件
	 * </p>
	 * 
	 * @param file
	 *            日志文件
	 */
	protected void delOldFile(File file) {
		if (file.exists()) {
			if (!FileUtil.delete(file)) {
				// After a failed delete, waits one FLUSH_FREQ interval (no wait if end is already
				// set) and retries once.
				waitEnd(1);
				FileUtil.delete(file);
			}
		}
	}

	public void waitEnd(int maxCount) {
		int count = 0;
		while (!end) {
			try {
				TimeUnit.SECONDS.sleep(FLUSH_FREQ);
			} catch (Exception e) {
			}
			count ++;
			// A maxCount of 0 or less stops after the first sleep. For example, waitEnd(3) with
			// end never set sleeps 3 × 10 = 30 seconds.
			if (maxCount <= 0 || count >= maxCount) {
				break;
			}
		}
	}

	/**
	 * <p>
	 * Title: createNewFile
	 * </p>
	 * <p>
	 * Description:创建一个新的日志文件
	 * </p>
	 * 
	 * @param file
	 *            需要创建的文件
	 */
	protected void createNewFile(File file) {
		try {
			// The first call creates the base file and its missing parent directories. Later calls
			// only build a numbered sibling name; opening a FileOutputStream on it creates it.
			if (fileNum == 0) {
				if (!file.exists()) {
					if (file.getParentFile() != null && !file.getParentFile().exists()) {
						file.getParentFile().mkdirs();
					}
					file.createNewFile();
				}
			} else {
				String fileName = file.getName();
				// For example, "task.log" with fileNum 2 becomes "task_2.log", and a name without
				// a dot, "task", becomes "task_2".
				int index = fileName.lastIndexOf(".");
				String suffix = "";
				if (index != -1) {
					suffix = fileName.substring(index);
					fileName = fileName.substring(0, index);
				}
				String newFileName = fileName + "_" + fileNum + suffix;
				file = new File(file.getParent(), newFileName);
			}
			// Also counts the first file, so the second file gets suffix _1.
			fileNum = fileNum + 1;
			curFile = file;
		} catch (Throwable t) {
			// On failure the stack trace is printed and curFile keeps its previous value.
			t.printStackTrace();
		}

	}

	/**
	 * <p>
	 * Title: addQueue
	 * </p>
	 * <p>
	 * Description:向队列中添加日志消息
	 * </p>
	 * 
	 * @param log
	 *            日志
	 */
	public synchronized void addQueue(Object log) {
		try {
			// An interrupt while waiting drops this item.
			queue.put(log);
		} catch (InterruptedException e) {
		}
	}
}

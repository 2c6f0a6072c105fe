package com.norrolix.dts.core.log.data;

import com.norrolix.common.util.MiscUtil;
import com.norrolix.dts.core.model.BaseLogData;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.zip.GZIPInputStream;

/**
 * Reads back what DataWriter wrote: the file at path and the files it rolled over to (for
 * "data.dat" these are "data_1.dat", "data_2.dat" ...), each an object stream of BaseLogData
 * arrays, gzip-compressed when the writer compressed. Every record goes to a DataCallback in
 * written order; readEnd is called once at the end, also after a failure.
 */
public class DataReader {

	/**
	 * Receives the records read.
	 */
	public interface DataCallback {

		void readData(BaseLogData data) throws Throwable;

		/**
		 * Called once after the last record, whether reading ended normally or not.
		 */
		default void readEnd() {
		}
	}

	private final String path;

	private final boolean compress;

	public DataReader(String path, boolean compress) {
		this.path = path;
		this.compress = compress;
	}

	/**
	 * Reads every data file in order. A file cut short (for example by a writer that did not
	 * close) ends at its last complete batch. A missing first file reads nothing.
	 */
	public void read(DataCallback callback) throws Throwable {
		try {
			File file = new File(path);
			int fileNum = 0;
			while (file.isFile()) {
				readFile(file, callback);
				fileNum++;
				file = getFile(fileNum);
			}
		} finally {
			callback.readEnd();
		}
	}

	/**
	 * The name the writer gives its file number fileNum, as BaseWriter.createNewFile builds it.
	 */
	private File getFile(int fileNum) {
		File first = new File(path);
		String fileName = first.getName();
		int index = fileName.lastIndexOf('.');
		String suffix = "";
		if (index != -1) {
			suffix = fileName.substring(index);
			fileName = fileName.substring(0, index);
		}
		return new File(first.getParent(), fileName + "_" + fileNum + suffix);
	}

	private void readFile(File file, DataCallback callback) throws Throwable {
		InputStream in = null;
		ObjectInputStream reader = null;
		try {
			in = new FileInputStream(file);
			if (compress) {
				in = new GZIPInputStream(in);
			}
			reader = new ObjectInputStream(new BufferedInputStream(in));
			while (true) {
				Object batch;
				try {
					batch = reader.readObject();
				} catch (EOFException e) {
					break;
				}
				if (batch instanceof BaseLogData[]) {
					for (BaseLogData data : (BaseLogData[]) batch) {
						callback.readData(data);
					}
				} else if (batch instanceof BaseLogData) {
					callback.readData((BaseLogData) batch);
				}
			}
		} catch (EOFException e) {
			// An empty file or a truncated stream header: nothing (more) to read.
		} finally {
			MiscUtil.close(reader);
			MiscUtil.close(in);
		}
	}
}

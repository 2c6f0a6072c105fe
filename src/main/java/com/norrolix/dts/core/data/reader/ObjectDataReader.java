/*
 * Opens a file as a Java object stream, optionally through GZIP decompression, and reads
 * serialized objects from it one at a time.
 */
package com.norrolix.dts.core.data.reader;

import com.norrolix.common.util.MiscUtil;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.zip.GZIPInputStream;

/**
 * Holds every layer of the stream chain so close can release each one.
 */
class ObjectDataReader implements Closeable {
	FileInputStream io = null;
	GZIPInputStream zio = null;
	BufferedInputStream bis = null;
	ObjectInputStream reader = null;
	
	/**
	 * 按文件地址，可选择否需压缩地创建对象读取器
	 * @param fileName 文件地址
	 * @param compress 是否需压缩
	 * @throws Exception 发生的异常
	 */
	public ObjectDataReader(String fileName,boolean compress) throws Exception {
		this(new File(fileName),compress);
	}
	
	/**
	 * 按文件描述符，可选择否需压缩地创建对象读取器
	 * @param file 文件描述符
	 * @param compress 是否需压缩
	 * @throws Exception 发生的异常
	 */
	public ObjectDataReader(File file,boolean compress) throws Exception {
		this.io = new FileInputStream(file);
		// The GZIP and object stream constructors read their headers; if either fails, the file
		// stream is closed before rethrowing, so a failed constructor leaves no file open.
		try {
			if(compress) {
				zio = new GZIPInputStream(io);
			    this.bis = new BufferedInputStream(zio);
			}else {
				this.bis = new BufferedInputStream(io);
			}
			this.reader = new ObjectInputStream(bis);
		} catch (Exception e) {
			MiscUtil.close(io);
			throw e;
		}
	}

	/**
	 * 读取对象数据
	 * @return 对象
	 * @throws Exception 发生的异常
	 */
	public Object readObject() throws Exception {
		// Each call returns the next serialized object; at end of stream ObjectInputStream throws
		// EOFException.
		return this.reader.readObject();
	}
	
	@Override
	public void close() throws IOException {
		// Each layer is closed through MiscUtil.close, starting from the file stream.
		MiscUtil.close(io);
		MiscUtil.close(zio);
		MiscUtil.close(bis);
		MiscUtil.close(reader);
	}

}

/*
 * Wraps a read-write memory mapping of a whole file behind Closeable. open sizes the file and maps
 * it, the delegate methods read and write through the buffer's single shared position, and close
 * flushes, releases the mapping and closes the channel. The delegates throw NullPointerException
 * before open or after close.
 */
package com.norrolix.dts.core.cache;

import com.norrolix.common.util.MiscUtil;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

public class MbbFile implements Closeable {
  private MappedByteBuffer mbb;
  private FileChannel channel;
  public boolean isOpened() {
    if(mbb != null) {return true;}
    return false;
  }
  public void open(String fileName,long size) throws IOException {
    open(new File(fileName),size);
  }
  public void open(File file,long size) throws IOException {
    // A size of -1 keeps an existing file's length. Any other size truncates or extends the file
    // to that length before mapping.
    if(size == -1 && file.exists())
    {
        size = file.length();
    }
    try (RandomAccessFile rafile = new RandomAccessFile(file, "rw")) {
        rafile.setLength(size);
    }
    channel = (FileChannel) Files.newByteChannel(file.toPath(),StandardOpenOption.CREATE,StandardOpenOption.READ, StandardOpenOption.WRITE);
    // The whole file is mapped from offset 0. A mapping stays valid after its channel is closed.
    mbb = channel.map(FileChannel.MapMode.READ_WRITE, 0, size);
  }
  @Override
  public void close() {
    // 强制刷新
    try {
      // Each step swallows its own failure, so a failed flush still lets the mapping be released
      // and the channel closed.
      mbb.force();
    } catch (Exception e) {
    }
    // 取消内存映射
    try {
      unmap(mbb);
    } catch (Exception e) {
    }
    MiscUtil.close(channel);
    channel = null;
    mbb = null;
  }

  private void unmap(MappedByteBuffer map) {
    if (map == null || !map.isDirect()) {
      return;
    }
    // Versions starting with 1. are Java 8 or older, which expose cleaner() on the buffer. A
    // missing property counts as newer and takes the Unsafe.invokeCleaner path.
    boolean isOldJDK = System.getProperty("java.specification.version", "99").startsWith("1.");
    try {
      if (isOldJDK) {
        Method cleaner = map.getClass().getMethod("cleaner");
        cleaner.setAccessible(true);
        Method clean = Class.forName("sun.misc.Cleaner").getMethod("clean");
        clean.setAccessible(true);
        clean.invoke(cleaner.invoke(map));
      } else {
        Class<?> unsafeClass;
        try {
          unsafeClass = Class.forName("sun.misc.Unsafe");
        } catch (Exception ex) {
          unsafeClass = Class.forName("jdk.internal.misc.Unsafe");
        }
        Method clean = unsafeClass.getMethod("invokeCleaner", ByteBuffer.class);
        clean.setAccessible(true);
        Field theUnsafeField = unsafeClass.getDeclaredField("theUnsafe");
        theUnsafeField.setAccessible(true);
        Object theUnsafe = theUnsafeField.get(null);
        clean.invoke(theUnsafe, map);
      }
    } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException
        | NoSuchFieldException | SecurityException | NoSuchMethodException
        | ClassNotFoundException ex) {
      // Reflection failures are printed, not thrown, which leaves the mapping to be freed by
      // garbage collection.
      ex.printStackTrace();
    }
    map = null;
  }
public int remaining() {
	return mbb.remaining();
}
/**
 * Writes four bytes at the shared position and advances it by four.
 */
public ByteBuffer putInt(int value) {
	return mbb.putInt(value);
}
public int getInt() {
	return mbb.getInt();
}

public ByteBuffer put(byte[] value) {
	return mbb.put(value);
}

public ByteBuffer get(byte[] dst) {
	return mbb.get(dst);
}
public int position() {
	return mbb.position();
}
public Buffer position(int newPosition) {
	return mbb.position(newPosition);
}
public MappedByteBuffer getMbb() {
	return mbb;
}
}

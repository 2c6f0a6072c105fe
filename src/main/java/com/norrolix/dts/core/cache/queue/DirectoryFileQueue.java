/*
 * Extends the file-backed queue with batch records whose items each carry a processed flag, so
 * single items can later be marked done or rewritten in place. putList writes one length-prefixed
 * record whose body is a run of [length][flag][payload] entries, all flagged 1. takeList decodes a
 * whole batch, and takeItem reads single entries; both skip entries flagged 0. Updates need the
 * read and write cursors on the same entry, as openFile arranges, after which getPosition counts
 * entries and put(item, success) rewrites flags.
 */
package com.norrolix.dts.core.cache.queue;

import com.norrolix.common.util.ByteUtil;
import com.norrolix.dts.core.Constant;
import com.norrolix.dts.core.model.StorageTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DirectoryFileQueue<E> extends FileQueue<E>
{
    private static final long serialVersionUID = 1415685753577662286L;
    private static int fileSize = Constant.FILE_SIZE;

	public DirectoryFileQueue(String dirPath) throws Exception {
		// Constant.FILE_SIZE is scaled by 1024*1024, so it is taken as mebibytes; deleteAfterRead
		// is false here.
		this(dirPath, fileSize *1024*1024, false);
	}
	
	public DirectoryFileQueue(String dirPath, int pageSize, boolean deleteAfterRead) throws Exception {
		super(dirPath, pageSize, deleteAfterRead);
	}
	
	/**
	 * Returns [file index, offset of the batch header]; one outer length covers the whole blob of
	 * entries built by listToBytes.
	 */
	public synchronized int[] putList(List<E> items) throws Exception {
		byte[] contents = listToBytes(items);
		int length = contents.length;
		int writePos = 0;
		// Same reservation as FileQueue.put: a 2-entry blob of 126 bytes needs 134, so a file with
		// 130 bytes left is ended with -1 and a new one opened.
		int needSize = SIZE_OF_INT + SIZE_OF_INT + length;
		if (!writeMbbFile.isOpened() || needSize > writeMbbFile.remaining()) {
			if (writeMbbFile.isOpened()) {
				writeMbbFile.putInt(-1); // 结尾用-1标识
				writeIndexFile++;
				// The page only grows, so every later file is opened at least this large.
				pageSize = Math.max(pageSize, needSize);
			} else {
				pageSize = Math.max(pageSize, needSize);
			}
			writeMbbFile.close();
			openWrite(writeIndexFile);
		}
		writePos = writeMbbFile.position();
		writeMbbFile.putInt(length);
		writeMbbFile.put(contents);

		return new int[] { writeIndexFile, writePos };
	}

	/**
	 * The read and write cursors must both sit on the same entry header; the result is that
	 * header's [file index, offset].
	 */
	public synchronized int[] put(E item, boolean success) throws Exception {
		byte[] contents = toBytes(item);

		// 读取标记
		byte[] lengthByte = new byte[SIZE_OF_INT];
		// Reads the entry's payload length through the read cursor, which then rests on the flag.
		readMbbFile.get(lengthByte);
		int length = ByteUtil.toInt(lengthByte);

		int writePos = 0;
		writePos = writeMbbFile.position();
		// Steps the write cursor over the length field onto the 4-byte flag.
		writeMbbFile.position(writePos + SIZE_OF_INT);
		if (success) {
			writeMbbFile.put(ByteUtil.fromInt(0));
			// Flag 0 marks the entry processed, and the cursor jumps to the next header: with
			// writePos 40 and length 100, to 148.
			writeMbbFile.position(writePos + SIZE_OF_INT + SIZE_OF_INT + length);
		} else {
			writeMbbFile.put(ByteUtil.fromInt(1));
			
			// The payload is overwritten only when the new serialization is exactly as long, so
			// the next entry's header is not overrun.
			if(length == contents.length) {
				writeMbbFile.put(contents);
			}else {
				// Skips the flag so the old payload can be read and merged.
				readMbbFile.position(readMbbFile.position() + SIZE_OF_INT);
				
				byte[] object = new byte[length];
				readMbbFile.get(object);
				
				E oldItem = toObject(object);
				editObject(oldItem, item);
			}
		}
		return new int[] { writeIndexFile, writePos };
	}
	
	/**
	 * Only StorageTask pairs are rewritten: the new task takes the old item and error SQL, then is
	 * written at the write cursor if it keeps the old length. Other types leave the payload
	 * untouched. IOException is printed, not rethrown.
	 */
	@SuppressWarnings("unchecked")
	private void editObject(E oldItem, E item) {
		if(oldItem instanceof StorageTask && item instanceof StorageTask) {
			try {
				StorageTask oldTask = (StorageTask) oldItem;
				StorageTask task = (StorageTask) item;
				task.setItem(oldTask.getItem());
				task.setErrorSql(oldTask.getErrorSql());
				// Both tasks are reserialized so their lengths can be compared before writing.
				byte[] bytes = toBytes((E) task);
				if (bytes.length == toBytes(oldItem).length) {
					writeMbbFile.put(bytes);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Entries are laid out back to back as [length][flag][payload]; items of 50 and 60 bytes give
	 * 58 then 58 + 68 = 126 bytes.
	 */
	protected byte[] listToBytes(List<E> items) throws IOException {
		byte[] result = null;
		// Every new entry is flagged 1 (not yet processed); readers skip entries flagged 0.
		byte[] isRead = ByteUtil.fromInt(1);
		for (E item : items) {
			byte[] itemBytes = toBytes(item);
			if (result == null) {
				int offset = 0;
				result = new byte[SIZE_OF_INT + SIZE_OF_INT + itemBytes.length];
				ByteUtil.setBytes(result, offset, ByteUtil.fromInt(itemBytes.length));
				offset += SIZE_OF_INT;
				ByteUtil.setBytes(result, offset, isRead);
				offset += SIZE_OF_INT;
				ByteUtil.setBytes(result, offset, itemBytes);
			} else {
				int offset = result.length;
				int newLength = offset + SIZE_OF_INT + SIZE_OF_INT + itemBytes.length;
				// Each further item grows the buffer to its exact new size, keeping earlier
				// entries.
				result = Arrays.copyOf(result, newLength);

				ByteUtil.setBytes(result, offset, ByteUtil.fromInt(itemBytes.length));
				offset += SIZE_OF_INT;
				ByteUtil.setBytes(result, offset, isRead);
				offset += SIZE_OF_INT;
				ByteUtil.setBytes(result, offset, itemBytes);
			}
		}
		return result;
	}

	/**
	 * Reads one batch at the read cursor, moving to the next file at a -1 marker; unlike
	 * FileQueue.take it never deletes files.
	 */
	public synchronized List<E> takeList() throws Exception {
		if (!readMbbFile.isOpened())
			openRead(readIndexFile);

		int readPos = readMbbFile.position(); // 保存当前读位置，无数据时恢复
		int length = readMbbFile.getInt();
		if (length == -1) // 文件已经结束
		{
			readMbbFile.close();
			readIndexFile++;
			openRead(readIndexFile);
			readPos = readMbbFile.position();
			length = readMbbFile.getInt();
		}
		// A length of zero or less means nothing is written there yet; the cursor is restored and
		// null returned.
		if (length <= 0) {
			readMbbFile.position(readPos);
			return null;
		}

		byte[] content = new byte[length];
		readMbbFile.get(content);

		return toListObject(content);
	}
	
	/**
	 * Moves the write cursor past one whole batch record without decoding it, crossing to the next
	 * file at a -1 marker.
	 */
	public synchronized void skipList() throws Exception {
		if (!writeMbbFile.isOpened())
			openWrite(writeIndexFile);

		int readPos = writeMbbFile.position(); // 保存当前读位置，无数据时恢复
		int length = writeMbbFile.getInt();
		if (length == -1) // 文件已经结束
		{
			writeMbbFile.close();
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

	/**
	 * Expects the read cursor on an entry header, not on a batch header, and returns the next
	 * unprocessed item or null.
	 */
	public synchronized E takeItem() throws Exception {
		if (!readMbbFile.isOpened())
			openRead(readIndexFile);

		int readPos = readMbbFile.position();
		// 读取标记
		byte[] lengthByte = new byte[SIZE_OF_INT];
		readMbbFile.get(lengthByte);
		int length = ByteUtil.toInt(lengthByte);

		if (length == -1) // 文件已经结束
		{
			readMbbFile.close();
			readIndexFile++;
			openRead(readIndexFile);
			readPos = readMbbFile.position();
			length = readMbbFile.getInt();
		}

		if (length <= 0) {
			readMbbFile.position(readPos);
			return null;
		}

		byte[] isRead = new byte[SIZE_OF_INT];
		readMbbFile.get(isRead);

		// Processed entries are jumped over by recursion, one call per processed entry in a row.
		if (ByteUtil.toInt(isRead) == 0) {
			// 已处理的记录，跳过
			readMbbFile.position(length + readMbbFile.position());
			return takeItem();
		}

		byte[] content = new byte[length];
		readMbbFile.get(content);
		return toObject(content);
	}

	/**
	 * For [5][0][5 bytes][7][1][7 bytes], the first entry is skipped (offset 0 to 13), the second
	 * decoded, and offset reaches 28 = length.
	 */
	protected List<E> toListObject(byte[] bytes) throws Exception {
		List<E> items = new ArrayList<E>();
		int offset = 0;
		while (offset < bytes.length) {
			int length = ByteUtil.getInt(bytes, offset);
			offset += SIZE_OF_INT;
			int isRead = ByteUtil.getInt(bytes, offset);
			offset += SIZE_OF_INT;
			if (isRead == 0) {
				offset += length;
				continue;
			}
			E object = toObject(ByteUtil.getBytes(bytes, offset, length));
			offset += length;
			items.add(object);
		}
		return items;
	}

	/**
	 * The first int read is discarded: at a putList offset it is the batch length. Then n
	 * unprocessed entries are skipped; with flags 1,0,1,1 and n = 2 the result points at the
	 * fourth entry.
	 */
	public int[] getPosition(int n) throws Exception {
		readMbbFile.getInt();
		for (int i = 0; i < n; i++) {
			skipObject();
		}

		return getNextPosition();
	}
	
	/**
	 * Index and offset are captured before the header is read, so the pair points at the header of
	 * the returned entry.
	 */
	private int[] getNextPosition() throws Exception{
		
		int index = getIndex();
		int position = getPosition();
		
		
		byte[] lengthByte = new byte[SIZE_OF_INT];
		readMbbFile.get(lengthByte);
		int length = ByteUtil.toInt(lengthByte);
		
		if (length == -1) // 文件已经结束
		{
			readMbbFile.close();
			readIndexFile++;
			openRead(readIndexFile);
			// After crossing files the pair refers to the start of the new file.
			index = getIndex();
			position = getPosition();
			length = readMbbFile.getInt();
		}

		byte[] isRead = new byte[SIZE_OF_INT];
		readMbbFile.get(isRead);

		if (ByteUtil.toInt(isRead) == 0) {
			// 已处理的记录，跳过
			readMbbFile.position(length + readMbbFile.position());
			// Recursing recaptures the pair at the header that follows the skipped entry.
			return getNextPosition();
		}
		return new int[] {index,position };
	}

	/**
	 * Skips one unprocessed entry; processed entries in front of it are skipped too and do not
	 * count.
	 */
	private void skipObject() throws Exception {
		int readPos = readMbbFile.position();
		// 读取标记
		byte[] lengthByte = new byte[SIZE_OF_INT];
		readMbbFile.get(lengthByte);
		int length = ByteUtil.toInt(lengthByte);

		if (length == -1) // 文件已经结束
		{
			readMbbFile.close();
			readIndexFile++;
			openRead(readIndexFile);
			readPos = readMbbFile.position();
			length = readMbbFile.getInt();
		}

		if (length <= 0) {
			readMbbFile.position(readPos);
			return;
		}

		byte[] isRead = new byte[SIZE_OF_INT];
		readMbbFile.get(isRead);

		if (ByteUtil.toInt(isRead) == 0) {
			// 已处理的记录，跳过
			readMbbFile.position(length + readMbbFile.position());
			skipObject();
		} else {
			readMbbFile.position(length + readMbbFile.position());
		}
	}

	/**
	 * Writes 10,000,000 strings in batches of 100 with putList, reads batches back with takeList
	 * until null, and prints timings and both counts.
	 */
	public static void main(String[] args) {
		try {
			DirectoryFileQueue<String> fileQueue = new DirectoryFileQueue<String>("D:/cache", 64*1024*1024, false);
			List<String> list = new ArrayList<String>();
			long time = System.currentTimeMillis();
			int size = 0;
			for (int i = 0; i < 10000000; i++) {
				list.add(new StringBuilder(i + "").append("test").toString());
				if(list.size() == 100) {
					fileQueue.putList(list);
					size += list.size();
					list.clear();
				}
			}
			long time1 = System.currentTimeMillis();
			System.out.println(new StringBuilder("put:").append(time1 - time).toString());
			long time2 = System.currentTimeMillis();
			int length = 0;
			list = fileQueue.takeList();
			while (list != null) {
				length += list.size();

				list = fileQueue.takeList();

			}
			long time3 = System.currentTimeMillis();
			System.out.println(new StringBuilder("take:").append(time3 - time2).toString());
			System.out.println(new StringBuilder(size + "").append(":").append(length).toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

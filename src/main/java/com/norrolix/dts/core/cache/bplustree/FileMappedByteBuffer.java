/*
 * Presents a numbered set of memory-mapped segment files in one directory as a single
 * long-addressed byte stream with one cursor, with ByteBuffer-like relative get and put of bytes,
 * shorts, ints, longs, varints and length-prefixed UTF-8 strings. Each access goes through bb,
 * which splits the cursor into a segment number and an offset, maps that segment's file on first
 * use, and positions the segment's shared buffer; values that cross a boundary are copied in
 * chunks. Deleted ranges are only recorded per segment in memory until manageSegments rewrites the
 * files without them behind a header. On such a rewritten directory, readAfterManage must run
 * before reads so that old positions are translated to the compacted layout.
 */
package com.norrolix.dts.core.cache.bplustree;

import com.norrolix.common.util.FileUtil;
import com.norrolix.common.util.JsonUtil;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.cache.MbbFile;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.io.UncheckedIOException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

/**
 * Segment number n lives in the file named segmentNamePrefix followed by n inside directory; no
 * file is opened until a position in it is touched.
 */
public class FileMappedByteBuffer implements Closeable{
	/**
	 * Fixes the split of every position: segment number is position / segmentSizeBytes and offset
	 * is position % segmentSizeBytes, so with 1024 the position 2050 is offset 2 of segment 2.
	 */
	private final int segmentSizeBytes;
    private final TreeMap<Long, Segment> map = new TreeMap<Long, Segment>();
    /**
     * Loaded segments keyed by number and searched linearly; each number appears once because bb
     * and manageSegments create a segment only after getSegment finds none. The order is load
     * order until manageSegments sorts it.
     */
    private final List<Entry<Long, Segment>> list = new ArrayList<Entry<Long, Segment>>();
    private final File directory;
    private final String segmentNamePrefix;
    
    /**
     * Scratch arrays reused by getShort, getInt and getLong on their chunked path, so each such
     * call overwrites what the previous one left.
     */
    private byte[] temp2Bytes = new byte[2];
    private byte[] temp4Bytes = new byte[4];
    private byte[] temp8Bytes = new byte[8];
    
    // This is the current position of the cursor in this group of segments.
    private long position;
    
    /**
     * When true, putString appends into cacheBs instead of writing; cacheCount is the number of
     * buffered bytes, which reach the segments only at commit or when the next string would not
     * fit under MAX_CACHE_SIZE.
     */
    private boolean cache= false;
    private byte[] cacheBs = new byte[10240];
    private int  cacheCount = 0;
    private static final int MAX_CACHE_SIZE = 10 * 1024; // 10kb;
    /**
     * Set by readAfterManage when the directory starts with the compaction header; while true, bb
     * translates every position through segmentDels and startAfterManage.
     */
    private boolean readAfterManage = false;
    private SegmentDelInfo[] segmentDels;
    /**
     * Position just past the header, where the first surviving byte of the compacted layout
     * begins.
     */
    private long startAfterManage = 0L;
    
    
    /**
     * Only stores settings; segment files are mapped lazily by bb.
     */
    public FileMappedByteBuffer(File directory, int segmentSizeBytes, String segmentNamePrefix) {
    	this.directory = directory;
        this.segmentSizeBytes = segmentSizeBytes;
        this.segmentNamePrefix = segmentNamePrefix;
    }
    
    /**
     * Strings buffered while this is on stay unwritten until commit, so commit must follow a run
     * of putString calls.
     */
    public void setCache(boolean cache) {
    	this.cache = cache;
    }
    
    /**
     * Reads the byte at position 0; 0xff marks a directory written by manageSegments and is
     * followed by the JSON of merged deleted ranges. The cursor is left just after that header,
     * which startAfterManage records, or just after the single byte when there is no header.
     */
    public void readAfterManage() {
    	position(0L);
    	byte flag = get();
    	if(flag == (byte) 0xff) {
    		readAfterManage = true;
    		String json = getString();
    		segmentDels = JsonUtil.fromJson(json, SegmentDelInfo[].class);
    		startAfterManage = position();
    	} else {
    		readAfterManage = false;
    	}
    }

    private MappedByteBuffer bb(long position) {
    	return bb(position,readAfterManage);
    }
    
    /**
     * Returns the bb corresponding to the given position.
     * 
     * @param position
     *            gives cursor position within a partitioned region.
     * @param readAfterManage
     *            whether the position has to be mapped onto the compacted layout.
     */
    private MappedByteBuffer bb(long position,boolean readAfterManage) {
    	// Translation subtracts the bytes deleted before the position in the old layout, then
    	// skips the header. Every range in a lower-numbered segment counts in full; a range in the
    	// same segment counts only when the offset is at or past its end. Example with
    	// segmentSizeBytes 100, one range of 20 at offset 10 in segment 0, and startAfterManage
    	// 60: position 150 gives 150 - 20 + 60 = 190, which is offset 90 of segment 1.
    	if (readAfterManage) {
			if (segmentDels == null || segmentDels.length == 0)
				return bb(position, false);

			long num = segmentNumber(position);
			long segPos = positionAtSegment(position);
			// An AtomicLong is used because the lambda below cannot assign a captured local.
			AtomicLong leftMoveLen = new AtomicLong(0L);
			for (SegmentDelInfo segDelInfo : segmentDels) {
				long segmentNum = segDelInfo.getSegmentNum();
				if (segmentNum <= num) {
					segDelInfo.getDelPosMap().forEach((delPos, delLen) -> {
						if (segmentNum < num)
							leftMoveLen.addAndGet(delLen.intValue());

						if (segmentNum == num) {
							if (segPos >= (delPos + delLen.intValue())) {
								leftMoveLen.addAndGet(delLen.intValue());
							}
						}
					});
				}
			}
			position = position - leftMoveLen.get();
			position = position + startAfterManage;
			return bb(position, false);
		}
    	
    	
        // Untranslated lookup; because the segment is created here, any position, read or written,
        // maps its file on first touch.
        long num = segmentNumber(position);
      	Segment segment = getSegment(num);
        if (segment == null)
            segment = createSegment(num);
        // Callers then use relative get or put on this shared buffer, so they must do so before
        // another bb call repositions the buffer of the same segment.
        segment.bb.position((int) (position % segmentSizeBytes));
        return segment.bb;
    }
    
    private Segment getSegment(long num) {
    	// Linear scan that returns null when the segment is not loaded yet.
    	for (int i = 0; i < list.size(); i++) {
			Entry<Long, Segment> entry = list.get(i);
			if (entry.getKey() == num) {
				return entry.getValue();
			}
		}
    	return null;
    }
    
    private void putSegment(long num,Segment segment) {
    	list.add(Entry.create(num, segment));
    }
    
    private Segment createSegment(long num) {
    	return createSegment(num, segmentNamePrefix + num, segmentSizeBytes);
    }
    
    private Segment createSegment(long num,String fileName,int segmentSizeBytes) {
		File file = new File(directory, fileName);
		Segment result = map(file, segmentSizeBytes);
		result.setFileName(fileName);
		// Number -1 marks a temporary segment used by manageSegment(long, Segment), which is kept
		// out of the list.
		if (num != -1) {
			putSegment(num, result);
		}
		return result;
    }
    
    /**
     * Closes and forgets a loaded segment and deletes its file; for a number that is not loaded,
     * the method returns early and the file is kept.
     */
    public void deleteSegment(long num) throws IOException {
    	Entry<Long, Segment> removeEntry = null;
    	for (int i = 0; i < list.size(); i++) {
			Entry<Long, Segment> entry = list.get(i);
			if (entry.getKey() == num) {
				removeEntry = entry;
				break;
			}
		}
    	if(removeEntry == null) return;
    	removeEntry.getValue().close();
    	list.remove(removeEntry);
    	FileUtil.delete(new File(directory, segmentNamePrefix + num));
    }

    /**
     * Maps this file to memory with segmentSizeBytes as the size
     * of each {@link MappedByteBuffer}.
     */
    private static Segment map(File file, int segmentSizeBytes) {
        try {
        	// An existing file shorter than the requested size is mapped at its own length, so a
        	// segment shrunk by manageSegment(long, Segment) can be reopened; its buffer then ends
        	// before segmentSizeBytes.
        	if(file.exists() && segmentSizeBytes > file.length())
        		segmentSizeBytes = (int) file.length();
            
            MbbFile bbFile = new MbbFile();
            bbFile.open(file, segmentSizeBytes);
            return new Segment(bbFile);
        } catch (IOException e) {
            // punt to RuntimeException
            throw new UncheckedIOException(e);
        }
    }

    static void checkFile(File file, int segmentSizeBytes) {
        if (file.exists() && file.length() != segmentSizeBytes) {
            throw new IllegalStateException("segment file " + file + " should be of size " + segmentSizeBytes
                    + " but was of size " + file.length());
        }
    }


    // === methods that mirror a subset of java.nio.ByteBuffer methods ===

    public long position() {
        return position;
    }

    public void position(long newPosition) {
        this.position = newPosition;
    }

    public byte get() {
        return bb(position++).get();
    }
    
    public void put(byte b) {
        bb(position++).put(b);
    }

    /**
     * Records one range inside a single segment, which must already be loaded; once the recorded
     * lengths total the segment size, the segment's file is dropped at once.
     */
    private void delete(long segmentNum, long pos, int delByteslen) throws IOException {
    	Segment segment = getSegment(segmentNum);
    	segment.addDelByteslen(pos, delByteslen);;
    	if(segment.getDelByteslen() == segmentSizeBytes) {
    		deleteSegment(segmentNum);
    	}
    }
    
    /**
     * Marks delByteslen bytes from the cursor as deleted without touching their contents, splits
     * the range per segment, and moves the cursor past it. Example with size 100, cursor 90 and 30
     * bytes: the ranges are (segment 0, offset 90, 10) and (segment 1, offset 0, 20), and the
     * cursor ends at 120. The records live only in memory until manageSegments runs, and close
     * discards them.
     */
    public void delete(int delByteslen) throws IOException {
        long p = position;
        final long nextP = p + delByteslen;
        long segment = segmentNumber(p);
        if (segment != segmentNumber(nextP)) {
            // data spans a segment boundary
            // iterate over next segments and mark data as deleted in chunks
            while (true) {
            	segment = segmentNumber(p);
                final long p2 = Math.min(segmentPosition(segment + 1), nextP);
                final int length = (int) (p2 - p);
                if (length == 0)
                    break;
                delete(segment, positionAtSegment(p), length);
                p = p2;
            }
        } else {
        	delete(segment, positionAtSegment(p), delByteslen);
        }
        position = nextP;
    }

    private long positionAtSegment(long p) {
		return p % segmentSizeBytes;
	}

	/**
	 * Reads that cross a boundary, and all reads of a compacted file (whose segment boundaries lie
	 * elsewhere), are copied one segment chunk at a time. A read ending exactly on a boundary also
	 * takes this path and stops on a zero-length chunk.
	 */
	public void get(byte[] dst) {
        long p = position;
        // TODO what happens when not enough bbs available?
        
        final long nextP = p + dst.length;
        // Compacted reads are always chunked, because a block that was contiguous in the old
        // layout may straddle a segment boundary after translation.
        if (readAfterManage || segmentNumber(p) != segmentNumber(nextP)) {
            // data spans a segment boundary
            // iterate over next segments and copy data in chunks
            int i = 0;
            while (true) {
                final long p2 = Math.min(segmentPosition(segmentNumber(p) + 1), nextP);
                final int length = (int) (p2 - p);
                if (length == 0)
                    break;
                // a chunk also stops at the boundary of the segment that bb(p) maps p into
                final MappedByteBuffer b = bb(p);
                final int n = Math.min(length, segmentSizeBytes - b.position());
                b.get(dst, i, n);
                i += n;
                p += n;
            }
        } else {
            bb(p).get(dst);
            
        }
        position = nextP;
    }
    
	

	public void put(byte[] src) {
        long p = position;
        final long nextP = p + src.length;
        // Writes are chunked only by the untranslated segment split, and each chunk is written
        // through bb(p) in one piece.
        if (segmentNumber(p) != segmentNumber(nextP)) {
            // data spans a segment boundary
            // iterate over next segments and copy data in chunks
            int i = 0;
            while (true) {
                final long p2 = Math.min(segmentPosition(segmentNumber(p) + 1), nextP);
                final int length = (int) (p2 - p);
                if (length == 0)
                    break;
                bb(p).put(src, i, length);
                i += length;
                p = p2;
            }
        } else {
            bb(p).put(src);
        }
        position = nextP;
    }

	public int getInt() {
		long p = position;
        // The check uses p + 4, the end position, so an int that ends exactly on a boundary also
        // takes the byte-array path; toInt assembles the bytes most significant first, as toBytes
        // writes them.
        if (!readAfterManage && segmentNumber(p) == segmentNumber(p + 4)) {
            position += 4;
            return bb(p).getInt();
        } else {
            // integer spans segment boundary so can't use
            // convenience method for relative get.
            get(temp4Bytes);
            return toInt(temp4Bytes);
        }
	}
	
	public void putInt(int value) {
		long p = position;

        // if integer spans segment boundary then write its bytes in chunks
        if (segmentNumber(p) == segmentNumber(p + 4)) {
            bb(p).putInt(value);
            position += 4;
        } else {
            put(toBytes(value));
        }
	}
	
	public short getShort() {
		long p = position;
        // if short fits in one segment of a file not compacted then use convenience method for
        // relative get
        if (!readAfterManage && segmentNumber(p) == segmentNumber(p + 2)) {
            position += 2;
            return bb(p).getShort();
        } else {
            // short spans segment boundary so can't use
            // convenience method for relative get.
            get(temp2Bytes);
            return toShort(temp2Bytes);
        }
	}

	public void putShort(short value) {
		long p = position;

        // if short spans segment boundary then write its bytes
        // in chunks
        if (segmentNumber(p) == segmentNumber(p + 2)) {
            bb(p).putShort(value);
            position += 2;
        } else {
            put(toBytes(value));
        }
	}
	
	public long getLong() {
		long p = position;

        // if long spans segment boundary or the file is compacted then read its bytes in chunks
        // else use convenience method for relative get
        if (!readAfterManage && segmentNumber(p) == segmentNumber(p + 8)) {
            position += 8;
            return bb(p).getLong();
        } else {
            // long spans segment boundary so can't use
            // convenience method for relative get.
            get(temp8Bytes);
            return toLong(temp8Bytes);
        }
	}
	
	public void putLong(long value) {
		long p = position;

        // if long spans segment boundary then write its bytes
        // in chunks else use convenience method for relative put
        if (segmentNumber(p) == segmentNumber(p + 8)) {
            position += 8;
            bb(p).putLong(value);
        } else {
            put(toBytes(value));
        }
	}


    // === internal use ===
    
    private long segmentNumber(long position) {
        return position / segmentSizeBytes;
    }

    private long segmentPosition(long segmentNumber) {
        return segmentSizeBytes * segmentNumber;
    }


    // === helper methods ===

    private static byte[] toBytes(short n) {
        return ByteBuffer.allocate(2).putShort(n).array();
    }
    
    private static byte[] toBytes(int n) {
        return ByteBuffer.allocate(4).putInt(n).array();
    }
    private static byte[] toBytes(long n) {
	   return ByteBuffer.allocate(8).putLong(n).array();
    }
    
    /**
     * Big-endian assembly: bytes {0x01, 0x02} give 0x0102, which is 258; masking with 0xFF keeps a
     * negative byte from spreading its sign bits.
     */
    private short toShort(byte[] bytes) {
    	short ret = 0;
        for (int i = 0; i < 2; i++) {
            ret <<= 8;
            ret |= bytes[i] & 0xFF;
        }
        return ret;
    }
    
    private int toInt(byte[] bytes) {
        int ret = 0;
        for (int i = 0; i < 4; i++) {
            ret <<= 8;
            ret |= bytes[i] & 0xFF;
        }
        return ret;
    }

    private long toLong(byte[] bytes) {
    	long ret = 0;
        for (int i = 0; i < 8; i++) {
            ret <<= 8;
            // Masking before widening keeps each byte's sign from filling the upper bits of the
            // long.
            ret |= (long) ((int) bytes[i] & 0xFF);
        }
        return ret;
    }



    /**
     * Buffered strings are written at the cursor as it stands now, then every loaded segment is
     * forced to its file; segments already closed are not in the list and are not forced.
     */
    public void commit() {
    	if(cache && cacheCount > 0) {
    		put(Arrays.copyOf(cacheBs, cacheCount));
    		cacheCount = 0;
    	}
    	
        for (Entry<Long, Segment> entry : list)
            entry.getValue().bb.force();
    }
    
    /**
     * Rewrites all segments into a sibling directory with suffix "_bak" and then swaps it
     * in. The new layout is: flag byte 0xff, JSON of merged deleted ranges per segment, then
     * surviving bytes in segment-number order. With fewer than two segments nothing is done.
     */
    public void manageSegments() throws IOException{
    	// bb translates positions as if every segment were copied in number order, so each segment
    	// up to the last file is loaded (a missing one as an empty segment) and the list is sorted
    	long last = -1;
    	for (String name : directory.list())
    		if (name.matches(Pattern.quote(segmentNamePrefix) + "\\d+"))
    			last = Math.max(last, Long.parseLong(name.substring(segmentNamePrefix.length())));
    	for (long num = 0; num <= last; num++)
    		if (getSegment(num) == null)
    			createSegment(num);
    	list.sort(Comparator.comparing(Entry::getKey));
    	if (list.size() <= 1) return;
    	
    	File newDir = new File(directory.getAbsolutePath() + "_bak");
    	FileMappedByteBuffer newMmb = null;
    	try {
    		newDir.mkdirs();
    		newMmb = new FileMappedByteBuffer(newDir, segmentSizeBytes, segmentNamePrefix);
    		// This flag byte at position 0 is what readAfterManage checks for.
    		newMmb.put((byte) 0xff);
			// There is one entry per listed segment, including segments that never had a deletion;
			// their map is empty.
			SegmentDelInfo[] segmentDels = new SegmentDelInfo[list.size()];
    		int i = 0;
    		for (Entry<Long, Segment> entry : list) {
    			Map<Long, Integer> posMap = new LinkedHashMap<>();
    			List<Entry<Long, Integer>> delPosList =entry.getValue().delPosList;
    			Collections.sort(delPosList, new Comparator<Entry<Long, Integer>>() {
					@Override
					public int compare(Entry<Long, Integer> o1, Entry<Long, Integer> o2) {
						return o1.getKey().compareTo(o2.getKey());
					}
				});
    			// merge adjacent deleted ranges
    			delPosList.forEach(delEntry-> {
    				// Merges a range whose start equals the end of an already kept range. Example:
    				// sorted ranges (10,5), (15,3), (30,2) give {10:8, 30:2}.
    				long megePos = -1;
    				for (Map.Entry<Long, Integer> delPos : posMap.entrySet()) {
						if(delPos.getKey() + delPos.getValue() == delEntry.getKey()){
							megePos = delPos.getKey();
							break;
						}
					}
    				if(megePos == -1)
    					posMap.put(delEntry.getKey(), delEntry.getValue());
    				else {
						int delLen = posMap.get(megePos);
    					posMap.put(megePos, delLen +  delEntry.getValue());
					}
    			});
    			segmentDels[i] = new SegmentDelInfo(entry.getKey(), posMap);
    			i++;
			}
    		// The header is built before any copying because manageSegment removes entries from
    		// each delPosList as it consumes them.
    		String json = JsonUtil.toJson(segmentDels);
    		newMmb.putString(json);
    		
			// Surviving bytes are appended in ascending segment number, the order bb assumes when
			// it translates positions.
			for (Entry<Long, Segment> entry : list) {
				manageSegment(entry.getKey(), entry.getValue(), newMmb);
				MiscUtil.close(entry.getValue());
			}
			
			// The new buffer is closed before its directory is renamed over the deleted original.
			FileUtil.delete(directory);
			MiscUtil.close(newMmb);
			newDir.renameTo(directory);
		} catch (Throwable e) {
			e.printStackTrace();
			MiscUtil.close(newMmb);
			FileUtil.delete(newDir);
			throw new IOException(e);
		} finally {
			// Closing again is harmless, because close iterates the list it has already emptied.
			MiscUtil.close(newMmb);
		}
    }
    
    /**
     * Appends the bytes of one segment that lie outside its recorded ranges to newMmb at its
     * cursor; a fully deleted segment is deleted instead and contributes nothing.
     */
    public void manageSegment(long segNum,Segment segment,FileMappedByteBuffer newMmb) throws IOException {
    	int len = segmentSizeBytes - segment.delByteslen;
    	//delete the segment
    	if(len == 0) {
    		deleteSegment(segNum);
    		return;
    	}
    	
    	List<Entry<Long, Integer>> delPosList =segment.delPosList;
		Collections.sort(delPosList, new Comparator<Entry<Long, Integer>>() {
			@Override
			public int compare(Entry<Long, Integer> o1, Entry<Long, Integer> o2) {
				return o1.getKey().compareTo(o2.getKey());
			}
		});
		
    	try {
    		// Walks the offsets in one pass over the sorted ranges, copying up to the next range
    		// start and skipping each range. Example with size 100 and ranges (10,8), (30,2): copy
    		// 0..10, skip to 18, copy 18..30, skip to 32, then copy the last 68, for 88 bytes in
    		// all.
    		int start = 0;
        	while (start < segmentSizeBytes) {
				if (delPosList.size() == 0) {
					segment.bb.position(start);
					int copyLen = segmentSizeBytes - start;
					byte[] bs = new byte[copyLen];
					segment.bb.get(bs);
					newMmb.put(bs);
					start += copyLen;
					continue;
				}

				if (delPosList.get(0).getKey() == start) {
					int skipLen = delPosList.get(0).getValue();
					start += skipLen;
					delPosList.remove(0);
					continue;
				}

				segment.bb.position(start);
				int copyLen = (int) (delPosList.get(0).getKey() - start);
				byte[] bs = new byte[copyLen];
				segment.bb.get(bs);
				newMmb.put(bs);
				start += copyLen;
			}
    	} catch (BufferUnderflowException e) {
		}
    	
    } 
    
    /**
     * Compacts one segment file in place. The file is renamed with the suffix _bak, a new file of
     * the surviving length takes the original name, and the surviving bytes are copied across
     * before the backup is deleted. Both temporary segments use number -1, so the list is left as
     * it was.
     */
    public void manageSegment(long segNum,Segment segment) throws IOException {
    	int len = segmentSizeBytes - segment.delByteslen;
    	//delete the segment
    	if(len == 0) {
    		deleteSegment(segNum);
    		return;
    	}
    	
    	String oldBakName = segment.getFileName() + "_bak";
    	String fileName = segment.getFileName();
    	// Copied first because closing the segment clears its delPosList.
    	List<Entry<Long, Integer>> oldDelPosList = new ArrayList<Entry<Long, Integer>>(segment.delPosList);
    	Segment newSegment = null;
    	try {
    		//create empty segment
    		MiscUtil.close(segment);
    		new File(directory,segment.getFileName()).renameTo(new File(directory,oldBakName));
        	// Created with the surviving length len, so the rewritten file is shorter than
        	// segmentSizeBytes.
        	newSegment = createSegment(-1, segment.getFileName(), len);
        	segment = createSegment(-1, oldBakName, segmentSizeBytes);
        	segment.delPosList = oldDelPosList;
        	
        	List<Entry<Long, Integer>> delPosList =segment.delPosList;
			Collections.sort(delPosList, new Comparator<Entry<Long, Integer>>() {
				@Override
				public int compare(Entry<Long, Integer> o1, Entry<Long, Integer> o2) {
					return o1.getKey().compareTo(o2.getKey());
				}
			});
        	
        	int start = 0;
        	// Same walk as in the three-argument manageSegment, but it writes into the new file's
        	// buffer instead.
        	while(start < segmentSizeBytes) {
        		if(delPosList.size() == 0) {
        			segment.bb.position(start);
        			int copyLen  = segmentSizeBytes - start;
        			byte[] bs = new byte[copyLen];
        			segment.bb.get(bs);
        			newSegment.bb.put(bs);
        			start += copyLen;
        			continue;
        		}
        		
        		if(delPosList.get(0).getKey() == start) {
        			int skipLen = delPosList.get(0).getValue();
        			start += skipLen;
        			delPosList.remove(0);
        			continue;
        		}
        		
        		segment.bb.position(start);
        		int copyLen = (int) (delPosList.get(0).getKey() - start);
        		byte[] bs = new byte[copyLen];
        		segment.bb.get(bs);
        		newSegment.bb.put(bs);
        		start += copyLen;
        	}
        	
        	MiscUtil.close(segment);
			MiscUtil.close(newSegment);
			FileUtil.delete(new File(directory,oldBakName));
		} catch (Throwable e) {
			MiscUtil.close(segment);
			MiscUtil.close(newSegment);
			FileUtil.delete(new File(directory,fileName));
			new File(directory,oldBakName).renameTo(new File(directory,fileName));
			throw new IOException(e);
		}
    } 

    /**
     * Closes all segments.
     */
    @Override
    public void close() throws IOException {
    	// Segment.close also clears the recorded deletions, so ranges not yet compacted are lost,
    	// and a later access maps the files afresh.
    	for (Entry<Long, Segment> entry : list) {
    		entry.getValue().close();
    	}
    	list.clear();
    }

    // === inner classes ===
    private static class SegmentDelInfo implements Serializable{
    	private static final long serialVersionUID = -4758009231304189578L;
		/**
		 * One header record: a segment number plus its merged deleted ranges as offset to length,
		 * with offsets in ascending order.
		 */
		private long segmentNum;
    	private Map<Long, Integer> delPosMap;
    	
    	public SegmentDelInfo(long segmentNum,Map<Long, Integer> delPosMap) {
			this.segmentNum = segmentNum;
			this.delPosMap = delPosMap;
		}
    	
    	public long getSegmentNum() {
			return segmentNum;
		}
    	
    	public Map<Long, Integer> getDelPosMap() {
			return delPosMap;
		}
    }
    
    /**
     * One mapped segment file plus its in-memory deletion records; bb is the buffer whose position
     * bb(...) sets before each access.
     */
    private static final class Segment implements Closeable {
    	private MbbFile bbFile;
    	/**
    	 * Sum of the recorded range lengths, compared with segmentSizeBytes to detect a fully
    	 * deleted segment.
    	 */
    	private int delByteslen;
    	/**
    	 * Pairs of (offset, length) in recording order; the compaction methods sort them by
    	 * offset, and the manageSegment methods consume them.
    	 */
    	private List<Entry<Long, Integer>> delPosList = new ArrayList<Entry<Long,Integer>>();
    	private String fileName;
        private MappedByteBuffer bb;

        Segment(MbbFile bbFile) {
        	this.bbFile = bbFile;
            this.bb = bbFile.getMbb();
        }

		@Override
		public void close() throws IOException {
			delPosList.clear();
			MiscUtil.close(bbFile);
		}

		public void addDelByteslen(long pos ,int delByteslen) {
			delPosList.add(Entry.create(pos, delByteslen));
			this.delByteslen += delByteslen;;
		}

		public long getDelByteslen() {
			return delByteslen;
		}

		public String getFileName() {
			return fileName;
		}

		public void setFileName(String fileName) {
			this.fileName = fileName;
		}
        
    }
    
    /**
     * Reads a varint byte count followed by that many UTF-8 bytes, the layout putString writes.
     */
    public String getString() {
        int length = getVarint();
        byte[] bytes = new byte[length];
        get(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }
    
    /**
     * Demo that writes a string at 0, then an int at position 32, then reads the string back from
     * 0.
     */
    public static void main(String[] args) {
    	FileMappedByteBuffer file = new FileMappedByteBuffer(new File("d:/test"), 1024*1024*1024, "-test");
    	String md5 = StringUtil.md5("1");
    	System.out.println(md5);
    	file.putString(md5);
    	file.position(32);
    	file.putInt(0);
    	file.position(0);
    	String readMd5 = file.getString();
    	System.out.println(readMd5);
	}
    /**
     * Always writes straight to the segments, ignoring the cache setting.
     */
    public void putString2(String value) {
        final byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        putVarint(bytes.length);
        put(bytes);
    }
    
    public void putString(String value) {
        final byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        // The cursor does not move while strings are buffered; the buffered bytes land wherever
        // the cursor is when they are flushed.
        if(cache) {
        	byte[] lenBytes = getVarint(bytes.length);
        	//out of cache 
        	if(bytes.length + lenBytes.length + cacheCount >= MAX_CACHE_SIZE) {
        		put(Arrays.copyOf(cacheBs, cacheCount));
        		cacheCount = 0;
        	}
        	// too large for the cache, write directly
        	if(bytes.length + lenBytes.length >= MAX_CACHE_SIZE) {
        		put(lenBytes);
        		put(bytes);
        		return;
        	}
        	
        	System.arraycopy(lenBytes, 0, cacheBs, cacheCount, lenBytes.length);
        	cacheCount += lenBytes.length;
        	System.arraycopy(bytes, 0, cacheBs, cacheCount, bytes.length);
        	cacheCount += bytes.length;
        }else {
            putVarint(bytes.length);
            put(bytes);
        }
    }
    
    /**
     * Little-endian base-128: seven bits per byte, with the high bit set on every byte except the
     * last. Example: 300 is written as 0xAC then 0x02. A negative value takes five bytes because
     * of the unsigned shift.
     */
    public void putVarint(int value) {
        while (true) {
            if ((value & ~0x7F) == 0) {
                put((byte) value);
                return;
            }
            else {
                put((byte) ((value & 0x7F) | 0x80));
                value >>>= 7;
            }
        }
    }
    
    /**
     * Same encoding as putVarint, returned as an array instead of written; an int takes five bytes
     * at most.
     */
    public byte[] getVarint(int value) {
    	byte[] bs = new byte[10];
    	int i = 0;
    	while (true) {
            if ((value & ~0x7F) == 0) {
            	bs[i] = (byte) value;
            	return Arrays.copyOfRange(bs, 0, i + 1);
            }
            else {
            	bs[i++] = (byte) ((value & 0x7F) | 0x80);
                value >>>= 7;
            }
        }
    }
    
    /**
     * Decodes up to four bytes inline by XOR-ing in each shifted byte and then removing the sign
     * bits that step introduced. Example: 0xAC reads as -84; XOR with 2 << 7 gives a negative
     * value, and XOR with ~0 << 7 then leaves 300.
     */
    public int getVarint() {
    	long pos = position();
    	int x;
    	if ((x = get()) >= 0) {
            return x;
        } else if ((x ^= (get() << 7)) < 0) {
            x ^= (~0 << 7);
        } else if ((x ^= (get() << 14)) >= 0) {
            x ^= (~0 << 7) ^ (~0 << 14);
        } else if ((x ^= (get() << 21)) < 0) {
            x ^= (~0 << 7) ^ (~0 << 14) ^ (~0 << 21);
        } else {
        	// longer than four bytes, decode again from the start
        	position(pos);
        	return(int)getVarlong();
        }
        return x;
    }
    
    /**
     * Long form of putVarint, using up to ten bytes.
     */
    void putVarlong(long value) {
    	while (true) {
            if ((value & ~0x7FL) == 0) {
                put((byte) value);
                return;
            }
            else {
                put((byte)((int) value & 0x7F | 0x80));
                value >>>= 7;
            }
        }
    }
    
    /**
     * Accumulates seven bits per byte, lowest first, over at most ten bytes, and throws when the
     * tenth byte still has its high bit set.
     */
    private long getVarlong() {
        long result = 0;
        for (int shift = 0; shift < 64; shift += 7) {
            final byte b = get();
            result |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return result;
            }
        }
        throw new IllegalStateException("malformed varlong");
    }
	
	
}

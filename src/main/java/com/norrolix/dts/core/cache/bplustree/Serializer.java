/*
 * Defines how one value type is read from and written to a FileMappedByteBuffer at its cursor,
 * with ready-made forms for fixed 4-byte integers, varint-prefixed UTF-8 strings and JSON-encoded
 * string arrays. readLen measures the encoded size of the value at the cursor, and the
 * variable-length forms restore the cursor afterwards.
 */
package com.norrolix.dts.core.cache.bplustree;

import com.norrolix.common.util.JsonUtil;

public interface Serializer<T>{
	public T  read(FileMappedByteBuffer bb);
	
	public void write(FileMappedByteBuffer bb,T t);
	
	public int maxSize();
	
	/**
	 * Number of bytes the value at the cursor occupies, prefix included.
	 */
	int readLen(FileMappedByteBuffer bb);
	
	/**
	 * Fixed width of four bytes through getInt and putInt, so readLen needs no peek.
	 */
	public static final Serializer<Integer> INTEGER = new Serializer<Integer>() {
        @Override
        public Integer read(FileMappedByteBuffer bb){
            return bb.getInt();
        }

        @Override
        public void write(FileMappedByteBuffer bb, Integer t){
            bb.putInt(t);
        }

        @Override
        public int maxSize() {
            return 4;
        }

		@Override
		public int readLen(FileMappedByteBuffer bb) {
			 return 4;
		}
    };
    
    public static Serializer<String> string(final int maxsize) {
    	return new Serializer<String>() {
	        @Override
	        public String read(FileMappedByteBuffer bb){
	        	return bb.getString();
	        }
	
	        @Override
	        public void write(FileMappedByteBuffer bb, String t){
	        	bb.putString(t);
	        }
	
	        @Override
	        public int maxSize() {
	            return maxsize;
	        }

			// Peeks at the varint prefix, returns the prefix length plus the payload length, then
			// rewinds. Example: a 300-byte payload has a 2-byte prefix, so the result is 302.
			@Override
			public int readLen(FileMappedByteBuffer bb) {
				long pos = bb.position();
	        	int len = bb.getVarint();
				len += bb.position() - pos;
				bb.position(pos);
				return len;
			}
    	};
    }
    
	public static Serializer<String[]> stringArray(final int maxsize) {
		return new Serializer<String[]>() {
			@Override
			public String[] read(FileMappedByteBuffer bb) {
				// An unparsable payload is printed and yields null; the cursor has still moved
				// past the string.
				try {
					String json = bb.getString();
					return JsonUtil.fromJson(json, String[].class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			public void write(FileMappedByteBuffer bb, String[] t) {
				// When encoding fails, the error is printed and nothing is written.
				try {
					String json = JsonUtil.toJson(t);
					bb.putString(json);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Same layout as the string form, since the array is stored as a JSON string.
			@Override
			public int readLen(FileMappedByteBuffer bb) {
				long pos = bb.position();
	        	int len = 0;
				len = bb.getVarint();
				len += bb.position() - pos;
				bb.position(pos);
				return len;
			}
			
			@Override
			public int maxSize() {
				return maxsize;
			}

		};
	}
}

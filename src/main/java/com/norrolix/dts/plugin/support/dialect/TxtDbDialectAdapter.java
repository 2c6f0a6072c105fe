/*
 * Reads rows from delimited text streams and tracks the size of the row last read in
 * currentRowSize. readRow delegates parsing to TxtUtil and takes the size from its result.
 * readRowWithoutQuote only scans raw bytes up to the next row separator and records how many bytes
 * were consumed, without returning any data.
 */
package com.norrolix.dts.plugin.support.dialect;

import com.norrolix.dts.core.dialect.DialectAdapter;
import com.norrolix.dts.core.model.TxtTransformFile;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.core.util.TxtUtil;

import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

public class TxtDbDialectAdapter extends DialectAdapter {

    /**
     * Written by both read methods and exposed through the getter and setter. A clone starts over
     * at 0.
     */
    private int currentRowSize = 0;

    public TxtDbDialectAdapter(IPluginer transformer) {
        super(transformer);
    }
    
    public String[] readRow(Reader reader, TxtTransformFile transformFile) throws Exception {
        // TxtUtil returns a two-element array: the row size as an Integer at index 0 and the
        // parsed values at index 1.
        Object[] result = TxtUtil.readRow(reader, transformFile);
        currentRowSize = (Integer) result[0];
        return (String[]) result[1];
    }
    
    // Reads up to and including the next row separator; the number of bytes read is kept in currentRowSize
    public void readRowWithoutQuote(InputStream inputStream, TxtTransformFile transformFile) throws Exception {
        // A single-space separator is rewritten to "\r\n" on the transform file itself, so the
        // change persists for later calls.
        if(transformFile.getRowSeparator().equals(" ")) {
            transformFile.setRowSeparator("\r\n");
        }
        String rowSeparator = transformFile.getRowSeparator();
        // Encoded with the platform default charset; matching is done byte by byte against these
        // values.
        byte[] rowBytes = rowSeparator.getBytes();
        int c, byteCount = 0, rowBytesLength = rowBytes.length;
        // Sliding window of the last rowBytesLength-1 bytes read. For "\r\n" it holds the previous
        // byte, and when '\n' arrives a match requires that byte to be '\r'.
        List<Integer> lastbytes = new ArrayList<Integer>(rowBytesLength - 1);
        while ((c = inputStream.read()) != -1) {
            ++byteCount;
            if (rowBytesLength == 1 && rowBytes[0] == c) {
                currentRowSize = byteCount;
                return;
            } else if (rowBytesLength > 1 && rowBytes[rowBytesLength - 1] == c && lastbytes.size() >= rowBytesLength - 1) {
                boolean isRowSeparatorMatched = true;
                for (int i = 0; i < rowBytesLength - 1; i++) {
                    if (rowBytes[i] != lastbytes.get(i)) {
                        isRowSeparatorMatched = false;
                        break;
                    }
                }
                if(isRowSeparatorMatched) {
                    currentRowSize = byteCount;
                    return;
                }
            }
            if (rowBytesLength > 1) {
                if (lastbytes.size() == rowBytesLength - 1) {
                    lastbytes.remove(0);
                }
                lastbytes.add(c);
            }
        }
        // End of stream without a separator: the size is the number of bytes read, 0 if the stream
        // was already exhausted.
        currentRowSize = byteCount;
    }
    
    public int getCurrentRowSize() {
        return currentRowSize;
    }

    public void setCurrentRowSize(int currentRowSize) {
        this.currentRowSize = currentRowSize;
    }

    /**
     * Shares the transformer but not the read position.
     */
    @Override
    public TxtDbDialectAdapter clone() {
        return new TxtDbDialectAdapter(transformer);
    }
    
}

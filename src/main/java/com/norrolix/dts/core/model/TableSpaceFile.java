/*
 * Holds one tablespace data file: its path, its total size, an extension mode with next and
 * maximum extension sizes, and a mirror path. Its copy method is what TableSpace uses to deep-copy
 * its data file list.
 */
package com.norrolix.dts.core.model;

public class TableSpaceFile extends BaseModel {

    private static final long serialVersionUID = 8619842058309609318L;
    /**
     * Extension modes for extendType; new files start at EXTEND_TYPE_DEF.
     */
    public static final int EXTEND_TYPE_DEF = 0;
    public static final int EXTEND_TYPE_OFF = 1;
    public static final int EXTEND_TYPE_ON = 2;
    private String filePath;
    /**
     * New files start with a total size of 32, and both extension sizes start at 0.
     */
    private long totalSize = 32;

    private int extendType = EXTEND_TYPE_DEF;
    private long nextExtSize = 0;
    private long maxExtSize = 0;
    private String mirrorPath;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public int getExtendType() {
        return extendType;
    }

    public void setExtendType(int extendType) {
        this.extendType = extendType;
    }

    public long getNextExtSize() {
        return nextExtSize;
    }

    public void setNextExtSize(long nextExtSize) {
        this.nextExtSize = nextExtSize;
    }

    public long getMaxExtSize() {
        return maxExtSize;
    }

    public void setMaxExtSize(long maxExtSize) {
        this.maxExtSize = maxExtSize;
    }

    public String getMirrorPath() {
        return mirrorPath;
    }

    public void setMirrorPath(String mirrorPath) {
        this.mirrorPath = mirrorPath;
    }

    /**
     * Copies the six fields declared here into a new object; the path strings are shared, which is
     * harmless because Java strings are immutable.
     */
    public TableSpaceFile copy() {
        TableSpaceFile result = new TableSpaceFile();
        result.setNextExtSize(nextExtSize);
        result.setExtendType(extendType);
        result.setFilePath(filePath);
        result.setTotalSize(totalSize);
        result.setMaxExtSize(maxExtSize);
        result.setMirrorPath(mirrorPath);
        return result;
    }

}

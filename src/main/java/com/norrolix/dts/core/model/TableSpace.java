/*
 * Models a tablespace as a transformable object with a list of data files, a list of huge paths, a
 * cache type, an undo flag, a block size and encryption settings. copyPropertyTo builds deep
 * copies of both lists through each element's copy method. mappingDestObject yields a new object
 * that carries only the name.
 */
package com.norrolix.dts.core.model;

import com.norrolix.common.util.CryptFieldModel;

import java.util.ArrayList;
import java.util.List;

public class TableSpace extends TransformObject {

    private static final long serialVersionUID = -6498335975623704361L;
    
    /**
     * Allowed cache types; new objects start with index 1, "NORMAL".
     */
    public static final String[] BUFFER_POOLS_FOR_SELECT = {"KEEP",
            "NORMAL"};
    private List<TableSpaceFile> dataFileList;
    private List<TableSpacePath> hugePathList;
    private String cacheType = BUFFER_POOLS_FOR_SELECT[1];
    private boolean undo;
    private long blockSize = 0;
    private String encryptName;
    /**
     * The password is held inside a CryptFieldModel and is read and written as a string through
     * getFieldStr and setFieldStr.
     */
    private CryptFieldModel encrypePassword = new CryptFieldModel();

    @Override
    public int getType() {
        return ItemType.TABLE_SAPCE;
    }

    public List<TableSpaceFile> getDataFileList() {
        return dataFileList;
    }

    public void setDataFileList(List<TableSpaceFile> dataFileList) {
        this.dataFileList = dataFileList;
    }

    public String getCacheType() {
        return cacheType;
    }

    public void setCacheType(String cacheType) {
        this.cacheType = cacheType;
    }



    public boolean isUndo() {
        return undo;
    }

    public void setUndo(boolean undo) {
        this.undo = undo;
    }

    public String getEncryptName() {
        return encryptName;
    }

    public void setEncryptName(String encryptName) {
        this.encryptName = encryptName;
    }

    public long getBlockSize() {
        return blockSize;
    }

    public void setBlockSize(long blockSize) {
        this.blockSize = blockSize;
    }

    public String getEncrypePassword() {
        return encrypePassword.getFieldStr();
    }

    public void setEncrypePassword(String encrypePassword) {
        this.encrypePassword.setFieldStr(encrypePassword);
    }

    public List<TableSpacePath> getHugePathList() {
        return hugePathList;
    }

    public void setHugePathList(List<TableSpacePath> hugePathList) {
        this.hugePathList = hugePathList;
    }

    /**
     * Counts as filled only when at least one data file is listed; huge paths, cache type and the
     * other settings don't count.
     */
    @Override
    public boolean isFilled() {
        if (dataFileList != null && dataFileList.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * The destination object gets only the name; every other property stays at its default, such
     * as cacheType "NORMAL" and blockSize 0.
     */
    @Override
    public TransformObject mappingDestObject() {
        TableSpace item = new TableSpace();
        item.setName(name);
        return item;
    }

    /**
     * Returns null for a null list; otherwise returns a fresh list of per-file copies, so changes
     * to a copy's files don't reach this object's files.
     */
    public List<TableSpaceFile> getDeepDataFileList() {
        if (dataFileList == null) {
            return dataFileList;
        }
        List<TableSpaceFile> result = new ArrayList<>();
        for (TableSpaceFile dataFile : dataFileList) {
            result.add(dataFile.copy());
        }
        return result;
    }
    
    public List<TableSpacePath> getDeepHugePathList() {
        if (hugePathList == null) {
            return hugePathList;
        }
        List<TableSpacePath> result = new ArrayList<>();
        for (TableSpacePath path : hugePathList) {
            result.add(path.copy());
        }
        return result;
    }

    @Override
    protected TransformObject create() {
        return new TableSpace();
    }

    /**
     * Runs the parent copy first, and the target must be a TableSpace for the cast to work. The
     * password is passed as a string, so the target keeps its own CryptFieldModel instance.
     */
    @Override
    public void copyPropertyTo(TransformObject to) {
        super.copyPropertyTo(to);
        TableSpace target = (TableSpace) to;
        target.setDataFileList(getDeepDataFileList());
        target.setHugePathList(getDeepHugePathList());
        target.setCacheType(cacheType);
        target.setUndo(undo);
        target.setBlockSize(blockSize);
        target.setEncryptName(encryptName);
        target.setEncrypePassword(getEncrypePassword());
    }

}

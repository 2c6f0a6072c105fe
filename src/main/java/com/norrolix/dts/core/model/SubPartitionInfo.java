/*
 * Describes one subpartition: its parent partition name, its own name, the high-value boundary
 * text, its position, its storage option and its compression setting. The two names and the high
 * value start as empty strings, and compress starts as "DISABLED". Both name getters can return
 * the name in upper case on request.
 */
package com.norrolix.dts.core.model;

public class SubPartitionInfo extends BaseModel {
    private static final long serialVersionUID = -4429943329515282760L;
    private String partitionName = "";
    private String subpartitionName = "";
    private String highValue = "";
    private int subpartitionPos;
    private StorageOption storageOption;
    private String compress = "DISABLED";

    /**
     * Returns the stored name unchanged unless toUpperCase is true and the name is non-null. In
     * that case it returns an upper-cased copy using the default locale, so "p_2020" becomes
     * "P_2020".
     */
    public String getPartitionName(boolean toUpperCase) {
        if (!toUpperCase || this.partitionName == null) {
            return partitionName;
        }
        return this.partitionName.toUpperCase();
    }

    public void setPartitionName(String partitionName) {
        this.partitionName = partitionName;
    }

    /**
     * Same rule as getPartitionName: a null name is returned as null even when upper case is
     * requested.
     */
    public String getSubpartitionName(boolean toUpperCase) {
        if (!toUpperCase || this.subpartitionName == null) {
            return subpartitionName;
        }
        return this.subpartitionName.toUpperCase();
    }

    public void setSubpartitionName(String subpartitionName) {
        this.subpartitionName = subpartitionName;
    }

    public String getHighValue() {
        return highValue;
    }

    public void setHighValue(String highValue) {
        this.highValue = highValue;
    }

    public int getSubpartitionPos() {
        return subpartitionPos;
    }

    public void setSubpartitionPos(int subpartitionPos) {
        this.subpartitionPos = subpartitionPos;
    }


    public StorageOption getStorageOption() {
        return storageOption;
    }

    public void setStorageOption(StorageOption storageOption) {
        this.storageOption = storageOption;
    }

    public String getCompress() {
        return compress;
    }

    public void setCompress(String compress) {
        this.compress = compress;
    }

}

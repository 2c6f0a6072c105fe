/*
 * Holds partitioning settings: the partition kind inherited from BasePartition, hash settings,
 * range operator, a column value, the key column choice and nested child partitions. Instances
 * form a tree through the partitions list. copyTo carries the top-level settings to a new object
 * but shares the child list and key config with the original.
 */
package com.norrolix.dts.core.model;

import java.util.ArrayList;
import java.util.List;

public class DmPartition extends BasePartition {

    private static final long serialVersionUID = -4617215460876821769L;

    public static final String PART_TYPE_HASH = "HASH";
    public static final String PART_TYPE_RANGE = "RANGE";
    public static final String PART_TYPE_LIST = "LIST";
    public static final String PART_TYPE_GROUP = "GROUP";
    public static final String UNNAMED_PARTITION_NAME_PREFIX = "PART_";
    public static final int HASH_COUNT_TYPE = 0;
    public static final int HASH_NAME_TYPE = 1;

    private int hashPartType = HASH_COUNT_TYPE;//hash分区配置种类-个数|指定分区

    private String partitionName = "";

    /**
     * Kept as a string so it can hold the literal DEFAULT as well as a number.
     */
    private String hashPartCount = "DEFAULT";

    private String dmDpcTableSpace = "";

    /**
     * Child partitions. The list starts empty rather than null, so it can be iterated without a
     * null check.
     */
    private List<DmPartition> partitions = new ArrayList<DmPartition>();

    private String partitionGroup;

    public final static int ROPT_LESS_THAN = 0;
    public final static int ROPT_EQL_OR_LESS_THAN = 1;
    /**
     * Either ROPT_LESS_THAN or ROPT_EQL_OR_LESS_THAN; starts at ROPT_LESS_THAN.
     */
    private int roptType = ROPT_LESS_THAN;

    private String partColValue = "";
    private ColumnChooseConfig partColConfig;//分区 分区键

    public List<DmPartition> getPartitions() {
        return partitions;
    }

    public void setPartitions(List<DmPartition> partitions) {
        this.partitions = partitions;
    }

    public String getHashPartCount() {
        return hashPartCount;
    }

    public void setHashPartCount(String hashPartCount) {
        this.hashPartCount = hashPartCount;
    }

    /**
     * With true, returns the name upper-cased, and a null name stays null instead of throwing.
     * With false, returns the name as stored.
     */
    public String getPartitionName(boolean toUpperCase) {
        if (toUpperCase) {
            if (partitionName != null) {
                return partitionName.toUpperCase();
            }
        }
        return partitionName;
    }

    public void setPartitionName(String partitionName) {
        this.partitionName = partitionName;
    }

    public int getRoptType() {
        return roptType;
    }

    public void setRoptType(int roptType) {
        this.roptType = roptType;
    }

    public String getPartColValue() {
        return partColValue;
    }

    public void setPartColValue(String partColValue) {
        this.partColValue = partColValue;
    }

    public String getDmDpcTableSpace() {
        return dmDpcTableSpace;
    }

    public void setDmDpcTableSpace(String dmDpcTableSpace) {
        this.dmDpcTableSpace = dmDpcTableSpace;
    }

    public String getPartitionGroup() {
        return partitionGroup;
    }

    public void setPartitionGroup(String partitionGroup) {
        this.partitionGroup = partitionGroup;
    }

    public int getHashPartType() {
        return hashPartType;
    }

    public void setHashPartType(int hashPartType) {
        this.hashPartType = hashPartType;
    }

    public ColumnChooseConfig getPartColConfig() {
        return partColConfig;
    }

    public void setPartColConfig(ColumnChooseConfig partColConfig) {
        this.partColConfig = partColConfig;
    }

    /**
     * partitionName, roptType and partColValue are not copied, so the copy holds "",
     * ROPT_LESS_THAN and "". The partitions list and partColConfig are the same objects as in the
     * original, so changes to them show in both.
     */
    @Override
    public DmPartition copyTo() {
        DmPartition dmPartition = new DmPartition();
        dmPartition.setPartitionType(getPartitionType());
        dmPartition.setHashPartType(getHashPartType());
        dmPartition.setHashPartCount(getHashPartCount());
        dmPartition.setDmDpcTableSpace(getDmDpcTableSpace());
        dmPartition.setPartitions(getPartitions());
        dmPartition.setPartitionGroup(getPartitionGroup());
        dmPartition.setPartColConfig(getPartColConfig());
        return dmPartition;
    }

}

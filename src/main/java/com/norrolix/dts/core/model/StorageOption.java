/*
 * Holds table storage settings: file group, initial and next extents, fill factor, minimum
 * extents, maximum size, a branch mode with its list, huge section and file sizes, long-row and
 * delta flags, and a list of column names. isStorageOptionModified compares six of these against
 * fixed defaults, and reset restores those same six. copyTo builds a new object field by field.
 */
package com.norrolix.dts.core.model;

import java.util.List;

public class StorageOption extends StrategyOptionConfig {
   private static final long serialVersionUID = -7686380785076445359L;
   /**
    * Starts empty rather than "PRIMARY", so a fresh object reports itself as modified until reset
    * runs or the group is set to "PRIMARY". It must not be null when isStorageOptionModified is
    * called, or that call throws NullPointerException.
    */
   private String fileGroup = "";
   private int initial = 1;
   private int next = 1;
   private int fillFactor = 0;
   private int minExtents = 1;
   private int maxSize = 0;
   /**
    * Takes one of the BRANCH_OPTION_* values below and starts at BRANCH_OPTION_DEFAULT.
    */
   private int branchOption = BRANCH_OPTION_DEFAULT;
   private String branchList;
   public static final int BRANCH_OPTION_DEFAULT = 0;
   public static final int BRANCH_OPTION_NOBRANCH = 1;
   public static final int BRANCH_OPTION_SINGLE_BRANCH = 2;
   public static final int BRANCH_OPTION_DOUBLE_BRANCH = 3;
   /**
    * Defaults are 65536 and 64; neither isStorageOptionModified nor reset looks at these huge
    * settings.
    */
   private long hugeSection = 65536L;
   private long hugeFileSize = 64L;
   private boolean usingLongRow = false;
   private boolean withDelta = false;
   private List<String> unStateColumnList;

   public String getFileGroup() {
      return this.fileGroup;
   }

   public void setFileGroup(String fileGroup) {
      this.fileGroup = fileGroup;
   }

   public int getFillFactor() {
      return this.fillFactor;
   }

   public void setFillFactor(int fillFactor) {
      this.fillFactor = fillFactor;
   }

   public int getInitial() {
      return this.initial;
   }

   public void setInitial(int initial) {
      this.initial = initial;
   }

   public int getMaxSize() {
      return this.maxSize;
   }

   public void setMaxSize(int maxSize) {
      this.maxSize = maxSize;
   }

   public int getMinExtents() {
      return this.minExtents;
   }

   public void setMinExtents(int minExtents) {
      this.minExtents = minExtents;
   }

   public int getNext() {
      return this.next;
   }

   public void setNext(int next) {
      this.next = next;
   }

   public int getBranchOption() {
      return this.branchOption;
   }

   public void setBranchOption(int branchOption) {
      this.branchOption = branchOption;
   }

   public String getBranchList() {
      return this.branchList;
   }

   public void setBranchList(String branchList) {
      this.branchList = branchList;
   }

   /**
    * The group compare ignores case, so "primary" with all five numbers at their defaults (1, 1,
    * 0, 0, 1) gives false; setting any single one, for example fillFactor to 80, gives true.
    */
   public boolean isStorageOptionModified() {
      return !this.fileGroup.equalsIgnoreCase("PRIMARY") || this.initial != 1 || this.next != 1 || this.fillFactor != 0 || this.maxSize != 0 || this.minExtents != 1;
   }

   public long getHugeSection() {
      return this.hugeSection;
   }

   public void setHugeSection(long hugeSection) {
      this.hugeSection = hugeSection;
   }

   public long getHugeFileSize() {
      return this.hugeFileSize;
   }

   public void setHugeFileSize(long hugeFileSize) {
      this.hugeFileSize = hugeFileSize;
   }

   public boolean isUsingLongRow() {
      return this.usingLongRow;
   }

   public void setUsingLongRow(boolean usingLongRow) {
      this.usingLongRow = usingLongRow;
   }

   public boolean isWithDelta() {
      return this.withDelta;
   }

   /**
    * The parameter name differs from the field, but the value goes straight into withDelta.
    */
   public void setWithDelta(boolean chainMode) {
      this.withDelta = chainMode;
   }

   /**
    * Only the six fields that isStorageOptionModified checks are restored; the branch, huge,
    * long-row, delta and column-list settings keep their values.
    */
   public void reset() {
      this.fileGroup = "PRIMARY";
      this.initial = 1;
      this.next = 1;
      this.fillFactor = 0;
      this.minExtents = 1;
      this.maxSize = 0;
   }

   public List<String> getUnStateColumnList() {
      return this.unStateColumnList;
   }

   public void setUnStateColumnList(List<String> unStateColumnList) {
      this.unStateColumnList = unStateColumnList;
   }

   /**
    * Only fields declared in this class are set on the new object. The column list is passed by
    * reference, so a change to its contents through either object shows in both.
    */
   public StorageOption copyTo() {
      StorageOption storageOption = new StorageOption();
      storageOption.setBranchList(this.branchList);
      storageOption.setBranchOption(this.branchOption);
      storageOption.setFileGroup(this.fileGroup);
      storageOption.setFillFactor(this.fillFactor);
      storageOption.setHugeFileSize(this.hugeFileSize);
      storageOption.setHugeSection(this.hugeSection);
      storageOption.setInitial(this.initial);
      storageOption.setMaxSize(this.maxSize);
      storageOption.setMinExtents(this.minExtents);
      storageOption.setNext(this.next);
      storageOption.setUnStateColumnList(this.unStateColumnList);
      storageOption.setUsingLongRow(this.usingLongRow);
      storageOption.setWithDelta(this.withDelta);
      return storageOption;
   }
}

/*
 * Holds the settings for an export to SQL files: whether definitions, data or both are written,
 * how definition and data output is spread over files, and whether and at what size output is
 * split. The getter for the data file type forces the shared type whenever only definitions are
 * exported. copyTo casts the superclass copy to this type and then copies the SQL-specific flags
 * and numbers onto it.
 */
package com.norrolix.dts.core.model;

public class SqlTransformFile extends TransformFile {
   private static final long serialVersionUID = 7436716569375024207L;
   /**
    * Data file types, stored in dataType.
    */
   public static final int TYPE_SHARE_DATA_FILE = 0;
   public static final int TYPE_EVERY_DATA_FILE = 1;
   public static final int TYPE_ONE_DATA_FILE = 2;
   /**
    * Values for option, which selects definitions, data or both.
    */
   public static final int OPTION_ALL = 0;
   public static final int OPTION_DEFINITION = 1;
   public static final int OPTION_DATA = 2;
   /**
    * Definition file types; they reuse the values 0 and 1 of the data file types, so only the
    * field they sit in tells them apart.
    */
   public static final int TYPE_ONE_DEFINITION_FILE = 0;
   public static final int TYPE_EVERY_DEFINITION_FILE = 1;
   private int dataType;
   /**
    * A new object starts as one definition file, with dataType and option at 0, which means a
    * shared data file and OPTION_ALL.
    */
   private int definitionType = TYPE_ONE_DEFINITION_FILE;
   private int option;
   private boolean defineExed;
   private boolean split;
   private long splitSize;
   public static final String DEFINITION = "definition";
   public static final String DATA = "data";
   /**
    * Transient, so Java serialization skips it, and copyTo does not carry it over.
    */
   private transient Object dataDocument;

   public int getDataType() {
      // Definition-only exports always report the shared data file type.
      return this.option == OPTION_DEFINITION ? TYPE_SHARE_DATA_FILE : this.dataType;
   }

   public void setDataType(int dataType) {
      this.dataType = dataType;
   }

   public int getDefinitionType() {
      return this.definitionType;
   }

   public void setDefinitionType(int definitionType) {
      this.definitionType = definitionType;
   }

   public int getOption() {
      return this.option;
   }

   public void setOption(int option) {
      this.option = option;
   }

   public boolean isDefineExed() {
      return this.defineExed;
   }

   public void setDefineExed(boolean defineExed) {
      this.defineExed = defineExed;
   }

   public boolean isSplit() {
      return this.split;
   }

   public void setSplit(boolean split) {
      this.split = split;
   }

   public long getSplitSize() {
      return this.splitSize;
   }

   public void setSplitSize(long splitSize) {
      this.splitSize = splitSize;
   }

   public String getDefaultFileSuffix() {
      return ".sql";
   }

   public Object getDataDocument() {
      return this.dataDocument;
   }

   public void setDataDocument(Object dataDocument) {
      this.dataDocument = dataDocument;
   }

   protected TransformFile create() {
      return new SqlTransformFile();
   }

   /**
    * The parent is null, so the result names only the file, for example "definition.sql".
    */
   public DtsFile getDefinitionFile() {
      return new DtsFile((String)null, "definition" + this.getDefaultFileSuffix());
   }

   public DtsFile getDataFile() {
      return new DtsFile((String)null, "data" + this.getDefaultFileSuffix());
   }

   public TransformFile copyTo() {
      SqlTransformFile file = (SqlTransformFile)super.copyTo();
      file.setDefineExed(this.isDefineExed());
      file.setOption(this.getOption());
      file.setSplit(this.isSplit());
      file.setSplitSize(this.getSplitSize());
      // Copied through the getter, so when option is OPTION_DEFINITION the copy stores
      // TYPE_SHARE_DATA_FILE rather than this object's dataType.
      file.setDataType(this.getDataType());
      file.setDefinitionType(this.getDefinitionType());
      return file;
   }
}

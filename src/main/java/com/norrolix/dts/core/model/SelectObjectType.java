/*
 * Describes how objects are chosen (by selection, all, query or import) and, for imports, the
 * source file and its column separator, text quote and encoding. The import file is created on
 * demand by either setter that names it. The name and path getters return an empty string while no
 * file exists.
 */
package com.norrolix.dts.core.model;

/**
 * 选择对象，包括全部选择，部分选择，条件迁移
 */
public class SelectObjectType extends BaseModel {
    private static final long serialVersionUID = -4454847878468291775L;

    //选择类型，比如部分选择、条件迁移等
    private int                type                         = TYPE_SELECT;

    /**
     * Values for type; the no-arg constructor leaves type at TYPE_SELECT, and setType accepts any
     * int without checking it against these.
     */
    public final static int    TYPE_SELECT                  = 1;
    public final static int    TYPE_ALL                     = 2;
    public final static int    TYPE_QUERY                   = 3;
    public final static int    TYPE_IMPORT                  = 4;

    private DtsFile            importFile;
    /**
     * Defaults apply until overwritten: a comma as separator and a double quote as text quote,
     * while the encoding starts null.
     */
    private String             importColumnSeparator        = ",";
    private String             importTextQuote              = "\"";
    private String             importFileEncode;

    public SelectObjectType() {
        super();
    }

    public SelectObjectType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public DtsFile getImportFile() {
        return importFile;
    }

    public String getImportFileName() {
        return importFile == null ? "" : importFile.getName();
    }

    public void setImportFileName(String name) {
        if (importFile == null) {
            // Creating the file here lets the name be set before any full path.
            importFile = new DtsFile();
        }
        importFile.setName(name);
    }

    public void setFullImportFilePath(String importFilePath, boolean linux) {
        if (importFile == null) {
            importFile = new DtsFile();
        }
        // The path and linux flag are handed to DtsFile unchanged.
        importFile.setDtsFileFullPath(importFilePath, linux);
    }

    public String getFullImportFilePath() {
        return importFile == null ? "" : importFile.getFullPath();
    }

    public String getImportColumnSeparator() {
        return importColumnSeparator;
    }

    public void setImportColumnSeparator(String importColumnSeparator) {
        this.importColumnSeparator = importColumnSeparator;
    }

    public String getImportTextQuote() {
        return importTextQuote;
    }

    public void setImportTextQuote(String importTextQuote) {
        this.importTextQuote = importTextQuote;
    }

    public String getImportFileEncode() {
        return importFileEncode;
    }

    public void setImportFileEncode(String importFileEncode) {
        this.importFileEncode = importFileEncode;
    }

    public void setType(int type) {
        this.type = type;
    }
}

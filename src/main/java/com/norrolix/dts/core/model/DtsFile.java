/*
 * Stores a file as a directory plus a name. It splits a full path into those two parts and joins
 * them back with a forward slash.
 */
package com.norrolix.dts.core.model;

import com.norrolix.common.cutil.CStringUtil;

public class DtsFile extends BaseModel implements ICopy {

    private static final long serialVersionUID = -7811538168187322645L;

    private String name;//文件名

    private String dir;

    public DtsFile() {
        super();
    }

    public DtsFile(String dir, String name) {
        super();
        this.dir = dir;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDir() {
        return dir;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    /**
     * Splits at the last separator: only '/' on Linux, otherwise whichever of '\' or '/' comes
     * last. Example: C:\data\a.txt off Linux gives dir C:\data and name a.txt. When no separator
     * is found, or it sits at index 0 as in /a, the whole path becomes the name and dir keeps its
     * previous value.
     */
    public void setDtsFileFullPath(String fullFilePath, boolean osIsLinux) {
        if(CStringUtil.isEmpty(fullFilePath)) {
            setDir(null);
            setName(fullFilePath);
        } else {
            int index = 0;
            if(osIsLinux)
                index = fullFilePath.lastIndexOf("/");
            else
                index = Math.max(fullFilePath.lastIndexOf("\\"), fullFilePath.lastIndexOf("/"));
            if(index > 0) {
                setDir(fullFilePath.substring(0, index));
                setName(fullFilePath.substring(index + 1));
            } else {
                setName(fullFilePath);
            }
        }
    }

    // dir和name做空检查
    public String getFullPath() {
        // Always joins with '/', even when dir came from a '\' split, so C:\data and a.txt give
        // C:\data/a.txt.
        boolean isDirEmpty = CStringUtil.isEmpty(dir);
        boolean isNameEmpty = CStringUtil.isEmpty(name);
        if (isDirEmpty && isNameEmpty) {
            return "";
        } else if (isDirEmpty) {
            return name;
        } else if (isNameEmpty) {
            return dir;
        } else {
            return new StringBuilder(dir).append("/").append(name).toString();
        }
    }

    @Override
    public DtsFile copyTo() {
        DtsFile file = new DtsFile();
        file.setDir(dir);
        file.setName(name);
        return file;
    }

}

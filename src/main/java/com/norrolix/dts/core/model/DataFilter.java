/*
 * Decides whether an error record is filtered out, either by exact table name or by a
 * case-insensitive name fragment. isFiltered expects the object to be an ErrorData.
 */
package com.norrolix.dts.core.model;

import com.norrolix.common.cutil.CStringUtil;

public class DataFilter extends BaseFilter {
    private static final long serialVersionUID = 3650361690968844548L;
    private String tableName;
    private String errorDataFilter;

    public DataFilter() {
        super();
    }

    public DataFilter(String tableName, String errorDataFilter) {
        super();
        this.tableName = tableName;
        this.errorDataFilter = errorDataFilter;
    }

    @Override
    public boolean isFiltered(Object object) {
        return doFiltered((BaseLogData) object);
    }

    /**
     * tableName takes precedence over errorDataFilter. A record is filtered when its table name
     * differs from tableName both as written and with double quotes removed, so "\"T1\"" and "T1"
     * count as the same. With only the fragment set, records whose name lacks it are filtered.
     * With neither set, nothing is filtered.
     */
    protected boolean doFiltered(BaseLogData blogData) {
        if (tableName != null) {
            return !CStringUtil.equals(tableName, ((ErrorData) blogData).getTableName())
                    && !CStringUtil.equals(((ErrorData) blogData).getTableName().replace("\"", ""),
                            tableName.replace("\"", ""));
        } else if (errorDataFilter != null) {
            if (((ErrorData) blogData).getTableName().toLowerCase().indexOf(errorDataFilter.toLowerCase()) == -1) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }
}

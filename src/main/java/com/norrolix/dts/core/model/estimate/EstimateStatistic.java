/*
 * Holds the outcome of estimating one SQL statement: the source and converted text, errors on each
 * side with their positions, the numeric result, evaluation codes, where the statement came from
 * (zip, file, schema, object) and the categories it was tagged with. Categories are collected
 * through addSqlType, which keeps them unique in first-added order, and getSqlTypeStr condenses
 * them for display. copyTo builds a new instance, putting fresh lists around copies made by each
 * nested code's, SQL info's and conversion node's own copyTo.
 */
package com.norrolix.dts.core.model.estimate;

import com.norrolix.dts.core.model.BaseLogData;
import com.norrolix.dts.core.model.ICopy;

import java.util.ArrayList;
import java.util.List;

public class EstimateStatistic extends BaseLogData implements ICopy {
    private static final long serialVersionUID = 117638206569726577L;
    /* 原始SQL */
    private String sourceSql = "";
    /* 转换后SQL */
    private String destSql = "";
    /**
     * Exception texts start null, unlike the two SQL strings, which start empty.
     */
    private String sourceException;
    private String destException;
    /**
     * Line and column stay -1 until an error position is recorded.
     */
    private int sourceErrorLine = -1;
    private int sourceErrorCol = -1;
    private String sourceErrorText;
    /**
     * Same -1 defaults as the source side, for the converted SQL.
     */
    private int destErrorLine = -1;
    private int destErrorCol = -1;
    private String destErrorText;
    /* 评估结果 */
    private int estimateResult = 0;
    /* 评估代码列表 */
    private List<EstimateCode> estimateCodes;
    /* ZIP文件名 */
    private String zipName;
    /* 文件名 */
    private String fileName;
    /* 对象schema */
    private String schemaName;
    /* SQL对象名 */
    private String objectName;
    /* SQL对象类型 */
    private int objectType = -1;
    /**
     * Kept separately from objectType; nothing in this class keeps the two consistent.
     */
    private String objectTypeName;
    /* 大SQL */
    private boolean bigSql = false;
    /* sql语句信息 */
    private EstimateSqlInfo sqlInfo;

    /* sql语句类型，不重复 */
    private List<EstimateSqlType> sqlTypes = new ArrayList<EstimateSqlType>();

    /**
     * Starts as an empty list; copyTo replaces the copy's list only when this one has entries.
     */
    private List<EstimateConvertNode> convertList = new ArrayList<EstimateConvertNode>();

    public String getSourceSql() {
        return sourceSql;
    }

    public String getDestSql() {
        return destSql;
    }

    public int getEstimateResult() {
        return estimateResult;
    }

    public void setSourceSql(String sourceSql) {
        this.sourceSql = sourceSql;
    }

    public void setDestSql(String destSql) {
        this.destSql = destSql;
    }

    public void setEstimateResult(int estimateResult) {
        this.estimateResult = estimateResult;
    }

    public List<EstimateCode> getEstimateCodes() {
        return estimateCodes;
    }

    public void setEstimateCodes(List<EstimateCode> estimateCodes) {
        this.estimateCodes = estimateCodes;
    }

    public String getZipName() {
        return zipName;
    }

    public void setZipName(String zipName) {
        this.zipName = zipName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }



    public int getSourceErrorLine() {
        return sourceErrorLine;
    }

    public void setSourceErrorLine(int sourceErrorLine) {
        this.sourceErrorLine = sourceErrorLine;
    }

    public int getSourceErrorCol() {
        return sourceErrorCol;
    }

    public void setSourceErrorCol(int sourceErrorCol) {
        this.sourceErrorCol = sourceErrorCol;
    }

    public String getSourceErrorText() {
        return sourceErrorText;
    }

    public void setSourceErrorText(String sourceErrorText) {
        this.sourceErrorText = sourceErrorText;
    }

    public int getDestErrorLine() {
        return destErrorLine;
    }

    public void setDestErrorLine(int destErrorLine) {
        this.destErrorLine = destErrorLine;
    }

    public int getDestErrorCol() {
        return destErrorCol;
    }

    public void setDestErrorCol(int destErrorCol) {
        this.destErrorCol = destErrorCol;
    }

    public String getDestErrorText() {
        return destErrorText;
    }

    public void setDestErrorText(String destErrorText) {
        this.destErrorText = destErrorText;
    }

    public String getSourceException() {
        return sourceException;
    }

    public void setSourceException(String sourceException) {
        this.sourceException = sourceException;
    }

    public String getDestException() {
        return destException;
    }

    public void setDestException(String destException) {
        this.destException = destException;
    }

    public String getSchemaName() {
        return schemaName;
    }


    public void setSchemaName(String schemaName) {
        this.schemaName = schemaName;
    }

    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public int getObjectType() {
        return objectType;
    }

    public void setObjectType(int objectType) {
        this.objectType = objectType;
    }

    public String getObjectTypeName() {
        return objectTypeName;
    }

    public void setObjectTypeName(String objectTypeName) {
        this.objectTypeName = objectTypeName;
    }

    public boolean isBigSql() {
        return bigSql;
    }

    public void setBigSql(boolean bigSql) {
        this.bigSql = bigSql;
    }

    /**
     * Returns the live list, so elements added through it skip the duplicate check in addSqlType;
     * copyTo fills the copy's list this way.
     */
    public List<EstimateSqlType> getSqlTypes() {
        return sqlTypes;
    }

    /**
     * The linear contains check keeps the list free of duplicates and preserves first-added order,
     * which getSqlTypeStr relies on when it takes the first three.
     */
    public void addSqlType(EstimateSqlType sqlType) {
        if (!sqlTypes.contains(sqlType)) {
            sqlTypes.add(sqlType);
        }
    }

    /* 以逗号连接前3个类型名，3个及以上时追加"..." */
    public String getSqlTypeStr() {
        if (sqlTypes == null || sqlTypes.size() == 0) {
            return null;
        }
        StringBuilder sqlTypeStr = new StringBuilder();
        // With SELECT and JOIN this builds "SELECT,JOIN,"; with DDL, DML, DO and CALL it stops
        // after three and builds "DDL,DML,DO,".
        for (int i = 0; i < sqlTypes.size() && i < 3; i++) {
            sqlTypeStr.append(sqlTypes.get(i).getName()).append(",");
        }
        // Drops the trailing comma; the empty check above guarantees that at least one name was
        // appended, so a comma is always there to remove.
        sqlTypeStr.deleteCharAt(sqlTypeStr.length() - 1);
        // A list of three or more gives e.g. "DDL,DML,DO..."; a shorter list gives only the joined
        // names, such as "SELECT,JOIN".
        if (sqlTypes.size() >= 3) {
            sqlTypeStr.append("...");
        }
        return sqlTypeStr.toString();
    }

    public EstimateSqlInfo getSqlInfo() {
        return sqlInfo;
    }

    public void setSqlInfo(EstimateSqlInfo sqlInfo) {
        this.sqlInfo = sqlInfo;
    }

    public List<EstimateConvertNode> getConvertList() {
        return convertList;
    }

    public void setConvertList(List<EstimateConvertNode> convertList) {
        this.convertList = convertList;
    }

    @Override
    public EstimateStatistic copyTo() {
        // Scalar fields and strings are copied by assignment, so the copy shares the same
        // immutable String objects.
        EstimateStatistic es = new EstimateStatistic();
        es.setSourceSql(sourceSql);
        es.setDestSql(destSql);
        es.setSourceException(sourceException);
        es.setDestException(destException);

        es.setSourceErrorLine(sourceErrorLine);
        es.setSourceErrorCol(sourceErrorCol);
        es.setSourceErrorText(sourceErrorText);

        es.setDestErrorLine(destErrorLine);
        es.setDestErrorCol(destErrorCol);
        es.setDestErrorText(destErrorText);

        es.setEstimateResult(estimateResult);
        // A null code list stays null in the copy; otherwise a new list holds each code's own
        // copyTo result.
        if (estimateCodes != null) {
            List<EstimateCode> copiedCodes = new ArrayList<>();
            for (EstimateCode code : estimateCodes) {
                copiedCodes.add(code.copyTo());
            }
            es.setEstimateCodes(copiedCodes);
        }
        es.setZipName(zipName);
        es.setFileName(fileName);
        es.setSchemaName(schemaName);
        es.setObjectName(objectName);
        es.setObjectType(objectType);
        es.setObjectTypeName(objectTypeName);
        es.setBigSql(bigSql);
        if (sqlInfo != null) {
            es.setSqlInfo(sqlInfo.copyTo());
        }
        // Enum constants are singletons, so sharing the references still gives the copy its own
        // list; addAll skips addSqlType's duplicate check, but the source list has no duplicates
        // as long as it was filled only through addSqlType.
        es.getSqlTypes().addAll(sqlTypes);
        // An empty source list leaves the copy with the empty list from its own field initializer.
        if (convertList.size() > 0) {
            List<EstimateConvertNode> copiedNodes = new ArrayList<EstimateConvertNode>();
            for (EstimateConvertNode node : convertList) {
                copiedNodes.add(node.copyTo());
            }
            es.setConvertList(copiedNodes);
        }
        return es;
    }
}

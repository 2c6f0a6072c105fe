package com.norrolix.dts.plugin.mysql.dm7.task.estimate;

import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.estimate.EstimateCode;
import com.norrolix.dts.core.service.code.java.EstimateJdbcMaps;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.plugin.support.task.estimate.BaseEstimateCodeTask;

import java.util.List;

/**
 * Estimates one application code file for a move from MySQL to DM. A Java file is reported where
 * it uses a class of the source JDBC driver: one found in the driver jars, or one of the com.mysql
 * packages of the old and the current driver even when the jar in use lacks it. Driver class
 * names and URLs in string literals are reported as the parser found them.
 */
public class EstimateCodeTask extends BaseEstimateCodeTask {

    /**
     * Packages of the source driver, as prefixes of full class names.
     */
    private static final String[] DRIVER_PACKAGES = { "com.mysql." };

    public EstimateCodeTask(IPluginer estimater, BaseItem estimateItem) {
        super(estimater, estimateItem);
    }

    @Override
    protected List<EstimateCode> estimateJavaCode(List<String> importList, List<EstimateCode> varCodeList,
            EstimateJdbcMaps estimateJdbcMaps) {
        return estimateDriverUses(importList, varCodeList, estimateJdbcMaps, DRIVER_PACKAGES);
    }
}

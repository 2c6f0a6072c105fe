/*
 * Adapts Access objects for a DM7 target: destination object names are flagged for upper case,
 * view definitions pass through unchanged, and two source column types are remapped. Default
 * values are left to the base DialectAdapter.
 */
package com.norrolix.dts.plugin.access.dm7.dialect;

import com.norrolix.common.log.Log;
import com.norrolix.common.log.LogFactory;
import com.norrolix.dts.core.dialect.DialectAdapter;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.transformer.IPluginer;

import java.util.HashMap;

/**
 * Access转DM,对象名,数据类型等适配
 */
public class AccessDmDialectAdapter extends DialectAdapter {
    protected Log log = LogFactory.getLog(AccessDmDialectAdapter.class);

    public AccessDmDialectAdapter(IPluginer transformer) {
        super(transformer);
    }

    @Override
    public boolean destObjectNameToUpperCase() {
        return true;
    }

    /**
     * 可根据实际情况处理视图的详细定义.
     */
    @Override
    public String getViewBody(String sourceViewDefinition) {
        // Returns the source view text unchanged; no rewriting happens here.
        return sourceViewDefinition;
    }

    @Override
    protected void initDataTypeMap() {
        // A new map replaces any earlier one, so this method leaves only the two entries below.
        // Keys are source type names, for example BOOLEAN maps to BIT and OTHER maps to BLOB.
        dataTypeMap = new HashMap<String, String>();
        //数据类型映射:源列数据类型 -> 目标列数据类型
        dataTypeMap.put("BOOLEAN", "BIT");
        dataTypeMap.put("OTHER", "BLOB");
    }

    @Override
    public String getDefaultValue(BaseItem transformItem, Column sourceColumn, Column destColumn, String defaultValue) {
        // Passes all four arguments straight to DialectAdapter, so defaults come out as the base
        // computes them.
        return super.getDefaultValue(transformItem, sourceColumn, destColumn, defaultValue);
    }
}

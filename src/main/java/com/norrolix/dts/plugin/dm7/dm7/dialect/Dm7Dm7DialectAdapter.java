/*
 * Supplies the DM7-to-DM7 dialect rules on top of the shared DM-to-DM adapter. It lists the
 * schema-level and database-level object strategies the transfer offers. It rewrites the schema of
 * geo type names according to the geo2 flag in the plugin's private config. It also adds DDL
 * comparison to the inherited table compare strategies, and leaves every other mapping to the
 * parent.
 */
package com.norrolix.dts.plugin.dm7.dm7.dialect;

import com.norrolix.dts.core.Constant;
import com.norrolix.dts.core.model.Strategy;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.plugin.support.dialect.DmDmDialectAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * dm7 to dm7
 *
 */
public class Dm7Dm7DialectAdapter extends DmDmDialectAdapter {

    public Dm7Dm7DialectAdapter(final IPluginer transformer) {
        super(transformer);
    }

    @Override
    public Strategy[] supportSchemaObjectStrategys() {
        return new Strategy[]{Strategy.CREATE, Strategy.TRANSFORM_TABLES, Strategy.TRANSFORM_VIEWS, Strategy.TRANSFORM_MVIEWS,
                Strategy.TRANSFORM_SEQUENCES, Strategy.TRANSFORM_PROCEDURE_FUNCTIONS,
                Strategy.TRANSFORM_DATABASE_AND_SCHEMA_TRIGGERS, Strategy.TRANSFORM_PACKAGES, Strategy.TRANSFORM_CLASSES,
                Strategy.TRANSFORM_SYNONYM, Strategy.TRANSFORM_TYPES};
    }

    @Override
    public Strategy[] supportDbObjectStrategys() {
        return new Strategy[]{Strategy.TRANSFORM_SCHEMAS, Strategy.TRANSFORM_SYNONYM_PUBLICS, Strategy.TRANSFORM_CONTEXTES, Strategy.TRANSFORM_DIRECTORIES};
    }

    @Override
    public String getDestTypeName(final int sourceTypeCode, final String sourceTypeName, final int sourcePrecision, final int sourceScale,
                                  final boolean sourceAutoIncrement) {
        // With geo2 on, a type qualified by SYSGEO, bare or quoted, gets the first SYSGEO replaced
        // by the geo2 schema name. For example "SYSGEO.ST_POINT" keeps ".ST_POINT" after the new
        // schema. "SYSGEO2.X" does not match the "SYSGEO." prefix, so it falls through to the
        // parent mapping.
        if (transformer.getMetaData().getPrivateConfig().geo2) {
            if (sourceTypeName.toUpperCase().startsWith("SYSGEO.")) {
                return sourceTypeName.replaceFirst("SYSGEO", Constant.getDmGeoSchema(true));
            }
            if (sourceTypeName.toUpperCase().startsWith("\"SYSGEO\".")) {
                return sourceTypeName.replaceFirst("\"SYSGEO\"", "\"" + Constant.getDmGeoSchema(true) + "\"");
            }
        }
        // This mirrors the branch above. With geo2 off, SYSGEO2-qualified types are moved to the
        // non-geo2 schema, while plain "SYSGEO." names fall through unchanged.
        if (!transformer.getMetaData().getPrivateConfig().geo2) {
            if (sourceTypeName.toUpperCase().startsWith("SYSGEO2.")) {
                return sourceTypeName.replaceFirst("SYSGEO2", Constant.getDmGeoSchema(false));
            }
            if (sourceTypeName.toUpperCase().startsWith("\"SYSGEO2\".")) {
                return sourceTypeName.replaceFirst("\"SYSGEO2\"", "\"" + Constant.getDmGeoSchema(false) + "\"");
            }
        }
        // Every type that is not a geo schema prefix handled above uses the parent's mapping.
        return super.getDestTypeName(sourceTypeCode, sourceTypeName, sourcePrecision, sourceScale, sourceAutoIncrement);
    }

    @Override
    public List<Strategy> supportTableCompareStrategy() {
        // Copies the parent's list into a new one before appending, so the parent's list is not
        // changed and COMPARE_DDL always comes last.
        List<Strategy> strategies = new ArrayList<Strategy>();
        strategies.addAll(super.supportTableCompareStrategy());
        strategies.add(Strategy.COMPARE_DDL);
        return strategies;
    }

}

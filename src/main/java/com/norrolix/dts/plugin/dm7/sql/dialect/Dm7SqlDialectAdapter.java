/*
 * Dialect adapter that adds no behaviour of its own; it passes the transformer to
 * DmDmDialectAdapter and inherits everything from it.
 */
package com.norrolix.dts.plugin.dm7.sql.dialect;

import com.norrolix.dts.core.transformer.ITransformer;
import com.norrolix.dts.plugin.support.dialect.DmDmDialectAdapter;

public class Dm7SqlDialectAdapter extends DmDmDialectAdapter {
    
    public Dm7SqlDialectAdapter(ITransformer transformer) {
        super(transformer);
    }
}

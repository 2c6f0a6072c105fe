/*
 * Carries no fields of its own, so copyTo just returns a new empty instance.
 */
package com.norrolix.dts.core.model;

public class StrategyOptionConfig extends BaseModel implements ICopy {
    private static final long serialVersionUID = -5772517832604793889L;

    @Override
    public StrategyOptionConfig copyTo() {
        return new StrategyOptionConfig();
    }
}

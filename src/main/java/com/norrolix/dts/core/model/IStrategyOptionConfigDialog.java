/*
 * Contract for a dialog that edits a StrategyOptionConfig: seed it, read it back, and register OK
 * and cancel callbacks.
 */
package com.norrolix.dts.core.model;

import java.util.function.Consumer;

public interface IStrategyOptionConfigDialog {
    public void setInitStrategyConfig(StrategyOptionConfig config);
    public StrategyOptionConfig getStrategyConfig();
    public void setAfterOKFun(Consumer<StrategyOptionConfig> fun);
    public void setAfterCancelFun(Consumer<Boolean> fun);
}

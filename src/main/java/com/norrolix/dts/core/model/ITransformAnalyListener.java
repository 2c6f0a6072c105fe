/*
 * Callback pair notified when analysis of a TransformItem begins and ends.
 */
package com.norrolix.dts.core.model;

public interface ITransformAnalyListener {
    void startAnaly(TransformItem transformItem);

    void endAnaly(TransformItem transformItem);
}

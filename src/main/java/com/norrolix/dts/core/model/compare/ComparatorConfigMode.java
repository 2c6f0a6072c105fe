/*
 * Holds comparison settings: a set of match strategies, the data-comparison options in a
 * CompareDataConfig, and a map whose keys are strategies and whose values are strategy sets.
 * Fields may stay null until initCompareTypeAll fills the missing ones with defaults, and
 * getAllObjStrategys reads the map's keys in enum declaration order.
 */
package com.norrolix.dts.core.model.compare;

import com.norrolix.dts.core.model.BaseConfigMode;
import com.norrolix.dts.core.model.Strategy;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class ComparatorConfigMode extends BaseConfigMode {

    private static final long serialVersionUID = 5960266443242958729L;

    private Set<Strategy> matchStrategys;

    private CompareDataConfig compareDataConfig;

    private Map<Strategy, Set<Strategy>> objStrategyMap;


    public Set<Strategy> getMatchStrategys() {
        return matchStrategys;
    }

    public void setMatchStrategys(Set<Strategy> matchStrategys) {
        this.matchStrategys = matchStrategys;
    }

    public CompareDataConfig getCompareDataConfig() {
        return compareDataConfig;
    }

    public void setCompareDataConfig(CompareDataConfig compareDataConfig) {
        this.compareDataConfig = compareDataConfig;
    }

    public Map<Strategy, Set<Strategy>> getObjStrategyMap() {
        return objStrategyMap;
    }

    public void setObjStrategyMap(Map<Strategy, Set<Strategy>> objStrategyMap) {
        this.objStrategyMap = objStrategyMap;
    }

    /**
     * Returns a new set, so callers can change it without touching the map. The set is empty when
     * the map is null, and otherwise holds the keys sorted by enum ordinal; ordinals are distinct,
     * so no key is dropped as a duplicate.
     */
    public Set<Strategy> getAllObjStrategys() {
        if (objStrategyMap == null) {
            return new LinkedHashSet<>();
        } else {

            Set<Strategy> strategys = objStrategyMap.keySet();
            Set<Strategy> sortStrategies = new TreeSet<>((o1, o2) -> o1.ordinal() - o2.ordinal());
            sortStrategies.addAll(strategys);
            return sortStrategies;
        }
    }

    /**
     * Fills only null fields, so calling it again leaves earlier values untouched; the default
     * match set holds just COMPARE_IGNORE_CASE.
     */
    public void initCompareTypeAll() {
        if (matchStrategys == null) {
            matchStrategys = new LinkedHashSet<>();
            matchStrategys.add(Strategy.COMPARE_IGNORE_CASE);
        }

        if (compareDataConfig == null) {
            compareDataConfig = new CompareDataConfig();
        }

        if (objStrategyMap == null) {
            objStrategyMap = new HashMap<>();
        }
    }

}

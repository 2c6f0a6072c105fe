/*
 * Keeps a process-wide registry of migration strategy configuration templates keyed by name, and
 * helpers that work on per-task lists of such configs. The static initializer creates
 * ObjectStrategyConfigs and GlobalStrategyConfigs when this class is first loaded. Callers take
 * copies of templates through copyStrategyConfig or newStrategy, so values that are ICopy, sets or
 * lists can be changed without altering the registered template. They then look entries up by name
 * in their own lists to read typed values, test switches or sets, remove entries, or overlay
 * values from another list.
 */
package com.norrolix.dts.core.model;

import com.norrolix.common.cutil.CStringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/***
 * 迁移策略管理器
 *
 */
public class StrategyConfigs  {
    /**
     * Registry of templates by name; register and getStrategyConfig both synchronize on this map,
     * so lookups see completed registrations.
     */
    private static Map<String, StrategyConfig> allConfigMap = new HashMap<>();

    /**
     * 程序启动初始化迁移策略配置项
     */
    static {
        // Created once when this class is first loaded, so whatever their construction does runs
        // before any static method here returns.
        new ObjectStrategyConfigs();
        new GlobalStrategyConfigs();
    }

    //迁移策略注册
    public static void register(StrategyConfig config) {
        synchronized (allConfigMap) {
            StrategyConfig findStrategy = allConfigMap.get(config.getName());
            // The first config registered under a name wins; a later one with the same name is
            // silently ignored.
            if (findStrategy == null) {
                allConfigMap.put(config.getName(), config);
            }
        }
    }

    //根据策略配置项名称取出对应策略
    public static StrategyConfig getStrategyConfig(String name) {
        synchronized (allConfigMap) {
            return allConfigMap.get(name);
        }
    }
    //拷贝迁移策略配置
    public static List<StrategyConfig> copyStrategyConfigs(List<StrategyConfig> configs) {
        // A null list gives null, while an empty list gives a new empty list.
        if (configs == null) {
            return null;
        }
        List<StrategyConfig> newConfigs = new ArrayList<>();
        for (StrategyConfig config : configs) {
            newConfigs.add(copyStrategyConfig(config));
        }
        return newConfigs;
    }
    //拷贝指定迁移策略配置
    public static StrategyConfig copyStrategyConfig(String configName) {
        // Exact-name registry lookup; an unregistered name yields null rather than a copy.
        StrategyConfig config = getStrategyConfig(configName);
        if (config == null) {
            return null;
        }
        return copyStrategyConfig(config);
    }
    //拷贝迁移策略配置
    public static StrategyConfig copyStrategyConfig(StrategyConfig config) {
        // At this point the value is still the same reference as the source's; the branches below
        // replace it where a copy is possible.
        StrategyConfig newConfig = new StrategyConfig(config.getType(), config.getName(), config.getValue(),
                config.getMin(), config.getMax(), config.getInitV(),config.isCanEmpty());
        newConfig.setShowName(config.getShowName());
        if (config.getValue() == null) {
            return newConfig;
        }
        // An ICopy value is replaced by the object its own copyTo returns.
        if (config.getValue() instanceof ICopy) {
            ICopy copy = (ICopy) config.getValue();
            newConfig.setValue(copy.copyTo());
        }
        // A new LinkedHashSet keeps the original iteration order, but the Strategy elements
        // themselves are the same objects.
        if (config.getType() == StrategyConfig.TYPE_STRATEGY_SET) {
            Set<Strategy> strategys = (Set<Strategy>) config.getValue();
            Set<Strategy> newStrategys = new LinkedHashSet();
            newStrategys.addAll(strategys);
            newConfig.setValue(newStrategys);
        }
        if (config.getType() == StrategyConfig.TYPE_LIST) {
            List values = (List<Object>) config.getValue();
            List newValues = new ArrayList();
            for (Object value : values) {
                // Each ICopy element is copied; null and other elements are added by reference.
                // For example [opt, 5, null] becomes [opt copy, 5, null].
                if (value != null && value instanceof ICopy) {
                    ICopy copy = (ICopy) value;
                    newValues.add(copy.copyTo());
                } else {
                    newValues.add(value);
                }
            }
            newConfig.setValue(newValues);
        }
        return newConfig;
    }
    //判断两个迁移策略是否是同一个
    public static boolean equal(StrategyConfig config1, StrategyConfig config2) {
        // Matching is by name only and is case-sensitive, unlike the case-insensitive
        // getStrategy(List, String).
        if (config1.getName().equals(config2.getName())) {
            return true;
        }
        return false;
    }
    //判断是否包含了该开关策略
    public static boolean contain(List<StrategyConfig> strategys, StrategyConfig<Boolean> strategy) {
        StrategyConfig findConfig = getStrategy(strategys, strategy);
        if (findConfig == null) {
            return false;
        }
        // An absent switch counts as off; otherwise the result is the stored Boolean value.
        return (Boolean) findConfig.getValue();
    }
    //判断策略配置项的值是否为指定策略
    public static boolean isStrategy(List<StrategyConfig> strategys, StrategyConfig<Strategy> config, Strategy strategy) {
        Strategy configStrategy = getStrategyConfig(strategys, config);
        if (configStrategy == null) {
            return false;
        }
        // Identity comparison: only the exact same Strategy instance counts as a match.
        if (configStrategy == strategy) {
            return true;
        }
        return false;
    }
    //判断是否包含了某个策略
    public static boolean containStrategy(List<StrategyConfig> strategys, StrategyConfig<Set<Strategy>> config, Strategy strategy) {
        Set<Strategy> configStrategy = getStrategyConfig(strategys, config);
        if (configStrategy == null) {
            return false;
        }
        return configStrategy.contains(strategy);
    }
    // 通过策略配置项获取对应的迁移策略
    public static StrategyConfig getStrategy(List<StrategyConfig> strategys, StrategyConfig strategy) {
        if (strategys == null) {
            return null;
        }

        // Gives the first element in list order that matches; null when there is none.
        return strategys.stream().filter(config1 -> ObjectStrategyConfigs.equal(config1, strategy)).findFirst().orElse(null);
    }
    //通过策略配置项字符串名字获取对应的迁移策略
    public static StrategyConfig getStrategy(List<StrategyConfig> strategys, String name) {
        if (strategys == null) {
            return null;
        }
        // Names are compared ignoring case, and findAny may give any one of several matching
        // entries.
        return ((StrategyConfig<StrategyConfig>) strategys.stream()
                .filter(config -> CStringUtil.equalsIgnoreCase(config.getName(), name))
                .findAny()
                .orElse(null));
    }
    //通过迁移策略获取对应的值
    public static <T> T getStrategyConfig(List<StrategyConfig> strategys, StrategyConfig<T> strategy) {
        StrategyConfig findConfig = getStrategy(strategys, strategy);
        if (findConfig == null) {
            return null;
        }
        // The unchecked cast to T relies on the stored value matching the type parameter of the
        // given config.
        return (T) findConfig.getValue();
    }

    public static <T> StrategyConfig<T> newStrategy(StrategyConfig<T> config) {
        return copyStrategyConfig(config);
    }

    public static <T> StrategyConfig<T> newStrategy(StrategyConfig<T> config, T value) {
        StrategyConfig<T> newConfig = newStrategy(config);
        // The copy's value is overwritten, so the template's value only serves as the starting
        // point of the copy.
        newConfig.setValue(value);
        return newConfig;
    }

    public static void removeStrategy(List<StrategyConfig> strategys, StrategyConfig strategy) {
        if (strategys == null) {
            return;
        }
        StrategyConfig findConfig = getStrategy(strategys, strategy);
        if (findConfig == null) {
            return;
        }
        // Removes the matched entry through List.remove(Object), so the list must be modifiable.
        strategys.remove(findConfig);
    }

    public static StrategyConfig<DataBatch> newDataBatchStrategy(StrategyConfig<DataBatch> config, int fetchSize, int bufSize, int batchSize, int lobFetchSize, int lobBufSize, int lobBatchSize) {
        StrategyConfig<DataBatch> newConfig = newStrategy(config);
        // A fresh DataBatch replaces whatever the copied template held, so all six sizes come only
        // from the arguments.
        DataBatch dataBatch = new DataBatch();
        dataBatch.setFetchSize(fetchSize);
        dataBatch.setBufSize(bufSize);
        dataBatch.setBatchSize(batchSize);
        dataBatch.setLobFetchSize(lobFetchSize);
        dataBatch.setLobBufSize(lobBufSize);
        dataBatch.setLobBatchSize(lobBatchSize);
        newConfig.setValue(dataBatch);
        return newConfig;
    }

    public static void applyStrategyConfigs(List<StrategyConfig> configs, List<StrategyConfig> newConfigs) {
        if (configs == null) {
            return;
        }
        if (newConfigs == null) {
            return;
        }

        // Only configs already in the first list are updated, and they get the other entry's value
        // by reference. For example, with configs [A=1, B=2] and newConfigs [B=5, C=7], the result
        // is A=1, B=5, and C is ignored.
        for (StrategyConfig config : configs) {
            StrategyConfig findConfig = getStrategy(newConfigs, config);
            if (findConfig == null) {
                continue;
            }
            config.setValue(findConfig.getValue());
        }
    }
}

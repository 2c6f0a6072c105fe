/*
 * Bundles strategy settings under a group type code and flattens nested groups into plain lists of
 * settings. A group is itself a StrategyConfig<Boolean>, so groups can sit inside another group's
 * configs array. The instance getAllConfigs opens one level of that nesting, and the static
 * variant applies it to each group in a list.
 */
package com.norrolix.dts.core.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// 策略组
public class StrategyConfigGroup extends StrategyConfig<Boolean> {

    private static final long serialVersionUID = -897739238133529143L;

    public static final int TYPE_CONVERT = 1;
    public static final int TYPE_PARALLEL = 2;
    public static final int TYPE_DATA = 3;
    /**
     * This TYPE_OTHER is 4 and hides StrategyConfig.TYPE_OTHER, which is 6. An unqualified use
     * inside this class means 4.
     */
    public static final int TYPE_OTHER = 4;
    // getAllConfigs 会把子组中的配置展开成统一列表，剔除子组本身
    private StrategyConfig[] configs;

    /**
     * Separate from the superclass type field, which stays -1 from the implicit no-argument super
     * call. getType returns this field.
     */
    private int type = -1;

    public StrategyConfigGroup(){}

    @Override
    public int getType() {
        return type;
    }

    public StrategyConfigGroup(int type, StrategyConfig... configs){
        this.type = type;
        this.configs = configs;
    }

    public StrategyConfig[] getConfigs() {
        return configs;
    }

    public void setConfigs(StrategyConfig[] configs) {
        this.configs = configs;
    }

    /**
     * Only one level is opened: configs [x, G(y, H(z))] give [x, y, H], with H kept as a group. A
     * null configs array gives an empty list, and a child group whose configs are null adds
     * nothing.
     */
    public List<StrategyConfig> getAllConfigs(){
        List<StrategyConfig> allConfigs = new ArrayList<>();
        if(configs == null) return allConfigs;
        for(StrategyConfig config : configs){
            if(config instanceof StrategyConfigGroup){
                StrategyConfig[] subConfigs = ((StrategyConfigGroup) config).getConfigs();
                if(subConfigs != null) allConfigs.addAll(Arrays.asList(subConfigs));
            }else{
                allConfigs.add(config);
            }
        }
        return allConfigs;
    }

    /**
     * Each group in the list is flattened through the instance method, so [a, G(b, H(c))] gives
     * [a, b, c]. Nesting deeper than that stays unopened, and a null list gives an empty list.
     */
    public static List<StrategyConfig> getAllConfigs(List<StrategyConfig> configs){
        List<StrategyConfig> allConfigs = new ArrayList<>();
        if(configs == null) return allConfigs;
        for(StrategyConfig group : configs){
            if(group instanceof StrategyConfigGroup){
                allConfigs.addAll(((StrategyConfigGroup) group).getAllConfigs());
            }else{
                allConfigs.add(group);
            }
        }
        return allConfigs;
    }
}

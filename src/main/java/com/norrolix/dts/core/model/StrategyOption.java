/*
 * Holds the internationalization and validity option for a migration. In KEEP mode, objects follow
 * their source table. In CONFIG mode, the custom values in option are used. copyTo gives an
 * independent copy.
 */
package com.norrolix.dts.core.model;

/**
 * @desc 迁移选项：国际化和有效性开关配置
 */
public class StrategyOption extends BaseModel implements ICopy {
    private static final long serialVersionUID = -6890532182490357792L;
    public static final int KEEP = 1;//内部对象(如索引)跟随主对象(如表)
    public static final int CONFIG = 2;//自定义
    /***
     *迁移的国际化和有效性开关:
     * 1.type为 KEEP 时，则该类所有对象，包括（表、索引、约束、序列 等）的国际化
     *和有效性跟源端对应的表一致
     * 2.type为CONFIG 时，则部分对象的国际化有效性配置为自定义
     *
     */
    public int type = KEEP;
    /**
     * 部分对象包括（表、索引、约束、序列 等）的国际化和有效性状态
     */
    public StrategyOptionConfig option;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public StrategyOptionConfig getOption() {
        return option;
    }

    public void setOption(StrategyOptionConfig option) {
        this.option = option;
    }

    @Override
    public ICopy copyTo() {
        StrategyOption strategyOption = new StrategyOption();
        strategyOption.type = this.type;
        // The nested option is copied through its own copyTo, and a null option stays null.
        strategyOption.option = this.option == null ? null : this.option.copyTo();
        return strategyOption;
    }
}

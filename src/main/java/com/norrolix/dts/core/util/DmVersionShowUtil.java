package com.norrolix.dts.core.util;

/**
 * DM版本显示
 * <p>
 * The DM type code 1 (DataSourceType.DM7) stands for DM7 and the releases after it. It is shown,
 * and named in dmType session values and message keys, by the current release number.
 */
public class DmVersionShowUtil
{
    private static final int SHOW_DM_VERSION = 8;

    /**
     * @param upperCase true gives "DM8", as shown in lists and titles; false gives "dm8", as used
     *            in dmType values and message keys
     */
    public static String getShowDmVersionStr(boolean upperCase)
    {
        return (upperCase ? "DM" : "dm") + SHOW_DM_VERSION;
    }
}

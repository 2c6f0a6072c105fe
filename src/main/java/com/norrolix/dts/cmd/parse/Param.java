/*
 * Holds one option's accepted names, its current and default value, numeric bounds and a default
 * description. Every constructor chains to the five-argument one, which starts value at the
 * default and registers this object in Params.paramMap under each option name, lowercased.
 */
package com.norrolix.dts.cmd.parse;

public class Param<T> {
    public String name;

    public String[] optionNames;

    public T value;

    public T defValue;

    /**
     * Constructors given no bounds set both min and max to -1.
     */
    public long min = -1;

    public long max = -1;

    public String defValueDesc;

    public Param(String[] optionNames)
    {
        this(optionNames, -1, -1, null);
    }

    public Param(String[] optionNames, T defalutValue)
    {
        this(optionNames, -1, -1, defalutValue);
    }

    public Param(String[] optionNames, T defalutValue, String defValueDesc)
    {
        this(optionNames, -1, -1, defalutValue, defValueDesc);
    }

    public Param(String[] optionNames, long min, long max)
    {
        this(optionNames, min, max, null, null);
    }

    public Param(String[] optionNames, long min, long max, T defaultValue)
    {
        this(optionNames, min, max, defaultValue, null);
    }

    public Param(String[] optionNames, long min, long max, T defaultValue, String defValueDesc)
    {
        this.optionNames = optionNames;
        this.min = min;
        this.max = max;
        this.defValue = defaultValue;
        this.value = defaultValue;
        this.defValueDesc = defValueDesc;
        for(String optionName : optionNames)
        {
            Params.paramMap.put(optionName.toLowerCase(), this);
        }
    }

    public String getDisplayName()
    {
        if(name != null) { return name;}
        // Without an explicit name, the first option name is shown; an empty optionNames array
        // throws here.
        return optionNames[0];
    }
}

/*
 * Defines a text form for model objects: implementers turn themselves into a string and back, and
 * the default helpers write and read key:"value"; pairs so both directions share one format.
 */
package com.norrolix.dts.core.model;

import com.norrolix.common.cutil.CStringUtil;

import java.util.HashMap;
import java.util.Map;

public interface ISerializable {
    public static final String PROP_SPLIT=";";
    public static final String KEY_VALUE_SPLIT=":";
    public String toSerializeString();
    public ISerializable fromSerializeString(String serializeString);

    /**
     * Wraps the value in double quotes and ends with the property separator, so key a and value 1
     * give a:"1"; for parse to read back.
     */
    default String getPropString(String key, String value){
        StringBuffer str=new StringBuffer();
        str.append(key).append(KEY_VALUE_SPLIT).append("\"").append(value).append("\"").append(PROP_SPLIT);
        return str.toString();
    }

    default Map<String, String> parse(String serializeString){
        Map<String,String> map=new HashMap<>();
        if(CStringUtil.isEmpty(serializeString)){
            return map;
        }
        // Splitting on a quote plus separator leaves each opening quote, which is skipped:
        // a:"1";b:"2"; yields a -> 1 and b -> 2.
        String[] props=serializeString.split("\""+PROP_SPLIT);
        for(String prop:props){
            // A piece with no colon makes indexOf return -1, and substring then throws.
            int i=prop.indexOf(KEY_VALUE_SPLIT);
            map.put(prop.substring(0,i),prop.substring(i+2));
        }

        return map;
    }
}

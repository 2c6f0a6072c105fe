/*
 * Conversion categories; getFunExp treats DYN_MASK and DB_FUN specially.
 */
package com.norrolix.dts.core.model;

public enum DataConvertType {
    MATH, STRING, DATETIME, IFNULL, EQUALS, OTHER, STA_MASK, DYN_MASK, DB_FUN, USER_FUN
}

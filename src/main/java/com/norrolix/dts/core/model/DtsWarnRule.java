/*
 * Describes one warning rule that checks a source value and a destination value against configured
 * operands. The operators srcOpt and destOpt are set only by the constructor. match checks both
 * sides through opt, while matchSrc checks only an integer source value. opt dispatches on the
 * operator string and passes numeric comparisons to optInt.
 */
package com.norrolix.dts.core.model;

import com.norrolix.common.cutil.CStringUtil;

public class DtsWarnRule extends BaseModel {
    private static final long serialVersionUID = 6229650729504418235L;


    public static final int TYPE_COLUMN_DATA_TYPE = 1; //源端字段和目的端字段类型相同
    public static final int TYPE_COLUMN_PRECISION_MAX = 2; // 数据类型 源类型和目的类型一样
    public static final int TYPE_COLUMN_PRECISION_LESS_EQUAL_0 = 3;
    public static final int TYPE_COLUMN_SCALE_LESS_0 = 4;
    public static final int TYPE_COLUMN_SCALE_GREAT_PRECISION = 5;

    private int type;

    private String src;
    private String dest;
    private String msg;

    private int taskType;

    /**
     * Operator values accepted by opt and optInt; the switch there uses the same literals, so a
     * changed constant must change there too.
     */
    public static final String OPT_EQUAL = "=";
    public static final String OPT_NOT_EQUAL = "!=";
    public static final String OPT_GREAT = ">";
    public static final String OPT_GREAT_EQUAL = ">=";
    public static final String OPT_LESS = "<";
    public static final String OPT_LESS_EQUAL = "<=";
    public static final String OPT_START_WITH = "start_with";

    /**
     * A null srcOpt makes match and matchSrc return false; a null destOpt makes match return
     * false.
     */
    private String srcOpt;
    private String destOpt;

    public DtsWarnRule() {

    }

    public DtsWarnRule(int type, String src, String dest, String msg, int taskType, String srcOpt, String destOpt) {
        this.type = type;
        this.src = src;
        this.dest = dest;
        this.msg = msg;
        this.taskType = taskType;
        this.srcOpt = srcOpt;
        this.destOpt = destOpt;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public String getDest() {
        return dest;
    }

    public void setDest(String dest) {
        this.dest = dest;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getTaskType() {
        return taskType;
    }

    public void setTaskType(int taskType) {
        this.taskType = taskType;
    }

    /**
     * Both sides must pass, and the destination is tested only if the source matched, e.g. src
     * "number" with "=" and dest "int" with "=" matches ("NUMBER", "INT") because equality ignores
     * case.
     */
    public boolean match(String actualSrc, String actualDest) {
        boolean check = false;
        if (srcOpt != null) {
            check = opt(actualSrc, src, srcOpt);
        }

        if (check && destOpt != null) {
            return opt(actualDest, dest, destOpt);
        }
        return false;
    }


    /**
     * src is parsed as an integer on each call; if it is not a valid int the rule never matches,
     * otherwise actual is compared with it using srcOpt via optInt.
     */
    public boolean matchSrc(int actual) {
        if (srcOpt != null) {
            Integer comValue = null;
            try {
                comValue = Integer.valueOf(src);
            } catch (Exception e) {

            }
            if (comValue == null) {
                return false;
            }
            return optInt(actual, comValue, srcOpt);
        }
        return false;
    }


    /**
     * = and != compare ignoring case; the four numeric operators parse both strings and return
     * false if either is not an int, e.g. ("38", "30", ">") is true; start_with tests the prefix
     * ignoring case, and any other operator gives false. A null opt throws NullPointerException in
     * the switch.
     */
    public boolean opt(String actual, String str, String opt) {
        switch (opt) {
            case "=":
                return CStringUtil.equalsIgnoreCase(actual, str);
            case "!=":
                return !CStringUtil.equalsIgnoreCase(actual, str);
            case ">":
            case ">=":
            case "<":
            case "<=":
                Integer actualVaule = null;
                try {
                    actualVaule = Integer.valueOf(actual);
                } catch (Exception e) {

                }
                Integer comValue = null;
                try {
                    comValue = Integer.valueOf(str);
                } catch (Exception e) {

                }
                if (actualVaule != null && comValue != null) {
                    return optInt(actualVaule, comValue, opt);
                } else {
                    return false;
                }
            case "start_with":
                return CStringUtil.startWithIgnoreCase(actual, str);
            default:
                return false;
        }
    }


    /**
     * Evaluates actual op comValue; an operator other than the four numeric ones returns false.
     */
    private boolean optInt(int actualVaule, int comValue, String opt) {
        if (">".equals(opt)) {
            if (actualVaule > comValue) {
                return true;
            } else {
                return false;
            }
        } else if (">=".equals(opt)) {
            if (actualVaule >= comValue) {
                return true;
            } else {
                return false;
            }
        } else if ("<".equals(opt)) {
            if (actualVaule < comValue) {
                return true;
            } else {
                return false;
            }
        } else if ("<=".equals(opt)) {
            if (actualVaule <= comValue) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }
}

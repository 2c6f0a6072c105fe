/*
 * Holds a conversion function definition (name, typed parameters, category and alternative
 * expressions) and turns it into the call text used for conversion. getFunExp picks that text by
 * category, and for ordinary categories builds a type-qualified call from funName and params.
 * equals compares only the inherited name and type. copyTo writes these fields onto another
 * template.
 */
package com.norrolix.dts.core.model;

import com.norrolix.common.cutil.CStringUtil;

import java.util.ArrayList;
import java.util.List;

public class DataConvertTemplate extends Template {

    private static final long serialVersionUID = 4026546135367445974L;

    private String funName = "";
    /**
     * The order fixes both the type suffixes in the call key and the argument order in the call
     * text.
     */
    private List<ConvertFunParam> params = new ArrayList<ConvertFunParam>();
    private DataConvertType category = DataConvertType.MATH;
    private String policyFun = "";
    private String dynMaskFun = "";
    /**
     * Written by setFunExp, and returned by getFunExp only when the category is DB_FUN.
     */
    private String dbFunExp = "";
    private String jarFileName = "";

    public DataConvertType getCategory() {
        return category;
    }

    public void setCategory(DataConvertType category) {
        this.category = category;
    }

    public List<ConvertFunParam> getParams() {
        return params;
    }

    public void setParams(List<ConvertFunParam> params) {
        this.params = params;
    }

    public String getFunName() {
        return funName;
    }

    public void setFunName(String funName) {
        this.funName = funName;
    }

    public String getPolicyFun() {
        return policyFun;
    }

    public void setPolicyFun(String policyFun) {
        this.policyFun = policyFun;
    }

    public String getDynMaskFun() {
        return dynMaskFun;
    }

    public void setDynMaskFun(String dynMaskFun) {
        this.dynMaskFun = dynMaskFun;
    }

    public void setFunExp(String exp) {
        this.dbFunExp = exp;
    }

    public String getJarFileName() {
        return jarFileName;
    }

    public void setJarFileName(String jarFileName) {
        this.jarFileName = jarFileName;
    }

    /**
     * Appends each parameter's type after an underscore, so overloads with different types get
     * distinct keys. Example: "pad" with types int and string gives "pad_int_string", and with no
     * parameters it gives just "pad".
     */
    public String buildSctiptKey(String funName, ConvertFunParam[] paramRealTypes) {
        StringBuilder stringBuilder = new StringBuilder(funName);
        for (ConvertFunParam paramRealType : paramRealTypes) {
            stringBuilder.append("_").append(paramRealType.getType());
        }
        return stringBuilder.toString();
    }

    /**
     * DYN_MASK yields an empty string and DB_FUN yields the stored expression. Otherwise the
     * result is the script key followed by the parameter values in parentheses, comma-separated
     * without spaces, e.g. "pad_int_string(5,'x')", or "pad()" with no parameters. Values are
     * inserted exactly as stored, with no added quoting.
     */
    public String getFunExp() {
        if (category == DataConvertType.DYN_MASK) {
            return "";
        } else if (category == DataConvertType.DB_FUN) {
            return dbFunExp;
        } else {
            StringBuffer text = new StringBuffer();
            text.append(buildSctiptKey(funName, params.toArray(new ConvertFunParam[0])));
            text.append("(");
            if (params.size() <= 0) {
                text.append(")");
                return text.toString();
            }
            for (int i = 0; i < params.size(); i++) {
                String value = params.get(i).getValue();
                text.append(value);
                if (i != params.size() - 1) {
                    text.append(",");
                }
            }
            text.append(")");
            return text.toString();
        }
    }

    /**
     * Lists the trimmed parameter types separated by a comma and a space, e.g. "int, string".
     * Returns an empty string when there are no parameters.
     */
    public String getParamStr() {
        StringBuffer text = new StringBuffer();
        if (params.size() <= 0) {
            return text.toString();
        }
        for (int i = 0; i < params.size(); i++) {
            String type = params.get(i).getType().trim();
            text.append(type);
            if (i != params.size() - 1) {
                text.append(", ");
            }
        }
        return text.toString();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof DataConvertTemplate)) {
            return false;
        } else {
            DataConvertTemplate rft = (DataConvertTemplate) obj;
            if (rft == this) {
                return true;
            } else {
                if (CStringUtil.equals(getName(), rft.getName()) && getType() == rft.getType()) {
                    return true;
                } else {
                    return false;
                }
            }
        }
    }

    @Override
    public void copyTo(Template template) {
        super.copyTo(template);
        ((DataConvertTemplate) template).setCategory(category);
        ((DataConvertTemplate) template).setParams(params);
        ((DataConvertTemplate) template).setFunName(funName);
        ((DataConvertTemplate) template).setFunExp(dbFunExp);
        ((DataConvertTemplate) template).setDynMaskFun(dynMaskFun);
        ((DataConvertTemplate) template).setPolicyFun(policyFun);
        ((DataConvertTemplate) template).setJarFileName(jarFileName);
    }

}

/*
 * Pairs a chain of column conditions with the conversion template to use when a column satisfies
 * them. match evaluates the chain against a Column. getMatchStr renders the chain as text, and
 * that text drives hashCode and, together with the template, equals. copyTo returns a new rule
 * with copied conditions but the same template object.
 */
package com.norrolix.dts.core.model;

import com.norrolix.common.cutil.CStringUtil;

public class DataConvertRule extends BaseModel {

    private static final long serialVersionUID = -6816826901925516775L;

    private ColumnMatch[] matchs;//对应SQL语句的where中的语句
    private DataConvertTemplate dataConvertTemplate;

    public DataConvertRule() {
        super();
    }

    public DataConvertRule(ColumnMatch[] matchs, DataConvertTemplate dataConvertTemplate) {
        super();
        this.matchs = matchs;
        this.dataConvertTemplate = dataConvertTemplate;
    }

    public ColumnMatch[] getMatchs() {
        return matchs;
    }

    public void setMatchs(ColumnMatch[] matchs) {
        this.matchs = matchs;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof DataConvertRule)) {
            return false;
        } else {
            DataConvertRule dataConvertRule = (DataConvertRule) obj;
            if (dataConvertRule == this) {
                return true;
            } else if (CStringUtil.equals(getMatchStr(), dataConvertRule.getMatchStr())
                    && getDataConvertTemplate().equals(dataConvertRule.getDataConvertTemplate())) {
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    public int hashCode() {
        // Hashes only the condition text, so two rules that are equal (same text and template)
        // always hash alike.
        return getMatchStr().hashCode();
    }

    /**
     * Joins each condition's description with the link word of the condition before it, and the
     * last condition's link is never printed. Example: A with link AND, B with link OR, then C
     * gives "A AND B OR C". A null matchs gives an empty string.
     */
    public String getMatchStr() {
        if (matchs == null) {
            return "";
        } else {
            StringBuffer desc = new StringBuffer();
            for (int i = 0; i < matchs.length; i++) {
                ColumnMatch match = matchs[i];
                desc.append(match.getDesc());
                if (i != matchs.length - 1) {
                    desc.append(" ").append(match.getLink()).append(" ");
                }
            }
            return desc.toString();
        }
    }

    /**
     * Folds the conditions left to right with no precedence, and each condition's link decides how
     * the next one combines. Example: A(AND), B(OR), C evaluates as (A && B) || C. Only the exact
     * text "AND" means conjunction, and any other link acts as OR. A null matchs accepts every
     * column, and an empty array leaves result true. Short-circuiting can skip later match calls.
     */
    public boolean match(Column col) {
        if (matchs == null) {
            return true;
        } else {
            boolean result = true;
            String lastLink = null;
            for (ColumnMatch match : matchs) {
                if (lastLink == null) {
                    result = match.match(col);
                } else if ("AND".equals(lastLink)) {
                    result = result && match.match(col);
                } else {
                    result = result || match.match(col);
                }
                lastLink = match.getLink();
            }
            return result;
        }

    }

    public DataConvertRule copyTo() {
        DataConvertRule dataConvertRule = new DataConvertRule();
        dataConvertRule.setDataConvertTemplate(dataConvertTemplate);
        if (matchs != null) {
            ColumnMatch[] newMatchs = new ColumnMatch[matchs.length];
            for (int i = 0; i < matchs.length; i++) {
                newMatchs[i] = matchs[i].copyTo();
            }
            dataConvertRule.setMatchs(newMatchs);
        } else {
            dataConvertRule.setMatchs(null);
        }
        return dataConvertRule;
    }

    public DataConvertTemplate getDataConvertTemplate() {
        return dataConvertTemplate;
    }

    public void setDataConvertTemplate(DataConvertTemplate dataConvertTemplate) {
        this.dataConvertTemplate = dataConvertTemplate;
    }
}

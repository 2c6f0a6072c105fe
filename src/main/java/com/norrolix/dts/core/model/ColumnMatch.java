/*
 * Holds one column filter condition (attribute name, operator, value and the link word to the next
 * condition) and tests a Column against it. The static arrays list the allowed attribute names,
 * operators and links to choose from. match reads the column's name, type name, precision or scale
 * according to the attribute, then applies the operator. copyTo makes a new condition with the
 * same four strings.
 */
package com.norrolix.dts.core.model;

import com.norrolix.common.cutil.CStringUtil;

/**
 * @表名 ：列匹配信息
 * 
 */
public class ColumnMatch extends BaseModel {

	private static final long serialVersionUID = -4807673065431197414L;

	public static final String OPT_EQUAL = "=";

	public static final String OPT_NOT_EQUAL = "!=";

	public static final String OPT_GREAT = ">";

	public static final String OPT_GREAT_EQUAL = ">=";

	public static final String OPT_LESS = "<";

	public static final String OPT_LESS_EQUAL = "<=";

	public static final String LINK_OR = "OR";

	public static final String LINK_AND = "AND";

	/**
	 * 列名称
	 */
	public static final String NAME_COl_NAME = "name";

	/**
	 * 列类型
	 */
	public static final String NAME_COL_TYPE = "type";

	/**
	 * 列精度
	 */
	public static final String NAME_COL_PRECISION = "precision";

	/**
	 * 列小数位
	 */
	public static final String NAME_COL_SCALE = "scale";

	/**
	 * 属性名
	 */
	private String name;

	/**
	 * 操作符
	 */
	private String opt;

	/**
	 * 属性值
	 */
	private String value;

	/**
	 * 和下一个比较项的连接符
	 */
	private String link;

	public ColumnMatch() {
	}

	public ColumnMatch(String name, String opt, String value, String link) {
		this.name = name;
		this.opt = opt;
		this.value = value;
		this.link = link;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOpt() {
		return opt;
	}

	public void setOpt(String opt) {
		this.opt = opt;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public static String[] getNames() {
		return new String[] { NAME_COl_NAME, NAME_COL_TYPE, NAME_COL_PRECISION, NAME_COL_SCALE };
	}

	public static String[] getOpts() {
		return new String[] { OPT_EQUAL, OPT_NOT_EQUAL, OPT_GREAT, OPT_GREAT_EQUAL, OPT_LESS, OPT_LESS_EQUAL };
	}

	public static String[] getLinks() {
		return new String[] { LINK_AND, LINK_OR };
	}

	/**
	 * Renders a text such as "column precision >= 8"; a null part shows as "null".
	 */
	public String getDesc() {
		StringBuffer desc = new StringBuffer();
		desc.append("column ").append(getName()).append(" ").append(getOpt()).append(" ").append(getValue());
		return desc.toString();
	}

	/**
	 * Name and type compare as text ignoring case and accept only = and !=; any other operator
	 * gives false. Precision and scale compare as integers and accept all six operators. An
	 * unknown attribute name returns false.
	 */
	public boolean match(Column column) {
		switch (name) {
		case NAME_COl_NAME:
		case NAME_COL_TYPE:
			String compareValue = name.equals(NAME_COl_NAME) ? column.getColumnName() : column.getColumnTypeName();
			if (opt.equals(OPT_EQUAL)) {
				return CStringUtil.equalsIgnoreCase(compareValue, value);
			}
			else if (opt.equals(OPT_NOT_EQUAL)) {
				return !CStringUtil.equalsIgnoreCase(compareValue, value);
			}
			return false;
		case NAME_COL_PRECISION:
		case NAME_COL_SCALE:
			int compareInt = name.equals(NAME_COL_PRECISION) ? column.getPrecision() : column.getScale();
			// The value must parse as an int; text such as "abc" makes the test false instead of
			// throwing. Example: precision 10 with >= and "8" gives true, and with < gives false.
			int valueInt = -1;
			try {
				valueInt = Integer.parseInt(value);
			}
			catch (Exception e) {
				return false;
			}
			switch (opt) {
			case OPT_EQUAL:
				return compareInt == valueInt ? true : false;
			case OPT_NOT_EQUAL:
				return compareInt != valueInt ? true : false;
			case OPT_GREAT:
				return compareInt > valueInt ? true : false;
			case OPT_GREAT_EQUAL:
				return compareInt >= valueInt ? true : false;
			case OPT_LESS:
				return compareInt < valueInt ? true : false;
			case OPT_LESS_EQUAL:
				return compareInt <= valueInt ? true : false;
			default:
				return false;
			}
		default:
			return false;
		}
	}

	/**
	 * Strings are immutable, so sharing them keeps the copy independent of this condition.
	 */
	public ColumnMatch copyTo() {
		return new ColumnMatch(name, opt, value, link);
	}

}

/*
 * Records how a large-field comparison value was kept (raw value, comparison value or MD5) and,
 * when the raw value was not kept, the reason, so logs and reports can show it. A value and its
 * reason are stored as one string: getRecordType folds the record type and reason into a one-digit
 * code, getRecordString puts that digit in front of the value, and toDetail reads the digit back
 * to rebuild a detail object. The RECORD_TYPE_* digit codes are numbered separately from
 * recordType and the NO_RECORD_REASON_* values, so the two sets must not be mixed.
 */
package com.norrolix.dts.core.model.compare;

import com.norrolix.common.cutil.CStringUtil;
import com.norrolix.dts.core.model.Column;

import java.io.Serializable;

/**
 * 对大字段比对时，由于用户配置和实现技术等原因限制，会有不同的比对值类型，甚至可能无法比对<br>
 * 这里的类就记录这些信息，方便打印日志和报告时显示给用户<p>
 * 	
 * recordType 
 * RECORD_RAW=1;记录原值
 * RECORD_CMPAREVALUE=2;记录比对值
 * RECORD_MD5=3;记录MD5值
 */
public class CompareValueDetail implements Serializable {
	private static final long serialVersionUID = -7484173857244661577L;

	/**
	 * 如果是大字段，并且有回传源库验证，则主要显示比对值<br>
	 * 如果取md5值，则只有md5字段<br>
	 * 对于回传目标库验证，只要记录值
	 */
	public int recordType = RECORD_RAW;
	
	/**
	 * 正常记录原始值
	 */
	public static final int RECORD_RAW = 1;
	/**
	 * 因大字段较大，需要回查时分批回查，此值会记录大字段的值，而不是原值
	 */
	public static final int RECORD_CMPAREVALUE = 2;
	/**
	 * 因大字段较大，各种原因，因此记录MD5值，而不是原值
	 */
	public static final int RECORD_MD5 = 3;
	
	//不记录的原因，即大字段未回传比对原因
	/**
	 * 因clob超过配置长度限制，未回传原值
	 */
	public static final int NO_RECORD_REASON_CLOB = 1;
	/**
	 * 因Blob配置未支持回传，未回传原值
	 */
	public static final int NO_RECORD_REASON_BLOB = 2;
	/**
	 * 因超过字符串最大限制，未回传原值
	 */
	public static final int NO_RECORD_REASON_TOO_LONG = 3;
	/**
	 * 因其他非字符情况无法转为字符串，未回传原值
	 */
	public static final int NO_RECORD_REASON_OBJECT = 4;
	
	public Column getColumn() {
		return column;
	}

	public void setColumn(Column column) {
		this.column = column;
	}
	
	private Column column;

	public String getCompareValue() {
		return compareValue;
	}

	public void setCompareValue(String compareValue) {
		this.compareValue = compareValue;
	}

	/**
	 * 用于回传目标库比对验证时记录原值
	 */
	private String compareValue;
	
	public String getRawValue() {
		return rawValue;
	}

	public void setRawValue(String rawValue) {
		this.rawValue = rawValue;
	}

	public String getMd5Value() {
		return md5Value;
	}

	public void setMd5Value(String md5Value) {
		this.md5Value = md5Value;
	}

	private String rawValue;
	private String md5Value;
	
	public int getRecordType() {
		return recordType;
	}

	public void setRecordType(int recordType) {
		this.recordType = recordType;
	}

	/**
	 * 未记录原值的原因，0表示无
	 */
	private int noRecordReason = 0;

	public int getNoRecordReason() {
		return noRecordReason;
	}

	public void setNoRecordReason(int noRecordReason) {
		this.noRecordReason = noRecordReason;
	}
	
	public static final int RECORD_TEXT_MAX_LEN = 1000;
	
	/**
	 * 未记录原值时用于显示的占位文本
	 */
	public String getNoRecordReasonStr(){
		// CLOB and TOO_LONG reasons share the "<Text>" placeholder; 0 or any value not listed
		// falls to "<None>".
		switch(noRecordReason){
		case NO_RECORD_REASON_CLOB:
		case NO_RECORD_REASON_TOO_LONG:
			return "<Text>";
		case NO_RECORD_REASON_BLOB:
			return "<Binary>";
		case NO_RECORD_REASON_OBJECT:
			return "<Object>";
		default:
		{
			return "<None>";
		}			
		}
	}
	
	//简化记录，两部分拼起来表示记录值和错误原因
	public static final int RECORD_TYPE_RAW = 1;
	/**
	 * Each code from 2 to 7 stands for one record-type and reason pair. All codes must stay single
	 * digits, because toDetail reads only the first character of a stored value.
	 */
	public static final int RECORD_TYPE_MD5_CLOB = 2;
	public static final int RECORD_TYPE_MD5_BLOB = 3;
	public static final int RECORD_TYPE_MD5_TOO_LONG = 4;
	public static final int RECORD_TYPE_MD5_OBJECT = 5;
	public static final int RECORD_TYPE_CMPAREVALUE_TOO_LONG = 6;
	public static final int RECORD_TYPE_CMPAREVALUE_OBJECT = 7;
	
	
	//记录类型和未记录原因合并为记录约定的值，即错误和类型通过记录值的首字符表示
	public static int getRecordType(int rType,int noRecordReason){
		// Only the pairs listed here get their own code. For example (RECORD_MD5=3,
		// NO_RECORD_REASON_BLOB=2) gives RECORD_TYPE_MD5_BLOB=3. RECORD_CMPAREVALUE only combines
		// with OBJECT or TOO_LONG, so (2, NO_RECORD_REASON_CLOB=1) falls through to 1.
		if(rType==CompareValueDetail.RECORD_CMPAREVALUE){
			if(noRecordReason==CompareValueDetail.NO_RECORD_REASON_OBJECT){
				return RECORD_TYPE_CMPAREVALUE_OBJECT;
			}else if(noRecordReason==CompareValueDetail.NO_RECORD_REASON_TOO_LONG){
				return RECORD_TYPE_CMPAREVALUE_TOO_LONG;
			}
		}
		if(rType==CompareValueDetail.RECORD_MD5){
			if(noRecordReason==CompareValueDetail.NO_RECORD_REASON_OBJECT){
				return RECORD_TYPE_MD5_OBJECT;
			}else if(noRecordReason==CompareValueDetail.NO_RECORD_REASON_TOO_LONG){
				return RECORD_TYPE_MD5_TOO_LONG;
			}else if(noRecordReason==CompareValueDetail.NO_RECORD_REASON_BLOB){
				return RECORD_TYPE_MD5_BLOB;
			}else if(noRecordReason==CompareValueDetail.NO_RECORD_REASON_CLOB){
				return RECORD_TYPE_MD5_CLOB;
			}
		}
		// Any pair not matched above, including RECORD_RAW with any reason, is stored as a raw
		// value.
		return RECORD_TYPE_RAW;
	}
	
	//原值的记录值
	public static String getRecordString(String value){
		// The literal 1 is RECORD_TYPE_RAW, so the value is stored as a raw value.
		return getRecordString(1,value);
	}
	//得该类对应格式的记录值
	public static String getRecordString(int recordType,String value){
		//首字符表示记录类型
		StringBuilder sb = new StringBuilder();
		// The code is written in decimal in front of the value, e.g. (4, "abc") gives "4abc",
		// which toDetail reads back as an MD5 value "abc" with the TOO_LONG reason.
		sb.append(recordType).append(value);
		return sb.toString();
	}
	//从该类使用的记录值恢复记录类
	public static CompareValueDetail toDetail(String dbValue){
		CompareValueDetail cvd = new CompareValueDetail();
		// Empty input returns a default detail: type RECORD_RAW, reason 0, and no value fields
		// set.
		if(CStringUtil.isEmpty(dbValue)){
			return cvd;
		}
		String fvalue = dbValue.substring(1);
		String flagValue = dbValue.substring(0,1);
		// A first character that is not a digit makes parseInt throw NumberFormatException. For
		// example "3abc" gives code 3, which means an MD5 value of "abc" with the BLOB reason.
		int recordType = Integer.parseInt(flagValue);
		// A digit with no matching case (0, 8 or 9) leaves the default raw detail with no value
		// set.
		switch(recordType){
		case RECORD_TYPE_RAW:
			cvd.setRecordType(CompareValueDetail.RECORD_RAW);
			cvd.setRawValue(fvalue);
			break;
		case RECORD_TYPE_MD5_BLOB:
			cvd.setRecordType(CompareValueDetail.RECORD_MD5);
			cvd.setMd5Value(fvalue);
			cvd.setNoRecordReason(CompareValueDetail.NO_RECORD_REASON_BLOB);
			break;
		case RECORD_TYPE_MD5_CLOB:
			cvd.setRecordType(CompareValueDetail.RECORD_MD5);
			cvd.setMd5Value(fvalue);
			cvd.setNoRecordReason(CompareValueDetail.NO_RECORD_REASON_CLOB);
			break;
		case RECORD_TYPE_MD5_OBJECT:
			cvd.setRecordType(CompareValueDetail.RECORD_MD5);
			cvd.setMd5Value(fvalue);
			cvd.setNoRecordReason(CompareValueDetail.NO_RECORD_REASON_OBJECT);
			break;
		case RECORD_TYPE_MD5_TOO_LONG:
			cvd.setRecordType(CompareValueDetail.RECORD_MD5);
			cvd.setMd5Value(fvalue);
			cvd.setNoRecordReason(CompareValueDetail.NO_RECORD_REASON_TOO_LONG);
			break;			
		case RECORD_TYPE_CMPAREVALUE_OBJECT:
			cvd.setRecordType(CompareValueDetail.RECORD_CMPAREVALUE);
			cvd.setCompareValue(fvalue);
			cvd.setNoRecordReason(CompareValueDetail.NO_RECORD_REASON_OBJECT);
			break;	
		case RECORD_TYPE_CMPAREVALUE_TOO_LONG:
			cvd.setRecordType(CompareValueDetail.RECORD_CMPAREVALUE);
			cvd.setCompareValue(fvalue);
			cvd.setNoRecordReason(CompareValueDetail.NO_RECORD_REASON_TOO_LONG);
			break;				
		}
		return cvd;
		
	}
	
}

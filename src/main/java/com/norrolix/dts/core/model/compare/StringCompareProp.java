/*
 * String comparison property. It first compares the two values as they are, ignoring case if
 * ignoreCase is set. Only when that fails and at least one normalization flag is set does it
 * normalize both sides and compare again. The normalizations always run in this order: trim,
 * remove all whitespace, drop one trailing semicolon, remove double quotes. tooLong is stored and
 * exposed but not read by the comparison here.
 */
package com.norrolix.dts.core.model.compare;

import com.norrolix.common.cutil.CStringUtil;

public class StringCompareProp extends CompareProp2<String>{
	private static final long serialVersionUID = -972886718277449421L;
	
	
	//是否过长
	private boolean tooLong;
	//是否忽略大小写
	private boolean ignoreCase;
	//是否忽略空白字符
	private boolean ignoreEmpty;
	//是否去除首尾空格
	private boolean trim;
	//是否忽略最后的分号
	private boolean ignoreSemi;
	//是否忽略双引号
	private boolean ignoreDoubleQuote;
	
	public StringCompareProp(){
		
	}
	
	/**
	 * Sets only ignoreCase and tooLong; the normalization flags stay false until their setters are
	 * called.
	 */
	public StringCompareProp(String Name,String Value,boolean IgnoreCase,boolean TooLong){
		super(Name,Value);
		this.ignoreCase = IgnoreCase;
		this.tooLong = TooLong;
	}

	@Override
	public int getType() {
		return TYPE_STRING;
	}	

	public boolean isTooLong() {
		return tooLong;
	}

	public void setTooLong(boolean tooLong) {
		this.tooLong = tooLong;
	}

	public boolean isIgnoreCase() {
		return ignoreCase;
	}

	public void setIgnoreCase(boolean ignoreCase) {
		this.ignoreCase = ignoreCase;
	}

	public boolean isIgnoreEmpty() {
		return ignoreEmpty;
	}

	public void setIgnoreEmpty(boolean ignoreEmpty) {
		this.ignoreEmpty = ignoreEmpty;
	}

	public boolean isTrim() {
		return trim;
	}

	public void setTrim(boolean trim) {
		this.trim = trim;
	}


	public boolean isIgnoreSemi() {
		return ignoreSemi;
	}

	public void setIgnoreSemi(boolean ignoreSemi) {
		this.ignoreSemi = ignoreSemi;
	}

	
	public boolean isIgnoreDoubleQuote() {
		return ignoreDoubleQuote;
	}

	public void setIgnoreDoubleQuote(boolean ignoreDoubleQuote) {
		this.ignoreDoubleQuote = ignoreDoubleQuote;
	}

	@Override
	protected boolean doCompare(CompareProp2<String> DestProp) {
		String CurrentValue = this.getValue();
		String DestValue = DestProp.getValue();
		//直接比较是否相同
		boolean result = this.doCompareString(CurrentValue, DestValue, ignoreCase);
		if(result){
			return result;
		}
		//未配置任何忽略选项时直接返回
		if(!this.ignoreEmpty && !this.trim && !this.ignoreSemi && !this.ignoreDoubleQuote){
			return result;
		}
		// A null side cannot be normalized, so the result of the first plain comparison stands.
		if(CurrentValue==null||DestValue==null){
			return result;
		}
		//如果去除首尾空格
		String sv = CurrentValue;
		String dv = DestValue;
		if(this.trim){
			sv = sv.trim();
			dv = dv.trim();
		}
		//如果忽略空白字符，去除所有空白字符
		if(this.ignoreEmpty){
			sv = sv.replaceAll("\\s+","");
			dv = dv.replaceAll("\\s+","");	
		}
		
		//忽略分号
		if(this.ignoreSemi){
			// Only one semicolon is dropped, so "a;;" becomes "a;". Because trimming runs first,
			// "a; " becomes "a;" and then "a"; without trim or ignoreEmpty, "a; " keeps its
			// semicolon.
			if(sv.endsWith(";")){
				sv = sv.substring(0, sv.length()-1);
			}
			if(dv.endsWith(";")){
				dv = dv.substring(0, dv.length()-1);
			}
		}
		
		//忽略双引号
		if(this.ignoreDoubleQuote){
			// Quotes are removed after the semicolon step, so "a;\"" keeps its semicolon: the
			// string ends with a quote when the endsWith check runs.
			sv = sv.replaceAll("\"","");
			dv = dv.replaceAll("\"","");	
		}
		
		//处理后再比较
		return this.doCompareString(sv, dv, ignoreCase);
	}
	
	private boolean doCompareString(String cv,String dv,boolean ignorecase){
		if(ignorecase){
			return CStringUtil.equalsIgnoreCase(cv, dv);
		}else{
			return CStringUtil.equals(cv, dv);
		}
	}

}

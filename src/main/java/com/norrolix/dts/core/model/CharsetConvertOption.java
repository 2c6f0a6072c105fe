package com.norrolix.dts.core.model;

/**
 * Character set conversion of character data during a copy: the charset the source data is held
 * in, the charset to convert it to, and whether national character columns are converted too.
 */
public class CharsetConvertOption extends StrategyOptionConfig {

	private static final long serialVersionUID = 2735941186012378440L;

	private String sourceCharset;

	private String destCharset;

	private boolean nationCharset;

	public String getSourceCharset() {
		return sourceCharset;
	}

	public void setSourceCharset(String sourceCharset) {
		this.sourceCharset = sourceCharset;
	}

	public String getDestCharset() {
		return destCharset;
	}

	public void setDestCharset(String destCharset) {
		this.destCharset = destCharset;
	}

	public boolean isNationCharset() {
		return nationCharset;
	}

	public void setNationCharset(boolean nationCharset) {
		this.nationCharset = nationCharset;
	}

	@Override
	public CharsetConvertOption copyTo() {
		CharsetConvertOption option = new CharsetConvertOption();
		option.setSourceCharset(sourceCharset);
		option.setDestCharset(destCharset);
		option.setNationCharset(nationCharset);
		return option;
	}
}

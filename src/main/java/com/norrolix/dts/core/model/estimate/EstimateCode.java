package com.norrolix.dts.core.model.estimate;

import com.norrolix.dts.core.model.BaseModel;
import com.norrolix.dts.core.model.ICopy;

/**
 * A finding of the application code estimate: the code found (an import, type or call), the file
 * and position it is in, and the suggestion for moving it to DM.
 */
public class EstimateCode extends BaseModel implements ICopy {

	private static final long serialVersionUID = -1138526937601870042L;

	private String code;

	private String fileName;

	private String position;

	private String suggestion;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	/**
	 * Position given as a line number only.
	 */
	public void setPosition(int line) {
		this.position = String.valueOf(line);
	}

	public String getSuggestion() {
		return suggestion;
	}

	public void setSuggestion(String suggestion) {
		this.suggestion = suggestion;
	}

	@Override
	public EstimateCode copyTo() {
		EstimateCode copy = new EstimateCode();
		copy.setCode(code);
		copy.setFileName(fileName);
		copy.setPosition(position);
		copy.setSuggestion(suggestion);
		return copy;
	}
}

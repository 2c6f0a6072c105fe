/*
 * Handles CSV files exactly as text files, changing only the default suffix to .csv and making
 * create return a CSV instance.
 */
package com.norrolix.dts.core.model;

/**
 * @文件名 ：CsvTransformFile.java
 * @包名 ：com.norrolix.dts.core.model
 * @描述 : Csv格式文件，沿用Txt文件的处理，默认后缀为.csv。
 */
public class CsvTransformFile extends TxtTransformFile {

	private static final long serialVersionUID = 5595002245107614116L;

	@Override
	public String getDefaultFileSuffix() {
		return ".csv";
	}

	@Override
	protected TransformFile create() {
		return new CsvTransformFile();
	}

}

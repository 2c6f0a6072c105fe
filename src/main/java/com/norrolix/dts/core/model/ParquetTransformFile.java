/*
 * Describes a Parquet output file with a one flag that defaults to true and a suffix that defaults
 * to ".parquet", which getDefaultFileSuffix returns.
 */
package com.norrolix.dts.core.model;

public class ParquetTransformFile extends TransformFile {

	private static final long serialVersionUID = 6710603074288817183L;
	private boolean one = true;
	public static final String SUFFIX_PARQUET = ".parquet";
	private String suffix = SUFFIX_PARQUET;

	public boolean isOne() {
		return one;
	}

	public void setOne(boolean one) {
		this.one = one;
	}

	@Override
	public String getDefaultFileSuffix() {
		return suffix;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	@Override
	protected TransformFile create() {
		return new ParquetTransformFile();
	}

	@Override
	public TransformFile copyTo() {
		// The result is cast to ParquetTransformFile, so the superclass copy must produce that
		// type, which create supplies; the flag and the current suffix, not the constant, are then
		// carried over.
		ParquetTransformFile file = (ParquetTransformFile) super.copyTo();
		file.setOne(one);
		file.setSuffix(getDefaultFileSuffix());
		return file;
	}

}

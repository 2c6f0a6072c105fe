package com.norrolix.dts.core.model;

public class ExcelTransformFile extends TransformFile {
    private static final long serialVersionUID = -4526898160294422890L;

    /**
     * true: 所有表导到一个文件中. false: 每个表导一个文件
     */
    private boolean one = true;

    //true:所有表导出为String类型  false:所有表导出为对应java数据类型，
    //日期类型为java.sql.Timestamp
    private boolean cellAsString = true;


    public static final String SUFFIX_XLS = ".xls";
    public static final String SUFFIX_XLSX = ".xlsx";
    
    /**
     * Defaults to .xls; setSuffix accepts any string, not only the two constants.
     */
    private String suffix = SUFFIX_XLS;

    /**
     * Sets cell as string.
     *
     * @param cellAsString the cell as string
     */
    public void setCellAsString(boolean cellAsString) {
        this.cellAsString = cellAsString;
    }

    /**
     * Is cell as string boolean.
     *
     * @return the boolean
     */
    public boolean isCellAsString() {
        return cellAsString;
    }

    /**
     * Is one boolean.
     *
     * @return the boolean
     */
    public boolean isOne() {
        return one;
    }

    /**
     * Sets one.
     *
     * @param one the one
     */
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
		return new ExcelTransformFile();
	}

	/**
	 * The cast needs super.copyTo() to return the ExcelTransformFile built by create(). The three
	 * Excel-only fields are copied here because they are private to this class and the base copy
	 * cannot reach them.
	 */
	@Override
	public TransformFile copyTo() {
		ExcelTransformFile file = (ExcelTransformFile) super.copyTo();
        file.setCellAsString(this.isCellAsString());
        file.setOne(this.isOne());
        file.setSuffix(this.getDefaultFileSuffix());
        return file;
	}
}

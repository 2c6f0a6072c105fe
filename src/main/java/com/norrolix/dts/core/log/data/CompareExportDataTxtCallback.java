/*
 * Exports compare differences to one text file. readData streams each kind of record into its own
 * temporary file, and readEnd joins them into the target. Temporary names are the target name plus
 * the kind and the creation time in milliseconds. Each section opens with a marker line, and the
 * output reads source-only rows, then destination-only rows, then differing pairs. The target is
 * written only by readEnd.
 */
package com.norrolix.dts.core.log.data;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.FileUtil;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.model.BaseLogData;
import com.norrolix.dts.core.model.compare.CompareDiff;
import com.norrolix.dts.core.model.compare.CompareObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStreamWriter;

class CompareExportDataTxtCallback implements DataReader.DataCallback {
	private OutputStreamWriter diffWriter;
	private OutputStreamWriter onlySourceWriter;
	private OutputStreamWriter onlyDestWriter;
	private String toFileName;

	private final String onlySourceMark = "/*** " + Messages.getMessage("dts.compare.diff.type.onlySource") + " ***/";
	private final String onlyDestMark = "/*** " + Messages.getMessage("dts.compare.diff.type.onlyDest") + " ***/";
	private final String diffMark = "/*** " + Messages.getMessage("dts.compare.diff.type.diff") + " ***/";
	private final String diffSourceMark = "// "
			+ Messages.getMessage("dts.dialog.CompareResultDialog.table.diffdata.source");
	private final String diffDestMark = "// "
			+ Messages.getMessage("dts.dialog.CompareResultDialog.table.diffdata.dest");

	private String tempDiffFileName;
	private String tempOnlySourceFileName;
	private String tempOnlyDestFileName;

	public CompareExportDataTxtCallback(String toFileName) {
		this.toFileName = toFileName;
		long time = System.currentTimeMillis();
		tempDiffFileName = toFileName + "_diff_" + time;
		tempOnlySourceFileName = toFileName + "_onlySource_" + time;
		tempOnlyDestFileName = toFileName + "_onlyDest_" + time;
	}

	/**
	 * Appends a whole temp file to the open writer through a FileReader, closing the reader even
	 * on failure.
	 */
	private void copy(String fromFileName, OutputStreamWriter toWriter) throws Exception {
		FileReader reader = null;
		try {
			reader = new FileReader(new File(fromFileName));
			FileUtil.copy(reader, toWriter);
		} finally {
			MiscUtil.close(reader);
		}
	}

	@Override
	public void readEnd() {
		boolean joined = false;
		try {
			OutputStreamWriter writer = null;
			String fileName = null;
			if (onlySourceWriter != null) {
				writer = onlySourceWriter;
				fileName = tempOnlySourceFileName;
			}
			if (onlyDestWriter != null) {
				if (writer == null) {
					writer = onlyDestWriter;
					fileName = tempOnlyDestFileName;
				} else {
					MiscUtil.close(onlyDestWriter);
					copy(tempOnlyDestFileName, writer);
				}
			}
			if (diffWriter != null) {
				if (writer == null) {
					writer = diffWriter;
					fileName = tempDiffFileName;
				} else {
					MiscUtil.close(diffWriter);
					copy(tempDiffFileName, writer);
				}
			}
			MiscUtil.close(writer);

			if (fileName != null) {
				FileUtil.delete(toFileName);
				new File(fileName).renameTo(new File(toFileName));
			}
			joined = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			MiscUtil.close(onlySourceWriter);
			MiscUtil.close(onlyDestWriter);
			MiscUtil.close(diffWriter);
			// Temp files are deleted only when the join finished without an exception, so a failed
			// join leaves them on disk.
			if (joined) {
				FileUtil.delete(tempOnlySourceFileName);
				FileUtil.delete(tempOnlyDestFileName);
				FileUtil.delete(tempDiffFileName);
			}
		}
	}

	@Override
	public void readData(BaseLogData data) throws Throwable {
		try {
			CompareDiff diff = (CompareDiff) data;
			CompareObject source = diff.getSourceDetail() == null ? null : diff.getSourceDetail();
			CompareObject dest = diff.getDestDetail() == null ? null : diff.getDestDetail();
			String sourceData = source == null ? null : source.getDisplayValue();
			String destData = dest == null ? null : dest.getDisplayValue();

			// 类型: 0 仅源端, 1 不同, 2 仅目的端
			if (diff.getType() == CompareDiff.DIFF_TYPE_LEFT) {
				// On the first record of a kind, any old temp file is removed and a fresh one is
				// opened in UTF-8 with the section marker as its first line.
				if (onlySourceWriter == null) {
					FileUtil.delete(tempOnlySourceFileName);
					FileUtil.ensureFileExists(tempOnlySourceFileName);
					onlySourceWriter = new OutputStreamWriter(
							new FileOutputStream(new File(tempOnlySourceFileName), true), "UTF-8");
					onlySourceWriter.write(
							onlySourceMark + StringUtil.LINE_SEPARATOR);
				}
				// A null display value is written as the text null. Flushing after each record
				// pushes it to the file at once.
				onlySourceWriter.write(sourceData + StringUtil.LINE_SEPARATOR);
				onlySourceWriter.flush();
			} else if (diff.getType() == CompareDiff.DIFF_TYPE_RIGHT) {
				if (onlyDestWriter == null) {
					FileUtil.delete(tempOnlyDestFileName);
					FileUtil.ensureFileExists(tempOnlyDestFileName);
					onlyDestWriter = new OutputStreamWriter(
							new FileOutputStream(new File(tempOnlyDestFileName), true), "UTF-8");
					onlyDestWriter
							.write(onlyDestMark + StringUtil.LINE_SEPARATOR);
				}
				onlyDestWriter.write(destData + StringUtil.LINE_SEPARATOR);
				onlyDestWriter.flush();
			} else if (diff.getType() == CompareDiff.DIFF_TYPE_DIFF) {
				if (diffWriter == null) {
					FileUtil.delete(tempDiffFileName);
					FileUtil.ensureFileExists(tempDiffFileName);
					diffWriter = new OutputStreamWriter(
							new FileOutputStream(new File(tempDiffFileName), true), "UTF-8");
					diffWriter.write(diffMark
							+ StringUtil.LINE_SEPARATOR);
				}
				// Each differing pair takes four lines: source label, source value, destination
				// label, destination value.
				diffWriter.write(diffSourceMark + StringUtil.LINE_SEPARATOR + sourceData + StringUtil.LINE_SEPARATOR);
				diffWriter.write(diffDestMark + StringUtil.LINE_SEPARATOR + destData + StringUtil.LINE_SEPARATOR);
				diffWriter.flush();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

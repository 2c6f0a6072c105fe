/*
 * Reads, filters, merges, deletes and exports a task's log data: files of serialized BaseLogData
 * arrays (error rows and comparison diffs), optionally gzipped, plus two text formats of bad rows,
 * a line-based "dmfldr" bad file with its log and a tag-prefixed file. Every read is callback
 * driven: doReadDatas hands each record that passes the filter to an ExFunction, and readDatas
 * runs it over the main file and then over its numbered split siblings. Listing, paging, JSON,
 * text, SQL, Excel and zip exports are all built on that callback. Deletion rewrites each file
 * through a "_temp" sibling and then swaps it back. Deleted error rows can be saved to per-table
 * files first.
 */
package com.norrolix.dts.core.data.reader;

import com.norrolix.common.excel.ExcelHandlerFactory;
import com.norrolix.common.excel.ExcelWriter;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.task.TaskStatus;
import com.norrolix.common.util.Encoding;
import com.norrolix.common.util.EncodingDetector;
import com.norrolix.common.util.FileUtil;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.ZipUtil;
import com.norrolix.dts.Globals;
import com.norrolix.dts.core.Constant;
import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.function.ExFunction;
import com.norrolix.dts.core.model.BaseFilter;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.BaseLogData;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.DataFilter;
import com.norrolix.dts.core.model.ErrorData;
import com.norrolix.dts.core.model.PageDatas;
import com.norrolix.dts.core.model.StorageTask;
import com.norrolix.dts.core.model.TaskFilter;
import com.norrolix.dts.core.model.TxtTransformFile;
import com.norrolix.dts.core.model.compare.CompareDiff;
import com.norrolix.dts.core.model.compare.CompareObject;
import com.norrolix.dts.core.mutithread.Consumer;
import com.norrolix.dts.core.mutithread.Producer;
import com.norrolix.dts.core.report.ReportGenerator;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.core.transformer.Paths;
import com.norrolix.dts.core.transformer.SqlGenerator;
import com.norrolix.dts.core.util.TxtUtil;
import com.norrolix.dts.plugin.support.dialect.Dm7Dialect;
import com.norrolix.dts.plugin.support.task.TaskType;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.GZIPOutputStream;

/**
 * Holds only static state. The string fields are shared by every caller and are not final.
 */
public class ObjectReader {
	/** 导出文件的默认字符集编码 */
	public static String EXPORT_ENCODING = "UTF-8";
	/**
	 * Prefixes of the tagged bad-row file. A line that starts with one of them opens a table-name,
	 * reason or data field, and untagged lines continue the field that is open.
	 */
	private static String JAVA_FLDR = "[DMFLDR]";
	private static String JAVA_REASON = "[REASON]";
	private static String JAVA_DATA = "[DATA]";
	/**
	 * Used as the message of the Exception that readErrorDatas throws when reading compressed
	 * error data ends in EOFException and showError is set.
	 */
	public static String ERROR_DATA_FAIL = "[DTS]ERROR_DATA_FAIL";

	/**
	 * Collects every matching record from the main file and its split files. ArrayList.add always
	 * returns true, so the callback never stops a file early.
	 */
	public static List<BaseLogData> getDatas(String logPath, BaseFilter filter, boolean compress) throws Throwable {
		List<BaseLogData> datas = new ArrayList<>();
		readDatas(logPath, filter, data -> datas.add(data), compress);
		return datas;
	}

	/**
	 * Paged variant. It passes no per-record callback, so only the page list and the count are
	 * built.
	 */
	public static PageDatas<BaseLogData> getDatas(String logPath, BaseFilter filter, boolean compress, long curPageNumber, long pageSize,
			boolean needCount) throws Throwable {
		return readDatas(logPath, filter, null, compress, curPageNumber, pageSize, needCount);
	}

	/**
	 * showError is true here, so a truncated compressed error file surfaces as ERROR_DATA_FAIL
	 * instead of an empty list. The cast assumes every record read is an ErrorData.
	 */
	public static List<ErrorData> getErrorDatas(Paths paths, String tableName, String filterText, boolean compressErrorData)
			throws Exception {
		List<ErrorData> datas = new ArrayList<>();
		readErrorDatas(paths, tableName, filterText, data -> datas.add((ErrorData) data), compressErrorData, true);
		return datas;
	}

	/**
	 * 导出错误数据为文本文件
	 * @param paths
	 * @param tableName 库名.表名
	 * @param destFile
	 */
	public static void exportErrorDatas(Paths paths, String tableName, String destFile) throws Exception {
		// sql=false, so each error row is written as raw text, one per line.
		doExportErrorDatas(null, paths, tableName, destFile, false);
	}

	/**
	 * 复制错误数据相关文件到目标目录
	 * @param paths
	 * @param tableName 未使用
	 * @param destDir 目标目录
	 */
	public static void exportErrorDataFile(Paths paths, String tableName, String destDir) throws Exception {
		// Each of the four files is copied only when its path is non-empty and the file exists
		// with a length above zero. A missing or empty file is skipped silently, and tableName
		// plays no part.
		String dtsErrorDataPath = paths.getErrorDataPath();
		String fldrBadPath = paths.getFldrBadPath();
		String fldrLogPath = paths.getFldrLogPath();
		String javaFldrPath = paths.getJavaFldrBadPath();

		File dir = new File(destDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}

		if (StringUtil.isNotEmpty(dtsErrorDataPath)) {
			File file = new File(dtsErrorDataPath);
			if (file.exists() && file.length() > 0) {
				FileUtil.copy(file, dir);
			}
		}
		if (StringUtil.isNotEmpty(fldrBadPath)) {
			File file = new File(fldrBadPath);
			if (file.exists() && file.length() > 0) {
				FileUtil.copy(file, dir);
			}
		}
		if (StringUtil.isNotEmpty(fldrLogPath)) {
			File file = new File(fldrLogPath);
			if (file.exists() && file.length() > 0) {
				FileUtil.copy(file, dir);
			}
		}
		if (StringUtil.isNotEmpty(javaFldrPath)) {
			File file = new File(javaFldrPath);
			if (file.exists() && file.length() > 0) {
				FileUtil.copy(file, dir);
			}
		}
	}

	/**
	 * 导出错误数据为sql文件
	 * @param pluginer
	 * @param paths
	 * @param tableName 库名.表名
	 * @param destDir 目标文件路径
	 */
	public static void exportErrorDataSql(IPluginer pluginer, Paths paths, String tableName, String destDir) throws Exception {
		// sql=true, so each row is turned into an INSERT using the destination columns recorded
		// for its table.
		doExportErrorDatas(pluginer, paths, tableName, destDir, true);
	}

	/**
	 * Does nothing unless showDetail is set. Any exception is printed and swallowed, so a failed
	 * export leaves a partial file behind.
	 */
	public static void exportErrorDataJson(Paths paths, String jsonPath, boolean showDetail, boolean compressErrorData) {
		if (!showDetail) {
			return;
		}
		// Counts rows already written per table, so the ERROR_DATA_COUNT cap applies to each table
		// separately.
		Map<String, Integer> tableMap = new HashMap<>();
		try {
			File jsonFile = new File(jsonPath);
			if (jsonFile.exists()) {
				jsonFile.delete();
			}
			// The file is recreated empty before anything is appended, so each call starts a fresh
			// script.
			jsonFile.createNewFile();
			StringBuilder value = new StringBuilder();
			// Script header of two string variables, then the opening of the errorDatas array.
			// mergeErrorDataJsons relies on the array opening on its own line.
			value.append("var copyDataTaskType='").append(Globals.getTaskTypeName(16)).append("'").append(StringUtil.LINE_SEPARATOR);
			value.append("var statusFail='").append(Globals.getTaskStatusStr(TaskStatus.ERROR)).append("'").append(StringUtil.LINE_SEPARATOR);

			FileUtil.writeTextAppend(jsonFile, value.toString());
			FileUtil.writeTextAppend(jsonFile, new StringBuilder("var errorDatas=[").append(StringUtil.LINE_SEPARATOR).toString(), EXPORT_ENCODING);

			StringBuilder jsonData = new StringBuilder();
			// A null table and filter text read every error source. showError=false, so a
			// truncated compressed file just ends the list.
			readErrorDatas(paths, null, null, data -> {
				ErrorData errorData = (ErrorData) data;
				// Example with ERROR_DATA_COUNT = 2: the first two rows of table T raise its count
				// to 2, and the third returns at once without being written. Reading continues for
				// other tables.
				if (Constant.ERROR_DATA_COUNT > 0) {
					if (!tableMap.containsKey(errorData.getTableName())) {
						tableMap.put(errorData.getTableName(), 0);
					}
					if (tableMap.get(errorData.getTableName()) >= Constant.ERROR_DATA_COUNT) {
						return true;
					}
					tableMap.put(errorData.getTableName(), tableMap.get(errorData.getTableName()) + 1);
				}

				// Each field is escaped by ReportGenerator.escape and then processed for single
				// quotes, because it is embedded in a single-quoted script string. Every element
				// ends with a comma and a line separator.
				jsonData.append(String.format("{tableName:'%s',dataRow:'%s',exception:'%s'},",
						SQLUtil.processSpecialOfName(ReportGenerator.escape(errorData.getTableName()), "'"),
						SQLUtil.processSpecialOfName(ReportGenerator.escape(errorData.getDataRow()), "'"),
						SQLUtil.processSpecialOfName(ReportGenerator.escape(errorData.getException()), "'"))).append(StringUtil.LINE_SEPARATOR);
				// Flushes the buffer once it passes 1024 * 1024 = 1,048,576 characters, so memory
				// stays bounded for large error sets.
				if (jsonData.length() > 1024 * 1024) {
					FileUtil.writeTextAppend(jsonFile, jsonData.toString(), EXPORT_ENCODING);
					jsonData.delete(0, jsonData.length());
				}
				return true;
			}, compressErrorData, false);
			// Writes whatever is left and closes the array. The buffer always ends with a
			// separator or is empty, so "]" lands on a line of its own.
			FileUtil.writeTextAppend(jsonFile, new StringBuilder(jsonData.toString()).append("]").toString(), EXPORT_ENCODING);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			tableMap.clear();
		}
	}

	/**
	 * Appends to destFilePath a fresh header and then only the element lines of each source
	 * script. Those are the lines after a line starting "var errorDatas=[" and before a line
	 * exactly "]". Errors are swallowed.
	 */
	public static void mergeErrorDataJsons(String destFilePath, File[] sourceFiles, String encoding) {
		FileOutputStream output = null;
		OutputStreamWriter osw = null;
		try {
			output = new FileOutputStream(destFilePath, true);
			osw = encoding == null ? new OutputStreamWriter(output) : new OutputStreamWriter(output, encoding);

			StringBuilder value = new StringBuilder();
			value.append("var copyDataTaskType='").append(Globals.getTaskTypeName(16)).append("'").append(StringUtil.LINE_SEPARATOR);
			value.append("var statusFail='").append(Globals.getTaskStatusStr(TaskStatus.ERROR)).append("'").append(StringUtil.LINE_SEPARATOR);
			value.append(new StringBuilder("var errorDatas=[").append(StringUtil.LINE_SEPARATOR).toString());
			osw.write(value.toString());
			osw.flush();

			// Each source is deleted in the finally block once read, even when reading it fails.
			for (File sourceFile : sourceFiles) {
				FileInputStream input = new FileInputStream(sourceFile);
				InputStreamReader isr = encoding == null ? new InputStreamReader(input) : new InputStreamReader(input, encoding);
				BufferedReader bufferReader = new BufferedReader(isr);
				try {
					osw.write(StringUtil.LINE_SEPARATOR);
					String line;
					boolean readDatas = false;
					while ((line = bufferReader.readLine()) != null) {
						// Header lines and the closing bracket of each source are dropped, so all
						// elements end up inside the single array opened above.
						if (line.startsWith("var errorDatas=[")) {
							readDatas = true;
						} else if ("]".equals(line)) {
							readDatas = false;
						} else if (readDatas) {
							osw.write(line);
							osw.write(StringUtil.LINE_SEPARATOR);
						}
					}
					osw.flush();
				} finally {
					MiscUtil.close(input);
					MiscUtil.close(isr);
					MiscUtil.close(bufferReader);
					FileUtil.delete(sourceFile);
				}
			}
			// One closing bracket ends the merged array after all sources.
			osw.write("]");
			osw.flush();
		} catch (Exception e) {
		} finally {
			MiscUtil.close(output);
			MiscUtil.close(osw);
		}

	}

	/**
	 * Removes the records of tableNames from the "last" error files: serialized data with its
	 * split files, the dmfldr bad file and its log, and the tagged file. Rows of tables in
	 * needReadTableNames are saved first to per-table files under the error-read directory.
	 */
	public static void deleteErrorDatas(Paths paths, boolean compressErrorData, List<String> tableNames, List<String> needReadTableNames)
			throws Throwable {
		String logPath = paths.getLastErrorDataPath();
		String fldrBadPath = paths.getLastFldrBadPath();
		String fldrLogPath = paths.getLastFldrLogPath();
		String javaFldrPath = paths.getLastJavaFldrBadPath();

		String errorReadPath = paths.getErrorDataReadDir();
		File errorReadFile = new File(errorReadPath);
		if (!errorReadFile.exists()) {
			errorReadFile.mkdirs();
		}
		// One append-mode writer per table to save. It is kept open for the whole pass and closed
		// in the finally block below.
		Map<String, OutputStreamWriter> writerMap = new HashMap<>();
		Map<String, Integer> writerCountMap = new HashMap<>();

		try {
			List<BaseFilter> filters = new ArrayList<>();
			// One DataFilter per table name. An empty tableNames list gives no filters, and the
			// delete helpers then remove each file outright.
			for (String tableName : tableNames) {
				BaseFilter filter = new DataFilter(tableName, null);
				filters.add(filter);
			}
			// Called only for records about to be deleted, by isDelete. Its return value is not
			// used to stop reading.
			ExFunction<BaseLogData, Boolean> fun = logData -> {
				if (needReadTableNames.size() == 0) {
					return true;
				}
				ErrorData data = (ErrorData) logData;
				for (String readTableName : needReadTableNames) {
					// Names match exactly or after all double quotes are removed, e.g.
					// "\"DB\".\"T\"" matches "DB.T".
					if (data.getTableName().equals(readTableName)
							|| data.getTableName().replace("\"", "").equals(readTableName.replace("\"", ""))) {
						try {
							// Rows with no data text are not saved. The continue moves on to the
							// next name to read.
							if (StringUtil.isEmpty(data.getDataRow())) {
								continue;
							}
							OutputStreamWriter tempWriter = writerMap.get(readTableName);
							if (tempWriter == null) {
								// The file is named by the MD5 of the table name as given in
								// needReadTableNames. Append mode means repeated calls add to the
								// same file.
								tempWriter = new OutputStreamWriter(new FileOutputStream(
										new File(errorReadPath, StringUtil.md5(readTableName)), true), ObjectReader.EXPORT_ENCODING);
								writerMap.put(readTableName, tempWriter);
								writerCountMap.put(readTableName, 0);
							}
							tempWriter.write(new StringBuilder(data.getDataRow()).append(StringUtil.LINE_SEPARATOR).toString());
							writerCountMap.put(readTableName, writerCountMap.get(readTableName) + 1);
							// Flushes every 100 rows per table and resets that counter. The rest
							// is flushed when the writers are closed.
							if (writerCountMap.get(readTableName) == 100) {
								tempWriter.flush();
								writerCountMap.put(readTableName, 0);
							}
						} catch (Throwable e) {
							e.printStackTrace();
						}
					}
				}
				return true;
			};
			// The callback saves rows only from sources whose filter pass calls it. The dmfldr log
			// pass below uses null, so its lines are just dropped.
			deleteDatas(logPath, "", filters, fun, compressErrorData);
			// The log is rewritten only when the bad file exists. Failures in either text file are
			// ignored, so the serialized deletion above still stands.
			if (StringUtil.isNotEmpty(fldrBadPath) && new File(fldrBadPath).exists()) {
				try {
					if (new File(fldrBadPath).exists()) {
						deleteFldrLine(fldrBadPath, filters, fun);
					}
					if (new File(fldrLogPath).exists()) {
						deleteFldrLine(fldrLogPath, filters, null);
					}
				} catch (Throwable e) {
				}
			}
			if (StringUtil.isNotEmpty(javaFldrPath) && new File(javaFldrPath).exists()) {
				try {
					deleteJavaFldrLine(javaFldrPath, filters, fun);
				} catch (Exception e) {
				}
			}
		} finally {
			writerCountMap.clear();
			// Flushes and closes every per-table writer even after a failure. Flush errors are
			// ignored so that every writer still gets closed.
			for (Map.Entry<String, OutputStreamWriter> writeEntry : writerMap.entrySet()) {
				try {
					writeEntry.getValue().flush();
				} catch (Exception e) {
				}
				MiscUtil.close(writeEntry.getValue());
			}
			writerMap.clear();
		}
	}

	/**
	 * Paged comparison-diff read. needCount is passed along, but readCompareDiffs always counts in
	 * paged mode.
	 */
	public static PageDatas<BaseLogData> getCompareDiffs(long taskId, Paths paths, BaseFilter filter, long curPageNumber, long pageSize,
			boolean needCount, int diffValueSize, boolean compressDiffData) throws Exception {
		return readCompareDiffs(taskId, paths, filter, null, curPageNumber, pageSize, needCount, diffValueSize, compressDiffData);
	}

	/**
	 * 获取比较结果数据的 insert/delete/update
	 * @param pluginer
	 * @param taskId
	 * @param item
	 * @param paths
	 * @param filter
	 * @return
	 */
	public static String getCompareDiffSqls(IPluginer pluginer, int taskId, BaseItem item, Paths paths, BaseFilter filter) throws Exception {
		// Renders the diffs as SQL into memory. exportCompareDiffSqls prints and swallows its own
		// errors, so the text written up to a failure is returned.
		StringWriter writer = null;
		try {
			writer = new StringWriter();
			exportCompareDiffSqls(pluginer, taskId, item, paths, filter, writer);
			return writer.toString();
		} finally {
			MiscUtil.close(writer);
		}
	}

	/**
	 * The format follows the extension, compared in lower case: ".sql" gives SQL statements,
	 * ".txt" gives three sections, and any other name is handed to ExcelHandlerFactory.
	 */
	public static void exportCompareDiffs(IPluginer pluginer, int taskId, BaseItem item, Paths paths, BaseFilter filter, String toFileName)
			throws Exception {
		File file = new File(toFileName);
		file.getParentFile().mkdirs();
		// The target is deleted and recreated empty, so the export never appends to an old file.
		FileUtil.delete(toFileName);
		FileUtil.ensureFileExists(toFileName);
		if (toFileName.toLowerCase().endsWith(".sql")) {
			OutputStreamWriter writer = null;
			try {
				writer = new OutputStreamWriter(new FileOutputStream(new File(toFileName), true), ObjectReader.EXPORT_ENCODING);
				exportCompareDiffSqls(pluginer, taskId, item, paths, filter, writer);
			} finally {
				MiscUtil.close(writer);
			}
		} else if (toFileName.toLowerCase().endsWith(".txt")) {
			// The three temp files share one millisecond suffix, e.g. "out.txt_diff_<millis>", so
			// one export's temp files keep clear of another's.
			long time = System.currentTimeMillis();
			String tempDiffFileName = new StringBuilder(toFileName).append("_diff_").append(time).toString();
			String tempOnlySourceFileName = new StringBuilder(toFileName).append("_onlySource_").append(time).toString();
			String tempOnlyDestFileName = new StringBuilder(toFileName).append("_onlyDest_").append(time).toString();
			String onlySourceMark = new StringBuilder("/*** ").append(Messages.getMessage("dts.compare.diff.type.onlySource")).append(" ***/").toString();
			String onlyDestMark = new StringBuilder("/*** ").append(Messages.getMessage("dts.compare.diff.type.onlyDest")).append(" ***/").toString();
			String diffMark = new StringBuilder("/*** ").append(Messages.getMessage("dts.compare.diff.type.diff")).append(" ***/").toString();
			String diffSourceMark = new StringBuilder("// ").append(Messages.getMessage("dts.dialog.CompareResultDialog.table.diffdata.source")).toString();
			String diffDestMark = new StringBuilder("// ").append(Messages.getMessage("dts.dialog.CompareResultDialog.table.diffdata.dest")).toString();
			OutputStreamWriter onlyDestWriter = null;
			OutputStreamWriter onlySourceWriter = null;
			OutputStreamWriter diffWriter = null;
			try {
				FileUtil.delete(tempDiffFileName);
				FileUtil.ensureFileExists(tempDiffFileName);
				diffWriter = new OutputStreamWriter(new FileOutputStream(new File(tempDiffFileName), true), ObjectReader.EXPORT_ENCODING);
				diffWriter.write(new StringBuilder(diffMark).append(StringUtil.LINE_SEPARATOR).toString());

				OutputStreamWriter finalDiffWriter = diffWriter;
				FileUtil.delete(tempOnlySourceFileName);
				FileUtil.ensureFileExists(tempOnlySourceFileName);
				onlySourceWriter = new OutputStreamWriter(new FileOutputStream(new File(tempOnlySourceFileName), true),
						ObjectReader.EXPORT_ENCODING);
				onlySourceWriter.write(new StringBuilder(onlySourceMark).append(StringUtil.LINE_SEPARATOR).toString());

				OutputStreamWriter finalOnlySourceWriter = onlySourceWriter;
				FileUtil.delete(tempOnlyDestFileName);
				FileUtil.ensureFileExists(tempOnlyDestFileName);
				onlyDestWriter = new OutputStreamWriter(new FileOutputStream(new File(tempOnlyDestFileName), true),
						ObjectReader.EXPORT_ENCODING);
				onlyDestWriter.write(new StringBuilder(onlyDestMark).append(StringUtil.LINE_SEPARATOR).toString());

				OutputStreamWriter finalOnlyDestWriter = onlyDestWriter;
				// pageSize -1 reads every record. Without a pluginer, diffValueSize defaults to 64
				// and compressDiffData to true.
				readCompareDiffs(taskId, paths, filter, data -> {
					writeCompareDiffToTxt(item, data, finalDiffWriter, finalOnlySourceWriter, finalOnlyDestWriter, diffSourceMark, diffDestMark);
					return true;
				}, -1, -1, true, pluginer == null ? 64 : pluginer.getMetaData().getPrivateConfig().compareDiffValueM, pluginer == null?true:pluginer.getMetaData().getPrivateConfig().compressDiffData);
			} catch (Throwable e) {
				// On failure the sections written so far are still merged into the target before
				// the temp files are removed and the exception is rethrown.
				try {
					OutputStreamWriter writer = null;
					String fileName = null;
					// Merge order is only-source, then only-dest, then diff. The first open writer
					// becomes the base, and the others are closed and copied onto its end before
					// it is renamed over toFileName.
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
				} catch (Exception ex) {
				} finally {
					// Closing again covers a failed merge. Deleting the temp files only removes
					// the ones that were not renamed.
					MiscUtil.close(onlySourceWriter);
					MiscUtil.close(onlyDestWriter);
					MiscUtil.close(diffWriter);
					FileUtil.delete(tempOnlySourceFileName);
					FileUtil.delete(tempOnlyDestFileName);
					FileUtil.delete(tempDiffFileName);
				}
				throw e;
			}
			// The success path uses the same merge order as the failure path above.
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
			} finally {
				MiscUtil.close(onlySourceWriter);
				MiscUtil.close(onlyDestWriter);
				MiscUtil.close(diffWriter);
				FileUtil.delete(tempOnlySourceFileName);
				FileUtil.delete(tempOnlyDestFileName);
				FileUtil.delete(tempDiffFileName);
			}
		} else {
			ExcelWriter writer = null;
			Object workbook = null;
			try {
				writer = ExcelHandlerFactory.getExcelWriter(toFileName);
				workbook = writer.createWorkbook(toFileName);
				// Row counters start at 1 because row 0 of each sheet holds the headers. There is
				// one counter per diff type, so each sheet grows on its own.
				AtomicInteger diffRow = new AtomicInteger(1);
				AtomicInteger onlySourceRow = new AtomicInteger(1);
				AtomicInteger onlyDestRow = new AtomicInteger(1);
				ExcelWriter finalWriter = writer;
				Object finalWorkbook = workbook;
				readCompareDiffs(taskId, paths, filter, data -> {
					writeCompareDiffToExcel(item, data, finalWriter, finalWorkbook, diffRow, onlySourceRow, onlyDestRow);
					return true;
				}, -1, -1, true, pluginer == null ? 64 : pluginer.getMetaData().getPrivateConfig().compareDiffValueM, pluginer == null? true : pluginer.getMetaData().getPrivateConfig().compressDiffData);
				// The workbook is written once, after every diff has been placed. It is closed
				// only when both the writer and the workbook were created.
				writer.write(workbook);
			} finally {
				if (writer != null && workbook != null) {
					try {
						writer.close(workbook);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Builds a "_temp" file holding the arrays of lastErrorDataPath followed by those of
	 * errorDataPath, skipping empty ones, and then puts it in place of errorDataPath. Returns
	 * early when the last file is missing.
	 */
	public static void mergeObjectDataFile(String errorDataPath, String lastErrorDataPath, boolean compressErrorData) {
		try {
			File errorDataFile = new File(errorDataPath);
			File lastFile = new File(lastErrorDataPath);
			if (!lastFile.exists()) {
				return;
			}
			File tempFile = new File(new StringBuilder(errorDataPath).append("_temp").toString());
			ObjectOutputStream output = null;
			try {
				// A single ObjectOutputStream writes the arrays of both inputs, so the merged file
				// has one stream header. It is gzipped exactly when the inputs are.
				if (compressErrorData) {
					output = new ObjectOutputStream(new GZIPOutputStream(new FileOutputStream(tempFile, true)));
				} else {
					output = new ObjectOutputStream(new FileOutputStream(tempFile, true));
				}
				for (String read : new String[] { lastErrorDataPath, errorDataPath }) {
					ObjectDataReader input = null;
					try {
						input = new ObjectDataReader(read, compressErrorData);
						try {
							// A null array or any read exception ends that input and moves on to
							// the next. Read errors are swallowed, so an unreadable input just
							// contributes nothing.
							while (true) {
								BaseLogData[] datas = (BaseLogData[]) input.readObject();
								if (datas == null) {
									break;
								}
								if (datas.length == 0) {
									continue;
								}
								output.writeObject(datas);
							}
						} catch (Exception e) {
						}
					} catch (Exception e) {
					} finally {
						MiscUtil.close(input);
					}
				}
			} catch (Exception e) {
			} finally {
				MiscUtil.close(output);
			}
			// Both originals are removed before the rename. The last delete only matters if the
			// rename did not happen.
			FileUtil.delete(errorDataFile);
			FileUtil.delete(lastFile);
			tempFile.renameTo(errorDataFile);
			FileUtil.delete(tempFile);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 合并文件, 合并后删除被追加的文件
	 * @param toFilePath
	 * @param fromFilePath
	 * @param mergeBefore 为true时源文件内容放在目标文件内容之前, 默认追加到目标文件的末尾
	 * @param encoding 合并后的文件字符编码, 为null 时使用目标文件字符编码
	 */
	public static void mergeFile(String toFilePath, String fromFilePath, boolean mergeBefore, String encoding) {
		// With mergeBefore the roles swap. Example: to=a.txt holding "A" and from=b.txt holding
		// "B". b.txt gets a separator and "A" appended, a.txt is deleted by doMergeFiles, and
		// b.txt is renamed to a.txt, which then holds "B", a separator, "A".
		try {
			if (!new File(fromFilePath).exists()) {
				return;
			}
			File toFile = mergeBefore ? new File(fromFilePath) : new File(toFilePath);
			File fromFile = mergeBefore ? new File(toFilePath) : new File(fromFilePath);

			if (encoding == null) {
				// The encoding is detected from toFilePath before any merge, so both directions
				// use the target's original encoding.
				encoding = FileUtil.getFileEncode(new File(toFilePath));
			}
			doMergeFiles(toFile.getAbsolutePath(), new String[] { fromFile.getAbsolutePath() }, encoding);
			if (mergeBefore) {
				toFile.renameTo(new File(toFilePath));
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 合并多个文件, 默认在目标文件的末尾写入
	 * @param toFilePath
	 * @param fromFiles
	 * @param encoding 目标文件字符编码
	 */
	public static void mergeFiles(String toFilePath, File[] fromFiles, String encoding) {
		String[] fromFilePaths = null;
		// A null array stays null and is passed on unchanged.
		if (fromFiles != null) {
			fromFilePaths = new String[fromFiles.length];
			for (int i = 0; i < fromFiles.length; i++) {
				fromFilePaths[i] = fromFiles[i].getAbsolutePath();
			}
		}
		mergeFiles(toFilePath, fromFilePaths, encoding);
	}

	/**
	 * 合并多个文件, 默认在目标文件的末尾写入
	 * @param toFilePath
	 * @param fromFilePaths
	 * @param encoding 目标文件字符编码
	 */
	public static void mergeFiles(String toFilePath, String[] fromFilePaths, String encoding) {
		doMergeFiles(toFilePath, fromFilePaths, encoding);
	}

	/**
	 * Appends each source to toFile after a line separator, copying in 4096-char chunks with a
	 * flush after each chunk. Each source is deleted in its finally block even if copying fails.
	 */
	private static void doMergeFiles(String toFile, String[] fromFiles, String encoding) {
		FileOutputStream output = null;
		OutputStreamWriter osw = null;
		try {
			output = new FileOutputStream(toFile, true);
			// A null encoding means the platform default charset for both reading and writing.
			osw = encoding == null ? new OutputStreamWriter(output) : new OutputStreamWriter(output, encoding);
			for (String fromFile : fromFiles) {
				// Opening a source happens outside the inner try, so a source that cannot be
				// opened ends the whole merge through the swallowed outer catch.
				FileInputStream input = new FileInputStream(fromFile);
				InputStreamReader isr = encoding == null ? new InputStreamReader(input) : new InputStreamReader(input, encoding);
				try {
					osw.write(StringUtil.LINE_SEPARATOR);
					char[] buffer = new char[1024 * 4];
					int n = 0;
					while (-1 != (n = isr.read(buffer))) {
						osw.write(buffer, 0, n);
						osw.flush();
					}
				} finally {
					MiscUtil.close(input);
					MiscUtil.close(isr);
					FileUtil.delete(fromFile);
				}
			}
		} catch (Exception e) {
		} finally {
			MiscUtil.close(output);
			MiscUtil.close(osw);
		}
	}

	/**
	 * Runs one producer that queues the error rows and one consumer that writes them. With a
	 * tableName everything goes to destFilePath. With none, rows go to per-table files in a temp
	 * folder that is then zipped into destFilePath.
	 */
	private static void doExportErrorDatas(IPluginer pluginer, Paths paths, String tableName, String destFilePath, boolean sql)
			throws Exception {
		File destFile = new File(destFilePath);
		destFile.getParentFile().mkdirs();

		Producer<ErrorData> producer = new Producer<ErrorData>() {

			@Override
			public void produce(int no, BlockingQueue<ErrorData> buf) throws Exception {

				// The error data is always read as compressed here, whatever the task setting, and
				// showError is false.
				readErrorDatas(paths, tableName, null, data -> {
					buf.put((ErrorData) data);
					return true;
				}, true, false);

			}

			@Override
			public ErrorData getEnd() {
				ErrorData data = new ErrorData();
				data.setEnd(true);
				return data;
			}

		};
		Consumer<ErrorData> consumer = new Consumer<ErrorData>() {

			@Override
			public void consume(int no, BlockingQueue<ErrorData> buf) throws Throwable {
				OutputStreamWriter currentOut = null;
				String currentTable = null;
				String tempDir = new StringBuilder(destFile.getParent()).append(File.separator).append("temp_dts_error_datas").toString();
				Map<String, Column[]> columnMap = null;
				FailTaskReader taskReader = null;
				TaskFilter filter = null;
				TxtTransformFile errorDataFormat = null;
				Dialect dialect = null;
				try {
					// Setup for SQL only: cached destination columns per table, a reader over
					// failed task records, the error-row text format with the platform line
					// separator, and the target dialect. Without a pluginer a Dm7Dialect is used.
					if (sql) {
						columnMap = new HashMap<>();
						taskReader = new FailTaskReader(paths);
						filter = new TaskFilter();
						filter.setTaskType(TaskType.COPY_DATA);
						errorDataFormat = ErrorData.buildErrorDataFormat();
						errorDataFormat.setRowSeparator(StringUtil.LINE_SEPARATOR);
						dialect = pluginer == null ? new Dm7Dialect() : pluginer.getDestDialect();
					}
					// In single-table mode the destination file is opened in append mode before
					// the first row arrives.
					if (tableName != null) {
						currentOut = new OutputStreamWriter(new FileOutputStream(destFile, true), ObjectReader.EXPORT_ENCODING);
						currentTable = tableName;
					}
					while (true) {
						ErrorData data = buf.take();
						if (data.isEnd()) {
							break;
						}
						// Rows with no data text are skipped in both modes.
						if (StringUtil.isEmpty(data.getDataRow())) {
							continue;
						}
						// A change of table closes the current writer. Files are opened in append
						// mode, so a table that comes back later continues its own file.
						if (!StringUtil.equals(currentTable, data.getTableName())) {
							MiscUtil.close(currentOut);
							currentOut = null;
						}

						if (currentOut == null) {
							//目录不存在则创建
							File file = new File(tempDir, new StringBuilder(ReportGenerator.getFileName(data.getTableName())).append(sql ? ".sql" : ".txt").toString());
							file.getParentFile().mkdir();
							if (!file.exists()) {
								file.createNewFile();
							}
							currentOut = new OutputStreamWriter(new FileOutputStream(file, true), ObjectReader.EXPORT_ENCODING);
							currentTable = data.getTableName();
						}
						if (sql) {
							// Columns are looked up once per table, through the first copy-data
							// task record whose destination object matches, and then cached.
							// Lookup errors are ignored.
							Column[] columns = columnMap.get(data.getTableName());
							if (columns == null) {
								filter.setDestFullObjectName(data.getTableName());
								try {
									List<StorageTask> tasks = taskReader.readPageDatas(1, 1, filter);
									if (tasks.size() > 0) {
										columns = tasks.get(0).getDestColumns();
										columnMap.put(data.getTableName(), columns);
									}
								} catch (Exception e) {
								}
							}
							// Without columns no INSERT can be built. The exception ends the
							// consumer, and the finally block still closes and zips what exists.
							if (columns == null) {
								throw new RuntimeException(Messages.getMessage("dts.errorData.exportSql.noColumn", new Object[] { data.getTableName() }));
							}
							// Element 1 of readRow's result holds the parsed fields. "<NULL>" is
							// passed as the null marker both when converting values and when
							// building the INSERT.
							String[] rows = (String[]) TxtUtil.readRow(new StringReader(data.getDataRow()), errorDataFormat)[1];
							Object[] values = TxtUtil.convertStringsToValues(rows, columns, "<NULL>");
							String insertSql = SqlGenerator.buildInsertSql(data.getTableName(), dialect, columns, values, "<NULL>");
							currentOut.write(insertSql);
						} else {
							String row = data.getDataRow();
							currentOut.write(row);
							currentOut.write(StringUtil.LINE_SEPARATOR);
						}
						// Flushed after every row, so rows written before a failure are kept.
						currentOut.flush();
					}
				} finally {
					MiscUtil.close(currentOut);
					if (columnMap != null) {
						columnMap.clear();
					}

					if (tableName == null) {
						// Only in all-tables mode are the per-table files zipped into destFilePath
						// and the temp folder removed.
						ZipUtil.zip(new File(tempDir).listFiles(), destFilePath, true);
						FileUtil.delete(tempDir);
					}
				}

			}

		};
		producer.run(consumer, 1);
	}

	/**
	 * The main file is read first, then each split file in getSplitFiles order. A callback
	 * returning false ends only the file being read, and the next split file is still read.
	 */
	private static void readDatas(String logPath, BaseFilter filter, ExFunction<BaseLogData, Boolean> fun, boolean compress) throws Exception {
		doReadDatas(logPath, filter, fun, compress);
		List<File> splifFiles = getSplitFiles(logPath);
		for (File file : splifFiles) {
			doReadDatas(file.getCanonicalPath(), filter, fun, compress);
		}
	}

	private static PageDatas<BaseLogData> readDatas(String logPath, BaseFilter filter, ExFunction<BaseLogData, Boolean> fun, boolean compress,
			long curPageNumber, long pageSize, boolean needCount) throws Exception {
		List<BaseLogData> datas = new ArrayList<>();
		AtomicLong count = new AtomicLong(0);
		// Zero-based index of the first record on the page. Example: page 3 of size 20 gives start
		// 40, so records 40 to 59 are collected.
		long start = (curPageNumber - 1) * pageSize;
		readDatas(logPath, filter, data -> {
			// count counts only records that passed the filter, because filtering happens in
			// doReadDatas before this callback.
			if (datas.size() < pageSize && data != null && count.get() >= start) {
				if (fun != null) {
					fun.apply(data);
				}
				datas.add(data);
			}
			// Without needCount, reading stops once the page is full. The record that filled the
			// page is not counted, so count ends one short of the records passed. With needCount
			// every record is counted, giving the total.
			if (!needCount && datas.size() >= pageSize) {
				return false;
			} else {
				count.addAndGet(1);
				return true;
			}
		}, compress);
		return new PageDatas<>(count.get(), datas.toArray(new BaseLogData[0]));
	}

	private static void deleteDatas(String dataPath, String encoding, List<BaseFilter> filters, ExFunction<BaseLogData, Boolean> fun,
			boolean compressErrorData) throws Throwable {
		// Nothing is done when the main file is missing, even if split files exist.
		if (!new File(dataPath).exists()) {
			return;
		}
		List<File> splitFiles = getSplitFiles(dataPath);
		List<String> dataFiles = new ArrayList<>();
		dataFiles.add(dataPath);
		if (splitFiles != null && splitFiles.size() > 0) {
			for (File file : splitFiles) {
				dataFiles.add(file.getAbsolutePath());
			}
		}
		for (String tempDataFilePath : dataFiles) {
			// Split files are processed with the same filters and callback as the main file.
			doDeleteDatas(tempDataFilePath, encoding, filters, fun, compressErrorData);
		}
	}

	private static void doReadDatas(String logPath, BaseFilter filter, ExFunction<BaseLogData, Boolean> fun, boolean compress) throws Exception {
		// An empty path or a missing file yields no records and no error.
		if (StringUtil.isEmpty(logPath)) {
			return;
		}
		if (!new File(logPath).exists()) {
			return;
		}
		ObjectDataReader reader = null;
		try {
			reader = new ObjectDataReader(logPath, compress);
			try {
				while (true) {
					// The loop ends only when the callback returns false or a read throws. That
					// includes the end of the stream, and it is swallowed, so only a failure to
					// open the reader reaches the caller.
					BaseLogData[] dataArr = (BaseLogData[]) reader.readObject();
					if (dataArr == null) {
						continue;
					}
					for (BaseLogData data : dataArr) {
						if (filter == null || !filter.isFiltered(data)) {
							//如果函数返回false, 则认为读取完成, 结束执行
							if (!fun.apply(data)) {
								return;
							}
						}
					}
				}
			} catch (Throwable e) {
			}
		} finally {
			MiscUtil.close(reader);
		}
	}

	private static void doDeleteDatas(String dataPath, String encoding, List<BaseFilter> filters, ExFunction<BaseLogData, Boolean> fun,
			boolean compressErrorData) throws Throwable {
		// No filters means nothing is kept, and the whole file is deleted.
		if (filters == null || filters.size() == 0) {
			FileUtil.delete(dataPath);
			return;
		}
		File dataFile = new File(dataPath);
		ObjectDataReader reader = null;
		File tempFile = new File(new StringBuilder(dataPath).append("_temp").toString());
		ObjectOutputStream writer = null;
		try {
			reader = new ObjectDataReader(dataFile, compressErrorData);
			if (compressErrorData) {
				writer = new ObjectOutputStream(new GZIPOutputStream(new FileOutputStream(tempFile, true)));
			} else {
				writer = new ObjectOutputStream(new FileOutputStream(tempFile, true));
			}
			// Each array is written back with only its kept records. An array whose records are
			// all deleted is still written, as an empty array. The first exception, including end
			// of stream, is printed and ends the loop.
			while (true) {
				try {
					BaseLogData[] datas = (BaseLogData[]) reader.readObject();
					List<BaseLogData> dontDeletes = new ArrayList<>();
					for (BaseLogData data : datas) {
						if (!isDelete(data, filters, fun)) {
							dontDeletes.add(data);
						}
					}
					writer.writeObject(dontDeletes.toArray(new BaseLogData[0]));
					writer.flush();
				} catch (Exception e) {
					e.printStackTrace();
					break;
				}
			}
		} finally {
			MiscUtil.close(writer);
			MiscUtil.close(reader);
			// The temp file replaces the original whenever it was created, including after a read
			// error, so records not yet copied at that point are lost.
			if (tempFile.exists()) {
				FileUtil.delete(dataFile);
				tempFile.renameTo(dataFile);
				FileUtil.delete(tempFile);
			}
		}
	}

	/**
	 * Split files are the other files in the same directory whose name without extension starts
	 * with the log's name without extension.
	 */
	private static List<File> getSplitFiles(String logPath) {
		List<File> splitFiles = new ArrayList<>();
		try {
			File logFile = new File(logPath);
			File logDir = logFile.getParentFile();
			for (File file : logDir.listFiles()) {
				if (FileUtil.getFileNameWithoutExtension(file.getName()).startsWith(FileUtil.getFileNameWithoutExtension(logFile.getName())) && !file.getName().equals(logFile.getName())) {
					splitFiles.add(file);
				}
			}
			// Sorted by the integer after the last "_", largest first, and a name without such a
			// number counts as 0. Example: error_1.dat and error_3.dat are read as error_3 then
			// error_1.
			splitFiles.sort(new Comparator<File>() {

				@Override
				public int compare(File o1, File o2) {
					String fileName1 = FileUtil.getFileNameWithoutExtension(o1.getName());
					String fileName2 = FileUtil.getFileNameWithoutExtension(o2.getName());
					int fileNum1 = 0;
					try {
						fileNum1 = Integer.parseInt(fileName1.substring(fileName1.lastIndexOf("_") + 1));
					} catch (Exception e) {
					}
					int fileNum2 = 0;
					try {
						fileNum2 = Integer.parseInt(fileName2.substring(fileName2.lastIndexOf("_") + 1));
					} catch (Exception e) {
					}
					return fileNum2 - fileNum1;
				}
			});
		} catch (Throwable e) {
		}
		return splitFiles;
	}

	/**
	 * Reads three sources in order: serialized error data, the dmfldr bad file paired with its log
	 * messages, and the tagged file. Failures in the last two are ignored.
	 */
	private static void readErrorDatas(Paths paths, String tableName, String filterText, ExFunction<BaseLogData, Boolean> fun,
			boolean compressErrorData, boolean showError) throws Exception {
		String dataPath = paths.getErrorDataPath();
		String fldrBadPath = paths.getFldrBadPath();
		String fldrLogPath = paths.getFldrLogPath();
		String javaFldrBadPath = paths.getJavaFldrBadPath();

		try {
			BaseFilter filter = null;
			// No filter is built when both arguments are null, so every record is passed on.
			if (tableName != null || filterText != null) {
				filter = new DataFilter(tableName, filterText);
			}
			readDatas(dataPath, filter, fun, compressErrorData);
		} catch (Throwable e) {
			// Only an EOFException on compressed data with showError set is reported. Any other
			// failure ends this source silently.
			if (e instanceof EOFException && compressErrorData && showError) {
				throw new Exception(ERROR_DATA_FAIL);
			}
		}

		if (StringUtil.isNotEmpty(fldrBadPath) && new File(fldrBadPath).exists()) {
			try {
				// The dmfldr source is filtered by table name only, ignoring quotes. filterText
				// does not apply to it.
				readFldrBadDatas(fldrBadPath, fldrLogPath, tableName, fun);
			} catch (Throwable e) {
			}
		}
		if (StringUtil.isNotEmpty(javaFldrBadPath) && new File(javaFldrBadPath).exists()) {
			try {
				readJavaFldrBadDatas(javaFldrBadPath, tableName, filterText, fun);
			} catch (Throwable e) {
			}
		}
	}

	/**
	 * Parses the tagged file into ErrorData records, filters them and passes them to fun, ignoring
	 * its return value. The encoding is detected from the file and falls back to EXPORT_ENCODING.
	 */
	private static void readJavaFldrBadDatas(String javaFldrBadPath, String tableName, String filterText, ExFunction<BaseLogData, Boolean> fun)
			throws Throwable {
		FileInputStream io = null;
		InputStreamReader reader = null;
		try {
			io = new FileInputStream(javaFldrBadPath);
			String encode = EXPORT_ENCODING;
			try {
				encode = FileUtil.getFileEncode(new File(javaFldrBadPath));
			} catch (Exception e2) {
			}
			reader = new InputStreamReader(io, encode);
			BufferedReader br = new BufferedReader(reader);
			String line;
			ErrorData data = null;
			String curType;
			StringBuilder value = new StringBuilder();
			String lastType = null;
			// Blank lines are skipped. A tagged line closes the open field and starts a new one.
			while ((line = br.readLine()) != null) {
				if (StringUtil.isEmpty(line)) {
					continue;
				}
				curType = null;
				if (line.startsWith(JAVA_FLDR)) {
					curType = JAVA_FLDR;
				} else if (line.startsWith(JAVA_DATA)) {
					curType = JAVA_DATA;
				} else if (line.startsWith(JAVA_REASON)) {
					curType = JAVA_REASON;
				}
				// A record is emitted only when the field after its successor's table name starts.
				// Trace of "[DMFLDR]T1", "[REASON]r", "[DATA]d", "[DMFLDR]T2", "[DATA]e": T1 is
				// created at [REASON], gets r and d, and is emitted at the second [DATA]. T2 gets
				// e and is emitted after the loop.
				if (curType != null && lastType != null) {
					if (StringUtil.equals(lastType, JAVA_FLDR)) {
						// The table must equal tableName exactly when one is given. filterText
						// must be a case-insensitive substring of the table name when it is given.
						if (data != null && (StringUtil.isEmpty(tableName) || StringUtil.equals(data.getTableName(), tableName))
								&& (StringUtil.isEmpty(filterText) || StringUtil.containsIgnoreCase(data.getTableName(), filterText))) {
							fun.apply(data);
						}
						data = new ErrorData();
						data.setTableName(value.toString());
					} else if (StringUtil.equals(lastType, JAVA_DATA)) {
						data.setDataRow(value.toString());
					} else if (StringUtil.equals(lastType, JAVA_REASON)) {
						data.setException(value.toString());
					}
					value.delete(0, value.length());
				}
				if (curType != null) {
					lastType = curType;
					// The tag is stripped, so the field holds only the text after it.
					line = line.substring(curType.length());
				}
				// Continuation lines are joined with the platform line separator.
				if (value.length() > 0) {
					value.append(StringUtil.LINE_SEPARATOR);
				}
				value.append(line);
			}
			// A file with no field text at all emits nothing.
			if (value.length() == 0) {
				return;
			}
			// Stores the last open field, then applies the same filter to the final record.
			if (StringUtil.equals(lastType, JAVA_FLDR)) {
				data.setTableName(value.toString());
			} else if (StringUtil.equals(lastType, JAVA_DATA)) {
				data.setDataRow(value.toString());
			} else if (StringUtil.equals(lastType, JAVA_REASON)) {
				data.setException(value.toString());
			}
			if (data != null && (StringUtil.isEmpty(tableName) || StringUtil.equals(data.getTableName(), tableName))
					&& (StringUtil.isEmpty(filterText) || StringUtil.containsIgnoreCase(data.getTableName(), filterText))) {
				fun.apply(data);
			}
		} finally {
			MiscUtil.close(io);
			MiscUtil.close(reader);
		}
	}

	/**
	 * Rows are paired with messages by order: the n-th bad row of a table takes the n-th message
	 * logged for it. This holds only when both files list a table's rows in the same order.
	 */
	private static void readFldrBadDatas(String badFile, String logFile, String tableName, ExFunction<BaseLogData, Boolean> fun) throws Throwable {
		//读取fldr日志
		Map<String, List<String>> logMap = new HashMap<>();
		try {
			// A missing or unreadable log just leaves the rows without exception text.
			getFldrLogs(logFile, tableName, logMap);
		} catch (Throwable e1) {
		}
		doReadFldFile(badFile, line -> {
			if (StringUtil.isEmpty(line) || StringUtil.isEmpty(StringUtil.trim(line))) {
				return true;
			}
			// The bad file's header line is passed as its own record and ignored here.
			if (line.toUpperCase().indexOf("DMFLDR BAD FILE") != -1) {
				return true;
			}
			//解析错误数据
			ErrorData data = parseErrorDataFromFldr(line);
			if (data == null) {
				return true;
			}
			// Quotes are removed from both names before comparing, so "\"DB\".\"T\"" and "DB.T"
			// match.
			if (StringUtil.isNotEmpty(tableName) && !data.getTableName().replace("\"", "").equals(tableName.replace("\"", ""))) {
				return true;
			}
			//提取fldr日志返回的错误信息
			List<String> errMsgs = logMap.get(data.getTableName());
			if (errMsgs != null && errMsgs.size() > 0) {
				// Removes the head of the list so the next row of the same table takes the next
				// message.
				data.setException(errMsgs.get(0));
				errMsgs.remove(0);
			}
			if (fun != null) {
				fun.apply(data);
			}
			return true;
		});
	}

	/**
	 * Splits a dmfldr text file into records and calls fun on each. The encoding comes from
	 * EncodingDetector, given 10000 as its second argument, and is mapped through
	 * Encoding.javaname.
	 */
	private static void doReadFldFile(String badFile, ExFunction<String, Boolean> fun) throws Throwable {
		FileInputStream io = null;
		InputStreamReader reader = null;
		try {
			EncodingDetector encodingDetector = new EncodingDetector();
			int type = encodingDetector.detectEncoding(new File(badFile), 10000);
			String encoding = Encoding.javaname[type];
			io = new FileInputStream(badFile);
			reader = new InputStreamReader(io, encoding);
			BufferedReader br = new BufferedReader(reader);
			String line;
			StringBuilder dataLine = new StringBuilder();
			boolean isData = false;
			while ((line = br.readLine()) != null) {
				// Blank lines are skipped only between records. Inside a record they are kept.
				if (!isData && (StringUtil.isEmpty(line) || StringUtil.isEmpty(StringUtil.trim(line)))) {
					continue;
				}
				// A line containing "DMFLDR BAD FILE", in any case, is passed alone and stops
				// collecting. The partly built record stays buffered until the next "dmfldr" line
				// or the end of the file.
				if (line.toUpperCase().indexOf("DMFLDR BAD FILE") != -1) {
					fun.apply(line);
					isData = false;
					continue;
				}
				// A line starting with "dmfldr", in any case, starts a new record and flushes the
				// previous one. Lines outside a record that do not start this way are dropped.
				if (StringUtil.startWithIgnoreCase(line, "dmfldr")) {
					if (dataLine.length() > 0) {
						// Drops the last separator-length characters of the record. Records are
						// expected to be followed by a blank line, as deleteFldrLine writes them,
						// and that line adds only a separator. The last record at end of file is
						// passed untrimmed.
						fun.apply(dataLine.substring(0, dataLine.length() - StringUtil.LINE_SEPARATOR.length()));
					}
					dataLine.delete(0, dataLine.length());
					isData = true;
				}
				if (isData) {
					if (dataLine.length() > 0) {
						dataLine.append(StringUtil.LINE_SEPARATOR);
					}
					dataLine.append(line);
				}
			}
			if (dataLine.length() > 0) {
				fun.apply(dataLine.toString());
			}
		} finally {
			MiscUtil.close(io);
			MiscUtil.close(reader);
		}
	}

	private static ErrorData parseErrorDataFromFldr(String line) {
		//格式为: dmfldr 目标端库名->目标端表名 数据行. 其中目标端库名和表名可能为中文, 因此不能简单的使用最后一个空格来识别数据行
		String[] str = parseBadFileTableAndData(line);
		if (str == null) {
			return null;
		}
		String badTableName = str[0];
		String errorDataStr = str[1];
		// A line with a table name but no data after it gives no record.
		if (errorDataStr == null) {
			return null;
		}

		ErrorData data = new ErrorData();
		data.setTableName(badTableName);
		data.setDataRow(buildErrorDataStrFromFldr(errorDataStr));
		return data;
	}

	private static String buildErrorDataStrFromFldr(String errorDataStr) {
		// Fields are split on "|", wrapped in double quotes after SQLUtil.processQuoteOfName, and
		// joined by commas. String.split drops trailing empty fields, so "1|a b|" becomes "1","a
		// b".
		String[] errStrs = errorDataStr.split("\\|");
		StringBuilder row = new StringBuilder();
		for (int i = 0; i < errStrs.length; i++) {
			row.append("\"").append(SQLUtil.processQuoteOfName(errStrs[i], "\"")).append("\"");
			if (i != errStrs.length - 1) {
				row.append(",");
			}
		}
		return row.toString();
	}

	private static String[] parseBadFileTableAndData(String line) {
		// Lines shorter than 28 characters are not records.
		if (line.length() < 28) {
			return null;
		}
		// The first 27 characters are dropped unread and the rest is trimmed. For a remainder
		// "DB->T 1|x" the table token is "DB->T" and the data is "1|x".
		line = line.substring(27).trim();
		int index = line.indexOf(" ");
		if (index == -1) {
			return null;
		}
		String badTableName = line.substring(0, index).trim();
		if (badTableName.startsWith("$DTS_")) {
			// Example: "$DTS_DB->T_12" loses the prefix and the last "_" suffix, giving "DB->T",
			// which the next step turns into "DB.T".
			badTableName = badTableName.substring("$DTS_".length(), badTableName.lastIndexOf("_"));
		}
		badTableName = badTableName.replace("->", ".");
		String data = null;
		try {
			data = line.substring(index + 1);
		} catch (Exception e) {
		}
		return new String[] { badTableName, data };
	}

	/**
	 * Groups the message text of each log record by parsed table name, in file order. The keys are
	 * parsed the same way as the bad-file names, so readFldrBadDatas finds them.
	 */
	private static void getFldrLogs(String logFile, String tableName, Map<String, List<String>> map) throws Throwable {
		if (StringUtil.isEmpty(logFile)) {
			return;
		}
		doReadFldFile(logFile, line -> {
			if (StringUtil.isEmpty(line)) {
				return true;
			}
			//格式为: dmfldr 目标端库名->目标端表名 报错信息. 其中目标端库名和表名可能为中文, 因此不能简单的使用最后一个空格来识别数据行
			String[] strs = parseBadFileTableAndData(line);
			if (strs == null) {
				return true;
			}
			String badTableName = strs[0];
			// A given tableName is compared with quotes removed, as in readFldrBadDatas.
			if (StringUtil.isNotEmpty(tableName) && !badTableName.replace("\"", "").equals(tableName.replace("\"", ""))) {
				return true;
			}
			String errorMsg = strs[1];
			if (map.get(badTableName) == null) {
				map.put(badTableName, new ArrayList<>());
			}
			map.get(badTableName).add(errorMsg);
			return true;
		});
	}

	private static boolean isDelete(BaseLogData data, List<BaseFilter> filters, ExFunction<BaseLogData, Boolean> fun) throws Exception {
		// A record is kept when every filter reports it as filtered; otherwise it is deleted, and
		// fun sees it just before removal.
		if (filters.stream().allMatch(filter -> {
			return filter.isFiltered(data);
		})) {
			// allMatch is true for an empty list, but every caller deletes the whole file before
			// reaching here when there are no filters.
			return false;
		}
		if (fun != null) {
			fun.apply(data);
		}
		return true;
	}

	/**
	 * Rewrites a dmfldr bad file or log without the records isDelete removes. Records that cannot
	 * be parsed, such as short lines, are always kept.
	 */
	private static void deleteFldrLine(String logPath, List<BaseFilter> filters, ExFunction<BaseLogData, Boolean> fun) throws Throwable {
		if (filters == null || filters.size() == 0) {
			FileUtil.delete(logPath);
			return;
		}
		File logFile = new File(logPath);
		// 先把原纪录文件改名为temp结尾文件，
		File tempFile = new File(new StringBuilder(logPath).append("_temp").toString());
		try {
			tempFile.createNewFile();
			// The original is moved to "_temp", so the new file at the original path is written
			// from scratch.
			FileUtil.move(logFile, tempFile);
			FileUtil.delete(logFile);

			EncodingDetector encodingDetector = new EncodingDetector();
			int type = encodingDetector.detectEncoding(tempFile, 10000);
			// The rewrite keeps the encoding detected from the moved file.
			String encoding = Encoding.javaname[type];
			OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(logFile, true), encoding);
			try {
				List<String> writeLines = new ArrayList<>();
				doReadFldFile(tempFile.getCanonicalPath(), line -> {
					String[] strs = parseBadFileTableAndData(line);
					// Parsed records become ErrorData without exception text, so fun sees only the
					// table and the quoted row.
					boolean keep = strs == null;
					if (!keep) {
						String badTableName = strs[0];
						ErrorData data = new ErrorData();
						data.setTableName(badTableName);
						data.setDataRow(buildErrorDataStrFromFldr(strs[1]));
						keep = !isDelete(data, filters, fun);
					}
					// At most one kept record is pending. When a new one arrives, the pending one
					// is written followed by a blank line, which keeps doReadFldFile's trailing
					// trim valid.
					if (keep) {
						if (writeLines.size() > 0) {
							for (String pendingLine : writeLines) {
								writer.write(new StringBuilder(pendingLine).append(StringUtil.LINE_SEPARATOR).append(StringUtil.LINE_SEPARATOR).toString());
							}
							writeLines.clear();
						}
						writeLines.add(line);
					}
					return true;
				});
				// The last kept record is written without a trailing separator.
				for (String writeLine : writeLines) {
					writer.write(writeLine);
				}
			} finally {
				MiscUtil.close(writer);
			}
		} finally {
			// The temp copy is removed on every path, once the rewrite has finished or failed.
			FileUtil.delete(tempFile);
		}
	}

	/**
	 * Rewrites the tagged file without the deleted records, in the encoding detected from the
	 * moved copy. Every kept record is re-read with no table filter.
	 */
	private static void deleteJavaFldrLine(String javaFldrPath, List<BaseFilter> filters, ExFunction<BaseLogData, Boolean> fun) throws Throwable {
		if (filters == null || filters.size() == 0) {
			FileUtil.delete(javaFldrPath);
			return;
		}
		File dataFile = new File(javaFldrPath);
		// 先把原纪录文件改名为temp结尾文件，
		File tempFile = new File(new StringBuilder(javaFldrPath).append("_temp").toString());
		try {
			tempFile.createNewFile();
			FileUtil.move(dataFile, tempFile);
			String encoding = FileUtil.getFileEncode(tempFile);
			OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(dataFile, true), encoding);
			try {
				readJavaFldrBadDatas(tempFile.getAbsolutePath(), null, null, data -> {
					if (!isDelete(data, filters, fun)) {
						ErrorData errorData = (ErrorData) data;
						// Kept records with no table name are dropped, because the rewrite could
						// not open them with a [DMFLDR] line.
						if (StringUtil.isEmpty(errorData.getTableName())) {
							return true;
						}
						// Fields are rewritten as [DMFLDR], then [REASON], then [DATA]. Empty
						// reason or data is omitted, which readJavaFldrBadDatas accepts.
						writer.write(new StringBuilder(JAVA_FLDR).append(errorData.getTableName()).append(StringUtil.LINE_SEPARATOR).toString());
						if (StringUtil.isNotEmpty(errorData.getException())) {
							writer.write(new StringBuilder(JAVA_REASON).append(errorData.getException()).append(StringUtil.LINE_SEPARATOR).toString());
						}
						if (StringUtil.isNotEmpty(errorData.getDataRow())) {
							writer.write(new StringBuilder(JAVA_DATA).append(errorData.getDataRow()).append(StringUtil.LINE_SEPARATOR).toString());
						}
					}
					return true;
				});
			} finally {
				MiscUtil.close(writer);
			}
		} finally {
			FileUtil.delete(tempFile);
		}
	}

	/**
	 * Reads with FileReader, that is, in the platform default charset, and copies into an already
	 * open writer.
	 */
	private static void copy(String fromFileName, OutputStreamWriter toWriter) throws Exception {
		FileReader reader = null;
		try {
			reader = new FileReader(new File(fromFileName));
			FileUtil.copy(reader, toWriter);
		} finally {
			MiscUtil.close(reader);
		}
	}

	private static void exportCompareDiffSqls(IPluginer pluginer, int taskId, BaseItem item, Paths paths, BaseFilter filter, Writer writer)
			throws Exception {
		try {
			// The AtomicBoolean lets the lambda route only the first diff through the
			// generateCompareDataSql overload with the extra true argument.
			AtomicBoolean first = new AtomicBoolean(true);
			readCompareDiffs(taskId, paths, filter, data -> {
				String sql = "";
				if (first.get()) {
					sql = SqlGenerator.generateCompareDataSql(pluginer, item, (CompareDiff) data, true);
					first.set(false);
				} else {
					sql = SqlGenerator.generateCompareDataSql(pluginer, item, (CompareDiff) data);
				}
				writer.write(sql);
				return true;
			}, -1, -1, false, pluginer == null ? 64 : pluginer.getMetaData().getPrivateConfig().compareDiffValueM, pluginer == null? true : pluginer.getMetaData().getPrivateConfig().compressDiffData);
		} catch (Exception e) {
			// Errors are printed and swallowed, so the writer keeps whatever was produced before
			// the failure.
			e.printStackTrace();
		}
	}

	/**
	 * Routes one diff by type to its section file and flushes after each record. Any other type
	 * writes nothing. String.valueOf prints a missing value as "null".
	 */
	private static void writeCompareDiffToTxt(BaseItem item, BaseLogData data, OutputStreamWriter diffWriter, OutputStreamWriter onlySourceWriter,
			OutputStreamWriter onlyDestWriter, String diffSourceMark, String diffDestMark) throws Exception {
		try {
			CompareDiff diff = (CompareDiff) data;
			CompareObject source = diff.getSourceDetail() == null ? null : diff.getSourceDetail();
			CompareObject dest = diff.getDestDetail() == null ? null : diff.getDestDetail();
			String sourceData = source == null ? null : source.getDisplayValue();
			String destData = dest == null ? null : dest.getDisplayValue();
			// * 标识类型(1:不同,2:仅目标存在,0:仅源存在)
			if (diff.getType() == CompareDiff.DIFF_TYPE_LEFT) {
				onlySourceWriter.write(new StringBuilder(String.valueOf(sourceData)).append(StringUtil.LINE_SEPARATOR).toString());
				onlySourceWriter.flush();
			} else if (diff.getType() == CompareDiff.DIFF_TYPE_RIGHT) {
				onlyDestWriter.write(new StringBuilder(String.valueOf(destData)).append(StringUtil.LINE_SEPARATOR).toString());
				onlyDestWriter.flush();
			} else if (diff.getType() == CompareDiff.DIFF_TYPE_DIFF) {
				// Each differing pair takes four lines: source mark, source value, destination
				// mark, destination value.
				diffWriter.write(new StringBuilder(diffSourceMark).append(StringUtil.LINE_SEPARATOR).append(sourceData).append(StringUtil.LINE_SEPARATOR).toString());
				diffWriter.write(new StringBuilder(diffDestMark).append(StringUtil.LINE_SEPARATOR).append(destData).append(StringUtil.LINE_SEPARATOR).toString());
				diffWriter.flush();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the sheet with this name if it exists. Otherwise it creates one with the headers in
	 * row 0.
	 */
	private static Object getCompareDiffSheet(ExcelWriter writer, Object workbook, String sheetName, String[] headers) {
		Object sheet = writer.findSheetByName(workbook, sheetName);
		if (sheet != null) {
			return sheet;
		}
		int sheetIndex = writer.getSheetCount(workbook);
		sheet = writer.createSheet(workbook, sheetName, sheetIndex);
		// Widths are in 1/256 of a character, so 100 * 256 is about 100 characters, for column 0
		// and, with two headers, column 1. A sheet is created on first use and added after the
		// existing ones.
		writer.setColumnWidth(sheet, 0, 100 * 256);
		if (headers.length > 1) {
			writer.setColumnWidth(sheet, 1, 100 * 256);
		}
		int row = 0;
		for (int i = 0; i < headers.length; i++) {
			writer.setCellValue(sheet, row, i, headers[i], null);
		}
		return sheet;
	}

	/**
	 * Places one diff on a per-item sheet named after the source object with "_diff",
	 * "_only_source" or "_only_dest" appended. A null name becomes "null" through String.valueOf.
	 */
	private static void writeCompareDiffToExcel(BaseItem item, BaseLogData data, ExcelWriter writer, Object workbook, AtomicInteger diffRow,
			AtomicInteger onlySourceRow, AtomicInteger onlyDestRow) throws Exception {
		try {
			CompareDiff diff = (CompareDiff) data;
			CompareObject source = diff.getSourceDetail() == null ? null : diff.getSourceDetail();
			CompareObject dest = diff.getDestDetail() == null ? null : diff.getDestDetail();
			String sourceData = source == null ? null : source.getDisplayValue();
			String destData = dest == null ? null : dest.getDisplayValue();
			// * 标识类型(1:不同,2:仅目标存在,0:仅源存在)
			String sheetName = item.getSourceObjectName();
			Object sheet = null;
			if (diff.getType() == CompareDiff.DIFF_TYPE_DIFF) {
				// Each sheet stops taking rows once its counter passes 65535, the row limit of the
				// .xls format. Counters are kept per diff type and start at 1, below the header row.
				if (diffRow.get() > 65535) {
					// Later diffs of this type are dropped silently. The counter is checked before
					// each write, so the last row written is 65535.
					return;
				}
				sheet = getCompareDiffSheet(writer, workbook, new StringBuilder(String.valueOf(sheetName)).append("_diff").toString(),
						new String[] { Messages.getMessage("dts.dialog.CompareResultDialog.table.diffdata.source"),
								Messages.getMessage("dts.dialog.CompareResultDialog.table.diffdata.dest") });
				writer.setCellValue(sheet, diffRow.get(), 0, sourceData, null);
				writer.setCellValue(sheet, diffRow.get(), 1, destData, null);
				diffRow.addAndGet(1);
				return;
			} else if (diff.getType() == CompareDiff.DIFF_TYPE_LEFT) {
				if (onlySourceRow.get() > 65535) {
					return;
				}
				sheet = getCompareDiffSheet(writer, workbook, new StringBuilder(String.valueOf(sheetName)).append("_only_source").toString(),
						new String[] { Messages.getMessage("dts.dialog.CompareResultDialog.table.diffdata.source") });
				writer.setCellValue(sheet, onlySourceRow.get(), 0, sourceData, null);
				onlySourceRow.addAndGet(1);
				return;
			} else if (diff.getType() == CompareDiff.DIFF_TYPE_RIGHT) {
				if (onlyDestRow.get() > 65535) {
					return;
				}
				sheet = getCompareDiffSheet(writer, workbook, new StringBuilder(String.valueOf(sheetName)).append("_only_dest").toString(),
						new String[] { Messages.getMessage("dts.dialog.CompareResultDialog.table.diffdata.dest") });
				writer.setCellValue(sheet, onlyDestRow.get(), 0, destData, null);
				onlyDestRow.addAndGet(1);
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param taskId
	 * @param paths
	 * @param filter
	 * @param fun
	 * @param curPageNumber
	 * @param pageSize 为-1时读取全部数据
	 * @param needCount 未使用, 分页读取时总是统计总数
	 * @param diffValueSize 未使用
	 * @param compressDiffData
	 * @return 当pageSize为-1时返回null，否则返回满足条件的总数目和当前页面包含的比较结果
	 * @throws Exception
	 */
	public static PageDatas<BaseLogData> readCompareDiffs(long taskId, Paths paths, BaseFilter filter, ExFunction<BaseLogData, Boolean> fun,
			long curPageNumber, long pageSize, boolean needCount, int diffValueSize, boolean compressDiffData) throws Exception {
		// When the comparison path is a directory, the file for this task id inside it is read
		// instead.
		String dataPath = paths.getCompareDataPath();
		if (new File(dataPath).isDirectory()) {
			dataPath = paths.getCompareDataPath(String.valueOf(taskId));
		}
		// The wrapper always returns true and discards fun's result, so a caller cannot stop a
		// comparison read early.
		ExFunction<BaseLogData, Boolean> compareFun = data -> {
			if (fun != null) {
				fun.apply(data);
			}
			return true;
		};
		// pageSize -1 streams every record to fun and returns null. Any other size returns one
		// page, always with the total count.
		if (pageSize == -1) {
			readDatas(dataPath, filter, compareFun, compressDiffData);
			return null;
		} else {
			return readDatas(dataPath, filter, compareFun, compressDiffData, curPageNumber, pageSize, true);
		}
	}

}

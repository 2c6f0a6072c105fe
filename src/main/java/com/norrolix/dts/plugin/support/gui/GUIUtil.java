/*
 * Static helpers for the plugin's SWT/JFace screens: they check typed-in text and numbers against
 * localized error messages, pick icons and colors for item and compare-diff types, run
 * save-to-file and long jobs through a file dialog and a progress dialog, and send a task's errors
 * or details to the dialog that fits the plugin type. saveToFile builds its filters from the
 * FILE_TYPE_* constants and asks before overwriting. It then either calls the callback directly or
 * hands it to progressExecute, which shows failures through the task's handleException.
 * viewStorageTaskView turns a stored task's error fields into an exception and passes it on to
 * viewTaskError.
 */
package com.norrolix.dts.plugin.support.gui;

import com.norrolix.common.cutil.CStringUtil;
import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.dialog.ProgressDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.util.ColorFactory;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.task.TaskStatus;
import com.norrolix.common.util.DateUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.dts.Globals;
import com.norrolix.dts.agent.model.DtsAgentInfo;
import com.norrolix.dts.api.DtsApiService;
import com.norrolix.dts.core.function.EmptyFunction;
import com.norrolix.dts.core.function.ExFunction;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.DtsShowableTask;
import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.model.PluginParam;
import com.norrolix.dts.core.model.PluginType;
import com.norrolix.dts.core.model.StorageTask;
import com.norrolix.dts.core.model.TransformItem;
import com.norrolix.dts.core.model.compare.CompareDiff;
import com.norrolix.dts.core.model.convert.ConvertItem;
import com.norrolix.dts.core.model.estimate.EstimateItem;
import com.norrolix.dts.core.service.TransformServiceException;
import com.norrolix.dts.core.syntax.IBundleURLConverter;
import com.norrolix.dts.plugin.support.gui.dialog.DtsExceptionDialog;
import com.norrolix.dts.plugin.support.gui.dialog.DtsWarnListDialog;
import com.norrolix.dts.plugin.support.gui.dialog.ErrorDataExceptionDialog;
import com.norrolix.dts.plugin.support.gui.dialog.TaskDetailDialog;
import com.norrolix.dts.plugin.support.gui.dialog.compare.CompareResultDialog;
import com.norrolix.dts.plugin.support.gui.dialog.compare.CompareTaskDetailDialog;
import com.norrolix.dts.plugin.support.gui.dialog.convert.ConvertTaskDetailDialog;
import com.norrolix.dts.plugin.support.gui.dialog.convert.ConvertedResultCompareDialog;
import com.norrolix.dts.plugin.support.gui.dialog.estimate.EstimateSqlDetailDialog;
import com.norrolix.dts.plugin.support.gui.dialog.estimate.EstimateTaskDetailDialog;
import com.norrolix.dts.plugin.support.task.TaskType;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.resource.image.Images;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.sql.SQLException;
import java.util.Date;
import java.util.function.Consumer;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class GUIUtil {
	/**
	 * Throws a checked Exception whose message is the localized empty-field text with name filled
	 * in; returns normally when text has content.
	 */
	public static void checkEmpty(String text, String name) throws Exception {
		if (StringUtil.isEmpty(text))
			throw new Exception(Messages.getMessage("dts.error.isEmpty", new Object[] { name }));
	}

	/**
	 * Cuts the name at its first "(", so "Timeout(s)" becomes "Timeout"; a name without a
	 * parenthesis comes back unchanged, and name must not be null because indexOf is called on it
	 * directly.
	 */
	public static String processName(String name) {
		int index = name.indexOf("(");
		if (index != -1)
			name = name.substring(0, index);
		return name;
	}

	/**
	 * Parses the field text as an int that must lie in the inclusive range [min, max] and returns
	 * it; with min 1 and max 100, both "abc" and "0" throw the same range message naming the
	 * stripped field.
	 */
	public static int checkInteger(String str, String name, int min, int max) throws Exception {
		name = processName(name);
		checkEmpty(str, name);
		// The -1 is never returned: either the parse succeeds or the method throws.
		int value = -1;
		try {
			// Integer.valueOf rejects non-digits and values outside the int range, e.g.
			// "99999999999", and the catch reports both as a range error rather than a format
			// error.
			value = Integer.valueOf(str).intValue();
		} catch (Exception e) {
			throw new Exception(Messages.getMessage("dts.error.range", new Object[] { name, Integer.valueOf(min), Integer.valueOf(max) }));
		}
		if (value < min || value > max)
			throw new Exception(Messages.getMessage("dts.error.range", new Object[] { name, Integer.valueOf(min), Integer.valueOf(max) }));
		return value;
	}

	/**
	 * Tests the pattern by applying DateUtil.parse to the current time; either a thrown exception
	 * or a null result is reported as the localized invalid message for the stripped name.
	 */
	public static void checkDatetimePattern(String pattern, String name) throws Exception {
		name = processName(name);
		Date date = null;

		try {
			date = DateUtil.parse(new Date(), pattern);
		} catch (Exception e) {
			throw new Exception(Messages.getMessage("dts.error.is_invalid", new Object[] { name }));
		}

		if (date == null)
			throw new Exception(Messages.getMessage("dts.error.is_invalid", new Object[] { name }));
	}

	/**
	 * Maps an ItemType constant to its ImageFactory icon; QUERY shares the table icon and both
	 * synonym kinds share one icon, while types not listed, such as ItemType.SQL, yield null, so
	 * callers must handle a missing image.
	 */
	public static Image getItemImage(int itemType) {
		switch (itemType) {
		case ItemType.QUERY:
		case ItemType.TABLE:
			return ImageFactory.getImage(Images.TABLE);
		case ItemType.VIEW:
			return ImageFactory.getImage(Images.VIEW);
		case ItemType.SCHEMA:
			return ImageFactory.getImage(Images.SCHEMA);
		case ItemType.SEQUENCE:
			return ImageFactory.getImage(Images.SEQUENCE);
		case ItemType.PROCEDURE:
			return ImageFactory.getImage(Images.PROCEDURE);
		case ItemType.FUNCTION:
			return ImageFactory.getImage(Images.FUNCTION);
		case ItemType.PACKAGE:
			return ImageFactory.getImage(Images.PACKAGE);
		case ItemType.SYNONYM_PRIVATE:
		case ItemType.SYNONYM_PUBLIC:
			return ImageFactory.getImage(Images.SYNONYM);
		case ItemType.CLASS:
			return ImageFactory.getImage(Images.CLASS);
		case ItemType.TRIGGER:
			return ImageFactory.getImage(Images.TRIGGER);
		case ItemType.MVIEW:
			return ImageFactory.getImage(Images.MATERIALIZED_VIEW);
		case ItemType.TYPE:
			return ImageFactory.getImage(Images.TYPE);
		case ItemType.DIRECTORY:
			return ImageFactory.getImage(Images.DIRECTORY);
		case ItemType.CONTEXT:
			return ImageFactory.getImage(Images.CONTEXT);
		case ItemType.JOB:
			return ImageFactory.getImage(Images.JOB);
		case ItemType.PROGRAM:
			return ImageFactory.getImage(Images.PROGRAM);
		case ItemType.SCHEDULE:
			return ImageFactory.getImage(Images.SCHEDULE);
		case ItemType.TABLE_SAPCE:
			return ImageFactory.getImage(Images.TABLE_SPACE);
		case ItemType.USER:
			return ImageFactory.getImage(Images.USER);
		case ItemType.ROLE:
			return ImageFactory.getImage(Images.ROLE);
		case ItemType.PROFILE:
			return ImageFactory.getImage(Images.PROFILE);
		}
		return null;
	}

	/**
	 * Uses the dts resource Images class, not the imported tool Images; SAME, UNKNOWN, LEFT (only
	 * source) and RIGHT (only destination) get their own icons, and every other diff type falls
	 * through to the generic difference icon.
	 */
	public static Image getDiffImage(int diffType) {
		if (diffType == CompareDiff.DIFF_TYPE_SAME)
			return ImageFactory.getImage(com.norrolix.dts.resource.image.Images.SAME);
		if (diffType == CompareDiff.DIFF_TYPE_UNKNOWN) {
			return ImageFactory.getImage(com.norrolix.dts.resource.image.Images.UNKNOWN);
		}

		if (diffType == CompareDiff.DIFF_TYPE_LEFT) {
			return ImageFactory.getImage(com.norrolix.dts.resource.image.Images.ONLY_SOURCE);
		}
		if (diffType == CompareDiff.DIFF_TYPE_RIGHT) {
			return ImageFactory.getImage(com.norrolix.dts.resource.image.Images.ONLY_DEST);
		}
		return ImageFactory.getImage(com.norrolix.dts.resource.image.Images.DIFF);
	}

	/**
	 * Unknown is dark yellow and same is dark green; every other type, including only-source and
	 * only-destination, is red.
	 */
	public static Color getDiffColor(int diffType) {
		if (diffType == CompareDiff.DIFF_TYPE_UNKNOWN)
			return ColorFactory.getSystemColor(SWT.COLOR_DARK_YELLOW);
		if (diffType == CompareDiff.DIFF_TYPE_SAME) {
			return ColorFactory.getSystemColor(SWT.COLOR_DARK_GREEN);
		}

		return ColorFactory.getSystemColor(SWT.COLOR_RED);
	}

	/**
	 * Keys shared by getFilterNames, getFilterExts and getFilterSuffix; a value outside 1 to 6
	 * makes the first two return null, so saveToFile quietly does nothing.
	 */
	public static final int FILE_TYPE_EXCEL = 1, FILE_TYPE_HTML = 2, FILE_TYPE_TXT = 3, FILE_TYPE_ZIP = 4, FILE_TYPE_XML = 5, FILE_TYPE_SQL = 6;

	/**
	 * Same flow as saveToFile, but the callback runs inside a progress dialog carrying the given
	 * title.
	 */
	public static void saveToFileWithProgress(Shell shell, int fileType, ExFunction<String, Boolean> fun, String title) {
		saveToFile(shell, fileType, fun, title, true);
	}

	/**
	 * Runs the callback straight away on the calling thread, with no progress dialog and no title.
	 */
	public static void saveToFile(Shell shell, int fileType, ExFunction<String, Boolean> fun) {
		saveToFile(shell, fileType, fun, null, false);
	}

	/**
	 * The callback receives the chosen path and its Boolean result is ignored; success is judged
	 * only by whether it throws.
	 */
	private static void saveToFile(Shell shell, int fileType, ExFunction<String, Boolean> fun, String title, boolean progress) {
		FileDialog dlg = new FileDialog(shell, SWT.SAVE);
		String[] filterNames = getFilterNames(fileType);
		String[] filterExts = getFilterExts(fileType);
		// An unknown file type returns before the dialog is even created, so the user sees
		// nothing.
		if (filterNames == null || filterExts == null)
			return;

		dlg.setFilterNames(filterNames);
		dlg.setFilterExtensions(filterExts);
		String fileName = dlg.open();
		// A null path means the user cancelled the file dialog.
		if (fileName == null)
			return;

		File file = new File(fileName);

		// Declining the overwrite prompt returns before the callback runs, so the existing file is
		// left as it was.
		if (file.exists()) {
			boolean overwrite = SimpleMessageDialog.openConfirm(shell, Messages.getMessage("general.io.file.overwrite", new Object[] { fileName }));
			if (!overwrite) {
				return;
			}
		}
		if (progress) {
			// Any Throwable from the callback, Errors included, is wrapped in an Exception so it
			// can leave the lambda; Exception(Throwable) uses cause.toString() as its message, so
			// the error box shows text like "java.io.IOException: disk full" instead of the
			// export-failed dialog.
			progressExecute(shell, title, () -> {
				try {
					fun.apply(fileName);
				} catch (Throwable e) {
					throw new Exception(e);
				}
				return null;
			}, () -> {
				SimpleMessageDialog.openInformation(shell, Messages.getMessage("dts.dialog.ErrorDataDialog.export.success", new Object[] { fileName }));
				return null;
			});
		} else
			try {
				// On this direct path a failure goes to ExceptionDialog with the export-failed
				// title and the full throwable, and no success message is shown.
				fun.apply(fileName);
				SimpleMessageDialog.openInformation(shell, Messages.getMessage("dts.dialog.ErrorDataDialog.export.success", new Object[] { fileName }));
			} catch (Throwable ex) {
				ExceptionDialog.showCommonException(shell, Messages.getMessage("dts.dialog.ErrorDataDialog.export.failed"), ex);
			}
	}

	/**
	 * Non-cancelable variant with no cancel hook.
	 */
	public static void progressExecute(Shell shell, String title, EmptyFunction<Void> execute, EmptyFunction<Void> executeSuccess) {
		progressExecute(shell, title, execute, executeSuccess, false, null);
	}

	/**
	 * Wraps execute in a ProgressDialog.Task and runs it inside the dialog. If that run ends
	 * normally, executeSuccess runs afterwards and any exception it throws is only printed. If
	 * execute fails, the cause goes to handleException as an error box. An InterruptedException is
	 * swallowed, so neither the success callback nor an error box follows.
	 */
	public static void progressExecute(Shell shell, String title, EmptyFunction<Void> execute, EmptyFunction<Void> executeSuccess, boolean isCancelable, EmptyFunction<Void> cancelExecute) {
		ProgressDialog.Task task = new ProgressDialog.Task() {
			public String getName() {
				// The localized label with the title inserted; it names the monitor task in
				// beginTask below.
				return Messages.getMessage("dts.dialog.processdialog.name", new Object[] { getTitle() });
			}

			public boolean isCancelable() {
				return isCancelable;
			}

			public String getTitle() {
				return title;
			}

			public void run() throws Exception {
				execute.apply();
			}

			public void afterFinish() {
			}

			public void handleException(Throwable t) {
				// Only the throwable's message is shown, not its stack trace.
				SimpleMessageDialog.openError(shell, t.getMessage());
			}
		};
		ProgressDialog progressMonitorDialog = new ProgressDialog(shell, task) {
			// The cancel hook runs before the dialog's own cancel handling; its exceptions are
			// printed and do not stop the cancel.
			protected void cancelPressed() {
				if (cancelExecute != null) {
					try {
						cancelExecute.apply();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				super.cancelPressed();
			}
		};

		try {
			// The dialog's cancel ability follows the isCancelable argument through
			// task.isCancelable().
			progressMonitorDialog.run(true, task.isCancelable(), new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					monitor.beginTask(task.getName(), task.getTotalWork());
					try {
						task.run(monitor);
					} catch (Exception ex) {
						// Checked exceptions are wrapped to fit IRunnableWithProgress.run's throws
						// clause; they come back out of progressMonitorDialog.run and are
						// unwrapped in the catch below.
						throw new InvocationTargetException(ex);
					}
				}
			});
			if (executeSuccess != null)
				try {
					executeSuccess.apply();
				} catch (Exception e) {
					e.printStackTrace();
				}
		} catch (InvocationTargetException ex) {
			// getCause() is the exception the task threw, so the error box shows its message
			// rather than the wrapper's.
			task.handleException(ex.getCause());
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Display names run parallel by index to getFilterExts, so both arrays must keep the same
	 * length and order; EXCEL, for example, has three entries in each, and the SQL names are fixed
	 * English rather than localized.
	 */
	private static String[] getFilterNames(int fileType) {
		switch (fileType) {
		case FILE_TYPE_EXCEL:
			return new String[] { Messages.getMessage("file.filter.xls"), Messages.getMessage("file.filter.xlsx"), Messages.getMessage("file.filter.all") };
		case FILE_TYPE_HTML:
			return new String[] { Messages.getMessage("file.filter.html") };
		case FILE_TYPE_TXT:
			return new String[] { Messages.getMessage("file.filter.txt"), Messages.getMessage("file.filter.all") };
		case FILE_TYPE_ZIP:
			return new String[] { Messages.getMessage("file.filter.zip") };
		case FILE_TYPE_XML:
			return new String[] { Messages.getMessage("file.filter.xml") };
		case FILE_TYPE_SQL:
			return new String[] { "Sql Files (*.sql)", "All Files (*.*)" };
		}
		return null;
	}

	private static String[] getFilterExts(int fileType) {
		switch (fileType) {
		case FILE_TYPE_EXCEL:
			return new String[] { "*.xls", "*.xlsx", "*.*" };
		case FILE_TYPE_HTML:
			return new String[] { "*.html" };
		case FILE_TYPE_TXT:
			return new String[] { "*.txt", "*.*;*" };
		case FILE_TYPE_ZIP:
			return new String[] { "*.zip" };
		case FILE_TYPE_XML:
			return new String[] { "*.xml" };
		case FILE_TYPE_SQL:
			return new String[] { "*.sql", "*.*;*" };
		}
		return null;
	}

	/**
	 * The default suffix for each file type; Excel gives ".xls" even though the dialog also offers
	 * .xlsx, and an unknown type gives null.
	 */
	public static String getFilterSuffix(int fileType) {
		switch (fileType) {
		case FILE_TYPE_EXCEL:
			return ".xls";
		case FILE_TYPE_HTML:
			return ".html";
		case FILE_TYPE_TXT:
			return ".txt";
		case FILE_TYPE_ZIP:
			return ".zip";
		case FILE_TYPE_XML:
			return ".xml";
		case FILE_TYPE_SQL:
			return ".sql";
		}
		return null;
	}

	/**
	 * If the task has any warnings, only the warning-list dialog opens and its error is not shown.
	 * Otherwise the stored error text becomes an Exception, and viewTaskError decides which dialog
	 * to open.
	 */
	public static void viewStorageTaskView(Shell shell, PluginParam pluginParam, StorageTask storageTask) {
		Object error;
		if (storageTask.getWarnings() != null && storageTask.getWarnings().size() > 0) {
			Dialog dlg = new DtsWarnListDialog(shell, storageTask.getTaskName(), storageTask.getWarnings());
			dlg.open();
		} else {
			error = new Exception(StringUtil.trim(storageTask.getError()));
			DtsShowableTask task = (new DtsApiService()).getDtsShowableTask(pluginParam, storageTask);
			String errorSql = storageTask.getErrorSql();
			// For transform plugins, tasks other than ANALYZE_TABLE that have no recorded SQL fall
			// back to the showable task's destination SQL.
			if (pluginParam != null && pluginParam.getPluginType() == PluginType.TRANSFORM)
				if (storageTask.getTaskType() != TaskType.ANALYZE_TABLE && StringUtil.isEmpty(errorSql))
					errorSql = task.getDestSql();
			// Empty SQL together with an error code of -1 keeps the plain Exception; any non-empty
			// SQL or any other code, e.g. 942, builds a TransformServiceException around a
			// SQLException carrying that vendor code and a null SQLState, with the SQL attached.
			if (StringUtil.isNotEmpty(errorSql) || storageTask.getErrorCode() != -1) {
				error = new TransformServiceException(new SQLException(StringUtil.trim(storageTask.getError()), (String) null, storageTask.getErrorCode()));
				((TransformServiceException) error).setSql(errorSql);
			}
			viewTaskError(shell, pluginParam, storageTask.getTaskType(), storageTask.getItem(), storageTask.getTaskStatus(), error, storageTask.getWarn(), storageTask.getSource(), task.getFullTableName());
		}
	}

	/**
	 * Shows nothing unless the status ordinal is ERROR or CANCELED or a warning is present. It
	 * then narrows pluginParam to the agent matching source and dispatches the error. A Throwable
	 * goes to a dialog chosen by task type, and a non-blank String is shown as a cancel error.
	 * Failing both, a non-blank warning is shown as a warning.
	 */
	public static void viewTaskError(Shell shell, PluginParam pluginParam, int taskType, BaseItem item, int taskStatus, Object error, Object warning, String source, String fullTableName) {
		if (taskStatus != TaskStatus.ERROR.ordinal() && taskStatus != TaskStatus.CANCELED.ordinal() && warning == null) {
			return;
		}
		DtsAgentInfo tableAgent = null;
		// Agents are matched by comparing toString() with source; the first match wins, and with
		// no match the derived parameter gets null agents.
		if (pluginParam.getAgentInfos() != null) {
			DtsAgentInfo[] agentInfos;
			int length = (agentInfos = pluginParam.getAgentInfos()).length;
			for (int i = 0; i < length; i++) {
				DtsAgentInfo dtsAgentInfo = agentInfos[i];
				if (CStringUtil.equals(dtsAgentInfo.toString(), source)) {
					tableAgent = dtsAgentInfo;
					break;
				}
			}
		}
		if (tableAgent == null) {
			// pluginParam is replaced by the derived one, so every dialog below receives the
			// narrowed agent list; the original must be non-null because its getters are called
			// above.
			pluginParam = PluginParam.getPluginParam(pluginParam, pluginParam.getExecuteId(), null);
		} else {
			pluginParam = PluginParam.getPluginParam(pluginParam, pluginParam.getExecuteId(), new DtsAgentInfo[] { tableAgent });
		}
		if (error instanceof Throwable) {
			Throwable t = (Throwable) error;
			if (taskType == TaskType.ANALYZE_TABLE) {
				// The analyze message is filled with an empty argument; the throwable itself
				// carries the details.
				ErrorDataExceptionDialog.showAnalyzeErrorObj(shell, pluginParam, Messages.getMessage("dts.error.ananlyobject.failed", new Object[] { "" }), t);
			} else if (taskType == TaskType.COPY_DATA) {
				if (t instanceof TransformServiceException) {
					// Only a TransformServiceException updates the static SQLUtil.errorSql; other
					// throwables leave its earlier value in place.
					SQLUtil.errorSql = ((TransformServiceException) t).getSql();
				}
				// When no SQL exception is found, the loop walks to the deepest cause; Exception
				// caused by an IOException with no cause of its own ends on that IOException.
				Throwable t1 = SQLUtil.getSqlException(t);
				if (t1 == null) {
					for (t1 = t; t1.getCause() != null; t1 = t1.getCause())
						;
				}
				String tableName = fullTableName;
				// With no full table name, transform plugins fall back to the transform file's
				// name, which requires item to be a TransformItem.
				if (StringUtil.isEmpty(tableName) && pluginParam.getPluginType() == PluginType.TRANSFORM && ((TransformItem) item).getTransformFile() != null) {
					tableName = ((TransformItem) item).getTransformFile().getDtsFileName();
				}
				ErrorDataExceptionDialog.showErrorData(shell, pluginParam, tableName, t1.getMessage(), t1);
			} else {
				if (t instanceof TransformServiceException) {
					SQLUtil.errorSql = ((TransformServiceException) t).getSql();
				}
				DtsExceptionDialog.showException(shell, pluginParam, taskType, t.getMessage(), t);
			}
		} else if ((error instanceof String) && StringUtil.isNotEmpty(StringUtil.trim((String) error))) {
			SimpleMessageDialog.openError(shell, String.valueOf(Messages.getMessage("warning.task.cancel")) + StringUtil.trim((String) error));
		} else if (warning != null && StringUtil.isNotEmpty(StringUtil.trim((String) warning))) {
			SimpleMessageDialog.openWarning(shell, String.valueOf(Messages.getMessage("warning.info")) + StringUtil.trim((String) warning));
		}
	}

	/**
	 * Resolves element to a DtsShowableTask, fetching one through DtsApiService for a StorageTask
	 * and casting anything else, then picks the dialog by plugin type; a null element or
	 * unresolved task returns without a dialog.
	 */
	public static void openDetailDialog(Shell shell, PluginParam pluginParam, Object element) {
		if (element == null) {
			return;
		}
		DtsShowableTask task = null;
		if (element instanceof StorageTask)
			task = (new DtsApiService()).getDtsShowableTask(pluginParam, (StorageTask) element);
		else {
			task = (DtsShowableTask) element;
		}
		if (task == null) {
			return;
		}
		BaseItem item = task.getItem();
		if (pluginParam.getPluginType() == PluginType.ESTIMATE) {
			// Estimate SQL and slow-SQL items show only their source SQL; other items get the
			// estimate task detail, whose exceptions are printed.
			if (item != null && (item.getItemType() == ItemType.SQL || item.getItemType() == ItemType.SLOW_SQL)) {
				(new EstimateSqlDetailDialog(shell, ((EstimateItem) item).getEstimateStatistic().getSourceSql())).open();
			} else {
				try {
					AbstractDialog dlg = null;
					dlg = new EstimateTaskDetailDialog(shell, pluginParam, task);
					dlg.open();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (pluginParam.getPluginType() == PluginType.COMPARE) {
			try {
				// A compare result of 1 opens the result dialog and returns; if getResult or that
				// dialog throws, the code falls through to the task detail dialog.
				if (task.getResult() == 1) {
					CompareResultDialog.openCompareResultDialog(shell, pluginParam, task);
					return;
				}
			} catch (Exception e) {
			}
			try {
				AbstractDialog dlg = new CompareTaskDetailDialog(shell, pluginParam, task);
				dlg.open();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (pluginParam.getPluginType() == PluginType.CONVERT) {
			// When both the converted result and the source SQL exist, the side-by-side compare
			// opens first, and the detail dialog is attempted afterwards in every case.
			String convertResult = task.getResultStr();
			String convertSql = null;
			if (item != null)
				convertSql = ((ConvertItem) item).getSourceSql();
			if (convertResult != null && convertSql != null) {
				ConvertedResultCompareDialog dlg = new ConvertedResultCompareDialog(shell, convertSql, convertResult);
				dlg.open();
			}
			try {
				// With no result string the exception's message is shown instead; any exception in
				// this block is swallowed and no detail dialog opens.
				if (convertResult == null) {
					convertResult = task.getException().getMessage();
				}
				AbstractDialog dlg = new ConvertTaskDetailDialog(shell, pluginParam, task, convertResult);
				dlg.open();
			} catch (Exception e) {
			}
		} else {
			// All other plugin types use the generic task detail dialog.
			TaskDetailDialog dlg = new TaskDetailDialog(shell, pluginParam, task);
			dlg.open();
		}
	}

	/**
	 * 5 pixels on Windows, 2 elsewhere.
	 */
	public static int getVerticalSpacing() {
		return SystemUtil.isWindows() ? 5 : 2;
	}

	/**
	 * Same cut as processName but on the label's text: "Batch size(rows)" becomes "Batch size".
	 */
	public static String getLabelTitle(Label label) {
		if (label.getText().indexOf("(") == -1)
			return label.getText();
		return label.getText().substring(0, label.getText().indexOf("("));
	}

	/**
	 * Takes long bounds but parses with Integer.parseInt, so "3000000000" fails even when max
	 * allows it. Focus moves to the field before each throw, and the method never returns false.
	 */
	public static boolean checkText(Text text, Label label, long min, long max) throws Exception {
		String content = text.getText();
		if (StringUtil.isEmpty(content)) {
			text.forceFocus();
			throw new Exception(Messages.getMessage("dts.error.isEmpty", new Object[] { getLabelTitle(label) }));
		}
		try {
			int num = Integer.parseInt(content);
			// This range Exception is caught by the catch below and replaced with an equal
			// message, so both failure paths look the same to the caller.
			if (num < min || num > max) {
				text.forceFocus();
				throw new Exception(Messages.getMessage("dts.error.range", new Object[] { getLabelTitle(label), Long.valueOf(min), Long.valueOf(max) }));
			}
			return true;
		} catch (Exception e) {
			text.forceFocus();
			throw new Exception(Messages.getMessage("dts.error.range", new Object[] { getLabelTitle(label), Long.valueOf(min), Long.valueOf(max) }));
		}
	}

	/**
	 * A listener is added only when selectFun is non-null, and it fires on widgetSelected only.
	 */
	public static Button createButton(Composite comp, int style, String title, Consumer<SelectionEvent> selectFun) {
		Button button = new Button(comp, style);
		button.setText(title);
		if (selectFun == null)
			return button;
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				selectFun.accept(event);
			}
		});
		return button;
	}

	public static String getControlTitle(String title) {
		return Globals.getPureTitle(title);
	}

	/**
	 * Compare plugins get their own import explanation; every other type gets the base text.
	 */
	public static String getImpDesc(PluginType type) {
		if (type == PluginType.COMPARE) {
			return Messages.getMessage("dts.page.CompareConfig.importExplain.detail");
		}
		return Messages.getMessage("dts.page.BaseConfig.improtExplain.detail");
	}

	/**
	 * Resolves bundle URLs with FileLocator.toFileURL; on IOException the input URL comes back
	 * unchanged, so callers get a URL either way.
	 */
	public static IBundleURLConverter getBundleURLConverter() {
		return new IBundleURLConverter() {
			public URL toFileURL(URL url) {
				try {
					return FileLocator.toFileURL(url);
				} catch (IOException e) {
					return url;
				}
			}
		};
	}

	/**
	 * Sets the flag on the control and then on every descendant, depth first.
	 */
	public static void enableComposite(Control control, boolean enable) {
		control.setEnabled(enable);
		if (control instanceof Composite) {
			Control[] children = ((Composite) control).getChildren();
			if (children == null) {
				return;
			}
			Control[] controls;
			int length = (controls = children).length;
			for (int i = 0; i < length; i++) {
				Control child = controls[i];
				enableComposite(child, enable);
			}
		}
	}
}

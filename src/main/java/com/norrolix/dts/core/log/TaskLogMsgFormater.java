/*
 * Builds and parses the one-line text records of a task log: source and destination summaries,
 * database config lines, plugin start, retry and end markers, task status lines and error-analysis
 * records. Each record begins with a tag constant, so a reader can test a line's prefix to choose
 * the matching parse method. Task lines are built by doBuildTaskLog as a tag, an optional braced
 * item, "@" and a type, then ":" and a status, with colon-separated details after that.
 * parseTaskLog turns such a line back into a stub task that holds the item and status. The braced
 * item text comes from buildItemMsg and is read back by parseItem, which both parseTaskLog and
 * parseAnalyzeErrObject use.
 */
package com.norrolix.dts.core.log;

import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.task.ITask;
import com.norrolix.common.task.TaskStatus;
import com.norrolix.common.util.DateUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.Globals;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.ErrorAnalyzeObject;
import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.model.TransformItem;
import com.norrolix.dts.core.model.TransformObject;
import com.norrolix.dts.core.model.compare.CompareItem;
import com.norrolix.dts.core.model.convert.ConvertItem;
import com.norrolix.dts.core.model.estimate.EstimateDbConfigParam;
import com.norrolix.dts.core.model.estimate.EstimateItem;
import com.norrolix.dts.plugin.support.task.BaseCopyDataTask;
import com.norrolix.dts.plugin.support.task.BaseTask;
import com.norrolix.dts.plugin.support.task.BaseTransformTask;
import com.norrolix.dts.plugin.support.task.TaskType;
import com.norrolix.dts.plugin.support.task.compare.BaseCompareDataTask;
import com.norrolix.dts.plugin.support.task.compare.BaseCompareTask;
import com.norrolix.dts.plugin.support.task.estimate.BaseEstimateTask;

import java.util.List;

public class TaskLogMsgFormater {

	/**
	 * The trailing space is part of the tag, so parseSourceSumary strips it along with the
	 * brackets.
	 */
	public static final String SOURCE_SUMARY = "[SOURCE] ";
	public static final String DEST_SUMARY = "[DEST] ";

	public static final String TASK = "[TASK]";
	public static final String TASK_START = "START";
	public static final String TASK_END = "END";
	public static final String TASK_CANCEL = "CANCEL";
	public static final String TASK_FAIL = "FAIL";
	public static final String TASK_RUNNING = "RUNNING";

	public static final String START = "[START]";

	public static final String END = "[END]";
	
	public static final String RETRY = "[RETRY]";

	// 其它辅助信息，前面必须有一个:冒号
	// 行数信息
	public static final String COUNT = "COUNT=";
	// 任务执行时间信息
	public static final String TIME = "TIME=";
	// 复制数据已完成行数
	public static final String COPIED = "COPIED=";
	// 子对象迁移结果
	public static final String SUBOBJ = "SUBOBJ=";
	// 数据比较差异数
	public static final String DIFF_ROW = "DIFFROW=";

	// 源库配置信息
	public static final String SOURCE_DB_CONFIG = "[SOURCEDB] ";

	// 目标库配置信息
	public static final String DEST_DB_CONFIG = "[DESTDB]";

	// 源库摘要信息格式
	public static String buildSourceSumary(String sumary) {
		return SOURCE_SUMARY + sumary;
	}

	// 解析源库摘要信息
	public static String parseSourceSumary(String line) {
		if (line.startsWith(SOURCE_SUMARY)) {
			return line.substring(SOURCE_SUMARY.length());
		}
		return null;
	}

	// 目标库摘要信息格式
	public static String buildDestSumary(String sumary) {
		return DEST_SUMARY + sumary;
	}

	// 解析目标库摘要信息
	public static String parseDestSumary(String line) {
		if (line.startsWith(DEST_SUMARY)) {
			return line.substring(DEST_SUMARY.length());
		}
		return null;
	}

	// 源库配置信息格式
	public static String BuildSourceDbConfig(EstimateDbConfigParam sourceDb) {
		StringBuilder sb = new StringBuilder();
		// Newlines are removed from the version so the record stays on one line. Commas inside the
		// version are kept and rejoined by parseSourceDbConfig.
		sb.append(sourceDb.getVersion().replace("\n", "")).append(",");
		sb.append(sourceDb.getCharSet()).append(",");
		sb.append(sourceDb.getPageSize()).append(",");
		sb.append(sourceDb.isCaseSensitive());
		return SOURCE_DB_CONFIG + sb.toString();
	}

	// 解析源库配置信息
	public static EstimateDbConfigParam parseSourceDbConfig(String line) {
		if (line.startsWith(SOURCE_DB_CONFIG)) {
			String[] dbConfigString = line.substring(SOURCE_DB_CONFIG.length()).split(",");
			// Exactly four fields means the version held no comma. For example,
			// "V1,UTF8,8192,true" gives version V1, charset UTF8, page size 8192 and
			// case-sensitive true.
			if (dbConfigString.length == 4) {
				EstimateDbConfigParam dbConfigParam = new EstimateDbConfigParam();
				dbConfigParam.setVersion(dbConfigString[0]);
				dbConfigParam.setCharSet(dbConfigString[1]);
				// Integer.valueOf throws NumberFormatException if the page-size field is not
				// numeric.
				dbConfigParam.setPageSize(Integer.valueOf(dbConfigString[2]));
				dbConfigParam.setCaseSensitive(Boolean.valueOf(dbConfigString[3]));
				return dbConfigParam;
			}else if (dbConfigString.length > 4) {
				// The last three fields are always charset, page size and case flag, and
				// everything before them belongs to the version. For example,
				// "A,B,UTF8,4096,false" splits into 5 parts, and the loop joins parts 0 and 1 back
				// into "A,B".
				int length = dbConfigString.length;
				EstimateDbConfigParam dbConfigParam = new EstimateDbConfigParam();
				
				// 合并version
				StringBuilder version = new StringBuilder();
				for (int i = 0; i < length - 3; i++) {
					version.append(dbConfigString[i]);
					// The comma is added only between version parts, never after the last one
					// (index length-4).
					if (i < length - 4) {
						version.append(",");
					}
				}
				dbConfigParam.setVersion(version.toString());
				dbConfigParam.setCharSet(dbConfigString[length - 3]);
				dbConfigParam.setPageSize(Integer.valueOf(dbConfigString[length - 2]));
				dbConfigParam.setCaseSensitive(Boolean.valueOf(dbConfigString[length - 1]));
				return dbConfigParam;
			}
		}
		// Returned when the tag is missing or fewer than four fields remain.
		return null;
	}
	// 目标库配置信息格式
		public static String BuildDestDbConfig(EstimateDbConfigParam destDb) {
			StringBuilder sb = new StringBuilder();
			// An empty version is left out entirely, so the record has three fields;
			// parseDestDbConfig's three-field branch reads that form.
			if (StringUtil.isNotEmpty(destDb.getVersion())) {
				sb.append(destDb.getVersion().replace("\n", "")).append(",");
			}
			sb.append(destDb.getCharSet()).append(",");
			sb.append(destDb.getPageSize()).append(",");
			sb.append(destDb.isCaseSensitive());
			return DEST_DB_CONFIG + sb.toString();
		}

		// 解析目标库配置信息
		public static EstimateDbConfigParam parseDestDbConfig(String line) {
			if (line.startsWith(DEST_DB_CONFIG)) {
				String[] dbConfigString = line.substring(DEST_DB_CONFIG.length()).split(",");
				if (dbConfigString.length == 4) {
					EstimateDbConfigParam dbConfigParam = new EstimateDbConfigParam();
					dbConfigParam.setVersion(dbConfigString[0]);
					dbConfigParam.setCharSet(dbConfigString[1]);
					dbConfigParam.setPageSize(Integer.valueOf(dbConfigString[2]));
					dbConfigParam.setCaseSensitive(Boolean.valueOf(dbConfigString[3]));
					return dbConfigParam;
				}else if (dbConfigString.length > 4) {
					// a version with commas, joined back as the source line's is
					return parseSourceDbConfig(SOURCE_DB_CONFIG + line.substring(DEST_DB_CONFIG.length()));
				}else if (dbConfigString.length == 3) {
					// Three fields means no version was written, so only charset, page size and
					// case flag are set.
					EstimateDbConfigParam dbConfigParam = new EstimateDbConfigParam();
					dbConfigParam.setCharSet(dbConfigString[0]);
					dbConfigParam.setPageSize(Integer.valueOf(dbConfigString[1]));
					dbConfigParam.setCaseSensitive(Boolean.valueOf(dbConfigString[2]));
					return dbConfigParam;
				}
			}
			return null;
		}

	public static String buildStart(String executeType, int pluginId) {
		StringBuilder builder = new StringBuilder();
		// For example, pluginId 7 with executeType "convert" gives "[START]{7}START CONVERT...".
		builder.append(START).append("{").append(pluginId).append("}").append("START ").append(executeType.toUpperCase()).append("...");
		return builder.toString();
	}

	public static int parsePluginId(String line) {
		// Takes the text between the first "{" and the first "}"; Integer.parseInt throws if that
		// text is not a number.
		if (line.indexOf("{") == -1 || line.indexOf("}") == -1) {
			return -1;
		}
		String typeString = line.substring(line.indexOf("{") + 1, line.indexOf("}"));
		return Integer.parseInt(typeString);
	}

	public static boolean isStart(String line) {
		return line.startsWith(START);
	}
	
	public static String buildRetryStart() {
		StringBuilder builder = new StringBuilder();
		builder.append(RETRY).append("retry ...");
		return builder.toString();	
	}

	public static boolean isRetry(String msg) {
		return msg.startsWith(RETRY);
	}
	
	public static String buildEnd(String msg) {
		// No separator is placed between the tag and the message.
		return END + msg;
	}

	public static boolean isEnd(String msg) {
		return msg.startsWith(END);
	}

	public static String buildTaskStarted(ITask task) {
		// Status details are left out for START; the duration is still added if both times are
		// already set.
		return doBuildTaskLog(task, TASK_START, false);
	}

	public static String buildTaskEnded(ITask task) {
		return doBuildTaskLog(task, TASK_END, true);
	}

	public static String buildTaskCanceled(ITask task) {
		return doBuildTaskLog(task, TASK_CANCEL, true);
	}

	public static String buildTaskFailed(ITask task) {
		return doBuildTaskLog(task, TASK_FAIL, true);
	}

	public static String buildTaskLog(ITask task) {
		return doBuildTaskLog(task, TASK_RUNNING, true);
	}

	public static String buildTaskMsg(ITask task, String msg) {
		// The given text takes the status position, so parseTaskLog maps it to a status only if it
		// equals one of the TASK_ constants.
		return doBuildTaskLog(task, msg, false);
	}

	private static String doBuildTaskLog(ITask task, String msg, boolean detail) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(TASK);
		if (task instanceof BaseTask) {
			if (((BaseTask) task).getItem() != null) {
				buffer.append(buildItemMsg(((BaseTask) task).getItem()));
			}
		}
		if(task instanceof BaseTask){
			// A BaseTask writes its own type string, which parseTaskLog later hands back to
			// getTaskTypeByStr. Any other task writes its simple class name.
			buffer.append("@").append(((BaseTask)task).getTaskTypeStr());
		}else{
			buffer.append("@").append(task.getClass().getSimpleName());
		}
		
		buffer.append(":");
		buffer.append(msg);
		if (detail) {
			// 16：复制数据任务
			if (task.getTaskType() == TaskType.COPY_DATA) {
				// Any task whose type is COPY_DATA is cast to BaseCopyDataTask. A negative copied
				// count adds no detail.
				long rowHaveCopied = ((BaseCopyDataTask) task).getRowHaveCopied();
				if (rowHaveCopied >= 0) {
					// When isShowNum is set, the total row count is written before the copied
					// count.
					if (((BaseCopyDataTask) task).isShowNum()) {
						buffer.append(":").append(COUNT).append(((BaseCopyDataTask) task).getRowNum())
								.append(":").append(COPIED).append(rowHaveCopied);
					} else {
						buffer.append(":").append(COPIED).append(rowHaveCopied);
					}
				}
			} else if (task instanceof BaseTransformTask) {
				if (StringUtil.isNotEmpty(((BaseTransformTask) task).getTransformObjectMsg())) {
					buffer.append(":").append(SUBOBJ).append(((BaseTransformTask) task).getTransformObjectMsg());
				}
			} else if (task instanceof BaseCompareTask) {
				// Compare results are written only once the task is neither running nor waiting.
				// Data comparisons add the diff-row total before the result.
				if (task.getTaskStatus() == TaskStatus.RUNNING || task.getTaskStatus() == TaskStatus.WAITING) {
					// 运行中，不记录比较结果
				} else {
					if (task instanceof BaseCompareDataTask) {
						buffer.append(":").append(DIFF_ROW).append(
								((BaseCompareDataTask) task).getTotalDataDiff());
					}
					buffer.append(":").append(((BaseCompareTask) task).getResult());
				}
			} else if (task instanceof BaseEstimateTask) {
				if (task.getTaskStatus() == TaskStatus.RUNNING) {
					// 运行中，不记录评估结果
				} else {
					// The estimate result is written as its display name from Globals rather than
					// as a raw value.
					buffer.append(":").append(Globals.getEstimateResultName(((BaseEstimateTask) task).getEstimateStatistic().getEstimateResult()));
				}
			}
		}

		// The duration is written only once both a start and an end time are set.
		if (task.getEndTime() > 0 && task.getStartTime() > 0) {
			// The elapsed milliseconds are formatted by DateUtil.getTimeStr.
			buffer.append(":").append(TIME).append(DateUtil.getTimeStr(task.getEndTime() - task.getStartTime()));
		}

		return buffer.toString();
	}

	public static BaseTask parseTaskLog(String taskInfo, Class cls) {
		String line = taskInfo;
		if (line.startsWith(TASK)) {
			BaseItem item = null;
			// The item is parsed only when the first "}" comes before the first "@". If neither
			// character is present, both indexes are -1 and no item is parsed.
			if (line.indexOf("}") < line.indexOf("@")) {
				item = parseItem(line, cls);
				// After the cut, the line starts with "@type:", so the type and status indexes
				// below are counted from there.
				line = line.substring(line.indexOf("}") + 1);
			}
			// 加载任务类型
			int index = line.indexOf("@");
			final int index2 = line.indexOf(":");
			// The type text runs from after "@" to the first colon.
			final String taskTypeStr = line.substring(index + 1, index2);
			
			BaseTask task = null;
			// The task class is matched by name. Each stub overrides getTaskType to turn the
			// stored text back into a type, and has an empty doRun.
			if (cls.getName().equals(BaseTransformTask.class.getName())) {
				task = new BaseTransformTask(null, item) {
					@Override
					public int getTaskType() {
						return getTaskTypeByStr(taskTypeStr);
					}

					@Override
					protected void doRun() throws Throwable {
					}
				};
			} else if (cls.getName().equals(BaseCompareTask.class.getName())) {
				task = new BaseCompareTask(null, item) {
					@Override
					public int getTaskType() {
						return getTaskTypeByStr(taskTypeStr);
					}

					@Override
					protected void doRun() throws Throwable {
					}
				};
			} else if (cls.getName().equals(BaseEstimateTask.class.getName())) {
				task = new BaseEstimateTask(null, item) {
					@Override
					public int getTaskType() {
						return getTaskTypeByStr(taskTypeStr);
					}

					@Override
					protected void doRun() throws Throwable {
					}
				};
			}
		
			// 加载任务执行状态
			String taskStatusStr = line.substring(index2 + 1).trim();
			// Only the first colon-separated segment is the status. For example,
			// "END:COPIED=5:TIME=1s" reduces to "END", and the details are dropped.
			index = taskStatusStr.indexOf(":");
			if (index != -1) {
				taskStatusStr = taskStatusStr.substring(0, index);
			}
			TaskStatus taskStatus = null;
			// START and RUNNING both map to RUNNING. Text matching no constant leaves the status
			// null.
			switch (taskStatusStr) {
			case TASK_START:
				taskStatus = TaskStatus.RUNNING;
				break;
			case TASK_END:
				taskStatus = TaskStatus.FINISHED;
				break;
			case TASK_CANCEL:
				taskStatus = TaskStatus.CANCELED;
				break;
			case TASK_RUNNING:
				taskStatus = TaskStatus.RUNNING;
				break;
			case TASK_FAIL:
				taskStatus = TaskStatus.ERROR;
				break;
			}
			task.setTaskStatus(taskStatus);
			return task;
		}
		return null;
	}

	/**
	 * For example, source S.T with no different destination gives {type-"S.T"}, while destination
	 * D.T gives {type-"S.T":"D.T"}. SQL_FILE items write the file instead, and SQL and SLOW_SQL
	 * items write only the type.
	 */
	private static String buildItemMsg(BaseItem item) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("{");
		buffer.append(Globals.getItemTypeName(item.getItemType(), true));
		if (item.getItemType() == ItemType.SQL_FILE) {
			buffer.append("-");
			buffer.append(((ConvertItem) item).getSourceFile());
		} else if (item.getItemType() == ItemType.SQL
				|| item.getItemType() == ItemType.SLOW_SQL) {
			// 这两种类型不记录对象名称
		} else {
			buffer.append("-");
			String sourceName = "";
			if (StringUtil.isNotEmpty(item.getSourceSchema())) {
				sourceName += item.getSourceSchema() + ".";
			}
			sourceName += item.getSourceObjectName();
			// The qualified name goes through SQLUtil.processDoubleQuoteOfName and is then wrapped
			// in double quotes.
			buffer.append(("\"" + SQLUtil.processDoubleQuoteOfName(sourceName) + "\""));
			String destName = "";
			if (StringUtil.isNotEmpty(item.getDestSchema())) {
				destName += item.getDestSchema() + ".";
			}
			destName += item.getDestObjectName();

			// The destination is written only when it differs, and parseItem then reuses the
			// source name as the destination.
			if (!sourceName.equals(destName)) {
				buffer.append(":");
				buffer.append(("\"" + SQLUtil.processDoubleQuoteOfName(destName) + "\""));
			}
		}
		buffer.append("}");
		return buffer.toString();
	}
	

	/**
	 * Reads the braced text: the part before the first "-" is the item type and the rest is the
	 * object names. With at least three lexed words the third becomes the destination; otherwise
	 * the destination equals the source.
	 */
	private static BaseItem parseItem(String line, @SuppressWarnings("rawtypes") Class cls) {
		int start = line.indexOf("{");
		int end = line.indexOf("}");
		if (start >= 0 && end > 0) {
			String str = line.substring(start + 1, end);
			int index = str.indexOf("-");
			String itemTypeStr = index == -1 ? str : str.substring(0, index);
			String objName = index == -1 ? "" : str.substring(index + 1);
			List<String> words = StringUtil.lex(objName, true, true, false, false);
			// No words means the item had nothing after its type, as with SQL items, and no item
			// is built.
			if (words.size() == 0) {
				return null;
			}
			String source = words.get(0);
			String dest = source;
			if (words.size() >= 3) {
				dest = words.get(2);
			}

			// The schema is split off at the last dot, and only when that dot is not the first
			// character. For example, "A.B.C" gives schema "A.B" and name "C".
			index = source.lastIndexOf(".");
			String sourceSchemaName = null;
			if (index > 0) {
				sourceSchemaName = source.substring(0, index);
				source = source.substring(index + 1);
			}
			
			index = dest.lastIndexOf(".");
			String destSchemaName = null;
			if (index > 0) {
				destSchemaName = dest.substring(0, index);
				dest = dest.substring(index + 1);
			}
			
			// The item subclass follows the task class; any other class gets a plain BaseItem.
			BaseItem item = null;
			if (cls.getName().equals(BaseTransformTask.class.getName())) {
				item = new TransformItem();
			} else if (cls.getName().equals(BaseCompareTask.class.getName())) {
				item = new CompareItem();
			} else if (cls.getName().equals(BaseEstimateTask.class.getName())) {
				item = new EstimateItem();
			} else {
				item = new BaseItem();
			}
			
			item.setSourceSchema(sourceSchemaName);
			item.setDestSchema(destSchemaName);
			item.setItemType(Globals.getItemTypeByName(itemTypeStr, true));
			// The source object is built from the parsed type, schema and name. The destination
			// object is derived from it, then given the parsed destination name and schema.
			item.setSourceObject(TransformObject.create(item.getItemType(), sourceSchemaName, source));
			item.setItemType(Globals.getItemTypeByName(itemTypeStr, true));
			if (item.getSourceObject() != null) {
				TransformObject destObject = item.getSourceObject().mappingDestObject();
				destObject.setName(dest);
				destObject.setSchemaName(destSchemaName);
				item.setDestObject(destObject);
			}
			return item;
		} else {
			return null;
		}
	}

	public static String buildAnalyzeErrObject(BaseItem item, boolean source, Throwable e) {
		StringBuilder str = new StringBuilder();
		// Builds ":{item}:1:message", where 1 marks the source side and 0 the destination. Line
		// breaks in the message become spaces so the record stays on one line.
		str.append(":").append(buildItemMsg(item)).append(":").append(source ? "1" : "0");
		if (e.getMessage() != null) {
			str.append(":");
			str.append(e.getMessage().replace("\r", " ").replace("\n", " "));
		}
		return str.toString();
	}

	public static ErrorAnalyzeObject parseAnalyzeErrObject(String line) {
		if (StringUtil.isEmpty(line)) {
			return null;
		}

		// Drops the leading colon that buildAnalyzeErrObject writes.
		line = line.substring(1);
		ErrorAnalyzeObject data = new ErrorAnalyzeObject();
		int index = line.indexOf("}");
		// The item text runs up to and including the first "}".
		String itemStr = line.substring(0, index + 1);
		data.setItem(parseItem(itemStr, BaseItem.class));

		if (data.getItem() == null) {
			return null;
		}

		// Skips the "}" and the colon after it. For example, ":{T-\"S.X\"}:1:boom" leaves
		// "1:boom", giving source true and the message "boom".
		line = line.substring(index + 2);

		try {
			// The first character is the side flag. A parse failure is ignored, and the source
			// flag keeps its default.
			String sourceStr = line.substring(0, 1);
			data.setSource(Integer.parseInt(sourceStr) == 1);
		} catch (Exception e) {
		}

		// The message is everything after the next colon, so colons inside the message are kept.
		index = line.indexOf(":");
		if (index != -1) {
			data.setException(line.substring(index + 1, line.length()));
		}

		return data;
	}
}

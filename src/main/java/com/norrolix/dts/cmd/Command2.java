/*
 * Runs a data transfer plugin (transform, compare or estimate) from the command line, or shows and
 * exports the results of the last run with the same name. main handles the agent and key-install
 * arguments directly. Otherwise run loads the plugin registry and message bundles, reads one
 * command line from standard input and parses it into the static Params fields. It then either
 * executes a plugin or serves a show or export request. During execution the worker runs on the
 * calling thread, while a print thread polls progress until the result is finished and a daemon
 * thread accepts interactive commands such as exit, show task and stop task. Runs are keyed by an
 * id hashed from the NAME parameter, so later show and export commands find the stored run through
 * that same name.
 */
package com.norrolix.dts.cmd;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.registry.IRegistryHandler;
import com.norrolix.common.registry.manager.IRegistryManager;
import com.norrolix.common.registry.manager.spi.RegistryManagerProvider;
import com.norrolix.common.script.ScriptRegistryHandler;
import com.norrolix.common.service.registry.handler.DefaultServiceRegistryHandler;
import com.norrolix.common.task.TaskStatus;
import com.norrolix.common.util.IdGenerator;
import com.norrolix.common.util.JarUtil;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.common.util.console.ConsoleUtil;
import com.norrolix.dts.Globals;
import com.norrolix.dts.agent.DtsAgent;
import com.norrolix.dts.agent.ServiceKeyUtil;
import com.norrolix.dts.agent.model.DtsAgentInfo;
import com.norrolix.dts.api.DtsApiService;
import com.norrolix.dts.cmd.parse.Params;
import com.norrolix.dts.cmd.parse.Type;
import com.norrolix.dts.core.Constant;
import com.norrolix.dts.core.config.ConfigurationHandler;
import com.norrolix.dts.core.data.reader.DtsLogReader;
import com.norrolix.dts.core.model.BaseSummary;
import com.norrolix.dts.core.model.DataSourceType;
import com.norrolix.dts.core.model.DtsShowableTask;
import com.norrolix.dts.core.model.DtsTaskExecutorResult;
import com.norrolix.dts.core.model.History;
import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.model.PageDatas;
import com.norrolix.dts.core.model.PluginId;
import com.norrolix.dts.core.model.PluginParam;
import com.norrolix.dts.core.model.PluginType;
import com.norrolix.dts.core.model.StorageTask;
import com.norrolix.dts.core.model.TaskFilter;
import com.norrolix.dts.core.report.ReportGenerator;
import com.norrolix.dts.core.transformer.ExecutorWorker;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.core.transformer.Paths;
import com.norrolix.dts.core.transformer.TransformerRegistry;
import com.norrolix.dts.core.transformer.TransformerRegistryHandler;
import com.norrolix.tool.ToolStartup;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

/**
 * Instance state is shared by the main thread, PrintThread and CmdThread. The PluginParam handed
 * to both threads is what ties them to the current execution.
 */
public class Command2 {
	/**
	 * A new one is created by each executePluginer call, which joins it so that reporting waits
	 * until progress printing has seen a finished result.
	 */
	private PrintThread printThread;
	private CmdThread cmdThread;
	private static final String PROJECT_NAME = "DTS_CMD";
	/**
	 * Read once from the debug system property. When true, run replaces the line read from
	 * standard input before parsing, and Params.parse receives the flag.
	 */
	private boolean debug = Boolean.parseBoolean(System.getProperty("debug", "false"));
	/**
	 * One service instance, used by the main thread and both worker threads for every query,
	 * export and cancel call.
	 */
	private DtsApiService dtsService = new DtsApiService();
	
	private static final String CMD_AGENT_START = "AGENT";
	private static final String CMD_AGENT_PASSWORD = "INSTALL_SERVICE_KEY";


	/**
	 * Only AGENT and INSTALL_SERVICE_KEY are recognized as program arguments, compared
	 * case-insensitively; any other invocation reads its command from standard input. A false
	 * result from run, which covers help, errors and the agent or key commands typed on stdin,
	 * ends the process with status 1.
	 */
	public static void main(String[] args) {
		
		if(args != null && args.length > 0 && args[0].equalsIgnoreCase(CMD_AGENT_START)) {
			startAgent(args);
			return;
		}
		
		if(args != null && args.length > 0 && args[0].equalsIgnoreCase(CMD_AGENT_PASSWORD)) {
			installKey(args);
			return;
		}		
		
		Command2 command = new Command2();
		boolean flag = command.run(args);
		if (!flag) {
			System.exit(1);
		}
	}
	
	/**
	 * args[1] must be the port, e.g. "AGENT 8080" gives port 8080, and surrounding whitespace is
	 * trimmed before parsing. A missing or non-numeric port prints an error and returns without
	 * starting anything. The exit message is printed once DtsAgent.start returns normally.
	 */
	private static void startAgent(String[] args) {
		if(args.length<2) {
			Print.error("please input port!", null);
			return;
		}
		
		int port = 0;
		try {
			port = Integer.valueOf(args[1].trim());
		}catch(Exception e) {
			Print.error("invalid port!",e);
			return;
		}
		
		try {
			DtsAgent.start(port);
			Print.info("exit sucess!");
		}catch(Exception e) {
			Print.error("start error!",e);
			return;
		}
	}
	
	/**
	 * Two shapes are accepted: INSTALL_SERVICE_KEY <password>, which leaves the engine null, or
	 * INSTALL_SERVICE_KEY -e <engine> <password>. Three arguments are rejected, and so are four or
	 * more whose second is not -e in any case. Arguments after the fourth are ignored. The key
	 * goes to DtsAgent.KEY_FILE_PATH, and a failure is only printed.
	 */
	private static void installKey(String[] args) {
		if(args.length<2) {
			Print.error("please input password!", null);
			return;
		}
		
		String password = null;
		String engine = null;
		if(args.length==2) {
			password = args[1];
		}else if(args.length<4) {
			Print.error("invalid engine and password!", null);
			return;
		}else if(!args[1].equalsIgnoreCase("-e")) {
			Print.error("invalid engine!", null);
			return;
		}else {
			engine = args[2];
			password = args[3]; 
		}
		
		try {
			ServiceKeyUtil.installKey(DtsAgent.KEY_FILE_PATH,engine,password);
		} catch (Exception e) {
			Print.error("instal key error!", e);
		}
	}

	/**
	 * Every failure path returns false so that main exits with status 1. True is returned only
	 * after a plugin run, or after a show or export branch completes.
	 */
	private boolean run(String[] args) {
		// Registry and message bundles must be loaded first, because the help text, parse messages
		// and plugin lookups below all depend on them.
		start();

		BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
		String cmd = null;
		try {
			cmd = br.readLine();
			Print.info("input:" + cmd);
		} catch (IOException e1) {
			Print.error("read cmd error!", e1);
			return false;
		}

		if (StringUtil.isEmpty(cmd)) {
			Print.printHelp();
			return false;
		}
		// A command wrapped in one pair of double quotes, e.g. "NAME=a ID=b", becomes NAME=a ID=b.
		// A quote at only one end is kept.
		if (cmd.startsWith("\"") && cmd.endsWith("\"")) {
			cmd = cmd.substring(1, cmd.length() - 1);
		}

		if (cmd.trim().equalsIgnoreCase("help")) {
			Print.printHelp();
			return false;
		}
		
		// The agent and key commands may also arrive on standard input. The line is split on
		// single spaces into the same argument shape main would pass, and run returns false
		// afterwards.
		if (cmd.trim().toUpperCase().startsWith(CMD_AGENT_PASSWORD+" ")) {
			String[] strs = cmd.split(" ");
			installKey(strs);
			return false;
		}
		
		if (cmd.trim().toUpperCase().startsWith(CMD_AGENT_START+" ")) {
			String[] strs = cmd.split(" ");
			startAgent(strs);
			return false;
		}

		try {
			if (debug) {
				cmd = "NAME=TRANSFORM_ORACLE_DM  ID=ORACLE_DM SOURCE_ID=SYSTEM/oracle12c@192.168.100.118:1521:orcl DEST_ID=SYSDBA/SYSDBA@192.168.1.16:5237 "
				+ "OBJECT=SYSTEM.TEST1:SYSTEM1.TEST1 OBJECT_TYPE=TABLE lengthInChar=2";
				
				cmd = "NAME=TRANSFORM_ORACLE_DM  ID=ORACLE_DM SOURCE_ID=SYSTEM/oracle12c@192.168.100.118:1521:orcl DEST_ID=SYSDBA/SYSDBA@192.168.1.16:5237 "
						+ "OBJECT=SYSTEM.TEST1:SYSTEM1.TEST1 OBJECT_TYPE=TABLE dataTypeMapping=[VARCHAR2,-1,-1,CHAR,-1,-1,false,-1]";
				
				cmd = "NAME=TRANSFORM_ORACLE_DM  ID=ORACLE_DM SOURCE_ID=SYSTEM/oracle12c@192.168.100.118:1521:orcl DEST_ID=SYSDBA/SYSDBA@192.168.1.16:5237 "
						+ "OBJECT=SYSTEM.TEST1:SYSTEM1.TEST1 OBJECT_TYPE=TABLE globalDataBatch={\"batchSize\":1024,\"bufSize\":2,\"fetchSize\":1024,\"lobBatchSize\":1024,"
						+ "\"lobBufSize\":2,\"lobFetchSize\":1024}";
				
				cmd = "NAME=TRANSFORM_ORACLE_DM  ID=ORACLE_DM SOURCE_ID=SYSTEM/oracle12c@192.168.100.118:1521:orcl DEST_ID=SYSDBA/SYSDBA@192.168.1.16:5237 "
						+ "OBJECT=SYSTEM.TEST1:SYSTEM1.TEST1 OBJECT_TYPE=TABLE globalFldr=true globalFldrOption={\"multi\":false,\"fldrPara\":\"\",\"java\":false,\"fldrCtrl\":\"\"}";
				
				cmd = "NAME=TRANSFORM_ORACLE_DM  ID=ORACLE_DM SOURCE_ID=SYSTEM/oracle12c@192.168.100.118:1521:orcl DEST_ID=SYSDBA/SYSDBA@192.168.1.16:5237 "
						+ "OBJECT=SYSTEM.TEST1:SYSTEM1.TEST1 OBJECT_TYPE=TABLE OBJECT_STRATEGY=table-create=true,copyDataOption=INSERT_ROW";
				
				cmd = "NAME=TRANSFORM_ORACLE_DM  ID=ORACLE_DM SOURCE_ID=SYSTEM/oracle12c@192.168.100.118:1521:orcl DEST_ID=SYSDBA/SYSDBA@192.168.1.16:5237 "
						+ "OBJECT=table-SYSTEM.TEST1:SYSTEM1.TEST1;view-SYSTEM.V2_T2:SYSTEM1.V2_T2  OBJECT_STRATEGY=table-create=true,copyDataOption=INSERT_ROW;VIEW-destIfExist=DROP_AND_CREATE";
				
				cmd = "NAME=TRANSFORM_ORACLE_DM  ID=ORACLE_DM SOURCE_ID=SYSTEM/oracle12c@192.168.100.118:1521:orcl DEST_ID=SYSDBA/SYSDBA@192.168.1.16:5237 "
						+ "OBJECT=SYSTEM.TEST1:SYSTEM1.TEST1  OBJECT_STRATEGY=table-create=true,destIfExist=drop_and_create,storage={\"type\":2,\"option\":{\"fileGroup\":\"MAIN\",\"initial\":1,\"next\":1,\"fillFactor\":0,\"minExtents\":1,\"maxSize\":0,\"branchOption\":0,\"hugeSection\":65536,\"hugeFileSize\":64,\"usingLongRow\":false,\"withDelta\":false}},copyDataOption=INSERT_ROW";
				
				cmd = "TYPE=COMPARE NAME=aa  ID=ORACLE_DM SOURCE_ID=SYSTEM/oracle12c@192.168.100.118:1521:orcl DEST_ID=SYSDBA/SYSDBA@192.168.1.16:5237 "
						+ "OBJECT=SYSTEM.TEST1:SYSTEM1.TEST1 OBJECT_STRATEGY=objCompareStrategys=[\"COMPARE_DEFINE\",\"COMPARE_CK\",\"compare_data\"] DATA_SAMPLE=0.1";

				cmd = "NAME=EXPORT_TEST  ID=DM_TXT SOURCE_ID=SYSDBA/SYSDBA@192.168.1.16:5237 DEST_ID=FILE:\"d:/temp/exp\" OBJECT=SYSDBA.TEST";
				
				cmd = "NAME=EXPORT_TEST  ID=DM_CSV SOURCE_ID=SYSDBA/SYSDBA@192.168.1.16:5237 DEST_ID=FILE:\"d:/temp/exp\" OBJECT=SYSDBA.TEST";
				
				cmd = "NAME=EXPORT_TEST  ID=DM_EXCEL WRITE_EXCEL_TYPE=0 SOURCE_ID=SYSDBA/SYSDBA@192.168.1.16:5237 DEST_ID=FILE:\"d:/temp/exp\" OBJECT=SYSDBA.T1,SYSDBA.T11";
				
				cmd = "NAME=EXPORT_TEST  ID=DM_EXCEL WRITE_EXCEL_TYPE=1 SOURCE_ID=SYSDBA/SYSDBA@192.168.1.16:5237 DEST_ID=FILE:\"d:/temp/exp\" OBJECT=SYSDBA.T1,SYSDBA.T11";
				
				cmd="NAME=EXPORT_TEST  ID=DM_WORD SOURCE_ID=SYSDBA/SYSDBA@192.168.1.16:5237 DEST_ID=FILE:\"d:/temp/exp\" OBJECT=SYSDBA.T1,SYSDBA.T11";
				
				cmd="NAME=EXPORT_TEST  ID=DM_XML SOURCE_ID=SYSDBA/SYSDBA@192.168.1.16:5237 DEST_ID=FILE:\"d:/temp/exp\" OBJECT=SYSDBA.T1,SYSDBA.T11";
				
				cmd = "NAME=EXPORT_TEST WRITE_SQL_TYPE=0 WRITE_SQL_DATA_TYPE=0 ID=DM_SQL SOURCE_ID=SYSDBA/SYSDBA@192.168.1.16:5237 DEST_ID=FILE:\"d:/temp/exp\" OBJECT=SYSDBA.T1,SYSDBA.T11";
				cmd = "NAME=EXPORT_TEST WRITE_SQL_TYPE=0 WRITE_SQL_DATA_TYPE=1 ID=DM_SQL SOURCE_ID=SYSDBA/SYSDBA@192.168.1.16:5237 DEST_ID=FILE:\"d:/temp/exp\" OBJECT=SYSDBA.T1,SYSDBA.T11";
				cmd = "NAME=EXPORT_TEST WRITE_SQL_TYPE=0 WRITE_SQL_DEFINITION_TYPE=1 WRITE_SQL_DATA_TYPE=1 ID=DM_SQL SOURCE_ID=SYSDBA/SYSDBA@192.168.1.16:5237 DEST_ID=FILE:\"d:/temp/exp\" OBJECT=SYSDBA.T1,SYSDBA.T11";
				cmd = "NAME=EXPORT_TEST WRITE_SQL_TYPE=0 WRITE_SQL_DATA_TYPE=2 ID=DM_SQL SOURCE_ID=SYSDBA/SYSDBA@192.168.1.16:5237 DEST_ID=FILE:\"d:/temp/exp\" OBJECT=SYSDBA.T1,SYSDBA.T11";
				cmd = "NAME=EXPORT_TEST WRITE_SQL_TYPE=0 WRITE_SQL_DEFINITION_TYPE=1 WRITE_SQL_DATA_TYPE=2 ID=DM_SQL SOURCE_ID=SYSDBA/SYSDBA@192.168.1.16:5237 DEST_ID=FILE:\"d:/temp/exp\" OBJECT=SYSDBA.T1,SYSDBA.T11";
				cmd = "NAME=EXPORT_TEST WRITE_SQL_TYPE=1 WRITE_SQL_DATA_TYPE=0 ID=DM_SQL SOURCE_ID=SYSDBA/SYSDBA@192.168.1.16:5237 DEST_ID=FILE:\"d:/temp/exp\" OBJECT=SYSDBA.T1,SYSDBA.T11";
				cmd = "NAME=EXPORT_TEST WRITE_SQL_TYPE=1 WRITE_SQL_DEFINITION_TYPE=1 ID=DM_SQL SOURCE_ID=SYSDBA/SYSDBA@192.168.1.16:5237 DEST_ID=FILE:\"d:/temp/exp\" OBJECT=SYSDBA.T1,SYSDBA.T11";
				cmd = "NAME=EXPORT_TEST WRITE_SQL_TYPE=2 WRITE_SQL_DATA_TYPE=0 ID=DM_SQL SOURCE_ID=SYSDBA/SYSDBA@192.168.1.16:5237 DEST_ID=FILE:\"d:/temp/exp\" OBJECT=SYSDBA.T1,SYSDBA.T11";
				cmd = "NAME=EXPORT_TEST WRITE_SQL_TYPE=2 WRITE_SQL_DATA_TYPE=1 ID=DM_SQL SOURCE_ID=SYSDBA/SYSDBA@192.168.1.16:5237 DEST_ID=FILE:\"d:/temp/exp/\" OBJECT=SYSDBA.T1,SYSDBA.T11";
				cmd = "NAME=EXPORT_TEST WRITE_SQL_TYPE=2 WRITE_SQL_DATA_TYPE=2 ID=DM_SQL SOURCE_ID=SYSDBA/SYSDBA@192.168.1.16:5237 DEST_ID=FILE:\"d:/temp/exp\" OBJECT=SYSDBA.T1,SYSDBA.T11";
				
				cmd = "NAME=EXPORT_TEST WRITE_SQL_TYPE=0 WRITE_SQL_DATA_TYPE=0 ID=ORACLE_SQL SOURCE_ID=SYSTEM/oracle12c@192.168.100.118:1521:orcl DEST_ID=FILE:\"d:/temp/exp\" OBJECT=SYSTEM.TEST,SYSTEM.TEST1";
				cmd = "NAME=EXPORT_TEST WRITE_SQL_TYPE=0 WRITE_SQL_DATA_TYPE=1 ID=ORACLE_SQL SOURCE_ID=SYSTEM/oracle12c@192.168.100.118:1521:orcl DEST_ID=FILE:\"d:/temp/exp\" OBJECT=SYSTEM.TEST,SYSTEM.TEST1";
				cmd = "NAME=EXPORT_TEST WRITE_SQL_TYPE=0 WRITE_SQL_DEFINITION_TYPE=1 WRITE_SQL_DATA_TYPE=1 ID=ORACLE_SQL SOURCE_ID=SYSTEM/oracle12c@192.168.100.118:1521:orcl DEST_ID=FILE:\"d:/temp/exp\" OBJECT=SYSTEM.TEST,SYSTEM.TEST1";
				cmd = "NAME=EXPORT_TEST WRITE_SQL_TYPE=0 WRITE_SQL_DATA_TYPE=2 ID=ORACLE_SQL SOURCE_ID=SYSTEM/oracle12c@192.168.100.118:1521:orcl DEST_ID=FILE:\"d:/temp/exp\" OBJECT=SYSTEM.TEST,SYSTEM.TEST1";
				cmd = "NAME=EXPORT_TEST WRITE_SQL_TYPE=0 WRITE_SQL_DEFINITION_TYPE=1 WRITE_SQL_DATA_TYPE=2 ID=ORACLE_SQL SOURCE_ID=SYSTEM/oracle12c@192.168.100.118:1521:orcl DEST_ID=FILE:\"d:/temp/exp\" OBJECT=SYSTEM.TEST,SYSTEM.TEST1";
				cmd = "NAME=EXPORT_TEST WRITE_SQL_TYPE=1 WRITE_SQL_DATA_TYPE=0 ID=ORACLE_SQL SOURCE_ID=SYSTEM/oracle12c@192.168.100.118:1521:orcl DEST_ID=FILE:\"d:/temp/exp\" OBJECT=SYSTEM.TEST,SYSTEM.TEST1";
				cmd = "NAME=EXPORT_TEST WRITE_SQL_TYPE=1 WRITE_SQL_DEFINITION_TYPE=1 WRITE_SQL_DATA_TYPE=0 ID=ORACLE_SQL SOURCE_ID=SYSTEM/oracle12c@192.168.100.118:1521:orcl DEST_ID=FILE:\"d:/temp/exp\" OBJECT=SYSTEM.TEST,SYSTEM.TEST1";
				cmd = "NAME=EXPORT_TEST WRITE_SQL_TYPE=2 WRITE_SQL_DATA_TYPE=0 ID=ORACLE_SQL SOURCE_ID=SYSTEM/oracle12c@192.168.100.118:1521:orcl DEST_ID=FILE:\"d:/temp/exp\" OBJECT=SYSTEM.TEST,SYSTEM.TEST1";
				cmd = "NAME=EXPORT_TEST WRITE_SQL_TYPE=2 WRITE_SQL_DATA_TYPE=1 ID=ORACLE_SQL SOURCE_ID=SYSTEM/oracle12c@192.168.100.118:1521:orcl DEST_ID=FILE:\"d:/temp/exp\" OBJECT=SYSTEM.TEST,SYSTEM.TEST1";
				cmd = "NAME=EXPORT_TEST WRITE_SQL_TYPE=2 WRITE_SQL_DATA_TYPE=2 ID=ORACLE_SQL SOURCE_ID=SYSTEM/oracle12c@192.168.100.118:1521:orcl DEST_ID=FILE:\"d:/temp/exp\" OBJECT=SYSTEM.TEST,SYSTEM.TEST1";
				
				cmd = "NAME=EXPORT_TEST ID=TXT_DM SOURCE_ID=FILE:\"D:\\temp\\exp\\SYSDBA\\TEST.txt\" DEST_ID=SYSDBA/SYSDBA@192.168.1.16:5237  OBJECT=SYSDBA.TEST1 OBJECT_STRATEGY=table-create=true,destIfExist=drop_and_create,copyDataOption=INSERT_ROW";
			}
			// Populates the static Params fields that everything below reads; any parse exception
			// is printed and ends the command with false.
			Params.parse(cmd,debug);
		} catch (Exception e) {
			Print.error(e.getMessage(), e);
			return false;
		}

		// An absent NAME is replaced by a generated id and the user is warned with that value.
		// getId hashes the name to key this run's stored results, so the name must not be empty.
		if (StringUtil.isEmpty(Params.name.value)) {
			Params.name.value = IdGenerator.generateStrId();
			Print.warn(Messages.getMessage("dts.cmd.warn.empty_name", 
					Params.name.getDisplayName(),Params.name.value),null);
		}

		// A configuration file takes precedence over TYPE and ID. The plugin is built from the
		// XML, and its metadata is later filled from the file instead of from Params.
		if (StringUtil.isNotEmpty(Params.config.value)) {
			Print.printUsedParam(Params.config);

			IPluginer pluginer = getPluginer(Params.config.value);
			if (pluginer == null) {
				Print.error(Messages.getMessage("dts.cmd.error.config_error", Params.config.value), null);
				return false;
			}

			return executePluginer(pluginer, true);
		}

		// 类型
		switch (Params.type.value) {
		case TRANSFORM:
		case ESTIMATE:
		case COMPARE: {
			String pluginerID = Params.id.value;
			Print.printUsedParam(Params.id);

			Type type = Params.type.value;

			// Checked after the id is printed, so a missing ID still appears in the used-parameter
			// output before the error.
			if (Params.id.value == null) {
				Print.error(Messages.getMessage("dts.cmd.error.empty_param", Params.id.getDisplayName()), null);
				return false;
			}

			Print.printUsedParam(Params.type);
			// TRANSFORM is the default, and COMPARE or ESTIMATE override it, so the command type
			// maps one-to-one onto the plugin family used for id checking.
			PluginType pluginType = PluginType.TRANSFORM;
			if (type == Type.COMPARE) {
				pluginType = PluginType.COMPARE;
			}
			if (type == Type.ESTIMATE) {
				pluginType = PluginType.ESTIMATE;
			}

			// PluginId.getId gives -1 for an unknown id. An id that is known but not supported by
			// the chosen plugin type is also forced to -1, so both cases report the same error.
			int id = PluginId.getId(pluginerID);
			if (id != -1 && !PluginId.support(pluginType, id)) {
				id = -1;
			}

			if (id == -1) {
				Print.error(Messages.getMessage("dts.cmd.error.id_error", 
						Globals.getPluginTypeName(pluginType), pluginerID),null);
				return false;
			}

			// Looks the id up among the registered plugins of the same family. A supported id with
			// no registered plugin still ends in the id error.
			IPluginer pluginer = getPluginer(type, id);
			if (pluginer == null) {
				Print.error(Messages.getMessage("dts.cmd.error.id_error", 
						Globals.getPluginTypeName(pluginType), pluginerID),null);
				return false;
			}

			return executePluginer(pluginer, false);
		}
		// Show commands need an earlier run with the same NAME; without stored history they print
		// a notice and fail. SHOW_ERROR_TASK lists only failed stored tasks, and TASK_FILTER
		// narrows by task name.
		case SHOW_TASK:
		case SHOW_ERROR_TASK: {	
			PluginParam pluginParam = getLastPluginer();
			if (pluginParam == null) {
				Print.printNoLastPluginer();
				return false;
			}
			Print.printLastPluginerInfo(pluginParam);
			showTasks(pluginParam, Params.type.value == Type.SHOW_ERROR_TASK, Params.taskFilter.value);
		}
		break;
		case SHOW_REPORT: {		
			PluginParam pluginParam = getLastPluginer();
			if (pluginParam == null) {
				Print.printNoLastPluginer();
				return false;
			}
			Print.printLastPluginerInfo(pluginParam);
			// Summaries come from the stored run. A read exception and an empty or null array both
			// fail the command.
			BaseSummary[] summarys = null;
			try {
				summarys = dtsService.getSummarys(pluginParam);
			}catch(Exception e) {
				Print.error(Messages.getMessage("dts.cmd.error.report_read_error"),e);
				return false;
			}

			if (summarys == null || summarys.length == 0) {
				Print.error(Messages.getMessage("dts.cmd.error.report_no_info"), null);
				return false;
			}
			
			Print.printSummarys(pluginParam.getPluginType(), summarys);
		}
		break;
		case EXPORT_REPORT:
		case EXPORT_EXCEL_REPORT:
		case EXPORT_LOG:
		case EXPORT_ERROR_LOG:
		case EXPORT_ERROR_SQL:
		case EXPORT_OBJECT:
		case EXPORT_ERROR_OBJECT:
		case EXPORT_DIFF_OBJECT:
		case EXPORT_INCOMPATIBLE_OBJECT:
		case EXPORT_COMPATIBLE_OBJECT:
		case EXPORT_OBJECT_DDL:
		case EXPORT_ESTIMATE_SQL: {
			//导出报告或日志
			String exportDir = Params.exportDir.value;
			if (StringUtil.isEmpty(exportDir)) {
				Print.error(Messages.getMessage("dts.cmd.error.export_dir_empty", 
						Params.exportDir.getDisplayName()), null);
				return false;
			}

			Print.printUsedParam(Params.exportDir);
			File dir = new File(exportDir);
			// The directory, with any parents, is created before the last run is looked up, so it
			// exists even when no run is found.
			dir.mkdirs();
			PluginParam pluginParam = getLastPluginer();
			if (pluginParam == null) {
				Print.printNoLastPluginer();
				return false;
			}

			Print.printLastPluginerInfo(pluginParam);
			
			if (Params.type.value == Type.EXPORT_REPORT || Params.type.value == Type.EXPORT_EXCEL_REPORT) {
				exportReport(pluginParam, Params.type.value == Type.EXPORT_REPORT, dir);
			}else if(Params.type.value == Type.EXPORT_LOG || Params.type.value == Type.EXPORT_ERROR_LOG 
					|| Params.type.value == Type.EXPORT_ERROR_SQL) {
				// Log type codes passed to exportLog: 0 for EXPORT_LOG, 1 for EXPORT_ERROR_LOG, 2
				// for EXPORT_ERROR_SQL.
				int logtype = 0;
				if (Params.type.value == Type.EXPORT_ERROR_LOG) {
					logtype = 1;
				}
				if (Params.type.value == Type.EXPORT_ERROR_SQL) {
					logtype = 2;
				}
				exportLog(pluginParam, dir, logtype);
			}else if(Params.type.value == Type.EXPORT_OBJECT || Params.type.value == Type.EXPORT_ERROR_OBJECT || 
					Params.type.value == Type.EXPORT_DIFF_OBJECT || Params.type.value == Type.EXPORT_INCOMPATIBLE_OBJECT
					 || Params.type.value == Type.EXPORT_COMPATIBLE_OBJECT ) {
				exportObject(pluginParam, dir,Params.type.value);
			}else if(Params.type.value == Type.EXPORT_OBJECT_DDL || Params.type.value == Type.EXPORT_ESTIMATE_SQL) {
				estimateExportResult(pluginParam, dir,Params.type.value);
			}
		}

		break;
		default: {
			Print.error(Messages.getMessage("dts.cmd.error.type_error"),null);
			return false;
		}
		}

		return true;
	}

	/**
	 * Rebuilds the parameters of the most recent execution for the current NAME. getId yields the
	 * project id, Paths.tryGetPaths finds its stored directory, and the last element of the
	 * history id list is used. Returns null when nothing is stored, when the history list is
	 * empty, or when that history cannot be loaded.
	 */
	private PluginParam getLastPluginer() {
		long id = getId();
		//可以获取到，说明之前有插件信息被保存过
		Paths paths = Paths.tryGetPaths(PROJECT_NAME, id);
		if (paths == null) {
			return null;
		}

		List<Long> historys = paths.getHistoryIds();
		History history = null;
		if (historys.size() > 0) {
			// 最后一次插件执行
			paths.setExecuteTime(historys.get(historys.size() - 1));
			history = paths.getHistoryById(historys.get(historys.size() - 1));
		}

		if (history == null) {
			return null;
		}

		// The agent list stored in the history is passed through DtsAgentInfo.addLocal, and the
		// plugin id is recovered from the stored paths via ReportGenerator.
		PluginParam param = new PluginParam(PROJECT_NAME, paths.getType(), id,
				paths.getExecuteTime(), DtsAgentInfo.addLocal(history.getDtsAgentInfos()));
		
		int pluginId = ReportGenerator.getPluginId(paths.getType(), paths);
		param.setPluginId(pluginId);
		return param;
	}
	
	/**
	 * Runs after execution, and only transform plugins whose id writes to files reach the
	 * download. The last argument to downloadDestFiles is true when the destination type is SQL. A
	 * failed download only prints an error naming the run's base directory.
	 */
	private void exportExportedFiles(IPluginer pluginer,PluginParam pluginParam) {
		if(pluginer.getPluginType() != PluginType.TRANSFORM){
			return;
		}
		
		if (!PluginId.toFile(pluginer.getId())) {
			return;
		}
		
		// The archive goes into the DEST directory and is named
		// <sourceType>_<destType>_<millis>.zip, so repeated runs do not overwrite each other. A
		// saved configuration run without DEST has no such directory; its files stay in the run's.
		String destDir = (String) Params.dest.value;
		if (StringUtil.isEmpty(destDir)) {
			return;
		}
		String destFilePath = destDir + SystemUtil.FILE_SEPARATOR
				+DataSourceType.getTypeName(pluginer.getSourceType()) +"_"
				+DataSourceType.getTypeName(pluginer.getDestType()) +"_"+
				System.currentTimeMillis()+".zip";
		
		DtsApiService dtsService = new DtsApiService();
		try {
			dtsService.downloadDestFiles(pluginParam, destFilePath,pluginer.getDestType() == DataSourceType.SQL);
			Print.info("export files to "+destFilePath);
		}catch(Exception e) {
			Print.error("export files failed！please get file from "+pluginer.getMetaData().getPaths().getBaseDir(),e);
		}
	}
	
	/**
	 * An optional step after every execution. It is skipped without EXPORT_DIR; otherwise it waits
	 * five seconds, then writes the HTML report and the type 0 log into that directory.
	 */
	private void exportReportAndLog(PluginParam pluginParam) {
		String exportDir = Params.exportDir.value;
		if (StringUtil.isEmpty(exportDir)) {
			return;
		}

		Print.printUsedParam(Params.exportDir);
		File dir = new File(exportDir);
		dir.mkdirs();

		Print.stepRunning(Messages.getMessage("dts.cmd.step.exportReportAndlog"));
		MiscUtil.sleep(5000);
		exportReport(pluginParam, true, dir);
		exportLog(pluginParam, dir, 0);
	}

	/**
	 * html true writes the HTML report and false writes the Excel report. The file name and suffix
	 * come from ReportGenerator for the plugin type and run id. Any Throwable is printed rather
	 * than thrown, so a failed report does not stop the log export that follows in
	 * exportReportAndLog.
	 */
	private void exportReport(PluginParam pluginParam, boolean html, File destDir) {
		try {
			String htmlFileName = ReportGenerator.getReportFileName(pluginParam.getPluginType(), pluginParam.getId(), html);
			htmlFileName = destDir.getAbsolutePath() + SystemUtil.FILE_SEPARATOR+htmlFileName;
			
			DtsApiService dtsService = new DtsApiService();
			String suffix = ReportGenerator.getReportFileNameSuffix(pluginParam.getPluginType(), html);
			dtsService.exportReport(pluginParam, htmlFileName, Constant.EXPORT_DETAIL_REPORT, html, 
					true, -1l, true, suffix,false);

			Print.info(Messages.getMessage("dts.cmd.info.report_export_finish",htmlFileName));
		} catch (Throwable e) {
			Print.error(Messages.getMessage("dts.cmd.error.report_export_fail"), e);
		}
	}

	/**
	 * Chooses a task filter and a file-name suffix per export type, each limited to the plugin
	 * family that produces it: error objects need TRANSFORM, diff objects need COMPARE, and
	 * compatible or incompatible objects need ESTIMATE. A mismatch prints an error and writes
	 * nothing.
	 */
	private void exportObject(PluginParam pluginParam, File destDir,Type type) {
		try {
			TaskFilter filter = null;
			String suffix = null;
			if(type == Type.EXPORT_OBJECT) {
				//导出所有的对象，设置为空
			}else if(type == Type.EXPORT_ERROR_OBJECT) {
				if(pluginParam.getPluginType() != PluginType.TRANSFORM) {
					Print.error(Messages.getMessage("dts.cmd.error.cannot_export",
							Globals.getPluginTypeName(pluginParam.getPluginType()),Type.EXPORT_ERROR_OBJECT.name()), null);
					return;
				}
				// Error objects are the tasks whose status ordinal is ERROR or CANCELED.
				filter = new TaskFilter();
				suffix = "error";
				filter.setTaskStatusList(Arrays.asList(
						new Integer[]{TaskStatus.ERROR.ordinal(),TaskStatus.CANCELED.ordinal()}));
			}else if(type == Type.EXPORT_DIFF_OBJECT) {
				if(pluginParam.getPluginType() != PluginType.COMPARE) {
					Print.error(Messages.getMessage("dts.cmd.error.cannot_export",
							Globals.getPluginTypeName(pluginParam.getPluginType()),Type.EXPORT_DIFF_OBJECT.name()), null);
					return;
				}
				filter = new TaskFilter();
				suffix = "diff";
				// Diff objects are selected by these result codes as listed; the compatible and
				// incompatible estimates below use their own code lists.
				filter.setResultList(Arrays.asList(new Integer[]{0, 2, 4, 1}));
			}else if(type == Type.EXPORT_COMPATIBLE_OBJECT || type == Type.EXPORT_INCOMPATIBLE_OBJECT) {
				if(pluginParam.getPluginType() != PluginType.ESTIMATE) {
					Print.error(Messages.getMessage("dts.cmd.error.cannot_export",
							Globals.getPluginTypeName(pluginParam.getPluginType()),type.name()), null);
					return;
				}
				filter = new TaskFilter();
				if(type == Type.EXPORT_INCOMPATIBLE_OBJECT) {
					suffix = "incompatible";
					filter.setResultList(Arrays.asList(new Integer[]{0, 3}));
				}else {
					suffix = "compatible";
					filter.setResultList(Arrays.asList(new Integer[]{1, 2}));
				}
				
			}
			
			// For EXPORT_OBJECT the filter and suffix stay null, so exportObjects gets no filter
			// and ReportGenerator gets a null suffix.
			String objectFileName = ReportGenerator.getObjectFileName(pluginParam.getPluginType(), 
					pluginParam.getId(), suffix);
			objectFileName = destDir.getAbsolutePath() + SystemUtil.FILE_SEPARATOR+objectFileName;

			dtsService.exportObjects(pluginParam, objectFileName, filter,false);
			
			Print.info(Messages.getMessage("dts.cmd.info.object_export_finish",objectFileName));
		} catch (Throwable e) {
			Print.error(Messages.getMessage("dts.cmd.error.object_export_fail"), e);
		}
	}

	/**
	 * The file name depends on plugin type, run id, log type and the run's agent list, and the
	 * file is placed under destDir. Errors of any kind are printed rather than thrown.
	 */
	private void exportLog(PluginParam pluginParam,File destDir,int logType) {
		try {
			String logFileName = destDir.getAbsolutePath()+SystemUtil.FILE_SEPARATOR+
					DtsLogReader.getLogFileName(pluginParam.getPluginType(),pluginParam.getId(),
							logType,
							pluginParam.getAgentInfos());
			
			dtsService.exportLog(pluginParam, logFileName, logType);
			
			Print.info(Messages.getMessage("dts.cmd.info.log_export_finish",logFileName));
		} catch (Throwable e) {
			Print.error(Messages.getMessage("dts.cmd.error.log_export_fail"), e);
		}
	}
	
	/**
	 * Only estimate runs qualify. EXPORT_OBJECT_DDL exports every item except SQL, slow SQL and
	 * code items, while EXPORT_ESTIMATE_SQL keeps only SQL and slow SQL items. Each gets its own
	 * name, e.g. estimate_sql_42.zip for run id 42. Any other type falls back to
	 * estimate_result_<id>.zip with no filter.
	 */
	public void estimateExportResult(PluginParam pluginParam,File destDir,Type type) {
		try {
			if(pluginParam.getPluginType() != PluginType.ESTIMATE) {
				Print.error(Messages.getMessage("dts.cmd.error.cannot_export",
						Globals.getPluginTypeName(pluginParam.getPluginType()),type.name()), null);
				return;
			}
			TaskFilter filter = null;
			String fileName = "estimate_result_"+pluginParam.getId()+".zip";
			if(type == Type.EXPORT_OBJECT_DDL) {
				fileName = "estimate_ddl_"+pluginParam.getId()+".zip";
				
				filter = new TaskFilter();
				filter.setExceptItemTypeList(Arrays.asList(new Integer[] {ItemType.SQL, ItemType.SLOW_SQL, ItemType.CODE}));
			}else if(type == Type.EXPORT_ESTIMATE_SQL) {
				fileName = "estimate_sql_"+pluginParam.getId()+".zip";
				
				filter = new TaskFilter();
				filter.setItemTypeList(Arrays.asList(new Integer[] {ItemType.SQL, ItemType.SLOW_SQL}));
			}
			
			fileName = destDir.getAbsolutePath()+SystemUtil.FILE_SEPARATOR+fileName;
			
			dtsService.exportEstimateResult(pluginParam, fileName, filter, false);
			
			Print.info(Messages.getMessage("dts.cmd.info.estimate_result_export_finish",fileName));
		} catch (Throwable e) {
			Print.error(Messages.getMessage("dts.cmd.error.estimate_result_export_fail"), e);
		}
	}

	/**
	 * Derives the numeric project id from NAME, which run has already made non-empty. The MD5 hex
	 * digest is read four characters at a time, each group's hex digit values are summed, and the
	 * decimal sums are concatenated. For example, the group "a1f0" gives 10+1+15+0 = 26. A
	 * 32-character digest makes eight groups of at most 60 each, so the result fits in a long. The
	 * same name always gives the same id.
	 */
	private long getId() {
		String md5 = StringUtil.md5(Params.name.value);
		String id = "";
		long sum = 0;
		for (int i = 0; i < md5.length(); i++) {
			sum += Long.parseLong(String.valueOf(md5.charAt(i)), 16);
			if ((i + 1) % 4 == 0) {
				id += sum;
				sum = 0;
			}
		}

		// A trailing partial group is appended only when its sum is non-zero. With a digest length
		// that is a multiple of four, there is no trailing group.
		if (sum > 0) {
			id += sum;
		}

		return Long.parseLong(id);
	}

	/**
	 * Order matters here. The id, project name and registration must be set before getPluginParam,
	 * and the param must then be handed to both threads, which idle until it is non-null. The
	 * worker runs on this thread. Joining the print thread then waits until it returns, after the
	 * final result or a query error, before files, report and log are exported. Returns false only
	 * when metadata filling fails.
	 */
	private boolean executePluginer(IPluginer pluginer, boolean byConfig) {
		printThread = new PrintThread();
		printThread.start();

		cmdThread = new CmdThread();
		cmdThread.start();

		pluginer.getMetaData().setId(getId());
		pluginer.setProjectName(PROJECT_NAME);

		IPluginer.registerPluginer(pluginer);

		// The current time in milliseconds becomes the execution id. It is also stored as the
		// paths' execute time, so this execution's results are filed under it.
		PluginParam pluginParam = pluginer.getPluginParam(System.currentTimeMillis());

		pluginer.getMetaData().getPaths().setExecuteTime(pluginParam.getExecuteId());
		
		printThread.setPluginParam(pluginParam);
		cmdThread.setPluginParam(pluginParam);
		Print.printExecuteBegin(pluginer);
		
		Print.stepRunning(Messages.getMessage("dts.cmd.step.fillMeta"));
		try {
			fillMetadata(pluginer, byConfig);
		}catch(Exception e) {
			Print.stepError(Messages.getMessage("dts.cmd.step.fillMeta"),e);
			return false;
		}
		
		Print.stepFinish(Messages.getMessage("dts.cmd.step.fillMeta"));
		
		Print.stepRunning(Messages.getMessage(
				"dts.cmd.step.execute",Globals.getPluginTypeName(pluginer.getPluginType())));
		ExecutorWorker worker = new ExecutorWorker(pluginer, pluginParam.getExecuteId());	
		// run is called directly, not started as a thread, so this method continues only after it
		// returns.
		worker.setClear(true);		
		worker.run();
		try {
			printThread.join();
		} catch (InterruptedException e) {
		}
		
		exportExportedFiles(pluginer,pluginParam);
		
		exportReportAndLog(pluginParam);
		return true;
	}

	/**
	 * Fills up to maxTaskCount entries: running tasks first, filtered by name substring, then
	 * stored tasks from page 1 for the remaining slots. With a maximum of 10, three running tasks
	 * leave room for seven stored ones, while twelve running tasks are cut to the first ten and no
	 * stored tasks are fetched.
	 */
	private List<Object> getAllTasks(PluginParam param, String filterStr,int maxTaskCount) {
		List<Object> tasks = new ArrayList<>();
		tasks.addAll(getRunningTasks(param, filterStr));
		
		if(tasks.size() >= maxTaskCount) {
			return tasks.subList(0, maxTaskCount);
		}
		
		TaskFilter filter = null;
		if (StringUtil.isNotEmpty(filterStr)) {
			filter = new TaskFilter();
			filter.setTaskName(filterStr);
		}
		PageDatas<StorageTask> storageTasks = dtsService.getStorageTasks(param, 1l, 
				maxTaskCount - tasks.size(), filter);

		if (storageTasks != null && storageTasks.getDatas() != null) {
			tasks.addAll(Arrays.asList(storageTasks.getDatas()));
		}

		return tasks;
	}

	/**
	 * Returns only stored failed tasks from page 1, up to maxTaskCount. A null page or a null data
	 * array yields an empty list.
	 */
	private List<Object> getErrorTasks(PluginParam param, String filterStr,int maxTaskCount) {
		TaskFilter filter = null;
		if (StringUtil.isNotEmpty(filterStr)) {
			filter = new TaskFilter();
			filter.setTaskName(filterStr);
		}
		List<Object> tasks = new ArrayList<>();
		PageDatas<StorageTask> storageTasks = dtsService.getFailTasks(param, 1l, maxTaskCount, filter);

		if (storageTasks != null && storageTasks.getDatas() != null) {
			tasks.addAll(Arrays.asList(storageTasks.getDatas()));
		}

		return tasks;
	}

	/**
	 * The filter is a case-insensitive substring of the task name, e.g. "ord" matches ORDERS, and
	 * an empty filter returns the service list unchanged. A null param or any service exception
	 * gives an empty list, so callers treat no answer as no running tasks.
	 */
	private List<DtsShowableTask> getRunningTasks(PluginParam param,String filter) {
		if (param == null) {
			return new ArrayList<>();
		}

		try {
			List<DtsShowableTask> tasks = dtsService.getRunningTasks(param);
			if (StringUtil.isEmpty(filter)) {
				return tasks;
			}
			List<DtsShowableTask> filtered = new ArrayList<>();
			for (DtsShowableTask task : tasks) {
				if (task.getTaskName().toLowerCase().contains(filter.toLowerCase())) {
					filtered.add(task);
				}
			}
			return filtered;
		} catch (Exception e) {
			return new ArrayList<>();
		}
	}

	/**
	 * With a config file, the XML path is stored on the metadata before the configuration fills
	 * the plugin. Otherwise Params copies in the values parsed from the command line.
	 */
	private void fillMetadata(IPluginer pluginer, boolean byConfig) throws Exception {
		if (byConfig) {
			pluginer.getMetaData().getPaths().setXmlPath(Params.config.value);
			pluginer.getConfiguration().fill(pluginer);
		} else {
			Params.fillMetaData(pluginer);
		}
	}

	/**
	 * ESTIMATE searches the estimators, COMPARE searches the comparators, and every other type
	 * searches the transformers. The first plugin with a matching id is returned, or null if none
	 * matches.
	 */
	private IPluginer getPluginer(Type type, int id) {
		TransformerRegistry registry = TransformerRegistry.getInstance();
		IPluginer[] pluginers = null;
		if (type == Type.ESTIMATE) {
			pluginers = registry.getEstimaters();
		} else {
			if (type == Type.COMPARE) {
				pluginers = registry.getComparators();
			} else {
				pluginers = registry.getTransformers();
			}
		}

		for (IPluginer pluginer : pluginers) {
			if (pluginer.getId() == id) {
				return pluginer;
			}
		}
		return null;
	}

	/**
	 * A daemon thread that reads interactive commands from standard input, so it does not keep the
	 * JVM alive once the other threads end.
	 */
	class CmdThread extends Thread {
		private PluginParam pluginParam;

		CmdThread() {
			setDaemon(true);
		}

		public void setPluginParam(PluginParam pluginParam) {
			this.pluginParam = pluginParam;
		}

		@SuppressWarnings({ "resource" })
		@Override
		public void run() {
			setName("DMDTS-CMD-THREAD");
			Scanner scanner = null;
			try {
				scanner = new Scanner(System.in);
				String input = null;
				// A read failure is treated as no input after a ten-second pause, and blank lines
				// poll again every 500 ms. Each command's Throwable is caught so that the loop
				// keeps running.
				while (true) {
					try {
						input = StringUtil.trimToEmpty(scanner.nextLine());
					} catch (Exception e) {
						input = null;
						MiscUtil.sleep(10000l);
					}

					if (StringUtil.isEmpty(input)) {
						MiscUtil.sleep(500l);
						continue;
					}
					
					try {
						// exit cancels with a null task list. Before an execution's param has been
						// set, it only warns.
						if ("exit".equalsIgnoreCase(input)) {
							if (pluginParam == null) {
								Print.warn(Messages.getMessage("dts.cmd.warn.no_executor"), null);
								continue;
							}
							stopTasks(pluginParam, null);
						}else if(input.toLowerCase().startsWith("show_i")){
							//修改远程打印时间间隔
							String i = input.substring("show_i".length()).trim();
							// show_i takes seconds and stores milliseconds, e.g. "show_i 5" sets
							// the interval to 5000. This branch is tested before the show-task
							// branch. A non-numeric value fails in parseLong, so the interval is
							// left unchanged.
							try {
								Params.setValue(Params.showInterval.name, Long.parseLong(i)*1000l);
								Print.info("success!-"+Params.showInterval.value);
							}catch(Exception e) {
								Print.error(Messages.getMessage("dts.error.is_invalid", Params.showInterval.getDisplayName()), e);
							}
						}
						else if (input.toLowerCase().startsWith("show") && input.toLowerCase().indexOf("task") != -1) {	
							//查看任务
							String str = input.substring("show".length()).trim();
							// Example: "show error task ord" leaves "error task ord" after the
							// show prefix, sets error, then strips "task" so the filter is "ord".
							// "show task" lists all tasks with an empty filter.
							boolean error = false;
							if (str.trim().toLowerCase().startsWith("error")) {
								error = true;
								str = str.substring("error".length()).trim();
							}
							str = str.substring("task".length()).trim();
							showTasks(pluginParam, error, str);
						} else if (input.toLowerCase().startsWith("stop") && input.toLowerCase().indexOf("task") != -1) {
							//停止任务
							String str = input.substring("stop".length()).trim();
							// Same prefix stripping as for show, so "stop task ord" filters
							// running tasks by "ord".
							str = str.substring("task".length()).trim();
							List<DtsShowableTask> tasks = getRunningTasks(pluginParam, str);
							// No match only warns. Exactly one match goes straight to
							// confirmation, and several are listed so the user can pick one by
							// index first.
							if (tasks.size() == 0) {
								Print.warn(Messages.getMessage("dts.cmd.warn.no_running_task"), null);
								continue;
							}

							if (tasks.size() == 1) {
								stopTask(pluginParam, tasks.get(0), scanner);
								continue;
							}

							DtsShowableTask task = (DtsShowableTask) selectTask(tasks, scanner);
							if (task != null) {
								stopTask(pluginParam, task, scanner);
							}
						} else {
							// Any other non-empty input prints the interactive command help.
							Print.printCmdHelp();
						}
					} catch (Throwable e) {
						Print.error("error!", e);
					}
				}
			} finally {
				MiscUtil.close(scanner);
			}
		}
	}

	/**
	 * Polls the service every interval until the execution result reports finished, then prints
	 * the end summary and returns, which lets executePluginer's join complete. It is not a daemon
	 * thread, and any query exception ends it after printing.
	 */
	class PrintThread extends Thread {
		private PluginParam pluginParam;

		public void setPluginParam(PluginParam pluginParam) {
			this.pluginParam = pluginParam;
		}

		@Override
		public void run() {
			setName("DMDTS-PRINT-THREAD");
			while (true) {
				try {
					if (pluginParam != null) {
						List<Object> resultAndSummays = dtsService.getExecuteResultAndSummaryList(pluginParam);
						
						// The service list holds the executor result at index 0 and the summary
						// array at index 1.
						DtsTaskExecutorResult result = (DtsTaskExecutorResult)resultAndSummays.get(0);

						if (result != null && result.isFinished()) {
							Print.printExecuteEnd(pluginParam.getPluginType(),Paths.createPaths(PROJECT_NAME, 
									pluginParam.getPluginType(),pluginParam.getId(), 
									pluginParam.getExecuteId()).getLogPath(), result,(BaseSummary[])resultAndSummays.get(1));
							return;
						}

						List<DtsShowableTask> runningTasks = dtsService.getRunningTasks(pluginParam);
						// Progress is printed only for a positive interval. With zero or less the
						// thread still polls, but sleeps for the default interval instead.
						if (Params.showInterval.value > 0) {
							Print.printProgress(pluginParam.getPluginType(), result,
									(BaseSummary[])resultAndSummays.get(1), runningTasks);
						}
					}
				} catch (Exception e) {
					Print.error("print progress error!", e);
					return;
				}

				try {
					Thread.sleep(Params.showInterval.value <= 0 ? Params.showInterval.defValue : Params.showInterval.value);
				} catch (InterruptedException e) {
					Print.warn("print progress sleep interval error!", e);
				}
			}

		}
	}

	/**
	 * Loads plugin bundles, then sets the locale for both messages and system utilities before
	 * registering message bundles and image sources. run calls it before any message lookup or
	 * plugin search.
	 */
	public void start() {
		startRegistry();
		Locale locale = SystemUtil.getExternalLocale();
		Messages.setDefaultLocale(locale);
		SystemUtil.setDefaultLocale(locale);

		// 打开gui资源包
		Messages.registerResource("/com/norrolix/tool/resource/i18n/messages", this);
		Messages.registerResource("/com/norrolix/tool/resource/i18n/base/messages", this);
		Messages.registerResource("/com/norrolix/tool/resource/i18n/commons_chart/messages", this);
		Messages.registerResource("/com/norrolix/tool/resource/i18n/commons_dao/messages", this);
		Messages.registerResource("/com/norrolix/tool/resource/i18n/commons_gui/messages", this);
		Messages.registerResource("/com/norrolix/tool/resource/i18n/commons_sql/messages", this);
		Messages.registerResource("/com/norrolix/tool/resource/i18n/commons_gui/messages");
		Messages.registerResource("/com/norrolix/tool/resource/i18n/nca/messages");
		Messages.registerResource("/com/norrolix/tool/resource/i18n/serviceviewer/messages");
		Messages.registerResource("/com/norrolix/tool/resource/i18n/dbca/messages", this);
		Messages.registerResource("/com/norrolix/tool/resource/i18n/dts/messages", this);
		ImageFactory.addImagePackage("/com/norrolix/tool/resource/image");
		ImageFactory.addClassLoader(ToolStartup.class.getClassLoader());
	}

	/**
	 * Bundles are collected as File objects when scanned and as path strings when listed by the
	 * property. The default service handler is added before the handlers from getRegistryHandlers.
	 * start is followed by waitFinish before returning, so run's plugin lookups come after
	 * registration has been waited for.
	 */
	protected void startRegistry() {
		List<Object> bundles = new ArrayList<Object>();
		// A non-empty norrolix.registry.classpath is split on the platform path separator.
		// Otherwise, every file beside the jar that contains ToolStartup is scanned, or its class
		// folder alone when it is not in a jar.
		String classpath = System.getProperty("norrolix.registry.classpath");
		if (classpath == null || classpath.trim().length() == 0) {
			File file = JarUtil.getPackageFile(ToolStartup.class);
			if (file != null) {
				for (File f : file.isDirectory() ? new File[] { file } : file.getParentFile().listFiles()) {
					bundles.add(f);
				}
			}
		} else {
			String[] pathParts = classpath.split(SystemUtil.PATH_SEPARATOR);
			for (String path : pathParts) {
				bundles.add(path);
			}
		}

		IRegistryManager registryManager = RegistryManagerProvider.provider().createRegistryManager();
		registryManager.addHandler(new DefaultServiceRegistryHandler());

		IRegistryHandler[] handlers = getRegistryHandlers();
		if (handlers != null) {
			for (IRegistryHandler registryHandler : handlers) {
				registryManager.addHandler(registryHandler);
			}
		}
		registryManager.addBundles(bundles.toArray());
		registryManager.start();
		registryManager.waitFinish();
	}

	/**
	 * Subclasses can override this to change which handlers startRegistry adds after the default
	 * service handler.
	 */
	protected IRegistryHandler[] getRegistryHandlers() {
		return new IRegistryHandler[]{new TransformerRegistryHandler(),new ScriptRegistryHandler()};
	}

	/**
	 * The path must name an existing regular file ending in .xml in any case, so task.XML is
	 * accepted. Each failure prints its own message and returns null, and so does a parse that
	 * yields no plugin.
	 */
	private IPluginer getPluginer(String config) {
		File file = new File(config);
		if (!file.exists()) {
			Print.error(Messages.getMessage("dts.cmd.error.config_not_exist", config), null);
			return null;
		}

		if (!file.isFile() || !file.getName().toLowerCase().endsWith(".xml")) {
			Print.error(Messages.getMessage("dts.tool.error.checkparams.config.file.patherror", config), null);
			return null;
		}

		IPluginer pluginer = ConfigurationHandler.parse(file);

		if (pluginer == null) {
			Print.error(Messages.getMessage("dts.cmd.error.config_parse_error"), null);
			return null;
		}

		return pluginer;
	}

	/**
	 * Lists the tasks as index,name and reads one line from the caller's scanner. Blank input, a
	 * non-number or an index outside 0..size-1 returns null, so nothing is stopped.
	 */
	private Object selectTask(List<? extends Object> tasks,Scanner scanner) {
		Print.info(Messages.getMessage("dts.cmd.info.selectTask_tip"));
		for (int i = 0; i < tasks.size(); i++) {
			if(tasks.get(i) instanceof StorageTask) {
				Print.info(i + "," + ((StorageTask) tasks.get(i)).getTaskName());
			}else {
				Print.info(i + "," + ((DtsShowableTask) tasks.get(i)).getTaskName());
			}
		}

		String input = StringUtil.trimToEmpty(scanner.nextLine());

		if (StringUtil.isEmpty(input)) {
			return null;
		}

		try {
			int index = Integer.parseInt(input);
			if (index < 0 || index >= tasks.size()) {
				Print.error(Messages.getMessage("dts.cmd.error.input_error_task_id"), null);
				return null;
			}

			return tasks.get(index);
		} catch (Exception e) {
			Print.error(Messages.getMessage("dts.cmd.error.input_error_task_id"), e);
			return null;
		}
	}
	
	/**
	 * Shows at most ten tasks. Running tasks come first in the combined list, so the running-task
	 * heading prints before the first entry only when that entry is a running task.
	 */
	private void showTasks(PluginParam param,boolean error,String filter) {
		List<? extends Object> tasks = null;
		int maxShowCount = 10;
		if(error) {
			tasks = getErrorTasks(param, filter,maxShowCount);
		}else {
			tasks = getAllTasks(param,filter,maxShowCount);
		}
		
		if(tasks.size() == 0) {
			Print.warn(Messages.getMessage("dts.cmd.warn.no_task"), null);
		}else {
			int i = 0;
			for(Object task:tasks) {
				if(task instanceof DtsShowableTask) {
					if(i == 0) {
						ConsoleUtil.println(Messages.getMessage("dts.cmd.progress.task_running_tip"));
					}
					Print.printTask(param.getPluginType(),(DtsShowableTask) task);
				}else {
					Print.printStorageTask(param.getPluginType(),(StorageTask) task);
				}
				i++;
			}		
		}
	}

	/**
	 * Only y or Y confirms; a blank or any other answer leaves the task running.
	 */
	private void stopTask(PluginParam param, DtsShowableTask task, Scanner scanner) {
		Print.info(Messages.getMessage("dts.cmd.confirm.stop_task", task.getTaskName()));
		String input = StringUtil.trimToEmpty(scanner.nextLine());

		if (StringUtil.isEmpty(input)) {
			return;
		}

		if ("y".equalsIgnoreCase(input)) {
			stopTasks(param, Arrays.asList(task));
		}
	}

	/**
	 * Cancel failures are printed rather than thrown, which keeps the command thread alive.
	 */
	private void stopTasks(PluginParam param, List<DtsShowableTask> tasks) {
		try {
			dtsService.cancel(param,tasks);
		} catch (Exception e) {
			Print.error("stop failed!", e);
		}
	}
}

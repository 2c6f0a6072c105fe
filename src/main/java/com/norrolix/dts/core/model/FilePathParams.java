/*
 * Records the uploaded file paths a job refers to, grouped by the integer type codes declared
 * below, and maps each type code to a relative folder under upload. Callers store paths one at a
 * time through setPath, which overwrites single-valued types and appends to list-valued ones.
 * getFileMap then reads them all back as flat path-to-type pairs. The static helpers build folder
 * names from a type code and a separator the caller passes in, so the same codes link where a file
 * is stored, how it is recorded and how it is listed.
 */
package com.norrolix.dts.core.model;

import com.norrolix.common.cutil.CStringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 源目录和目标目录参数
 *
 */
public class FilePathParams extends BaseModel  {

	private static final long serialVersionUID = 9028839304255173193L;
	/**
	 * Type codes shared by getFileTypePath, setPath and getFileMap; a code with no matching branch
	 * in a switch falls to its default, so a new code needs a case in each method.
	 */
	public static final int XML_FILE = 0;
	public static final int SOURCE_DRIVIER = 1;
	public static final int DEST_DRIVIER = 2;
	public static final int IMPORT_OBJECT = 3;
	public static final int SOURCE_FILES = 4;
	public static final int DEST_FILES = 5;
	public static final int SOURCE_SSL = 6;
	public static final int DEST_SSL = 7;
	public static final int ESTIMATE_CODE_DRIVER = 8;
	public static final int ESTIMATE_CODE_FILE = 9;
	public static final int ESTIMATE_SQL_FILE = 10;
	public static final int LOAD_FUN_JARS = 11;


	private boolean pathChange = false;
	/**
	 * May hold several paths joined by semicolons, which getFileMap splits into separate entries;
	 * setPath stores the string whole.
	 */
	private String sourceDriverPath;
	/**
	 * Same semicolon-joined form as sourceDriverPath.
	 */
	private String destDriverPath;
	private String importObjectPath;
	/**
	 * The list fields stay null until setPath receives the first path of their type; getFileMap
	 * treats null and empty the same.
	 */
	private List<String> sourceFiles;
	private String sourceSsl;
	private String destSsl;
	private List<String> sqlFiles;
	private List<String> codeFiles;
	private List<String> codeDrivers;
	private List<String> loadFunJars;
	
	public boolean isPathChange() {
		return pathChange;
	}

	public void setPathChange(boolean pathChange) {
		this.pathChange = pathChange;
	}

	/**
	 * 获取某种文件存放目录
	 */
	public static String getFileTypePath(int fileType, String FILE_SEPARATOR) {
		// Every result starts with upload; for example SOURCE_DRIVIER with separator "/" gives
		// upload/source/driver, and a code with no case, such as XML_FILE, gives just upload.
		StringBuilder result = new StringBuilder();
		result.append("upload");
		switch(fileType) {
		case FilePathParams.SOURCE_DRIVIER:
			result.append(FILE_SEPARATOR).append("source")
				.append(FILE_SEPARATOR).append("driver");
			break;
		case FilePathParams.DEST_DRIVIER:
			result.append(FILE_SEPARATOR).append("dest")
				.append(FILE_SEPARATOR).append("driver");
			break;
		case FilePathParams.IMPORT_OBJECT:
			result.append(FILE_SEPARATOR).append("importObject");
			break;
		case FilePathParams.SOURCE_FILES:
			result.append(FILE_SEPARATOR).append("source")
				.append(FILE_SEPARATOR).append("files");
			break;
		case FilePathParams.DEST_FILES:
			result.append(FILE_SEPARATOR).append("dest")
				.append(FILE_SEPARATOR).append("files");
			break;
		case FilePathParams.SOURCE_SSL:
			result.append(FILE_SEPARATOR).append("source")
				.append(FILE_SEPARATOR).append("ssl");
			break;
		case FilePathParams.DEST_SSL:
			result.append(FILE_SEPARATOR).append("dest")
				.append(FILE_SEPARATOR).append("ssl");
			break;
		case FilePathParams.ESTIMATE_CODE_DRIVER:
			result.append(FILE_SEPARATOR).append("codeJarFile");
			break;
		case FilePathParams.ESTIMATE_CODE_FILE:
			result.append(FILE_SEPARATOR).append("codefile");
			break;
		case FilePathParams.ESTIMATE_SQL_FILE:
			result.append(FILE_SEPARATOR).append("sqlfile");
			break;
		case FilePathParams.LOAD_FUN_JARS:
			result.append(FILE_SEPARATOR).append("loadFun");
			break;
		default:
			break;
		}
		return result.toString();
	}
	
	/**
	 * 返回所有文件
	 */
	public Map<String, Integer> getFileMap(boolean onlyDriver) {
		// Keys are paths, so a path recorded under two types keeps only the type put last in the
		// order below; for example the same jar in sourceDriverPath and loadFunJars ends up mapped
		// to LOAD_FUN_JARS.
		Map<String, Integer> fileMap = new HashMap<String, Integer>();
		if(CStringUtil.isNotEmpty(sourceDriverPath)) {
			// A value such as a.jar;b.jar yields the keys a.jar and b.jar, both mapped to
			// SOURCE_DRIVIER; String.split drops trailing empty pieces, so a trailing semicolon
			// adds no entry.
			if(sourceDriverPath.contains(";")) {
				String[] sourceDrivers = sourceDriverPath.split(";");
				for(String sourceDirver : sourceDrivers) {
					fileMap.put(sourceDirver, FilePathParams.SOURCE_DRIVIER);
				}
			} else {
				fileMap.put(sourceDriverPath, FilePathParams.SOURCE_DRIVIER);
			}
		} 
		if(CStringUtil.isNotEmpty(destDriverPath)) {
			if(destDriverPath.contains(";")) {
				String[] destDrivers = destDriverPath.split(";");
				for(String destDriver : destDrivers) {
					fileMap.put(destDriver, FilePathParams.DEST_DRIVIER);
				}
			} else {
				fileMap.put(destDriverPath, FilePathParams.DEST_DRIVIER);
			}
		}
		// With onlyDriver set, only the source and destination driver entries are returned.
		if(onlyDriver) {
			return fileMap;
		}
		if(CStringUtil.isNotEmpty(importObjectPath)) {
			fileMap.put(importObjectPath, FilePathParams.IMPORT_OBJECT);
		}
		if(sourceFiles != null && sourceFiles.size() > 0) {
			for(String sourceFile : sourceFiles) {
				fileMap.put(sourceFile, FilePathParams.SOURCE_FILES);
			}
		}
		if(CStringUtil.isNotEmpty(sourceSsl)) {
			fileMap.put(sourceSsl, FilePathParams.SOURCE_SSL);
		}
		if(CStringUtil.isNotEmpty(destSsl)) {
			fileMap.put(destSsl, FilePathParams.DEST_SSL);
		}
		if(sqlFiles != null && sqlFiles.size() > 0) {
			for(String sqlFile : sqlFiles) {
				fileMap.put(sqlFile, FilePathParams.ESTIMATE_SQL_FILE);
			}
		}
		if(codeFiles != null && codeFiles.size() > 0) {
			for(String codeFile : codeFiles) {
				fileMap.put(codeFile, FilePathParams.ESTIMATE_CODE_FILE);
			}
		}
		if(codeDrivers != null && codeDrivers.size() > 0) {
			for(String codeDriver : codeDrivers) {
				fileMap.put(codeDriver, FilePathParams.ESTIMATE_CODE_DRIVER);
			}
		}
		if(loadFunJars != null && loadFunJars.size() > 0) {
			for(String loadFunJar : loadFunJars) {
				fileMap.put(loadFunJar, FilePathParams.LOAD_FUN_JARS);
			}
		}
		return fileMap;
	}

	/**
	 * 设置文件路径
	 * @param path 路径
	 * @param type 文件类型
	 * @param clear 是否先清空已有列表
	 */
	public void setPath(String path, int type, boolean clear) {
		// Null or empty paths are ignored, so they never empty a list even when clear is true.
		if(CStringUtil.isEmpty(path)) {
			return;
		}
		switch(type) {
		// Single-valued types overwrite the stored path and ignore clear; list types append,
		// emptying the list first when clear is true.
		case FilePathParams.SOURCE_DRIVIER:
			sourceDriverPath = path;
			break;
		case FilePathParams.DEST_DRIVIER:
			this.destDriverPath = path;
			break;
		case FilePathParams.IMPORT_OBJECT:
			this.importObjectPath = path;
			break;
		case FilePathParams.SOURCE_FILES:
			if(sourceFiles == null) {
				sourceFiles = new ArrayList<String>();
			}
			// Clearing comes after the lazy creation so the list exists when clear is applied;
			// with clear true the list ends up holding just this path.
			if(clear) sourceFiles.clear();
			sourceFiles.add(path);
			break;
		case FilePathParams.SOURCE_SSL:
			this.sourceSsl = path;
			break;
		case FilePathParams.DEST_SSL:
			this.destSsl = path;
			break;
		case FilePathParams.ESTIMATE_CODE_DRIVER:
			if(codeDrivers == null) {
				codeDrivers = new ArrayList<String>();
			}
			if(clear) codeDrivers.clear();
			codeDrivers.add(path);
			break;
		case FilePathParams.ESTIMATE_CODE_FILE:
			if(codeFiles == null) {
				codeFiles = new ArrayList<String>();
			}
			if(clear) codeFiles.clear();
			codeFiles.add(path);
			break;
		case FilePathParams.ESTIMATE_SQL_FILE:
			if(sqlFiles == null) {
				sqlFiles = new ArrayList<String>();
			}
			if(clear) sqlFiles.clear();
			sqlFiles.add(path);
			break;
		case FilePathParams.LOAD_FUN_JARS:
			if(loadFunJars == null) {
				loadFunJars = new ArrayList<String>();
			}
			if(clear) loadFunJars.clear();
			loadFunJars.add(path);
			break;
		// Codes with no case here, including DEST_FILES and XML_FILE, are dropped without error.
		default:
			break;
		}
	}

	/**
	 * Returns upload/source/driver or upload/dest/driver, built with the given separator.
	 */
	public static String getDriverPath(boolean source, String FILE_SEPARATOR) {
		if(source) {
			return FilePathParams.getFileTypePath(FilePathParams.SOURCE_DRIVIER, FILE_SEPARATOR);
		} else {
			return FilePathParams.getFileTypePath(FilePathParams.DEST_DRIVIER, FILE_SEPARATOR);
		}
	}
	
	/**
	 * Like getDriverPath but for the files folders, e.g. upload\source\files with a backslash
	 * separator.
	 */
	public static String getFilePath(boolean source, String FILE_SEPARATOR) {
		if(source) {
			return FilePathParams.getFileTypePath(FilePathParams.SOURCE_FILES, FILE_SEPARATOR);
		} else {
			return FilePathParams.getFileTypePath(FilePathParams.DEST_FILES, FILE_SEPARATOR);
		}
	}
}

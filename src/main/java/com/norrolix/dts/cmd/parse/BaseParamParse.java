/*
 * Collects the pieces of a parsed command into protected buffers and turns them into model
 * objects: object-name mappings, id lists, data type mappings, strategy configs, storage options
 * and sessions. Callers fill a buffer with an add method, then drain it with a get or clear
 * method, which empties it so the next clause starts fresh. Values that must outlive a clause go
 * to the static state in Params. Conversion failures go through yyerror, which returns without
 * action in this class, so a failed conversion only yields null.
 */
package com.norrolix.dts.cmd.parse;

import com.norrolix.common.util.Encoding;
import com.norrolix.common.util.EncodingDetector;
import com.norrolix.common.util.FileUtil;
import com.norrolix.common.util.JsonUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.Globals;
import com.norrolix.dts.cmd.Print;
import com.norrolix.dts.core.function.ExFunction;
import com.norrolix.dts.core.model.DataTypeMapping;
import com.norrolix.dts.core.model.GlobalStrategyConfigs;
import com.norrolix.dts.core.model.ObjectStrategyConfigs;
import com.norrolix.dts.core.model.StorageOption;
import com.norrolix.dts.core.model.Strategy;
import com.norrolix.dts.core.model.StrategyConfig;
import com.norrolix.dts.core.model.StrategyConfigs;
import com.norrolix.dts.core.model.StrategyOption;
import com.norrolix.dts.core.session.DTSSession;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BaseParamParse {

	/**
	 * Key whose value is being parsed. processValueConvert uses it in its error message, and
	 * setParamValue resets it to null.
	 */
	protected Object currentKey = null;
	protected boolean hasEqual = false;
	// 迁移对象
	protected Map<ObjectName, ObjectName> curMapObjs;
	/**
	 * Filled by addId and drained by getIds, which copies it and then sets it back to null.
	 */
	private List<String> ids;
	// 迁移的对象转换到不同的类型

	protected Map<Integer, Object> curTypeMapObjs;
	/**
	 * Built by addDataTypeMapping. setGlobalStrategy stores this whole list as the value of the
	 * dataTypeMappings strategy.
	 */
	protected List<DataTypeMapping> dataTypeMappings;

	/**
	 * addStrategy appends here. addObjectStrategy empties whatever list it is given after merging
	 * it into curTypeStrategysMap.
	 */
	protected List<StrategyConfig> curStrategys;
	/**
	 * Keyed by the item type from Globals.getItemTypeByName, with 1 used when no object type is
	 * given.
	 */
	protected Map<Integer, List<StrategyConfig>> curTypeStrategysMap;

	protected void setParamValue(Object key, Object value) throws RuntimeException {
		setParamValue(key, value, true);
	}

	/**
	 * The key must be a String, or the cast fails. hasEqual and currentKey are reset only after
	 * Params.setValue returns, so if it throws they keep their old values.
	 */
	protected void setParamValue(Object key, Object value, boolean check) throws RuntimeException {
		Params.setValue((String) get(key), value, check);
		hasEqual = false;
		currentKey = null;
	}

	@SuppressWarnings("unchecked")
	protected <T> T get(Object obj) {
		if (obj == null)
			return null;
		return (T) obj;
	}

	protected void log(Object msg) {
		System.out.println(msg);
	}

	public void yyerror(Location loc, String msg) {
		return;
	}

	/**
	 * Applies convert to a null argument. Any Throwable becomes a message naming currentKey, when
	 * set, and goes to yyerror; the exception's own message is replaced. The result in that case
	 * is null.
	 */
	protected <T> T processValueConvert(ExFunction<Object, T> convert) {
		try {
			return convert.apply(null);
		} catch (Throwable e) {
			String msg = e.getMessage();
			if (currentKey != null) {
				msg = currentKey + "的值{0}转换出错!";
			} else {
				msg = "{0}转换出错!" + "-";
			}
			this.yyerror(new Location(null, null), msg);
		}
		return null;
	}

	/**
	 * The port is stored as text, and database, service and role are stored as named session
	 * properties.
	 */
	protected DTSSession createSession(String usr, String pwd, String host, long port, String db, String service,
			String role) {
		DTSSession session = new DTSSession();
		session.setUserName(usr);
		session.setPassword(pwd);
		session.setHost(host);
		session.setPort(String.valueOf(port));
		session.set("Database", db);
		session.set("Service", service);
		session.set("Role", role);
		return session;
	}

	/**
	 * Creates the shared static map on first use. A later call with the same name overwrites the
	 * earlier value.
	 */
	protected void addUrlParam(String name, String value) {
		if (Params.urlParamMap == null)
			Params.urlParamMap = new HashMap<>();
		Params.urlParamMap.put(name, value);
	}

	/**
	 * Turns a semicolon list into a platform path list, e.g. "a.jar;b.jar" becomes "a.jar:b.jar"
	 * where the separator is ':'. Null or empty input is returned unchanged.
	 */
	protected String processFilesSplit(String files) {
		if (StringUtil.isEmpty(files)) {
			return files;
		}
		String[] fileArray = files.split(";");
		return StringUtil.join(fileArray, File.pathSeparator);
	}

	/**
	 * A null dest maps the object to itself. Adding the same source again replaces its dest but
	 * keeps its first insertion position.
	 */
	protected void addObj(ObjectName source, ObjectName dest) {
		if (dest == null) {
			dest = source;
		}
		if (curMapObjs == null) {
			curMapObjs = new LinkedHashMap<>();
		}
		curMapObjs.put(source, dest);
	}

	/**
	 * Returns an ordered copy and empties the buffer but keeps it allocated. It returns null only
	 * if nothing was ever added.
	 */
	protected Map<ObjectName, ObjectName> getCurMapObjs() {
		if (curMapObjs == null)
			return null;
		Map<ObjectName, ObjectName> newCurMapObjs = new LinkedHashMap<ObjectName, ObjectName>();
		for (Map.Entry<ObjectName, ObjectName> entry : this.curMapObjs.entrySet()) {
			newCurMapObjs.put(entry.getKey(), entry.getValue());
		}
		curMapObjs.clear();
		return newCurMapObjs;
	}

	protected void addId(String id) {
		if (ids == null) {
			ids = new ArrayList<String>();
		}
		this.ids.add(id);
	}

	protected List<String> getIds() {
		if (ids == null)
			return null;
		List<String> newIds = new ArrayList<String>();
		newIds.addAll(this.ids);
		ids.clear();
		ids = null;
		return newIds;
	}

	/**
	 * Names that resolve to -1 are warned about and skipped, so the result can be an empty list.
	 * Null is returned only for null or empty input.
	 */
	protected List<Integer> getObjectTypes(List<String> ids) {
		if (ids == null || ids.size() == 0)
			return null;
		List<Integer> itemTypes = new ArrayList<Integer>();
		for (String id : ids) {
			int type = Globals.getItemTypeByName(id, true);
			if (type == -1) {
				Print.warn(id + " is not supported(object_type)!", null);
				continue;
			}
			itemTypes.add(type);
		}
		return itemTypes;
	}

	protected void clearCurMapObjs() {
		if (curMapObjs == null)
			return;
		curMapObjs.clear();
		curMapObjs = null;
	}

	protected void clearCurTypeMapObjs() {
		if (curTypeMapObjs == null)
			return;
		curTypeMapObjs.clear();
		curTypeMapObjs = null;
	}

	/**
	 * Key -1 marks a file entry. A second call replaces the earlier path.
	 */
	protected void addObjectFileMap(Object file) {
		if (file == null)
			return;
		String filePath = file.toString();
		if (curTypeMapObjs == null)
			curTypeMapObjs = new LinkedHashMap<Integer, Object>();
		curTypeMapObjs.put(-1, filePath);//-1代表是文件
	}

	@SuppressWarnings("unchecked")
	protected void addObjectMap(Object objectType, Map<ObjectName, ObjectName> objMap) {
		int type = 1;
		if (objectType != null) {
			type = Globals.getItemTypeByName(objectType.toString(), true);
			if (type == -1) {
				Print.warn(objectType + " is not supported object_type[object]!", null);
				return;
			}
		}
		if (curTypeMapObjs == null)
			curTypeMapObjs = new LinkedHashMap<Integer, Object>();
		Object existObj = curTypeMapObjs.get(type);
		Map<ObjectName, ObjectName> existObjMap = null;
		if (existObj == null) {
			existObjMap = new LinkedHashMap<ObjectName, ObjectName>();
			curTypeMapObjs.put(type, existObjMap);
		} else {
			existObjMap = (Map<ObjectName, ObjectName>) existObj;
		}
		for (Map.Entry<ObjectName, ObjectName> entry : objMap.entrySet()) {
			existObjMap.put(entry.getKey(), entry.getValue());
		}
	}

	protected void clearDataTypeMappings() {
		if (dataTypeMappings == null)
			return;
		dataTypeMappings.clear();
		dataTypeMappings = null;
	}

	protected void addDataTypeMapping(Object sName, Object sPrec, Object sScale, Object dName, Object dPrec,
			Object dPrecX, Object dForceChar, Object dScale) {
		if (sName != null && sPrec != null && sPrec.toString().equalsIgnoreCase("@file")) {
			String filePath = (String) sName;
			File file = new File(filePath);
			if (!file.exists()) {
				Print.warn("the filePath(" + filePath + ") of " + GlobalStrategyConfigs.dataTypeMappings.getName()
						+ " is not exist!", null);
				return;
			}
			EncodingDetector encodingDetector = new EncodingDetector();
			// The detected type indexes Encoding.javaname to get the charset used for reading the
			// file.
			int type = encodingDetector.detectEncoding(new File(filePath), 10000);
			String encoding = Encoding.javaname[type];
			List<String> lines = null;
			try {
				lines = FileUtil.readLines(file, encoding);
			} catch (IOException e) {
				Print.warn(
						"read dataTypeMapping of " + GlobalStrategyConfigs.dataTypeMappings.getName() + " error!", e);
			}
			if (lines == null || lines.size() == 0) {
				Print.warn(
						"the dataTypeMapping of " + GlobalStrategyConfigs.dataTypeMappings.getName() + " is empty!",
						null);
				return;
			}
			for (String line : lines) {
				String[] params = line.split(",");
				// A line with fewer than four fields lacks the dest name and is skipped.
				if (params.length < 4)//不足四个参数则此行无意义
					continue;
				addDataTypeMapping(params[0], params[1], params[2], params[3], params.length >= 5 ? params[4] : null,
						params.length >= 6 ? params[5] : null, params.length >= 7 ? params[6] : null,
						params.length >= 8 ? params[7] : null);
			}
		}

		// A mapping needs both a source and a dest name; without either the call ends silently.
		if (sName == null || dName == null)
			return;
		DataTypeMapping map = new DataTypeMapping();
		map.setSourceTypeName(sName.toString());
		map.setDestTypeName(dName.toString());
		// Any bad number discards the whole mapping with an error, so the list only ever holds
		// fully parsed entries. For example, a precision of "abc" makes getInt throw.
		try {
			// Passing -1 and -1 to getInt turns off its range check.
			if (sPrec != null && StringUtil.isNotEmpty(sPrec.toString()))
				map.setSourcePrecision(getInt(sPrec, -1, -1));
			if (sScale != null && StringUtil.isNotEmpty(sScale.toString()))
				map.setSourceScale(getInt(sScale, -1, -1));
			if (dPrec != null && StringUtil.isNotEmpty(dPrec.toString()))
				map.setDestPrecision(getInt(dPrec, -1, -1));
			if (dPrecX != null && StringUtil.isNotEmpty(dPrecX.toString()))
				map.setDestPrecisionTimes(getFloat(dPrecX));
			if (dForceChar != null && StringUtil.isNotEmpty(dForceChar.toString()))
				map.setDestIsChar(Boolean.parseBoolean(dForceChar.toString().trim()));
			if (dScale != null && StringUtil.isNotEmpty(dScale.toString()))
				map.setDestScale(Integer.parseInt(dScale.toString()));
			if (dataTypeMappings == null) {
				dataTypeMappings = new ArrayList<>();
			}
			dataTypeMappings.add(map);
		} catch (Exception e) {
			Print.error("the data mapping is invalid ,and ignore the config！", e);
		}
	}

	/**
	 * Replaces the parse error with a generic message; the original cause is not kept.
	 */
	private float getFloat(Object value) throws Exception {
		try {
			return Float.parseFloat(value.toString());
		} catch (Exception e) {
			throw new Exception("the number is invalid！");
		}
	}

	/**
	 * Setting min equal to max at -1 means no bounds. A range violation thrown inside the try is
	 * caught and rethrown with the same range text, e.g. getInt("7", 1, 5) gives "the valid range
	 * is 1-5!".
	 */
	private int getInt(Object value, int min, int max) throws Exception {
		try {
			int val = Integer.parseInt(value.toString());
			if (min == max && max == -1)
				return val;
			if (val < min || val > max)
				throw new Exception("the valid range  is " + min + "-" + max + "!");
			else
				return val;
		} catch (Exception e) {
			if (min == max && max == -1)
				throw new Exception("the number is invalid！");
			else
				throw new Exception("the valid range  is " + min + "-" + max + "!");
		}
	}

	/**
	 * Database and schema are optional, but name must be non-null.
	 */
	protected ObjectName creatObjectName(Object dbName, Object schName, Object name) {
		ObjectName objectName = new ObjectName();
		if (dbName != null)
			objectName.setDbName(dbName.toString());
		if (schName != null)
			objectName.setSchName(schName.toString());
		objectName.setName(name.toString());
		return objectName;
	}

	/**
	 * Throws for an unknown strategy name. An option-type value is JSON rebuilt as property text
	 * from its type and raw option. A set-type value is a JSON array joined with commas. Any
	 * failure is rethrown carrying only the value, and only a config filled without error is
	 * appended to curStrategys.
	 */
	protected void addStrategy(Object name, Object value) {
		if (name == null)
			return;
		StrategyConfig strategy = ObjectStrategyConfigs.copyStrategyConfig(name.toString());
		if (strategy == null) {
			throw new RuntimeException("Not support strategy!-" + name);
		}
		try {
			if (strategy.getType() == StrategyConfig.TYPE_STRATEGY_OPTION && value != null) {
				StrategyOption strategyOption = JsonUtil.fromJson(value.toString(), StrategyOption.class);
				StringBuilder strategyText = new StringBuilder();
				strategyText.append(Globals.getPropString("type", String.valueOf(strategyOption.type)));
				if (strategyOption.option != null) {
					// Takes the raw text after "option": up to, but not including, the last
					// character. For example, {"type":1,"option":{"a":2}} yields {"a":2}.
					value = value.toString().substring(
							value.toString().indexOf("\"option\":") + "\"option\":".length(),
							value.toString().length() - 1);
					strategyText.append(Globals.getPropString("option", value.toString()));
				}
				value = strategyText;
			}
			if (strategy.getType() == StrategyConfig.TYPE_STRATEGY_SET && value != null) {
				// Upper-casing the whole text also upper-cases the JSON keys before parsing.
				List<Strategy> strategys = JsonUtil.arrayFromJson(value.toString().toUpperCase(), Strategy.class);
				StringBuffer strategyText = new StringBuffer();
				strategys.forEach((Strategy strategy1) -> {
					strategyText.append(String.valueOf(strategy1)).append(",");
				});
				if (strategyText.length() > 0)
					strategyText.deleteCharAt(strategyText.length() - 1);
				value = strategyText.toString();
			}
			Globals.fillStrategyConfigValue(strategy, value == null ? null : value.toString());
		} catch (Exception e) {
			throw new RuntimeException("Not support strategy value!-" + value);
		}
		if (curStrategys == null) {
			curStrategys = new ArrayList<StrategyConfig>();
		}
		curStrategys.add(strategy);
	}

	/**
	 * A null type means 1, and an unknown type is warned about and ignored. An empty list is a
	 * no-op. Otherwise the strategies are appended to that type's list and the caller's list is
	 * emptied. Setting strategys to null only affects the local variable.
	 */
	protected void addObjectStrategy(Object objectType, List<StrategyConfig> strategys) {
		int type = 1;
		if (objectType != null) {
			type = Globals.getItemTypeByName(objectType.toString(), true);
			if (type == -1) {
				Print.warn(objectType + " is not supported object_type[object_strategy]!", null);
				return;
			}
		}
		if (strategys == null || strategys.size() == 0) {
			return;
		}
		if (curTypeStrategysMap == null) {
			curTypeStrategysMap = new LinkedHashMap<Integer, List<StrategyConfig>>();
		}
		List<StrategyConfig> existStrategys = curTypeStrategysMap.get(type);
		if (existStrategys == null) {
			existStrategys = new ArrayList<StrategyConfig>();
			curTypeStrategysMap.put(type, existStrategys);
		}
		existStrategys.addAll(strategys);
		strategys.clear();
		strategys = null;
	}

	/**
	 * value must be a Long, since get only casts it. Any non-null percent marks it as a
	 * percentage, e.g. (10, "%") gives {10=true}.
	 */
	protected Map<Long, Boolean> createMaxDifference(Object value, Object percent) {
		if (value == null)
			return null;
		Params.checkParamRange(Params.maxDiffrence, value);
		boolean isPercent = percent != null;
		Map<Long, Boolean> ret = new HashMap<Long, Boolean>();
		ret.put(get(value), isPercent);
		return ret;
	}

	/**
	 * The dataTypeMappings strategy takes the list built by addDataTypeMapping instead of value.
	 * Each call appends to the shared global list, so repeated names are added again.
	 */
	protected void setGlobalStrategy(Object name, Object value) {
		StrategyConfig config = StrategyConfigs.getStrategyConfig((String) name);
		if (config == null) {
			Print.warn("global strategy is invalid!", null);
			return;
		}
		if (StrategyConfigs.equal(config, GlobalStrategyConfigs.dataTypeMappings)) {
			config.setValue(dataTypeMappings);
		} else {
			Globals.fillStrategyConfigValue(config, value == null ? null : String.valueOf(value));
		}
		if (Params.globalStrategys.value == null) {
			Params.globalStrategys.value = new ArrayList<StrategyConfig>();
		}
		Params.globalStrategys.value.add(config);
	}

	/**
	 * Parses text like "min-2;init-64;fill-80". A part without '-' is skipped, and only its first
	 * two pieces are used, so "min--1" gives an empty value and a warning. Option names are
	 * case-insensitive, and unknown ones are ignored silently. When index is true, options that
	 * only apply to tables are rejected.
	 */
	protected StorageOption getStorageOption(Object optionsText, boolean index) {
		if (optionsText == null)
			return null;
		String[] optionParts = optionsText.toString().split(";");
		boolean hasValidOption = false;
		StorageOption storageOption = new StorageOption();
		for (String tempStr : optionParts) {
			String[] optionStr = tempStr.split("-");
			if (optionStr.length < 2)
				continue;
			String option = StringUtil.trim(optionStr[0]).toLowerCase();
			String value = StringUtil.trim(optionStr[1]);
			switch (option) {
			case "min":
				try {
					storageOption.setMinExtents(Integer.parseInt(value));
					hasValidOption = true;
				} catch (Exception e) {
					Print.warn("storage minExtents is invalid!", e);
				}
				break;
			case "init":
				try {
					storageOption.setInitial(Integer.parseInt(value));
					hasValidOption = true;
				} catch (Exception e) {
					Print.warn("storage initial is invalid!", e);
				}
				break;
			case "next":
				try {
					storageOption.setNext(Integer.parseInt(value));
					hasValidOption = true;
				} catch (Exception e) {
					Print.warn("storage next is invalid!", e);
				}
				break;
			case "filegroup":
				if (StringUtil.isEmpty(value)) {
					Print.warn("storage fileGroup is empty!", null);
					break;
				}
				storageOption.setFileGroup(value);
				hasValidOption = true;
				break;
			case "max":
				if (index) {
					Print.warn("storage maxSize is invalid for index!", null);
					break;
				}
				try {
					storageOption.setMaxSize(Integer.parseInt(value));
					hasValidOption = true;
				} catch (Exception e) {
					Print.warn("storage maxSize is invalid!", e);
				}
				break;
			case "fill":
				if (index) {
					Print.warn("storage fillfactor is invalid for index!", null);
					break;
				}
				try {
					storageOption.setFillFactor(Integer.parseInt(value));
					hasValidOption = true;
				} catch (Exception e) {
					Print.warn("storage fillfactor is invalid!", e);
				}
				break;
			case "withdelta":
				if (index) {
					Print.warn("storage withDelta is invalid for index!", null);
					break;
				}
				if ("true".equalsIgnoreCase(value)) {
					storageOption.setWithDelta(true);
					hasValidOption = true;
				} else if ("false".equalsIgnoreCase(value)) {
					storageOption.setWithDelta(false);
					hasValidOption = true;
				} else
					Print.warn("storage withDelta is invalid(true or false)!", null);
				break;
			case "usinglongrow":
				if (index) {
					Print.warn("storage usingLongRow is invalid for index!", null);
					break;
				}
				if ("true".equalsIgnoreCase(value)) {
					storageOption.setUsingLongRow(true);
					hasValidOption = true;
				} else if ("false".equalsIgnoreCase(value)) {
					storageOption.setUsingLongRow(false);
					hasValidOption = true;
				} else
					Print.warn("storage usingLongRow is invalid(true or false)!", null);
				break;
			case "unstatecolumns":
				if (index) {
					Print.warn("storage unstateColumns is invalid for index!", null);
					break;
				}
				if (StringUtil.isEmpty(value)) {
					Print.warn("storage unstateColumns is empty!", null);
					break;
				}
				// A value such as "," splits into zero elements, which the emptiness check below
				// catches.
				String[] unStatColumnArray = value.split(",");
				List<String> unStatColumnList = new ArrayList<String>();
				for (String unStatColumn : unStatColumnArray) {
					unStatColumnList.add(unStatColumn);
				}
				if (unStatColumnList.size() == 0) {
					Print.warn("storage unstateColumns is empty!", null);
					break;
				}
				storageOption.setUnStateColumnList(unStatColumnList);
				hasValidOption = true;
				break;
			case "hugefilesize":
				if (index) {
					Print.warn("storage hugeFileSize is invalid for index!", null);
					break;
				}
				try {
					storageOption.setHugeFileSize(Long.parseLong(value));
					hasValidOption = true;
				} catch (Exception e) {
					Print.warn("storage hugeFileSize is invalid!", e);
				}
				break;
			case "hugesection":
				if (index) {
					Print.warn("storage hugeSection is invalid for index!", null);
					break;
				}
				try {
					storageOption.setHugeSection(Long.parseLong(value));
					hasValidOption = true;
				} catch (Exception e) {
					Print.warn("storage hugeSection is invalid!", e);
				}
				break;
			case "branchlist":
				if (index) {
					Print.warn("storage branchList is invalid for index!", null);
					break;
				}
				if (StringUtil.isEmpty(value)) {
					Print.warn("storage branchList is empty!", null);
					break;
				}
				storageOption.setBranchList(value);
				hasValidOption = true;
				break;
			case "branchoption":
				if (index) {
					Print.warn("storage branchOption is invalid for index!", null);
					break;
				}
				try {
					int branchOption = Integer.parseInt(value);
					// Only 0 to 3 are accepted; 5, for example, is warned about and not set.
					if (branchOption < 0 || branchOption > 3) {
						Print.warn("storage branchOption is invalid(0-3)!", null);
						break;
					}
					storageOption.setBranchOption(branchOption);
					hasValidOption = true;
				} catch (Exception e) {
					Print.warn("storage branchOption is invalid!", e);
				}
				break;
			}
		}
		// Returns null rather than an empty StorageOption when no option was accepted.
		if (!hasValidOption)
			return null;
		return storageOption;
	}
}

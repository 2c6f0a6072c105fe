/*
 * Picks the remediation hint that best fits a failure described by plugin type, plugin id, task
 * type, error code and message. getDtsExcetpion scores each entry of the fixed table from
 * getExceptions via getMatchDegree, which sums per-field scores from doGetMatchDegree. A mismatch
 * on any field rejects the entry, and of the entries left, the one with the most exact matches
 * wins.
 */
package com.norrolix.dts.core;

import com.norrolix.dts.core.model.DtsException;
import com.norrolix.dts.core.model.PluginId;
import com.norrolix.dts.core.model.PluginType;
import com.norrolix.dts.plugin.support.task.TaskType;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

public class DtsExceptions {
	/**
	 * Builds a new list on each call. A null type, or -1 for id, task type or code, marks that
	 * field as a wildcard.
	 */
	public static List<DtsException> getExceptions(){
		List<DtsException> arrays=new ArrayList<DtsException>();
		arrays.add(new DtsException(PluginType.TRANSFORM, -1, -1, -6607, null, "1.检查该表外键所引用的表的数据是否存在，确保引用关系完整;\n"   
				+ "2.建议引用表和该表一起由DTS迁移，DTS会自动分析依赖关系，确保先迁引用表的数据，再迁移该表的数据，最后再创建外键。\n"		));
		arrays.add(new DtsException(PluginType.TRANSFORM, -1, TaskType.DELETE_ROW, -6607, null, " 检查外键依赖该表的表,先删除对应的外键，再删除该表数据。\n"));
		arrays.add(new DtsException(PluginType.TRANSFORM, -1, -1, -6625, null, "1.目的表如果存在，可以选择删除后拷贝记录;\n"   + 
																											  "2.检查源表的唯一性约束是否失效;\n"   	+
																											  "3.检查源表数据对应列是否存在重复。"));
		arrays.add(new DtsException(null, PluginId.DB2_DM7, -1, -4220, null, "1.DTS启动参数增加-Ddb2.jcc.charsetDecoderEncoder=3;"
				+ "\n2.指定DB2驱动，跟迁移的DB2服务器版本匹配。"));
		arrays.add(new DtsException(PluginType.TRANSFORM, -1, -1, -2106, null, "检查依赖的表或视图是否存在,确保依赖的表或视图先迁。"));
		arrays.add(new DtsException(PluginType.TRANSFORM, PluginId.ORACLE_DM7, -1, 6007, null, "源表对应的date类型字段存在非法日期时间值，可以:\n"  +    
																														"1.在策略配置页面指定\"Oracle非法日期时间迁移为\"什么，这样DTS会统一把这种非法值迁移为指定的值;\n" +
																															"2.手动或其他方式先处理源表中的非法日期时间值，然后再迁移。"));
		arrays.add(new DtsException(PluginType.TRANSFORM, PluginId.ORACLE_DM7, -1, -6112, null, "源表对应的timestamp类型字段存在非法日期时间值，可以:\n"  +    
																														  "1.在策略配置页面指定\"Oracle非法日期时间迁移为\"什么，这样DTS会统一把这种非法值迁移为指定的值;\n" +
																														  "2.手动或其他方式先处理源表中的非法日期时间值，然后再迁移。"));
		arrays.add(new DtsException(PluginType.TRANSFORM, PluginId.MYSQL_DM7, -1, 6006, null, "1.建议DM指定jdk1.8的驱动;\n" +
																												  "2.建议更新DTS版本"));
		return arrays;
	   
	}
	public static DtsException getDtsExcetpion(PluginType type, int pluginId, int taskType, int errCode, String message) {
		List<DtsException> exceptions = getExceptions();
		
		//在列表中，找到匹配度大于=0的
		List<DtsException> matchExceptions = exceptions.stream().filter(e -> getMatchDegree(e, type, pluginId, taskType, errCode, message) >= 0).collect(Collectors.toList());
		// Entries are kept only with a score of 0 or more, which needs at least one exact field
		// match, since an entry that matches only through wildcards scores -1.
		if(matchExceptions.size() == 0) {
			return null;
		}else if(matchExceptions.size() == 1){
			return matchExceptions.get(0);
		} else {
			// The sort is stable and descending, so ties go to the entry listed first. Example:
			// TRANSFORM, pluginId -1, DELETE_ROW, -6607 and a null message score the first -6607
			// entry 1 and the DELETE_ROW entry 2, so the DELETE_ROW entry is returned.
			matchExceptions.sort(new Comparator<DtsException>() {
				@Override
				public int compare(DtsException o1, DtsException o2) {
					//匹配度降序排序
					return getMatchDegree(o2, type, pluginId, taskType, errCode, message) - getMatchDegree(o1, type, pluginId, taskType, errCode, message);
				}
			});
			return matchExceptions.get(0);
		}
	}
	/**
	 * Starts at -1 and adds 0 or 1 per field, giving a range of -1 to 4. Any rejected field
	 * returns -1 at once.
	 */
	private static int getMatchDegree(DtsException e, PluginType type, int pluginId, int taskType, int errCode, String message) {
		int match = -1;
		int tempMatch;
		tempMatch = doGetMatchDegree(type, e.getType(), (o1, o2)-> {return o1 == o2;});
		if(tempMatch == -1) {
			return -1;
		}else {
			match += tempMatch; 
		}
		
		// -1 becomes null so it counts as absent. An absent query value rejects any entry that
		// names a value, so errCode -1 matches nothing in this table.
		tempMatch = doGetMatchDegree(pluginId == -1 ? null : pluginId, e.getPluginId() == -1 ? null : e.getPluginId(), (o1, o2)-> {return o1.intValue() == o2.intValue();});
		if(tempMatch == -1) {
			return -1;
		}else {
			match += tempMatch;
		}
		
		tempMatch = doGetMatchDegree(taskType == -1 ? null : taskType, e.getTaskType() == -1 ? null : e.getTaskType(), (o1, o2)-> {return o1.intValue() == o2.intValue();});
		if(tempMatch == -1) {
			return -1;
		}else {
			match += tempMatch;
		}
		
		tempMatch = doGetMatchDegree(errCode == -1 ? null : errCode, e.getErrCode() == -1 ? null : e.getErrCode(), (o1, o2)-> {return o1.intValue() == o2.intValue();});
		if(tempMatch == -1) {
			return -1;
		}else {
			match += tempMatch;
		}
		
		// Case-insensitive check that the entry message occurs within the query message.
		tempMatch = doGetMatchDegree(message, e.getMessage(), (o1, o2)-> {return message.toLowerCase().indexOf(e.getMessage().toLowerCase()) != -1;});
		if(tempMatch == -1) {
			return -1;
		}else {
			match += tempMatch; 
		}
		
		return match;
	}
	/**
	 * o1 is the query value and o2 the entry's. The result is -1 if they differ or only the entry
	 * has a value, 1 if both are set and equal, and 0 otherwise.
	 */
	private static <T> int doGetMatchDegree(T o1, T o2,BiFunction<T, T, Boolean> comp ){
	    int match = -1;
	    
	    if(o1 != null) {
	        if(o2 != null) {
	            if(!comp.apply(o1, o2)) {
	                return -1; 
	            }else {
	                //如果都不为null，且相同，则匹配度比较高，+2
	                match += 2; 
	            }
	        }else {
	            //o1不为null，o2为null，匹配度低
	            match += 1;    
	        }
	    } else {
	        if(o2 !=null) {
	            return -1; 
	        }else {
	            //o1为null，o2为null，匹配度最低
	            match += 1;    
	        }
	    }
	    
	    return match;
	}
}

package com.norrolix.dts.plugin.mysql.dm7.task.estimate;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.estimate.EstimateCode;
import com.norrolix.dts.core.service.code.java.EstimateJdbcMaps;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.plugin.support.task.estimate.BaseEstimateCodeTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Estimates one application code file for a move from MySQL to DM. A Java file is reported where
 * it uses a class of the source JDBC driver: one found in the driver jars, or one of the com.mysql
 * packages of the old and the current driver even when the jar in use lacks it. Driver class
 * names and URLs in string literals are reported as the parser found them.
 */
public class EstimateCodeTask extends BaseEstimateCodeTask {

    /**
     * Packages of the source driver, as prefixes of full class names.
     */
    private static final String[] DRIVER_PACKAGES = { "com.mysql." };

    public EstimateCodeTask(IPluginer estimater, BaseItem estimateItem) {
        super(estimater, estimateItem);
    }

    @Override
    protected List<EstimateCode> estimateJavaCode(List<String> importList, List<EstimateCode> varCodeList,
            EstimateJdbcMaps estimateJdbcMaps) {
        List<EstimateCode> codes = new ArrayList<EstimateCode>();
        if (varCodeList == null) {
            return codes;
        }
        // Full names of the driver classes, nested classes written with a dot as in source code.
        Set<String> driverClasses = new HashSet<String>();
        Set<String> driverPackages = new HashSet<String>();
        if (estimateJdbcMaps != null) {
            for (String className : estimateJdbcMaps.getClassList()) {
                driverClasses.add(className.replace('$', '.'));
            }
            driverPackages.addAll(estimateJdbcMaps.getClassesMap().keySet());
        }
        // Simple names the file can use for driver classes: those imported one by one, and every
        // class of a driver package imported with ".*".
        Map<String, String> importedClasses = new HashMap<String, String>();
        if (importList != null) {
            for (String importName : importList) {
                if (importName.endsWith(".*")) {
                    List<String> packageClasses = estimateJdbcMaps == null ? null
                            : estimateJdbcMaps.getClassesMap().get(importName);
                    if (packageClasses != null) {
                        for (String className : packageClasses) {
                            String name = className.replace('$', '.');
                            importedClasses.put(name.substring(name.lastIndexOf('.') + 1), name);
                        }
                    }
                } else if (isDriverClass(importName, driverClasses)) {
                    importedClasses.put(importName.substring(importName.lastIndexOf('.') + 1), importName);
                }
            }
        }
        for (EstimateCode code : varCodeList) {
            // Literals carry the parser's suggestion already.
            if (code.getSuggestion() != null) {
                codes.add(code);
                continue;
            }
            String name = getRawTypeName(code.getCode());
            if (name == null) {
                continue;
            }
            String fullName = name.indexOf('.') != -1 ? name : importedClasses.get(name);
            if (fullName == null) {
                continue;
            }
            if (isDriverClass(fullName, driverClasses) || driverPackages.contains(fullName)) {
                code.setSuggestion(Messages.getMessage("dts.javaparser.driver", fullName));
                codes.add(code);
            }
        }
        return codes;
    }

    private boolean isDriverClass(String fullName, Set<String> driverClasses) {
        if (driverClasses.contains(fullName)) {
            return true;
        }
        for (String driverPackage : DRIVER_PACKAGES) {
            if (fullName.startsWith(driverPackage)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The type without type arguments and array brackets: "Map<K, V>[]" gives "Map". Null for an
     * empty code.
     */
    private static String getRawTypeName(String type) {
        if (type == null) {
            return null;
        }
        String name = type.trim();
        int index = name.indexOf('<');
        if (index != -1) {
            name = name.substring(0, index);
        }
        index = name.indexOf('[');
        if (index != -1) {
            name = name.substring(0, index);
        }
        name = name.trim();
        return name.isEmpty() ? null : name;
    }
}

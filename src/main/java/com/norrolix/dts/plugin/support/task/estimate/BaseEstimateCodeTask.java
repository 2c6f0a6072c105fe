/*
 * Estimates one source code file and records the flagged code and a result code on the file's
 * statistic. estimateCode opens the file directly or from its zip, then branches on the extension.
 * Files ending in .java go through JavaParser and the estimateJavaCode hook, and files ending in
 * .c or .pc go through the EC scanners. estimateDriverUses keeps parser literals and types that
 * resolve through imports to driver classes or packages. The result is set to 3 when findings
 * exist and to 1 otherwise, including after a failure.
 */
package com.norrolix.dts.plugin.support.task.estimate;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.IdGenerator;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.estimate.EstimateCode;
import com.norrolix.dts.core.model.estimate.EstimateItem;
import com.norrolix.dts.core.model.estimate.EstimateStatistic;
import com.norrolix.dts.core.service.code.EC;
import com.norrolix.dts.core.service.code.java.EstimateJdbcMaps;
import com.norrolix.dts.core.service.code.java.JavaParser;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.core.transformer.estimate.BaseEstimater;
import com.norrolix.dts.plugin.support.task.TaskType;

import java.io.BufferedReader;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipFile;

/**
 * 执行单个任务，评估源端代码文件
 */
public class BaseEstimateCodeTask extends BaseEstimateTask {

    /**
     * The statistic is taken from the item only when the item is an EstimateItem with a non-null
     * statistic. Otherwise the inherited field keeps its value, and getTaskName and doRun read it
     * without a null check.
     */
    public BaseEstimateCodeTask(IPluginer estimater, BaseItem estimateItem) {
        super(estimater, estimateItem);
        setTaskName(createTaskName(Messages.getMessage("task.name.estimatecode")));
        if (estimateItem != null && estimateItem instanceof EstimateItem && ((EstimateItem)estimateItem).getEstimateStatistic() != null) {
            estimateStatistic = ((EstimateItem)estimateItem).getEstimateStatistic();
        }
    }

    @Override
    public int getTaskType() {
        return TaskType.ESTIMATE_CODE;
    }

    @Override
    public String getTaskName() {
        // File names longer than 100 characters are cut to their first 100 for the task name; a
        // 150-character path keeps characters 0 to 99.
        if (StringUtil.isNotEmpty(estimateStatistic.getFileName()) && estimateStatistic.getFileName().length() > 100) {
            return new StringBuilder(String.valueOf(taskName)).append(estimateStatistic.getFileName().substring(0, 100)).toString();
        }
        return new StringBuilder(String.valueOf(taskName)).append(estimateStatistic.getFileName()).toString();
    }

    @Override
    protected void doRun() throws Throwable {
        try {
            // estimateCode sets the result itself as well; here it is set again from the codes
            // stored. Any exception that escapes ends with result 1 and a logged warning.
            estimateCode(estimateStatistic, ((BaseEstimater)transformer).getEstimateJdbcMaps());
            if (estimateStatistic.getEstimateCodes() != null && estimateStatistic.getEstimateCodes().size() > 0) {
                estimateStatistic.setEstimateResult(3);
            } else {
                estimateStatistic.setEstimateResult(1);
            }
        } catch (Exception e) {
            logWarn(e.getMessage(), "", e);
            estimateStatistic.setEstimateResult(1);
        }
    }


    /**
     * Hook for Java findings. In this class it returns null, and estimateCode stores that as the
     * file's code list.
     */
    protected List<EstimateCode> estimateJavaCode(List<String> importList, List<EstimateCode> varCodeList, EstimateJdbcMaps estimateJdbcMaps) {
        return null;
    }
    
    /**
     * 源端代码分析
     * @param statistic 代码文件
     * @param estimateJdbcMaps JDBC包名列表，类名列表及方法列表map
     */
    public void estimateCode(EstimateStatistic statistic, EstimateJdbcMaps estimateJdbcMaps) {
        
        // The list stays empty for extensions other than .java, .c and .pc, which therefore end
        // with result 1.
        List<EstimateCode> codeList = new ArrayList<EstimateCode>();
        EstimateCode code = null;
        BufferedReader bufferReader = null;
        InputStream reader = null;
        ZipFile zf = null;

        try {
            //根据zip名获取对应的zip文件
            if (StringUtil.isEmpty(statistic.getZipName())) {
                reader = new FileInputStream(new File(statistic.getFileName()));
            } else {
                zf = new ZipFile(new File(statistic.getZipName()));
                reader = zf.getInputStream(zf.getEntry(statistic.getFileName()));
            }
        } catch (IOException e1) {
            // If opening fails, the zip is closed and the method returns without storing codes or
            // setting a result.
            if(zf != null) {
                MiscUtil.close(zf);
            }
            logWarn(e1.getMessage(), "", e1);
            return ;
        }
        
        if (statistic.getFileName().endsWith(".java")) {
            File file = null;

            try {
                JavaParser parser;
                if (StringUtil.isNotEmpty(statistic.getZipName())) {
                    //如果源端代码文件是从压缩包中来的，先写到压缩包所在目录的临时文件
                    String newFilePath = new File(new File(statistic.getZipName()).getParentFile(), IdGenerator.generateStrId() + ".java").getPath();
                    file = new File(newFilePath);
                    // The copy reads and writes with the platform default charset, and it rewrites
                    // line endings as the system separator.
                    bufferReader = new BufferedReader(new InputStreamReader(reader));
                    CharArrayWriter tempStream = new CharArrayWriter();
                    String line = null;
                    //记录读取到的每一行
                    while ((line = bufferReader.readLine()) != null) {
                        tempStream.write(line);
                        // 添加换行符
                        tempStream.append(SystemUtil.LINE_SEPARATOR);
                    }
                    bufferReader.close();
                    
                    //将读取到的内容输出到临时文件
                    if (tempStream != null && tempStream.size() > 0) {
                        if (!file.exists()) {
                            file.createNewFile();
                        }
                        FileWriter fileWriter = new FileWriter(file);
                        tempStream.writeTo(fileWriter);
                        fileWriter.close();
                    }
                    // The parser gets the path to read, the original name for reporting, and the
                    // source dialect's driver and URL.
                    parser = new JavaParser(newFilePath, statistic.getFileName(), transformer.getSourceDialect().getJdbcDriver(), transformer.getSourceDialect().getUrl());
                } else {
                    parser = new JavaParser(statistic.getFileName(), statistic.getFileName(), transformer.getSourceDialect().getJdbcDriver(), transformer.getSourceDialect().getUrl());
                }
                parser.parseJavaFiles();
                List<String> importList = parser.getImportList();
                List<EstimateCode> varCodeList = parser.getCodeList();
                codeList = estimateJavaCode(importList, varCodeList, estimateJdbcMaps);
            } catch (Exception e) {
                logWarn(e.getMessage(), "", e);
            } finally {
                //删除临时文件
                if (file != null && file.exists()) {
                    file.delete();
                }
                // Codes are stored even when parsing throws; in that case the list is the empty
                // one unless estimateJavaCode had already returned.
                statistic.setEstimateCodes(codeList);
                MiscUtil.close(bufferReader);
                if (zf != null) {
                    MiscUtil.close(zf);
                }
            }
        } else if (statistic.getFileName().endsWith(".c")) {
            try {
                bufferReader = new BufferedReader(new InputStreamReader(reader));
                List<EC.Result> ociList = EC.oci(bufferReader);
                for (EC.Result result : ociList) {
                    code = new EstimateCode();
                    code.setCode(result.name);
                    code.setPosition(new StringBuilder().append(result.position.getLine()).append(result.position.getColumn()).toString());
                    code.setFileName(statistic.getFileName());
                    code.setSuggestion(result.suggest);
                    codeList.add(code);
                }
            } catch (Exception e) {
                logWarn(e.getMessage(), "", e);
            } finally {
                statistic.setEstimateCodes(codeList);
                MiscUtil.close(bufferReader);
                if (zf != null) {
                    MiscUtil.close(zf);
                }
            }
        } else if (statistic.getFileName().endsWith(".pc")) {
            try {
                bufferReader = new BufferedReader(new InputStreamReader(reader));
                List<EC.Result> pcList = EC.pc(bufferReader);
                for (EC.Result result : pcList) {
                    code = new EstimateCode();
                    code.setCode(result.name);
                    // For .pc results only the line is recorded.
                    code.setPosition(result.position.getLine());
                    code.setFileName(statistic.getFileName());
                    code.setSuggestion(result.suggest);
                    codeList.add(code);
                }
            } catch (Exception e) {
                logWarn(e.getMessage(), "", e);
            } finally {
                statistic.setEstimateCodes(codeList);
                MiscUtil.close(bufferReader);
                if (zf != null) {
                    MiscUtil.close(zf);
                }
            }
        }
        
        // The stream and the zip are closed again after the branches. This also covers files whose
        // extension matched no branch.
        MiscUtil.close(reader);
        if (zf != null) {
            MiscUtil.close(zf);
        }
        // The result is set on the task's own estimateStatistic, not on the statistic parameter;
        // doRun passes that same object.
        if (codeList.size() > 0) {
            estimateStatistic.setEstimateResult(3);
        } else {
            estimateStatistic.setEstimateResult(1);
        }
    }

    /**
     * The Java code of a file that uses a class of the source JDBC driver: one found in the driver
     * jars, or one whose full name starts with one of sourcePackages even when the jar in use lacks
     * it. Literals keep the suggestion the parser gave them.
     */
    protected List<EstimateCode> estimateDriverUses(List<String> importList, List<EstimateCode> varCodeList,
            EstimateJdbcMaps estimateJdbcMaps, String[] sourcePackages) {
        List<EstimateCode> codes = new ArrayList<EstimateCode>();
        if (varCodeList == null) {
            return codes;
        }
        // Full names of the driver classes, nested classes written with a dot as in source code.
        Set<String> driverClasses = new HashSet<String>();
        // Filled from the classes map's keys, which the loop below also matches against whole
        // written type names.
        Set<String> driverPackages = new HashSet<String>();
        if (estimateJdbcMaps != null) {
            // Example: a.b.Outer$Inner is stored as a.b.Outer.Inner.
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
                // A wildcard import is looked up with its full text, ".*" included, as the
                // classes-map key. Example: if "a.b.*" lists a.b.X$Y, then the simple name Y maps
                // to a.b.X.Y.
                if (importName.endsWith(".*")) {
                    List<String> packageClasses = estimateJdbcMaps == null ? null
                            : estimateJdbcMaps.getClassesMap().get(importName);
                    if (packageClasses != null) {
                        for (String className : packageClasses) {
                            String name = className.replace('$', '.');
                            // When two imports share a simple name, the later one replaces the
                            // earlier.
                            importedClasses.put(name.substring(name.lastIndexOf('.') + 1), name);
                        }
                    }
                } else if (isDriverClass(importName, driverClasses, sourcePackages)) {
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
            // Type arguments and array brackets are stripped, so a.b.Conn<T>[] is checked as
            // a.b.Conn.
            String name = getRawTypeName(code.getCode());
            if (name == null) {
                continue;
            }
            // A name containing a dot is taken as fully qualified. A simple name resolves only
            // through the imports, so any type not imported is skipped.
            String fullName = name.indexOf('.') != -1 ? name : importedClasses.get(name);
            if (fullName == null) {
                continue;
            }
            // A written name that equals a classes-map key also counts as a driver use.
            if (isDriverClass(fullName, driverClasses, sourcePackages) || driverPackages.contains(fullName)) {
                code.setSuggestion(Messages.getMessage("dts.javaparser.driver", fullName));
                codes.add(code);
            }
        }
        return codes;
    }

    /**
     * sourcePackages is iterated, so it must not be null. The prefix test is plain string
     * matching, so prefix a.b also matches a.bc.X.
     */
    private static boolean isDriverClass(String fullName, Set<String> driverClasses, String[] sourcePackages) {
        if (driverClasses.contains(fullName)) {
            return true;
        }
        for (String driverPackage : sourcePackages) {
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
        // Brackets are cut after type arguments, so "int[]" gives int, and "<T>" leaves an empty
        // string and returns null.
        index = name.indexOf('[');
        if (index != -1) {
            name = name.substring(0, index);
        }
        name = name.trim();
        return name.isEmpty() ? null : name;
    }
}

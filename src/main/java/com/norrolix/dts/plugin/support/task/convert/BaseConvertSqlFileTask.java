/*
 * Converts one SQL file named by a convert item and writes the converted text under the convert
 * output path. doRun checks the file size, detects the encoding, reads the whole file and runs
 * doConvert with the item's rules. It then writes UTF-8 output named after the input's base name
 * with a .sql extension. The result uses the same backtick-and-semicolon form that the analyze
 * task splits into file items.
 */
package com.norrolix.dts.plugin.support.task.convert;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.Encoding;
import com.norrolix.common.util.EncodingDetector;
import com.norrolix.common.util.FileUtil;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.Constant;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.convert.ConvertItem;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.plugin.support.task.TaskType;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 转换SQL文件任务
 */
public class BaseConvertSqlFileTask extends BaseConvertTask {

    public BaseConvertSqlFileTask(IPluginer pluginer, BaseItem item) {
        super(pluginer, item);
    }

    @Override
    public int getTaskType() {
        return TaskType.CONVERT_SQL_FILE;
    }

    @Override
    public String getTaskName() {
        // The name is the localized label, a dash, and the source file path.
        return new StringBuilder(String.valueOf(Messages.getMessage("tasktype.name.covert_sql_file"))).append("-").append(((ConvertItem) item).getSourceFile()).toString();
    }

    protected void doRun() throws Throwable {
        ConvertItem convertItem = (ConvertItem) item;

        String sqlFilePath = convertItem.getSourceFile();
        InputStream inputStream = null;
        BufferedReader reader = null;
        try {
            // 判断一下大小，不能超过单文件转换上限
            if (FileUtil.getFileSize(new File(sqlFilePath)) > Constant.CONVERT_SINGLE_FILE_SIZE * 1024 * 1024) {
                throw new Exception(sqlFilePath + Messages.getMessage("dts.Convert.ConvertComposite.outOfConvertSingleFileSize"));
            }

            EncodingDetector encodingDetector = new EncodingDetector();
            int type = encodingDetector.detectEncoding(new File(sqlFilePath), 10000);
            // The detected type indexes Encoding.javaname to give the charset name used for
            // reading.
            String encoding = Encoding.javaname[type];
            String fileName = FileUtil.getFileNameWithoutExtension(sqlFilePath);

            inputStream = new FileInputStream(sqlFilePath);
            reader = new BufferedReader(new InputStreamReader(inputStream, encoding), 10 * 1024 * 1024);
            StringBuilder sb = new StringBuilder();
            String line = null;
            // readLine drops each line ending and the loop appends the platform separator. Mixed
            // endings therefore come out uniform, and the text always ends with one separator.
            while ((line = reader.readLine()) != null) {
                sb.append(line).append(StringUtil.LINE_SEPARATOR);
            }
            String destSql = doConvert(sb.toString(), convertItem.getRules());
            // Example: dir/proc.txt becomes an output file named proc.sql, and result becomes
            // "`proc.sql;".
            fileName = new StringBuilder(String.valueOf(fileName)).append(".sql").toString();
            String exportFilePath = transformer.getMetaData().getPaths().getConvertSqlFilePath(fileName);
            FileUtil.ensureFileExists(exportFilePath);
            FileUtil.writeText(new File(exportFilePath), destSql, "UTF-8");
            result = new StringBuilder("`").append(fileName).append(";").toString();
        } finally {
            MiscUtil.close(reader);
        }
    }
}

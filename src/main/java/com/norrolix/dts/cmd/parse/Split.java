/*
 * Post-processes a generated parser source, ParamParse.java, read from a fixed directory. Lines of
 * the Location class and the Lexer interface are routed into their own files with a package line
 * prepended. Every other line goes to a buffer that is written back as ParamParse.java in the same
 * directory once the whole file has been read. Routing is decided line by line from two
 * brace-depth counters, so it relies on each brace that opens or closes a block ending its line.
 * Along the way it patches exact lines: a null guard in Location, a String return type for
 * getLVal, key tracking and reworded syntax-error text in the parser, plus imports and an
 * annotation.
 */
package com.norrolix.dts.cmd.parse;

import com.norrolix.common.util.FileUtil;
import com.norrolix.common.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;

// @formatter:off

/**
 * 这个类用于拆分ParamParse.java文件为Location.java,Lexer.java,ParamParse.java
 * 文件内容略有修改
 */

// @formatter:on
public class Split {
    public static void main(String[] args) {
        String srcPath = "E:\\dm8client\\develop_dts\\tool\\dts\\src\\com\\dameng\\dts\\cmd\\parse";
        File npar_java = new File(srcPath + "\\ParamParse.java");
        String destPath = "E:\\dm8client\\develop_dts\\tool\\dts\\src\\com\\dameng\\dts\\cmd\\parse";
        File location_java = new File(destPath + "\\Location.java");
        File lexer_java = new File(destPath + "\\Lexer.java");
        File parse_java = new File(destPath + "\\ParamParse.java");

        // Brace depths of the Location and Lexer sections; 0 means outside, and the matching file
        // is written when a depth falls back to 0.
        int location = 0, lexer = 0;
        StringBuffer nparBuffer = new StringBuffer();
        StringBuffer splitBuffer = new StringBuffer();
        try {
            List<String> lines = FileUtil.readLines(npar_java);
            for (String line : lines) {
                // A header line starts its section at depth 1 with a fresh buffer; the header
                // itself ends with { but must not be counted again, hence the continue.
                if (location == 0 && line.trim().equals("public class Location {")) {
                    splitBuffer.setLength(0);
                    splitBuffer.append("package com.norrolix.dts.cmd.parse;").append(StringUtil.LINE_SEPARATOR);
                    splitBuffer.append(line).append(StringUtil.LINE_SEPARATOR);
                    location = 1;
                    continue;
                } else if (lexer == 0 && line.trim().equals("public interface Lexer {")) {
                    splitBuffer.setLength(0);
                    splitBuffer.append("package com.norrolix.dts.cmd.parse;").append(StringUtil.LINE_SEPARATOR);
                    splitBuffer.append(line).append(StringUtil.LINE_SEPARATOR);
                    lexer = 1;
                    continue;
                }
                if (line.trim().endsWith("{")) {
                    if (location > 0) {
                        location++;
                        splitBuffer.append(line).append(StringUtil.LINE_SEPARATOR);
                    } else if (lexer > 0) {
                        lexer++;
                        splitBuffer.append(line).append(StringUtil.LINE_SEPARATOR);
                    } else {
                        nparBuffer.append(line).append(StringUtil.LINE_SEPARATOR);
                    }
                } else if (line.trim().endsWith("}") || line.trim().endsWith("};")) {
                    if (location > 0) {
                        location--;
                        splitBuffer.append(line).append(StringUtil.LINE_SEPARATOR);
                        if (location == 0) {
                            FileUtil.writeText(location_java, splitBuffer.toString());
                            splitBuffer.setLength(0);
                        }
                    } else if (lexer > 0) {
                        lexer--;
                        splitBuffer.append(line).append(StringUtil.LINE_SEPARATOR);
                        if (lexer == 0) {
                            FileUtil.writeText(lexer_java, splitBuffer.toString());
                            splitBuffer.setLength(0);
                        }
                    } else {
                        nparBuffer.append(line).append(StringUtil.LINE_SEPARATOR);
                    }
                } else if (location > 0 || lexer > 0) {
                    // The guard lines are added before the original equals check, which is still
                    // copied below.
                    if (location > 0 && line.trim().equals("if (begin.equals (end))")) {
                        splitBuffer.append(" if(begin == null && end == null)").append(StringUtil.LINE_SEPARATOR);
                        splitBuffer.append(" return \"\";").append(StringUtil.LINE_SEPARATOR);
                    }
                    if (lexer > 0 && line.trim().equals("Object getLVal ();")) {
                        splitBuffer.append("    String getLVal ();").append(StringUtil.LINE_SEPARATOR);
                    } else {
                        splitBuffer.append(line).append(StringUtil.LINE_SEPARATOR);
                    }
                } else {
                    // 记录键与值之间是否有等号，以及当前的键
                    if(line.trim().contains("/* Shift the lookahead token.  */")){
                        nparBuffer.append("  if(\"=\".equals(yylval))").append(StringUtil.LINE_SEPARATOR);
                        nparBuffer.append("   { hasEqual=true;}").append(StringUtil.LINE_SEPARATOR);
                        nparBuffer.append("   else").append(StringUtil.LINE_SEPARATOR);
                        nparBuffer.append("  {").append(StringUtil.LINE_SEPARATOR);
                        nparBuffer.append("   if(!hasEqual){currentKey=yylval;}").append(StringUtil.LINE_SEPARATOR);
                        nparBuffer.append("  }").append(StringUtil.LINE_SEPARATOR);
                    }
                    // The original return is replaced, not kept, because of the continue. The new
                    // text reads "<key> value (<token>) is invalid!" when a key was recorded, and
                    // otherwise "invalid configuration item (<token>)!".
                    if(line.trim().equals("return \"syntax error\";")){
                        nparBuffer.append(" if (currentKey != null)").append(StringUtil.LINE_SEPARATOR);
                        nparBuffer.append("{").append(StringUtil.LINE_SEPARATOR);
                        nparBuffer.append("    return currentKey + \"的值(\"+yylexer.getLVal()+\")无效!\";").append(StringUtil.LINE_SEPARATOR);
                        nparBuffer.append("}").append(StringUtil.LINE_SEPARATOR);
                        nparBuffer.append("else").append(StringUtil.LINE_SEPARATOR);
                        nparBuffer.append("{").append(StringUtil.LINE_SEPARATOR);
                        nparBuffer.append(" return \"无效的配置项(\"+yylexer.getLVal()+\")!\";").append(StringUtil.LINE_SEPARATOR);
                        nparBuffer.append("}").append(StringUtil.LINE_SEPARATOR);
                        continue;
                    }
                    // The annotation and imports are appended before the matched line, so they
                    // precede the class declaration and the user-declarations section.
                    if(line.trim().startsWith("public class ParamParse")){
                        nparBuffer.append("@SuppressWarnings (\"unused\")").append(StringUtil.LINE_SEPARATOR);
                    }
                    if(line.trim().startsWith("/* First part of user declarations.  */")){
                        nparBuffer.append("import com.norrolix.common.util.StringUtil;")
                                .append(StringUtil.LINE_SEPARATOR);
                        nparBuffer.append("import com.norrolix.dts.core.model.compare.CompareDataConfig;")
                                .append(StringUtil.LINE_SEPARATOR);
                        nparBuffer.append("import com.norrolix.dts.core.model.estimate.EstimaterConfigMode;")
                                .append(StringUtil.LINE_SEPARATOR);
                    }
                    nparBuffer.append(line).append(StringUtil.LINE_SEPARATOR);
                }
            }
            // Written only after every line has been read, so overwriting the input path here does
            // not disturb reading.
            FileUtil.writeText(parse_java, nparBuffer.toString());
            nparBuffer.setLength(0);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}

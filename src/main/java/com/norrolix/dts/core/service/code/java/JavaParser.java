/*
 * Parses one Java source file with the JDK compiler's tree API and walks its syntax trees to list
 * where types and imports appear, plus string values that match a driver name or URL prefix.
 * parseJavaFiles builds a compilation task for the path, gets the compilation units and their
 * source positions, and runs a CodeVisitor over each unit. The visitor appends to the parser's own
 * importList and codeList, which getImportList and getCodeList expose afterwards. Each entry holds
 * the source text of a tree node, the file name and a localized line-and-column label. Matched
 * literals also carry a suggestion.
 */
package com.norrolix.dts.core.service.code.java;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.ReflectUtil;
import com.norrolix.dts.core.model.estimate.EstimateCode;
import com.sun.source.tree.ArrayTypeTree;
import com.sun.source.tree.CompilationUnitTree;
import com.sun.source.tree.ImportTree;
import com.sun.source.tree.LineMap;
import com.sun.source.tree.LiteralTree;
import com.sun.source.tree.MethodTree;
import com.sun.source.tree.NewArrayTree;
import com.sun.source.tree.NewClassTree;
import com.sun.source.tree.ParameterizedTypeTree;
import com.sun.source.tree.Tree;
import com.sun.source.tree.VariableTree;
import com.sun.source.util.SourcePositions;
import com.sun.source.util.TreeScanner;
import com.sun.source.util.Trees;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

public class JavaParser {
    private String filePath;
    private String fileName;
    private StandardJavaFileManager fileManager;
    private JavaCompiler javacTool;
    /**
     * Both lists are passed by reference to every CodeVisitor, which fills them. Nothing here
     * clears them.
     */
    private List<String> importList=new ArrayList<>();
    private List<EstimateCode> codeList=new ArrayList<>();
    private String driverName;//需检查的驱动类名
    private String url;//需检查的url前缀

    public JavaParser(String filePath,String fileName,String driverName,String url) {
        this.filePath=filePath;
        this.fileName=fileName;
        this.driverName=driverName;
        this.url=url;
        javacTool = ToolProvider.getSystemJavaCompiler();
        // Source files opened through this manager are decoded with the platform default charset.
        // The manager is closed at the end of parseJavaFiles.
        fileManager=javacTool.getStandardFileManager(null, null, Charset.defaultCharset());
    }
    public void parseJavaFiles() throws Exception {
        // Read and parse the java file given
        Iterable<? extends JavaFileObject> files=fileManager.getJavaFileObjects(filePath);
        JavaCompiler.CompilationTask compilationTask=javacTool.getTask(null, fileManager,null,null,null,files);

        try {
        // Calls the task's parse method through ReflectUtil. That step only builds syntax trees,
        // so types recorded later are source text as written, not resolved names.
        Iterable<? extends  CompilationUnitTree> result = (Iterable<? extends CompilationUnitTree>) ReflectUtil.executeMethod(compilationTask, "parse") ;
        // A single SourcePositions from this same task serves all units. It has to come from this
        // task to map these trees' nodes to offsets.
        SourcePositions positions = Trees.instance(compilationTask).getSourcePositions();
        for (CompilationUnitTree tree : result){
            CodeVisitor codeVisitor =new CodeVisitor(tree.getLineMap(),fileName,importList,codeList,driverName,url);
            // positions and unit are set before scan because every visit method needs both to
            // locate its node.
            codeVisitor.positions = positions;
            codeVisitor.unit = tree;
            codeVisitor.scan(tree,null);
        }
        } catch (Exception e) {
            throw e;
        } finally {
            // Runs whether parsing succeeds or throws.
            fileManager.close();
        }
    }

    public List<EstimateCode> getCodeList() {
        return codeList;
    }
    public List<String> getImportList() {
        return importList;
    }

    /**
     * Each visit adds its own entry before calling super, so codeList follows depth-first source
     * order, with a node's entry ahead of the entries for nodes inside it.
     */
    static class CodeVisitor extends TreeScanner {
        private LineMap lineMap;
        private String fileName;
        private List<String> importList;
        private List<EstimateCode> codeList;
        private String driverName;//需检查的驱动类名
        private String url;//需检查的url前缀
        private SourcePositions positions;
        private CompilationUnitTree unit;
        public CodeVisitor(LineMap lineMap, String fileName, List<String> importList, List<EstimateCode> codeList, String driverName, String url) {
            this.lineMap = lineMap;
            this.fileName = fileName;
            this.driverName = driverName;
            this.url = url;
            this.codeList = codeList;
            this.importList =importList;
        }

        @Override
        public Object visitImport(ImportTree node, Object p) {
            if(node.getQualifiedIdentifier()==null){return super.visitImport(node, p);}
            EstimateCode code=new EstimateCode();
            code.setCode(node.getQualifiedIdentifier().toString());
            code.setFileName(fileName);
            long startPosition = getStartPosition(positions, unit, node);
            // The localized pattern is fetched with "%d" for both arguments so that String.format
            // can then insert the 1-based line and column of the node's start offset.
            code.setPosition(String.format(Messages.getMessage("dts.javaparser.rowline", "%d","%d"), lineMap.getLineNumber(startPosition), lineMap.getColumnNumber(startPosition)));
            codeList.add(code);
            // Only imports feed importList, as the qualified name text, for example java.util.List
            // or a wildcard such as java.sql.*.
            importList.add(code.getCode());
            return super.visitImport(node, p);
        }
        @Override
        public Object visitVariable(VariableTree node, Object p) {//declare
            // When the tree gives no declared type, the variable adds no entry, but super still
            // scans its initializer.
            if(node.getType()==null){return super.visitVariable(node, p);}
            EstimateCode code=new EstimateCode();
            code.setCode(node.getType().toString());
            code.setFileName(fileName);
            long startPosition = getStartPosition(positions, unit, node);
            code.setPosition(String.format(Messages.getMessage("dts.javaparser.rowline", "%d","%d"), lineMap.getLineNumber(startPosition), lineMap.getColumnNumber(startPosition)));
            codeList.add(code);
            return super.visitVariable(node, p);
        }

        @Override
        public Object visitMethod(MethodTree node, Object p) {//method
            // Constructors have no return type and add no entry here, though their parameters and
            // body are still visited. For a void method the recorded code is "void".
            if(node.getReturnType()==null){return super.visitMethod(node, p);}
            EstimateCode code=new EstimateCode();
            code.setCode(node.getReturnType().toString());
            code.setFileName(fileName);
            long startPosition = getStartPosition(positions, unit, node);
            code.setPosition(String.format(Messages.getMessage("dts.javaparser.rowline", "%d","%d"), lineMap.getLineNumber(startPosition), lineMap.getColumnNumber(startPosition)));
            codeList.add(code);
            return super.visitMethod(node, p);
        }

        @Override
        public Object visitLiteral(LiteralTree node, Object p) {//literal
            if(node.getValue()==null){return super.visitLiteral(node, p);}
            EstimateCode code=new EstimateCode();
            code.setFileName(fileName);
            long startPosition = getStartPosition(positions, unit, node);
            code.setPosition(String.format(Messages.getMessage("dts.javaparser.rowline", "%d","%d"), lineMap.getLineNumber(startPosition), lineMap.getColumnNumber(startPosition)));
            String type=node.getValue().toString();
            if(type.equals(driverName)) {
                code.setSuggestion(Messages.getMessage("dts.javaparser.driver",type));
                code.setCode(type);
                codeList.add(code);
            }else if(type.startsWith(url)){
                code.setSuggestion(Messages.getMessage("dts.javaparser.url",type));
                code.setCode(type);
                codeList.add(code);
            }
            return super.visitLiteral(node, p);
        }

        @Override
        public Object visitNewClass(NewClassTree node, Object p) {//newclass
            // Records the class name as written in the creation expression, e.g. "ArrayList" for
            // new ArrayList(10). Arguments and any class body are scanned by super.
            if(node.getIdentifier()==null){return super.visitNewClass(node, p);}
            EstimateCode code=new EstimateCode();
            long startPosition = getStartPosition(positions, unit, node);
            code.setFileName(fileName);
            code.setPosition(String.format(Messages.getMessage("dts.javaparser.rowline", "%d","%d"), lineMap.getLineNumber(startPosition), lineMap.getColumnNumber(startPosition)));
            code.setCode(node.getIdentifier().toString());
            codeList.add(code);
            return super.visitNewClass(node, p);
        }
        @Override
        public Object visitArrayType(ArrayTypeTree node, Object p) {//arraytype
            // For String[][], the outer node records "String[]" and super then reaches the inner
            // node, which records "String": one entry per dimension.
            if(node.getType()==null){return super.visitArrayType(node, p);}
            long startPosition = getStartPosition(positions, unit, node);
            EstimateCode code=new EstimateCode();
            code.setFileName(fileName);
            code.setPosition(String.format(Messages.getMessage("dts.javaparser.rowline", "%d","%d"), lineMap.getLineNumber(startPosition), lineMap.getColumnNumber(startPosition)));
            code.setCode(node.getType().toString());
            codeList.add(code);
            return super.visitArrayType(node, p);
        }
        @Override
        public Object visitNewArray(NewArrayTree node, Object p) {//array
            // An initializer-only array such as int[] a = {1, 2} has no element type here and adds
            // no entry. new int[2][3] records "int" once, because the sizes are dimension
            // expressions, not array type nodes.
            if(node.getType()==null){return super.visitNewArray(node, p);}
            long startPosition = getStartPosition(positions, unit, node);
            EstimateCode code=new EstimateCode();
            code.setFileName(fileName);
            code.setPosition(String.format(Messages.getMessage("dts.javaparser.rowline", "%d","%d"), lineMap.getLineNumber(startPosition), lineMap.getColumnNumber(startPosition)));
            code.setCode(node.getType().toString());
            codeList.add(code);
            return super.visitNewArray(node, p);
        }

        @Override
        public Object visitParameterizedType(ParameterizedTypeTree node, Object p) {
            // 这里是去找类型参数的
             List<? extends Tree> paramTypes = node.getTypeArguments();
                // Each type argument becomes its own entry, positioned at the start of the whole
                // parameterized type. Map<String, List<Long>> gives "String" and "List<Long>" at
                // the column of Map, and super then reaches the nested List<Long> and adds "Long".
                // A diamond has an empty argument list and adds nothing.
                for(Tree expression:paramTypes){

                    if(expression==null){continue;}
                    EstimateCode code=new EstimateCode();
                    code.setFileName(fileName);
                    long startPosition = getStartPosition(positions, unit, node);
                    code.setPosition(String.format(Messages.getMessage("dts.javaparser.rowline", "%d","%d"), lineMap.getLineNumber(startPosition), lineMap.getColumnNumber(startPosition)));
                    code.setCode(expression.toString());
                    codeList.add(code);
                }

            return super.visitParameterizedType(node, p);
        }
    }

    /**
     * The start offset of the node in its compilation unit, through the compiler's public tree
     * API (the tree classes themselves are not exported by the compiler's module).
     */
    public static long getStartPosition(SourcePositions positions, CompilationUnitTree unit, Tree node) {
        return positions.getStartPosition(unit, node);
    }
    /**
     * Parses a single file with empty driver and URL filters and prints each entry's position,
     * code and suggestion to standard output.
     */
    public static void main(String[] args) {
        try {
            JavaParser javaParser = new JavaParser(
                    "E:\\develop_dts2\\tool\\dts\\src\\com\\dameng\\dts\\core\\service\\db\\OracleDbService.java",
                    "OracleDbService.java", "", "");
            javaParser.parseJavaFiles();
            for (EstimateCode code : javaParser.getCodeList()) {
                System.out.println(code.getPosition() +" " + code.getCode()+" "+code.getSuggestion());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}

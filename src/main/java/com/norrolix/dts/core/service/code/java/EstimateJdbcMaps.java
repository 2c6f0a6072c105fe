/*
 * Indexes the class files inside one or more JAR archives into three lookup structures: simple
 * name to full name, package pattern to the full names in it, and a flat list of full names. The
 * archive comes either from the dialect's default driver file, located through DriverLoader when
 * the object is built, or from a list of paths passed in by the caller. getClassFromJar() scans
 * the first kind and getClassFromJars() the second. Every scan adds to the same maps and list, so
 * results from several archives build up until clear() empties them.
 */
package com.norrolix.dts.core.service.code.java;

import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.driver.DriverLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class EstimateJdbcMaps {
    private String jarPath;
    // 可以自己外部传递进来
    private List<String> jarPaths;
    // 从jar包获取的一些点的map键值对, 方便查看 , 如果有重复的key ,可能出现问题点
    private HashMap<String, String> classMap=new HashMap<>();
    // 获取整个结构方便查看
    private HashMap<String, List<String>> classesMap=new HashMap<>();
    // 获取class信息
    private List<String> classList=new ArrayList<>();

    /**
     * Resolves the driver file from the dialect's database version and driver class name, and
     * hands back its absolute path for the later scan.
     */
    private String getFilePath(Dialect dialect) {
        String driverClassName =dialect.getJdbcDriver();
        File jarFile = DriverLoader.getDefaultDriverFile(dialect.getDatabaseVersion(),driverClassName,null);
        return jarFile.getAbsolutePath();
    }
    public EstimateJdbcMaps(Dialect dialect) {
        jarPath = getFilePath(dialect);
    }
    public EstimateJdbcMaps (List<String> jarPaths){
        this.jarPaths=jarPaths;
    }

    //解析方言对应的默认驱动包
    public void getClassFromJar() throws IOException {
        getClassFromJar(this.jarPath);
    }
    //遍历jar包获取对应的类
    protected void getClassFromJar(String jarPath) throws IOException{

        // Example: entry "com/x/Foo$Bar.class" gives full name "com.x.Foo$Bar", key "Foo$Bar" and
        // package key "com.x.*".
        // 通过jarFile随机访问包内的类
        try (JarFile jarFile = new JarFile(new File(jarPath))) {
            Enumeration<JarEntry> entries = jarFile.entries();
            while(entries.hasMoreElements()) {
                //对每个文件都进行解析
                JarEntry entry = entries.nextElement();
                if(entry.isDirectory()) {
                    continue;
                }
                // 不是class文件则跳过
                if(!entry.getName().endsWith(".class")) {
                    continue;
                }
                // 转成点分的格式
                String totalName = entry.getName().replace("/", ".");
                // 去掉.class后缀
                totalName = totalName.substring(0, totalName.length()- ".class".length());
                // 获取类名
                String className=totalName.substring(totalName.lastIndexOf(".")+1);
                //  包名+.*
                String packageName=totalName.lastIndexOf(".")<0?"*":totalName.substring(0,totalName.lastIndexOf("."))+".*";
                // 按包名归集完整类名
                if(!classesMap.containsKey(packageName)){
                    classesMap.put(packageName, new ArrayList<String>());
                }
                classesMap.get(packageName).add(totalName);
                // Nothing is deduplicated: scanning the same JAR twice lists each class twice here
                // and in its package list.
                classList.add(totalName);
                classMap.put(className,totalName);
            }
        }catch (IOException e){
            throw e;
        }

    }

    // 解析外部传递进来的多个jar包
    public void getClassFromJars() throws IOException {
        try {
            for(String jarPath:jarPaths){
                // Only paths ending in ".jar" are scanned, and the test is case-sensitive, so
                // "x.JAR" is skipped. An IOException from one archive ends the loop, and entries
                // from earlier archives stay in place.
                if(!jarPath.endsWith(".jar")){
                    continue;
                }
                getClassFromJar(jarPath);
            }
        }catch (IOException e){
            throw e;
        }
    }

    /*类名---完整类名*/
    public HashMap<String, String> getClassMap() {
        // Hands out the live field, so later scans and clear() are seen by anyone holding it.
        return classMap;
    }

    /*包名---完整类名列表*/
    public HashMap<String, List<String>> getClassesMap() {
        return classesMap;
    }
    //导入类完整名
    public List<String> getClassList() {
        return classList;
    }
    // 清空
    public void clear(){
        // Empties all three indexes together so they stay consistent; the stored path settings are
        // kept.
        classMap.clear();
        classesMap.clear();
        classList.clear();
    }
}

/*
 * Keeps comparison rows in an embedded H2 file database at the given path, in a table named source
 * or dest chosen by the constructor flag. The table is dropped and recreated on construction, so
 * each run starts empty. The single connection runs with auto-commit off, and rows go in through
 * one reused prepared batch insert. Each add call executes and commits its batch, and traverseKey
 * reads rows back ordered by MD5 with details already decoded, so addEnd and fillDetail have
 * nothing to do.
 */
package com.norrolix.dts.plugin.support.task.compare.diff;

import com.norrolix.common.log.Log;
import com.norrolix.common.log.LogFactory;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.dts.core.model.compare.CompareObject;
import com.norrolix.dts.driver.DriverLoader;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.function.Function;

public class H2CompareProcessor implements ICompareDiffProcessor{

    private static final String URL = "jdbc:h2:file:";
    private static final String DRIVER_CLASS = "org.h2.Driver";
    private static final String USER = "DM";
    private static final String PASSWORD = "DM";
    private Connection conn;
    private String tableName;
    private PreparedStatement ps;
    protected Log log = LogFactory.getLog(H2CompareProcessor.class);

    public H2CompareProcessor(boolean source, String path) throws Exception {
        tableName = source ? "source" : "dest";
        conn = getConnect(path);
        executeSql(new StringBuilder("drop table if exists ").append(tableName).toString());
        executeSql(new StringBuilder("create table ").append(tableName).append("(MD5 varchar(128),DETAIL clob)").toString());
        // Auto-commit is turned off only after the DDL, so the table statements commit on their
        // own while inserts wait for conn.commit in add.
        conn.setAutoCommit(false);
        ps = conn.prepareStatement(new StringBuilder("insert into ").append(tableName).append(" values(?,?)").toString());
    }

    private Connection getConnect(String path) throws SQLException {
        // The H2 driver is loaded by class name and called directly, not through DriverManager.
        Driver driver = DriverLoader.loadDriver(null, null, DRIVER_CLASS, null);
        Properties props = new Properties();
        props.put("user", USER);
        props.put("password", PASSWORD);
        // The path is appended to the jdbc:h2:file: prefix, so H2 treats it as a file location.
        return driver.connect(new StringBuilder(URL).append(path).toString(), props);
    }

    private void executeSql(String sql) throws Exception {
        Statement stmt = null;
        try {
            stmt = conn.createStatement();
            stmt.execute(sql);
        } finally {
            MiscUtil.close(stmt);
        }
    }

    @Override
    public void add(CompareObject[] values) throws Throwable {
        for(CompareObject co:values){
            ps.setString(1, getKey(co));
            ps.setString(2, getValue(co));
            ps.addBatch();
        }
        // Every call commits its own batch, which leaves addEnd with no pending work.
        ps.executeBatch();
        conn.commit();
    }

    @Override
    public void close() throws Exception {
        // The statement is closed before the connection that owns it.
        MiscUtil.close(ps);
        MiscUtil.close(conn);
    }

    @Override
    public void addEnd() throws Throwable {

    }

    @Override
    public void traverseKey(Function<CompareObject, Boolean> fun) throws Throwable {
        String sql = new StringBuilder("SELECT MD5,DETAIL FROM ").append(tableName).append(" ORDER BY MD5").toString();
        Statement stment = null;
        ResultSet rs = null;
        try {
            stment = conn.createStatement();
            rs = stment.executeQuery(sql);
            CompareObject c;
            // A false return from fun stops reading; the statement is still closed in finally.
            while (rs.next()) {
                String key = rs.getString(1);
                String detail = rs.getString(2);
                c = new CompareObject();
                fillKey(c, key);
                fillDetail(c, detail);
                if (!fun.apply(c))
                    break;
            }
        } catch (Exception e) {
            // Errors end the traversal, are logged and are passed on to the caller.
            log.error(new StringBuilder("traverse error!-").append(sql).toString(), e);
            throw e;
        } finally {
            MiscUtil.close(stment);
        }
    }

    @Override
    public void fillDetail(CompareObject co) {
        // Details are already filled during traverseKey, so there is nothing to load here.
        return ;
    }

}

/*
 * Stores comparison rows in a temporary table in a database reached through a DTSSession, with
 * each row holding a key in MD5 and a JSON detail string in DETAIL. The constructor creates the
 * table, then tries a fast loader with two VARCHAR columns. If that setup throws, it falls back to
 * a borrowed session with auto-commit off and a prepared batch insert. The useFldr flag picks
 * which of the two paths add, commit, addEnd and close use. Reads and deletes each borrow and
 * return their own session, and close drops the table before releasing the insert resources.
 */
package com.norrolix.dts.plugin.support.task.compare.diff;

import com.norrolix.common.log.Log;
import com.norrolix.common.log.LogFactory;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.dts.core.fldr.DmFldrConfig;
import com.norrolix.dts.core.fldr.IDmFldr;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.compare.CompareObject;
import com.norrolix.dts.core.session.DTSSession;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.function.Function;

public class DmCompareProcessor implements ICompareDiffProcessor{
    protected Log log = LogFactory.getLog(DmCompareProcessor.class);
    Session conn;
    PreparedStatement ps;
    private String tableName;
    private final static int COMMIT_BATCH_SIZE = 1024;
    /**
     * Counts rows added since the last commit, across calls to add; reset to zero after each
     * commit.
     */
    private int addCount;
    private IDmFldr dm7FastLoader;
    private DTSSession session;
    private boolean useFldr;
    /**
     * Batch sequence number passed to the fast loader, raised by one for every add call.
     */
    private int seqNo = 1;
    public DmCompareProcessor(DTSSession session, String tableName, boolean supportFldr) {
        this.tableName = tableName;
        this.session = session;
        createTable();
        if (supportFldr) {
            try {
                DmFldrConfig fldrConfig = new DmFldrConfig();
                fldrConfig.setTableName(tableName);
                Column[] columns = new Column[2];
                columns[0] = new Column();
                columns[0].setColumnType(Types.VARCHAR);
                columns[0].setColumnIndex(0);
                columns[1] = new Column();
                columns[1].setColumnType(Types.VARCHAR);
                columns[1].setColumnIndex(1);
                fldrConfig.setColumns(columns);
                // Any Throwable from loader setup falls through to the JDBC path below rather than
                // failing construction.
                dm7FastLoader = IDmFldr.getFldr(false, session, fldrConfig, "");
                useFldr = true;
                return ;
            } catch (Throwable e) {
                supportFldr = false;
            }
        }
        try {
            conn= session.borrowSession();
        }catch (Exception e){
            log.error("create diff conn error!",e);
            // When no session can be borrowed, conn and ps stay null; add then throws the
            // SQLException guarded below.
            return;
        }
        try {
            conn.getConnection().setAutoCommit(false);
            ps=conn.getConnection().prepareStatement(new StringBuilder("INSERT INTO ").append(tableName).append(" VALUES(?,?)").toString());
        } catch (SQLException e) {
            log.error("create diff insert statement error!",e);
        }
    }

    @Override
    public void close() throws Exception {
        dropTable();
        if (useFldr) {
            MiscUtil.close(dm7FastLoader);
        } else {
            MiscUtil.close(ps);
            session.returnSession(conn);
        }
    }

    private void createTable(){
        Statement stment=null;
        // Errors here are only logged, so a failed create surfaces later when rows are inserted.
        String sql = new StringBuilder("CREATE TABLE ").append(tableName).append("(MD5 CHAR(32),DETAIL TEXT)").toString();
        Session session1=null;
        try{
            session1= session.borrowSession();
            stment= session1.getConnection().createStatement();
            stment.execute(sql);
        }catch (Exception e){
            log.error(new StringBuilder("create diff table error!-").append(sql).toString(),e);
            return ;
        }
        finally {
            MiscUtil.close(stment);
            session.returnSession(session1);
        }
    }

    private void dropTable(){
        Statement stment=null;
        // CASCADE drops dependent objects along with the table.
        String sql = new StringBuilder("DROP TABLE ").append(tableName).append(" CASCADE").toString();
        Session conn=null;
        try{
            conn= session.borrowSession();
            stment= conn.getConnection().createStatement();
            stment.execute(sql);
        }catch (Exception e){
            log.error(new StringBuilder("drop diff table error!-").append(sql).toString(),e);
            return ;
        }
        finally {
            MiscUtil.close(stment);
            session.returnSession(conn);
        }
    }

    private void commit() throws Throwable {
        if (useFldr) {
            dm7FastLoader.commit();
        } else {
            ps.executeBatch();
            conn.getConnection().commit();
        }
    }

    public void add(CompareObject[] cos) throws Throwable{
        if (useFldr) {
            int size = cos.length;
            Object[][] rows = new Object[size][2];
            for (int r = 0; r < size; r++) {
                // The fast loader gets the raw compare value, while the JDBC path uses getKey,
                // which casts the same value to String.
                rows[r][0] = cos[r].getCompareValue();
                rows[r][1] = getValue(cos[r]);
                addCount++;
            }
            // A negative return from the loader is treated as a bind failure.
            long ret = dm7FastLoader.executeBatch(0, seqNo++, rows, null, null);
            if (ret < 0) {
                throw new Exception("fldr bind error!");
            }
        } else {
            if (ps == null) {
                throw new SQLException("diff insert statement is not available for " + tableName);
            }
            for(CompareObject co : cos){
                ps.setString(1,getKey(co));
                ps.setString(2,getValue(co));
                ps.addBatch();
                addCount++;
            }
        }
        // Commits once at least 1024 rows are pending, checked after a whole batch. For example,
        // batches of 600 and 600 leave 600 pending, then 1200, which commits and resets the count
        // to 0.
        if(addCount>= COMMIT_BATCH_SIZE){
            commit();
            addCount = 0;
        }
    }

    /**
     * Flushes rows left below the commit threshold. When nothing is pending it does nothing, so
     * auto-commit on the JDBC connection stays off.
     */
    public void addEnd() throws Throwable {
        if(addCount>0){
            commit();
            if (useFldr) {
                try {
                    // Called only for its effect on the loader, and its result is discarded.
                    dm7FastLoader.getCommitRow();
                } catch (Exception e) {
                    // 忽略获取提交行数时的异常
                }
            } else {
                conn.getConnection().setAutoCommit(true);
            }
        }
    }
    public void delete(CompareObject obj){
        // Removes every row whose MD5 equals the key; errors are logged, not thrown.
        String sql = new StringBuilder("DELETE FROM ").append(tableName).append(" WHERE MD5=?").toString();
        PreparedStatement stment=null;
        Session conn=null;
        try{
            conn= session.borrowSession();
            stment= conn.getConnection().prepareStatement(sql);
            stment.setString(1,getKey(obj));
            stment.execute();
        }catch (Exception e){
            log.error(new StringBuilder("delete error!-").append(sql).toString(),e);
            return ;
        }
        finally {
            MiscUtil.close(stment);
            session.returnSession(conn);
        }
    }

    public  void traverseKey(Function<CompareObject,Boolean> fun){
        // Rows come back sorted by MD5, and details are filled inline, so callers need no later
        // fillDetail. Errors end the walk and are only logged.
        String sql = new StringBuilder("SELECT MD5,DETAIL FROM ").append(tableName).append(" ORDER BY MD5").toString();
        Statement stment=null;
        ResultSet rs=null;
        Session conn=null;
        try{
            conn= this.session.borrowSession();
            stment= conn.getConnection().createStatement();
            rs=stment.executeQuery(sql);
            CompareObject c;
            while(rs.next()){
                String key=rs.getString(1);
                String detail=rs.getString(2);
                c=new CompareObject();
                fillKey(c,key);
                fillDetail(c,detail);
                if(!fun.apply(c))
                    break;
            }
        }catch (Exception e){
            log.error(new StringBuilder("traverse error!-").append(sql).toString(),e);
            return ;
        }
        finally {
            MiscUtil.close(stment);
            session.returnSession(conn);
        }
    }

    public void fillDetail(CompareObject co){
        String sql = new StringBuilder("SELECT DETAIL FROM ").append(tableName).append(" WHERE MD5=?").toString();
        PreparedStatement stment=null;
        ResultSet rs=null;
        Session conn=null;
        try{
            conn= this.session.borrowSession();
            stment= conn.getConnection().prepareStatement(sql);
            stment.setString(1,getKey(co));
            rs=stment.executeQuery();
            // Only the first matching row is used; with no match, co is left unchanged.
            if(rs.next()){
                String detail=rs.getString(1);
                fillDetail(co,detail);
            }
        }catch (Exception e){
            log.error(new StringBuilder("traverse error!-").append(sql).toString(),e);
            return ;
        }
        finally {
            MiscUtil.close(stment);
            session.returnSession(conn);
        }
    }
}

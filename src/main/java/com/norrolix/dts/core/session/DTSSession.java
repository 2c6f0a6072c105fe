/*
 * Wraps a database Session with a loaded JDBC driver, a dialect and a bounded pool of copy
 * sessions used by the transfer plugins. setConfig sizes the pool, and loadDriverAndConnect then
 * loads the driver and connects. newConnection builds the login properties and runs the configured
 * session statements on every new connection. borrowSession hands out idle copies, or builds new
 * ones with copySession until maxSize is reached, while returnSession and closeSession put them
 * back or retire them. fillMetaData queries the connected database through an IDbService to fill
 * the dialect, the shared metadata and this session's capability flags.
 */
package com.norrolix.dts.core.session;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.log.Log;
import com.norrolix.common.log.LogFactory;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.dts.core.Constant;
import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.model.DataType;
import com.norrolix.dts.core.model.DtsFile;
import com.norrolix.dts.core.model.GlobalStrategyConfigs;
import com.norrolix.dts.core.model.PluginId;
import com.norrolix.dts.core.model.PluginType;
import com.norrolix.dts.core.service.IDbService;
import com.norrolix.dts.core.service.db.Dm7DbService;
import com.norrolix.dts.core.service.db.MysqlDbService;
import com.norrolix.dts.core.service.db.OracleDbService;
import com.norrolix.dts.core.service.db.SybaseDbService;
import com.norrolix.dts.core.transformer.BaseMetaData;
import com.norrolix.dts.core.transformer.PrivateConfig;
import com.norrolix.dts.driver.DriverLoader;
import com.norrolix.dts.plugin.support.dialect.AccessDialect;
import com.norrolix.dts.plugin.support.dialect.Dm7Dialect;
import com.norrolix.dts.plugin.support.dialect.JdbcDialect;
import com.norrolix.dts.plugin.support.dialect.OdbcDialect;
import com.norrolix.dts.plugin.support.dialect.OracleDialect;
import com.norrolix.tool.Globals;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

public class DTSSession extends Session{
    private static final Log log  = LogFactory.getLog(DTSSession.class); 
    private Driver driver;
    private Dialect dialect; 
    /**
     * Upper bound on live sessions counted by currentSize, and the capacity given to idleSessions
     * when setConfig runs with a non-null config.
     */
    private int  maxSize;
    /**
     * Created by connect() at 1 for this session's own connection, incremented per copy in
     * doBorrowSession and decremented in closeSession, so connect must run before the pool is
     * used.
     */
    private AtomicInteger currentSize;
    /**
     * Held across the whole of doBorrowSession so the size check and the increment act as one
     * step; returnSession does not take it.
     */
    private ReentrantLock poolLock= new ReentrantLock(); 
    /**
     * Built by setConfig; it stays null when config is null, in which case connect and close skip
     * it.
     */
    private ArrayBlockingQueue<Session> idleSessions; 
    private String sslDir;
    private String sslPwd;
    /**
     * Boxed so null can mean not yet computed; isSvi fills it on first use.
     */
    private Boolean svi = null;
    private boolean isAutoIncrement = false;
    /**
     * Keys of database ini parameters that fillMetaData reads through getDmIniValue.
     */
    private static final String DMINI_AUDIT = "ENABLE_AUDIT";
    private static final String DMINI_MPP = "MPP_INI";
    private static final String DMINI_DPC_MODE = "DPC_MODE";
    private static final String DMINI_COMPATIBLE_MODE = "COMPATIBLE_MODE";
    /**
     * dm会话参数配置，多个参数以 & 分隔
     * */
    private String[] sessionPropertys;

    public void setConfig(PrivateConfig config,int maxSize){
    	this.config = config;
    	if(config!=null){
    		// The pool size is the larger of the requested size and config.maxSession; for example
    		// a request of 0 with maxSession 5 gives 5. A null config leaves maxSize and the queue
    		// unchanged.
    		this.maxSize = Math.max(maxSize, config.maxSession);
    		idleSessions = new ArrayBlockingQueue<Session>(this.maxSize);
    	}
    }
    /**
     *源和目标设配置
     * @param pluginType
     * @param metaData
     */
    public void setConfig(PluginType pluginType, BaseMetaData metaData){
    	PrivateConfig privateConfig = metaData.getPrivateConfig();
    	int maxSize = 0;
		// 对比时，最大连接数为线程数加导入导出线程数
    	if(pluginType==PluginType.COMPARE){
    		// For example threadCount 4 and maxImpExpThread 2 give 6; other plugin types pass 0,
    		// so config.maxSession alone decides.
    		maxSize = metaData.getConfig().getStrategyConfig(GlobalStrategyConfigs.threadCount).intValue() + privateConfig.maxImpExpThread;
    	}
    	// setSessionCompile only issues its statement when the strategy config contains
    	// sessionCompile.
    	setCompile = metaData.getConfig().contain(GlobalStrategyConfigs.sessionCompile);
    	setConfig(privateConfig,maxSize);
    }

    public Dialect getDialect() {
		return dialect;
	}

	public void setDialect(Dialect dialect) {
		this.dialect = dialect;
	}

	public void setDriver(Driver driver) {
		this.driver = driver;
	}
	/**
	 *清空空闲会话并建立连接，池中会话按需创建。
	 */
	@Override
	public void connect(){
		// Idle copies belong to the previous connection, so they are closed and discarded before
		// reconnecting; close errors are ignored so every copy is still tried.
		if(idleSessions!=null){
			for(Session session:idleSessions){
				try{
					session.close();
				}catch (Exception e) {
				}
			}
			idleSessions.clear();
		}
		super.connect();
		currentSize = new AtomicInteger(1);
	}
    /**
     * Defaults to true; setConfig(PluginType, BaseMetaData) overwrites it from the strategy
     * config.
     */
    private boolean setCompile = true;
	public void setSessionCompile(){
		if(setCompile==true){
			try{
				executeUpdate(new String[]{"SELECT SET_SESSION_COMPILE(0)"});  // 设置不重编译，
			}catch(Exception e){
				// A failure is only logged, so connection setup carries on.
				log.error(e.getMessage(), e);
			}
		}
	}
	/**
	 * 通过设置的参数数据库 驱动路径加载驱动文件，并连接数据库，
	 * <p>1. 根据用户配置获取自定义驱动路径
	 * <p>2. 根据数据库版本从自定义路径加载驱动
	 * <p>3. 设置驱动字段
	 * <p>4. 根据驱动连接数据库
	 */
	public void loadDriverAndConnect(){
		// DriverClassName, dmType, DriverName and DriverPath come from the property map, and
		// dialect must already be set because its database version is passed to DriverLoader.
		String jdbcDriver = (String)get("DriverClassName");
		String customDriverPath = getCustomDriverPath();
        String dmtype = (String)get("dmType");
		Driver driver = DriverLoader.loadDriver(customDriverPath, dialect.getDatabaseVersion(), jdbcDriver, dmtype);
		setDriver(driver);
		connect();
		// Driver.connect returns null for a URL the driver does not accept, which shows up here as
		// connected but without a connection and is turned into an error.
		if(isConnect()&&getCurrentConnection()==null){
			throw new RuntimeException(Messages.getMessage("error.connect.fails"));
		}
	}

	/**
	 * 根据驱动创建新的连接
	 */
	@Override
	protected Connection newConnection(){
		// Without a loaded driver the base class builds the connection.
		if(driver==null){
			return super.newConnection();
		}
		Properties props = new Properties();
		// Auth type 3 sends only osAuthType and no user or password.
		if(getAuthType()!=3){
			String role = (String)get("Role");
			if(StringUtil.isNotEmpty(role)){
				// A configured Role is appended to the user, giving a value of the form 'name AS
				// role'.
				props.setProperty("user",getUserName()+" AS "+role); 
			}else{
				props.setProperty("user",getUserName());
			}
			props.setProperty("password", getPassword());
		}else
			props.setProperty("osAuthType",String.valueOf(getOsAuthUserType()));
		String appName = Constant.APP_NAME;
		if(appName!=null) props.put("appName", appName);
		//ssl
		if(StringUtil.isNotEmpty(getSslPwd())) {
			props.setProperty("sslKeystorePass", getSslPwd());
		}
		String url = getJdbcURL();
		// For jdbc:mysql: URLs both local infile options are set to false before connecting.
		if(url.startsWith("jdbc:mysql:")){
			props.setProperty("allowLoadLocalInfile", "false");
			props.setProperty("allowUrlInLocalInfile", "false");
		}
		Connection conn = null;
		try {
			conn = driver.connect(url, props);
		} catch (SQLException e) {
			// The SQLException is wrapped, so callers see an unchecked error.
			throw new RuntimeException(e);
		}
		String catalog = (String)get("Database");
		if(StringUtil.isNotEmpty(catalog)){
			if(dialect instanceof AccessDialect){  // access 不设置 catalog
			}else{
				try {
					// A failing setCatalog is only logged and the connection is still returned.
					conn.setCatalog(catalog);
				} catch (SQLException e) {
					log.error(e.getMessage(), e);
				}
			}
		}
		// Runs on every new connection, including each pool copy, because copySession passes the
		// property string on.
		setSessionProperty(conn);
		return conn;
	}
	public void alertSessionNlsDate() {
		// Applies all three formats, read from the config with argument true.
		alertSessionNlsDate(true, true, true);
	}

	
	/**
	 * 按配置设置会话的日期、时间戳、时区时间戳格式
	 */
	public void alertSessionNlsDate(boolean date,boolean ts,boolean tz) {
		// A false flag leaves its format null, which alterSessionNlsDate skips; any error is
		// logged at debug and not rethrown.
		try {
			String dateFormat = null;
			if(date){
				dateFormat = config.getDmDateFormat(true);
			}
			String tsFormat = null;
			if(ts){
				tsFormat = config.getDmTimestampFormat(true);
			}
			String tzFormat = null;
			if(tz){
				tzFormat = config.getDmTimestampTzFormat(true);
			}
			alterSessionNlsDate(dateFormat,tsFormat,tzFormat);
		} catch (Throwable e) {
			log.debug("alter session set nls error!",e);
		}
	}

	public void alterSessionNlsDateByConfig(){
		// Reads the formats with argument false and has no try block of its own, so an exception
		// from a config getter reaches the caller.
		alterSessionNlsDate(config.getDmDateFormat(false),config.getDmTimestampFormat(false),config.getDmTimestampTzFormat(false));
	}
	
	public void alterSessionNlsDate(String dateFomat,String tsFormat,String tsTzFormat){
		// Builds one ALTER SESSION per non-empty format; for example only dateFomat set gives a
		// single NLS_DATE_FORMAT statement, and none set runs nothing.
		try{
			List<String> sqls = new ArrayList<String>();
			if(StringUtil.isNotEmpty(dateFomat))
				sqls.add("ALTER SESSION SET NLS_DATE_FORMAT='"+dateFomat+"'");
			if(StringUtil.isNotEmpty(tsFormat))
				sqls.add("ALTER SESSION SET NLS_TIMESTAMP_FORMAT='"+tsFormat+"'");
			if(StringUtil.isNotEmpty(tsTzFormat))
				sqls.add("ALTER SESSION SET NLS_TIMESTAMP_TZ_FORMAT='"+tsTzFormat+"'");
			if(sqls.size()==0) return;
			executeUpdate(sqls.toArray(new String[]{}));
		}catch(Throwable e){
			log.debug("alter session set nls error!",e);
		}
	}
	/**
	 * Runs the statements in order on one Statement; the first failure stops the rest and
	 * propagates, and the Statement is closed either way.
	 */
	public void executeUpdate(String[] sqls) throws SQLException{
		Statement stmt = null;
		try{
			stmt = getConnection().createStatement();
			for(String sql : sqls){
				stmt.executeUpdate(sql);
			}
		}finally{
			MiscUtil.close(stmt);
		}
	}
	
	/**
	 * 执行会话参数设置语句，在创建连接时执行
	 * @param conn 数据库连接
	 */
	public void setSessionProperty(Connection conn){
		// Nothing runs unless setSessionPropertys was given a non-empty string.
		if(sessionPropertys==null || sessionPropertys.length==0)
			return;
		Statement stmt = null;
		try{
			stmt = conn.createStatement();
			// The dialect supplies a MessageFormat pattern, and each property is passed as its
			// single argument.
			String sql = dialect.getSessionPropertySql();
			
			for(String property : sessionPropertys){
				// Each property runs on its own, so one failing statement does not stop the
				// others.
				try {
					stmt.execute(MessageFormat.format(sql, property));
				} catch (Exception e) {
					log.debug("execute fail!-"+MessageFormat.format(sql, property), e);
				}
			}
		}catch(Throwable e){
			log.debug("alter session set property error!",e);
		}finally{
			MiscUtil.close(stmt);
		}
	}
	  
	/**
	 * 池中无空闲会话且未达上限时新建会话，否则等待空闲会话并检测其可用性
	 * @return
	 * @throws Throwable
	 */
	private Session doBorrowSession() throws Throwable{
			Session session;
			// A copy is made only when none is idle and fewer than maxSize exist; for example with
			// maxSize 6, 6 live and none idle, take() blocks until returnSession offers one.
			if(idleSessions.size()==0&&currentSize.get()<maxSize){
				session = copySession();
				log.debug("new:"+session);
			    // Incremented only after copySession returns, so a copy that throws is not
			    // counted.
			    currentSize.incrementAndGet();
			}else{
				session = idleSessions.take();
				log.debug("borrow:"+session);
				try{
					// A session failing the test query is closed, which decrements currentSize,
					// and the borrow is retried; the retry may create a fresh copy.
					test(session);
				}catch(Throwable e){
					closeSession(session);
					session = doBorrowSession();
				}
			}
		    return session;
	}
	
	public void closeIdleSessions() throws Throwable {
		// Each take finds a session because size was checked first, and each closeSession
		// decrements currentSize.
		while(idleSessions.size()>0){
			Session session = idleSessions.take();
			closeSession(session);
		}
	}
	/**
	 * 借用会话，从连接池中取出数据库连接
	 * @return
	*/
	public Session borrowSession(){
		try{
			// lockInterruptibly lets a waiting borrower be interrupted, and the lock stays held
			// through take(), so other borrowers queue behind one that is blocked. Any failure
			// reaches the caller wrapped in RuntimeException.
			poolLock.lockInterruptibly();
			try{
				return doBorrowSession();
			}catch(Throwable t){
				throw t;
			}finally{
				poolLock.unlock();
			}
		}catch(Throwable t){
			throw new RuntimeException(t);
		}
	}
	
	/**
	 * 查看是否连接
	 * @param session
	 */
	public void test(Session session) throws SQLException{
		// With no dialect or an empty test query, every session counts as usable.
		if(dialect==null||StringUtil.isEmpty(dialect.getTestQuery())){
			return;
		}else{
			doTest(session, dialect.getTestQuery());
		}
	}
	private void doTest(Session session,String sql) throws SQLException{
		if(StringUtil.isEmpty(sql)){
			return;
		}
		Statement st = null;
		try {
			// A failed query surfaces as SQLException from execute, and the Statement is closed in
			// all cases.
			st = session.getConnection().createStatement();
			st.execute(sql);
		} finally{
			MiscUtil.close(st);
		}
		
	}
	/**
	 * 返回连接池
	 * @param session
	 */
	public void returnSession(Session session){
		try{
			if(session==null){
				return;
			}else{
				// Returned sessions go back to the queue untested; they are tested when next
				// borrowed. currentSize is unchanged because the session is still live.
				log.debug("return:"+session);
				idleSessions.offer(session);
			}
		}catch(Throwable e){
			log.error(e.getMessage(),e);
		}
	
	}
	/**
	 * 重置连接   
	 */
	public void reConnect(){
		log.debug("reset:"+this);
		// Same as connect: idle copies are closed and the live count restarts at 1.
		connect();
	}
	/**
	 * 关闭连接
	 * @param session
	 */
	public void closeSession(Session session){
		try{
			if(session==null){
				return;
			}else{
				log.debug("close:"+session);
				session.close();
			}
		}catch(Throwable e){
			log.error(e.getMessage(),e);
		}
		// Decremented even when close throws, since the session is given up either way.
		currentSize.decrementAndGet();
	}
	public void close(){
		 // Closes this session's own connection first, then each idle copy; borrowed copies are
		 // not in the queue and stay with their borrowers.
		 super.close();
		 if(idleSessions==null)return;  
		 for(Session session:idleSessions){
			 try{
				 session.close();
			 }catch (Exception e) {
			 }
		 }
		 idleSessions.clear();
	}
	
	public String getSslDir(){
		return sslDir;
	}

	public void setSslDir(String sslDir){
		this.sslDir = sslDir;
	}

	public String getSslPwd(){
		return sslPwd;
	}

	public void setSslPwd(String sslPwd){
		this.sslPwd = sslPwd;
	}
	public Driver getDriver(){
		return driver;
	}
	public void setUserName(String user,int authtype){
		if(StringUtil.isEmpty(user)){
			this.setUserName(user);
		}
		// Prefixes the name by auth type: 1 adds '///' and 2 adds '/', while 0, 3 and any other
		// value keep it as is; for example type 2 with 'sa' gives '/sa'.
		switch (authtype) {
		case 0:
			this.setUserName(user);
			break;
		case 1:
			this.setUserName(new StringBuilder("///").append(user).toString());
			break;
		case 2:
			this.setUserName(new StringBuilder("/").append(user).toString());
			break;
		case 3:
			this.setUserName(user);
			break;
		default:
			this.setUserName(user);
			break;
		}
	}
    
	private boolean caseSensitive = true;
	
    public boolean isCaseSensitive() {
		return caseSensitive;
	}
	public void setCaseSensitive(boolean caseSensitive) {
		this.caseSensitive = caseSensitive;
	}
	private boolean supportJson = false;
	public boolean isSupportJson() {
		return supportJson;
	}
	public void setSupportJson(boolean supportJson) {
		this.supportJson = supportJson;
	}

	public boolean isParseType(String parseType) {
		// Case-insensitive match against the value fillMetaData reads for destinations; for
		// example 'TSQL' matches PARSE_TYPE_TSQL.
		return parseType.equalsIgnoreCase(this.parseType);
	}

	public void setParseType(String parseType) {
		this.parseType = parseType;
	}

	private String parseType;

	public static final String PARSE_TYPE_TSQL = "tsql";
	public static final String PARSE_TYPE_MYSQL = "mysql";
	
	public String getVersion(){
		// Builds '[JDBC]:major.minor' from the driver and appends ' [DB]:major.minor' from the
		// connection metadata; a part is left out when the driver is null or the metadata call
		// fails.
		String version = "";
		if (driver != null) {
			version += "[JDBC]:" + driver.getMajorVersion() + "." + driver.getMinorVersion();
		}
		if (getConnection() != null) {
			try {
				version += " [DB]:" + getConnection().getMetaData().getDatabaseMajorVersion() + "." + getConnection().getMetaData().getDatabaseMinorVersion();
			} catch (Exception e) {

			}
		}
		return version;
	}

	public void fillMetaData(IDbService transformService, BaseMetaData metaData, Dialect dialect, boolean isSource, int pluginId) {
		// Needs a live connection. Most steps catch their own exceptions, so one unsupported query
		// does not stop the rest. isSource picks between source and destination handling, and
		// pluginId enables steps for particular plugin pairs.
		try {
			DataType[] dataTypes = transformService.getDataTypes(this);
			for (DataType dataType : dataTypes) {
				// Type names reported by the database are registered in the dialect under their
				// type codes.
				dialect.registerColumnType(dataType.getTypeCode(), dataType.getTypeName());
			}
		} catch (Exception e) {
			log.info(e.getMessage(), e);
		}
		if (isSource) {
			metaData.setSourceCatalog(transformService.getCurrentCatalog(this));
		} else {
			metaData.setDestCatalog(transformService.getCurrentCatalog(this));
		}
		

		
		if(pluginId == PluginId.DM7_SQLSERVER&&isSource){
			// 读取达梦的字符集
			fillDmDbCharset(transformService);
		}
		
		// 审计配置
		if(transformService instanceof Dm7DbService){
			String[] needParams = null;
			// Sources need only the audit flag; destinations also read the MPP and DPC settings,
			// and ORACLE_DM7 destinations read the compatible mode as well.
			if(isSource)
				needParams = new String[]{DMINI_AUDIT};
			else if(pluginId == PluginId.ORACLE_DM7)
				needParams = new String[]{DMINI_AUDIT,DMINI_MPP,DMINI_DPC_MODE,DMINI_COMPATIBLE_MODE};
			else 
				needParams = new String[]{DMINI_AUDIT,DMINI_MPP,DMINI_DPC_MODE};
			// Starts empty, so when the ini query fails audit becomes false and parseInt(null)
			// throws and is caught, leaving compatibleMode unchanged.
			Map<String,String> iniMap = new HashMap<String,String>();
			try{
				iniMap = ((Dm7DbService)transformService).getDmIniValue(this, needParams);
				
			}catch(Exception e){}
			try{
				set("audit", "1".equals(iniMap.get(DMINI_AUDIT)));
			}catch(Exception e){}
			try{
				setCompatibleMode(Integer.parseInt(iniMap.get(DMINI_COMPATIBLE_MODE)));
			}catch(Exception e){}
			setAutoIncrement(((Dm7DbService)transformService).isAutoIncrement(this));
            // 是否支持onUpdate字段
            setSupportOnUpdate(((Dm7DbService)transformService).supportOnUpdate(this));

			if (metaData.getPrivateConfig().supportFullEncrypt) {
                 // 是否存在全加密表
                setExistFullEncryptTable(((Dm7DbService)transformService).existFullEncryptTable(this));
			}

			// MPP is on only for the value '1', while DPC is on for any value other than missing
			// or '0'.
			if(isSource == false){
				set("DbCharSet",System.getProperty("file.encoding"));
				setHasDoGetMppFlag(true);
				setMpp("1".equals(iniMap.get(DMINI_MPP)));
				setHasDoGetDpcFlag(true);
				setDpc(iniMap.get(DMINI_DPC_MODE)==null||"0".equals(iniMap.get(DMINI_DPC_MODE))?false:true);
				dialect.setMaxCharLength(32767);
		   		try{
		   			pageSize = ((Dm7DbService)transformService).getPageSize(this);
		   			// The page size picks the binary length limit: 4096 gives 1900, 8192 gives
		   			// 3900, 16384 gives 8000 and 32768 gives 8188; any other size leaves the
		   			// dialect's limit as it was.
		   			if(pageSize==4096){
		   				dialect.setMaxBinaryLength(1900);
		   			}else if(pageSize==8192){
		   				dialect.setMaxBinaryLength(3900);
		   			}else if(pageSize==16384){
		   				dialect.setMaxBinaryLength(8000);
		   			}else if(pageSize==32768){
		   				dialect.setMaxBinaryLength(8188);
		   			}
		   		}catch(Exception e){}
		   		try{
		   			extentSize = ((Dm7DbService) transformService).getExtentSize(this);
		   		}catch(Exception e){}

		   		// When the database returns a charset index of 0 to 2, this replaces the
		   		// file.encoding value stored under DbCharSet just above.
		   		fillDmDbCharset(transformService);
		   		
		   		try{
					setCaseSensitive(((Dm7DbService)transformService).isCaseSensitive(this));
				}catch(Exception e){}

		   		if(pluginId == PluginId.SQLSERVER_DM7){
		   			setSupportNumberAuto(((Dm7DbService)transformService).supportNumberAuto(this));
		   		}

				try{
					setSupportJson(((Dm7DbService)transformService).supportJson(this));
				}catch (Exception e){}
				try {
					setParseType(((Dm7DbService) transformService).getParseType(this));
				}catch (Exception e){}
			}
		}
		// For MysqlDbService destinations, case sensitivity is read from the database instead of
		// keeping the default true.
		if(transformService instanceof MysqlDbService){
			if(!isSource){
				try{
					setCaseSensitive(((MysqlDbService)transformService).isCaseSensitive(this));
				}catch(Exception e){}
			}
		}
		if(dialect instanceof OdbcDialect){
			try{
				((OdbcDialect)dialect).setQuote(transformService.getIdentifierQuoteString(this));
			}catch(Exception e){
			}
		}
		if(dialect instanceof JdbcDialect){
			try{
				((JdbcDialect)dialect).setQuote(transformService.getIdentifierQuoteString(this));
			}catch(Exception e){
			}
		}
		// The cast to OracleDbService throws when the service is of another type, and the catch
		// then leaves the time zone unset.
		if(dialect instanceof OracleDialect&&isSource){
			try{
				((OracleDialect)dialect).setTimeZone(((OracleDbService)transformService).getDBTimeZone(this));
			}catch(Exception e){
			}
		}
		if(transformService instanceof SybaseDbService){
			try {
				((SybaseDbService)transformService).setQutoedIdentifer(getConnection(),true);
			} catch (Exception e) {
				log.error(e.getMessage());
			}
		}
		// Destinations record the schema list and the current schema only when at least one schema
		// comes back; a RuntimeException from getSchemas counts as none.
		if(isSource==false){
			String[] destSchemas = null;
			try{
				destSchemas = transformService.getSchemas(this);
			}catch(RuntimeException e){
				destSchemas = null;
			}
			if(destSchemas!=null&&destSchemas.length>0){
				String destSchema = transformService.getCurrentSchema(this, destSchemas);
				metaData.setDestSchema(destSchema);
				metaData.setDestSchemas(destSchemas);
			}
		}else{
			try{
				// Sources take the charset of the catalog stored in metaData at the start of this
				// method.
				dialect.setDbCharset(transformService.getDbCharset(this,metaData.getSourceCatalog()));
			}catch(Exception e){
			}
		}
		try {
			dialect.setKeywords(transformService.getKeywords(this));
		} catch (Exception e) {
		}
		// ORACLE_DM7 destinations also load system privileges, the password minimum length (which
		// stays 9 on failure) and the resource flag.
		if(pluginId == PluginId.ORACLE_DM7&&isSource==false){
			try{
				dialect.setSystemPrivileges(((Dm7DbService)transformService).getAllSysPrivileges(this));
			}catch(Exception e){}
			try {
				pwdMinLength = ((Dm7DbService)transformService).getPwdMinLength(this);
			} catch (Exception e) {}
			try {

				((Dm7Dialect)dialect).setResourceFlag(((Dm7DbService)transformService).getResourceFlag(this));
			} catch (Exception e) {}
			
		}
	}
	/**
	 * 设置 达梦字符集
	 */
	private void fillDmDbCharset(IDbService service) {
		try {
			// The service is expected to return a numeric index; only 0, 1 and 2 are mapped
			// through Globals, and anything else, including a non-numeric value, leaves DbCharSet
			// unchanged.
			String dbChartSetStr = service.getDbCharset(this, null);
			int dbChartSet = Integer.parseInt(dbChartSetStr);
			if(dbChartSet >= 0 && dbChartSet <= 2){
				this.set("DbCharSet", Globals.CHARSET_NAME_ARR_JAVA[dbChartSet]);
			}
		} catch (Exception e) {
		}
	}
	public boolean isSvi() {
		// Computed once on the first call and then reused.
		if(svi==null){
			svi = doGetSvi();
		}
		return svi;
	}
	public boolean isAutoIncrement(){
		return isAutoIncrement;
	}
	public void setAutoIncrement(boolean isAutoIncrement){
		this.isAutoIncrement = isAutoIncrement;
	}
	private boolean supportNumberAuto;
	public boolean isSupportNumberAuto() {
		return supportNumberAuto;
	}
	public void setSupportNumberAuto(boolean supportNumberAuto) {
		this.supportNumberAuto = supportNumberAuto;
	}
	/**
	 * Changes the limit only; idleSessions keeps the capacity set in setConfig.
	 */
	public void setMaxSize(int maxSize){
		this.maxSize = maxSize;
	}
	private boolean supportOnUpdate = false; // 是否支持onUpdate字段
	/**
	 * 支持onUpdate字段
	 * @return
	 */
	public boolean isSupportOnUpdate(){
		return supportOnUpdate;
	}
	/**
	 * 设置是否支持onUpdate字段
	 * @param supportOnUpdate
	 */
	public void setSupportOnUpdate(boolean supportOnUpdate){
		this.supportOnUpdate = supportOnUpdate;
	}
	private boolean existFullEncryptTable = false; //是否存在全加密表
	private int compatibleMode;
	
	public int getCompatibleMode(){
		return compatibleMode;
	}
	public void setCompatibleMode(int compatibleMode){
		this.compatibleMode = compatibleMode;
	}
	public static final int COMPATIBLE_MODE_ORACLE = 2;
	private PrivateConfig config;
	/**
	 * Builds a connected copy that shares this session's dialect, driver instances and properties
	 * (the real driver class of the DriverAdapter, database, role).
	 * supportJson, parseType, pageSize, extentSize, supportNumberAuto and pwdMinLength are not
	 * copied, so copies keep their defaults. connect() runs last so newConnection sees the copied
	 * driver, credentials and session properties.
	 */
	private DTSSession copySession() {
		DTSSession newSession = new DTSSession();
		// The copy gets the same config and maxSize, so its own setConfig also builds an idle
		// queue.
		newSession.setConfig(config,maxSize);
		getProperties().forEach(newSession::set);
		newSession.setAuthType(getAuthType());
		newSession.setCharSet(getCharSet());
		newSession.setContainer(getContainer());
		newSession.setDcp(isDcp());
		newSession.setDriverClass(getDriverClass());
		newSession.setHost(getHost());
		newSession.setJdbcURL(getJdbcURL());
		newSession.setMpp(isMpp());
		newSession.setName(getName());
		newSession.setOsAuthUserType(getOsAuthUserType());
		newSession.setPassword(getPassword());
		newSession.setPort(getPort());
		newSession.setUserName(getUserName());
		newSession.setAutoIncrement(isAutoIncrement());
		newSession.setSupportOnUpdate(isSupportOnUpdate());
		newSession.setCompatibleMode(getCompatibleMode());
		newSession.setCaseSensitive(isCaseSensitive());
		newSession.setDialect(getDialect());
		newSession.setDriver(getDriver());
		newSession.setSslDir(getSslDir());
		newSession.setSslPwd(getSslPwd());
		// The properties pass through their '&'-joined string form; for example {a, b} becomes
		// 'a&b' and splits back into the same two entries.
		newSession.setSessionPropertys(getSessionPropertyStr());
		newSession.setExistFullEncryptTable(isExistFullEncryptTable());
		newSession.connect();
		return newSession;
	}
	public String getSessionPropertyStr(){
		// Inverse of setSessionPropertys; returns null when no properties are set.
		if(sessionPropertys==null || sessionPropertys.length==0) return null;
		StringBuffer str = new StringBuffer();
		int i=0;
		for(String property : sessionPropertys){
			if(i!=0) str.append("&");
			str.append(property);
			i++;
		}
		return str.toString();
	}
	public void setSessionPropertys(String sessionPropertyStr){
		// An empty string keeps the previous array instead of clearing it.
		if(StringUtil.isEmpty(sessionPropertyStr)) return;
		String[] propertys = sessionPropertyStr.split("&");
		this.sessionPropertys = propertys;
	}
	
	private int pageSize;
	private int extentSize;
	private int pwdMinLength = 9;
	
	public int getPageSize() {
		return pageSize;
	}
	public int getExtentSize() {
		return extentSize;
	}
	public int getPwdMinLength() {
		return pwdMinLength;
	}
    public boolean isExistFullEncryptTable() {
        return existFullEncryptTable;
    }
    public void setExistFullEncryptTable(boolean existFullEncryptTable) {
        this.existFullEncryptTable = existFullEncryptTable;
    }

	/**
	 * 获取驱动路径和驱动名的字符串，驱动路劲和驱动名的个数是一对一的关系，名字和路径是分开存储和使用
	 * @return
	 */
	public String getCustomDriverPath(){
		// Pairs the i-th path with the i-th name; for example DriverPath 'a;b' and DriverName
		// 'x.jar;y.jar' give 'a/x.jar;b/y.jar' where the separator is '/'. Extra entries on the
		// longer side are dropped, and when only one property is set its raw value is returned.
		String driverNameStr = (String)get("DriverName");
		String driverPathStr = (String)get("DriverPath");
		if(StringUtil.isEmpty(driverNameStr) && StringUtil.isEmpty(driverPathStr)) return null;
		else if(StringUtil.isEmpty(driverPathStr)) return driverNameStr;
		else if(StringUtil.isEmpty(driverNameStr)) return driverPathStr;
		StringBuilder result = new StringBuilder();
		String [] driverNames = driverNameStr.split(";");
		String [] driverPaths = driverPathStr.split(";");
		int count = Math.min(driverNames.length, driverPaths.length);
		for (int i = 0; i < count; i++) {
			result.append(driverPaths[i]).append(SystemUtil.FILE_SEPARATOR).append(driverNames[i]).append(";");
		}
		// Removes the trailing ';' left by the loop.
		if(result.length()>0)
			result = result.deleteCharAt(result.length()-1);
		return result.toString();
	}

	public static void setCustomDriver(Session newSession, String customDriverPath){
		// Inverse of getCustomDriverPath: each ';'-separated full path is split into a directory
		// and a file name, stored as DriverPath and DriverName. An empty input removes both keys.
		if(StringUtil.isEmpty(customDriverPath)){
			newSession.remove("DriverPath");
			newSession.remove("DriverName");
			return ;
		}
		String[] pathStrs = customDriverPath.split(";");
		StringBuilder paths = new StringBuilder(),names = new StringBuilder();
		for (String pathStr : pathStrs){
			DtsFile file = new DtsFile("","");
			file.setDtsFileFullPath(pathStr,!SystemUtil.isWindows());
			// Empty directory or name parts are skipped, so the two stored lists can differ in
			// length.
			if(StringUtil.isNotEmpty(file.getDir()) ) paths.append(file.getDir()).append(";");
			if(StringUtil.isNotEmpty(file.getName()) ) names.append(file.getName()).append(";");
		}
		if(paths.length()>0) paths.deleteCharAt(paths.length()-1);
		if(names.length()>0) names.deleteCharAt(names.length()-1);
		newSession.set("DriverPath", paths.toString());
		newSession.set("DriverName", names.toString());
	}
}

package com.norrolix.common.persistence.session;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DataAccessException;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Connection settings of one database and the connection made from them.
 * <p>
 * The fixed settings have their own fields; anything else (database name, role, driver class
 * name of an adapter ...) goes in the property map through get/set/remove. connect() opens a new
 * connection through newConnection(), closing the previous one. The default newConnection loads
 * the class named by driverClass as a java.sql.Driver and gives it the JDBC URL and, as connect
 * properties, every text property of the session plus "user" and "password".
 */
public class Session {

	/**
	 * Names of the authentication types, indexed by their code (see authType).
	 */
	public static final String[] AUTH_TYPES = { Messages.getMessage("server.dialog.comboitem.dbmsauth"),
			Messages.getMessage("server.dialog.comboitem.authtype1"), Messages.getMessage("server.dialog.comboitem.authtype2"),
			Messages.getMessage("server.dialog.comboitem.operationauth") };

	/**
	 * User types offered for operating system authentication, in the order of their codes 1 to
	 * 4 (see tool.util.OSAuthUtil).
	 */
	public static final String[] OS_AUTH_USER_TYPES = { "SYSDBA", "SYSAUDITOR", "SYSSSO", "AUTO" };

	private final Map<String, Object> properties = new HashMap<String, Object>();

	private String name;
	private String jdbcURL;
	private String driverClass;
	private String userName;
	private String password;
	private String host;
	private String port;
	private String charSet;
	private String container;

	/**
	 * 0 authentication by the database, 1 and 2 the two authentications whose user names carry
	 * a "///" or "/" prefix, 3 operating system authentication.
	 */
	private int authType;

	private int osAuthUserType;

	private boolean mpp;
	private boolean hasDoGetMppFlag;
	private boolean dpc;
	private boolean hasDoGetDpcFlag;
	private boolean dcp;

	private Integer serverSeries;

	private Connection connection;

	private volatile boolean connected = false;

	public Object get(String key) {
		synchronized (properties) {
			return properties.get(key);
		}
	}

	public void set(String key, Object value) {
		synchronized (properties) {
			properties.put(key, value);
		}
	}

	public Object remove(String key) {
		synchronized (properties) {
			return properties.remove(key);
		}
	}

	/**
	 * A copy of the property map.
	 */
	public Map<String, Object> getProperties() {
		synchronized (properties) {
			return new HashMap<String, Object>(properties);
		}
	}

	/**
	 * Opens a new connection, closing the one held before. The session counts as connected
	 * afterwards even when newConnection gave null.
	 */
	public void connect() {
		Connection old;
		synchronized (this) {
			old = connection;
			connection = null;
			connected = false;
		}
		closeQuietly(old);
		Connection conn = newConnection();
		synchronized (this) {
			connection = conn;
			connected = true;
		}
	}

	public boolean isConnect() {
		return connected;
	}

	/**
	 * The connection, connecting first when the session is not connected.
	 */
	public synchronized Connection getConnection() {
		if (!connected) {
			connect();
		}
		return connection;
	}

	/**
	 * The connection held now, without connecting; null when there is none.
	 */
	public Connection getCurrentConnection() {
		return connection;
	}

	/**
	 * Closes the connection; the session can connect again later.
	 */
	public void close() {
		Connection old;
		synchronized (this) {
			old = connection;
			connection = null;
			connected = false;
		}
		closeQuietly(old);
	}

	private static void closeQuietly(Connection conn) {
		if (conn == null) {
			return;
		}
		try {
			conn.close();
		} catch (SQLException e) {
			// a broken connection is dropped all the same
		}
	}

	/**
	 * Makes a connection from the settings. Subclasses override it to connect another way.
	 *
	 * @throws DataAccessException when the driver cannot be loaded or refuses the connection
	 */
	protected Connection newConnection() {
		if (driverClass == null || driverClass.length() == 0) {
			throw new DataAccessException("No driver class is set for session " + name + ".");
		}
		Driver driver;
		try {
			ClassLoader loader = Thread.currentThread().getContextClassLoader();
			if (loader == null) {
				loader = Session.class.getClassLoader();
			}
			driver = (Driver) Class.forName(driverClass, true, loader).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException | ClassCastException | LinkageError e) {
			throw new DataAccessException("Can not load driver class " + driverClass + ".", e);
		}
		try {
			Connection conn = driver.connect(jdbcURL, getConnectProperties());
			if (conn == null) {
				throw new DataAccessException("Driver " + driverClass + " does not accept URL " + jdbcURL + ".");
			}
			return conn;
		} catch (SQLException e) {
			throw new DataAccessException(e);
		}
	}

	/**
	 * Every property whose value is text, then "user" and "password" when set.
	 */
	protected Properties getConnectProperties() {
		Properties info = new Properties();
		synchronized (properties) {
			for (Map.Entry<String, Object> entry : properties.entrySet()) {
				if (entry.getKey() != null && entry.getValue() instanceof String) {
					info.setProperty(entry.getKey(), (String) entry.getValue());
				}
			}
		}
		if (userName != null) {
			info.setProperty("user", userName);
		}
		if (password != null) {
			info.setProperty("password", password);
		}
		return info;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getJdbcURL() {
		return jdbcURL;
	}

	public void setJdbcURL(String jdbcURL) {
		this.jdbcURL = jdbcURL;
	}

	public String getDriverClass() {
		return driverClass;
	}

	public void setDriverClass(String driverClass) {
		this.driverClass = driverClass;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getCharSet() {
		return charSet;
	}

	public void setCharSet(String charSet) {
		this.charSet = charSet;
	}

	public String getContainer() {
		return container;
	}

	public void setContainer(String container) {
		this.container = container;
	}

	public int getAuthType() {
		return authType;
	}

	public void setAuthType(int authType) {
		this.authType = authType;
	}

	public int getOsAuthUserType() {
		return osAuthUserType;
	}

	public void setOsAuthUserType(int osAuthUserType) {
		this.osAuthUserType = osAuthUserType;
	}

	public boolean isMpp() {
		return mpp;
	}

	public void setMpp(boolean mpp) {
		this.mpp = mpp;
	}

	/**
	 * Whether the MPP state was read from the database, rather than left at its default.
	 */
	public boolean isHasDoGetMppFlag() {
		return hasDoGetMppFlag;
	}

	public void setHasDoGetMppFlag(boolean hasDoGetMppFlag) {
		this.hasDoGetMppFlag = hasDoGetMppFlag;
	}

	public boolean isDpc() {
		return dpc;
	}

	public void setDpc(boolean dpc) {
		this.dpc = dpc;
	}

	/**
	 * Whether the DPC state was read from the database, rather than left at its default.
	 */
	public boolean isHasDoGetDpcFlag() {
		return hasDoGetDpcFlag;
	}

	public void setHasDoGetDpcFlag(boolean hasDoGetDpcFlag) {
		this.hasDoGetDpcFlag = hasDoGetDpcFlag;
	}

	public boolean isDcp() {
		return dcp;
	}

	public void setDcp(boolean dcp) {
		this.dcp = dcp;
	}

	/**
	 * Whether the user of this session sees every object without a check of its privileges. A
	 * plain session cannot tell and answers false, so privileges are always checked; a session
	 * that knows its database may answer from it.
	 */
	protected boolean doGetSvi() {
		return false;
	}

	/**
	 * The product series of the database server, asked once through doGetServerSeries.
	 */
	public int getServerSeries() {
		if (serverSeries == null) {
			serverSeries = doGetServerSeries();
		}
		return serverSeries;
	}

	/**
	 * A plain session does not know the series of its server and answers 0, a series with no
	 * special features; a session that knows its database may ask it.
	 */
	protected int doGetServerSeries() {
		return 0;
	}

	@Override
	public String toString() {
		return (name == null ? "" : name + " ") + (userName == null ? "" : userName + "@") + (jdbcURL == null ? "" : jdbcURL);
	}
}

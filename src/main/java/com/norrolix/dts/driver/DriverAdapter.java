package com.norrolix.dts.driver;

import com.norrolix.dts.core.Constant;

import java.io.File;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * The driver class of every session (Constant.DRIVER_ADAPTER_CLASS). It connects through the
 * real driver named by the connect property "DriverClassName", loaded by DriverLoader: from the
 * custom driver path made of "DriverPath" and "DriverName" when they are set, else as the
 * default driver of the "dmType" given. Only "user" and "password" reach the real driver; its
 * other options belong in the URL.
 */
public class DriverAdapter implements Driver {

	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		Properties props = info == null ? new Properties() : info;
		String driverClassName = props.getProperty(Constant.SESSION_PROPERTY_DRIVERCLASSNAME);
		if (driverClassName == null || driverClassName.length() == 0) {
			throw new SQLException("No real driver class is set in " + Constant.SESSION_PROPERTY_DRIVERCLASSNAME + ".");
		}
		Driver driver;
		try {
			driver = DriverLoader.loadDriver(getCustomDriverPath(props), driverClassName,
					props.getProperty(Constant.SESSION_PROPERTY_DM_TYPE));
		} catch (RuntimeException e) {
			throw new SQLException(e.getMessage(), e);
		}
		Properties driverProps = new Properties();
		if (props.getProperty("user") != null) {
			driverProps.setProperty("user", props.getProperty("user"));
		}
		if (props.getProperty("password") != null) {
			driverProps.setProperty("password", props.getProperty("password"));
		}
		return driver.connect(url, driverProps);
	}

	/**
	 * Pairs the i-th folder of "DriverPath" with the i-th jar name of "DriverName"; a path with
	 * only one of them set is that one.
	 */
	static String getCustomDriverPath(Properties props) {
		String names = props.getProperty(Constant.SESSION_PROPERTY_DRIVER_NAME);
		String paths = props.getProperty(Constant.SESSION_PROPERTY_DRIVER_PATH);
		boolean noNames = names == null || names.length() == 0;
		boolean noPaths = paths == null || paths.length() == 0;
		if (noNames && noPaths) {
			return null;
		}
		if (noPaths) {
			return names;
		}
		if (noNames) {
			return paths;
		}
		String[] nameArray = names.split(";");
		String[] pathArray = paths.split(";");
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < Math.min(nameArray.length, pathArray.length); i++) {
			if (result.length() > 0) {
				result.append(';');
			}
			result.append(new File(pathArray[i], nameArray[i]).getPath());
		}
		return result.toString();
	}

	/**
	 * Any JDBC URL; the real driver decides when connecting.
	 */
	@Override
	public boolean acceptsURL(String url) throws SQLException {
		return url != null && url.startsWith("jdbc:");
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
		return new DriverPropertyInfo[0];
	}

	@Override
	public int getMajorVersion() {
		return 1;
	}

	@Override
	public int getMinorVersion() {
		return 0;
	}

	@Override
	public boolean jdbcCompliant() {
		return false;
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}

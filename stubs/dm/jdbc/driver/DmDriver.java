/*
 * Stand-in for the DM database server and its JDBC driver, which can't be had. The driver keeps
 * each DM server (host and port of the URL) in an embedded H2 database, files under the folder
 * named by the system property dm.standin.dir (default: .dm-standin in the user's home), opened
 * with AUTO_SERVER so that several processes can use it at once.
 */
package dm.jdbc.driver;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Logger;

import org.h2.api.ErrorCode;

/**
 * The JDBC driver of DM: accepts jdbc:dm://host:port[/database][?property=value&amp;...] (the
 * properties are the real driver's and are not used here) and connects to the H2 database of
 * that server, "DM" unless the URL names another database.
 * <p>
 * A server's databases belong to the stand-in's own user SYS, whose password is a random one
 * kept in a file beside them. The first connect of a DM user creates that user with the given
 * password and a schema of the same name; a later connect with another password is refused, as
 * a server would.
 */
public class DmDriver implements Driver {

	static final String PREFIX = "jdbc:dm://";

	static final String OWNER = "SYS";

	static {
		try {
			DriverManager.registerDriver(new DmDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		String user = info == null ? null : info.getProperty("user");
		String password = info == null || info.getProperty("password") == null ? "" : info.getProperty("password");
		if (user == null || user.trim().isEmpty()) {
			throw new SQLException("No user name given.", "28000", ErrorCode.WRONG_USER_OR_PASSWORD);
		}
		// "name AS role" logs on as the name.
		user = user.trim().split("\\s+")[0].toUpperCase(Locale.ROOT);
		String path = databasePath(url);
		Connection conn;
		try {
			conn = DriverManager.getConnection(h2Url(path) + ";IFEXISTS=TRUE", user, password);
		} catch (SQLException e) {
			if (e.getErrorCode() != ErrorCode.DATABASE_NOT_FOUND_WITH_IF_EXISTS_1
					&& e.getErrorCode() != ErrorCode.WRONG_USER_OR_PASSWORD) {
				throw DmdbConnection.map(e);
			}
			createUser(path, user, password);
			try {
				conn = DriverManager.getConnection(h2Url(path), user, password);
			} catch (SQLException again) {
				throw DmdbConnection.map(again);
			}
		}
		DmCatalog.install(conn, path);
		return DmdbConnection.wrap(conn, user, path);
	}

	/**
	 * The H2 database path of the URL's server and database.
	 */
	static String databasePath(String url) throws SQLException {
		String rest = url.substring(PREFIX.length());
		int end = rest.indexOf('?');
		if (end >= 0) {
			rest = rest.substring(0, end);
		}
		String database = "DM";
		int slash = rest.indexOf('/');
		if (slash >= 0) {
			if (slash + 1 < rest.length()) {
				database = rest.substring(slash + 1);
			}
			rest = rest.substring(0, slash);
		}
		int colon = rest.lastIndexOf(':');
		String host = colon >= 0 ? rest.substring(0, colon) : rest;
		String port = colon >= 0 ? rest.substring(colon + 1) : "5236";
		if (host.isEmpty() || !port.matches("\\d+") || !database.matches("\\w+")) {
			throw new SQLException("Invalid URL: " + url, "08001");
		}
		try {
			if (InetAddress.getByName(host).isLoopbackAddress()) {
				host = "localhost";
			}
		} catch (IOException e) {
			throw new SQLException("Unknown host " + host, "08001", 6001, e);
		}
		String dir = System.getProperty("dm.standin.dir", new File(System.getProperty("user.home"), ".dm-standin").getPath());
		return new File(new File(dir, host.toLowerCase(Locale.ROOT) + "_" + port), database.toUpperCase(Locale.ROOT))
				.getAbsolutePath();
	}

	static String h2Url(String path) {
		return "jdbc:h2:file:" + path + ";AUTO_SERVER=TRUE";
	}

	/**
	 * Creates the database (owned by SYS) when it is missing, and the user with its password and
	 * schema when the user is missing; a user who exists is left as it is, so the connect that
	 * follows fails on a wrong password.
	 */
	private static void createUser(String path, String user, String password) throws SQLException {
		try (Connection owner = ownerConnection(path)) {
			try (PreparedStatement ps = owner.prepareStatement("SELECT 1 FROM INFORMATION_SCHEMA.USERS WHERE USER_NAME = ?")) {
				ps.setString(1, user);
				try (ResultSet rs = ps.executeQuery()) {
					if (rs.next()) {
						return;
					}
				}
			}
			String name = '"' + user.replace("\"", "\"\"") + '"';
			try (PreparedStatement ps = owner.prepareStatement("CREATE USER " + name + " PASSWORD ? ADMIN")) {
				ps.setString(1, password);
				ps.executeUpdate();
			}
			try (Statement stmt = owner.createStatement()) {
				stmt.executeUpdate("CREATE SCHEMA IF NOT EXISTS " + name + " AUTHORIZATION " + name);
			}
		}
	}

	/**
	 * The password of SYS, made when the database is made and kept in the file path.key.
	 */
	private static synchronized String ownerPassword(String path) throws SQLException {
		File key = new File(path + ".key");
		try {
			if (!key.exists()) {
				if (new File(path + ".mv.db").exists()) {
					throw new SQLException("The key file of the database is missing: " + key, "08004");
				}
				key.getParentFile().mkdirs();
				byte[] random = new byte[24];
				new SecureRandom().nextBytes(random);
				StringBuilder hex = new StringBuilder();
				for (byte b : random) {
					hex.append(String.format("%02x", b));
				}
				Files.write(key.toPath(), hex.toString().getBytes(StandardCharsets.US_ASCII));
			}
			return new String(Files.readAllBytes(key.toPath()), StandardCharsets.US_ASCII).trim();
		} catch (IOException e) {
			throw new SQLException("Cannot read or write " + key, "08004", e);
		}
	}

	/**
	 * A connection of SYS, for the catalog's set-up.
	 */
	static Connection ownerConnection(String path) throws SQLException {
		return DriverManager.getConnection(h2Url(path), OWNER, ownerPassword(path));
	}

	@Override
	public boolean acceptsURL(String url) {
		return url != null && url.regionMatches(true, 0, PREFIX, 0, PREFIX.length());
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		DriverPropertyInfo user = new DriverPropertyInfo("user", info == null ? null : info.getProperty("user"));
		user.required = true;
		DriverPropertyInfo password = new DriverPropertyInfo("password", info == null ? null : info.getProperty("password"));
		password.required = true;
		return new DriverPropertyInfo[] { user, password };
	}

	/**
	 * 7: a driver of DM7, whose catalog the stand-in keeps (a DM6 server's comes with it, see
	 * Dm6Catalog).
	 */
	@Override
	public int getMajorVersion() {
		return 7;
	}

	@Override
	public int getMinorVersion() {
		return 0;
	}

	/**
	 * The logger of this package; the stand-in logs nothing itself.
	 */
	@Override
	public Logger getParentLogger() {
		return Logger.getLogger(DmDriver.class.getPackage().getName());
	}

	@Override
	public boolean jdbcCompliant() {
		return false;
	}
}

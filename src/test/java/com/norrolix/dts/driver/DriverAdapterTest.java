/*
 * Covers two ways of getting a JDBC driver. A Session connects through the driver adapter class,
 * which is given the real driver name as a session property, to an in-memory H2 database.
 * DriverLoader loads H2 both from the classpath and from its jar path; the jar path gets a
 * separate class loader that is cached per path until unloadDrivers is called.
 */
package com.norrolix.dts.driver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.sql.Driver;
import java.sql.ResultSet;
import java.sql.Statement;

import com.norrolix.common.persistence.session.Session;
import com.norrolix.dts.core.Constant;

import org.junit.jupiter.api.Test;

public class DriverAdapterTest {

	@Test
	public void sessionConnectsThroughTheAdapterToTheDriverItNames() throws Exception {
		Session session = new Session();
		// The session names the adapter as its driver, and the driver actually used comes from
		// SESSION_PROPERTY_DRIVERCLASSNAME.
		session.setDriverClass(Constant.DRIVER_ADAPTER_CLASS);
		session.set(Constant.SESSION_PROPERTY_DRIVERCLASSNAME, "org.h2.Driver");
		// a session property that H2 does not know must not reach it
		session.set(Constant.SESSION_PROPERTY_DATABASE, "MAIN");
		// A named H2 in-memory database exists only while a connection to it is open, so no
		// cleanup is needed after close.
		session.setJdbcURL("jdbc:h2:mem:adapter");
		session.setUserName("sa");
		session.setPassword("");

		assertFalse(session.isConnect());
		session.connect();
		assertTrue(session.isConnect());
		// Running a real query shows that the adapter hands back a working H2 connection, not just
		// an open object.
		try (Statement st = session.getConnection().createStatement(); ResultSet rs = st.executeQuery("SELECT 40 + 2")) {
			rs.next();
			assertEquals(42, rs.getInt(1));
		}
		assertTrue(session.getConnection().getMetaData().getURL().startsWith("jdbc:h2:mem:adapter"));

		session.close();
		assertFalse(session.isConnect());
		// After close, isConnect turns false and the current connection is cleared to null.
		assertNull(session.getCurrentConnection());
	}

	@Test
	public void customDriverPathGetsItsOwnClassLoader() throws Exception {
		File h2Jar = new File(org.h2.Driver.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		// With null arguments the driver comes from the application classpath, so its class is
		// org.h2.Driver itself.
		Driver fromClassPath = DriverLoader.loadDriver(null, null, "org.h2.Driver", null);
		Driver fromJar = DriverLoader.loadDrivers(h2Jar.getPath(), "org.h2.Driver");
		try {
			assertEquals(org.h2.Driver.class, fromClassPath.getClass());
			// The same class name loaded from the jar path gives a different Class object, which
			// proves a separate class loader.
			assertNotSame(org.h2.Driver.class, fromJar.getClass());
			assertEquals("org.h2.Driver", fromJar.getClass().getName());
			// the same path gives the cached class loader until it is unloaded
			assertEquals(fromJar.getClass(), DriverLoader.loadDrivers(h2Jar.getPath(), "org.h2.Driver").getClass());
		} finally {
			// Unloading in finally releases the cached loader even when an assertion fails, so
			// later tests start without it.
			DriverLoader.unloadDrivers(h2Jar.getPath());
		}
		// After unloading, the same path builds a fresh loader and so a new Class.
		assertNotSame(fromJar.getClass(), DriverLoader.loadDrivers(h2Jar.getPath(), "org.h2.Driver").getClass());
		DriverLoader.unloadDrivers(h2Jar.getPath());
		// With only the driver name, the default driver file resolves to the jar that holds
		// org.h2.Driver on the classpath, the same file found above.
		assertEquals(h2Jar, DriverLoader.getDefaultDriverFile(null, "org.h2.Driver", null));
	}
}

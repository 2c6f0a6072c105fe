package com.norrolix.common.util;

import com.norrolix.common.util.system.CpuData;
import com.norrolix.common.util.system.DiskData;
import com.norrolix.common.util.system.MemData;
import com.norrolix.common.util.system.NetData;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.List;
import java.util.Locale;

/**
 * Facts about the operating system and the machine: separators, the OS kind, user and locale,
 * and CPU, memory, disk and network figures for the agent monitor (read from /proc on Linux).
 */
public class SystemUtil {

	public static final String FILE_SEPARATOR = File.separator;

	public static final String PATH_SEPARATOR = File.pathSeparator;

	public static final String LINE_SEPARATOR = System.lineSeparator();

	/**
	 * The encoding the operating system uses for text, e.g. for scripts it runs.
	 */
	public static final String CURRENT_OS_ENCODING = System.getProperty("native.encoding", Charset.defaultCharset().name());

	/** getOS code of Windows */
	private static final int OS_WINDOWS = 1;

	/** getOS code of Linux */
	public static final int OS_LINUX = 2;

	/** getOS code of any other Unix, macOS included */
	private static final int OS_UNIX = 3;

	private static final String OS_NAME = System.getProperty("os.name", "");

	/** the locale the JVM was started with, before any setDefaultLocale */
	private static final Locale EXTERNAL_LOCALE = Locale.getDefault();

	/** rates are measured over at least this many milliseconds */
	private static final long MIN_SAMPLE_INTERVAL = 500;

	/** a measurement is waited for this long when there is no recent one */
	private static final long SAMPLE_INTERVAL = 1000;

	private static Counters lastCounters;

	private static Rates lastRates;

	private SystemUtil() {
	}

	/**
	 * 1 on Windows, 2 on Linux, 3 on other systems.
	 */
	public static int getOS() {
		if (isWindows()) {
			return OS_WINDOWS;
		}
		if (OS_NAME.toLowerCase().contains("linux")) {
			return OS_LINUX;
		}
		return OS_UNIX;
	}

	public static boolean isWindows() {
		return OS_NAME.toLowerCase().startsWith("windows");
	}

	public static boolean isWindowsXP() {
		return isWindows() && OS_NAME.toLowerCase().contains("xp");
	}

	/**
	 * Any system but Windows.
	 */
	public static boolean isUnix() {
		return !isWindows();
	}

	/**
	 * The system name: on Linux the distribution name from /etc/os-release when there is one,
	 * otherwise the name and version the JVM reports.
	 */
	public static String getOSName() {
		if (getOS() == OS_LINUX) {
			for (String line : readLines("/etc/os-release")) {
				if (line.startsWith("PRETTY_NAME=")) {
					return line.substring("PRETTY_NAME=".length()).replace("\"", "").trim();
				}
			}
		}
		return getOSName(1);
	}

	/**
	 * The system name as the JVM reports it: level 0 the name only, level 1 with version and
	 * architecture, e.g. "Windows 10 10.0 (amd64)".
	 */
	public static String getOSName(int level) {
		if (level <= 0) {
			return OS_NAME;
		}
		return OS_NAME + " " + System.getProperty("os.version", "") + " (" + System.getProperty("os.arch", "") + ")";
	}

	public static String getCurrentOSUserName() {
		return System.getProperty("user.name");
	}

	/**
	 * Whether name can be a directory name: not empty, no character the system forbids, and on
	 * Windows no reserved device name and no trailing dot or blank.
	 */
	public static boolean isValidDirName(String name, boolean windows) {
		if (name == null || name.trim().length() == 0 || ".".equals(name) || "..".equals(name)) {
			return false;
		}
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (c == '/' || c == 0) {
				return false;
			}
			if (windows && (c < 32 || "\\:*?\"<>|".indexOf(c) >= 0)) {
				return false;
			}
		}
		if (windows) {
			if (name.endsWith(".") || name.endsWith(" ")) {
				return false;
			}
			String base = name.contains(".") ? name.substring(0, name.indexOf('.')) : name;
			if (base.toUpperCase().matches("CON|PRN|AUX|NUL|COM[1-9]|LPT[1-9]")) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Whether the program runs in Chinese (the default locale's language is zh).
	 */
	public static boolean isZH() {
		return isZH(Locale.getDefault());
	}

	public static boolean isZH(Locale locale) {
		return locale != null && "zh".equalsIgnoreCase(locale.getLanguage());
	}

	/**
	 * The locale of the user's environment, as the JVM found it at start-up.
	 */
	public static Locale getExternalLocale() {
		return EXTERNAL_LOCALE;
	}

	/**
	 * Sets the JVM default locale, which formats and the Java runtime use.
	 */
	public static void setDefaultLocale(Locale locale) {
		Locale.setDefault(locale);
	}

	/**
	 * Makes the file rwxr-xr-x, so a script can be run. Does nothing on Windows.
	 */
	public static void chmod755ToFile(File file) throws IOException {
		if (isWindows()) {
			return;
		}
		Files.setPosixFilePermissions(file.toPath(), PosixFilePermissions.fromString("rwxr-xr-x"));
	}

	/**
	 * The processor and its use. Rates compare two readings: one taken less than about a second
	 * before is shared with the other figures; otherwise, with wait set, the call waits a second
	 * for a second reading, and without it the rates are 0.
	 */
	public static CpuData getCpuData(boolean wait) {
		Rates rates = measure(wait);
		return new CpuData(getCpuDesc(), rates.cpuUsedPercent);
	}

	/**
	 * Total and used physical memory; wait is accepted for the same calling form as the other
	 * figures, memory needs no second reading.
	 */
	public static MemData getMemData(boolean wait) {
		if (getOS() == OS_LINUX) {
			long total = -1;
			long available = -1;
			for (String line : readLines("/proc/meminfo")) {
				if (line.startsWith("MemTotal:")) {
					total = parseKb(line);
				} else if (line.startsWith("MemAvailable:")) {
					available = parseKb(line);
				}
			}
			if (total > 0 && available >= 0) {
				return new MemData(total, total - available);
			}
		}
		java.lang.management.OperatingSystemMXBean bean = ManagementFactory.getOperatingSystemMXBean();
		if (bean instanceof com.sun.management.OperatingSystemMXBean) {
			com.sun.management.OperatingSystemMXBean os = (com.sun.management.OperatingSystemMXBean) bean;
			long total = os.getTotalMemorySize();
			return new MemData(total, total - os.getFreeMemorySize());
		}
		return new MemData(0, 0);
	}

	/**
	 * Disk read and write bytes per second, measured as getCpuData describes; 0 where the
	 * system gives no figures.
	 */
	public static DiskData getDiskData(boolean wait) {
		Rates rates = measure(wait);
		return new DiskData(rates.diskRead, rates.diskWrite);
	}

	/**
	 * Network receive and send bytes per second, measured as getCpuData describes; 0 where the
	 * system gives no figures.
	 */
	public static NetData getNetData(boolean wait) {
		Rates rates = measure(wait);
		return new NetData(rates.netIn, rates.netOut);
	}

	private static synchronized Rates measure(boolean wait) {
		Counters now = Counters.read();
		if (lastCounters != null && now.time - lastCounters.time >= MIN_SAMPLE_INTERVAL) {
			lastRates = new Rates(lastCounters, now);
			lastCounters = now;
			return lastRates;
		}
		if (lastCounters != null && lastRates != null) {
			return lastRates;
		}
		if (!wait) {
			lastCounters = now;
			return new Rates(now, now);
		}
		MiscUtil.sleep(SAMPLE_INTERVAL);
		Counters later = Counters.read();
		lastRates = new Rates(now, later);
		lastCounters = later;
		return lastRates;
	}

	private static String getCpuDesc() {
		int processors = Runtime.getRuntime().availableProcessors();
		String model = null;
		if (getOS() == OS_LINUX) {
			for (String line : readLines("/proc/cpuinfo")) {
				if (line.startsWith("model name")) {
					model = line.substring(line.indexOf(':') + 1).trim();
					break;
				}
			}
		} else if (isWindows()) {
			model = System.getenv("PROCESSOR_IDENTIFIER");
		}
		if (StringUtil.isEmpty(model)) {
			model = System.getProperty("os.arch");
		}
		return model + " x " + processors;
	}

	private static long parseKb(String line) {
		String[] parts = line.trim().split("\\s+");
		try {
			return Long.parseLong(parts[1]) * 1024L;
		} catch (RuntimeException e) {
			return -1;
		}
	}

	private static List<String> readLines(String path) {
		try {
			return Files.readAllLines(new File(path).toPath(), Charset.defaultCharset());
		} catch (IOException | RuntimeException e) {
			return java.util.Collections.emptyList();
		}
	}

	/**
	 * Cumulative counters at one moment.
	 */
	private static class Counters {
		long time;

		/** CPU ticks in total and idle; -1 when only the JVM load figure is available */
		long cpuTotal = -1;

		long cpuIdle;

		double cpuLoad;

		long diskRead;

		long diskWrite;

		long netIn;

		long netOut;

		static Counters read() {
			Counters counters = new Counters();
			counters.time = System.currentTimeMillis();
			if (getOS() == OS_LINUX) {
				readLinux(counters);
			}
			if (counters.cpuTotal < 0) {
				java.lang.management.OperatingSystemMXBean bean = ManagementFactory.getOperatingSystemMXBean();
				if (bean instanceof com.sun.management.OperatingSystemMXBean) {
					counters.cpuLoad = Math.max(0, ((com.sun.management.OperatingSystemMXBean) bean).getCpuLoad() * 100);
				}
			}
			return counters;
		}

		private static void readLinux(Counters counters) {
			for (String line : readLines("/proc/stat")) {
				if (line.startsWith("cpu ")) {
					String[] parts = line.trim().split("\\s+");
					long total = 0;
					for (int i = 1; i < parts.length && i <= 8; i++) {
						total += Long.parseLong(parts[i]);
					}
					counters.cpuTotal = total;
					counters.cpuIdle = Long.parseLong(parts[4]) + (parts.length > 5 ? Long.parseLong(parts[5]) : 0);
					break;
				}
			}
			for (String line : readLines("/proc/diskstats")) {
				String[] parts = line.trim().split("\\s+");
				// whole physical disks only, partitions and virtual devices would count twice
				if (parts.length < 10 || !new File("/sys/block/" + parts[2] + "/device").exists()) {
					continue;
				}
				counters.diskRead += Long.parseLong(parts[5]) * 512L;
				counters.diskWrite += Long.parseLong(parts[9]) * 512L;
			}
			for (String line : readLines("/proc/net/dev")) {
				int colon = line.indexOf(':');
				if (colon < 0) {
					continue;
				}
				String name = line.substring(0, colon).trim();
				String[] parts = line.substring(colon + 1).trim().split("\\s+");
				if ("lo".equals(name) || parts.length < 9) {
					continue;
				}
				counters.netIn += Long.parseLong(parts[0]);
				counters.netOut += Long.parseLong(parts[8]);
			}
		}
	}

	/**
	 * Rates between two readings.
	 */
	private static class Rates {
		final double cpuUsedPercent;

		final Double diskRead;

		final Double diskWrite;

		final Double netIn;

		final Double netOut;

		Rates(Counters from, Counters to) {
			double seconds = Math.max(to.time - from.time, 1) / 1000.0;
			if (to.cpuTotal >= 0 && from.cpuTotal >= 0) {
				long total = to.cpuTotal - from.cpuTotal;
				long idle = to.cpuIdle - from.cpuIdle;
				cpuUsedPercent = total <= 0 ? 0 : (total - idle) * 100.0 / total;
			} else {
				cpuUsedPercent = to.cpuLoad;
			}
			diskRead = Math.max(0, to.diskRead - from.diskRead) / seconds;
			diskWrite = Math.max(0, to.diskWrite - from.diskWrite) / seconds;
			netIn = Math.max(0, to.netIn - from.netIn) / seconds;
			netOut = Math.max(0, to.netOut - from.netOut) / seconds;
		}
	}
}

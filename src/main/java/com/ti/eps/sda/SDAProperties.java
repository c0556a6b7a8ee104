package com.ti.eps.sda;

import java.io.File;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;

/**
 * Properties for use within the SDA and Company licensing classes.
 */
public final class SDAProperties {
	// Keys
	private static final String KEY_HEARTBEAT_FAILS = "heartbeat.allowed.failures";
	private static final String KEY_HEARTBEAT_LIFE = "heartbeat.life.milliseconds";

	private static final String KEY_HEARTBEAT_PERIOD = "heartbeat.period.milliseconds";

	// Loggers
	private static final String KEY_LOGGER_APPEND = "logger.file.append";
	private static final String KEY_LOGGER_COUNT = "logger.file.count";
	private static final String KEY_LOGGER_LEVEL = "logger.file.level";
	private static final String KEY_LOGGER_LIMIT = "logger.file.limit";
	private static final String KEY_LOGGER_PATTERN = "logger.file.pattern";
	private static final String KEY_PATH_DEPLOYPROPS = "deployment.properties.path";
	private static final String KEY_PATH_DEVICEID = "device.id.path";
	private static final String KEY_PATH_INSTALLPROPS = "installer.props.path";

	// Paths
	private static final String KEY_PATH_SETUPPREFS = "setup.prefs.path";
	private static final String KEY_PATH_LICENSE = "license.file.path";
	private static final String KEY_PURCHASE_LINK = "purchase.link.template";
	private static final String KEY_SERVER_TIMEOUT = "server.timeout.seconds";
	private static final String KEY_VENDOR1_CONFIG = "vendor1.config.path";
	private static final String KEY_VENDOR1_SERVNAME = "vendor1.server.limit";

	private static final String LOG_ENV_VAR = "SDALogLevel";

	// Default values
	// Vendor 1
	private static final String DEF_VENDOR1_CONFIG = "/com/ti/eps/sda/res/rmscaffe.properties";
	private static final int DEF_VENDOR1_SERVNAME = 63;
	// Heartbeat
	private static final int DEF_HEARTBEAT_FAILS = 3;
	// 15 minutes
	private static final int DEF_HEARTBEAT_LIFE = 1000 * 60 * 15;
	// 4 minutes
	private static final int DEF_HEARTBEAT_PERIOD = 1000 * 60 * 4;
	// Logger
	private static final boolean DEF_LOGGER_APPEND = true;
	private static final int DEF_LOGGER_COUNT = 3;
	private static final Level DEF_LOGGER_LEVEL = Level.WARNING;
	private static final int DEF_LOGGER_LIMIT = 50000;
	// Paths
	private static final String DEF_LOGGER_PATTERN = "sda-%u.log";
	private static final String DEF_PATH_SETUPPREFS = "res" + File.separator + "settings.properties";
	private static final String DEF_PATH_DEPLOYPROPS = "res" + File.separator + "deployment.properties";
	private static final String DEF_PATH_DEVICEID = "device" + File.separator + "device.id";
	private static final String DEF_PATH_INSTALLPROPS = "res" + File.separator + "installer.properties";
	private static final String DEF_PATH_LICENSE = "license" + File.separator + "lservrc";
	private static final String DEF_PURCHASE_LINK = "http://store.example/go/distbuy/{0}";

	private static final int DEF_SERVER_TIMEOUT = 10;

	// Resource bundle to read from
	private static final String BUNDLE_NAME = "com.ti.eps.sda.res.sda";
	/**
	 * Loaded lazily by the first getter call and then reused.
	 */
	private static ResourceBundle bundle = null;

	/**
	 * Not instantiable.
	 */
	private SDAProperties() {
	}

	public static String getSetupPrefsFile() {
		if (bundle == null) {
			// load up the properties
			loadProperties();
		}
		return getString(KEY_PATH_SETUPPREFS, DEF_PATH_SETUPPREFS);
	}

	public static String getDeploymentPropsFile() {
		if (bundle == null) {
			// load up the properties
			loadProperties();
		}
		return getString(KEY_PATH_DEPLOYPROPS, DEF_PATH_DEPLOYPROPS);
	}

	public static String getDeviceIdFile() {
		if (bundle == null) {
			// load up the properties
			loadProperties();
		}
		return getString(KEY_PATH_DEVICEID, DEF_PATH_DEVICEID);
	}

	public static String getInstallPropsFile() {
		if (bundle == null) {
			// load up the properties
			loadProperties();
		}
		return getString(KEY_PATH_INSTALLPROPS, DEF_PATH_INSTALLPROPS);
	}

	public static String getLicenseFile() {
		if (bundle == null) {
			// load up the properties
			loadProperties();
		}
		return getString(KEY_PATH_LICENSE, DEF_PATH_LICENSE);
	}

	public static String getPurchaseLink() {
		if (bundle == null) {
			// load up the properties
			loadProperties();
		}
		return getString(KEY_PURCHASE_LINK, DEF_PURCHASE_LINK);
	}

	public static int getServerTimeout() {
		if (bundle == null) {
			// load up the properties
			loadProperties();
		}
		return getInt(KEY_SERVER_TIMEOUT, DEF_SERVER_TIMEOUT);
	}

	public static String getVendor1ConfigPath() {
		if (bundle == null) {
			// load up the properties
			loadProperties();
		}
		return getString(KEY_VENDOR1_CONFIG, DEF_VENDOR1_CONFIG);
	}

	public static int getVendor1ServerNameLimit() {
		if (bundle == null) {
			// load up the properties
			loadProperties();
		}
		return getInt(KEY_VENDOR1_SERVNAME, DEF_VENDOR1_SERVNAME);
	}

	static int getHeartbeatFailures() {
		if (bundle == null) {
			// load up the properties
			loadProperties();
		}
		return getInt(KEY_HEARTBEAT_FAILS, DEF_HEARTBEAT_FAILS);
	}

	static int getHeartbeatLife() {
		if (bundle == null) {
			// load up the properties
			loadProperties();
		}
		return getInt(KEY_HEARTBEAT_LIFE, DEF_HEARTBEAT_LIFE);
	}

	static int getHeartbeatPeriod() {
		if (bundle == null) {
			// load up the properties
			loadProperties();
		}
		return getInt(KEY_HEARTBEAT_PERIOD, DEF_HEARTBEAT_PERIOD);
	}

	static boolean getLoggerAppend() {
		if (bundle == null) {
			// load up the properties
			loadProperties();
		}
		return getBoolean(KEY_LOGGER_APPEND, DEF_LOGGER_APPEND);
	}

	static int getLoggerCount() {
		if (bundle == null) {
			// load up the properties
			loadProperties();
		}
		return getInt(KEY_LOGGER_COUNT, DEF_LOGGER_COUNT);
	}

	/**
	 * From the environment variable or from the resource bundle information it will create a logger level for the SDA app
	 * if not found it will set the default one : Warning.
	 * @return
	 */
	static Level getLoggerLevel() {
		if (bundle == null) {
			// load up the properties
			loadProperties();
		}

		Level l = null;

		// The environment variable takes precedence over the bundle value.
		String s = System.getenv(LOG_ENV_VAR);
		
		if(s == null) {
			s = getString(KEY_LOGGER_LEVEL, DEF_LOGGER_LEVEL.getName());
		}

		// check out everything
		try {
			// Level.parse accepts names such as FINE as well as integer values; anything else
			// falls back to WARNING.
			l = Level.parse(s);
		} catch (IllegalArgumentException iae) {
			l = DEF_LOGGER_LEVEL;
		}

		return l;
	}

	static int getLoggerLimit() {
		if (bundle == null) {
			// load up the properties
			loadProperties();
		}
		return getInt(KEY_LOGGER_LIMIT, DEF_LOGGER_LIMIT);
	}

	static String getLoggerPattern() {
		if (bundle == null) {
			// load up the properties
			loadProperties();
		}
		return getString(KEY_LOGGER_PATTERN, DEF_LOGGER_PATTERN);
	}

	/**
	 * Utility method to grab a boolean value form a set of props.
	 * 
	 * @param key
	 * @param def
	 * @return def value if not found
	 */
	private static boolean getBoolean(String key, boolean def) {
		boolean value = def;

		String s = null;
		try {
			// bundle is non-null here because every public getter loads it first.
			s = bundle.getString(key);
			if (s != null) {
				// parseBoolean returns false for any text other than "true" in any case, so an
				// unrecognized value gives false rather than the default.
				value = Boolean.parseBoolean(s.trim());
			}
		}
		catch (ClassCastException cce) {
			// do nothing, default will be used
		}
		catch (MissingResourceException mre) {
			// do nothing, default will be used;
		}
		catch (NumberFormatException nfe) {
			// do nothing, default will be used;
		}
		return value;
	}

	/**
	 * Utility method to grab a integer value form a set of props.
	 * 
	 * @param key
	 * @param def
	 * @return def value if not found
	 */
	private static int getInt(String key, int def) {
		int value = def;

		String s = null;
		try {
			s = bundle.getString(key);
			if (s != null) {
				// The value is trimmed first; a non-numeric value falls back to the default.
				value = Integer.parseInt(s.trim());
			}
		}
		catch (ClassCastException cce) {
			// do nothing, default will be used
		}
		catch (MissingResourceException mre) {
			// do nothing, default will be used;
		}
		catch (NumberFormatException nfe) {
			// do nothing, default will be used;
		}
		return value;
	}

	/**
	 * Utility method to grab a String value form a set of props.
	 * 
	 * @param key
	 * @param def
	 * @return def value if not found
	 */
	private static String getString(String key, String def) {
		String value = def;

		String s = null;
		try {
			s = bundle.getString(key);
			if (s != null) {
				String sv = s.trim();
				// A blank value falls back to the default.
				if (sv.length() > 0) {
					value = sv;
				}
			}
		}
		catch (ClassCastException cce) {
			// do nothing, default will be used
		}
		catch (MissingResourceException mre) {
			// do nothing, default will be used;
		}
		return value;
	}

	/**
	 * Loads all the properties.
	 */
	private static void loadProperties() {
		// getBundle throws MissingResourceException when the bundle is absent, and that propagates
		// to the getter's caller.
		bundle = ResourceBundle.getBundle(BUNDLE_NAME);
	}
}

package com.ti.eps.sda;

import com.ti.eps.sda.exception.SDAPreferencesException;
import com.ti.eps.sda.prefs.DeploymentPreferences;

import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p>
 * Utility class to get information about the installer from the Deploy package.
 * </p>
 */
public final class SDAInstallerProperties {
	private static final char DELIM_ID = '-';
	/**
	 * Matches the first run of digits followed by "-TI", e.g. "ACME-1234-TI-X" yields "1234-TI".
	 */
	private static final String PATTERN = "(\\d+)-TI";
	private static final Logger LOG = Logger.getLogger(SDAInstallerProperties.class.getName());

	private SDAInstallerProperties() {
	}

	/**
	 * <p>
	 * Retrieves the distributor Id.
	 * </p>
	 * 
	 * @return The distributor Id, or "0" if not found
	 */
	public static String getDistributorId() {
		String id = "0";
		try {
			String sn = null;
			String s = DeploymentPreferences.getInstance().getDisctributorId();
			Pattern p = Pattern.compile(PATTERN);
			Matcher m = p.matcher(s);
			if (m.find()) {
				sn = m.group();
				// Trims at the first '-', leaving only the digits, e.g. "1234".
				sn = sn.substring(0, sn.indexOf(DELIM_ID));
				id = sn;
			}
		} catch (Exception e) {
			LOG.finest("Error occurred while retrieving Distributor Id:" + e.getMessage());
		}

		return id;
	}

	/**
	 * <p>
	 * Returns the Deploy log dir.
	 * </p>
	 * 
	 * @return The log directory String, or null if not found
	 */
	public static String getDeployLogDir() {
		String dir = null;
		try {
			dir = DeploymentPreferences.getInstance().getDeployLogDir();
		} catch (SDAPreferencesException e) {
			LOG.finest("Could not get Deploy log dir: " + e.getMessage());
		}
		return dir;
	}
}

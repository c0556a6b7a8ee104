/*
 * Base for preferences stored in a properties file: it fixes the file path at construction, loads
 * the file into an SDAProperties on first read, and offers typed getters that fall back to caller
 * defaults. Subclasses supply the key-to-comment map, which is filled from the constructor and
 * handed to SDAProperties on each load. They also register parallel keys, values and descriptions
 * arrays that PropertiesCreator writes out.
 */
package com.ti.eps.sda.prefs;

import com.ti.eps.sda.exception.SDAPreferencesException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

public abstract class SDALicensePrefs {

	private static final int BUF_SIZE = 200;

	private static final Logger LOG = Logger.getLogger(SDALicensePrefs.class.getName());
	
	private static final String TRUE = "true";
	private static final String Y_ANSWER = "Y";
	protected static final String YES_ANWSER = "Yes";
	protected static final String NO_ANWSER = "No";

	protected String filepath = null;
	protected SDAProperties properties = null;
	
	protected Map<String, String> keyAndComments = new HashMap<String, String>();
	
	/**
	 * Set through setPropertiesValues and null until a subclass registers them.
	 */
	public String[] keys;
	public Object[] values;
	public String[] descriptions;
	
	protected SDALicensePrefs(String path) throws SDAPreferencesException {
		if (path == null || path.length() == 0) {
			throw new IllegalArgumentException();
		}
		filepath = path;
		initializeKeysAndcommentsMap();
	}
	
	protected SDALicensePrefs(String path, String name) throws SDAPreferencesException{
		if (path == null || path.length() == 0 || name == null
				|| name.length() == 0) {
			throw new IllegalArgumentException();
		}
		// Joins directory and file name, e.g. "/data" and "deployment.properties" give
		// "/data/deployment.properties" where the separator is '/'; BUF_SIZE is only the starting
		// capacity.
		StringBuffer sb = new StringBuffer(BUF_SIZE);
		sb.append(path);
		sb.append(File.separatorChar);
		sb.append(name);
		filepath = sb.toString();
		initializeKeysAndcommentsMap();
	}
	
	/**
	 * Called from both constructors, before any subclass field initializers have run.
	 */
	public abstract void initializeKeysAndcommentsMap();
	
	protected void setPropertiesValues(String[] keys, Object[] values, String[] descriptions){
		this.keys = keys;
		this.values = values;
		this.descriptions = descriptions;
	}
	
	protected void loadPreferences() throws SDAPreferencesException {
		loadPreferencesDefault();
	}
		
	private void loadPreferencesDefault() throws SDAPreferencesException {
		BufferedInputStream bis = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(filepath);
			bis = new BufferedInputStream(fis);
			
			// A fresh SDAProperties replaces any earlier one on every load, so values set in
			// memory but not saved are lost when the file is loaded again.
			properties = new SDAProperties(keyAndComments);
			properties.load(bis);
		} catch (FileNotFoundException fnfe) {
			throw new SDAPreferencesException("c01", fnfe);
		} catch (IOException ioe) {
			throw new SDAPreferencesException("c01", ioe);
		} catch (Exception e) {
			throw new SDAPreferencesException("c01", e);
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException ioe) {
				}
				fis = null;
			}
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException ioe) {
				}
				bis = null;
			}
		}
	}
	
	protected final boolean getBoolean(String key) throws SDAPreferencesException {
		return getBoolean(key, false);
	}
	
	protected final boolean getBoolean(String key, boolean def) throws SDAPreferencesException {
		// Unlike getInt and getString, a load failure here propagates to the caller instead of
		// yielding the default.
		if (properties == null) {
			loadPreferences();
		}
		
		boolean result;
		String value = properties.getProperty(key);
		if (value != null && value.length() != 0) {
			result = convertYesNoAnswerIntoBoolean(value);
		} else {
			result = def;
		}
		return result;
	}

	/**
	 * Case-insensitive: "true", "y" and "YES" give true; anything else, such as "No", "1" or "on",
	 * gives false.
	 */
	protected final boolean convertYesNoAnswerIntoBoolean(String answer) {
		boolean result = false;
		if ((answer != null && answer.length()>0) && (answer.equalsIgnoreCase(TRUE)
				|| answer.equalsIgnoreCase(Y_ANSWER) || answer.equalsIgnoreCase(YES_ANWSER))) {
			result = true;
		}
		return result;
	}
	
	protected final int getInt(String key) throws SDAPreferencesException {
		return getInt(key, 0);
	}
	
	protected final int getInt(String key, int def) throws SDAPreferencesException {
		// A file that cannot be read yields the default; a value that is present must be an
		// integer, e.g. "10" gives 10 while "ten" throws.
		if (properties == null) {
			try {
				loadPreferences();
			} catch (SDAPreferencesException e) {
				return def;
			}
		}
		int result = def;
		String value = properties.getProperty(key);
		if (value != null && value.length()>0) {
			result = convertStringValueToInt(value);
		}
		return result;
	}

	/**
	 * Null or empty input gives 0; Integer.parseInt accepts an optional sign, so "-5" gives -5.
	 */
	protected int convertStringValueToInt(String value) throws SDAPreferencesException {
		int result = 0;
		if(value != null && value.length()>0){
			try {
				result = Integer.parseInt(value); // NPE should not happen
			} catch (NumberFormatException nfe) {
				LOG.severe("Cannot convert property: " + value);
				throw new SDAPreferencesException("c01", nfe);
			}
		}
		return result;
	}
	
	protected final String getString(String key) throws SDAPreferencesException {
		return getString(key, "");
	}
	
	/**
	 * An empty value is treated like a missing key, so "key=" returns def rather than "".
	 */
	protected final String getString(String key, String def) throws SDAPreferencesException {
		if (properties == null) {
			try{
				loadPreferences();
			} catch (SDAPreferencesException e) {
				return def;
			}
			
		}
		String result = def;
		if (properties != null) {
			String value = properties.getProperty(key);
			if (value != null && value.length()>0) {
				result = value;
			}
		}
		return result;
	}
	
}

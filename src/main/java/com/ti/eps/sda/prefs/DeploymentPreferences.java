/*
 * Loads the deployment properties file from a res folder under the shared data folder, keeping one
 * lazily created instance, and offers readers for the license number, activation time limit, log
 * folder, distributor id, proxy and port. On creation it registers the key comments and the
 * parallel key, default and description arrays with the base class. Then, if the file exists, it
 * loads it and deletes it when no license of at least 30 characters is present. Setters change
 * only the in-memory properties; save() writes them back, and cleanInstance() makes the next
 * getInstance() rebuild from disk.
 */
package com.ti.eps.sda.prefs;

import com.ti.eps.sda.SDAUtil;
import com.ti.eps.sda.exception.SDAPreferencesException;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class DeploymentPreferences extends SDALicensePrefs {
	
	//descriptions
	private static final String DESC_LICENSE_NUMBER = "#License Number of the TI software to be activated on the client computer.";
	private static final String DESC_ACT_TIME_LIMIT = "#Fixed amount of time (in seconds) to wait before beginning the (randomly delayed) up to 3 attempts at silent activation.  The default value is set to 600 seconds (10 minutes).\n#Values: 0 - 600 Default=600";
	private static final String DESC_DEPLOY_LOG_DIR = "#Directory to write a marker file indicating silent client activation success/failure.";
	private static final String DESC_DISTRIBUTOR_ID = "#The distributors ID functionality";
	private static final String DESC_PROXY = "#Proxy host to use for silent activation.\n#Values: host Default: (Empty)";
	private static final String DESC_PORT = "#Proxy port to use for silent activation.\n#Values: port(Number) Default: (Empty)";
	
	//defaults
	private static final String DEF_LICENSE_NUMBER = "";
	private static final Integer DEF_ACT_TIME_LIMIT = 600;
	private static final String DEF_DEPLOY_LOG_DIR = "";
	private static final String DEF_DISTRIBUTOR_ID = "";
	private static final String DEF_PROXY = "";
	private static final String DEF_PORT = "";
	private static final String DEF_ACT_URL = "";
	
	//keys
	private static final String KEY_LICENSE_NUMBER = "license.number";
	private static final String KEY_ACT_TIME_LIMIT = "activation.time.limit";
	private static final String KEY_DEPLOY_LOG_DIR = "deploy.log.dir";
	private static final String KEY_DISTRIBUTOR_ID = "distributor.id";
	private static final String KEY_PROXY = "http.proxy.server";
	private static final String KEY_PORT = "http.proxy.port";
	private static final String KEY_ACT_URL = "activation.url";
	
	//variables for the properties file
	public static final String FILE_COMMENT = "Deployment Properties File";
	public static final String DEPLOY_FILE_NAME = "deployment.properties";
	
	/**
	 * Parallel with the default and key arrays below: entry i of each describes the same property,
	 * and PropertiesCreator writes them together by index, so all three must keep the same length
	 * and order. activation.url is not among them, so a generated template has no line for it.
	 */
	private String[] property_descriptions = new String[]{DESC_LICENSE_NUMBER,DESC_PROXY,DESC_PORT,DESC_ACT_TIME_LIMIT,DESC_DEPLOY_LOG_DIR,DESC_DISTRIBUTOR_ID};
	
	private Object[] property_default_values = new Object[]{DEF_LICENSE_NUMBER,DEF_PROXY,DEF_PORT,DEF_ACT_TIME_LIMIT,DEF_DEPLOY_LOG_DIR,DEF_DISTRIBUTOR_ID};
	
	private String[] property_key_values =  new String[]{KEY_LICENSE_NUMBER,KEY_PROXY,KEY_PORT,KEY_ACT_TIME_LIMIT,KEY_DEPLOY_LOG_DIR,KEY_DISTRIBUTOR_ID};
	
	private static final String DEF_PATH_DEPREFS = "res" + File.separator
			+ "deployment.properties";
	
	/**
	 * Full path is the shared data folder, then res, then deployment.properties, computed once
	 * when the class loads.
	 */
	private static final String LICENSE_FILE_NAME = SDAUtil.getSharedDataFolder() + File.separator
			+ DEF_PATH_DEPREFS;
	
	private File deploymentFile;
	
	public boolean isDeploymentFileAvailable = false;
	public boolean isLicenseFound = false;
	public boolean isFileDeleted = false;
	
	private static DeploymentPreferences INSTANCE = null; 
	
	/**
	 * Builds the instance on the first call; if construction throws, the trace is printed, null is
	 * returned, and the next call tries again.
	 */
	public static DeploymentPreferences getInstance(){
		if(INSTANCE == null){
			try {
				INSTANCE = new DeploymentPreferences();
			} catch (SDAPreferencesException ex) {
				ex.printStackTrace();
			}
		}
		return INSTANCE;
	}

	@Override
	public void initializeKeysAndcommentsMap() {
		keyAndComments.put(KEY_PROXY, DESC_PROXY);
		keyAndComments.put(KEY_PORT, DESC_PORT);
		keyAndComments.put(KEY_LICENSE_NUMBER, DESC_LICENSE_NUMBER);
		keyAndComments.put(KEY_ACT_TIME_LIMIT, DESC_ACT_TIME_LIMIT);
		keyAndComments.put(KEY_DEPLOY_LOG_DIR, DESC_DEPLOY_LOG_DIR);
		keyAndComments.put(KEY_DISTRIBUTOR_ID, DESC_DISTRIBUTOR_ID);
	}
	
	private DeploymentPreferences() throws SDAPreferencesException {		
		super(LICENSE_FILE_NAME);
		// The arrays are instance fields assigned only after super() returns, which is why they
		// are registered here rather than through the base constructor.
		super.setPropertiesValues(property_key_values,property_default_values,property_descriptions);
		init();
	}
		
	private void init(){
		
		deploymentFile = new File(LICENSE_FILE_NAME);
		
		// A missing file leaves all three flags false and nothing loaded; later getters then try
		// to load on demand and fall back to their defaults.
		if(deploymentFile.exists()){
			isDeploymentFileAvailable = true;
			try{
				super.loadPreferences();
				String license = getLicenseNumber();
				// A license counts as found only with at least 30 characters; a 12-character value
				// or an absent key (read as "") leads to the file being deleted.
				if(license != null && license.length() >= 30 && !license.equalsIgnoreCase("")){
					isLicenseFound = true;
				}else{
					deleteEmptyDeploymentFile();
				}
			}catch(SDAPreferencesException e){
				e.printStackTrace();
			}
		}
		
	}
	
	public String getLicenseNumber() throws SDAPreferencesException {
		return getString(KEY_LICENSE_NUMBER);
	}
	/**
	 * Returns 600 when the key is absent or empty or the file cannot be read, and the parsed value
	 * otherwise, e.g. activation.time.limit=120 gives 120; a non-numeric value throws
	 * SDAPreferencesException instead of falling back.
	 */
	int getActivationTimeLimit() throws SDAPreferencesException {
		return getInt(KEY_ACT_TIME_LIMIT, DEF_ACT_TIME_LIMIT);
	}
	public String getDeployLogDir() throws SDAPreferencesException {
		return getString(KEY_DEPLOY_LOG_DIR,DEF_DEPLOY_LOG_DIR);
	}
	public String getDeployLogDir(String defLogDirectory) throws SDAPreferencesException {
		return getString(KEY_DEPLOY_LOG_DIR,defLogDirectory);
	}
	public String getDisctributorId() throws SDAPreferencesException{
		return getString(KEY_DISTRIBUTOR_ID,DEF_DISTRIBUTOR_ID);
	}
	public String getActivationUrl() throws SDAPreferencesException{
		return getString(KEY_ACT_URL,DEF_ACT_URL);
	}
	
	/**
	 * Deletes only a file that existed when the instance was built; isFileDeleted is set only when
	 * File.delete() reports success.
	 */
	public void deleteEmptyDeploymentFile(){
		if(isDeploymentFileAvailable){
			if(deploymentFile.delete()){
				isFileDeleted = true;
			}
		}
	}
	
	/**
	 * An empty or missing http.proxy.server yields null rather than "", so the absence of a proxy
	 * is signalled by null.
	 */
	public String getProxy() throws SDAPreferencesException{
		String proxy = getString(KEY_PROXY,DEF_PROXY);
		if(proxy.equals("") || proxy.length() < 1){
			return null;
		}else{
			return proxy;
		}
	}
	
	/**
	 * Same rule as getProxy: "http.proxy.port=" gives null, while "8080" gives the string "8080"
	 * without any check that it is numeric.
	 */
	public String getPort() throws SDAPreferencesException{
		String port = getString(KEY_PORT,DEF_PORT);
		if(port.equals("") || port.length() < 1){
			return null;
		}else{
			return port;
		}
	}

	/**
	 * Writes the whole in-memory property set to the deployment file with FILE_COMMENT as header;
	 * any failure, including a NullPointerException when nothing was ever loaded, is rethrown as
	 * SDAPreferencesException.
	 */
	void save() throws SDAPreferencesException {
		BufferedOutputStream bos = null;
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(filepath);
			bos = new BufferedOutputStream(fos);
			properties.store(bos, FILE_COMMENT);
		} catch (ClassCastException cce) {
			throw new SDAPreferencesException("c01", cce);
		} catch (FileNotFoundException fnfe) {
			throw new SDAPreferencesException("c01", fnfe);
		} catch (IOException ioe) {
			throw new SDAPreferencesException("c01", ioe);
		} catch (NullPointerException npe) {
			throw new SDAPreferencesException("c01", npe);
		} catch (SecurityException se){
			throw new SDAPreferencesException("c01", se);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException ioe) {
				}
			}
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException ioe) {
				}
			}
		}
	}
	
	/**
	 * Requires the properties to have been loaded; the value reaches disk only after save().
	 */
	protected void setLicenseNumber(String license){
		properties.setProperty(KEY_LICENSE_NUMBER, license);
	}
	
	/**
	 * Drops the shared instance so the next getInstance() re-reads the file and recomputes the
	 * flags.
	 */
	protected void cleanInstance(){
		INSTANCE = null;
	}
	
	/**
	 * Asks PropertiesCreator to create the file with default values filled in; a file that already
	 * exists is left untouched.
	 */
	protected void createDeploymentFileTemplate(){
		PropertiesCreator creator = new PropertiesCreator(this);
		creator.createPropertiesFileWithKeys(true);
	}
	
	/**
	 * Like setLicenseNumber, this needs loaded properties and is persisted only by save().
	 */
	protected void setDeployLogDir(String path) {
		properties.setProperty(KEY_DEPLOY_LOG_DIR, path);
	}
	
}

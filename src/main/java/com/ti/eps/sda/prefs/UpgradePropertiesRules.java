/*
 * Reads two optional properties files, a user one and an admin one, from the res folder under the
 * shared data folder, merges their entries and can copy the merged license number into the
 * settings. One instance is built on the first getInstance call and kept until
 * cleanSingletonInstance clears it. The constructor sets up the collections, loads the user file,
 * loads the admin file, then merges. Admin entries are merged after user entries, so the admin
 * value wins for a shared key.
 */
package com.ti.eps.sda.prefs;

import com.ti.eps.sda.SDAUtil;
import com.ti.eps.sda.exception.SDAPreferencesException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UpgradePropertiesRules {
	
	private static final Logger LOG = Logger.getLogger(UpgradePropertiesRules.class.getName());

	private boolean isUserPropertiesPresent = false;
	private boolean isAdminPropertiesPresent = false;
	private static String fileSeparator = System.getProperty("file.separator");
	protected static String admin_file_name = "admin-license-prefs.properties";
	protected static String user_file_name = "user-license-prefs.properties";
	protected static String resFolder = "res";
	private File user_file;
	private File admin_file;
	private Properties user_properties;
	private Properties admin_properties;
	
	private List<String> mergedKeys;
	private HashMap<String,String> mergedPropertiesRaw;	
	private HashMap<String,String> mergedPopulatedProperties;	
	
	private static String LICENSE_KEY = "license.number";
	
	private static UpgradePropertiesRules INSTANCE = null;
	
	
	/**
	 * Files are read only when the instance is built, so later file changes are not seen until
	 * cleanSingletonInstance runs.
	 */
	public static UpgradePropertiesRules getInstance(){
		if(INSTANCE==null){
			INSTANCE = new UpgradePropertiesRules();
		}
		return INSTANCE; 
	}
	
	/**
	 * @return the isUserPropertiesPresent
	 */
	public boolean isUserPropertiesPresent() {
		return isUserPropertiesPresent;
	}

	/**
	 * @return the isAdminPropertiesPresent
	 */
	public boolean isAdminPropertiesPresent() {
		return isAdminPropertiesPresent;
	}

	/**
	 * Only a non-empty merged license number is copied. For example, if the user file has
	 * license.number=A and the admin file has license.number with an empty value, the raw map
	 * keeps the empty admin value, the populated map lacks the key and nothing is saved. A save
	 * failure is logged and not rethrown.
	 */
	public void saveUserAdminPropertiesIntoSettingsFile(SettingPreferences settings){
		
		if(mergedPopulatedProperties.containsKey(LICENSE_KEY)){
			settings.setSingleMigrationLicense(mergedPopulatedProperties.get(LICENSE_KEY));	
			try {
				settings.save();
			} catch (SDAPreferencesException e) {
				LOG.log(Level.SEVERE, "Can not save admin-user properties into settings properties error is : "+e.getMessage());
			}
		}
		
	}

	/**
	 * Collections must exist before loading because the key readers add to them, and both files
	 * must be loaded before merging because the presence flags decide which files are merged.
	 */
	private UpgradePropertiesRules() {
		super();
		
		// initialize all hashes
		initializeHashes();
		
		validateUserFileExistance();
		validateAdminFileExistance();
		
		createMergedProperties();
	}

	private void initializeHashes() {
		mergedKeys = new ArrayList<String>();
		mergedPropertiesRaw = new HashMap<String,String>();
		mergedPopulatedProperties = new HashMap<String,String>();
	}

	private void validateUserFileExistance() {
		user_file = new File(SDAUtil.getSharedDataFolder() + fileSeparator+resFolder + fileSeparator + user_file_name);
		if (user_file.exists()){
			// The flag is set before loading, so a file that exists but fails to read still counts
			// as present, with its properties possibly empty or partly filled.
			isUserPropertiesPresent = true;
			user_properties = new Properties();
			try (FileInputStream fis = new FileInputStream(user_file);
					BufferedInputStream bis = new BufferedInputStream(fis)) {
				user_properties.load(bis);
			} catch (FileNotFoundException e) {
				LOG.log(Level.SEVERE, "user_file not found");
			} catch (IOException e) {
				LOG.log(Level.SEVERE, "Can't load user properties file.");
			}
		}
	}
	private void validateAdminFileExistance() {
		admin_file = new File(SDAUtil.getSharedDataFolder() + fileSeparator+resFolder + fileSeparator + admin_file_name);
		if (admin_file.exists()){
			isAdminPropertiesPresent = true;
			admin_properties = new Properties();
			try (FileInputStream fis = new FileInputStream(admin_file);
					BufferedInputStream bis = new BufferedInputStream(fis)) {
				admin_properties.load(bis);
			} catch (FileNotFoundException e) {
				LOG.log(Level.SEVERE, "admin_file not found");
			} catch (IOException e) {
				LOG.log(Level.SEVERE, "Can't load admin properties file.");
			}
		}
		
	}
	
	private void createMergedProperties(){
		
		// User entries go in first so that admin entries override them in the raw map.
		if (isUserPropertiesPresent){
			getUserPopulatedKeys();
		}
		
		if (isAdminPropertiesPresent){
			getAdminPopulatedKeys();
		}
		
		// make list unique 
		mergeKeys();
		createPopulatedMergedKeysHash();
	}

	/**
	 * With a Set make keys unique
	 */
	private void mergeKeys() {
		// Duplicates are removed, but the list then follows the HashSet's iteration order, not the
		// order in which keys were read.
		HashSet<String> h = new HashSet<String>(mergedKeys);
		mergedKeys.clear();
		mergedKeys.addAll(h);
	}

	private void createPopulatedMergedKeysHash() {
		for (Map.Entry<String, String> entry : mergedPropertiesRaw.entrySet()){
			// Keys whose value is empty are dropped here, which also hides an empty admin value
			// that overrode a user value.
			if(entry.getValue()!=null && !entry.getValue().equals("") && entry.getValue().length()>0){
				mergedPopulatedProperties.put(entry.getKey(), entry.getValue());
			}
		}
	}
	
	/**
	 * The next getInstance call then builds a new instance and rereads both files.
	 */
	protected static void cleanSingletonInstance(){
		INSTANCE = null;
	}
	
	/**
	 * Returns only this file's keys but also appends them to the shared key list and raw map. It
	 * needs the file to have been loaded, and each extra call adds duplicate keys.
	 */
	protected List<String> getUserPopulatedKeys(){
		List<String> keys = new ArrayList<String>();
		for(Map.Entry<Object,Object> entry : user_properties.entrySet()){			
			keys.add((String)entry.getKey());
			mergedKeys.add((String)entry.getKey());
			
			populateRawMergedProperties(entry);			
		}
		return keys;
	}
	
	/**
	 * Returns null when the file was absent at construction.
	 */
	protected Properties getUserProperties(){
		if (isUserPropertiesPresent){
			return user_properties;
		}
		return null;
	}
	
	protected List<String> getAdminPopulatedKeys(){
		List<String> keys = new ArrayList<String>();
		for(Map.Entry<Object,Object> entry : admin_properties.entrySet()){			
			keys.add((String)entry.getKey());
			mergedKeys.add((String)entry.getKey());
			
			populateRawMergedProperties(entry);
		}
		return keys;
	}

	/**
	 * A later put for the same key replaces the earlier value.
	 */
	private void populateRawMergedProperties(Map.Entry<Object, Object> entry) {
		mergedPropertiesRaw.put((String)entry.getKey(), (String)entry.getValue());
	}
	
	protected Properties getAdminProperties(){
		if (isAdminPropertiesPresent){
			return admin_properties;
		}
		return null;
	}
	
	/**
	 * Returns false when the file is absent or cannot be deleted. The cached instance keeps its
	 * loaded properties.
	 */
	protected static boolean deleteUserPropertiesFile(){
		boolean answer = false;
		File file = new File(SDAUtil.getSharedDataFolder() + fileSeparator+resFolder + fileSeparator + user_file_name);
		if (file.exists()) answer = file.delete();
		return answer;
	}
	protected static boolean deleteAdminPropertiesFile(){
		boolean answer = false;
		File file = new File(SDAUtil.getSharedDataFolder() + fileSeparator+resFolder + fileSeparator + admin_file_name);
		if (file.exists()) answer = file.delete();
		return answer;
	}

	/**
	 * Returns the live list, so changes by callers affect this instance.
	 */
	protected List<String> getMergedKeys() {
		return mergedKeys;
	}

	protected HashMap<String,String> getMergedPopulatedProperties() {
		return mergedPopulatedProperties;
	}
	protected HashMap<String,String> getMergedRawProperties() {
		return mergedPropertiesRaw;
	}
}

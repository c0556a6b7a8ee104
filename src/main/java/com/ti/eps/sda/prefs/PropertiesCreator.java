/*
 * Creates a properties file for an SDALicensePrefs from its parallel keys, values and descriptions
 * arrays, only when the file does not already exist. If creating the file fails with an
 * IOException, it builds the parent folders from the path and retries once, logging further
 * failures rather than throwing them.
 */
package com.ti.eps.sda.prefs;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.logging.Logger;
import java.util.regex.Pattern;

public class PropertiesCreator {

	private static Logger LOG = Logger
			.getLogger(PropertiesCreator.class.getName());

	protected SDALicensePrefs properties;
	protected boolean isDescriptionAvailable = false;

	File file;

	public PropertiesCreator(SDALicensePrefs properties) {
		this.properties = properties;
		checkIfDescriptionsAreAvailable();
	}

	private void checkIfDescriptionsAreAvailable() {
		if (properties.descriptions != null) {
			isDescriptionAvailable = true;
		}
	}

	/**
	 * 
	 * @param withValues
	 *            if File should be created with at least one value then, withValues = true. 
	 *            If only keys please set up withValues = false.
	 */
	public void createPropertiesFileWithKeys(boolean withValues) {
		try {
			file = new File(properties.filepath);
			// createNewFile returns false for an existing file, so existing settings are never
			// overwritten.
			if (file.createNewFile()) {
				writeDataToFile(withValues);
			}
		} catch (IOException e) {
			// The retry in createFolderStructure writes keys with empty values whatever withValues
			// was.
			createFolderStructure();
		}
	}

	private void writeDataToFile(boolean withValues) {
		try {
			PrintWriter writer = new PrintWriter(new FileWriter(file));
			BufferedWriter bWriter = new BufferedWriter(writer);

			// Each entry becomes its description line or lines, then key=value, then a blank line
			// except after the last; e.g. key "deploy.log.dir" with value "" gives
			// "deploy.log.dir=".
			for (int i = 0; i < properties.keys.length; i++) {
				if (isDescriptionAvailable) {
					bWriter.write(properties.descriptions[i]);
					bWriter.newLine();
				}
				bWriter.write(properties.keys[i]);
				bWriter.write("=");
				if(withValues){
					bWriter.write(properties.values[i].toString());
				}				
				bWriter.newLine();
				
				if(i < properties.keys.length-1){
					bWriter.newLine();					
				}
			}

			bWriter.flush();
			bWriter.close();

		} catch (IOException e) {
			LOG.fine("Can not write data to file: " + e.getMessage());
		}
	}

	private void createFolderStructure() {
		try {
			String folders = getFolderStructure();
			File foldersFile = new File(folders);
			foldersFile.mkdirs();
			if (file.createNewFile()) {
				writeDataToFile(false);
			}
		} catch (IOException e) {
			LOG.fine("Insuficient permissions writting to res folder. " + e.getMessage());
		}

	}

	/**
	 * Rebuilds the parent directory. Example: "/a/b/c.properties" gives "/a/b/" and "x/y.p" gives
	 * "x/".
	 */
	private String getFolderStructure() {
		String absolutePath = properties.filepath;
		String fileSeparator = System.getProperty("file.separator");
		
		// Pattern.quote is needed because split takes a regex, and the Windows separator "\" would
		// otherwise be read as an escape.
		String[] paths = absolutePath.split(Pattern.quote(fileSeparator));
		
		String relPaths = "";

		for (int i = 0; i < paths.length - 1; i++) {
			relPaths += paths[i] + fileSeparator;
		}
		return relPaths;
	}

}

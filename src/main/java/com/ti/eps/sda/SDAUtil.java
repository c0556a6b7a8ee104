package com.ti.eps.sda;

import com.ti.eps.sda.exception.SDAException;
import com.ti.eps.sda.exception.SDAPreferencesException;
import com.ti.eps.sda.prefs.DeploymentPreferences;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.rtf.RTFEditorKit;

import org.apache.soap.rpc.Call;
import org.apache.soap.transport.http.SOAPHTTPConnection;

/**
 * SLAS Deployment Assistant utilities
 */
public final class SDAUtil {
    private static final char BACK_SLASH = '\\';
    private static final char FWD_SLASH = '/';
    private static final Logger LOG = Logger.getLogger(SDAUtil.class.getName());
    private static final String SDF_PROP = "app.slas.licDir";
    /** Initial buffer size */
    private static final int BUF_SIZE = 200;
    
    private static boolean isProxyOverride = false;
    private static String proxyHost = "";
    private static String proxyPort = "";
    private static String sysProxyHost = "";
    private static String sysProxyPort = "";
    private static String license = "";
    private static Document eula = null;

    /**
     * Private constructor to prevent instantiation
     */
    private SDAUtil() {

    }

    /** 
     * Get the path to the admin preferences file
     * @return String path and name
     */
    public static String getAdminPrefsFile() {
        // get relative file name to preferences file
        String relPath = SDAProperties.getSetupPrefsFile();
        // get absolute path to file and return full path + name
        String absPath = getFilePath(relPath);
        return absPath;
    }

    /** 
     * Get the path to the user preferences file
     * @return String path and name
     */
    public static String getUserPrefsFile() {
        // User and admin preferences currently resolve to the same file.
        return getAdminPrefsFile();
    }

    /**
     * Get device number from file if possible
     * 
     * @return String cpu device number, null if not found
     */
    public static String getDeviceNumber() {
        String id = null;           // found CPU id
        String path = getDeviceIdFile();
        File file = new File(path);
        // check if file exists and is readable + valid
        try {
            // A missing or unreadable file is logged and yields null rather than an exception.
            if (file.exists() && file.isFile() && file.canRead()) {
                BufferedReader reader = new BufferedReader(new FileReader(file));
                // read first line
                String line = reader.readLine();
                if (line != null && line.length() > 0) {
                    id = line.trim();
                    // ensure number read is valid
                    if (!validateDeviceNumber(id)) {
                        LOG.warning("Invalid device ID: " + id);
                        id = null;
                    }
                
                } else {
                    LOG.severe("Cannot read entry from device ID file for companion license");
                }
                reader.close();
    
            } else {
                LOG.severe("Cannot find or read device ID file for companion license");
            }
        }
        catch (IOException ioe) {
            LOG.severe("Cannot read device ID file for companion license: " + ioe.getMessage());
        }
        return id;
    } 

    /**
     * Get device info from file if possible
     * 
     * @return String array 
     *         Device entry 0=device number, 1=version, null if not found
     */
    public static String[] getDeviceInfo() {
        String id = null;           // found CPU id
        String ver = null;          // found version
        String path = getDeviceIdFile();
        File file = new File(path);
        // check if file exists and is readable + valid
        try {
            if (file.exists() && file.isFile() && file.canRead()) {
                BufferedReader reader = new BufferedReader(new FileReader(file));
                // read first line
                String line = reader.readLine();
                if (line != null && line.length() > 0) {
                    id = line.trim();
                    // ensure number read is valid
                    if (!validateDeviceNumber(id)) {
                        LOG.warning("Invalid device ID: " + id);
                        id = null;
                    }
                
                } else {
                    LOG.severe("Cannot read entry from device ID file for companion license");
                }
                // read second line
                line = reader.readLine();
                if (line != null && line.length() > 0) {
                    ver = line.trim();
                    // ensure version read is valid
                    if (!validateDeviceVersion(ver)) {
                        LOG.warning("Invalid device version: " + ver);
                        ver = null;
                    }
                
                } else {
                    LOG.severe("Cannot read entry from device version file for companion license");
                }
                reader.close();
    
            } else {
                LOG.severe("Cannot find or read device ID file for companion license");
            }
        } catch (IOException ioe) {
            LOG.severe("Cannot read device ID file for companion license: " + ioe.getMessage());
        }
        // Always two elements; either may be null independently, when the line is missing or fails
        // validation.
        String[] array = { id, ver };
        return array;
    }
    
    /**
     * Get the path to the device info file
     * @return String path and name
     */
    public static String getDeviceIdFile() {
        // get relative file name to device info file
        String relPath = SDAProperties.getDeviceIdFile();
        // get absolute path to file and return full path + name
        String absPath = getFilePath(relPath);
        return absPath;
    } 

    /**
     * Get the path to the installed license file
     * @return String path and name
     */
    public static String getLicenseFile() {
        // get relative file name to installed license file
        String relPath = SDAProperties.getLicenseFile();
        // get absolute path to file and return full path + name
        String absPath = getFilePath(relPath);
        return absPath;
    } 

    /** 
     * Get the path to the admin preferences file
     * @return String path and name
     */
    public static String getSetupPrefsFile() {
        // get relative file name to preferences file
        String relPath = SDAProperties.getSetupPrefsFile();
        // get absolute path to file and return full path + name
        String absPath = getFilePath(relPath);
        return absPath;
    }
    
    /** 
     * Get the purchase licenses URL
     * @return the purchaseURL
     */
    public static String getPurchaseUrl() {
        // get URL pattern from properties
        String pattern = SDAProperties.getPurchaseLink();
        // set distributor code
        String distId = SDAInstallerProperties.getDistributorId();
        // set parameter array - distributor ID
        Object args[] = {distId};
        // replace distributor ID in URL pattern
        return MessageFormat.format(pattern, args);
    }

    public static String getSharedDataFolder() {
        // An unset property becomes "", which getAbsolutePath turns into the current working
        // directory, so callers always get an absolute path.
        String folder = System.getProperty(SDF_PROP);
        if (folder == null) {
            folder = "";
        } 
        File file = new File(folder);
        folder = file.getAbsolutePath();
        LOG.finest("Shared data folder path: " + folder);
        return folder;
    }

    public static void setSharedDataFolder(String path) {
        if (path != null) {
            System.setProperty(SDF_PROP, path);
            LOG.fine("Set shared data folder property: " + path);
        }
    }
    public static File getUserDataFolder() {
        return null;
    }

    public static void setUserDataFolder(String path) {
    }

    public static boolean hasWriteAccess(String path, String name) throws SDAException {
        // check path, name
        boolean hasPath = (path != null && path.length() > 0);
        boolean hasName = (name != null && name.length() > 0);
        File file = null;
        // check combination of path and name
        boolean writable = false;
        // Path and name are combined when both are given; otherwise whichever is present is used,
        // and with neither the shared data folder is checked.
        if (hasPath && hasName) {
            file = new File(path, name);
        } else if (hasPath) {
            file = new File(path);
        } else if (hasName) {
            file = new File(name);
        } else {        // default to installed folder
        	file = new File(getSharedDataFolder());
        }
        // canWrite is false for a file that does not exist, so a new file name in a writable
        // folder reports false.
        writable = file.canWrite();
        LOG.finest("Check write access for file " + file.getAbsolutePath() + 
			": " + writable);
        return writable;
    }

    public static boolean hasWriteAccess(String path) throws SDAException {
		boolean writable = true;
		File folder = null;
		// check path
		boolean hasPath = (path != null && path.length() > 0);
		// try actually creating a file to check write access
		try {
			// check path
			if (hasPath) {
				folder = new File(path);
			} else {        // default to the folder of the setup preferences file
				// When getFolder returns null, the File constructor throws; that is caught below
				// and reported as not writable.
				folder = new File(getFolder(getSetupPrefsFile()));
			}
			LOG.finest("Check folder " + folder.getAbsolutePath());
			// Creating a real file tests the folder's write access more directly than canWrite on
			// the folder. The file is deleted only at JVM exit, so each call leaves one file in
			// place until then.
			File tempFile = File.createTempFile("ti-sda-", "tmp", folder);
			LOG.finest("Created temp file: " + tempFile.getAbsolutePath());
			tempFile.deleteOnExit();
		}
		catch (Exception e) {
			e.printStackTrace();
			writable = false;
		}
		LOG.finest("Folder is writable " + writable);
		return writable;
	}
    /**
     * Extract the parent folder name from the full path or folder name
     * 
     * @param path
     * @return String name
     */
    private static String getFolder(String path) {
        // Returns null for empty input, for a path that is neither an existing directory nor an
        // existing file, and when the stripped parent is not a directory.
        if (path == null || path.length() == 0) {
            return null;
        }
        // trim leading and trailing whitespace
        String temp = path.trim();
        String folder = null;
        File f = new File(temp);
        if (f.isDirectory()) {		// path is folder
            folder = temp;
        } else if (f.isFile()) {	// strip back file part of path
            temp = temp.substring(0, temp.lastIndexOf(File.separator));
            if ((new File(temp)).isDirectory()) {
                folder = temp;
            }
        }
        return folder;
    } 

    /**
     * Resolves a configured path to an absolute one. Only one separator style is converted:
     * backslashes if one appears after the first character, otherwise forward slashes. Relative
     * paths are placed under the shared data folder, e.g. "res\\a.txt" with root "/opt/sda"
     * becomes "/opt/sda/res/a.txt" on a slash-separated system.
     */
    private static String getFilePath(String path) {
        File absPath = null;
        // normalize file separators
        if (path.indexOf(BACK_SLASH) > 0) {
            path = path.replace(BACK_SLASH, File.separatorChar);
        } else if (path.indexOf(FWD_SLASH) > 0) {
            path = path.replace(FWD_SLASH, File.separatorChar);
        }
        File file = new File(path);
        // check for absolute path
        if (file.isAbsolute()) {
            absPath = file;
        } else {
            // The root is never empty here, because getSharedDataFolder falls back to the absolute
            // working directory.
            String root = getSharedDataFolder();
            StringBuffer sb = new StringBuffer(BUF_SIZE);
            if (root.length() > 0) {
                sb.append(root);
                sb.append(File.separator);
            }
            sb.append(file);	// add in file name
            absPath = new File(sb.toString());
        }
        return absPath.getAbsolutePath();
    }
    
    /**
     * Validate a device number
     * 
     * @param id
     * @return boolean true if valid, false if invalid
     */
    private static boolean validateDeviceNumber(String id) {
        boolean result = false;
        // check non-null and length > 0
        if (id != null && id.length() > 0) {
            // check that length <= 54 characters
            if (id.length() <= 54) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Validate a device version
     * 
     * @param ver
     * @return boolean true if valid, false if invalid
     */
    private static boolean validateDeviceVersion(String ver) {
        boolean result = false;
        // check non-null and length > 0
        if (ver != null && ver.length() > 0) {
            result = true;
        }
        return result;
    }
    
    /**
     * Check if there is an available proxy and set the static variables proxyHost, proxyPort.
     * Uses JVM proxy auto-detection through the property java.net.useSystemProxies.
     * @return true iff there is a default proxy
     * @see org.apache.soap.rpc.Call
     */
	public static boolean hasSystemProxy() {
		boolean result = false;
		
		try {
			// The property is set before the default selector is asked, so the platform proxy
			// settings are consulted for this lookup.
			System.setProperty("java.net.useSystemProxies", "true");
			List<Proxy> proxies = ProxySelector.getDefault().select(new URI("http://proxy-check.example/"));
			for (Iterator<Proxy> iter = proxies.iterator(); iter.hasNext(); ) {
				Proxy proxy = iter.next();
				// A DIRECT entry has a null address, which is logged and skipped. When several
				// proxies are returned, the last non-null one is the one kept.
				InetSocketAddress addr = (InetSocketAddress) proxy.address();
				if (addr == null) {
				    LOG.finest("Proxy auto-detect found no default proxy on this system.");
				} else {
				    LOG.finest("Proxy auto-detect found proxy type : " + proxy.type());
				    LOG.finest("Proxy auto-detect found proxy hostname '" + addr.getHostName() + "' port '" + addr.getPort() + "'");
	                
	                proxyHost = addr.getHostName();
	                proxyPort = addr.getPort() + "";
				}
			}

			// The test is on the static fields, so a host and port left over from an earlier
			// source make this return true even when detection found nothing.
			if ((proxyHost != null) && (proxyPort != null) 
				&& !proxyHost.trim().equals("") && !proxyPort.trim().equals("")) {
				LOG.finest("Proxy found proxyHost: '"
					+ proxyHost
					+ "'\n"
					+ " proxyPort: '"
					+ proxyPort
					+ "'");
				result = true;
			}

		}
		catch (Exception e) {
				e.printStackTrace();
		}
		return result;
	}

	/**
	 * Check if TI.HttpsProxy or TI.HttpProxy are defined. If they are then sets the static variables proxyHost, proxyPort.
	 */
	public static boolean hasTIProxy() {
		boolean result = false;
		// The HTTPS variable takes precedence; the HTTP one is read only when the first is absent.
		String proxyValue = System.getenv("TI.HttpsProxy");
		if (null == proxyValue) {
			proxyValue = System.getenv("TI.HttpProxy");
		}
		if (null != proxyValue) {
			String values[] = proxyValue.trim().split(":");
			if (values.length == 2){
				try {
					// The host is stored before the port is parsed, so a bad port still leaves the
					// new host in proxyHost while the result stays false.
					proxyHost = values[0];
					int port = new Integer(values[1]);
					proxyPort = String.valueOf(port);
					result = true;
					LOG.finest("Proxy found proxyHost: '"
						+ proxyHost
						+ "'\n"
						+ " proxyPort: '"
						+ proxyPort
						+ "'");
				} catch (Exception e) {
					LOG.finest("TI.HttpProxy Bad format");
				}
			}
		}
		else {
			LOG.finest("Using direct connection to internet.");
		}
		return result;
	}
    /**
     * If a license is found in the deployment preferences, query them
     * for proxy and port.
     * Updates static proxyHost, proxyPort if available
     * @return true iff proxy arguments were available to be set.
     */
    private static boolean hasDeploymentSettingsProxy() {
        boolean result = false;
        // Proxy settings are read from the preferences only once a license has been found;
        // otherwise this source is skipped.
        if(DeploymentPreferences.getInstance().isLicenseFound) {
        	try{
        		String proxyValue = DeploymentPreferences.getInstance().getProxy();
        		String portValue = DeploymentPreferences.getInstance().getPort();
        		// Both values are needed; if either is missing, the static fields keep their
        		// previous contents.
        		if(proxyValue == null || portValue == null) {
        		    result = false;
        		} else {
        		    proxyHost = proxyValue;
        		    proxyPort = portValue;
        		    result = true;
        		}
        	}
        	catch (SDAPreferencesException e) {
        		LOG.log(Level.INFO, "Couldn't set proxy from deployment Settings: " + e.getMessage());
        		result = false;
        	}    
        }
        return result;
    }
    /** Force proxy using the detected settings:
     * proxyHost
     * proxyPort
     * Saves current setting to override and restore later.
     */
	public static void setHttpProxy() {
		// isProxyOverride is checked first so a second call cannot overwrite the saved
		// pre-override values. Sources are tried in order (deployment preferences, then system
		// detection, then the environment) and the first that answers true wins, through
		// short-circuiting.
		if(!isProxyOverride && (hasDeploymentSettingsProxy() || hasSystemProxy() || hasTIProxy())) {
			LOG.finest("Setting proxyHost: '"
				+ proxyHost
				+ "'\n"
				+ " proxyPort: '"
				+ proxyPort
				+ "'");
			Properties systemSettings = System.getProperties();
            
            // Either value may be null when the JVM had no proxy set; removeHttpProxy relies on
            // that null to remove the property instead of restoring it.
            sysProxyHost = systemSettings.getProperty("http.proxyHost");
            sysProxyPort = systemSettings.getProperty("http.proxyPort");
			
			// The proxy values are written directly into the JVM-wide system properties, so they
			// affect every HTTP connection opened afterwards in this process.
			systemSettings.put("proxySet", "true");
			systemSettings.put("http.proxyHost", proxyHost);
			systemSettings.put("http.proxyPort", proxyPort);
			isProxyOverride = true;
		}
	}
    
	/**
	 * Returns current proxy setting to pre-setHttpProxy() values.
	 */
	public static void removeHttpProxy () {
		if(isProxyOverride) {
			LOG.finest("Removing proxyHost: '"
				+ proxyHost
				+ "'\n"
				+ " proxyPort: '"
				+ proxyPort
				+ "'");
			Properties systemSettings = System.getProperties();
			// The port is restored only when a host was saved. With no saved host, both properties
			// are removed, even if a port alone had been set before.
			if(sysProxyHost != null) {
                LOG.finest("Setting proxyHost: '" + sysProxyHost + "' ");
                systemSettings.remove("http.proxyHost");
                systemSettings.put("http.proxyHost", sysProxyHost);
                if (sysProxyPort != null) {
                LOG.finest("Setting proxyPort: '" + sysProxyPort + "' ");
                    systemSettings.remove("http.proxyPort");
                    systemSettings.put("http.proxyPort", sysProxyPort);
                } else {
                    systemSettings.remove("http.proxyPort");
                }
			} else {
				systemSettings.remove("http.proxyHost");
				systemSettings.remove("http.proxyPort");
			}
			
			isProxyOverride = false;
		}
	}
    /**
     * Set SOAPHTTPConnection and its proxy values on the call
     */
	public static void setSOAPProxy(Call call) {
		// The source order here differs from setHttpProxy: system detection is tried first.
		// Because proxyHost and proxyPort are static and kept between calls, values stored by an
		// earlier call also count toward a true result.
		if(hasSystemProxy() || hasTIProxy() || hasDeploymentSettingsProxy()) {
			LOG.finest("Setting proxyHost: '"
				+ proxyHost
				+ "'\n"
				+ " proxyPort: '"
				+ proxyPort
				+ "'");
			SOAPHTTPConnection conn = new SOAPHTTPConnection();
			conn.setProxyHost(proxyHost);
			// The port must be numeric. Values from deployment preferences are not checked before
			// this point, and Integer.parseInt throws NumberFormatException on anything else.
			conn.setProxyPort(Integer.parseInt(proxyPort));
               
			call.setSOAPTransport(conn);
		}
	}

    /** 
     * Store the current single migration license number, inserting dashes
     * after every five characters when it has none.
     */
	public static void setSingleMigrationCurrentLicense(String licenseNumber) {
		// licenseNumber must be non-null. Numbers of 31 or more characters without dashes are
		// grouped as five blocks of five plus the remainder, e.g. 31 characters give
		// "AAAAA-BBBBB-CCCCC-DDDDD-EEEEE-FFFFFF". Shorter or already-dashed numbers are stored as
		// trimmed.
		licenseNumber = licenseNumber.trim();
		if( licenseNumber.length() >= 31 
			&&
			!licenseNumber.contains("-")){
					licenseNumber = licenseNumber.substring(0, 5) + "-" +
					licenseNumber.substring(5, 10) + "-" +
					licenseNumber.substring(10, 15) + "-" +
					licenseNumber.substring(15, 20) + "-" +
					licenseNumber.substring(20, 25) + "-" +
					licenseNumber.substring(25, licenseNumber.length());
		}
		
		// Held in a static field, so the value is shared by every caller until replaced.
		license = licenseNumber;

	}

    /** 
     * Return the currently used single migration license number
     */
	public static String getSingleMigrationCurrentLicense() {
		return license;
	}

    /**
     * Passes in the EULA document data
     *
	 * @param doc the doc to set
	 */
	public static void saveDataForEULA(Document doc) {
		// The document is kept in a static field and shared until replaced; it is not copied here.
		SDAUtil.eula = doc;
	}

	/**
	 * Return the license agreement document prepared
	 * @return Document
	 */
	public static Document getDataForEULA(){
		return SDAUtil.eula;
	}


    /**
     * Write-out the accepted license agreement to the local machine.
     * Write out the currently held EULA document as an RTF
     * license agreement file in the shared data res folder.
     */
	public static void saveLicenseAgreement() {		
		// store the doc in the res folder of the shared data folder
		String resFolder = SDAUtil.getSharedDataFolder() + File.separator + "res" + File.separator;
        // The res folder is not created here; saving is skipped when it is absent.
        if (!new File(resFolder).exists()){
            LOG.severe("Cannot save License Agreement, " + resFolder + " doesn't exists");
            return;
        }
        // Without a document from saveDataForEULA, there is nothing to write.
        if (SDAUtil.getDataForEULA() == null) {
            LOG.severe("No License Agreement document is available to be saved");
            return;        
        }
		String acceptedEULA = resFolder + "License Agreement.rtf";
		try {
			FileOutputStream fo = new FileOutputStream(new File(acceptedEULA));  
			RTFEditorKit rtf = new RTFEditorKit();
			// The whole document, from offset 0 to its length, is written as RTF, replacing any
			// existing file of that name.
			rtf.write(fo, SDAUtil.getDataForEULA(), 0, SDAUtil.getDataForEULA().getLength());
			fo.close();
		}
		catch ( FileNotFoundException e) {
			LOG.severe(
				"Cannot find license agreement file " +
				acceptedEULA +
				"\n" +
				e.getMessage());
		}
		catch (IOException e) {
			LOG.severe(
				"Cannot write to file " +
				acceptedEULA +
				"\n" +
				e.getMessage());
		} 
		catch (BadLocationException e) {
			LOG.severe(e.getMessage());
    	}
	   
	}

}

/*
 * Implements the license manager on top of the Sentinel RMS client and decode libraries.
 * initialize() loads the native library configuration and registers a custom callback. It then
 * points the library at the VLS_LSERVRC file or, when no grace license is found, at the local
 * license file. The load methods request a license for feature and version and sort the result
 * into companion, borrowed, single, trial or concurrent license objects; each failing status
 * becomes a message code carried by an SDAException. The acquired Handle32 stays in the handle
 * field for revalidation, release and handle queries, and the load methods refuse to run while it
 * is valid, so a loaded license must be released before another is loaded. The initialized flag is
 * static and shared by every instance, and decoding the license file fills a feature list that
 * later decides whether expiration dates are reported.
 */
package com.ti.eps.sda.vendor1;

import com.sfnt.rms.LSAPIHelper;
import com.sfnt.rms.exception.LicenseDecodeException;
import com.sfnt.rms.exception.LicenseEnforcementException;
import com.sfnt.rms.structs.CodeT;
import com.sfnt.rms.structs.CommuterInfo;
import com.sfnt.rms.structs.CustomEx;
import com.sfnt.rms.structs.FeatureInfo;
import com.sfnt.rms.structs.Handle32;
import com.sfnt.rms.structs.Int32Buffer;
import com.sfnt.rms.structs.LibVersionInfo;
import com.sfnt.rms.structs.NativeStringBuffer;
import com.sfnt.rms.structs.ServerInfo;
import com.sfnt.rms.structs.VLSLicenseInfo;
import com.ti.eps.activation.jni.Activation;
import com.ti.eps.activation.service.SfntApi;
import com.ti.eps.activation.utils.ActivationGuiUtils;
import com.ti.eps.activation.wizard.CustomWizard;
import com.ti.eps.sda.SDAClientIdentifier;
import com.ti.eps.sda.SDALMAccess;
import com.ti.eps.sda.SDALicenseMgr;
import com.ti.eps.sda.SDAMessages;
import com.ti.eps.sda.SDAProperties;
import com.ti.eps.sda.SDAUtil;
import com.ti.eps.sda.SDAValidationListener;
import com.ti.eps.sda.exception.SDAException;
import com.ti.eps.sda.exception.SDAExpirationException;
import com.ti.eps.sda.exception.SDALoaderException;
import com.ti.eps.sda.exception.SDAMigrationException;
import com.ti.eps.sda.exception.SDAPreferencesException;
import com.ti.eps.sda.license.SDACompanionLicense;
import com.ti.eps.sda.license.SDAConcurrentLicense;
import com.ti.eps.sda.license.SDALicense;
import com.ti.eps.sda.license.SDASingleLicense;
import com.ti.eps.sda.license.SDATrialLicense;
import com.ti.eps.sda.migrate.SDAMigrator;
import com.ti.eps.sda.prefs.SDAPrefRules;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.Random;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Vendor implementation for the Sentinel licensing library. This access point implements
 * the interface required by SDA Licensing.
 */
public final class SDAVendor1Impl extends SDALicenseMgr {

	/**
	 * Entry in the preferred server list that requests a broadcast search. loadConcurrentLicense
	 * passes a null server to the library for it, then reads back and stores the server that
	 * answered.
	 */
	private static final String BROADCAST = "broadcast";

	private static final Logger LOG = Logger.getLogger(SDAVendor1Impl.class.getName());

	/**
	 * How many heartbeats fit in one key lifetime. With 3 and a key time of 300 seconds, the
	 * heartbeat interval is set to 100000 ms.
	 */
	private static int HEARTBEAT_NUMBER = 3;

	/**
	 * Expiry years at or above this count as perpetual. Decoded licenses with a death year of 2500
	 * or later become permanent single licenses, and decodeExpDate reports no expiration date for
	 * them.
	 */
	private static final int PERPETUAL_YEAR = 2500;

	/**
	 * Library handle of the license currently held. The load methods refuse to run while
	 * isHandleValid reports it valid, and revalidation, release and getLicenseHandle all operate
	 * on it.
	 */
	private Handle32 handle = new Handle32();

	/**
	 * Static, so one successful initialize serves every instance, and later calls return at once
	 * until shutdown clears it.
	 */
	private static boolean initialized = false;
	/**
	 * Static guard so the decode library is set up once per process, by whichever of decodeLicense
	 * or decodeExpDate runs first.
	 */
	private static boolean SfntInitialized = false;
	/**
	 * When true, loadLicense replaces feature with the name resolved by getLastFeatureName before
	 * making any request.
	 */
	private boolean fallback = false;
	/**
	 * Optional client library path. On the non-Mac setup it overrides rms.client.library.name when
	 * non-empty.
	 */
	private String libPath = null;
	/**
	 * Server the concurrent license came from. It stays null for local licenses, which
	 * revalidation logs as "local".
	 */
	private String server = null;
	/**
	 * Commuter keys left, as reported with the concurrent license. isBorrowingEnabled is true only
	 * while this is above zero.
	 */
	private long commuterKeys = 0;
	/**
	 * Set once both a subscription and a perpetual license have been decoded, and never reset
	 * here. While it is true, getExpDate returns -1, so callers skip setting an expiration date.
	 */
	private boolean isFeatureDirty = false;
	/**
	 * Licenses decoded from the license file by getCurrentLicense. setFeatureDirty consumes this
	 * list and sets it to null, so each decode pass is judged once.
	 */
	private List<SDALicense> featureList;
	/**
	 * Maps a decoded feature name to the feature name it stands for. getLastFeatureName uses the
	 * decoded name only when this map leads back to the current feature.
	 */
	public static HashMap<String, String> hash = new HashMap<String, String>();

	public SDAVendor1Impl(String feature, String version,
			SDAValidationListener caller) {
		// Each shorter constructor passes down to the six-argument one, defaulting client and
		// libPath to null and fallback to false.
		this(feature,version,caller,(SDAClientIdentifier)null, (String)null);
	}

	public SDAVendor1Impl(String feature, String version,
			SDAValidationListener caller, String libPath) {
		this(feature,version,caller, (SDAClientIdentifier)null, libPath);
	}

	public SDAVendor1Impl(String feature, String version,
			SDAValidationListener caller, SDAClientIdentifier client) {
		this(feature, version, caller, client, (String)null);
	}

	public SDAVendor1Impl(String feature, String version,
			SDAValidationListener caller, SDAClientIdentifier client, String libPath) {
		this(feature,version,caller,client, libPath, false);
	}

	public SDAVendor1Impl(String feature, String version,
			SDAValidationListener caller, SDAClientIdentifier client, String libPath, boolean fallback) {
		super(feature,version,caller,client);
		this.fallback = fallback;
		handle = new Handle32();
		this.libPath = libPath;
	}


	/**
	 * Asks the library for the trial seconds left on feature and version and converts them to
	 * whole days. Returns 0 when no trial license is held or the query fails.
	 */
	public int getTrialRemainingDays() {
		int days = 0;
		if(license != null && license.isTrial()) {
			try {
				Int32Buffer trialperiod = new Int32Buffer();
				int status = SfntApi.getLSAPIHelper().VLSgetTrialPeriodLeft(feature, version, trialperiod, null);
				if(status == 0) {
					int seconds = trialperiod.get();
					// Integer division truncates: 172800 seconds gives 2 days, and 86399 seconds
					// gives 0.
					days = seconds / 60 / 60 / 24;
				}
				else {
					LOG.severe("Error getting remaining trial: " + status);
				}
			}
			catch(LicenseEnforcementException lee) {
				// The exception may carry its real code only inside its message, so
				// getCaffeErrorCode extracts it for the log.
				int status = getCaffeErrorCode(lee);
				LOG.severe("Error retrieving remaining trial period: " + status);
				LOG.severe(lee.getErrorMessage());
			}
		}
		return days;
	}



	/**
	 * Sets up the Sentinel API and the location for local license files.
	 * 
	 * @throws SDALoaderException thrown if failure occurs with initalizing the internal vendor library
	 */
	private void init(String licensefile) throws SDALoaderException {
		// Placeholder status. Each library call below overwrites it, and any nonzero result aborts
		// with SDALoaderException c01.
		int status = -939519985;
		try {
			// Callback the library calls for custom data. It writes the fixed twelve-character
			// CUSTOM_VALUE string, reports one entry with a length of 12, and returns 0 for
			// success.
			class CustomExCallback implements LSAPIHelper.ICallbackEx{
				private final char[] CUSTOM_VALUE = new char[]{'C','U','S','T','O','M','_','V','A','L','U','E'};
				@Override
				public int callback(CustomEx custom, Int32Buffer count) {
					final String s = new String(CUSTOM_VALUE);
					custom.customEx.set(s);
					count.set(1);
					custom.len.set(s.length());
					return 0;
				}
			}
			final CustomExCallback c= new CustomExCallback();
			// Registered before error handling is changed and before VLS_INITIALIZE, so the
			// callback is in place once the library starts.
			SfntApi.getLSAPIHelper().VLSsetCustomExFunc(c);
			
			// turn off error handling so we can handle errors ourselves
			status = SfntApi.getLSAPIHelper().VLSerrorHandle(0);
			if (status != 0) {
				LOG.severe("Error disabling error handler: " + status);
				throw new SDALoaderException("c01");
			}
			// set the local license file to use
			status = SfntApi.getLSAPIHelper().VLSsetFileName(0,licensefile,null, null);
			if (status != 0) {
				LOG.severe("Error setting local license file: " + status);
				throw new SDALoaderException("c01");
			}
			// we're ready for action!
			status = SfntApi.getLSAPIHelper().VLS_INITIALIZE();
			if (status != 0) {
				LOG.severe("Error initalizing vendor system: " + status);
				throw new SDALoaderException("c01");
			}
		}
		catch(LicenseEnforcementException lee) {
			LOG.severe("Initialization failed due to status code: " + lee.getErrorCode());
			LOG.severe(lee.getErrorMessage());
			throw new SDALoaderException("c01");
		}
	}

	/**
	 * Probes for a grace license with a standalone request and a feature info query. The result is
	 * true only when that query returns 0 and its isGraceLicense field reads 0. Exceptions from
	 * the request or the query are logged and leave the result false.
	 */
	private boolean isGraceInstalled() throws SDALoaderException{
		boolean result = false;
		int status = -939519985;
		// A private handle, separate from the field, so the probe does not touch the license being
		// held.
		Handle32 handle = new Handle32();
		try{
			// no-net keeps the probe local; loadLicense uses the same value to select the local
			// server.
			status = SfntApi.getLSAPIHelper().VLSsetContactServer("no-net");
			status = SfntApi.getLSAPIHelper().VLS_REQUEST(feature, version, handle);
			final FeatureInfo featureInfo = new FeatureInfo();
			featureInfo.structSz.set(featureInfo.size());
			status = SfntApi.getLSAPIHelper().VLSgetFeatureInfo(feature, version, 0, null, featureInfo);
			if( status==0 && featureInfo.isGraceLicense.get() == 0)
			{
				result = true;
				LOG.info("Grace License was found");
			}
		}catch (LicenseEnforcementException e) {
			LOG.info("Grace License was not found");
			status = -939519985;
		}
		// status now comes from the feature info query, so the probe handle is released only when
		// that query succeeded. A failed release is fatal and raises c01.
		if(status == 0){
			try{
				status = SfntApi.getLSAPIHelper().VLS_RELEASE(handle);
			}catch (LicenseEnforcementException e) {
				LOG.severe("Error while releasing Grace Check Handle: "
						+ e.getErrorCode());
				LOG.severe(e.getErrorMessage());
				result = false;
				throw new SDALoaderException("c01");
			}
		}
		return result;
	}

	/**
	 * Prepares the license manager for use.
	 * 
	 */
	public int initialize() throws SDAException {
		// Guarded by the static flag, so only the first call in the process does the setup until
		// shutdown clears it.
		if (initialized) {
			// we've already been initialized so leave
			return 0;
		}
		int status = -939519985;
		// The superclass setup runs before any library work. If a later step throws, initialized
		// stays false and the whole setup can be retried.
		super.initialize();
		try {
			// On Mac the native libraries are located from java.library.path, or from
			// DYLD_LIBRARY_PATH when that is empty. Elsewhere the bundled properties are used,
			// with libPath overriding the client library.
			if(ActivationGuiUtils.isMac()){
				LOG.info("Initializing Safenet Libraries on Mac");
				loadVendorConfig(System.getProperty("java.library.path"));
				init("VLS_LSERVRC");
			}else{
				LOG.info("Initializing Safenet Libraries on PC");
				loadVendorConfig();
				init("VLS_LSERVRC");
			}
			checkLicenseVendorInfo();
			// The grace probe runs against the VLS_LSERVRC setup. Without a grace license, the
			// library is cleaned up and set up again on the local license file. isGrace later
			// makes loadLicense try concurrent servers first.
			isGrace = isGraceInstalled();
			if(!isGrace){
				try{
					status = SfntApi.getLSAPIHelper().VLS_CLEANUP();
				}catch (LicenseEnforcementException e) {
					LOG.finest("Error while cleaning up the system");
					throw new SDALoaderException("c01");
				}
				final String licenseFile = SDAUtil.getLicenseFile();
				init(licenseFile);
				LOG.info("Grace License not Found, loading local license");
			}
			// disable local renewal for now
			status = SfntApi.getLSAPIHelper().VLSdisableLocalRenewal();
			if (status != 0) {
				LOG.severe("Error disabling local renewal: " + status);
				throw new SDALoaderException("c01");
			}
			// set the server timeout interval
			status = SfntApi.getLSAPIHelper().VLSsetTimeoutInterval(SDAProperties.getServerTimeout());
			if (status != 0) {
				LOG.severe("Error setting server timeout: " + status);
				throw new SDALoaderException("c01");
			}
		}
		catch(LicenseEnforcementException lee) {
			LOG.severe("Initialization failed due to status code: " + lee.getErrorCode());
			LOG.severe(lee.getErrorMessage());
			throw new SDALoaderException("c01");
		}
		catch(IOException ioe) {
			LOG.severe("Loading vendor configuration failed due to: " + ioe.getMessage());
			throw new SDALoaderException("c01");
		}
		
		// Set only after every step succeeded, so a failed call leaves the manager uninitialized.
		initialized = true;

		return 0;
	}

	/**
	 * Mac setup: rewrites the three library names in the vendor properties as absolute paths under
	 * the resolved directory, then hands them to the library.
	 */
	private void loadVendorConfig(final String absolutePath) throws IOException, LicenseEnforcementException{
		String absloutePath = convertAbsPathToLicenseFiles(absolutePath);
		LOG.info("Absolute path is: " + absloutePath);
		final Properties props = loadSfntPropertiesWithFullPath(absloutePath);
		// initialise the library
		SfntApi.getLSAPIHelper().init(props);
	}

	/**
	 * Resolves the given directory through resolveMacPath, falling back to DYLD_LIBRARY_PATH when
	 * the string is empty. The argument must not be null, since length() is called on it.
	 */
	private String convertAbsPathToLicenseFiles(final String absPath) {
		String path = absPath;
		if(path.length() > 0){
			path = ActivationGuiUtils.resolveMacPath(path);
		}
		else{
			LOG.info("Using DYLD env var");
			path = ActivationGuiUtils.resolveMacPath(System.getenv("DYLD_LIBRARY_PATH"));
		}
		return path;
	}

	/**
	 * Loads the bundled vendor properties and, for a non-empty directory, moves the client,
	 * initialization and decode library names onto it. Each configured name loses its first two
	 * characters: "./libA.dylib" under "/opt/lib" becomes "/opt/lib/libA.dylib", with or without a
	 * trailing slash on the directory.
	 */
	private Properties loadSfntPropertiesWithFullPath(String absolutePath)
			throws IOException {
		final Properties props = loadVendorProperties();
		// A null or empty directory returns the properties unchanged.
		if(absolutePath != null && absolutePath.length()>0){
			String lssrv = props.getProperty("rms.client.library.name");
			String lsinit = props.getProperty("rms.initialization.library.name");
			String decod = props.getProperty("rms.decode.library.name");
			if(absolutePath.endsWith("/")){
				lssrv = absolutePath + lssrv.substring(2);
				lsinit = absolutePath + lsinit.substring(2);
				decod = absolutePath + decod.substring(2);
			}
			else{
				lssrv = absolutePath + "/" + lssrv.substring(2);
				lsinit = absolutePath + "/" + lsinit.substring(2);
				decod = absolutePath + "/" + decod.substring(2);
			}
			LOG.info("Looking for RMS library name: " + lssrv);
			props.setProperty("rms.client.library.name", lssrv);
			props.setProperty("rms.initialization.library.name", lsinit);
			props.setProperty("rms.decode.library.name", decod);
		}
		return props;
	}

	/**
	 * Reads the library version info only to log it; a nonzero status is ignored.
	 */
	private void checkLicenseVendorInfo() throws LicenseEnforcementException {
		final LibVersionInfo pInfo = new LibVersionInfo();
		final int status = SfntApi.getLSAPIHelper().VLSgetLibInfo(pInfo);
		if (status == 0) {
			LOG.info("RMS version: " + pInfo.szVersion.get());
		}
	}

	/**
	 * Walks the preferred license servers in order and returns the first concurrent license
	 * acquired, or null when none succeeds. On success it stores the server, handle and commuter
	 * key count in fields, sizes and starts the heartbeat, and releases the local trial handle
	 * when foundTrial is set. lastError is this method's own copy: it steers the loop, but nothing
	 * assigned here reaches the caller.
	 */
	private SDALicense loadConcurrentLicense(boolean foundTrial,
			Handle32 localHandle, String lastError)
			throws SDAPreferencesException {
		Handle32 concHandle = new Handle32();
		long expDate = 0;
		SDALicense license = null;
		final String[] servers = SDAPrefRules.getLicenseServers();
		final int maxLen = SDAProperties.getVendor1ServerNameLimit();

		for (String serv : servers) {
			boolean broadcast = false;
			// Null or empty entries are skipped without calling the library.
			if (serv != null && serv.length() > 0) {

				if (serv.equalsIgnoreCase(BROADCAST)) {
					LOG
							.fine("Perform broadcast search for server");
					serv = null;
					broadcast = true;
				} else if (serv.length() > maxLen) {
					LOG
							.warning("Server name " + serv + " truncated to "
									+ maxLen + " characters)");
					serv = serv.substring(0, maxLen);
				}
				try {
					// point to the given server
					int status = SfntApi.getLSAPIHelper()
							.VLSsetContactServer(serv);
					if (status != 0) {
						LOG
								.severe("Error setting server: "
										+ status);
						lastError = "c01";
						continue;
					}

					// now check for a license file
					LOG
							.fine("Try retrieving concurrent license from "
									+ (broadcast ? BROADCAST : serv));
					status = SfntApi.getLSAPIHelper()
							.VLS_REQUEST(feature, version, concHandle);
					if (status != 0) {
						// Once a server has reported no free licenses (c14), failures from later
						// servers keep that code instead of replacing it.
						if (lastError == null
								|| !lastError.equals("c14")) {
							if (status == -939519987) {
								LOG
										.warning("Found expired concurrent license");
								lastError = "c02";
							} else if (status == 5
									|| status == 14
									|| status == 3
									|| status == -939519992) {
								LOG.severe("Error connecting to server "
										+ serv + ": " + status);
								lastError = "c03";
							} else if (status == 6) {
								LOG
										.severe("Found concurrent license locked to different node");
								lastError = "c15";
							} else if (status == 18) {
								LOG
										.severe("No license found for feature/version");
								lastError = "c17";
							} else if (status == -939519998
									|| status == -939519994) {
								LOG
										.severe("No licenses available on server "
												+ serv + ": " + status);
								lastError = "c14";
							} else {
								LOG
										.severe("Error retrieving concurrent license: "
												+ status);
								lastError = "c01";
							}
						}
						// clear the server
						try {
							status = SfntApi.getLSAPIHelper()
									.VLSsetContactServer("no-net");
							if (status == 0) {
								LOG
										.fine("Successfully setting Stanalone server back since concurrent response failed");
							}
						} catch (LicenseEnforcementException con) {
							LOG.severe("Error setting back standalone server: "
									+ getCaffeErrorCode(con));
							LOG.severe(con.getErrorMessage());
						}
						continue;
					} else {
						LOG
								.fine("Acquired concurrent license: "
										+ status);
						// Classroom data is fetched only when laptop mode is enabled.
						if (SDALMAccess.isLaptopEnabled()) {
							getClassroomConcurrentInfo();
						}
						// now disable the autotimer for this license handle that we're using for concurrent
						status = SfntApi.getLSAPIHelper().VLSdisableAutoTimer(concHandle,
								0);
						if (status != 0) {
							LOG.severe("Error disabling auto renewal: " + status);
							lastError = "c01";
							continue;
						}
						//If it is Broadcast then need to get the server here
						if(broadcast){
							NativeStringBuffer name = new NativeStringBuffer();
							name.buffer.set("");
							status = SfntApi.getLSAPIHelper().VLSgetContactServer(name, name.size); 
							serv = name.buffer.get();
							LOG.fine("Found server " + serv);
							SDAPrefRules.setLicenseServer(serv);
						}

						// release the unneeded trial license if one was obtained
						if (foundTrial) {
							try {
								LOG
										.fine("Release unneeded trial license");
								SfntApi.getLSAPIHelper().VLS_RELEASE(localHandle);
							} catch (LicenseEnforcementException lee) {
								LOG
										.severe("Error releasing trial license: "
												+ getCaffeErrorCode(lee));
								LOG.severe(lee.getErrorMessage());
							}
						}
						// retrieve other useful information
						final FeatureInfo featureInfo = new FeatureInfo();
						featureInfo.structSz.set(featureInfo.size());
						status = SfntApi.getLSAPIHelper().VLSgetFeatureInfo(feature, version,
								0, null, featureInfo);
						if (status == 0) {
							expDate = featureInfo.death_day.get();
							LOG
									.fine("Acquired expiration date "
											+ expDate);
						} else {
							LOG
									.severe("Error retrieving license info: "
											+ status);
							lastError = "c01";
						}
						// encapsulate the concurrent license
						this.server = serv;
						this.handle = concHandle;
						this.commuterKeys = featureInfo.commuter_keys_left.get();
						license = new SDAConcurrentLicense();
						
						//Setting the heartbeat to be called HEARTBEAT_NUMBER times per key time
						{	//VLSgetKeyTimeLeftFromHandle is getting the time remaining to get keys for that handler given 
							Int32Buffer keyTime = new Int32Buffer();
							// Reads the key time through the handle field, which was just set to
							// concHandle. The interval is that time divided by HEARTBEAT_NUMBER,
							// then converted to milliseconds: 10 seconds gives 10/3 = 3, so 3000
							// ms.
							SfntApi.getLSAPIHelper().VLSgetKeyTimeLeftFromHandle(handle, keyTime);
							final int millisecondsKey = (keyTime.get()/HEARTBEAT_NUMBER)*1000;
							LOG.fine("Set Key Time to from handler " + millisecondsKey + " milliseconds");
							hbt.setKeyTime(millisecondsKey);
							
						}

						// make sure to tell the heartbeat we've got a license
						LOG.fine("Start heartbeat");
						// The heartbeat is started only when it is not already running.
						if (hbt != null && ! hbt.isAlive()) {
							hbt.start();
						}
						LOG.fine("Returning concurrent");
						license.setLicenseServer(server);
					}

					// Reached only on success, because each failing branch above continues to the
					// next server.
					return license;
				} catch (LicenseEnforcementException lee) {
					int status = getCaffeErrorCode(lee);
					// In the exception path, a recorded c14 skips to the next server without
					// resetting the contact server.
					if (lastError != null
							&& lastError.equals("c14")) {
						continue;
					} else if (status == -939519987) {
						LOG
								.warning("Found expired concurrent license");
						LOG.severe(lee.getErrorMessage());
						lastError = "c02";
					} else if (status == 5
							|| status == 14
							|| status == 3
							|| status == -939519992) {
						LOG.severe("Error connecting to server "
								+ serv + ": " + status);
						LOG.severe(lee.getErrorMessage());
						lastError = "c03";
					} else if (status == 6) {
						LOG
								.severe("Found concurrent license locked to different node");
						lastError = "c15";
					} else if (status == 18) {
						LOG
								.severe("No license found for feature/version");
						lastError = "c17";
					} else if (status == -939519998
							|| status == -939519994) {
						LOG
								.severe("No licenses available on server "
										+ serv + ": " + status);
						LOG.severe(lee.getErrorMessage());
						lastError = "c14";
					} else {
						LOG
								.severe("Error retrieving concurrent license: "
										+ status);
						LOG.severe(lee.getErrorMessage());
						lastError = "c01";
					}
					// clear the server
					try {
						status = SfntApi.getLSAPIHelper().VLSsetContactServer("no-net");
						if (status == 0) {
							LOG
									.fine("Successfully setting Standalone server back since concurrent response failed");
						}
					} catch (LicenseEnforcementException con) {
						LOG.severe("Error setting back standalone server: "
								+ getCaffeErrorCode(con));
						LOG.severe(con.getErrorMessage());
					}
				}
			}
		}
		// Null when the list is empty or every server failed.
		return license;
	}

	/**
	 * The actual license loading logic is here. This attempts to get a local license,
	 * then a concurrent license, then a migrated license if required.
	 */
	public SDALicense loadLicense() throws SDAException {
		// Becomes true when the local request yields a trial. The trial stays held in localHandle
		// while concurrent and migrated licenses are tried, and is returned only as a last resort.
		boolean foundTrial = false;
		String lastError = null;
		Handle32 localHandle = new Handle32();
		long trialPeriod = 0;
		long expDate = 0;
		// Remembers the requested feature, since fallback may replace feature below. The trial is
		// accepted at the end only when the two still match, ignoring case.
		String appFeatureName = feature;

		if(!initialized) {
			LOG.severe("Attempted to load license before initalizaing license manager");
			throw new IllegalStateException("Attempted to load license before initalizaing license manager");
		}

		// Only one license may be held at a time; the current one must be released first.
		if (isHandleValid(handle)) {
			LOG.severe("Attempted to load license that has been already acquired");
			throw new IllegalStateException("Attempted to load license that has been already acquired");
		}
		// Both branches call getLastFeatureName, which decodes the license file and fills
		// featureList for the later getExpDate check. Only fallback adopts its result.
		if(fallback){
			feature = getLastFeatureName();
			LOG.info("Attempt to acquire license for feature (" + feature + 
					") and version (" + version + ")" );
		}
		else{
			getLastFeatureName();
			LOG.info("Iterating each feature installed to detect the current license");
		}

		// let's check for a local license the easy way - a single, basic request
		try {
			// Check for Grace License first
			if(isGrace){
				// With a grace license installed, concurrent servers are tried before any local
				// request.
				final SDALicense concurrentLicense = loadConcurrentLicense(foundTrial,
						localHandle, lastError);
				if (concurrentLicense != null) {
					this.license = concurrentLicense;
					return this.license;
				}
			}

			// Try the remainder of routine for normal license if
			// required and retrieve local, fixed, trial and 
			// maybe borrowed.

			// point to the local license server
			LOG.fine("Set local server");
			int status = SfntApi.getLSAPIHelper().VLSsetContactServer("no-net");
			if (status != 0) {
				LOG.severe("Error setting local server: " + status);
				lastError = "c01";
			} else {
				// check for a local license
				LOG.fine("Try retrieving local license");
				// Nonzero results map to message codes: expired gives c02, locked to another node
				// c15, time tampering c24, and anything else c11. The later local steps are
				// skipped, but the concurrent search still runs.
				status = SfntApi.getLSAPIHelper().VLS_REQUEST(feature, version, localHandle);
				if (status != 0) {
					if (status == -939519987) {
						LOG.warning("Found expired local license");
						lastError = "c02";
					} else if (status == 6) {
						LOG.severe("Found local license locked to different node");
						lastError = "c15";
					} else if (status == 26) {
						LOG.severe("Detected time tampering");
						lastError = "c24";
					} else {
						LOG.severe("Error retrieving local license: " + status);
						lastError = "c11";
					}
				} else {
					// now disable the autotimer for the single user license
					status = SfntApi.getLSAPIHelper().VLSdisableAutoTimer(localHandle,
							0);
					if (status != 0) {
						LOG.severe("Error disabling auto renewal: " + status);
						lastError = "c01";
					} else {
						// retrieve useful information
						final FeatureInfo featureInfo = new FeatureInfo();
						featureInfo.structSz.set(featureInfo.size());
						status = SfntApi.getLSAPIHelper().VLSgetFeatureInfo(feature, version, 
								0, null, featureInfo);
						if (status != 0) {
							LOG.severe("Error retrieving license info: " + status);
							lastError = "c01";
						} else {
							// lic_type 1 marks a trial. The trial days and expiry are kept for the
							// trial license built at the end.
							foundTrial = (featureInfo.lic_type.get() == 1L);
							LOG.fine("Acquired local " + (foundTrial ? "trial" : "normal") + " license");
							trialPeriod = featureInfo.trial_days_count.get();
							LOG.fine("Acquired trial period " + trialPeriod + " days");
							// getExpDate returns -1 when featureList held both a subscription and
							// a perpetual license. In that case no expiration date is set below.
							expDate = getExpDate(featureInfo.death_day.get());
							LOG.fine("Acquired expiration date " + expDate);
							// all kinds of licenses are available locally
							if (!foundTrial) {
								// look for a companion license
								final String[] info = SDAUtil.getDeviceInfo();
								// Device info with exactly two non-null entries selects a
								// companion license carrying the device number and version.
								if (info != null && info.length==2 && info[0] != null && info[1] != null) {
									handle = localHandle;
									// encapsulate the companion license
									this.license = new SDACompanionLicense();
									license.setDeviceNumber(info[0]);
									license.setDeviceVersion(info[1]);
									// Replaces the expiry with the latest death_day among all
									// licenses installed for the feature, in seconds, before
									// converting it to a Date.
									if(expDate != -1L) {
										expDate= getLongestExpDate();
										license.setExpirationDate(getDateFromSeconds(expDate));
									}
									// success, return the license
									LOG.fine("Returning companion");

								}
								else // Looking for Borrowed Coded License
								{
									// retrieve single application borrow info	
									final CommuterInfo commuterInfo = new CommuterInfo();
									try{	//Checking if commuter License is available - Don't Throw exception if not available	
										// Preset to -1 so that a thrown exception, meaning no
										// borrowed license, falls through to the single license
										// branch.
										status = -1;
										status = SfntApi.getLSAPIHelper().VLSgetCommuterInfo(feature, version, 1, commuterInfo);
									}catch(LicenseEnforcementException lee){
										LOG.fine("No Borrowed License Found");
									}

									if (status == 0) {
										// setCommuterData assigns this.license and the handle, so
										// license is non-null for the expiry step.
										setCommuterData(commuterInfo, localHandle);
										if(expDate != -1L) {
											expDate= getLongestExpDate();
											license.setExpirationDate(getDateFromSeconds(expDate));
										}
										LOG.fine("Returning Concurrent Borrowed");
									}else {
										// fixed single license
										handle = localHandle;
										if(SDALMAccess.isLaptopEnabled()){
											getClassroomSingleInfo();
										}
										// For some locked licenses, getSingleLicense may start an
										// inventory check or exit the process.
										license = getSingleLicense();
										if(expDate != -1L) {
											expDate= getLongestExpDate();
											license.setExpirationDate(getDateFromSeconds(expDate));
										}

										// success, return the license
										LOG.fine("Returning single");
									}
								}
								// Any non-trial local license ends the search and turns off future
								// migration checks.
								disableMigrationCheck();
								return this.license;
							}
							// we found a trial license - stop this logic and move on
						}
					}
				}
			}
		}
		catch(LicenseEnforcementException lee) {
			// Exceptions map to the same codes as statuses, with two additions: an expired license
			// that reads as a trial becomes c18, and status 37 (exhausted trial) also gives c18.
			int status = getCaffeErrorCode(lee);
			if (status == -939519987) {
				LOG.warning("Found expired local license");
				lastError = "c02";
				// see if this is a trial license
				try {
					final FeatureInfo featureInfo = new FeatureInfo();
					featureInfo.structSz.set(featureInfo.size());
					status = SfntApi.getLSAPIHelper().VLSgetFeatureInfo(feature, version, 
							0, null, featureInfo);
					if (status == 0) {
						final boolean trial = (featureInfo.lic_type.get() == 1L);
						LOG.fine("Expired " + (trial ? "trial" : "normal") + " license");
						if (trial) {
							lastError = "c18";
						}
					} else {
						LOG.severe("Error retrieving license info: " + status);
					}
				}
				catch(LicenseEnforcementException lee2) {
					LOG.severe("Error retrieving license info");
					LOG.severe(lee2.getErrorMessage());
				}
			} else if (status == 37) {
				LOG.fine("Exhausted trial license");
				lastError = "c18";
			} else if (status == 6) {
				LOG.severe("Found local license locked to different node");
				lastError = "c15";
			} else if (status == 26) {
				LOG.severe("Detected time tampering");
				lastError = "c24";
			} else {
				LOG.severe("Error retrieving local license: " + status);
				LOG.severe(lee.getErrorMessage());
				lastError = "c11";
			}
		}

		// Switch over into concurrent mode if we're a free floating license or trial
		final SDALicense concurrentLicense = loadConcurrentLicense(foundTrial, localHandle, lastError);
		if (concurrentLicense != null) {
			this.license = concurrentLicense;
			return this.license;
		}

		// See if we have a migrated license
		boolean migrated = true;
		if (isMigrationRequired()) {
			try {
				// A true result means a migration happened, so the local request is repeated.
				// False means there is nothing to migrate, and the check is turned off.
				if (SDAMigrator.migrate(client)) {
					// check for a local license again
					// point to the local license server
					LOG.fine("Set local server");
					int status = SfntApi.getLSAPIHelper().VLSsetContactServer("no-net");
					if (status != 0) {
						LOG.severe("Error setting local server: " + status);
						lastError = "c01";
					} else {
						// check for a local license
						LOG.fine("Try retrieving local license");
						status = SfntApi.getLSAPIHelper().VLS_REQUEST(feature, version, localHandle);
						if (status != 0) {
							if (status == -939519987) {
								LOG.warning("Found expired local license");
								lastError = "c02";
							} else if (status == 6) {
								LOG.severe("Found local license locked to different node");
								lastError = "c15";
							} else if (status == 26) {
								LOG.severe("Detected time tampering");
								lastError = "c24";
							} else {
								LOG.severe("Error retrieving local license: " + status);
								lastError = "c11";
							}
						} else {
							// now disable the autotimer for the single user license
							status = SfntApi.getLSAPIHelper().VLSdisableAutoTimer(localHandle, 0);
							if (status != 0) {
								LOG.severe("Error disabling auto renewal: " + status);
								lastError = "c01";
							} else {
								// retrieve useful information
								final FeatureInfo featureInfo = new FeatureInfo();
								featureInfo.structSz.set(featureInfo.size());
								status = SfntApi.getLSAPIHelper().VLSgetFeatureInfo(feature, version, 0, null, featureInfo);
								if (status != 0) {
									LOG.severe("Error retrieving license info: " + status);
									lastError = "c01";
								} else {
									foundTrial = (featureInfo.lic_type.get() == 1L);
									LOG.fine("Acquired local " + (foundTrial ? "trial" : "normal") + " license");
									trialPeriod = featureInfo.trial_days_count.get();
									LOG.fine("Acquired trial period " + trialPeriod + " days");
									// Unlike the first pass, this uses the raw death_day, without
									// getExpDate or getLongestExpDate.
									expDate = featureInfo.death_day.get();
									LOG.fine("Acquired expiration date " + expDate);
									// all kinds of licenses are now available locally
									if (!foundTrial) {
										// fixed, locked license
										handle = localHandle;
										// encapsulate the single license
										this.license = getSingleLicense();
										
										if (expDate != -1L) {
											license.setExpirationDate(getDateFromSeconds(expDate));
										}
										// success, return the license
										LOG.fine("Returning migrated single");
										disableMigrationCheck();
										return this.license;
									}
									// we found a trial license
								}
							}
						}
					}
				}
				else{
					// migration either has finished or is offline
					disableMigrationCheck();
				}
			}
			catch(LicenseEnforcementException lee) {
				final int status = getCaffeErrorCode(lee);
				LOG.severe("Cannot retrieve migrated license: " + status);
				migrated = false;
			}
			catch(SDAException sdae) {
				migrated = false;
			}
		}
		
		
		// finally, if we have a trial license, return it but alert
		// the user that there is no migrated license we knew about
		if (foundTrial) {
			if (SDALMAccess.isLaptopEnabled()) {
				getClassroomSingleInfo();
			}
			// When fallback switched the feature, the trial belongs to another feature, so c17 is
			// reported.
			if(appFeatureName.equalsIgnoreCase(feature)){				
				handle = localHandle;
				license  = new SDATrialLicense();
				license.setTrialPeriod(trialPeriod);
				if (expDate != -1L) {
					license.setExpirationDate(getDateFromSeconds(expDate));
				}
				if (!migrated) {
					lastError = "c22";
					throw new SDAMigrationException(lastError, license);
				}
				LOG.fine("Returning trial");
				return license;
			} else {
				LOG.severe("No license found for feature/version");
				lastError = "c17";
			}
		}

		// c23 replaces any earlier code, including c17 from a mismatched trial.
		if (!migrated) {
			lastError = "c23";
		}

		// Falls back to c16 when no step recorded a code.
		if (lastError == null) {
			LOG.severe("Error acquiring any license");
			lastError = "c16";
		}
		throw new SDAException(lastError);
	}
	
	
	
	
	/**
	 * Runs the same local request as loadLicense without the grace, concurrent, migration or
	 * fallback steps. It returns only a non-trial local license (companion, borrowed or single)
	 * and throws otherwise. A trial gives c16, since no code was recorded for it.
	 */
	public SDALicense loadLocalLicense() throws SDAException {
		boolean foundTrial = false;
		String lastError = null;
		Handle32 localHandle = new Handle32();
		long trialPeriod = 0;
		long expDate = 0;

		if(!initialized) {
			LOG.severe("Attempted to load license before initalizaing license manager");
			throw new IllegalStateException("Attempted to load license before initalizaing license manager");
		}

		if (isHandleValid(handle)) {
			LOG.severe("Attempted to load license that has been already acquired");
			throw new IllegalStateException("Attempted to load license that has been already acquired");
		}

		LOG.info("Attempt to acquire license for feature (" + feature + ") and version (" + version + ")" );

		// let's check for a local license the easy way - a single, basic request
		try {
			LOG.info("Iterating each feature installed to detect the current license");
			// Called for its side effect: decoding the license file fills featureList for
			// getExpDate.
			getLastFeatureName();

			// Try the remainder of routine for normal license if
			// required and retrieve local, fixed, trial and 
			// maybe borrowed.

			// point to the local license server
			LOG.fine("Set local server");
			int status = SfntApi.getLSAPIHelper().VLSsetContactServer("no-net");
			if (status != 0) {
				LOG.severe("Error setting local server: " + status);
				lastError = "c01";
			} else {
				// check for a local license
				LOG.fine("Try retrieving local license");
				status = SfntApi.getLSAPIHelper().VLS_REQUEST(feature, version, localHandle);
				if (status != 0) {
					if (status == -939519987) {
						LOG.warning("Found expired local license");
						lastError = "c02";
					} else if (status == 6) {
						LOG.severe("Found local license locked to different node");
						lastError = "c15";
					} else if (status == 26) {
						LOG.severe("Detected time tampering");
						lastError = "c24";
					} else {
						LOG.severe("Error retrieving local license: " + status);
						lastError = "c11";
					}
				} else {
					// now disable the autotimer for the single user license
					status = SfntApi.getLSAPIHelper().VLSdisableAutoTimer(localHandle,
							0);
					if (status != 0) {
						LOG.severe("Error disabling auto renewal: " + status);
						lastError = "c01";
					} else {
						// retrieve useful information
						final FeatureInfo featureInfo = new FeatureInfo();
						featureInfo.structSz.set(featureInfo.size());
						status = SfntApi.getLSAPIHelper().VLSgetFeatureInfo(feature, version, 
								0, null, featureInfo);
						if (status != 0) {
							LOG.severe("Error retrieving license info: " + status);
							lastError = "c01";
						} else {
							foundTrial = (featureInfo.lic_type.get() == 1L);
							LOG.fine("Acquired local " + (foundTrial ? "trial" : "normal") + " license");
							trialPeriod = featureInfo.trial_days_count.get();
							LOG.fine("Acquired trial period " + trialPeriod + " days");
							expDate = getExpDate(featureInfo.death_day.get());
							LOG.info("Acquired expiration date " + expDate);
							// all kinds of licenses are available locally
							if (!foundTrial) {
								// look for a companion license
								final String[] info = SDAUtil.getDeviceInfo();
								if (info != null && info.length==2 && info[0] != null && info[1] != null) {
									handle = localHandle;
									// encapsulate the companion license
									this.license = new SDACompanionLicense();
									license.setDeviceNumber(info[0]);
									license.setDeviceVersion(info[1]);
									if(expDate != -1L) {
										// During activation the expiry comes from decoding the
										// license file instead, which also turns perpetual years
										// into no date.
										if (ActivationGuiUtils.isActivatingProcess()) 
											decodeExpDate();
										else{
											expDate= getLongestExpDate();
											license.setExpirationDate(getDateFromSeconds(expDate));
										}
									}
									// success, return the license
									LOG.fine("Returning companion");

								}
								else // Looking for Borrowed Coded License
								{
									// retrieve single application borrow info	
									final CommuterInfo commuterInfo = new CommuterInfo();
									try{	//Checking if commuter License is available - Don't Throw exception if not available	
										status = -1;
										status = SfntApi.getLSAPIHelper().VLSgetCommuterInfo(feature, version, 1, commuterInfo);
									}catch(LicenseEnforcementException lee){
										LOG.fine("No Borrowed License Found");
									}

									if (status == 0) {
										setCommuterData(commuterInfo, localHandle);
										if(expDate != -1L) {
											expDate= getLongestExpDate();
											license.setExpirationDate(getDateFromSeconds(expDate));
										}
										LOG.fine("Returning Concurrent Borrowed");
									}else {
										// fixed single license
										handle = localHandle;
										license = getSingleLicense();
										if(expDate != -1L) {
											if (ActivationGuiUtils.isActivatingProcess()){
												decodeExpDate();
											}
											else{
												expDate= getLongestExpDate();
												license.setExpirationDate(getDateFromSeconds(expDate));
											}
										}

										// success, return the license
										LOG.info("Returning single");
									}
								}
								disableMigrationCheck();
								return this.license;
							}
							// we found a trial license - stop this logic and move on
						}
					}
				}
			}
		}
		catch(LicenseEnforcementException lee) {
			int status = getCaffeErrorCode(lee);
			if (status == -939519987) {
				LOG.warning("Found expired local license");
				lastError = "c02";
				// see if this is a trial license
				try {
					final FeatureInfo featureInfo = new FeatureInfo();
					featureInfo.structSz.set(featureInfo.size());
					status = SfntApi.getLSAPIHelper().VLSgetFeatureInfo(feature, version, 
							0, null, featureInfo);
					if (status == 0) {
						final boolean trial = (featureInfo.lic_type.get() == 1L);
						LOG.fine("Expired " + (trial ? "trial" : "normal") + " license");
						if (trial) {
							lastError = "c18";
						}
					} else {
						LOG.severe("Error retrieving license info: " + status);
					}
				}
				catch(LicenseEnforcementException lee2) {
					LOG.severe("Error retrieving license info");
					LOG.severe(lee2.getErrorMessage());
				}
			} else if (status == 37) {
				LOG.fine("Exhausted trial license");
				lastError = "c18";
			} else if (status == 6) {
				LOG.severe("Found local license locked to different node");
				lastError = "c15";
			} else if (status == 26) {
				LOG.severe("Detected time tampering");
				lastError = "c24";
			} else {
				LOG.severe("Error retrieving local license: " + status);
				LOG.severe(lee.getErrorMessage());
				lastError = "c11";
			}
		}

		if (lastError == null) {
			LOG.severe("Error acquiring any license");
			lastError = "c16";
		}
		throw new SDAException(lastError);
	}
	
	
	/**
	 * Repeats the local request but returns only a trial license. A non-trial local result records
	 * no code and ends in c16.
	 */
	public SDALicense loadTrialLicense() throws SDAException {
		boolean foundTrial = false;
		String lastError = null;
		Handle32 localHandle = new Handle32();
		long trialPeriod = 0;
		long expDate = 0;

		if(!initialized) {
			LOG.severe("Attempted to load license before initalizaing license manager");
			throw new IllegalStateException("Attempted to load license before initalizaing license manager");
		}

		if (isHandleValid(handle)) {
			LOG.severe("Attempted to load license that has been already acquired");
			throw new IllegalStateException("Attempted to load license that has been already acquired");
		}

		LOG.fine("Attempt to acquire license for feature (" + feature + ") and version (" + version + ")" );

		// let's check for a local license the easy way - a single, basic request
		try {

			// point to the local license server
			LOG.fine("Set local server");
			int status = SfntApi.getLSAPIHelper().VLSsetContactServer("no-net");
			if (status != 0) {
				LOG.severe("Error setting local server: " + status);
				lastError = "c01";
			} else {
				// check for a local license
				LOG.fine("Try retrieving local license");
				status = SfntApi.getLSAPIHelper().VLS_REQUEST(feature, version, localHandle);
				if (status != 0) {
					if (status == -939519987) {
						LOG.warning("Found expired local license");
						lastError = "c02";
					} else if (status == 6) {
						LOG.severe("Found local license locked to different node");
						lastError = "c15";
					} else if (status == 26) {
						LOG.severe("Detected time tampering");
						lastError = "c24";
					} else {
						LOG.severe("Error retrieving local license: " + status);
						lastError = "c11";
					}
				} else {
					// now disable the autotimer for the single user license
					status = SfntApi.getLSAPIHelper().VLSdisableAutoTimer(localHandle,
							0);
					if (status != 0) {
						LOG.severe("Error disabling auto renewal: " + status);
						lastError = "c01";
					} else {
						// retrieve useful information
						final FeatureInfo featureInfo = new FeatureInfo();
						featureInfo.structSz.set(featureInfo.size());
						status = SfntApi.getLSAPIHelper().VLSgetFeatureInfo(feature, version, 
								0, null, featureInfo);
						if (status != 0) {
							LOG.severe("Error retrieving license info: " + status);
							lastError = "c01";
						} else {
							foundTrial = (featureInfo.lic_type.get() == 1L);
							LOG.fine("Acquired local " + (foundTrial ? "trial" : "normal") + " license");
							trialPeriod = featureInfo.trial_days_count.get();
							LOG.fine("Acquired trial period " + trialPeriod + " days");
							// Uses the raw death_day, without the feature list check.
							expDate = featureInfo.death_day.get();
							LOG.fine("Acquired expiration date " + expDate);
							if (foundTrial) {
								handle = localHandle;
								// trial license
								license  = new SDATrialLicense();
								license.setTrialPeriod(trialPeriod);
								if (expDate != -1L) {
									license.setExpirationDate(getDateFromSeconds(expDate));
								}
								// success, return the license
								LOG.fine("Returning trial");
								return license;
							}
							// we found a non-trial license - stop this logic and move on
						}
					}
				}
			}
		}
		catch(LicenseEnforcementException lee) {
			int status = getCaffeErrorCode(lee);
			if (status == -939519987) {
				LOG.warning("Found expired local license");
				lastError = "c02";
				// see if this is a trial license
				try {
					final FeatureInfo featureInfo = new FeatureInfo();
					featureInfo.structSz.set(featureInfo.size());
					status = SfntApi.getLSAPIHelper().VLSgetFeatureInfo(feature, version, 
							0, null, featureInfo);
					if (status == 0) {
						final boolean trial = (featureInfo.lic_type.get() == 1L);
						LOG.fine("Expired " + (trial ? "trial" : "normal") + " license");
						if (trial) {
							lastError = "c18";
						}
					} else {
						LOG.severe("Error retrieving license info: " + status);
					}
				}
				catch(LicenseEnforcementException lee2) {
					LOG.severe("Error retrieving license info");
					LOG.severe(lee2.getErrorMessage());
				}
			} else if (status == 37) {
				LOG.fine("Exhausted trial license");
				lastError = "c18";
			} else if (status == 6) {
				LOG.severe("Found local license locked to different node");
				lastError = "c15";
			} else if (status == 26) {
				LOG.severe("Detected time tampering");
				lastError = "c24";
			} else {
				LOG.severe("Error retrieving local license: " + status);
				LOG.severe(lee.getErrorMessage());
				lastError = "c11";
			}
		}

		if (lastError == null) {
			LOG.severe("Error acquiring any license");
			lastError = "c16";
		}
		throw new SDAException(lastError);
	}
	


	public void releaseLicense() throws SDAException {
		LOG.info("Try releasing license");

		// The heartbeat is stopped first, so it does not keep running against a handle that is
		// about to be released.
		if (hbt != null && hbt.isAlive()) {
			hbt.shutdown();
			hbt.interrupt();
		}

		// The license reference is cleared before the release call, so it is null even if
		// releasing fails. With no license held, nothing is released.
		if (license != null) {
			license = null;
			try {
				LOG.info("call LSAPIHelper.VLS_RELEASE for license handle: " + handle);
				int status = SfntApi.getLSAPIHelper().VLS_RELEASE(handle);
				LOG.info("LSAPIHelper.VLS_RELEASE, status: " + status);
				if (status != 0) {
					LOG.severe("Error releasing license: " + status);
					throw new SDALoaderException("c01");
				}

				LOG.info("Released license");
			}
			catch(LicenseEnforcementException lee) {
				LOG.severe("Error releasing current license: " + lee.getErrorCode());
				LOG.severe(lee.getErrorMessage());
				throw new SDAException("c01");
			}
		}
	}

	/**
	 * Swaps the held license for the locally installed borrowed one: releases the current handle,
	 * then loads the local license. If that fails, it returns the commuter code and acquires a
	 * concurrent license again. That recovery still ends in an SDAException; if it also fails, an
	 * error is shown and the JVM exits.
	 */
	public void loadBorrowLicense() throws SDAException {
		// first, release the license
		try {
			LOG.finest("call LSAPIHelper.VLS_RELEASE for license handle: " + handle);
			// The release comes before loadLocalLicense, because that load refuses to run while
			// the handle is valid.
			int status = SfntApi.getLSAPIHelper().VLS_RELEASE(handle);
			LOG.finest("LSAPIHelper.VLS_RELEASE, status: " + status);
			if (status != 0) {
				LOG.severe("Error releasing license: " + status);
				throw new SDALoaderException("c01");
			}

			LOG.finest("Released license");
			if (license != null) {
				license = null;
			}
		}
		catch(LicenseEnforcementException lee) {
			LOG.severe("Error releasing current license: " + lee.getErrorCode());
			LOG.severe(lee.getErrorMessage());
			throw new SDAException("c01");
		}

		// now loading the local license machine code for borrow license
		try {
			loadLocalLicense();
			// release heartbeat if it already exists within local license
			if (hbt != null && hbt.isAlive()) {
				hbt.shutdown();
				hbt.interrupt();
			}
		} catch (SDAException e) {
			LOG.severe("Error loading borrowed license: \n" + e.getMsgCode());
			try {
				// release commuter code
				LOG.finest("Release commuter code and load concurrent license instead");
				int status = SfntApi.getLSAPIHelper().VLSuninstallAndReturnCommuterCode(
						SDALMAccess.getFeature(),SDALMAccess.getVersion(),
						"Returning commuter code");
				if (status != 0) {
					LOG.info("Error returning commuter code");
				}
			}catch(LicenseEnforcementException e1){
				LOG.severe("Error releasing commuter code: \n" + e1.getErrorMessage());
			}
			try{
				// then acquiring concurrent application license again
				loadLicense();
			}catch(SDAException e2){
				LOG.severe("Error loading concurrent license: \n" + e2.getMsgCode());
				// The dialog shows the message for the concurrent failure code before the manager
				// shuts down and the JVM exits with -1.
				CustomWizard.displayStandardErrorWithContactTI(null, e2.getMsgCode(), ActivationGuiUtils.getAppTitle() + " - " + SDAMessages.getMessage(e2.getMsgCode()), null, e2.getMsgCode());

				// clean up the license manager and shut down the JVM
				shutdown();
				System.exit(-1);
			}
			LOG.finest("Concurrent license was obtained instead");
			// Thrown even though a concurrent license is now held, so the caller learns the
			// borrowed license could not be used.
			throw new SDAException("Concurrent license was obtained instead");
		}
	}

	// switch-to-network flag passed to LSUpdate; -1 until the first update has been made
	private int ulGraceSwitchToNetwork = -1;

	static {
		// Decoded feature names paired with the application feature each stands for.
		// getLastFeatureName compares the mapped value with feature, ignoring case.
		hash.put("TI-NspSEch", "TI-NspireSE");
		hash.put("TI-NspTEch", "TI-NspireTE");
		hash.put("TI-NspCASSEch", "TI-NspireCASSE");
		hash.put("TI-NspCASTEch", "TI-NspireCASTE");
		hash.put("TI-NspNavLTch", "TI-NspNavLT");
		hash.put("TI-NspNavHHch", "TI-NspNavHH");
	}

	/**
	 * Renews through LSUpdate and either returns 0 or throws. A nonzero status becomes an
	 * exception carrying the library's message text, and every failure is rethrown with
	 * ":VLS_UPDATE" appended. An unexpected exception keeps the last status, which is 0 if
	 * LSUpdate itself threw.
	 */
	private int updateLicense(Handle32 handle) throws LicenseEnforcementException{
		int status = 0;
		try{
			LOG.fine("Updating license");
			status = SfntApi.getLSAPIHelper().LSUpdate(handle, ulGraceSwitchToNetwork, null, null, null);
			// after the first update, set this for all future calls
			ulGraceSwitchToNetwork = 1;
			LOG.fine("after LSUpdate:" + status);
			if (status != 0) {
				final NativeStringBuffer buffer = new NativeStringBuffer();
				// Up to 1024 characters of the library's text for the status become the exception
				// message.
				SfntApi.getLSAPIHelper().LSGetMessage(null ,status,buffer,1024);
				throw new LicenseEnforcementException(status,buffer.buffer.get());
			}
			return status;
		}catch (LicenseEnforcementException lee){
			LOG.fine("updateLicense LicenseEnforcementException:" + lee.getErrorMessage());
			throw new LicenseEnforcementException(lee.getErrorCode(),lee.getErrorMessage()+":VLS_UPDATE");
		}catch (Exception e){
			LOG.fine("updateLicense Exception:" + e.getMessage());
			throw new LicenseEnforcementException(status,e.getMessage() + ":VLS_UPDATE");
		}
	}

	/**
	 * Attempts to verify the current license is still valid and licensing server is available.
	 * 
	 */
	public boolean revalidateLicense() throws SDAException {
		LOG.finest("Try revalidating license");
		boolean result = false;

		if (!initialized) {
			LOG.severe("Attempted to revalidate license before initalizaing license manager");
			throw new IllegalStateException("Attempted to revalidate license before initalizaing license manager");
		}

		// Requires a loaded, valid handle; revalidating after a release raises
		// IllegalStateException.
		if (!isHandleValid(handle)) {
			LOG.severe("Attempted to revalidate license that has not been loaded");
			throw new IllegalStateException("Attempted to revalidate license that has not been loaded");
		}

		LOG.finest("Try renewing license from " + (server != null ? server : "local"));
		int status;
		try {
			status = updateLicense(handle);
			if (status != 0) {
				if (status == -939519987) {
					LOG.warning("Found expired license");
					throw new SDAExpirationException("c02");
				}
				else {
					LOG.severe("Error renewing license from " + 
							(server != null ? server : "local") + ": " + status);
					throw new SDAException("c03");
				}
			}

			LOG.finest("call LSAPIHelper.VLSgetRenewalStatus");
			// Renewal status 21 or 22 counts as renewed. The expiry code gives
			// SDAExpirationException c02, and anything else gives c03.
			status = SfntApi.getLSAPIHelper().VLSgetRenewalStatus();
			LOG.finest("LSAPIHelper.VLSgetRenewalStatus, status: " + status);
			if (status == 21 || status == 22) {
				result = true;
			}
			else if (status == -939519987) {
				LOG.warning("License has expired");
				throw new SDAExpirationException("c02");
			}
			else {
				LOG.severe("Error renewing license from " + 
						(server != null ? server : "local") + ": " + status);
				throw new SDAException("c03");
			}
		}
		catch(LicenseEnforcementException lee) {
			// Exception codes are normalised first, so an expiry reported only through the message
			// still yields c02.
			status = getCaffeErrorCode(lee);
			if (status == -939519987) {
				LOG.warning("Found expired license");
				throw new SDAExpirationException("c02");
			}
			else {
				LOG.severe("Error renewing license from " + 
						(server != null ? server : "local") + ": " + status);
				LOG.severe(lee.getErrorMessage());
				throw new SDAException("c03");
			}
		}
		LOG.finest("revalidation result: " + result);
		// Classroom info is refreshed for the kind of license held: borrowed first, then
		// concurrent, else single.
		if(SDALMAccess.isLaptopEnabled()){
			if(hasBorrowedLicense()){
				getClassroomBorrowedInfo();
			}	
			else if(hasConcurrentLicense()){
				getClassroomConcurrentInfo();
			}	
			else{
				getClassroomSingleInfo();
			}
		}
		return result;
	}

	public String getVersionString() {
		return "Vendor 1";							
	}

	public boolean isValidLicense() {
		return isHandleValid(handle);
	}

	public void shutdown() throws SDAException {
		LOG.finest("Try shutting down license manager");

		if (!initialized) {
			// nothing to shutdown because it never happened
			return;
		}
		try {
			SfntApi.getLSAPIHelper().VLS_CLEANUP();
			LOG.finest("License manager has been shutdown");
		}
		catch(LicenseEnforcementException lee) {
			LOG.severe("Error cleaning up license manager: " + lee.getErrorCode());
			LOG.severe(lee.getErrorMessage());
			throw new SDAException("c01");
		}
		finally {
			// Runs even when cleanup throws, so the superclass is always shut down and the next
			// initialize redoes the setup.
			super.shutdown();
			initialized = false;
		}
	}

	public int getLicenseHandle() {
		// Returns the raw handle value, or -1 when no valid license is held.
		if (isHandleValid(handle)) {
			LOG.fine("handle.handle.get() *****  " + handle.handle.get()); 
			return handle.handle.get();
		}
		else {
			return -1;
		}
	}

	/**
	 * Non-Mac setup: the bundled properties go to the library unchanged, except for the optional
	 * client library override.
	 */
	private void loadVendorConfig() throws IOException, LicenseEnforcementException {
		// load the license library properties
		final Properties props = loadVendorProperties();
		if(libPath != null && libPath.length()>0){
			props.setProperty("rms.client.library.name", libPath);
		}
		// initialise the library
		SfntApi.getLSAPIHelper().init(props);
	}

	/**
	 * Reads the vendor configuration resource named by SDAProperties from the classpath; the
	 * resource must exist for load to succeed.
	 */
	private Properties loadVendorProperties() throws IOException {
		final InputStream is = getClass().getResourceAsStream(SDAProperties.getVendor1ConfigPath());

		final Properties props = new Properties();
		props.load(is);
		return props;
	}

	/**
	 * Status 41 from the handle status query, whether returned or carried by an exception, is the
	 * only result counted as valid. Any other status or exception means no license is held.
	 */
	private boolean isHandleValid(Handle32 handle) {
		LOG.finest("Try validating license handle");

		boolean valid = false;

		try {
			LOG.finest("call LSAPIHelper.VLSgetHandleStatus for license handle: " + handle);
			int status = SfntApi.getLSAPIHelper().VLSgetHandleStatus(handle);
			LOG.finest("LSAPIHelper.VLSgetHandleStatus, status: " + status);
			if (status == 41) {
				valid = true;
			}
		}
		catch(LicenseEnforcementException lee) {
			if(lee.getErrorCode() == 41) {
				valid = true;
			}
		}
		LOG.finest("isHandleValid valid: " + valid);

		return valid;
	}

	/**
	 * Clears the stored migrate flag once a usable license is found; preference errors are only
	 * logged.
	 */
	private void disableMigrationCheck() {
		try {
			if (SDAPrefRules.isCheckToMigrate()) {
				SDAPrefRules.setCheckToMigrate(false);
			}
		}
		catch(SDAPreferencesException pe) {
			LOG.severe("Error disabling flag for migration check: " + pe.getMessage());
		}
	}

	/**
	 * Defaults to true when the preference cannot be read, so a migration attempt still runs.
	 */
	private boolean isMigrationRequired() {
		boolean result = true;

		try {
			result = SDAPrefRules.isCheckToMigrate();
		}
		catch(SDAPreferencesException pe) {
			LOG.severe("Error retrieving check to migrate flag: " + pe.getMessage());
		}
		LOG.finest("isMigrationRequired: " + result);
		return result;
	}


	/**
	 * Returns the exception's code or, when that is 0, the number inside the first [ ] pair of its
	 * message. Hex values are read as unsigned 32-bit and cast back to int, keeping the low 32
	 * bits: "[0xFFFFFFFF]" gives -1, "[0x1A]" gives 26, and "[26]" parses directly. A message
	 * without brackets or with bad digits leaves 0.
	 */
	private static int getCaffeErrorCode(LicenseEnforcementException lee) {
		int code = lee.getErrorCode();
		if (code == 0) {
			// a zero error code may carry the actual code in the message
			// in the format [number] or [0xhex]
			try {
				final String s = lee.getErrorMessage();
				final int openBracket = s.indexOf("[");
				final int closeBracket = s.indexOf("]");
				String digits = s.substring(openBracket + 1, closeBracket);
				if (digits.startsWith("0x")) {
					digits = digits.substring(2);
					final long value = Long.parseLong(digits, 16);
					code = (int)(value - 0x100000000L);
				} else {
					code = Integer.parseInt(digits);
				}
			}
			catch(Exception e) {
			}
		}
		return code;
	}

	/**
	 * Treats the value as seconds since the Java epoch: 86400 becomes 86400000 ms, one day after
	 * it.
	 */
	private static Date getDateFromSeconds(long seconds) {
		final long millis = seconds * 1000;
		final Date date = new Date(millis);
		return date;
	}

	@Override
	public boolean isConnectedToServer() {
		if (!license.isConcurrent())
			return false;
		boolean result = false;
		int status = -1;
		final String server = license.getLicenseServer();
		try {
			status = SfntApi.getLSAPIHelper().VLSgetServInfo(server, new ServerInfo(), null, null);
		}catch (LicenseEnforcementException e) {
			LOG.info("Error Contacting Server");
			LOG.finest(" : " + server);
		}
		if (status == 0) {
			result = true;
		}
		return result;
	}

	@Override
	public boolean isBorrowingEnabled() {
		// Vendor 1 borrowing enable (with commuter keys left > 0)
		return (commuterKeys > 0);
	}

	/**
	 * Returns the given expiry, or -1 when setFeatureDirty finds both a subscription and a
	 * perpetual license among the decoded ones. The feature list is consumed on the first call, so
	 * later calls reuse the stored flag.
	 */
	private long getExpDate(long expDate) {
		long expiration = -1L;
		setFeatureDirty();
		if(!isFeatureDirty){
			expiration = expDate;
		}
		return expiration;
	}

	/**
	 * With a grace license, the current feature is returned unchanged. Otherwise the license file
	 * is decoded, and the decoded name is returned only when hash maps it to the current feature,
	 * ignoring case. Unknown names and decode failures give the current feature.
	 */
	public String getLastFeatureName() {
		if(isGrace){
			return feature;
		}
		final String result = getLicenseValue( new File(SDAUtil.getLicenseFile()));
		final String nameFromLicenseFile = decodeLicense(result);	
		if (hash.get(nameFromLicenseFile) == null || !hash.get(nameFromLicenseFile).equalsIgnoreCase(feature))
			return feature;
		else
			return nameFromLicenseFile;
	}
	
	/**
	 * Decodes every line of the file, each one adding to featureList. Returns the first two tokens
	 * of the last line, split on single whitespace characters and joined by a space. A missing
	 * file or a last line with fewer than two tokens is logged and yields an empty string.
	 */
	private String getLicenseValue(File licenseFile) {
		String licenseValue = "";		
		try{
			FileInputStream fstream = new FileInputStream(licenseFile.getAbsoluteFile());
			DataInputStream in = new DataInputStream(fstream);
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			String currentLicense = "";
			String strLine;
			while ((strLine = br.readLine()) != null)   {
				currentLicense=strLine;
				decodeLicense(currentLicense);
			}
			final String licenseParts[] = currentLicense.split("\\s");
			licenseValue = licenseParts[0] + " " + licenseParts[1];
			LOG.finest("license value: " + licenseValue);
			in.close();
		}catch (Exception e){//Catch exception if any
			LOG.finest("Error: " + e.getMessage());
		}
		return licenseValue;
	}
	
	/**
	 * Decodes one license string and returns its feature name, or the current feature when
	 * decoding fails. The decode library is set up only on the first call, and a failed
	 * initialization exits the process. A successful decode also records the kind of license in
	 * featureList.
	 */
	public String decodeLicense(final String result ) {
		final CodeT codeT = new CodeT(true);
		final Handle32 handleF = new Handle32();
		String licenseResult = feature;
		LOG.finest("Decoding license");
		int status = 0;
		if(!SfntInitialized){
			try{
				Properties props = null;
				if(ActivationGuiUtils.isMac()){
				 	final String libPath = System.getProperty("java.library.path");
				 	String absloutePath = convertAbsPathToLicenseFiles(libPath);
					props = loadSfntPropertiesWithFullPath(absloutePath);
					
				}else{
					props = loadVendorProperties();
				}
				LOG.severe("Properties : " + props);
				SfntApi.getLSDCODEAPIHelper().init(props);
				try{
					status = SfntApi.getLSDCODEAPIHelper().VLScgInitialize(handleF);
				}catch (LicenseDecodeException e) {
					LOG.info("Cannot initialize license generation library with message:"+e.getErrorMessage());
					LOG.info("Cannot initialize license generation library with error-code:"+e.getErrorCode());
					System.exit(1);
				}
			}catch (Exception e) {
				LOG.severe("Error decoding license: " + e.getMessage());
			}
			SfntInitialized = true;
		}
		try{
			try{
				final NativeStringBuffer decode_string = new NativeStringBuffer();
				final Int32Buffer len = new Int32Buffer();
				len.set(decode_string.size());
				status = SfntApi.getLSDCODEAPIHelper().VLScgDecodeLicenseExt(handleF,result,decode_string,len,codeT);
				if(status == 0)
				{
					licenseResult = codeT.feature_name.get();
					getCurrentLicense(codeT);
				}
			}catch (LicenseDecodeException e){
				LOG.info("Could not decode license, with message:"+e.getErrorMessage());
				LOG.info("Could not decode license, with error-code:"+e.getErrorCode());
			}
		}catch (Exception e) {
			LOG.severe("Error decoding license: " + e.getMessage());
		}
		return licenseResult;
	}

	/**
	 * Scans featureList, then drops it. The dirty flag is set only when at least one subscription
	 * and one permanent entry were seen; an entry that is both counts as subscription only.
	 */
	private void setFeatureDirty() {
		if(null == featureList)
			return;
		boolean subscriptionLicenseFound = false;
		boolean perpetualLicenseFound = false;
		for(SDALicense license:featureList){
			if(license.isSubscription()) {
				subscriptionLicenseFound = true;
			}
			else if(license.isPermanent()) {
				perpetualLicenseFound = true;
			}
		}
		featureList = null;
		if(subscriptionLicenseFound && perpetualLicenseFound){
			isFeatureDirty = true;
		}
		LOG.fine("Is feature dirty? " + isFeatureDirty);
	}

	/**
	 * Sorts a decoded license. Trial days above 0 with a zero first locking criterion give a
	 * trial. Otherwise a death year below 2500, such as 2030, gives a single license with its
	 * expiration set to now, and 2500 or later gives a permanent single license.
	 */
	private void getCurrentLicense(CodeT codeT) {
		if(null == featureList)
			featureList = new ArrayList<SDALicense>();
		final long trialDaysCount = codeT.trialDaysCount.get();
		final long deathYear = codeT.death_year.get();
		final long clientSecret1 = codeT.client_locking_crit[0].get();
		if(trialDaysCount> 0 && clientSecret1 ==0)
		{
			final SDALicense currentLicense = new  SDATrialLicense();
			featureList.add(currentLicense);
		}
		else if(deathYear < PERPETUAL_YEAR)
		{
			final SDALicense currentLicense = new SDASingleLicense();
			currentLicense.setExpirationDate(new Date());
			featureList.add(currentLicense);
		}
		else
		{
			final SDALicense currentLicense = new SDASingleLicense(); 
			currentLicense.setPermanent(true);
			featureList.add(currentLicense);
		}
	}
	
	/**
	 * Sets up a borrowed concurrent license from the given commuter info.
	 * 
	 * @param commuterInfo
	 * @param localHandle
	 * @return SDALicense
	 */
	private SDALicense setCommuterData(CommuterInfo commuterInfo, Handle32 localHandle) {
    
		String server = commuterInfo.issuing_server.get();
        
        // The borrowed license keeps the local handle, so revalidation and release act on it, and
        // this path starts no heartbeat.
        handle = localHandle;
        license = new SDAConcurrentLicense();
        license.setBorrowedLicense(true);
        license.setLicenseServer(server);
        if(SDALMAccess.isLaptopEnabled()){
        	getClassroomBorrowedInfo();
        }
        LOG.fine("Returning Concurrent Borrowed");
		return license;
	}

	/**
	 * Returns the latest expiration date among the licenses installed for the feature.
	 * 
	 * @throws LicenseEnforcementException
	 */
	private long getLongestExpDate() throws LicenseEnforcementException {
		
		// Library code treated as the end of the installed licenses; any other exception code is
		// rethrown.
		final int noMoreLicenseError = 139;
		
		int statusSubs = -939519985;
		
		final NativeStringBuffer licenseHash = new NativeStringBuffer();
		licenseHash.buffer.set("");
		
		// Walks installed license indexes from 0 upward, keeping the largest death_day, and stops
		// on the first nonzero status or on code 139. Expiries of 100, 300 and 200 give 300; with
		// none, the result is 0.
		int licenseIndex = 0;
		
		final VLSLicenseInfo licInfo = new VLSLicenseInfo();
		licInfo.structSz.set(licInfo.size());
		long expSubs = 0;
		
		do{
			try {
				statusSubs = 
					SfntApi.getLSAPIHelper().VLSgetLicenseInfoExt(feature, version, null, 0, licenseHash, licenseHash.size, licenseIndex++, licInfo);
	
				if(statusSubs == 0) {
					if(licInfo.death_day.get() > expSubs) {
						expSubs = licInfo.death_day.get();
					}
				}
			}
			catch(LicenseEnforcementException e) {
				if(e.getErrorCode() == noMoreLicenseError) {
					statusSubs = -939519985;
					
				}
				else {
					throw new LicenseEnforcementException(e.getErrorCode(), e.getErrorMessage());
				}
			}
		} while(statusSubs == 0);
		return expSubs;
	}
	
	
	/**
	 * Decode License only to get expiration date from the decoded feature
	 */
	
	public void decodeExpDate() {
		// Decodes the last line of the license file and writes its expiry into license, which must
		// already be set. A death year of 2500 or later clears the expiration. Unlike
		// decodeLicense, the setup here always uses the properties without Mac path rewriting.
		final CodeT codeT = new CodeT(true);
		final Handle32 handleF = new Handle32();
		LOG.finest("Decoding license to get Expiration Date for activation process");
		int status = 0;
		if(!SfntInitialized){
			try{
				final Properties props = loadVendorProperties();
				LOG.severe("Properties : " + props);
				SfntApi.getLSDCODEAPIHelper().init(props);
				try{
					status = SfntApi.getLSDCODEAPIHelper().VLScgInitialize(handleF);
				}catch (LicenseDecodeException e) {
					LOG.info("Cannot initialize license generation library with message:"+e.getErrorMessage());
					LOG.info("Cannot initialize license generation library with error-code:"+e.getErrorCode());
					System.exit(1);
				}
			}catch (Exception e) {
				LOG.severe("Error decoding license: " + e.getMessage());
			}
			SfntInitialized = true;
		}
		try{
			try{
				final NativeStringBuffer decode_string = new NativeStringBuffer();
				final Int32Buffer len = new Int32Buffer();
				len.set(decode_string.size());
				final String result = getLicenseValue( new File(SDAUtil.getLicenseFile()));
				status = SfntApi.getLSDCODEAPIHelper().VLScgDecodeLicenseExt(handleF,result,decode_string,len,codeT);
				if(status == 0)
				{
					final Calendar expDate = Calendar.getInstance();
					// Year, month and day are passed as decoded, and the time of day keeps the
					// current clock time.
					expDate.set((int)codeT.death_year.get(), (int)codeT.death_month.get(), (int)codeT.death_day.get());
					LOG.fine("expiration calendar " + "decodeExpDate " + expDate.get(Calendar.YEAR));
					if(expDate.get(Calendar.YEAR) < PERPETUAL_YEAR){
						license.setExpirationDate(expDate.getTime());	
					}else{ 
						license.setExpirationDate(null);
					} 
				}
			}catch (LicenseDecodeException e){
				LOG.info("Could not decode license, with message:"+e.getErrorMessage());
				LOG.info("Could not decode license, with error-code:"+e.getErrorCode());
			}
		}catch (Exception e) {
			LOG.severe("Error decoding license: " + e.getMessage());
		}
	}

	/**
	 * Always returns a new single license. When the lock info starts with "400", the first =word=
	 * token in vendor_info is looked up through claimLookup; "x=AB12=y" gives "AB12". A non-empty
	 * result starts a background inventory check, while an empty or null one shows c25 and exits
	 * the JVM. Library errors are only logged.
	 */
	private SDASingleLicense getSingleLicense() {
		String criteria = "";
		final FeatureInfo featureInfo = new FeatureInfo();
		featureInfo.structSz.set(featureInfo.size());
		try {
			SfntApi.getLSAPIHelper().VLSgetFeatureInfo(feature, version, 
					0, null, featureInfo);
			String vendor_info = featureInfo.vendor_info.get();
			criteria = featureInfo.cl_lock_info.get();
			if(criteria != null && criteria.startsWith("400")){
				String resultString=null;
				final Pattern regex = Pattern.compile("=\\w+=");
				final Matcher regexMatcher = regex.matcher(vendor_info);
				if(regexMatcher.find())
				{
					resultString = regexMatcher.group();
				}
				if(resultString!=null)
				{
					resultString=resultString.replace("=", "");
					final String lookup = claimLookup(resultString);
					if(lookup != null && !lookup.equals(""))
					{
						new Thread(new InventoryThread(lookup)).start();
					}
					else
					{
						CustomWizard.displayStandardErrorWithContactTI(null, SDAMessages.getMessage("c25"), "c25");
						System.exit(-1);
					}
				}
			}
		} catch (LicenseEnforcementException e) {
			LOG.finest("Error while decoding Single License");
		}
		// fixed, locked single license
		return new SDASingleLicense();
	}

	/**
	 * Runs the inventory for a serial after a random delay below seconds*1000 ms, so 0 to 299999
	 * ms. An interrupt ends the wait early, and the inventory still runs.
	 */
	class InventoryThread implements Runnable{

		int seconds = 300;
		String serial;
		public InventoryThread(String serial)
		{
			this.serial=serial;
		}
		@Override
		public void run() {
			final Random random = new Random();
			LOG.finest("Inventory check started");
			final long delay = random.nextInt(seconds * 1000);
			try {
				Thread.sleep(delay);
			} catch (InterruptedException e) {

			}
			Activation.doInventory(serial);
			LOG.finest("Inventory check completed");
		}	
	}
}

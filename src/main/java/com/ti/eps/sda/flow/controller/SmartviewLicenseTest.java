package com.ti.eps.sda.flow.controller;

import com.apple.eio.FileManager;
import com.ti.eps.activation.client.ClientActivationUI;
import com.ti.eps.activation.utils.ActivationGuiUtils;
import com.ti.eps.activation.wizard.CustomWizard;
import com.ti.eps.sda.SDAClientIdentifier;
import com.ti.eps.sda.SDALMAccess;
import com.ti.eps.sda.SDAMessages;
import com.ti.eps.sda.SDAValidationEvent;
import com.ti.eps.sda.SDAValidationListener;
import com.ti.eps.sda.exception.SDAException;
import com.ti.eps.sda.exception.SDAExceptionHandler;
import com.ti.eps.sda.gui.SDAReminderDialog;

import java.awt.Image;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileSystemView;

public class SmartviewLicenseTest implements SDAValidationListener {

	private Logger LOG = Logger.getLogger(LicenseTest.class.getName());

	// Set the name of the feature to check a license for
	private static final String FEATURE_VERSION = "1.0";
	private static final String FEATURE_NAME = "TI-SmartView84";
	private static String sdaLibPath = "";

	// The default client info
	private SDAClientIdentifier getClientInfo() {
		String appId = "SmartView"; // product short name
		String exeName = "TI-Nspire.exe";
		// extract name from executable minus extension
		String exeNames[] = exeName.split("\\.");
		String appName = exeNames[0]; // exe name: TI-Nspire without extension
		String appVer = "1.0";
		int productId = 38; // SmartView84 product id
		Icon appIcon = null; // can be null
		Image clientIcon = null; // can be null
		return new SDAClientIdentifier(appId, appName, appVer, productId, appIcon, clientIcon);
	}

	/**
	 * The library path is stored in a static field before activation runs, because
	 * loadSDALicenseManager reads it from there. Construction may end the process.
	 */
	public SmartviewLicenseTest(String lsapi) {
		SmartviewLicenseTest.sdaLibPath = lsapi;
		initActivation();
	}

	/*
	 * Loads the license manager and checks for a license; launches the activation
	 * wizard when no license is found. Exits when running in silent activation mode.
	 */
	private void initActivation() {
		// The order matters: the manager must be loaded before isLicenced() can query it. A silent
		// run always exits after the check, whether or not a license was found.
		if (isLicenseCheckEnabled()) {
			if (isSafenet()) {
				try {
					verifyClasses();
					loadSDALicenseManager();
					LOG.info("Loaded license manager...");
					if (!isLicenced()) {
						launchClientActivatorApplicationStart();
					}

					if (isSilentActivation()) {
						// silent activation done, exit
						LOG.info("Exiting app since silent flag is present...");
						System.exit(0);
					}

				} catch (SecurityException se) {
					LOG.log(Level.SEVERE, "Security Exception.", se);
					if (!isSilentActivation()) {
						String msg = "app.run.error.missingFiles";
						CustomWizard.displayStandardErrorWithContactTI(null, msg, "TestApp- - " + "app.error", null,
								"");
					}
					// A missing security class exits with -1 even in silent mode. Only the error
					// dialog is suppressed there.
					System.exit(-1);
				}
			} else {
				LOG.severe("Error IllegalStateException SDA classes.");
				throw new IllegalStateException("Illegal application state. ");
			}
		}
	}

	/**
	 * Checks if the license is valid for the specified feature and version
	 * 
	 * 
	 * @return true if a non-trial license was found
	 */
	protected boolean isLicenced() {
		boolean isLicensed = false;
		String featureName = "";
		try {

			featureName = FEATURE_NAME;

			LOG.info("Acquiring license for: " + featureName + " ver:" + FEATURE_VERSION);

			SDALMAccess.loadLicense();

			// Trial license is not counted as licensed
			if (SDALMAccess.hasTrialLicense()) {
				LOG.info("Found trial license...");
				isLicensed = false;
			} else {
				// Didn't have trial, check if we have a licensed seat
				if (SDALMAccess.hasCompanionLicense()) {
					LOG.info("Found companion license...");
					isLicensed = true;
				} else if (SDALMAccess.hasSingleLicense()) {
					LOG.info("Found single seat license...");
					isLicensed = true;
				} else if (SDALMAccess.hasVolumeLicense()) {
					LOG.info("Found node locked volume/single seat license...");
					isLicensed = true;
				} else if (SDALMAccess.hasConcurrentLicense()) {
					// Dont return completely since subscription might be set
					isLicensed = true;
					LOG.info("Found concurrent license...");
				}

				// A subscription is only checked once a seat license was found. The reminder is
				// marked as issued right after the dialog so that it is not shown again.
				if (isLicensed && SDALMAccess.hasSubscriptionLicense()) {
					LOG.info("Found subscription license...");
					if (SDALMAccess.isExpirationPending()) {
						SDAReminderDialog.showDialog();
						SDALMAccess.setExpirationReminderIssued();
					}
				}
			}
		} catch (SDAException se) {
			LOG.info("license - catch isLicensed - " + se);
			// Code 24 indicates that unexpected date change could have occurred,
			// Exit program in this case
			if ("c24".equalsIgnoreCase(se.getMsgCode())) {
				LOG.severe("Unexpected Date/Time change detected...");
				String msg = SDAMessages.getMessage(se.getMsgCode());
				CustomWizard.displayStandardErrorWithContactTI(null, msg, "Test-App - app.error", null, se.getMsgCode());
				System.exit(1);
			}

			// Expired license: no error is reported
			if ("c02".equalsIgnoreCase(se.getMsgCode()) ||
					"c18".equalsIgnoreCase(se.getMsgCode())) {
				LOG.severe("Found expired license:" + se.getMsgCode());
			} else if ("c22".equalsIgnoreCase(se.getMsgCode()) ||
					"c23".equalsIgnoreCase(se.getMsgCode())) {
				// Migration failed, inform the user
				LOG.severe("License Migration failed:" + se.getMsgCode());
				String msg = SDAMessages.getMessage(se.getMsgCode());
				CustomWizard.displayStandardErrorWithContactTI(null, msg, "TestApp- - app.error", null, se.getMsgCode());
			} else {
				String msg = null;
				// If the cause is a missing file, the message lookup is skipped. If the lookup
				// succeeds, the method returns without exiting. Only a failed lookup or a missing
				// file reaches the shutdown and exit below.
				if (!(se.getCause() instanceof FileNotFoundException)) {
					try {
						msg = SDAExceptionHandler.getMessage(se);
						LOG.info(msg);
						if (!isSilentActivation()) {
							CustomWizard.displayStandardErrorWithContactTI(null, msg, "TestApp -  - app.error", null,
									se.getMsgCode());
						}
						return isLicensed;
					} catch (Exception e) {
						LOG.info("license - catch getMessage - " + e);
						LOG.severe(msg + ": " + e);
						// The message defaults to "Missing Files" when the lookup threw before
						// returning any text.
						if (msg == null || "".equalsIgnoreCase(msg)) {
							msg = "Missing Files";
						}
					}
				} else
					msg = "Missing Files";
				LOG.log(Level.SEVERE, msg, se);
				if (!isSilentActivation()) {
					CustomWizard.displayStandardErrorWithContactTI(null, msg, "TestApp -  - app.error", null,
							se.getMsgCode());
				}
				shutdownSDALicenseManager();
				System.exit(-1);
			}
		}
		return isLicensed;
	}

	/**
	 * Returns the code drop <code>Boolean</code> specifying whether license
	 * checking is enabled or not.
	 */
	public static boolean isLicenseCheckEnabled() {
		return true;
	}

	/**
	 * Returns the safenet <code>Boolean</code> specifying whether SafeNet is enabled or not.
	 */
	public static boolean isSafenet() {
		return true;
	}

	/**
	 * Launches the activation wizard and exits the application depending on its
	 * result.
	 */
	public void launchClientActivatorApplicationStart() {
		// Result 1 or ACTIVATION_FAILED exits with -5, and 100 exits with 0. Any other result,
		// including a continued trial, lets startup go on.
		int result = launchClientActivator();
		if (result == 1
				|| result == ClientActivationUI.ACTIVATION_FAILED){
			System.exit(-5);
		} else if (result == 100) {
			System.exit(0);
		} else {
			LOG.info("FixFrame.getInstance.setVisible(true)");
		}
	}

	/**
	 * Creates and launches a new instance of the Activation Wizard, then releases
	 * and reacquires the license.
	 * 
	 * @return the result returned by the Activation Wizard
	 */
	public int launchClientActivator() {
		// This stays ACTIVATION_FAILED if the wizard throws, which the caller treats as an exit
		// with -5.
		int result = ClientActivationUI.ACTIVATION_FAILED;
		try {
			ClientActivationUI caw = new ClientActivationUI();
			// Silent mode shows no progress window. Otherwise the progress window is displayed.
			if(isSilentActivation()) caw.setSilentActivation(true);			
			
			else caw.showProgress();

			caw.setLocale(Locale.getDefault());

			caw.setLogDir(getLogDirectory());
			caw.setVersion(FEATURE_VERSION);
			caw.setAppId(getClientInfo().getAppId());
			caw.setProductId(getClientInfo().getProductId());

			String licDir = System.getProperty("app.slas.licDir");
			String tempDir = System.getProperty("user.temp.path");
			LOG.info("launch UI - app.slas.licDir - " + licDir);
			LOG.info("launch UI - user.temp.path - " + tempDir);

			// The license directory becomes "<app.slas.licDir>/license". If the property is unset,
			// null is passed on.
			if (licDir != null) {
				licDir = licDir + File.separator + "license";
			}
			caw.setLicenseDir(licDir);
			LOG.info("launch UI - License folder:" + licDir);

			// Name of client application
			caw.setClientApp(getClientInfo().getAppName());
			caw.setFeatureName(FEATURE_NAME);
			caw.setFeatureVersion(FEATURE_VERSION);

			SDALMAccess.setLicenseFileNameDifferent(false);

			if (SDALMAccess.isAppOpened()) {
			}

			result = caw.createActivationWizard(null, true);
			LOG.severe("Activation wizard returned:" + result);

		} catch (Throwable t) {
			LOG.info("launch UI - license - catch - " + t);
			LOG.log(Level.SEVERE, "createActivationWizard", t);
		}
		// User prefers to continue using trial license
		if (result == 110 && SDALMAccess.getTrialRemainingDays() != 0) {
			LOG.info("User chose to continue in trial license from wizard...");
			return result;
		}

		// An unsuccessful result is only logged. The release and reacquire below still run for
		// every result other than a continued trial.
		if (result != ClientActivationUI.ACTIVATION_SUCCESSFUL) {
			LOG.severe("Exiting Activation unsuccessful");
		}

		// Release the current license
		LOG.info("Activation successful, Releasing license...");
		try {
			// The license must be released before isLicenced() loads it again. If the release
			// fails, the process exits with -5.
			SDALMAccess.releaseLicense();
		} catch (SDAException e1) {
			LOG.info("license - catch releaseLicense - " + e1);
			LOG.log(Level.SEVERE, "releaseLicense error... exiting", e1);
			System.exit(-5);
		}

		if (isLicenced()) {
			LOG.info("Acquired license after Activation...");
		} else {
			LOG.severe("Could not acquire license after successful activation, exiting");
			// only exit if no usable trial license is available
			if (!SDALMAccess.hasTrialLicense() || SDALMAccess.getTrialRemainingDays() == 0)
				System.exit(-4);
		}

		return result;
	}

	/**
	 * Initializes the SafeNet runtime license manager for accessing license data.
	 * 
	 * @return <code>true</code> if the license manager was loaded
	 */
	protected boolean loadSDALicenseManager() {

		boolean isLoaded = false;
		String featureName = "";
		featureName = FEATURE_NAME;

		LOG.info("Loading license manager for: " + featureName + " ver:" + FEATURE_VERSION);

		try {
			LOG.info("Before - LoadlicenseManager - featurename" + featureName);
			LOG.info("Before - LoadlicenseManager - feaver " + FEATURE_VERSION);
			// On Mac the library path is not passed. Elsewhere sdaLibPath, as set by the
			// constructor, names the native library.
			if (ActivationGuiUtils.isMac()) {
				// OSX version to be used
				SDALMAccess.loadLicenseMgr(featureName, FEATURE_VERSION, this, getClientInfo(), true);
			} else {
				// Windows version to be used
				SDALMAccess.loadLicenseMgr(featureName, FEATURE_VERSION, this, getClientInfo(), sdaLibPath, true);
			}
			isLoaded = true;

		} catch (SDAException se) {
			LOG.info("license - catch loadSDALicenseManager - " + se);
			String msg = null;
			// A missing-file cause maps straight to "MissingFiles". Otherwise the handler supplies
			// the text, with the same fallback if it throws.
			if (se.getCause() instanceof FileNotFoundException) {
				msg = "MissingFiles";
			} else {
				try {
					msg = SDAExceptionHandler.getMessage(se);
				} catch (Exception e) {
					LOG.info("license - catch loadSDALicenseManager getMessage - " + e);
					LOG.severe(msg + e.getMessage());
					if (msg == null || "".equalsIgnoreCase(msg)) {
						msg = "MissingFiles";
					}
				}
			}
			LOG.severe(msg + se.getMessage());
			if (!isSilentActivation()) {
				CustomWizard.displayStandardErrorWithContactTI(null, msg, "TestApp- - " + "app.error", null, "");
			}
			// Any SDAException during loading shuts the manager down and ends the process. Other
			// exceptions are only logged, and the method then returns false.
			shutdownSDALicenseManager();
			System.exit(-1);
		} catch (Exception ex) {
			LOG.info("license - catch loadSDALicenseManager general - " + ex);
			LOG.severe("some SDA exception " + ex);
		}
		return isLoaded;
	}

	/**
	 * Verifies that the necessary security classes are present; does nothing here.
	 * 
	 * @throws SecurityException if the classes do not exist
	 */
	protected void verifyClasses() throws SecurityException {
	}

	/**
	 * Called when an SDA validation event occurs.
	 */
	@Override
	public void validationPerformed(final SDAValidationEvent validEvent) {

		if (validEvent.isValid()) {
			LOG.info("Rx:License is valid event...");
		} else {
			LOG.severe("License expired...shutting down!");

			// The error dialog runs on the Swing event thread. Exit status 1 follows whether or
			// not the dialog could be shown.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					try {
						String msg = SDAMessages.getMessage("c03");
						CustomWizard.displayStandardErrorWithContactTI(null, msg, "TestApp" + " - app.error", null,
								"c03");
					} catch (Exception e) {
						LOG.log(Level.SEVERE, "", e);
					}

					LOG.log(Level.SEVERE, "Exiting app");
					System.exit(1);
				}
			});
		}

	}

	/**
	 * The SmartView84 property wins over the Nspire property. The environment variable is read
	 * only when neither property is set. Only the value "true", in any case, enables silent mode.
	 */
	protected boolean isSilentActivation() {
		String silentNS = System.getProperty("app.nspire.silentActivation", "NOT_DEFINED");
		String silentSV = System.getProperty("app.smartview84.silentActivation", "NOT_DEFINED");
		
		String silent = "NOT_DEFINED";
		if(!silentSV.equalsIgnoreCase("NOT_DEFINED")) {
			silent = silentSV;
		} else if(!silentNS.equalsIgnoreCase("NOT_DEFINED")) {
			silent = silentNS;
		}
		
		if ( silent.equalsIgnoreCase("NOT_DEFINED")) {
			silent = System.getenv("appNspireSilentActivation");
		}
		
		if ( silent != null && silent.equalsIgnoreCase("true")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Releases the license and closes the SafeNet license manager.
	 */
	protected void shutdownSDALicenseManager() {
		// Release any license taken
		try {
			// The release is attempted only while a valid license is held. The manager is shut
			// down in finally, so a failed release still reaches shutdown. Every error here is
			// logged, never rethrown.
			if (isLicenseCheckEnabled() && SDALMAccess.isValidLicense()) {
				LOG.info("Releasing license...");
				SDALMAccess.releaseLicense();
			}
		} catch (Throwable t) {
			LOG.severe("LM shutdown: " + t);
		} finally {
			// Shutdown manager
			try {
				if (isLicenseCheckEnabled()) {
					SDALMAccess.shutdown();
				}
			} catch (SDAException e) {
				LOG.severe("LM shutdown: " + e);
			} catch (Throwable t) {
				LOG.severe("LM shutdown: " + t);
			}
		}
	}

	public void setTitleAfterActivation() {
		// Placeholder
	}
	
	/**
	 * The returned path ends with a separator, so callers can append a file name directly.
	 */
	public static String getLogDirectory() {
		String APP_NAME = "TI-SmartViewTI-84Plus";
		String logDir = getDocumentsFolder() + File.separatorChar + APP_NAME + File.separatorChar + "logs"
				+ File.separatorChar;
		return logDir;
	}

	public static boolean isMac() {
		String os = null;
		boolean isMac = false;
		try {
			os = System.getProperty("os.name");
			// The result is false if the os.name property is missing or does not start with "Mac
			// OS". Exceptions are swallowed.
			if (os.startsWith("Mac OS")) {
				isMac = true;
			}
		} catch (Exception e) {
		}
		return isMac;
	}

	private static final short ksMacDomainUser = -32763;
	private static final String ksHomeFolderPath = System.getProperty("user.home");
	private static final int ksMacFolderCodeDocuments = getIntFromMacOsType("docs");

	/**
	 * On Mac a FileNotFoundException falls back to the Documents folder under user.home. Elsewhere
	 * the Swing default directory is used.
	 */
	public static String getDocumentsFolder() {
		String docFolder = "";
		if (isMac()) {
			try {
				docFolder = FileManager.findFolder(ksMacDomainUser, ksMacFolderCodeDocuments, true);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				docFolder = ksHomeFolderPath + "/Documents";
			}

		} else {
			File myDocuments = FileSystemView.getFileSystemView().getDefaultDirectory();
			docFolder = myDocuments.getAbsolutePath();
		}

		return docFolder;
	}

	/**
	 * Packs a four-character type code into one big-endian int, first character in the top byte:
	 * "ABCD" becomes 0x41424344. Any null input or input whose length is not 4 yields 0. Each byte
	 * is masked with 0xff so that a negative byte does not sign-extend over the higher bytes.
	 */
	public static int getIntFromMacOsType(String typeStr) {
		// Mac OS constants are usually four bytes,
		// converted to int for our purposes
		if (typeStr == null || typeStr.length() != 4)
			return 0;

		int type = 0;
		byte[] b = typeStr.getBytes();

		for (int i = 0; i < 4; i++) {
			int t = b[i];
			t &= 0x000000ff;
			t <<= ((3 - i) * 8);
			type |= t;
		}

		return type;
	}
}

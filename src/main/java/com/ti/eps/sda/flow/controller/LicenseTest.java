package com.ti.eps.sda.flow.controller;

import com.ti.eps.activation.ActivationUI;
import com.ti.eps.activation.client.ClientActivationUI;
import com.ti.eps.activation.utils.ActivationGuiUtils;
import com.ti.eps.activation.wizard.ActivationWizardFactory;
import com.ti.eps.activation.wizard.CustomWizard;
import com.ti.eps.sda.SDAClientIdentifier;
import com.ti.eps.sda.SDALMAccess;
import com.ti.eps.sda.SDAManager;
import com.ti.eps.sda.SDAMessages;
import com.ti.eps.sda.SDAUtil;
import com.ti.eps.sda.SDAValidationEvent;
import com.ti.eps.sda.SDAValidationListener;
import com.ti.eps.sda.exception.SDAException;
import com.ti.eps.sda.exception.SDAExceptionHandler;
import com.ti.eps.sda.flow.messages.SDAResults;
import com.ti.eps.sda.gui.SDAReminderDialog;

import java.awt.Image;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.SwingUtilities;

/**
 * This class accesses the SDA to obtain license temporarily, to access the
 * features of the product. It invokes the Activation wizard if it does not find
 * a usable license.
 */
public class LicenseTest implements SDAValidationListener {

	/** standard logging for a class */
	private Logger LOG = Logger.getLogger(LicenseTest.class.getName());

	private static final String FEATURE_VERSION = "1.0";
	private static final String FEATURE_NAME = "TI-NspireSE";

	// default SDA library path
	private static String sdaLibPath = "";

	/**
	 * Get the client side information of the calling application
	 * 
	 * @return client side information as a <code>SDAClientIdentifier</code>
	 */
	private SDAClientIdentifier getClientInfo() {

		String appId = "nonCAS";
		String exeName = "TI-Nspire.exe";
		// Splitting on an escaped dot gives "TI-Nspire" as the application name.
		String[] appName = exeName.split("\\.");

		String appVer = "1.0";
		int prodId = 33;
		Icon appImg = null;
		Image appIcon = null;

		return new SDAClientIdentifier(appId, appName[0], appVer, prodId,
				appImg, appIcon);

	}

	/**
	 * Main function to invoke the function for License.
	 * 
	 * @param sdaLibPath
	 *            path of the jar file used
	 */
	protected LicenseTest(String sdaLibPath) {

		// The path is stored statically before initActivation, which reads it when loading the
		// manager on non-Mac systems.
		LicenseTest.sdaLibPath = sdaLibPath;

		initActivation();
	}

	/**
	 * checks if the last loaded feature is not the default feature
	 * 
	 * @return false if the last feature name is the default feature, else true
	 */
	public boolean isChinaProduct() {
		// Any last feature name other than FEATURE_NAME, compared ignoring case, counts as this
		// product.
		boolean isCCSE = true;

		if (FEATURE_NAME
				.equalsIgnoreCase(com.ti.eps.sda.SDALMAccess.getLastFeatureName()))
			isCCSE = false;

		return isCCSE;
	}

	/**
	 * Throw a dialog box to display the appropriate message, if the license is
	 * not available or it expired.
	 * 
	 * @param validEvent
	 *            object describing the changed status of the validation event
	 */
	public void validationPerformed(SDAValidationEvent validEvent) {
		if (!validEvent.isValid()) {
			LOG.severe("License expired...shutting down!");
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					try {
						String msg = SDAMessages.getMessage("c03");
						CustomWizard.displayStandardErrorWithContactTI(null, msg,
								"TestApp - app.error", null, "c03");
					} catch (Exception e) {
						LOG.log(Level.SEVERE, "", e);
					}

					// close the application
					LOG.log(Level.SEVERE, "Exiting app");
					System.exit(1);
				}
			});
		} else {
			LOG.info("Rx:License is valid event...");
		}
	}

	/**
	 * Check for the user license by loading it.
	 * 
	 * @return true if a usable license was found
	 */
	protected boolean isLicenced() {
		boolean isLicensed = false;
		String featureName = "";

		try {

			featureName = FEATURE_NAME;

			LOG.info("Acquiring license for: " + featureName + " ver:"
					+ FEATURE_VERSION);
			SDALMAccess.loadLicense();

			if (SDALMAccess.hasTrialLicense()) {
				LOG.info("Found trial license...");
				isLicensed = false;
			} else {
				if (SDALMAccess.hasBorrowedLicense()) {
					LOG.info("Found Borrowed license...");

					// A borrowed license with zero or fewer days left is returned without the GUI,
					// otherwise with it; either way isLicensed becomes true before the other
					// license types are checked.
					if ((SDALMAccess.getLicenseExpirationDays() <= 0)) {
						SDAResults result = null;
						LOG.info("Doing Returning Routine...");
						result = SDAManager.executeReturnCommand();
						if (result == SDAResults.SUCCESS) {
							// A successful return reloads the manager and may recurse back into
							// isLicenced through initActivation.
							initActivation();
						}

						isLicensed = true;
					} else {
						SDAResults result = null;
						LOG.info("Doing Returning Routine...");

						result = SDAManager.executeReturnCommandShowingGUI();
						if (result == SDAResults.SUCCESS) {
							initActivation();
						}

						isLicensed = true;
					}

				}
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
					LOG.info("Found concurrent license...");
					isLicensed = true;
				}

				// The subscription reminder is shown at most once per load because
				// setExpirationReminderIssued is called right after it.
				if (isLicensed) {
					if (SDALMAccess.hasSubscriptionLicense()) {
						LOG.info("Found subscription license...");

						if (SDALMAccess.isExpirationPending()) {
							SDAReminderDialog.showDialog();

							SDALMAccess.setExpirationReminderIssued();
						}
					}
				}

			}
		} catch (SDAException se) {
			// "c24" exits with status 1 before the other checks; the expired codes "c02" and "c18"
			// only log and return false so the caller can launch activation.
			if ("c24".equalsIgnoreCase(se.getMsgCode())) {
				LOG.severe("Unexpected Date/Time change detected...");

				String msg = SDAMessages.getMessage(se.getMsgCode());

				CustomWizard.displayStandardErrorWithContactTI(null, msg,
						"Test-App - app.error", null, se.getMsgCode());

				System.exit(1);
			}

			if ("c02".equalsIgnoreCase(se.getMsgCode())
					|| "c18".equalsIgnoreCase(se.getMsgCode())) {
				LOG.severe("Found expired license:" + se.getMsgCode());
			} else if ("c22".equalsIgnoreCase(se.getMsgCode())
					|| "c23".equalsIgnoreCase(se.getMsgCode())) {
				LOG.severe("License Migration failed:" + se.getMsgCode());

				String msg = SDAMessages.getMessage(se.getMsgCode());

				CustomWizard.displayStandardErrorWithContactTI(null, msg,
						"TestApp- - app.error", null, se.getMsgCode());
			} else {
				String msg = null;
				if (se.getCause() instanceof java.io.FileNotFoundException) {
					msg = "Missing Files";
					LOG.log(Level.SEVERE, msg, se);

					if (!isSilentActivation()) {
						CustomWizard.displayStandardErrorWithContactTI(null,
								msg, "TestApp -  - app.error", null,
								se.getMsgCode());

					}

					shutdownSDALicenseManager();
					// close the application
					System.exit(-1);
				} else {
					try {

						msg = SDAExceptionHandler.getMessage(se);

						LOG.log(Level.SEVERE, msg);

						boolean isClassroomEdition = false;

						// Product ids of 48 and above, or exactly 37, suppress the error dialog;
						// getClientInfo always returns id 33 here, so the dialog shows unless
						// activation is silent.
						if (getClientInfo().getProductId() >= 48

								|| getClientInfo().getProductId() == 37) {
							isClassroomEdition = true;
						}

						if (!isSilentActivation() && !isClassroomEdition) {

							CustomWizard.displayStandardErrorWithContactTI(null,
									msg, "TestApp -  - app.error", null,
									se.getMsgCode());
						}

						// Returns false from inside the catch, so the shutdown and exit below run
						// only when SDAExceptionHandler.getMessage throws.
						return isLicensed;

					} catch (Exception e) {

						LOG.log(Level.SEVERE, msg, e);

						if ((msg == null) || ("".equalsIgnoreCase(msg))) {
							msg = "Missing Files";
						}
					}

					LOG.log(Level.SEVERE, msg, se);
					if (!isSilentActivation()) {
						CustomWizard.displayStandardErrorWithContactTI(null, msg,
								"TestApp -  - app.error", null, se.getMsgCode());
					}

				}
				shutdownSDALicenseManager();
				// close the application
				System.exit(-1);
			}
		}
		return isLicensed;
	}

	/**
	 * Loads the license manager.
	 * 
	 * @return true if the license manager was loaded
	 */
	protected boolean loadSDALicenseManager() {
		boolean isLoaded = false;
		String featureName = "";

		featureName = FEATURE_NAME;

		LOG.info("Loading license manager for: " + featureName + " ver:"
				+ FEATURE_VERSION);

		// gets the license manager component
		try {
			
			// On Mac the manager is loaded without the library path.
			if(ActivationGuiUtils.isMac()){
				SDALMAccess.loadLicenseMgr(featureName, FEATURE_VERSION,
						this, getClientInfo(), true);
			}else{
				SDALMAccess.loadLicenseMgr(featureName, FEATURE_VERSION,
						this, getClientInfo(), sdaLibPath, true);
			}
			

			isLoaded = true;
		} catch (SDAException se) {
			String msg = null;
			if (se.getCause() instanceof java.io.FileNotFoundException) {
				msg = "MissingFiles";
			} else {
				try {
					msg = SDAExceptionHandler.getMessage(se);
				} catch (Exception e) {
					LOG.log(Level.SEVERE, msg, e);

					if ((msg == null) || ("".equalsIgnoreCase(msg))) {
						msg = "MissingFiles";
					}
				}
			}

			LOG.log(Level.SEVERE, msg, se);
			if (!isSilentActivation()) {
				CustomWizard.displayStandardErrorWithContactTI(null, msg,
						"TestApp -  - app.error", null, se.getMsgCode());
			}

			shutdownSDALicenseManager();
			// close the application
			System.exit(-1);
		}
		return isLoaded;
	}

	protected void shutdownSDALicenseManager() {
		try {

			if (SDALMAccess.isValidLicense()) {

				LOG.info("Releasing license...");
				SDALMAccess.releaseLicense();
			}

		} catch (Throwable e) {
			LOG.log(Level.SEVERE, "LM shutdown", e);
		} finally {
			// Shutdown runs even if releasing the license fails, and every error is only logged so
			// callers can go on to System.exit.
			try {
				SDALMAccess.shutdown();
			} catch (SDAException e) {
				LOG.log(Level.SEVERE, "LM shutdown", e);
			} catch (Throwable e) {
				LOG.log(Level.SEVERE, "LM shutdown", e);
			}
		}
	}

	/**
	 * launches the activation wizard
	 * 
	 * Note: Used for initial activation Not for the expiration dialog flow.
	 */
	public int launchClientActivator() {
		int result = ClientActivationUI.ACTIVATION_FAILED;
		try {
			// create the activation wizard
			ActivationUI wizard = ActivationWizardFactory.createWizard(getClientInfo(),
					Locale.getDefault(), FEATURE_NAME, "log", false);

			LOG.log(Level.INFO, "Create activation wizard...");

			// open the wizard and check for activation success or failure
			result = wizard.createActivationWizard(null, true);

			LOG.log(Level.INFO, "Activation wizard returned:" + result);

		} catch (Throwable t) {
			LOG.log(Level.SEVERE, "createActivationWizard", t);
		} finally {

			// 110: user chose to continue the trial
			if ((result == 110)
					&& (SDALMAccess.getTrialRemainingDays() != 0)) {

				LOG.info("User chose to continue in trial license from wizard...");
			} else if (result != ClientActivationUI.ACTIVATION_SUCCESSFUL) {
				LOG.log(Level.SEVERE,
						"Exiting Activation unsuccessful, returning to the application...");
			} else {
				LOG.info("Activation successful, Releasing license...");
				try {
					// release license and request it again
					SDALMAccess.releaseLicense();
				} catch (SDAException e) {
					LOG.log(Level.SEVERE, "releaseLicense error... exiting", e);
					// close the application
					System.exit(-5);
				}
				// verify activation was successful.
				if (isLicenced()) {
					LOG.info("Acquired license after Activation...");

				} else {
					LOG.severe("Could not acquire license after successful activation, exiting");

					// close the application
					System.exit(-4);

				}
			}
		}

		return result;
	}

	protected boolean isSilentActivation() {

		// The system property wins over the environment variable; only the value "true", in any
		// case, turns silent mode on.
		String silent = System.getProperty("app.nspire.silentActivation",
				"NOT_DEFINED");
		// Check for -Dapp.nspire.silentActivation=true
		if (silent.equalsIgnoreCase("NOT_DEFINED")) {
			// Check the environment variable
			silent = System.getenv("appNspireSilentActivation");
		}

		if (silent == null || !silent.equalsIgnoreCase("true"))
			return false;

		return true;

	}

	/**
	 * Check if Safenet is used.
	 * 
	 * @return true if the license vendor property is SAFENET
	 */
	public boolean isSafenet() {
		String vendor = System.getProperty("license.vendor", "NOT_DEFINED");
		if ("SAFENET".equalsIgnoreCase(vendor)){
			return true;
		}
		else return false;
	}

	/**
	 * Check if the user as admin privileges
	 * 
	 * @return true if the user has write access
	 */
	public boolean hasAdminPrivileges() {
		boolean isWritable = false;

		try {
			isWritable = SDAUtil.hasWriteAccess(null);
		} catch (SDAException e) {
			LOG.log(Level.SEVERE, "check for admin privilege", e);
		}
		LOG.info("User has write SDF privileges:" + isWritable);

		return isWritable;
	}

	/**
	 * Is it a paid version
	 * 
	 * @return true if Safenet is used and a non-trial license is present
	 */
	public boolean isPaidVersion() {
		boolean isPaid = false;
		if (isSafenet()) {
			if (SDALMAccess.hasTrialLicense()) {
				isPaid = false;
			} else if (SDALMAccess.hasSingleLicense()
					|| SDALMAccess.hasVolumeLicense()
					|| SDALMAccess.hasCompanionLicense()
					|| SDALMAccess.hasSubscriptionLicense()
					|| SDALMAccess.hasConcurrentLicense()) {
				isPaid = true;
			}
		}
		return isPaid;
	}

	/**
	 * Is it a paid subscription license
	 * 
	 * @return true if Safenet is used and a subscription license is present
	 */
	public boolean isPaidSubsriptionLicense() {
		boolean isPaid = false;
		if (isSafenet()) {
			if (SDALMAccess.hasSubscriptionLicense()) {
				isPaid = true;
			}
		}
		return isPaid;
	}

	/**
	 * Is it a paid companion license
	 * 
	 * @return true if Safenet is used and a companion license is present
	 */
	public boolean isPaidCompanionLicense() {
		boolean isPaid = false;
		if (isSafenet()) {
			if (SDALMAccess.hasCompanionLicense()) {
				isPaid = true;
			}
		}
		return isPaid;
	}

	/**
	 * Returns the license information as HTML
	 * 
	 * @return the license information, or null if there is none
	 */
	public String getLicenseInfo() {
		String expiryInfo = null;
		Calendar cal = null;
		// The trial text is built only for a Safenet setup without a paid license. Later blocks
		// reset expiryInfo to null, so a subscription or companion message replaces it instead of
		// adding to it.
		if (!isPaidVersion() && isSafenet()) {

			cal = Calendar.getInstance();
			// The end date is today plus the remaining trial days, e.g. 10 days left on 2024-01-05
			// gives 2024-01-15.
			cal.add(Calendar.DATE,
					com.ti.eps.sda.SDALMAccess.getTrialRemainingDays());

			// Format the expiration date
			SimpleDateFormat formatter;
			try {

				formatter = new SimpleDateFormat("yyyy-MM-dd");

				String expiryMsg = "app.trial.expires" + " : "
						+ SDALMAccess.getTrialPeriod();

				expiryMsg += " " + formatter.format(cal.getTime());
				// Evaluation Version
				if (expiryInfo == null)
					expiryInfo = "<html>";
				expiryInfo += "<center><font color=red>" + expiryMsg
						+ "</font></center>";

			} catch (Exception e) {
				expiryInfo = "<center>Problem retrieving Date</center>";
			}

		}

		cal = null;

		if (isPaidSubsriptionLicense()) {
			cal = Calendar.getInstance();
			cal.setTime(com.ti.eps.sda.SDALMAccess.getLicenseExpirationDate());

			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

			String expiryMsg = "";
			expiryInfo = null;
			expiryMsg = "about.subscription.expires";
			expiryMsg += " " + formatter.format(cal.getTime());
			if (expiryInfo == null)
				expiryInfo = "<html>";
			expiryInfo += "<center><font color=red>" + expiryMsg + "</font></center>";

		}

		if (isPaidCompanionLicense()) {
			String expiryMsg = "";
			expiryInfo = null;
			expiryMsg = "about.companionId";
			expiryMsg += com.ti.eps.sda.SDALMAccess.getDeviceNumber();
			if (expiryInfo == null)
				expiryInfo = "<html>";
			expiryInfo += "<center><font size=3><div style=font-family:arial>"
					+ expiryMsg + "</div></font></center>";

		}

		// The closing tag is added only when some block produced text; otherwise null is returned.
		if (expiryInfo != null) {
			expiryInfo += "</html>";
		}

		return expiryInfo;
	}

	public void closeAbruptly(int why) {
		LOG.severe("Application closed abruptly " + why);
		System.exit(1);
	}

	protected void verifyClasses() throws SecurityException {

	}

	/**
	 * launches at application startup
	 */
	public void initActivation() {

		// Nothing is loaded or checked unless license.vendor is SAFENET.
		if (isSafenet()) {

			try {
				verifyClasses();

				loadSDALicenseManager();

				LOG.info("Loaded license manager...");

				if (!isLicenced()) {
					// Launch Activation Wizard
					launchClientActivatorApplicationStart();

				}

				// Check if silent activation was requested
				if (isSilentActivation()) {
					LOG.info("Exiting app since silent flag is present...");
					// close app
					System.exit(0);
				}


			} catch (SecurityException se) {
				LOG.log(Level.SEVERE, "Error verifying SDA classes.", se);
				if (!isSilentActivation()) {
					
					String msg = "app.run.error.missingFiles";
					
					CustomWizard.displayStandardErrorWithContactTI(null,
							msg, "TestApp- - app.error", null, "");
				}
				// close the application
				System.exit(-1);
			}
		}
	}

	/**
	 * launches the application startup
	 */
	public void launchClientActivatorApplicationStart() {

		// If this returns with failed then we need to bail
		int result = launchClientActivator();
		// Result 1 is treated like ACTIVATION_FAILED: both end the process with -5.
		if (result == 1
				|| result == ClientActivationUI.ACTIVATION_FAILED) {
			LOG.log(Level.SEVERE,
					"Activation cenceled closing application...");
			// close the application
			System.exit(-5);
		}

	}

}

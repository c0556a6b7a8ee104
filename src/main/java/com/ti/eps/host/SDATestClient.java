/*
 * Runs manual checks against a license manager library and a device layer, with results written to
 * a java.util.logging logger. main first verifies the library classes, then runs test() and exits.
 * test, test2 and test3 follow the same order: load a manager, load a license, log which kind was
 * found, hold it for SLEEP milliseconds, release it, and shut the manager down in a finally block.
 * test() keeps its manager in the lm field, while test2 and test3 make static SDALMAccess calls
 * after passing this listener and client in. validationPerformed reacts to an invalid event by
 * releasing and shutting down lm and ending the process.
 */
package com.ti.eps.host;

import com.ti.eps.activation.navnet.DeviceUtil;
import com.ti.eps.sda.SDAClientIdentifier;
import com.ti.eps.sda.SDALMAccess;
import com.ti.eps.sda.SDALicenseMgr;
import com.ti.eps.sda.SDALoader;
import com.ti.eps.sda.SDAUtil;
import com.ti.eps.sda.SDAValidationEvent;
import com.ti.eps.sda.SDAValidationListener;
import com.ti.eps.sda.exception.SDAException;
import com.ti.eps.sda.exception.SDAExceptionHandler;
import com.ti.eps.sda.prefs.SDAPrefRules;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Test app for SDA
 */
public class SDATestClient implements SDAValidationListener {

	/**
	 * Shared by every method, including the anonymous thread in test4; failures from the license
	 * layer go out at SEVERE and everything else at INFO.
	 */
	private static final Logger LOG = Logger.getLogger(SDATestClient.class.getName());

	/**
	 * Thread.sleep takes milliseconds, so this is 2 × 60 × 1000 = 120,000. test through test3 hold
	 * the loaded license this long before releasing it, and test4 waits this long before shutting
	 * the device layer down.
	 */
	private static final int SLEEP = 2 * 60 * 1000;	// 2 mins

	/**
	 * Static and shared by test2 and test3, which pass it to SDALMAccess.loadLicenseMgr; test()
	 * and test4 do not use it. The numeric argument and the two nulls are passed as they stand.
	 */
	private static SDAClientIdentifier client = new SDAClientIdentifier(
										"TECAS", 
										"TI-Nspire CAS Teacher Edition", 
										"1.7.2733", 
										36, 
										null, 
										null);

	/**
	 * Assigned only in test(), so it stays null when test2, test3 or test4 run; every use checks
	 * it against null first.
	 */
	private SDALicenseMgr lm = null;

	// ----------
	// Main
	// ----------
	public static void main(String[] args) {
		// Verification must finish before any license code runs; a SecurityException ends the JVM
		// with status -1, and other exceptions are not caught here.
		try {
			SDAVerifier.verifyClasses();
        } catch (SecurityException se) {
			System.err.println("Error verifying SDA classes. Exiting.");	
            System.exit(-1);
        }
		// Only test() is run from here; test2, test3 and test4 have no caller in this class.
		SDATestClient app = new SDATestClient();
		LOG.log(Level.INFO, "\n\n\n+++++++++++ Test #1 ++++++++++++++++++++++");
		app.test();
		// Status 0 is returned even when test() hit an SDAException, because test() catches and
		// logs those itself.
		System.exit(0);
	}

	// ----------
	// Test
	// ----------
	public void test() {
		LOG.log(Level.INFO, "\n=== SDATestClient.test");
		try {
			// All four arguments are null. The result goes into the field rather than a local so
			// that the finally block and validationPerformed can reach it.
			lm = SDALoader.loadLicenseMgr(null, null, null, null);
			LOG.log(Level.INFO, "Feature: " + lm.getFeature());
			// Must run before the has*License checks. The checks are tried in order trial, single,
			// volume, concurrent and only the first true one is logged; if none is true nothing is
			// logged and the flow continues.
			lm.loadLicense();
			if (lm.hasTrialLicense()) {
				LOG.log(Level.INFO, "Found trial license");
			} else if (lm.hasSingleLicense()) {
				LOG.log(Level.INFO, "Found single seat license");
			} else if (lm.hasVolumeLicense()) {
				LOG.log(Level.INFO, "Found volume license");
			} else if (lm.hasConcurrentLicense()) {
				LOG.log(Level.INFO, "Found concurrent license");
			}
			// An interrupt only cuts the wait short and is ignored, so releaseLicense below still
			// runs.
			try {
				Thread.sleep(SLEEP);
			} catch (InterruptedException ie) {}
			lm.releaseLicense();
		} catch (SDAException se) {
			se.printStackTrace();
			String msg = SDAExceptionHandler.getMessage(se);
			LOG.severe(msg);
		} finally {
			// Runs whether or not release succeeded. The null check covers loadLicenseMgr throwing
			// before lm was set, and a failing shutdown is discarded so the final log line is
			// still written.
			try {
				if (lm != null) {
					lm.shutdown();
				}
			} catch (SDAException spe) {}
		}
		LOG.log(Level.INFO, "SDATestClient done.");
	}

	// ----------
	// Test2
	// ----------
	public void test2() {
		LOG.log(Level.INFO, "\n=== SDATestClient.test");
		try {
			// Passes this object as the SDAValidationListener along with the shared client; every
			// later call in this method goes through SDALMAccess's static methods, not through lm.
			SDALMAccess.loadLicenseMgr("TI-NspireCASTE", "1.0", this, client);
			boolean access;

			LOG.log(Level.INFO, "\n\n\n====== Test getPurchaseUrl");
			String distLink = SDAUtil.getPurchaseUrl();
			LOG.log(Level.INFO, "Distributor link: " + distLink);

			LOG.log(Level.INFO, "\n\n\n====== Test hasWriteAccess");
			// Both arguments are null; only the returned flag is logged.
			access = SDAUtil.hasWriteAccess(null, null);
			LOG.log(Level.INFO, "hasWriteAccess: " + access);

			// The trial and local loads each have their own try, so an SDAException in one logs a
			// not-found message and the next check still runs instead of jumping to the outer
			// catch.
			try {
				LOG.log(Level.INFO, "\n\n\n====== Test loadTrialLicense");
				SDALMAccess.loadTrialLicense();
				if (SDALMAccess.hasTrialLicense()) {
					LOG.log(Level.INFO, "\n------------------------------");
					LOG.log(Level.INFO, "Found trial license");
					LOG.log(Level.INFO, "Feature name:    " + SDALMAccess.getFeature());
					LOG.log(Level.INFO, "Trial period:    " + SDALMAccess.getTrialPeriod());
					LOG.log(Level.INFO, "Trial remaining: " + SDALMAccess.getTrialRemainingDays());
					if (SDALMAccess.hasSubscriptionLicense()) {
						LOG.log(Level.INFO, "Expiration date: " + SDALMAccess.getLicenseExpirationDate());
						LOG.log(Level.INFO, "Expiration days: " + SDALMAccess.getLicenseExpirationDays());
					}
					LOG.log(Level.INFO, "------------------------------\n");
				} else {
					LOG.log(Level.INFO, "\n------------------------------");
					LOG.log(Level.INFO, "Failed to find trial license");
					LOG.log(Level.INFO, "------------------------------\n");
				}
				// Releases the trial license before the local load below, so each load starts
				// without one held.
				SDALMAccess.releaseLicense();
			} catch (SDAException se) {
				LOG.log(Level.INFO, "\n------------------------------");
				LOG.log(Level.INFO, "Failed to find trial license");
				LOG.log(Level.INFO, "------------------------------\n");
			}

			try {
				LOG.log(Level.INFO, "\n\n\n====== Test loadLocalLicense");
				SDALMAccess.loadLocalLicense();
				// Checked in order single, volume, companion; concurrent is not tested on this
				// path, and companion is tested only here.
				if (SDALMAccess.hasSingleLicense()) {
					LOG.log(Level.INFO, "\n------------------------------");
					LOG.log(Level.INFO, "Found single seat license");
					LOG.log(Level.INFO, "Feature name:    " + SDALMAccess.getFeature());
					LOG.log(Level.INFO, "Version number:  " + SDALMAccess.getVersion());
					if (SDALMAccess.hasSubscriptionLicense()) {
						LOG.log(Level.INFO, "Expiration date: " + SDALMAccess.getLicenseExpirationDate());
						LOG.log(Level.INFO, "Expiration days: " + SDALMAccess.getLicenseExpirationDays());
					}
					LOG.log(Level.INFO, "------------------------------\n");
				} else if (SDALMAccess.hasVolumeLicense()) {
					LOG.log(Level.INFO, "\n------------------------------");
					LOG.log(Level.INFO, "Found volume license");
					LOG.log(Level.INFO, "Feature name:    " + SDALMAccess.getFeature());
					LOG.log(Level.INFO, "Version number:  " + SDALMAccess.getVersion());
					if (SDALMAccess.hasSubscriptionLicense()) {
						LOG.log(Level.INFO, "Expiration date: " + SDALMAccess.getLicenseExpirationDate());
						LOG.log(Level.INFO, "Expiration days: " + SDALMAccess.getLicenseExpirationDays());
					}
					LOG.log(Level.INFO, "------------------------------\n");
				} else if (SDALMAccess.hasCompanionLicense()) {
					LOG.log(Level.INFO, "\n------------------------------");
					LOG.log(Level.INFO, "Found companion license");
					LOG.log(Level.INFO, "Feature name:    " + SDALMAccess.getFeature());
					LOG.log(Level.INFO, "Version number:  " + SDALMAccess.getVersion());
					if (SDALMAccess.hasSubscriptionLicense()) {
						LOG.log(Level.INFO, "Expiration date: " + SDALMAccess.getLicenseExpirationDate());
						LOG.log(Level.INFO, "Expiration days: " + SDALMAccess.getLicenseExpirationDays());
					}
					LOG.log(Level.INFO, "------------------------------\n");
				} else {
					LOG.log(Level.INFO, "\n------------------------------");
					LOG.log(Level.INFO, "Failed to find local license");
					LOG.log(Level.INFO, "------------------------------\n");
				}
				SDALMAccess.releaseLicense();
			} catch (SDAException se) {
				LOG.log(Level.INFO, "\n------------------------------");
				LOG.log(Level.INFO, "Failed to find local license");
				LOG.log(Level.INFO, "------------------------------\n");
			}

			// Unlike the two loads above, this one has no inner try: an SDAException here goes to
			// the outer catch and skips the settings test and the final release.
			LOG.log(Level.INFO, "\n\n\n====== Test loadLicense");
			SDALMAccess.loadLicense();

			boolean warn;
			boolean warned;
			int days;

			LOG.log(Level.INFO, "\n\n\n====== Test reminder settings");
			warn = SDAPrefRules.isAllowSubscriptionWarning();
			warned = SDAPrefRules.isSubscriptionWarnedAlready();
			days = SDAPrefRules.getSubscriptionWarningDays();
			LOG.log(Level.INFO, "\nOriginal reminder settings:");
			LOG.log(Level.INFO, "Reminder warning: " + warn);
			LOG.log(Level.INFO, "Already warned:   " + warned);
			LOG.log(Level.INFO, "Warning period:   " + days);

			// Each setting is inverted and the period extended, and the originals are never
			// written back, so every run changes them again. Example: true, false, 30 becomes
			// false, true, 40; a second run gives true, false, 50.
			SDAPrefRules.setAllowSubscriptionWarning(!warn);
			SDAPrefRules.setSubscriptionWarnedAlready(!warned);
			SDAPrefRules.setSubscriptionWarningDays(days + 10);

			// Reading the values back after setting them shows whether the setters changed what
			// the getters return.
			warn = SDAPrefRules.isAllowSubscriptionWarning();
			warned = SDAPrefRules.isSubscriptionWarnedAlready();
			days = SDAPrefRules.getSubscriptionWarningDays();
			LOG.log(Level.INFO, "\nModified reminder settings:");
			LOG.log(Level.INFO, "Reminder warning: " + warn);
			LOG.log(Level.INFO, "Already warned:   " + warned);
			LOG.log(Level.INFO, "Warning period:   " + days);

			// This chain checks trial, single, volume and concurrent; companion is not tested
			// after loadLicense.
			if (SDALMAccess.hasTrialLicense()) {
				LOG.log(Level.INFO, "\n------------------------------");
				LOG.log(Level.INFO, "Found trial license");
				LOG.log(Level.INFO, "Feature name:    " + SDALMAccess.getFeature());
				LOG.log(Level.INFO, "Trial period:    " + SDALMAccess.getTrialPeriod());
				LOG.log(Level.INFO, "Trial remaining: " + SDALMAccess.getTrialRemainingDays());
				if (SDALMAccess.hasSubscriptionLicense()) {
					LOG.log(Level.INFO, "Expiration date: " + SDALMAccess.getLicenseExpirationDate());
					LOG.log(Level.INFO, "Expiration days: " + SDALMAccess.getLicenseExpirationDays());
				}
				LOG.log(Level.INFO, "------------------------------\n");
			} else if (SDALMAccess.hasSingleLicense()) {
				LOG.log(Level.INFO, "\n------------------------------");
				LOG.log(Level.INFO, "Found single seat license");
				LOG.log(Level.INFO, "Feature name:    " + SDALMAccess.getFeature());
				LOG.log(Level.INFO, "Version number:  " + SDALMAccess.getVersion());
				if (SDALMAccess.hasSubscriptionLicense()) {
					LOG.log(Level.INFO, "Expiration date: " + SDALMAccess.getLicenseExpirationDate());
					LOG.log(Level.INFO, "Expiration days: " + SDALMAccess.getLicenseExpirationDays());
				}
				LOG.log(Level.INFO, "------------------------------\n");
			} else if (SDALMAccess.hasVolumeLicense()) {
				LOG.log(Level.INFO, "\n------------------------------");
				LOG.log(Level.INFO, "Found volume license");
				LOG.log(Level.INFO, "Feature name:    " + SDALMAccess.getFeature());
				LOG.log(Level.INFO, "Version number:  " + SDALMAccess.getVersion());
				if (SDALMAccess.hasSubscriptionLicense()) {
					LOG.log(Level.INFO, "Expiration date: " + SDALMAccess.getLicenseExpirationDate());
					LOG.log(Level.INFO, "Expiration days: " + SDALMAccess.getLicenseExpirationDays());
				}
				LOG.log(Level.INFO, "------------------------------\n");
			} else if (SDALMAccess.hasConcurrentLicense()) {
				LOG.log(Level.INFO, "\n------------------------------");
				LOG.log(Level.INFO, "Found concurrent license");
				LOG.log(Level.INFO, "Feature name:    " + SDALMAccess.getFeature());
				LOG.log(Level.INFO, "Version number:  " + SDALMAccess.getVersion());
				if (SDALMAccess.hasSubscriptionLicense()) {
					LOG.log(Level.INFO, "Expiration date: " + SDALMAccess.getLicenseExpirationDate());
					LOG.log(Level.INFO, "Expiration days: " + SDALMAccess.getLicenseExpirationDays());
				}
				LOG.log(Level.INFO, "------------------------------\n");
			}
			try {
				Thread.sleep(SLEEP);
			} catch (InterruptedException ie) {}
			SDALMAccess.releaseLicense();
		} catch (SDAException se) {
			se.printStackTrace();
			String msg = SDAExceptionHandler.getMessage(se);
			LOG.severe(msg);
		} finally {
			try {
				// Runs even after an SDAException; a failure during shutdown is discarded so the
				// final log line still appears.
				SDALMAccess.shutdown();
			} catch (SDAException spe) {}
		}

		LOG.log(Level.INFO, "SDATestClient done.");
	}

	// ----------
	// Test3
	// ----------
	public void test3() {
		LOG.log(Level.INFO, "\n=== SDATestClient.test");
		try {
			// Same setup as test2 but skips the separate trial, local and settings checks and goes
			// straight to the combined loadLicense.
			SDALMAccess.loadLicenseMgr("TI-NspireCASTE", "1.0", this, client);

			LOG.log(Level.INFO, "\n\n\n====== Test loadLicense");
			SDALMAccess.loadLicense();
			if (SDALMAccess.hasTrialLicense()) {
				LOG.log(Level.INFO, "\n------------------------------");
				LOG.log(Level.INFO, "Found trial license");
				LOG.log(Level.INFO, "Feature name:    " + SDALMAccess.getFeature());
				LOG.log(Level.INFO, "Trial period:    " + SDALMAccess.getTrialPeriod());
				LOG.log(Level.INFO, "Trial remaining: " + SDALMAccess.getTrialRemainingDays());
				if (SDALMAccess.hasSubscriptionLicense()) {
					LOG.log(Level.INFO, "Expiration date: " + SDALMAccess.getLicenseExpirationDate());
					LOG.log(Level.INFO, "Expiration days: " + SDALMAccess.getLicenseExpirationDays());
				}
				LOG.log(Level.INFO, "------------------------------\n");
			} else if (SDALMAccess.hasSingleLicense()) {
				LOG.log(Level.INFO, "\n------------------------------");
				LOG.log(Level.INFO, "Found single seat license");
				LOG.log(Level.INFO, "Feature name:    " + SDALMAccess.getFeature());
				LOG.log(Level.INFO, "Version number:  " + SDALMAccess.getVersion());
				if (SDALMAccess.hasSubscriptionLicense()) {
					LOG.log(Level.INFO, "Expiration date: " + SDALMAccess.getLicenseExpirationDate());
					LOG.log(Level.INFO, "Expiration days: " + SDALMAccess.getLicenseExpirationDays());
				}
				LOG.log(Level.INFO, "------------------------------\n");
			} else if (SDALMAccess.hasVolumeLicense()) {
				LOG.log(Level.INFO, "\n------------------------------");
				LOG.log(Level.INFO, "Found volume license");
				LOG.log(Level.INFO, "Feature name:    " + SDALMAccess.getFeature());
				LOG.log(Level.INFO, "Version number:  " + SDALMAccess.getVersion());
				if (SDALMAccess.hasSubscriptionLicense()) {
					LOG.log(Level.INFO, "Expiration date: " + SDALMAccess.getLicenseExpirationDate());
					LOG.log(Level.INFO, "Expiration days: " + SDALMAccess.getLicenseExpirationDays());
				}
				LOG.log(Level.INFO, "------------------------------\n");
			} else if (SDALMAccess.hasConcurrentLicense()) {
				LOG.log(Level.INFO, "\n------------------------------");
				LOG.log(Level.INFO, "Found concurrent license");
				LOG.log(Level.INFO, "Feature name:    " + SDALMAccess.getFeature());
				LOG.log(Level.INFO, "Version number:  " + SDALMAccess.getVersion());
				if (SDALMAccess.hasSubscriptionLicense()) {
					LOG.log(Level.INFO, "Expiration date: " + SDALMAccess.getLicenseExpirationDate());
					LOG.log(Level.INFO, "Expiration days: " + SDALMAccess.getLicenseExpirationDays());
				}
				LOG.log(Level.INFO, "------------------------------\n");
			}

			try {
				Thread.sleep(SLEEP);
			} catch (InterruptedException ie) {}
			SDALMAccess.releaseLicense();
		} catch (SDAException se) {
			se.printStackTrace();
			String msg = SDAExceptionHandler.getMessage(se);
			LOG.severe(msg);
		} finally {
			try {
				SDALMAccess.shutdown();
			} catch (SDAException spe) {}
		}

		LOG.log(Level.INFO, "SDATestClient done.");
	}



	// ----------
	// Test4
	// ----------
	public void test4() {
		try {
			LOG.log(Level.INFO, "=== Initialize NavNet");
			// Must run before the reader thread starts, since that thread calls DeviceUtil
			// getters.
			DeviceUtil.init();

			// The reader waits 20 × 1000 = 20,000 ms before reading, well inside the 120,000 ms
			// the calling thread waits before shutdown. Any exception it hits is printed from
			// within the thread and does not reach the outer catch.
			new Thread() {
				@Override
				public void run() {
					try {
						LOG.log(Level.INFO, "=== Start thread to read device");
						try {
							Thread.sleep(20 * 1000);
						} catch (InterruptedException ie) {}
						String id = DeviceUtil.getDeviceId();
						String ver = DeviceUtil.getDeviceVersion();
						LOG.log(Level.INFO, "\n\n\n========== Device ID: " + id + "======\n\n\n");
						LOG.log(Level.INFO, "\n\n\n========== Device Version: " + ver + "======\n\n\n");
						// Called after the ID and version have been read and logged.
						DeviceUtil.saveDeviceId();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();

			LOG.log(Level.INFO, "=== Wait...");
			try {
				Thread.sleep(SLEEP);
			} catch (InterruptedException ie) {}

			LOG.log(Level.INFO, "=== Shutdown NavNet");
			// Runs after the fixed wait whether or not the reader thread has finished; the thread
			// is not joined.
			DeviceUtil.shutdown();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	/**
	 * Listen for validation results. 
	 */
	@Override
	public void validationPerformed(SDAValidationEvent event) {
		// An invalid event releases and then shuts down lm, with shutdown in finally so it runs
		// even if release throws. Both steps are skipped when lm is null, as it is after test2 or
		// test3.
		if (!event.isValid()) {
			LOG.info("!!! Received invalidation event");
			try {
				if (lm != null) {
					lm.releaseLicense();
				}
			} catch (SDAException sdae) {
			} finally {
				try {
					if (lm != null) {
						lm.shutdown();
					}
				} catch (SDAException spe) {}
			}
			LOG.log(Level.INFO, "SDATestClient closed.");
			// Ends the whole JVM with status -1 from whichever thread delivered the event, so the
			// running test never reaches its own release or shutdown.
			System.exit(-1);
		} else {
			// A valid event is only logged; the license stays held.
			LOG.info("Received validation event");
		}
	}
}

/*
 * Locates a keystore, takes the public key of the certificate stored under a fixed alias, and
 * builds an SDAVerificationClassLoader with that key. verifyClasses then loads a fixed list of SDA
 * classes and one helper class through that loader. Where the keystore is looked for depends on
 * the platform: on Mac it sits under the resolved java.library.path, and elsewhere it is relative
 * to the working directory. Any keystore or certificate failure, and any class the loader cannot
 * find, ends the run with a SecurityException. A normal return therefore means every listed class
 * was loaded.
 */
package com.ti.eps.host;

import com.ti.eps.activation.utils.ActivationGuiUtils;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Verifies the authenticity and integrity of application classes
 */
public final class SDAVerifier {
    private static final Logger LOG = Logger.getLogger(SDAVerifier.class.getName());
    /**
     * Relative keystore location, such as ks/sda-dist.store on Mac. Off Mac it is used as-is; on
     * Mac it is appended to the library path.
     */
    private static final String KS_PATH = "ks" + File.separator + "sda-dist.store";
    /**
     * Alias of the certificate whose public key is handed to the verification loader.
     */
    private static final String CERT_ALIAS = "ca";

    
    private SDAVerifier() {

	}
    
    // ----------------------------------------------------
	/**
	 * Verifies the authenticity and integrity of application classes
	 */
	public static void verifyClasses() throws SecurityException {
		try {
            PublicKey pk = null;
            // On Mac the keystore is found under the library path, after resolveMacPath has
            // adjusted it.
            if(ActivationGuiUtils.isMac()) {
                String libPath = System.getProperty("java.library.path");
           	    libPath = ActivationGuiUtils.resolveMacPath(libPath);
                // Avoids a doubled separator: /x/lib/ gives /x/lib/ks/sda-dist.store, and /x/lib
                // gets a separator inserted so it reaches the same path.
                if(libPath.endsWith("/")) {
                    pk = getPublicKeyByAlias(libPath + KS_PATH, CERT_ALIAS);
                }
                else {
                    pk = getPublicKeyByAlias(libPath + File.separator + KS_PATH, CERT_ALIAS);
                }
            }
            else {
                // Relative path, so it resolves against the working directory and is found only
                // when that directory contains ks.
                pk = getPublicKeyByAlias(KS_PATH, CERT_ALIAS);
            }
			// Every class below is loaded through this loader, which is constructed with the key
			// fetched above.
			ClassLoader cl = new SDAVerificationClassLoader(pk);
			// load the private classes so that integrity checks can be performed
			LOG.log(Level.INFO, "Load and verify SDA classes");
            // Loads run in this order and stop at the first class not found. That
            // ClassNotFoundException becomes a SecurityException below, and the names after it are
            // not attempted.
            cl.loadClass("com.ti.eps.sda.exception.SDAException");
            cl.loadClass("com.ti.eps.sda.exception.SDAExceptionHandler");
            cl.loadClass("com.ti.eps.sda.exception.SDAExpirationException");
            cl.loadClass("com.ti.eps.sda.exception.SDALoaderException");
            cl.loadClass("com.ti.eps.sda.exception.SDAMigrationException");
            cl.loadClass("com.ti.eps.sda.exception.SDAPreferencesException");
            cl.loadClass("com.ti.eps.sda.gui.LicensePanel");
            cl.loadClass("com.ti.eps.sda.gui.SDADialog");
            cl.loadClass("com.ti.eps.sda.gui.SDAEULADialog");
            cl.loadClass("com.ti.eps.sda.gui.SDATestDialogs");
            cl.loadClass("com.ti.eps.sda.gui.WizardPanel");
            cl.loadClass("com.ti.eps.sda.license.SDACompanionLicense");
            cl.loadClass("com.ti.eps.sda.license.SDAConcurrentLicense");
            cl.loadClass("com.ti.eps.sda.license.SDALicense");
            cl.loadClass("com.ti.eps.sda.license.SDALocalLicense");
            cl.loadClass("com.ti.eps.sda.license.SDARemoteLicense");
            cl.loadClass("com.ti.eps.sda.license.SDASingleLicense");
            cl.loadClass("com.ti.eps.sda.license.SDATrialLicense");
            cl.loadClass("com.ti.eps.sda.license.SDAVolumeLicense");
            cl.loadClass("com.ti.eps.sda.migrate.SDAMigrator");
            cl.loadClass("com.ti.eps.sda.migrate.SDAProgress");
            cl.loadClass("com.ti.eps.sda.prefs.SettingPreferences");
            cl.loadClass("com.ti.eps.sda.prefs.SDALicensePrefs");
            cl.loadClass("com.ti.eps.sda.prefs.SDAPrefRules");
            cl.loadClass("com.ti.eps.sda.prefs.DeploymentPreferences");
            cl.loadClass("com.ti.eps.sda.prefs.SDAProperties");
            cl.loadClass("com.ti.eps.sda.prefs.PropertiesCreator");
            cl.loadClass("com.ti.eps.sda.SDAClientIdentifier");
            cl.loadClass("com.ti.eps.sda.SDAFactory");
            cl.loadClass("com.ti.eps.sda.SDAHeartbeatThread");
            cl.loadClass("com.ti.eps.sda.SDAHeartbeatTimerTask");
            cl.loadClass("com.ti.eps.sda.SDAInstallerProperties");
            cl.loadClass("com.ti.eps.sda.SDALicenseMgr");
            cl.loadClass("com.ti.eps.sda.SDALMAccess");
            cl.loadClass("com.ti.eps.sda.SDALoader");
            cl.loadClass("com.ti.eps.sda.SDALogConfig");
            cl.loadClass("com.ti.eps.sda.SDAMessages");
            cl.loadClass("com.ti.eps.sda.SDAProperties");
            cl.loadClass("com.ti.eps.sda.SDAStatus");
            cl.loadClass("com.ti.eps.sda.SDAUtil");
            cl.loadClass("com.ti.eps.sda.SDAValidationEvent");
            cl.loadClass("com.ti.eps.sda.SDAValidationListener");
            cl.loadClass("com.ti.eps.sda.vendor1.SDAStatus");
            cl.loadClass("com.ti.eps.sda.vendor1.SDAVendor1FactoryImpl");
            cl.loadClass("com.ti.eps.sda.vendor1.SDAVendor1Impl");
            cl.loadClass("com.sfnt.rms.LSAPIHelper");
		} catch (CertificateException ce) {
            // A CertificateException reaches here from getPublicKeyByAlias, meaning the keystore
            // could not be read or has no certificate or key for the alias.
            LOG.severe("Class failed verification: " + ce.getMessage());
			throw new SecurityException(ce);
		} catch (ClassNotFoundException cnfe) {
            LOG.severe("Class not found: " + cnfe.getMessage());
            throw new SecurityException(cnfe);
        }
	}

	// ----------------------------------------------------
	private static PublicKey getPublicKeyByAlias(final String path, final String alias)
			throws CertificateException {
		// pk stays null unless both the certificate and its key are present, and the check after
		// the lookup relies on that.
		PublicKey pk = null;
		KeyStore ks = null;
        LOG.log(Level.INFO, "Loading keystore from path: " + path);
        
		// get public key from keystore containing client certificates for SDA
		LOG.fine("Get public key for alias");
		// This exception is unchecked and is not caught in verifyClasses, so it would escape as
		// IllegalArgumentException; the constant alias used there is never empty.
		if (alias == null || alias.length() == 0) {
			throw new IllegalArgumentException("alias must be specified");
		}
		try {
			ks = KeyStore.getInstance(KeyStore.getDefaultType());
			FileInputStream fis = new FileInputStream(path);
			// The store is loaded with a null password, so no password is needed to read it.
			ks.load(fis, null);
		} catch (Exception e) {
			// Any failure while opening or parsing, such as a missing file or an unknown format,
			// becomes this same CertificateException.
			throw new CertificateException("Invalid keystore");
		}
		try {
			Certificate cert = ks.getCertificate(alias);
			if (cert != null) {
				PublicKey key = cert.getPublicKey();
				if (key != null) {
					pk = key;
					LOG.fine("Public key for alias: " + pk);
				}
			}
			// Covers both an alias with no certificate and a certificate that returns no key.
			if (pk == null) {
				throw new CertificateException("Certificate not found for alias");
			}
		} catch (KeyStoreException kse) {
			throw new CertificateException("Invalid keystore");
		}
		return pk;
	}
}

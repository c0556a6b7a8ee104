package com.ti.eps.sda;

import com.ti.eps.sda.exception.SDAException;
import com.ti.eps.sda.exception.SDALoaderException;
import com.ti.eps.sda.prefs.SDAPrefRules;

import java.util.Locale;
import java.util.logging.Logger;

/**
 * The single start of the SDA library: it configures the log, the data folder, the language
 * and the preferences, then builds, initializes and registers the license manager of the
 * vendor that the settings name.
 */
public final class SDALoader {

    private static final Logger LOG = Logger.getLogger(SDALoader.class.getName());

    /**
     * Set once per JVM, so later loads keep the first log configuration.
     */
    private static boolean logConfigured = false;

    private SDALoader() {
    }

    public static SDALicenseMgr loadLicenseMgr(String feature, String version,
            SDAValidationListener l, SDAClientIdentifier client) throws SDAException {
        return loadLicenseMgr(feature, version, l, (Locale) null, (String) null, client,
                (String) null, false);
    }

    /**
     * @param locale the languages for text messages; the first one is used
     */
    public static SDALicenseMgr loadLicenseMgr(String feature, String version,
            SDAValidationListener l, String[] locale, String root, SDAClientIdentifier client,
            String libraryPath, boolean fallback) throws SDAException {
        // Only the first entry is used, and it is taken as a language; null or an empty array
        // keeps the current texts.
        Locale first = (locale != null && locale.length > 0) ? new Locale(locale[0]) : null;
        return loadLicenseMgr(feature, version, l, first, root, client, libraryPath, fallback);
    }

    /**
     * @param root the data folder, or null to keep app.slas.licDir (or the working directory)
     */
    public static SDALicenseMgr loadLicenseMgr(String feature, String version,
            SDAValidationListener l, Locale locale, String root, SDAClientIdentifier client,
            String libraryPath, boolean fallback) throws SDAException {
        if (!logConfigured) {
            SDALogConfig.initialize();
            logConfigured = true;
        }
        // Called on every load, even with a null root.
        SDAUtil.setSharedDataFolder(root);
        if (locale != null) {
            SDAMessages.setLocale(locale);
        }
        SDAPrefRules.initialize();

        SDAFactory factory = getFactory(SDAPrefRules.getLicenseVendor());
        SDALicenseMgr lm = factory.createLicenseMgr(feature, version, l, client, libraryPath, fallback);
        // The manager is registered only after initialize succeeds; if initialize throws,
        // SDALMAccess keeps the previous manager.
        lm.initialize();
        SDALMAccess.lm = lm;
        LOG.fine("License manager loaded: " + lm.getVersionString());
        return lm;
    }

    /**
     * @return a new instance of the named factory class
     * @throws SDALoaderException when the class cannot be found or made, or is no SDAFactory
     */
    static SDAFactory getFactory(String className) throws SDALoaderException {
        try {
            // A missing class, a constructor that cannot be reached, or a class that is no
            // SDAFactory all end as "c01".
            return (SDAFactory) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            LOG.severe("Cannot create license vendor factory " + className + ": " + e);
            throw new SDALoaderException("c01");
        }
    }
}

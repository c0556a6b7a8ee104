package com.ti.eps.sda;

import com.ti.eps.activation.InternetActivation;
import com.ti.eps.sda.exception.SDAException;
import com.ti.eps.sda.exception.SDAPreferencesException;
import com.ti.eps.sda.prefs.SDAPrefRules;

import java.util.Date;
import java.util.Locale;
import java.util.logging.Logger;

/**
 * Provides access to the Service Delivery API (SDA) license manager. When
 * using this class, the caller must first load the license manager and then
 * can use the other methods.
 * 
 */
public final class SDALMAccess {

    /** The logger for this class. */
    private static final Logger LOG = Logger.getLogger(SDALMAccess.class
            .getName());

    /** Static License Manager. */
    protected static SDALicenseMgr lm = null;
    
    /** A boolean value to indicate whether a Laptop license is present or not. */
    private static boolean isLaptopEnabled = false;
    
    /** a boolean value to indicate whether the application is opened or not. */
    private static boolean isAppOpened = false;

    /**
     * Private constructor; all of the methods are static.
     */
    private SDALMAccess() {

        return;
    }
    
    /**
     * Loads the Service Delivery API (SDA) library. The SDA shared library is
     * loaded and all of the methods are exposed once this method successfully
     * completes.
     * 
     * @param feature
     *            The CCS License feature (name).
     * @param version
     *            the version of CCS the caller is requesting.
     * @param caller
     *            The callbacks configured by the caller.
     * @throws SDAException
     *             thrown when the library can not be loaded correctly.
     */
    public static void loadLicenseMgr(final String feature, final String version,
            final SDAValidationListener caller) throws SDAException {
        
        // Every shorter overload fills the missing arguments with null and funnels into one of two
        // full overloads. The casts are required: a bare null would be ambiguous between the
        // Locale and String[] overloads, and between root and client.
        loadLicenseMgr(feature, version, caller, (Locale) null, (String) null, 
                (SDAClientIdentifier) null, (String) null);

        return;
    }

    /**
     * Loads the Service Delivery API (SDA) library. The SDA shared library is
     * loaded and all of the methods are exposed once this method successfully
     * completes.
     * 
     * @param feature
     *            The CCS License feature (name).
     * @param version
     *            the version of CCS the caller is requesting.
     * @param caller
     *            The callbacks configured by the caller.
     * @param client
     *            A valid SDAClientIdentifier.
     * @throws SDAException
     *             thrown when the library can not be loaded correctly.
     */
    public static void loadLicenseMgr(final String feature, final String version,
            final SDAValidationListener caller, final SDAClientIdentifier client) 
                    throws SDAException {
        
        // The locale and root are left null, and only the client identifier is passed through.
        loadLicenseMgr(feature, version, caller, (Locale) null, (String) null, 
                client, (String) null);

        return;
    }

    /**
     * Loads the Service Delivery API (SDA) library. The SDA shared library is
     * loaded and all of the methods are exposed once this method successfully
     * completes.
     * 
     * @param feature
     *            The CCS License feature (name).
     * @param version
     *            the version of CCS the caller is requesting.
     * @param caller
     *            The callbacks configured by the caller.
     * @param client
     *            A valid SDAClientIdentifier.
     * @param fallback
     *            If <code>true</code>, a fallback to a normal constructed
     *            license manager is attempted if the primary cannot be loaded.
     * @throws SDAException
     *             thrown when the library can not be loaded correctly.
     */
    public static void loadLicenseMgr(final String feature, final String version,
            final SDAValidationListener caller, final SDAClientIdentifier client,
            final boolean fallback) throws SDAException {
        
        // This is the only short overload that passes a caller-chosen fallback. The others reach
        // fallback false through the seven-argument overloads.
        loadLicenseMgr(feature, version, caller, (Locale) null, 
                (String) null, client,(String) null, fallback);

        return;
    }
    
    /**
     * Loads the Service Delivery API (SDA) library. The SDA shared library is
     * loaded and all of the methods are exposed once this method successfully
     * completes.
     * 
     * @param feature
     *            The CCS License feature (name).
     * @param version
     *            the version of CCS the caller is requesting.
     * @param caller
     *            The callbacks configured by the caller.
     * @param client
     *            A valid SDAClientIdentifier.
     * @param libraryPath
     *            A library path
     * @param fallback
     *            If <code>true</code>, a fallback to a normal constructed
     *            license manager is attempted if the primary cannot be loaded.
     * @throws SDAException
     *             thrown when the library can not be loaded correctly.
     */
    public static void loadLicenseMgr(final String feature, final String version,
            final SDAValidationListener caller, final SDAClientIdentifier client,
            final String libraryPath, final boolean fallback) throws SDAException {
        
        // locale and root are null here, while both libraryPath and fallback are forwarded.
        loadLicenseMgr(feature, version, caller, (Locale) null, (String) null, 
                client,libraryPath, fallback);

        return;
    }
    
    /**
     * Loads the Service Delivery API (SDA) library. The SDA shared library is
     * loaded and all of the methods are exposed once this method successfully
     * completes.
     * 
     * @param feature
     *            The CCS License feature (name).
     * @param version
     *            the version of CCS the caller is requesting.
     * @param caller
     *            The callbacks configured by the caller.
     * @param client
     *            A valid SDAClientIdentifier.
     * @param libraryPath
     *            A library path
     * @throws SDAException
     *             thrown when the library can not be loaded correctly.
     */
    public static void loadLicenseMgr(final String feature, final String version,
            final SDAValidationListener caller, final SDAClientIdentifier client,
            final String libraryPath) throws SDAException {
        
        // This reaches the Locale chain, which ends with fallback false.
        loadLicenseMgr(feature, version, caller, (Locale) null, (String) null,
                client, libraryPath);

        return;
    }
    
    
    /**
     * Loads the Service Delivery API (SDA) library.
     * 
     * @param feature
     *            The CCS License feature (name).
     * @param version
     *            A valid version.
     * @param caller
     *            A java class that implements the required callbacks.
     * @param root
     *            A fully-qualified path to the top of the field installation.
     * @throws SDAException
     *             If an error occurs
     */
    public static void loadLicenseMgr(final String feature, final String version,
            final SDAValidationListener caller, final String root) throws SDAException {
        
        // The installation root is passed with no client identifier and no library path.
        loadLicenseMgr(feature, version, caller, (Locale) null, root, 
                (SDAClientIdentifier) null, (String) null);

        return;
    }

    /**
     * Loads the Service Delivery API (SDA) library.
     * 
     * @param feature
     *            The CCS License feature (name).
     * @param version
     *            A valid version.
     * @param caller
     *            A java class that implements the required callbacks.
     * @param root
     *            A fully-qualified path to the top of the field installation.
     * @param libraryPath
     *            A library path
     * @throws SDAException
     *             If an error occurs
     */
    public static void loadLicenseMgr(final String feature, final String version,
            final SDAValidationListener caller, final String root,
            final String libraryPath) throws SDAException {
        
        // The root and library path are set here, and the client identifier is null.
        loadLicenseMgr(feature, version, caller, (Locale) null, root, 
                (SDAClientIdentifier) null, libraryPath);

        return;
    }
    
    /**
     * Loads the Service Delivery API (SDA) library.
     * 
     * @param feature
     *            The CCS License feature (name).
     * @param version
     *            A valid version.
     * @param caller
     *            A java class that implements the required callbacks.
     * @param root
     *            A fully-qualified path to the top of the field installation.
     * @param client
     *            A valid SDAClientIdentifier.
     * @throws SDAException
     *             If an error occurs
     */
    public static void loadLicenseMgr(final String feature, final String version,
            final SDAValidationListener caller, final String root, 
            final SDAClientIdentifier client) throws SDAException {
        
        // The root and client identifier are set, while the library path is null.
        loadLicenseMgr(feature, version, caller, (Locale) null, root, 
                client, (String) null);

        return;
    }

    /**
     * Loads the Service Delivery API (SDA) library.
     * 
     * @param feature
     *            The CCS License feature (name).
     * @param version
     *            A valid version.
     * @param caller
     *            A java class that implements the required callbacks.
     * @param root
     *            A fully-qualified path to the top of the field installation.
     * @param client
     *            A valid SDAClientIdentifier.
     * @param libraryPath
     *            A library path.
     * @throws SDAException
     *             If an error occurs
     */
    public static void loadLicenseMgr(final String feature, final String version,
            final SDAValidationListener caller, final String root,
            final SDAClientIdentifier client, final String libraryPath) throws SDAException {
        
        // locale is the only argument left null here.
        loadLicenseMgr(feature, version, caller, (Locale) null, root, 
                client,libraryPath);

        return;
    }
    
    /**
     * Loads the Service Delivery API (SDA) library.
     *
     * @param feature
     *            The CCS License feature (name).
     * @param version
     *            A valid version.
     * @param caller
     *            A java class that implements the required callbacks.
     * @param locale
     *            A valid language for text messages.
     * @throws SDAException
     *             If an error occurs
     */
    public static void loadLicenseMgr(final String feature, final String version,
            final SDAValidationListener caller, final Locale locale)
            throws SDAException {
        
        // A single Locale is used, so this follows the Locale chain rather than the String[] one.
        loadLicenseMgr(feature, version, caller, locale, 
                (String) null, (SDAClientIdentifier) null, (String) null);

        return;
    }
    
    /**
     * Loads the Service Delivery API (SDA) library.
     *
     * @param feature
     *            The CCS License feature (name).
     * @param version
     *            A valid version.
     * @param caller
     *            A java class that implements the required callbacks.
     * @param locale
     *            A valid language for text messages.
     * @param client
     *            A valid SDAClientIdentifier.
     * @throws SDAException
     *             If an error occurs
     */
    public static void loadLicenseMgr(final String feature, final String version,
            final SDAValidationListener caller, final Locale locale,
            final SDAClientIdentifier client) throws SDAException {
        
        // The locale and client are set, while root and libraryPath are null.
        loadLicenseMgr(feature, version, caller, locale, 
                (String) null, client, (String) null);

        return;
    }

    /**
     * Loads the Service Delivery API (SDA) library.
     *
     * @param feature
     *            The CCS License feature (name).
     * @param version
     *            A valid version.
     * @param caller
     *            A java class that implements the required callbacks.
     * @param locale
     *            A valid language for text messages.
     * @param client
     *            A valid SDAClientIdentifier.
     * @param libraryPath
     *            A library path.
     * @throws SDAException
     *             If an error occurs
     */
    public static void loadLicenseMgr(final String feature, final String version,
            final SDAValidationListener caller, final Locale locale,
            final SDAClientIdentifier client, final String libraryPath) throws SDAException {
        
        // root is the only argument left null in this overload.
        loadLicenseMgr(feature, version, caller, locale, 
                (String) null, client, libraryPath);

        return;
    }
    
    /**
     * Loads the Service Delivery API (SDA) library.
     *
     * @param feature
     *            The CCS License feature (name).
     * @param version
     *            A valid version.
     * @param caller
     *            A java class that implements the required callbacks.
     * @param locale
     *            A valid language for text messages.
     * @param root
     *            A fully-qualified path to the top of the field installation.
     * @throws SDAException
     *             If an error occurs
     */
    public static void loadLicenseMgr(final String feature, final String version,
            final SDAValidationListener caller, final Locale locale,
            final String root) throws SDAException {
        
        // The locale and root are set, with no client identifier and no library path.
        loadLicenseMgr(feature, version, caller, locale, root, (SDAClientIdentifier) 
                null, (String) null);

        return;
    }

    /**
     * Loads the Service Delivery API (SDA) library.
     *
     * @param feature
     *            The CCS License feature (name).
     * @param version
     *            A valid version.
     * @param caller
     *            A java class that implements the required callbacks.
     * @param locale
     *            A valid language for text messages.
     * @param root
     *            A fully-qualified path to the top of the field installation.
     * @param libraryPath
     *            A library path.
     * @throws SDAException
     *             If an error occurs
     */
    public static void loadLicenseMgr(final String feature, final String version,
            final SDAValidationListener caller, final Locale locale,
            final String root, final String libraryPath) throws SDAException {
        
        // The client identifier is null, while the locale, root and library path are set.
        loadLicenseMgr(feature, version, caller, locale, root, (SDAClientIdentifier) 
                null, libraryPath);

        return;
    }
    
    /**
     * Loads the Service Delivery API (SDA) library.
     *
     * @param feature
     *            The CCS License feature (name).
     * @param version
     *            A valid version.
     * @param caller
     *            A java class that implements the required callbacks.
     * @param locale
     *            A valid language for text messages.
     * @param root
     *            A fully-qualified path to the top of the field installation.
     * @param client
     *            A valid SDAClientIdentifier.
     * @throws SDAException
     *             If an error occurs
     */
    public static void loadLicenseMgr(final String feature, final String version,
            final SDAValidationListener caller, final Locale locale,
            final String root, final SDAClientIdentifier client) throws SDAException {
        
        // Only the library path is left null here.
        loadLicenseMgr(feature, version, caller, locale, root, client, (String) null);

        return;
    }

    /**
     * Loads the Service Delivery API (SDA) library.
     *
     * @param feature
     *            The CCS License feature (name).
     * @param version
     *            A valid version.
     * @param caller
     *            A java class that implements the required callbacks.
     * @param locale
     *            A valid language for text messages.
     * @param root
     *            A fully-qualified path to the top of the field installation.
     * @param client
     *            A valid SDAClientIdentifier.
     * @param libraryPath
     *            A library path.
     * @throws SDAException
     *             If an error occurs
     */
    public static void loadLicenseMgr(final String feature, final String version,
            final SDAValidationListener caller, final Locale locale,
            final String root, final SDAClientIdentifier client,
            final String libraryPath) throws SDAException {
        
        // Every Locale-based overload without a fallback argument ends here, so fallback is false
        // for all of them.
        loadLicenseMgr(feature, version, caller, locale, root, client, libraryPath, false);

        return;
    }

    /**
     * Loads the Service Delivery API (SDA) library. Fails with an
     * {@link IllegalStateException} if the license manager is already loaded.
     *
     * @param feature
     *            The CCS License feature (name).
     * @param version
     *            A valid version.
     * @param caller
     *            A java class that implements the required callbacks.
     * @param locale
     *            A valid language for text messages.
     * @param root
     *            A fully-qualified path to the top of the field installation.
     * @param client
     *            A valid SDAClientIdentifier.
     * @param libraryPath
     *            A library path.
     * @param fallback
     *            If <code>true</code>, a fallback to a normal constructed
     *            license manager is attempted if the primary cannot be loaded.
     * @throws SDAException
     *             If an error occurs
     */
    public static void loadLicenseMgr(final String feature, final String version,
            final SDAValidationListener caller, final Locale locale,
            final String root, final SDAClientIdentifier client,
            final String libraryPath, final boolean fallback) throws SDAException {
        
        // Only one license manager may be loaded at a time. A second load throws the unchecked
        // IllegalStateException rather than SDAException, so callers catching only SDAException
        // will not see it. To reload, call shutdown() or cleanUp() first, since both reset lm to
        // null.
        if (lm != null) {
    
            LOG.severe("License manager has already been loaded");
            throw new IllegalStateException("License manager has already been loaded");
        }
        
        // lm is assigned only when SDALoader returns normally. If the loader throws SDAException,
        // lm keeps its earlier null value and a later load attempt is still allowed.
        lm = SDALoader.loadLicenseMgr(feature, version, caller, locale, root, client, libraryPath, fallback);

        return;
    }
    
    /**
     * Loads the Service Delivery API (SDA) library.
     *
     * @param feature
     *            The CCS License feature (name).
     * @param version
     *            A valid version.
     * @param caller
     *            A java class that implements the required callbacks.
     * @param locale
     *            Valid languages for text messages.
     * @throws SDAException
     *             If an error occurs
     */
    public static void loadLicenseMgr(final String feature, final String version,
            final SDAValidationListener caller, final String[] locale)
            throws SDAException {
        
        // The String[] chain mirrors the Locale chain but lets several languages be given.
        loadLicenseMgr(feature, version, caller, locale, (String) null, 
                (SDAClientIdentifier) null, (String) null);

        return;
    }
    
    /**
     * Loads the Service Delivery API (SDA) library.
     *
     * @param feature
     *            The CCS License feature (name).
     * @param version
     *            A valid version.
     * @param caller
     *            A java class that implements the required callbacks.
     * @param locale
     *            Valid languages for text messages.
     * @param client
     *            A valid SDAClientIdentifier.
     * @throws SDAException
     *             If an error occurs
     */
    public static void loadLicenseMgr(final String feature, final String version,
            final SDAValidationListener caller, final String[] locale,
            final SDAClientIdentifier client) throws SDAException {
        
        // The client identifier is set, with no root and no library path.
        loadLicenseMgr(feature, version, caller, locale, (String) null, client, 
                (String) null);

        return;
    }

    /**
     * Loads the Service Delivery API (SDA) library.
     *
     * @param feature
     *            The CCS License feature (name).
     * @param version
     *            A valid version.
     * @param caller
     *            A java class that implements the required callbacks.
     * @param locale
     *            Valid languages for text messages.
     * @param client
     *            A valid SDAClientIdentifier.
     * @param libraryPath
     *            A library path
     * @throws SDAException
     *             If an error occurs
     */
    public static void loadLicenseMgr(final String feature, final String version,
            final SDAValidationListener caller, final String[] locale,
            final SDAClientIdentifier client, final String libraryPath) throws SDAException {
        
        // The root is left null, while the client and library path are set.
        loadLicenseMgr(feature, version, caller, locale, (String) null, client, libraryPath);

        return;
    }
    
    /**
     * Loads the Service Delivery API (SDA) library.
     *
     * @param feature
     *            The CCS License feature (name).
     * @param version
     *            A valid version.
     * @param caller
     *            A java class that implements the required callbacks.
     * @param locale
     *            Valid languages for text messages.
     * @param root
     *            A fully-qualified path to the top of the field installation.
     * @throws SDAException
     *             If an error occurs
     */
    public static void loadLicenseMgr(final String feature, final String version,
            final SDAValidationListener caller, final String[] locale,
            final String root) throws SDAException {
        
        // A root is given, with no client identifier and no library path.
        loadLicenseMgr(feature, version, caller, locale, root, (SDAClientIdentifier) 
                null, (String) null);

        return;
    }

    /**
     * Loads the Service Delivery API (SDA) library.
     *
     * @param feature
     *            The CCS License feature (name).
     * @param version
     *            A valid version.
     * @param caller
     *            A java class that implements the required callbacks.
     * @param locale
     *            Valid languages for text messages.
     * @param root
     *            A fully-qualified path to the top of the field installation.
     * @param libraryPath
     *            A library path.
     * @throws SDAException
     *             If an error occurs
     */
    public static void loadLicenseMgr(final String feature, final String version,
            final SDAValidationListener caller, final String[] locale,
            final String root, final String libraryPath) throws SDAException {
        
        // The client identifier is null, while the root and library path are set.
        loadLicenseMgr(feature, version, caller, locale, root, (SDAClientIdentifier) 
                null, libraryPath);

        return;
    }
    
    /**
     * Loads the Service Delivery API (SDA) library.
     *
     * @param feature
     *            The CCS License feature (name).
     * @param version
     *            A valid version.
     * @param caller
     *            A java class that implements the required callbacks.
     * @param locale
     *            Valid languages for text messages.
     * @param root
     *            A fully-qualified path to the top of the field installation.
     * @param client
     *            A valid SDAClientIdentifier.
     * @throws SDAException
     *             If an error occurs
     */
    public static void loadLicenseMgr(final String feature, final String version,
            final SDAValidationListener caller, final String[] locale,
            final String root, final SDAClientIdentifier client) throws SDAException {
        
        // Only the library path is left null.
        loadLicenseMgr(feature, version, caller, locale, root, client, (String) null);

        return;
    }

    /**
     * Loads the Service Delivery API (SDA) library.
     *
     * @param feature
     *            The CCS License feature (name).
     * @param version
     *            A valid version.
     * @param caller
     *            A java class that implements the required callbacks.
     * @param locale
     *            Valid languages for text messages.
     * @param root
     *            A fully-qualified path to the top of the field installation.
     * @param client
     *            A valid SDAClientIdentifier.
     * @param libraryPath
     *            A library path.
     * @throws SDAException
     *             If an error occurs
     */
    public static void loadLicenseMgr(final String feature, final String version,
            final SDAValidationListener caller, final String[] locale,
            final String root, final SDAClientIdentifier client, final String libraryPath) 
                    throws SDAException {
        
        // Every String[]-based overload without a fallback argument ends here, so fallback is
        // false for all of them.
        loadLicenseMgr(feature, version, caller, locale, root, client, libraryPath, false);

        return;
    }
    
    /**
     * Loads the Service Delivery API (SDA) library. Fails with an
     * {@link IllegalStateException} if the license manager is already loaded.
     *
     * @param feature
     *            The CCS License feature (name).
     * @param version
     *            A valid version.
     * @param caller
     *            A java class that implements the required callbacks.
     * @param locale
     *            Valid languages for text messages.
     * @param root
     *            A fully-qualified path to the top of the field installation.
     * @param client
     *            A valid SDAClientIdentifier.
     * @param libraryPath
     *            A library path.
     * @param fallback
     *            If <code>true</code>, a fallback to a normal constructed
     *            license manager is attempted if the primary cannot be loaded.
     * @throws SDAException
     *             If an error occurs
     */
    public static void loadLicenseMgr(final String feature, final String version,
            final SDAValidationListener caller, final String[] locale,
            final String root, final SDAClientIdentifier client, final String libraryPath,
            final boolean fallback) throws SDAException {
        
        // This is the same single-load guard as the Locale variant. Both eight-argument overloads
        // share the one static lm, so a manager loaded through either chain blocks loading through
        // the other.
        if (lm != null) {
    
            LOG.severe("License manager has already been loaded");
            throw new IllegalStateException("License manager has already been loaded");
        }
        
        // As in the Locale variant, lm stays null if the loader throws, so the call can be
        // retried.
        lm = SDALoader.loadLicenseMgr(feature, version, caller, locale, root, client, libraryPath,
                fallback);

        return;
    }
        
    /**
     * Initializes the loaded license manager.
     * 
     * @throws SDAException If an error occurs
     */
    public static void initialize() throws SDAException {
    
        // Only loading is checked here, not any earlier step. Calling initialize() before
        // loadLicenseMgr throws IllegalStateException.
        if (lm == null) {
            
            LOG.severe("License manager has not been loaded");
            throw new IllegalStateException("License manager has not been loaded");
        }
        
        // Any SDAException from the manager's initialization reaches the caller unchanged.
        lm.initialize();
        
        return;
    }

    /**
     * Loads any applicable license.
     * 
     * @throws SDAException If an error occurs
     */
    public static void loadLicense() throws SDAException {
        
        // The check only tests that a manager is loaded. Whether initialize() ran first is up to
        // the caller.
        if (lm == null) {
            
            LOG.severe("License manager has not been loaded");
            throw new IllegalStateException("License manager has not been loaded");
        }
        
        lm.loadLicense();
        
        return;
    }

    /**
     * Loads a local license.
     * 
     * @throws SDAException If an error occurs
     */
    public static void loadLocalLicense() throws SDAException {
        
        // This needs a loaded manager, and the same null check guards every accessor that throws.
        if (lm == null) {
            
            LOG.severe("License manager has not been loaded");
            throw new IllegalStateException("License manager has not been loaded");
        }
        
        lm.loadLocalLicense();
        
        return;
    }

    /**
     * Loads a valid trial.
     * 
     * @throws SDAException If an error occurs
     */
    public static void loadTrialLicense() throws SDAException {
        
        // The trial license is loaded through the same manager, so the manager must already be
        // loaded.
        if (lm == null) {
            
            LOG.severe("License manager has not been loaded");
            throw new IllegalStateException("License manager has not been loaded");
        }
        
        lm.loadTrialLicense();
        
        return;
    }

    /**
     * Releases the license.
     * 
     * @throws SDAException If an error occurs
     */
    public static void releaseLicense() throws SDAException {
        
        // Although the message says "initialized", the condition only tests whether the manager
        // has been loaded.
        if (lm == null) {
            
            LOG.severe("License manager has not been initialized");
            throw new IllegalStateException("License manager has not been initialized");
        }
        
        lm.releaseLicense();
        
        return;
    }

    /**
     * Allows the caller to borrow a license.
     * 
     * @throws SDAException If an error occurs
     */
    public static void loadBorrowLicense() throws SDAException {
        
        // As with the other license operations, the only precondition enforced here is that lm is
        // non-null.
        if (lm == null) {
            
            LOG.severe("License manager has not been initialized");
            throw new IllegalStateException("License manager has not been initialized");
        }
        
        lm.loadBorrowLicense();
        
        return;
    }

    /**
     * Revalidates the current license.
     * 
     * @return <code>true</code> if valid, <code>false</code> if not.
     * 
     * @throws SDAException An error occurred
     */
    public static boolean revalidateLicense() throws SDAException {
        
        // The manager's result is returned directly. Failures arrive as SDAException, while a
        // missing manager causes IllegalStateException.
        if (lm == null) {
            
            LOG.severe("License manager has not been initialized");
            throw new IllegalStateException("License manager has not been initialized");
        }

        return lm.revalidateLicense();
    }

    /**
     * Determines whether or not the user has a companion license.
     * 
     * @return true if valid, false if not
     */
    public static boolean hasCompanionLicense() {
        
        if (lm == null) {
            
            LOG.severe("License manager has not been initialized");
            throw new IllegalStateException("License manager has not been initialized");
        }
        
        return lm.hasCompanionLicense();
    }

    /**
     * Sets migration enabled flag to true.
     */
    public static void setMigrationEnabled() {
        
        if (lm == null) {
            
            LOG.severe("License manager has not been initialized");
            throw new IllegalStateException("License manager has not been initialized");
        }
        
        lm.setMigrationEnabled();
        
        return;
    }

    /**
     * Determines if migration is enabled.
     * 
     * @return true if enabled, false if not
     */
    public static boolean isMigrationEnabled() {
        
        if (lm == null) {
            
            LOG.severe("License manager has not been initialized");
            throw new IllegalStateException("License manager has not been initialized");
        }
        
        return lm.isMigrationEnabled();
    }

    /**
     * Determines if the user has a currently active borrowed license.
     * 
     * @return true if valid, false if not
     */
    public static boolean hasBorrowedLicense() {
        
        if (lm == null) {
            
            LOG.severe("License manager has not been initialized");
            throw new IllegalStateException("License manager has not been initialized");
        }
        
        return lm.hasBorrowedLicense();
    }

    /**
     * Returns a handle to the current license.
     * 
     * @return the license handle
     * @throws SDAException If an error occurs
     */
    public static int getLicenseHandle() throws SDAException {
        
        if (lm == null) {
            
            LOG.severe("License manager has not been initialized");
            throw new IllegalStateException("License manager has not been initialized");
        }
        
        return lm.getLicenseHandle();
    }

    /**
     * Returns an indication if the current license is concurrent (<code>true</code>) or not
     * (<code>false</code>).
     */
    public static boolean hasConcurrentLicense() {
        
        if (lm == null) {
            
            LOG.severe("License manager has not been initialized");
            throw new IllegalStateException("License manager has not been initialized");
        }
        
        return lm.hasConcurrentLicense();
    }
    
    /**
     * Determines whether or not the user has valid single seat license.
     * 
     * @return true Valid single seat license
     */
    public static boolean hasSingleLicense() {
        
        if (lm == null) {
            
            LOG.severe("License manager has not been initialized");
            throw new IllegalStateException("License manager has not been initialized");
        }
        
        return lm.hasSingleLicense();
    }
    
    /**
     * Determines whether or not the current license is a grace license.
     * 
     * @return true Grace license
     */
    public static boolean hasGraceLicense() {
        
        // The public name is hasGraceLicense, but it delegates to the manager's isGrace.
        if (lm == null) {
            
            LOG.severe("License manager has not been initialized");
            throw new IllegalStateException("License manager has not been initialized");
        }
        
        return lm.isGrace();
    }

    /**
     * Determines whether or not the user has valid subscription license.
     * 
     * @return true Valid subscription license
     */
    public static boolean hasSubscriptionLicense() {
        
        if (lm == null) {
            
            LOG.severe("License manager has not been initialized");
            throw new IllegalStateException("License manager has not been initialized");
        }
        
        return lm.hasSubscriptionLicense();
    }

    /**
     * Determines if the user has a valid trial license.
     * 
     * @return true Valid Trial license, else false.
     */
    public static boolean hasTrialLicense() {
        
        if (lm == null) {
            
            LOG.severe("License manager has not been initialized");
            throw new IllegalStateException("License manager has not been initialized");
        }
        
        return lm.hasTrialLicense();
    }

    /**
     * Returns an indication if the current license is a volume license
     * (<code>true</code>) or not (<code>false</code>).
     */
    public static boolean hasVolumeLicense() {
        
        if (lm == null) {
            
            LOG.severe("License manager has not been initialized");
            throw new IllegalStateException("License manager has not been initialized");
        }
        
        return lm.hasVolumeLicense();
    }

    /**
     * Determines if the license manager found an expiration license pending
     * (soon to be expiring) or not.
     * 
     * @return true if the manager found an expiration pending (soon to expire) license
     */
    public static boolean isExpirationPending() {
        
        if (lm == null) {
            
            LOG.severe("License manager has not been initialized");
            throw new IllegalStateException("License manager has not been initialized");
        }
        
        return lm.isExpirationPending();
    }

    /**
     * Returns an indication if the current license is valid (<code>true</code>) or not
     * (<code>false</code>).
     */
    public static boolean isValidLicense() {
        
        if (lm == null) {
            
            LOG.severe("License manager has not been initialized");
            throw new IllegalStateException("License manager has not been initialized");
        }
        
        return lm.isValidLicense();
    }

    /**
     * Returns version string
     */
    public static String getVersionString() {
        
        if (lm == null) {
            
            LOG.severe("License manager has not been initialized");
            throw new IllegalStateException("License manager has not been initialized");
        }
        
        return lm.getVersionString();
    }

    /**
     * Returns device number string.
     */
    public static String getDeviceNumber() {
        
        if (lm == null) {
            
            LOG.severe("License manager has not been initialized");
            throw new IllegalStateException("License manager has not been initialized");
        }
        
        return lm.getDeviceNumber();
    }

    /**
     * Returns device version string.
     */
    public static String getDeviceVersion() {
        
        if (lm == null) {
            
            LOG.severe("License manager has not been initialized");
            throw new IllegalStateException("License manager has not been initialized");
        }
        
        return lm.getDeviceVersion();
    }

    /**
     * Returns feature
     */
    public static String getFeature() {
        
        if (lm == null) {
            
            LOG.severe("License manager has not been initialized");
            throw new IllegalStateException("License manager has not been initialized");
        }
        
        return lm.getFeature();
    }

    /**
     * Returns the license expiration date.
     * 
     * @return the date when the license expires. This method should be called
     *         after loading a valid license.
     */
    public static Date getLicenseExpirationDate() {
        
        // The value comes straight from the manager, with no check here that a valid license has
        // been loaded first.
        if (lm == null) {
            
            LOG.severe("License manager has not been initialized");
            throw new IllegalStateException("License manager has not been initialized");
        }
        
        return lm.getLicenseExpirationDate();
    }

    /**
     * Returns the number of days to license expiration.
     * 
     * @return the number of days to license expiration. This method should be
     *         called after loading a valid license.
     */
    public static int getLicenseExpirationDays() {
        
        // No range check is made here; the day count is whatever the manager reports.
        if (lm == null) {
            
            LOG.severe("License manager has not been initialized");
            throw new IllegalStateException("License manager has not been initialized");
        }
        
        return lm.getLicenseExpirationDays();
    }

    /**
     * Returns the trial period.
     * 
     * @return the trial period. This method should be called after loading a
     *         valid license.
     */
    public static long getTrialPeriod() {
        
        if (lm == null) {
            
            LOG.severe("License manager has not been initialized");
            throw new IllegalStateException("License manager has not been initialized");
        }
        
        return lm.getTrialPeriod();
    }

    /**
     * Returns the number of days remaining in a Trial.
     * 
     * @return the number of days to trial expiration. This method should be
     *         called after loading a valid license.
     */
    public static int getTrialRemainingDays() {
        
        // As with the expiration days, the value is passed through without checking that a trial
        // is loaded.
        if (lm == null) {
            
            LOG.severe("License manager has not been initialized");
            throw new IllegalStateException("License manager has not been initialized");
        }
        
        return lm.getTrialRemainingDays();
    }

    /**
     * Returns the version
     */
    public static String getVersion() {
        
        if (lm == null) {
            
            LOG.severe("License manager has not been initialized");
            throw new IllegalStateException("License manager has not been initialized");
        }
        
        return lm.getVersion();
    }


    /**
     * Returns the license server
     */
    public static String getLicenseServer() {
        
        if (lm == null) {
            
            LOG.severe("License manager has not been initialized");
            throw new IllegalStateException("License manager has not been initialized");
        }
        
        return lm.getLicenseServer();
    }


    /**
     * Resets the flag that indicates that the caller already has been warned of
     * the expiration.
     */
    public static void resetExpirationReminderIssued() {
        
        if (lm == null) {
            
            LOG.severe("License manager has not been initialized");
            throw new IllegalStateException("License manager has not been initialized");
        }
        
        // The public "expiration reminder" flag is held by the manager as its subscription-warned
        // flag. Resetting it lets the warning be issued again.
        lm.resetSubscriptionWarnedAlready();
        
        return;
    }

    /**
     * Sets the flag that indicates that the caller already has been warned of
     * the expiration.
     */
    public static void setExpirationReminderIssued() {
        
        if (lm == null) {
            
            LOG.severe("License manager has not been initialized");
            throw new IllegalStateException("License manager has not been initialized");
        }
        
        // This sets the same subscription-warned flag that resetExpirationReminderIssued() clears.
        lm.setSubscriptionWarnedAlready();
        return;
    }

    /**
     * Shuts down the license manager and discards it.
     */
    public static void shutdown() throws SDAException {
        
        // Shutting down without a loaded manager, or twice in a row, throws IllegalStateException.
        if (lm == null) {
        
            LOG.severe("Attempted to shut down before initalizaing license manager");
            throw new IllegalStateException(
                    "Attempted to shut down before initalizaing license manager");
        }
        
        // The manager's own shutdown runs before the field is cleared. If it throws SDAException,
        // lm keeps the old manager, and the next loadLicenseMgr call fails with
        // IllegalStateException until cleanUp() discards it.
        lm.shutdown();
        // Clearing the field here is what lets loadLicenseMgr be called again after a normal
        // shutdown.
        lm = null;

        return;
    }

    /**
     * Retrieves the SDAClientIdentifier.
     * 
     * @return The SDAClientIdentifier of the license manager, or
     *         <code>null</code> if no license manager is loaded.
     */
    public static SDAClientIdentifier getSDAClientIdentifier() {
        
        // Unlike most accessors, this one does not throw when nothing is loaded; it returns null
        // instead.
        if (lm != null) {
            
            return lm.getSDAClientIdentifier();
        }
        
        return null;
    }

    /**
     * Determines if the license manager is connected to a network server.
     * 
     * @return boolean indicating if the license manager is a network connection
     */
    public static boolean isConnectedToServer() {
        
        // With no manager loaded this reports false rather than throwing, so it is safe to call
        // before loading or after shutdown.
        if (lm == null) {
            
            return false;
        }
        
        return lm.isConnectedToServer();
    }

    /**
     * Discards the license manager without shutting it down.
     */
    public static void cleanUp() {
        
        // No shutdown call is made on the discarded manager. This is the only way to clear lm when
        // shutdown() has failed, and it also makes loading possible again. The laptop and
        // app-opened flags are not touched.
        lm = null;

        return;
    }

    /**
     * A utility method to see based on preferences,
     * license type and if the user has a valid borrow license, if the
     * Borrow License menu should be enabled or not
     * @return true if allow borrow licenses menu should be enabled
     */
    public static boolean isAllowBorrowLicense() {

        // The default is true, so when the preference cannot be read the preference does not block
        // borrowing. The other conditions still decide the result.
        boolean prefsValue = true;
        boolean result = false;
        try {
            prefsValue = SDAPrefRules.isAllowBorrowLicense();
        } catch (SDAPreferencesException e) {
            // A preference failure is logged and swallowed, and prefsValue keeps its default of
            // true.
            LOG.severe("Error loading Preference value");
        }
        // hasConcurrentLicense() throws IllegalStateException when no manager is loaded. This
        // method therefore needs a loaded manager even though it guards lm again further down.
        final boolean isConcurrent = hasConcurrentLicense();

        // The conditions are evaluated in order and stop at the first false one, so
        // hasBorrowedLicense() is called only for a concurrent license with the preference
        // allowing borrowing. An already borrowed license disables the menu.
        if (isConcurrent && prefsValue && !hasBorrowedLicense()) {
            
            if (lm != null) {
                
                // The final decision rests with the manager's own borrowing setting. Result stays
                // false unless all three checks above pass.
                result = lm.isBorrowingEnabled();
            }
        }

        return result;
    }

    /**
     * Gets the value last Feature Name saved by SLM
     * 
     * @return last Feature Name
     */
    public static String getLastFeatureName() {
        
        if (lm == null) {
            
            LOG.severe("License manager has not been initialized");
            throw new IllegalStateException("License manager has not been initialized");
        }
        
        return lm.getLastFeatureName();
    }

    /**
     * Gets the value of Migrate single seat license.
     * 
     * @return single seat license
     */
    public static String getSingleMigrationLicense() {
        
        if (lm == null) {
            
            LOG.severe("License manager has not been initialized");
            throw new IllegalStateException("License manager has not been initialized");
        }
        
        return lm.getSingleMigrationLicense();
    }

    /**
     * Returns the number of remaining navseats.
     * 
     * @return the number of remaining navseats, 0 if no license manager is loaded
     */
    public static int getNavseats() {
        
        // With no manager loaded this returns 0 instead of throwing.
        if (lm != null) {
            
            return lm.getNavseats();
        }

        return 0;
    }
    
    /**
     * Sets the value of the flag isLaptopEnabled to indicate whether a laptop
     * license is present or not.
     * @param isLaptopEnabled a boolean value to set the flag isLaptopEnabled to indicate whether a laptop
     * license is present or not.
     */
    public static void setLaptopEnabled(final boolean isLaptopEnabled) {
        
        // The flag lives in this class, not in the manager. It keeps its value across loading,
        // shutdown() and cleanUp().
        SDALMAccess.isLaptopEnabled = isLaptopEnabled;
        
        return;
    }
    
    /**
     * Gets the value of the flag isLaptopEnabled to indicate whether a laptop
     * license is present or not.
     * 
     * @return boolean indicating if a laptop license is present or not.
     * @see #isLaptopEnabled
     */
    public static boolean isLaptopEnabled() {
        
        return isLaptopEnabled;
    }
    
    /**
     * Sets the value of the flag isAppOpened to indicate whether an application was opened or
     * not.
     * 
     * @param isAppOpened a boolean value to set the flag isAppOpened to indicate whether an
     * application was opened or not.
     */
    public static void setAppOpened(final boolean isAppOpened) {
        
        // Like the laptop flag, this value is independent of lm and survives shutdown() and
        // cleanUp().
        SDALMAccess.isAppOpened = isAppOpened;
        
        return;
    }
    
    /**
     * Gets the value of the flag isAppOpened to indicate whether an application was opened or
     * not.
     * 
     * @return boolean indicating if an application was opened or not.
     * @see #isAppOpened
     */
    public static boolean isAppOpened() {
        
        return isAppOpened;
    }

    /**
     * Cleans up the classroom setup.
     * @return An error code, -1 if no license manager is loaded.
     */
    public static int cleanClassroom() {
        
        // With no manager loaded this returns -1 instead of throwing. Any other value is whatever
        // the manager returns.
        if (lm != null) {
            
            return lm.cleanClassroom();
        }
        
        return -1;
    }
    
    /**
     * Initializes the classroom for the given server.
     * @return An error code, -1 if no license manager is loaded.
     */
    public static int initClassroom(final String server, final int filter) {
        
        // server and filter are passed through unchanged. With no manager loaded this returns -1
        // without using them.
        if (lm != null) {
            
            return lm.initClassroom(server, filter);
        }
        
        return -1;
    }

    /**
     * Performs an inventory for the given tool serial number.
     * @param serialNumber tool serial number
     * @return the result of the inventory
     */
    public static boolean doInventory(final String serialNumber) {
        
        // This call does not use the license manager, so it works whether or not one is loaded.
        return InternetActivation.doInventory(serialNumber);
    }
    
    /**
     * Determines if the license file name has been renamed.
     * @return true if the file name has been renamed or false otherwise.
     */
    public static boolean isLicenseFileNameDifferent() {
        
        if (lm == null) {
            
            LOG.severe("License manager has not been initialized");
            throw new IllegalStateException("License manager has not been initialized");
        }
        
        return lm.isLicenseFileNameDifferent();
    }
    
    /**
     * Set the rename license flag which determines if the license file name has been renamed.
     * @param isFileNameDifferent to true if the file name has been renamed or false otherwise.
     */
    public static void setLicenseFileNameDifferent(final boolean isFileNameDifferent) {
        
        // The flag is stored in the manager, so it is lost when shutdown() or cleanUp() drops lm.
        if (lm == null) {
            
            LOG.severe("License manager has not been initialized");
            throw new IllegalStateException("License manager has not been initialized");
        }
        
        lm.setLicenseFileNameDifferent(isFileNameDifferent);        
    }
    
}

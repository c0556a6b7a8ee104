package com.ti.eps.sda.prefs;

import com.ti.eps.sda.SDALMAccess;
import com.ti.eps.sda.exception.SDAPreferencesException;

import java.util.logging.Logger;

/**
 * Home for preferences related operational rules
 *
 */
public final class SDAPrefRules{
    /**
     * Static facade over a single SettingPreferences instance. Most calls require initialize()
     * first and otherwise throw "c01" through checkAdmin.
     */
    private static final Logger LOG = Logger.getLogger(SDAPrefRules.class.getName());

    private static SettingPreferences setup;

    private SDAPrefRules(){
        // nothing to do
    }

    /**
     * Method needed to initialize active instance of preferences
     * @throws SDAPreferencesException can forward settings creation error
     */
    public static void initialize() throws SDAPreferencesException{
        // A repeated call is a no-op. Admin properties are copied into settings only when setup is
        // first created.
        if(setup == null){
        	LOG.fine("create setup prefs");
                setup = new SettingPreferences();
                /*check if user/admin prefs are present*/
                if(UpgradePropertiesRules.getInstance().isAdminPropertiesPresent()){
                	UpgradePropertiesRules.getInstance().saveUserAdminPropertiesIntoSettingsFile(setup);
                }
        }
    }

    /**
     * Method needed to initialize active instance of preferences
     * @throws SDAPreferencesException can forward settings creation error
     */
    public static void initialize(String path) throws SDAPreferencesException{
        // Unlike initialize(), this overload refuses a second initialization.
        if(setup != null){
            throw new SDAPreferencesException();
        }
        LOG.fine("create setup prefs");
        setup = new SettingPreferences(path);
    }

    /**
     * @return value for allowServerConfig admin setting
     * @throws SDAPreferencesException rethrows underlying errors
     */
    public static boolean isAllowServerConfig()
    throws SDAPreferencesException{
        checkAdmin();
        return setup.isAllowServerConfig();
    }

    /**
     * @return value for allowWarning admin setting
     * @throws SDAPreferencesException rethrows underlying errors
     */
    public static boolean isAllowSubscriptionWarning()
    throws SDAPreferencesException{
        checkAdmin();
        return setup.isAllowSubscriptionWarning();
    }

    /**
     * Sets value for checkToMigrate user setting
     * @throws SDAPreferencesException rethrows underlying errors
     */
    public static void setCheckToMigrate(boolean b)
    throws SDAPreferencesException{
        checkAdmin();
        setup.setCheckToMigrate(b);
    }

    /**
     * @return value for checkToMigrate user setting, false if migration is disabled
     * @throws SDAPreferencesException rethrows underlying errors
     */
    public static boolean isCheckToMigrate()
    throws SDAPreferencesException{
        // When migration is disabled, this returns false without needing setup.
        if(SDALMAccess.isMigrationEnabled()){
            checkAdmin();
            return setup.isCheckToMigrate();
        }

        return false;
    }

    /**
     * @return value for firstTrial user setting
     * @throws SDAPreferencesException rethrows underlying errors
     */
    public static boolean isFirstTrial()
    throws SDAPreferencesException{
        checkAdmin();
        return setup.isFirstTrial();
    }

    /**
     * Sets value for firstTrial user setting
     * @throws SDAPreferencesException rethrows underlying errors
     */
    public static void setFirstTrial(boolean b)
    throws SDAPreferencesException{
        checkAdmin();
        setup.setFirstTrial(b);
    }

    /**
     * @return value for licenseServers user setting
     * @throws SDAPreferencesException rethrows underlying errors
     */
    public static String[] getLicenseServers()
    throws SDAPreferencesException{
        checkAdmin();
        // Always three entries, in order, as returned by the three setup getters.
        String[] names =
                new String[]{setup.getLicenseServer(),
                	setup.getLicenseServer2(),
                	setup.getLicenseServer3()};
        return names;
    }

    /**
     * Sets value for licenseServer user setting
     * @throws SDAPreferencesException rethrows underlying errors
     */
    public static void setLicenseServer(String s)
    throws SDAPreferencesException{
        checkAdmin();
        setup.setLicenseServer(s);
    }

    /**
     * @return value for licenseVendor setting
     * @throws SDAPreferencesException rethrows underlying errors
     */
    public static String getLicenseVendor()
    throws SDAPreferencesException{
        checkAdmin();
        return setup.getLicenseVendor();
    }

    /**
     * @return value for subscriptionWarning warned user setting
     * @throws SDAPreferencesException rethrows underlying errors
     */
    public static boolean isSubscriptionWarnedAlready()
    throws SDAPreferencesException{
        checkAdmin();
        return setup.isSubscriptionWarnedAlready();
    }

    /**
     * Sets value for subscriptionWarning warned user setting
     * @throws SDAPreferencesException rethrows underlying errors
     */
    public static void setSubscriptionWarnedAlready(boolean b)
    throws SDAPreferencesException{
        checkAdmin();
        setup.setSubscriptionWarnedAlready(b);
    }

    /**
     * Sets value for allowSubscriptionWarning setting
     * @throws SDAPreferencesException rethrows underlying errors
     */
    public static void setAllowSubscriptionWarning(boolean b)
    throws SDAPreferencesException{
        checkAdmin();
        setup.setAllowSubscriptionWarning(b);
    }

    /**
     * Sets the value of number of days when to start warning about
     * subscription expiry date.
     *
     * @param i number of days to start warning
     * @throws SDAPreferencesException
     */
    public static void setSubscriptionWarningDays(int i)
    throws SDAPreferencesException{
        checkAdmin();
        setup.setSubscriptionWarningDays(i);
    }

    /**
     * @return number of days when to start warning about subscription expiry date
     * @throws SDAPreferencesException rethrows underlying errors
     */
    public static int getSubscriptionWarningDays()
    throws SDAPreferencesException{
        checkAdmin();
        return setup.getSubscriptionWarningDays();
    }

    /**
     * Getter for the value of number of days when to start warning about
     * subscription expiry date in comparison with the user significant value.
     *
     * @param userValue user significant number of days
     * @return true if admin warning days is more significant or
     * false otherwise
     * @throws SDAPreferencesException any error retrieving admin value
     */
    public static boolean isAdminWarningDaysLocking(int userValue)
    throws SDAPreferencesException{
        checkAdmin();

        // Example: admin 30 and user 14 gives true. An equal value gives false.
        return setup.getSubscriptionWarningDays() > userValue;
    }

    /**
     * Setter for the value of license selected during migration
     *
     * @throws SDAPreferencesException
     */
    public static void setSingleMigrationLicense(String license)
    throws SDAPreferencesException{
        checkAdmin();
        setup.setSingleMigrationLicense(license);
    }

    /**
     * Getter for the value of license selected during migration
     *
     * @return the license selected during migration
     * @throws SDAPreferencesException any error retrieving the value
     */
    public static String getSingleMigrationLicense()
    throws SDAPreferencesException{
        checkAdmin();

        return setup.getSingleMigrationLicense();
    }

    /**
     * Getter for the activation time limit in seconds
     * @return number of seconds
     * @throws SDAPreferencesException any retrieval error
     */
    public static int getActivationTimeLimit()
    throws SDAPreferencesException{
        // Reads from the deployment file, not the settings, so it works without initialize(). A
        // null deployment instance throws NullPointerException.
        return DeploymentPreferences.getInstance().getActivationTimeLimit();
    }

    /**
     * @return true if settings were changed or false otherwise
     */
    public static boolean isDirty(){
        boolean result = false;
        // Returns false before initialization instead of throwing.
        if(setup != null){
            result = setup.isDirty();
        }
        return result;
    }

    /**
     * Checks if plugin was finished the specified step
     *
     * @param step step id
     * @return true if step was previously passed or false otherwise
     * @throws SDAPreferencesException any preferences retrieval error
     */
    public static boolean isStepFinished(int step)
    throws SDAPreferencesException{
        boolean result = false;
        // Returns false before initialization instead of throwing.
        if(setup != null){
            result = setup.isStepFinished(step);
        }

        return result;
    }

    /**
     * Marks given step as finished or not.
     *
     * @param step index of the step to be modified
     * @param isFinished true if step is finished successfully or false otherwise
     * @throws SDAPreferencesException any preferences error
     */
    public static void setStepFinished(int step, boolean isFinished)
    throws SDAPreferencesException{
        checkAdmin();
        setup.setStepFinished(step, isFinished);
    }

    /**
     * Gets if activation method is WebPortal
     *
     * @return true if activation method is WebPortal or false otherwise
     * @throws SDAPreferencesException any preferences error
     */
    public static boolean isWebPortalActivation()
    throws SDAPreferencesException{
        boolean result = false;
        // Returns false before initialization instead of throwing.
        if(setup != null){
            result = setup.isWebPortalActivation();
        }
        return result;
    }

    /**
     * Flags if activation method is changed to WebPortal
     *
     * @param isWebPortalActivation true if activation is changed to
     *  WebPortal or false otherwise
     * @throws SDAPreferencesException any preferences error
     */
    public static void setWebPortalActivation(boolean isWebPortalActivation)
    throws SDAPreferencesException{
        checkAdmin();
        setup.setWebPortalActivation(isWebPortalActivation);
    }

    /**
     * Saves the setup preferences
     * @throws SDAPreferencesException preferences save issue
     */
    public static void save()
    throws SDAPreferencesException{
        checkAdmin();
        setup.save();
    }

    /**
     * Saves the setup preferences
     * @throws SDAPreferencesException preferences save issue
     */
    public static void saveAdmin()
    throws SDAPreferencesException{
        // Currently the same as save().
        checkAdmin();
        setup.save();
    }

    private static void checkAdmin()
    throws SDAPreferencesException{
        if(setup == null){
        	LOG.severe("Error loading setup preferences");
            throw new SDAPreferencesException("c01");
        }
    }

	/**
	 * Needs no initialize(). defLogDirectory is returned when deploy.log.dir is empty or the file
	 * cannot be loaded.
	 */
	public static String getLogDirectory(String defLogDirectory) throws SDAPreferencesException {
		return DeploymentPreferences.getInstance().getDeployLogDir(defLogDirectory);
	}

	public static boolean isAllowBorrowLicense() throws SDAPreferencesException {
		checkAdmin();	
		return setup.isAllowBorrowLicense();
	}

	public static Integer getLicenseConf() throws SDAPreferencesException {
		checkAdmin();	
		return setup.getLicenseConf();
	}
	
	public static void setLicenseConf(int conf) throws SDAPreferencesException {
		checkAdmin();
		setup.setLicenseConf(conf);
	}

	public static int getLicenseBorrowingDays() throws SDAPreferencesException {
		checkAdmin();
		return setup.getLicenseBorrowingDays();
	}
}

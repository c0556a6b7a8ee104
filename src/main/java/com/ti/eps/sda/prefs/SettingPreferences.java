/*
 * Holds the license client's settings: a property key, a default value and a '#'-prefixed
 * description for each setting, with typed getters and setters over the inherited properties
 * object. Each constructor first calls the base constructor, then hands over the parallel key,
 * default and description arrays, then loads the file. If that load fails with message code c01, a
 * default file is created through PropertiesCreator and the load is tried once more. Getters pass
 * a key and a default to the inherited getBoolean, getString or getInt. Most setters write a
 * string into properties and set dirty, and save writes properties back to filepath.
 */
package com.ti.eps.sda.prefs;

import com.ti.eps.sda.SDAUtil;
import com.ti.eps.sda.exception.SDAPreferencesException;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.logging.Logger;

/*************************************
 * Implements local license preferences
 * 
 *
 */
public class SettingPreferences extends SDALicensePrefs {
    
	private static final Logger LOG = Logger.getLogger( SettingPreferences.class.getName() ) ;
	
	/**
	 * Default constructor
	 */
    public SettingPreferences() throws SDAPreferencesException {
    	// Uses the file location from SDAUtil.getSetupPrefsFile(); the second constructor instead
    	// passes an explicit directory together with SETUP_FILE_NAME.
    	super(SDAUtil.getSetupPrefsFile());
        // Instance field initializers run right after the super call returns, so the three arrays
        // are already filled here. They are parallel by index: entry i of each describes the same
        // setting.
        super.setPropertiesValues( property_key_values, property_default_values, property_descriptions);
        // Loading comes last so that the keys, defaults and descriptions are registered before any
        // file is read or created.
        loadPreferences();

    }
    
    /**
     * Same sequence as the no-argument constructor, but the base class receives the path and the
     * fixed file name "settings.properties".
     */
    public SettingPreferences( String path) throws SDAPreferencesException {
    	super( path, SETUP_FILE_NAME);
    	super.setPropertiesValues( property_key_values, property_default_values, property_descriptions);
    	loadPreferences();
    }
    
    /**
     * Links each of these 15 keys to its description. This set is wider than the nine-entry
     * arrays: it also covers license.conf, the web portal keys and license.number.
     */
    @Override
	public void initializeKeysAndcommentsMap() {
    	keyAndComments.put(KEY_LICENSE_CONF,DESC_LICENSE_CONF);
    	keyAndComments.put(KEY_LICENSE_SERVER_NAME,DESC_LICENSE_SERVER_NAME);
    	keyAndComments.put(KEY_LICENSE_SERVER_NAME2,DESC_LICENSE_SERVER_NAME2);
    	keyAndComments.put(KEY_LICENSE_SERVER_NAME3,DESC_LICENSE_SERVER_NAME3);
    	keyAndComments.put(KEY_FIRST_TRIAL, DESC_FIRST_TRIAL);
    	keyAndComments.put(KEY_ALLOW_SUB_WARNING, DESC_ALLOW_SUB_WARNING);
    	keyAndComments.put(KEY_SUB_WARNING_DAYS, DESC_SUB_WARNING_DAYS);
    	keyAndComments.put(KEY_ALLOW_LICENSE_BORROW, DESC_ALLOW_LICENSE_BORROW);
    	keyAndComments.put(KEY_LICENSE_BORROW_DAYS,DESC_LICENSE_BORROW_DAYS);
    	keyAndComments.put(KEY_SUB_WARNED_ALREADY,DESC_SUB_WARNED_ALREADY);
    	keyAndComments.put(KEY_WEB_PORTAL_ACTIVATION,DESC_WEB_PORTAL_ACTIVATION);
    	keyAndComments.put(KEY_WEB_PORTAL_STEP1,DESC_WEB_PORTAL_STEP1);
    	keyAndComments.put(KEY_WEB_PORTAL_STEP2,DESC_WEB_PORTAL_STEP2);
    	keyAndComments.put(KEY_WEB_PORTAL_STEP3,DESC_WEB_PORTAL_STEP3);
    	keyAndComments.put(KEY_MIGRATION_LICENSE, DESC_MIGRATION_LICENSE);
	}

    /**
     * Catches the exception from the first load rather than passing it on, so constructors don't
     * fail on a missing or unreadable file.
     */
    @Override
	protected void loadPreferences(){
    	try {
			super.loadPreferences();
		} catch (SDAPreferencesException e) {
			// Only message code c01 leads to creating a default file and retrying. Any other code
			// is dropped without a trace and the object keeps whatever was loaded.
			if(e.getMsgCode().equals("c01")) {
				createSetupPreferenceDefaultFile();
				try {
					// A second failure is only printed, so the instance may be left holding no
					// loaded values.
					super.loadPreferences();
				} catch (SDAPreferencesException e1) { 
					e1.printStackTrace();
				}
			}
		}
    }
    
    /***
    * Creates the file with the default setup preferences.
    */
    protected void createSetupPreferenceDefaultFile(){
    	// Passing this lets the creator use this object's registered keys and defaults. The false
    	// argument is simply forwarded to createPropertiesFileWithKeys.
    	PropertiesCreator creator = new PropertiesCreator(this);
		creator.createPropertiesFileWithKeys(false);
    }
    
    boolean isAllowServerConfig() throws SDAPreferencesException{
    	return getBoolean( KEY_ALLOW_SERVER_CONFIG, DEF_ALLOW_SERVER_CONFIG.booleanValue() ) ;
    }
    
    String getLicenseServer2() throws SDAPreferencesException{
    	return getString( KEY_LICENSE_SERVER_NAME2, DEF_LICENSE_SERVER_NAME2) ;
    }
    
    String getLicenseServer3() throws SDAPreferencesException{
    	return getString( KEY_LICENSE_SERVER_NAME3, DEF_LICENSE_SERVER_NAME3 );
    }
    
    @SuppressWarnings("unused")
    String getLicenseVendor() throws SDAPreferencesException
    { 
        // The index is fixed at 0 and VENDOR_COUNT is 1, so the check 0 >= 0 && 1 > 0 always
        // passes and vendors[0] is returned; c04 is only reachable if VENDOR_COUNT is changed to 0
        // or less.
        int index = 0 ;
        if ( index >= 0 && VENDOR_COUNT > index ){
            return vendors[ index ] ;
        }
        else{
            throw new SDAPreferencesException("c04");
        }
    }
    
    void setSingleMigrationLicense(String license){
    	// Unlike most setters, this one does not set dirty, so isDirty() does not report the
    	// change.
    	properties.setProperty(KEY_MIGRATION_LICENSE, license);
    }
    
    String getSingleMigrationLicense() throws SDAPreferencesException{
    	return getString(KEY_MIGRATION_LICENSE, DEF_MIGRATION_LICENSE);
    }
    
    void setAllowSubscriptionWarning(boolean b){
    	dirty = true ;
    	// Stored as "Yes"/"No" text, unlike the true/false text written by setFirstTrial and the
    	// other boolean setters.
    	properties.setProperty( KEY_ALLOW_SUB_WARNING, b?"Yes":"No" ) ;
    }
    
    boolean isAllowSubscriptionWarning() throws SDAPreferencesException
    {
        return getBoolean(KEY_ALLOW_SUB_WARNING, DEF_ALLOW_SUB_WARNING);
    }
    
    void setAllowBorrowLicense(boolean b){
    	dirty = true ;
    	properties.setProperty( KEY_ALLOW_LICENSE_BORROW, b?"Yes":"No" ) ;
    }
    
    boolean isAllowBorrowLicense() throws SDAPreferencesException
    {
        return getBoolean(KEY_ALLOW_LICENSE_BORROW, DEF_ALLOW_LICENSE_BORROW);
    }
    
    void setCheckToMigrate(boolean b){
    	dirty = true;
    	// Writes Boolean.toString, so the file holds "true" or "false".
    	properties.setProperty(KEY_CHECK_TO_MIGRATE, Boolean.toString( b ) ) ;
    }
    
    boolean isCheckToMigrate() throws SDAPreferencesException{
    	return getBoolean(KEY_CHECK_TO_MIGRATE, DEF_CHECK_TO_MIGRATE);
    }
    
    boolean isFirstTrial()  throws SDAPreferencesException {
    	return getBoolean( KEY_FIRST_TRIAL, DEF_FIRST_TRIAL.booleanValue() ) ;
    }
    
    void setFirstTrial(boolean b){
    	dirty = true ;
    	properties.setProperty( KEY_FIRST_TRIAL, Boolean.toString(b) );
    }
    
    String getLicenseServer() throws SDAPreferencesException {    	
    	return getString( KEY_LICENSE_SERVER_NAME, DEF_LICENSE_SERVER_NAME) ;
    }

    void setLicenseServer(String s){
    	dirty = true ;
    	properties.setProperty( KEY_LICENSE_SERVER_NAME, s );
    }
    
    void setSubscriptionWarnedAlready(boolean b){
    	dirty = true ;
    	properties.setProperty( KEY_SUB_WARNED_ALREADY, Boolean.toString(b) );
    }
    
    boolean isSubscriptionWarnedAlready() throws SDAPreferencesException{
    	return getBoolean( KEY_SUB_WARNED_ALREADY, DEF_SUB_WARNED_ALREADY.booleanValue() ) ;
    }
    
    void setSubscriptionWarningDays(int i){
    	dirty = true ;
    	properties.setProperty( KEY_SUB_WARNING_DAYS, Integer.toString(i) );
    }
    
    int getSubscriptionWarningDays() throws SDAPreferencesException{
    	return getInt( KEY_SUB_WARNING_DAYS, DEF_SUB_WARNING_DAYS.intValue() ) ;
    }
    
    /**
     * Gets license configuration number
     * @return license configuration number
     * @throws SDAPreferencesException on error reading this preference
     */
    public int getLicenseConf() throws SDAPreferencesException
    {
        return getInt( 	KEY_LICENSE_CONF, DEF_LICENSE_CONF.intValue() ) ;
    }
    
    /**
     * Sets license configuration number
     * @param conf
     * @throws SDAPreferencesException on error setting license conf
     */
    public void setLicenseConf( int conf ) throws SDAPreferencesException
    {
        // Does not set dirty and declares SDAPreferencesException without throwing it here; any
        // int is stored as-is, with no check against the 0–12 range in its description.
        properties.setProperty( KEY_LICENSE_CONF, Integer.toString( conf ) );
    }
    
    void setLicenseBorrowingDays(int i){
    	dirty = true ;
    	properties.setProperty( KEY_LICENSE_BORROW_DAYS, Integer.toString(i) );
    }
    
    int getLicenseBorrowingDays() throws SDAPreferencesException{
    	return getInt( KEY_LICENSE_BORROW_DAYS, DEF_LICENSE_BORROW_DAYS.intValue() ) ;
    }
    
    boolean isStepFinished(int step) throws SDAPreferencesException{
    	// The key is built by appending the step number, e.g. step 2 gives "web.portal.step2",
    	// which matches KEY_WEB_PORTAL_STEP2. Every step uses DEF_WEB_PORTAL_STEP1 (false) as its
    	// default.
    	return getBoolean( KEY_WEB_PORTAL_STEP+step, DEF_WEB_PORTAL_STEP1 ) ;
    }
    
    void setStepFinished(int step, boolean isFinished)throws SDAPreferencesException{
    	dirty = true ;
    	// Same key construction as isStepFinished, so any int becomes a key, e.g. step 7 writes
    	// "web.portal.step7".
    	properties.setProperty( KEY_WEB_PORTAL_STEP+step, Boolean.toString(isFinished) );
    }
    
    boolean isWebPortalActivation() throws SDAPreferencesException{
    	return getBoolean( KEY_WEB_PORTAL_ACTIVATION, DEF_WEB_PORTAL_ACTIVATION ) ;
    }
    
    void setWebPortalActivation(boolean isWebPortalActivation) throws SDAPreferencesException{
    	dirty = true ;
    	properties.setProperty( KEY_WEB_PORTAL_ACTIVATION, Boolean.toString(isWebPortalActivation) );
    }
    
    protected void setYesAllowSubscriptionWarning(String answer) throws SDAPreferencesException {
    	dirty = true ;
    	// Stores the caller's text verbatim with no Yes/No normalization, so the value read back
    	// depends on how getBoolean reads that text.
    	properties.setProperty( KEY_ALLOW_SUB_WARNING, answer );
    }
    
    boolean isDirty(){
    	// Only the setters that assign true change this flag; nothing in this class resets it,
    	// including save.
    	return dirty ;
    }
    
    void save() throws SDAPreferencesException{
    	BufferedOutputStream bos = null;
    	FileOutputStream fos = null;

    	try{
    		// Opening a FileOutputStream truncates the existing file before the properties are
    		// written.
    		fos = new FileOutputStream( filepath );
    		bos = new BufferedOutputStream(fos);
    		// FILE_COMMENT is passed as the header comment; how it appears depends on the store
    		// implementation of the properties object.
    		properties.store( bos, FILE_COMMENT) ;
    	}catch( ClassCastException cce ){
    		// Every failure type is wrapped with the same message code c01, so callers cannot tell
    		// a missing directory from a write error by code alone.
    		throw new SDAPreferencesException("c01", cce);
    	}catch( FileNotFoundException fnfe ){
    		throw new SDAPreferencesException("c01", fnfe);
    	}catch( IOException ioe ){
    		throw new SDAPreferencesException("c01", ioe);
    	}catch( SecurityException se ){
    		throw new SDAPreferencesException("c01", se);
    	}catch( NullPointerException npe ){
    		throw new SDAPreferencesException("c01", npe);
    	}finally{
    		// Close failures are swallowed so that an exception already thrown from the try block
    		// is the one that propagates.
    		if( fos != null ){
    			try{fos.close();} catch( IOException ioe ){}
    		}
    		if( bos != null ){
    			try{bos.close();} catch( IOException ioe ){}
    		}
    	}

    }
    
    //publics
    
    public static final String SETUP_FILE_NAME = "settings.properties" ;
    
    //file comment
    private static final String FILE_COMMENT = " Setting properties";
    
    //prefs names
    private static final String KEY_WEB_PORTAL_STEP = "web.portal.step" ;
    
    /**
     * Starts false on each new instance and becomes true through setters such as setLicenseServer
     * or setFirstTrial.
     */
    private boolean dirty =false;
    
    /**
     * Each description line starts with '#' so that it reads back as a comment. Descriptions that
     * span lines use "\n#" for the second line; SDAProperties recognises a known comment by its
     * first two lines only, so a description should stay within two lines.
     */
    protected static final String DESC_LICENSE_SERVER_NAME = "#Primary license server for "+
    " the client to contact for obtaining a license when using a concurrent or SML license.";
    
    private static final String DESC_LICENSE_SERVER_NAME2 = "#Secondary license server in "+
    "case the primary license server is not available or cannot be contacted.";
    
    private static final String DESC_LICENSE_SERVER_NAME3 = "#Tertiary license server in "+
    "case the primary and secondary license servers are not available or cannot be contacted.";
    
    /**
     * Two comment lines: the explanation and the allowed values.
     */
    private static final String DESC_FIRST_TRIAL = "#Detection of first time trial.\n"+
    "#Values: True/False Default=False";
    
    private static final String DESC_ALLOW_SUB_WARNING = "#Flag to enable client to be warned of "+
    "pending license expiration. If set to 'YES', user will be warned.\n#Values: YES/NO Default: YES";
    
    /**
     * Second line states the allowed range 1–31; the setter does not enforce it.
     */
    private static final String DESC_SUB_WARNING_DAYS = "#The time (in days) prior to license expiration "+
    "for user to be warned.\n"+
    "#Range: 1 - 31 Default: 30";
    
    private static final String DESC_ALLOW_LICENSE_BORROW = "#Flag to allow license borrowing (local license) when "+
    "using a concurrent license that has borrowing enabled.\n"+
    "#Values: YES/NO Default=YES";
    
    /**
     * The setter does not enforce the 1–365 range given here.
     */
    private static final String DESC_LICENSE_BORROW_DAYS = "#The time (in days) the user is allowed to borrow a "+
    "license when using a concurrent license that has borrowing enabled.\n"+
    "#Values: 1 - 365 Default=14";
    
    private static final String DESC_SUB_WARNED_ALREADY = "#Flag to hide the subscription warning "+
    "dialog displaying remaining active time for a subscription license.\n"+
    "#Values: True/False Default=False";
    
    private static final String DESC_WEB_PORTAL_ACTIVATION = "#Flag to check if a web portal activation has been started. "+
    "Possible values: true, false, Yes, No, Y, N. Defaults to: false. Applies to: Local single or subscription licenses.";
    
    /**
     * The three step descriptions are identical text, so a line matching any one of them matches
     * all three.
     */
    private static final String DESC_WEB_PORTAL_STEP1 = "#Checks if the current web portal step is finished. "+
    "Possible values: true, false, Yes, No, Y, N. Defaults to: false. Applies to Local offline licenses.";
    private static final String DESC_WEB_PORTAL_STEP2 = "#Checks if the current web portal step is finished. "+
    "Possible values: true, false, Yes, No, Y, N. Defaults to: false. Applies to Local offline licenses.";
    private static final String DESC_WEB_PORTAL_STEP3 = "#Checks if the current web portal step is finished. "+
    "Possible values: true, false, Yes, No, Y, N. Defaults to: false. Applies to Local offline licenses.";
    
    private static final String DESC_MIGRATION_LICENSE = "#License number used to activate this software";
    
    /**
     * Two comment lines. The 0–12 range is documentation only; setLicenseConf accepts any int.
     */
    private static final String DESC_LICENSE_CONF = "#Configuration number "+
    "Used internally by TI-Diagnostics to differentiate between licenses.\n"+
    "#Values:0 - 12 Default: 0";
    
    //default values
    protected static final String DEF_LICENSE_SERVER_NAME = "" ;
    private static final String DEF_LICENSE_SERVER_NAME2 = "" ;
    private static final String DEF_LICENSE_SERVER_NAME3 = "" ;
    private static final Boolean DEF_FIRST_TRIAL = Boolean.valueOf(false) ;
    private static final Boolean DEF_ALLOW_SUB_WARNING = Boolean.valueOf( true ) ;
    /**
     * Public so other classes can use the 30-day warning default; getSubscriptionWarningDays
     * unboxes it with intValue().
     */
    public static final Integer  DEF_SUB_WARNING_DAYS = Integer.valueOf( 30 ) ; 
    /**
     * A primitive boolean, unlike the other Boolean defaults, so it is passed to getBoolean
     * directly.
     */
    private static final boolean DEF_ALLOW_LICENSE_BORROW = true ;
    private static final Integer DEF_LICENSE_BORROW_DAYS = Integer.valueOf( 14 ) ;
    private static final Boolean DEF_SUB_WARNED_ALREADY = Boolean.valueOf( false ) ;
    private static final Boolean DEF_WEB_PORTAL_ACTIVATION = Boolean.valueOf( false ) ;
    private static final Boolean DEF_WEB_PORTAL_STEP1 = Boolean.valueOf( false ) ;
    private static final Boolean DEF_WEB_PORTAL_STEP2 = Boolean.valueOf( false ) ;
    private static final Boolean DEF_WEB_PORTAL_STEP3 = Boolean.valueOf( false ) ;
    private static final Integer DEF_LICENSE_CONF = Integer.valueOf( 0 ) ;
    
    //keys
    protected static final String KEY_LICENSE_SERVER_NAME = "license.server" ;
    private static final String KEY_LICENSE_SERVER_NAME2 = "license.server.2" ;
    private static final String KEY_LICENSE_SERVER_NAME3 = "license.server.3" ;
    
    private static final String KEY_FIRST_TRIAL = "first.trial" ;
    private static final String KEY_ALLOW_SUB_WARNING = "allow.subscription.warning" ;
    protected static final String KEY_SUB_WARNING_DAYS = "subscription.warning.days" ;
    private static final String KEY_ALLOW_LICENSE_BORROW = "allow.license.borrow" ;
    private static final String KEY_LICENSE_BORROW_DAYS = "max.days.borrow.license" ;
    private static final String KEY_SUB_WARNED_ALREADY = "subscription.warned.already" ;
    private static final String KEY_WEB_PORTAL_ACTIVATION = "web.portal.activation" ;
    private static final String KEY_WEB_PORTAL_STEP1 = "web.portal.step1" ;
    private static final String KEY_WEB_PORTAL_STEP2 = "web.portal.step2" ;
    private static final String KEY_WEB_PORTAL_STEP3 = "web.portal.step3" ;
    private static final String KEY_LICENSE_CONF = "license.conf" ;
    
    /**
     * This key has no entry in keyAndComments or in the arrays below, so it gets no description
     * comment and is not part of the registered defaults.
     */
    private static final String KEY_CHECK_TO_MIGRATE = "check.to.migrate";
    private static final Boolean DEF_CHECK_TO_MIGRATE = Boolean.valueOf(true) ;
	private static final String DEF_MIGRATION_LICENSE = "";
	private static final String KEY_MIGRATION_LICENSE = "license.number";
	/**
	 * Also unregistered: isAllowServerConfig falls back to true when the key is absent.
	 */
	private static final String KEY_ALLOW_SERVER_CONFIG = "allow.server.config" ;
    private static final Boolean DEF_ALLOW_SERVER_CONFIG = Boolean.valueOf(true);

	
    /**
     * Nine descriptions in the same order as property_key_values and property_default_values;
     * adding a setting means adding to all three arrays at the same index.
     */
    private String[] property_descriptions = { 
    		DESC_LICENSE_SERVER_NAME ,
    		DESC_LICENSE_SERVER_NAME2 ,
    		DESC_LICENSE_SERVER_NAME3,
    		DESC_FIRST_TRIAL, 
    		DESC_ALLOW_SUB_WARNING,
    		DESC_SUB_WARNING_DAYS,
    		DESC_ALLOW_LICENSE_BORROW, 	
    		DESC_LICENSE_BORROW_DAYS,
    		DESC_SUB_WARNED_ALREADY
    };

    /**
     * Mixed types (String, Boolean, Integer, boolean autoboxed), hence Object[]; index i is the
     * default for key i.
     */
    private Object[] property_default_values = { 
    		DEF_LICENSE_SERVER_NAME,
    		DEF_LICENSE_SERVER_NAME2,
    		DEF_LICENSE_SERVER_NAME3,
    		DEF_FIRST_TRIAL,
    		DEF_ALLOW_SUB_WARNING,
    		DEF_SUB_WARNING_DAYS, 
    		DEF_ALLOW_LICENSE_BORROW,
    		DEF_LICENSE_BORROW_DAYS,
    		DEF_SUB_WARNED_ALREADY
    };

    /**
     * Key order here fixes which description and default each key gets from the two arrays above.
     */
    private String[] property_key_values = {
    		KEY_LICENSE_SERVER_NAME, 
    		KEY_LICENSE_SERVER_NAME2,
    		KEY_LICENSE_SERVER_NAME3, 
    		KEY_FIRST_TRIAL, 
    		KEY_ALLOW_SUB_WARNING,
    		KEY_SUB_WARNING_DAYS,
    		KEY_ALLOW_LICENSE_BORROW,
    		KEY_LICENSE_BORROW_DAYS,
    		KEY_SUB_WARNED_ALREADY
    };

    /**
     * getLicenseVendor reads entry 0 only.
     */
    private String vendors[] = { 
    		"com.ti.eps.sda.vendor1.SDAVendor1FactoryImpl" 
    } ;
    
    /**
     * Kept equal to the vendors array length; a value above that length would make
     * getLicenseVendor fail with an ArrayIndexOutOfBoundsException for indices past the end.
     */
    private int VENDOR_COUNT = 1 ;
    
}

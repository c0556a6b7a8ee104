package com.ti.eps.sda;

import com.sfnt.rms.exception.LicenseEnforcementException;
import com.sfnt.rms.structs.BaseStruct;
import com.sfnt.rms.structs.FeatureInfo;
import com.sfnt.rms.structs.VLSLicenseInfo;
import com.ti.eps.activation.jni.Activation;
import com.ti.eps.activation.service.SfntApi;
import com.ti.eps.sda.exception.SDAException;
import com.ti.eps.sda.license.SDALicense;
import com.ti.eps.sda.prefs.SDAPrefRules;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Base class for SDA licensing management
 */
public abstract class SDALicenseMgr
{
    /**
     * Default Constructor
     * 
     * @param feature - feature name to verify
     * @param version - version of the feature
     * @param listener - validation listener
     */
    public SDALicenseMgr(String feature, String version, SDAValidationListener listener) {
        // Delegates with a null client, so getSDAClientIdentifier returns null for managers built
        // through this constructor.
        this(feature, version, listener, null);
    }

    /**
     * Constructor that accepts a SDAClientIdentifier class.
     * 
     * @param feature
     * @param version
     * @param listener
     * @param client
     */
    public SDALicenseMgr(String feature, String version, 
        SDAValidationListener listener, SDAClientIdentifier client) 
    {
        this.feature = feature;
        this.version = version;
        this.client = client;
        
        // Build and setup the HeartbeatThread
        int period = SDAProperties.getHeartbeatPeriod();
        int allowed = SDAProperties.getHeartbeatFailures();
        // The heartbeat thread is created here but not started. It gets this manager, a period in
        // milliseconds (default 240000, four minutes) and the number of failures it tolerates
        // (default 3).
        hbt = new SDAHeartbeatThread(this, period, allowed);
        // Only the listener given at construction is registered, and it is passed through
        // unchecked.
        hbt.addValidationListener(listener);
    }
    
    /**
     * Initializes the license manager; the base implementation does nothing.
     * 
     * @return
     * @throws SDAException
     */
    public int initialize() throws SDAException
    {
        // The base class has nothing to set up and reports zero; subclasses override this.
        return 0;
    }
    
    /**
     * Returns true if subscription expiration warning is enabled.
     * and the remaining days is exactly how warning days preference is set or less
     * 
     * @return
     */
    public final boolean isExpirationPending()
    {
        // Stays false when no license is loaded, when warnings are disabled, or when reading the
        // preferences throws.
        boolean result = false;
        if(license != null)
        {
            try {
                if (SDAPrefRules.isAllowSubscriptionWarning()) {
                    int days = SDAPrefRules.getSubscriptionWarningDays();
                    // The configured warning window in days is passed to the license, which
                    // decides whether expiry falls inside it.
                    result = license.isExpiring(days);
                }
            }
            catch(SDAException sdae) {
                // suppress
            }
        }
        return result;
    }

    /**
     * Called by UI to reset the flag that tracks if subscription license expiring has been warned already.
     */
    public final void resetSubscriptionWarnedAlready() {
        // Failures are swallowed so UI callers need not handle SDAException; the stored flag then
        // keeps its old value.
        try {
            SDAPrefRules.setSubscriptionWarnedAlready(false);
        } catch (SDAException sdae) {
            //suppressing.
        }
    }
    /**
     * Returns a flag that indicates whether the app is running inside a grace license in order to revalidate
     * @return the flag that indicates whether the app is running inside a grace license.
     */
    protected boolean isGrace(){
    	return isGrace;
    }
    /**
     * Returns true if MAL is V3 compliant else returns false
     */
    public boolean isMigrationEnabled(){
        return isMigrationEnabled;
    }
    
    /**
     * Set MAL is V3 enable if app is running Migrated Single License
     */
    public void setMigrationEnabled(){
    	isMigrationEnabled = true;
    }
    /**
     * Marks that the subscription expiring warning has been displayed to user so user does not receive the warning
     * more than once in the track-tampering interval.
     */
    public final void setSubscriptionWarnedAlready() {
        try {
            // Same as the reset above: a failed write is swallowed and the flag keeps its previous
            // value.
            SDAPrefRules.setSubscriptionWarnedAlready(true);
        } catch (SDAException sdae) {
            // suppress
        }
    }
    
    /**
     * This method loads the license using the available license managed. In
     * VLS it'll checkout a concurrent feature, and in MAL it'll validate the
     * MAL token.
     * 
     * @return
     * @throws SDAException 
     */
    public abstract SDALicense loadLicense() throws SDAException;

    /**
     * Load a local license that require one of the following checks: <br/> -
     * Hardware specific generator (MAC address, disk serial, etc) <br/> -
     * Trialware license
     * 
     * @return
     * @throws SDAException
     */
    public abstract SDALicense loadLocalLicense() throws SDAException;

    /**
     * Load a trial license
     * 
     * @return
     * @throws SDAException
     */
    public abstract SDALicense loadTrialLicense() throws SDAException;
    
    /**
     * Available in VLS (only for client locks)
     * @throws SDAException 
     */
    public abstract void releaseLicense() throws SDAException;
  	
    /**
     * Available in VLS (only for client locks)
     * @throws SDAException 
     */
    public abstract void loadBorrowLicense() throws SDAException;
    
    /**
     * Revalidates the current license.
     * @throws SDAException 
     * @return 
     */
    public abstract boolean revalidateLicense() throws SDAException;
    
    /**
     * Evaluates whether the license is concurrent
     * @return True if the license Type is Concurrent, false if not
     */
    public final boolean hasConcurrentLicense() {
        boolean result = false;
        if (license != null) {
            result = license.isConcurrent();
        }
        return result;
    }
    
    /**
     * Evaluates whether the license is a Companion
     * @return True if the license Type is Companion, false if not
     */
    public final boolean hasCompanionLicense() {
        boolean result = false;
        if (license != null) {
            result = license.isCompanion();
        }
        return result;
    }
    
    /**
     * Evaluates whether the license is a Single License
     * @return True if the license Type is Node Locked, false if not
     */
    public final boolean hasSingleLicense() {
        boolean result = false;
        if (license != null) {
            result = license.isSingle();
        }
        return result;
    }

    /**
     * Evaluates whether the license is a Subscription License
     * @return True if the license Type is Subscription, false if not
     */
    public final boolean hasSubscriptionLicense() {
        boolean result = false;
        if (license != null) {
            result = license.isSubscription();
        }
        return result;
    }
    
    /**
     * Evaluates whether the license is a Trial License
     * @return True if the license Type is Trial, false if not
     */
    public final boolean hasTrialLicense() {
        boolean result = false;
        if (license != null) {
            result = license.isTrial();
        }
        return result;
    }

    /**
     * Evaluates whether the license is a Volume License
     * @return True if the license Type is Volume, false if not
     */
    public final boolean hasVolumeLicense() {
        boolean result = false;
        if (license != null) {
            result = license.isVolume();
        }
        return result;
    }
    
    /**
     * Evaluates whether the license is a Borrowed License
     * @return True if the license Type is Borrowed, false if not
     */
    public final boolean hasBorrowedLicense(){
    	boolean result = false;
    	if(license != null){
    		result = license.isBorrowed();
    	}
    	return result;
    }
    
    /**
     * Check if the license is a valid license (trial can be)
     * @return
     */
    public abstract boolean isValidLicense();
    
    /**
     * Get the current License Handle
     * @return
     */
    public int getLicenseHandle() {
        // The base class has no native handle and reports -1; subclasses that hold one override
        // this.
        return -1;
    }

    /**
     * Returns the version string from the current license, as provided by the
     * vendor.
     * 
     * @return
     */
    public abstract String getVersionString();

    /**
     * Returns the device number from the current license.
     * if it's not a Companion license, then blank
     * @return
     */
    public final String getDeviceNumber() {
        // Returns an empty string rather than null when there is no license or it is not a
        // companion, so callers can show the value directly.
        String number = "";
        if(license != null && license.isCompanion()){
            number = license.getDeviceNumber();
        }
        return number;
    }
    
    
    /**
     * Returns the device version string from the current license, as provided by the
     * vendor.
     * 
     * @return
     */
    public final String getDeviceVersion() {
        String version = "";
        if(license != null && license.isCompanion()){
            version = license.getDeviceVersion();
        }
        return version;
    }

    /**
     * Returns the hostname or IP address of the server the feature is retrieved from.
     * 
     * @return
     */
    public final String getLicenseServer() {
        // Empty unless a concurrent license is loaded; other license types have no server to
        // report.
        String server = "";
        if(license != null && license.isConcurrent()){
            server = license.getLicenseServer();
        }
        return server;
    }
    
    /**
     * Returns the name of feature that is currently resolved.
     * 
     * @return
     */
    public final String getFeature() {
        return feature;
    }

    /**
     * Returns the name of the last feature validation was attempted with.  By default,
     * it is the same as getFeature().  
     * 
     * @return
     */
    public String getLastFeatureName() {
        // Returns the configured feature here; subclasses that try other feature names override
        // it.
        return feature;
    }

    /**
     * Gets the license's expiration date
     * 
     * @return
     */
    public final Date getLicenseExpirationDate() {
        // Returns null when no license is loaded.
        Date date = null;
        if (license != null) {
            date = license.getExpirationDate();
        }
        return date;
    }

    /**
     * This method returns how many days left until the license expires
     */
    public final int getLicenseExpirationDays() {
        // Returns 0 when no license is loaded, which callers cannot tell apart from a license with
        // zero days left.
        int days = 0;        
        if (license != null) {
            days = license.getExpirationDays();
        }
        return days;
    }

    /**
     * Return the number or days for a trial license
     * 
     * @return number of days for a trial, 0 otherwise
     */
    public final long getTrialPeriod()
    {
        long days = 0;        
        if (license != null) {
            days = license.getTrialPeriod();
        }
        return days;
    }
    
    /**
     * Return the remaining days of a trial license
     * 
     * @return number of days the trial will still be active
     */
    public abstract int getTrialRemainingDays();
    
    /**
     * Get the version of the feature currently resolved.
     * 
     * @return
     */
    public final String getVersion() {
        return version;
    }

    /**
     * Shuts down the licensing system, saving modified preference rules.
	 * 
     * @throws SDAException
     */
    public void shutdown() throws SDAException {
        // save preference rules if dirty
        if (SDAPrefRules.isDirty()) {
            // Saved only when something changed. An exception from save propagates to the caller.
            SDAPrefRules.save();
        }
    }
    
    /**
     * Retrieves the SDAClientIdentifier
     * @return
     */
    public SDAClientIdentifier getSDAClientIdentifier() {
        return client;
    }
    
    /**
     * Establishes if we are currently connected to the VLS
     * @return True if currently connected, false if not
     */
    public boolean isConnectedToServer() {
        return false;
    }
    
    /**
     * Establishes if we are currently in borrowing mode
     * @return True if currently borrowing, false if not
     */
    public boolean isBorrowingEnabled() {
        return false;
    }
    
    /**
     * Checks if the licenses file is different from the previous one
     * @return True if currently different path file, false if not
     */
    public boolean isLicenseFileNameDifferent() {
        return licenseFileNameDifferent;
    }
    /**
     * Sets the value of licenseFileNameDifferent.
     * @param licenseFileNameDifferent - The value which indicates that the license file path is different from the default one or from the previous one.
     */
    public void setLicenseFileNameDifferent(boolean licenseFileNameDifferent) {
        this.licenseFileNameDifferent = licenseFileNameDifferent;
    }
    
    /**
     * Recovers the cached license at time of migration
     * @return
     */
    public String getSingleMigrationLicense() {
        String license = "";
        try {
            String licenseData = SDAPrefRules.getSingleMigrationLicense();
            // Accepts exactly five groups of five word characters, each followed by a dash, then
            // six word characters, e.g. AAAAA-BBBBB-CCCCC-DDDDD-EEEEE-FFFFFF (35 characters). Both
            // anchors make find() match the whole string.
            Pattern p = Pattern.compile("^(\\w{5}-){5}(\\w{6})$");
            Matcher m = p.matcher(licenseData);
    
            if (m.find()) {
                license = licenseData;
            } else if (!licenseData.equals("")) {
                LOG.severe(
                        "License Number cannot be display on AboutDialog, string does not match to a serial number format");
            }
        } catch (SDAException sdae) {
            LOG.severe("Could not retrieve serial string number " + sdae.getMessage());
        }

        // Never null: an empty string comes back on mismatch or on a lookup failure.
        return license;
    }

    // Logger for this class
    private static final Logger LOG = Logger.getLogger(SDALicenseMgr.class.getName());
    protected SDAClientIdentifier client = null;
    protected String feature = null;
    protected SDAHeartbeatThread hbt = null;
    protected SDALicense license = null;
    protected String version = null;
    /**
     * seats and logins are filled by the getClassroom*Info methods and read by getNavseats.
     */
    protected int seats = 0;
    protected int logins=0;
    protected boolean isGrace = false;
    private boolean isMigrationEnabled = false;
    private boolean licenseFileNameDifferent = false;
    static {
        // Runs once when the class is first initialized. If the native library cannot be found,
        // class loading fails and no subclass can be used.
        System.loadLibrary("slas-admin");
    }
    
    // Classroom seat information handled by the native library
    protected native int initClassroom(String value, int classroomSelector);
    /**
     * The native classroom calls return int status codes; the selector comes from
     * SfntApi.getClassroomSelector.
     */
    protected native int retrieveClassroom(int classroomSelector ,Classroom classroomArguments);
    protected native int verifyClassroom(int classroomSelector);
    protected native int cleanClassroom();
    
	protected String claimLookup(String claim) {
		// Without the app.slas.licDir system property, an empty string is returned and no file is
		// read.
		String licenseFile = System.getProperty("app.slas.licDir");

		String claimSerial = "";

		if (licenseFile != null) {
			// Builds <licDir>/license/lservrc, the same relative layout as the default license
			// path in SDAProperties.
			String activationLicenseFile = licenseFile + File.separator + "license" + File.separator + "lservrc";

			claimSerial = retrieveSerialNumberFromMALLicense(activationLicenseFile, claim);
		}

		return claimSerial;
	}
	
	public String retrieveSerialNumberFromMALLicense(String licenseFile, String claim) {
		String claimSerial = "";
		// this is the file with the license data, search for the claim

		File f = new File(licenseFile);
		DataInputStream in = null;
		BufferedReader br = null;
		if (f.exists()) {
			try {
				in = new DataInputStream(new FileInputStream(f));
				br = new BufferedReader(new InputStreamReader(in));
				String line;
				int c = 0;
				// Reads at most 400 lines, stopping earlier at end of file.
				while ((line = br.readLine()) != null && c < 400) {
					// Only lines starting with '#' are candidates. They are split on ':' into a
					// key and a value.
					if (line.startsWith("#")) {
						String[] data = line.split(":");
						// maximum string length to decode
						if (data.length >= 2 && (data[1].length() > 3) & (data[1].length() <= 512)) {
							// The first seven characters of the key are skipped before it is
							// compared with the claim.
							if (claim.equals(data[0].substring(7))) {
								try {
									// the pattern to verify base64 encoding
									if (data[1].substring(3).matches("^(?:[A-Za-z0-9+/]{4})*" + "(?:[A-Za-z0-9+/]{2}=="
											+ "|[A-Za-z0-9+/]{3}=)?$")
											&& !"".equals(Activation.getLicenseData(data[1].substring(3)))) {
										// this is the claim we are looking for
										claimSerial = data[1].substring(3);
									}
								} catch (PatternSyntaxException ex) {
									// ignored
								}
							}
						}
					}
					c++;
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Both streams are closed separately, so a failure closing one still lets the
				// other be closed.
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (br != null) {
					try {
						br.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		// Empty when the file is missing, nothing matches, or reading fails.
		return claimSerial;
	}
	
    /***
     * Looks for the current number of concurrent logins (seats), from the features
     * installed (it can be a subscription license or a free license)
     */
    protected int retrieveLoginsFromLicense(BaseStruct info) {
        String data = "";
        int seats = 0;
        if (info != null) {
            // Both branches read vendor_info the same way; a non-zero lic_type only adds a trial
            // log entry.
            if ((Object) info instanceof FeatureInfo) {
                if (((FeatureInfo) (Object) info).lic_type.get() != 0L) {
                    data = ((FeatureInfo) (Object) info).vendor_info.get();
                    LOG.fine("No Seats, Trial License Found");
                } else {
                    data = ((FeatureInfo) (Object) info).vendor_info.get();
                }
            } else if (info instanceof VLSLicenseInfo) {
                data = ((VLSLicenseInfo) info).vendor_info.get();
            }
            // Any other BaseStruct type leaves data empty, and parseLogins then returns 0.
            seats = parseLogins(data);
        } else {
            LOG.fine("No feature info available");
        }

        return seats;

    }
    
    /**
     * Parse the string that has the information of the number of logins
     * allowed
     * @param data
     * @return
     */
    protected int parseLogins(String data) {
        String[] segments;
        int seats = 0;
        try {
            // Expects at least three ':'-separated fields, with the seat count in the third; e.g.
            // "a:b:25" gives 25. Any failure, including null input, gives 0.
            data = data.trim();
            segments = data.split(":");
            String seats_str = segments[2];
            seats = Integer.parseInt(seats_str);
            LOG.fine("The number of seats in the license are:" + seats);
        } catch (Exception e) {
            // if the data is not in the format send it to 0, this could indicate
            // error or trial
            LOG.fine("Error retrieving the number of seats from license");
        }


        return seats;
    }

    /**
     * Looks for the current number of concurrent logins(seats)
     */
    protected int retrieveLogins(boolean addlogins) {
        VLSLicenseInfo linfo = new VLSLicenseInfo();
        int logins = 0;
        int lic_num = 0;
        int lic_status = 0;
        try {
            // Walks license indices from 0 while the helper returns status 0. The info from the
            // call that returns a non-zero status is still counted once before the loop ends.
            while (lic_status == 0) {
                lic_status = SfntApi.getLSAPIHelper().VLSgetLicenseInfo(feature, version, 0,
                        null, 0, lic_num, linfo);
                LOG.info("output value of linfo:vendor_info :" + linfo.vendor_info.get());
                LOG.info("status        :" + lic_status);
                lic_num++;
                if(addlogins){
                	logins += retrieveLoginsFromLicense(linfo);
                }else{
                	// In non-additive mode only the first license's count is returned.
                	logins = retrieveLoginsFromLicense(linfo);
                	break;
                }
            }
            LOG.info("No more licenses to retrieve, index["
                    + lic_num + "]");
            return logins;
        } catch (LicenseEnforcementException ae) {
            LOG.info("Exception: No more licenses to retrieve, index["
                    + lic_num + "]");
        }

        return logins;

    }
    
    /**
     * Returns the number of logins per seat, or 0 when either is unknown.
     */
    protected int getNavseats() {
        int navseats = 0;
        if (logins > 0 && seats > 0) {
            // Integer division, e.g. 25 logins over 2 seats gives 12.
            navseats = logins / seats;
        }
        return navseats;
    }

    /**
     * Looks for the current number of concurrent logins(seats)
     */

    protected void getClassroomConcurrentInfo() {
        int status = 0;
        // Reset first so that a failed lookup leaves zeros rather than stale counts.
        logins = 0;
        seats = 0;
        FeatureInfo finfo = new FeatureInfo();
        // The struct size must be filled in before the native call reads the struct.
        finfo.structSz.set(finfo.size());
        try {
            status = SfntApi.getLSAPIHelper().VLSgetFeatureInfo(feature, version, 0,
                    null, finfo);
            if (status == 0) {
                seats = (int) finfo.num_licenses.get();
            }
        } catch (LicenseEnforcementException e) {
            LOG.severe("Error while retrieving seats");

        }

        // Runs even when the seat lookup failed.
        logins = retrieveLogins(true);

    }

    /***
     * Looks for the current number of logins (seats), from the features installed
     */
    protected void getClassroomSingleInfo() {
        logins = 0;
        logins = retrieveLogins(false);
        // A single license always counts as one seat.
        seats = 1;
    }
    
    protected void getClassroomBorrowedInfo(){
		logins = 0;
		seats = 0;
        String seatstr = "";
        String loginstr = "";
		Classroom cr = new Classroom();
		// The value is expected as "n:a,b,...", e.g. "3:10,5" gives seats 3 and logins 15. Each
		// part is parsed in its own try, so a bad half leaves the other half set.
		int selector = SfntApi.getClassroomSelector();
		int result = retrieveClassroom(selector, cr); 
    	try{
    		seatstr =cr.getValue().split(":")[0]; 
    		seats = Integer.parseInt(seatstr);
    	}catch(Exception e){
    		LOG.severe("Error while retrieving Borrow Seats");
    	}
    	try{
    		loginstr=cr.getValue().split(":")[1];
    		String[] temp_logins = loginstr.split(",");
    		int c=0;
    		while(c!=temp_logins.length){
    			logins = logins +  Integer.parseInt(temp_logins[c]); 
    			c++;
    		}
    	}catch(Exception ae){
    		LOG.severe("Error while retrieving Borrow Logins");
    	}
   		LOG.fine("Result of retrieving seats:"+result);    	
    }

}

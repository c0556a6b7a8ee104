package com.ti.eps.sda.flow.controller;

import com.ti.eps.sda.SDALMAccess;
import com.ti.eps.sda.SDAManager;
import com.ti.eps.sda.exception.SDAPreferencesException;
import com.ti.eps.sda.prefs.SDAPrefRules;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.UIManager;

/**
 * This class consists of a main method to be used as a testing driver
 * for the corresponding class <code>LicenseTest.java</code>. 
 */
public class TestFlow {

	private static LicenseTest mylicense;
	private static final Logger LOG = Logger.getLogger(TestFlow.class.getName());
	
	/**
	 * Sets the system look & feel and runs the license check.
	 */
	public static void main(String[] args) {
		//Set the default laf to use.
		String laf = UIManager.getSystemLookAndFeelClassName();
				
		try {
			UIManager.setLookAndFeel(laf);				
		} catch (Throwable e) {
			e.printStackTrace();
		}	
			
		// Constructing the license object runs the license check, which can exit the process.
		mylicense = new LicenseTest("lsapiw32.dll");	
		// Without the SAFENET vendor no manager is loaded, so there is nothing to query.
		if ( mylicense.isSafenet() ) {
			LOG.log(Level.INFO,">>>>>>>>>>>>>>is China product = " + mylicense.isChinaProduct());
			LOG.log(Level.INFO,">>>>>>>>>>>>>>Feature = " + SDALMAccess.getLastFeatureName());
		
			// Borrowing is attempted only when the loaded license permits it.
			if(SDALMAccess.isAllowBorrowLicense()){
				LOG.log(Level.INFO,"->>>>Borrowing....");
				SDAManager.executeBorrowCommand();
			}
		}
		
		try{
			// Sets the subscription warning to 35 days. A preferences failure is only logged and
			// does not stop the run.
			SDAPrefRules.setSubscriptionWarningDays(35);
		} catch(SDAPreferencesException ex){
			LOG.log(Level.INFO,"Could not set subscription warning days in settings.properties: " + ex.getMessage());
		}
		
		// The license is released and the manager shut down at the end of the run.
		if ( mylicense.isSafenet() ) {
			mylicense.shutdownSDALicenseManager();
		}
	}
}

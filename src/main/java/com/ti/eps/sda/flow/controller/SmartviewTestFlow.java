package com.ti.eps.sda.flow.controller;

import com.ti.eps.sda.SDALMAccess;

import javax.swing.UIManager;

/**
 * This class consists of a main method to be used as a testing driver
 * for the corresponding class <code>SmartviewLicenseTest.java</code>. 
 */
public class SmartviewTestFlow {
	
	private static SmartviewLicenseTest mLicense;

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
			
		// The constructor performs the whole license check and may exit the process before the
		// lines below run.
		mLicense = new SmartviewLicenseTest("lsapiw32.dll");		
		System.out.println(">>>>>>>>>>>>>>Feature = " + SDALMAccess.getLastFeatureName());
		
		// The license is released and the manager closed before main returns.
		if ( SmartviewLicenseTest.isSafenet() ) {
			mLicense.shutdownSDALicenseManager();
		}
	}
}

package com.ti.eps.sda;

/**
 * Builds the license manager of one licensing vendor; SDALoader instantiates the factory class
 * that the settings name.
 */
public interface SDAFactory {

    /**
     * SDALoader creates the factory through an accessible no-argument constructor, so
     * implementations need one.
     */
    SDALicenseMgr createLicenseMgr(String feature, String version, SDAValidationListener listener,
            SDAClientIdentifier client, String libraryPath, boolean fallback);
}

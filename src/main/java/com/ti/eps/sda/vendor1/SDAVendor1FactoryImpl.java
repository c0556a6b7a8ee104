/*
 * Creates the Vendor 1 license manager for SDAFactory by passing its six arguments unchanged to
 * the SDAVendor1Impl constructor; SDALMAccessTest expects the loader to return this type for the
 * configured vendor.
 */
package com.ti.eps.sda.vendor1;

import com.ti.eps.sda.SDAClientIdentifier;
import com.ti.eps.sda.SDAFactory;
import com.ti.eps.sda.SDALicenseMgr;
import com.ti.eps.sda.SDAValidationListener;

/**
 * Builds the Vendor 1 license manager.
 */
public class SDAVendor1FactoryImpl implements SDAFactory {

    @Override
    public SDALicenseMgr createLicenseMgr(String feature, String version,
            SDAValidationListener listener, SDAClientIdentifier client, String libraryPath,
            boolean fallback) {
        return new SDAVendor1Impl(feature, version, listener, client, libraryPath, fallback);
    }
}

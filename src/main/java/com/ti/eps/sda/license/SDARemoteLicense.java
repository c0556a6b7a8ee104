package com.ti.eps.sda.license;

/**
 * A license obtained from a license server.
 */
public abstract class SDARemoteLicense extends SDALicense {
}

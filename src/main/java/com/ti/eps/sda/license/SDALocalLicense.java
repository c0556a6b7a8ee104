package com.ti.eps.sda.license;

/**
 * A license held on this machine.
 */
public abstract class SDALocalLicense extends SDALicense {
}

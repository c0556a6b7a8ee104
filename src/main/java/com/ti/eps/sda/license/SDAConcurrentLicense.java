package com.ti.eps.sda.license;

/**
 * A concurrent license from a license server; it may be borrowed.
 */
public class SDAConcurrentLicense extends SDARemoteLicense {

    @Override
    public boolean isConcurrent() {
        // Only this kind answers true; its borrowing is kept in the borrowed flag.
        return true;
    }
}

package com.ti.eps.sda.exception;

import com.ti.eps.sda.license.SDALicense;

/**
 * The license migration failed; the license that was found instead (a trial) is attached.
 */
@SuppressWarnings("serial")
public class SDAMigrationException extends SDAException {

    /**
     * Transient, so after serialization getLicense returns null.
     */
    private final transient SDALicense license;

    public SDAMigrationException(String msgCode, SDALicense license) {
        super(msgCode);
        this.license = license;
    }

    /**
     * @return the license found instead of the migrated one
     */
    public SDALicense getLicense() {
        return license;
    }
}

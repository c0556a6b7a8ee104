package com.ti.eps.sda.license;

/**
 * A local companion license.
 */
public class SDACompanionLicense extends SDALocalLicense {

    @Override
    public boolean isCompanion() {
        // Only this kind answers true; a companion is also a local license.
        return true;
    }
}

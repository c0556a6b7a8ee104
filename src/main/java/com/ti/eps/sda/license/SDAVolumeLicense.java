package com.ti.eps.sda.license;

/**
 * A local volume license.
 */
public class SDAVolumeLicense extends SDALocalLicense {

    @Override
    public boolean isVolume() {
        // Only this kind answers true to isVolume.
        return true;
    }
}

package com.ti.eps.sda.license;

/**
 * A local trial license.
 */
public class SDATrialLicense extends SDALocalLicense {

    @Override
    public boolean isTrial() {
        // Only this kind answers true to isTrial.
        return true;
    }
}

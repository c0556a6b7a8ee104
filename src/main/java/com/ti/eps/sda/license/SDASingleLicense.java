package com.ti.eps.sda.license;

/**
 * A local single seat license.
 */
public class SDASingleLicense extends SDALocalLicense {

    @Override
    public boolean isSingle() {
        // Only this kind answers true to isSingle.
        return true;
    }
}

/*
 * Stand-in for the activation service's native helpers (the activation service cannot be had
 * here): it holds no license data and the server refuses every inventory.
 */
package com.ti.eps.activation.jni;

public final class Activation {

    private Activation() {
    }

    /**
     * The license data behind an encoded claim: none.
     */
    public static String getLicenseData(String base64) {
        return "";
    }

    public static boolean doInventory(String serial) {
        return false;
    }
}

/*
 * Stand-in for the activation service's messages (the activation service cannot be had here):
 * a small bundle with the keys the code reads.
 */
package com.ti.eps.activation.utils;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public final class ActivationMessageUtils {

    private static final ResourceBundle BUNDLE =
            ResourceBundle.getBundle("com.ti.eps.activation.utils.messages");

    private ActivationMessageUtils() {
    }

    /**
     * The text for the key, or the key itself when the bundle lacks it.
     */
    public static String lookupMessage(String key) {
        try {
            return BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }
}

package com.ti.eps.sda;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The texts shown to the user, from the bundle com.ti.eps.sda.res.messages.
 */
public final class SDAMessages {

    private static final String BUNDLE_NAME = "com.ti.eps.sda.res.messages";

    /**
     * Loaded with the default locale on first use, and kept until setLocale replaces it.
     */
    private static ResourceBundle bundle = ResourceBundle.getBundle(BUNDLE_NAME);

    private SDAMessages() {
    }

    /**
     * Reads the texts in the given language from now on.
     */
    static void setLocale(Locale locale) {
        bundle = ResourceBundle.getBundle(BUNDLE_NAME, locale);
    }

    /**
     * @return the text for the key, or the key itself when there is none
     */
    public static String getMessage(String key) {
        try {
            return bundle.getString(key);
        } catch (MissingResourceException e) {
            // An unknown key shows as itself, for example "c01", instead of failing.
            return key;
        }
    }
}

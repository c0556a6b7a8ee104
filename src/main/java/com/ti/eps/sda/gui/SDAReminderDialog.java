package com.ti.eps.sda.gui;

import com.ti.eps.sda.SDALMAccess;
import com.ti.eps.sda.SDAMessages;

import java.text.DateFormat;
import java.text.MessageFormat;

import javax.swing.JOptionPane;

/**
 * Reminds the user that the subscription license expires soon.
 */
public final class SDAReminderDialog {

    private static final String BODY_KEY = "reminder.dialog.body";
    private static final String TITLE_KEY = "reminder.dialog.title";

    private SDAReminderDialog() {
    }

    /**
     * Shows the days left and the expiration date of the current license.
     */
    public static void showDialog() {
        // A short date in the default locale, not in the SDAMessages language.
        String date = DateFormat.getDateInstance(DateFormat.SHORT)
                .format(SDALMAccess.getLicenseExpirationDate());
        String msg = MessageFormat.format(SDAMessages.getMessage(BODY_KEY),
                String.valueOf(SDALMAccess.getLicenseExpirationDays()), date);
        JOptionPane.showMessageDialog(null, msg, SDAMessages.getMessage(TITLE_KEY),
                JOptionPane.WARNING_MESSAGE);
    }
}

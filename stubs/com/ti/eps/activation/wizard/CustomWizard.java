/*
 * Stand-in for the activation service's error dialogs (the activation service cannot be had
 * here): a modal error dialog, or the log where there is no display.
 */
package com.ti.eps.activation.wizard;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

public final class CustomWizard {

    private static final Logger LOG = Logger.getLogger(CustomWizard.class.getName());

    private static final String DEFAULT_TITLE = "Error";

    private CustomWizard() {
    }

    public static void displayStandardErrorWithContactTI(Component parent, String message,
            String errorCode) {
        displayStandardErrorWithContactTI(parent, message, DEFAULT_TITLE, null, errorCode);
    }

    /**
     * Shows the message with its error code and a line that asks the user to contact support.
     *
     * @param detail not shown
     */
    public static void displayStandardErrorWithContactTI(Component parent, String message,
            String title, Object detail, String errorCode) {
        String text = message + "\nError code: " + errorCode
                + "\nIf the problem persists, contact technical support.";
        if (GraphicsEnvironment.isHeadless()) {
            LOG.severe(title + ": " + text);
        } else {
            JOptionPane.showMessageDialog(parent, text, title, JOptionPane.ERROR_MESSAGE);
        }
    }
}

package com.ti.eps.sda.flow.gui.pages;

import com.ti.eps.sda.SDALMAccess;
import com.ti.eps.sda.SDAMessages;
import com.ti.eps.sda.flow.gui.SDAPageController;
import com.ti.eps.sda.flow.messages.SDAActionEvent;
import com.ti.eps.sda.flow.messages.SDAGUIResults;
import com.ti.eps.sda.flow.messages.SDAResultStack;
import com.ti.eps.sda.flow.messages.SDAResults;

import java.text.DateFormat;
import java.util.Calendar;

import javax.swing.JOptionPane;

/**
 * The class that customizes what the user see.
 */
@SuppressWarnings("serial")
public class SDAPageBorrowingSuccess extends SDAPage {

    /** The Constant DIALOG_BODY_KEY. */
    private static final String DIALOG_BODY_KEY = "borrow.dialog.success.body";

    /** The Constant DIALOG_TITLE_KEY. */
    private static final String DIALOG_TITLE_KEY = "borrow.dialog.success.title";

    @Override
    public SDAGUIResults performStepSDAGUIFlow(SDAResults SDAStepResult) {
        // Only plain SUCCESS shows the dialog and notifies observers; every other success variant
        // falls through to ERROR.
        if (SDAStepResult == SDAResults.SUCCESS) {
            showDialog();

            SDAActionEvent action;
            // Observers receive FINISH before the method returns, so they act on it before the
            // caller sees the result.
            action = new SDAActionEvent(0, SDAGUIResults.FINISH);
            notifyObservers(action);
            return SDAGUIResults.FINISH;
        } else if (SDAStepResult == SDAResults.CANCEL) {
            return SDAGUIResults.CANCEL;
        } else {
            return SDAGUIResults.ERROR;
        }
    }

    /**
     * Show the borrowing successful dialog.
     */
    private void showDialog() {
        String msg = SDAMessages.getMessage(DIALOG_BODY_KEY);
        String appName = (String) SDAResultStack.get("appName");
        // The days entry is removed here, so a second call in the same flow finds it gone and the
        // unboxing fails.
        int daysProperties = (Integer) SDAResultStack.getAndRemove("days");
        int daysServer = SDALMAccess.getLicenseExpirationDays();
        // Fall back to the server's days when none are set or the requested days exceed them
        int days = (daysProperties <= 0 || daysProperties >= daysServer) ? daysServer : daysProperties;

        // Example: with days = 30, the shown date is today plus 30 days in the default locale's
        // short format.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        String date = DateFormat.getDateInstance(DateFormat.SHORT).format(c.getTime());

        // Replace the values in the message.
        msg = msg.replaceAll("\\{0\\}", date);
        // The placeholders are matched as regular expressions; the replacement text is not quoted,
        // so a date or app name containing '$' or '\' is read as a group reference or escape.
        msg = msg.replaceAll("\\{1\\}", String.valueOf(days));
        msg = msg.replaceAll("\\{2\\}", appName);

        JOptionPane.showMessageDialog(SDAPageController.getParent(), msg, SDAMessages.getMessage(DIALOG_TITLE_KEY),
            JOptionPane.PLAIN_MESSAGE);
    }

    /**
     * Return the name of the class without the package just the class name.
     * 
     * @return Return the name of the class without the package just the class name.
     */
    @Override
    public String toString() {
        return "SDABorrowingSuccessPage";
    }

}

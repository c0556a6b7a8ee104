package com.ti.eps.sda.flow.steps;

import com.ti.eps.activation.wizard.CustomWizard;
import com.ti.eps.sda.SDAClientIdentifier;
import com.ti.eps.sda.SDALMAccess;
import com.ti.eps.sda.SDAMessages;
import com.ti.eps.sda.exception.SDAException;
import com.ti.eps.sda.flow.messages.SDAResultStack;
import com.ti.eps.sda.flow.messages.SDAResults;
import com.ti.eps.sda.prefs.SDAPrefRules;

import java.util.logging.Logger;

/**
 * Borrows the current concurrent license. Its parameters are the client identifier; it leaves
 * the application name ("appName") and the days to borrow ("days") for the success page.
 */
public class SDABorrowStep extends SDAStep {

    private static final Logger LOG = Logger.getLogger(SDABorrowStep.class.getName());

    @Override
    public SDAResults performSDAExecution() {
        try {
            // params must be an SDAClientIdentifier; otherwise the ClassCastException is not
            // caught here.
            SDAResultStack.put("appName", ((SDAClientIdentifier) params).getAppName());
            // These values are stored before borrowing, so they stay in the stack even when
            // borrowing fails.
            SDAResultStack.put("days", Integer.valueOf(SDAPrefRules.getLicenseBorrowingDays()));
            SDALMAccess.loadBorrowLicense();
            return SDAResults.SUCCESS;
        } catch (SDAException e) {
            LOG.severe("Borrowing the license failed: " + e.getMsgCode());
            CustomWizard.displayStandardErrorWithContactTI(null, SDAMessages.getMessage(e.getMsgCode()),
                    e.getMsgCode());
            return SDAResults.ERROR;
        }
    }
}

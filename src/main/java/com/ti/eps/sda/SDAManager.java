package com.ti.eps.sda;

import com.sfnt.rms.exception.LicenseEnforcementException;
import com.ti.eps.activation.service.SfntApi;
import com.ti.eps.sda.exception.SDAException;
import com.ti.eps.sda.flow.controller.SDAFlowModel;
import com.ti.eps.sda.flow.gui.SDAActivationPageController;
import com.ti.eps.sda.flow.gui.SDAPageController;
import com.ti.eps.sda.flow.gui.SDAPageRenderer;
import com.ti.eps.sda.flow.gui.pages.SDAPage;
import com.ti.eps.sda.flow.gui.pages.SDAPageBorrowingSuccess;
import com.ti.eps.sda.flow.messages.SDAActionEvent;
import com.ti.eps.sda.flow.messages.SDAGUIResults;
import com.ti.eps.sda.flow.messages.SDAResults;
import com.ti.eps.sda.flow.states.SDAGUIState;
import com.ti.eps.sda.flow.states.SDAState;
import com.ti.eps.sda.flow.steps.SDABorrowStep;

import java.util.logging.Logger;

import javax.swing.JOptionPane;

/**
 * The borrow and return commands of a concurrent license.
 */
public final class SDAManager {

    private static final Logger LOG = Logger.getLogger(SDAManager.class.getName());

    private SDAManager() {
    }

    /**
     * Borrows the current concurrent license through the borrow flow: its step borrows, and on
     * success its page tells the user until when.
     */
    public static void executeBorrowCommand() {
        SDAPageRenderer renderer = new SDAPageRenderer();
        SDAFlowModel model = new SDAFlowModel(new SDAActivationPageController(renderer));

        SDAPage successPage = new SDAPageBorrowingSuccess();
        // Actions on the success page move the flow model.
        successPage.addObserver(model::pageActionPerformed);
        // The start state has no page, and the success state follows it.
        SDAGUIState start = new SDAGUIState("BorrowStart", null, renderer);
        start.setNextSDAGUIState(new SDAGUIState("BorrowingSuccess", successPage, renderer));
        renderer.setState(start);

        SDAState borrow = new SDAState("Borrow", new SDABorrowStep(), model);
        // The client identifier is the parameter that SDABorrowStep casts, so any other object
        // would fail there.
        model.run(borrow, new SDAActionEvent(0, SDAGUIResults.NEXT, SDALMAccess.getSDAClientIdentifier()));
    }

    /**
     * Returns the borrowed license early, then releases it and shuts the license manager down,
     * so that it can be loaded again.
     *
     * @return SUCCESS when the license was returned, else ERROR
     */
    public static SDAResults executeReturnCommand() throws SDAException {
        int status;
        try {
            status = SfntApi.getLSAPIHelper().VLSuninstallAndReturnCommuterCode(
                    SDALMAccess.getFeature(), SDALMAccess.getVersion(), "Returning commuter code");
        } catch (LicenseEnforcementException lee) {
            LOG.severe("Error returning borrowed license: " + lee.getErrorMessage());
            return SDAResults.ERROR;
        }
        // Any nonzero status is a failure, and the license stays registered with the manager still
        // running.
        if (status != 0) {
            LOG.severe("Error returning borrowed license: " + status);
            return SDAResults.ERROR;
        }
        // The license is released before shutdown. An SDAException from either call reaches the
        // caller after the license was already returned.
        SDALMAccess.releaseLicense();
        SDALMAccess.shutdown();
        return SDAResults.SUCCESS;
    }

    /**
     * Asks the user first.
     *
     * @return the result of the return, or CANCEL when the user says no
     */
    public static SDAResults executeReturnCommandShowingGUI() throws SDAException {
        int answer = JOptionPane.showConfirmDialog(SDAPageController.getParent(),
                SDAMessages.getMessage("return.dialog.confirm.body"),
                SDAMessages.getMessage("return.dialog.confirm.title"), JOptionPane.YES_NO_OPTION);
        // Closing the dialog counts as no.
        if (answer != JOptionPane.YES_OPTION) {
            return SDAResults.CANCEL;
        }
        return executeReturnCommand();
    }
}

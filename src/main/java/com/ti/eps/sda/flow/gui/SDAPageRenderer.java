package com.ti.eps.sda.flow.gui;

import com.ti.eps.sda.flow.messages.SDAGUIResults;
import com.ti.eps.sda.flow.messages.SDAResults;
import com.ti.eps.sda.flow.states.SDAGUIState;

/**
 * Holds the current GUI state of a flow and runs its page.
 */
public class SDAPageRenderer {

    private SDAGUIState currentState;

    public void setState(SDAGUIState state) {
        this.currentState = state;
    }

    public SDAGUIState getCurrentState() {
        return currentState;
    }

    /**
     * @return the result of the current state's page, or FINISH when the flow has no state left
     */
    public SDAGUIResults performStepSDAGUIFlow(SDAResults sdaResult) {
        if (currentState == null) {
            // FINISH once the GUI states have run out, so callers need no null check.
            return SDAGUIResults.FINISH;
        }
        return currentState.performStepSDAGUIFlow(sdaResult);
    }
}

package com.ti.eps.sda.flow.controller;

import com.ti.eps.sda.flow.gui.SDAPageController;
import com.ti.eps.sda.flow.messages.SDAActionEvent;
import com.ti.eps.sda.flow.messages.SDAResults;
import com.ti.eps.sda.flow.states.SDAState;

/**
 * Runs a flow: each state's step, then its page through the page controller, then the
 * transition for the step's result, until no state is left. It observes the pages, whose
 * actions move the flow too.
 */
public class SDAFlowModel {

    private final SDAPageController controller;
    private SDAState state;
    private boolean moved;

    public SDAFlowModel(SDAPageController controller) {
        this.controller = controller;
    }

    public void setState(SDAState state) {
        this.state = state;
        // Marks an explicit move, so run skips the step result's own transition for this pass.
        this.moved = true;
    }

    public SDAState getState() {
        return state;
    }

    /**
     * Runs the flow from the given state until it ends.
     *
     * @param action the action that starts the flow; its parameters go to every step
     */
    public void run(SDAState start, SDAActionEvent action) {
        state = start;
        controller.startSDAGUIFlow();
        // The loop ends only when state becomes null. A state whose transition leaves the state
        // unchanged runs again.
        while (state != null) {
            SDAState current = state;
            moved = false;
            // The same action and its parameters go to every step of the run.
            SDAResults result = current.performStep(action);
            controller.performStepSDAGUIFlow(result);
            if (!moved) {
                current.goNextState(result);
            }
        }
    }

    /**
     * Moves the flow on a page's action.
     */
    public void pageActionPerformed(SDAActionEvent action) {
        if (state != null) {
            // Acts on whatever state is current; with no state the action is ignored.
            state.goNextState(action.getResult());
        }
    }
}

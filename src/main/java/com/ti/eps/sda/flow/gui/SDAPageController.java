package com.ti.eps.sda.flow.gui;

import com.ti.eps.sda.flow.messages.SDAResults;
import com.ti.eps.sda.flow.states.SDAGUIState;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

/**
 * Carries the results of the flow steps to the pages of an SDAPageRenderer.
 */
public abstract class SDAPageController {

    /** The renderer whose current state shows the pages. */
    protected SDAPageRenderer pageRenderer;

    /** The GUI states whose pages have run, in order. */
    protected List<SDAGUIState> statesPerformed = new ArrayList<SDAGUIState>();

    protected SDAPageController(SDAPageRenderer pageRenderer) {
        this.pageRenderer = pageRenderer;
    }

    /**
     * @return the parent of the flow's dialogs: none, so they are centred on the screen
     */
    public static Component getParent() {
        // Always null, so JOptionPane falls back to its default frame.
        return null;
    }

    public abstract void startSDAGUIFlow();

    public abstract void performStepSDAGUIFlow(SDAResults sdaResult);

    public abstract void cancelSDAGUIFlow();
}

package com.ti.eps.sda.flow.steps;

import com.ti.eps.sda.flow.messages.SDAResults;

/**
 * The work of one flow state.
 */
public abstract class SDAStep {

    /** The parameters of the action that started this step. */
    protected Object params;

    public void setParams(Object params) {
        // params stays null until this is called.
        this.params = params;
    }

    public abstract SDAResults performSDAExecution();
}

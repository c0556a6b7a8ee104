package com.ti.eps.sda.flow.messages;

/**
 * Results of a flow page.
 */
public enum SDAGUIResults {
    PREVIOUS,
    NEXT,
    UPDATE,
    RETRY,
    CANCEL,
    ERROR,
    /**
     * SDAPageRenderer also returns FINISH when no GUI state is left.
     */
    FINISH
}

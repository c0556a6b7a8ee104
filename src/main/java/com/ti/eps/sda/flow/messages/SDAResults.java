/*
 * Step outcomes that SDAFlowModel passes to the page controller and the state transition.
 */
package com.ti.eps.sda.flow.messages;

/**
 * Results of a flow step.
 */
public enum SDAResults {
    START,
    SUCCESS,
    SUCCESS_COMPANION,
    SUCCESS_CONCURRENT,
    SUCCESS_SINGLE,
    SUCCESS_SUBSCRIPTION,
    SUCCESS_TRIAL,
    RETRY,
    ERROR,
    CANCEL,
    PREVIOUS
}

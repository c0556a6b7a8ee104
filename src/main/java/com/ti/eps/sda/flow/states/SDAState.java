package com.ti.eps.sda.flow.states;

import com.ti.eps.sda.flow.controller.SDAFlowModel;
import com.ti.eps.sda.flow.messages.SDAActionEvent;
import com.ti.eps.sda.flow.messages.SDAGUIResults;
import com.ti.eps.sda.flow.messages.SDAResults;
import com.ti.eps.sda.flow.steps.SDAStep;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class does the change of state based on the response.
 */
public class SDAState {

    /** The Constant LOG. */
    private static final Logger LOG = Logger.getLogger(SDAState.class.getName());

    /** The flow model. */
    private SDAFlowModel flowModel;

    /** The success trial state. */
    private SDAState success_trial = null;

    /** The success subscription state. */
    private SDAState success_subscription = null;

    /** The success companion state. */
    private SDAState success_companion = null;

    /** The success concurrent state. */
    private SDAState success_concurrent = null;

    /** The success single state. */
    private SDAState success_single = null;

    /** The success state. */
    private SDAState success = null;

    /** The error state. */
    private SDAState error = null;

    /** The retry state. */
    private SDAState retry = null;

    /** The cancel state. */
    private SDAState cancel = null;

    /** The previous state. */
    private SDAState previous = null;

    /** The SDA step. */
    private SDAStep step;

    /** The name. */
    private String name;

    /**
     * Instantiates a new SDAState.
     * 
     * @param name The name of the state.
     * @param step The Step of this SDA.
     * @param flowModel The SDAFlow.
     */
    public SDAState(String name, SDAStep step, SDAFlowModel flowModel) {
        this.name = name;
        this.step = step;
        this.flowModel = flowModel;

    }

    /**
     * Send the action to the SDAStep in order to run.
     * 
     * @param actionEvent the action event
     * @return The result of the step.
     */
    public SDAResults performStep(SDAActionEvent actionEvent) {
        SDAResults stepResult;
        // The step's params are replaced on every run with those of the incoming event.
        this.step.setParams(actionEvent.getParams());
        stepResult = this.step.performSDAExecution();

        return stepResult;
    }

    /**
     * Sets the next state based on the result of the gui.
     * 
     * @param guiResult the gui result
     */
    public void goNextState(SDAGUIResults guiResult) {
        // Accepts GUI results only; NEXT, RETRY and UPDATE match no case here and leave the state
        // unchanged.
        switch (guiResult) {
        case PREVIOUS:
            this.flowModel.setState(this.previous);
            break;
        case ERROR:
            goNextState(SDAResults.ERROR);
            break;
        case CANCEL:
            goNextState(SDAResults.CANCEL);
            break;
        case FINISH:
            // Null then flow finishes
            this.flowModel.setState(null);
            break;
        default:
            break;
        }
    }

    /**
     * Sets the next page based on the previous and current result.
     * 
     * @param guiResult The result of the gui.
     * @param sdaResult the sda result
     */
    public void goNextState(SDAGUIResults guiResult, SDAResults sdaResult) {
        // NEXT defers to the step's result so the branch taken depends on which success kind the
        // step reported; UPDATE and unlisted values leave the state unchanged.
        switch (guiResult) {
        case PREVIOUS:
            this.flowModel.setState(this.previous);
            break;
        case ERROR:
            goNextState(SDAResults.ERROR);
            break;
        case CANCEL:
            goNextState(SDAResults.CANCEL);
            break;
        case FINISH:
            // Null then flow finishes
            this.flowModel.setState(null);
            break;
        case NEXT:
            goNextState(sdaResult);
            break;
        case RETRY:
            goNextState(SDAResults.RETRY);
            break;
        default:
            break;
        }

    }

    /**
     * Sets the next state based on the current result.
     * 
     * @param stepResult the step result
     */
    public void goNextState(SDAResults stepResult) {
        // Success, error and cancel transitions first link the target back to this state, so a
        // later PREVIOUS returns here; RETRY and PREVIOUS skip that link so the back pointer of
        // the target stays as it was.
        switch (stepResult) {
        case SUCCESS_COMPANION:
            savePreviousState(this.success_companion);
            this.flowModel.setState(this.success_companion);
            break;
        case SUCCESS_SINGLE:
            savePreviousState(this.success_single);
            this.flowModel.setState(this.success_single);
            break;
        case SUCCESS_CONCURRENT:
            savePreviousState(this.success_concurrent);
            this.flowModel.setState(this.success_concurrent);
            break;
        case SUCCESS_SUBSCRIPTION:
            savePreviousState(this.success_subscription);
            this.flowModel.setState(this.success_subscription);
            break;
        case SUCCESS_TRIAL:
            savePreviousState(this.success_trial);
            this.flowModel.setState(this.success_trial);
            break;
        case SUCCESS:
            savePreviousState(this.success);
            this.flowModel.setState(this.success);
            break;
        case ERROR:
            savePreviousState(this.error);
            this.flowModel.setState(this.error);
            break;
        case CANCEL:
            savePreviousState(this.cancel);
            this.flowModel.setState(this.cancel);
            break;
        case RETRY:
            this.flowModel.setState(this.retry);
            break;
        case PREVIOUS:
            this.flowModel.setState(this.previous);
            break;
        // Unlisted results such as START end the flow by setting a null state.
        default:
            this.flowModel.setState(null);
            LOG.log(Level.INFO, "Undefined Transition");
            break;
        }
    }

    /**
     * Links the given next state back to this state as its previous state.
     * 
     * @param next the next state
     */
    private void savePreviousState(SDAState next) {
        // An unset target is null; skipping it lets setState(null) still end the flow without a
        // NullPointerException here.
        if (next != null) {
            next.setSDAPreviousState(this);
        }
    }

    /**
     * Sets the SDA step.
     * 
     * @param step the new SDA step
     */
    public void setSDAStep(SDAStep step) {
        this.step = step;
    }

    /**
     * Gets the SDA step.
     * 
     * @return the SDA step
     */
    public SDAStep getSDAStep() {
        return this.step;
    }

    /**
     * Sets the success subscription state.
     * 
     * @param success_subscription the new success subscription state
     */
    public void setSDASuccessSubscriptionState(SDAState success_subscription) {
        this.success_subscription = success_subscription;
    }

    /**
     * Gets the success subscription state.
     * 
     * @return the success subscription state
     */
    public SDAState getSDASuccessSubscriptionState() {
        return this.success_subscription;
    }

    /**
     * Sets the success trial state.
     * 
     * @param success_trial the new success trial
     */
    public void setSDASuccessTrialState(SDAState success_trial) {
        this.success_trial = success_trial;
    }

    /**
     * Gets the success trial state.
     * 
     * @return the success trial
     */
    public SDAState getSDASuccessTrialState() {
        return this.success_trial;
    }

    /**
     * Sets the success companion state.
     * 
     * @param success_companion the new success companion
     */
    public void setSDASuccessCompanionState(SDAState success_companion) {
        this.success_companion = success_companion;
    }

    /**
     * Gets the success companion state.
     * 
     * @return the success companion state
     */
    public SDAState getSDASuccessCompanionState() {
        return this.success_companion;
    }

    /**
     * Sets the success concurrent state.
     * 
     * @param success_concurrent the new success concurrent state
     */
    public void setSDASuccessConcurrentState(SDAState success_concurrent) {
        this.success_concurrent = success_concurrent;
    }

    /**
     * Gets the success concurrent state.
     * 
     * @return the success concurrent state
     */
    public SDAState getSDASuccessConcurrentState() {
        return this.success_concurrent;
    }

    /**
     * Sets the success single state.
     * 
     * @param success_single the new success single state
     */
    public void setSDASuccessSingleState(SDAState success_single) {
        this.success_single = success_single;
    }

    /**
     * Gets the success single state.
     * 
     * @return the success single state
     */
    public SDAState getSDASuccessSingleState() {
        return this.success_single;
    }

    /**
     * Sets the success state.
     * 
     * @param success the new success
     */
    public void setSDASuccessState(SDAState success) {
        this.success = success;
    }

    /**
     * Gets the success state.
     * 
     * @return the success state
     */
    public SDAState getSDASuccessState() {
        return this.success;
    }

    /**
     * Sets the error state.
     * 
     * @param error the new error state
     */
    public void setSDAErrorState(SDAState error) {
        this.error = error;
    }

    /**
     * Gets the error state.
     * 
     * @return the error state
     */
    public SDAState getSDAErrorState() {
        return this.error;
    }

    /**
     * Sets the cancel state.
     * 
     * @param cancel the new cancel state
     */
    public void setSDACancelState(SDAState cancel) {
        this.cancel = cancel;
    }

    /**
     * Gets the cancel state.
     * 
     * @return the cancel state
     */
    public SDAState getSDACancelState() {
        return this.cancel;
    }

    /**
     * Sets the retry state.
     * 
     * @param retry the new retry state
     */
    public void setSDARetryState(SDAState retry) {
        this.retry = retry;
    }

    /**
     * Gets the retry state.
     * 
     * @return the retry state
     */
    public SDAState getSDARetryState() {
        return this.retry;
    }

    /**
     * Sets the prevous state.
     * 
     * @param prevous the new previous state
     */
    public void setSDAPreviousState(SDAState prevous) {
        this.previous = prevous;
    }

    /**
     * Gets the prevous state.
     * 
     * @return the previous state
     */
    public SDAState getSDAPreviousState() {
        return this.previous;
    }

    /**
     * Sets the name of the state.
     * 
     * @param name the new name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Gets the name.
     * 
     * @return the name
     */
    public String getName() {
        return this.name;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return getName();
    }
}

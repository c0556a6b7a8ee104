package com.ti.eps.sda.flow.states;

import com.ti.eps.sda.flow.gui.SDAPageRenderer;
import com.ti.eps.sda.flow.gui.pages.SDAPage;
import com.ti.eps.sda.flow.messages.SDAGUIResults;
import com.ti.eps.sda.flow.messages.SDAResults;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The class that control the change of the pages.
 */
public class SDAGUIState {

    /** The page renderer. */
    private SDAPageRenderer pageRenderer;

    /** The previous state. */
    private SDAGUIState previous = null;

    /** The next state. */
    private SDAGUIState next = null;

    /** The retry state. */
    private SDAGUIState retry = null;

    /** The update state. */
    private SDAGUIState update = this;

    /** The cancel state. */
    private SDAGUIState cancel = null;

    /** The finish state. */
    private SDAGUIState finish = null;

    /** The error state. */
    private SDAGUIState error = null;

    /** The page. */
    private SDAPage page;

    /** The name. */
    private String name;

    /** The Constant LOG. */
    private final static Logger LOG = Logger.getLogger(SDAGUIState.class.getName());

    /**
     * Instantiates a new SDAGUIState.
     * 
     * @param name the name
     * @param page the page
     * @param pageRenderer the page renderer
     */
    public SDAGUIState(String name, SDAPage page, SDAPageRenderer pageRenderer) {
        this.name = name;
        this.page = page;
        this.pageRenderer = pageRenderer;
    }

    /**
     * Send the action to the page in order to run.
     * 
     * @param SDAStepResult the SDA step result
     * @return The result of the page.
     */
    public SDAGUIResults performStepSDAGUIFlow(SDAResults SDAStepResult) {
        SDAGUIResults lastResult;

        // Delegates straight to the page; a state built with a null page throws here.
        lastResult = this.page.performStepSDAGUIFlow(SDAStepResult);

        return lastResult;
    }

    /**
     * Sets the next page based on the previous and current result.
     * 
     * @param guiResult the gui result
     * @param sdaResult the sda result
     */
    public void goNextState(SDAGUIResults guiResult, SDAResults sdaResult) {
        // Any success variant maps to NEXT, so GUI states do not tell the success kinds apart;
        // START reuses the page's own last result instead.
        switch (sdaResult) {
        case START:
            goNextState(guiResult);
            break;
        case SUCCESS:
        case SUCCESS_COMPANION:
        case SUCCESS_CONCURRENT:
        case SUCCESS_SINGLE:
        case SUCCESS_SUBSCRIPTION:
        case SUCCESS_TRIAL:
            goNextState(SDAGUIResults.NEXT);
            break;
        case RETRY:
            goNextState(SDAGUIResults.RETRY);
            break;
        case ERROR:
            goNextState(SDAGUIResults.ERROR);
            break;
        case CANCEL:
            goNextState(SDAGUIResults.CANCEL);
            break;
        // Results not listed, such as PREVIOUS, leave the current state unchanged.
        default:
            break;
        }

    }

    /**
     * Sets the next page based on the result of the gui.
     * 
     * @param guiResult the gui result
     */
    public void goNextState(SDAGUIResults guiResult) {
        // Every branch hands the linked state to the renderer, and an unset link is null; only
        // UPDATE defaults to this state, so it re-renders the same page.
        switch (guiResult) {
        case PREVIOUS:
            this.pageRenderer.setState(this.previous);
            break;
        case NEXT:
            this.pageRenderer.setState(this.next);
            break;
        case UPDATE:
            this.pageRenderer.setState(this.update);
            break;
        case RETRY:
            this.pageRenderer.setState(this.retry);
            break;
        case CANCEL:
            this.pageRenderer.setState(this.cancel);
            break;
        case ERROR:
            this.pageRenderer.setState(this.error);
            break;
        case FINISH:
            this.pageRenderer.setState(this.finish);
            break;
        // Reached only by values not listed here, which end the flow by setting a null state.
        default:
            this.pageRenderer.setState(null);
            LOG.log(Level.INFO, "Undefined Transition");
            break;
        }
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

    /**
     * Sets the page.
     * 
     * @param page the new SDAPage
     */
    public void setSDAPage(SDAPage page) {
        this.page = page;
    }

    /**
     * Gets the page.
     * 
     * @return the page
     */
    public SDAPage getSDAPage() {
        return this.page;
    }

    /**
     * Gets the error state.
     * 
     * @return the error
     */
    public SDAGUIState getErrorSDAGUIState() {
        return this.error;
    }

    /**
     * Sets the error state.
     * 
     * @param error the SDAState to set
     */
    public void setErrorSDAGUIState(SDAGUIState error) {
        this.error = error;
    }

    /**
     * Gets the prevous state.
     * 
     * @return the previous
     */
    public SDAGUIState getPrevousSDAGUIState() {
        return this.previous;
    }

    /**
     * Sets the previous state.
     * 
     * @param previous the previous to set
     */
    public void setPrevousSDAGUIState(SDAGUIState previous) {
        this.previous = previous;
    }

    /**
     * Gets the next state.
     * 
     * @return the next
     */
    public SDAGUIState getNextSDAGUIState() {
        return this.next;
    }

    /**
     * Sets the next state.
     * 
     * @param next the next to set
     */
    public void setNextSDAGUIState(SDAGUIState next) {
        this.next = next;
    }

    /**
     * Gets the retry state.
     * 
     * @return the retry
     */
    public SDAGUIState getRetrySDAGUIState() {
        return this.retry;
    }

    /**
     * Sets the retry state.
     * 
     * @param retry the retry to set
     */
    public void setRetrySDAGUIState(SDAGUIState retry) {
        this.retry = retry;
    }

    /**
     * Gets the update state
     * 
     * @return the update
     */
    public SDAGUIState getUpdateSDAGUIState() {
        return this.update;
    }

    /**
     * Sets the update state.
     * 
     * @param update the update to set
     */
    public void setUpdateSDAGUIState(SDAGUIState update) {
        this.update = update;
    }

    /**
     * Gets the cancel state.
     * 
     * @return the cancel
     */
    public SDAGUIState getCancelSDAGUIState() {
        return this.cancel;
    }

    /**
     * Sets the cancel state.
     * 
     * @param cancel the cancel to set
     */
    public void setCancelSDAGUIState(SDAGUIState cancel) {
        this.cancel = cancel;
    }

    /**
     * Gets the finish state.
     * 
     * @return the finish
     */
    public SDAGUIState getFinishSDAGUIState() {
        return this.finish;
    }

    /**
     * Sets the finish state.
     * 
     * @param finish the finish to set
     */
    public void setFinishSDAGUIState(SDAGUIState finish) {
        this.finish = finish;
    }
}

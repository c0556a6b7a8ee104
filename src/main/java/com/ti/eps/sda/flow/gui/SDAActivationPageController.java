/*
 * Advances the activation page flow one step at a time: each step moves the renderer's current
 * state using the previous page result and the new step result, records the reached state, and
 * keeps the page result for the next transition.
 */
package com.ti.eps.sda.flow.gui;

import com.ti.eps.sda.flow.messages.SDAGUIResults;
import com.ti.eps.sda.flow.messages.SDAResults;

import java.util.logging.Level;
import java.util.logging.Logger;

public class SDAActivationPageController extends SDAPageController {
	/**
	 * Starts as UPDATE, so a first START result keeps the current state, whose update target
	 * defaults to itself.
	 */
	private SDAGUIResults lastResult = SDAGUIResults.UPDATE;
	private static final Logger LOG = Logger.getLogger(SDAActivationPageController.class.getName());

	public SDAActivationPageController(SDAPageRenderer pageRenderer) {
		super(pageRenderer);
	}

	@Override
	public void startSDAGUIFlow() {
	}

	@Override
	public void performStepSDAGUIFlow(SDAResults sdaResult) {
		// The transition must run before the page step so that the page of the newly reached state
		// handles this result.
		pageRenderer.getCurrentState().goNextState(lastResult, sdaResult);
		if (pageRenderer.getCurrentState() != null) {
			statesPerformed.add(pageRenderer.getCurrentState());
			lastResult = pageRenderer.performStepSDAGUIFlow(sdaResult);
		} else {
			LOG.log(Level.INFO, "SDAActivationPageController : The flow had finished");
			lastResult = pageRenderer.performStepSDAGUIFlow(sdaResult);
		}
	}

	@Override
	public void cancelSDAGUIFlow() {
	}

}

/*
 * Tests the two levels of the flow. An SDAState runs a non-GUI SDAStep, and its goNextState moves
 * the SDAFlowModel's current state to the state linked for the result. An SDAGUIState links pages
 * for an SDAPageRenderer. SDAActivationPageController moves the renderer to the next GUI state
 * before that state's page runs. SDAFlowModel.run alternates steps and pages until a page reports
 * FINISH to its observers. FixedStep and FixedPage give fixed answers and record what they
 * received.
 */
package com.ti.eps.sda.flow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ti.eps.sda.flow.controller.SDAFlowModel;
import com.ti.eps.sda.flow.gui.SDAActivationPageController;
import com.ti.eps.sda.flow.gui.SDAPageRenderer;
import com.ti.eps.sda.flow.gui.pages.SDAPage;
import com.ti.eps.sda.flow.gui.pages.SDAPageBorrowingSuccess;
import com.ti.eps.sda.flow.messages.SDAActionEvent;
import com.ti.eps.sda.flow.messages.SDAGUIResults;
import com.ti.eps.sda.flow.messages.SDAResults;
import com.ti.eps.sda.flow.states.SDAGUIState;
import com.ti.eps.sda.flow.states.SDAState;
import com.ti.eps.sda.flow.steps.SDAStep;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The transitions of the flow states, pages and controller, and the flow model that runs them.
 */
class SDAFlowTest {

    /** A step that answers the given result and keeps the parameters it was given. */
    private static final class FixedStep extends SDAStep {
        private final SDAResults result;
        private final List<Object> paramsSeen = new ArrayList<Object>();

        FixedStep(SDAResults result) {
            this.result = result;
        }

        @Override
        public SDAResults performSDAExecution() {
            // params is the inherited field the model fills from the starting action event.
            // Recording it shows each step was given it.
            paramsSeen.add(params);
            return result;
        }
    }

    /** A page that answers the given result, telling its observers when it is FINISH. */
    @SuppressWarnings("serial")
    private static final class FixedPage extends SDAPage {
        private final SDAGUIResults answer;
        private final List<SDAResults> shown = new ArrayList<SDAResults>();

        FixedPage(SDAGUIResults answer) {
            this.answer = answer;
        }

        @Override
        public SDAGUIResults performStepSDAGUIFlow(SDAResults sdaResult) {
            shown.add(sdaResult);
            // Only FINISH is sent to the observers, and that event is what stops SDAFlowModel.run
            // through pageActionPerformed.
            if (answer == SDAGUIResults.FINISH) {
                notifyObservers(new SDAActionEvent(0, answer));
            }
            return answer;
        }
    }

    /**
     * A model without a page controller is enough for the step-state transitions tested here.
     */
    private final SDAFlowModel model = new SDAFlowModel(null);

    private SDAState state(String name) {
        return new SDAState(name, new FixedStep(SDAResults.SUCCESS), model);
    }

    @Test
    void stepResultsLeadToTheirStatesAndLinkThemBack() {
        SDAState from = state("from");
        SDAState[] targets = new SDAState[8];
        for (int i = 0; i < targets.length; i++) {
            targets[i] = state("t" + i);
        }
        // The index of each target matches the order of the results array below.
        from.setSDASuccessCompanionState(targets[0]);
        from.setSDASuccessSingleState(targets[1]);
        from.setSDASuccessConcurrentState(targets[2]);
        from.setSDASuccessSubscriptionState(targets[3]);
        from.setSDASuccessTrialState(targets[4]);
        from.setSDASuccessState(targets[5]);
        from.setSDAErrorState(targets[6]);
        from.setSDACancelState(targets[7]);
        SDAResults[] results = {SDAResults.SUCCESS_COMPANION, SDAResults.SUCCESS_SINGLE,
            SDAResults.SUCCESS_CONCURRENT, SDAResults.SUCCESS_SUBSCRIPTION, SDAResults.SUCCESS_TRIAL,
            SDAResults.SUCCESS, SDAResults.ERROR, SDAResults.CANCEL};
        for (int i = 0; i < results.length; i++) {
            // Each result moves the model to its target and records from as that target's previous
            // state.
            from.goNextState(results[i]);
            assertSame(targets[i], model.getState(), results[i].name());
            assertSame(from, targets[i].getSDAPreviousState(), results[i].name());
        }

        SDAState retry = state("retry");
        SDAState previous = state("previous");
        from.setSDARetryState(retry);
        from.setSDAPreviousState(previous);
        // RETRY and PREVIOUS move to their linked states but do not set a back link on them.
        from.goNextState(SDAResults.RETRY);
        assertSame(retry, model.getState());
        from.goNextState(SDAResults.PREVIOUS);
        assertSame(previous, model.getState());
        assertNull(retry.getSDAPreviousState());
        assertNull(previous.getSDAPreviousState());

        // START has no link, so the state becomes null. With a GUI result and a step result, the
        // step result (SUCCESS_TRIAL) picks the target. FINISH alone ends the flow.
        from.goNextState(SDAResults.START);
        assertNull(model.getState());
        from.goNextState(SDAGUIResults.NEXT, SDAResults.SUCCESS_TRIAL);
        assertSame(targets[4], model.getState());
        from.goNextState(SDAGUIResults.FINISH);
        assertNull(model.getState());
    }

    @Test
    void guiStatesMapEverySuccessToNextAndAnUnsetLinkEndsTheFlow() {
        SDAPageRenderer renderer = new SDAPageRenderer();
        SDAGUIState from = new SDAGUIState("from", null, renderer);
        SDAGUIState next = new SDAGUIState("next", null, renderer);
        from.setNextSDAGUIState(next);
        for (SDAResults success : new SDAResults[] {SDAResults.SUCCESS, SDAResults.SUCCESS_COMPANION,
            SDAResults.SUCCESS_CONCURRENT, SDAResults.SUCCESS_SINGLE, SDAResults.SUCCESS_SUBSCRIPTION,
            SDAResults.SUCCESS_TRIAL}) {
            // Resetting to null each time shows the new transition set the state, not one left
            // from the last pass.
            renderer.setState(null);
            // Every SUCCESS variant goes through the single next link.
            from.goNextState(SDAGUIResults.UPDATE, success);
            assertSame(next, renderer.getCurrentState(), success.name());
        }
        // START leaves the renderer where it was. ERROR with no error link clears the state, and a
        // renderer with no state answers FINISH.
        from.goNextState(SDAGUIResults.UPDATE, SDAResults.START);
        assertSame(from, renderer.getCurrentState());
        from.goNextState(SDAGUIResults.UPDATE, SDAResults.ERROR);
        assertNull(renderer.getCurrentState());
        assertEquals(SDAGUIResults.FINISH, renderer.performStepSDAGUIFlow(SDAResults.ERROR));
    }

    @Test
    void controllerTakesTheTransitionBeforeThePageRunsAndEndsOnANullState() {
        List<SDAResults> rendered = new ArrayList<SDAResults>();
        // Records every result the controller passes to the renderer, including results for which
        // no page runs.
        SDAPageRenderer renderer = new SDAPageRenderer() {
            @Override
            public SDAGUIResults performStepSDAGUIFlow(SDAResults sdaResult) {
                rendered.add(sdaResult);
                return super.performStepSDAGUIFlow(sdaResult);
            }
        };
        FixedPage startPage = new FixedPage(SDAGUIResults.NEXT);
        FixedPage nextPage = new FixedPage(SDAGUIResults.NEXT);
        SDAGUIState start = new SDAGUIState("start", startPage, renderer);
        SDAGUIState next = new SDAGUIState("next", nextPage, renderer);
        start.setNextSDAGUIState(next);
        renderer.setState(start);
        SDAActivationPageController controller = new SDAActivationPageController(renderer);

        // The controller first moves start to next, then runs next's page with SUCCESS, so start's
        // own page never runs.
        controller.performStepSDAGUIFlow(SDAResults.SUCCESS);
        assertSame(next, renderer.getCurrentState());
        assertEquals(List.of(SDAResults.SUCCESS), nextPage.shown);
        assertTrue(startPage.shown.isEmpty());

        // ERROR has no link from next, so the state becomes null. The renderer still receives
        // ERROR, but no page shows it.
        controller.performStepSDAGUIFlow(SDAResults.ERROR);
        assertNull(renderer.getCurrentState());
        assertEquals(List.of(SDAResults.SUCCESS, SDAResults.ERROR), rendered);
        assertEquals(List.of(SDAResults.SUCCESS), nextPage.shown);
    }

    @Test
    void borrowingSuccessPageAnswersCancelAndErrorWithoutTellingItsObservers() {
        SDAPageBorrowingSuccess page = new SDAPageBorrowingSuccess();
        List<SDAActionEvent> told = new ArrayList<SDAActionEvent>();
        page.addObserver(told::add);

        // SUCCESS_SINGLE is also answered with ERROR, and none of these answers notify the
        // observers.
        assertEquals(SDAGUIResults.CANCEL, page.performStepSDAGUIFlow(SDAResults.CANCEL));
        assertEquals(SDAGUIResults.ERROR, page.performStepSDAGUIFlow(SDAResults.ERROR));
        assertEquals(SDAGUIResults.ERROR, page.performStepSDAGUIFlow(SDAResults.SUCCESS_SINGLE));
        assertTrue(told.isEmpty());
    }

    @Test
    void flowOfTwoStatesEndsWhenTheLastPageFinishes() {
        SDAPageRenderer renderer = new SDAPageRenderer();
        SDAFlowModel flow = new SDAFlowModel(new SDAActivationPageController(renderer));
        FixedPage first = new FixedPage(SDAGUIResults.NEXT);
        FixedPage last = new FixedPage(SDAGUIResults.FINISH);
        // The model observes only the last page, so its FINISH is the only event that can end the
        // run.
        last.addObserver(flow::pageActionPerformed);
        // The start GUI state has no page and only serves as the entry to the chain.
        SDAGUIState start = new SDAGUIState("start", null, renderer);
        SDAGUIState firstPage = new SDAGUIState("first", first, renderer);
        start.setNextSDAGUIState(firstPage);
        firstPage.setNextSDAGUIState(new SDAGUIState("last", last, renderer));
        renderer.setState(start);

        FixedStep firstStep = new FixedStep(SDAResults.SUCCESS);
        FixedStep lastStep = new FixedStep(SDAResults.SUCCESS);
        SDAState a = new SDAState("a", firstStep, flow);
        SDAState b = new SDAState("b", lastStep, flow);
        // a and b lead to each other on success, so only the page's FINISH can end the run. The
        // preemptive timeout stops the test if the loop never ends.
        a.setSDASuccessState(b);
        b.setSDASuccessState(a);

        assertTimeoutPreemptively(Duration.ofSeconds(5),
                () -> flow.run(a, new SDAActionEvent(0, SDAGUIResults.NEXT, "params")));

        assertNull(flow.getState());
        assertEquals(List.of("params"), firstStep.paramsSeen);
        assertEquals(List.of("params"), lastStep.paramsSeen);
        assertEquals(List.of(SDAResults.SUCCESS), first.shown);
        assertEquals(List.of(SDAResults.SUCCESS), last.shown);
        assertSame(a, b.getSDAPreviousState());
    }
}

package com.ti.eps.sda.flow.gui.pages;

import com.ti.eps.sda.flow.messages.SDAActionEvent;
import com.ti.eps.sda.flow.messages.SDAGUIResults;
import com.ti.eps.sda.flow.messages.SDAResults;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import javax.swing.JPanel;

/**
 * A page of a flow. It shows the result of a step and tells its observers of the user's
 * actions.
 */
@SuppressWarnings("serial")
public abstract class SDAPage extends JPanel {

    /**
     * Copy-on-write, so an observer may add observers while it is being notified.
     */
    private final transient List<Consumer<SDAActionEvent>> observers =
            new CopyOnWriteArrayList<Consumer<SDAActionEvent>>();

    public void addObserver(Consumer<SDAActionEvent> observer) {
        observers.add(observer);
    }

    protected void notifyObservers(SDAActionEvent action) {
        for (Consumer<SDAActionEvent> observer : observers) {
            // Observers run in the order they were added, on the caller's thread.
            observer.accept(action);
        }
    }

    /**
     * Shows the step's result.
     *
     * @return what the user chose
     */
    public abstract SDAGUIResults performStepSDAGUIFlow(SDAResults sdaResult);
}

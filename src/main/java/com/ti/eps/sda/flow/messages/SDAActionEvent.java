package com.ti.eps.sda.flow.messages;

/**
 * An action of a flow page, with the parameters it hands to the next step.
 */
public class SDAActionEvent {

    private final int id;
    private final SDAGUIResults result;
    private final Object params;

    public SDAActionEvent(int id, SDAGUIResults result) {
        // With no parameters, the next step gets null params.
        this(id, result, null);
    }

    public SDAActionEvent(int id, SDAGUIResults result, Object params) {
        this.id = id;
        this.result = result;
        this.params = params;
    }

    public int getId() {
        return id;
    }

    public SDAGUIResults getResult() {
        return result;
    }

    public Object getParams() {
        return params;
    }
}

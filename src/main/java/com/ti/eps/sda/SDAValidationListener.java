package com.ti.eps.sda;

/**
 * Told the result of each license revalidation.
 */
public interface SDAValidationListener {

    /**
     * When SDAHeartbeatThread sends the event, this runs on that thread, not on the Swing event
     * thread.
     */
    void validationPerformed(SDAValidationEvent event);
}

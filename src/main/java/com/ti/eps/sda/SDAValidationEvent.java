package com.ti.eps.sda;

/**
 * The result of a license revalidation.
 */
public class SDAValidationEvent {

    private final boolean valid;

    public SDAValidationEvent(boolean valid) {
        // SDAHeartbeatThread sends false once, as it stops after too many failures.
        this.valid = valid;
    }

    /**
     * @return true while the license is still valid
     */
    public boolean isValid() {
        return valid;
    }
}

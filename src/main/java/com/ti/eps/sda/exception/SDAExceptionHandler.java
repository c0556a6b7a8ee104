package com.ti.eps.sda.exception;

import com.ti.eps.sda.SDAMessages;

/**
 * Turns SDA exceptions into the text shown to the user.
 */
public final class SDAExceptionHandler {

    private SDAExceptionHandler() {
    }

    /**
     * @return the message for the exception's code
     */
    public static String getMessage(SDAException e) {
        // A code with no text in the bundle comes back unchanged.
        return SDAMessages.getMessage(e.getMsgCode());
    }
}

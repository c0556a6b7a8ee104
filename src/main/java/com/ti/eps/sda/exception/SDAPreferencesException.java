package com.ti.eps.sda.exception;

/**
 * A preferences file could not be read, written or parsed; "c01" unless another code is given.
 */
@SuppressWarnings("serial")
public class SDAPreferencesException extends SDAException {

    public SDAPreferencesException() {
        // This is the same "c01" that SDALoader.getFactory uses, so the user sees the same text.
        super("c01");
    }

    public SDAPreferencesException(String msgCode) {
        super(msgCode);
    }

    public SDAPreferencesException(String msgCode, Throwable cause) {
        super(msgCode, cause);
    }
}

/*
 * Stand-in for the licensing library's error type (the real library cannot be had here).
 */
package com.sfnt.rms.exception;

/**
 * A licensing call that failed, with the library's status code and message.
 */
@SuppressWarnings("serial")
public class LicenseEnforcementException extends Exception {

    private final int errorCode;

    public LicenseEnforcementException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return getMessage();
    }
}

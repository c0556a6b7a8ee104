/*
 * Stand-in for the license decode library's error type (the real library cannot be had here).
 */
package com.sfnt.rms.exception;

/**
 * A decode call that failed, with the library's status code and message.
 */
@SuppressWarnings("serial")
public class LicenseDecodeException extends Exception {

    private final int errorCode;

    public LicenseDecodeException(int errorCode, String message) {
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

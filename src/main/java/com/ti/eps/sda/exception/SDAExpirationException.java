/*
 * An SDAException subtype for expiry; it carries only the message code.
 */
package com.ti.eps.sda.exception;

/**
 * The license has expired.
 */
@SuppressWarnings("serial")
public class SDAExpirationException extends SDAException {

    public SDAExpirationException(String msgCode) {
        super(msgCode);
    }
}

package com.ti.eps.sda.exception;

/**
 * An SDA failure, identified by its message code (for example "c11"), which
 * SDAExceptionHandler turns into the text shown to the user.
 */
@SuppressWarnings("serial")
public class SDAException extends Exception {

    private final String msgCode;

    public SDAException(String msgCode) {
        // The code is also the message, so logs and stack traces show the code.
        super(msgCode);
        this.msgCode = msgCode;
    }

    public SDAException(String msgCode, Throwable cause) {
        super(msgCode, cause);
        this.msgCode = msgCode;
    }

    /**
     * @return the message code, a key of the SDA messages
     */
    public String getMsgCode() {
        return msgCode;
    }
}

package com.ti.eps.sda.exception;

/**
 * The license manager or its vendor library could not be loaded, initialized or released.
 */
@SuppressWarnings("serial")
public class SDALoaderException extends SDAException {

    public SDALoaderException(String msgCode) {
        // SDALoader.getFactory throws this with "c01".
        super(msgCode);
    }
}

package com.ti.eps.sda;

/**
 * Classroom seat information, filled in by the native retrieveClassroom as
 * "seats:logins,logins,...", for example "3:10,5".
 */
public class Classroom {

    /** Written by native code: keep the name and type. */
    private String value;

    /**
     * Null until the native retrieveClassroom has written the field.
     */
    public String getValue() {
        return value;
    }
}

/*
 * Stand-in for the licensing library's structure classes (the real library cannot be had here).
 */
package com.sfnt.rms.structs;

/**
 * The custom value the client hands to the library through its callback.
 */
public class CustomEx {

    public final StringMember customEx = new StringMember();
    public final IntMember len = new IntMember();
}

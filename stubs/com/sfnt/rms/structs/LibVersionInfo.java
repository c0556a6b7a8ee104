/*
 * Stand-in for the licensing library's structure classes (the real library cannot be had here).
 */
package com.sfnt.rms.structs;

/**
 * The library's version.
 */
public class LibVersionInfo {

    public final StringMember szVersion = new StringMember();
}

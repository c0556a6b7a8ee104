/*
 * Stand-in for the licensing library's structure classes (the real library cannot be had here).
 */
package com.sfnt.rms.structs;

/**
 * A text buffer the library writes back, of a fixed capacity.
 */
public class NativeStringBuffer {

    public final StringMember buffer = new StringMember();
    public final int size = 1024;

    public int size() {
        return size;
    }
}

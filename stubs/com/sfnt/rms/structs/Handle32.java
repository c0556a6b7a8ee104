/*
 * Stand-in for the licensing library's structure classes (the real library cannot be had here).
 */
package com.sfnt.rms.structs;

/**
 * A license handle; 0 until the library grants one.
 */
public class Handle32 {

    public final IntMember handle = new IntMember();

    @Override
    public String toString() {
        return String.valueOf(handle.get());
    }
}

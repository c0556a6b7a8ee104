/*
 * Stand-in for the licensing library's structure classes (the real library cannot be had here).
 */
package com.sfnt.rms.structs;

/**
 * A number the library writes back.
 */
public class Int32Buffer extends IntMember {
}

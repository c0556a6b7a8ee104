/*
 * Stand-in for the licensing library's structure classes (the real library cannot be had here).
 */
package com.sfnt.rms.structs;

/**
 * Common base of the structures that describe licenses.
 */
public abstract class BaseStruct {
}

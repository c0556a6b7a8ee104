/*
 * Stand-in for the licensing library's structure classes (the real library cannot be had here).
 */
package com.sfnt.rms.structs;

/**
 * What the library reports about a borrowed (commuter) license.
 */
public class CommuterInfo {

    public final StringMember issuing_server = new StringMember();
}

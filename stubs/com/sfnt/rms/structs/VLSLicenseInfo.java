/*
 * Stand-in for the licensing library's structure classes (the real library cannot be had here).
 */
package com.sfnt.rms.structs;

/**
 * What the library reports about one installed license.
 */
public class VLSLicenseInfo extends BaseStruct {

    public final IntMember structSz = new IntMember();
    public final StringMember vendor_info = new StringMember();
    public final IntMember death_day = new IntMember();

    /** Members in this structure, the size the library expects in structSz. */
    public int size() {
        return 3;
    }
}

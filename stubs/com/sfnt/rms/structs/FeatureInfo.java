/*
 * Stand-in for the licensing library's structure classes (the real library cannot be had here).
 */
package com.sfnt.rms.structs;

/**
 * What the library reports about a licensed feature.
 */
public class FeatureInfo {

    public final IntMember structSz = new IntMember();
    public final IntMember lic_type = new IntMember();
    public final StringMember vendor_info = new StringMember();
    public final IntMember num_licenses = new IntMember();
    public final IntMember isGraceLicense = new IntMember();
    public final IntMember death_day = new IntMember();
    public final IntMember trial_days_count = new IntMember();
    public final IntMember commuter_keys_left = new IntMember();
    public final StringMember cl_lock_info = new StringMember();

    /** Members in this structure, the size the library expects in structSz. */
    public int size() {
        return 9;
    }
}

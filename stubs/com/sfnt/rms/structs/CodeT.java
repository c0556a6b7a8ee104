/*
 * Stand-in for the licensing library's structure classes (the real library cannot be had here).
 */
package com.sfnt.rms.structs;

/**
 * The fields of a decoded license string.
 */
public class CodeT {

    public final StringMember feature_name = new StringMember();
    public final IntMember trialDaysCount = new IntMember();
    public final IntMember death_year = new IntMember();
    public final IntMember death_month = new IntMember();
    public final IntMember death_day = new IntMember();
    public final IntMember[] client_locking_crit = { new IntMember(), new IntMember() };

    /**
     * @param extended whether the extended license fields are decoded too
     */
    public CodeT(boolean extended) {
    }
}

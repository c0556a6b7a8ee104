/*
 * Stand-in for the activation service's access to the licensing library (neither can be had
 * here): one client and one decode helper per process.
 */
package com.ti.eps.activation.service;

import com.sfnt.rms.LSAPIHelper;
import com.sfnt.rms.LSDCODEAPIHelper;

public final class SfntApi {

    private static final LSAPIHelper API = new LSAPIHelper();
    private static final LSDCODEAPIHelper DECODE_API = new LSDCODEAPIHelper();
    private static final int CLASSROOM_SELECTOR = 1;

    private SfntApi() {
    }

    public static LSAPIHelper getLSAPIHelper() {
        return API;
    }

    public static LSDCODEAPIHelper getLSDCODEAPIHelper() {
        return DECODE_API;
    }

    public static int getClassroomSelector() {
        return CLASSROOM_SELECTOR;
    }
}

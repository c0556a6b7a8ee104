/*
 * Stand-in for the licensing library's client API (the real library, a client of local license
 * files and license servers, cannot be had here). It never grants a license: the set-up calls
 * answer 0, and every call that would grant, describe, release, renew or borrow a license
 * answers NO_LICENSE, whatever its input.
 */
package com.sfnt.rms;

import com.sfnt.rms.exception.LicenseEnforcementException;
import com.sfnt.rms.structs.CommuterInfo;
import com.sfnt.rms.structs.CustomEx;
import com.sfnt.rms.structs.FeatureInfo;
import com.sfnt.rms.structs.Handle32;
import com.sfnt.rms.structs.Int32Buffer;
import com.sfnt.rms.structs.LibVersionInfo;
import com.sfnt.rms.structs.NativeStringBuffer;
import com.sfnt.rms.structs.ServerInfo;
import com.sfnt.rms.structs.VLSLicenseInfo;

import java.util.Properties;

public class LSAPIHelper {

    /** Status of every refused call: no license for this feature/version. */
    public static final int NO_LICENSE = 18;

    private static final String VERSION = "stand-in 1.0 (grants no license)";

    /** The server last set with VLSsetContactServer. */
    private String contactServer = null;

    /**
     * Supplies the custom value the library mixes into its requests.
     */
    public interface ICallbackEx {
        int callback(CustomEx custom, Int32Buffer count);
    }

    public void init(Properties p) throws LicenseEnforcementException {
    }

    public int VLSsetCustomExFunc(ICallbackEx cb) throws LicenseEnforcementException {
        return 0;
    }

    public int VLSerrorHandle(int flag) throws LicenseEnforcementException {
        return 0;
    }

    public int VLSsetFileName(int type, String file, String unused1, String unused2)
            throws LicenseEnforcementException {
        return 0;
    }

    public int VLS_INITIALIZE() throws LicenseEnforcementException {
        return 0;
    }

    public int VLS_CLEANUP() throws LicenseEnforcementException {
        return 0;
    }

    public int VLSdisableLocalRenewal() throws LicenseEnforcementException {
        return 0;
    }

    public int VLSsetTimeoutInterval(int seconds) throws LicenseEnforcementException {
        return 0;
    }

    public int VLSdisableAutoTimer(Handle32 handle, int state) throws LicenseEnforcementException {
        return 0;
    }

    public int VLSgetLibInfo(LibVersionInfo info) throws LicenseEnforcementException {
        info.szVersion.set(VERSION);
        return 0;
    }

    public int VLSsetContactServer(String server) throws LicenseEnforcementException {
        contactServer = server;
        return 0;
    }

    public int VLSgetContactServer(NativeStringBuffer buf, int size) throws LicenseEnforcementException {
        String server = contactServer == null ? "" : contactServer;
        buf.buffer.set(server.length() > size ? server.substring(0, size) : server);
        return 0;
    }

    public int VLS_REQUEST(String feature, String version, Handle32 handle)
            throws LicenseEnforcementException {
        return NO_LICENSE;
    }

    /** No handle was ever granted, so there is none to release. */
    public int VLS_RELEASE(Handle32 handle) throws LicenseEnforcementException {
        return NO_LICENSE;
    }

    public int VLSgetFeatureInfo(String feature, String version, int index, String unit,
            FeatureInfo info) throws LicenseEnforcementException {
        return NO_LICENSE;
    }

    public int VLSgetLicenseInfo(String feature, String version, int a, String unit, int b,
            int index, VLSLicenseInfo info) throws LicenseEnforcementException {
        return NO_LICENSE;
    }

    public int VLSgetLicenseInfoExt(String feature, String version, String unit, int a,
            NativeStringBuffer hash, int hashSize, int index, VLSLicenseInfo info)
            throws LicenseEnforcementException {
        return NO_LICENSE;
    }

    public int VLSgetKeyTimeLeftFromHandle(Handle32 handle, Int32Buffer secondsLeft)
            throws LicenseEnforcementException {
        return NO_LICENSE;
    }

    public int VLSgetCommuterInfo(String feature, String version, int index, CommuterInfo info)
            throws LicenseEnforcementException {
        return NO_LICENSE;
    }

    public int VLSgetTrialPeriodLeft(String feature, String version, Int32Buffer secondsLeft,
            Int32Buffer unused) throws LicenseEnforcementException {
        return NO_LICENSE;
    }

    public int VLSuninstallAndReturnCommuterCode(String feature, String version, String reason)
            throws LicenseEnforcementException {
        return NO_LICENSE;
    }

    public int LSUpdate(Handle32 handle, int graceSwitchToNetwork, Object unused1, Object unused2,
            Object unused3) throws LicenseEnforcementException {
        return NO_LICENSE;
    }

    /** Never 21 or 22, the statuses of a renewed license. */
    public int VLSgetRenewalStatus() throws LicenseEnforcementException {
        return NO_LICENSE;
    }

    /** Never 41, the status of a valid handle. */
    public int VLSgetHandleStatus(Handle32 handle) throws LicenseEnforcementException {
        return NO_LICENSE;
    }

    public int VLSgetServInfo(String server, ServerInfo info, Object unused1, Object unused2)
            throws LicenseEnforcementException {
        return NO_LICENSE;
    }

    /** Writes the text for a status into the buffer, cut to bufSize characters. */
    public int LSGetMessage(Handle32 handle, int code, NativeStringBuffer buf, int bufSize)
            throws LicenseEnforcementException {
        String text = (code == NO_LICENSE)
                ? "No license for this feature/version [" + code + "]"
                : "Licensing status [" + code + "]";
        buf.buffer.set(text.length() > bufSize ? text.substring(0, bufSize) : text);
        return 0;
    }
}

/*
 * Stand-in for the licensing library's license decode API (the real library cannot be had
 * here). Its set-up answers 0; it decodes no license string, whatever the input.
 */
package com.sfnt.rms;

import com.sfnt.rms.exception.LicenseDecodeException;
import com.sfnt.rms.structs.CodeT;
import com.sfnt.rms.structs.Handle32;
import com.sfnt.rms.structs.Int32Buffer;
import com.sfnt.rms.structs.NativeStringBuffer;

import java.util.Properties;

public class LSDCODEAPIHelper {

    public void init(Properties p) {
    }

    public int VLScgInitialize(Handle32 handle) throws LicenseDecodeException {
        return 0;
    }

    public int VLScgDecodeLicenseExt(Handle32 handle, String licenseString, NativeStringBuffer decoded,
            Int32Buffer len, CodeT code) throws LicenseDecodeException {
        throw new LicenseDecodeException(LSAPIHelper.NO_LICENSE, "No license string can be decoded");
    }
}

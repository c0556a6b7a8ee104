/*
 * Stand-in for the handheld device layer (a device cannot be had here): no device is ever
 * attached.
 */
package com.ti.eps.activation.navnet;

import java.util.logging.Logger;

public final class DeviceUtil {

    private static final Logger LOG = Logger.getLogger(DeviceUtil.class.getName());

    private DeviceUtil() {
    }

    public static void init() {
        LOG.info("Device layer started: no handheld device attached");
    }

    public static String getDeviceId() {
        return null;
    }

    public static String getDeviceVersion() {
        return null;
    }

    public static void saveDeviceId() {
        LOG.info("No handheld device attached: no device id saved");
    }

    public static void shutdown() {
        LOG.info("Device layer stopped");
    }
}
